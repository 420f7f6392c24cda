/*
 * Runs the wallpaper service's engine under Robolectric and checks how its renderer reacts to what
 * Android sends: accelerometer readings, touches, launcher page offsets, visibility changes and
 * changed shared preferences. startEngine makes the engine and calls its callbacks in attach
 * order, and run advances the main looper's clock so the render loop produces frames. Each test
 * then reads the ball's position, the camera matrix or private renderer fields through field.
 * startEngine, field and run are package-visible because the settings test reuses them.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import valrarix._engine20.BaseWallpaperService;
import valrarix._engine20.RenderManager;
import valrarix._engine30.AppContext;
import valrarix._engine30.Matrix4;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector4;

/**
 * The live wallpaper through its service and engine, as Android drives them: created, given a 480x800
 * surface, made visible; frames come from the engine's render loop as the main looper's clock runs.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
	private SensorManager sensors;
	private BaseWallpaperService<IsolatedRenderer>.BaseWallpaperEngine engine;
	private IsolatedRenderer renderer;

	@Before
	public void startEngine() throws Exception {
		// The field is static and so outlives any single renderer; it is set before the engine is
		// made so each test starts from the same value rather than from whatever an earlier test
		// left.
		IsolatedRenderer.centerDriftMultiplier = 0f;
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the engine starts, so the engine can register for it
		// and getDefaultSensor in the tilt test finds the same sensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		engine = startEngine(Robolectric.setupService(WallpaperService.class));
		renderer = engine.renderer;
	}

	/**
	 * Makes the service's engine and takes it through what Android calls on attaching it. Robolectric
	 * can't attach an engine at sdk 35 (its WallpaperManager shadow fails), so the engine gets a bare
	 * attachment record, which says "not a preview".
	 */
	@SuppressWarnings("unchecked")
	static <R extends valrarix._engine30.BaseRenderer> BaseWallpaperService<R>.BaseWallpaperEngine startEngine(
			BaseWallpaperService<R> service) throws Exception {
		BaseWallpaperService<R>.BaseWallpaperEngine engine = (BaseWallpaperService<R>.BaseWallpaperEngine) service.onCreateEngine();
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance builds the wrapper object without running any constructor, so every
		// field of the record keeps its default value.
		Object attachment = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		field(Engine.class, "mIWallpaperEngine").set(engine, attachment);
		// Create, surface created, surface changed, then visible: the 480x800 size passed here is
		// what renderer.surfaceWidth and surfaceHeight report in the first test.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * getDeclaredField searches only the given class, not its superclasses, so callers must name
	 * the class that actually declares the field.
	 */
	static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * idleFor advances the main looper's clock by ms and runs every task that falls due within it,
	 * which is how render-loop frames happen in these tests.
	 */
	static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Thing ball(int index) {
		return renderer._thingManager.get(index);
	}

	/**
	 * rm is declared on BaseRenderer, not on IsolatedRenderer, so field is given that class.
	 */
	private RenderManager rm() throws Exception {
		return (RenderManager) field(valrarix._engine30.BaseRenderer.class, "rm").get(renderer);
	}

	/**
	 * One pointer, meta state 0, with the current uptime as both down time and event time.
	 */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void engineIsCreatedOnItsSurfaceWithTheDefaultTeamAndOneBall() throws Exception {
		assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
		assertEquals(480, renderer.surfaceWidth());
		assertEquals(800, renderer.surfaceHeight());
		assertEquals(1, renderer._thingManager.count());
		assertEquals("bg_croatia", field(IsolatedRenderer.class, "currentFieldTexture").get(renderer));
		assertTrue(rm().shaderManager.getProgram("ball") != null && rm().meshManager.getMeshByName("court_mesh") != null);
	}

	@Test
	public void renderLoopDropsTheBallAndTiltDriftsIt_whileVisible() {
		// The ball starts at z 2.0; after 500 ms of frames with no tilt it must be below 1.5 while
		// x stays at 0.
		assertEquals(2.0f, ball(0).origin.z, 0.01f);
		run(500);
		float z = ball(0).origin.z;
		assertTrue("falls: " + z, z < 1.5f);
		assertEquals(0f, ball(0).origin.x, 0.0001f);

		// Phone tilted to the left, lying nearly flat: the ball rolls to +x.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { -5f, -1f, 9f }).build());
		run(500);
		// Both axes move: with readings of -5 on x and -1 on y, the ball must pass 0.2 on x and
		// 0.5 on y within 500 ms.
		assertTrue("drifts: " + ball(0).origin, ball(0).origin.x > 0.2f && ball(0).origin.y > 0.5f);

		// Once the engine is invisible no more frames run, so 500 further ms must leave x exactly
		// unchanged, with a tolerance of 0.
		engine.onVisibilityChanged(false);
		float x = ball(0).origin.x;
		run(500);
		assertEquals(x, ball(0).origin.x, 0f);
	}

	@Test
	public void dragKicksTheBallAwayAndTapBouncesIt() throws Exception {
		// 5000 ms of frames let the ball fall and settle; it then rests at z about 0.135.
		run(5000); // the ball comes to rest on the pitch
		Thing ball = ball(0);
		assertEquals(0.135f, ball.origin.z, 0.01f);

		Matrix4 viewProj = new Matrix4();
		Matrix4.matrixMultiply(viewProj, rm().matProject, rm().matCamera);
		Vector4 onScreen = new Vector4(ball.origin.x, ball.origin.y, ball.origin.z, 1f);
		viewProj.vec4Multiply(onScreen, onScreen);
		// Clip coordinates are divided by the w component (a) and mapped to pixels: x from -1..1
		// to 0..480 by (x + 1) * 240, and y flipped so that +1 is the top, (1 - y) * 400 over
		// 0..800. For example, normalized (0, 0) lands at (240, 400), the screen centre.
		float x = (onScreen.x / onScreen.a + 1f) * 240f;
		float y = (1f - onScreen.y / onScreen.a) * 400f;
		// A move without a preceding down, 20 px below the ball on screen; within 200 ms the ball
		// must pass y 0.7 while x stays within 0.01 of 0.
		touch(MotionEvent.ACTION_MOVE, x, y + 20f); // just below the ball
		run(200);
		assertTrue("kicked up the screen: " + ball.origin, ball.origin.y > 0.7f && Math.abs(ball.origin.x) < 0.01f);

		// A down far from the ball, at (10, 10), still bounces it, lifting z above 0.3 within 200
		// ms.
		touch(MotionEvent.ACTION_DOWN, 10f, 10f);
		run(200);
		assertTrue("bounced: " + ball.origin, ball.origin.z > 0.3f);
	}

	@Test
	public void launcherScrollPansTheCamera() throws Exception {
		run(100);
		assertEquals(0f, rm().matCamera._m[12], 0.001f);
		// Offsets as a launcher passes them: x offset 1 with a step of 0.25, so the last of five
		// pages, and x pixels -480, one screen width.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -480, 0);
		// 3000 ms of frames give the camera time to finish panning to its new position.
		run(3000);
		// The view matrix moves the world by -eye.x: the camera is now at x = 0.5.
		assertEquals(-0.5f, rm().matCamera._m[12], 0.01f);
	}

	@Test
	public void changedBallCountAndTeamAreTakenUp() throws Exception {
		// commit writes synchronously, so both values are stored before the engine runs its next
		// frames.
		RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).edit()
				.putString("pref_numballs", "3").putString("pref_team", "spain").commit();
		// 100 ms of frames are enough for the running renderer to take up the new ball count and
		// the new team's field texture.
		run(100);
		assertEquals(3, renderer._thingManager.count());
		assertEquals("bg_spain", field(IsolatedRenderer.class, "currentFieldTexture").get(renderer));
	}
}
