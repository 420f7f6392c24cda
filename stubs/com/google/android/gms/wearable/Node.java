/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): a device; its id is the process name of its components.
 */
package com.google.android.gms.wearable;

public class Node {
	private final String id;

	Node(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
