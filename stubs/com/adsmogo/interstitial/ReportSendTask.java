/*
 * Stand-in for AdsMogoInterstitialCore's lost task that sends a request report to the SDK's
 * server; the stand-in sends nothing.
 */
package com.adsmogo.interstitial;

import android.content.Context;

class ReportSendTask implements Runnable {
	ReportSendTask(AdsMogoInterstitialCore core, AdRequestReport report, Context context) {
	}

	public void run() {
	}
}
