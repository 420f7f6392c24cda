/*
 * Each createClient call builds a fresh ApiClient for the given environment, so two calls never
 * return the same client.
 */
package com.lorvidex.api.client;

import com.lorvidex.common.model.Environment;

/**
 * Makes the API clients of one activity.
 */
public class ApiClientFactory {

    private final ActivityContext context;

    public ApiClientFactory(ActivityContext context) {
        this.context = context;
    }

    public ApiClient createClient(Environment environment) {
        return new ApiClient(environment);
    }
}
