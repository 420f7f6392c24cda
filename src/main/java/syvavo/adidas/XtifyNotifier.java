package syvavo.adidas;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xtify.rn.RichNotificationManger;
import com.xtify.sdk.api.XtifyBroadcastReceiver;
import com.xtify.sdk.api.XtifySDK;

/**
 * Receives push-service callbacks: message extras go to the rich notification manager, a
 * successful registration logs the device's ID, and a registration error logs only a fixed
 * message.
 */
public class XtifyNotifier extends XtifyBroadcastReceiver {
	@Override
	protected void onMessage(Context context, Bundle msgExtras) {
		Log.v(VersionDefinition.TAG, "Xtify Message");
		RichNotificationManger.processNotifExtras(context, msgExtras);
	}

	@Override
	protected void onRegistered(Context context) {
		String xid = XtifySDK.getXidKey(context);
		Log.v(VersionDefinition.TAG, "Xtify Registered: " + xid);
	}

	@Override
	protected void onC2dmError(Context context, String errorId) {
		Log.v(VersionDefinition.TAG, "Xtify C2dmError");
	}
}
