/*
 * Fetches a banner ad through a scheduled SmaatoRequestTask and displays the returned HTML in a
 * WebView. handle resolves the activity, scheduler and config center, fails non-banner requests,
 * starts a timeout, reads the default user agent through a short-lived static WebView, converts
 * 320 by 50 to screen pixels and schedules the task with this adapter and its ration. loadHtmlAd
 * widens 300-pixel markup to 320 before loading it. finish and reportResult both clear the
 * listener, so after either one no further result is delivered.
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

public class SXmXaXaXtXoAdapter extends AdsMogoAdapter {
	private WebView webView;
	Activity activity;	
	/**
	 * Static, so a single slot shared by every instance; handle fills it only long enough to read
	 * the user agent, then sets it back to null.
	 */
	private static WebView sharedWebView;
	AdsMogoConfigInterface configInterface;
	private AdsMogoConfigCenter configCenter;
	 /**
	  * Static template shared by all instances; only the %s tokens vary, the other query values
	  * are fixed.
	  */
	 static String adUrl = "http://soma.smaato.net/oapi/reqAd.jsp?adspace=%s&pub=%s&beacon=true&devip=%s&device=%s&dimension=xxlarge&client=somaapi-401&format=img&response=HTML&ownid=%s&formatstrict=TRUE";
	 /**
	  * Starts empty so the field is non-null before handle assigns the encoded value.
	  */
	 String userAgent = "";
	 private double density;
	 private double bannerWidth;
	 private double bannerHeight;
	public SXmXaXaXtXoAdapter(AdsMogoConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}
	
	/**
	 * UTF-8 form encoding, e.g. 'a b/c' becomes 'a+b%2Fc'; UTF-8 is always supported, so the catch
	 * only satisfies the checked exception.
	 */
	private static String urlEncode(final String string) {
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
	 * Load html ad.
	 * 
	 * @param html
	 *            the html
	 */
	public final void loadHtmlAd(String html) {

		// Nothing happens when activity is null; otherwise any earlier WebView in the field is
		// replaced.
		if (activity != null) {
			AdsMogoLog.d("AdsMOGO SDK", "Serving Smaato type: " + "banner");

			webView = new WebView(activity);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// String.replace swaps every occurrence, so <img width="300" height="50"> becomes <img
			// width="320" height="50">, matching the 320 banner width; only this exact quoted form
			// is changed.
			String result = html.replace("width=\"300\"", "width=\"320\"");
			// Prepended so no element adds margin or padding around the ad.
			String bodyStyle = "<style> *{margin: 0px; padding: 0px;}</style>";
			String htmlText = bodyStyle + result;

			webView.loadData(htmlText, "text/html", "UTF-8");
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new SmaatoWebViewClient(this));
		}
	}
	

	@Override
	public void clearCache() {
		if (webView != null){
			// clearCache(true) also removes the WebView's cached files on disk before the
			// reference is dropped.
			webView.clearCache(true);
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		AdsMogoLog.d("AdsMOGO SDK", "Smaato Finished");
		// With the listener cleared, a later reportResult, such as from a timeout, stops the timer
		// and returns without notifying.
		adsMogoCoreListener = null;
	}

	final void reportResult(boolean isSuccess, ViewGroup res) {
        // Runs before the checks so the timer always stops, even on an early return.
        shoutdownTimer();
        // A missing or finishing activity skips the report and leaves the listener set.
        if(activity == null || activity.isFinishing()){
        	return;
        }
        if(adsMogoCoreListener == null){
        	return;
        }
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(res);
			
		} else {
			adsMogoCoreListener.requestAdSuccess(res, 35, (int)bannerWidth, (int)bannerHeight);
		}
		// Cleared after use so only the first report reaches the listener.
		adsMogoCoreListener = null;

	}

	@Override
	public void handle() {
		// Each null lookup below returns silently, with no report and no timer started.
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
		
		// The timeout starts only after the type check, 8000 above the shared base value.
		startTimer(TIMEOUT_TIME + 8000);
		
		
		// The WebView lives only long enough to read the default user agent and is released on the
		// line after.
		sharedWebView = new WebView(activity);	
		String userAgent = activity == null ? "" : urlEncode(sharedWebView.getSettings().getUserAgentString());
		this.userAgent = userAgent;
		sharedWebView = null;
		this.density = AdsMogoScreenCalc.getDensity(activity);
		this.bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		this.bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		// The task is given this adapter and the current ration; the fields above must be set
		// before it runs.
		SmaatoRequestTask smaatoRequestTask = new SmaatoRequestTask(this,this,getRation());
		boolean hangReference = scheduler.schedule(smaatoRequestTask
				, 0, TimeUnit.SECONDS);
		
		// A true return from schedule is reported as an immediate failure.
		if (hangReference) {
			reportResult(false, null);
		}
	}

	@Override
	public void onPageComplete() {
		// Page completion is counted as a click on this adapter's ration.
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		AdsMogoLog.e("AdsMOGO SDK", "smaato API time out");
		// Passes the current webView, which is null if loadHtmlAd never ran.
		reportResult(false, webView);
	}
	
	final void reportClick() {
		// If the core reference yields null, the click is silently not counted.
		AdsMogoCore mogoCore = (AdsMogoCore) adsMogoCoreReference
				.get();
		if (mogoCore != null) {
			mogoCore.countClick(getRation());
		}
	}

}
