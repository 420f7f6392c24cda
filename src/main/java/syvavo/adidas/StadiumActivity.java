/*
 * Hosts the interactive stadium scene and wires its parts together. onCreate builds the
 * orientation sensor and the billboard and ticker managers, applies every stored preference to
 * them, then inflates the stadium view and hands the sensor and managers to its renderer, along
 * with launch options from the intent. Window focus starts and stops the sensor and the view, and
 * touches go to the renderer. The data feed connection callback turns on data requests in both
 * managers. Preference changes keep the managers and tracking flags current until onDestroy
 * unregisters and tears everything down.
 */
package syvavo.adidas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import syvavo.adidas.datafeed.BillboardImageDataRetriever;
import syvavo.adidas.datafeed.TwitterDataParser;
import syvavo.adidas.datafeed.TwitterDataRetriever;

import com.flurry.android.FlurryAgent;

import valrarix._syvavo.datafeed.BillboardImageDataParser;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._engine30.AppContext;

import java.util.HashMap;

/**
 * Stadium mode main activity is responsible for setting up all the managers
 * including Android specific stuff such as Android Sensors.
 *
 * Most functionality is handled by {@link syvavo.adidas.StadiumView} and
 *  {@link syvavo.adidas.StadiumRenderer}.
 */
public class StadiumActivity extends Activity
        implements SharedPreferences.OnSharedPreferenceChangeListener, DataFeed.DataFeedServiceListener {

    static {
        // Register the retrievers and parsers for the Twitter and billboard image feeds
        valrarix._datafeed.DataFeed.register(3, TwitterDataRetriever.class, TwitterDataParser.class);
        valrarix._datafeed.DataFeed.register(1, BillboardImageDataRetriever.class, BillboardImageDataParser.class);
    }

    /**
     * The orientation sensor and the stadium view only run while the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The sensor starts before the view and stops after it, so it is already running when the
        // view resumes and still running when the view pauses.
        if (hasFocus) {
            angleSensor.resume();
            stadiumView.onResume();
        } else {
            stadiumView.onPause();
            angleSensor.pause();
        }

        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every touch reaches the renderer first, with its coordinates and raw action code. Normal
        // dispatch still runs, and its result is returned.
        StadiumRenderer renderer = this.stadiumView.getRenderer();
        renderer.onTouch(event.getX(),event.getY(), event.getAction());
        return super.dispatchTouchEvent(event);
    }

    /**
     * One map is reused for each Flurry event and cleared before every fill, so no parameter from
     * an earlier event carries over.
     */
    HashMap<String, String> flurryParams = new HashMap<String, String>();
    private TickerManager tickerManager;
    private BillboardManager billboardManager;
    private DeviceOrientationSensor angleSensor;
    private StadiumView stadiumView;
    private boolean prefAllowDataTracking;
    private boolean connected = false;

    /**
     * Initiation of any resources and initial state here.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContext.setContext(getApplicationContext());
        // The managers and the stadium read the team tables from here on.
        TeamInfo.init();

        // Setup screen orientation
        setRequestedOrientation(getScreenOrientation());

        // Setup angle sensor
        angleSensor = DeviceOrientationSensor.createSensor();

        // Create managers
        billboardManager = new BillboardManager(this, 1);
        billboardManager.setIsWallpaperMode(false);
        billboardManager.setParentActivity(this);
        tickerManager = new TickerManager(this);

        super.onCreate(savedInstanceState);

        // Load default preferences from WallpaperPrefs and register listener
        final SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // A null key makes onSharedPreferenceChanged apply every preference, which is why both
        // managers must already exist. It does not touch the view, so it can run before
        // setContentView.
        onSharedPreferenceChanged(prefs, null);
        setContentView(R.layout.stadium_layout);
        stadiumView = (StadiumView) findViewById(R.id.stadium_view);

        // Configure the stadium view
        StadiumRenderer renderer = stadiumView.getRenderer();
        renderer.setParentActivity(this);
        // The renderer and the focus handler share this one sensor instance. Pausing it in
        // onWindowFocusChanged stops updates to the matrix the renderer reads.
        renderer.setOrientationSensor(angleSensor);
        renderer.setBillboardManager(billboardManager);
        renderer.setTickerManager(tickerManager);

        // Check if we would like to launch in light display mode
        final Intent launchIntent = getIntent();
        if (launchIntent != null) {
            final boolean launchedFromWallpaper = launchIntent.getBooleanExtra(INTENT_EXTRA_LAUNCHED_FROM_WALLPAPER, false);
            // Without the extra, the renderer gets 300. activateLightDisplay is called on every
            // launch that has an intent, with or without the extras.
            final float timeSinceLightDisplayStart = launchIntent.getFloatExtra(INTENT_EXTRA_TIME_SINCE_LIGHT_DISPLAY_START, 300);
            renderer.setLaunchedFromWallpaper(launchedFromWallpaper);
            renderer.activateLightDisplay(timeSinceLightDisplayStart);
            billboardManager.setLaunchedFromWallpaper(launchedFromWallpaper);
        }

        stadiumView.onCreate();
        // Registering ties this activity to the feed service, and onConnected then enables data
        // requests in both managers.
        DataFeed.registerDataFeedServiceListener(this, this);

        // Logs that the mode opened, but only if the preference pass above allowed tracking.
        // onDestroy logs the matching "0" under the setting current at that time.
        if(prefAllowDataTracking){
            //Flurry
            flurryParams.clear();
            flurryParams.put("Brazuca Mode selected", "1");
            FlurryAgent.logEvent("Brazuca Mode", flurryParams);
        }

    }

    @Override
    public void onStart() {
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        super.onStart();
    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * Cleanup here.
     */
    @Override
    protected void onDestroy() {
        // Teardown follows onCreate's order. The preference listener goes first, so no change
        // reaches managers that are being destroyed.
        getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE).unregisterOnSharedPreferenceChangeListener(this);
        stadiumView.onDestroy();
        billboardManager.onDestroy();
        tickerManager.onDestroy();
        DataFeed.unregisterDataFeedServiceListener(this, this);

        if(prefAllowDataTracking) {
            //Flurry
            flurryParams.clear();
            flurryParams.put("Brazuca Mode selected", "0");
            FlurryAgent.logEvent("Brazuca Mode", flurryParams);
        }
        super.onDestroy();
    }

    @Override
    public void onSubscriptionSuccess(int feedID, Bundle extras) {

    }

    @Override
    public void onSubscriptionFailure(int feedID, Bundle extras) {

    }

    @Override
    public void onUnsubscriptionSuccess(int feedID, Bundle extras) {

    }

    @Override
    public void onUnsubscriptionFailure(int feedID, Bundle extras) {

    }

    @Override
    public synchronized void onConnected() {
        connected = true;
        billboardManager.setAllowDataRequests(connected);
        tickerManager.setAllowDataRequests(connected);
    }

    /**
     * Both extras are read from the launch intent in onCreate: the time as a float, the wallpaper
     * flag as a boolean.
     */
    public static final String INTENT_EXTRA_TIME_SINCE_LIGHT_DISPLAY_START = "time_since_light_display_start";
    public static final String INTENT_EXTRA_LAUNCHED_FROM_WALLPAPER = "launched_from_wallpaper";

    /**
     * Update shared prefs when listener is invoked.
     *
     * @param sharedPreferences
     * @param key
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null or empty key means apply every preference, as onCreate does; otherwise only the
        // groups that depend on the changed key are read again. For example, changing pref_scene
        // to anything but stadium turns off both the ticker and the billboard data and leaves the
        // team alone.
        final boolean updateAll = TextUtils.isEmpty(key);

        if (updateAll || TextUtils.equals(key, "pref_team_stadium")) {
            final String team = sharedPreferences.getString("pref_team_stadium", "adidas");
            billboardManager.setTeam(team);
            tickerManager.setTeam(team);
        }

        if (updateAll || TextUtils.equals(key, "pref_ticker") || TextUtils.equals(key, "pref_scene")) {
            final String scene = sharedPreferences.getString("pref_scene", "stadium");
            // The ticker runs only in the stadium scene with pref_ticker on. pref_scene is in the
            // trigger list because it can switch the ticker off by itself.
            final boolean enableTicker = TextUtils.equals(scene, "stadium") && sharedPreferences.getBoolean("pref_ticker", AppContext.getResourceBoolean(R.bool.pref_ticker_default));
            tickerManager.setEnabled(enableTicker);
        }

        if (updateAll || TextUtils.equals(key, "pref_billboards") || TextUtils.equals(key, "pref_scene")) {
            final String scene = sharedPreferences.getString("pref_scene", "stadium");
            final boolean enableBillboards = TextUtils.equals(scene, "stadium") && sharedPreferences.getBoolean("pref_billboards", AppContext.getResourceBoolean(R.bool.pref_billboards_default));
            billboardManager.setDataEnabled(enableBillboards);
        }
        if(updateAll || TextUtils.equals(key, "pref_data")) {
            prefAllowDataTracking = sharedPreferences.getBoolean("pref_data", AppContext.getResourceBoolean("pref_data_default"));
        }

        if(updateAll || TextUtils.equals(key, "pref_data_gps")) {
            FlurryAgent.setReportLocation(sharedPreferences.getBoolean("pref_data_gps", AppContext.getResourceBoolean(R.bool.pref_data_gps_default)));
        }
    }

    /**
     * Returns the fixed orientation that matches how the display is shown right now, so the scene
     * is locked in its launch orientation. A tall display gives portrait for rotation 0 or 90 and
     * reverse portrait for 180 or 270. A wide one gives landscape for 0 or 90 and reverse
     * landscape for 180 or 270. A phone turned to rotation 270 is wide and gets reverse landscape.
     * Any other rotation value keeps portrait.
     */
    private int getScreenOrientation() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (dm.heightPixels >= dm.widthPixels) {
            // the display is currently taller than wide
            switch (rotation) {
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    break;
            }
        } else {
            // the display is currently wider than tall
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    break;
            }
        }
        return orientation;
    }

}
