/*
 * Stand-in for the Urban Airship push SDK's push manager (an outside push service, not served here).
 */
package com.urbanairship;

public class PushManager {
	private boolean pushEnabled;

	/** Turns push notifications on or off. */
	public void a(boolean enabled) {
		pushEnabled = enabled;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}
}
