package org.melvetor.danmaku.util;

/**
 * Static helpers only. A string of blanks is not empty here.
 */
public class StringUtils {

	/** True for null and for the empty string. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
