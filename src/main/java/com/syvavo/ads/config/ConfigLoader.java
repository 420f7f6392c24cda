package com.syvavo.ads.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.CampaignWrapper;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.user.IUserCreatedListener;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This is the BroadcastReceiver for ConfigLoader AlarmManager. Also takes care
 * of reading th config file from server
 * 
 */
public class ConfigLoader extends BroadcastReceiver {

	private static final String SHARED_PREFS_NAME = "config_loader_prefs";
	public static final int CONFIG_SCHEDULE_ALARM_REQ_CODE = 4000;
	public static final String CONFIG_SCHEDULE_ACTION = "com.syvavo.ads.event.CONFIG_SCHEDULE";
	private static final String CURRENT_CONFIG_FILE_PREF_NAME = "current_config_file";
	private static final String LAST_CONFIG_UPDATE_TIME_PREF_NAME = "last_config_load_time";
	private static final String SHOULD_UPDATE_CONFIG_WEEKLY_PREF_NAME = "update_config_weekly";
	private static final String DAY_TO_UPDATE_PREF_NAME = "day_to_update";
	private static final String TIME_TO_UPDATE_PREF_NAME = "time_to_update";
	private static final String get_config_url = "get-config/";
	private static final String PROD_DOMAIN = "https://api.config-feed.example/feed/";
	private static final String STAGING_DOMAIN = "https://staging.config-feed.example/feed/";
	private static final String get_config_params = "userKey=%s&packageName=%s&ch=%s&sdkVersion=%s";
	private static IUserCreatedListener userCreatedListener;
	private static List<OnConfigLoadListener> configLoadListeners;

	// service helpers
	private static String currentConfigfile;
	private static String userKey = "";

	// time mechanism helpers
	private static final int DEFAULT_DAY_TO_UPDATE = Calendar.MONDAY;
	private static final int DEFAULT_TIME_TO_UPDATE = 8;
	public static volatile boolean IS_UPDATING_CONFIG = false;
	private static final Object LISTENER_LOCK = new Object();

	/**
	 * This func loads new config from server. If the config file name is same
	 * as the last used config file then empty string is returned. Null is
	 * returned when the server response is not a config file or an exception
	 * is thrown
	 * 
	 * @param context
	 * @return
	 */
	private static synchronized String loadNewConfig(Context context, String source, float version) {
		String configToReturn = null;
		try {

			String curConfigFileName = null;
			String lastConfigFileName = "";
			String channel = null;

			// Any source other than "kko" (in any case) is sent as channel "gp".
			if (source.equalsIgnoreCase("kko")) {
				channel = "kko";
			} else {
				channel = "gp";
			}

			String params = String.format(get_config_params, User.getUserKey(context), context.getPackageName(),
					channel, version + "");
			Log.v("Config Loader", get_config_url + "?" + params);
			String domain = PROD_DOMAIN;
			if(CommonUtil.isUseStagingServer(context)){
				domain = STAGING_DOMAIN;
			}
			String configUrl = CommonUtil.onServer(domain + get_config_url);
			String resp = NetworkUtil.sendPostRequest(configUrl, params);
			// On an "invalid_request" reply the request is sent once more, using the cached key
			// from getUserKey in place of the one read directly from User.
			if (resp != null && resp.contains("invalid_request")) {
				Log.v("Config Loader", resp);
				params = String.format(get_config_params, getUserKey(context),
						context.getPackageName(), channel, version + "");
				resp = NetworkUtil.sendPostRequest(configUrl, params);
			}
			if (resp != null && !resp.equalsIgnoreCase("")
					&& !resp.equalsIgnoreCase("invalid_request") && resp.matches("([^\\s]+(\\.(?i)(xml))$)")) {
				curConfigFileName = resp.substring(resp.lastIndexOf("/") + 1);
				lastConfigFileName = context.getSharedPreferences(
						SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(
						CURRENT_CONFIG_FILE_PREF_NAME, "");
				Log.v("Last config file", curConfigFileName + ":"
						+ lastConfigFileName);
				// Names are compared ignoring case. A matching name returns "" so the caller skips
				// parsing, while null means the request failed or the reply was not a config URL.
				if (!lastConfigFileName
						.equalsIgnoreCase(curConfigFileName)) {
					configToReturn = NetworkUtil.sendPostRequest(resp, "");
					// The file name is saved only when the download returns content, so a download
					// that throws or returns null leaves the previous name in place.
					if (configToReturn != null) {
						setCurrentConfigfile(context, curConfigFileName);
					}
				} else {
					configToReturn = "";
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return configToReturn;
	}

	/**
	 * Helper method which will prompt ConfigLoader to update to a new config either
	 * immediatley if it has been a week after the last config was updated or schedules the update if needed.
	 * This method also takes care of the weekly update
	 */
	public static void updateToNewConfig(final Context context, boolean isForceUpdate) {
		if (NetworkUtil.isOnline(context)) {
			// The offline branch leaves this flag unchanged.
			IS_UPDATING_CONFIG = true;
			// Created once and reused, so repeated calls register the same listener object.
			if(userCreatedListener == null){
				userCreatedListener = new IUserCreatedListener() {
					@Override
					public void onUserCreated(Context context) {
						// load new config
						new LoadNewConfigAsyncTask().execute(context);
					}
				};
			}
			SharedPreferences prefs = context.getSharedPreferences(
					SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			Calendar timeNow = Calendar.getInstance();
			SimpleDateFormat timeFormat = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss.SSS", Locale.US);
			String dateTimeStr = timeFormat.format(timeNow.getTime());
			Calendar timeLastConfigLoaded = Calendar.getInstance();
			String dateTimePrefsStr = prefs.getString(
					LAST_CONFIG_UPDATE_TIME_PREF_NAME, "");
			boolean isFirstTimeUpdate = false;
			
			// set the time as current time when config is updated for first
			// time
			if (dateTimePrefsStr.equalsIgnoreCase("")) {
				// With no saved time, now is used as the last load time, and the update is always
				// treated as due.
				dateTimePrefsStr = dateTimeStr;
				isFirstTimeUpdate = true;
			}
			try {
				// get the last update time from prefs
				timeLastConfigLoaded.setTime(new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss.SSS", Locale.US)
						.parse(dateTimePrefsStr));
			} catch (ParseException e1) {
				// If the saved text cannot be parsed, the last load time stays at now.
				e1.printStackTrace();
			}
			// get the day of a week when the config was last updated
			int dayOnLastUpdate = timeLastConfigLoaded
					.get(Calendar.DAY_OF_WEEK);
			
			// get the number of days until the config shud be updated this week
			int daysToCurrentWeekUpdateDue = getDayToUpdate(context)
					- dayOnLastUpdate;
			// Wraps into the coming week. With the MONDAY default (2) and a last update on Friday
			// (6), 2 - 6 = -4, which becomes 3, so the update lands three days later on Monday.
			// The same day gives 0.
			if (daysToCurrentWeekUpdateDue < 0) {
				daysToCurrentWeekUpdateDue += 7;
			}
			// get the time for the next update
			Calendar timeScheduledForUpdate = Calendar.getInstance();
			// set the time to last config updated time
			timeScheduledForUpdate.setTime(timeLastConfigLoaded.getTime());
			// add the config update days
			timeScheduledForUpdate.add(Calendar.DAY_OF_MONTH,
					daysToCurrentWeekUpdateDue);
			// set the time at which config will be updated
			timeScheduledForUpdate.set(Calendar.HOUR_OF_DAY, getHourToUpdate(context));
			timeScheduledForUpdate.set(Calendar.MINUTE, 0);
			timeScheduledForUpdate.set(Calendar.SECOND, 0);
			timeScheduledForUpdate.set(Calendar.MILLISECOND, 0);
			boolean isAfterTimeToUpdate = false;
			// check if time is up for updating the config
			if (timeScheduledForUpdate.after(timeLastConfigLoaded)
					&& timeNow.after(timeScheduledForUpdate)) {
				isAfterTimeToUpdate = true;
			}
			boolean isTimeForUpdate = false;
			if (isFirstTimeUpdate || isAfterTimeToUpdate) {
				isTimeForUpdate = true;
			}
			// if new config needs to be loaded or not
			Log.v("Is Time for update", isFirstTimeUpdate + " "
					+ isAfterTimeToUpdate);
			if (isTimeForUpdate || isForceUpdate) {

				// load new config once the user key is available
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						// register a listener to be notified when the userkey is created 
						User.registerUserCreatedListener(context, userCreatedListener);
					}
				});
				// set the time in prefs when the config was last updated
				dateTimeStr = timeFormat.format(Calendar.getInstance().getTime());
				Log.v("Time saved", dateTimeStr);
				context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
						.edit()
						.putString(LAST_CONFIG_UPDATE_TIME_PREF_NAME,
								dateTimeStr).commit();
			}else{
				// If nothing is due, the flag is cleared and listeners are called right away.
				notifConfigUpdated(context);
			}
			// schedule an alarm for the next weekly update if enabled
			if (getShouldUpdateConfigWeekly(context)) {
				// time for next update
				long nextUpdateInMillis = timeScheduledForUpdate.getTimeInMillis() - timeNow.getTimeInMillis();
				if (nextUpdateInMillis < 0) {
					daysToCurrentWeekUpdateDue = getDayToUpdate(context) - timeNow.get(Calendar.DAY_OF_WEEK);
					// Uses <= so that a due day equal to today moves to next week. Today Monday
					// with MONDAY gives 0, which becomes 7.
					if (daysToCurrentWeekUpdateDue <= 0) {
						daysToCurrentWeekUpdateDue += 7;
					}
					// Captured before timeNow is changed, because timeScheduledForUpdate becomes
					// the same Calendar object on the next line.
					long currentTime = timeNow.getTimeInMillis();
					timeScheduledForUpdate = timeNow;
					timeScheduledForUpdate.add(Calendar.DAY_OF_MONTH, daysToCurrentWeekUpdateDue);
					timeScheduledForUpdate.set(Calendar.HOUR_OF_DAY, getHourToUpdate(context));
					timeScheduledForUpdate.set(Calendar.MINUTE, 0);
					timeScheduledForUpdate.set(Calendar.SECOND, 0);
					timeScheduledForUpdate.set(Calendar.MILLISECOND, 0);
					nextUpdateInMillis = timeScheduledForUpdate.getTimeInMillis() - currentTime;
				}
				// update the alarm manager to go off the next week
				AlarmManager alarmMgr = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intentForAlarm = new Intent(CONFIG_SCHEDULE_ACTION);
				int randomOffset = CommonUtil.getRandomOffsetInRange(CommonUtil.RANDOM_OFFSET_RANGE);
				// FLAG_CANCEL_CURRENT with the shared request code replaces any pending config
				// alarm, including one set by handleConfigUpdateViaPushNotif. An RTC alarm does
				// not wake the device.
				alarmMgr.set(
						AlarmManager.RTC,
						System.currentTimeMillis()+ nextUpdateInMillis + randomOffset,
						PendingIntent.getBroadcast(context,
								CONFIG_SCHEDULE_ALARM_REQ_CODE, intentForAlarm,
								PendingIntent.FLAG_CANCEL_CURRENT));
				Log.v("Config Update Scheduled", nextUpdateInMillis + "");
			}

		} else {
			// offline, save action to do later when online
			OfflineCache.saveConfigUpdateRequest(context);
		}
	}
	
	/**
	 * Schedules an alarm to get new config after a stipulated amount of time
	 * @param context
	 * @param hourToschedule
	 */
	public static void handleConfigUpdateViaPushNotif(Context context, int hourToschedule , int randomOffsetRange){
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intentForAlarm = new Intent(CONFIG_SCHEDULE_ACTION);
		// Starts from a random delay in milliseconds. An hour of 0 or less means only that delay
		// is used.
		int scheduleTimeInMillis = CommonUtil.getRandomOffsetInRange(randomOffsetRange);
		if(hourToschedule > 0){
			long timeToScheduleToday = scheduleTimeInMillis;
			Calendar finalTimeToSchedule = Calendar.getInstance();
			finalTimeToSchedule.set(Calendar.HOUR_OF_DAY, hourToschedule);
			finalTimeToSchedule.set(Calendar.MINUTE, 0);
			finalTimeToSchedule.set(Calendar.SECOND, 0);
			finalTimeToSchedule.set(Calendar.MILLISECOND, 0);
			long finalHourToSchedule = finalTimeToSchedule.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			// The hour is added only if it is still ahead today. Otherwise only the random delay
			// applies. A delay of up to one day (86,400,000 ms) fits in an int.
			if(finalHourToSchedule > 0){
				timeToScheduleToday += finalHourToSchedule;
				scheduleTimeInMillis =  (int) timeToScheduleToday;
			}
		}
		// update the alarm manager to go off in the passed in time
		alarmMgr.set(
				AlarmManager.RTC,
				System.currentTimeMillis()+ scheduleTimeInMillis,
				PendingIntent.getBroadcast(context,
						CONFIG_SCHEDULE_ALARM_REQ_CODE, intentForAlarm,
						PendingIntent.FLAG_CANCEL_CURRENT));
		Log.v("Config Update Scheduled via Push", scheduleTimeInMillis + "");
	}

	/**
	 * Register a listener for config load complete callback
	 * 
	 * @param configLoadListener
	 */
	public static void registerConfigLoadListener(Context context,
			OnConfigLoadListener configLoadListener) {

		if (configLoadListener != null) {
			// If no update is running, the listener is called at once. It is also kept for later
			// updates. Duplicates are not checked, so a listener registered twice is called twice.
			synchronized (LISTENER_LOCK) {
				if(!IS_UPDATING_CONFIG){
					configLoadListener.onConfigLoadComplete(context);
				}
				if (configLoadListeners == null) {
					configLoadListeners = new ArrayList<OnConfigLoadListener>();
				}
				configLoadListeners.add(configLoadListener);
			}
		}
	}

	/**
	 * Calls back on all registered listeners when the config update is complete
	 */
	private static void notifyConfigLoadListeners(Context context) {
		// Listeners are never removed, so each one is called after every update.
		if (configLoadListeners != null && configLoadListeners.size() > 0) {
			for (int configListenerIndex = 0; configListenerIndex < configLoadListeners
					.size(); configListenerIndex++) {
				configLoadListeners.get(configListenerIndex)
						.onConfigLoadComplete(context);
			}
		}
	}

	/**
	 * Called when ConfigLoader Intent is received
	 */
	public void onReceive(Context context, Intent intent) {
		// Every alarm broadcast forces a load, whatever the weekly schedule says.
		updateToNewConfig(context, true);
	}

	/**
	 * Returns the cached user key, loading it from User when not set yet
	 * @param context 
	 * 
	 * @return
	 */
	private static String getUserKey(Context context) {

		// Only a non-empty key is cached, so an empty key makes it ask User again on the next
		// call.
		if (userKey == null || userKey.equalsIgnoreCase("")) {
			setUserKey(User.getUserKey(context));
		}
		return userKey;
	}

	private static void setUserKey(String userKey) {
		if (null != userKey && !userKey.equalsIgnoreCase("")) {
			ConfigLoader.userKey = userKey;
		}
	}

	/**
	 * Loads the day on which the config should be updated
	 * 
	 * @param context
	 * @return
	 */
	private static int getDayToUpdate(Context context) {
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(
				DAY_TO_UPDATE_PREF_NAME, DEFAULT_DAY_TO_UPDATE);
	}

	/**
	 * Sets the day on which the config should be updated
	 * 
	 * @param context
	 * @param dayToUpdate
	 */
	public static void setDayToUpdate(Context context, int dayToUpdate) {
		context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(DAY_TO_UPDATE_PREF_NAME, dayToUpdate).commit();
	}

	/**
	 * Loads the hour on which the config should be updated
	 * 
	 * @param context
	 * @return
	 */
	private static int getHourToUpdate(Context context) {
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(
				TIME_TO_UPDATE_PREF_NAME, DEFAULT_TIME_TO_UPDATE);
	}

	/**
	 * Sets the hour on which the config should be updated
	 * 
	 * @param context
	 * @param hourToUpdate
	 */
	public static void setHourToUpdate(Context context, int hourToUpdate) {
		context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(TIME_TO_UPDATE_PREF_NAME, hourToUpdate).commit();
		// update new config tp take the setting effect
		updateToNewConfig(context, false);
	}

	/**
	 * Sets whether the config should get updated every week
	 * 
	 * @param context
	 * @param shouldUpdate
	 */
	public static void setShouldUpdateConfigWeekly(Context context,
			boolean shouldUpdate) {
		context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(SHOULD_UPDATE_CONFIG_WEEKLY_PREF_NAME, shouldUpdate)
				.commit();
		// update new config so changes take effect
		updateToNewConfig(context, false);
	}

	/**
	 * get whether the config should get updated every week
	 * 
	 * @param context
	 */
	public static boolean getShouldUpdateConfigWeekly(Context context) {
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
				SHOULD_UPDATE_CONFIG_WEEKLY_PREF_NAME, true);
	}

	/**
	 * Returns the current config file from prefs
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentConfigfile(Context context) {
		// Falls back to the default campaign file when no config has been saved yet.
		currentConfigfile = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getString(CURRENT_CONFIG_FILE_PREF_NAME,
						AdInitializer.getDefaultCampaignFile(context));
		return currentConfigfile;
	}

	public static void setCurrentConfigfile(Context context,
			String currentConfigfile) {
		context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(CURRENT_CONFIG_FILE_PREF_NAME, currentConfigfile)
				.commit();
		ConfigLoader.currentConfigfile = currentConfigfile;
	}
	
	public static void notifConfigUpdated(Context context){
		synchronized (LISTENER_LOCK) {
			IS_UPDATING_CONFIG = false;
			notifyConfigLoadListeners(context);
		}
	}
	
	private static class LoadNewConfigAsyncTask extends
			AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// The single parameter must be a Context.
			Context context = (Context) params[0];
			String newConfigFile = loadNewConfig(context,
					User.getSource(context),
					2.0F);

			// Parsing runs only for new content. Both null and "" fall through to the listener
			// notification.
			if (newConfigFile != null && !newConfigFile.equalsIgnoreCase("")) {
				// parse the xml
				CampaignWrapper.parseXmlConfig(context, new ByteArrayInputStream(
						newConfigFile.getBytes()));
				// Rules and schedules are read before the old state is cleared. Alarms are
				// cancelled first, then non-recurring rules and all schedules are removed.
				// Recurring alarms are rescheduled before the new schedules and rules are
				// installed.
				List<Rule> newRules = CampaignWrapper.getRules();
				List<Schedule> newSchedules = CampaignWrapper.getSchedules();
				// remove all currently scheduled rules
				AdScheduler.cancelAllScheduledAlarms(context);
				//remove all non recurring rules 
				AdScheduler.removeAllButRecurringRules(context, newRules);
				// remove all schedules
				Schedule.removeAllSchedules(context);
				// reschedule all recurring rules
				AdScheduler.rescheduleAlarms(context);
				// re initialize schedules
				Schedule.initializeSchedules(context, newSchedules);
				// initialise active schedules
				AdScheduler.initializeActiveSchedules(context);
				// update rules
				Rule.updateRules(context, newRules);
			}
			notifConfigUpdated(context);
			return null;
		}

	}

}
