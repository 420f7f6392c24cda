/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): a data map to put at a path.
 */
package com.google.android.gms.wearable;

public class PutDataMapRequest {
	private final String path;
	private final DataMap map = new DataMap();

	PutDataMapRequest(String path) {
		this.path = path;
	}

	public static PutDataMapRequest create(String path) {
		return new PutDataMapRequest(path);
	}

	public DataMap getDataMap() {
		return map;
	}

	public PutDataRequest asPutDataRequest() {
		return new PutDataRequest(path, map);
	}
}
