/*
 * Wraps HttpURLConnection for form posts and image downloads. Both open their connection through
 * open, which sets the timeouts, read the whole reply with readAll and disconnect in a finally
 * block. isOnline reports whether the active network is connected, and enableHttpResponseCache
 * installs a disk cache for HTTP replies.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The library's network calls. None throws: a failure is logged and answered with null.
 */
public class NetworkUtil {

	/**
	 * Used for both connecting and each single read, so a stalled server fails the call after 15
	 * seconds, while a slow but steady reply is not cut off.
	 */
	private static final int TIMEOUT_MILLIS = 15000;
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes of disk for cached replies.
	 */
	private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; a network that is still connecting also counts as
		// offline.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Posts the form body ("a=1&b=2") and returns the trimmed reply, or null when the request
	 * fails or the server does not answer 200.
	 */
	public static String sendPostRequest(String url, String formBody) {
		HttpURLConnection connection = null;
		try {
			// Encoded before connecting so the fixed length below counts bytes, not chars: "a=é"
			// is 3 chars but 4 bytes.
			byte[] body = formBody.getBytes("UTF-8");
			connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Streams the body unbuffered, so exactly body.length bytes must be written.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any code but 200, even another 2xx code, yields null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v("Network", url + " answered " + connection.getResponseCode());
				return null;
			}
			// Trimmed, so a trailing newline in the reply is dropped.
			return new String(readAll(connection.getInputStream()), "UTF-8").trim();
		} catch (IOException e) {
			Log.v("Network", "Post to " + url + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, the early null returns included.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns null when the download fails or the reply is no image.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] image = readAll(connection.getInputStream());
			// decodeByteArray gives null for bytes that are no image, or for an empty reply.
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (IOException e) {
			Log.v("Network", "Download of " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Installs a disk cache for HTTP replies (images) in the app's cache folder, once.
	 */
	public static void enableHttpResponseCache(Context context) {
		// Only the first install takes effect; later calls keep the cache already in place.
		if (HttpResponseCache.getInstalled() == null) {
			try {
				// If the install fails, downloads still work, just without a disk cache.
				HttpResponseCache.install(new File(context.getCacheDir(), "http"), HTTP_CACHE_SIZE);
			} catch (IOException e) {
				Log.v("Network", "No HTTP cache: " + e);
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		return connection;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read blocks until data arrives and returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
