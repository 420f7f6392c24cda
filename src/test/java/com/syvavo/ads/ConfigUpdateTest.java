/*
 * Checks that a configuration fetched from the test server on boot replaces the stored campaign
 * rules and schedules. Each test picks a server setup, sends ACTION_BOOT_COMPLETED, then reads the
 * rules and active schedules back through the database models.
 */
package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.db.HappAdRulesModel;
import com.syvavo.ads.db.HappAdScheduleModel;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;

import java.util.List;

import org.junit.Test;

public class ConfigUpdateTest extends CampaignsTestSupport {

	@Test
	public void newConfigFromTheServerReplacesTheRules() throws Exception {
		startServer("config-server");
		// The boot broadcast is what starts the configuration load, so every read below comes
		// after it.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		List<Rule> rules = HappAdRulesModel.getAllRules(context);
		assertEquals(1, rules.size());
		assertEquals("Rule [campaign=goal_alert, delayHour=0, delayDay=0, delayType=RELATIVE, zoneId=7, adType=richNotifText, "
				+ "thresholdType=EVERY, thresholdValue=5, eventName=ball_kicked, isExecuted=false]", rules.get(0).toString());
		List<Schedule> schedules = HappAdScheduleModel.getAllActiveSchedules(context);
		assertEquals(1, schedules.size());
		assertEquals("matchday", schedules.get(0).getCampaign());
		// Only the shape of the current file name is checked, config- followed by any text and
		// .xml, not its middle part.
		assertTrue(ConfigLoader.getCurrentConfigfile(context).matches("config-.+\\.xml"));
	}

	@Test
	public void configWithAnOddScheduleAndRuleStillLoadsWhole() throws Exception {
		startServer("config-odd");
		// The app_open action is registered before the boot so that the rule's event already has a
		// count when the configuration loads.
		InAppAction.registerUserAction(context, "app_open");
		// Its first schedule has no hour; its rule fires on EVERY 0 app_open, an event already counted.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		List<Rule> rules = HappAdRulesModel.getAllRules(context);
		assertEquals(1, rules.size());
		assertEquals("goal_alert", rules.get(0).getCampaign());
		List<Schedule> schedules = HappAdScheduleModel.getAllActiveSchedules(context);
		assertEquals(1, schedules.size());
		assertEquals("matchday", schedules.get(0).getCampaign());
	}
}
