/*
 * Holds the service and OAuth endpoint addresses for one environment and posts master-data country
 * lookups. The addresses live in static fields that the constructor overwrites, so creating a
 * client for one environment changes them for every instance and subclass. Requests go through
 * SCVHttpPost, which serialises the model, adds the client id and sends it through the shared
 * executor.
 */
package com.lorvidex.common.http;

import com.lorvidex.common.exception.SCVException;
import com.lorvidex.common.model.Environment;
import com.lorvidex.common.model.request.MasterDataCountryRequestModel;

import java.io.IOException;

import org.json.JSONException;

public abstract class BaseClient {

    /**
     * Default before any constructor runs; an environment not matched below, including null,
     * leaves whatever values the statics already hold.
     */
    protected static String URL = "https://services.example/scvRESTServices/";

    protected static String MASTER_DATA = "masterdata/lookUpMasterData";

    protected static String RESOURCE_OWNER_URL = "https://auth.example/as/token.oauth2";

    protected static String LOGOUT_URL = "https://auth.example/asext/revoke";

    protected static String AUTHORIZATION_URL = "https://auth.example/as/authorization.oauth2";

    public BaseClient(Environment environment) {
        // Staging takes fixed addresses only; the system property read below applies to production
        // and dev alone.
        if (environment == Environment.STAGING) {
            URL = "https://stg.services.example/scvRESTServices/";
            RESOURCE_OWNER_URL = "https://stg.auth.example/as/token.oauth2";
            LOGOUT_URL = "https://stg.auth.example/asext/revoke";
            AUTHORIZATION_URL = "https://stg.auth.example/as/authorization.oauth2";
        } else if (environment == Environment.PRODUCTION) {
            // Runs and tests point it at a local stand-in with -Dlorvidex.registration.server=URL.
            URL = System.getProperty("lorvidex.registration.server", "https://services.example/scvRESTServices/");
            // Only the service URL can be overridden by the property; the OAuth addresses stay
            // fixed.
            RESOURCE_OWNER_URL = "https://auth.example/as/token.oauth2";
            LOGOUT_URL = "https://auth.example/asext/revoke";
            AUTHORIZATION_URL = "https://auth.example/as/authorization.oauth2";
        } else if (environment == Environment.DEV) {
            // The same setting points it at the local stand-in.
            URL = System.getProperty("lorvidex.registration.server", "http://dev.services.example/scvRESTServices/");
            RESOURCE_OWNER_URL = "https://dev.auth.example/as/token.oauth2";
            LOGOUT_URL = "https://dev.auth.example/asext/revoke";
            AUTHORIZATION_URL = "https://dev.auth.example/as/authorization.oauth2";
        }
    }

    public String getResourceOwnerUrl() {
        return RESOURCE_OWNER_URL;
    }

    public String getAuthorizationUrl() {
        return AUTHORIZATION_URL;
    }


    /**
     * Posts the request model plus clientId as JSON to the current URL followed by the master-data
     * path, and returns the raw response body; an error response becomes an SCVException.
     */
    public String doGetMasterDataCountry(MasterDataCountryRequestModel requestModel, String clientId) throws JSONException, IOException, SCVException {
        SCVHttpPost httpPost = new SCVHttpPost(URL + MASTER_DATA, clientId).withModel(requestModel);
        return httpPost.execute();
    }

}
