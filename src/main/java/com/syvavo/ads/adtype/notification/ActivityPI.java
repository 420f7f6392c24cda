/*
 * Handles a notification tap without showing anything. onCreate reads the ad's extras, and when
 * both a target type and target data are present it runs the ad target through AdTargetController,
 * records the click with CampaignTracker and cancels this campaign's scheduled trigger alarms. It
 * sets no content view and finishes at once, whatever happened.
 */
package com.syvavo.ads.adtype.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.syvavo.ads.schedule.ScheduleList;
import com.syvavo.ads.target.model.AdTargetController;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPI extends Activity {

	public static final String AD_TARGET_TYPE_EXTRAS_NAME = "adTargetType";
	public static final String AD_DATA_EXTRAS_NAME = "adData";
	public static final String AD_CAMPAIGN_EXTRAS_NAME = "campaign";
	public static final String AD_CONTENT_EXTRAS_NAME = "content";
	public static final String AD_MEDIUM_EXTRAS_NAME = "medium";
	public static final String AD_PIXEL_FIRE_TRACKING_TYPE = "pixelFireTrackingType";

	private String adTargetType;
	private String adData;
	private String adCampaign;
	private String adContent;
	private String adMedium;
	private String adTrackingType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		adMedium = getIntent().getStringExtra(AD_MEDIUM_EXTRAS_NAME);
		adContent = getIntent().getStringExtra(AD_CONTENT_EXTRAS_NAME);
		adCampaign = getIntent().getStringExtra(AD_CAMPAIGN_EXTRAS_NAME);
		adTargetType = getIntent().getStringExtra(AD_TARGET_TYPE_EXTRAS_NAME);
		adTrackingType = getIntent().getStringExtra(AD_PIXEL_FIRE_TRACKING_TYPE);

		// Source is this app's package name; campaign, content and medium come straight from the
		// extras and may be null.
		CampaignInfo info = new CampaignInfo();
		info.setCampaign(adCampaign);
		info.setSource(getPackageName());
		info.setContent(adContent);
		info.setMedium(adMedium);

		// A missing or empty target type or target data skips the action, the tracking and the
		// alarm cancelling alike; finish still runs.
		if (adTargetType != null && !adTargetType.equalsIgnoreCase("")) {
			adData = getIntent().getStringExtra(AD_DATA_EXTRAS_NAME);

			if (adData != null && !adData.equalsIgnoreCase("")) {
				try {
					// The target receives the data plus the campaign, content and medium strings,
					// under the same key names used for the intent extras.
					JSONObject attr = new JSONObject();
					attr.put(AD_DATA_EXTRAS_NAME, adData);
					attr.put(AD_CAMPAIGN_EXTRAS_NAME, adCampaign);
					attr.put(AD_CONTENT_EXTRAS_NAME, adContent);
					attr.put(AD_MEDIUM_EXTRAS_NAME, adMedium);

					// Execute desired action
					AdTargetController.execute(this, adTargetType, attr,
							adTrackingType);

					// tracking step 2: the ad was clicked
					CampaignTracker.getInstance().trackStep(this,
							2, info);
					
					// Cancel the delayed broadcast receiver i.e. Alarm, of each entry the scheduler
					// stored for this campaign: its request code is the entry id, its intent the
					// action in this package.
					AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
					List<ScheduleList> entries = ScheduleList.getAllSchedules(this);
					for (int i = 0; entries != null && i < entries.size(); i++) {
						if (entries.get(i).getCampaign().equalsIgnoreCase(adCampaign)) {
							// The cancel only matches an alarm whose request code, action and
							// package equal these, because PendingIntent identity compares those
							// and ignores extras.
							alarmMgr.cancel(PendingIntent.getBroadcast(this, (int) entries.get(i).getId(), new Intent("com.syvavo.ads.event.Trigger").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Finish immediately after response
		finish();
		super.onCreate(savedInstanceState);
	}
}
