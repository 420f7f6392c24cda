/*
 * Stand-in for the Urban Airship push SDK (an outside push service, not served here).
 * Only the members the app calls: takeOff, shared() and the push manager's switch setPushEnabled(boolean).
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {
	private static UAirship shared;

	private final PushManager pushManager = new PushManager();

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		shared = new UAirship();
	}

	/** The instance made by takeOff; calling it before takeOff is a programming error, as in the SDK. */
	public static synchronized UAirship shared() {
		if (shared == null) {
			throw new IllegalStateException("takeOff must be called first");
		}
		return shared;
	}

	/** The push manager. */
	public PushManager getPushManager() {
		return pushManager;
	}
}
