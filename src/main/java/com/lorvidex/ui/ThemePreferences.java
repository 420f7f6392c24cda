package com.lorvidex.ui;

import android.content.Context;

public class ThemePreferences {

	/**
	 * No screen offers a theme choice, so the preferred theme is the one the application declares.
	 */
	public static int getPreferredTheme(Context context, int defaultTheme) {
		return defaultTheme;
	}
}
