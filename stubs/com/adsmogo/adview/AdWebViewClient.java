/*
 * Stand-in for AdsMogoWebView's lost WebViewClient: tel: and market: links leave the page, the
 * toolbar and loading bar follow the page load.
 */
package com.adsmogo.adview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
	private final AdsMogoWebView view;

	AdWebViewClient(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		return view.handleScheme(url) != -1;
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		view.bottomBar.setVisibility(View.VISIBLE);
		AdsMogoWebView.showLoadingState(view);
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		view.bottomBar.setVisibility(View.GONE);
		AdsMogoWebView.showLoadedState(view);
		view.notifyPageComplete();
	}
}
