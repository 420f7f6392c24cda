/*
 * Sends debug messages to the Android log under one tag, only while Defines.DEBUG is true; null
 * counts as off.
 */
package com.talbedor.lib.token.utils;

import android.util.Log;

public class Funcs {

    public static void d(final String msg) {
        if (Defines.DEBUG != null && Defines.DEBUG) {
            Log.d("SyvavoTokenLib", msg);
        }
    }
}
