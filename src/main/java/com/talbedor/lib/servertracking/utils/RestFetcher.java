/*
 * Builds and sends the server tracking requests. Each call gathers token and app parameters from
 * buildBaseParams, appends them as path segments to a resource URL, then either posts the tracking
 * parameters as a JSON form field or sends the referrer with a GET. The raw response body is
 * returned, which SyvavoServerTracking compares with "true". The token library's app info must be
 * initialized first, or buildBaseParams throws.
 */
package com.talbedor.lib.servertracking.utils;

import com.talbedor.lib.token.SyvavoToken;
import com.talbedor.lib.token.utils.RestUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RestFetcher extends RestUtils {

    //############
    // RESOURCES
    // ############

    private static final String SERVER_TRACKING_REST_RESOURCE_URL = com.talbedor.lib.token.utils.Defines.REST_RESOURCES_DOMAIN +
            "/Services/Rest/server/service/Servertracking/" + "method/performtracking";


    private static final String SERVER_TRACKING_FROM_REFERRER_REST_RESOURCE_URL = com.talbedor.lib.token.utils.Defines.REST_RESOURCES_DOMAIN +
            "/Services/Rest/server/service/Servertracking/" + "method/performtrackingfromreferrer";

    /* **********************************
     * SERVER-TRACKING REQUEST
     ************************************/

    public static String requestTracking(final String pAgency, final Map<String, String> pTrackingParams, final String pUserIdentifier) throws NoSuchAlgorithmException, IOException, SyvavoToken.SyvavoLibException, SyvavoToken.SyvavoLibException {

        // Throws if the token library has not set APP_PACKAGE, and may fetch a token before any
        // request is built.
        HashMap<String, String> params = buildBaseParams();

        params.put(Defines.PARAM_AGENCY, pAgency);
        params.put(com.talbedor.lib.identification.utils.Defines.PARAMS_USER_IDENTIFIER, pUserIdentifier);

        // Each param becomes a /key/value path segment in HashMap iteration order, so the segment
        // order is not fixed; no query part is added because null is passed.
        String finalUrl = buildFinalUrl(SERVER_TRACKING_REST_RESOURCE_URL, params, null);

        Gson gson = new Gson();
        LinkedMultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
        // The whole map is serialized to one JSON string, such as {"utm_source":"x"}, and sent as
        // a single multipart field.
        data.add(Defines.PARAM_TRACKING_PARAMS, gson.toJson(pTrackingParams));

        // The final url carries the token, so only the resource url is logged
        Funcs.d("Post on : " + SERVER_TRACKING_REST_RESOURCE_URL + " with data : " + data);

        // doHttpPost installs the shared error handler, so a non-2xx status throws IOException,
        // except for the invalid-token code, which resets the token without throwing.
        return doHttpPost(finalUrl, data);
    }

    public static String requestTracking(final String referrer, final String pUserIdentifier) throws NoSuchAlgorithmException, IOException, SyvavoToken.SyvavoLibException, SyvavoToken.SyvavoLibException {

        HashMap<String, String> params = buildBaseParams();
        params.put(com.talbedor.lib.identification.utils.Defines.PARAMS_USER_IDENTIFIER, pUserIdentifier);
        // The referrer is URL-encoded because it becomes a path segment; for example, "a=1&b=2"
        // becomes "a%3D1%26b%3D2".
        params.put(Defines.PARAM_REFERRER, URLEncoder.encode(referrer, "UTF-8"));

        String finalUrl = buildFinalUrl(SERVER_TRACKING_FROM_REFERRER_REST_RESOURCE_URL, params, null);

        // The final url carries the token, so only the resource url is logged
        Funcs.d("Send request to : " + SERVER_TRACKING_FROM_REFERRER_REST_RESOURCE_URL);

        HttpEntity<?> requestEntity = buildRequestEntity();
        RestTemplate restTemplate = buildRestTemplate();

        // A GET with JSON and gzip Accept headers and the cached user agent, using the 15-second
        // read timeout and the same error handler as the POST.
        ResponseEntity<String> responseEntity = restTemplate.exchange(finalUrl, HttpMethod.GET, requestEntity, String.class);

        return responseEntity.getBody();
    }

    /**
     * BUILD STANDARD URL PARAMETERS
     *
     * @return URL PARAMETERS MAP
     */
    public static HashMap<String, String> buildBaseParams() throws NoSuchAlgorithmException, IOException, SyvavoToken.SyvavoLibException {

        // APP_PACKAGE is filled by the token library's initAppInfos, so null here means that setup
        // has not run.
        if (com.talbedor.lib.token.utils.Defines.APP_PACKAGE == null) {
            throw new SyvavoToken.SyvavoLibException("APP_PACKAGE is Null, did you call SyvavoServerTracking.initLib(); ?");
        }

        String token = SyvavoToken.getOrFetchToken();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(com.talbedor.lib.token.utils.Defines.PARAMS_TOKEN, token);
        params.put(com.talbedor.lib.token.utils.Defines.PARAMS_APP_PACKAGE, com.talbedor.lib.token.utils.Defines.APP_PACKAGE);
        params.put(com.talbedor.lib.token.utils.Defines.PARAMS_APP_VERSION, com.talbedor.lib.token.utils.Defines.APP_VERSION.toString());
        params.put(com.talbedor.lib.token.utils.Defines.PARAMS_LOCALE, com.talbedor.lib.token.utils.Defines.APP_LOCALE);
        params.put(com.talbedor.lib.token.utils.Defines.PARAMS_LIB_VERSION, com.talbedor.lib.token.utils.Defines.LIB_VERSION.toString());
        // The token library's version and this library's version are both sent, under different
        // keys.
        params.put(Defines.PARAM_LIB_VERSION, Integer.toString(Defines.LIB_VERSION));

        return params;
    }


}
