package com.syvavo.ads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * One in-memory cache of ad images for the whole process, so an image an ad type downloaded is
 * found again by the screen that shows it (PromoPage puts, PromoActivity gets).
 */
public class ImageCache {

	private static ImageCache imageCache;

	private final LruCache<String, Bitmap> memoryCache;

	private ImageCache() {
		// An eighth of the process's memory, counted in kilobytes.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageCache getImageCache(Context context) {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	/**
	 * Returns null for an unknown or null key.
	 */
	public Bitmap getBitmap(String key) {
		return key == null ? null : memoryCache.get(key);
	}

	/**
	 * A null key or bitmap (a failed download) is not cached.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}
}
