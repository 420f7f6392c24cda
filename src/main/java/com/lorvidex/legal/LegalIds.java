/*
 * Copies two view ids from the UI library's R class into this package.
 */
package com.lorvidex.legal;

import com.lorvidex.ui.R;

public class LegalIds {
    public static final int progressBar = R.id.progressBar;
    public static final int webView = R.id.webView;
}
