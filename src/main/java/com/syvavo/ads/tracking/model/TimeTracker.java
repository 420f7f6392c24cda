package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.db.HappAdTimeTrackerModel;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.util.Locale;

/**
 * Accumulates visible time and visit counts per key, persisted through HappAdTimeTrackerModel, and
 * periodically posts the totals. All timestamps come from SystemClock.elapsedRealtime, which
 * restarts at boot.
 */
public class TimeTracker {

	public static final String TAG = "Time Tracker";
	/**
	 * 24*60*60*1000 = 86,400,000 ms.
	 */
	private static final long TIME_THRESHOLD_TO_SEND = 24*60*60*1000; //24 hours
	/**
	 * 10*60*1000 = 600,000 ms. A session this long or longer is not counted by stopTracking.
	 */
	private static final long DEFAULT_TIME_THRESHOLD = 10*60*1000; //10 minutes

	private static final String insert_time_tracking_url = "insert-user-visibility/";
	/**
	 * visibility_time is whole seconds. Both %d fields need integral arguments.
	 */
	private static final String timeTrackingParams = "api_key=%s&sign=%s&token=%s&user_key=%s&event_name=%s&num_of_times=%d&visibility_time=%d";
	
	//key used to denote the event that is currently being tracked
	private String key;
	private int numTimesTracked;
	private long totalTimeTracked;

	//time the keys was started being tracked
	private long timeStarted; 
	private long timeThreshold;
	private long timeLastSent;

	public TimeTracker(String key) {
		setKey(key);
		setNumTimesTracked(0);
		setTotalTimeTracked(0);
		setTimeLastStarted(0);
		setTimeThreshold(DEFAULT_TIME_THRESHOLD);
		setTimeLastSent(0);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getNumTimesTracked() {
		return numTimesTracked;
	}

	public void setNumTimesTracked(int numTimesTracked) {
		this.numTimesTracked = numTimesTracked;
	}

	public long getTotalTimeTracked() {
		return totalTimeTracked;
	}

	public void setTotalTimeTracked(long totalTimeTracked) {
		this.totalTimeTracked = totalTimeTracked;
	}

	public long getTimeLastStarted() {
		return timeStarted;
	}

	public void setTimeLastStarted(long timeStarted) {
		this.timeStarted = timeStarted;
	}

	public long getTimeThreshold() {
		return timeThreshold;
	}

	public void setTimeThreshold(long timeTreshold) {
		this.timeThreshold = timeTreshold;
	}

	public long getTimeLastSent() {
		return timeLastSent;
	}

	public void setTimeLastSent(long timeLastSent) {
		this.timeLastSent = timeLastSent;
	}

	@Override
	public String toString() {
		return "TimeTracker ["
				+ "key=" + key + ", "
				+ "numTimesTracked=" + numTimesTracked + ", "
				+ "totalTimeTracked=" + totalTimeTracked + ", "				
				+ "timeStarted=" + timeStarted + ", "
				+ "timeThreshold=" + timeThreshold + ", "
				+ "timeLastSent=" + timeLastSent
				+ "]";
	}

	/**
	 * Stamps the start time and persists it. Returns the stored total in ms, or -1 when the model
	 * returns no tracker.
	 */
	public static long startTracking(Context context, String keyToTrack) {
		long totalTrackedTime = -1;
		TimeTracker tracker = HappAdTimeTrackerModel.getTrackerByKey(context, keyToTrack);
		if (null == tracker) {
			tracker  = new TimeTracker(keyToTrack);
		}
		tracker.setTimeLastStarted(SystemClock.elapsedRealtime());
		
		tracker = HappAdTimeTrackerModel.insertOrRetrieveTrackerForKey(context, tracker);
		if (null != tracker) {
			totalTrackedTime = tracker.getTotalTimeTracked();
		}
		Log.d(TAG,"Start tracking : insert / retreive successful" + tracker);
		
		return totalTrackedTime;
	}

	/**
	 * Does a few things - adds number of times tracked and tracked time to the corresponding tracker model 
	 * @param context
	 * @param keyToTrack
	 */
	public static void stopTracking(Context context, String keyToTrack) {
		TimeTracker trackerToUpdate = HappAdTimeTrackerModel.getTrackerByKey(context, keyToTrack);
		if (null != trackerToUpdate) {
			Log.d(TAG, "Stop tracking : retreive successful" + trackerToUpdate.toString());
			
			long timeStarted = trackerToUpdate.getTimeLastStarted();
			// Only intervals strictly between 0 and the threshold are counted. A negative value,
			// as after a reboot, or an overlong session is dropped, but the tracker is still
			// written back. Example: start 1,000,000, stop 1,120,000 adds 120,000 ms and one
			// visit.
			long timeTracked = SystemClock.elapsedRealtime() - timeStarted;
			if (timeTracked > 0 && timeTracked < trackerToUpdate.getTimeThreshold()) {
				trackerToUpdate.setNumTimesTracked(trackerToUpdate.getNumTimesTracked() + 1);
				trackerToUpdate.setTotalTimeTracked(trackerToUpdate.getTotalTimeTracked() + timeTracked);
			}
			
			if (HappAdTimeTrackerModel.updateTracker(context, trackerToUpdate)) {
				Log.d(TAG, "Stop tracking : Update time successful" + trackerToUpdate);
			}
		}
	}

	/**
	 * @param context
	 * @param keyToTrack
	 * 
	 * Function to be called from outside - in a  UI thread it will be executed in an async task
	 * to send the accumalated stats to server if appropriate time has passed - else accumulate
	 */
	public static void sendStatsToServer(Context context, String keyToTrack) {
		sendStatsToServer(context, keyToTrack, false);
	}
	
	/**
	 * @param context
	 * @param keyToTrack
	 * 
	 * Function to be called from outside - in a  UI thread it will be executed in an async task
	 * to send the accumulated stats to server regardless of the time passed
	 */
	public static void forceSendStatsToServer(Context context, String keyToTrack) {
		sendStatsToServer(context, keyToTrack, true);
	}
	
	/**
	 * When online, the task is started from the main looper, so callers on any thread can use
	 * this. When offline, the key and force flag are saved for a later attempt.
	 */
	private static void sendStatsToServer(final Context context, final String keyToTrack, final boolean forceSend) {
		if(NetworkUtil.isOnline(context)) {			
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new SendTimeStatsToServeTask().execute(context, keyToTrack, forceSend);					
				}
			});
			
			
		} else {
			OfflineCache.saveTimeTrackerRequest(context,keyToTrack, forceSend);
		}
	}

	/**
	 * Invokes API for stats and updates the local model
	 */
	private static class SendTimeStatsToServeTask extends AsyncTask<Object, Void, Void>{

		@Override
		protected Void doInBackground(Object... params) {
			// The order must match the execute(context, keyToTrack, forceSend) call.
			Context context = (Context)params[0];
			String keyToTrack = (String)params[1];
			boolean forceSend = (Boolean)params[2];
			
			TimeTracker tracker = HappAdTimeTrackerModel.getTrackerByKey(context, keyToTrack);
			if(null != tracker) {
				Log.d("Time Tracking", "On Send: " + tracker.toString());
				
				// A forced send skips both time checks.
				boolean isTimeToSend = forceSend;
				
				if(!forceSend) {
					//check if time passed greater than time threshold same as time tracked
					long timeStarted = tracker.getTimeLastStarted();
					// Due once the time since the last start reaches the threshold.
					long timeDiff = SystemClock.elapsedRealtime() - timeStarted;
					if(timeDiff >= tracker.getTimeThreshold()) {
						isTimeToSend = true;
					}
					//check if last send stat was greater than 24 hour time threshold
					long timeLastSend = tracker.getTimeLastSent();
					long timeDiffFromLastSend;
					// A timeLastSent of 0 means never sent. The 24-hour window is then measured
					// from the last start.
					if(timeLastSend > 0) {
						timeDiffFromLastSend = SystemClock.elapsedRealtime() - timeLastSend;
					} else {
						timeDiffFromLastSend = SystemClock.elapsedRealtime() - tracker.getTimeLastStarted();
					}				
					Log.d("Time Tracking", "On Send diff: " + timeDiffFromLastSend);
					if(timeDiffFromLastSend >= TIME_THRESHOLD_TO_SEND) {
						isTimeToSend = true;
					}
				}
				
				
				if(isTimeToSend) {
					Log.d("Time Tracking", "time to send");
					//invoke API for sending stats
					
					String apiKey = AdInitializer.getApiKey(context);  
					String signature = Authentication.getSignature(context);
					String userKey = User.getUserKey(context);
					String accessToken = Authentication.getToken(context,false);
					
					// Locale.US keeps the digits ASCII. Milliseconds are truncated to seconds:
					// 125,900 ms becomes 125.
					String urlParams = String.format(Locale.US, timeTrackingParams, apiKey, signature,accessToken,userKey,keyToTrack,tracker.getNumTimesTracked(),(tracker.getTotalTimeTracked()/1000));
					String result = NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+insert_time_tracking_url , urlParams);
					// On a token-error response, one retry is made with a freshly forced token.
					// The retry's result is not checked.
					if(null != result && (result.contains("invalid_token") ||  result.contains("token_expired") || result.contains("invalid_credentials"))) {							
						urlParams = String.format(Locale.US, timeTrackingParams, apiKey, signature,Authentication.getToken(context,true),userKey,keyToTrack,tracker.getNumTimesTracked(),(tracker.getTotalTimeTracked()/1000));
						NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context)+insert_time_tracking_url , urlParams);
					}
					
					//update tracking stats
					tracker.setTimeLastSent(SystemClock.elapsedRealtime());
					if (HappAdTimeTrackerModel.updateTracker(context, tracker)) {
						Log.d(TAG, "Stop tracking : Update time successful");
					}
				}
			}
			return null;
		}		
		
	}

}
