package com.lorvidex.ui.widget.typeface;

import android.content.Context;

public class TypefaceProviderFactory {

	private static TypefaceProvider sProvider;

	/**
	 * One provider for the application, so each font is loaded once.
	 */
	public static synchronized TypefaceProvider getTypefaceProvider(Context context) {
		if (sProvider == null) {
			sProvider = new TypefaceProvider(context.getApplicationContext().getAssets());
		}
		return sProvider;
	}
}
