/*
 * Routes campaign step events, numbered 1 to 4 from impression to conversion, to a delegate
 * tracker picked by type name. getInstance rebuilds the static delegate on every call, so callers
 * reach trackStep through it. When online, trackStep posts to the main looper, which starts an
 * AsyncTask that runs the delegate's trackStep in the background. When offline, the step goes to
 * OfflineCache instead.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.tracking.provider.SyvavoCampaignTracker;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

public class CampaignTracker implements ICampaignTracker {
	
	public static final int CAMPAIGN_STEP_IMPRESSION = 1;
	public static final int CAMPAIGN_STEP_CONTACT = 2;
	public static final int CAMPAIGN_STEP_OPTIN = 3;
	public static final int CAMPAIGN_STEP_CONVERSION = 4;
	
	private class TrackCampaignAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			Context context = (Context) params[0];
			int campaignStepId = (Integer) params[1];
			CampaignInfo campaignData = (CampaignInfo) params[2];
			
			// A type name with no matching tracker leaves the delegate null, and the step is
			// dropped without error.
			if (campaignTracker != null) {
				campaignTracker.trackStep(context, campaignStepId, campaignData);
			}
			return null;
		}
		
	}
	
	protected static String campaignTrackerType = "syvavoCampaignTracker";
	
	protected static ICampaignTracker campaignTracker;

	private static CampaignTracker singletonInstance;
	
	private CampaignTracker() {
	}
	
	public static synchronized CampaignTracker getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new CampaignTracker();
		}

		campaignTracker = getCurrentCampaignTracker(campaignTrackerType);
		
		return singletonInstance;
	}
	
	@Override
	public void trackStep(final Context context, final int campaignStepId, final CampaignInfo campaignData) {
		if (NetworkUtil.isOnline(context)) {
			// Post the TrackCampaignAsyncTask to the UIThread
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// AsyncTask must be executed from the main thread, so the post lets trackStep
					// be called from any thread.
					new TrackCampaignAsyncTask().execute(context, campaignStepId, campaignData);
				}
				
			});
		} else {
			OfflineCache.saveCampaignStats(context, campaignStepId, campaignData);
		}
		
	}
	
	private static ICampaignTracker getCurrentCampaignTracker(String currentTrackerType) {
		ICampaignTracker trackerToReturn = null;
		
		// Case-insensitive; "syvavoCampaignTracker" is the only type that yields a tracker.
		if (currentTrackerType.equalsIgnoreCase("syvavoCampaignTracker")) {
			trackerToReturn = new SyvavoCampaignTracker();
		}
		
		return trackerToReturn;
	}
}
