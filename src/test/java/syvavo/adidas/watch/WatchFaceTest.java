/*
 * Runs the watch face, the watch's services and the phone's services in one process, with the
 * weather feed served by the local feed server. setUp starts the server and DataFeedService and
 * creates the phone's listener service. runServices then acts for Android: it creates each service
 * named by a started-service intent once and passes it onStartCommand. waitFor repeats runServices
 * while polling a condition, and running reads the face's published running flag from the data
 * items.
 */
package syvavo.adidas.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import syvavo.adidas.R;
import valrarix._datafeed.DataFeedService;

/**
 * The watch face and its services on the watch (WatchFaceService, WearableService) and on the phone
 * (WearableDeviceListenerService, WearableDataService, WatchFaceSettings), joined by the data layer
 * stand-in, with the weather feed from the local feed server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Service controllers keyed by class name, in creation order; runServices adds to the map and
	 * tearDown destroys them in that order.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private FeedServer server;
	private ServiceController<DataFeedService> feeds;
	private ServiceController<WatchFaceService> face;
	private WatchFaceEngine engine;

	@Before
	public void setUp() throws Exception {
		server = new FeedServer(new File(getClass().getResource("/feedserver").toURI()));
		server.start();
		System.setProperty("syvavo.feed.server", server.getUrl());
		feeds = Robolectric.buildService(DataFeedService.class).create();
		// The created DataFeedService's binder is registered for its component, so any service
		// that binds to it reaches this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataFeedService.class), feeds.get().onBind(null));
		// Play services binds the phone's listener service
		services.put(WearableDeviceListenerService.class.getName(), Robolectric.buildService(WearableDeviceListenerService.class).create());
	}

	@After
	public void tearDown() throws Exception {
		// face is null when the test never started it or stopped it itself; the engine is
		// destroyed before its service.
		if (face != null) {
			engine.onDestroy();
			face.destroy();
			// the stop reaches WearableService: the face is published as stopped
			waitFor(() -> Boolean.FALSE.equals(running()));
		}
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		// Drops any started-service intents that runServices never handled.
		shadowOf(app).clearStartedServices();
		feeds.destroy();
		server.stop();
		System.clearProperty("syvavo.feed.server");
	}

	@Test
	public void startingAndStoppingTheFaceIsPublished() throws Exception {
		startFace();
		waitFor(() -> Boolean.TRUE.equals(running()));

		engine.onDestroy();
		face.destroy();
		face = null;
		waitFor(() -> Boolean.FALSE.equals(running()));
	}

	@Test
	public void weatherFromTheFeedServerReachesTheFace() throws Exception {
		startFace();
		SharedPreferences prefs = app.getSharedPreferences("WatchPrefs", Context.MODE_PRIVATE);
		waitFor(() -> prefs.contains("weather_data_condition"));
		// runServices runs once more to handle starts still queued when the condition came true,
		// before the values and the screen are read.
		runServices();

		// weather.json: rain, 59 °F, 15 °C
		assertEquals("rain", prefs.getString("weather_data_condition", null));
		assertEquals(59, prefs.getInt("weather_data_temperaturef", 0));
		assertEquals(15, prefs.getInt("weather_data_temperaturec", 0));
		assertEquals("59°F", engine.renderer.temperature);
		// The rain icon's top-left pixel is compared with the face at 10 px left of centre and 65
		// % of its height; on the 320x320 face that is pixel (150, 208).
		int rain = BitmapFactory.decodeResource(app.getResources(), R.drawable.weather_condition_rain).getPixel(0, 0);
		Bitmap shown = engine.renderer.getScreenshot();
		assertEquals(rain, shown.getPixel(shown.getWidth() / 2 - 10, (int) (shown.getHeight() * 0.65f)));
	}

	@Test
	public void theWatchAnswersTheSettingsScreensStatusRequest() throws Exception {
		// Play services binds the watch's listener service; the watch runs the face
		services.put(WearableService.class.getName(), Robolectric.buildService(WearableService.class).create());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, WatchFaceService.class);
		// A running-services query now returns a single entry, WatchFaceService.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		// Opening the settings screen starts the exchange, and waitFor keeps running the started
		// services until the flag reads true.
		Robolectric.buildActivity(WatchFaceSettings.class).setup();
		waitFor(() -> Boolean.TRUE.equals(running()));
	}

	private void startFace() throws Exception {
		face = Robolectric.buildService(WatchFaceService.class).create();
		engine = startFace(face.get());
	}

	/** The face as the watch shows it: the service's engine on a 320x320 surface, visible. */
	public static WatchFaceEngine startFace(WatchFaceService service) throws Exception {
		WatchFaceEngine engine = (WatchFaceEngine) service.onCreateEngine();
		// Robolectric can't attach an engine at sdk 35: a bare attachment record ("not a preview")
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Field attachment = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
		attachment.setAccessible(true);
		// allocateInstance creates the wrapper without running a constructor; it is set on the
		// private field that WallpaperService.Engine declares.
		attachment.set(engine, unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// The face is given a square 320x320 surface before it is made visible.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 320);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The face's running state, as the watch published it. */
	private static Boolean running() {
		// A new client each call, connected and queried with await, which waits for the result.
		// null means no item has that path yet, which is why callers compare with Boolean.TRUE or
		// Boolean.FALSE.
		GoogleApiClient client = new GoogleApiClient(RuntimeEnvironment.getApplication());
		client.connect();
		for (DataItem item : Wearable.DataApi.getDataItems(client).await()) {
			if (item.getUri().getPath().equals("/adidas_watch_face_running")) {
				return DataMapItem.fromDataItem(item).getDataMap().getBoolean("running");
			}
		}
		return null;
	}

	/** Runs the services started, as Android does, and the main thread, until the condition holds. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so no services run if it already holds; the deadline is
		// 10 s on the wall clock.
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			runServices();
			Thread.sleep(10);
		}
	}

	private void runServices() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Started-service intents are taken one at a time until none are left; a service is built
		// only on its first intent, every start uses startId 1, and the looper is drained after
		// each start so its posted work runs before the next intent.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			}
			services.get(name).get().onStartCommand(intent, 0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
