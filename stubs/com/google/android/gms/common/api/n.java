/*
 * Stand-in: the watch build's short name for GoogleApiClient, as WearableService calls it.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class n extends GoogleApiClient {
	public n(Context context) {
		super(context);
	}
}
