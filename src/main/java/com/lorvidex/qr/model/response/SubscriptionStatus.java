package com.lorvidex.qr.model.response;

/**
 * Outcome decoded from the reply's condition code; UNKNOWN covers every unrecognized code.
 */
public enum SubscriptionStatus {
    OK, NEW_NEWSLETTER, SAME_NEWSLETTER, NO_NEWSLETTER, UNKNOWN
}
