/*
 * Opens the ad's "destination" URL with an ACTION_VIEW intent after URL-decoding it, resolving
 * HTML entities and adding an http scheme when it has neither http nor https. If a tracker type
 * other than "none" (any case) is given, a CampaignInfo built from the click attributes is passed
 * to TargetTracker and the returned string is appended. Every exception, including one from a null
 * attribute object, is caught and printed.
 */
package com.syvavo.ads.target.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.syvavo.ads.target.model.IAdTarget;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.TargetTracker;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OpenUrlAdTarget class is a implementation for handling click events for URL ad targets.
 * It opens the "destination" of the ad data in a viewer, with the tracking parameters appended.
 * 
 */
public class OpenUrlAdTarget implements IAdTarget {
	
	private static final String DESTINATION = "destination";
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Context context, JSONObject customExtraAttributes,String targetTrackerType) {
		try {
			// The cast fails with ClassCastException, caught by the general handler, if
			// "destination" is not a JSON string.
			String destinationUrl = Html.fromHtml(URLDecoder.decode((String) new JSONObject(customExtraAttributes.getString("adData")).get(DESTINATION))).toString();
			
			if(!destinationUrl.startsWith("http://") && !destinationUrl.startsWith("https://")){
				destinationUrl = "http://"+destinationUrl;
			}
			
			String utmTrakerString = "";
			
			if (targetTrackerType != null && !targetTrackerType.equalsIgnoreCase("none")) {
				CampaignInfo utmCampaignInfo = new CampaignInfo();
				
				utmCampaignInfo.setSource(context.getPackageName());
				utmCampaignInfo.setContent(customExtraAttributes.getString("content"));
				utmCampaignInfo.setCampaign(customExtraAttributes.getString("campaign"));
				utmCampaignInfo.setMedium(customExtraAttributes.getString("medium"));
				
				utmTrakerString = TargetTracker.getInstance().trackTarget(context, targetTrackerType, utmCampaignInfo);				 
			}

			Log.v("Open URL", destinationUrl + utmTrakerString);
			
			// A destination with no query gets "?" so that a tracker string such as
			// "utm_campaign=x" forms its query; the log line above shows the URL before this step.
			if(!destinationUrl.contains("?")){
				destinationUrl += "?";
			}
			
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl+utmTrakerString)).setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
