/*
 * Holds the server tracking library's constants, request parameter names and its own debug flag.
 * The flag is read from this library's manifest meta-data key through the token library's reader.
 */
package com.talbedor.lib.servertracking.utils;

import android.content.Context;

public class Defines {

    //Metadates
    private static final String METADATA_PREFIXE = "SyvavoServerTrackingLib:";
    private static final String METADATA_DEBUG = METADATA_PREFIXE + "debug";

    public static final Integer LIB_VERSION = 2;

    public static final String PARAM_LIB_VERSION = "vst";
    public static final String PARAM_AGENCY = "agency";
    public static final String PARAM_REFERRER = "referrer";
    public static final String PARAM_TRACKING_PARAMS = "trackingParams";


    /**
     * Also the init guard of SyvavoServerTracking.initLib, which runs its body only while this
     * is null.
     */
    public static Boolean DEBUG = null;
    //############
    //DEBUG
    //############

    public static void initDebugValue(final Context pContext) {
        // The token library's getDebug returns false on any lookup failure, so DEBUG is non-null
        // after this call and the meta-data is never read again.
        if (DEBUG == null) {
            DEBUG = com.talbedor.lib.token.utils.Defines.getDebug(pContext, METADATA_DEBUG);
            Funcs.d("Debug started - LibVersion : " + LIB_VERSION);
        }
    }
}
