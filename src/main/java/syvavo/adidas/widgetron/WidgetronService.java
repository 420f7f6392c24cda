/*
 * Keeps the state that all Widgetron widgets share and manages their lifecycle. The shared state
 * is the font, the last weather from the data feed registered as 2, and the last battle mode
 * state, each exposed through a getter. onCreate registers three listeners: for changes to
 * "WallpaperPrefs", for data feed connection, and for battle mode state changes. The weather
 * subscription waits for onConnected, and onDestroy undoes each registration. A new battle mode
 * state makes the service send itself an update intent for every widget, and update() drops a
 * state older than a minute and asks for a new one. Widgets are built as Widgetron, with their
 * settings moved between intents and "WallpaperPrefs". Analytics is only sent when both data
 * tracking preferences are true.
 */
package syvavo.adidas.widgetron;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import syvavo.adidas.R;
import syvavo.adidas.TeamInfo;
import syvavo.adidas.VersionDefinition;
import syvavo.adidas.data.BattleModeState;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import valrarix._syvavo.data.Weather;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._syvavo.datafeed.WeatherDataFeedListener;
import valrarix._syvavo.datafeed.WeatherDataParser;
import valrarix._syvavo.datafeed.WeatherDataRetriever;
import valrarix._syvavo.tracking.Tracking;
import valrarix._engine30.AppContext;
import valrarix._engine30.appwidget.BaseAppWidget;
import valrarix._engine30.appwidget.BaseAppWidgetProvider;
import valrarix._engine30.appwidget.BaseAppWidgetService;

public class WidgetronService extends BaseAppWidgetService implements
		DataFeed.DataFeedServiceListener, WeatherDataFeedListener,
		BattleModeState.StateChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

	// currentWeather, font
	protected Weather currentWeather = null;
	/**
	 * This stays null when the asset cannot be loaded, so any widget using getFont has to cope
	 * with null.
	 */
	protected Typeface font = null;

	//Battle mode state information.
	protected BattleModeState battleModeState = null;
	/**
	 * This is a wall-clock time in milliseconds, set in onBattleModeStateChanged and compared in
	 * update().
	 */
	protected long lastBattleModeStateUpdate = 0; 
	
	private Tracker tracker = null;
	private boolean prefAllowDataTracking = false;
	private boolean prefAllowGPSDataTracking = false;

	protected boolean connected = false;

	static {
		// register weather datafeed
		valrarix._datafeed.DataFeed.register(2,
				WeatherDataRetriever.class, WeatherDataParser.class);
	}
	
	@Override
	public void onCreate() {
        // The tracker is created first so it is non-null when the preference pass below can reach
        // Tracking.trackFirstRun.
        tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
		super.onCreate();
		
		// register for preferences
		SharedPreferences prefs = getSharedPreferences(
				"WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// A null key makes updateAll true, so both tracking flags load. Both start false, so when
		// both preferences are true this counts as a change and trackFirstRun fires on every
		// service creation.
		onSharedPreferenceChanged(prefs, null);

		TeamInfo.init();
		
		final AssetManager assetManager = getAssets();

		// Obtain font
		try {
			// createFromAsset throws when the asset cannot be read, and the catch then leaves font
			// null.
			font = Typeface.createFromAsset(assetManager,"fonts/Adidas-Bold_dev04.otf");
		} catch (Exception e) {
			font = null;
		}

		//register for datafeed service & battle mode states
		DataFeed.registerDataFeedServiceListener(this, this);
		BattleModeState.registerStateChangeListener(this, this);
		// This asks for a first state at once. Answers arrive through onBattleModeStateChanged,
		// registered just above.
		BattleModeState.requestStateUpdate(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// unregister the Shared Preferences listener
		SharedPreferences prefs = getSharedPreferences(
				"WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
		prefs.unregisterOnSharedPreferenceChangeListener(this);

		//unsubscribe from the weather data feed
		DataFeed.unsubscribeFeed(this,
				2, null);

		//unregister for the battle mode state change listener
		BattleModeState.unregisterStateChangeListener(this, this);

		DataFeed.unregisterDataFeedServiceListener(this, this);
		
		connected = false;
	}
	
	@Override
	public synchronized void enable() {
		super.enable();
		
		// check if the user has allowed for data tracking
		if(prefAllowDataTracking && prefAllowGPSDataTracking) {
			// Daily usage is reported only when both the data and the GPS tracking preferences are
			// on.
			Tracking.trackDailyUsage(this, tracker, true, "", "", "", 0L);
		}
	}

	@Override
	protected void update(long currentTimeMS) {
		super.update(currentTimeMS);

		// request a fresh battle mode state once the current one is older than a minute
		if(battleModeState != null && currentTimeMS > lastBattleModeStateUpdate+60000L) {
			battleModeState = null;
			BattleModeState.requestStateUpdate(this);
		}
	}
	
	// getters

	/**
	 * Retrieves the {@link Typeface} used by widgets
	 */
	public Typeface getFont() {
		return font;
	}

	/**
	 * Retrieves the last {@link Weather} data retrieved by the service
	 */
	public Weather getWeather() {
		// This is null until the first onWeatherRetrieved call.
		return currentWeather;
	}

	/**
	 * retrieves the latest {@link BattleModeState} captured by the service
	 * @return the latest retrieved {@link BattleModeState}
	 */
	public BattleModeState getBattleModeState()
	{
		return battleModeState;
	}

	/**
	 * Subscription results are not acted on, because weather data itself arrives through
	 * onWeatherRetrieved.
	 */
	@Override
	public void onSubscriptionSuccess(int feed_id,Bundle bundle) {
	}

	@Override
	public void onSubscriptionFailure(int feed_id,Bundle bundle) {
	}

	@Override
	public void onUnsubscriptionSuccess(int feed_id,Bundle bundle) {
	}

	@Override
	public void onUnsubscriptionFailure(int feed_id,Bundle bundle) {
	}

	@Override
	public synchronized void onConnected() {
		connected = true;
		// The weather subscription is made only once the data feed service is connected. onDestroy
		// unsubscribes from the same feed.
		DataFeed.subscribeFeed(this, 2, null);
	}
		
	@Override
	public synchronized void onWeatherRetrieved(Weather weather) {
		currentWeather = weather;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A null or empty key means a full reload of both tracking flags.
		boolean updateAll = TextUtils.isEmpty(key);

		boolean oldAllowDataTracking = prefAllowDataTracking;
		boolean oldAllowGPSDataTracking = prefAllowGPSDataTracking;

		if(updateAll || TextUtils.equals(key, "pref_data")) {
			prefAllowDataTracking = sharedPreferences.getBoolean("pref_data", AppContext.getResourceBoolean(R.bool.pref_data_default));
		}
		
		if(updateAll || TextUtils.equals(key, "pref_data_gps")) {
			prefAllowGPSDataTracking = sharedPreferences.getBoolean("pref_data_gps", AppContext.getResourceBoolean(R.bool.pref_data_gps_default));
		}

		// trackFirstRun fires only on a change that leaves both flags true. For example, with data
		// on and GPS off, switching GPS on fires it. Switching either one off and on again fires
		// it again.
		if( (oldAllowDataTracking != prefAllowDataTracking || oldAllowGPSDataTracking != prefAllowGPSDataTracking) ) {
			if(prefAllowDataTracking &&
			   prefAllowGPSDataTracking) {

				Tracking.trackFirstRun(this, tracker, true, null);
			}
		}
	}
	
	@Override
	protected Class<? extends BaseAppWidgetProvider> getAppWidgetProviderClass() {
		return WidgetronProvider.class;
	}

	@Override
	public String getSingleClickActionForClickAction(String action) {
		// No click action maps to a single-click action, which is consistent with
		// isSingleClickAction always returning false.
		return null;
	}

	@Override
	protected boolean isClickAction(String action) {
		// Only the logo and clock actions declared in WidgetronProvider count as clicks.
		return TextUtils.equals(action, WidgetronProvider.ACTION_WIDGETRON_LOGO_CLICK) ||
			   TextUtils.equals(action, WidgetronProvider.ACTION_WIDGETRON_CLOCK_CLICK);
	}

	@Override
	protected boolean isSingleClickAction(String action) {
		return false;
	}

	@Override
	protected BaseAppWidget createAppWidget(int widgetID) {
		Widgetron widget = new Widgetron(widgetID);
		
		// get settings from the shared preferences
		SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
		// A widget created without an intent takes its settings from what was last saved in
		// "WallpaperPrefs".
		widget.updateFromPrefs(prefs);
		
		return widget;
	}

	@Override
	protected BaseAppWidget createAppWidgetFromIntent(int widgetID, Intent creationIntent) {
		Widgetron widget = new Widgetron(widgetID);
		widget.updateFromIntent(creationIntent);
		SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
		// Saving right after reading the intent means a later createAppWidget, which reads prefs,
		// rebuilds this widget with the same settings.
		widget.savePrefs(prefs);
		
		return widget;
	}

	@Override
	protected void updateAppWidgetFromIntent(BaseAppWidget appWidget, Intent updateIntent) {
		// The cast holds for widgets made by createAppWidget and createAppWidgetFromIntent, which
		// both build only Widgetron.
		Widgetron widget = (Widgetron) appWidget;
		
		widget.updateFromIntent(updateIntent);
		
		// save the updated prefs
		SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
		widget.savePrefs(prefs);
	}

	@Override
	protected void deleteAppWidget(BaseAppWidget appWidget) {
		Widgetron widget = (Widgetron) appWidget;
		
		// delete the widget's prefs
		SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
		widget.deletePrefs(prefs);
	}
	
	@Override
	public void onBattleModeStateChanged(BattleModeState newState) {
		battleModeState = newState;
		// The wall-clock time is recorded so that update() can tell when this state is more than a
		// minute old.
		lastBattleModeStateUpdate = System.currentTimeMillis();
		
		refreshAllAppWidgets();
	}

	/**
	 * Refreshes all widgets
	 */
	protected void refreshAllAppWidgets() {
		// issue a refresh on all the widgets
		int[] ids = new int[appWidgets.size()];
		for(int i=0;i<appWidgets.size();i++) {
			BaseAppWidget widget = appWidgets.valueAt(i);
					
			if(widget != null) {
				ids[i] = widget.getWidgetID();
			} else {
				ids[i] = 0;
			}
		}
		// The intent targets this service's own class with the base engine's update action.
		// startService delivers the ID array back to a service of this class, which then redraws
		// those widgets.
		Intent updateWidgetIntent = new Intent(AppContext.getContext(), getClass());
		updateWidgetIntent.setAction("valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE");
		updateWidgetIntent.putExtra("appWidgetIDs", ids);
		AppContext.getContext().startService(updateWidgetIntent);
	}
}
