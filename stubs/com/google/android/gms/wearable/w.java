/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for NodeApi.GetConnectedNodesResult; b() is getStatus(), a() getNodes().
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class w extends NodeApi.GetConnectedNodesResult {
	w(Status status, List<Node> nodes) {
		super(status, nodes);
	}

	public Status b() {
		return getStatus();
	}

	@SuppressWarnings("rawtypes")
	public List a() {
		return getNodes();
	}
}
