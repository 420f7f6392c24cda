/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the data items DataApi.getDataItems answers.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;

public class DataItemBuffer extends ArrayList<DataItem> {

	/** Drops the items held; the buffer holds no native data here. */
	public void release() {
		clear();
	}
}
