/*
 * Stand-in for Google Play services' API client (an outside SDK, not served here), as far as the
 * wearable data layer stand-in uses it: a connection of one component to the data layer. The
 * component's node is the device it runs on (see com.google.android.gms.wearable.DataLayer).
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
	private final Context context;
	private boolean connected;

	public GoogleApiClient(Context context) {
		this.context = context;
	}

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Context getContext() {
		return context;
	}
}
