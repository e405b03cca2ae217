/*
 * Fetches one server-to-server interstitial ad, parses its XML reply and shows it either in a
 * video activity or in a WebView inside a dialog, reporting each outcome to the core listeners.
 * handle() checks the activity and the ad type, starts a timeout and schedules DoS2sRunable, which
 * builds the URL, posts device parameters, parses the reply and stores the result in the shared
 * s2sEntity field. Video replies report success directly; other replies are posted to the config
 * handler, and loadS2sWebView builds the page. showInterstitialAd then displays the ad, and
 * handleClick routes clicks and fires tracking URLs. notifyRequestResult restores the ration's
 * original nid and type on failure and clears the listener, so each listener hears one result.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdDialog;
import com.adsmogo.adview.AdsMogoInterstitialActivity;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.adview.ShowFullScreenDialog;
import com.adsmogo.controller.AdapterRegistry;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.encryption.MD5;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.interstitial.InterstitialRegistry;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.S2sEntity;
import com.adsmogo.mriad.view.AdsMogoRMWebView;
import com.adsmogo.util.AdsMogoLog;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.TaskScheduler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the state of a single ad request; the fields are written by the scheduler thread during
 * the request and read later by display and click code.
 */
public class AdsMogoS2sInterstitialAdapter extends AdsMogoAdapter {

	/**
	 * Dialog used for ads that are not MRAID (rm other than 1); handleClick closes it after a
	 * click.
	 */
	private ShowFullScreenDialog fullScreenDialog;
	
	/**
	 * Dialog used only for MRAID ads (rm == 1) in showInterstitialAd.
	 */
	AdDialog adDialog;
	
	/**
	 * Taken from the weak reference in handle(); stays null until handle runs, so display paths
	 * check it.
	 */
	AdsMogoConfigInterface configInterface;
	
	/**
	 * Built by loadS2sWebView and handed to a dialog by showInterstitialAd; clearCache drops it.
	 */
	WebView webView;

	/**
	 * Resolved in handle(); most methods return early while it is null or finishing.
	 */
	Activity activity;
	
	/**
	 * Refreshed by getRequestUrl and getClickUrl; requestS2sHtml reads it for the Signature
	 * header, so getRequestUrl must run first.
	 */
	String appId;
	/**
	 * Set by requestS2sHtml and used in both the P01 parameter and the Signature hash.
	 */
	String rationKey;
	
	/**
	 * MAC
	 */
	String macId;
	
	/**
	 * Screen density stored by s2sShowApiAd; requestS2sHtml sends it as P30.
	 */
	double density;
	
	/**
	 * Ration nid as it was at construction; s2sShowApiAd may overwrite the ration's nid, and
	 * notifyRequestResult(false) puts this value back.
	 */
	private String originalNid = "";
	
	/**
	 * Ration type as it was at construction; parseS2sXml writes the parsed ad type into the
	 * ration, and a failure restores this value.
	 */
	private int originalType = 0;
	
	/**
	 * Entity from the last parse whose status was 1; failed parses never reach this field.
	 */
	S2sEntity s2sEntity;
	
	private AdsMogoConfigCenter configCenter;
	
	/**
	 * User agent read in handle() before the background task starts, then sent as P11.
	 */
	private String uid = "";
	
	/**
	 * Set by loadS2sWebView: 0 for URL or MRAID loads, 1 when the ad HTML contains the load action
	 * marker, -1 before any load.
	 */
	int adsmogoJsState = -1;

	int retryCount = 0;
	
	/**
	 * Ensures the server click report in onAdClicked is started for only the first counted click
	 * of this adapter.
	 */
	private boolean clickReported = false;
	
	/**
	 * Set by requestS2sHtml; in showInterstitialAd it decides which screen dimension is matched to
	 * the ad width.
	 */
	private boolean screenHorizontal = false;
	
	/**
	 * Placeholders in order: second-level domain, third-level domain, protocol version, app id,
	 * ration type.
	 */
	private String requestUrlTemplate = "http://api2.%s%s/ad/%s/%s/%s";
	
	/**
	 * Same as the request template, with the ad's sid inserted before the ration type.
	 */
	private String clickUrlTemplate = "http://api2.%s%s/clk/%s/%s/%s/%s";

	/**
	 * Handler built around this adapter instance.
	 */
	public Handler handler = new S2sHandler(this);
	
	/**
	 * Snapshots nid and type before parsing or display can change them, so a failed request can be
	 * rolled back.
	 */
	public AdsMogoS2sInterstitialAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
		originalNid = ration.nid;
		originalType = ration.type;
		AdsMogoLog.d("Promo SDK", "start AdsMogoS2sInterstitialAdapter");
	}

	/**
	 * Returns no ration; click handling for this adapter runs through handleClick.
	 */
	@Override
	public Ration click() {
		return null;
	}

	
	@Override
	public void handle() {
		// The interface is held weakly, so a collected owner ends the request silently without a
		// result.
		configInterface = this.adsMogoConfigInterfaceReference.get();
		if (configInterface != null) {

			WeakReference<Activity> activityReference = configInterface.getActivityReference();
			boolean iscontinue = false;
			// Proceeds only when both the reference and the activity it points to are still
			// present.
			if (activityReference != null) {
				activity = activityReference.get();
				if (activity != null) {
					iscontinue = true;
				}
			}
			if (!iscontinue) {
				return;
			}
			
			configCenter = configInterface.getAdsMogoConfigCenter();
			if (configCenter != null) {
				// Only ad type 128 is supported; any other type fails at once without a network
				// call.
				if (configCenter.getAdType() != 128) {
					AdsMogoLog.e("Promo SDK", "nonsupport type");
					notifyRequestResult(false);
				} else {
					TaskScheduler taskScheduler = configInterface.getScheduler();
					if (taskScheduler != null) {
						// The timer runs 15000 ms longer than the connect and read timeouts that
						// requestS2sHtml sets on the HTTP client.
						this.startTimer(TIMEOUT_TIME + 15000);
						// A WebView is created here only to read its user agent string.
						this.uid = new WebView(activity).getSettings().getUserAgentString();
						boolean issend = false;
						try {
							// Zero delay: the request starts as soon as the scheduler has a free
							// thread.
							issend = taskScheduler.schedule(new DoS2sRunable(), 0, TimeUnit.SECONDS);
						} catch (Exception e) {
							e.printStackTrace();
							issend = false;
						}
						if (issend) {
							notifyRequestResult(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the scheduler thread and carries out the whole fetch, parse and dispatch sequence.
	 */
	private class DoS2sRunable implements Runnable {
		@Override
		public void run() {
			String ansyJson = null;
			try {
				String requestUrl = getRequestUrl();
				// getRequestUrl returns null when formatting throws, so the request fails before
				// any network call.
				if (requestUrl == null) {
					notifyRequestResult(false);
					return;
				}
				AdsMogoLog.i("Promo SDK", "S2S Request Url:" + requestUrl);
				// Network errors are caught below, which leaves ansyJson null and leads to the
				// failure branch at the end.
				ansyJson = requestS2sHtml(requestUrl);
				AdsMogoLog.i("Promo SDK", "S2S Get Json:" + ansyJson);
			} catch (Exception e) {
				AdsMogoLog.e("Promo SDK", "s2sThread Exception:" + e);
			}
			AdsMogoLog.d("Promo SDK", "S2S Request ecc");
			if (!TextUtils.isEmpty(ansyJson)) {
				S2sEntity s2sEntity = null;
				try {
					s2sEntity = parseS2sXml(ansyJson);
				} catch (IOException e) {
					AdsMogoLog.e("Promo SDK", "Parse Xml err(IO):" + e);
					notifyRequestResult(false);
					return;
				} catch (XmlPullParserException e) {
					AdsMogoLog.e("Promo SDK", "Parse Xml err(PullParse):" + e);
					notifyRequestResult(false);
					return;
				}
				// Status 1 means the server returned an ad; any other value fails the request.
				int status = s2sEntity.getStatus();
				AdsMogoLog.i("Promo SDK", "Parse Xml status:" + status);
				if (status != 1) {
					notifyRequestResult(false);
					return;
				} 
				// The entity is published to the field only after the status check.
				AdsMogoS2sInterstitialAdapter.this.s2sEntity = s2sEntity;
				// Video type 8 comes from a <type> element inside <ad_res>; such ads are played by
				// an activity, so no WebView is prepared and success is reported now.
				if (s2sEntity.getVideoType() == 8) {
					AdsMogoLog.d("Promo SDK", "Parse Xml(mp4)start");
					notifyRequestResult(true);
				} else {
					AdsMogoLog.d("Promo SDK", "Parse Xml success");  
					s2sShowApiAd();
				}
			} else {
				notifyRequestResult(false);
			}
		}
	}

	/**
	 * Prepares a non-video ad: adjusts the ration nid, reads the size and hands display over to
	 * the config handler's thread.
	 */
	private void s2sShowApiAd() {
		int height = 50;
		AdsMogoLog.i("Promo SDK", "s2sShowApiAd");
		// For ad types 1027 and 2027 that carry an adid, the ration nid becomes that adid; a later
		// failure restores originalNid.
		if (!TextUtils.isEmpty(s2sEntity.getAdid())
				&& (s2sEntity.getType() == 1027 || s2sEntity.getType() == 2027)) {
			getRation().nid = s2sEntity.getAdid();
		}
		int width;
		// wh is read as "width,height": "300,250" gives 300 and 250. With no value or one part,
		// width is 320 and height stays 50; with "300,abc" the width parse succeeds, the height
		// parse throws, and the catch resets width to 320 while height stays 50.
		if (!TextUtils.isEmpty(s2sEntity.getWh())) {
			String[] args = s2sEntity.getWh().split(",");
			if (args.length > 1) {
				try {
					width = Integer.parseInt(args[0]);
					height = Integer.parseInt(args[1]);
				} catch (Exception e) {
					width = 320;
				}
			} else {
				width = 320;
			}
		} else {
			width = 320;
		}
		// Density is kept in a field so that later requests send it as P30.
		density = AdsMogoScreenCalc.getDensity(activity);
		AdsMogoScreenCalc.convertToScreenPixels(width, density);
		AdsMogoScreenCalc.convertToScreenPixels(height, density);
		if (configInterface != null) {
			Handler configHandler = configInterface.getHandler();
			if (configHandler != null) {
				// Moves work from the scheduler thread to the config handler's thread; without a
				// handler nothing is shown and only the timeout reports.
				configHandler.post(new ShowApiAdRunnable(this));
			}
		}
	}

	/**
	 * Builds the ad's WebView: an MRAID view when rm is 1 and the markup references mraid.js,
	 * otherwise a plain JavaScript-enabled WebView.
	 */
	void loadS2sWebView() {
		if (activity == null) {
			return;
		}
		if (s2sEntity == null) {
			notifyRequestResult(false);
			return;
		}
		if (s2sEntity.getRm() == 1) {
			webView = new AdsMogoRMWebView(activity, new RMWebViewListener(this));
			webView.setOnTouchListener(new RMWebViewTouchListener(this));
			boolean mraidLoaded;
			// With ad_url, the page fetched by parseS2sXml (rmHtml) is loaded and ad_url serves as
			// the base URL for relative links.
			if (!TextUtils.isEmpty(s2sEntity.getAd_url())) {
				String rmHtml = s2sEntity.getRmHtml();
				// indexOf must be above 0, so a reference at position 0 or a missing one leaves
				// mraidLoaded false and the code falls through to the plain WebView.
				if (rmHtml != null && rmHtml.indexOf("mraid.js") > 0) {
					// swap the mraid.js reference for the bridge and mraid scripts
					rmHtml = rmHtml.replace("\"mraid.js\"",
							"\"http://my.adsdk.example/SDK/IOS/rm/android_bridge.js\"></script><script type=\"application/javascript\" src=\"http://my.adsdk.example/SDK/IOS/rm/android_mraid.js\"");
					mraidLoaded = true;
				} else {
					mraidLoaded = false;
				}
				AdsMogoLog.d("Promo SDK", ">>rmHtml>>" + rmHtml);
				if (mraidLoaded) {
					webView.loadDataWithBaseURL(s2sEntity.getAd_url(), rmHtml, "text/html", "UTF-8", null);
				}
			} else if (!TextUtils.isEmpty(s2sEntity.getAd_html())) {
				String adHtml = s2sEntity.getAd_html();
				if (adHtml.indexOf("mraid.js") > 0) {
					adHtml = adHtml.replace("\"mraid.js\"",
							"\"http://my.rmsdk.example/rm/android/js/android_bridge.js\"></script><script type=\"application/javascript\" src=\"http://my.rmsdk.example/rm/android/js/android_mraid.js\"");
					mraidLoaded = true;
				} else {
					mraidLoaded = false;
				}
				AdsMogoLog.d("Promo SDK", ">>rmHtml>>" + adHtml);
				if (mraidLoaded) {
					webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
				}
			} else {
				mraidLoaded = false;
			}
			// The MRAID path ends here only when scripts were injected; it starts its own 10000 ms
			// timer and sets the state to 0.
			if (mraidLoaded) {
				startTimer(10000);
				adsmogoJsState = 0;
				return;
			}
		}
		// Plain path, also reached when an rm == 1 page had no mraid.js, in which case this new
		// view replaces the MRAID one.
		webView = new WebView(activity);
		webView.setWebViewClient(new S2sWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// ad_url takes priority over ad_html when both are present.
		if (!TextUtils.isEmpty(s2sEntity.getAd_url())) {
			adsmogoJsState = 0;
			webView.loadUrl(s2sEntity.getAd_url());
		} else if (!TextUtils.isEmpty(s2sEntity.getAd_html())) {
			String adHtml = s2sEntity.getAd_html();
			// Result is 1 only when the marker string occurs in the HTML, and 0 otherwise.
			adsmogoJsState = adHtml.indexOf("adsmogo://www.adsmogo.com?action=load") == -1
					|| adHtml.indexOf("adsmogo://www.adsmogo.com?action=load") == -1 ? 0 : 1;
			AdsMogoLog.d("Promo SDK", "s2s adsmogoJs : " + adsmogoJsState);
			webView.loadDataWithBaseURL(null, s2sEntity.getAd_html(), "text/html", "UTF-8", null);
		} else {
			// Neither a URL nor HTML to load, so the request fails.
			AdsMogoLog.e("Promo SDK", "s2s Ad_url and Ad_url is null");
			notifyRequestResult(false);
		}
	}

	/**
	 * Request URL For s2s
	 */
	final String getRequestUrl() {
		// Also stores appId in the field, since requestS2sHtml reads it for the Signature header.
		appId = configCenter.getAppid();
		// Uses the ration's current type, which an earlier parse may have replaced with the
		// server's ad type.
		String type = getRation().type + "";
		String requestUrl = null;
		try {
			requestUrl = String.format(requestUrlTemplate, 					//URL Template
					AdsMogoRequestDomain.getSecondDomain(),				//domain
					randomThirdDomain(), 								//third domain
					"313",												//version
					appId,												//app_id
					type);
		} catch (Exception e) {
			// A formatting failure is only logged, and the method then returns null.
			AdsMogoLog.e("Promo SDK", "getRequestUtl err:" + e);
		}
		return requestUrl;
	}
	
	/**
	 * Get Json For s2s
	 */
	final String requestS2sHtml(String requestUrl) {
		// Returns the response body only for HTTP 200; other status codes and all exceptions give
		// null.
		String adHtml = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts are both TIMEOUT_TIME; handle() adds 15000 ms to this for the
		// whole request.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpRequest = new HttpPost(requestUrl);
		httpRequest.setHeader("AuthKey","AUTH_KEY_PLACEHOLDER");

		Ration ration = getRation();
		// Stored in the field so the Signature header below uses the same key as P01.
		rationKey = ration.key;
		String os = GetUserInfo.getApplicationName(activity);
		String uid =  this.uid;
		macId = GetUserInfo.getIDByMAC(activity);
		String imei = GetUserInfo.getImei(activity);
		String imsi = GetUserInfo.getImsi(activity);
		String ac = GetUserInfo.getNetworkType(activity);
		// Codes 1 and 2 are swapped before sending ("1" is sent as "2" and the reverse); other
		// codes pass through unchanged.
		if (ac.equals("1")) {
			ac = "2";
		} else if (ac.equals("2")) {
			ac = "1";
		}
		// The network code parameter is the first five characters of the IMSI.
		String mno = GetUserInfo.getImsi(activity).substring(0, 5);
		String dm = encodeUrl(Build.MODEL);
		String os_version = Build.VERSION.RELEASE;
		String os_type = "Android_" + os_version;
		// Index 0 is sent as the width (P21) and index 1 as the height (P20); both stay empty when
		// the array is shorter.
		int[] sizes = AdsMogoScreenCalc.getWidthAndHeight(activity);
		String sh = "";
		String sw = "";
		if (sizes.length > 1) {
			sh = sizes[1] + "";
			sw = sizes[0] + "";
		}
		// A missing location is sent as an empty string, not null.
		String geoKey = configCenter.getLatitudeAndlongitude();
		if (TextUtils.isEmpty(geoKey)) {
			geoKey = "";
		}
		/**
		 * t=0 testmodel;t=1 nontestmodel
		 */
		String t = "1";
		if (ration.testmodel) {
			t = "0";
		}
		String cn = configCenter.getCountryCode();
		String mac = GetUserInfo.getAndroidId(activity);
		String manufacturer = encodeUrl(Build.MANUFACTURER);
		boolean isMounted = GetUserInfo.IsCanUseSdCard();
		String sd = "0";
		if (isMounted)
			sd = "1";
		String lac = GetUserInfo.getLac(activity);
		String cid = GetUserInfo.getCell(activity);
		String pixcel = density + "";
		String appid = GetUserInfo.getPackageName(activity);
		screenHorizontal = AdsMogoScreenCalc.getScreenIsHorizontal(activity);
		// "1" unless the screen reads as horizontal, in which case "2".
		String orientation = "1";
		if (screenHorizontal) {
			orientation = "2";
		}
		// Form fields use coded names; P33 is always "128", the only ad type that handle()
		// accepts.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("P01", rationKey));		//RationKey
		nameValuePairs.add(new BasicNameValuePair("P02", "0"));
		nameValuePairs.add(new BasicNameValuePair("P03", "0"));
		nameValuePairs.add(new BasicNameValuePair("P04", "2"));
		nameValuePairs.add(new BasicNameValuePair("P05", os));
		nameValuePairs.add(new BasicNameValuePair("P11", uid));
		nameValuePairs.add(new BasicNameValuePair("P12", macId));
		nameValuePairs.add(new BasicNameValuePair("P13", imei));
		nameValuePairs.add(new BasicNameValuePair("P14", imsi));
		nameValuePairs.add(new BasicNameValuePair("P16", ac));
		nameValuePairs.add(new BasicNameValuePair("P17", mno));
		nameValuePairs.add(new BasicNameValuePair("P18", dm));
		if (!TextUtils.isEmpty(os_type))
			nameValuePairs.add(new BasicNameValuePair("P19", os_type));
		if (!TextUtils.isEmpty(os_type))
			nameValuePairs.add(new BasicNameValuePair("P20", sh));
		if (!TextUtils.isEmpty(os_type))
			nameValuePairs.add(new BasicNameValuePair("P21", sw));
		nameValuePairs.add(new BasicNameValuePair("P22", geoKey));
		nameValuePairs.add(new BasicNameValuePair("P23", t));
		nameValuePairs.add(new BasicNameValuePair("P24", cn));
		nameValuePairs.add(new BasicNameValuePair("P25", mac));
		nameValuePairs.add(new BasicNameValuePair("P26", manufacturer));
		nameValuePairs.add(new BasicNameValuePair("P27", sd));
		nameValuePairs.add(new BasicNameValuePair("P28", lac));
		nameValuePairs.add(new BasicNameValuePair("P29", cid));
		nameValuePairs.add(new BasicNameValuePair("P30", pixcel));
		nameValuePairs.add(new BasicNameValuePair("P31", appid));
		nameValuePairs.add(new BasicNameValuePair("P32", orientation));
		nameValuePairs.add(new BasicNameValuePair("P33", "128"));
		
		// MD5 of "313", appId, ration type, rationKey and macId joined in that order; for example
		// app "a", type 128, key "k" and MAC "m" hash "313a128km".
		httpRequest.setHeader("Signature", MD5.MD5Encode("313" + appId + getRation().type + rationKey + macId));
		try {   
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse httpResp = httpClient.execute(httpRequest);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				adHtml = EntityUtils.toString(httpResp.getEntity());
			} else {
				AdsMogoLog.e("Promo SDK", "S2S StatusCode :" + httpResp.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			AdsMogoLog.e("Promo SDK", "httpRequesGetHtml err:" + e);
		}
		return adHtml;
	}

	@SuppressWarnings("unchecked")
	private static String mapToJson(HashMap map) {
		if (map != null) {
			try {
				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * Walks the reply with a pull parser; nothing is recorded until <MogoADJson> creates the
	 * entity, so a reply without that element returns null.
	 */
	public final S2sEntity parseS2sXml(String s2sXml) throws IOException, XmlPullParserException {
		AdsMogoLog.v("Promo SDK", "s2s parseS2sXml:" + s2sXml);
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(new ByteArrayInputStream(s2sXml.getBytes()), "UTF-8");
		AdsMogoLog.i("Promo SDK", "PullParseXML start");
		int eventType = parser.getEventType();
		S2sEntity s2sEntity = null;
		String name = null;
		// 2 while inside ad_res, so a <type> tag is read as the video type
		int resType = -1;
		// which list a <url> tag belongs to: 0 imp_url, 1 clk_url, 2 ad_res
		int type = -1;
		HashMap<String, String> nwMap = null;
		Ration nwRation = null;
		while(eventType != XmlPullParser.END_DOCUMENT) {
			name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				
				break;
			case XmlPullParser.START_TAG:
				if ("MogoADJson".equals(name)) {
					s2sEntity = new S2sEntity();
				} else if ("status".equals(name) && s2sEntity != null) {
					// Numeric fields are read with Integer.parseInt, so non-numeric text throws
					// NumberFormatException out of this method.
					s2sEntity.setStatus(Integer.parseInt(parser.nextText()));
				} else if ("ad_url".equals(name) && s2sEntity != null) {
					s2sEntity.setAd_url(parser.nextText());
				} else if ("ad_html".equals(name) && s2sEntity != null) {
					s2sEntity.setAd_html(parser.nextText());
				} else if ("la_type".equals(name) && s2sEntity != null) {
					s2sEntity.setLa_type(Integer.parseInt(parser.nextText()));
				} else if ("wh".equals(name) && s2sEntity != null) {
					s2sEntity.setWh(parser.nextText());
				} else if ("rm".equals(name) && s2sEntity != null) {
					s2sEntity.setRm(Integer.parseInt(parser.nextText()));
				} else if ("sid".equals(name) && s2sEntity != null) {
					s2sEntity.setSid(parser.nextText());
				} else if ("adid".equals(name) && s2sEntity != null) {
					s2sEntity.setAdid(parser.nextText());
				} else if ("adsize".equals(name) && s2sEntity != null) {
					s2sEntity.setAdSize(Integer.parseInt(parser.nextText()));
				} else if ("imp_url".equals(name) && s2sEntity != null) {
					// imp_url and clk_url only select which list later <url> children go to.
					type = 0;
				} else if ("clk_url".equals(name) && s2sEntity != null) {
					type = 1;
				} else if ("durl".equals(name) && s2sEntity != null) {
					s2sEntity.setDurl(parser.nextText());
				} else if ("iurl".equals(name) && s2sEntity != null) {
					s2sEntity.setIurl(parser.nextText());
				} else if ("rurl".equals(name) && s2sEntity != null) {
					s2sEntity.setRurl(parser.nextText());
				} else if ("pkg".equals(name) && s2sEntity != null) {
					s2sEntity.setPkg(parser.nextText());
				} else if ("ad_res".equals(name) && s2sEntity != null) {
					// Inside ad_res, <url> becomes the video URL and <type> becomes the video
					// type.
					type = 2;
					resType = 2;
				} else if ("type".equals(name) && s2sEntity != null) {
					switch (resType) {
					case 2:
						s2sEntity.setVideoType(Integer.parseInt(parser.nextText()));
						break;
					default:
						s2sEntity.setType(Integer.parseInt(parser.nextText()));
						getRation().type = s2sEntity.getType();
						break;
					}
				} else if ("closable".equals(name) && s2sEntity != null) {
					s2sEntity.setVideoClosable(Integer.parseInt(parser.nextText()));
				} else if ("clkUrl".equals(name) && s2sEntity != null) {
					s2sEntity.setVideoClkUrl(parser.nextText());
				} else if ("ext".equals(name) && s2sEntity != null) {
					s2sEntity.setVideoExt(parser.nextText());
				} else if ("url".equals(name) && s2sEntity != null) {
					// A <url> outside any of the three containers (type still -1) matches no case
					// and is dropped.
					switch (type) {
					case 0:
						// Lists are created on first use, so an ad with no <url> under imp_url
						// keeps a null list.
						if (s2sEntity.getImp_url() == null) {
							ArrayList<String> imp_url = new ArrayList<String>();
							imp_url.add(parser.nextText());
							s2sEntity.setImp_url(imp_url);
						} else {
							s2sEntity.getImp_url().add(parser.nextText());
						}
						break;
					case 1:
						if (s2sEntity.getClk_url() == null) {
							ArrayList<String> clk_url = new ArrayList<String>();
							clk_url.add(parser.nextText());
							s2sEntity.setClk_url(clk_url);
						} else {
							s2sEntity.getClk_url().add(parser.nextText());
						}
						break;
					case 2:
						s2sEntity.setVideoUrl(parser.nextText());
						break;
					}
				} else if ("ssid".equals(name) && s2sEntity != null) {
					s2sEntity.setSsid(parser.nextText());
				} else if ("networks".equals(name) && s2sEntity != null) {
					s2sEntity.setNetworks(new ArrayList<Ration>());
				} else if ("nw".equals(name) && s2sEntity != null) {
					// The first attribute minus 2000 gives the network type: "2005" becomes 5.
					nwRation = new Ration();
					nwRation.type = Integer.parseInt(parser.getAttributeValue(0)) - 2000;
					nwMap =  new HashMap<String, String>();
				} else if (nwMap != null && s2sEntity != null) {
					nwMap.put(name, parser.nextText());
				}
				break;
			// nextText leaves the parser on the element's end tag and the loop then calls next(),
			// so end tags of text elements are skipped; this branch sees mostly container closings
			// such as </nw> and </ad_res>.
			case XmlPullParser.END_TAG:
				if (nwMap != null) {
					String key = "";
					// Several children become a JSON object; a single child gives its value alone;
					// an empty map gives "", and the ration is then not added.
					if (nwMap.size() > 1) {
						key = mapToJson(nwMap);
					} else {
						Iterator<String> it = nwMap.keySet().iterator();
						if (it.hasNext()) {
							String s = it.next();
							key = nwMap.get(s);
						}
					}
					if (!TextUtils.isEmpty(key) && nwRation != null) {
						nwRation.key = key;
						// Rations are added only when an earlier <networks> element created the
						// list.
						if (s2sEntity.getNetworks() != null) {
							s2sEntity.getNetworks().add(nwRation);
						}
					}
					nwMap.clear();
					nwMap = null;
				}
				// Any processed end tag ends the ad_res context for later <type> elements.
				resType = -1;
				break;
			default:
		   }
		   eventType = parser.next();
		}
		AdsMogoLog.i("Promo SDK", "PullParseXML end");
		try {
			// For MRAID ads with a URL, the page is fetched here on the background thread and kept
			// as rmHtml for loadS2sWebView; a failed fetch is logged and the entity is still
			// returned.
			if (s2sEntity.getRm() == 1 && !TextUtils.isEmpty(s2sEntity.getAd_url())) {
				AdsMogoNetWorkHelper netWorkHelper = new AdsMogoNetWorkHelper();
				String result = netWorkHelper.getContentByGetType(s2sEntity.getAd_url());
				s2sEntity.setRmHtml(result);
				AdsMogoLog.e("Promo SDK", "adurl to rehtml");
			}
		} catch (Exception e) {
			AdsMogoLog.e("Promo SDK", "adurl to rehtml err:" + e);
		}
		return s2sEntity;
	}

	/**
	 * Picks a random entry from the configured third-level domains; any exception, such as an
	 * empty list, falls back to "com".
	 */
	private static String randomThirdDomain() {
		String thirdUrl = "com";
		try {
			Random r = new Random();
			ArrayList<String> thirdDomains = AdsMogoRequestDomain.getThirdDomains();
			// Example: with three domains and nextInt giving 7, 7 % 3 = 1 selects the second
			// entry.
			int s = Math.abs(r.nextInt()) % thirdDomains.size();
			thirdUrl = thirdDomains.get(s);
		} catch (Exception e) {
		}
		return thirdUrl;
	}
	
	/**
	 * Stops the timer and, if the activity is alive, marks the adapter ready and tells the
	 * listener once, using a fixed fallback name when the ration has none.
	 */
	public final void notifyReady() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String rationName = this.getRation().name;
			adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(rationName)? "补余" :  rationName);
		}
		// The listener is cleared even when it was already null, so a second call does nothing.
		adsMogoReadyCoreListener = null;
	}
	
	/**
	 * Stopping the timer first means a later timeout cannot report a second result.
	 */
	public final void notifyRequestResult(boolean result) {
		shoutdownTimer();
		if (activity == null) {
			return;
		}
		// The rollback runs even when the activity is finishing, so the ration is never left with
		// the failed ad's nid and type.
		if (!result) {
			this.getRation().nid = originalNid; 
			this.getRation().type = originalType; 
		}
		if (activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (!result) {
				adsMogoCoreListener.requestAdFail(null);
			} else {
				adsMogoCoreListener.requestAdSuccess(null, this.getRation().type);
			}
			// Clearing the listener makes each request report at most once, whichever of success,
			// failure or timeout comes first.
			adsMogoCoreListener = null;
		}
	}
	
	/**
	 * Returns the input unchanged if UTF-8 encoding is reported as unsupported.
	 */
	private static String encodeUrl(String source) {
		try {
			source = URLEncoder.encode(source, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return source;
	}
	
	@Override
	public void finish() {
	}
	
	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if (this.activity.isFinishing()) {
			return;
		}
		int widthAndHeight[] = null;
		if (s2sEntity.getVideoType() == 8) {
			if (this.configInterface != null) {
				InterstitialRegistry.getInstance();
				// toString() of this adapter is the registry key; it travels in the bundle so the
				// video activity can find this adapter.
				String singleton = toString();
				try {
					InterstitialRegistry.getAdapters().put(singleton, AdsMogoS2sInterstitialAdapter.this);
					Intent intent = new Intent(activity, AdsMogoInterstitialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("s2s", s2sEntity);
					bundle.putString("adsMogoInterstitialSendCount", singleton);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} catch (Exception e) {
					// startActivity throws when the activity is not declared in the manifest; the
					// registry entry is removed so it does not linger.
					InterstitialRegistry.getAdapters().remove(singleton);
					Log.e("Promo SDK", "You havn't register AdsMogoInterstitialActivity at AndroidManifest");
					notifyRequestResult(false);
				}
			}
		} else if (webView != null && s2sEntity != null) {
			// MRAID ads show the logo unless the view uses a custom close; a failed cast keeps the
			// logo, and success is reported right after the dialog opens.
			if (s2sEntity.getRm() == 1) {
				boolean showLogo = true;
				try {
					showLogo = !((AdsMogoRMWebView)webView).getUseCustomClose();
				} catch (Exception e) {
				}
				adDialog = new AdDialog(activity);
				adDialog.setAdsMogoAdapter(AdsMogoS2sInterstitialAdapter.this);
				adDialog.setWebView(webView, showLogo);
				adDialog.showDialog();
				notifyRequestResult(true);
				return;
			}
			boolean showLogo = true;
			widthAndHeight = AdsMogoScreenCalc.getWidthAndHeight(activity);
			if (widthAndHeight == null || widthAndHeight.length < 2) {
				notifyRequestResult(false);
				return;
			}
			// An empty wh falls back to "320,50"; a value with one part fails the request.
			String args[] = (TextUtils.isEmpty(s2sEntity.getWh()) ? "320,50" : s2sEntity.getWh()).split(",");
			if (args == null || args.length < 2) {
				notifyRequestResult(false);
				return;
			}
			float sourceW = 0;
			float sourceH = 0;
			try {
				sourceW = Integer.parseInt(args[0]);
				sourceH = Integer.parseInt(args[1]);
			} catch (Exception e) {
				AdsMogoLog.e("Promo SDK", "get imgWAndH err:" + e);
				notifyRequestResult(false);
				return;
			}
			boolean isFullScreen = false;
			double scale;
			// adSize 5 means full screen; other sizes get a centred dialog.
			if (s2sEntity.getAdSize() == 5) {
				isFullScreen = true;
			} 
			fullScreenDialog = new ShowFullScreenDialog(activity, isFullScreen);
			fullScreenDialog.setAdsMogoAdapter(this);
			if (s2sEntity.getRm() == 1) {
				try {
					showLogo = !((AdsMogoRMWebView)webView).getUseCustomClose();
				} catch (Exception e) {
				}
			}
			// Full screen takes the larger scale so the ad covers the screen, then pads by half
			// the overflow on the axis that overflows more. Portrait 720x1280 with a 320x480 ad:
			// scales 2.25 and 2.667 give 2.667, a 853x1280 dialog, overflow 133 and 0, and a left
			// pad of 66.
			if (isFullScreen) {
				if (screenHorizontal) {
					// In landscape, index 1 of the screen size is matched to the ad width and
					// index 0 to its height.
					double scaleW = widthAndHeight[1]/sourceW;
					double scaleH = widthAndHeight[0]/sourceH;
					scale = (scaleW >= scaleH) ? scaleW : scaleH;
					int dialogWidth   = (int) (sourceW * scale);
					int dialogHeight  = (int) (sourceH * scale);
					int diff_width  = dialogWidth - widthAndHeight[1];
					int diff_height = dialogHeight - widthAndHeight[0];
					int fullAdPadTop = 0;
					int fullAdPadLeft = 0;
					if (diff_width > diff_height) {
						fullAdPadLeft = diff_width / 2;
					} else if (diff_height > diff_width) {
						fullAdPadTop = diff_height / 2;
					}
					fullScreenDialog.showFullAdDialog(webView, showLogo, dialogWidth, dialogHeight, fullAdPadTop, fullAdPadLeft);
				} else {
					double scaleW = widthAndHeight[0]/sourceW;
					double scaleH = widthAndHeight[1]/sourceH;
					scale = (scaleW >= scaleH) ? scaleW : scaleH;
					int dialogWidth   = (int) (sourceW * scale);
					int dialogHeight  = (int) (sourceH * scale);
					int diff_width  = dialogWidth - widthAndHeight[0];
					int diff_height = dialogHeight - widthAndHeight[1];
					int fullAdPadTop = 0;
					int fullAdPadLeft = 0;
					if (diff_width > diff_height) {
						fullAdPadLeft = diff_width / 2;
					} else if (diff_height > diff_width) {
						fullAdPadTop = diff_height / 2;
					}
					fullScreenDialog.showFullAdDialog(webView, showLogo, dialogWidth, dialogHeight, fullAdPadLeft, fullAdPadTop);
				}
			} else {
				// Fits the ad with the smaller scale at 90% and then applies 0.9 again to the
				// size. Portrait 720x1280 with 320x50: 2.025 against 23.04 gives 2.025, and the
				// dialog is 583x91.
				if (screenHorizontal) {
					double scaleW = (widthAndHeight[1]/sourceW) * 0.9f;
					double scaleH = (widthAndHeight[0]/sourceH) * 0.9f;
					scale = (scaleW > scaleH) ? scaleH : scaleW;
				} else {
					double scaleW = (widthAndHeight[0]/sourceW) * 0.9f;
					double scaleH = (widthAndHeight[1]/sourceH) * 0.9f;
					scale = (scaleW > scaleH) ? scaleH : scaleW;
				}
				int dialogWidth   = (int) (sourceW * scale * 0.9f);
				int dialogHeight  = (int) (sourceH * scale * 0.9f);
				fullScreenDialog.showFullAdDialog(webView, showLogo, dialogWidth, dialogHeight);
			}
			notifyRequestResult(true);
		}
	}

	@Override
	public void clearCache() {
		// Drops only the reference; the dialog that received the view is left as it is.
		if (webView != null) {
			webView = null;
		}
	}
	
	/**
	 * Stops the timer and tells the close listener once, only while the activity is alive.
	 */
	private void notifyClosed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		adsMogoInterstitialCloseedListener = null;
	}
	
	@Override
	public void requestTimeOut() {
		AdsMogoLog.e("Promo SDK", "s2s time out");
		// A timeout is treated as an ordinary failure, which also rolls back the ration nid and
		// type.
		notifyRequestResult(false);
	}

	@Override
	public void onInterstitialVideoSendResult(boolean result) {
		notifyRequestResult(result);
		// A failed video send also removes this adapter from the registry that showInterstitialAd
		// filled.
		if (!result) {
			InterstitialRegistry.getInstance();
			String singleton = toString();
			try {
				InterstitialRegistry.getAdapters().remove(singleton);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onInterstitialVideoEndSendResult() {
		super.onInterstitialVideoEndSendResult();
		if (adsMogoCorePlayEndListener != null) {
			adsMogoCorePlayEndListener.playEnd();
			adsMogoCorePlayEndListener = null;
		}
	}
	
	@Override
	public void onInterstitialVideoSendClick() {
		// Video clicks use the click URL read from <clkUrl> inside the reply.
		handleClick(s2sEntity.getVideoClkUrl());
	}

	@Override
	public void onInterstitialVideoSendCloseed() {
		notifyClosed();
	}

	/**
	 * handle clk url
	 */
	final void handleClick(String clickUrl) {
		// Routes a click by la_type: 0 opens the in-app browser activity, 1 picks an intent from
		// the URL scheme, and other values are only logged. Each path then closes the full-screen
		// dialog and starts the tracking thread.
		if (s2sEntity == null || activity == null) {
			return;
		}
		if (s2sEntity.getLa_type() == 0) {
			AdsMogoLog.d("Promo SDK", "s2s La_type : 0");
			AdapterRegistry.getInstance();
			String singleton = toString();
			try {
				// Registered under toString() so the browser activity can call back into this
				// adapter using the key in the bundle.
				AdapterRegistry.getAdapters().put(singleton, AdsMogoS2sInterstitialAdapter.this);
				Intent intent = new Intent(activity,
						AdsMogoWebView.class);
				Bundle bundle = new Bundle();
				// Download details are passed only when all four of durl, iurl, rurl and pkg are
				// present.
				if (!TextUtils.isEmpty(s2sEntity.getDurl())
						&& !TextUtils.isEmpty(s2sEntity.getIurl())
						&& !TextUtils.isEmpty(s2sEntity.getRurl())
						&& !TextUtils.isEmpty(s2sEntity.getPkg())) {
					bundle.putString("durl", s2sEntity.getDurl());
					bundle.putString("iurl", s2sEntity.getIurl());
					bundle.putString("rurl", s2sEntity.getRurl());
					bundle.putString("pkg", s2sEntity.getPkg());
				}
				bundle.putString("link", clickUrl);
				bundle.putString("sendClickSingleton", singleton);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} catch (Exception e) {
				// If the in-app activity cannot start, the URL opens in an external viewer and the
				// click is counted; on the normal path no click is counted here.
				try {
					AdapterRegistry.getAdapters().remove(singleton);
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(clickUrl));
					activity.startActivity(i);
					onAdClicked();
				} catch (Exception e1) {
					AdsMogoLog.e("Promo SDK", "s2s startActivity err:" + e1);
				}
			}
		} else if (s2sEntity.getLa_type() == 1){
			AdsMogoLog.d("Promo SDK", "s2s La_type : 1");
			Uri uri = Uri.parse(clickUrl);
			// tel: opens the dialer; the NEW_TASK flag is added only on this branch.
			if (clickUrl.startsWith("tel:")) {
				try { 
					Intent intent = new Intent(Intent.ACTION_DIAL, uri); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					AdsMogoLog.e("Promo SDK", "s2s Can't call:" + e);
				}
			} else if (clickUrl.startsWith("mailto:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					activity.startActivity(intent);
				} catch (Exception e) {
					AdsMogoLog.e("Promo SDK", "s2s Can't mailto:" + e);
				}
			} else if (clickUrl.startsWith("sms")) {
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					activity.startActivity(intent);
				} catch (Exception e) {
					AdsMogoLog.e("Promo SDK", "s2s Can't sms:" + e);
				}
			} else if (clickUrl.startsWith("http:")) {
				if (clickUrl.toLowerCase().endsWith(".mp3")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "audio/*");
						activity.startActivity(intent);					
					} catch (Exception e) {
						AdsMogoLog.e("Promo SDK", "s2s startActivity err(mp3):" + e);
					}
				} else if (clickUrl.toLowerCase().endsWith(".mp4")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/*");
						activity.startActivity(intent);					
					} catch (Exception e) {
						AdsMogoLog.e("Promo SDK", "s2s startActivity err(mp4):" + e);
					}
				} else {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						activity.startActivity(intent);					
					} catch (Exception e) {
						AdsMogoLog.e("Promo SDK", "s2s startActivity err:" + e);
					}
				}
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					activity.startActivity(intent);					
				} catch (Exception e) {
					AdsMogoLog.e("Promo SDK", "s2s startActivity err:" + e);
				}
			}
			// Counted for every la_type 1 click, even when starting the intent failed.
			onAdClicked();
		} else {
			AdsMogoLog.e("Promo SDK", "s2s nonsupport La_type : " + s2sEntity.getLa_type());
		}
		// Runs for every la_type, including unsupported ones, as do the tracking URLs below.
		if (fullScreenDialog != null) {
			fullScreenDialog.closeDialog();
		}
		if (s2sEntity.getClk_url() != null) {
			new ClickUrlThread(s2sEntity.getClk_url()).start();
		}
	}
	
	/**
	 * Fires the click URL for this server first and then each third-party clk_url; when the click
	 * URL cannot be built, none of them are loaded.
	 */
	private class ClickUrlThread extends Thread {
		
		List<String> list;
		
		public ClickUrlThread(List<String> imp_url) {
			this.list = imp_url;
		}

		@Override
		public void run() {
			String clickUrl = getClickUrl();
			if (clickUrl != null) {
				AdsMogoLog.i("Promo SDK", "S2S ClickUrl:" + clickUrl);
				try {
					loadClickUrl(clickUrl);
				} catch (Exception e) {
					AdsMogoLog.e("Promo SDK", "clickUrl ezzz:" + e);
				}
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						String clkUrl = list.get(i);
						AdsMogoLog.i("Promo SDK", "S2S Clk_url:" + clkUrl);
						try {
							loadClickUrl(clkUrl);
						} catch (Exception e) {
							AdsMogoLog.e("Promo SDK", "Clk_urlThread ezzz:" + e);
						}
					}
				}
			} else {
				AdsMogoLog.e("Promo SDK", "clickUrl is null");
			}
		}
		
		/**
		 * Each URL loads in a new JavaScript-enabled WebView created on the UI thread; the view is
		 * never attached and serves only to send the request.
		 */
		private void loadClickUrl(final String clickUrl) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						WebView webView = new WebView(activity);
						webView.getSettings().setJavaScriptEnabled(true);
						webView.loadUrl(clickUrl);
					} catch (Exception e) {
						AdsMogoLog.e("Promo SDK", "loadClickUrl err:" + e);
					}
				}
			});
		}
	}

	/**
	 * Get Click Url
	 */
	final String getClickUrl() {
		String clickUrl = null;
		// Refreshes appId and uses the ad's sid and the current ration type; returns null when no
		// entity has been stored.
		appId = configCenter.getAppid();
		if (s2sEntity != null) {
			String y = s2sEntity.getSid();
			try {
				clickUrl = String.format(clickUrlTemplate, 						//URL Template
							AdsMogoRequestDomain.getSecondDomain(),				//domain
							randomThirdDomain(), 								//third domain
							"313",												//version
							appId,												//app_id
							y,													//y
							getRation().type);												
			} catch (Exception e) {
				AdsMogoLog.e("Promo SDK", "getClickUrl err:" + e);
			}
		}
		return clickUrl;
	}
	
	@Override
	public void sendMogoCloseed() {
		super.sendMogoCloseed();
		// Runs the base class handling first, then notifies the close listener.
		notifyClosed();
	}
	
	final void onAdClicked() {
		// Every call adds to the local click count; the server report below is started only for
		// the first click.
		AdsMogoInterstitialCore adsMogoInterstitialCore = this.adsMogoInterstitialCoreReference.get();
		if (adsMogoInterstitialCore != null) {
			adsMogoInterstitialCore.countClick(getRation());
			if (!clickReported) {
				clickReported = true;
				new Thread() {
					@Override
					public void run() {
						int retryTimes = 0;
						// Up to two attempts: a count of 0 or more sets retryTimes to 2 and the
						// finally block raises it to 3, which ends the loop; a -1 or an exception
						// moves on to the next attempt.
						while (retryTimes < 2) {
							try {
								int clickCount = configCenter.reportClick(getRation());
								if (clickCount > -1) {
									retryTimes = 2;
								}
							} catch (Exception e) {
							} finally {
								retryTimes++;
							}
						}
					};
				}.start();
			}
		}
	}
	
	@Override
	public void onPageComplete() {
		onAdClicked();
	}
	
}
