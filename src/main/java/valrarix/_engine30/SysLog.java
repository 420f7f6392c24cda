package valrarix._engine30;

import android.util.Log;

/**
 * The engine's log, under Logger's tag.
 */
public class SysLog {
	public static void writeD(String message) {
		Log.d(Logger.TAG, message);
	}

	public static void writeV(String message) {
		Log.v(Logger.TAG, message);
	}
}
