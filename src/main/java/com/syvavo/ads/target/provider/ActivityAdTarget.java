/*
 * Starts an activity whose class is named in the click's "adData" JSON string. The intent carries
 * utm_campaign, utm_content and utm_medium from the click attributes, utm_source set to the app's
 * package name, and any name/value pairs from an optional "extras" JSON array string. A null or
 * empty attribute object does nothing. A missing required key throws JSONException, which is
 * printed, and no activity starts.
 */
package com.syvavo.ads.target.provider;

import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.target.model.IAdTarget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ActivityAdTarget class is a implementation for handling click events for activity ad targets.
 * It starts the activity named in the ad data, passing the campaign info and extras.
 * 
 */
public class ActivityAdTarget implements IAdTarget {

	/** The Constant ACTIVITY_ATTR_NAME. */
	private final String ACTIVITY_ATTR_NAME = "activityName";
	
	/** The Constant KEY_ATTR_NAME. */
	private final String KEY_ATTR_NAME = "name";
	
	/** The Constant VALUE_ATTR_NAME. */
	private final String VALUE_ATTR_NAME = "value";
	
	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void execute(Context context, JSONObject customExtraAttributes, String targetTrackerType) {
		try {
			if (customExtraAttributes != null && customExtraAttributes.length() > 0) {
				// "adData" holds JSON as a string, so it is parsed a second time into its own
				// object.
				JSONObject activityDestinationAttrs = new JSONObject(customExtraAttributes.getString("adData"));
				
				String activityName = activityDestinationAttrs.getString(ACTIVITY_ATTR_NAME);
				
				Class<?> activityToLoad = null;
				try {
					// Needs the fully qualified class name; an unknown name is printed and leaves
					// activityToLoad null, so nothing starts.
					activityToLoad = Class.forName(activityName);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				if (activityToLoad != null) {
					// NEW_TASK lets a non-Activity context start the activity; REORDER_TO_FRONT
					// brings an existing instance forward instead of stacking another.
					Intent activityIntent = new Intent(context, activityToLoad).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					activityIntent.putExtra("utm_campaign", customExtraAttributes.getString("campaign"))
					.putExtra("utm_content", customExtraAttributes.getString("content"))
					.putExtra("utm_medium", customExtraAttributes.getString("medium"))
					.putExtra("utm_source", context.getPackageName());
					
					
					JSONArray extraAttrs = null;
					
					if (activityDestinationAttrs.has("extras")) {
						String extraAttrsAsString = activityDestinationAttrs.getString("extras");
						// An empty "extras" string means no extras; any other value must parse as
						// a JSON array or the launch is cancelled.
						if (extraAttrsAsString != null && !extraAttrsAsString.equalsIgnoreCase("")) {
							extraAttrs = new JSONArray(extraAttrsAsString);
						}
					}
					
					if (extraAttrs != null && extraAttrs.length() > 0) {
						for (int i=0;i<extraAttrs.length();i++) {
							JSONObject tempJsonObject = extraAttrs.getJSONObject(i);
							if (tempJsonObject != null && tempJsonObject.has(KEY_ATTR_NAME)) {
								// Entries without "name" are skipped, but one with "name" and no
								// "value" throws and cancels the launch; a repeated name, even
								// "utm_campaign", overwrites the earlier extra.
								activityIntent.putExtra(tempJsonObject.getString(KEY_ATTR_NAME), tempJsonObject.getString(VALUE_ATTR_NAME));
							}
						}
					}
					
					context.startActivity(activityIntent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
