package com.adsmogo.interstitial;

/**
 * 该接口实现广告缓存时间监控
 */
public interface AdsMogoReadyCoreListener {
	//广告缓存开始缓冲
	public void onStartReady(String adName);
	//广告缓存结束缓冲
	public void onReadyed(String adName);
}
