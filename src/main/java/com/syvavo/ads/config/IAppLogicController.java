package com.syvavo.ads.config;

import android.content.Context;

/**
 * Represents interface for custom app logic controller. If present this controller will control if
 * campaign should be passed to UI for particular scenario.	
 */
public interface IAppLogicController {
    /**
     * Called to check if campaign should be passed for UI
     *
     * @param context       singleton instatnce of application context
     * @param campaignName  name of the campaign
     * @return              true if campaign should be passed to UI, false otherwise
     */
    public boolean isCampaignPassed(Context context, String campaignName);
}
