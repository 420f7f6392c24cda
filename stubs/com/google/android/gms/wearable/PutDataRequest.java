/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): what DataApi.putDataItem puts: a path and its data.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {
	final String path;
	final DataMap map;

	PutDataRequest(String path, DataMap map) {
		this.path = path;
		this.map = map;
	}
}
