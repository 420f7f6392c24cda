/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for MessageApi.SendMessageResult; b() is getStatus().
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

public class s extends MessageApi.SendMessageResult {
	s(Status status) {
		super(status);
	}

	public Status b() {
		return getStatus();
	}
}
