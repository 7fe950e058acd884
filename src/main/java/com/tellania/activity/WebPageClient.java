/*
 * Forwards the WebView's page events to the owning WebViewActivity, working directly on its
 * progressBar field and its refreshNetworkView method.
 */
package com.tellania.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress bar while a page loads, and hides the WebView when the network is gone.
 */
class WebPageClient extends WebViewClient {

    /**
     * The screen whose progress bar and network view these callbacks change; it is set once in the
     * constructor.
     */
    final WebViewActivity activity;

    WebPageClient(final WebViewActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        this.activity.progressBar.setVisibility(View.VISIBLE);
        // Both a page start and a load error re-check the network view, so a page that begins
        // loading and one that fails both leave it matching the current connection.
        this.activity.refreshNetworkView();
    }


    @Override
    public void onPageFinished(final WebView view, final String url) {
        this.activity.progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        this.activity.refreshNetworkView();
    }
}
