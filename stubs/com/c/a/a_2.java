/*
 * Stand-in for the Flurry analytics SDK under its obfuscated names: session start and end and the
 * location switch, handed on to the FlurryAgent stand-in.
 */
package com.c.a;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public final class a_2 {
	private a_2() {
	}

	public static void a(Context context, String apiKey) {
		FlurryAgent.onStartSession(context, apiKey);
	}

	public static void a(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void a(boolean reportLocation) {
		FlurryAgent.setReportLocation(reportLocation);
	}
}
