package com.lorvidex.legal;

import com.lorvidex.api.client.ApiClient;

/**
 * The API client the privacy-policy service sends its calls through.
 */
public class PrivacyPolicyConfig {

    private final ApiClient client;

    public PrivacyPolicyConfig(ApiClient client) {
        this.client = client;
    }

    public ApiClient getClient() {
        return client;
    }
}
