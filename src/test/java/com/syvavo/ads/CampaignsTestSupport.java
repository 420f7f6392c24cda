package com.syvavo.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.db.HappAdDBModel;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.OfflineCache;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ResponseCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.CampaignServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the campaigns library against the local campaign server (data under src/test/data), with
 * its background tasks run in turn on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CampaignsTestSupport {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected CampaignServer server;

	@Before
	public void resetLibrary() throws Exception {
		// The library keeps the first Context's preferences and database in static fields, which
		// outlive a test's application here (on a device they live as long as the process).
		set(AdInitializer.class, "prefs", null);
		set(CampaignWrapper.class, "prefs", null);
		set(HappAdDBModel.class, "dbHelper", null);
		set(HappAdDBModel.class, "database", null);
		set(OfflineCache.class, "prefs", null);
		set(Authentication.class, "prefs", null);
		set(Authentication.class, "accessToken", "");
		set(Authentication.class, "signature", "");
		set(ConfigLoader.class, "configLoadListeners", null);
		ConfigLoader.IS_UPDATING_CONFIG = false;
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@After
	public void stopServer() {
		// The library installs an HTTP cache for the whole JVM (on a device, for its process).
		ResponseCache.setDefault(null);
		System.clearProperty("syvavo.ads.server");
		if (server != null) {
			server.stop();
		}
	}

	protected void startServer(String dataFolder) throws Exception {
		server = new CampaignServer(new File("src/test/data", dataFolder));
		server.start();
		System.setProperty("syvavo.ads.server", server.getUrl());
	}

	protected void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pending trigger alarms of a campaign. */
	protected List<ScheduledAlarm> alarms(String campaign) {
		List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (campaign.equals(intent.getStringExtra("campaign"))) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	protected void fire(ScheduledAlarm alarm) {
		shadowOf(alarmManager()).fireAlarm(alarm);
		idle();
	}

	protected AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** The campaign steps the stats server received: 1 impression, 2 click, 4 conversion. */
	protected List<JSONObject> campaignSteps() throws Exception {
		List<JSONObject> steps = new ArrayList<JSONObject>();
		for (Map<String, String> call : server.received("insert-campaign")) {
			steps.add(new JSONObject(call.get("body")).getJSONArray("campaign").getJSONObject(0));
		}
		return steps;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
