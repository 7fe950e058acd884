/*
 * Copies the title of each page loaded in the web view into the activity's header view, so the
 * header follows the page instead of a fixed title. The header is found by id on every title
 * callback.
 */
package com.tellania.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellania.R;
import com.tellania.customview.HeaderView;

class WebTitleChromeClient extends WebChromeClient {

    final WebViewActivity activity;

    WebTitleChromeClient(final WebViewActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        HeaderView headerView = (HeaderView) this.activity.findViewById(R.id.headerView);
        headerView.setTitle(title);
    }
}
