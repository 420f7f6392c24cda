/*
 * Swaps the loading bar for the web view at the end of a page load. The activity must hold an
 * AdidasProgressBar under LegalIds.progressBar, or the cast in onPageFinished throws
 * ClassCastException.
 */
package com.lorvidex.legal;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvidex.ui.widget.AdidasProgressBar;

/**
 * Once the policy page has loaded, it replaces the activity's progress bar.
 */
public class PrivacyPolicyWebViewClient extends WebViewClient {

    private final Activity activity;

    public PrivacyPolicyWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs for each finished load, so followed links hide the bar again.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        view.setVisibility(View.VISIBLE);
        ((AdidasProgressBar) activity.findViewById(LegalIds.progressBar)).hide();
    }
}
