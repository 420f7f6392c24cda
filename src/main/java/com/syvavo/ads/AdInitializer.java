/*
 * Reads the SDK configuration from the asset config_ads.xml into static fields and mirrors most
 * values into the "keys" SharedPreferences. `initialize` parses the configuration first, because
 * the campaign file, GCM sender id and feature flags it reads later are set only by that parse. It
 * then sets up the database and the user, seeds the default campaign rules and schedules once, and
 * enables the HTTP response cache. After that it may update the configuration, registers with GCM
 * and reschedules alarms on later starts. Each getter looks first at its static field, then at the
 * stored preference, and for some values reparses the XML as a last resort.
 */
package com.syvavo.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.db.HappAdDBModel;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdInitializer {

	/**
	 * Returned unchanged by getClientSecret whatever context is passed.
	 */
	public static final String clientSecret = "YOUR_CLIENT_SECRET";

	/**
	 * Together with the string fields that follow, stays null until parseXmlConfig stores a value
	 * or a getter reads it back from preferences.
	 */
	public static String apiKey = null;
	public static String xtifyKey = null;
	public static String gcmSenderId = null;
	public static String defaultCampaignFile = null;
	public static String kkoPrefix = null;
	public static String appLogicActivity = null;
	public static final float SDK_VERSION = 2.0f;

	public static final String IS_DEFAULT_CAMPAIGN_DATA_INITIALIZED_PREF_NAME = "isDbDataInitialized";
	public static final String KEYS_SHARED_PREF = "keys";
	public static final String API_KEY_ATTR_NAME = "api_key";
	public static final String CAMPAIGN_FILE = "campaign_file";
	public static final String STAGING_ATTR_NAME = "staging";
	public static final String GCM_SENDER_ID_ATTR_NAME = "gcm_sender_id";
	public static final String ENABLED_ATTR_NAME = "enabled";
	public static final String UPDATE_CONFIG_WEEKLY_ATTR_NAME = "auto_config_update";
	public static final String KKO_PREFIX_ATTR_NAME = "kko_prefix";
	public static final String APP_LOGIC_ACTIVITY_ATTR_NAME = "app_logic";
	public static final String IS_APP_LOGIC_ENABLED_ATTR_NAME = "is_app_logic_enabled";
	public static final String ADS_CONFIG_FILENAME = "config_ads.xml";
	public static final String CONFIG_UPDATE_DAY = "update_day";
	public static final String CONFIG_UPDATE_TIME = "update_time";
	public static final String IS_INITIALIZED_ATTR_NAME = "is_initialized";
	public static final String EVENT_FIRST_START = "APP_FIRST_START";

	/**
	 * Starts true only for a config with no gcm_sender_id element: if the element exists without
	 * an enabled attribute, parseBoolean(null) sets it to false.
	 */
	private static boolean isGcmEnabled = true;
	private static boolean isAppLogicEnabled = false;
	private static boolean isConfigAutoUpdateEnabled = false;

	/**
	 * Holds -1 until setNotificationIcon is called.
	 */
	private static int notificationIcon = -1;

	/**
	 * Cached from the first context seen; later calls reuse it whatever context they pass.
	 */
	private static SharedPreferences prefs;

	/**
	 * Always returns true; any exception is logged, and the steps after the failing one are
	 * skipped, including setInitialized.
	 */
	public static boolean initialize(Context context) {
		// parse the config first to get keys
		try {
			parseXmlConfig(context);
			
			HappAdDBModel.initializeModel(context);

			// Read before setInitialized runs at the end, so User.initializeUser runs only until
			// the first run that completes without an exception.
			if (!isInitialized(context)) {
				User.initializeUser(context);
			}

			// Seeding runs once per install and is guarded by the preference flag set at the end
			// of this block.
			if ((defaultCampaignFile != null)
					&& (!defaultCampaignFile.equalsIgnoreCase(""))) {
				boolean isDefaultCampaignDataInitialized = getPrefs(context)
						.getBoolean(
								IS_DEFAULT_CAMPAIGN_DATA_INITIALIZED_PREF_NAME,
								false);

				if (!isDefaultCampaignDataInitialized) {
					List<Rule> rulesToInitialize = null;
					List<Schedule> schedulesToInitialize = null;
					// A failure here leaves the list null, so that kind of seeding is skipped, yet
					// the flag below is still set true and the seeding is not attempted again.
					try {
						rulesToInitialize = CampaignWrapper.getRules(context);
						schedulesToInitialize = CampaignWrapper
								.getSchedules(context);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if ((rulesToInitialize != null)
							&& (rulesToInitialize.size() > 0)) {
						Rule.initializeRules(context, rulesToInitialize);
						Log.v("Initialize", "Rules initialized");
					}

					if ((schedulesToInitialize != null)
							&& (schedulesToInitialize.size() > 0)) {
						Schedule.initializeSchedules(context,
								schedulesToInitialize);
						Log.v("Initialize", "Schedules initialized");
					}

					// Runs even when neither rules nor schedules were seeded.
					AdScheduler.initializeActiveSchedules(context);

					// The first-start timestamp is stored under the EVENT_FIRST_START key
					// alongside the other values.
					long firstStartTime = Calendar.getInstance()
							.getTimeInMillis();
					Log.v("First Start", firstStartTime + "");
					getPrefs(context)
							.edit()
							.putLong(AdInitializer.EVENT_FIRST_START,
									firstStartTime).commit();

					isDefaultCampaignDataInitialized = true;
					getPrefs(context)
							.edit()
							.putBoolean(
									IS_DEFAULT_CAMPAIGN_DATA_INITIALIZED_PREF_NAME,
									isDefaultCampaignDataInitialized).commit();
				}
			}

			NetworkUtil.enableHttpResponseCache(context);

			if (isConfigAutoUpdateEnabled) {
				ConfigLoader.updateToNewConfig(context, false);
			}

			// Registration needs all four conditions: a non-empty API key, GCM enabled and a
			// non-empty sender id; getApiKey may itself reparse the config.
			if (((getApiKey(context) != null) && (!getApiKey(context)
					.equalsIgnoreCase("")))
					&& isGcmEnabled
					&& (gcmSenderId != null)
					&& (!gcmSenderId.equalsIgnoreCase(""))) {

				if (!GCMRegistrar.isRegistered(context))
					GCMRegistrar.register(context, gcmSenderId);
				Log.v("gcm", gcmSenderId);
			}

			// False on the first run, because setInitialized has not run yet, so alarms are
			// rescheduled only on later starts.
			if (isInitialized(context)) {
				AdScheduler.rescheduleAlarms(context);
			}

			setInitialized(context);
		} catch (Exception e) {
			Log.e("Intialization Error", "Oops, Something went wrong");
			e.printStackTrace();
		}
		return true;
	}

	private static void setInitialized(Context context) {
		getPrefs(context).edit().putBoolean(IS_INITIALIZED_ATTR_NAME, true)
				.commit();
	}

	public static boolean isInitialized(Context context) {
		return getPrefs(context).getBoolean(IS_INITIALIZED_ATTR_NAME, false);
	}

	/**
	 * Walks the XML with a pull parser. On a START_TAG it remembers the element name and reads any
	 * enabled attribute. On a TEXT event it stores the value for a recognized name and clears the
	 * name. For example, <api_key>abc</api_key> stores "abc", and the whitespace after it is
	 * ignored because the name is already null.
	 */
	private static void parseXmlConfig(Context context) {
		try {
			InputStream configStream = context.getAssets().open(
					ADS_CONFIG_FILENAME);
			try {

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser configParser = factory.newPullParser();

				configParser.setInput(configStream, null);
				String currentConfigKey = null;

				int eventType = configParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					if (eventType == XmlPullParser.START_TAG) {

						currentConfigKey = configParser.getName();

						if (currentConfigKey
								.equalsIgnoreCase(GCM_SENDER_ID_ATTR_NAME)) {
							// The enabled attribute is read from the gcm_sender_id element itself,
							// while the sender id is taken from that element's text.
							isGcmEnabled = Boolean.parseBoolean(configParser
									.getAttributeValue(null, ENABLED_ATTR_NAME));
						} else if (currentConfigKey
								.equalsIgnoreCase(APP_LOGIC_ACTIVITY_ATTR_NAME)) {
							isAppLogicEnabled = Boolean
									.parseBoolean(configParser
											.getAttributeValue(null,
													ENABLED_ATTR_NAME));
							getPrefs(context)
									.edit()
									.putBoolean(IS_APP_LOGIC_ENABLED_ATTR_NAME,
											isAppLogicEnabled).commit();
						} else if (currentConfigKey
								.equalsIgnoreCase(UPDATE_CONFIG_WEEKLY_ATTR_NAME)) {
							isConfigAutoUpdateEnabled = Boolean
									.parseBoolean(configParser
											.getAttributeValue(null,
													ENABLED_ATTR_NAME));
							// Only a true value is written, so a false here leaves any weekly flag
							// stored earlier unchanged.
							if (isConfigAutoUpdateEnabled)
								ConfigLoader.setShouldUpdateConfigWeekly(
										context, isConfigAutoUpdateEnabled);
						}
					}

					if ((eventType == XmlPullParser.TEXT)
							&& (currentConfigKey != null)) {

						if (currentConfigKey.equalsIgnoreCase(API_KEY_ATTR_NAME)) {

							apiKey = configParser.getText();
							getPrefs(context).edit()
									.putString(API_KEY_ATTR_NAME, apiKey)
									.commit();
							currentConfigKey = null;

						} else if (currentConfigKey
								.equalsIgnoreCase(GCM_SENDER_ID_ATTR_NAME)) {

							gcmSenderId = configParser.getText();
							getPrefs(context)
									.edit()
									.putString(GCM_SENDER_ID_ATTR_NAME,
											gcmSenderId).commit();
							currentConfigKey = null;

						} else if (currentConfigKey
								.equalsIgnoreCase(STAGING_ATTR_NAME)) {
							// Staging is on only when the text equals "true", ignoring case.
							CommonUtil.setUseStagingServer(
									context,
									configParser.getText().equalsIgnoreCase(
											"true"));
							Log.v("Staging", CommonUtil.useStagingServer + "");
							currentConfigKey = null;

						} else if (currentConfigKey
								.equalsIgnoreCase(CAMPAIGN_FILE)) {

							defaultCampaignFile = configParser.getText();
							getPrefs(context)
									.edit()
									.putString(CAMPAIGN_FILE,
											defaultCampaignFile).commit();
							currentConfigKey = null;

						} else if (currentConfigKey
								.equalsIgnoreCase(KKO_PREFIX_ATTR_NAME)) {

							kkoPrefix = configParser.getText();
							getPrefs(context)
									.edit()
									.putString(KKO_PREFIX_ATTR_NAME,
											kkoPrefix).commit();
							Log.v("Prefix", kkoPrefix);
							currentConfigKey = null;

						} else if (currentConfigKey
								.equalsIgnoreCase(APP_LOGIC_ACTIVITY_ATTR_NAME)) {

							appLogicActivity = configParser.getText();
							getPrefs(context)
									.edit()
									.putString(APP_LOGIC_ACTIVITY_ATTR_NAME,
											appLogicActivity).commit();
							Log.v("App Logic Activity", appLogicActivity);
							currentConfigKey = null;

						} else if (currentConfigKey
								.equalsIgnoreCase(CONFIG_UPDATE_DAY)
								&& (ConfigLoader
										.getShouldUpdateConfigWeekly(context))) {
							String dayToUpdate = configParser.getText();
							Log.v("Day to update config", dayToUpdate);
							// An unrecognized day name is stored as -1.
							int dayToUpdateConfig = getCalenderDay(dayToUpdate);
							ConfigLoader.setDayToUpdate(context,
									dayToUpdateConfig);
							currentConfigKey = null;
						} else if (currentConfigKey
								.equalsIgnoreCase(CONFIG_UPDATE_TIME)
								&& (ConfigLoader
										.getShouldUpdateConfigWeekly(context))) {
							String timeToUpdate = configParser.getText();
							Log.v("Tiime to update config", timeToUpdate);
							// A non-numeric hour throws NumberFormatException, which neither catch
							// here handles, so it reaches the caller; in initialize the outer
							// catch handles it.
							int timeToUpdateConfig = Integer
									.parseInt(timeToUpdate);
							ConfigLoader.setHourToUpdate(context,
									timeToUpdateConfig);
							currentConfigKey = null;

						}

					}

					eventType = configParser.next();
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				// The asset stream is closed even when parsing fails.
				configStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getNotificationIcon() {
		return notificationIcon;
	}

	public static void setNotificationIcon(int notificationIcon) {
		AdInitializer.notificationIcon = notificationIcon;
	}

	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences(KEYS_SHARED_PREF, Context.MODE_PRIVATE);
		return prefs;
	}

	public static String getApiKey(Context context) {

		// Falls back from the field to preferences and then to a reparse; the result stays "" if
		// the config has no api_key element.
		if ((apiKey == null) || (apiKey.equalsIgnoreCase("")))
			apiKey = getPrefs(context).getString(API_KEY_ATTR_NAME, "");

		if (apiKey.equalsIgnoreCase("")) {
			parseXmlConfig(context);
		}

		return apiKey;
	}

	public static String getGcmSenderId(Context context) {

		// Uses the same fallback chain as getApiKey.
		if ((gcmSenderId == null) || (gcmSenderId.equalsIgnoreCase("")))
			gcmSenderId = getPrefs(context).getString(GCM_SENDER_ID_ATTR_NAME,
					"");

		if (gcmSenderId.equalsIgnoreCase("")) {
			parseXmlConfig(context);
		}

		return gcmSenderId;
	}

	public static String getDefaultCampaignFile(Context context) {

		// Unlike the other getters, this one does not reparse, so it returns "" until a parse has
		// stored the campaign file.
		if ((defaultCampaignFile == null)
				|| (defaultCampaignFile.equalsIgnoreCase("")))
			defaultCampaignFile = getPrefs(context).getString(CAMPAIGN_FILE,
					"");

		return defaultCampaignFile;
	}

	public static String getClientSecret(Context context) {
		return clientSecret;
	}

	public static String getKkoPrefix(Context context) {
		// Uses the same fallback chain as getApiKey.
		if ((kkoPrefix == null) || (kkoPrefix.equalsIgnoreCase("")))
			kkoPrefix = getPrefs(context).getString(KKO_PREFIX_ATTR_NAME, "");

		if (kkoPrefix.equalsIgnoreCase("")) {
			parseXmlConfig(context);
		}

		return kkoPrefix;
	}

	public static String getAppLogicActivity(Context context) {
		// Uses the same fallback chain; an empty result makes AdDispatcher skip the app-logic
		// check.
		if ((appLogicActivity == null)
				|| (appLogicActivity.equalsIgnoreCase("")))
			appLogicActivity = getPrefs(context).getString(
					APP_LOGIC_ACTIVITY_ATTR_NAME, "");

		if (appLogicActivity.equalsIgnoreCase("")) {
			parseXmlConfig(context);
		}

		return appLogicActivity;
	}

	public static boolean isAppLogicEnabled(Context context) {
		// Reads the preference on every call and overwrites the static field, so the stored value
		// is the one used.
		isAppLogicEnabled = getPrefs(context).getBoolean(
				IS_APP_LOGIC_ENABLED_ATTR_NAME, false);
		return isAppLogicEnabled;
	}

	/**
	 * Maps a day name, ignoring case, to its Calendar constant; for example "monday" gives
	 * Calendar.MONDAY (2), and any other text gives -1.
	 */
	private static int getCalenderDay(String day) {
		if (day.equalsIgnoreCase("SUNDAY")) {
			return Calendar.SUNDAY;
		} else if (day.equalsIgnoreCase("MONDAY")) {
			return Calendar.MONDAY;
		} else if (day.equalsIgnoreCase("TUESDAY")) {
			return Calendar.TUESDAY;
		} else if (day.equalsIgnoreCase("WEDNESDAY")) {
			return Calendar.WEDNESDAY;
		} else if (day.equalsIgnoreCase("THURSDAY")) {
			return Calendar.THURSDAY;
		} else if (day.equalsIgnoreCase("FRIDAY")) {
			return Calendar.FRIDAY;
		} else if (day.equalsIgnoreCase("SATURDAY")) {
			return Calendar.SATURDAY;
		} else {
			return -1;
		}
	}
}
