/*
 * Stand-in for the Flurry analytics SDK (an outside analytics service, not served here): sessions and
 * events are accepted and not sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String event) {
	}

	public static void logEvent(String event, Map<String, String> parameters) {
	}

	public static void setReportLocation(boolean report) {
	}
}
