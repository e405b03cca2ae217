/*
 * Stand-in for the ad-mediation SDK's logger (com.adsmogo.util.L), whose source is lost.
 * Passes messages to android.util.Log while debug or debug_Develop is on.
 */
package com.adsmogo.util;

import android.util.Log;

public class L {
	public static boolean debug = true;
	public static boolean debug_Develop = false;

	private static boolean on() {
		return debug || debug_Develop;
	}

	public static void d(String tag, String msg) {
		if (on()) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (on()) Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (on()) Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (on()) Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (on()) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (on()) Log.e(tag, msg, tr);
	}
}
