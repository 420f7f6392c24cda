package com.lorvidex.legal.model;

/**
 * A privacy policy as the server sent it.
 */
public class PrivacyPolicyResult {

    private final String content;

    public PrivacyPolicyResult(String content) {
        this.content = content;
    }

    /**
     * The policy as an HTML fragment.
     */
    public String getContent() {
        return content;
    }
}
