/*
 * Loads an RRGScreen interstitial for the ad framework. handle() reaches the activity and config
 * center through weak references and accepts only ad type 128. It builds and loads an RRGScreen
 * and routes its callbacks into ready, failure and close notifications. showInterstitialAd() then
 * shows the loaded ad and reports success. The result, ready and close helpers each stop the timer
 * and do nothing once the activity is gone or finishing. Each also clears its listener, so each
 * notification reaches the framework at most once.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.rrgame.sdk.RRGScreen;
import com.rrgame.sdk.RRGScreenListener;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public class AdAderAdapter extends AdsMogoAdapter {

	public AdAderAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	public enum ADERisApplybs {
		ADER_TRUE, ADER_FALSE
	};

	/**
	 * Static, so one value is shared by every instance; it is read when handle() builds the
	 * RRGScreen. If the setter was never called it stays null, and isApplybs then stays false.
	 */
	private static ADERisApplybs aderisApplybs;

	public static void setADERisApplybs(ADERisApplybs applybs) {
		aderisApplybs = applybs;
	}

	private Activity activity;
	private AdsMogoConfigCenter configCenter;
	private AdsMogoConfigInterface adsMogoConfigInterface;

	private RRGScreen interstitialAd;

	@Override
	public void clearCache() {
		if (interstitialAd != null) {
			interstitialAd = null;
		}
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// The listener is detached before the reference is dropped. clearCache() only drops the
		// reference.
		if (interstitialAd != null) {
			interstitialAd.setAdListener(null);
			interstitialAd = null;
		}
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener = null; 
		}
	}

	@Override
	public void handle() {
		// The framework objects are held weakly and may already be collected. Each early return
		// here sends no result and starts no timer.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		this.activity = activityReference.get();
		if (this.activity == null) {
			return;
		}
		if (adsMogoConfigInterface != null) {
			configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		}

		if (configCenter == null) {
			return;
		}
		int adType = configCenter.getAdType();
		// The type-2 path is rejected at once, so the framework can move on without waiting for a
		// timeout.
		if (adType == 2) {
			sendResult(false, null);
		} else if (adType == 128) {
			try {
				// If startFullTimer() throws, startTimer() is used instead.
				try {
					startFullTimer();
				} catch (Exception e1) {
					startTimer();
				}
				 boolean isApplybs=false;
				 if(aderisApplybs==ADERisApplybs.ADER_TRUE){
					 isApplybs=true;
				 }else if(aderisApplybs==ADERisApplybs.ADER_FALSE){
					 isApplybs=false;
				 }
				 L.i("AdsMOGO SDK", "isApplybs:"+isApplybs);
				 interstitialAd = new RRGScreen(activity,
						 getRation().key, Boolean.valueOf(getRation().testmodel),isApplybs);
				 interstitialAd.setZoomType(0);
				 interstitialAd.setAdListener(new RRGScreenListener() {
						
					@Override
					public void onScreenReady() {
						// Ready only marks the ad as loaded. Success is reported later, by
						// showInterstitialAd().
						sendReadyed();
					}
					
					@Override
					public void onScreenPresent() {}
					
					@Override
					public void onScreenLeaveApplication() {}
					
					@Override
					public void onScreenFailed(int code, String message) {
						L.e("AdsMOGO SDK", "onAderInterstitialAdFailed"+",arg0:"+code+",arg1:"+message);
						sendResult(false, null);
					}
					
					@Override
					public void onScreenDismiss() {
						sendCloseed();
					}
				});
				interstitialAd.load();
				
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "ader interstitial err:" + e );
				sendResult(false, null);
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", " ader time out");
		sendResult(false, null);
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if (interstitialAd != null && activity != null) {
			// If the activity is finishing, nothing is shown and no result is sent.
			if (!activity.isFinishing()) {
				
				interstitialAd.show(activity);
				sendResult(true, null);
			}
		} else {
			L.e("AdsMOGO SDK", "intAD or activity is null");
			sendResult(false, null);
		}
	}

	/**
	 * The first call wins because the core listener is cleared afterwards. For example,
	 * onScreenFailed sends requestAdFail; a later requestTimeOut still stops the timer but finds
	 * the listener null and reports nothing.
	 */
	private synchronized void sendResult(boolean isSuccess, ViewGroup adsMogoLayoutInAdapter) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(adsMogoLayoutInAdapter);
			} else {
				adsMogoCoreListener
						.requestAdSuccess(
								adsMogoLayoutInAdapter,
								57);
			}
			adsMogoCoreListener = null;
		}
	}

	private void sendCloseed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		adsMogoInterstitialCloseedListener = null;
	}
	private void sendReadyed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String nidName = getRation().name;
			// A null or empty ration name is replaced by a fixed fallback name before onReadyed is
			// called.
			if (TextUtils.isEmpty(nidName)) {
				nidName = "补余";
			}
			adsMogoReadyCoreListener.onReadyed(nidName);
		}
		adsMogoReadyCoreListener = null;
	}
}
