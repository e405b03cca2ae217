/*
 * Stand-in for the ad-mediation SDK's owner of the default interstitial (lost). It takes the app
 * key and activity it is given, but sets up no interstitial: none is ever ready or shown.
 */
package com.adsmogo.interstitial;

import android.app.Activity;

public class AdsMogoInterstitialManager {
	private static final AdsMogoInterstitialManager instance = new AdsMogoInterstitialManager();

	public static void setDefaultInitAppKey(String appKey) {
	}

	public static void setInitActivity(Activity activity) {
	}

	public static AdsMogoInterstitialManager shareInstance() {
		return instance;
	}

	public void initDefaultInterstitial() {
	}

	public boolean containDefaultInterstitia() {
		return false;
	}

	public AdsMogoInterstitial defaultInterstitial() {
		return null;
	}
}
