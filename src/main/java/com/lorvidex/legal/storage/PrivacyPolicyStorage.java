package com.lorvidex.legal.storage;

/**
 * Handed to each PrivacyPolicyAction; nothing reads a policy back from it, so it keeps none.
 */
public class PrivacyPolicyStorage {
}
