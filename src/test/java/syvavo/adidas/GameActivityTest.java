/*
 * Drives the shoot game's screen flow: start screen, HUD with a countdown, goals raising the
 * score, the end screen with its high-score handling, restart and quit. Each test goes through
 * start, which creates GameActivity with focus and a 480x800 fake surface; play then presses
 * Start. Time advances through StadiumActivityTest.frames and the main looper's clock. The high
 * score lives in WallpaperPrefs, which setUp and some tests write before the activity starts.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import valrarix._datafeed.DataFeedService;
import valrarix._syvavo.data.Billboard;

/**
 * The shoot game through GameActivity as Android runs it: created, given its window's focus and a
 * 480x800 surface, with DataFeedService bound (the feeds themselves off); the renderer draws its
 * frames on its own thread as the clock runs (StadiumActivityTest.frames).
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<GameActivity> controller;
	private ServiceController<DataFeedService> service;

	@Before
	public void setUp() {
		// commit writes before returning, so these values are in place when the activity is
		// created.
		app.getSharedPreferences("WallpaperPrefs", 0).edit().putBoolean("pref_ticker", false).putBoolean("pref_billboards", false).commit();
		service = StadiumActivityTest.bindDataFeedService();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Both rotation vector and accelerometer sensors are added so the activity finds them when
		// it asks the SensorManager.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void tearDown() {
		// controller is set by start in every test; the check keeps teardown from driving an
		// already destroyed activity through pause, stop and destroy.
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		StadiumActivityTest.frames(100);
		service.destroy();
	}

	/** Starts GameActivity as Android does, up to its first frames. */
	static ActivityController<GameActivity> start() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// Each callback the view registered on the fake holder is told surfaceCreated by hand,
		// then emitSurfaceChanged gives it the 480x800 size.
		controller.windowFocusChanged(true);
		StadiumView view = (StadiumView) controller.get().findViewById(R.id.stadium_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 800);
		StadiumActivityTest.frames(500);
		return controller;
	}

	/** The game started with the Start button and run for that long. */
	private void play(long ms) {
		// start sets the controller field, which the helpers below and tearDown read.
		controller = start();
		click(R.id.gameHudStartButton);
		StadiumActivityTest.frames(ms);
	}

	private void click(int id) {
		// performClick returns true only when the view had a click listener, so the assert catches
		// a button with none.
		assertTrue(controller.get().findViewById(id).performClick());
		StadiumActivityTest.frames(500);
	}

	/** The clock jumps past the game's end; its last frame ends it. */
	private void runOutTheClock() {
		// The looper clock jumps 61 seconds in one step; the 500 ms of frames after it let the
		// renderer reach its end frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		StadiumActivityTest.frames(500);
	}

	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	private StadiumRenderer renderer() {
		return ((StadiumView) controller.get().findViewById(R.id.stadium_view)).getRenderer();
	}

	@Test
	public void startShowsTheHudAndTheTimeRunsDown() {
		controller = start();
		View startScreen = controller.get().findViewById(R.id.gameStartScreen);
		assertTrue(controller.get().findViewById(R.id.gameHudStartButton).isEnabled());
		assertEquals(1f, startScreen.getAlpha(), 0f);
		assertEquals(View.GONE, controller.get().findViewById(R.id.gameHUD).getVisibility());

		click(R.id.gameHudStartButton);
		// Two seconds of frames after the click let the start screen fade out; the time label
		// reads minutes and seconds.
		StadiumActivityTest.frames(2000);
		assertEquals(0f, startScreen.getAlpha(), 0f);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.gameHUD).getVisibility());
		assertEquals("Score: 0", text(R.id.gameScoreTV));
		assertEquals("0:58", text(R.id.gameTimeTV));
	}

	@Test
	public void aShotThatGoesInRaisesTheScore_andShowsTheGoalBoardsForTheirTime() {
		// Facing the top goal, the ball shoots at a tap (six of its eight spots are in the goal).
		play(500);
		// lookAt turns the view toward the top goal; 2.5 s of frames let it get there before
		// facingTopGoal is checked.
		StadiumActivityTest.lookAt(0f, 33f, 1f);
		StadiumActivityTest.frames(2500);
		assertTrue(renderer().facingTopGoal);
		// Up to ten shots, stopping as soon as the score shows 1, since not every shot goes in;
		// each taps down and up at 240,700, near the bottom middle of the 480x800 surface, and
		// waits 3.1 s.
		for (int shot = 0; shot < 10 && text(R.id.gameScoreTV).equals("Score: 0"); shot++) {
			long now = SystemClock.uptimeMillis();
			controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240f, 700f, 0));
			controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240f, 700f, 0));
			StadiumActivityTest.frames(3100);
		}
		assertEquals("Score: 1", text(R.id.gameScoreTV));
		// For seven seconds from the goal (counted within the last shot's 3.1 s), then the boards as before.
		BillboardManager billboards = renderer().billboardManager;
		// Right after the goal, the left billboard shows a goal image of the common or battlemode
		// set.
		assertTrue(billboards.getBillboard(Billboard.Type.Left).getFilename().matches("billboard_(common|battlemode)_goal"));
		StadiumActivityTest.frames(7000);
		assertEquals(BillboardManager.Mode.Normal, billboards.getBillboardMode());
	}

	@Test
	public void theTimersEndShowsTheScores_aBetterOneIsKeptAsTheNewHighScore() {
		app.getSharedPreferences("WallpaperPrefs", 0).edit().putInt("pref_game_high_score", 1).commit();
		play(500);
		// Two goals, as the ball reports them.
		renderer().setPendingGoal();
		StadiumActivityTest.frames(100);
		renderer().setPendingGoal();
		runOutTheClock();

		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.gameEndScreen).getVisibility());
		assertEquals(1f, controller.get().findViewById(R.id.gameEndScreen).getAlpha(), 0f);
		// With the stored high score at 1, a final 2 beats it: the high-score view shows, the
		// standard one is INVISIBLE, and 2 is written to pref_game_high_score.
		assertEquals("Final score: 2", text(R.id.finalScoreTV));
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.scoreViewHighScore).getVisibility());
		assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.scoreViewStandard).getVisibility());
		assertEquals("New high score: 2", text(R.id.newHighScoreTextView));
		assertEquals(2, app.getSharedPreferences("WallpaperPrefs", 0).getInt("pref_game_high_score", 0));
	}

	@Test
	public void restartBeginsAgain_andItsEndShowsTheHighScoreKept() {
		app.getSharedPreferences("WallpaperPrefs", 0).edit().putInt("pref_game_high_score", 3).commit();
		play(500);
		renderer().setPendingGoal();
		runOutTheClock();
		View endScreen = controller.get().findViewById(R.id.gameEndScreen);
		// sTimeElapsed is read at the end and again after 500 ms more frames; an unchanged value
		// shows the renderer stopped advancing.
		float elapsed = renderer().time.sTimeElapsed;
		StadiumActivityTest.frames(500);
		assertEquals("rendering pauses at the end", elapsed, renderer().time.sTimeElapsed, 0f);

		click(R.id.gameHudRestartButton);
		StadiumActivityTest.frames(2000);
		assertEquals(0f, endScreen.getAlpha(), 0f);
		// The end screen counts as gone once its left edge plus translation reaches the parent's
		// width, that is, it slid fully off to the right.
		assertTrue("off the screen", endScreen.getLeft() + endScreen.getTranslationX() >= ((View) endScreen.getParent()).getWidth());
		assertEquals("Score: 0", text(R.id.gameScoreTV));
		assertEquals("0:58", text(R.id.gameTimeTV));

		runOutTheClock();
		assertEquals(1f, endScreen.getAlpha(), 0f);
		assertEquals(0f, endScreen.getTranslationX(), 0f);
		assertEquals("Final score: 0", text(R.id.finalScoreTV));
		// The final 0 is below the stored 3, so the standard score view shows 3 as kept.
		assertEquals("High score: 3", text(R.id.highScoreTV));
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.scoreViewStandard).getVisibility());
	}

	@Test
	public void quitFinishes() {
		play(500);
		runOutTheClock();
		// Reaching the end does not finish the activity; the Quit button does.
		assertFalse(controller.get().isFinishing());
		click(R.id.gameHudQuitButton);
		assertTrue(controller.get().isFinishing());
	}
}
