package com.syvavo.ads.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The days ("dd-MM-yyyy") the live wallpaper and the widget were last seen in use. The setters
 * take no Context: they write to the preferences a getter opened.
 */
public class UserProfileInfo {

	private static final String PREFS_NAME = "user_profile";
	private static final String LAST_SEEN_LWP_PREF_NAME = "last_seen_lwp";
	private static final String LAST_SEEN_WIDGET_PREF_NAME = "last_seen_widget";

	private static SharedPreferences prefs;

	/**
	 * Null when the wallpaper was never seen.
	 */
	public static String getLastSeenLWP(Context context) {
		return getPrefs(context).getString(LAST_SEEN_LWP_PREF_NAME, null);
	}

	public static void setLastSeenLWP(String date) {
		prefs.edit().putString(LAST_SEEN_LWP_PREF_NAME, date).commit();
	}

	/**
	 * Null when the widget was never seen.
	 */
	public static String getLastSeenWidget(Context context) {
		return getPrefs(context).getString(LAST_SEEN_WIDGET_PREF_NAME, null);
	}

	public static void setLastSeenWidget(String date) {
		prefs.edit().putString(LAST_SEEN_WIDGET_PREF_NAME, date).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs;
	}
}
