package com.syvavo.ads.target.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Handles the action for a specific type of ad target.
 *
 */
public interface IAdTarget {

	/**
	 * Executes/Handles the click event for the specific type of ad target.
	 *
	 * @param context the context
	 * @param adTargetAttributes the jSON request destination attributes
	 * @param targetTrackerType the target tracker type
	 */
	public void execute(Context context, JSONObject adTargetAttributes, String targetTrackerType);
}
