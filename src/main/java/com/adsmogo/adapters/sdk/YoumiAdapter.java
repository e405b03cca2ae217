/*
 * Serves Youmi ads through the AdsMogo adapter interface, as either a 320x50 banner or an
 * interstitial spot ad, depending on the config center's ad type. handle() resolves the activity
 * and config center from weak references and starts the timeout timer. It reads AppID and
 * AppSecret from the ration key JSON and initializes the Youmi SDK. It then builds and attaches
 * the banner, preloads spot ads, or reports an unsupported type. Every outcome, including a
 * timeout or a spot-ad show result, goes through sendResult, which stops the timer and notifies
 * the core listener.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewLinstener;
import net.youmi.android.spot.SpotDialogLinstener;
import net.youmi.android.spot.SpotManager;

import org.json.JSONObject;

public class YoumiAdapter extends AdsMogoAdapter {

	private String AppID = null;
	private String AppSecret = null;
	private AdView adView;
	private Activity activity;
	private LinearLayout linearLayout;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	/**
	 * Screen density, plus the 320 and 50 dp banner dimensions converted by AdsMogoScreenCalc;
	 * used to size the banner's wrapper layout.
	 */
	double density, px320, px50;

	public YoumiAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * Fires the closed listener at most once and then nulls it, but only while the activity is
	 * alive; if the activity is finishing, the listener is kept.
	 */
	private void sendCloseed() {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()) {
			if (adsMogoInterstitialCloseedListener != null) {
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}

	/**
	 * Marks the adapter ready and reports the ration name, or a fixed fallback label when the name
	 * is empty; the ready listener is nulled so it fires only once.
	 */
	private void sendReadyed() {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()) {
			setReadyed(true);
			if (adsMogoReadyCoreListener != null) {
				String adNet = getRation().name;
				if (TextUtils.isEmpty(adNet)) {
					adNet = "补余";
				}
				adsMogoReadyCoreListener.onReadyed(adNet);
			}
			adsMogoReadyCoreListener = null;
		}
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// With the core listener gone, any later sendResult returns before notifying anyone.
		adsMogoCoreListener = null;

		L.d("AdsMOGO SDK", "Youmi Finished");
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		// These early returns happen before startTimer, so a missing reference ends the request
		// silently with no result reported.
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if (activityReference == null)
			return;
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		startTimer();
		density = AdsMogoScreenCalc.getDensity(activity);
		px320 = AdsMogoScreenCalc
				.convertToScreenPixels(320, density);
		px50 = AdsMogoScreenCalc
				.convertToScreenPixels(50, density);
		try {
			// The key must be JSON holding both AppID and AppSecret; a missing field makes
			// getString throw, which reports failure with no layout.
			JSONObject keyJson = new JSONObject(getRation().key);
			AppID = keyJson.getString("AppID");
			AppSecret = keyJson.getString("AppSecret");
			AdManager.getInstance(activity).init(AppID, AppSecret, getRation().testmodel);
		} catch (Exception e) {
			sendResult(false,null);
			return;
		}
		// Type 2 is a banner and type 128 an interstitial; any other type fails immediately.
		if (configCenter.getAdType() == 2) {
			adView = new AdView(activity, AdSize.SIZE_320x50);
			adView.setAdListener(new AdViewLinstener() {
				// 横幅广告加载失败
				@Override
				public void onFailedToReceivedAd(AdView arg0) {
					L.d("AdsMOGO SDK", "youMi failure");
					// Removing the listener means only the first load outcome is reported, and
					// later rotations raise no callbacks.
					adView.setAdListener(null);			
					if(activity.isFinishing()){
							return;
						}
					sendResult(false, adView);				    
				}

				// 横幅广告加载成功
				@Override
				public void onReceivedAd(AdView arg0) {
					L.d("AdsMOGO SDK", "youMi success");
					adView.setAdListener(null);	
					if(activity.isFinishing()){
						return;
					}
					sendResult(true, adView);			    
				}

				// 横幅广告切换
				@Override
				public void onSwitchedAd(AdView arg0) {

				}
			});
			linearLayout = new LinearLayout(activity);
			linearLayout.setGravity(Gravity.CENTER);
			// The wrapper takes the converted pixel size and centers the banner inside it; the
			// host then centers the wrapper in its own layout.
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams((int)px320,(int)px50));
			linearLayout.addView(adView);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			adsMogoConfigInterface.addMogoView(linearLayout, relativeParams);
		} else if (configCenter.getAdType() == 128) {
			SpotManager spotManager = SpotManager
					.getInstance(activity);
			// Ready is reported right after loading is requested, without waiting for the spot ads
			// to arrive.
			spotManager.loadSpotAds();
			sendReadyed();
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "youmi time out");
		// For interstitials adView is still null, so the failure carries no layout.
		sendResult(false, adView);
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// The spot dialog is shown only on a live activity, and its show result is reported
		// through sendResult.
		if(activity.isFinishing()){
			return;
		}
		SpotManager.getInstance(activity).showSpotAds(activity,
				new SpotDialogLinstener() {
					@Override
					public void onShowFailed() {
						L.i("AdsMOGO SDK", "youmi chaping Failed");
						sendResult(false, null);
						
					}

					@Override
					public void onShowSuccess() {
						L.i("AdsMOGO SDK", "youmi chaping success");
						sendResult(true, null);
					}
				});
	}

	/**
	 * Stops the timer and reports once, because the core listener is nulled afterwards. Success
	 * passes the layout with the value 24 and also triggers sendCloseed.
	 */
	private void sendResult(boolean isSuccess,ViewGroup adsMogoLayout) {
		shoutdownTimer();
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(adsMogoLayout);
		} else {
			adsMogoCoreListener.requestAdSuccess(adsMogoLayout, 24);
			sendCloseed();
		}
		adsMogoCoreListener = null;
	}

}
