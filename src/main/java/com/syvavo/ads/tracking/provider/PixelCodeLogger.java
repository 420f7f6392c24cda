/*
 * Reports a campaign "pixel fire" to the stats server. sendCampaignWithPFKey checks connectivity.
 * When online, it posts a runnable to the main looper that starts SendPFAsync; when offline, it
 * stores the request in OfflineCache. The background task fills the form parameters with
 * credentials, the MD5 key from getMd5 and the JSON from getCampaignInfo, then posts them to
 * insert-pixel. If the reply mentions a token error, it retries once with a token from
 * getToken(context, true). TargetTracker uses getMd5 to build its pixel parameter.
 */
package com.syvavo.ads.tracking.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PixelCodeLogger {

	/**
	 * Relative path, appended to CommonUtil.getCurrentStatsDomain(context) when sending.
	 */
	public static final String pixel_fire_logger_url = "insert-pixel/";
	/**
	 * The seven %s placeholders are filled positionally in the order shown, with body last.
	 */
	public static final String pixe_fire_logger_params = "api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&pixel=%s&body=%s";

	/*
	 * api_key - the api key to allow access
	 * sign - the signature to allow access
	 * token - the token that allows access
	 * user_key - the unique user key
	 * gcm_id - Google Cloud Messaging id for sending push notifications
	 * pixel - md5 encoded string of 'md5(<user_key> + <utm campaign info>)'
	 * body - json about utm campaigns
	*/
	public static void sendCampaignWithPFKey(final Context context, final CampaignInfo info) {
		// Connectivity is checked at call time; an offline request is saved rather than sent.
		if (NetworkUtil.isOnline(context)) {
			// Posting to the main looper means the AsyncTask is created and executed on the UI
			// thread, whichever thread called this method.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {		
					new SendPFAsync().execute(context, info);
				}
			});		
		} else {
			OfflineCache.savePixelFireRequest(context, info);		
		}
	}

	/**
	 * Produces
	 * {"pixel":[{"utm_campaign":..,"utm_content":..,"utm_source":..,"utm_medium":..,"utm_custom":..}]}.
	 * If a JSONException interrupts building, whatever was built so far is returned, at least
	 * "{}".
	 */
	public static String getCampaignInfo(CampaignInfo info) {
		JSONObject pfObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			JSONObject campaignJsonObject = new JSONObject();
			campaignJsonObject.put("utm_campaign", info.getCampaign());
			campaignJsonObject.put("utm_content", info.getContent());
			campaignJsonObject.put("utm_source", info.getSource());
			campaignJsonObject.put("utm_medium", info.getMedium());
			campaignJsonObject.put("utm_custom", info.getCustom());
			array.put(campaignJsonObject);
			pfObject.put("pixel", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pfObject.toString();
	}

	public static String getMd5(Context context, CampaignInfo campaignInfo) {
		String md5Hash = "";
		try {
			// The hash input is the user key joined directly to the UTM string, with no separator.
			md5Hash = Authentication.MD5(User.getUserKey(context)+CampaignInfo.toUTMString(campaignInfo));
			Log.i("MD5", "Key = " + md5Hash + " content= " + User.getUserKey(context)+CampaignInfo.toUTMString(campaignInfo));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}
		// Returns "" when either checked exception is thrown, so the pixel parameter can be empty.
		return md5Hash;
	}

	private static class SendPFAsync extends AsyncTask<Object, Void, Void>{

		@Override
		protected Void doInBackground(Object... params) {
			// These casts depend on execute being called as execute(context, info), in that order.
			Context context = (Context)params[0];
			CampaignInfo info = (CampaignInfo)params[1];
			try {
				String apiKey = AdInitializer.getApiKey(context);
				String signature = Authentication.getSignature(context);
				String accessToken = Authentication.getToken(context,false);
				String userKey = User.getUserKey(context);

				// Only the JSON body is URL-encoded, as ISO-8859-1; the other values are inserted
				// as they are.
				String urlParams = String.format(pixe_fire_logger_params, apiKey, signature,accessToken,userKey,User.getGcmRegId(context), getMd5(context, info), URLEncoder.encode(getCampaignInfo(info), "ISO-8859-1"));
				Log.v("Pixed Fire", pixel_fire_logger_url);
				String result = NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+pixel_fire_logger_url, urlParams);
				// The reply is scanned for token-error markers. There is one retry, and its result
				// is not checked.
				if(null != result && (result.contains("invalid_token") ||  result.contains("token_expired") || result.contains("invalid_credentials"))) {
					urlParams = String.format(pixe_fire_logger_params, apiKey, signature,Authentication.getToken(context,true),userKey,User.getGcmRegId(context), getMd5(context, info), URLEncoder.encode(getCampaignInfo(info), "ISO-8859-1"));
					NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+pixel_fire_logger_url , urlParams);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
