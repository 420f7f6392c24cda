/*
 * Shows a tappable image popup that sends the user either to quick registration or to a web
 * address. The image and destination come from the launch intent and are kept in static fields, so
 * a later launch without a destination extra reuses the last one. A tap logs an analytics event
 * when the stored data-tracking preference allows it, then starts the target and finishes the
 * popup. onPause also finishes it, so the popup does not survive being covered.
 */
package syvavo.adidas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lorvidex.qr.app.QuickRegistrationActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import valrarix._syvavo.tracking.Tracking;
import valrarix._engine30.AppContext;

public class PopupActivity extends Activity {
	Tracker tracker;
	public static String destinationURL = "https://twitter.com/example";
	public static int imageResource = R.drawable.popup_twitter2;
	public static final String INTENT_EXTRA_RESOURCE_ID = "resourceid";
	public static final String INTENT_EXTRA_DESTINATION = "dest";
	/**
	 * This is not an extra key. It is the destinationURL value that selects quick registration
	 * instead of opening a web address.
	 */
	public static final String INTENT_EXTRA_DESTINATION_QUICK_REGISTRATION = "qr";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.setContext(this);
		this.tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).newTracker("UA-XXXXXXXX-X");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_layout);

		Intent intent = getIntent();
		if(intent != null) {
			// A missing destination extra keeps destinationURL (the Twitter page until an intent
			// gives one), and a missing resource id falls back to the default image.
			if (intent.hasExtra(INTENT_EXTRA_DESTINATION))
				destinationURL = intent.getStringExtra(INTENT_EXTRA_DESTINATION);
			imageResource = intent.getIntExtra(INTENT_EXTRA_RESOURCE_ID, R.drawable.popup_twitter2);
		}
		
		ImageView iv = (ImageView)findViewById(R.id.popup_image);
		iv.setImageResource(imageResource);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				
				final SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
				// The preference is read on each tap, so a change to pref_data made while the
				// popup is open still applies.
				final boolean allowDataTracking = prefs.getBoolean("pref_data", getResources().getBoolean(R.bool.pref_data_default));

				if(TextUtils.equals(destinationURL,INTENT_EXTRA_DESTINATION_QUICK_REGISTRATION)) {
					if(allowDataTracking) {
						Tracking.trackEvent(tracker, "TIMED_POPUP", "Popup Window", "First Run Quick Registration", 0L);
					}
					intent = new Intent(PopupActivity.this, QuickRegistrationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					if(allowDataTracking) {
						// The URL itself is the event label, unlike the fixed label used for quick
						// registration.
						Tracking.trackEvent(tracker, "TIMED_POPUP", "Popup Window", destinationURL, 0L);
					}
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destinationURL));
				}
				startActivity(intent);
				PopupActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The tutorial request is stored whenever the popup pauses with the quick registration
		// destination, whether or not the image was tapped. commit writes it before returning.
		if(TextUtils.equals(destinationURL,INTENT_EXTRA_DESTINATION_QUICK_REGISTRATION)) {
			final SharedPreferences.Editor editor = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE).edit();
			editor.putBoolean("pref_request_tutorial", true);
			editor.commit();
		}
		PopupActivity.this.finish();
	}
}
