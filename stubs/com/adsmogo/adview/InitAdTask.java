/*
 * Stand-in for AdsMogoLayout's lost init task. The real one fetches the banner config from the
 * SDK's server and then calls isReadyLoadAd(); the stand-in fetches nothing, so the banner
 * stays empty.
 */
package com.adsmogo.adview;

import android.app.Activity;

import com.adsmogo.interstitial.AdsMogoConfigInterface;

class InitAdTask implements Runnable {
	InitAdTask(AdsMogoLayout layout, AdsMogoConfigInterface configInterface, Activity activity, String appId,
			int quality, boolean enableRotate, int keyAdType, int keyAdTypeSwitch, boolean showCloseButton) {
	}

	public void run() {
	}
}
