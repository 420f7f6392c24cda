/*
 * Shows a privacy policy fetched from a remote service as HTML in a WebView, with a progress bar
 * while the request runs. onCreate binds the views and the action bar, and each onStart calls
 * updateContentState, which starts a request only when no policy is held, no earlier load failed
 * and no request is in flight. The request reports back through the annotated success and error
 * handlers, and both clear policyAction, the in-flight marker. Success loads the returned HTML;
 * failure records loadFailed and opens a separate web-view activity at a configured statement
 * link. onDestroy cancels any request still running.
 */
package com.lorvidex.legal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.lorvidex.api.client.ActivityContext;
import com.lorvidex.api.client.ApiClientFactory;
import com.lorvidex.common.model.Environment;
import com.lorvidex.energy.boost.annotations.WhenError;
import com.lorvidex.energy.boost.annotations.WhenSuccess;
import com.lorvidex.legal.actions.PrivacyPolicyAction;
import com.lorvidex.legal.model.PrivacyPolicyRequest;
import com.lorvidex.legal.model.PrivacyPolicyResult;
import com.lorvidex.legal.storage.PrivacyPolicyStorage;
import com.lorvidex.qr.app.QuickRegistrationActivity;
import com.lorvidex.ui.activities.AdidasActivity;
import com.lorvidex.ui.dialogs.AlertDialogPresenter;
import com.lorvidex.ui.dialogs.DialogParams;
import com.lorvidex.ui.widget.AdidasProgressBar;

import java.util.Locale;

public class PrivacyPolicyActivity extends AdidasActivity {

    AdidasProgressBar progressBar;

    WebView webView;

    /**
     * Non-null only while a request is running; it is the guard that stops updateContentState from
     * starting a second request, and the handle that onDestroy cancels.
     */
    private PrivacyPolicyAction policyAction;
    /**
     * Set by the success handler; once non-null, later onStart calls show the content instead of
     * fetching again.
     */
    private PrivacyPolicyResult policy;

    /**
     * Set by the error handler; once true, updateContentState stops showing the progress bar and
     * never requests again for this activity instance.
     */
    private boolean loadFailed = false;

    private void loadHtml(String html) {
        // A new web client bound to this activity is installed before each load, and only then is
        // the wrapped document handed to the WebView.
        PrivacyPolicyWebViewClient webClient = new PrivacyPolicyWebViewClient(this);

        webView.setWebViewClient(webClient);

        html = wrapHtml(html);

        // The encoding passed here matches the charset that wrapHtml also declares inside the document.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    // Every error currently falls back to opening the hosted privacy statement.
    private boolean shouldOpenStatementLink(Exception e) {
        return true;
    }

    private String wrapHtml(String html) {
        // Wraps the fragment in a full document that declares UTF-8, matching the encoding passed
        // to loadDataWithBaseURL.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<html>"
                + "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head>"
                + "<body>"
                + html
                + "</body>"
                + "</html>";
    }

    private void setUp() {
        bindViews();
        setupActionBar();
    }

    private void bindViews() {
        progressBar = (AdidasProgressBar) this.findViewById(LegalIds.progressBar);
        webView = (WebView) this.findViewById(LegalIds.webView);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * There are three cases: after a failure, or once a policy is held, the web view is shown and
     * the spinner hidden; otherwise the web view is hidden, the spinner shown, and a request
     * started unless one is already running.
     */
    private void updateContentState() {
        if (loadFailed) {
            webView.setVisibility(View.VISIBLE);
            progressBar.hide();
        } else {
            if (policy != null) {
                webView.setVisibility(View.VISIBLE);
                progressBar.hide();
            } else {
                webView.setVisibility(View.INVISIBLE);
                progressBar.show();

                if (policyAction == null) {
                    requestPrivacyPolicy();
                }
            }
        }
    }

    private void requestPrivacyPolicy() {
        // The device's configured locale decides which version is asked for; for example, a locale
        // of de_AT sends country "AT" and language "de".
        Locale locale = this.getResources()
                .getConfiguration().locale;

        PrivacyPolicyStorage storage = new PrivacyPolicyStorage();
        ApiClientFactory clientFactory = new ApiClientFactory(new ActivityContext(this));

        PrivacyPolicyConfig config = new PrivacyPolicyConfig(clientFactory
                .createClient(Environment.DEV));
        PrivacyPolicyService service = new PrivacyPolicyService(config);
        PrivacyPolicyRequest request = new PrivacyPolicyRequest();

        request.setCountry(locale.getCountry());
        request.setLanguage(locale.getLanguage());
        request.setClientId("<CLIENT_ID>");
        request.setClientKey("<CLIENT_KEY>");

        // The action must be stored before execute so that a later onStart sees a request in
        // flight, and setListener(this) routes its results to the annotated handlers below.
        policyAction = new PrivacyPolicyAction(service, request, storage);

        policyAction.setListener(this)
                .execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setUp, because bindViews looks the views up in it.
        setContentView(LegalLayouts.activity_privacy_policy);

        setUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a request still running when the activity goes away; policyAction is already
        // null once either handler has run, so finished requests are skipped.
        if (policyAction != null) {
            policyAction.cancel();
            policyAction = null;
        }
    }

    @WhenError(errorHandlers = PrivacyPolicyAction.class)
    public void onGetPrivacyPolicyActionError(Exception e) {
        // Clearing this marks the request as finished, and because loadFailed is also set,
        // updateContentState will not start another.
        policyAction = null;

        loadFailed = true;

        if (shouldOpenStatementLink(e)) {
            // The statement opens in a separate web-view activity chosen through
            // QuickRegistrationActivity, with the link from string resources passed in the "url"
            // extra, while this activity stays underneath.
            Intent link = new Intent(this, QuickRegistrationActivity.getWebViewActivity(this));
            link.putExtra("url", getString(LegalStrings.legal_consent_privacy_statement_link));

            this.startActivity(link);
        } else {
            DialogParams params = new DialogParams(getString(LegalStrings.error), e.getMessage(), 1);

            new AlertDialogPresenter().show(this, params);
        }
    }

    @WhenSuccess(successHandlers = PrivacyPolicyAction.class)
    public void onGetPrivacyPolicyActionSuccess(PrivacyPolicyResult policy) {
        policyAction = null;

        this.policy = policy;

        // The content is an HTML fragment, which loadHtml wraps into a full UTF-8 document before
        // loading.
        loadHtml(this.policy.getContent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up button enabled in setupActionBar simply finishes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();

            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen reapplies visibility for the current
        // state, and the first start triggers the fetch.
        updateContentState();
    }
}
