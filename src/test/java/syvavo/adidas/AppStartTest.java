package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.syvavo.ads.AdInitializer;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationTakesOffWithPushEnabled() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
		assertTrue(UAirship.shared().getOptions() instanceof AirshipInitializer);
		assertTrue(UAirship.shared().m().isPushEnabled());
		assertTrue(AdInitializer.isInitialized(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void launcherOpensWallpaperChooserAndFinishes() {
		Activity activity = Robolectric.buildActivity(HowToActivity.class).setup().get();

		assertEquals("Select Football Live Wallpaper from the list", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.getAction());
		assertTrue(activity.isFinishing());
	}
}
