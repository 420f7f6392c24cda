/*
 * Sends an HTTP POST through a wrapped Apache client and turns the reply into a ServerResponse
 * holding the body text and an error flag. The body is read as plain text, or through a gzip
 * stream when the first Content-Encoding header says gzip; a missing entity yields an empty
 * string.
 */
package com.lorvidex.common.http;

import com.lorvidex.common.model.response.ServerResponse;
import com.lorvidex.common.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpExecutor {

    private DefaultHttpClient client;

    public HttpExecutor(DefaultHttpClient client) {
        this.client = client;
    }

    /**
     * The body is read in both branches, so error replies still carry their text to the caller for
     * parsing.
     */
    public ServerResponse executePost(HttpPost httppost) throws IOException {
    	HttpResponse response;

        response = execute(httppost);

        // Only status 200 counts as success; any other code, including other 2xx codes such as
        // 204, sets the error flag to true.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            return new ServerResponse(readStringFromResponseEntity(response), false);
        }
        return new ServerResponse(readStringFromResponseEntity(response), true);
    }

    private String readStringFromResponseEntity(HttpResponse response) throws IOException {
        String s;
        HttpEntity entity = response.getEntity();
        // A reply with no entity gives an empty body rather than null.
        if (entity != null) {
            if (isGzip(response)) {
                InputStream instream = new GZIPInputStream(entity.getContent());
                s = Util.readStream(instream);
            } else {
                InputStream instream = null;
                instream = entity.getContent();
                s = Util.readStream(instream);
            }
        }else{
            s = "";
        }
        return s;
    }

    /**
     * This method is used to check if the message entity is gzip format or not.
     * 
     * @param response
     * 
     *            The HttpResponse to check if response content encoding is gzip.
     * @return True or False.
     */
    private boolean isGzip(HttpResponse response) {
        boolean isGzip = false;
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        // The match is exact and case-sensitive, so a value such as "GZIP" or "gzip, deflate" is
        // read as plain text.
        if (contentEncoding != null
                && contentEncoding.getValue().equals("gzip")) {
            isGzip = true;
        }
        return isGzip;
    }

    /**
     * Public so callers can get the raw HttpResponse without the body handling of executePost.
     */
    public HttpResponse execute(HttpPost httppost) throws IOException {
        return client.execute(httppost);
    }

}
