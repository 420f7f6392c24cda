/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for Node; a() is getId().
 */
package com.google.android.gms.wearable;

public class u extends Node {
	u(String id) {
		super(id);
	}

	public String a() {
		return getId();
	}
}
