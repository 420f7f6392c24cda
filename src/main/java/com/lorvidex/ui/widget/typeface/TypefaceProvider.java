package com.lorvidex.ui.widget.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts under assets/fonts/ by file name, each once.
 */
public class TypefaceProvider {

	private static final String FONTS_FOLDER = "fonts/";

	private final AssetManager mAssets;
	private final Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	TypefaceProvider(AssetManager assets) {
		mAssets = assets;
	}

	/**
	 * Null when no font of that name is in the assets.
	 */
	public synchronized Typeface getByName(String name) {
		if (!mTypefaces.containsKey(name)) {
			Typeface typeface = null;
			try {
				typeface = Typeface.createFromAsset(mAssets, FONTS_FOLDER + name);
			} catch (RuntimeException e) {
				// the font asset is missing
			}
			mTypefaces.put(name, typeface);
		}
		return mTypefaces.get(name);
	}
}
