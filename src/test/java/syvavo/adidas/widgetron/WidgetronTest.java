/*
 * Drives the home-screen widget end to end under Robolectric with native graphics, so bitmaps are
 * really drawn and their pixels can be counted. Each test binds a widget id in the shadow
 * AppWidgetManager and broadcasts APPWIDGET_UPDATE to the provider. runServices then hands every
 * intent the provider started to a single WidgetronService controller. Assertions read back the
 * views the shadow manager inflates, either by the resource a drawable came from or by counting
 * its pixels. setUp has to run first: it starts a FeedServer over the /feedserver test resource
 * and makes DataFeedService the target of bindService calls, and tearDown takes these down in
 * reverse.
 */
package syvavo.adidas.widgetron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowDialog;

import syvavo.adidas.R;
import syvavo.adidas.data.BattleModeState;
import valrarix._datafeed.DataFeedService;
import valrarix._syvavo.tracking.Tracking;

/**
 * The widget as the home screen runs it: APPWIDGET_UPDATE to WidgetronProvider, which starts
 * WidgetronService; the configure screen; taps; weather from the local feed server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetronTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The widget's settings live in this file, keyed by widget id, as in "pref_widgetron_team_7"
	 * for widget 7.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	private FeedServer server;
	private ServiceController<DataFeedService> feeds;
	/**
	 * Stays null until runServices sees the first WidgetronService intent, then serves every later
	 * intent, as one running service would.
	 */
	private ServiceController<WidgetronService> service;

	@Before
	public void setUp() throws Exception {
		server = new FeedServer(new File(getClass().getResource("/feedserver").toURI()));
		server.start();
		// The app finds the feed server through this property, and tearDown clears it so it does
		// not reach other test classes.
		System.setProperty("syvavo.feed.server", server.getUrl());
		feeds = Robolectric.buildService(DataFeedService.class).create();
		// Without this, Robolectric gives no binder when the app binds DataFeedService; now every
		// bind to that component gets the created service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataFeedService.class), feeds.get().onBind(null));
	}

	@After
	public void tearDown() {
		// The widget service goes down and the looper is drained before the feed service and
		// server stop, so work posted while it shuts down still finds them.
		service.destroy();
		idle();
		feeds.destroy();
		server.stop();
		System.clearProperty("syvavo.feed.server");
	}

	@Test
	public void addingAWidgetDrawsClockDateAndTeam() {
		// The key's suffix 7 matches the widget id added on the next line.
		prefs.edit().putString("pref_widgetron_team_7", "spain").commit();
		View widget = addWidget(7);

		assertEquals(R.drawable.widgetron_spain, resource(widget, R.id.widgetron_background));
		assertEquals(R.drawable.widget_icon_spain, resource(widget, R.id.widgetron_teamicon_click));
		// A count above zero only proves something was drawn into the clock and date bitmaps, not
		// what they read.
		assertTrue(inked(image(widget, R.id.widgetron_clock)) > 0);
		assertTrue(inked(image(widget, R.id.widgetron_date)) > 0);
		assertTrue(app.getSharedPreferences(Tracking.TRACKING_PREFS_NAME, 0).getBoolean(Tracking.PREF_TRACK_FIRST_WIDGET_RUN, false));
	}

	@Test
	public void weatherFromTheServerShowsItsIconAndTemperatureInTheChosenUnit() throws Exception {
		// Only widget 8 is switched to Fahrenheit; widget 7 has no key and keeps its default.
		prefs.edit().putBoolean("pref_widgetron_usecelsius_8", false).commit();
		View celsius = addWidget(7);
		View fahrenheit = addWidget(8);
		// The weather arrives off the main thread, so the loop polls every 10 ms and idles the
		// looper to run whatever was posted, failing with "no weather" after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; service.get().getWeather() == null;) {
			assertTrue("no weather", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
		// the next minute's redraw
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		// weather.json says rain (no night icon): its placeholder is a 116-pixel square
		assertEquals(116 * 116, inked(image(celsius, R.id.widgetron_weather_condition)));
		Bitmap temperature = image(celsius, R.id.widgetron_weather_temp);
		assertTrue(inked(temperature) > 0);
		// The same weather in two units must draw different temperature bitmaps.
		assertFalse(temperature.sameAs(image(fahrenheit, R.id.widgetron_weather_temp)));
	}

	@Test
	public void configureScreenChoicesMakeTheWidget() {
		// Widget 8 has no settings, so its clock is the default one for comparison at the same
		// minute.
		View plain = addWidget(8);
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, WidgetronProvider.class));
		// as the home screen opens it for a new widget
		Activity screen = Robolectric.buildActivity(WidgetronConfigurationActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		ListView settings = screen.findViewById(android.R.id.list);
		settings.performItemClick(null, 1, 1); // the team, under its label
		// The team chooser dialog puts its list first inside its custom view.
		ListView teams = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
		teams.performItemClick(null, 30, 30);
		((CheckBoxPreference) ((WidgetronConfigurationActivity) screen).findPreference("pref_widgetron_24hour")).setChecked(true);
		screen.findViewById(R.id.baseappwidget_configurationactivity_ok_button).performClick();
		// The OK button makes the widget update start the service, which runs only here.
		runServices();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("spain", prefs.getString("pref_widgetron_team_7", null));
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(7);
		assertEquals(R.drawable.widgetron_spain, resource(widget, R.id.widgetron_background));
		// 24-hour and 12-hour clocks at the same minute
		assertFalse(image(widget, R.id.widgetron_clock).sameAs(image(plain, R.id.widgetron_clock)));
	}

	@Test
	public void teamIconAndClockTapsSendTheirIntents() {
		IntentFilter alarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
		// Without the default category the clock tap's intent would not match the fake clock
		// activity registered below, and it would not resolve.
		alarms.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName clockApp = new ComponentName("clock.example", "clock.example.Alarms");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(clockApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(clockApp, alarms);
		View widget = addWidget(7);

		tap(widget, R.id.widgetron_teamicon_click);
		Intent configure = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetronConfigurationActivity.class.getName(), configure.getComponent().getClassName());
		assertEquals(7, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// No team is set for widget 7, so the configure intent carries the default team, "adidas".
		assertEquals("adidas", configure.getStringExtra(WidgetronProvider.EXTRA_WIDGETRON_TEAM));
		tap(widget, R.id.widgetron_clock);
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

		// a double tap is no single tap
		widget.findViewById(R.id.widgetron_teamicon_click).performClick();
		// The untracked click above and this one both reach the service inside its wait, so it
		// counts them as a double tap.
		tap(widget, R.id.widgetron_teamicon_click);
		// Neither the configure screen nor the alarms screen may start.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void battleModeStateChangesTheBackground() {
		View widget = addWidget(7);

		battleMode(true, "Predator");
		assertEquals(R.drawable.widgetron_battlemode_predator, resource(widget, R.id.widgetron_background));
		assertEquals(R.drawable.icon_adidas_alpha, resource(widget, R.id.widgetron_teamicon_click));
		battleMode(false, null);
		// When battle mode ends, widget 7, which has no team setting, goes back to the default
		// background.
		assertEquals(R.drawable.widgetron_adidas, resource(widget, R.id.widgetron_background));
	}

	/** The home screen adds the widget and sends its provider APPWIDGET_UPDATE; no light display. */
	private View addWidget(int id) {
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, WidgetronProvider.class));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetronProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		runServices();
		// Sending an inactive state gives every test the same starting point.
		battleMode(false, null);
		// Tests keep this View and read it again after later broadcasts, so it must show the
		// updates applied afterwards.
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	/** The stadium's light display state, as its broadcast brings it. */
	private void battleMode(boolean active, String pattern) {
		app.sendBroadcast(new Intent(BattleModeState.ACTION_STATE_CHANGED)
				.putExtra(BattleModeState.EXTRA_IS_ACTIVE, active).putExtra(BattleModeState.EXTRA_PATTERN_TYPE, pattern));
		runServices();
	}

	/** A single tap: the click reaches the service, which waits for a second one in vain. */
	private void tap(View widget, int id) {
		widget.findViewById(id).performClick();
		runServices();
		// Advances the looper's clock a second so the delayed single-tap handling runs and starts
		// its activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the widget service with each intent it was started with, as Android does. */
	private void runServices() {
		idle();
		// Drains every started-service intent; the loop drops those for other services.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent().getClassName().equals(WidgetronService.class.getName())) {
				if (service == null) {
					service = Robolectric.buildService(WidgetronService.class, intent).create();
				}
				// Every intent, including the one the controller was built with, is delivered with
				// flags 0 and start id 1.
				service.get().onStartCommand(intent, 0, 1);
				idle();
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap image(View widget, int id) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
	}

	private static int resource(View widget, int id) {
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The pixels drawn on. */
	private static int inked(Bitmap bitmap) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// The unsigned shift leaves the alpha byte, so any pixel that is not fully
				// transparent counts: 0x00FFFFFF adds 0 and 0x01000000 adds 1, and a fully opaque
				// 116-pixel square gives 13456.
				count += bitmap.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
			}
		}
		return count;
	}
}
