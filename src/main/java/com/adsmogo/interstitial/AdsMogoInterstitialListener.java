package com.adsmogo.interstitial;

import android.view.View;

/**
 * 该接口作为AdsMOGOInterstitial和外界间通信用
 */

public interface AdsMogoInterstitialListener {
	
	/**
	 * 广告已经接收并成功展示时返回
	 * @param 广告平台名
	 * @return 轮询刷新间隔s，范围0-600，超出范围按10秒
	 */
	public int onInterstitialSucceed(String adName);
	
	
	/**
	 * 广告填充失败时返回
	 * @return 轮询刷新间隔s，范围0-600，超出范围按10秒
	 */
	public int onInterstitialFailed();
	
	
	/**
	 * 广告弹窗关闭返回
	 * @return 是否自己处理关闭操作
	 */
	public boolean onInterstitialCloseAd();
	
	/**
	 * 广告视图返回
	 */
	public View onInterstitialGetView();
	
	/**
	 * 广告被点击时返回，每次展示仅返回一次
	 * @param 广告平台名
	 */
	public void onInterstitialClickAd(String adName);

	/**
	 * 广告缓存开始缓冲
	 * @param 广告平台名
	 */
	public void onInterstitialStartReady(String adName);
	
	/**
	 * 广告缓存结束缓冲
	 * @param 广告平台名
	 */
	public void onInterstitialReadyed(String adName);

	/**
	 * 广告实际点击
	 * @param 广告平台名
	 */
	public void onInterstitialRealClickAd(String adName);

}
