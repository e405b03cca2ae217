/*
 * Adapts the Google Ads SDK to the mediation layer, with the adapter itself acting as the
 * AdListener for both a DFP interstitial and a banner. handle() resolves the activity and config
 * through weak references, starts a timer, and loads whichever ad the configured type asks for,
 * using the ration key as the unit id. onReceiveAd tells the two ads apart by identity:
 * interstitials go to sendReadyed, banners to sendResult. Each send method stops the timer and
 * clears its listener after one delivery, and clearCache releases both ads.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpInterstitialAd;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.Gender;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

/**
 * AdMob的Adapter
 */
public class GoogleAdMobAdsAdapter extends AdsMogoAdapter implements AdListener{
	private AdView adView;
	private DfpInterstitialAd interstitial;
	private Activity activity;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;

	public GoogleAdMobAdsAdapter(
			AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * 私有插屏关闭方法
	 */
	private void sendCloseed() {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()) {
			if (this.adsMogoInterstitialCloseedListener != null) {
				this.adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			this.adsMogoInterstitialCloseedListener = null;
		}
	}

	/**
	 * 广告拉取完成，可以显示
	 */
	private void sendReadyed() {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()) {
			setReadyed(true);
			if (this.adsMogoReadyCoreListener != null) {
				// Trimming before the empty check means a whitespace-only name also gets the
				// fallback label.
				String nwName = getRation().name.trim();
				nwName = TextUtils.isEmpty(nwName) ? "补余":nwName;
				this.adsMogoReadyCoreListener.onReadyed(nwName);
			}
			this.adsMogoReadyCoreListener = null;
		}
	}

	/**
	 * 处理返回结果，成功或者失败
	 * 
	 * @param bo
	 * @param view
	 */
	private void sendResult(boolean bo, ViewGroup view) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		if (!bo) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			// 128: 插屏广告
			if (configCenter.getAdType() == 128) {
				adsMogoCoreListener.requestAdSuccess(view, 1);
			} else {
				adsMogoCoreListener.requestAdSuccess(view, 1, -2, -2);
			}
		}
		adsMogoCoreListener = null;
	}

	protected void log(String info) {
		L.d("AdsMOGO SDK", "GoogleAdapter " + info);
	}

	@Override
	public void onDismissScreen(Ad ad) {
		L.i("AdsMOGO SDK", "admob onDismissScreen");
		sendCloseed();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode code) {
		L.d("AdsMOGO SDK", "GoogleAdMob failure , code is "+code);
		// Both ad kinds share this callback, so an interstitial failure also reports the banner
		// field, which is null when no banner exists.
		sendResult(false, adView);
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		L.d("AdsMOGO SDK", "GoogleAdMob success");
		// Identity comparison decides which ad this callback belongs to; an ad matching neither
		// field is ignored.
		if (ad == interstitial) {
			sendReadyed();
		} else if (adView == ad) {
			// A late banner response after the activity starts finishing is dropped, without
			// stopping the timer.
			if (activity.isFinishing()) {
				return;
			}
			if (ad instanceof AdView) {
				sendResult(true, adView);
			} else {
				log("invalid AdView");
				sendResult(false, adView);
			}
		}
	}

	@Override
	public void clearCache() {
		super.clearCache();
		if (interstitial != null) {
			interstitial = null;
		}
		if (adView != null) {
			// The banner is destroyed before its reference is released; the interstitial reference
			// is only dropped.
			adView.destroy();
			adView = null;
		}
		// Clearing the core listener makes any later result from either ad a no-op in sendResult.
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "AdMob Finished");
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = this.adsMogoConfigInterfaceReference
				.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> reference = adsMogoConfigInterface
				.getActivityReference();
		if (reference == null) {
			return;
		}
		activity = reference.get();
		if (activity == null) {
			return;
		}

		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}

		// 128: 插屏广告, 2: 横幅广告
		if (configCenter.getAdType() == 128) {
			try {
				this.startFullTimer();
			} catch (Exception e) {
				this.startTimer();
			}
			try {
				// Construction and loading are guarded together; an exception reports failure and
				// skips the load.
				interstitial = new DfpInterstitialAd(activity, getRation().key);
				AdRequest request = new AdRequest();
				interstitial.setAdListener(GoogleAdMobAdsAdapter.this);
				interstitial.loadAd(request);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", e.toString());
				sendResult(false, adView);
				return;
			}
		} else if (configCenter.getAdType() == 2) {
			this.startTimer();
			try {
				// If construction throws, failure is reported with whatever adView held before.
				adView = new AdView(activity, AdSize.BANNER, getRation().key);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", e.toString());
				sendResult(false, adView);
				return;
			}
			adView.setAdListener(GoogleAdMobAdsAdapter.this);
			// The banner request carries the targeted gender and keyword set from
			// requestForAdsMogoLayout.
			adView.loadAd(requestForAdsMogoLayout());
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
		}
	}

	protected AdRequest requestForAdsMogoLayout() {
		AdRequest request = new AdRequest();
		request.setGender(genderForAdsMogoTargeting());
		request.setKeywords(AdsMogoTargeting.getKeywordSet());
		return request;
	}

	/**
	 * Maps the mediation gender to the SDK enum; any other or unset gender yields null.
	 */
	protected com.google.ads.AdRequest.Gender genderForAdsMogoTargeting() {
		if (AdsMogoTargeting.getGender() == Gender.MALE) {
			return AdRequest.Gender.MALE;
		} else if (AdsMogoTargeting.getGender() == Gender.FEMALE) {
			return AdRequest.Gender.FEMALE;
		}
		return null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void requestTimeOut() {
		// The base class handles the timeout first, then failure is reported with the banner view.
		super.requestTimeOut();
		L.e("AdsMOGO SDK","Admob Time out");
		sendResult(false, adView);
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		L.d("AdsMOGO SDK","Admob FullScreenAd success");
		// The show and its success report happen only while the activity is alive; otherwise
		// nothing is reported.
		if (activity != null && !activity.isFinishing()) {
			interstitial.show();
			sendResult(true, null);
		}
	}
}
