/*
 * Stand-in for the banner listener interface of Tencent's ExMobWin ad SDK (not on Maven
 * Central), with the two callbacks DVDActivity implements.
 */
package com.tencent.exmobwin.banner;

public interface AdListener {
	public void onReceiveAd();

	public void onReceiveFailed(int errorCode);
}
