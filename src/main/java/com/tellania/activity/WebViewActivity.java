/*
 * Shows the page named by the WebUrlKey extra in a zoomable WebView with JavaScript enabled. Both
 * web clients are built with this activity. The package-private progressBar and refreshNetworkView
 * are left open to code in this package for progress and network-state handling.
 */
package com.tellania.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;

import net.ralrodex.frameworks.util.NetworkUtil;

public class WebViewActivity extends BaseActivity {

	private WebView webView;

	private WebChromeClient chromeClient = new WebTitleChromeClient(this);

	private WebViewClient webViewClient = new WebPageClient(this);
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_activity);
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		String url = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("WebUrlKey")) {
			url = bundle.getString("WebUrlKey");
			bundle.getString("WebTitleKey");
		}
		headerView.showBackButton();
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// Overview mode together with a wide viewport fits wide pages to the screen width when
		// they load.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(url);
	}

	/**
	 * Shows the WebView when the network is up. When it is down, hides the WebView and the
	 * progress bar. Visibility is only changed when it differs.
	 */
	final void refreshNetworkView() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (webView.getVisibility() == View.GONE) {
				webView.setVisibility(View.VISIBLE);
			}
		} else if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.web_page);
	}

	@Override
	public int getNetworkStatus() {
		// 0 when the network is up and 1 when it is down.
		return NetworkUtil.isNetworkAvailable(this) ? 0 : 1;
	}

	/**
	 * Removes every view from the window's decor view, the WebView included, before the base
	 * onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.onDestroy();
	}

}
