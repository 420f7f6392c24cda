/*
 * Copies the privacy policy layout id from the UI library's R class.
 */
package com.lorvidex.legal;

import com.lorvidex.ui.R;

public class LegalLayouts {
    public static final int activity_privacy_policy = R.layout.activity_privacy_policy;
}
