/*
 * Checks how campaign statistics behave around connectivity and visible time. The first test
 * queues an ad impression and an install-referrer conversion while offline, then expects both
 * sent, conversion first, once a CONNECTIVITY_ACTION broadcast follows reconnection. The second
 * expects TimeTracker to report only the session started last.
 */
package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.syvavo.ads.tracking.model.TimeTracker;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineStatsTest extends CampaignsTestSupport {

	@Test
	public void offlineStatsAreQueuedAndSentWhenConnectivityReturns() throws Exception {
		startServer("campaigns");
		setConnected(false);
		// Names may hold "_": an ad that comes due and stats, both kept until connectivity returns.
		AdDispatcher.handleAdEvent(context, "derby_night", "richNotifText", 1, "test");
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail_weekly%26utm_campaign%3Dweekend_promo"));
		// While the network reports DISCONNECTED, no insert-campaign request may reach the server.
		assertTrue(server.received("insert-campaign").isEmpty());

		setConnected(true);
		// The connectivity broadcast after setConnected(true) is the signal the queued stats are
		// sent on.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The referrer extra is URL-encoded; the assertions expect its utm_source, utm_medium and
		// utm_campaign decoded into the first step received, with stepId 4.
		JSONObject conversion = campaignSteps().get(0);
		assertEquals(4, conversion.getInt("stepId"));
		assertEquals("weekend_promo", conversion.getString("utm_campaign"));
		assertEquals("email_weekly", conversion.getString("utm_medium"));
		assertEquals("newsletter", conversion.getString("utm_source"));
		assertEquals(1, server.received("insert-user").size());
		JSONObject impression = campaignSteps().get(1);
		assertEquals(1, impression.getInt("stepId"));
		assertEquals("derby_night", impression.getString("utm_campaign"));
	}

	@Test
	public void visibleTimeIsCountedFromTheLatestStart() throws Exception {
		startServer("campaigns");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A first session that was never stopped (its process ended), then a new one of two minutes.
		TimeTracker.startTracking(context, "stadium_view");
		// idleFor advances the main looper's clock; these 11 minutes belong to the session that
		// the second startTracking replaces.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		TimeTracker.startTracking(context, "stadium_view");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		TimeTracker.stopTracking(context, "stadium_view");
		TimeTracker.forceSendStatsToServer(context, "stadium_view");
		idle();
		// One view of 120 seconds, the 2 minutes from the second start to the stop; counting from
		// the first start would give 13 minutes, 780 seconds.
		assertEquals("1", server.received("insert-user-visibility").get(0).get("num_of_times"));
		assertEquals("120", server.received("insert-user-visibility").get(0).get("visibility_time"));
	}

	/**
	 * Replaces the active network with a Wi-Fi NetworkInfo whose state is CONNECTED or
	 * DISCONNECTED, which ConnectivityManager then reports to the code under test.
	 */
	private void setConnected(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
