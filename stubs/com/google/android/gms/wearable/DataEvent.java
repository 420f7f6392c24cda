/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): a data item that changed.
 */
package com.google.android.gms.wearable;

public class DataEvent {
	private final DataItem item;

	DataEvent(DataItem item) {
		this.item = item;
	}

	public DataItem getDataItem() {
		return item;
	}
}
