/*
 * Stand-in for the wearable data layer of Google Play services (an outside service and its devices, not
 * served here). The phone and the watch are two nodes in this one process: a component's node is the
 * process the manifest gives it (the watch's components run in a process of their own). A node is
 * connected while one of its listener services runs. Listener services get, on the main thread, every
 * data item that changes, the messages sent to their node and the other nodes' coming and going.
 */
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DataLayer {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final List<WearableListenerService> listeners = new ArrayList<WearableListenerService>();
	private static final Map<Uri, DataItem> items = new LinkedHashMap<Uri, DataItem>();

	private DataLayer() {
	}

	static String node(Context context) {
		PackageManager packages = context.getPackageManager();
		ComponentName component = new ComponentName(context, context.getClass());
		try {
			return packages.getServiceInfo(component, 0).processName;
		} catch (PackageManager.NameNotFoundException notAService) {
		}
		try {
			return packages.getActivityInfo(component, 0).processName;
		} catch (PackageManager.NameNotFoundException notAnActivity) {
		}
		return context.getApplicationInfo().processName;
	}

	static synchronized void register(WearableListenerService listener) {
		if (!nodes(null).contains(listener.node)) {
			for (WearableListenerService other : listeners) {
				peer(other, listener.node, true);
			}
		}
		listeners.add(listener);
	}

	static synchronized void unregister(WearableListenerService listener) {
		listeners.remove(listener);
		if (!nodes(null).contains(listener.node)) {
			for (WearableListenerService other : listeners) {
				peer(other, listener.node, false);
			}
		}
	}

	/** The connected nodes but the given one. */
	static synchronized List<String> nodes(String except) {
		List<String> nodes = new ArrayList<String>();
		for (WearableListenerService listener : listeners) {
			if (!nodes.contains(listener.node) && !listener.node.equals(except)) {
				nodes.add(listener.node);
			}
		}
		return nodes;
	}

	/** Stores the item and, if it changed, tells every listener service. */
	static synchronized void put(GoogleApiClient client, PutDataRequest request) {
		Uri uri = new Uri.Builder().scheme("wear").authority(node(client.getContext())).path(request.path).build();
		DataMap map = new DataMap();
		map.putAll(request.map);
		DataItem old = items.get(uri);
		if (old != null && old.map.equals(map)) {
			return;
		}
		final DataItem item = new DataItem(uri, map);
		items.put(uri, item);
		for (final WearableListenerService listener : listeners) {
			main.post(new Runnable() {
				public void run() {
					DataEventBuffer events = new DataEventBuffer();
					events.add(new DataEvent(item));
					listener.onDataChanged(events);
				}
			});
		}
	}

	static synchronized DataItemBuffer items() {
		DataItemBuffer buffer = new DataItemBuffer();
		buffer.addAll(items.values());
		return buffer;
	}

	/** Hands the message to the listener services of the node; false if it has none. */
	static synchronized boolean send(GoogleApiClient client, String node, String path, byte[] data) {
		final MessageEvent message = new MessageEvent(path, data, node(client.getContext()));
		boolean sent = false;
		for (final WearableListenerService listener : listeners) {
			if (listener.node.equals(node)) {
				sent = true;
				main.post(new Runnable() {
					public void run() {
						listener.onMessageReceived(message);
					}
				});
			}
		}
		return sent;
	}

	private static void peer(final WearableListenerService listener, String node, final boolean connected) {
		final Node peer = new Node(node);
		main.post(new Runnable() {
			public void run() {
				if (connected) {
					listener.onPeerConnected(peer);
				} else {
					listener.onPeerDisconnected(peer);
				}
			}
		});
	}
}
