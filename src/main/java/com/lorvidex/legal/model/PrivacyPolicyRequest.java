package com.lorvidex.legal.model;

import com.lorvidex.common.model.Model;

/**
 * The country and language whose privacy policy is asked for, and the client asking.
 */
public class PrivacyPolicyRequest extends Model {

    public void setCountry(String country) {
        mAttributes.put("country", country);
    }

    public void setLanguage(String language) {
        mAttributes.put("language", language);
    }

    public void setClientId(String clientId) {
        mAttributes.put("clientId", clientId);
    }

    public void setClientKey(String clientKey) {
        mAttributes.put("clientKey", clientKey);
    }
}
