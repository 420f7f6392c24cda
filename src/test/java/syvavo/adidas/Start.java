package syvavo.adidas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import syvavo.adidas.watch.WatchFaceEngine;
import syvavo.adidas.watch.WatchFaceService;
import syvavo.adidas.watch.WatchFaceTest;
import syvavo.adidas.watch.WearableDeviceListenerService;
import valrarix._datafeed.DataFeedService;

/**
 * Runs the component named by -Dstart.component in Robolectric as Android would, clicks the views named
 * by -Dstart.clicks (id names, one per argument of ./start), prints the texts it shows and writes a PNG of
 * its window under target/; -Dstart.server=CLASS first runs CLASS.startForRun(), a local stand-in server.
 * Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		if (System.getProperty("start.server") != null) {
			// -Dstart.server=CLASS: a local stand-in server that points the app at itself first
			Class.forName(System.getProperty("start.server")).getMethod("startForRun").invoke(null);
		}
		Class<?> component = Class.forName(System.getProperty("start.component"));
		if (component == WallpaperService.class) {
			startWallpaper();
			return;
		}
		if (component == WatchFaceService.class) {
			startWatchFace();
			return;
		}
		if (component == StadiumActivity.class) {
			startStadium();
			return;
		}
		// ./start joins its arguments with the unit separator, which no argument holds.
		String[] clicks = System.getProperty("start.clicks", "").split("\u001f");
		if (component == GameActivity.class) {
			startGame(clicks);
			return;
		}
		if (component == KickUpsActivity.class) {
			startKickUps(clicks);
			return;
		}
		if (AppWidgetProvider.class.isAssignableFrom(component)) {
			startWidget(component);
			return;
		}
		if (BroadcastReceiver.class.isAssignableFrom(component)) {
			receive(component, clicks);
			return;
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(component.asSubclass(Activity.class)).create();
		loadPages(controller.get().getWindow().getDecorView());
		Activity activity = controller.start().postCreate(null).resume().visible().get();
		idle();
		for (String id : clicks) {
			if (id.isEmpty()) {
				continue;
			}
			View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
			System.out.println("click: " + id + (view != null && view.performClick() ? "" : " (not clickable)"));
			idle();
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("started: " + next);
		}
		System.out.println("finishing: " + activity.isFinishing());
		System.out.println("png: " + writePng(root, component.getSimpleName(), 480, 800));
	}

	/**
	 * A home-screen widget: widget 1 is added and its provider gets APPWIDGET_UPDATE; the services it
	 * starts run as Android runs them, with the data feed service bound, for three minutes of redraws
	 * (weather arrives at the first). Prints what the widget's images show and writes a PNG of it.
	 */
	private static void startWidget(Class<?> provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataFeedService.class),
				Robolectric.buildService(DataFeedService.class).create().get().onBind(null));
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, provider));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		Map<String, Service> services = new HashMap<String, Service>();
		for (int minute = 0; minute < 3; minute++) {
			idle();
			runStartedServices(app, services);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		}
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1);
		printImages(widget);
		System.out.println("png: " + writePng(widget, provider.getSimpleName(), 480, 240));
	}

	/** Runs each service started since, as Android does. */
	private static void runStartedServices(Application app, Map<String, Service> services) throws Exception {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (!name.equals(DataFeedService.class.getName())) {
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
				}
				services.get(name).onStartCommand(intent, 0, 1);
			}
		}
	}

	/**
	 * The watch face: its service and engine on a 320x320 surface, shown, with the phone's listener
	 * service as Play services binds it and the data feed service bound; the services it starts run as
	 * Android runs them for two seconds. Prints the weather the watch stored and writes a PNG of the face.
	 */
	private static void startWatchFace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataFeedService.class),
				Robolectric.buildService(DataFeedService.class).create().get().onBind(null));
		Robolectric.buildService(WearableDeviceListenerService.class).create();
		WatchFaceEngine engine = WatchFaceTest.startFace(Robolectric.buildService(WatchFaceService.class).create().get());
		Map<String, Service> services = new HashMap<String, Service>();
		for (int i = 0; i < 4; i++) {
			idle();
			runStartedServices(app, services);
		}
		SharedPreferences prefs = app.getSharedPreferences("WatchPrefs", Context.MODE_PRIVATE);
		for (String key : new String[] { "weather_data_condition", "weather_data_temperaturef", "weather_data_temperaturec" }) {
			System.out.println(key + ": " + prefs.getAll().get(key));
		}
		File file = new File("target", "WatchFaceService.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			engine.renderer.getScreenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + file);
	}

	/** Each image by its view's id: the drawable resource it shows, or the size of its bitmap. */
	private static void printImages(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int resource = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + (resource > 0
					? view.getResources().getResourceEntryName(resource) : "bitmap " + ((ImageView) view).getDrawable().getIntrinsicWidth()
					+ "x" + ((ImageView) view).getDrawable().getIntrinsicHeight()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printImages(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * The live wallpaper: its service created, its engine on a 480x800 surface and visible, one second of
	 * frames; prints what it shows. GL draws nothing here, so there is no PNG.
	 */
	private static void startWallpaper() throws Exception {
		IsolatedRenderer renderer = WallpaperServiceTest.startEngine(Robolectric.setupService(WallpaperService.class)).renderer;
		WallpaperServiceTest.run(1000);
		System.out.println("surface: " + renderer.surfaceWidth() + "x" + renderer.surfaceHeight());
		for (String name : new String[] { "prefTeam", "currentFieldTexture", "nextFieldTexture", "prefLines" }) {
			System.out.println(name + ": " + WallpaperServiceTest.field(IsolatedRenderer.class, name).get(renderer));
		}
		for (int i = 0; i < renderer._thingManager.count(); i++) {
			System.out.println("ball " + i + ": " + renderer._thingManager.get(i).origin);
		}
	}

	/**
	 * Stadium mode: the activity on a 480x800 surface, with DataFeedService bound; three seconds of
	 * frames, then what they made of the scene, the ticker and the billboards. GL draws nothing here,
	 * so there is no PNG.
	 */
	private static void startStadium() throws Exception {
		StadiumActivityTest.bindDataFeedService();
		StadiumRenderer renderer = StadiumActivityTest.renderer(StadiumActivityTest.start(new Intent()));
		for (int i = 0; i < 3; i++) {
			StadiumActivityTest.frames(1000);
			idle();
		}
		System.out.println("surface: " + renderer.surfaceWidth() + "x" + renderer.surfaceHeight() + ", "
				+ renderer.time.sTimeElapsed + " s of frames");
		System.out.println("time-of-day tint: " + renderer.todColorFinal + ", light display: " + renderer.isLightDisplayActive());
		System.out.println("camera: " + java.util.Arrays.toString(renderer.cameraScene.getMatCamera()._m));
		System.out.println("ticker: " + WallpaperServiceTest.field(TickerManager.class, "pendingTickerTextUpdateString").get(renderer.tickerManager));
		for (int i = 0; i < 4; i++) {
			System.out.println("ticker next: " + renderer.tickerManager.getNextTickerText());
		}
		for (String file : RuntimeEnvironment.getApplication().getFilesDir().list()) {
			System.out.println("downloaded: " + file);
		}
		for (valrarix._syvavo.data.Billboard.Type type : valrarix._syvavo.data.Billboard.Type.values()) {
			valrarix._syvavo.data.Billboard billboard = renderer.billboardManager.getBillboard(type);
			if (billboard != null) {
				System.out.println("billboard " + type + ": " + billboard.getFilename() + " (" + billboard.getBillboardClass() + ")");
			}
		}
	}

	/**
	 * The shoot game, as stadium mode runs: on a 480x800 surface, with DataFeedService bound; after each
	 * click, two seconds of frames. Prints the texts it shows and writes a PNG of its window (over the
	 * stadium, which GL leaves blank).
	 */
	private static void startGame(String[] clicks) throws Exception {
		StadiumActivityTest.bindDataFeedService();
		Activity activity = GameActivityTest.start().get();
		for (String id : clicks) {
			if (!id.isEmpty()) {
				View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
				System.out.println("click: " + id + (view != null && view.performClick() ? "" : " (not clickable)"));
				StadiumActivityTest.frames(2000);
			}
		}
		printTexts(activity.getWindow().getDecorView());
		System.out.println("png: " + writePng(activity.getWindow().getDecorView(), "GameActivity", 480, 800));
	}

	/**
	 * Kick-ups: the activity on a 480x800 surface, the views named clicked in turn with a second of
	 * frames after each, then five seconds of frames (a game left alone ends); prints the game's state,
	 * the games service's screens shown, the texts shown and writes a PNG of the window (the game's
	 * own frames are GL's, not in it).
	 */
	private static void startKickUps(String[] clicks) throws Exception {
		StadiumActivityTest.bindDataFeedService();
		ActivityController<KickUpsActivity> controller = Robolectric.buildActivity(KickUpsActivity.class).setup();
		KickUpsActivityTest.showSurface(controller);
		for (String id : clicks) {
			if (!id.isEmpty()) {
				View view = controller.get().findViewById(controller.get().getResources().getIdentifier(id, "id", controller.get().getPackageName()));
				System.out.println("click: " + id + (view != null && view.performClick() ? "" : " (not clickable)"));
				StadiumActivityTest.frames(1000);
			}
		}
		StadiumActivityTest.frames(5000);
		Renderer renderer = ((KickUpsView) controller.get().findViewById(R.id.stadium_view)).getRenderer();
		System.out.println("game: " + renderer.state + ", score " + renderer.score + ", chances left "
				+ (Renderer.CHANCES - renderer.penalties) + ", high score " + renderer.highScore + ", ball at " + renderer.ball.origin);
		for (String screen : GpgHelper.getScreens()) {
			System.out.println("games service shows: " + screen);
		}
		View root = controller.get().getWindow().getDecorView();
		printTexts(root);
		System.out.println("png: " + writePng(root, "KickUpsActivity", 480, 800));
	}

	/** A receiver gets the broadcast named by the first argument, with key=value extras from the rest. */
	private static void receive(Class<?> component, String[] args) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(args[0]).setClassName(app, component.getName());
		for (int i = 1; i < args.length; i++) {
			String[] extra = args[i].split("=", 2);
			intent.putExtra(extra[0], extra.length > 1 ? extra[1] : "");
		}
		app.sendBroadcast(intent);
		idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification shown : shadowOf(notifications).getAllNotifications()) {
			System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("started: " + next);
		}
	}

	private static void idle() throws InterruptedException {
		// Work started off the main thread (AsyncTask, local servers) gets a moment to post back, and
		// the clock moves on so that animations such as a pager's scroll end.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The pages of its web views load as a device's renderer would load them. */
	private static void loadPages(View view) {
		if (view instanceof WebView) {
			shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				loadPages(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof WebView) {
			System.out.println("web page: " + (shadowOf((WebView) view).getLastLoadData() != null
					? shadowOf((WebView) view).getLastLoadData().data
					: shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
					? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : shadowOf((WebView) view).getLastLoadedUrl()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static File writePng(View root, String name, int width, int height) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
