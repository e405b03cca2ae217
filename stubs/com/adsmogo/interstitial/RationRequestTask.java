/*
 * Stand-in for AdsMogoInterstitialCore's lost task that requests an ad for a ration.
 */
package com.adsmogo.interstitial;

import com.adsmogo.model.obj.Ration;

class RationRequestTask implements Runnable {
	private final AdsMogoInterstitialCore core;
	private final Ration ration;

	RationRequestTask(AdsMogoInterstitialCore core, Ration ration) {
		this.core = core;
		this.ration = ration;
	}

	public void run() {
		AdsMogoInterstitialCore.requestAd(core, ration);
	}
}
