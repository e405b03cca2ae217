package com.adsmogo.interstitial;

/**
 * 该接口作为AdsMOGOInterstitial和外界间通信用
 */
public interface AdsMogoVideoListener {
	

	/**
	 * 视频广告播放时返回
	 * @param 广告平台名
	 */
	public int OnVideoPlay(String adName);

	
	
	/**
	 * 视频广告关闭返回
	 */
	public void OnVideoEnd();
	
	
	/**
	 * 视频广告缓存和填充失败时返回
	 */
	public int onVideoError();
	
	/**
	 * 视频广告被点击时返回
	 */
	public void onVideoClickAd(String adName);
	/**
	 * 视频广告实际点击
	 */
	public void onVideoRealClickAd(String adName);
	/**
	 * 视频广告缓存开始
	 */
	public void onVideoStartLoading(String adName);
	/**
	 * 视频广告缓存结束
	 */
	public void onVideoLoadingFinished(String adName);

}
