/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): a data item read as a data map.
 */
package com.google.android.gms.wearable;

public class DataMapItem {
	private final DataItem item;

	DataMapItem(DataItem item) {
		this.item = item;
	}

	public static DataMapItem fromDataItem(DataItem item) {
		return new DataMapItem(item);
	}

	public DataMap getDataMap() {
		return item.map;
	}
}
