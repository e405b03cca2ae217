/*
 * Bridges the Domob SDK into the mediation layer. handle() resolves the activity and config
 * through weak references and parses the publisher and placement IDs from the ration key. It then
 * loads either a 300x250 interstitial or a 320x50 banner, depending on the configured ad type. SDK
 * callbacks funnel into sendResult, sendReadyed and sendCloseed; each stops the timer first and
 * clears its listener after use, so each listener fires at most once. For interstitials the
 * expected order is handle(), the ready callback, showInterstitialAd(), and finally the dismiss
 * callback, while requestTimeOut reports failure if the SDK never answers.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.Gender;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Domob广告平台Adapter
 */
public class DomobAdapter extends AdsMogoAdapter {
	/**
	 * Domob广告平台发布者ID
	 */
	private String PublisherID;
	/**
	 * 广告位ID
	 */
	private String PlacementId;
	/**
	 * Set by handle(); supplies the ad type and the banner background color.
	 */
	private AdsMogoConfigCenter configCenter;
	/**
	 * Held strongly once handle() resolves it from the weak reference, so the banner branch can
	 * call addMogoView.
	 */
	private AdsMogoConfigInterface adsMogoConfigInterface;
	/**
	 * 当前Activity
	 */
	private Activity activity;
	/**
	 * Domob横幅广告
	 */
	private DomobAdView adView;
	/**
	 * Domob插屏广告
	 */
	private DomobInterstitialAd intAD = null;

	public DomobAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * 私有插屏关闭方法
	 */
	private void sendCloseed() {
		shoutdownTimer();
		// The close listener is notified and cleared only while the activity is alive; if the
		// activity is finishing, the listener is left untouched.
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
				String nwName = getRation().name;
				// TextUtils.isEmpty covers both null and "", so the listener never receives an
				// empty network name, only the fallback label.
				nwName = TextUtils.isEmpty(nwName) ? "补余" : nwName;
				this.adsMogoReadyCoreListener.onReadyed(nwName);
			}
			// Cleared so that a repeated ready callback reaches the listener only once.
			this.adsMogoReadyCoreListener = null;
		}
	}

	/**
	 * 处理返回结果，成功或者失败
	 * 
	 * @param bool
	 * @param view
	 */
	private void sendResult(boolean bool, ViewGroup view) {
		shoutdownTimer();
		// Nothing is delivered once the activity is gone, or once a result was already sent, since
		// the listener is nulled after the first delivery.
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		if (!bool) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			// Success forwards the view with the fixed code 29; for interstitials the view is
			// null.
			adsMogoCoreListener.requestAdSuccess(view, 29);
		}
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		if (this.adView != null) {
			this.adView = null;
		}
		// With the core listener cleared, any later SDK callback reaching sendResult returns
		// early.
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Domob Finished");
	}

	@Override
	public void handle() {
		try {
			// If any dependency has been collected or is missing, the method returns silently and
			// reports no result.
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

			// The ration key must be a JSON object; a missing PublisherId or PlacementId makes
			// getString throw, and the outer catch turns that into requestAdFail(null).
			JSONObject json = new JSONObject(getRation().key);
			PublisherID = json.getString("PublisherId");
			PlacementId = json.getString("PlacementId");

			// For example, a stored value FFFFFF becomes "#FFFFFF". A malformed value makes
			// parseColor throw, failing the request for both ad types, because this runs before
			// the type branch.
			String aoneColorStr = "#"
					+ this.configCenter.adsMogoConfigDataList
							.getCurConfigData().getExtra().bgColor;
			final int backgroundColor = Color.parseColor(aoneColorStr);

			// 128: 插屏广告
			if (configCenter.getAdType() == 128) {
				// Prefers the full-screen timer and falls back to the normal timer if starting it
				// throws.
				try {
					this.startFullTimer();
				} catch (Exception e) {
					this.startTimer();
				}
				// The interstitial is created once and reused by later handle() calls; only its
				// listener is replaced each time.
				if (intAD == null) {
					intAD = new DomobInterstitialAd(activity, PublisherID,
							PlacementId, "300x250");
				}
				intAD.setInterstitialAdListener(new DomobInterstitialAdListener() {

					@Override
					public void onLandingPageOpen() {
						Log.i("AdsMOGO SDK", "DomobSDK onLandingPageOpen");
					}

					@Override
					public void onLandingPageClose() {
						Log.i("AdsMOGO SDK", "DomobSDK onLandingPageClose");
					}

					@Override
					public void onInterstitialAdReady() {
						if (intAD == null && activity == null) {
							L.e("AdsMOGO SDK", "intAD or activity is null");
						} else {
							sendReadyed();
						}
					}

					@Override
					public void onInterstitialAdPresent() {
						Log.i("AdsMOGO SDK", "DomobSDK onInterstitialAdPresent");
					}

					@Override
					public void onInterstitialAdLeaveApplication() {
						Log.i("AdsMOGO SDK", "DomobSDK onInterstitialAdLeaveApplication");
					}

					@Override
					public void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode) {
						L.d("AdsMOGO SDK", "Domob InterstitialAd Failed :" + errorCode);
						if (activity.isFinishing()) {
							return;
						}
						// Reports with the banner field, which is null unless a banner was created
						// earlier.
						sendResult(false, adView);
					}

					@Override
					public void onInterstitialAdDismiss() {
						Log.i("AdsMOGO SDK", "DomobSDK onInterstitialAdDismiss");
						sendCloseed();
					}

					@Override
					public void onInterstitialAdClicked(
							DomobInterstitialAd interstitialAd) {
						Log.i("AdsMOGO SDK", "DomobSDK onInterstitialAdClicked");
						 // The click is counted only if the interstitial core is still reachable
						 // through its weak reference.
						 WeakReference<AdsMogoInterstitialCore> referenec = getAdsMogoInterstitialCore();
						 AdsMogoInterstitialCore core = null;
						 if (referenec != null && (core = referenec.get()) != null) {
							 core.countClick(DomobAdapter.this.getRation());
						 }
					}
				});
				intAD.loadInterstitialAd();
			// 2: 横幅广告
			} else if (configCenter.getAdType() == 2) {
				startTimer();
				// Each banner request builds a new view, replacing any earlier one held in the
				// field.
				adView = new DomobAdView(activity, PublisherID, PlacementId,
						"320x50");
				adView.setAdEventListener(new DomobAdEventListener() {

					@Override
					public void onDomobAdReturned(DomobAdView adView) {
						L.d("AdsMOGO SDK", "Domob Success");
						if (activity.isFinishing()) {
							return;
						}
						// Passes the adapter's own banner field rather than the callback argument,
						// which shadows it.
						sendResult(true, DomobAdapter.this.adView);
					}

					@Override
					public void onDomobAdOverlayPresented(DomobAdView adView) {
						L.d("AdsMOGO SDK", "Domob onDomobAdOverlayPresented");
					}

					@Override
					public void onDomobAdOverlayDismissed(DomobAdView adView) {
						L.d("AdsMOGO SDK", "Domob onDomobAdOverlayDismissed");
					}

					@Override
					public void onDomobAdFailed(DomobAdView adView,
							DomobAdManager.ErrorCode errorCode) {
						L.d("AdsMOGO SDK", "Domob Failed");
						if (!activity.isFinishing()) {
							sendResult(false, DomobAdapter.this.adView);
						}
						// The reference is dropped after a failure, so a later timeout or failure
						// reports a null view.
						DomobAdapter.this.adView = null;

					}

					@Override
					public void onDomobAdClicked(DomobAdView adView) {

					}

					@Override
					public Context onDomobAdRequiresCurrentContext() {
						return null;
					}

					@Override
					public void onDomobLeaveApplication(DomobAdView adView) {
						L.d("AdsMOGO SDK", "Domob onDomobLeaveApplication");
					}
				});
				// Targeting is applied only when present; an unset gender, a null birthday or an
				// empty postcode leaves the SDK defaults.
				Gender gender = AdsMogoTargeting.getGender();

				if (gender == Gender.FEMALE) {
					adView.setUserGender("female");
				} else if (gender == Gender.MALE) {
					adView.setUserGender("male");
				}
				GregorianCalendar birthday = AdsMogoTargeting.getBirthDate();
				if (birthday != null) {

					// Passes the birth date formatted as a yyyy-MM-dd date string.
					adView.setUserBirthdayStr(new SimpleDateFormat("yyyy-MM-dd",
							Locale.US).format(birthday.getTime()));
				}
				String postcode = AdsMogoTargeting.getPostalCode();
				if (!TextUtils.isEmpty(postcode)) {
					adView.setUserPostcode(postcode);
				}

				adView.setBackgroundColor(backgroundColor);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				// The banner is added centered to the layout before the request starts, so it is
				// already in place when the ad returns.
				adsMogoConfigInterface.addMogoView(adView, params);
				L.i("AdsMOGO SDK", "adViewRequest");
				adView.requestAdForAggregationPlatform();
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				// Any ad type other than 128 or 2 fails immediately with no view.
				sendResult(false, null);
			}

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob err" + e);
			// Failure is reported directly here, without sendResult's activity check, and the
			// listener is then cleared so no second result follows.
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "domob time out");
		// Uses whatever banner view exists; for interstitials this is normally null.
		sendResult(false, adView);
	}
	
	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// Without an interstitial or an activity, the show request becomes an immediate failure.
		if (intAD == null || activity == null) {
			L.e("AdsMOGO SDK", "intAD or activity is null");
			sendResult(false, null);
		} else {
			if (activity.isFinishing()) {
				return;
			}
			L.d("AdsMOGO SDK", "Domob InterstitialAd Success");
            intAD.showInterstitialAd(activity);
            // Success is reported right after asking the SDK to show the interstitial, with no
            // view and code 29.
            sendResult(true, null);
		}
	}
}
