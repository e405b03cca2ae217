/*
 * Exposed to page JavaScript as "javaScriptInterface" by ShowFullScreenDialog.loadHtml. The ad
 * image's onError and onload handlers call its two methods, which report the image result back
 * through the dialog's custom adapter.
 */
package com.adsmogo.adview;

import android.os.Handler;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoLog;

/** 把js方法映射到本地方法，通过webview载入图片和广告的跳转 */
public final class ShowFullScreenDialog$JavaScriptInterface {
	final ShowFullScreenDialog dialog;

	ShowFullScreenDialog$JavaScriptInterface(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@SuppressWarnings("unused")
	public final void adsmogoImageOnError() {
		AdsMogoLog.e("AdsMOGO SDK", "image err");
		// A failed image is reported straight to the custom adapter as a failed ad. Nothing
		// happens when there is no adapter.
		if (dialog.customAdapter != null) {
			dialog.customAdapter.notifyAdResult(false, null);
		}
	}

	@SuppressWarnings("unused")
	public final void adsmogoImageOnload() {
		AdsMogoLog.d("AdsMOGO SDK", "mogo FUll adsmogoImageOnload");
		// Bridge methods are called off the UI thread, so the follow-up is posted as an
		// ImageLoadedRunnable to the config's handler. If the config reference or its handler is
		// null, the load event is dropped.
		if (dialog.customAdapter != null) {
			AdsMogoConfigInterface configInterface = (AdsMogoConfigInterface) dialog.customAdapter.adsMogoConfigInterfaceReference
					.get();
			if (null != configInterface) {
				Handler adViewHandler = configInterface.getHandler();
				if (null != adViewHandler) {
					adViewHandler.post(new ImageLoadedRunnable(dialog, 2));
				}
			}
		}
	}
}
