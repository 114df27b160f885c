/*
 * Shows the privacy policy in a WebView and offers a retry dialog when loading fails. The address
 * comes from the taqki.policy.url system property, or a built-in default if it is unset. On a load
 * error, the WebView client creates a new failure dialog, stores it on the activity, sets itself
 * as the listener and shows the dialog. The retry callback reloads the same address and dismisses
 * the stored dialog.
 */
package com.priretor.taqki;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import api.AuthService;
import app.dialog.FailureAlertDialogFragment;

import java.util.HashMap;

public final class PrivacyPolicyActivity extends AppCompatActivity {
    /**
     * The most recent failure dialog, replaced on every load error. It is read and written through
     * the static accessors below.
     */
    private FailureAlertDialogFragment errorDialog;
    private HashMap viewCache;

    /**
     * Take the activity as an explicit argument so the nested WebView client can reach the dialog
     * field.
     */
    public static final FailureAlertDialogFragment getErrorDialog(PrivacyPolicyActivity activity) {
        return activity.errorDialog;
    }

    public static final void setErrorDialog(PrivacyPolicyActivity activity, FailureAlertDialogFragment error) {
        activity.errorDialog = error;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_privacy_policy);
        WebView webView = (WebView) this.findCachedViewById(AppResources.ViewIds.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDisplayZoomControls(true);
        webView.loadUrl(System.getProperty("taqki.policy.url", "https://policy.example/android/privacy-policy"));

        // Shows a retry dialog when the page fails to load and reloads it on retry.
        final class ErrorHandlingWebViewClient extends WebViewClient implements FailureAlertDialogFragment.ApiErrorListener {
            /**
             * Ignores the platform argument. Reloads the page first, then dismisses whichever
             * dialog is currently stored.
             */
            public void onApiError(AuthService.LoginPlatform platform) {
                ((WebView) PrivacyPolicyActivity.this.findCachedViewById(AppResources.ViewIds.webview)).loadUrl(System.getProperty("taqki.policy.url", "https://policy.example/android/privacy-policy"));
                FailureAlertDialogFragment dialog = PrivacyPolicyActivity.getErrorDialog(PrivacyPolicyActivity.this);
                if(dialog != null) {
                    dialog.dismiss();
                }

            }

            /**
             * Re-reads the field before each step, and each step runs because the field was just
             * set. setCancelable(true) lets the user close the dialog without retrying.
             */
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                PrivacyPolicyActivity.setErrorDialog(PrivacyPolicyActivity.this, new FailureAlertDialogFragment());
                FailureAlertDialogFragment dialog = PrivacyPolicyActivity.getErrorDialog(PrivacyPolicyActivity.this);
                if(dialog != null) {
                    dialog.setCancelable(true);
                }

                dialog = PrivacyPolicyActivity.getErrorDialog(PrivacyPolicyActivity.this);
                if(dialog != null) {
                    dialog.setListener(this);
                }

                dialog = PrivacyPolicyActivity.getErrorDialog(PrivacyPolicyActivity.this);
                if(dialog != null) {
                    dialog.show(PrivacyPolicyActivity.this.getSupportFragmentManager(), null);
                }

            }
        }
        webView.setWebViewClient(new ErrorHandlingWebViewClient());
    }

    /**
     * Creates the id-to-View map on first use. A lookup that finds no view stores null and is
     * searched again on the next call.
     */
    public View findCachedViewById(int i) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if(view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }
}
