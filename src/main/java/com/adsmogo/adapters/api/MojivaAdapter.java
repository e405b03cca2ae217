/*
 * Requests a banner ad over HTTP and shows the returned HTML in a WebView whose script reports the
 * ad's image size back to Java. handle gathers the activity, scheduler and config center, fails
 * requests that are not banners, starts a timeout, computes the 320 by 50 banner in screen pixels
 * and the encoded user agent, then schedules a MojivaRequestTask holding this adapter. loadHtmlAd
 * wires a MojivaJavaScriptInterface and a MojivaWebViewClient to the new view. reportResult gives
 * the listener one success or failure and then clears it.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoLog;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class MojivaAdapter extends AdsMogoAdapter {

	/**
	 * Positional format template; arguments must follow the order of the %s tokens.
	 */
	String adUrl = "http://ads.mojiva.com/ad?zone=%s&ip=%s&ua=%s&udid=%s&macaddress=%s&odin1=%s&androidid=%s&key=%s&type=%s&adstype=%s&size_x=%s&size_y=%s&size_required=%s&timeout=%s";

	AdsMogoConfigInterface configInterface;
	AdsMogoConfigCenter configCenter;
	WebView webView;
	String userAgent;
	/**
	 * Set in handle and held strongly; loadHtmlAd and reportResult do nothing useful while it is
	 * null.
	 */
	Activity activity;
	private double density;
	private double bannerWidth;
	private double bannerHeight;

	public MojivaAdapter(AdsMogoConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		AdsMogoLog.i("AdsMOGO SDK","start mojiva api");
	}

	@Override
	public void handle() {
		// Each null lookup below returns silently, so no result is reported and no timer runs.
		configInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
		.getActivityReference();
		if (activityReference == null) {
			return;
		}

		this.activity = activityReference.get();

		if (activity == null) {
			return;
		}

		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}

		this.configCenter = configInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}

		// only banner ads are supported
		if (configCenter.getAdType() != 2) {
			AdsMogoLog.e("AdsMOGO SDK", "nonsupport type");
			reportResult(false, null);
			return;
		}

		// The timeout starts only after the banner check, 8000 above the shared base value.
		startTimer(TIMEOUT_TIME + 8000);

		// Local WebView only for reading the user agent; the webView field stays null until
		// loadHtmlAd.
		WebView webView = new WebView(activity);
		userAgent = urlEncode(webView.getSettings().getUserAgentString());
		this.density = AdsMogoScreenCalc.getDensity(activity);
		this.bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		this.bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);

		// The task receives this adapter, so every field above must be set before scheduling.
		MojivaRequestTask mojivisaRequestTask = new MojivaRequestTask(this);
		boolean hangReference = scheduler.schedule(mojivisaRequestTask, 0,
				TimeUnit.SECONDS);

		// A true return from schedule is reported as an immediate failure.
		if (hangReference) {
			reportResult(false, null);
		}
	}

	/**
	 * UTF-8 form encoding, e.g. 'Mozilla/5.0 (Linux' becomes 'Mozilla%2F5.0+%28Linux'; the catch
	 * cannot trigger for UTF-8.
	 */
	private static String urlEncode(final String string) {
		String ret = string;

		try {
			ret = URLEncoder.encode(string, "utf-8");
		} catch (final UnsupportedEncodingException e) {
			/* Ignored. */
		}

		return ret;
	}

	/**
	 * Does nothing when activity is null; otherwise replaces the stored WebView with a new one.
	 */
	void loadHtmlAd(String html) {
		if (activity != null) {
			webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// the page script reports the largest image size back through this interface
			webView.addJavascriptInterface(new MojivaJavaScriptInterface(this), "javaScriptInterface");
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// On load the script keeps the first image whose width or height beats the current
			// pair and takes both of its sides: images 320x50 then 300x250 give 320x50 first, then
			// 300x250 because 250 beats 50; with no images it reports 0,0.
			String header = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style><script type='text/javascript'>function getImageSize(){var image_array = document.getElementsByTagName('img');var image_size;var width=0;var height=0;for(i=0;i<image_array.length;i++){if(image_array[i].width>width || image_array[i].height>height){width = image_array[i].width;height = image_array[i].height;}}window.javaScriptInterface.adsmogoGetImageSize(width,height);}window.onload = getImageSize;</script>";
			webView.loadDataWithBaseURL(null, header + html, "text/html", "UTF-8", null);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new MojivaWebViewClient(this));
		}
	}

	@Override
	public void clearCache() {
		// Only drops the reference; the WebView is not cleared or destroyed.
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void onPageComplete() {
		// Page completion is counted as a click on this adapter's ration.
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		AdsMogoLog.e("AdsMOGO SDK", "mojiva time out");
		// Passes the current webView, still null if no markup was loaded in time.
		reportResult(false, webView);

	}

	final void reportClick() {
		// If the core reference yields null, the click is not counted.
		AdsMogoCore mogoCore = (AdsMogoCore) adsMogoCoreReference
				.get();
		if (mogoCore != null) {
			mogoCore.countClick(getRation());
		}
	}

	final void reportResult(boolean isSuccess, ViewGroup res) {
        // Stops the timer before any check, so it stops even on an early return.
        shoutdownTimer();
        // A missing or finishing activity skips the report and keeps the listener.
        if(activity == null || activity.isFinishing()){
        	return;
        }
        if(adsMogoCoreListener == null){
        	return;
        }
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(res);

		} else {
			adsMogoCoreListener.requestAdSuccess(res, 91,
					(int) bannerWidth, (int) bannerHeight);
		}
		// Clearing the listener ensures only the first report reaches it.
		adsMogoCoreListener = null;

	}


}
