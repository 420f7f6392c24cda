package com.syvavo.ads.target.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvavo.ads.target.model.IAdTarget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SendSMSAdTarget class is a implementation for handling click events for SMS ad targets.
 * It opens the SMS composer with the "destination" and "body" of the ad data.
 * 
 */
public class SendSMSAdTarget implements IAdTarget {

	/** The _ sms body attr name. */
	private static final String SMS_BODY_ATTR_NAME = "sms_body";
	
	/** The Constant DESTINATION. */
	private static final String DESTINATION = "destination";
	
	/** The Constant BODY. */
	private static final String BODY = "body";
	
	/** The Constant SMS. */
	private static final String SMS_CONTENT_URI = "sms";
	
	/** The destination. */
	private String destination;
	
	/** The body. */
	private String body;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Context context, JSONObject customExtraAttributes, String targetTrackerType) {
		if (customExtraAttributes != null && customExtraAttributes.length() > 0) {
			try {
				JSONObject SMSDestinationAttrs = new JSONObject(customExtraAttributes.getString("adData"));

				destination = (String) SMSDestinationAttrs.get(DESTINATION);
				body = SMSDestinationAttrs.getString(BODY);
				
				Uri uri = Uri.fromParts(SMS_CONTENT_URI, destination, null);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				
				intent.putExtra(SMS_BODY_ATTR_NAME, body);
				
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException ae) {
				ae.printStackTrace();
			}
		}
	}
	
}
