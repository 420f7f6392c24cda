package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineStatsTest extends CampaignsTestSupport {

	@Test
	public void offlineStatsAreQueuedAndSentWhenConnectivityReturns() throws Exception {
		startServer("campaigns");
		setConnected(false);
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail%26utm_campaign%3Dlaunch"));
		assertTrue(server.received("insert-campaign").isEmpty());

		setConnected(true);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		JSONObject conversion = campaignSteps().get(0);
		assertEquals(4, conversion.getInt("stepId"));
		assertEquals("launch", conversion.getString("utm_campaign"));
		assertEquals("email", conversion.getString("utm_medium"));
		assertEquals("newsletter", conversion.getString("utm_source"));
		assertEquals(1, server.received("insert-user").size());
	}

	private void setConnected(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
