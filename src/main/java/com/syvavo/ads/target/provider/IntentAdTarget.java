package com.syvavo.ads.target.provider;

import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.target.model.IAdTarget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IntentAdTarget class is a implementation for handling click events for intent ad targets.
 * It fires a broadcast intent, restricted to the own application package, using the "action" attribute of the ad data as intent action.
 * The payload is sent as a JSON string which the receiver must fetch using the "payload" string key.
 * 
 */
public class IntentAdTarget implements IAdTarget {

	/** The _ intent action attr name. */
	private final String INTENT_ACTION_ATTR_NAME = "action";
	
	/** The Constant KEY_ATTR_NAME. */
	private final String KEY_ATTR_NAME = "name";
	
	/** The Constant VALUE_ATTR_NAME. */
	private final String VALUE_ATTR_NAME = "value";
	
	/** The Constant PAYLOAD_PREFIX. */
	private final String PAYLOAD_PREFIX = "payload";
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Context context, JSONObject customExtraAttributes, String targetTrackerType) {
		try {
			if (customExtraAttributes != null && customExtraAttributes.length() > 0) {
				JSONObject intentDestinationAttrs = new JSONObject(customExtraAttributes.getString("adData"));
				
				String intentActionAttrValue = intentDestinationAttrs.getString(INTENT_ACTION_ATTR_NAME);
				
				if (intentActionAttrValue != null && !intentActionAttrValue.equalsIgnoreCase("")) {
					JSONArray extraAttrs = null;
					
					if (intentDestinationAttrs.has("extras")) {
						String extraAttrsAsString = intentDestinationAttrs.getString("extras");
						if (extraAttrsAsString != null && !extraAttrsAsString.equalsIgnoreCase("")) {
							extraAttrs = new JSONArray(extraAttrsAsString);
						}
					}
					
					JSONObject payload = new JSONObject();
					
					payload.put("utm_campaign", customExtraAttributes.getString("campaign"))
					.put("utm_content", customExtraAttributes.getString("content"))
					.put("utm_medium", customExtraAttributes.getString("medium"))
					.put("utm_source", context.getPackageName());
					
					if (extraAttrs != null && extraAttrs.length() > 0) {
						for (int i=0;i<extraAttrs.length();i++) {
							JSONObject tempJsonObject = extraAttrs.getJSONObject(i);
							if (tempJsonObject != null && tempJsonObject.has(KEY_ATTR_NAME)) {
								payload.put(tempJsonObject.getString(KEY_ATTR_NAME), tempJsonObject.get(VALUE_ATTR_NAME));
							}
						}
					}
					
					if (payload != null && payload.length() > 0) {
						Intent broadcastIntent = new Intent(intentActionAttrValue).setPackage(context.getPackageName()).putExtra(PAYLOAD_PREFIX, payload.toString());
				        context.sendBroadcast(broadcastIntent);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
