/*
 * Sends a single named event and its action to the stats server, on the calling thread. trackEvent
 * hands off to sendUserEvent, which wraps the pair as {"events":[{"name":..,"action":..}]}. It
 * posts this with credentials to send-user-event and retries once with a token from
 * getToken(context, true) if the reply reports a token error. There is no connectivity check or
 * offline queue.
 */
package com.syvavo.ads.tracking.provider;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.IEventTracker;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyvavoEventTracker implements IEventTracker{

	/**
	 * Relative path, appended to CommonUtil.getCurrentStatsDomain(context).
	 */
	private final String insert_event_url = "send-user-event/";
	private final String insert_event_params = "api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&body=%s";

	@Override
	public void trackEvent(Context context, String event, String action) {
		sendUserEvent(context, event, action);
	}

	/**
	 * Public, so callers may use it directly instead of going through trackEvent.
	 */
	public void sendUserEvent(Context context, String event, String action) {
		JSONObject eventObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			JSONObject eventJsonObject = new JSONObject();
			eventJsonObject.put("name", event);
			eventJsonObject.put("action", action);
			
			array.put(eventJsonObject);
			eventObject.put("events", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException before the entry is added leaves the array empty, and the request is
		// skipped.
		if(array.length() > 0) {
			try {
				String apiKey = AdInitializer.getApiKey(context);
				String signature = Authentication.getSignature(context);
				String accessToken = Authentication.getToken(context,false);
				String userKey = User.getUserKey(context);
				// Only the JSON body is URL-encoded, using ISO-8859-1.
				String urlParams = String.format(insert_event_params, apiKey, signature,accessToken,userKey,User.getGcmRegId(context), URLEncoder.encode(eventObject.toString(), "ISO-8859-1"));
				Log.v("Event Tracker", insert_event_url);
				String result = NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+insert_event_url , urlParams);
				// The reply is matched by substring; a single retry uses a token from
				// getToken(context, true), and its reply is not inspected.
				if(null != result && (result.contains("invalid_token") ||  result.contains("token_expired") || result.contains("invalid_credentials"))) {
					Log.v("Event Tracker", result);
					urlParams = String.format(insert_event_params, apiKey, signature,Authentication.getToken(context,true),userKey,User.getGcmRegId(context), URLEncoder.encode(eventObject.toString(), "ISO-8859-1"));
					NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+insert_event_url , urlParams);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}
}
