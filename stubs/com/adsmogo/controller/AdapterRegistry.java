/*
 * Stand-in for the ad-mediation SDK's registry of adapters that wait for a clicked page to load
 * (lost): a map from the click key to the adapter.
 */
package com.adsmogo.controller;

import java.util.HashMap;

public class AdapterRegistry {
	private static HashMap adapters;

	public static synchronized void init() {
		if (adapters == null) {
			adapters = new HashMap();
		}
	}

	public static HashMap getAdapters() {
		init();
		return adapters;
	}
}
