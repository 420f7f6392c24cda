package com.talbedor.lib.servertracking;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.servertracking.utils.Defines;
import com.talbedor.lib.servertracking.utils.Funcs;
import com.talbedor.lib.servertracking.utils.RestFetcher;
import com.talbedor.lib.token.SyvavoToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Server tracking initialization
 */
public class SyvavoServerTracking {


    /**
     * INITIALIZE THE ENTIRE SYVAVO SERVER TRACKING LIBRARY.
     *
     * @param pContext Context of your application.
     */
    public static void initLib(final Context pContext) throws Exception {
        // The server tracking DEBUG flag doubles as the init guard. getDebug never returns null,
        // so after one full pass later calls do nothing. If token init throws, DEBUG stays null
        // and the next call runs everything again.
        if (Defines.DEBUG == null) {

            // Initialise Token
            SyvavoToken.initLib(pContext);

            // Initialise Identifier
            SyvavoIdentification.initIdentifier(pContext);

            // Initialise Debug
            Defines.initDebugValue(pContext);

            // Initialise Identifier
            SyvavoIdentification.initIdentifier(pContext);

            Funcs.d("SyvavoServerTrackingLib initialization - Version " + Defines.LIB_VERSION);
        }
    }


    /* *******************************
     * PARSE REFERRER
     * ******************************/

    /**
     * Parse referrer TO build params Map from the given referrer
     *
     * @param parametersKeys Referrer's parameters names (ex: "utm_source")
     * @param referrer       The referrer string (format : "utm_source=xxxx&utm_medium=CPC&p1=xxxx&p2=yyyy")
     * @return A map which key is parameter name and value is parameter value.
     */
    public static Map<String, String> createParamsFromReferrer(String[] parametersKeys, String referrer) {

        // Every requested key ends up in the map. A key missing from the referrer maps to the text
        // "null", not to Java null. Example: keys utm_source and p3 with referrer
        // utm_source=abc&p1=x give utm_source=abc and p3="null".
        Map<String, String> result = new HashMap<String, String>();

        // Append interrogation to fool Uri.parse
        String fixedQuery = "?" + referrer;

        // Without the leading ?, Uri.parse sees no query part and every lookup comes back null. A
        // null referrer does not throw here; it is parsed as the text null.
        Uri uri = Uri.parse(fixedQuery);

        // Walk keys to get params values
        for (String key : parametersKeys) {
            // When a key repeats, this returns the decoded value of its first occurrence.
            String value = uri.getQueryParameter(key);

            if (value == null)
                value = "null";

            result.put(key, value);
        }

        return result;
    }


    /* *******************************
     * REFERRER TRACKING
     * ******************************/

    /**
     * Track the given referrer asynchronously
     *
     * @param referrer Referrer string (format : "utm_source=xxxx&utm_medium=CPC&p1=xxxx&p2=yyyy")
     */
    public static void requestServerTrackingAsync(final String referrer) {

        // Network access has to stay off the main thread. The result only reaches onPostExecute,
        // which logs it and reports nothing back to the caller.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final String... params) {

                Boolean result = false;

                if (params != null && params.length >= 1) {
                    String referrer = params[0];

                    // A null referrer arrives here as params[0]. Encoding it throws inside
                    // requestServerTracking, which then returns false.
                    result = requestServerTracking(referrer);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (result != null && result)
                    Funcs.d("Server tracking request was sent !");
                else
                    Funcs.d("Error while sending Server tracking request");
            }

        }.execute(referrer);
    }

    /**
     * Track the given referrer
     *
     * @param referrer Referrer string (format : "utm_source=xxxx&utm_medium=CPC&p1=xxxx&p2=yyyy")
     */
    public static boolean requestServerTracking(final String referrer) {

        boolean result = false;

        try {

            String res = RestFetcher.requestTracking(referrer, SyvavoIdentification.getIdentifier());

            // This is true only when the body is exactly true. Any other body, a null body or any
            // exception gives false.
            result = Boolean.toString(true).equals(res);

        }
        catch (Exception e) {
            Funcs.d("Exception while sending tracking request : " + e.getMessage());
            e.printStackTrace();
        }


        return result;
    }

    /* *******************************
     * PARAMS TRACKING
     * ******************************/

    /**
     * SYNCHRONOUS METHOD TO TRACK CONVERSION PARAMS TO SERVER
     *
     * @param agency         represents advertising agency used
     * @param parametersKeys the key names of request parameters
     * @param referrer       the referrer string holding the parameters values
     * @return true if tracking was succeeded on server, false instead
     */
    public static boolean requestServerTracking(final String agency, final String[] parametersKeys, final String referrer) {
        return requestServerTracking(agency, createParamsFromReferrer(parametersKeys, referrer));
    }

    /**
     * SYNCHRONOUS METHOD TO TRACK CONVERSION PARAMS TO SERVER
     *
     * @param agency         represents advertising agency used
     * @param trackingParams conversion parameters on server
     * @return true if tracking was succeeded on server, false instead
     */

    public static boolean requestServerTracking(final String agency, final Map<String, String> trackingParams) {

        boolean result = false;

        try {

            String res = RestFetcher.requestTracking(agency, trackingParams, SyvavoIdentification.getIdentifier());

            result = Boolean.toString(true).equals(res);

        }
        catch (Exception e) {
            Funcs.d("Exception while sending tracking request : " + e.getMessage());
            e.printStackTrace();
        }


        return result;
    }

}
