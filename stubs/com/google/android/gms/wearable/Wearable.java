/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the entry points of its three APIs.
 */
package com.google.android.gms.wearable;

public final class Wearable {
	public static final DataApi DataApi = new DataApi();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();

	private Wearable() {
	}
}
