/*
 * Hands out the HttpExecutor used by SCVHttpPost. Both fields are static, so an executor injected
 * with setExecutor on any factory instance applies to every new factory until reset is called,
 * after which the lazily built shared default is used again.
 */
package com.lorvidex.common.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class HttpExecutorFactory {

    /**
     * Injected executor; null means use the default.
     */
    private static HttpExecutor executor;

    /**
     * Built once on first need and kept for the life of the class; reset does not clear it.
     */
    private static HttpExecutor defaultExecutor;

    public HttpExecutor getExecutor() {
        // Without an injected executor, a shared default client is used.
        return (executor != null) ? executor : getDefaultExecutor();
    }

    /**
     * Synchronized so concurrent first calls build only one default client.
     */
    private static synchronized HttpExecutor getDefaultExecutor() {
        if (defaultExecutor == null) {
            DefaultHttpClient base = new DefaultHttpClient();
            // A thread-safe connection manager lets the single shared client serve requests from
            // several threads at once.
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    base.getParams(), base.getConnectionManager().getSchemeRegistry());
            defaultExecutor = new HttpExecutor(new DefaultHttpClient(manager, base.getParams()));
        }
        return defaultExecutor;
    }

    public void setExecutor(HttpExecutor theExecutor){
        executor = theExecutor;
    }

    public void reset() {
        executor = null;
    }


}
