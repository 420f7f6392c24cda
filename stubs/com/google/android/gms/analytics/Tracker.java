/*
 * Stand-in for a Google Analytics tracker (an outside analytics service, not served here): it keeps the
 * hits it is sent instead of sending them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private double sampleRate = 100;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void send(Map<String, String> hit) {
		hits.add(hit);
	}

	/** The hits sent so far, oldest first. */
	public List<Map<String, String>> getHits() {
		return hits;
	}

	@Override
	public String toString() {
		return "Tracker[" + trackingId + ", sample rate " + sampleRate + "]";
	}
}
