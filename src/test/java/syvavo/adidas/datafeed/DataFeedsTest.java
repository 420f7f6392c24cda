/*
 * Runs feeds 1, 2 and 3 end to end against a local FeedServer that serves the /feedserver test
 * resources, with DataFeedService created and bound in the same process. A single Listener records
 * the last value each callback delivers, and each test subscribes through subscribe so that
 * tearDown can undo it. Retrievers finish on background threads, so await polls a condition while
 * draining the main looper for up to 10 s, and timed refetches are brought about by advancing the
 * looper's clock past their interval.
 */
package syvavo.adidas.datafeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import valrarix._datafeed.DataFeedService;
import valrarix._syvavo.data.Billboard;
import valrarix._syvavo.data.TwitterPost;
import valrarix._syvavo.data.Weather;
import valrarix._syvavo.datafeed.BillboardImageDataFeedListener;
import valrarix._syvavo.datafeed.BillboardImageDataParser;
import valrarix._syvavo.datafeed.DataFeed;
import valrarix._syvavo.datafeed.TwitterDataFeedListener;
import valrarix._syvavo.datafeed.WeatherDataFeedListener;
import valrarix._syvavo.datafeed.WeatherDataParser;
import valrarix._syvavo.datafeed.WeatherDataRetriever;

/**
 * Feeds 1, 2 and 3 through DataFeed and DataFeedService, from the local feed server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFeedsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Listener listener = new Listener();
	/**
	 * Pairs of feed id and feed info, one per subscribe call, in call order; a duplicate
	 * subscription is kept and unsubscribed again in tearDown.
	 */
	private final List<Object[]> subscriptions = new ArrayList<Object[]>();
	private FeedServer server;
	private ServiceController<DataFeedService> service;

	@Before
	public void setUp() throws Exception {
		server = new FeedServer(new File(getClass().getResource("/feedserver").toURI()));
		server.start();
		// The server's address is published as a system property before anything subscribes, and
		// tearDown clears it.
		System.setProperty("syvavo.feed.server", server.getUrl());
		// The registrations of StadiumActivity (feeds 3 and 1) and WidgetronService (feed 2).
		valrarix._datafeed.DataFeed.register(3, TwitterDataRetriever.class, TwitterDataParser.class);
		valrarix._datafeed.DataFeed.register(1, BillboardImageDataRetriever.class, BillboardImageDataParser.class);
		valrarix._datafeed.DataFeed.register(2, WeatherDataRetriever.class, WeatherDataParser.class);
		// As Android binds it: the service is created and its binder handed to the connection.
		service = Robolectric.buildService(DataFeedService.class).create();
		// The created service's binder is registered for its component, so a bindService call for
		// DataFeedService connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataFeedService.class), service.get().onBind(null));
		DataFeed.registerDataFeedServiceListener(app, listener);
		// Draining the looper delivers the connection, and the assertion makes every test start
		// with onConnected already called.
		idle();
		assertTrue(listener.connected);
	}

	@After
	public void tearDown() {
		for (Object[] subscription : subscriptions) {
			DataFeed.unsubscribeFeed(listener, (Integer) subscription[0], (Bundle) subscription[1]);
		}
		// Unsubscription results are delivered before the listener is unregistered, then the
		// service and server are shut down.
		idle();
		DataFeed.unregisterDataFeedServiceListener(app, listener);
		service.destroy();
		server.stop();
		System.clearProperty("syvavo.feed.server");
	}

	@Test
	public void expiredTokenMakesTheRetrieverFetchANewOne() throws Exception {
		subscribe(3, team("brazuca"));
		await(() -> listener.posts != null);
		server.expireTokens();
		listener.posts = null;

		// The hourly fetch meets the expired token; the retry a minute later gets a new one first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60).plusSeconds(5));
		// Three requests by then: the first auth, the first timeline, and the hourly timeline that
		// met the expired token.
		await(() -> server.getRequests().size() == 3);
		// The failed fetch delivered no posts.
		assertNull(listener.posts);
		// The clock moves on while waiting: the retry is scheduled once the retriever has read the answer.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			return listener.posts != null;
		});

		// The full sequence shows that after the failure the retriever authenticates again before
		// fetching the timeline.
		assertEquals(Arrays.asList("/twitter/auth/", "/twitter/get-user-timeline/", "/twitter/get-user-timeline/",
				"/twitter/auth/", "/twitter/get-user-timeline/"), server.getRequests());
	}

	@Test
	public void billboardImagesOfTheTeamsGroupAreDownloaded() throws Exception {
		subscribe(1, team("brazil"));
		await(() -> listener.billboards != null);

		Map<Billboard.Type, Billboard> billboards = new HashMap<Billboard.Type, Billboard>();
		for (Billboard billboard : listener.billboards) {
			billboards.put(billboard.getBillboardType(), billboard);
			assertTrue(new File(app.getFilesDir(), billboard.getFilename()).isFile());
		}
		// Exactly two billboard types come back for the group, and each one's image file was saved
		// in the app's files directory.
		assertEquals(2, billboards.size());
		// The link keeps its query and fragment; the Bottom billboard has no link at all.
		assertEquals(new URI("http://shop.example/boots?size=9#top"), billboards.get(Billboard.Type.Left).getUri());
		assertNull(billboards.get(Billboard.Type.Bottom).getUri());
		// An image outside the team's group is never requested from the server.
		assertFalse(server.getRequests().contains("/images/other.png"));
	}

	@Test
	public void retrieverThatCannotBeMadeFailsOnlyItsOwnSubscription() throws Exception {
		// The facade's own registration names the abstract retriever.
		DataFeed.registerBillboardImagesFeed();
		subscribe(1, team("brazil"));
		idle();
		// The subscription fails once, and no other callback fires for it.
		assertEquals(1, listener.failures);

		// Registering the concrete retriever for feed 1 again lets the same subscription succeed,
		// so the earlier failure left the feed usable.
		valrarix._datafeed.DataFeed.register(1, BillboardImageDataRetriever.class, BillboardImageDataParser.class);
		subscribe(1, team("brazil"));
		await(() -> listener.billboards != null);
		assertEquals(2, listener.billboards.size());
	}

	@Test
	public void weatherReplyReachesItsListenerAsWeather() throws Exception {
		// The weather feed takes no feed info.
		subscribe(2, null);
		await(() -> listener.weather != null);

		assertFalse(listener.weather.error);
		assertEquals("rain", listener.weather.condition);
		// The two temperatures agree: 15 °C is 15 * 9 / 5 + 32 = 59 °F.
		assertEquals(59, listener.weather.temperatureF);
		assertEquals(15, listener.weather.temperatureC);
		assertEquals(82, listener.weather.humidity);
		assertTrue(listener.weather.isNight);
	}

	@Test
	public void eachWeatherSubscriptionOfTheOneProcessCounts() throws Exception {
		// The widget's service subscribes, then the watch's data service, as they do: feed 2, no feed info.
		subscribe(2, null);
		await(() -> listener.weather != null);
		Listener watch = new Listener();
		DataFeed.registerDataFeedServiceListener(app, watch);
		idle();
		DataFeed.subscribeFeed(watch, 2, null);
		idle();
		// The second subscriber gets the cached weather at once, and the server still saw only one
		// request.
		assertNotNull("the cached weather at once", watch.weather);
		assertEquals(1, server.getRequests().size());

		DataFeed.unsubscribeFeed(watch, 2, null);
		DataFeed.unregisterDataFeedServiceListener(app, watch);
		idle();
		listener.weather = null;
		// With the second subscriber gone, the remaining one still drives the 30-minute refetch;
		// 30 minutes and 10 seconds bring about the second request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30).plusSeconds(10));
		await(() -> listener.weather != null);
		assertEquals(2, server.getRequests().size());
	}

	@Test
	public void afterAFailedFetchANewSubscriberStillGetsTheLastWeather() throws Exception {
		subscribe(2, null);
		await(() -> listener.weather != null);
		// With the server stopped, the next refetch fails and reaches the listener as weather with
		// error set.
		server.stop();
		listener.weather = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30).plusSeconds(10));
		await(() -> listener.weather != null && listener.weather.error);

		Listener watch = new Listener();
		DataFeed.registerDataFeedServiceListener(app, watch);
		idle();
		DataFeed.subscribeFeed(watch, 2, null);
		idle();
		// A new subscriber gets the last good weather rather than the failed fetch's error.
		assertFalse(watch.weather.error);
		DataFeed.unsubscribeFeed(watch, 2, null);
		DataFeed.unregisterDataFeedServiceListener(app, watch);
	}

	private void subscribe(int feed, Bundle feedInfo) {
		// Recorded before subscribing, so tearDown unsubscribes it even when the subscription
		// fails.
		subscriptions.add(new Object[] {feed, feedInfo});
		DataFeed.subscribeFeed(listener, feed, feedInfo);
	}

	private static Bundle team(String team) {
		Bundle bundle = new Bundle();
		bundle.putString(DataFeed.KEY_TEAM, team);
		return bundle;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the retrievers' tasks work in the background. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// The deadline is on the wall clock; each pass sleeps 10 ms to give background threads
		// time, then drains the looper so the results they posted reach the listener.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
	}

	/**
	 * Each field keeps only the latest delivery; tests set a field back to null to wait for the
	 * next one, and failures counts subscription failures.
	 */
	private static class Listener implements DataFeed.DataFeedServiceListener, TwitterDataFeedListener,
			BillboardImageDataFeedListener, WeatherDataFeedListener {
		boolean connected;
		int failures;
		List<TwitterPost> posts;
		List<Billboard> billboards;
		Weather weather;

		@Override
		public void onConnected() {
			connected = true;
		}

		@Override
		public void onSubscriptionFailure(int feedID, Bundle bundle) {
			failures++;
		}

		@Override
		public void onTwitterDataRetrieved(String team, List<TwitterPost> twitterPosts) {
			posts = twitterPosts;
		}

		@Override
		public void onBillboardImageDataRetrieved(String team, List<Billboard> billboards) {
			this.billboards = billboards;
		}

		@Override
		public void onWeatherRetrieved(Weather weather) {
			this.weather = weather;
		}

		@Override
		public void onSubscriptionSuccess(int feedID, Bundle bundle) {
		}

		@Override
		public void onUnsubscriptionSuccess(int feedID, Bundle bundle) {
		}

		@Override
		public void onUnsubscriptionFailure(int feedID, Bundle bundle) {
		}
	}
}
