/*
 * Stand-in for the ad-mediation SDK's registry of shown house-ad interstitials (lost): a map
 * from the send count to its adapter.
 */
package com.adsmogo.interstitial;

import java.util.HashMap;

public class InterstitialRegistry {
	private static final HashMap instanceMap = new HashMap();

	public static void onActivityDestroyed() {
	}

	public static HashMap getInstanceMap() {
		return instanceMap;
	}
}
