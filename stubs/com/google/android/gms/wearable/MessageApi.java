/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): messages to one node.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * A concrete class with a package-private constructor here, where Play services declares
 * MessageApi as an interface.
 */
public final class MessageApi {
	MessageApi() {
	}

	public static class SendMessageResult {
		private final Status status;

		SendMessageResult(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
	}

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		boolean sent = client.isConnected() && DataLayer.send(client, nodeId, path, data);
		return new PendingResult<SendMessageResult>(new SendMessageResult(sent ? Status.SUCCESS : Status.FAILURE));
	}
}
