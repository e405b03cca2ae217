/*
 * Stand-in for AdsMogoInterstitialCore's lost timer task that starts the next rotation.
 */
package com.adsmogo.interstitial;

import java.util.TimerTask;

class RotateTask extends TimerTask {
	private final AdsMogoInterstitialCore core;
	private final int requestCount;

	RotateTask(AdsMogoInterstitialCore core, int requestCount) {
		this.core = core;
		this.requestCount = requestCount;
	}

	@Override
	public void run() {
		core.rotateAd(requestCount);
	}
}
