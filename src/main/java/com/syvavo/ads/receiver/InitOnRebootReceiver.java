/*
 * Each broadcast runs AdInitializer.initialize and then AdScheduler.rescheduleAlarms, in that
 * order.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.schedule.AdScheduler;

public class InitOnRebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdInitializer.initialize(context);
		AdScheduler.rescheduleAlarms(context);
	}
}
