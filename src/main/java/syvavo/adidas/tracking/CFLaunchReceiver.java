/*
 * Tells the base launch receiver which action it handles and always answers with an intent opening
 * QuickRegistrationActivity, whatever the received intent or destination.
 */
package syvavo.adidas.tracking;

import android.content.Context;
import android.content.Intent;

import com.lorvidex.qr.app.QuickRegistrationActivity;

import valrarix._syvavo.tracking.LaunchReceiver;

public class CFLaunchReceiver extends LaunchReceiver {
	
	@Override
	protected String getAction() {
        return "syvavo.adidas.quickregistrationnative.ACTION_LAUNCH";
	}

	@Override
	protected Intent getLaunchIntent(Context ctx, Intent received, String destination) {
		return new Intent(ctx, QuickRegistrationActivity.class);
	}
}
