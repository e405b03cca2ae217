/*
 * Stand-in for AdsMogoInterstitial's lost first-ready task; the stand-in service has nothing
 * to prepare.
 */
package com.adsmogo.interstitial;

class ReadyTask implements Runnable {
	ReadyTask(AdsMogoInterstitial interstitial) {
	}

	public void run() {
	}
}
