/*
 * Checks what a boot broadcast does to the campaigns library and how its scheduled alarms behave
 * afterwards. The first test verifies initialization, the user key, the rules and weekly schedule
 * seeded into the database from the served assets, and the alarms for the promo and for config
 * updates. The second makes the stored promo a week overdue, then checks that firing its alarm
 * leaves exactly one promo alarm and that cancelAllScheduledAlarms removes it.
 */
package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.db.HappAdRulesModel;
import com.syvavo.ads.db.HappAdScheduleModel;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.schedule.ScheduleList;
import com.syvavo.ads.user.User;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class CampaignStartTest extends CampaignsTestSupport {

	@Test
	public void bootInitializesTheLibraryAndSeedsTheDatabaseFromTheAssets() throws Exception {
		startServer("campaigns");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertTrue(AdInitializer.isInitialized(context));
		assertFalse(User.getUserKey(context).isEmpty());
		List<Rule> rules = HappAdRulesModel.getAllRules(context);
		// Two rules are seeded: the first is the welcome rule at its full description, and the
		// second differs by a one-day delay.
		assertEquals(2, rules.size());
		assertEquals("Rule [campaign=welcome, delayHour=0, delayDay=0, delayType=RELATIVE, zoneId=1, adType=richNotifText, "
				+ "thresholdType=AFTER, thresholdValue=3, eventName=app_open, isExecuted=false]", rules.get(0).toString());
		assertEquals(1, rules.get(1).getDelayDay());
		List<Schedule> schedules = HappAdScheduleModel.getAllActiveSchedules(context);
		assertEquals("Schedule [campaign=weekend_promo, zoneId=3, adType=promoPage, type=weekly, day=7, time=600, isActive=true]",
				schedules.get(0).toString());

		// The weekly promo is armed for the coming Saturday at 10:00, the config update for every week.
		Calendar promo = ScheduleList.getAllSchedules(context).get(0).getTimeToShow();
		assertEquals(Calendar.SATURDAY, promo.get(Calendar.DAY_OF_WEEK));
		assertEquals(10, promo.get(Calendar.HOUR_OF_DAY));
		assertTrue(promo.after(Calendar.getInstance()));
		assertEquals(1, alarms("weekend_promo").size());
		boolean configAlarm = false;
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			// The alarms are scanned for the config update action, and |= keeps the flag set once
			// any alarm matches.
			configAlarm |= ConfigLoader.CONFIG_SCHEDULE_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		assertTrue(configAlarm);
	}

	@Test
	public void nextOccurrenceOfAPassedScheduleIsCancelledWithTheOthers() throws Exception {
		startServer("campaigns");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The stored weekly promo is a week overdue when its alarm fires.
		ScheduleList promo = ScheduleList.getAllSchedules(context).get(0);
		// The schedule is removed and inserted again around the change so that the stored copy
		// carries the date moved back a week.
		ScheduleList.removeSchedule(context, promo);
		promo.getTimeToShow().add(Calendar.DATE, -7);
		ScheduleList.insertSchedule(context, promo);
		fire(alarms("weekend_promo").get(0));
		// Firing the overdue alarm leaves exactly one promo alarm, which is the next occurrence.
		assertEquals(1, alarms("weekend_promo").size());

		AdScheduler.cancelAllScheduledAlarms(context);
		// The cancel also removes that next occurrence along with the other alarms.
		assertTrue(alarms("weekend_promo").isEmpty());
	}
}
