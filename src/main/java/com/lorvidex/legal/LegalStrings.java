/*
 * Copies two string resource ids from the UI library's R class into this package.
 */
package com.lorvidex.legal;

import com.lorvidex.ui.R;

public class LegalStrings {
    public static final int error = R.string.error;
    public static final int legal_consent_privacy_statement_link = R.string.legal_consent_privacy_statement_link;
}
