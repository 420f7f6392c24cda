/*
 * Writes debug log lines under a fixed tag, but only when this library's DEBUG flag is true.
 */
package com.talbedor.lib.servertracking.utils;

import android.util.Log;

public class Funcs {

    public static void d(final String msg) {
        if (Defines.DEBUG != null && Defines.DEBUG) {
            Log.d("SyvavoServerTrackingLib", msg);
        }
    }
}
