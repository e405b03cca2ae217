/*
 * Stand-in for AdsMogoLayout's lost first-load task; the stand-in service loads no ad.
 */
package com.adsmogo.adview;

import com.adsmogo.interstitial.AdsMogoConfigInterface;

class LoadAdRunable implements Runnable {
	LoadAdRunable(AdsMogoLayout layout, AdsMogoConfigInterface configInterface) {
	}

	public void run() {
	}
}
