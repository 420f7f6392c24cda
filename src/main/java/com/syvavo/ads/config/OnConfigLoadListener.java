package com.syvavo.ads.config;

import android.content.Context;

/**
 * Listener for the config load callback
 * 
 */
public interface OnConfigLoadListener {

	/**
	 * Called when config has a new file and has been parsed
	 * @param context 
	 */
	public void onConfigLoadComplete(Context context);
}
