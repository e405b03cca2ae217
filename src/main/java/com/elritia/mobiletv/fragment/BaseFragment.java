/*
 * Abstract fragment base that keeps the host activity and application from onAttach and uses them
 * to show ads. initAd builds a banner view and adds it, centred and full width, to the
 * LinearLayout with id ads, but only when the application says ads are on. initInterstitial and
 * changeCurrentActivity set up and retarget the shared default interstitial. The fragment
 * registers itself as the banner listener, and its callbacks do nothing; all helpers read fields
 * set in onAttach, so they must run after attach.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.elritia.mobiletv.common.GloabApplication;

public abstract class BaseFragment extends Fragment implements AdsMogoListener {
	private Activity mActivity;
	private GloabApplication mApp;
    protected AdsMogoLayout adsMogoLayout;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The cast requires the application to be a GloabApplication; initAd relies on mApp to
		// decide whether ads are shown.
		mApp = (GloabApplication) mActivity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}
    protected void initAd(Activity activity){
		if (mApp.isDisplayAD()) {
			try {
				DebugUtil.debug("ShowBanner", "  显示Banner广告  "
						+ activity.getLocalClassName());
				L.debug = false;
				// Searches the activity's own content, so the activity layout must already be set;
				// a missing container gives null, addView then throws, and the catch below only
				// logs it.
				LinearLayout linearLayout = (LinearLayout) activity
						.findViewById(R.id.ads);
				adsMogoLayout = new AdsMogoLayout(activity,
						"YOUR_ADSMOGO_APP_KEY",0);
				
				adsMogoLayout.isOtherSizes = true;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Gravity value 1 is Gravity.CENTER_HORIZONTAL, so the banner is centred in the
				// full-width container.
				params.gravity = 1;
				//注册广告监听器
				adsMogoLayout.setAdsMogoListener(this);
				// 把广告加入到您传入的布局并通过参数设置好广告的大小和位置
				linearLayout.addView(adsMogoLayout, params);

			} catch (Exception e) {
				e.printStackTrace();
				DebugUtil.debug("W.TV", "mogo load ads error.");
			}
		}
	
    }
    /**
     * Same as the one-argument version except the container is looked up in the given view, so it
     * works on a fragment view not yet attached to the activity, and the library debug flag is
     * left as it is. Each call replaces adsMogoLayout with a new banner.
     */
    protected void initAd(Activity activity,View view){
		if (mApp.isDisplayAD()) {
			try {
				DebugUtil.debug("ShowBanner", "  显示Banner广告  "
						+ activity.getLocalClassName());
				LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ads);
				adsMogoLayout = new AdsMogoLayout(activity,
						"YOUR_ADSMOGO_APP_KEY",0);
				
				adsMogoLayout.isOtherSizes = true;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = 1;
				//注册广告监听器
				adsMogoLayout.setAdsMogoListener(this);
				// 把广告加入到您传入的布局并通过参数设置好广告的大小和位置
				linearLayout.addView(adsMogoLayout, params);

			} catch (Exception e) {
				e.printStackTrace();
				DebugUtil.debug("W.TV", "mogo load ads error.");
			}
		}
	
    }
    
    @Override
    public boolean onCloseAd() {
        // Returns false for every close request; subclasses may override.
        return false;
    }

    @Override
    public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum customEvemtPlatformEnum) {
        return null;
    }

    @Override
    public void onRequestAd(String adsType) {

    }

    @Override
    public void onClickAd(String adsType) {

    }

    @Override
    public void onReceiveAd(ViewGroup adsMogoLayoutContainer, String adsType) {

    }

    @Override
    public void onRealClickAd() {

    }

    @Override
    public void onCloseMogoDialog() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onFailedReceiveAd() {

    }
    
    /**
     * Does nothing until initInterstitial has created the default interstitial; after that it
     * moves it to the given activity and swaps its listener.
     */
    protected void changeCurrentActivity(Activity activity,AdsMogoInterstitialListener adsMogoInterstitialListener){
		if (AdsMogoInterstitialManager.shareInstance().containDefaultInterstitia()) {
			AdsMogoInterstitialManager.shareInstance().defaultInterstitial().changeCurrentActivity(activity);
			AdsMogoInterstitialManager.shareInstance().defaultInterstitial().setAdsMogoInterstitialListener(adsMogoInterstitialListener);
		}
	}
    
    protected void initInterstitial(){
    	DebugUtil.debug("    插屏广告初始化    ");

		L.debug_Develop = true;
		// Both static settings come before initDefaultInterstitial so the default instance is
		// built with this key and the activity stored in onAttach.
		AdsMogoInterstitialManager.setDefaultInitAppKey("YOUR_ADSMOGO_APP_KEY");
		AdsMogoInterstitialManager.setInitActivity(mActivity);
		AdsMogoInterstitialManager.shareInstance().initDefaultInterstitial();
    }
}
