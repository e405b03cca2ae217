/*
 * log has an empty body, so no call to it produces output.
 */
package com.um.ushow.main.util;

public final class Logger {
	private static boolean enabled = false;
	
	public static void log(String tag, String msg) {
	}
}
