/*
 * Connects the Adwo ad SDK to the mediation framework. handle() reads the activity and config
 * center through weak references. On ad type 128 it requests a full-screen ad through the shared
 * AdDisplayer; on type 2 it builds a banner view and adds it to the host layout; any other type
 * fails at once. The SDK answers through the three listener interfaces this class implements, and
 * each outcome ends in sendResult, sendReadyed or sendCloseed, which stop the timeout timer and
 * notify a listener at most once. A full-screen ad passes through request, preload in onReceiveAd,
 * ready in onLoadAdComplete, display in showInterstitialAd and close in onAdDismiss.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdStatusListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public class AdwoAdapter extends AdsMogoAdapter implements AdListener,
		FullScreenAdListener, AdStatusListener {

	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;
	private AdDisplayer displayer;

	/**
	 * Static, so a form or type set through the static setters applies to every instance's later
	 * full-screen request until it is changed; null leaves the SDK's own setting untouched.
	 */
	private static ADWODesireAdTYPE adwoDisplayerType;
	private static ADWODesireAdForm adwoDisplayerForm;

	private AdwoAdView adView;
	/**
	 * Set by finish() so that a late onAdStopRequesting no longer pauses the core's rotation once
	 * this adapter is torn down.
	 */
	private boolean isClear = false;
	final int SPLASH_AD_REQUEST = 10;

	public AdwoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		// Each link in this chain may be null; if any is, handle() returns without requesting or
		// reporting anything.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (null != adsMogoConfigInterface) {
			WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
			if (null != activityReference) {
				activity = activityReference.get();
				if (null != activity) {
					configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
					if (null != configCenter) {
						try {
							AdwoAdView.setAggChannelId((byte) 3);
							if (configCenter.getAdType() == 128) {

								//启动全屏广告加载超时计时器	
								try {
									startFullTimer();
								} catch (Exception e) {
									startTimer();
								}

								displayer = AdDisplayer.getInstance(activity);
								displayer.initParems(getRation().key, getRation().testmodel, this);

								if (adwoDisplayerForm != null) {
									// Maps the enum constant to the byte the SDK takes: intercept
									// 0, entry 1, transposition 2; for example ADWO_FS_ENTRY sends
									// 1.
									byte desireAdForm = 0x00;
									if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_INTERCEPT) {
										desireAdForm = 0;
									} else if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_ENTRY) {
										desireAdForm = 1;
									} else if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_TRANSPOSITION) {
										desireAdForm = 2;
									}
									displayer.setDesireAdForm(desireAdForm);
								}

								if (adwoDisplayerType != null) {
									byte desireAdType = 0x00;
									if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_ALL) {
										desireAdType = 0;
									} else if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_APP_FUN) {
										desireAdType = 1;
									} else if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_NO_APP_FUN) {
										desireAdType = 2;
									}
									displayer.setDesireAdType(desireAdType);
								}

								// Only starts the request; the outcome arrives later through
								// onReceiveAd() or onFailedToReceiveAd(ErrorCode).
								displayer.requestFullScreenAd();
								L.d("FullScreenActivity", "onCreate");
							} else if (configCenter.getAdType() == 2) {
								//启动banner广告加载超时计时器	
								startTimer();
								// The banner is attached to the host layout straight away, before
								// it has loaded; success or failure is decided later in
								// onReceiveAd(AdwoAdView) or onFailedToReceiveAd(AdwoAdView,
								// ErrorCode).
								adView = new AdwoAdView(activity, getRation().key, getRation().testmodel, 0);
								adView.setListener(this);
								adView.setStatusListener(this);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
								adsMogoConfigInterface.addMogoView(adView, layoutParams);
							} else {
								showNonSupport();
							}
						} catch (Exception e) {
							// Any exception during SDK setup is reported as a failure; adView is
							// still null here if the exception came before the banner was built.
							sendResult(false, adView);
						}
					}
				}
			}
		}
	}

	private void showNonSupport() {
		L.e("AdsMOGO SDK", "nonsupport type");
		sendResult(false, null);
	}

	/**
	 * Reports only while the activity is alive, and nulls the listener after the first report so a
	 * later timeout or SDK callback cannot report a second result; success passes the fixed code
	 * 33 with the view.
	 */
	private void sendResult(boolean finished, ViewGroup adsMogoLayout) {
		shoutdownTimer();
		if (!(null == activity || activity.isFinishing())) {
			if (null != adsMogoCoreListener) {
				if (!finished) {
					adsMogoCoreListener.requestAdFail(adsMogoLayout);
				} else {
					adsMogoCoreListener.requestAdSuccess(adsMogoLayout, 33);
				}
				adsMogoCoreListener = null;
			}
		}
	}

	private void sendReadyed() {
		shoutdownTimer();
		// Marks the adapter ready even when no ready listener is set; the listener hears the
		// ration's name, or a fixed fallback name when that name is empty, and is then cleared so
		// it fires at most once.
		if (!(null == activity || activity.isFinishing())) {
			String rationName = "";
			setReadyed(true);
			if (null != adsMogoReadyCoreListener) {
				rationName = getRation().name;
				if (TextUtils.isEmpty(rationName)) {
					rationName = "补余";
				}
				adsMogoReadyCoreListener.onReadyed(rationName);
			}
			adsMogoReadyCoreListener = null;
		}
	}

	private void sendCloseed() {
		shoutdownTimer();
		if (!(null == activity || activity.isFinishing())) {
			if (null != adsMogoInterstitialCloseedListener) {
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		adsMogoCoreListener = null;
		adView = null;
		isClear = true;
		L.d("AdsMOGO SDK", "AdWo finish");
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "AdWo Time out");
		sendResult(false, adView);
	}

	@Override
	public void onFailedToReceiveAd(AdwoAdView view, ErrorCode code) {
		L.d("AdsMOGO SDK", "AdWo failure, code is " + code.getErrorString());
		shoutdownTimer();
		// The timer is stopped even when the activity is finishing, but in that case no result is
		// reported.
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	@Override
	public void onReceiveAd(AdwoAdView adView) {
		L.d("AdsMOGO SDK", "AdWo onReceiveAd Success");
		shoutdownTimer();
		if (!activity.isFinishing()) {
			sendResult(true, adView);
		}
	}

	@Override
	public void onAdDismiss() {
		L.i("AdsMOGO SDK", "adwo onAdDismiss");
		sendCloseed();
	}

	@Override
	public void onAdResumeRequesting() {
		L.d("AdsMOGO SDK", "adwo onAdResumeRequesting");
		// The SDK's resume and stop notices drive the core's rotation: resuming restarts it here,
		// stopping pauses it in onAdStopRequesting.
		AdsMogoCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.startRotate(false);
		}
	}

	@Override
	public void onAdStopRequesting() {
		if (!isClear) {
			L.d("AdsMOGO SDK", "adwo onAdStopRequesting");
			AdsMogoCore core = adsMogoCoreReference.get();
			if (core != null) {
				core.adwoPuseRotate();
			}
		}
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode code) {
		L.d("AdsMOGO SDK", "AdWo failure, code is " + code.getErrorString());
		shoutdownTimer();
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	@Override
	public void onLoadAdComplete() {
		L.i("AdsMOGO SDK", "adwo onLoadAdComplete");
		sendReadyed();
	}

	@Override
	public void onReceiveAd() {
		L.d("AdsMOGO SDK", "AdWo onReceiveAd");
		//启动全屏广告预加载
		displayer.preLoadFullScreenAd();
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		L.d("AdsMOGO SDK", "adwo FullScreenAd success");
		// Display needs a live activity and a view from the interstitial core; the ad is drawn
		// into that view and success reported, while any missing piece reports failure instead.
		if (!(null == activity || activity.isFinishing())) {
			AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference.get();
			if (core != null) {
				View view = core.onInterstitialGetView();
				if (view != null) {
					displayer.displayFullScreenAd(view);
					sendResult(true, null);
					return;
				}
			}
		}
		sendResult(false, null);
	}

	/**
	 * Must be called before handle() for the value to reach that full-screen request.
	 */
	public static void setAdwoDisplayerType(ADWODesireAdTYPE type) {
		adwoDisplayerType = type;
	}

	public static void setAdwoDisplayerForm(ADWODesireAdForm form) {
		adwoDisplayerForm = form;
	}

	public enum ADWODesireAdForm {
		ADWO_FS_INTERCEPT, ADWO_FS_ENTRY, ADWO_FS_TRANSPOSITION
	}

	public enum ADWODesireAdTYPE {
		ADWO_FS_TYPE_ALL, ADWO_FS_TYPE_APP_FUN, ADWO_FS_TYPE_NO_APP_FUN
	}

}
