/*
 * Requests ads from an HTTP ad API and shows them in a WebView. handle walks the config chain,
 * sizes a 320x50 dip banner, reads the device user agent and schedules an AdRequestTask on the
 * config's scheduler. Static helpers parse the JSON reply into an APIAD, build the banner WebView
 * and deliver the result through notifyResult. notifyResult stops the timer and fires the listener
 * at most once. Clicks open the link in AdsMogoWebView, handing the adapter over through
 * ClickSingletonRegistry, and reportClick counts the click and schedules one event report.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.ClickSingletonRegistry;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.APIAD;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;
import com.adsmogo.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends AdsMogoAdapter {
	/**
	 * One thread is shared by every APIAdapter instance, so scheduled event reports run one after
	 * another.
	 */
	public static final ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);
	static String adUrlTemplate = "http://api.adsmogo.net/ad.mh?appid=%s&width=%s&height=%s&imei=%s&mac=%s&v=%s&imsi=%s&net=%s&mno=%s&manu=%s&device=%s&os=%s&screen_w"
			+ "=%s&screen_h=%s&la=%s&ua=%s&cell=%s&lac=%s&sd=%s&desity=%s&pkg=%s&pn=%s&androidid=%s";
	static String eventUrlTemplate = "http://api.adsmogo.net/Event.mh?type=%s&appid=%s&sessionid=%s";
	Activity activity;
	AdsMogoConfigInterface configInterface;
	AdsMogoConfigCenter configCenter;
	APIAD apiAd;
	WebView webView;
	private double density;
	private double bannerHeight;
	private double bannerWidth;
	String version = "1.0.1";
	/**
	 * Guards reportClick so the event report is scheduled only once per adapter, while the core
	 * click count runs on every call.
	 */
	private boolean clickReported = false;
	String sessionId;
	private static WebView userAgentWebView;
	/**
	 * Static, so the value is shared by all instances and overwritten by each handle call.
	 */
	static String userAgent = "";

	public APIAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * A missing key gives 0, and a type error is printed and also gives 0, so callers never see a
	 * JSONException.
	 */
	static int optInt(JSONObject jsonObject, String name) {
		int value = 0;
		try {
			if (jsonObject.has(name)) {
				value = jsonObject.getInt(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * A missing key gives an empty string, and a non-string value error is printed and also gives
	 * an empty string.
	 */
	private static String optString(JSONObject parent, String name) {
		String value = "";

		try {
			if (parent.has(name)) {
				value = parent.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	// Opens the ad link in the in-app web view, falling back to the system browser.
	static void openLink(APIAdapter adapter, Context context, String link) {
		ClickSingletonRegistry.init();
		// The adapter is stored in the registry under its toString key, and that key travels in
		// the bundle. If starting AdsMogoWebView fails, the entry is removed, the link opens
		// through ACTION_VIEW and the click is reported here instead. A failure of that second
		// startActivity propagates to the caller.
		String key = adapter.toString();
		try {
			ClickSingletonRegistry.getAdapterMap().put(key, adapter);
			Intent intent = new Intent(context, AdsMogoWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", link);
			bundle.putString("sendClickSingleton", key);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			ClickSingletonRegistry.getAdapterMap().remove(key);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(link));
			context.startActivity(intent);
			adapter.reportClick();
		}
	}

	/**
	 * Empty input fails at once. Otherwise each field is read leniently, so only JSON that is not
	 * a valid object fails. A successful parse stores apiAd but does not report success itself.
	 */
	static void parseAdJson(APIAdapter adapter, String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "API request Fail at json is null");
			adapter.notifyResult(false, null);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(json);
				adapter.apiAd = new APIAD();
				adapter.apiAd.setSid(optString(jsonObject, "sid"));
				adapter.apiAd.setAdText(optString(jsonObject, "ad_text"));
				adapter.apiAd.setAdImg(optString(jsonObject, "ad_img"));
				adapter.apiAd.setLinkUrl(optString(jsonObject, "link_url"));
				adapter.apiAd.setApk(optString(jsonObject, "apk"));
				adapter.apiAd.setAdType(optInt(jsonObject, "ad_type"));
				adapter.apiAd.setLinkType(optInt(jsonObject, "link_type"));
			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
				adapter.notifyResult(false, null);
			}
		}
	}

	static void deliverResult(APIAdapter adapter, boolean result,
			ViewGroup adsMogoLayout) {
		adapter.notifyResult(result, adsMogoLayout);
	}

	/**
	 * Stops the timeout first, then reports only if the activity is live and a listener remains.
	 * Nulling the listener afterwards keeps a late timeout or a second result from reporting
	 * again. Success passes the banner size computed in handle, truncated to int.
	 */
	private void notifyResult(boolean result, ViewGroup adsMogoLayout) {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!result) {
				adsMogoCoreListener.requestAdFail(adsMogoLayout);
			} else {
				adsMogoCoreListener.requestAdSuccess(adsMogoLayout,
						66, (int) bannerWidth,
						(int) bannerHeight);
			}
			adsMogoCoreListener = null;
		}
	}

	/**
	 * Does nothing if handle never stored an activity. The new WebView becomes the adapter's
	 * webView, which clearCache and requestTimeOut later use.
	 */
	static void showBanner(APIAdapter adapter, String html) {
		if (adapter.activity != null) {
			L.d("AdsMOGO SDK", "Serving API type: banner");
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(33554432);
			adapter.webView.setWebViewClient(new ApiWebViewClient(adapter, (byte) 0));
		}
	}

	/**
	 * apiAd must already be set by parseAdJson, because its sid is read when the first report is
	 * scheduled.
	 */
	public final void reportClick() {
		AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
		if (null != adsMogoCore) {
			adsMogoCore.countClick(getRation());
		}
		if (!clickReported) {
			clickReported = true;
			executor.schedule(new EventReportTask(this, "2", sessionId,
					apiAd.sid), 0, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView.clearView();
			webView = null;
		}
	}

	/**
	 * Returns null instead of the ration; clicks on this adapter are counted through reportClick.
	 */
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "API Finished");
		adsMogoCoreListener = null;
	}

	/**
	 * A missing config interface, activity reference, activity, scheduler or config center makes
	 * handle return silently without reporting any result.
	 */
	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		TaskScheduler taskScheduler = configInterface.getScheduler();
		if (taskScheduler == null) {
			return;
		}
		configCenter = configInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Only ad type 2 is served. The timeout runs 8000 ms longer than TIMEOUT_TIME and is
		// started before the request is scheduled, so notifyResult can cancel it. The banner is
		// 320x50 dip converted with the screen density, and both sizes are kept for the success
		// report.
		if (configCenter.getAdType() == 2) {
			startTimer(TIMEOUT_TIME + 8000);
			double density = AdsMogoScreenCalc.getDensity(activity);
			this.density = density;
			bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
            bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}
		configCenter.adsMogoConfigDataList.getCurConfigData()
				.getExtra();
		// A temporary WebView is created only to read the device user agent.
		userAgentWebView = new WebView(activity);
		userAgent = activity == null ? "" : userAgentWebView.getSettings().getUserAgentString();
		userAgentWebView = null;
		// A true return from schedule is treated as failure and reported immediately.
		boolean scheduleFailed = taskScheduler.schedule(new AdRequestTask(this, this, getRation()),
				0, TimeUnit.SECONDS);
		if (scheduleFailed) {
			notifyResult(false, null);
		}
	}

	/**
	 * A completed page load is counted as a click through reportClick, whose flag limits the event
	 * report to one.
	 */
	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "API time out");
		notifyResult(false, webView);
	}
}
