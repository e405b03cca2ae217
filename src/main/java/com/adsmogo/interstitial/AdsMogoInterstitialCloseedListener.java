package com.adsmogo.interstitial;

/**
 * 该接口作为AdsMogoAdapter和在AdsMogoInterstitialCore间通信用
 */
public interface AdsMogoInterstitialCloseedListener {
	/**
	 * 插屏广告被关闭时返回
	 */
	public void onInterstitialCloseed();
}
