/*
 * Sends a funnel step for a campaign to the stats server, on whichever thread calls trackStep.
 * trackStep hands off to sendUserCampaign. That method builds {"campaign":[{userKey, stepId, utm_*
 * fields, custom}]} and posts it with credentials to insert-campaign, retrying once with a token
 * from getToken(context, true) if the reply reports a token error. Unlike PixelCodeLogger, there
 * is no connectivity check, background task or offline cache here.
 */
package com.syvavo.ads.tracking.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.ICampaignTracker;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyvavoCampaignTracker implements ICampaignTracker{

	/**
	 * Relative path, appended to CommonUtil.getCurrentStatsDomain(context).
	 */
	private final String insert_campaign_url = "insert-campaign/";
	/**
	 * The six %s placeholders are filled positionally; body is the URL-encoded JSON.
	 */
	private final String insert_campaign_params = "api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&body=%s";

	@Override
	public void trackStep(Context context, int stepId, CampaignInfo campaignInfo) {
		// The send completes before logging. campaignInfo must be non-null, since both its getters
		// and toString are called.
		sendUserCampaign(context, campaignInfo, stepId);
		Log.v("Campaign logged", stepId+": "+ campaignInfo.toString());
	}

	private void sendUserCampaign(Context context,CampaignInfo data, int stepId) {
		JSONObject campaignObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			JSONObject campaignJsonObject = new JSONObject();
			campaignJsonObject.put("userKey", User.getUserKey(context));
			campaignJsonObject.put("stepId", stepId);
			campaignJsonObject.put("utm_campaign", data.getCampaign());
			campaignJsonObject.put("utm_content", data.getContent());
			campaignJsonObject.put("utm_source", data.getSource());
			campaignJsonObject.put("utm_medium", data.getMedium());
			campaignJsonObject.put("utm_custom", data.getCustom());

			try {
				// Reads the version code of the app's own package. If the lookup fails, the
				// "custom" key is left out but the rest is still sent.
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// For example, versionCode 42 gives "version-code: 42".
				String version = "version-code: "+pInfo.versionCode;
				campaignJsonObject.put("custom", version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			array.put(campaignJsonObject);
			campaignObject.put("campaign", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The array stays empty only if a JSONException happens before the entry is added; in that
		// case no request is made.
		if(array.length() > 0) {
			try {
				String apiKey = AdInitializer.getApiKey(context);
				String signature = Authentication.getSignature(context);
				String accessToken = Authentication.getToken(context,false);
				String userKey = User.getUserKey(context);
				// Only the JSON body is URL-encoded, as ISO-8859-1; credentials and IDs are
				// inserted as they are.
				String urlParams = String.format(insert_campaign_params, apiKey, signature,accessToken,userKey,User.getGcmRegId(context), URLEncoder.encode(campaignObject.toString(), "ISO-8859-1"));
				Log.v("Campaign Tracker", insert_campaign_url);
				String result = NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+insert_campaign_url , urlParams);
				// A reply containing a token-error marker triggers one retry with a token from
				// getToken(context, true); that second result is ignored.
				if(null != result && (result.contains("invalid_token") ||  result.contains("token_expired") || result.contains("invalid_credentials"))) {
					Log.v("Campaign Tracker", result);
					urlParams = String.format(insert_campaign_params, apiKey, signature,Authentication.getToken(context,true),userKey,User.getGcmRegId(context), URLEncoder.encode(campaignObject.toString(), "ISO-8859-1"));
					NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+insert_campaign_url , urlParams);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}
}
