/*
 * Stand-in for the Flurry analytics SDK (an outside analytics service, not served here): it keeps the
 * events logged while a session is open instead of sending them.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private static int sessions;
	private static boolean reportLocation = true;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0) {
			sessions--;
		}
	}

	public static void logEvent(String event) {
		events.add(event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		events.add(parameters == null || parameters.isEmpty() ? event : event + " " + parameters);
	}

	public static void setReportLocation(boolean report) {
		reportLocation = report;
	}

	/** The events logged so far, oldest first. */
	public static List<String> getEvents() {
		return events;
	}

	public static synchronized boolean isSessionActive() {
		return sessions > 0;
	}
}
