/*
 * Turns the first ad of a zone into a broadcast sent within this app. handleAd posts a
 * LoadPushIntentAsync to the main thread, and its background step loads the ads and reads the
 * first ad's type attributes as JSON. The attribute "action" names the broadcast action. Each
 * name/value object in the "extras" array, plus the ad's campaign fields, becomes a key of a JSON
 * payload, which is sent as a string under the "payload" extra. Without a non-empty action nothing
 * is broadcast.
 */
package com.syvavo.ads.adtype.intent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.adtype.IAdType;
import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.tracking.model.CampaignInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushIntent implements IAdType {
	private final String KEY_ATTR_NAME = "name";
	private final String VALUE_ATTR_NAME = "value";
	private final String CUSTOM_ATTRS_CONTAINER_NAME = "extras";

	private static final String INTENT_ACTION_ATTR_NAME = "action";
	public static final String PAYLOAD_PREFIX = "payload";

	/**
	 * attrs must hold Context, campaign, Integer zone id, AdRequest and medium, in that order.
	 */
	@Override
	public void handleAd(Object... attrs) {
		// get parameters from call
		final Context context = (Context) attrs[0];
		final String campaign = (String) attrs[1];
		final int zoneId = (Integer) attrs[2];
		final AdRequest adRequest = (AdRequest) attrs[3];
		final String medium = (String) attrs[4];

		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				new LoadPushIntentAsync().execute(context, campaign, zoneId,
						adRequest, medium);
			}
		});
	}

	private class LoadPushIntentAsync extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			Context context = (Context) params[0];
			String campaign = (String) params[1];
			int zoneId = (Integer) params[2];
			final AdRequest adRequest = (AdRequest) params[3];
			final String medium = (String) params[4];

			try {
				List<Ad> ads = adRequest.loadAds(context, campaign, zoneId,
						medium);
				if (ads != null && ads.size() > 0) {
					// Only the first ad is used. A type attribute that is not a JSON object throws
					// JSONException, which is caught below and ends the task.
					JSONObject tempJsonObject = new JSONObject(ads.get(0)
							.getAdTypeAttr());
					JSONArray customAttrs = null;
					// optString yields an empty string when "extras" is absent, so no custom
					// attributes are added.
					String customAttrsStr = tempJsonObject
							.optString(CUSTOM_ATTRS_CONTAINER_NAME);
					if (customAttrsStr != null
							&& !customAttrsStr.equalsIgnoreCase("")) {
						customAttrs = new JSONArray(customAttrsStr);
					}

					String intentAction = null;
					JSONObject jsonToSend = null;

					if (tempJsonObject.has(INTENT_ACTION_ATTR_NAME)) {
						intentAction = tempJsonObject
								.getString(INTENT_ACTION_ATTR_NAME);
					}

					if (intentAction != null
							&& !intentAction.equalsIgnoreCase("")) {
						if (jsonToSend == null) {
							jsonToSend = new JSONObject();
						}
						if (customAttrs != null && customAttrs.length() > 0) {
							// Items without a "name" are skipped. An item with a name but no
							// "value" makes get throw, which aborts the whole broadcast. Example:
							// [{"name":"id","value":7}] adds id=7 to the payload.
							for (int i = 0; i < customAttrs.length(); i++) {
								tempJsonObject = customAttrs.getJSONObject(i);
								if (tempJsonObject != null
										&& tempJsonObject
												.has(KEY_ATTR_NAME)) {
									jsonToSend.put(
											tempJsonObject
													.getString(KEY_ATTR_NAME),
											tempJsonObject.get(VALUE_ATTR_NAME));
								}
							}
						}

						// setPackage limits delivery to receivers in this app's own package.
						Intent intent = new Intent(intentAction)
								.setPackage(context.getPackageName());
						CampaignInfo campaignData = ads.get(0)
								.getCampaignInfo();
						if (campaignData != null) {
							jsonToSend.put("utm_campaign",
									campaignData.getCampaign());
							jsonToSend.put("utm_content",
									campaignData.getContent());
							jsonToSend.put("utm_medium",
									campaignData.getMedium());
							jsonToSend.put("utm_source",
									campaignData.getSource());
							jsonToSend.put("utm_custom",
									campaignData.getCustom());
						}
						// jsonToSend is always non-null at this point, so the payload is attached
						// only when an extra or the campaign info added a key.
						if (jsonToSend != null && jsonToSend.length() > 0) {
							intent.putExtra(PAYLOAD_PREFIX,
									jsonToSend.toString());
						}
						context.sendBroadcast(intent);
					}
				}

			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

}
