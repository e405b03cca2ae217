/*
 * Connects the com.adchina ad SDK to the ad framework, and acts as the listener for all four of
 * its callback interfaces. handle() first sets static AdManager options, then picks a path by ad
 * type. Type 2 adds a banner AdView to the Mogo layout. Type 128 starts an AdFullScreen or an
 * AdInterstitial, chosen by the static adChinaAdTYPE. Type 8 starts an AdVideo. The SDK callbacks
 * feed sendResult, sendReadyed and sendCloseed, each of which stops the timer and reports at most
 * once. For types 128 and 8, showInterstitialAd() or startVideo() later displays the object that
 * handle() created.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdManager;
import com.adchina.android.ads.api.AdBannerListener;
import com.adchina.android.ads.api.AdFsListener;
import com.adchina.android.ads.api.AdFullScreen;
import com.adchina.android.ads.api.AdInterstitial;
import com.adchina.android.ads.api.AdInterstitialListener;
import com.adchina.android.ads.api.AdVideo;
import com.adchina.android.ads.api.AdVideoListener;
import com.adchina.android.ads.api.AdView;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public class AdChinaAdapter extends AdsMogoAdapter implements
		AdBannerListener, AdInterstitialListener, AdFsListener, AdVideoListener {
	public enum ADChinaAdTYPE {
		ADCHINA_FULL, ADCHINA_INTERSTITIAL
	};

	/**
	 * Static and shared by every instance, with ADCHINA_FULL as the default. Both handle() and
	 * showInterstitialAd() read it, so it must not change between the two calls. If it is set to
	 * null, neither type-128 branch matches.
	 */
	private static ADChinaAdTYPE adChinaAdTYPE = ADChinaAdTYPE.ADCHINA_FULL;

	public static void setAdChinaAdTYPE(ADChinaAdTYPE adChinaAdTYPE) {
		AdChinaAdapter.adChinaAdTYPE = adChinaAdTYPE;
	}
	
	private Activity activity;
	private AdsMogoConfigCenter configCenter;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdView adView;
	private AdInterstitial adInterstitial;
	private AdFullScreen fullScreen;
	private AdVideo adVideo;
	/**
	 * Never set to anything but true. It is passed as the success value when the AdManager setup
	 * fails.
	 */
	private boolean flag = true;

	public AdChinaAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
		L.i("AdsMOGO SDK", "start AdChinaAdapter");
	}

	@Override
	public void clearCache() {
		// Clearing the core listener means any later callback goes through sendResult without
		// reaching the framework.
		super.clearCache();
		L.d("AdsMOGO SDK", "AdChina Finished");
		if (adView != null) {
			adView.removeAllViews();
			adView = null;
		}
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// Stops whichever SDK objects handle() created but keeps the references. Banners are
		// released by clearCache() instead.
		if (adInterstitial != null) {
			adInterstitial.stop();
		}
		if (fullScreen != null) {
			fullScreen.stop();
		}
		if (adVideo != null) {
			adVideo.stop();
		}

	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "adchian handle");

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

		try {
			// These AdManager calls are static settings applied before any ad object exists. If
			// they throw, handle() stops after reporting.
			AdManager.setAnimation(true);
			AdManager.setLocationManager((LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE));
			AdManager.setDebugMode(false);
			AdManager.setLogMode(true);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adhcina err :" + e);
			sendResult(flag, null);
			return;
		}

		
		
		try {
			
			if (configCenter.getAdType() == 128) {
				try {
					startFullTimer();
				} catch (Exception e1) {
					startTimer();
				}
				//全屏
				if (adChinaAdTYPE == ADChinaAdTYPE.ADCHINA_FULL) {
					fullScreen = new AdFullScreen(activity, getRation().key);
					fullScreen.setAdFsListener(AdChinaAdapter.this);
					fullScreen.start();
				} 
				//插屏
				else if (adChinaAdTYPE == ADChinaAdTYPE.ADCHINA_INTERSTITIAL) {
					adInterstitial = new AdInterstitial(activity, getRation().key);
					adInterstitial
							.setAdInterstitialListener(AdChinaAdapter.this);
					adInterstitial.start();
				} else {
					L.e("AdsMOGO SDK", "nonsupport type");
					sendResult(false, null);
				}
			}
			//横幅
			else if (configCenter.getAdType() == 2) {
				// The banner path uses the plain timer, with no startFullTimer() attempt.
				startTimer();
				adView = new AdView(activity, getRation().key, true, false);
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE, which turns the centering rule on.
				adParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				adsMogoConfigInterface.addMogoView(adView, adParams);
				flag = true;
				adView.setAdRefreshTime(-1);
				adView.setAdBannerListener(AdChinaAdapter.this);
				adView.start();
			} else if (configCenter.getAdType() == 8) {
				try {
					startFullTimer();
				} catch (Exception e1) {
					startTimer();
				}
				adVideo = new AdVideo(activity, getRation().key);
				adVideo.setAdVideoListener(AdChinaAdapter.this);
				adVideo.start();
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendResult(false, null);
			}
		} catch (IllegalArgumentException e) {
			sendResult(false, adView);
			L.e("AdsMOGO SDK", "adchina err :" + e);
		}

	}

	@Override
	public void onClickBanner(AdView view) {
		
	}

	@Override
	public void onClickFullScreenAd() {
		// Clicks are counted only for type 128, and only while the interstitial core is still
		// reachable.
		if (configCenter == null
				|| configCenter.getAdType() != 128) {
			return;
		}
		AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if (core == null) {
			return;
		}
		core.countClick(getRation());
	}

	@Override
	public void onClickItst() {
		if (configCenter == null
				|| configCenter.getAdType() != 128) {
			return;
		}
		AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if (core == null) {
			return;
		}
		core.countClick(getRation());
	}

	@Override
	public void onClickVideo() {
		L.d("AdsMOGO SDK", "AdChina video onClickVideo");
		if (configCenter == null) {
			return;
		}
		// A click also reports success, before the type check. If onFinishVideo comes later, its
		// success report finds the listener already cleared.
		sendResult(true, null);
		if (configCenter.getAdType() != 8) {
			return;
		}
		AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if (core == null) {
			return;
		}
		core.countClick(getRation());
	}

	@Override
	public void onCloseItst() {
		L.d("AdsMOGO SDK", "AdChina FullScreenAd onCloseItst");
		// A close is ignored unless handle() created an AdInterstitial.
		if (adInterstitial == null) {
			return;
		}
		sendCloseed();
	}

	@Override
	public void onDisplayFullScreenAd() {
		sendResult(true, null);
	}

	@Override
	public void onDisplayItst() {
		L.i("AdsMOGO SDK", "adchina onDisplayItst");
		sendResult(true, null);
	}

	@Override
	public void onEndFullScreenLandpage() {
	}

	@Override
	public void onFailedToPlayVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToPlayVideoAd");
		sendResult(false, null);
	}

	@Override
	public void onFailedToReceiveAd(AdView view) {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveAd");
		sendResult(false, adView);
		// Failure is reported with the adapter's own adView field; the drawing cache is then
		// dropped on the view passed in.
		view.destroyDrawingCache();
	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		sendResult(false, null);
	}

	@Override
	public void onFailedToReceiveItstAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveItstAd");
		if (activity.isFinishing()) {
			return;
		}
		sendResult(false, null);
	}

	@Override
	public void onFailedToReceiveVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveVideoAd");
		sendResult(false, null);
	}

	@Override
	public void onFinishFullScreenAd() {
		if (fullScreen == null) {
			return;
		}
		sendCloseed();

	}

	@Override
	public void onFinishVideo() {
		L.d("AdsMOGO SDK", "AdChina video finished");
		// Success comes before close. When success was already sent, for instance by a click, only
		// the close notification has any effect.
		sendResult(true, null);
		sendCloseed();
	}

	@Override
	public void onPlayVideoAd() {
		L.i("AdsMOGO SDK", "adchina onPlayVideoAd");
	}

	@Override
	public void onReceiveAd(AdView adView) {
		L.d("AdsMOGO SDK", "AdChina BannerAd success");
		if (activity.isFinishing()) {
			return;
		}
		sendResult(true, adView);
	}

	@Override
	public void onReceiveFullScreenAd() {
		sendReadyed();
	}

	@Override
	public void onReceiveVideoAd() {
		L.d("AdsMOGO SDK", "AdChina VideoScreenAd onReceiveVideoAd");
		sendReadyed();
	}

	@Override
	public void onReceivedItstAd() {
		L.d("AdsMOGO SDK", "AdChina onReceivedItstAd");
		sendReadyed();
	}

	@Override
	public void onStartFullScreenLandPage() {
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdChina Time out");
		// On a banner timeout, the banner view is passed with the failure.
		sendResult(false, adView);
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		L.d("AdsMOGO SDK", "AdChina FullScreenAd success");
		// The timer is restarted so that a show that never produces a display or close callback
		// still times out.
		try {
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Each show call needs both a created object and a matching adChinaAdTYPE. When neither
		// holds, nothing is shown.
		if (adInterstitial != null && adChinaAdTYPE == ADChinaAdTYPE.ADCHINA_INTERSTITIAL) {
			adInterstitial.showItst();
		}
		if (fullScreen != null && adChinaAdTYPE == ADChinaAdTYPE.ADCHINA_FULL) {
			fullScreen.showFs();
		}
	}

	@Override
	public void startVideo() {
		super.startVideo();
		L.d("AdsMOGO SDK", "AdChina Video startVideo");
		try {
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (activity.isFinishing()) {
			return;
		}
		if (adVideo == null) {
			return;
		}
		adVideo.showVideo();
	}

	/**
	 * Types 128, 2 and 8 all report the same success code. For any other type, a success reports
	 * nothing, but the listener is still cleared. For example, a success with type 4 leaves the
	 * framework with no result.
	 */
	private void sendResult(boolean isSuccess, ViewGroup adsMogoLayoutInAdapter) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(adsMogoLayoutInAdapter);
		} else if (configCenter.getAdType() == 128
				|| configCenter.getAdType() == 2) {
			adsMogoCoreListener.requestAdSuccess(adsMogoLayoutInAdapter,
					21);
		} else if (configCenter.getAdType() == 8) {
			adsMogoCoreListener.requestAdSuccess(adsMogoLayoutInAdapter,
					21);
		}
		adsMogoCoreListener = null;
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
		// The ready flag is set even when no ready listener is attached.
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String nidName = getRation().name;
			// A null or empty ration name is replaced by a fixed fallback name.
			if (TextUtils.isEmpty(nidName)) { nidName = "补余"; }
			adsMogoReadyCoreListener.onReadyed(nidName);
		}
		adsMogoReadyCoreListener = null;
	}
}
