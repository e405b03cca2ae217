/*
 * Plugs the InMobi SDK into the mediation layer through two listener fields, one for the IMAdView
 * banner and one for IMAdInterstitial. handle() resolves the activity and config from weak
 * references and builds one IMAdRequest carrying the ration's test-mode flag. It then either loads
 * an interstitial, or adds a banner to the layout and loads it. Results flow through sendResult,
 * sendReadyed and sendCloseed, which stop the timer and clear their listener after one delivery.
 * Interstitial success is reported when the ad screen is shown; loading only marks the adapter
 * ready.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

/**
 * Inmobi广告平台Adapter
 */
public class InmobiSdkAdapter extends AdsMogoAdapter {
	private AdsMogoConfigCenter configCenter;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private Activity activity;
	private IMAdView mIMAdView;
	/**
	 * Package-visible; replaced on each interstitial request and read by the load callback and by
	 * showInterstitialAd.
	 */
	IMAdInterstitial mIMAdInterstitial;
	
	public InmobiSdkAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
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
				String nwName = getRation().name;
				// isEmpty covers null and "", so the listener always gets either the ration name
				// or the fallback label.
				this.adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(nwName) ? "补余" : nwName);
			}
			this.adsMogoReadyCoreListener = null;
		}
	}

	/**
	 * 处理返回结果，成功或者失败
	 * 
	 * @param bo
	 * @param adView
	 */
	private void sendResult(boolean bo, ViewGroup adView) {
		shoutdownTimer();
		// Once the activity is finishing or a result was already delivered, further results are
		// ignored.
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!bo) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			// Success forwards the view with the fixed code 18; interstitial paths pass a null
			// view.
			adsMogoCoreListener.requestAdSuccess(adView, 18);
		}
		adsMogoCoreListener = null;
	}

	/**
	 * Banner callbacks; only a completed or failed request produces a result, and the screen and
	 * leave events only log.
	 */
	private IMAdListener mIMAdListener = new IMAdListener(){

		@Override
		public void onAdRequestCompleted(IMAdView view) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onAdRequestCompleted, adView: " + view);
			sendResult(true, view);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onAdRequestFailed(IMAdView view, IMAdRequest.ErrorCode code) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onAdRequestFailed, adView: " + view + " ,errorCode: " + code);
			// Failure reports the adapter's own banner field rather than the view from the
			// callback.
			sendResult(false, mIMAdView);
		}

		@Override
		public void onDismissAdScreen(IMAdView view) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onDismissAdScreen, adView: " + view);
		}

		@Override
		public void onLeaveApplication(IMAdView view) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onLeaveApplication, adView: " + view);
		}

		@Override
		public void onShowAdScreen(IMAdView view) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onShowAdScreen, adView: " + view);
		}
	};
	
	private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {
		
		@Override
		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onShowAdScreen, adInterstitial: " + adInterstitial);
			// Interstitial success is delivered here, when its screen appears, rather than on
			// load.
			sendResult(true, null);
		}
		
		@Override
		public void onLeaveApplication(IMAdInterstitial adInterstitial) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onLeaveApplication, adInterstitial: " + adInterstitial);
		}
		
		@Override
		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onDismissAdScreen, adInterstitial: " + adInterstitial);
			sendCloseed();
		}
		
		@Override
		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onAdRequestLoaded, adInterstitial: " + adInterstitial);
			// A load counts as ready only if the interstitial reports READY; any other state
			// becomes a failure.
			if (mIMAdInterstitial.getState() == IMAdInterstitial.State.READY) {
				sendReadyed();
            } else {
                sendResult(false, null);
            }
		}
		
		@Override
		public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onAdRequestFailed, adInterstitial: " + adInterstitial + " ,errorCode: " + errorCode);
			sendResult(false, null);
		}
	};

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		if (mIMAdView != null) {
			mIMAdView = null;
		}
	}

	@Override
	public void handle() {

		adsMogoConfigInterface = this.adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> reference = adsMogoConfigInterface.getActivityReference();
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
		
		IMAdRequest adRequest = new IMAdRequest();
		// The same request object is used for whichever ad type loads below.
		adRequest.setTestMode(getRation().testmodel);
		
		// 128: 插屏广告, 2: 横幅广告
		if (configCenter.getAdType() == 128) {
			try {
				this.startFullTimer();
			} catch (Exception e) {
				this.startTimer();
			}
			// A new interstitial replaces any earlier one on each request.
			mIMAdInterstitial = new IMAdInterstitial(activity, getRation().key);
			mIMAdInterstitial.setIMAdInterstitialListener(mIMAdInListener);
			mIMAdInterstitial.loadNewAd(adRequest);
		} else if (configCenter.getAdType() == 2) {
			startTimer();
			mIMAdView = new IMAdView(activity, 15, getRation().key);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// The banner is added centered to the layout before the request, so it is in place
			// when the ad arrives.
			adsMogoConfigInterface.addMogoView(mIMAdView, params);

			// The request is set on the view and also passed to loadNewAd.
			mIMAdView.setIMAdRequest(adRequest);
			mIMAdView.setIMAdListener(mIMAdListener);
			// 请求广告
			mIMAdView.loadNewAd(adRequest);
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "inmobiSdk time out");
		// Reports with the banner view, which stays null for interstitial requests.
		sendResult(false, mIMAdView);
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if (activity == null) {
			L.e("AdsMOGO SDK"," activity is null");
			sendResult(false, null);
		} else if (mIMAdInterstitial != null) {
			// Showing restarts the timer, so success depends on onShowAdScreen arriving before it
			// expires; otherwise requestTimeOut reports failure.
			try {
				this.startFullTimer();
			} catch (Exception e) {
				this.startTimer();
			}
			mIMAdInterstitial.show();
		} else {
			// With no interstitial loaded, the show request fails immediately.
			sendResult(false, null);
		}
	}
}
