/*
 * Base activity that adds an AdsMogo banner to a screen and moves the default interstitial ad onto
 * a given activity. initAd needs the given activity to have a layout containing R.id.ads already
 * set, and it acts only when the application's isDisplayAD returns true. changeCurrentActivity
 * acts only when a default interstitial exists. Every AdsMogoListener callback here is empty, so
 * banner events cause no action.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;
import com.adsmogo.interstitial.AdsMogoInterstitialManager;
import com.adsmogo.util.L;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;

public class AdsActivity extends BaseActivity implements AdsMogoListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化广告,设置Banner参数
	 * @param mActivity
	 */
	protected void initAd(Activity mActivity){
		if(mApp.isDisplayAD()){
			try{
				DebugUtil.debug("ShowBanner", "  显示Banner广告  "+mActivity.getLocalClassName());
				L.debug_Develop = false;
				L.debug = false;
				LinearLayout ads = (LinearLayout) mActivity.findViewById(R.id.ads);
			    adsMogoLayout = new AdsMogoLayout(mActivity, "YOUR_ADSMOGO_APP_KEY", 0);
			    // Lets the banner use sizes other than the standard one.
			    adsMogoLayout.isOtherSizes = true;
			    // The banner spans the full width of the ads container, wraps its height and is
			    // centered horizontally.
			    LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			    wrapParams.gravity = Gravity.CENTER_HORIZONTAL;
				adsMogoLayout.setAdsMogoListener(this);
				ads.addView(adsMogoLayout, wrapParams);
			} catch (Exception e) {
				e.printStackTrace();
				DebugUtil.debug("W.TV","mogo load ads error.");
			}
		}
	}
	/**
	 * 初始化插屏广告的当前Activity,同时为插屏设置监听便于处理后续事件
	 * @param mActivity
	 * @param mListener
	 */
	protected void changeCurrentActivity(Activity mActivity,AdsMogoInterstitialListener mListener){
		// Does nothing without a default interstitial; otherwise it binds the interstitial to
		// mActivity and replaces its listener with mListener.
		if(AdsMogoInterstitialManager.shareInstance().containDefaultInterstitia()){
			AdsMogoInterstitialManager.shareInstance().defaultInterstitial().changeCurrentActivity(mActivity); 
			AdsMogoInterstitialManager.shareInstance().defaultInterstitial().setAdsMogoInterstitialListener(mListener);
		}
	}
	@Override
	protected void applicationDidEnterForeground() {		
	}

	@Override
	protected void applicationDidEnterBackground() {
	}

	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum arg0) {
		// Returning null supplies no custom platform adapter.
		return null;
	}

	@Override
	public void onClickAd(String arg0) {
	}

	@Override
	public boolean onCloseAd() {
		return false;
	}

	@Override
	public void onCloseMogoDialog() {		
	}

	@Override
	public void onFailedReceiveAd() {		
	}

	@Override
	public void onInitFinish() {
	}

	@Override
	public void onRealClickAd() {
	}

	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {
	}

	@Override
	public void onRequestAd(String arg0) {
	}
}
