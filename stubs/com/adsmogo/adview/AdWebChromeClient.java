/*
 * Stand-in for AdsMogoWebView's lost WebChromeClient: shows the load progress in the loading bar.
 */
package com.adsmogo.adview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdWebChromeClient extends WebChromeClient {
	private final AdsMogoWebView view;

	AdWebChromeClient(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	public void onProgressChanged(WebView webView, int newProgress) {
		view.bottomBar.setProgress(newProgress);
	}
}
