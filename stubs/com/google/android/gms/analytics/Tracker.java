/*
 * Stand-in for a Google Analytics tracker (an outside analytics service, not served here): hits are
 * accepted and not sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker(String trackingId) {
	}

	public void setSampleRate(double sampleRate) {
	}

	public void send(Map<String, String> hit) {
	}
}
