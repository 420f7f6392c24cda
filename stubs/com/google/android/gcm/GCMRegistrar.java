/*
 * Stand-in for the GCM client library's GCMRegistrar (Google's push registration; no registry serves
 * it). Only the members the campaigns library calls. Registering keeps the sender ids and a new
 * registration id on this device, as the push service would hand one out; no message ever arrives.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS_NAME = "gcm_registrar";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString("senderIds", TextUtils.join(",", senderIds))
				.putString("regId", UUID.randomUUID().toString()).commit();
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/** "" while not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
