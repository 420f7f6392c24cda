/*
 * Base receiver that, for a broadcast whose action matches the subclass's, pulls a campaign
 * payload from the intent and starts the activity the subclass builds from it.
 */
package valrarix._syvavo.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class LaunchReceiver extends BroadcastReceiver {

    protected abstract String getAction();
    protected abstract Intent getLaunchIntent(Context context, Intent receivedIntent, String payload);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && TextUtils.equals(intent.getAction(), getAction())) {
            String payload = PurchaseTracker.getIntentPayload(intent);
            Intent launchIntent = getLaunchIntent(context, intent, payload);
            // A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
            // for startActivity here.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }


}
