/*
 * Hosts the playable stadium game. onCreate wires the stadium view's renderer to an orientation
 * sensor, the billboard and ticker managers, a pause/resume listener and the start, restart and
 * quit buttons. updateHud refreshes the score, the time and the start and end overlays.
 * Accelerometer readings are remapped to the screen rotation and passed to the renderer, and every
 * touch is passed on before normal dispatch. Shared preferences pick the team and switch ticker
 * and billboard data on or off, once at creation and again on each change. Start clicks and
 * manager data requests stay inert until the data feed service reports a connection through
 * onConnected.
 */
package syvavo.adidas;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import syvavo.adidas.datafeed.BillboardImageDataRetriever;
import syvavo.adidas.datafeed.TwitterDataParser;
import syvavo.adidas.datafeed.TwitterDataRetriever;
import valrarix._syvavo.datafeed.BillboardImageDataParser;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._engine30.AppContext;
import valrarix._engine30.Utility;

import java.util.HashMap;

/**
 * Manages the game lifecycle. Also contains an instance of the {@link syvavo.adidas.StadiumView} to manage the
 * in-game rendering
 */
public class GameActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener, DataFeed.DataFeedServiceListener
{
	/**
	 * Runs once when the class loads, before any instance exists, so both retriever and parser
	 * pairs are known to the registry by their numeric ids before onCreate builds the managers.
	 */
	static
	{
		// Register data feed classes with the data feed registry
		valrarix._datafeed.DataFeed.register(3, TwitterDataRetriever.class, TwitterDataParser.class);
		valrarix._datafeed.DataFeed.register(1, BillboardImageDataRetriever.class, BillboardImageDataParser.class);
	}

	LinearLayout startScreen, endScreen, hudLayout;
	ViewGroup highScoreScreen;
	private Button startButton, restartButton, quitButton;
	private TextView scoreText, timeText, finalScoreText, highScoreText, newHighScoreText;
	private View standardScoreView, highScoreView;
	private StadiumView stadiumView;
	private BillboardManager billboardManager;
	private TickerManager tickerManager;
	private Display display;
	HashMap values = new HashMap();
	/**
	 * Stays at 0 or 1 because of the guards in registerSensor, so repeated register or unregister
	 * requests are ignored.
	 */
	private int sensorRegisterCount = 0;

	/**
	 * Callback listener for the StadiumRenderer
	 */
	private StadiumRendererListener renderListener = new StadiumRendererListener()
	{
		@Override
		public void onResumeRequested()
		{
			// Posting runs the sensor and view changes on the UI thread through the view's message
			// queue, whatever thread the request comes from.
			stadiumView.post(new Runnable()
			{
				@Override
				public void run()
				{
					registerSensor(true);
					stadiumView.onResume();
				}

			});
		}
		;

		@Override
		public void onPauseRequested()
		{
			// Mirror of the resume path: the accelerometer is unregistered through the counter,
			// then the view is paused.
			stadiumView.post(new Runnable()
			{
				@Override
				public void run()
				{
					registerSensor(false);
					stadiumView.onPause();
				}

			});
		}
	};

	/**
	 * Updates the HUD as well as the start and end screens
	 * 
	 * @param score current score
	 * @param newTime time text to show
	 * @param finalScore score shown on the end screen
	 * @param highScore high score shown on the end screen
	 * @param isNewHighScore whether the new high score view is shown
	 * @param showEndScreen whether the end screen is shown
	 * @param startEnabled whether the start button is enabled
	 */
	final void updateHud(int score, String newTime, int finalScore, int highScore, boolean isNewHighScore, boolean showEndScreen, boolean startEnabled)
	{

		// The start screen fades in only the first time startEnabled is seen; later calls just
		// keep the button enabled and white.
		if (startEnabled)
		{
			if (firstStartAnimation)
			{
				startScreen.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(startScreen, "alpha", 0f, 1f).start();
				firstStartAnimation = false;
			}
			startButton.setEnabled(true);
			startButton.setTextColor(Color.WHITE);

		}

		// Only the score and time views are null-checked; the end screen views are used directly.
		if (scoreText != null)
		{
			scoreText.setText(getString(R.string.game_hud_score) + " " + String.valueOf(score));
		}

		if (timeText != null)
		{
			timeText.setText(newTime);
		}

		// As with the start screen, the end screen fades in on its first show only, while its
		// texts are refreshed on every call.
		if (showEndScreen)
		{
			if (firstEndAnimation)
			{
				endScreen.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(endScreen, "alpha", 0f, 1f).start();
				firstEndAnimation = false;
			}
			// The new-high-score line shows highScore, not finalScore; the two score views are
			// toggled below so that exactly one is visible.
			finalScoreText.setText(getString(R.string.game_hud_final_score) + " " + String.valueOf(finalScore));
			highScoreText.setText(getString(R.string.game_hud_high_score) + " " + String.valueOf(highScore));
			newHighScoreText.setText(getString(R.string.game_hud_new_high_score) + " " + String.valueOf(highScore));

			if (isNewHighScore)
			{
				standardScoreView.setVisibility(View.INVISIBLE);
				highScoreView.setVisibility(View.VISIBLE);
			}
			else
			{
				standardScoreView.setVisibility(View.VISIBLE);
				highScoreView.setVisibility(View.INVISIBLE);
			}

			// endScreenAnimate defaults to false; when set, the end screen slides to translation 0
			// at full opacity, and the listener's callbacks do nothing.
			if (endScreenAnimate)
			{
				endScreen.animate().translationX(0).alpha(1).setListener(new AnimatorListener()
				{
					@Override
					public void onAnimationCancel(Animator animation)
					{

					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}

					@Override
					public void onAnimationStart(Animator animation)
					{
					}

				});
			}
		}
	}

	/**
	 * Finds the orientation the device is showing now: portrait or landscape from which side is
	 * longer, then normal or reverse from the rotation. Example: a 1080x1920 screen at
	 * ROTATION_270 gives REVERSE_PORTRAIT, and a 1920x1080 screen at ROTATION_90 gives LANDSCAPE.
	 */
	private int computeOrientation()
	{

		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		int orientation;
		display.getMetrics(dm);

		// Equal sides count as portrait.
		if (dm.heightPixels >= dm.widthPixels)
		{ // portrait
			switch (rotation)
			{
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		else
		{
			// landscape
			switch (rotation)
			{
			case Surface.ROTATION_0:
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				// Any rotation value outside the four constants falls back to portrait.
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}

		return orientation;
	}

	/**
	 * Mirrors the pref_data preference and is refreshed by onSharedPreferenceChanged.
	 */
	private boolean dataEnabled;

	boolean endScreenAnimate;

	/**
	 * Set only by onConnected and never cleared in this class; it gates start clicks and is passed
	 * to both managers.
	 */
	private boolean ready = false;

	/**
	 * The flags turn false after the first fade-in, so later updates do not restart the
	 * animations.
	 */
	private boolean firstStartAnimation = true, firstEndAnimation = true;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private DeviceOrientationSensor angleSensor;

	/**
	 * Synchronized on the activity; lets both managers request data once the feed service is
	 * connected.
	 */
	@Override
	public synchronized void onConnected()
	{
		ready = true;
		billboardManager.setAllowDataRequests(ready);
		tickerManager.setAllowDataRequests(ready);
	}

	@Override
	public void onSubscriptionSuccess(int id, Bundle args)
	{
	}

	/**
	 * Fetches the sensor service and the default accelerometer on every call, then registers at
	 * normal delay or unregisters for that sensor alone, depending on the count.
	 */
	void registerSensor(boolean register)
	{
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The count records whether this method has registered the listener.
		// Unregistering on focus loss does not reset it.
		if (register && sensorRegisterCount <= 0)
		{
			sensorRegisterCount++;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		else if (!register && sensorRegisterCount > 0)
		{
			sensorRegisterCount--;
			sensorManager.unregisterListener(this, sensor);
		}
	}

	@Override
	public void onSubscriptionFailure(int id, Bundle args)
	{
		return;
	}

	@Override
	public void onUnsubscriptionSuccess(int id, Bundle args)
	{
	}

	@Override
	public void onUnsubscriptionFailure(int id, Bundle args)
	{

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The renderer gets the raw coordinates and action of every touch before views see it, so
		// it gets touches that a button consumes.
		stadiumView.getRenderer().onTouch(ev.getX(), ev.getY(), ev.getAction());
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// AppContext is set before anything else, because the preference handler called below
		// reads resource defaults through it.
		AppContext.setContext(getApplicationContext());
		// The managers and the stadium read the team tables from here on.
		TeamInfo.init();
		// Locks the activity to the orientation found at launch, so the display stays that way
		// while the game runs.
		setRequestedOrientation(computeOrientation());

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The camera turns with the device, as in stadium mode.
		angleSensor = DeviceOrientationSensor.createSensor();

		// The managers exist before the preference read below, because onSharedPreferenceChanged
		// calls setTeam, setEnabled and setDataEnabled on them.
		billboardManager = new BillboardManager(this, 1);
		billboardManager.setIsWallpaperMode(false);
		billboardManager.setParentActivity(this);
		tickerManager = new TickerManager(this);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registers the listener directly at UI delay, then registerSensor raises the counter to 1
		// so that a later pause request can unregister it. Without an accelerometer, accelerometer
		// stays null.
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
		{
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			registerSensor(true);
		}
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// A null key makes the handler treat every preference as changed, so all settings are
		// applied once at startup.
		onSharedPreferenceChanged(prefs, null);

		// Populate layout
		setContentView(R.layout.stadium_layout);

		// Load in stadium view
		stadiumView = (StadiumView) findViewById(R.id.stadium_view);
		// The renderer gets its sensor, managers and listener before stadiumView.onCreate runs.
		final StadiumRenderer renderer = stadiumView.getRenderer();
		renderer.setParentActivity(this);
		renderer.setOrientationSensor(angleSensor);
		renderer.setBillboardManager(billboardManager);
		renderer.setTickerManager(tickerManager);
		renderer.setRendererListener(renderListener);

		Intent intent = getIntent();
		if (intent != null)
		{
			// Defaults to false when the intent lacks the extra; the renderer and the billboard
			// manager get the same flag.
			boolean fromWallpaper = intent.getBooleanExtra("launched_from_wallpaper", false);
			renderer.setLaunchedFromWallpaper(fromWallpaper);
			billboardManager.setLaunchedFromWallpaper(fromWallpaper);
		}

		stadiumView.onCreate();

		startScreen = (LinearLayout) findViewById(R.id.gameStartScreen);
		// Animating alpha from 0 to 0 hides the screen at once without changing its visibility;
		// updateHud fades it in later.
		ObjectAnimator.ofFloat(startScreen, "alpha", 0f, 0f).start();

		startButton = (Button) findViewById(R.id.gameHudStartButton);
		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// ready is set only by onConnected; clicks before that are ignored.
				if (ready)
				{
					ObjectAnimator.ofFloat(startScreen, "alpha", 1f, 0f).start();

					renderer.startGame();
				}
			}
		});
		// Stays disabled and grey until updateHud is called with startEnabled true.
		startButton.setEnabled(false);
		startButton.setTextColor(Color.GRAY);

		hudLayout = (LinearLayout) findViewById(R.id.gameHUD);

		scoreText = (TextView) findViewById(R.id.gameScoreTV);
		timeText = (TextView) findViewById(R.id.gameTimeTV);

		highScoreScreen = (ViewGroup) findViewById(R.id.gameHighScoreScreen);
		// Hidden the same way as the start screen; nothing in this class fades it back in.
		ObjectAnimator.ofFloat(highScoreScreen, "alpha", 0f, 0f).start();

		
		endScreen = (LinearLayout) findViewById(R.id.gameEndScreen);
		// Hidden until updateHud is called with showEndScreen true.
		ObjectAnimator.ofFloat(endScreen, "alpha", 0f, 0f).start();

		restartButton = (Button) findViewById(R.id.gameHudRestartButton);
		restartButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				renderer.restartGame();
			}
		});

		quitButton = (Button) findViewById(R.id.gameHudQuitButton);
		quitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				renderer.quitGame();
			}
		});

		highScoreText = (TextView) findViewById(R.id.highScoreTV);
		finalScoreText = (TextView) findViewById(R.id.finalScoreTV);
		newHighScoreText = (TextView) findViewById(R.id.newHighScoreTextView);
		standardScoreView = findViewById(R.id.scoreViewStandard);
		highScoreView = findViewById(R.id.scoreViewHighScore);

		// Register for data feed callbacks
		DataFeed.registerDataFeedServiceListener(this, this);
	}

	@Override
	protected void onDestroy()
	{
		// The preference listener goes first, so that no change reaches managers that are being
		// torn down.
		getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE).unregisterOnSharedPreferenceChangeListener(this);
		StadiumRenderer renderer = stadiumView.getRenderer();
		// The renderer may be null, so it is destroyed only when present; the view and both
		// managers are then released.
		if (renderer != null)
		{
			renderer.destroy();
		}

		stadiumView.onDestroy();
		billboardManager.onDestroy();
		tickerManager.onDestroy();

		// Unregister from data feed callbacks
		DataFeed.unregisterDataFeedServiceListener(this, this);
		// Matches the registerDataFeedServiceListener call at the end of onCreate.
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event != null)
		{
			StadiumRenderer renderer = stadiumView.getRenderer();
			// Events are matched against the default accelerometer, and readings from other
			// sensors are ignored.
			Sensor sensor = ((SensorManager) getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (event.sensor == sensor)
			{
				// At least three values and a renderer are needed before any axis is read.
				if (event.values != null && event.values.length > 2 && renderer != null)
				{
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];

					// Remap the accelerometer axes to the current display rotation
					int widthRes = Utility.getDisplayRotation(display);
					// Example: at ROTATION_90 a reading of (1, 2, 9.8) reaches the renderer as (2,
					// -1, -9.8); z is negated in every case. Any other rotation value drops the
					// event.
					if (widthRes == Surface.ROTATION_0)
					{
						renderer.onAccelerationChange(-x, -y, -z);
					}
					else if (widthRes == Surface.ROTATION_90)
					{
						renderer.onAccelerationChange(y, -x, -z);
					}
					else if (widthRes == Surface.ROTATION_180)
					{
						renderer.onAccelerationChange(x, y, -z);
					}
					else if (widthRes == Surface.ROTATION_270)
					{
						renderer.onAccelerationChange(-y, x, -z);
					}
				}
			}

		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		// A null or empty key means every setting is applied.
		boolean allChanged = TextUtils.isEmpty(key);

		// Ticker and billboard data are on only in the stadium scene, so a change of scene
		// re-evaluates both.
		boolean stadiumScene = TextUtils.equals(preferences.getString("pref_scene", "stadium"), "stadium");
		if (allChanged || TextUtils.equals(key, "pref_team_stadium"))
		{
			String teamType = preferences.getString("pref_team_stadium", "adidas");
			billboardManager.setTeam(teamType);
			tickerManager.setTeam(teamType);
		}
		if (allChanged || TextUtils.equals(key, "pref_ticker") || TextUtils.equals(key, "pref_scene"))
		{
			tickerManager.setEnabled(stadiumScene && preferences.getBoolean("pref_ticker", AppContext.getResourceBoolean(R.bool.pref_ticker_default)));
		}
		if (allChanged || TextUtils.equals(key, "pref_billboards") || TextUtils.equals(key, "pref_scene"))
		{
			billboardManager.setDataEnabled(stadiumScene && preferences.getBoolean("pref_billboards", AppContext.getResourceBoolean(R.bool.pref_billboards_default)));
		}
		if (allChanged || TextUtils.equals(key, "pref_data"))
		{
			// This default is looked up by resource name, while the others use resource ids.
			dataEnabled = preferences.getBoolean("pref_data", AppContext.getResourceBoolean("pref_data_default"));
		}
		if (allChanged || TextUtils.equals(key, "pref_data_gps"))
		{
			// The analytics library reports location only while pref_data_gps is true.
			com.flurry.android.FlurryAgent.setReportLocation(preferences.getBoolean("pref_data_gps", AppContext.getResourceBoolean(R.bool.pref_data_gps_default)));
		}
	}

	@Override
	public void onStart()
	{
		// The analytics session opens on start and closes in onStop, spanning the visible period.
		com.flurry.android.FlurryAgent.onStartSession(this, "ANALYTICS_API_KEY");
		super.onStart();
	}

	@Override
	public void onStop()
	{
		com.flurry.android.FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Focus, not onResume or onPause, drives the view, the orientation sensor and the
		// accelerometer here, and this registration bypasses the counter in registerSensor.
		if (hasFocus)
		{
			angleSensor.resume();
			stadiumView.onResume();
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		else
		{
			stadiumView.onPause();
			angleSensor.pause();
			// This form of unregisterListener removes the activity from every sensor, not just the
			// accelerometer.
			sensorManager.unregisterListener(this);
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
