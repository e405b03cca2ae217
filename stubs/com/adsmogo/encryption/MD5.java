/*
 * Stand-in for the ad-mediation SDK's MD5 helper (lost); joined to AdsMogoUtilTool.md5.
 */
package com.adsmogo.encryption;

import com.adsmogo.util.AdsMogoUtilTool;

public class MD5 {
	public static String MD5Encode(String s) {
		return AdsMogoUtilTool.md5(s);
	}
}
