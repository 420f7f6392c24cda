/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for DataItem; b() is getUri().
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class l extends DataItem {
	l(Uri uri, DataMap map) {
		super(uri, map);
	}

	public Uri b() {
		return getUri();
	}
}
