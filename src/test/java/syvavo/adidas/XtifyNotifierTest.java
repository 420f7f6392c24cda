/*
 * Broadcasts a push message with the receive action and the app's package as category, runs the
 * main looper so the app's receiver handles it, and checks that exactly one notification was
 * posted, with the extras' title and message.
 */
package syvavo.adidas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XtifyNotifierTest {

	@Test
	public void pushedMessageIsShownAsRichNotification() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("syvavo.adidas")
				.putExtra("title", "Match day")
				.putExtra("message", "Kick-off at eight");

		app.sendBroadcast(push);
		// Broadcasts are delivered on the main looper, so it is drained before the notification
		// manager is read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Match day", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Kick-off at eight", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
