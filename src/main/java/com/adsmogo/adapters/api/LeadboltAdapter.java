/*
 * Requests a banner ad from an HTTP ad feed for the mediation core and shows the returned HTML in
 * a WebView. handle reads the activity, scheduler and config center from the config interface and
 * fails any request that is not a banner. It then starts a timeout, records the encoded user agent
 * and the 320 by 50 banner converted with the screen density, and schedules a LeadboltRequestTask
 * that is handed this adapter. loadHtmlAd builds the view for returned markup, and onPageComplete
 * counts a click. reportResult sends one success or failure to the listener and then drops the
 * listener, so later reports are ignored.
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

public class LeadboltAdapter extends AdsMogoAdapter {

	/**
	 * Format template filled by position, one %s per query value, so any String.format call on it
	 * must pass its arguments in exactly this order.
	 */
	String adFeedUrl = "http://api.leadbolt.net/api/ad_feed?section_id=%s&secret_key=%s&client_ip=%s&user_agent=%s&width=%s&height=%s&format=%s&scr_w=%s&scr_h=%s&ad_type=%s&pf=%s&mac=%s&mac=%s&dev_mod=%s&dev_con=%s&dev_mnf=%s&dev_mod=%s&ph_imei=%s";

	AdsMogoConfigInterface configInterface;
	private AdsMogoConfigCenter configCenter;
	WebView webView;
	String userAgent;
	/**
	 * Set in handle from the weak activity reference and then held strongly; loadHtmlAd and
	 * reportResult do nothing while it is null.
	 */
	Activity activity;
	private double density;
	/**
	 * Banner size in screen pixels, set in handle; reportResult truncates it to int, so 479.99
	 * becomes 479.
	 */
	private double bannerWidth;
	private double bannerHeight;

	public LeadboltAdapter(AdsMogoConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		AdsMogoLog.i("AdsMOGO SDK","start Leadbolt api");
	}

	@Override
	public void handle() {
		// Each lookup below returns silently when it yields null, so in those cases no result is
		// reported and no timer is started.
		configInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference
		.get();
		if(configInterface == null){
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
		if(configCenter.getAdType() != 2){
			AdsMogoLog.e("AdsMOGO SDK", "nonsupport type");
			reportResult(false, null);
			return;
		}

		// The timer starts only after the type check, so the unsupported-type failure above never
		// leaves a timeout pending; 8000 is added on top of the shared base value.
		startTimer(TIMEOUT_TIME + 8000);

		// This local WebView shadows the field and exists only to read the default user agent; the
		// webView field stays null until loadHtmlAd runs.
		WebView webView = new WebView(activity);
		userAgent = urlEncode(webView.getSettings().getUserAgentString());
		this.density = AdsMogoScreenCalc.getDensity(activity);
		this.bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		this.bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		
		// The task receives this adapter and, being in the same package, can read the fields
		// assigned above, so they must all be set before it is scheduled.
		LeadboltRequestTask leadboltTask = new LeadboltRequestTask(this);
		boolean hangReference = scheduler
				.schedule(leadboltTask, 0, TimeUnit.SECONDS);

		// A true return from schedule is treated as a failure and reported at once.
		if (hangReference) {
			reportResult(false, null);
		}

	}

	/**
	 * UTF-8 form encoding: spaces become '+', '/' becomes %2F and '(' becomes %28, so 'Mozilla/5.0
	 * (Linux' yields 'Mozilla%2F5.0+%28Linux'; UTF-8 is always supported, so the catch exists only
	 * for the checked exception.
	 */
	static String urlEncode(final String string) {
		String ret = string;

		try {
			ret = URLEncoder.encode(string, "utf-8");
		}
		catch (final UnsupportedEncodingException e) {
			/* Ignored. */
		}

		return ret;
	}

	/**
	 * Replaces any earlier WebView in the field with a fresh one for this markup; nothing happens
	 * when activity is null.
	 */
	void loadHtmlAd(String html) {
		if (activity != null) {
			webView = new WebView(activity);
			webView.setBackgroundColor(2);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// Prepended so the page is read as UTF-8 and every element has zero padding and
			// margin, letting the ad fill the banner with no inset.
			String header = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>";
			webView.loadDataWithBaseURL(null, header + html, "text/html", "UTF-8", null);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// The client is given this adapter so page events can call back into it.
			webView.setWebViewClient(new LeadboltWebViewClient(this));
		}
	}

	@Override
	public void clearCache() {
		// Only drops the reference; the WebView itself is not cleared here.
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
		// A completed page is counted as a click against this adapter's ration.
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		AdsMogoLog.e("AdsMOGO SDK", "Leadbolt time out");
		// Passes the current webView, which is still null if no markup was loaded before the
		// timeout.
		reportResult(false, webView);
	}

	final void reportClick() {
		// If the core reference no longer yields a core, the click is silently not counted.
		AdsMogoCore mogoCore = (AdsMogoCore) adsMogoCoreReference
				.get();
		if (mogoCore != null) {
			mogoCore.countClick(getRation());
		}
	}
	
	final void reportResult(boolean isSuccess, ViewGroup res) {
        // Called first, so the timer stops even when the checks below return early.
        shoutdownTimer();
        // A missing or finishing activity suppresses the report but leaves the listener in place.
        if(activity == null || activity.isFinishing()){
        	return;
        }
        if(adsMogoCoreListener == null){
        	return;
        }
		if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(res);
		
		} else {
				adsMogoCoreListener.requestAdSuccess(res, 89, (int)bannerWidth, (int)bannerHeight);
		}
		// Clearing the listener makes this a one-shot report: a later timeout or second call
		// reaches nobody.
		adsMogoCoreListener = null;

	}
	
}
