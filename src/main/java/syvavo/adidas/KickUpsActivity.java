/*
 * Runs a kick-ups minigame screen: it builds the game surface, sends touch and accelerometer input
 * to its Renderer, and shows start, HUD and end overlays that updateHud refreshes from the values
 * it receives. Settings live in the "WallpaperPrefs" shared preferences, and the activity listens
 * to them, so a "pref_shoe" written by the shoe buttons comes back through
 * onSharedPreferenceChanged and updates the shoe views. At game over it submits the final score
 * and unlocks achievements through GpgHelper once per finished game. onCreate must finish its
 * setup before input callbacks use stadiumView, and onDestroy undoes each registration it made.
 */
package syvavo.adidas;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import syvavo.adidas.datafeed.BillboardImageDataRetriever;
import syvavo.adidas.datafeed.TwitterDataParser;
import syvavo.adidas.datafeed.TwitterDataRetriever;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import valrarix._syvavo.datafeed.BillboardImageDataParser;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._engine30.AppContext;
import valrarix._engine30.Utility;
import valrarix._engine30.Logger;

import java.util.HashMap;

public class KickUpsActivity extends Activity implements
    SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener, DataFeed.DataFeedServiceListener
{
  /**
   * Order here is the cycling order for nextShoe and previousShoe. Each entry also forms the
   * resource names "kickups_shoe_<name>" (drawable) and "kickups_shoe_name_<name>" (string) and
   * the preference flag "gpg_em_<name>", so every entry needs all three.
   */
  public static final String[] SHOES = { "messired", "ace", "x" };
  public static final String DEFAULT_SHOE = SHOES[0];

  // Register the feed types with the data feed
  static
  {
    // Runs once when the class is loaded, before any instance exists, so the retriever and parser
    // classes for feed types 3 and 1 are registered before onCreate hooks this activity up to the
    // data feed.
    valrarix._datafeed.DataFeed.register(3, TwitterDataRetriever.class, TwitterDataParser.class);
    valrarix._datafeed.DataFeed.register(1, BillboardImageDataRetriever.class, BillboardImageDataParser.class);
  }

  /**
   * Created in onCreate; KickUpsView builds its own tracker for the Renderer with a separate
   * newTracker call.
   */
  protected Tracker tracker = null;

  /**
   * Package-visible and written only in onSharedPreferenceChanged, from "pref_data".
   */
  boolean dataEnabled;

  HashMap values = new HashMap();

  private Display display;
  
  private KickUpsView stadiumView;

  private BillboardManager soundController;
  private TickerManager tickerController;

  ViewGroup startScreen;
  ViewGroup highScoreScreen;
  ViewGroup endScreen;

  LinearLayout hudLayout;

  private Button startButton;
  private Button restartButton;
  private Button quitButton;
  private Button startAchievementsButton;
  private Button startLeaderboardsButton;
  private Button endAchievementsButton;
  private Button endLeaderboardsButton;

  private ImageView startShoeImage;
  private TextView startShoeText;
  private TextView startShoeTextShadow;
  private Button startNextShoeButton;
  private Button startPrevShoeButton;

  private ImageView endShoeImage;
  private TextView endShoeText;
  private TextView endShoeTextShadow;
  private Button endNextShoeButton;
  private Button endPrevShoeButton;

  private TextView scoreText;
  private TextView timeText;
  private TextView finalScoreText;
  private TextView highScoreText;
  private TextView newHighScoreText;

  private View standardSummary;
  private View highScoreSummary;

  private ImageView penaltyCardOne;
  private ImageView penaltyCardTwo;
  private ImageView penaltyCardThree;

  private int state = 0;

  private RenderListener rl = new RenderListenerImpl(this);

  private View.OnClickListener achievementsClick = new AchievementsClickListener(this);

  private View.OnClickListener leaderboardsClick = new LeaderboardsClickListener(this);

  private View.OnClickListener nextShoeClick = new NextShoeClickListener(this);

  private View.OnClickListener prevShoeClick = new PrevShoeClickListener(this);

  /**
   * When true, each game-over update in updateHud also animates endScreen to translationX 0 and
   * alpha 1 with an EndAnimationListener attached.
   */
  boolean endAnimated = false;

  /**
   * Becomes true in onConnected, and that is when the billboard and ticker managers are allowed to
   * request data.
   */
  private boolean started = false;
  /**
   * Each fade-in runs at most once, because updateHud clears its flag after starting the animation
   * and nothing in this class sets it back to true.
   */
  private boolean startFadePending = true;
  private boolean endFadePending = true;

  /**
   * Latch that stops one game over from being recorded twice. updateHud sets it after submitting
   * and clears it on any update where the game is not over, so the next finished game is recorded
   * again.
   */
  private boolean scoreRecorded = false;

  /**
   * Minimum gap between two onShake calls; onSensorChanged has a worked example.
   */
  private long shakeIntervalMs = 300;
  private long lastShakeMs = 0;

  /**
   * Always one of SHOES after onSharedPreferenceChanged or the shoe buttons run, because a stored
   * value that is not in SHOES falls back to DEFAULT_SHOE.
   */
  String currentShoe = DEFAULT_SHOE;

  boolean ready = false;

  private GpgListener gpgListener = new GpgListenerImpl(this);

  /**
   * Refreshes every overlay from one snapshot of game state. isDisplayable fades the start screen
   * in once and enables the start button that onCreate left grey and disabled. The card images
   * switch off from the last one backwards: penaltyCount 1 turns off only penaltyCardThree, 2
   * turns off cards two and three, and 3 or more turns off all of them. HUD text views are
   * null-checked, but the end-screen views are used without checks, so they must exist in the
   * layout.
   */
  final void updateHud(int score, String percentText, int finalScore, int highScore,
      boolean isNewHighScore, boolean isGameOver, boolean isDisplayable, int penaltyCount)
  {
    if (isDisplayable)
    {
      if (this.startFadePending)
      {
        ObjectAnimator.ofFloat(startScreen, "alpha", new float[] { 0.0F, 1.0F }).start();
        startFadePending = false;
      }

      startButton.setEnabled(true);
      startButton.setTextColor(Color.WHITE);
    }

    if (scoreText != null)
    {
      scoreText.setText(getString(R.string.game_hud_score) + " " + String.valueOf(score));
    }

    if (timeText != null)
    {
      timeText.setText(getString(R.string.game_hud_chances) + " ");
    }

    if (penaltyCardOne != null)
    {
      penaltyCardOne.setImageResource(penaltyCount >= 3 ? R.drawable.yellow_card5_off : R.drawable.yellow_card5_on);
    }

    if (penaltyCardTwo != null)
    {
      penaltyCardTwo.setImageResource(penaltyCount >= 2 ? R.drawable.yellow_card5_off : R.drawable.yellow_card5_on);
    }

    if (penaltyCardThree != null)
    {
      penaltyCardThree.setImageResource(penaltyCount >= 1 ? R.drawable.red_card5_off : R.drawable.red_card5_on);
    }

    if (isGameOver == true)
    {
      if (endFadePending)
      {
        endScreen.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(endScreen, "alpha", new float[] { 0.0F, 1.0F }).start();
        endFadePending = false;
      }

      finalScoreText.setText(getString(R.string.game_hud_final_score) + " "
          + String.valueOf(finalScore));
      highScoreText.setText(getString(R.string.game_hud_high_score) + " "
          + String.valueOf(highScore));
      newHighScoreText.setText(getString(R.string.game_hud_new_high_score) + " "
          + String.valueOf(highScore));

      // Exactly one summary is visible at a time. INVISIBLE rather than GONE keeps both in the
      // layout.
      if (isNewHighScore == true)
      {
        standardSummary.setVisibility(View.INVISIBLE);
        highScoreSummary.setVisibility(View.VISIBLE);
      }
      else
      {
        standardSummary.setVisibility(View.VISIBLE);
        highScoreSummary.setVisibility(View.INVISIBLE);
      }

      if (endAnimated)
      {
        endScreen.animate().translationX(0).alpha(1).setListener(
            new EndAnimationListener(this));
      }

      // Runs once per finished game; the score is submitted before the latch is set.
      if (!scoreRecorded)
      {
        Logger.log("KickUps: Game Finished! (score = " + finalScore + ")");
        {
          GpgHelper.submitScore("CgkInKLm7MgWEAIQBw", finalScore);
          
          // The thresholds are checked independently, so a score of 30 unlocks both the 10 and the
          // 25 achievement in one pass.
          if (score >= 10)
          {
            GpgHelper.unlockAchievement("CgkInKLm7MgWEAIQAQ");
          }
          
          if (score >= 25)
          {
            GpgHelper.unlockAchievement("CgkInKLm7MgWEAIQAg");
          }
          
          if (score >= 50)
          {
            GpgHelper.unlockAchievement("CgkInKLm7MgWEAIQAw");
          }

          if (score >= 100)
          {
            GpgHelper.unlockAchievement("CgkInKLm7MgWEAIQBA");
          }
          
          scoreRecorded = true;
  
          {
            SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
            boolean allShoesEarned = true;
            
            // Marks the shoe just played as having finished a game; the write is skipped when the
            // flag is already set.
            if (!prefs.getBoolean("gpg_em_" + currentShoe, false))
            {
              SharedPreferences.Editor e = prefs.edit();
              e.putBoolean("gpg_em_" + currentShoe, true);
              e.commit();
            }

            // The first shoe without its flag stops the scan. Example: after games finished with
            // "messired" and "ace", a game with "x" sets its flag, all three flags are true, and
            // the last achievement is unlocked.
            for (int i = 0; i < SHOES.length; i++)
            {
              if (!prefs.getBoolean("gpg_em_" + SHOES[i], false))
              {
                allShoesEarned = false;
                break;
              }
            }

            if (allShoesEarned)
            {
              GpgHelper.unlockAchievement("CgkInKLm7MgWEAIQBQ");
            }
          }
        }
      }
    }
    else
    {
      // Any update while the game is running re-arms recording for the next game over.
      scoreRecorded = false;
    }
  }

  /**
   * The sign-in result goes to a SignInListener built with this activity; signing out passes no
   * callback.
   */
  final void toggleSignIn()
  {
    if (GpgHelper.isSignedIn())
    {
      GpgHelper.signOut(this);
    }
    else
    {
      GpgHelper.signIn(this, new SignInListener(this));
    }
  }

  /**
   * When the player is signed out, this starts sign-in with an AchievementsListener instead of
   * showing anything.
   */
  final void showAchievements()
  {
    if (GpgHelper.isSignedIn())
    {
      GpgHelper.showAchievement(this, "CgkInKLm7MgWEAIQBw");
    }
    else
    {
      GpgHelper.signIn(this, new AchievementsListener(this));
    }
  }

  /**
   * Finds currentShoe's index and steps forward with wraparound. The committed "pref_shoe" then
   * reaches onSharedPreferenceChanged through the registered listener, which redraws the shoe
   * images and names. Example: "x" at index 2 gives (2 + 1) % 3 = 0, which is "messired".
   */
  final void nextShoe()
  {
    int selection = -1;
    
    for (int i = 0; i < SHOES.length; i++)
    {
      if (TextUtils.equals(currentShoe, SHOES[i]))
      {
        selection = i;
        break;
      }
    }
    
    if (selection > -1)
    {
      currentShoe = SHOES[(selection + 1) % (SHOES.length)];
    }
    else
    {
      // A value that is not in SHOES resets to the default instead of stepping from it.
      currentShoe = DEFAULT_SHOE;
    }
    
    SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
    SharedPreferences.Editor e = prefs.edit();
    e.putString("pref_shoe", currentShoe);
    e.commit();
  }

  /**
   * Mirror of nextShoe that steps backwards. Adding SHOES.length before the modulo keeps the index
   * non-negative, because Java's % keeps the sign of the left operand: "messired" at 0 gives (0 -
   * 1 + 3) % 3 = 2, which is "x", while -1 % 3 would be -1 and the array access would throw.
   */
  final void previousShoe()
  {
    int selection = -1;
    
    for (int i = 0; i < SHOES.length; i++)
    {
      if (TextUtils.equals(currentShoe, SHOES[i]))
      {
        selection = i;
        break;
      }
    }
    
    if (selection > -1)
    {
      currentShoe = SHOES[((selection - 1) + (SHOES.length)) % (SHOES.length)];
    }
    else
    {
      currentShoe = DEFAULT_SHOE;
    }
    
    SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
    SharedPreferences.Editor e = prefs.edit();
    e.putString("pref_shoe", currentShoe);
    e.commit();
  }

  /**
   * Maps the current display shape and rotation to a fixed orientation, so setRequestedOrientation
   * locks the screen as it is now. A tall or square display gives a portrait value and a wide one
   * gives a landscape value; rotations 180 and 270 select the reverse variant. Example: a wide
   * display at ROTATION_270 gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
   */
  private int computeOrientation()
  {
    int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    Display display = getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);

    if (dm.heightPixels >= dm.widthPixels)
    {
      switch (rotation)
      {
        case Surface.ROTATION_0:
        case Surface.ROTATION_90:
        {
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        }

        case Surface.ROTATION_180:
        case Surface.ROTATION_270:
        {
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        }
      }
    }
    else
    {
      switch (rotation)
      {
        case Surface.ROTATION_0:
        case Surface.ROTATION_90:
        {
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        }

        case Surface.ROTATION_180:
        case Surface.ROTATION_270:
        {
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        }
      }
    }

    return orientation;
  }

  /**
   * Data feed connection callback. It is synchronized, and it sets started so both managers may
   * request data from then on.
   */
  @Override
  public synchronized void onConnected()
  {
    started = true;
    soundController.setAllowDataRequests(started);
    tickerController.setAllowDataRequests(started);
  }

  @Override
  public void onSubscriptionSuccess(int id, Bundle args)
  {
  }

  /**
   * Logs and connects GpgHelper; onStart makes the same connect call on its own.
   */
  protected void startGpg()
  {
    Logger.log("KickUps: Starting GPG");
    GpgHelper.connect(this);
  }

  @Override
  public void onSubscriptionFailure(int id, Bundle args)
  {
  }

  @Override
  public void onUnsubscriptionSuccess(int id, Bundle args)
  {
  }

  @Override
  public void onUnsubscriptionFailure(int id, Bundle args)
  {
  }

  /**
   * Every touch goes to the renderer with its raw coordinates and action before normal dispatch,
   * so the game also sees touches that land on overlay buttons. The return value is still the
   * normal dispatch result.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    Renderer renderer = stadiumView.getRenderer();
    renderer.onTouch(ev.getX(), ev.getY(), ev.getAction());
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  /**
   * Results are handed to GpgHelper only when it has a client; super is not called here.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (GpgHelper.hasClient())
    {
      GpgHelper.handleActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * AppContext.setContext must come first. The preference handler and the resource lookups below use it,
   * and so does KickUpsView.initialize during setContentView. The controllers must exist before
   * onSharedPreferenceChanged runs, because it calls setTeam and setEnabled on them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    AppContext.setContext(getApplicationContext());
    TeamInfo.init();

    // Locks the orientation to the current one before the layout is inflated.
    setRequestedOrientation(computeOrientation());

    // Kept for onSensorChanged, which remaps the accelerometer axes by this display's rotation.
    display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    soundController = new BillboardManager(this, 1);
    soundController.setIsWallpaperMode(false);
    soundController.setParentActivity(this);
    tickerController = new TickerManager(this);

    tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
    tracker.setSampleRate(0.33);

    super.onCreate(savedInstanceState);

    // This first call runs before setContentView, so the shoe views are still null and the handler
    // skips them. The blocks below set the shoe image and names themselves from currentShoe.
    SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE);
    prefs.registerOnSharedPreferenceChangeListener(this);
    this.onSharedPreferenceChanged(prefs, null);

    setContentView(R.layout.kickups_layout);

    // Build a stadium view
    stadiumView = (KickUpsView) findViewById(R.id.stadium_view);

    Renderer renderer = stadiumView.getRenderer();
    renderer.setActivity(this);
    renderer.setBillboardManager(this.soundController);
    renderer.setTickerManager(this.tickerController);
    renderer.setRenderListener(this.rl);

    Intent intent = getIntent();
    if (intent != null)
    {
      // Defaults to false when the extra is absent; the same flag goes to both the renderer and
      // the billboard manager.
      boolean fromWallpaper = intent.getBooleanExtra("launched_from_wallpaper", false);
      renderer.setLaunchedFromWallpaper(fromWallpaper);
      soundController.setLaunchedFromWallpaper(fromWallpaper);
    }

    // Starts the render thread; destroyGame in onDestroy asks it to exit.
    stadiumView.startGame();

    // Fetch start screen objects
    {
      startScreen = (ViewGroup) findViewById(R.id.gameStartScreen);
      // A zero-length alpha animation from 0 to 0 makes the overlay fully transparent, and
      // updateHud later fades it in from 0 to 1.
      ObjectAnimator.ofFloat(startScreen, "alpha", new float[] { 0.0F, 0.0F }).start();
      
      startButton = (Button) findViewById(R.id.gameHudStartButton);
      
      startButton.setOnClickListener(new StartClickListener(this, renderer));
      // Stays disabled and grey until updateHud receives isDisplayable.
      startButton.setEnabled(false);
      startButton.setTextColor(Color.GRAY);
      
      startAchievementsButton = (Button) findViewById(R.id.gameHudStartAchievementsButton);
      startAchievementsButton.setOnClickListener(this.achievementsClick);
      
      startLeaderboardsButton = (Button) findViewById(R.id.gameHudStartLeaderboardsButton);
      startLeaderboardsButton.setOnClickListener(this.leaderboardsClick);

      startShoeImage = (ImageView) findViewById(R.id.gameHudStartShoeDisplay);
      startShoeImage.setImageResource(AppContext.getResourceID("kickups_shoe_" + currentShoe, "drawable"));
      
      startShoeText = (TextView) findViewById(R.id.gameHudStartShoeText);
      startShoeText.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
      
      startShoeTextShadow = (TextView) findViewById(R.id.gameHudStartShoeTextShadow);
      startShoeTextShadow.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
      
      startNextShoeButton = (Button) findViewById(R.id.gameHudStartNextShoeButton);
      startNextShoeButton.setOnClickListener(this.nextShoeClick);
      
      startPrevShoeButton = (Button) findViewById(R.id.gameHudStartPrevShoeButton);
      startPrevShoeButton.setOnClickListener(this.prevShoeClick);
    }
    
    // Fetch HUD items
    {
      hudLayout = (LinearLayout) findViewById(R.id.gameHUD);

      scoreText = (TextView) findViewById(R.id.gameScoreTV);
      timeText = (TextView) findViewById(R.id.gameTimeTV);
      
      penaltyCardOne = (ImageView) findViewById(R.id.penalty_card_1);
      penaltyCardTwo = (ImageView) findViewById(R.id.penalty_card_2);
      penaltyCardThree = (ImageView) findViewById(R.id.penalty_card_3);
      
      highScoreScreen = (ViewGroup) findViewById(R.id.gameHighScoreScreen);
      // Hidden the same way; nothing in this class fades it back in.
      ObjectAnimator.ofFloat(highScoreScreen, "alpha", new float[] { 0.0F, 0.0F }).start();
    }

    // Fetch end screen objects
    {
      endScreen = (ViewGroup) findViewById(R.id.gameEndScreen);
      // Stays transparent until the first game-over update in updateHud, which also sets it
      // VISIBLE before fading it in.
      ObjectAnimator.ofFloat(endScreen, "alpha", new float[] { 0.0F, 0.0F }).start();

      restartButton = (Button) findViewById(R.id.gameHudRestartButton);
      restartButton.setOnClickListener(new RestartClickListener(this, renderer));
      
      quitButton = (Button) findViewById(R.id.gameHudQuitButton);
      quitButton.setOnClickListener(new QuitClickListener(this, renderer));

      endAchievementsButton = (Button) findViewById(R.id.gameHudEndAchievementsButton);
      endAchievementsButton.setOnClickListener(this.achievementsClick);

      endLeaderboardsButton = (Button) findViewById(R.id.gameHudEndLeaderboardsButton);
      endLeaderboardsButton.setOnClickListener(this.leaderboardsClick);

      endShoeImage = (ImageView) findViewById(R.id.gameHudEndShoeDisplay);
      endShoeImage.setImageResource(AppContext.getResourceID("kickups_shoe_" + currentShoe, "drawable"));

      endNextShoeButton = (Button) findViewById(R.id.gameHudEndNextShoeButton);
      endNextShoeButton.setOnClickListener(this.nextShoeClick);
      
      endPrevShoeButton = (Button) findViewById(R.id.gameHudEndPrevShoeButton);
      endPrevShoeButton.setOnClickListener(this.prevShoeClick);
      
      endShoeText = (TextView) findViewById(R.id.gameHudEndShoeText);
      endShoeText.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
      
      endShoeTextShadow = (TextView) findViewById(R.id.gameHudEndShoeTextShadow);
      endShoeTextShadow.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
    }

    highScoreText = (TextView) findViewById(R.id.highScoreTV);
    finalScoreText = (TextView) findViewById(R.id.finalScoreTV);
    newHighScoreText = (TextView) findViewById(R.id.newHighScoreTextView);

    standardSummary = findViewById(R.id.scoreSummaryStandard);
    highScoreSummary = findViewById(R.id.scoreSummaryHighScore);

    // SENSOR_DELAY_GAME sets the event rate for onSensorChanged; onDestroy unregisters this
    // listener.
    SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    GpgHelper.init(this, gpgListener);

    // Register for data feed callbacks, as the stadium screens do
    DataFeed.registerDataFeedServiceListener(this, this);
  }

  @Override
  protected void onDestroy()
  {
    // Undoes onCreate's setup: the renderer and render thread first, then the preference, manager,
    // sensor, GpgHelper and data feed registrations, with super last.
    Renderer renderer = stadiumView.getRenderer();
    if (renderer != null)
    {
      renderer.release();
    }
    stadiumView.destroyGame();
    getSharedPreferences("WallpaperPrefs", VersionDefinition.SHARED_PREFS_MODE).unregisterOnSharedPreferenceChangeListener(this);
    soundController.onDestroy();
    tickerController.onDestroy();
    ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    GpgHelper.release();
    DataFeed.unregisterDataFeedServiceListener(this, this);
    super.onDestroy();
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    if (event != null)
    {
      // Only accelerometer events with at least three values are used, and only while the view has
      // a renderer. The default sensor is fetched again on every event and compared by reference.
      Renderer renderer = stadiumView.getRenderer();
      SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

      if (event.sensor == accelerometer)
      {
        if (event.values != null)
        {
          if (event.values.length > 2)
          {
            if (renderer != null)
            {
              float x = event.values[0];
              float y = event.values[1];
              float z = event.values[2];

              // sensor values are based on the display's ORIENTATION_NATURAL
              // orientation
              int orientation = Utility.getDisplayRotation(display);
              // At ROTATION_0 all three axes are negated. The other branches swap or flip x and y
              // to match the rotated screen, and z is negated in every branch.
              if (orientation == Surface.ROTATION_0)
              {
                // display is in its natural orientation
                renderer.onAccelerometer(-x, -y, -z);
              }
              else if (orientation == Surface.ROTATION_90)
              {
                // display is rotated left
                renderer.onAccelerometer(y, -x, -z);
              }
              else if (orientation == Surface.ROTATION_180)
              {
                // display is rotated 180 degrees
                renderer.onAccelerometer(x, y, -z);
              }
              else if (orientation == Surface.ROTATION_270)
              {
                // display is rotated right
                renderer.onAccelerometer(-y, x, -z);
              }

              // Uses the raw z value before any remapping, so the shake test is the same at every
              // rotation. Accelerometer values are in m/s², so 18 is nearly twice standard
              // gravity. lastShakeMs starts at 0, so the first strong reading always fires. After
              // a shake at 1000 ms, a reading at 1200 ms is skipped (200 is not above 300) and one
              // at 1400 ms fires (400).
              if (Math.abs(z) > 18)
              {
                Logger.log("Kick Ups: Accelerometer Z (" + z + ")");
                long mark = System.currentTimeMillis();

                if (mark - lastShakeMs > shakeIntervalMs)
                {
                  lastShakeMs = mark;
                  renderer.onShake();
                }
              }

              if (Math.abs(y) > 5)
              {
              }

              if (Math.abs(x) > 5)
              {
              }
            }
          }
        }
      }
    }
  }

  /**
   * A null or empty key refreshes every setting, which is how onCreate uses this. The ticker and
   * billboards also depend on "pref_scene" (the scene StadiumActivity reads), so they are re-evaluated when that key
   * changes.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    // A missing "pref_scene" counts as the stadium scene, so the ticker and billboards are allowed
    // by default.
    boolean isStadium = TextUtils.equals(prefs.getString("pref_scene", "stadium"), "stadium");
    // True for a null or empty key, as on the first call from onCreate.
    boolean isSignIn = TextUtils.isEmpty(key);

    if (isSignIn || TextUtils.equals(key, "pref_team_stadium"))
    {
      String team = prefs.getString("pref_team_stadium", "adidas");
      this.soundController.setTeam(team);
      this.tickerController.setTeam(team);
    }

    if (isSignIn || TextUtils.equals(key, "pref_ticker") || TextUtils.equals(key, "pref_scene"))
    {
      // Enabled only when the scene is the stadium and the switch is on, so changing the scene
      // alone can turn the ticker off without touching "pref_ticker".
      tickerController.setEnabled(isStadium && prefs.getBoolean("pref_ticker",
          AppContext.getResourceBoolean(R.bool.pref_ticker_default)));
    }

    if (isSignIn || TextUtils.equals(key, "pref_billboards") || TextUtils.equals(key, "pref_scene"))
    {
      soundController.setDataEnabled(isStadium && prefs.getBoolean("pref_billboards",
          AppContext.getResourceBoolean(R.bool.pref_billboards_default)));
    }

    if (isSignIn || TextUtils.equals(key, "pref_data"))
    {
      this.dataEnabled = prefs.getBoolean("pref_data", AppContext.getResourceBoolean("pref_data_default"));
    }

    if (isSignIn || TextUtils.equals(key, "pref_data_gps"))
    {
      // Passes the GPS preference to FlurryAgent's location reporting.
      com.flurry.android.FlurryAgent.setReportLocation(prefs.getBoolean("pref_data_gps", AppContext.getResourceBoolean(R.bool.pref_data_gps_default)));
    }

    if (isSignIn || TextUtils.equals(key, "pref_shoe"))
    {
      currentShoe = prefs.getString("pref_shoe", DEFAULT_SHOE);

      boolean found = false;
      for (int i = 0; i < SHOES.length; i++)
      {
        if (TextUtils.equals(currentShoe, SHOES[i]))
        {
          found = true;
          break;
        }
      }
      
      // Example: a stored "foo" matches no entry and becomes "messired".
      if (!found)
      {
        currentShoe = DEFAULT_SHOE;
      }

      // These views are null on the first call from onCreate, which runs before setContentView.
      if (startShoeImage != null)
      {
        startShoeImage.setImageResource(AppContext.getResourceID("kickups_shoe_" + currentShoe, "drawable"));
      }

      if (startShoeText != null && startShoeTextShadow != null)
      {
        startShoeText.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
        startShoeTextShadow.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
      }

      if (endShoeImage != null)
      {
        endShoeImage.setImageResource(AppContext.getResourceID("kickups_shoe_" + currentShoe, "drawable"));
      }

      if (endShoeText != null && endShoeTextShadow != null)
      {
        endShoeText.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
        endShoeTextShadow.setText(AppContext.getResourceID("kickups_shoe_name_" + currentShoe, "string"));
      }
    }
  }

  @Override
  public void onStart()
  {
    // The analytics session runs from onStart to onStop. GpgHelper connects after super.onStart
    // and disconnects after super.onStop.
    com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_API_KEY");
    super.onStart();
    GpgHelper.connect(this);
  }

  @Override
  public void onStop()
  {
    com.flurry.android.FlurryAgent.onEndSession(this);
    super.onStop();
    GpgHelper.disconnect();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    // Pauses the render thread whenever the window loses focus, such as when a dialog or another
    // activity covers it, and resumes it when focus returns.
    if (hasFocus == true)
    {
      stadiumView.resumeGame();
    }
    else
    {
      stadiumView.pauseGame();
    }

    super.onWindowFocusChanged(hasFocus);
  }
}
