/*
 * Requests a banner ad over HTTP, parses an XML reply into a MobFox object and shows HTML markup
 * in a WebView. handle collects the activity, scheduler and config center, fails any request that
 * is not a banner, starts a timeout, stores the encoded user agent and the 320 by 50 banner size
 * in screen pixels, and schedules a MobFoxRequestTask holding this adapter. parseXml is static and
 * needs no adapter state, so it turns a reply string into a MobFox or null. loadHtmlAd builds the
 * view, and reportResult delivers at most one result before dropping the listener.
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
import com.adsmogo.model.obj.MobFox;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoLog;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.TaskScheduler;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobFoxBannerApiAdapter extends AdsMogoAdapter {

	/**
	 * Positional format template; the two adjacent %s after v= join two values into one parameter,
	 * so argument order must match the template exactly.
	 */
	String adUrl = "http://my.mobfox.com/request.php?rt=api&s=%s&u=%s&i=%s&m=%s&c_mraid=%s&o=%s&v=%s%s&adspace.width=%s&adspace.height=%s";

	AdsMogoConfigInterface configInterface;
	AdsMogoConfigCenter configCenter;
	MobFox mobFox;
	WebView webView;
	String userAgent;
	Activity activity;
	private double density;
	private double bannerWidth;
	private double bannerHeight;

	public MobFoxBannerApiAdapter(AdsMogoConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);
		AdsMogoLog.i("AdsMOGO SDK","start Mobfox api");
	}

	@Override
	public void handle() {
		// Every null lookup below returns without reporting or starting the timer.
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

		// Started after the type check, so the unsupported-type path never leaves a pending
		// timeout.
		startTimer(TIMEOUT_TIME + 8000);

		// Local WebView used only to read the default user agent; it shadows the field, which
		// stays null until loadHtmlAd.
		WebView webView = new WebView(activity);
		userAgent = urlEncode(webView.getSettings().getUserAgentString());
		this.density = AdsMogoScreenCalc.getDensity(activity);
		this.bannerHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		this.bannerWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);

		// The task holds this adapter and can reach its package-private fields, so those fields
		// are assigned first.
		MobFoxRequestTask mobFoxRequestTask = new MobFoxRequestTask(this);
		boolean hangReference = scheduler.schedule(mobFoxRequestTask, 0,
				TimeUnit.SECONDS);

		// A true result from schedule is reported as a failure straight away.
		if (hangReference) {
			reportResult(false, null);
		}
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public void finish() {
	}

	@Override
	public Ration click() {
		return null;
	}

	/* XML解析 */
	public static MobFox parseXml(String xml) {
		// Stays null unless the loop reaches END_DOCUMENT with no error tag and no exception, so
		// callers get null for error replies, malformed XML or any parser failure.
		MobFox mobfox = null;
		try {
			AdsMogoLog.v("AdsMOGO SDK","MobFox parsesXml:" + xml);
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance()
			.newPullParser();
			xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()),
					"UTF-8");
			AdsMogoLog.i("AdsMOGO SDK", "PullParseXML start");
			int eventCode = xmlPullParser.getEventType();
			MobFox parsed = null;
			// Only START_TAG events are inspected; text and end events just advance the parser.
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlPullParser.getName(); // 节点名称
				switch (eventCode) {
				case XmlPullParser.START_TAG: // 开始元素事件
					if (ADSMOGO_ERROR.equals(tagName)) {
						// nextText reads the error element's text, and the early return leaves any
						// partly built request unused.
						AdsMogoLog.e("AdsMOGO SDK", "mobfox err:" + xmlPullParser.nextText());
						// an error response yields no ad
						return mobfox;
					} else if (ADSMOGO_REQUEST.equals(tagName)) {
						// Each request tag starts a new object, so with several request tags only
						// the last one's fields survive; the type is taken from the tag's first
						// attribute by position, and a request tag with no attributes throws and
						// ends in the catch with null.
						parsed = new MobFox();
						parsed.setType(xmlPullParser
								.getAttributeValue(0));
					} else if (ADSMOGO_HTMLSTRING.equals(tagName)
							&& parsed != null) {
						// nextText reads the text and moves to the END_TAG; these fields are read
						// only after a request tag has been seen, so for <request
						// type="x"><htmlString>abc</htmlString></request> the result has type x
						// and htmlString abc.
						parsed.setHtmlString(xmlPullParser.nextText());
					} else if (ADSMOGO_CLICKTYPE.equals(tagName)
							&& parsed != null) {
						parsed.setClicktype(xmlPullParser.nextText());
					} else if (ADSMOGO_CLICKURL.equals(tagName)
							&& parsed != null) {
						parsed.setClickurl(xmlPullParser.nextText());
					}
					break;
				}
				eventCode = xmlPullParser.next();
			}
			AdsMogoLog.i("AdsMOGO SDK","PullParseXML end");
			mobfox = parsed;

		} catch (Exception e) {
			AdsMogoLog.e("AdsMOGO SDK","mobfox pullparsexml err:" + e);
		}
		return mobfox;
	}

	/**
	 * Tag names compared case-sensitively in parseXml.
	 */
	private static final String ADSMOGO_REQUEST = "request";
	private static final String ADSMOGO_HTMLSTRING = "htmlString";
	private static final String ADSMOGO_CLICKTYPE = "clicktype";
	private static final String ADSMOGO_CLICKURL = "clickurl";
	private static final String ADSMOGO_ERROR = "error";

	/**
	 * Loads the markup as received, with no charset header or margin reset prepended, and replaces
	 * any WebView already in the field.
	 */
	void loadHtmlAd(String html) {
		if (activity != null) {
			AdsMogoLog.d("AdsMOGO SDK", "Serving LmMob type: banner");
			webView = new WebView(activity);
			webView.setBackgroundColor(2);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new MobFoxWebViewClient(this));
		}
	}
	
	final void reportResult(boolean isSuccess, ViewGroup res) {
        // Runs before the checks so the timer stops even on an early return.
        shoutdownTimer();
        // A missing or finishing activity suppresses the report but keeps the listener.
        if(activity == null || activity.isFinishing()){
        	return;
        }
        if(adsMogoCoreListener == null){
        	return;
        }
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(res);

		} else {
			adsMogoCoreListener.requestAdSuccess(res, 90,
					(int) bannerWidth, (int) bannerHeight);
		}
		// After one report the listener is gone, so a later timeout or second report is ignored.
		adsMogoCoreListener = null;

	}
	/**
	 * UTF-8 form encoding, e.g. 'a b/c' becomes 'a+b%2Fc'; UTF-8 is always supported, so the catch
	 * only satisfies the checked exception.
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

	@Override
	public void onPageComplete() {
		// Page completion counts as a click on this adapter's ration.
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		AdsMogoLog.e("AdsMOGO SDK", "mobfox time out");
		// webView is still null here if no markup was loaded before the timeout.
		reportResult(false, webView);
	}

	final void reportClick() {
		// Nothing is counted when the core reference yields null.
		AdsMogoCore mogoCore = (AdsMogoCore) adsMogoCoreReference
				.get();
		if (mogoCore != null) {
			mogoCore.countClick(getRation());
		}
	}

}
