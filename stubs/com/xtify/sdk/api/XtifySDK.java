/*
 * Stand-in for the Xtify push SDK (an outside push service, not served here): start registers the app
 * and gives it a device id (XID); the notification switch is accepted.
 */
package com.xtify.sdk.api;

import android.content.Context;

import java.util.UUID;

public final class XtifySDK {
	private static String xid;

	private XtifySDK() {
	}

	public static synchronized void start(Context context, String appKey, String senderEmail) {
		if (xid == null) {
			xid = UUID.randomUUID().toString();
		}
	}

	public static void enableNotification(Context context) {
	}

	public static void disableNotification(Context context) {
	}

	/** The device id given at start, or null before it. */
	public static synchronized String getXidKey(Context context) {
		return xid;
	}
}
