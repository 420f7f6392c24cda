package com.syvavo.ads.tracking.model;

import android.content.Context;

public interface ITargetTracker {

	/**
	 * Tracks the stats for the each target step that is happening for a SyvavoAd.
	 *
	 * @param context to be used for tracking or for obtaining context locally
	 * @param targetTrackerType the target tracker name to be used
	 * @param data the data for the tracking
	 * 
	 * @return the tracking string
	 */
	public String trackTarget(Context context, String targetTrackerType, CampaignInfo data);
}
