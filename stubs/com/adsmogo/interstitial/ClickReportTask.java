/*
 * Stand-in for AdsMogoInterstitialCore's lost task that reports a click to the SDK's server; the
 * stand-in sends nothing.
 */
package com.adsmogo.interstitial;

import com.adsmogo.model.obj.Ration;

class ClickReportTask implements Runnable {
	ClickReportTask(AdsMogoInterstitialCore core, AdsMogoInterstitial interstitial, Ration ration) {
	}

	public void run() {
	}
}
