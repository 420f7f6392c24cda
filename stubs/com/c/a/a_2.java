/*
 * Stand-in: the obfuscated twin of the Flurry analytics SDK's agent (com.flurry.android.FlurryAgent), as
 * its callers write it; it hands on to the FlurryAgent stand-in.
 */
package com.c.a;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public final class a_2 {
	private a_2() {
	}

	/** Starts a session (onStartSession). */
	public static void a(Context context, String apiKey) {
		FlurryAgent.onStartSession(context, apiKey);
	}

	/** Ends the session (onEndSession). */
	public static void a(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/** Reports the location or not (setReportLocation). */
	public static void a(boolean reportLocation) {
		FlurryAgent.setReportLocation(reportLocation);
	}
}
