/*
 * Checks the application's start and the launcher activity. The first test runs onCreate again and
 * expects the keys preferences flagged as initialized and two rules stored; the second expects a
 * toast, a live wallpaper chooser intent and the activity finishing.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvavo.ads.CampaignsTestSupport;
import com.syvavo.ads.db.HappAdRulesModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends CampaignsTestSupport {

	@Test
	public void applicationStartInitializesTheCampaigns() {
		// The library's statics were cleared (resetLibrary), as in a new process: the start runs again on them.
		CustomApplication application = (CustomApplication) context;
		// Calling onCreate directly reruns the start on the test's application object, which
		// context already is.
		application.onCreate();

		SharedPreferences keys = application.getSharedPreferences("keys", 0);
		assertTrue(keys.getBoolean("is_initialized", false));
		assertTrue(keys.getBoolean("isDbDataInitialized", false));
		assertEquals(2, HappAdRulesModel.getAllRules(application).size());
	}

	@Test
	public void launcherOpensWallpaperChooserAndFinishes() {
		Activity activity = Robolectric.buildActivity(HowToActivity.class).setup().get();

		assertEquals("Select Football Live Wallpaper from the list", ShadowToast.getTextOfLatestToast());
		// HowToActivity finishes right after starting the chooser, so the intent is read from its
		// shadow.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.getAction());
		assertTrue(activity.isFinishing());
	}
}
