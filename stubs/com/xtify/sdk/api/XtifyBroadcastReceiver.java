/*
 * Stand-in for the Xtify push SDK's receiver base (an outside push service, not served here): it takes
 * the push intents the device delivers (C2DM message and registration) and hands each to the app's
 * callback: a message that carries its own payload (a "title" beside the "message" text, as the rich
 * notification manager reads it) to onMessage, so other services' pushes on the same action are left
 * alone; a registration to onRegistered, a registration error to onC2dmError.
 */
package com.xtify.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class XtifyBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction()) && intent.hasExtra("title")) {
			Bundle extras = intent.getExtras();
			onMessage(context, extras != null ? extras : new Bundle());
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				onC2dmError(context, error);
			} else {
				onRegistered(context);
			}
		}
	}

	protected abstract void onMessage(Context context, Bundle msgExtras);

	protected abstract void onRegistered(Context context);

	protected abstract void onC2dmError(Context context, String errorId);
}
