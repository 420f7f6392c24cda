/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for DataMapItem: a(item) is fromDataItem, a() getDataMap().
 */
package com.google.android.gms.wearable;

public class p extends DataMapItem {
	p(DataItem item) {
		super(item);
	}

	public static p a(l item) {
		return (p) fromDataItem(item);
	}

	public o a() {
		return (o) getDataMap();
	}
}
