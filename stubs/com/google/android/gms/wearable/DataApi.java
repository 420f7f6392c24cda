/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): data items, shared by all nodes.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class DataApi {
	DataApi() {
	}

	public void putDataItem(GoogleApiClient client, PutDataRequest request) {
		if (client.isConnected()) {
			DataLayer.put(client, request);
		}
	}

	public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
		return new PendingResult<DataItemBuffer>(client.isConnected() ? DataLayer.items() : new DataItemBuffer());
	}
}
