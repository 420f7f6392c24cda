package com.lorvidex.legal;

import com.lorvidex.common.exception.SCVException;
import com.lorvidex.legal.model.PrivacyPolicyRequest;
import com.lorvidex.legal.model.PrivacyPolicyResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the privacy policy of a country and language; the answer's "content" is
 * the policy as an HTML fragment.
 */
public class PrivacyPolicyService {

    private static final String PRIVACY_POLICY = "legal/privacyPolicy";

    private final PrivacyPolicyConfig config;

    public PrivacyPolicyService(PrivacyPolicyConfig config) {
        this.config = config;
    }

    public PrivacyPolicyResult getPrivacyPolicy(PrivacyPolicyRequest request) throws IOException, SCVException, JSONException {
        String answer = config.getClient().post(PRIVACY_POLICY, request);
        return new PrivacyPolicyResult(new JSONObject(answer).getString("content"));
    }
}
