/*
 * Receives the install-referrer broadcast, URL-decodes its referrer string, and saves the raw
 * string and the known utm_* values in a private SharedPreferences file. storeReferralParams also
 * builds a CampaignInfo from those values. If any value was found, it makes sure AdInitializer has
 * run and then reports step 4 to CampaignTracker. retrieveReferralParams reads the same file back.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {

	private static final String PREFS_FILE_NAME = "ReferralParamsFile";
	private static final String[] EXPECTED_PARAMETERS =
		{ "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Verify that we get a well formed intent.
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// containsKey forces the bundle to unparcel, so a malformed one throws here and
				// the receiver returns.
				extras.containsKey(null);
			}
		} catch (Exception e) {
			return;
		}

		Map<String, String> referralParams = new HashMap<String, String>();
		// Any other action stores nothing.
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			// This intent should have a referrer code for us!
			String referrer = intent.getStringExtra("referrer");
			if (referrer == null || referrer.length() == 0) {
				return;
			}

			try {
				// If decoding fails, the raw string is kept and processing continues.
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (Exception e1) {
				e1.getStackTrace();
			}
			storeReferrer(context, referrer);

			String[] params = referrer.split("&");
			for (String param : params) {
				// Pairs without a value are skipped, and text after a second "=" is dropped, so
				// "utm_term=a=b" stores "a". A value is cut at its first newline, and a repeated
				// key keeps its last value.
				String[] pair = param.split("=");
				if (pair.length < 2) {
					continue;
				}
				if (pair[1] != null && pair[1].contains("\n")) {
					pair[1] = pair[1].split("\n")[0];
				}
				referralParams.put(pair[0], pair[1]);
			}

			storeReferralParams(context, referralParams);
			return;
		}
	}

	/**
	 * Returns only the expected keys that have a stored value, so an empty map means nothing was
	 * stored.
	 */
	public static Map<String, String> retrieveReferralParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		SharedPreferences storage = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		for (String param : EXPECTED_PARAMETERS) {
			String value = storage.getString(param, null);
			if( value != null ) {
				params.put(param, value);
			}
		}
		return params;
	}

	public static void storeReferralParams(Context context, Map<String, String> params) {
		Log.v("Params", params.toString());
	
		CampaignInfo campaignInfo = null;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE).edit();
		
		// Only keys in EXPECTED_PARAMETERS are saved; keys absent this time keep their old stored
		// values.
		for (String param : EXPECTED_PARAMETERS) {
			String value = params.get(param);
			if (value != null) {
				editor.putString(param, value);
				if(campaignInfo == null)
					campaignInfo = new CampaignInfo();
				
				if(param.equalsIgnoreCase("utm_campaign")){
					campaignInfo.setCampaign(value);
				}
				else if(param.equalsIgnoreCase("utm_source")){
					campaignInfo.setSource(value);
				}
				else if(param.equalsIgnoreCase("utm_content")){
					campaignInfo.setContent(value);
				}
				else if(param.equalsIgnoreCase("utm_medium")){
					campaignInfo.setMedium(value);
				}
				else if(param.equalsIgnoreCase("utm_custom")){
					campaignInfo.setCustom(value);
				}
			}
		}
		// commit writes synchronously, so the values are saved before the tracker runs.
		editor.commit();
		if(campaignInfo!=null){
			if(!AdInitializer.isInitialized(context))
				AdInitializer.initialize(context);
			
			CampaignTracker.getInstance().trackStep(context, 4, campaignInfo);
		}
	}

	public static void storeReferrer(Context context, String referrer) {
		SharedPreferences storage = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		editor.putString("referrer", referrer);
		editor.commit();
	}
}
