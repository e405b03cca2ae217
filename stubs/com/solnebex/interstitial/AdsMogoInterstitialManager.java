/*
 * Stand-in for the ad-mediation SDK's owner of the default interstitial (lost). It keeps the app
 * key and activity it is given, but sets up no interstitial: none is ever ready or shown.
 */
package com.solnebex.interstitial;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class AdsMogoInterstitialManager {
	private static final AdsMogoInterstitialManager instance = new AdsMogoInterstitialManager();
	private static String defaultInitAppKey;
	private static WeakReference initActivity;

	public static void setDefaultInitAppKey(String appKey) {
		defaultInitAppKey = appKey;
	}

	public static void setInitActivity(Activity activity) {
		initActivity = new WeakReference(activity);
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
