/*
 * When a broadcast arrives and NetworkUtil reports the device online, initialises the ad library
 * and then calls OfflineCache.loadSavedRequests; when offline, it does nothing.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

public class SendUserInfoOnConnectedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			Log.v("On connected","On Receive");
			if(NetworkUtil.isOnline(context)){
				AdInitializer.initialize(context);
				OfflineCache.loadSavedRequests(context);
			}
		}
	}
}
