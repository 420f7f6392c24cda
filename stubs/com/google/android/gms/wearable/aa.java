/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for Wearable, as WearableService calls it.
 */
package com.google.android.gms.wearable;

public final class aa {
	public static final DataApi a = Wearable.DataApi;
	public static final MessageApi c = Wearable.MessageApi;
	public static final NodeApi d = Wearable.NodeApi;

	private aa() {
	}
}
