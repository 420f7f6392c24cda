package com.syvavo.ads.tracking.model;

import android.content.Context;

public interface IEventTracker {
	
	/**
	 * Tracks an event.
	 *
	 * @param context the context
	 * @param eventName the event name
	 * @param eventBody the event body
	 */
	public void trackEvent(final Context context, final String eventName, final String eventBody);

}
