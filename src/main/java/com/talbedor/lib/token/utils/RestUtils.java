package com.talbedor.lib.token.utils;

import com.talbedor.lib.token.SyvavoToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class RestUtils {

    /**
     * Compared with the code field of the JSON error body, not with the HTTP status.
     */
    private static final int INVALID_TOKEN_ERROR = 418;

    /**
     * Default rest request headers
     *
     * @return default rest request header
     */
    protected static HttpEntity<?> buildRequestEntity() {

        // Create headers
        HttpHeaders requestHeaders = new HttpHeaders();

        // Ask for JSON
        requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "json")));

        // Ask for gzip
        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);

        // Set user-agent
        requestHeaders.setUserAgent(Defines.USER_AGENT);

        // Wrap headers in HttpEntity
        return new HttpEntity<Object>(requestHeaders);
    }

    /**
     * Build default rest template with http components request factory
     *
     * @return spring RestTemplate with timeout, converters and error handler
     */
    protected static RestTemplate buildRestTemplate() {

        // Only the read timeout is set, to 15000 ms. The connect timeout keeps the factory
        // default.
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setReadTimeout(Defines.REQUEST_TIMEOUT);

        //Create template
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        // RestTemplate(requestFactory) already registers default converters, and these are
        // appended after them. The first converter able to handle a type wins.
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());

        // Add the message converter to manage multipart post message
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        // Set error handler
        restTemplate.setErrorHandler(buildResponseHandler());

        return restTemplate;
    }

    /**
     * Do Http Post with a multipart form
     *
     * @param pUrl     The request url
     * @param pParams  Params to add to the multipart request
     * @return The response of the request
     * @throws java.io.IOException
     */
    protected static String doHttpPost(final String pUrl, final LinkedMultiValueMap<String, Object> pParams) throws IOException {

        // Create headers
        HttpHeaders requestHeaders = new HttpHeaders();
        // The multipart content type makes the form converter write each pParams entry as a part.
        // This template has neither the read timeout nor the user agent that buildRestTemplate
        // sets.
        requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);

        // Wrap headers & post param in HttpEntity
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(pParams, requestHeaders);

        // Build rest template
        RestTemplate restTemplate = new RestTemplate(true);

        // Set error handler
        restTemplate.setErrorHandler(buildResponseHandler());

        // Do the HTTP request
        ResponseEntity<String> response = restTemplate.exchange(pUrl, HttpMethod.POST, requestEntity, String.class);

        return response.getBody();
    }

    /**
     * BUILD FINAL URL USING URI PATH PARAMS AND QUERY PARAMS
     *
     * @param pUrl         BASE URL
     * @param pPathParams  URL PATH PARAMS USING URI FORMAT -> EXEMPLE: http://url/param1/value1/param2/value2
     * @param pQueryParams URL QUERY PARAMS USING URI FORMAT -> EXEMPLE: http://url?param1=value1&param2=value2
     * @return FINAL URL USED BY REQUEST
     */
    protected static String buildFinalUrl(final String pUrl, final HashMap<String, String> pPathParams, final HashMap<String, String> pQueryParams) {
        // create the custom url
        String finalUrl = pUrl;

        // add path params if exists
        if (pPathParams != null) {
            // Entries come in HashMap order, so segment order is not fixed. Keys and values go in
            // unencoded, and a null value becomes the text null. Example: token=t, vt=8 adds
            // /token/t/vt/8 in either order.
            for (Map.Entry<String, String> param : pPathParams.entrySet()) {
                finalUrl += "/" + param.getKey() + "/" + param.getValue();
            }
        }
        // add query params if exists
        if (pQueryParams != null && pQueryParams.size() > 0) {
            // A trailing & is left: a=1, b=2 gives ?a=1&b=2&. A null or empty map adds no ?.
            finalUrl += "?";
            for (Map.Entry<String, String> param : pQueryParams.entrySet()) {
                finalUrl += param.getKey() + "=" + param.getValue() + "&";
            }
        }

        return finalUrl;
    }

    /**
     * Build an error handler for Spring rest template
     *
     * @return spring ErrorHandler
     */
    private static ResponseErrorHandler buildResponseHandler() {

        return new ResponseErrorHandler() {
            @Override
            public boolean hasError(final ClientHttpResponse pHttpResponse) throws IOException {
                // Any status outside 200-299 counts as an error, including 1xx and 3xx; for
                // example 302 / 100 is 3.
                return pHttpResponse.getRawStatusCode() / 100 != 2;
            }

            @Override
            public void handleError(final ClientHttpResponse pHttpResponse) throws IOException {

                Funcs.d("RestTemplate HandleError -- status code : " + pHttpResponse.getRawStatusCode());

                // Parse the error
                Gson gson = new Gson();
                // The body is decoded with the default charset.
                InputStreamReader reader = new InputStreamReader(pHttpResponse.getBody());

                String rawResponse = Funcs.InputStreamReaderToString(reader);

                Funcs.d("Raw Response : " + rawResponse);

                // An empty body makes Gson return null, which leads to the IOException below. A
                // body that is not JSON makes Gson throw JsonSyntaxException instead. A missing
                // code reads as 0.
                SyvavoRestError error = gson.fromJson(rawResponse, SyvavoRestError.class);

                if (error == null)
                    throw new IOException("REST ERROR :  UNKNOWN ERROR");

                // Handle invalid token error
                if (error.code == INVALID_TOKEN_ERROR) {

                    // A 418 code resets the cached token without throwing, so exchange returns
                    // normally and the request is not retried here.
                    Funcs.d("Invalid Token error");

                    //Reset Token
                    SyvavoToken.resetToken();

                } else {
                    throw new IOException(error.toString());
                }
            }
        };
    }

    /**
     * REST ERROR
     */
    public static class SyvavoRestError {

        /**
         * Filled by Gson from the error body; absent fields stay 0 or null.
         */
        @SerializedName("code")
        public int code;
        @SerializedName("status")
        public String status;
        @SerializedName("message")
        public String message;

        @Override
        public String toString() {
            // Only the message is included, so an error without one reads REST ERROR : null.
            return "REST ERROR : " + message;
        }
    }
}
