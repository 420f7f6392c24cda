/*
 * Holds a log tag and a shared-preferences mode picked by platform version.
 */
package valrarix._market;

import android.content.Context;
import android.os.Build;

/**
 * Miscellaneous constants for public use.
 */
public class MarketConstants {
    public static final String TAG = "KF Market";

    /**
     * Multi-process mode applies from Honeycomb onward; older versions use private mode.
     */
    public static final int SHARED_PREFS_MODE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS :
            Context.MODE_PRIVATE;
}
