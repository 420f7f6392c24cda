/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package valrarix._engine30;

import android.util.Log;

public class Logger
{
	public static final String TAG = "valrarix";

	public static void log(String message)
	{
		Log.d(TAG, message);
	}
}
