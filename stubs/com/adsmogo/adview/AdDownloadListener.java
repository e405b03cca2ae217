/*
 * Stand-in for AdsMogoWebView's lost download listener: hands a download link to the system.
 */
package com.adsmogo.adview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.adsmogo.util.AdsMogoLog;

class AdDownloadListener implements DownloadListener {
	private final AdsMogoWebView view;

	AdDownloadListener(AdsMogoWebView view) {
		this.view = view;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		try {
			view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			AdsMogoLog.w("AdsMOGO SDK", "open download err:" + e);
		}
	}
}
