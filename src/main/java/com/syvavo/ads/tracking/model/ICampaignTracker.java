package com.syvavo.ads.tracking.model;

import android.content.Context;

public interface ICampaignTracker {
	
	/**
	 * Tracks the stats for the each campaign step that is happening for a SyvavoAd.
	 *
	 * @param context the context
	 * @param campaignStepId the campaign step id
	 * @param campaignData the campaign data
	 */
	public void trackStep(final Context context, final int campaignStepId, final CampaignInfo campaignData);

}
