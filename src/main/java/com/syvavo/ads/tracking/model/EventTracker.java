/*
 * Sends named analytics events through a delegate tracker picked by type name. It also offers
 * helpers that send a start event once per preferences store and an active event once per day for
 * LWP and widget use. getInstance rebuilds the static delegate on each call. trackEvent then posts
 * to the main looper to start an AsyncTask when online, or saves the event to OfflineCache when
 * offline. The daily helpers keep last-seen dates as "dd-MM-yyyy" strings through UserProfileInfo,
 * and the first-start flags live in the private "eventTracker" shared preferences.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.tracking.provider.SyvavoEventTracker;
import com.syvavo.ads.user.UserProfileInfo;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventTracker implements IEventTracker {
	
	/**
	 * Reads the static delegate when the task runs, so it uses whichever tracker the latest
	 * getInstance call installed.
	 */
	private static class TrackEventAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			Context context = (Context) params[0];
			String eventName = (String) params[1];
			String eventBody = (String) params[2];

			eventTracker.trackEvent(context, eventName, eventBody);
			
			return null;
		}
		
	}
	
	protected static String eventTrackerType = "syvavoEventTracker";
	
	protected static IEventTracker eventTracker;
	
	private static EventTracker singletonInstance;

	// One-time flag for first start of the LWP.
	private static final String LWP_FIRST_START_PREF_NAME = "lwpFirstStart";

	// One-time flag for first start of the Widget.
	private static final String WIDGET_FIRST_START_PREF_NAME = "widgetFirstStart";

	private static final String EVENT_TRACKER_PREF_NAME = "eventTracker";
	
	private EventTracker() {
		
	}
	
	public static synchronized EventTracker getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new EventTracker();
		}

		// A fresh delegate replaces the old one on every call; only the type "syvavoEventTracker",
		// in any case, yields one.
		eventTracker = getCurrentEventTracker(eventTrackerType);
		
		return singletonInstance;
	}
	
	@Override
	public void trackEvent(final Context context, final String eventName, final String eventBody) {
		if (NetworkUtil.isOnline(context)) {
			// Post the TrackEventAsyncTask to the UIThread
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// Posting to the main looper lets callers on any thread start the AsyncTask,
					// which must be executed from the main thread; the delegate then runs in the
					// background.
					new TrackEventAsyncTask().execute(context, eventName, eventBody);
				}
				
			});
		} else {
			OfflineCache.saveEvent(context, eventName, eventBody);
		}
	}
	
	private static IEventTracker getCurrentEventTracker(String currentEventTrackerType) {
		IEventTracker trackerToReturn = null;
		
		if (currentEventTrackerType.equalsIgnoreCase("syvavoEventTracker")) {
			trackerToReturn = new SyvavoEventTracker();
		}

		return trackerToReturn;
	}

	// Logs either LWP_ACTIVE or WIDGET_ACTIVE event when the day of month has changed since the last seen date.
	private static void logDailyUsage(Context context, String action) {

		// The LWP_ACTIVE and WIDGET_ACTIVE branches match except for which UserProfileInfo date
		// they read and write; any other action does nothing.
		if (action.equalsIgnoreCase("LWP_ACTIVE")) {
			String lastSeenDateString = UserProfileInfo.getLastSeenLWP(context);

			boolean shouldSendAnalytics = false;

			// No last seen date recorded yet.
			if (lastSeenDateString == null
					|| lastSeenDateString.equalsIgnoreCase("")) {

				lastSeenDateString = getCurrentDateString();
				UserProfileInfo.setLastSeenLWP(lastSeenDateString);

				// A first-ever call stores today's string and sends; the comparison below then
				// finds no difference.
				shouldSendAnalytics = true;
			}

			long lastSeenDate = 0;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
						Locale.getDefault());
				Date d = sdf.parse(lastSeenDateString);
				// Date.getDate gives the day of month, 1 to 31, so an unparsable stored string
				// leaves 0 and always counts as a change.
				lastSeenDate = d.getDate();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Date now = new Date();
			int day = now.getDate();

			// Update UserProfile and track next event if the day of month
			// differs from the last seen one.
			if (lastSeenDate != day || !getCurrentDateString().equals(lastSeenDateString)) {
				// In effect the event is sent whenever the stored string is not today's. For
				// example, a string from the same day of an earlier month fails the string
				// comparison even though the days match. The date is saved before sending, so
				// later calls on the same day send nothing.
				UserProfileInfo.setLastSeenLWP(getCurrentDateString());
				shouldSendAnalytics = true;
			}

			if (shouldSendAnalytics) {
				EventTracker.getInstance().trackEvent(context, action, "");
			}
		} else if (action.equalsIgnoreCase("WIDGET_ACTIVE")) {
			String lastSeenDateString = UserProfileInfo
					.getLastSeenWidget(context);

			boolean shouldSendAnalytics = false;

			// No last seen date recorded yet.
			if (lastSeenDateString == null
					|| lastSeenDateString.equalsIgnoreCase("")) {

				lastSeenDateString = getCurrentDateString();
				UserProfileInfo.setLastSeenWidget(lastSeenDateString);

				shouldSendAnalytics = true;
			}

			long lastSeenDate = 0;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
						Locale.getDefault());
				Date d = sdf.parse(lastSeenDateString);
				lastSeenDate = d.getDate();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Date now = new Date();
			int day = now.getDate();

			// Update UserProfile and track next event if the day of month
			// differs from the last seen one.
			if (lastSeenDate != day || !getCurrentDateString().equals(lastSeenDateString)) {
				UserProfileInfo.setLastSeenWidget(getCurrentDateString());
				shouldSendAnalytics = true;
			}

			if (shouldSendAnalytics) {
				EventTracker.getInstance().trackEvent(context, action, "");
			}
		}

	}

	// Logs first start event.
	private static void logFirstStart(Context context, String action,
			String prefName) {

		SharedPreferences pref = context.getSharedPreferences(
				EVENT_TRACKER_PREF_NAME, Context.MODE_PRIVATE);
		// The flag is written with a synchronous commit before the event is tracked, so only the
		// first call that finds the key missing tracks the start event, even if sending later
		// fails or is cached offline.
		if (!pref.contains(prefName)) {
			pref.edit().putBoolean(prefName, true).commit();
			EventTracker.getInstance().trackEvent(context, action, "");
		}
	}

	public static void logLWPDailyUsage(Context context) {
		logDailyUsage(context, "LWP_ACTIVE");
	}

	public static void logLWPFirstStart(Context context) {
		logFirstStart(context, "LWP_START", LWP_FIRST_START_PREF_NAME);
	}

	public static void logWidgetDailyUsage(Context context) {
		logDailyUsage(context, "WIDGET_ACTIVE");
	}

	public static void logWidgetFirstStart(Context context) {
		logFirstStart(context, "WIDGET_START", WIDGET_FIRST_START_PREF_NAME);
	}

	private static String getCurrentDateString() {
		
		// Uses the same pattern and default locale as the parse in logDailyUsage, so a string
		// stored from here parses back to the same day.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());
		String dateString = sdf.format(new Date());
		
		return dateString;
	}
}
