package com.syvavo.ads.target.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvavo.ads.target.model.IAdTarget;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.TargetTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GooglePlayAdTarget class is a implementation for handling click events for Google Play ad targets.
 * It opens the store page of the package named by the "destination" of the ad data, with the tracking
 * parameters (the install referrer) appended, in the store app or else in a viewer.
 *
 */
public class GooglePlayAdTarget implements IAdTarget {

	private static final String DESTINATION = "destination";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Context context, JSONObject customExtraAttributes, String targetTrackerType) {
		try {
			String packageName = new JSONObject(customExtraAttributes.getString("adData")).getString(DESTINATION);
			String details = "details?id=" + Uri.encode(packageName);
			if (targetTrackerType != null && !targetTrackerType.equalsIgnoreCase("none")) {
				CampaignInfo utmCampaignInfo = new CampaignInfo();
				utmCampaignInfo.setSource(context.getPackageName());
				utmCampaignInfo.setContent(customExtraAttributes.getString("content"));
				utmCampaignInfo.setCampaign(customExtraAttributes.getString("campaign"));
				utmCampaignInfo.setMedium(customExtraAttributes.getString("medium"));
				String utmTrackerString = TargetTracker.getInstance().trackTarget(context, targetTrackerType, utmCampaignInfo);
				if (utmTrackerString != null) {
					details += utmTrackerString;
				}
			}
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + details))
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				// No store app: the store's web page
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + details))
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
