/*
 * Stand-in for the ad-mediation SDK's installed-apps check (lost). No ad is served, so no list
 * of installed apps is read.
 */
package com.adsmogo.util;

import android.content.Context;

public class RepeatCheck {
	public static void getInstalledApps(Context context) {
	}
}
