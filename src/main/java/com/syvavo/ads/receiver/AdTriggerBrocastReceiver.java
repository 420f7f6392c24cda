/*
 * Handles the internal trigger broadcast in one of two ways. An intent with notification text goes
 * straight to AdDispatcher as a push notification. Otherwise a non-empty campaign that passes
 * AdFilter becomes a ScheduleList, with hour, minute and day resolved against the current time,
 * and is handed to AdScheduler. The public constants are the extra keys that senders such as
 * PushNotificationReceiver must use.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.db.HappAdSqliteOpenHelper;
import com.syvavo.ads.filter.AdFilter;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.schedule.ScheduleList;
import com.syvavo.ads.util.CommonUtil;

import java.util.Calendar;

public class AdTriggerBrocastReceiver extends BroadcastReceiver {
	
	public static final String ZONE_ID_PARAM_NAME		= "zoneId";	
	public static final String SCHEDULE_TYPE			= "scheduleType";
	public static final String SCHEDULE_HOUR_PARAM_NAME = "hourToShow";
	public static final String SCHEDULE_MIN_PARAM_NAME	= "minToShow";
	public static final String SCHEDULE_DAY_PARAM_NAME	= "dayToShow";
	public static final String AD_TYPE_PARAM_NAME		= "adType";
	public static final String MEDIUM_PARAM_NAME		= "medium";
	public static final String NOTIF_TEXT_PARAM_NAME	= "notifText";
	public static final String NOTIF_TICKER_TEXT_PARAM_NAME	= "notifTickerText";
	public static final String NOTIF_AD_TARGET_PARAM_NAME	= "adTarget";
	public static final String SCHEDULE_RANDOM_OFFSET_RANGE_PARAM_NAME = "randomOffset";
	public static final String IS_WEEKLY_PARAM_NAME = "isWeekly";
	public static final String SCHEDULE_IS_ALREADY_SCHEDULED = "isScheduled";
	public static final String CAMPAIGN_PARAM_NAME			= "campaign";

	public static final String INTENT_ACTION = "com.syvavo.ads.event.Trigger"; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String campaign = intent.getStringExtra(CAMPAIGN_PARAM_NAME);
		Log.v("On Receive",campaign+intent.getExtras().keySet());
		// Notification text takes priority: a campaign in the same intent is then only passed
		// along, and no schedule is built.
		if(intent.hasExtra(NOTIF_TEXT_PARAM_NAME)){
			String notifText = intent.getStringExtra(NOTIF_TEXT_PARAM_NAME);
			String notifTickerText = intent.getStringExtra(NOTIF_TICKER_TEXT_PARAM_NAME);
			String medium	 = intent.getStringExtra(MEDIUM_PARAM_NAME);
			String adTargetAttrs = intent.getStringExtra(NOTIF_AD_TARGET_PARAM_NAME);
			Log.v("Handling","PushNotifMsg");
			AdDispatcher.handlePushNotif(context, campaign, notifText, notifTickerText, medium, adTargetAttrs);
		}
		else if(campaign!=null && !campaign.equalsIgnoreCase("")){
			// Campaigns the filter rejects are dropped without scheduling anything.
			if(!AdFilter.hasPassedFilter(context, campaign))
				return;
			
			int hourToSchedule = 0;
			int minToSchedule = 0;
			int dayToSchedule = 0;
			Calendar timeNow = Calendar.getInstance();
			
			// Without a scheduleType extra, the hour is read as an absolute hour of the day.
			String scheduleType = HappAdSqliteOpenHelper.DELAY_TYPE.ABSOLUTE.name();
			if(intent.hasExtra(SCHEDULE_TYPE)){
				scheduleType = intent.getStringExtra(SCHEDULE_TYPE);
			}

			if(intent.hasExtra(SCHEDULE_HOUR_PARAM_NAME)){
				// For RELATIVE, the hour is an offset from now, so at 22:30 an offset of 3 gives
				// hour 1. Because timeNow is reused, that rollover also moves the day computed
				// below.
				if(scheduleType.equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.RELATIVE.name())){
					timeNow.add(Calendar.HOUR_OF_DAY, intent.getIntExtra(SCHEDULE_HOUR_PARAM_NAME,0));
					hourToSchedule = timeNow.get(Calendar.HOUR_OF_DAY);
				}
				else {
					hourToSchedule = intent.getIntExtra(SCHEDULE_HOUR_PARAM_NAME,0);
				}
			}
			if(intent.hasExtra(SCHEDULE_MIN_PARAM_NAME)){
				// The minute is always absolute, even for RELATIVE schedules.
				minToSchedule = intent.getIntExtra(SCHEDULE_MIN_PARAM_NAME,0);
			}
			
			// The day extra is an offset in days turned into a day of the month, so 2 days after
			// the 30th of a 31-day month gives 1.
			if(intent.hasExtra(SCHEDULE_DAY_PARAM_NAME)){
				dayToSchedule = intent.getIntExtra(SCHEDULE_DAY_PARAM_NAME,0);
				timeNow.add(Calendar.DATE, dayToSchedule);
				dayToSchedule = timeNow.get(Calendar.DATE);
			}
			
			
			String adType				= intent.getStringExtra(AD_TYPE_PARAM_NAME);
			int zoneId					= intent.getIntExtra(ZONE_ID_PARAM_NAME, -1);
			String medium				= intent.getStringExtra(MEDIUM_PARAM_NAME);
			// Uses the library default range when the sender gives none.
			int randomOffsetRange		= intent.getIntExtra(SCHEDULE_RANDOM_OFFSET_RANGE_PARAM_NAME, CommonUtil.RANDOM_OFFSET_RANGE);
			boolean isWeeklyAd			= intent.getBooleanExtra(IS_WEEKLY_PARAM_NAME, false);
			boolean isAlreadyScheduled	= intent.getBooleanExtra(SCHEDULE_IS_ALREADY_SCHEDULED, false);
			
			ScheduleList schedule = new ScheduleList(campaign, zoneId, adType, medium, hourToSchedule, minToSchedule, dayToSchedule);
			schedule.setRandomOffset(randomOffsetRange);
			AdScheduler.scheduleOrDispatchAds(context,schedule,isWeeklyAd,isAlreadyScheduled);
		}
	}
}
