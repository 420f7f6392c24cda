/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the other connected nodes.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class here, where Play services declares NodeApi and its GetConnectedNodesResult as
 * interfaces.
 */
public final class NodeApi {
	NodeApi() {
	}

	public static class GetConnectedNodesResult {
		private final Status status;
		private final List<Node> nodes;

		GetConnectedNodesResult(Status status, List<Node> nodes) {
			this.status = status;
			this.nodes = nodes;
		}

		public Status getStatus() {
			return status;
		}

		public List<Node> getNodes() {
			return nodes;
		}
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		List<Node> nodes = new ArrayList<Node>();
		if (client.isConnected()) {
			for (String node : DataLayer.nodes(DataLayer.node(client.getContext()))) {
				nodes.add(new Node(node));
			}
		}
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(client.isConnected() ? Status.SUCCESS : Status.FAILURE, nodes));
	}
}
