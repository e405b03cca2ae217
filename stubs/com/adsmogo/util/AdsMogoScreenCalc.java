/*
 * Stand-in for the ad-mediation SDK's screen metrics helper (lost): density from DisplayMetrics.
 */
package com.adsmogo.util;

import android.app.Activity;

public class AdsMogoScreenCalc {
	public static double getDensity(Activity activity) {
		if (activity == null) {
			return 1.0;
		}
		return activity.getResources().getDisplayMetrics().density;
	}

	public static int convertToScreenPixels(int dip, double density) {
		return (int) (dip * density);
	}
}
