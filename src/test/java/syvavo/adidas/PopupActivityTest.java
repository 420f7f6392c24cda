/*
 * Checks both ways into QuickRegistrationActivity: tapping the popup image of an activity started
 * with dest qr, which also finishes the popup, and the ACTION_LAUNCH broadcast sent to the
 * application.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorvidex.qr.app.QuickRegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

	@Test
	public void popupTapAndLaunchBroadcastOpenQuickRegistration() {
		Intent popup = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class).putExtra("dest", "qr");
		Activity activity = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		activity.findViewById(R.id.popup_image).performClick();
		// The popup's own shadow records the start caused by the click.
		assertEquals(QuickRegistrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("syvavo.adidas.quickregistrationnative.ACTION_LAUNCH"));
		// Broadcasts are delivered on the main looper, so it is idled before the application's
		// shadow is asked for the started activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(QuickRegistrationActivity.class.getName(), started.getComponent().getClassName());
	}
}
