/*
 * Stand-in for the ad-mediation SDK's cache cleaner (lost). The stand-in service keeps no
 * config or image cache, so there is nothing to wipe.
 */
package com.adsmogo.util;

public class CacheCleaner {
	public static void clearCache() {
	}

	public static void clear() {
		clearCache();
	}
}
