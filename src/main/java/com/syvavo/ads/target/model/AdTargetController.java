package com.syvavo.ads.target.model;

import android.content.Context;

import com.syvavo.ads.target.provider.ActivityAdTarget;
import com.syvavo.ads.target.provider.GooglePlayAdTarget;
import com.syvavo.ads.target.provider.IntentAdTarget;
import com.syvavo.ads.target.provider.OpenUrlAdTarget;
import com.syvavo.ads.target.provider.SendSMSAdTarget;

import org.json.JSONObject;

/**
 * Controller class used for instantiating the specific AdType executor.
 *
 */
public class AdTargetController  {

	/** The _ ad target google play. */
	private static final String ADTARGET_GOOGLE_PLAY = "googlePlay";
	
	/** The _ ad target sms. */
	private static final String ADTARGET_SMS = "sms";
	
	/** The _ ad target activity. */
	private static final String ADTARGET_ACTIVITY = "activity";
	
	/** The _ ad target open url. */
	private static final String ADTARGET_OPEN_URL = "url";
	
	/** The _ ad target intent push. */
	private static final String ADTARGET_INTENT_PUSH = "intent";
	
	/** The custom extra attributes container name. */
	public static final String CUSTOM_ATTRS_CONTAINER_NAME = "extras";
	
	/**
	 * Instantiates a new ad target controller.
	 */
	private AdTargetController() {
	}
	
	/**
	 * Runs the ad target implementation matching the given ad target type.
	 *
	 * @param context the context
	 * @param adTargetType the ad target type
	 * @param customExtraAttributes the ad target attributes
	 * @param targetTrackerType the target tracker type
	 */
	public static void execute(Context context, String adTargetType, JSONObject customExtraAttributes, String targetTrackerType) {
		IAdTarget controller = getAdTypeExecutorImpl(adTargetType);

		if (controller != null) {
			controller.execute(context, customExtraAttributes, targetTrackerType);
		}
	}
	
	/**
	 * Gets the ad type executor implementation that will be used for the adType mentioned in the clicked ad.
	 *
	 * @param adTargetType the ad target type
	 * @return the ad type executor impl
	 */
	private static IAdTarget getAdTypeExecutorImpl(String adTargetType) {
		IAdTarget adTypeExecutorToReturn = null;
		
		if (adTargetType.equalsIgnoreCase(ADTARGET_GOOGLE_PLAY)) {
			adTypeExecutorToReturn = new GooglePlayAdTarget();
		}
		else if (adTargetType.equalsIgnoreCase(ADTARGET_SMS)) {
			adTypeExecutorToReturn = new SendSMSAdTarget();
		}
		else if (adTargetType.equalsIgnoreCase(ADTARGET_ACTIVITY)) {
			adTypeExecutorToReturn = new ActivityAdTarget();
		}
		else if (adTargetType.equalsIgnoreCase(ADTARGET_OPEN_URL)) {
			adTypeExecutorToReturn = new OpenUrlAdTarget();
		}
		else if (adTargetType.equalsIgnoreCase(ADTARGET_INTENT_PUSH)) {
			adTypeExecutorToReturn = new IntentAdTarget();
		}
		
		return adTypeExecutorToReturn;
	}
	
}
