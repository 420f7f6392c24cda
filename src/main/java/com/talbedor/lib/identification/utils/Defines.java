/*
 * Holds the identification library's constants and its debug flag. initDebugValue fills the flag
 * once from a boolean in the application's manifest meta-data, and later calls leave it unchanged
 * while it is non-null.
 */
package com.talbedor.lib.identification.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Defines {

    //Metadates
    private static final String METADATA_PREFIXE = "SyvavoIdentificationLib:";
    private static final String METADATA_DEBUG = METADATA_PREFIXE + "debug";

    public static final String UUID_STORAGE_PATH = "data/BiUUID/uuid";

    public static final Integer LIB_VERSION = 2;

    public static final String PARAMS_USER_IDENTIFIER = "userKey";
    public static final String PARAMS_LIB_VERSION = "vi";


    /**
     * Null means the flag has not been read yet; initDebugValue sets it at most once.
     */
    public static Boolean DEBUG = null;
    //############
    //DEBUG
    //############

    public static void initDebugValue(final Context pContext) {
        if (DEBUG == null) {
            DEBUG = getDebug(pContext, METADATA_DEBUG);
            Funcs.d("Debug started - LibVersion : " + LIB_VERSION);
        }
    }

    /**
     * Reads the named boolean from the application's meta-data bundle. A missing bundle or any
     * exception during the package lookup yields false, so the result is never null.
     */
    public static Boolean getDebug(final Context pContext, final String pMetaDataDebugName) {
        Boolean debug = false;
        try {
            Bundle metaDatas = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaDatas != null) {
                debug = metaDatas.getBoolean(pMetaDataDebugName, false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return debug;
    }

}
