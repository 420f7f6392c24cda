/*
 * Runs the privacy policy screen under Robolectric against a local registration server that is
 * started fresh for each test. One test gives a German locale and expects the policy page in the
 * web view, with the progress bar hidden and the up button finishing the screen. The other gives a
 * Norwegian locale, where a server error is expected, and checks that the screen hands off to the
 * web-view activity with the policy link instead. Background tasks run inline, and start() drives
 * the lifecycle and then drains the main looper so every result has reached the views before the
 * asserts.
 */
package com.lorvidex.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lorvidex.ui.activities.AdidasWebViewActivity;

import java.io.IOException;

import localserver.RegistrationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

	private RegistrationServer server;

	@Before
	public void startServer() throws IOException {
		server = RegistrationServer.startForRun();
		// Each background task runs at once on the submitting thread rather than in a pool, so the
		// policy request finishes during start() and its result is waiting when the looper is
		// drained.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
		// The setting is a JVM-wide system property, so it is cleared after the server stops and
		// cannot outlast this test.
		System.clearProperty(RegistrationServer.SETTING);
	}

	@Test
	public void showsThePolicyOfTheLocaleAndTheUpButtonFinishes() {
		// The qualifiers must be set before start(), because the activity reads its locale when it
		// is created.
		RuntimeEnvironment.setQualifiers("de-rDE");
		PrivacyPolicyActivity activity = start();
		WebView page = (WebView) activity.findViewById(LegalIds.webView);

		assertEquals(View.VISIBLE, page.getVisibility());
		// The check is not-visible rather than GONE, so a progress bar that is hidden as INVISIBLE
		// also passes.
		assertNotEquals(View.VISIBLE, activity.findViewById(LegalIds.progressBar).getVisibility());
		// The page arrives through loadDataWithBaseURL, so the HTML body it was given is checked
		// rather than a URL.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body><h1>Datenschutzerklärung</h1>"));

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aServerErrorOpensThePrivacyStatementLink() {
		RuntimeEnvironment.setQualifiers("nb-rNO");
		PrivacyPolicyActivity activity = start();

		// getNextStartedActivity takes the intent off the queue of started activities; on the
		// error path the screen itself starts the web-view activity.
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdidasWebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.brand.example/privacypolicy", link.getStringExtra("url"));
	}

	/** Created, started and resumed; its page loads as a device's renderer would load it. */
	private static PrivacyPolicyActivity start() {
		ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).create();
		// This sits between create() and start(): the web view exists only after create, and this
		// must happen before the page loads so that the load reports a finished page to its
		// client.
		shadowOf((WebView) controller.get().findViewById(LegalIds.webView)).performSuccessfulPageLoadClientCallbacks();
		controller.start().postCreate(null).resume().visible();
		// Drains what the resumed activity posted, such as the page result, before the tests
		// inspect the views.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}
}
