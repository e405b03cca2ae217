/*
 * Stand-in for the ad-mediation SDK's registry entry (lost): the adapter class names of one ad
 * network for banner, interstitial and video, as AdsMogoUtilTool.getPlatformInfo fills it.
 */
package com.adsmogo.model;

public class PlatformInfo {
	public int bannerAdapterType;
	public String bannerApiAdapter = "";
	public String bannerSdkAdapter = "";
	public int interstitialAdapterType;
	public String interstitialApiAdapter = "";
	public String interstitialSdkAdapter = "";
	public int videoAdapterType;
	public String videoApiAdapter = "";
	public String videoSdkAdapter = "";
	public int interstitialMode;
	public int videoMode;
}
