package valrarix._syvavo;

import android.content.Context;
import android.content.Intent;

/**
 * The text message side of the message alerts: opens the messaging app.
 */
public class SMSCheckTask
{
	public static void launchSMSActivity(Context context)
	{
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
