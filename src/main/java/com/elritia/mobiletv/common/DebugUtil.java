package com.elritia.mobiletv.common;

import android.util.Log;

/**
 * Log output of the app under one tag, or under the tag given.
 */
public class DebugUtil {
	private static final String TAG = "com.elritia.mobiletv";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
