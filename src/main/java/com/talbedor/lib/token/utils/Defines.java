/*
 * Holds the token library's endpoints, timeouts, request parameter names and the app information
 * shared with the other libraries. The endpoint domains are chosen from RESOURCES_PLATFORM when
 * the class loads. The auth and config URLs are templates whose %s slots follow the order of their
 * path names. The mutable fields start null, and each init method fills its own fields only while
 * they are null. RestFetcher reads them when it builds request parameters.
 */
package com.talbedor.lib.token.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * This class contains important variables and information about constant and debug value.
 */
public class Defines {

    //############
    //RESOURCES
    //############
    public static final String RESOURCES_PLATFORM = "prod"; //dev, ppr or prod

    //For rest services
    public static final String REST_RESOURCES_DOMAIN = "dev".equals(RESOURCES_PLATFORM) ? "https://dev.tracking.example" : "ppr".equals(RESOURCES_PLATFORM) ? "https://staging.tracking.example" : "https://api.tracking.example";
    //Static Data used by library
    public static final String CDN_RESOURCES_DOMAIN = "dev".equals(RESOURCES_PLATFORM) ? "https://dev.tracking.example" : "ppr".equals(RESOURCES_PLATFORM) ? "https://staging.tracking.example" : "https://static.tracking.example";

    //#############
    //CONSTANTS
    //#############
    public static final int REQUEST_TIMEOUT = 15 * 1000; //(ms)
    /**
     * Embedded in AUTH_URL and CONF_URL when the class loads, and also sent under the vt key by
     * buildBaseParams.
     */
    public static final Integer LIB_VERSION = 8;

    /**
     * Token validity = 59'.
     */
    public static final int TOKEN_DURATION = 3540000;

    /**
     * The five %s slots follow the path names in order: package name, app signature, timestamp,
     * locale, then app version.
     */
    public static final String AUTH_URL = REST_RESOURCES_DOMAIN + "/Services/Rest/server/service/Oauth/method/getToken/vt/" + LIB_VERSION + "/packageName/%s/appSign/%s/timestamp/%s/locale/%s/appVersion/%s";
    /**
     * Same shape as AUTH_URL without the signature segment, so it takes four values.
     */
    public static final String CONF_URL = REST_RESOURCES_DOMAIN + "/Services/Rest/server/service/Synchro/method/getconf/vt/" + LIB_VERSION + "/packageName/%s/timestamp/%s/locale/%s/appVersion/%s";

    //##############
    //PARAMS KEYS
    //#############

    public static final String PARAMS_APP_PACKAGE = "packageName";
    public static final String PARAMS_APP_VERSION = "appVersion";
    public static final String PARAMS_APP_SIGNATURE = "appSign";
    public static final String PARAMS_AUTH_DATE = "timestamp";
    /**
     * Same key as the vt segment already embedded in AUTH_URL and CONF_URL.
     */
    public static final String PARAMS_LIB_VERSION = "vt";
    public static final String PARAMS_LOCALE = "locale";
    public static final String PARAMS_TOKEN = "token";
    public static final String PARAMS_API_VERSION = "apiVersion";

    //Metadates
    private static final String METADATA_PREFIXE = "SyvavoTokenLib:";
    private static final String METADATA_DEBUG = METADATA_PREFIXE + "debug";

    //Debug
    public static Boolean DEBUG = null;
    //App
    public static String APP_PACKAGE = null;
    /**
     * Stays null if the package lookup in initAppInfos fails.
     */
    public static Integer APP_VERSION = null;
    public static String USER_AGENT = null;
    public static String APP_LOCALE = null;

    //############
    //DEBUG
    //############

    public static void initDebugValue(final Context pContext) {
        // Only the first call reads meta-data; once the flag is non-null it is never re-read.
        if (DEBUG == null) {
            DEBUG = getDebug(pContext, METADATA_DEBUG);
            Funcs.d("Debug started - LibVersion : " + LIB_VERSION);
        }
    }

    /**
     * Also used by the server tracking library. It returns false when meta-data is absent or the
     * lookup throws, so the result is never null.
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

    public static void initAppInfos(final Context pContext) {

        // Filled only while null, so a second call keeps the first package name.
        if (APP_PACKAGE == null) {
            APP_PACKAGE = pContext.getPackageName();
        }

        if (APP_VERSION == null) {
            try {
                // Takes the installed package's versionCode. If the package is not found, the
                // field stays null and a later call tries again.
                APP_VERSION = pContext.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionCode;
            }
            catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }


    @SuppressLint("DefaultLocale")
    public static void initUserAgent(final Context pContext) {

        if (USER_AGENT == null) {
            // The user agent comes from a throwaway WebView's settings; a null settings object
            // falls back to a fixed placeholder.
            WebView wv = new WebView(pContext);
            WebSettings settings = wv.getSettings();
            if (settings != null) {
                USER_AGENT = settings.getUserAgentString();
            } else {
                USER_AGENT = "Undefined User-Agent";
            }

            Funcs.d("User-Agent : " + USER_AGENT);

            //Replace useragent if app is run on emulator
            if (USER_AGENT.toLowerCase().contains("sdk")) {
                USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.3.7; en-gb; LT26i Build/6.0.A.3.73) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
                Funcs.d("Replacing emulator User Agent by : " + USER_AGENT);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void initLocale(final Context pContext) {
        if (APP_LOCALE == null) {
            // Reads the deprecated Configuration.locale field, with the warning suppressed above;
            // toString gives forms such as en_US.
            APP_LOCALE = pContext.getResources().getConfiguration().locale.toString();
        }
    }

}
