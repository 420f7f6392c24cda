/*
 * Drives the kick-ups game: the shoe carousel stored in WallpaperPrefs, the start that waits for a
 * first frame, kicks that raise the score, missed balls that cost a penalty card, the end with
 * final and high score, and tilt and shake input from the accelerometer. setUp builds the activity
 * without a surface, so tests that play call startGame, which shows it first. The helpers then
 * poll renderer fields (state, score, penalties, ball origin) between short runs of frames.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvavo.adidas.StadiumActivityTest.frames;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The kick-ups game through KickUpsActivity as Android runs it: created, given its window's focus
 * and a 480x800 surface; the game's renderer draws its frames on its own thread as the clock runs.
 */
@RunWith(RobolectricTestRunner.class)
public class KickUpsActivityTest {
	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	private ActivityController<KickUpsActivity> controller;
	private Renderer renderer;

	@Before
	public void setUp() {
		// Only an accelerometer is added, the one sensor the tilt and shake test sends events for.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", 0).edit()
				.putBoolean("pref_ticker", false).putBoolean("pref_billboards", false).commit();
		StadiumActivityTest.bindDataFeedService();
		// setup takes the activity through create and resume but gives no focus or surface, so
		// Start stays disabled until showSurface.
		controller = Robolectric.buildActivity(KickUpsActivity.class).setup();
		renderer = ((KickUpsView) view(R.id.stadium_view)).getRenderer();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		frames(100);
	}

	/** As on a device, the window gets its focus and the view its surface; the first frames follow. */
	static void showSurface(ActivityController<KickUpsActivity> controller) {
		controller.windowFocusChanged(true);
		KickUpsView view = (KickUpsView) controller.get().findViewById(R.id.stadium_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 800);
		frames(500);
	}

	private View view(int id) {
		return controller.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int image(int id) {
		// Reads back which drawable resource an ImageView was set from, through Robolectric's
		// shadow, to tell card and shoe images apart.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private void startGame() {
		showSurface(controller);
		view(R.id.gameHudStartButton).performClick();
	}

	private void tap() {
		// Down and up at the same instant and point, 240,700, near the bottom middle of the
		// 480x800 surface, make one tap.
		long now = SystemClock.uptimeMillis();
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 700, 0));
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 700, 0));
	}

	/** Taps whenever the ball comes down low, until the score is reached. */
	private void kickUpTo(int score) {
		until(() -> {
			// Taps are sent only while the ball's z is under 0.5, checked once every 33 ms of
			// frames by until.
			if (renderer.ball.origin.z < 0.5f) {
				tap();
			}
			return renderer.score >= score;
		});
		frames(100);
	}

	/** Frames until done, ten seconds at most. */
	private static void until(BooleanSupplier done) {
		// 300 rounds of 33 ms make 9.9 s; the condition is checked before each round, so a true
		// result stops at once, and one still false after the last round is left to the caller's
		// asserts.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			frames(33);
		}
	}

	private void accelerate(float x, float y, float z) {
		// Sends one accelerometer reading with x, y and z to every registered listener, as a
		// device would on movement.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void shoeCarouselCyclesAndStoresTheShoe() {
		// Red is the first shoe; Next moves to Ace, stores its lowercase id in pref_shoe and
		// updates both the start and end shoe views.
		assertEquals("Red", text(R.id.gameHudStartShoeText));
		view(R.id.gameHudStartNextShoeButton).performClick();
		assertEquals("ace", RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", 0).getString("pref_shoe", null));
		assertEquals("Ace", text(R.id.gameHudStartShoeText));
		assertEquals(R.drawable.kickups_shoe_ace, image(R.id.gameHudEndShoeDisplay));

		// Back past the first shoe to the last; the next start shows it.
		view(R.id.gameHudEndPrevShoeButton).performClick();
		view(R.id.gameHudEndPrevShoeButton).performClick();
		assertEquals("X", text(R.id.gameHudEndShoeTextShadow));
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(KickUpsActivity.class).setup();
		assertEquals(R.drawable.kickups_shoe_x, image(R.id.gameHudStartShoeDisplay));
	}

	@Test
	public void startWaitsForTheFirstFrame_thenServesTheBall() {
		// Before the surface has a frame, Start is disabled and a click leaves the renderer IDLE.
		assertFalse(view(R.id.gameHudStartButton).isEnabled());
		view(R.id.gameHudStartButton).performClick();
		assertEquals(Renderer.State.IDLE, renderer.state);

		startGame();
		assertTrue(view(R.id.gameHudStartButton).isEnabled());
		assertEquals(Renderer.State.PLAYING, renderer.state);
		// Once playing, the ball is served from above; until waits for it to drop below z 1.0,
		// with no penalty yet.
		until(() -> renderer.ball.origin.z < 1.0f);
		assertEquals(0, renderer.penalties);
		assertEquals(View.GONE, view(R.id.gameStartScreen).getVisibility());
	}

	@Test
	public void kicksKeepTheBallUpAndRaiseTheScore() {
		startGame();
		kickUpTo(6);
		assertEquals(6, renderer.score);
		assertEquals(0, renderer.penalties);
		assertEquals("Score: 6", text(R.id.gameScoreTV));
		assertTrue("up: " + renderer.ball.origin, renderer.ball.origin.z > Renderer.BALL_RADIUS);
	}

	@Test
	public void aMissedBallCostsAChanceAndShowsACard() {
		startGame();
		until(() -> renderer.penalties > 0);
		frames(100);
		assertEquals(1, renderer.penalties);
		assertEquals(Renderer.State.PLAYING, renderer.state);
		// One miss turns card 3 to its off image and leaves card 2 on, so cards go off from the
		// third down.
		assertEquals(R.drawable.red_card5_off, image(R.id.penalty_card_3));
		assertEquals(R.drawable.yellow_card5_on, image(R.id.penalty_card_2));
		assertTrue("served again: " + renderer.ball.origin, renderer.ball.origin.z > 1.0f);
	}

	@Test
	public void theLastChanceEndsTheGameWithFinalAndHighScore_sentToTheGamesService() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", 0);
		// The preset gpg_em_ace and gpg_em_x flags are the setup under which the game's end sets
		// gpg_em_messired below.
		prefs.edit().putBoolean("gpg_em_ace", true).putBoolean("gpg_em_x", true).commit();
		// Signed in through the achievements button
		view(R.id.gameHudStartAchievementsButton).performClick();
		// The count is taken after sign-in and before play, so the end can be checked to add
		// exactly one.
		int achievements = GpgHelper.getAchievements().size();
		startGame();
		kickUpTo(2);
		// After two kicks no more taps come, so misses use up the chances until the state is OVER.
		until(() -> renderer.state == Renderer.State.OVER);
		frames(100);
		assertEquals(Renderer.State.OVER, renderer.state);
		assertEquals(View.VISIBLE, view(R.id.gameEndScreen).getVisibility());
		assertEquals(R.drawable.yellow_card5_off, image(R.id.penalty_card_1));
		assertEquals("Final score: 2", text(R.id.finalScoreTV));
		assertEquals("New high score: 2", text(R.id.newHighScoreTextView));
		assertEquals(View.VISIBLE, view(R.id.scoreSummaryHighScore).getVisibility());
		assertTrue(GpgHelper.getScores().get(GpgHelper.getScores().size() - 1).endsWith(" 2"));
		// The last shoe played earns the all-shoes achievement (too few kicks for the others).
		assertTrue(prefs.getBoolean("gpg_em_messired", false));
		assertEquals(achievements + 1, GpgHelper.getAchievements().size());

		// A lower score next time: the high score stays, kept for later games.
		view(R.id.gameHudRestartButton).performClick();
		// Restart begins a new game at once; with no taps it ends at 0, below the stored 2.
		frames(100);
		until(() -> renderer.state == Renderer.State.OVER);
		frames(100);
		assertEquals("Final score: 0", text(R.id.finalScoreTV));
		assertEquals("High score: 2", text(R.id.highScoreTV));
		assertEquals(View.VISIBLE, view(R.id.scoreSummaryStandard).getVisibility());
		assertEquals(2, prefs.getInt("kickups_high_score", 0));
	}

	@Test
	public void tiltPushesTheBallSideways_andAShakeKicksIt() {
		startGame();
		// Held upright, leaning right
		accelerate(-5f, 8f, 0f);
		until(() -> renderer.ball.origin.z < 0.6f);
		assertTrue("pushed right: " + renderer.ball.origin, renderer.ball.origin.x > 0.02f);
		// A z reading of 25 is taken as a shake that kicks; the score is checked right away, with
		// no frames between.
		accelerate(0f, 0f, 25f);
		assertEquals(1, renderer.score);
	}
}
