/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for MessageEvent; a() is getPath().
 */
package com.google.android.gms.wearable;

public class t extends MessageEvent {
	t(String path, byte[] data, String sourceNodeId) {
		super(path, data, sourceNodeId);
	}

	public String a() {
		return getPath();
	}
}
