/*
 * Stand-in for Google Play services' wearable listener service: while it runs, the data layer stand-in
 * (DataLayer) hands it the data, message and peer events of its node.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
	String node;

	@Override
	public void onCreate() {
		super.onCreate();
		node = DataLayer.node(this);
		DataLayer.register(this);
	}

	@Override
	public void onDestroy() {
		DataLayer.unregister(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}

	public void onPeerConnected(Node peer) {
	}

	public void onPeerDisconnected(Node peer) {
	}
}
