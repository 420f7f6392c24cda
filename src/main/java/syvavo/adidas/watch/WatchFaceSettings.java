/*
 * Watch face settings screen that gives its base activity an AdidasWatchFaceRenderer and an
 * AdidasWatchFaceManager through the create hooks. onCreate drops the title bar and locks portrait
 * before the base setup runs. It then builds the analytics tracker and opens a Flurry session that
 * onDestroy closes. sendEvent passes events through that tracker.
 */
package syvavo.adidas.watch;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import valrarix._engine30.wear.WatchFaceManager;
import syvavo.adidas.watch.WatchFaceRenderer;
import valrarix._engine30.wear.WatchFaceSettingsActivity;

public class WatchFaceSettings extends WatchFaceSettingsActivity {

	protected Tracker tracker = null;
	
	@Override
	protected WatchFaceRenderer createRenderer() {
		WatchFaceRenderer renderer = new AdidasWatchFaceRenderer();
		return renderer;
	}

	public void sendEvent(String category, String action, String label, long value) {
		valrarix._syvavo.tracking.Tracking.trackEvent(tracker, category, action, label, value);
	}

	@Override
	protected WatchFaceManager createManager() {
		AdidasWatchFaceManager ml = new AdidasWatchFaceManager(this);
		return ml;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		
		// Events sent before this line carry a null tracker.
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
		tracker.setSampleRate(0.33);
		
		com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_API_KEY");
		
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		com.flurry.android.FlurryAgent.onEndSession(this);
		
	}
}
