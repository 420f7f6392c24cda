package com.syvavo.ads.user;

import android.content.Context;

/**
 * Told once the user key exists, e.g. to load the config that the key is sent with.
 */
public interface IUserCreatedListener {
	public void onUserCreated(Context context);
}
