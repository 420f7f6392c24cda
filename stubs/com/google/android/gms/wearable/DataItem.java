/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): a data item: its uri (wear://node/path) and its data map.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
	private final Uri uri;
	final DataMap map;

	DataItem(Uri uri, DataMap map) {
		this.uri = uri;
		this.map = map;
	}

	public Uri getUri() {
		return uri;
	}
}
