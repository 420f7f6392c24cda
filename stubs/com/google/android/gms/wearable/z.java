/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for PutDataMapRequest: a(path) is create, a() getDataMap(), b() asPutDataRequest().
 */
package com.google.android.gms.wearable;

public class z extends PutDataMapRequest {
	z(String path) {
		super(path);
	}

	public static z a(String path) {
		return (z) create(path);
	}

	public o a() {
		return (o) getDataMap();
	}

	public PutDataRequest b() {
		return asPutDataRequest();
	}
}
