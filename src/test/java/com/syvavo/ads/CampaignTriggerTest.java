/*
 * Follows campaign ads from their trigger to what the user sees. app_open events counted up to a
 * rule threshold arm the welcome alarms, and firing one shows its notification and records an
 * impression. Tapping the notification through ActivityPI opens quick registration, records a
 * click and cancels the pending reminder. Two more tests dispatch ads directly: an ad without an
 * image still gets a small icon and opens its web target, and an intent ad with only an action
 * ends in the quick registration screen.
 */
package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorvidex.qr.app.QuickRegistrationActivity;
import com.syvavo.ads.adtype.notification.ActivityPI;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class CampaignTriggerTest extends CampaignsTestSupport {

	@Test
	public void eventCountedToItsRuleThresholdShowsTheRuleNotification() throws Exception {
		startServer("campaigns");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		InAppAction.registerUserAction(context, "app_open");
		InAppAction.registerUserAction(context, "app_open");
		idle();
		// Two events stay below the threshold of 3, so no welcome alarm exists yet.
		assertTrue(alarms("welcome").isEmpty());

		// The third event meets both welcome rules: one shows now, its reminder a day later.
		InAppAction.registerUserAction(context, "app_open");
		idle();
		List<ScheduledAlarm> welcome = alarms("welcome");
		assertEquals(2, welcome.size());
		// The order of the scheduled alarms is not relied on, so the earlier trigger time picks
		// the alarm that shows now.
		ScheduledAlarm now = welcome.get(0).triggerAtTime < welcome.get(1).triggerAtTime ? welcome.get(0) : welcome.get(1);
		// Zone 1 marks the immediate welcome rule; the one-day reminder is the other alarm.
		assertEquals(1, shadowOf(now.operation).getSavedIntent().getIntExtra("zoneId", 0));
		fire(now);

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test expects the notification to be posted under id 0.
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("Welcome to the pitch", shown.extras.getString(Notification.EXTRA_TITLE_BIG));
		assertEquals("Sign up for team news.", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// Step 1 is the impression recorded when the notification is shown.
		assertEquals(1, campaignSteps().get(0).getInt("stepId"));

		// Its tap runs the ad's target: the app's launch receiver opens quick registration. The tap
		// is tracked and cancels the campaign's pending reminder.
		Robolectric.buildActivity(ActivityPI.class, shadowOf(shown.contentIntent).getSavedIntent()).create();
		idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(QuickRegistrationActivity.class.getName(), opened.getComponent().getClassName());
		// Step 2 is the click that the tap records.
		assertEquals(2, campaignSteps().get(1).getInt("stepId"));
		// The tap also cancelled the one-day reminder, so no welcome alarm is left.
		assertTrue(alarms("welcome").isEmpty());
	}

	@Test
	public void adWithoutImageShowsAWorkingNotification() throws Exception {
		startServer("campaigns");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The welcome reminder (zone 2) is text with an icon but serves no image.
		AdDispatcher.handleAdEvent(context, "welcome", "richNotifTextIcon", 2, "test");
		idle();

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(0);
		// Without an image the notification still carries a small icon, which it needs in order to
		// be posted.
		assertNotNull(shown.getSmallIcon());
		Robolectric.buildActivity(ActivityPI.class, shadowOf(shown.contentIntent).getSavedIntent()).create();
		idle();
		// Opening the notification starts an activity whose data is the ad's web target.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("http://www.example.com/team"));
	}

	@Test
	public void intentAdWithoutExtrasBroadcastsItsAction() throws Exception {
		startServer("campaigns");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Zone 4 serves an intent ad with only its action: the app's launch receiver opens quick registration.
		AdDispatcher.handleAdEvent(context, "register", "intent", 4, "test");
		idle();

		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(QuickRegistrationActivity.class.getName(), opened.getComponent().getClassName());
	}
}
