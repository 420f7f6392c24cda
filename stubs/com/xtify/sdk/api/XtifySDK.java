/*
 * Stand-in for the Xtify push SDK (an outside push service, not served here): start registers the app
 * and gives it a device id (XID); notifications can be turned on and off.
 */
package com.xtify.sdk.api;

import android.content.Context;

import java.util.UUID;

public final class XtifySDK {
	private static String appKey;
	private static String xid;
	private static boolean notificationsEnabled;

	private XtifySDK() {
	}

	public static synchronized void start(Context context, String appKey, String senderEmail) {
		XtifySDK.appKey = appKey;
		if (xid == null) {
			xid = UUID.randomUUID().toString();
		}
	}

	public static synchronized void enableNotification(Context context) {
		notificationsEnabled = true;
	}

	public static synchronized void disableNotification(Context context) {
		notificationsEnabled = false;
	}

	/** The device id given at start, or null before it. */
	public static synchronized String getXidKey(Context context) {
		return xid;
	}

	public static synchronized boolean isNotificationEnabled(Context context) {
		return notificationsEnabled;
	}

	public static synchronized String getAppKey() {
		return appKey;
	}
}
