/*
 * Connects the Baidu mobile ad SDK to the mediation framework for banner (ad type 2) and
 * interstitial (ad type 128) requests. handle() parses the ration key as JSON to get an app ID and
 * secret, and registers them with the SDK class that matches the ad type. It then either wraps a
 * banner AdService inside a RelativeLayout that is added to the host at once, or loads an
 * InterstitialAd whose listener is an anonymous class. Banner results come back through the
 * AdViewListener methods and interstitial events through that listener. Both paths end in
 * sendResult, sendReadyed or sendCloseed, each of which stops the timeout timer and notifies its
 * listener at most once.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdService;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduJsonAdapter extends AdsMogoAdapter implements AdViewListener{
	/**
	 * Holds the banner view the SDK hands to onAdReady; finish() clears it.
	 */
	AdView adView;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;
	private RelativeLayout adViewrelativeLayout;
	private InterstitialAd interAd;
	/**
	 * Taken from the config interface in handle(); the interstitial ready and click callbacks post
	 * through it and are dropped when it is null.
	 */
	private Handler handler;
	Extra extra;

	public BaiduJsonAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) throws JSONException {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (null != adsMogoConfigInterface) {
			WeakReference<Activity> activityReference = adsMogoConfigInterface
					.getActivityReference();
			if (null != activityReference) {
				activity = activityReference.get();
				if (null != activity) {
					configCenter = adsMogoConfigInterface
							.getAdsMogoConfigCenter();
					if (null != configCenter) {
						try {
							handler = adsMogoConfigInterface.getHandler();
							// The ration key must be a JSON object with string fields AppID and
							// AppSEC. A missing field throws JSONException and is reported as a
							// failure below, while an empty value returns without reporting.
							JSONObject object = new JSONObject(getRation().key);
							String sid = object.getString("AppID");
							String sec = object.getString("AppSEC");
							if (TextUtils.isEmpty(sec)
									|| TextUtils.isEmpty(sid)) {
								return;
							}
							// Credentials go to the static setters of whichever SDK class will
							// serve the request, so the type check is repeated in the second try
							// block to build that class.
							if (configCenter.getAdType() == 2) {
								AdView.setAppSec(activity, sec);
								AdView.setAppSid(activity, sid);
							} else if (configCenter.getAdType() == 128) {
								InterstitialAd.setAppSec(activity, sec);
								InterstitialAd.setAppSid(activity, sid);
							} else {
								L.e("AdsMOGO SDK", "nonsupport type");
								showNonSupport();
								return;
							}
							AdService.setChannelId("BAIDU_CHANNEL_ID");
						} catch (JSONException e) {
							L.e("AdsMOGO SDK",
									"get Bidu key fail", e);
							// adViewrelativeLayout is still null on this path, since it is created
							// only in the second try block.
							sendResult(false, adViewrelativeLayout);
							return;
						}
						try {
							if (configCenter.getAdType() == 2) {
								startTimer();
								// The SDK draws the banner into this container using rlp. The
								// container is added to the host layout right away with its own
								// centered parameters, before any ad has loaded.
								adViewrelativeLayout = new RelativeLayout(
										activity);
								RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								rlp.addRule(RelativeLayout.CENTER_IN_PARENT,
										RelativeLayout.TRUE);
								new AdService(activity,
										adViewrelativeLayout, rlp, this);

								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.addRule(
										RelativeLayout.CENTER_IN_PARENT,
										RelativeLayout.TRUE);
								adsMogoConfigInterface.addMogoView(
										adViewrelativeLayout, layoutParams);
								extra = configCenter.adsMogoConfigDataList
										.getCurConfigData().getExtra();
							} else if (configCenter.getAdType() == 128) {
								try {
									startFullTimer();
								} catch (Exception e) {
									startTimer();
								}
								interAd = new InterstitialAd(activity);
								// Ready and click events are posted through handler before
								// reaching the framework, while dismissal and failure report
								// directly from the callback.
								interAd.setListener(new InterstitialAdListener() {
									@Override
									public void onAdReady() {
										L
												.i("AdsMOGO SDK",
														"baidu InterstitialAd onAdReady");
										if (null != handler) {
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													sendReadyed();
												}
											});
										}
									}

									@Override
									public void onAdClick(InterstitialAd ad) {
										L
												.i("AdsMOGO SDK",
														"baidu InterstitialAd onAdClick");
										if (null != handler) {
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													// A click is counted against this ration on the
													// interstitial core, but only while that core is
													// still reachable.
													if (null != adsMogoInterstitialCoreReference) {
														AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference
																.get();
														if (core != null) {
															core.countClick(getRation());
														}
													}
												}
											});
										}
									}

									@Override
									public void onAdDismissed() {
										L
												.i("AdsMOGO SDK",
														"baidu InterstitialAd onAdDismissed");
										sendCloseed();
									}

									@Override
									public void onAdFailed(String reason) {
										L
												.e("AdsMOGO SDK",
														"baidu InterstitialAd onAdFailed :"
																+ reason);
										sendResult(false, null);
									}

									@Override
									public void onAdPresent() {
										L
												.i("AdsMOGO SDK",
														"baidu InterstitialAd onAdPresent");
									}
								});
								// Loading only fetches the ad; it is displayed later by
								// showInterstitialAd.
								interAd.loadAd();
							} else {
								L.e("AdsMOGO SDK",
										"nonsupport type");
								showNonSupport();
							}
						} catch (Exception e) {
							L.e("AdsMOGO SDK",
									"Bidu fail");
							sendResult(false, null);
						}
					}
				}
			}
		}
	}

	private void showNonSupport() {
		sendResult(false, null);
	}

	@Override
	public Ration click() {
		// Returns null; banner clicks are counted directly on the core in onAdClick instead.
		return null;
	}

	@Override
	public void finish() {
		adView = null;
		L.d("AdsMOGO SDK", "BaiDu Finished");
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "Baidu Time out");
		sendResult(false, adViewrelativeLayout);
	}

	@Override
	public void onAdClick(JSONObject object) {
		// The core is held weakly, so a click that arrives after the core has been collected is
		// not counted.
		if (null != adsMogoCoreReference) {
			AdsMogoCore core = adsMogoCoreReference.get();
			if (core != null) {
				core.countClick(getRation());
			}
		}
	}

	@Override
	public void onAdFailed(String msg) {
		L.e("AdsMOGO SDK", "Baidu Fail msg is " + msg);
		// A failure after the activity has finished is dropped; otherwise the container is handed
		// back with the failure.
		if (null == activity || activity.isFinishing()) {
			return;
		} else {
			sendResult(false, adViewrelativeLayout);
		}
	}

	@Override
	public void onAdReady(AdView adview) {
		adView = adview;
		L.d("AdsMOGO SDK", "Baidu Success");
		if (null == activity || activity.isFinishing()) {
			return;
		}
		// Success passes the container added in handle(), not the AdView itself, together with the
		// fixed code 44.
		sendResult(true, adViewrelativeLayout);
	}

	/**
	 * Nothing is reported once the activity is finishing. Clearing adsMogoCoreListener after the
	 * first report means a timeout arriving after onAdReady, or the reverse, is ignored.
	 */
	private void sendResult(boolean finished, ViewGroup adsMogoLayout) {
		shoutdownTimer();
		if (!(null == activity || activity.isFinishing())) {
			if (null != adsMogoCoreListener) {
				if (!finished) {
					adsMogoCoreListener.requestAdFail(adsMogoLayout);
				} else {
					adsMogoCoreListener.requestAdSuccess(adsMogoLayout,
							44);
				}
				adsMogoCoreListener = null;
			}
		}
	}

	private void sendReadyed() {
		shoutdownTimer();
		if (!(null == activity || activity.isFinishing())) {
			String rationName = "";
			// The ready flag is set before notifying; the listener gets the ration name, or a
			// fixed fallback name when that name is empty, and is cleared so it fires at most
			// once.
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
			// Clearing the close listener means a repeated dismissal is reported only once.
			adsMogoInterstitialCloseedListener = null;
		}
	}

	/**
	 * This and the remaining AdViewListener callbacks for show, switch and video events take no
	 * action.
	 */
	@Override
	public void onAdShow(JSONObject object) {

	}

	@Override
	public void onAdSwitch() {

	}

	@Override
	public void onVideoClickAd() {

	}

	@Override
	public void onVideoClickClose() {

	}

	@Override
	public void onVideoClickReplay() {

	}

	@Override
	public void onVideoError() {

	}

	@Override
	public void onVideoFinish() {

	}

	@Override
	public void onVideoStart() {

	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// Showing re-arms the timeout timer, though sendResult stops it again in either branch
		// below. A finishing activity, or an interAd that handle() never created, reports failure.
		// Otherwise the ad is shown and success is reported straight away.
		try {
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (activity.isFinishing() || null == interAd) {
			sendResult(false, null);
		} else {
			interAd.showAd(activity);
			sendResult(true, null);
		}

	}

}
