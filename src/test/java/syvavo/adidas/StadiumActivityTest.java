package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import valrarix._datafeed.DataFeedService;
import valrarix._engine30.Vector4;

/**
 * Stadium mode through StadiumActivity as Android runs it: created, given its window's focus and a
 * 480x800 surface; the renderer draws its frames on its own thread as the clock runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StadiumActivityTest {
	private ActivityController<StadiumActivity> controller;
	private FeedServer server;
	private ServiceController<DataFeedService> service;

	@Before
	public void setUp() throws Exception {
		server = new FeedServer(new File(getClass().getResource("/feedserver").toURI()));
		server.start();
		System.setProperty("syvavo.feed.server", server.getUrl());
		service = bindDataFeedService();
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
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 800);
		frames(100);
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
					shadowOf(looper).idle();
				}
			}
		}
	}

	@Test
	public void stadiumIsBuiltAndUpdatedOverFrames() {
		controller = start(new Intent());
		StadiumRenderer renderer = renderer(controller);
		assertEquals(480, renderer.surfaceWidth());
		float elapsed = renderer.time.sTimeElapsed;
		Vector4 tint = new Vector4();
		tint.set(renderer.todColorFinal);
		frames(1000);
		assertTrue("frames: " + renderer.time.sTimeElapsed, renderer.time.sTimeElapsed > elapsed + 0.9f);
		assertNotEquals(0f, renderer.todColorFinal.x, 0f);
	}
}
