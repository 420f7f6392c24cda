package com.lorvidex.common.http;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpExecutorFactory {

    /**
     * This field is static, so setExecutor affects every factory instance until reset is called.
     */
    private static HttpExecutor executor;

    public HttpExecutor getExecutor() {
        // Without an injected executor, each call builds a new client.
        return (executor != null) ? executor : new HttpExecutor(new DefaultHttpClient());
    }

    public void setExecutor(HttpExecutor theExecutor){
        executor = theExecutor;
    }

    public void reset() {
        executor = null;
    }


}
