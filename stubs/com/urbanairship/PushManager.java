/*
 * Stand-in for the Urban Airship push SDK's push manager (an outside push service, not served here).
 */
package com.urbanairship;

public class PushManager {
	/** Turns push notifications on or off; no push arrives here, so the switch is only accepted. */
	public void setPushEnabled(boolean enabled) {
	}
}
