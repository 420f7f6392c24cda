/*
 * Callbacks that receive campaign info when an ad loads and when it is clicked.
 */
package com.syvavo.ads.model;

import com.syvavo.ads.tracking.model.CampaignInfo;

public interface OnAdLoadListener {
	public void onAdLoad(CampaignInfo campaignInfo);
	public void onAdClick(CampaignInfo campaignInfo);
}
