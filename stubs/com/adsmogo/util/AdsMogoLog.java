/*
 * Stand-in for the ad-mediation SDK's second logger (lost); it hands on to L.
 */
package com.adsmogo.util;

public class AdsMogoLog {
	public static void w(String tag, String msg) {
		L.w(tag, msg);
	}
}
