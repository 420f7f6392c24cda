package valrarix._syvavo;

import android.content.Context;
import android.content.Intent;

/**
 * The mail side of the message alerts: opens the mail app.
 */
public class GMailCheckTask
{
	public static final String GMAIL_PACKAGE = "com.google.android.gm";

	/**
	 * Opens the mail app, or the device's email app where it isn't installed.
	 */
	public static void launchGMailActivity(Context context)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(GMAIL_PACKAGE);
		if (intent == null)
		{
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
		}
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
