/*
 * Stand-in for AdsMogoInterstitial's lost config-loading task. The real one fetches the config
 * from the SDK's server and then calls isReadyLoadAd(); the stand-in fetches nothing.
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

class LoadTask implements Runnable {
	LoadTask(AdsMogoInterstitial interstitial, AdsMogoConfigInterface configInterface, Activity activity,
			String appId, boolean isRotate, int defaultRotateType, ViewGroup parentView) {
	}

	public void run() {
	}
}
