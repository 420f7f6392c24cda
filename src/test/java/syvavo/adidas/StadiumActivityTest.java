package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import localserver.FeedServer;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import syvavo.adidas.data.AdidasBillboard;

import valrarix._datafeed.DataFeedService;
import valrarix._engine20.RenderManager;
import valrarix._engine30.BaseRenderer;
import valrarix._syvavo.data.Billboard;
import valrarix._engine30.Vector4;

/**
 * Stadium mode through StadiumActivity as Android runs it: created, given its window's focus and a
 * 480x800 surface, with DataFeedService bound and the local feed server behind the feeds; the
 * renderer draws its frames on its own thread as the clock runs. The local clock is set (by the time
 * zone) to 12:30 unless a test sets another time.
 */
@RunWith(RobolectricTestRunner.class)
public class StadiumActivityTest {
	private static final Vector4 DAY = Vector4.fromRGB255(255, 245, 235, 255);
	private static final Vector4 NIGHT = Vector4.fromRGB255(185, 185, 255, 255);
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone timeZone = TimeZone.getDefault();
	private ActivityController<StadiumActivity> controller;
	private FeedServer server;
	private ServiceController<DataFeedService> service;

	@Before
	public void setUp() throws Exception {
		server = new FeedServer(new File(getClass().getResource("/feedserver").toURI()));
		server.start();
		System.setProperty("syvavo.feed.server", server.getUrl());
		service = bindDataFeedService();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
		setLocalTime(12 * 60 + 30);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
			frames(100);
		}
		service.destroy();
		server.stop();
		System.clearProperty("syvavo.feed.server");
		TimeZone.setDefault(timeZone);
	}

	/** DataFeedService as Android binds it: created, its binder handed to whoever binds it. */
	static ServiceController<DataFeedService> bindDataFeedService() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<DataFeedService> service = Robolectric.buildService(DataFeedService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataFeedService.class), service.get().onBind(null));
		return service;
	}

	/** Starts StadiumActivity with the intent, as Android does, up to its first frames. */
	static ActivityController<StadiumActivity> start(Intent intent) {
		ActivityController<StadiumActivity> controller = Robolectric.buildActivity(StadiumActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		StadiumView view = (StadiumView) controller.get().findViewById(R.id.stadium_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 800);
		frames(500);
		return controller;
	}

	static StadiumRenderer renderer(ActivityController<StadiumActivity> controller) {
		return ((StadiumView) controller.get().findViewById(R.id.stadium_view)).getRenderer();
	}

	/** Runs the clock on for ms, a frame period at a time, with the render thread's frames. */
	static void frames(long ms) {
		for (long t = 0; t < ms; t += 33) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().getName().equals("RendererThread") && looper.getThread().isAlive()) {
					try {
						shadowOf(looper).idle();
					} catch (IllegalStateException quitMeanwhile) {
						// The renderer's looper was shut down after its finish, while its thread still ran.
					}
				}
			}
		}
	}

	/**
	 * The local clock shows that minute of the day: the time zone is set to the offset from UTC that
	 * makes it so, and the phone is at the longitude where the sun keeps that time, on the equator.
	 */
	private void setLocalTime(int minuteOfDay) {
		int utcMinute = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
		int offset = Math.floorMod(minuteOfDay - utcMinute + 12 * 60, 24 * 60) - 12 * 60;
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLongitude(offset / 4.0);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** The rotation-vector sensor turns the phone so that the camera looks at the point. */
	static void lookAt(float x, float y, float z) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// From the camera at (0, 0, 2) to the point, turned from straight down (0, 0, -1).
		float dx = x, dy = y, dz = z - 2f;
		float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		float angle = (float) Math.acos(-dz / length);
		float axisLength = (float) Math.sqrt(dx * dx + dy * dy);
		float s = (float) Math.sin(angle / 2) / axisLength;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), new float[] { dy * s, -dx * s, 0f }).build());
	}

	private static void addRotationVectorSensor() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs frames while the feeds' retrievers work on their own threads. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			frames(33);
		}
	}

	private static void assertColor(Vector4 expected, Vector4 actual) {
		String message = "expected " + expected + " but was " + actual;
		assertTrue(message, Math.abs(expected.x - actual.x) < 0.002f && Math.abs(expected.y - actual.y) < 0.002f
				&& Math.abs(expected.z - actual.z) < 0.002f && Math.abs(expected.a - actual.a) < 0.002f);
	}

	@Test
	public void stadiumIsBuiltAndUpdatedOverFrames() throws Exception {
		controller = start(new Intent());
		StadiumRenderer renderer = renderer(controller);
		assertEquals(480, renderer.surfaceWidth());
		RenderManager rm = (RenderManager) WallpaperServiceTest.field(BaseRenderer.class, "rm").get(renderer);
		assertTrue(rm.meshManager.getMeshByName("maracana_stands") != null && rm.shaderManager.getProgram("crowd") != null
				&& rm.shaderManager.getProgram("scrolltint") != null);
		float elapsed = renderer.time.sTimeElapsed;
		frames(1000);
		assertEquals(elapsed + 1f, renderer.time.sTimeElapsed, 0.05f);
		assertColor(DAY, renderer.todColorFinal);
		assertFalse(renderer.isLightDisplayActive());
	}

	@Test
	public void timeOfDayTintsTheStadium_dayAtNoonNightAtMidnight() {
		controller = start(new Intent());
		StadiumRenderer renderer = renderer(controller);
		assertColor(DAY, renderer.todColorFinal);

		// Half past midnight; the stadium takes up place and clock again when it resumes.
		setLocalTime(30);
		controller.get().onWindowFocusChanged(false);
		controller.get().onWindowFocusChanged(true);
		frames(200);
		assertColor(NIGHT, renderer.todColorFinal);
	}

	@Test
	public void lightDisplayRunsInMinutesZeroToFour_withItsExitBoards_andFromTheExtra() {
		setLocalTime(12 * 60 + 2);
		controller = start(new Intent());
		assertTrue(renderer(controller).isLightDisplayActive());
		// Asked for with no pattern, the display picks one of its own.
		assertNotEquals(AdidasBillboard.AdidasBillboardType.None, renderer(controller).stadium.getLightDisplayPattern());
		// With the app's default boards off, the display's own boards show: those that end it.
		renderer(controller).billboardManager.setBillboardClassActive(Billboard.Class.Default, false);
		frames(100);
		assertEquals("billboard_battlemode_exit", renderer(controller).billboardManager.getBillboard(Billboard.Type.Left).getFilename());
		assertColor(new Vector4(0x88 / 255f, 0x88 / 255f, 0x88 / 255f, 1f), renderer(controller).todColorFinal);
		controller.pause().stop().destroy();

		// At half past, from the wallpaper's billboard: ten seconds into a display of five minutes.
		setLocalTime(12 * 60 + 30);
		controller = start(new Intent().putExtra(StadiumActivity.INTENT_EXTRA_LAUNCHED_FROM_WALLPAPER, true)
				.putExtra(StadiumActivity.INTENT_EXTRA_TIME_SINCE_LIGHT_DISPLAY_START, 10f));
		assertTrue(renderer(controller).isLightDisplayActive());
		assertEquals(10.5f, renderer(controller).getTimeSinceLightDisplayStarted(), 0.1f);
	}

	@Test
	public void orientationChangeTurnsTheCamera() {
		addRotationVectorSensor();
		controller = start(new Intent());
		StadiumRenderer renderer = renderer(controller);
		Vector4 point = new Vector4(-23f, 24f, 0.5f, 1f);
		renderer.cameraScene.getMatCamera().vec4Multiply(point, point);
		assertTrue("not ahead yet: " + point, Math.abs(point.x) > 1f);

		lookAt(-23f, 24f, 0.5f);
		frames(100);
		point.set(-23f, 24f, 0.5f, 1f);
		renderer.cameraScene.getMatCamera().vec4Multiply(point, point);
		assertTrue("straight ahead: " + point, Math.abs(point.x) < 0.01f && Math.abs(point.y) < 0.01f && point.z < -30f);
	}

	@Test
	public void rainAndSnowComeAndGo() {
		controller = start(new Intent());
		StadiumRenderer renderer = renderer(controller);
		assertTrue(renderer.rain.getParticleCount() > 0 && renderer.snow.getParticleCount() > 0);
		// Drops live 2 s and flakes 4.5 s, spawned every 0.05 s or so: those spawned first are gone.
		frames(8000);
		assertTrue("rain: " + renderer.rain.getParticleCount(), renderer.rain.getParticleCount() < 100);
		assertTrue("snow: " + renderer.snowTop.getParticleCount(), renderer.snowTop.getParticleCount() < 150);
	}

	@Test
	public void connectsAndTheTickerTakesPostsFromTheServer() throws Exception {
		controller = start(new Intent());
		TickerManager ticker = renderer(controller).tickerManager;
		await(() -> server.getRequests().contains("/twitter/get-user-timeline/"));
		await(() -> {
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < 20; i++) {
				texts.add(ticker.getNextTickerText());
			}
			return texts.contains("Kick-off in one hour: the ball is ready for the opening match");
		});
	}

	@Test
	public void billboardImagesAreDownloadedAndBecomeBillboards() throws Exception {
		controller = start(new Intent());
		BillboardManager billboards = renderer(controller).billboardManager;
		await(() -> server.getRequests().contains("/images/skirts.png"));
		billboards.setBillboardClassActive(Billboard.Class.Default, false);
		billboards.setBillboardClassActive(Billboard.Class.Standard, false);
		// With the app's own billboards off, the downloaded ones (class None) are what the boards show.
		await(() -> isDownloaded(billboards.getBillboard(Billboard.Type.Left))
				&& isDownloaded(billboards.getBillboard(Billboard.Type.Bottom)));

		assertEquals("adidas-Left-left.png", billboards.getBillboard(Billboard.Type.Left).getFilename());
		assertTrue(new File(app.getFilesDir(), billboards.getBillboard(Billboard.Type.Bottom).getFilename()).isFile());
		assertFalse(server.getRequests().contains("/images/other.png"));
	}

	/** A board is empty for a moment while the render thread swaps its billboard. */
	private static boolean isDownloaded(Billboard billboard) {
		return billboard != null && billboard.getBillboardClass() == Billboard.Class.None;
	}

	@Test
	public void doubleTapOnABillboardRunsItsAction() throws Exception {
		addRotationVectorSensor();
		controller = start(new Intent());
		StadiumRenderer renderer = renderer(controller);
		lookAt(-23f, 24f, 0.5f);
		frames(500);
		// The fourth left board, which launches battle mode here; where it was drawn on the screen:
		Vector4 center = (Vector4) WallpaperServiceTest.field(BillboardManager.class, "billboardLeft4Center").get(renderer.billboardManager);
		float x = (center.x + 1f) * 240f, y = (1f - center.y) * 400f;

		tap(x, y);
		frames(100);
		assertFalse(renderer.isLightDisplayActive());
		tap(x, y);
		frames(100);
		assertTrue(renderer.isLightDisplayActive());
	}

	@Test
	public void withTheTickerAndBillboardsOff_orAnotherScene_noFeedIsAsked() throws Exception {
		app.getSharedPreferences("WallpaperPrefs", 0).edit().putBoolean("pref_ticker", false).putBoolean("pref_billboards", false).commit();
		controller = start(new Intent());
		Thread.sleep(300);
		frames(300);
		controller.pause().stop().destroy();

		app.getSharedPreferences("WallpaperPrefs", 0).edit().clear().putString("pref_scene", "classic").commit();
		controller = start(new Intent());
		Thread.sleep(300);
		frames(300);
		assertEquals(new ArrayList<String>(), server.getRequests());
	}
}
