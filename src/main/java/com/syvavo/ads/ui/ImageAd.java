/*
 * Extends the image ad view so that a click opens the ad's target itself and records tracking
 * steps, rather than only notifying the listener. A per-campaign flag in the shared
 * "regBanner_prefs" file is keyed by the UTM string of the campaign info. A click sets that flag.
 * When an ad loads, the impression step is recorded only while the flag is still false. loadNextAd
 * lets a caller reuse the view: it updates the medium, then starts another load, which moves on to
 * the next ad in the zone.
 */
package com.syvavo.ads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syvavo.ads.model.OnAdLoadListener;
import com.syvavo.ads.target.model.AdTargetController;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAd extends ImageAdView {

	private static final String CONTACT_LOGGED_PREF_NAME = "isUtmContactLogged";
	private boolean isUtmContactLogged = false;
	
	public ImageAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageAd(Context context, String campaign, int zoneId, String medium, OnAdLoadListener adListener) {	    
		super(context, campaign, zoneId, medium, adListener);
	}
	
	@Override
	protected void setAdClickListener(final Context context) {
		// Calling super first registers the parent's listener, which the one below then replaces,
		// because a view keeps a single click listener; so adListener.onAdClick is never reached
		// from this class.
		super.setAdClickListener(context);
		
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ad != null) {
					try {
						// Combines the ad's target attributes with campaign, content and medium
						// from the ad's own campaign info, then hands them to AdTargetController
						// along with the target and tracking types.
						JSONObject extraAttr = new JSONObject()
							.put("adData", ad.getAdTargetAttr())
							.put("campaign", ad.getCampaignInfo().getCampaign())
							.put("content", ad.getCampaignInfo().getContent())
							.put("medium", ad.getCampaignInfo().getMedium());
						AdTargetController.execute(context, ad.getAdTargetType(), extraAttr, ad.getTrackingType());
						
						// step 2: click
						CampaignTracker.getInstance().trackStep(context, 2, ad.getCampaignInfo());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// prefs is a static field shared by every instance and assigned in
					// loadAdAsync; this fallback covers a click before any load has run in the
					// process.
					if (prefs == null) {
						prefs = context.getSharedPreferences(AD_SHARED_PREF_NAME, Context.MODE_PRIVATE);
					}
					// Written outside the try, so the flag is stored even when building the JSON
					// failed; a later load of the same campaign then skips the impression step.
					isUtmContactLogged = true;
					prefs.edit().putBoolean(CONTACT_LOGGED_PREF_NAME + CampaignInfo.toUTMString(ad.getCampaignInfo()), isUtmContactLogged).commit();
				}
			}
		});
	}
	
	@Override
	protected void callAdLoaded(Context context, CampaignInfo campaignInfo) {
		super.callAdLoaded(context, campaignInfo);
		
		// Read from storage on each load rather than taken from the field, so a click logged by
		// another instance or an earlier run is seen.
		isUtmContactLogged = context.getSharedPreferences(AD_SHARED_PREF_NAME, Context.MODE_PRIVATE)
				.getBoolean(CONTACT_LOGGED_PREF_NAME + CampaignInfo.toUTMString(ad.getCampaignInfo()), false);
		
		if (!isUtmContactLogged) {
			// step 1: impression
			CampaignTracker.getInstance().trackStep(context, 1, campaignInfo);
		}
	}
	
	/**
	 * setMedium must come first because the background task reads getMedium() when it requests the
	 * ads.
	 */
	public void loadNextAd(Context context, String campaign, int zoneId, String medium) {
		setMedium(medium);
		loadAdAsync(context, campaign, zoneId);
	}
}
