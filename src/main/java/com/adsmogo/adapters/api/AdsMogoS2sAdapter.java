/*
 * Requests one server-to-server banner ad, shows it in a WebView, and reports the outcome and any
 * clicks. handle() checks its dependencies and the ad type, reads the WebView user agent, then
 * schedules S2sRequestRunnable. The fetch helpers build an api2 URL, POST device and placement
 * fields with a signature header, and turn the XML reply into an S2sEntity that can carry fallback
 * networks as Ration objects. showSdkAd tries those networks one at a time through S2sNetworkChain
 * and otherwise calls showApiAd, which sizes the ad and posts ShowApiAdRunnable to the UI handler.
 * Results reach the core listener through notifyAdResultAndCc and notifyAdResultWithSize, which
 * drops the listener after delivering, so later notifications reach nobody.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.SendClickSingleton;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.encryption.EtmobBase64;
import com.adsmogo.encryption.MD5;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.S2sEntity;
import com.adsmogo.mriad.view.AdsMogoRMWebView;
import com.adsmogo.util.AdsMogoLog;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.TaskScheduler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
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

public class AdsMogoS2sAdapter extends AdsMogoAdapter {
	
	/**
	 * Copies of the ration's nid and type taken at construction; parseS2sXml and showApiAd can
	 * overwrite getRation().type and nid, so failure reporting uses these copies.
	 */
	private String                       rationNid = "";
	private int                          rationType = 0;
	Activity                             activity;
	AdsMogoConfigCenter                  configCenter;
	private String                       userAgent = "";
    TranslateAnimation                   showAnimation;
    TranslateAnimation                   hideAnimation;
    /**
     * Set by loadAd: 0 for a URL ad or HTML without the load marker, 1 for HTML that contains it;
     * -1 until loadAd runs.
     */
    int                                  jsFlag = -1;
    WebView                              webView;
    int                                  retryCount = 0;
    /**
     * Once true, reportImpression starts no further ImpressionReportThread, so at most one
     * impression report is sent per adapter; nothing in this class sets it back.
     */
    private boolean                      clickPending = false;
    String                               lastUrl;
    /**
     * Starts true; showApiAd sets it for types 1027/2027 and disableClick clears it. While true,
     * click() returns null and notifyAdResultWithSize may append "/type" to the reported nid
     * string.
     */
    boolean                              clickable = true;
    AdsMogoConfigInterface               configInterface;
    /**
     * Filled as second domain, then third domain with no separator, then "/ad/313/<appId>/<ration
     * type>"; the click and req formats below follow the same domain pattern.
     */
    private String                       adUrlFormat = "http://api2.%s%s/ad/%s/%s/%s";
    private String                       clickUrlFormat = "http://api2.%s%s/clk/%s/%s/%s/%s";
    /**
     * The last two placeholders sit next to each other, so the extra text follows the ad type
     * directly; an adType of 5 with extra "?x=1" ends in "/5?x=1".
     */
    private String                       reqUrlFormat = "http://api2.%s%s/req/%s/%s/%s/%s%s";
    RelativeLayout                       overlayLayout;
    /**
     * Makes toggleCloseButton start CloseButtonReportThread only on its first run.
     */
    boolean                              timerStarted = false;
    /**
     * buildImpUrl returns this path with its five placeholders still unfilled.
     */
    String                               impUrlFormat = "/pclk/%s/%s/%s/%s?cp=%s";
    S2sEntity                            entity;
    S2sNetworkChain                      networkChain;
    /**
     * Working copy of the server's network list; showSdkAd removes one entry from the front on
     * each call.
     */
    ArrayList                            pendingNetworks;
    float                                touchX = -1.0F;
    float                                touchY = -1.0F;
    boolean                              touchMoved = false;
    String  rationKey;
    String macId;
	String					appId;
	/**
	 * Pixel size and density computed in showApiAd; they are 0.0 until then. postS2sRequest sends
	 * density as P30, so it reads "0.0" unless showApiAd has already run.
	 */
	double widthPixels;
	double heightPixels;
	double density;
	/**
	 * Dimmed layer and button WebView built lazily by toggleCloseButton and kept for later
	 * toggles.
	 */
	RelativeLayout closeButtonLayout;
	WebView closeButtonWebView;
	
	/**
	 * Must run before any parse, because the nid and type copied here are the failure-path keys
	 * used in notifyAdResultWithSize.
	 */
	public AdsMogoS2sAdapter(AdsMogoConfigInterface adsMogoConfigInterface,Ration ration) {
		super(adsMogoConfigInterface, ration);
		rationNid = ration.nid;
		rationType = ration.type;
		AdsMogoLog.d("AdsMOGO SDK", "start AdsMogoS2sAdapter");
	}
	
	/**
	 * Each missing dependency (config interface, activity, config center, scheduler) makes it
	 * return without notifying anyone. Only an ad type other than 2 reports failure. Otherwise it
	 * reads the WebView user agent and schedules the request runnable with no delay.
	 */
	@Override
    public void handle() {
        this.configInterface = (AdsMogoConfigInterface)this.adsMogoConfigInterfaceReference.get();
        if (this.configInterface == null) {
            return;
        }

        WeakReference localWeakReference = this.configInterface.getActivityReference();
        if (localWeakReference == null) {
            return;
        }
        this.activity = ((Activity)localWeakReference.get());
        if (this.activity == null) {
            return;
        }
        this.configCenter = this.configInterface.getAdsMogoConfigCenter();
        if (this.configCenter == null) {
            return;
        }
        int i = this.configCenter.getAdType();
        if (i != 2) {
            AdsMogoLog.e("AdsMOGO SDK", "nonsupport type");
            notifyAdResultAndCc(false, null,false);
            return;
        }
        TaskScheduler ts = this.configInterface.getScheduler();
        if (ts == null) {
            return;
        }
        // The user agent is taken from a new WebView so the POST's P11 field matches what the ad
        // WebView will send.
        this.userAgent = new WebView(this.activity).getSettings().getUserAgentString();
        boolean bool = false;
        try {
            // If schedule throws, bool stays false and the exception is only printed.
            bool = ts.schedule(new S2sRequestRunnable(this, (byte)0), 0L, TimeUnit.SECONDS);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        if (bool)
          notifyAdResultAndCc(false, null,false);
    }
	
	/**
	 * Builds the ad endpoint from a random third domain, the app id and the current ration type,
	 * for example ".../ad/313/A/21" for app id "A" and type 21. Any exception is logged and null
	 * is returned.
	 */
	final String buildRequestUrl() {
		appId = configCenter.getAppid();
		String adType = ""+getRation().type;
		String fs = null;
		try {
			fs = String.format(adUrlFormat, AdsMogoRequestDomain.getSecondDomain(), randomThirdDomain(), "313",appId,adType);
		} catch (Exception localException) {
			AdsMogoLog.e("AdsMOGO SDK", "getRequestUtl err:" + localException);
		}

		return fs;
	}

	/**
	 * Blocking HTTP POST with TIMEOUT_TIME as both the connect and the read timeout. It returns
	 * the body only on status 200; other statuses and any exception during encoding or execution
	 * return null.
	 */
	final String postS2sRequest(String url) {
		String result = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		  HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);  
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
			        
			        httpPost.setHeader("AuthKey", "YOUR_AUTH_KEY"); 
			        // rationKey and macId are stored in fields because the Signature header below
			        // is computed from them.
			        rationKey = getRation().key;
			        String pkg = GetUserInfo.getApplicationName(activity);
			        String ua = userAgent;
			        macId = GetUserInfo.getIDByMAC(activity);
					String deviceId = GetUserInfo.getImei(activity);
					String imsi = GetUserInfo.getImsi(activity);
					String netType = GetUserInfo.getNetworkType(activity);
					// the server expects the network type codes 1 and 2 swapped
					if(netType.equals("1")) {
						netType = "2";
					} else if(netType.equals("2")){
						netType = "1";
					}
					// atn is the first five characters of the IMSI.
					String atn = GetUserInfo.getImsi(activity).substring(0, 5);
					String deviceModel = urlEncode(Build.MODEL);
					String androidVersion ="Android_"+Build.VERSION.RELEASE;
					String deviceHeight = "";
					String deviceWidth = "";
					// res[0] is taken as width and res[1] as height; a shorter array leaves both
					// empty.
					int[] res = AdsMogoScreenCalc.getWidthAndHeight(activity);
					if(res.length > 1){
						deviceHeight = ""+res[1];
						deviceWidth = ""+res[0];
					}
					String deviceLonAndLat = configCenter.getLatitudeAndlongitude();
					if(TextUtils.isEmpty(deviceLonAndLat)){
						deviceLonAndLat = "";
					}
					// The server flag is inverted with respect to testmodel: "0" in test mode, "1"
					// otherwise.
					String tester = "1";
					if(getRation().testmodel){
						tester = "0";
					}
					String gmc = configCenter.getCountryCode();
					String deviceId1 = GetUserInfo.getAndroidId(activity);
					String br = urlEncode(Build.MANUFACTURER);
					String sd = "0";
					if(GetUserInfo.IsCanUseSdCard()){
						sd = "1";
					}
					String lac = GetUserInfo.getLac(activity);
					String cid = GetUserInfo.getCell(activity);
					String dpi = ""+density;
					String pkg1 = GetUserInfo.getPackageName(activity);
					String ndt = "1";
					if(AdsMogoScreenCalc.getScreenIsHorizontal(activity)){
						ndt = "2";
					}
					
					String oT = "2";

					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				        nameValuePairs.add(new BasicNameValuePair("P01", rationKey)); 
				        // Fixed 320 and 50 for P02/P03 and "2" for P04, independent of the real
				        // screen.
				        nameValuePairs.add(new BasicNameValuePair("P02", "320")); 
				        nameValuePairs.add(new BasicNameValuePair("P03", "50")); 
				        nameValuePairs.add(new BasicNameValuePair("P04", "2")); 
				        nameValuePairs.add(new BasicNameValuePair("P05", pkg)); 
				        nameValuePairs.add(new BasicNameValuePair("P11", ua)); 
				        nameValuePairs.add(new BasicNameValuePair("P12", macId)); 
				        nameValuePairs.add(new BasicNameValuePair("P13", deviceId)); 
				        nameValuePairs.add(new BasicNameValuePair("P14", imsi)); 
				        nameValuePairs.add(new BasicNameValuePair("P16", netType)); 
				        nameValuePairs.add(new BasicNameValuePair("P17", atn)); 
				        nameValuePairs.add(new BasicNameValuePair("P18", deviceModel)); 
				        if(!TextUtils.isEmpty(androidVersion)){
				        	nameValuePairs.add(new BasicNameValuePair("P19", androidVersion));
				        }
				        if(!TextUtils.isEmpty(androidVersion)){
				        	nameValuePairs.add(new BasicNameValuePair("P20", deviceHeight)); 
				        }
				        if(!TextUtils.isEmpty(androidVersion)){
				        	nameValuePairs.add(new BasicNameValuePair("P21", deviceWidth)); 
				        }
				        nameValuePairs.add(new BasicNameValuePair("P22", deviceLonAndLat)); 
				        nameValuePairs.add(new BasicNameValuePair("P23", tester)); 
				        nameValuePairs.add(new BasicNameValuePair("P24", gmc)); 
				        nameValuePairs.add(new BasicNameValuePair("P25", deviceId1)); 
				        nameValuePairs.add(new BasicNameValuePair("P26", br)); 
				        nameValuePairs.add(new BasicNameValuePair("P27", sd)); 
				        nameValuePairs.add(new BasicNameValuePair("P28", lac));
				        nameValuePairs.add(new BasicNameValuePair("P29", cid)); 
				        nameValuePairs.add(new BasicNameValuePair("P30", dpi)); 
				        nameValuePairs.add(new BasicNameValuePair("P31", pkg1)); 
				        nameValuePairs.add(new BasicNameValuePair("P32", ndt)); 
				        nameValuePairs.add(new BasicNameValuePair("P33", oT)); 
			
				        // MD5 of "313", app id, ration type, key and MAC joined with no
				        // separators; app id "A", type 21, key "K" and MAC "M" hash the string
				        // "313A21KM". It must come after rationKey and macId are read above.
				        httpPost.setHeader("Signature", MD5.MD5Encode("313"+appId+getRation().type+rationKey+macId));
				        
			try {
				// Encoding sits inside the try, so an encoding failure also ends in a null result.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			       
				HttpResponse httpResponse = httpClient.execute(httpPost);  
				
				if (httpResponse.getStatusLine().getStatusCode() == 200) {  
					result = EntityUtils.toString(httpResponse.getEntity());  
				} else {
					AdsMogoLog.e("AdsMOGO SDK", "S2S StatusCode :"+httpResponse.getStatusLine().getStatusCode());
				}
			} catch (Exception localException) {
				AdsMogoLog.e("AdsMOGO SDK", "httpRequesGetHtml err:" + localException);
			}

			return result;
	}
	
	
	/**
	 * Picks one entry from the domain list: with three entries and nextInt 7, index 7 % 3 = 1. An
	 * empty or null list, or any other exception, falls back to "com".
	 */
	private static String randomThirdDomain() {
		String third = "com";
		try {
			Random localRandom = new Random();
			ArrayList localArrayList = AdsMogoRequestDomain.getThirdDomains();
			// Math.abs of Integer.MIN_VALUE stays negative, so get throws and the catch returns
			// "com".
			int i = Math.abs(localRandom.nextInt()) % localArrayList.size();
			third = (String) localArrayList.get(i);
		} catch (Exception localException) {
		}

		return third;
	}
	
	
	/**
	 * Serializes the map as a JSON object; a null map or a failure gives null.
	 */
	private static String toJsonString(HashMap hashMap) {
		if (hashMap != null) {
			try {
				JSONObject jsonObj = new JSONObject(hashMap);
				return jsonObj.toString();
			} catch (Exception localException) {
			}
		}

		return null;
	}

	
	
	/**
	 * Walks the pull-parser events. START_TAG (2) fills entity fields once MogoADJson has opened,
	 * and END_TAG (3) closes an open nw block. Example: <nw a="2021"><k>v</k></nw> becomes a
	 * Ration with type 21 and key "v"; an nw block with two children gets both as a JSON object
	 * for its key. Non-numeric status, la_type, type, rm or nw attribute text throws
	 * NumberFormatException out of this method.
	 */
	public final S2sEntity parseS2sXml(String xml)
     throws IOException, XmlPullParserException
   {
     AdsMogoLog.v("AdsMOGO SDK", "s2s parseS2sXml:" + xml);
    S2sEntity entity = null;
    Ration ration = null;
    HashMap hashMap = null;
      // 0 while inside imp_url, 1 while inside clk_url
      int i = -1;
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser xmlPullParser = factory.newPullParser();
      InputStream is = new ByteArrayInputStream(xml.getBytes());
      xmlPullParser.setInput(is, "UTF-8");
      AdsMogoLog.i("AdsMOGO SDK", "PullParseXML start");
      int eventType = xmlPullParser.getEventType();
      
	while (eventType != XmlPullParser.END_DOCUMENT) {
		String str = xmlPullParser.getName();
		switch (eventType){
		// Text children are read with nextText, which consumes their end tags, so with a network
		// map open the first END_TAG reached here is normally the closing nw.
		case 3:
			{
				if(hashMap!=null) {
			 		String ex = "";
			 		if(hashMap.size()>1) {
			 			ex = toJsonString(hashMap);
			 		} else {
			 			Iterator iterator = hashMap.keySet().iterator();
			 			if(iterator.hasNext()) {
			 				String tmpKey = (String) iterator.next();
			 				ex = (String) hashMap.get(tmpKey);
			 			}
			 		}
			 		// A network with an empty key, or a reply without a networks tag, is dropped.
			 		// The map is discarded either way, so a closing tag seen without an open nw
			 		// does nothing.
			 		if(!TextUtils.isEmpty(ex) && ration!=null){
			 			ration.key = ex;
			 			ArrayList arrayList = entity.getNetworks();
			 			if(arrayList!=null){
			 				arrayList.add(ration);
			 			}
			 		}
				hashMap.clear();
				hashMap = null;
			}
			break;
		  }
		 case 0:
			 break;
		 case 2:
			 if ("MogoADJson".equals(str))
			 {
				 entity = new S2sEntity();
			 } else if (("status".equals(str)) && (entity != null))
			 {
				 entity.setStatus(Integer.parseInt(xmlPullParser.nextText()));
			 } else if (("cc".equals(str)) && (entity != null))
			 {
				 // Presence of the cc tag sets the flag regardless of its text.
				 entity.setCc(true);
				 entity.setCc(xmlPullParser.nextText());
			 } else if (("ad_url".equals(str)) && (entity != null))
			 {
				 entity.setAd_url(xmlPullParser.nextText());
			 } else if (("ad_html".equals(str)) && (entity != null))
			 {
				 entity.setAd_html(xmlPullParser.nextText());
			 } else if (("la_type".equals(str)) && (entity != null))
			 {
				 entity.setLa_type(Integer.parseInt(xmlPullParser.nextText()));
			 } else if (("type".equals(str)) && (entity != null))
			 {
				 entity.setType(Integer.parseInt(xmlPullParser.nextText()));
				 // The parsed type is also written into the shared Ration, which is why the
				 // constructor keeps its own copy.
				 getRation().type = entity.getType();
			 } else if (("wh".equals(str)) && (entity != null))
			 {
				 entity.setWh(xmlPullParser.nextText());
			 } else if (("rm".equals(str)) && (entity != null))
			 {
				 entity.setRm(Integer.parseInt(xmlPullParser.nextText()));
			 } else if (("sid".equals(str)) && (entity != null))
			 {
				 entity.setSid(xmlPullParser.nextText());
			 } else if (("adid".equals(str)) && (entity != null))
			 {
				 entity.setAdid(xmlPullParser.nextText());
			 } else if (("imp_url".equals(str)) && (entity != null))
			 {
				 // The list marker is never reset, so later url tags keep going into whichever
				 // list was opened last; url tags before either list are ignored.
				 i = 0;
			 } else if (("clk_url".equals(str)) && (entity != null))
			 {
				 i = 1;
			 } else if (("durl".equals(str)) && (entity != null))
			 {
				 entity.setDurl(xmlPullParser.nextText());
			 } else if (("iurl".equals(str)) && (entity != null))
			 {
				 entity.setIurl(xmlPullParser.nextText());
			 } else if (("rurl".equals(str)) && (entity != null))
			 {
				 entity.setRurl(xmlPullParser.nextText());
			 } else if (("pkg".equals(str)) && (entity != null))
			 {
				 entity.setPkg(xmlPullParser.nextText());
			 } else if (("url".equals(str)) && (entity != null))
			 {
				 switch (i) {
				 case 0:
					 if (entity.getImp_url() == null) {
						 ArrayList arrayList = new ArrayList();
						 arrayList.add(xmlPullParser.nextText());
						 entity.setImp_url(arrayList);
					 } else {
						 entity.getImp_url().add(xmlPullParser.nextText());
					 } 
					 break;
				 case 1:
					 if (entity.getClk_url() == null) {
						 ArrayList arrayList = new ArrayList();
						 arrayList.add(xmlPullParser.nextText());
						 entity.setClk_url(arrayList);
					 } else {
						 entity.getClk_url().add(xmlPullParser.nextText());
					 } 
					 break;
				 default:
					 break;
				 }
	    	 } else if (("ssid".equals(str)) && (entity != null))
		        {
		          entity.setSsid(xmlPullParser.nextText());
		        }
		        else if (("networks".equals(str)) && (entity != null))
		        {
		          entity.setNetworks(new ArrayList());
		        }
		        else if (("nw".equals(str)) && (entity != null))
		        {
		          ration = new Ration();
		          // The first attribute, minus 2000, is the fallback network's type, so 2021 gives
		          // 21.
		          ration.type = (Integer.parseInt(xmlPullParser.getAttributeValue(0)) - 2000);
		          hashMap = new HashMap();
		        } else {
		        	// Any other tag inside an nw block is stored by name with its text; outside an
		        	// nw block unknown tags are skipped.
		        	if(hashMap != null && entity!=null){
		        		hashMap.put(str, xmlPullParser.nextText());
		        	}
		        }
		        break;
		 default:
			 break;
	     }
		 		eventType = xmlPullParser.next();
     }
	AdsMogoLog.i("AdsMOGO SDK", "PullParseXML end");
	// For rich media with an ad URL, the page is fetched here synchronously and kept as rmHtml for
	// loadAd. A reply without MogoADJson leaves entity null; the resulting exception is caught and
	// null is returned.
	try {
        if ((entity.getRm() == 1) && (!TextUtils.isEmpty(entity.getAd_url()))) {
          entity.setRmHtml(new AdsMogoNetWorkHelper().getContentByGetType(entity.getAd_url()));
          AdsMogoLog.e("AdsMOGO SDK", "adurl to rehtml");
        }
      } catch (Exception localException2) {
        AdsMogoLog.e("AdsMOGO SDK", "adurl to rehtml err:" + localException2);
      }

      return entity;
   }
	
	
	
	/**
	 * Returns the input unchanged if the encoding is rejected.
	 */
	private static String urlEncode(String value) {
		try {
			value = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}

		return value;
	}
	
	
	
	/**
	 * Plain result without the cc overlay.
	 */
	public final void notifyAdResult(boolean bool, ViewGroup viewGroup) {
        notifyAdResultAndCc(bool, viewGroup, false);
    }

    /**
     * Stops the base timer first, then records "nid|type" in RIBAdcount: on success from the
     * current ration (nid "n", type 21 gives "n|21"), on failure from the constructor copies. The
     * listener is told only while the activity is not finishing, and it is cleared afterwards.
     */
    public final void notifyAdResultWithSize(boolean isSuccess, ViewGroup viewGroup,
            int widthPixels, int heightPixels) {
        AdsCount c;
        shoutdownTimer();
        if (this.activity == null) {
            return;
        }
        if (this.RIBAdcount != null) {
        	if (isSuccess)
                this.RIBAdcount.getNidAndType().put(getRation().nid+"|"+getRation().type, getRation().nid+"|"+getRation().type);
            else {
                this.RIBAdcount.getNidAndType().put(this.rationNid+"|"+this.rationType, this.rationNid+"|"+rationType);
            }
        }

        if (!this.activity.isFinishing())
            if (this.adsMogoCoreListener != null) {
                if (!isSuccess)
                    this.adsMogoCoreListener.requestAdFail(viewGroup);
                else {
                    this.adsMogoCoreListener.requestAdSuccess(viewGroup, getRation().type, widthPixels, heightPixels);
                }

                // With server networks and a chain holding counts, every key of the chain's map is
                // concatenated with no separator in HashMap order. "/type" is appended when
                // clickable and the type is not 2000, so keys "a|1" and "b|2" with type 21 give
                // "a|1b|2/21" in some order. The string is then sent by NetworkResultThread.
                if ((this.entity != null) && (this.entity.getNetworks() != null)
                        && (this.entity.getNetworks().size() > 0)
                        && (this.networkChain != null))
                {
                    c = this.networkChain.getAdsCount();
                    if (c != null) {
                        HashMap hashMap = c.getNidAndType();
                        if (hashMap != null) {
                        	StringBuffer postNid = new StringBuffer();
                            for (String key : (Set<String>) hashMap.keySet()) {
                                    postNid.append(key);
                            }
                            if(clickable) {
                            if(getRation().type != 2000) {
                            	postNid.append("/"+getRation().type);
                            }
                            }
                            String _postNid = postNid.toString();

                            if (!TextUtils.isEmpty(_postNid)) {
                                new NetworkResultThread(this, isSuccess, _postNid).start();
                            }

                        }

                    }

                }

                this.adsMogoCoreListener = null;
            }
    }

	/**
	 * With iscc true it passes -3 for both sizes. Otherwise it acts only while a listener is set:
	 * a successful cc ad is wrapped in overlayLayout, centred at the size from showApiAd, so
	 * toggleCloseButton has a parent for its layer.
	 */
	public final void notifyAdResultAndCc(boolean bool, ViewGroup vg, boolean iscc) {
        if (iscc) {
            notifyAdResultWithSize(bool, vg, -3, -3);
        }
        else if (this.adsMogoCoreListener != null)
            if ((bool) && (this.entity != null) && (this.entity.isCc())) {
                // wrap the ad so the close-button overlay can be laid over it
                this.overlayLayout = new RelativeLayout(this.activity);
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int)widthPixels,(int)heightPixels);
                layoutParam.addRule(13, -1);
                this.overlayLayout.addView(vg, layoutParam);
                notifyAdResultWithSize(bool, this.overlayLayout, (int)widthPixels, (int)heightPixels);
            }
            else {
                notifyAdResultWithSize(bool, vg, (int)widthPixels, (int)heightPixels);
            }
    }
	
	/**
	 * Drops the WebView, finishes the chain's loaded adapter and discards the chain so the next
	 * showSdkAd builds a new one; pendingNetworks is kept.
	 */
	@Override
    public void clearCache()
    {
      if (this.webView != null) {
        if ((this.webView instanceof AdsMogoRMWebView)) {
          ((AdsMogoRMWebView)this.webView).clearView();
        }
        this.webView = null;
      }
      if (this.networkChain != null) {
        AdsMogoAdapter localAdsMogoAdapter = this.networkChain.getLoadedAdapter();
        if (localAdsMogoAdapter != null) {
        	localAdsMogoAdapter.finish();
        }
        this.networkChain = null;
      }
    }
	
	 /**
	  * Returns null while clickable is true. Otherwise it starts the one-time impression report
	  * and returns the ration for counting.
	  */
	 @Override
     public Ration click(){
		 	if(clickable) {
		 		return null;
		 	}
		 	reportImpression();
	        return this.getRation();
     }
	
	 /**
	  * Unlike clearCache, this finishes the chain's active adapter but keeps the chain.
	  */
	 @Override
     public void finish()
     {
		 if (this.networkChain != null) {
		        AdsMogoAdapter localAdsMogoAdapter = this.networkChain.getActiveAdapter();
		        if (localAdsMogoAdapter != null)
		          localAdsMogoAdapter.finish();
		      }
     }
	  
	  /**
	   * Counts the click on the core and then reports the impression; if the core has been
	   * collected, neither happens.
	   */
	  final void recordClick(){
		  
	  		AdsMogoCore core = (AdsMogoCore)this.adsMogoCoreReference.get();
	        if (core != null)
	        {
	          core.countClick(getRation());
	          reportImpression();
	        }	        
	    }
	  
	  private void reportImpression(){
		  if (!clickPending) {
			  clickPending = true;
			  new ImpressionReportThread(this).start();
	        }		  
	  }
	  
	  /**
	   * Page completion goes through recordClick, which also triggers the one-time impression
	   * report.
	   */
	  @Override
	  public void onPageComplete() {
		  recordClick();
	  }
	  
	  /**
	   * Reports failure with the current WebView, which may be null.
	   */
	  @Override
	  public void requestTimeOut() {
		    AdsMogoLog.e("AdsMOGO SDK", "s2s time out");
		    notifyAdResultAndCc(false, webView,false);
	  }
	  
	  /**
	   * Needs entity to be set. For types 1027 and 2027 with an adid, the ration's nid is replaced
	   * and clickable is set. Display size then comes from wh, and ShowApiAdRunnable is posted to
	   * the UI handler; without a handler nothing is shown and no result is reported.
	   */
	  final void showApiAd() {
		  AdsMogoLog.i("AdsMOGO SDK", "s2sShowApiAd");
		if (!TextUtils.isEmpty(entity.getAdid())) {
			if (entity.getType() == 1027 || entity.getType() == 2027) {
				getRation().nid = entity.getAdid();
				clickable = true;
			}
			
		}
		int w = 320;
		int h = 50;
		// wh is "w,h". "300,250" gives 300x250; a single value keeps 320x50. "300,abc" sets w to
		// 300, fails on h, resets w to 320 and keeps h at 50.
		if (!TextUtils.isEmpty(entity.getWh())) {
			String[] temp = entity.getWh().split(",");
			if (temp.length > 1) {
					try {
						w = Integer.parseInt(temp[0]);
						h = Integer.parseInt(temp[1]);
					} catch(Exception e){
						w = 320;
					}
			}
		}
				
		density = AdsMogoScreenCalc.getDensity(activity);
		// The density is stored in the field as well, because toggleCloseButton and postS2sRequest
		// read it later.
		widthPixels = AdsMogoScreenCalc.convertToScreenPixels(w, density);
		heightPixels = AdsMogoScreenCalc.convertToScreenPixels(h, density);
		
				if (this.configInterface != null) {
					Handler handler = this.configInterface.getHandler();
					if (handler != null)
						handler.post(new ShowApiAdRunnable(this,(byte)0));
				}
	 }

	
	 /**
	  * Returns null without an entity; a null sid is formatted as the text "null".
	  */
	 final String buildClickUrl() {
		 appId = configCenter.getAppid();
			if (entity != null) {
				String sid = entity.getSid();
				String fs = null;
				try {
					fs = String.format(clickUrlFormat , AdsMogoRequestDomain.getSecondDomain(), randomThirdDomain(), "313",appId,sid,getRation().type);
				} catch (Exception localException) {
					AdsMogoLog.e("AdsMOGO SDK", "getClickUrl err:" + localException);
				}
				return fs;
			}
			return null;
		}

	  /**
	   * Same domain pattern as the other builders, with the session id, the ad type and the extra
	   * suffix.
	   */
	  private String buildReImUrl(int adType, String extra) {
			String fs = null;
			appId = configCenter.getAppid();
			if (entity != null) {
				String sid = entity.getSid();
				try {
					fs = String.format(reqUrlFormat, AdsMogoRequestDomain.getSecondDomain(), randomThirdDomain(), "313",appId,sid,adType,extra);
				} catch (Exception localException) {
					AdsMogoLog.e("AdsMOGO SDK", "getReImUrl err:" + localException);
				}
			}
			return fs;
		}

	  /**
	   * Static bridge to the private builder for the adapter's helper classes.
	   */
	  static String buildReImUrlFor(AdsMogoS2sAdapter adapter, int adType, String extra) {
		  return adapter.buildReImUrl(adType, extra);
	  }

	  /**
	   * Sets clickable to false and returns false.
	   */
	  static boolean disableClick(AdsMogoS2sAdapter adapter, boolean value) {
		  adapter.clickable = false;
		  return false;
	  }

	  // shows the "open" button overlay, or slides it out again when it is already visible
	  static void toggleCloseButton(AdsMogoS2sAdapter adapter, int posX, int posY) {
		  // Does nothing unless overlayLayout exists, which happens only after a successful cc
		  // result.
		  if (adapter.overlayLayout == null) {
			  return;
		  }
		  // Builds the dimmed layer and the button WebView once. The image is the 640 asset when
		  // getPngSize() is 3 and the 320 asset otherwise, looked up on the classpath first and
		  // then in the app assets.
		  if (adapter.closeButtonLayout == null || adapter.closeButtonWebView == null) {
			  adapter.closeButtonLayout = null;
			  adapter.closeButtonLayout = new RelativeLayout(adapter.activity);
			  adapter.closeButtonLayout.setBackgroundColor(Color.parseColor("#80000000"));
			  adapter.closeButtonLayout.setVisibility(8);
			  adapter.closeButtonWebView = null;
			  adapter.closeButtonWebView = new WebView(adapter.activity);
			  adapter.closeButtonWebView.setBackgroundColor(2);
			  InputStream imageStream;
			  if (adapter.configCenter.getPngSize() == 3) {
				  imageStream = adapter.getClass()
						  .getResourceAsStream("/com/adsmogo/assets/tow_click_open_webview_btn_640.gif");
				  if (imageStream == null) {
					  imageStream = AdsMogoUtilTool.getAssetStream(adapter.activity, "tow_click_open_webview_btn_640.gif");
				  }
			  } else {
				  imageStream = adapter.getClass()
						  .getResourceAsStream("/com/adsmogo/assets/tow_click_open_webview_btn_320.gif");
				  if (imageStream == null) {
					  imageStream = AdsMogoUtilTool.getAssetStream(adapter.activity, "tow_click_open_webview_btn_320.gif");
				  }
			  }
			  byte[] imageBytes = null;
			  try {
				  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				  // Copies the image one byte at a time; an IOException leaves imageBytes null.
				  while (true) {
					  int read = imageStream.read();
					  if (read == -1) {
						  break;
					  }
					  outputStream.write(read);
				  }
				  outputStream.flush();
				  imageBytes = outputStream.toByteArray();
				  imageStream.close();
			  } catch (IOException localIOException) {
				  localIOException.printStackTrace();
			  }
			  // The image is inlined as a base64 data URI, so the button WebView loads no external
			  // resource.
			  String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} </style><img width='100' height='38' src=\"data:image/jpeg;base64,"
					  + EtmobBase64.encodeToString(imageBytes, 0) + "\" />";
			  adapter.closeButtonWebView.loadDataWithBaseURL(null, html, "text/html", null, null);
			  adapter.closeButtonWebView.setFocusable(true);
			  adapter.closeButtonWebView.setOnTouchListener(new OpenButtonTouchListener(adapter));
			  RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) adapter.widthPixels, (int) adapter.heightPixels);
			  layoutParam.addRule(13, -1);
			  adapter.overlayLayout.addView(adapter.closeButtonLayout, layoutParam);
			  // The button is 100x38 converted by density, added to the layer with right margin
			  // 10.
			  int buttonWidth = AdsMogoScreenCalc.convertToScreenPixels(100, adapter.density);
			  int buttonHeight = AdsMogoScreenCalc.convertToScreenPixels(38, adapter.density);
			  RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			  buttonParam.addRule(15, -1);
			  buttonParam.addRule(11, -1);
			  buttonParam.setMargins(0, 0, 10, 0);
			  adapter.closeButtonLayout.addView(adapter.closeButtonWebView, buttonParam);
		  }
		  // A visible layer slides the button out to the right by 30 converted units plus its
		  // width; otherwise the config's close button is hidden and the layer slides in. Both
		  // animations are cached, so their distance uses the button width at first creation,
		  // which is 0 if it has not been laid out yet.
		  if (adapter.closeButtonLayout.getVisibility() == 0) {
			  if (adapter.hideAnimation == null) {
				  adapter.hideAnimation = new TranslateAnimation(0.0F,
						  AdsMogoScreenCalc.convertToScreenPixels(30, adapter.density) + adapter.closeButtonWebView.getWidth(), 0.0F, 0.0F);
				  adapter.hideAnimation.setDuration(200L);
				  adapter.hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				  adapter.hideAnimation.setAnimationListener(new HideAnimationListener(adapter));
			  }
			  adapter.closeButtonWebView.startAnimation(adapter.hideAnimation);
		  } else {
			  adapter.configInterface.setCloseButtonVisibility(8);
			  adapter.closeButtonLayout.setVisibility(0);
			  if (adapter.showAnimation == null) {
				  adapter.showAnimation = new TranslateAnimation(AdsMogoScreenCalc.convertToScreenPixels(30, adapter.density)
						  + adapter.closeButtonWebView.getWidth(), 0.0F, 0.0F, 0.0F);
				  adapter.showAnimation.setDuration(200L);
				  adapter.showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			  }
			  adapter.closeButtonWebView.startAnimation(adapter.showAnimation);
		  }
		  // The report thread starts at most once per adapter, on the first toggle.
		  if (!adapter.timerStarted) {
			  try {
				  new CloseButtonReportThread(adapter, posX, posY).start();
			  } catch (Exception localException) {
			  }
			  adapter.timerStarted = true;
		  }
	  }

	  /**
	   * Nothing happens without an entity or an activity. The click URLs below are pinged for
	   * every la_type, including unsupported ones.
	   */
	  static void openLink(AdsMogoS2sAdapter adapter, String link) {
		  if (adapter.entity == null || adapter.activity == null) {
			  return;
		  }
		  // la_type 0 opens the in-app AdsMogoWebView. The adapter is registered in
		  // SendClickSingleton under its toString() key so the activity can find it. durl, iurl,
		  // rurl and pkg are passed only when at least one of them is non-empty.
		  if (adapter.entity.getLa_type() == 0) {
			  AdsMogoLog.d("AdsMOGO SDK", "s2s La_type : 0");
			  SendClickSingleton.getInstance();
			  String adapterKey = adapter.toString();
			  try {
				  SendClickSingleton.getAdapterMap().put(adapterKey, adapter);
				  Intent intent = new Intent(adapter.activity, AdsMogoWebView.class);
				  Bundle bundle = new Bundle();
				  bundle.putString("link", link);
				  bundle.putString("sendClickSingleton", adapterKey);
				  if (!TextUtils.isEmpty(adapter.entity.getDurl()) || !TextUtils.isEmpty(adapter.entity.getIurl())
						  || !TextUtils.isEmpty(adapter.entity.getRurl()) || !TextUtils.isEmpty(adapter.entity.getPkg())) {
					  bundle.putString("durl", adapter.entity.getDurl());
					  bundle.putString("iurl", adapter.entity.getIurl());
					  bundle.putString("rurl", adapter.entity.getRurl());
					  bundle.putString("pkg", adapter.entity.getPkg());
				  }
				  intent.putExtras(bundle);
				  adapter.activity.startActivity(intent);
			  } catch (Exception localException) {
				  // fall back to the system browser
				  try {
					  // On a launch failure the registration is removed, the link opens in the
					  // system browser, and the click is recorded here, since the in-app page is
					  // not opened.
					  SendClickSingleton.getAdapterMap().remove(adapterKey);
					  Intent intent = new Intent();
					  intent.setAction("android.intent.action.VIEW");
					  intent.setData(Uri.parse(link));
					  adapter.activity.startActivity(intent);
					  adapter.recordClick();
				  } catch (Exception localException2) {
					  AdsMogoLog.e("AdsMOGO SDK", "s2s startActivity err:" + localException2);
				  }
			  }
		  } else if (adapter.entity.getLa_type() == 1) {
			  AdsMogoLog.d("AdsMOGO SDK", "s2s La_type : 1");
			  Uri uri = Uri.parse(link);
			  if (link.startsWith("tel:")) {
				  try {
					  Intent intent = new Intent("android.intent.action.DIAL", uri);
					  intent.addFlags(268435456);
					  adapter.activity.startActivity(intent);
				  } catch (Exception localException) {
					  AdsMogoLog.e("AdsMOGO SDK", "s2s Can't call:" + localException);
				  }
			  } else if (link.startsWith("mailto:")) {
				  try {
					  Intent intent = new Intent("android.intent.action.SENDTO", uri);
					  adapter.activity.startActivity(intent);
				  } catch (Exception localException) {
					  AdsMogoLog.e("AdsMOGO SDK", "s2s Can't mailto:" + localException);
				  }
			  } else if (link.startsWith("sms")) {
				  try {
					  Intent intent = new Intent("android.intent.action.SENDTO", uri);
					  adapter.activity.startActivity(intent);
				  } catch (Exception localException) {
					  AdsMogoLog.e("AdsMOGO SDK", "s2s Can't sms:" + localException);
				  }
			  } else if (link.startsWith("http:")) {
				  if (link.toLowerCase().endsWith(".mp3")) {
					  try {
						  Intent intent = new Intent();
						  intent.setAction("android.intent.action.VIEW");
						  intent.setDataAndType(uri, "audio/*");
						  adapter.activity.startActivity(intent);
					  } catch (Exception localException) {
						  AdsMogoLog.e("AdsMOGO SDK", "s2s startActivity err(mp3):" + localException);
					  }
				  } else if (link.toLowerCase().endsWith(".mp4")) {
					  try {
						  Intent intent = new Intent();
						  intent.setAction("android.intent.action.VIEW");
						  intent.setDataAndType(uri, "video/*");
						  adapter.activity.startActivity(intent);
					  } catch (Exception localException) {
						  AdsMogoLog.e("AdsMOGO SDK", "s2s startActivity err(mp4):" + localException);
					  }
				  } else {
					  try {
						  Intent intent = new Intent();
						  intent.setAction("android.intent.action.VIEW");
						  intent.setData(uri);
						  adapter.activity.startActivity(intent);
					  } catch (Exception localException) {
						  AdsMogoLog.e("AdsMOGO SDK", "s2s startActivity err:" + localException);
					  }
				  }
			  } else {
				  try {
					  Intent intent = new Intent();
					  intent.setAction("android.intent.action.VIEW");
					  intent.setData(uri);
					  adapter.activity.startActivity(intent);
				  } catch (Exception localException) {
					  AdsMogoLog.e("AdsMOGO SDK", "s2s startActivity err:" + localException);
				  }
			  }
			  // Recorded even if the launch above failed.
			  adapter.recordClick();
		  } else {
			  AdsMogoLog.e("AdsMOGO SDK", "s2s nonsupport La_type : " + adapter.entity.getLa_type());
		  }
		  if (adapter.entity.getClk_url() != null) {
			  new ClickUrlThread(adapter, adapter.entity.getClk_url()).start();
		  }
	  }

	  /**
	   * Rich-media HTML is loaded only when "mraid.js" appears after index 0. It is rewritten to
	   * load bridge and mraid scripts, a 10000 timeout is started, and the method returns.
	   * Otherwise control falls through to a plain WebView that replaces the rich-media one.
	   */
	  static void loadAd(AdsMogoS2sAdapter adapter) {
		  int adsmogoJs = 1;
		  if (adapter.activity == null) {
			  return;
		  }
		  if (adapter.entity == null) {
			  adapter.notifyAdResultAndCc(false, null, false);
			  return;
		  }
		  if (adapter.entity.getRm() == 1) {
			  adapter.webView = new AdsMogoRMWebView(adapter.activity, new RMWebViewListener(adapter));
			  adapter.webView.setOnTouchListener(new RMTouchListener(adapter));
			  // rich media is only shown when its html references mraid.js
			  int mraidFound;
			  // For an ad_url the HTML is the rmHtml fetched in parseS2sXml, loaded with the ad
			  // URL as its base.
			  if (!TextUtils.isEmpty(adapter.entity.getAd_url())) {
				  String rmHtml = adapter.entity.getRmHtml();
				  if (rmHtml != null && rmHtml.indexOf("mraid.js") > 0) {
					  rmHtml = rmHtml.replace("mraid.js",
							  "http://my.adserver.example/sdk/rm/android_bridge.js\"></script><script type=\"application/javascript\" src=\"http://my.adserver.example/sdk/rm/android_mraid.js");
					  mraidFound = 1;
				  } else {
					  mraidFound = 0;
				  }
				  AdsMogoLog.d("AdsMOGO SDK", ">>rmHtml>>" + rmHtml);
				  if (mraidFound != 0) {
					  adapter.webView.loadDataWithBaseURL(adapter.entity.getAd_url(), rmHtml, "text/html", "UTF-8", null);
				  }
			  } else if (!TextUtils.isEmpty(adapter.entity.getAd_html())) {
				  String adHtml = adapter.entity.getAd_html();
				  if (adHtml.indexOf("mraid.js") > 0) {
					  adHtml = adHtml.replace("mraid.js",
							  "http://my.adhost.example/rm/android/js/bridge.js\"></script><script type=\"application/javascript\" src=\"http://my.adhost.example/rm/android/js/mraid.js");
					  mraidFound = 1;
				  } else {
					  mraidFound = 0;
				  }
				  AdsMogoLog.d("AdsMOGO SDK", ">>rmHtml>>" + adHtml);
				  if (mraidFound != 0) {
					  adapter.webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
				  }
			  } else {
				  mraidFound = 0;
			  }
			  if (mraidFound != 0) {
				  adapter.startTimer(10000);
				  return;
			  }
		  }
		  // The plain path starts no timer here. A cc ad marks the ration and gets
		  // CcTouchListener, and an ad with neither URL nor HTML reports failure.
		  adapter.webView = new WebView(adapter.activity);
		  if (adapter.entity.isCc()) {
			  adapter.getRation().isCc = true;
			  adapter.webView.setOnTouchListener(new CcTouchListener(adapter));
		  }
		  adapter.webView.setWebViewClient(new S2sWebViewClient(adapter, (byte) 0));
		  adapter.webView.getSettings().setJavaScriptEnabled(true);
		  adapter.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		  adapter.webView.setScrollBarStyle(33554432);
		  if (!TextUtils.isEmpty(adapter.entity.getAd_url())) {
			  adapter.jsFlag = 0;
			  adapter.webView.loadUrl(adapter.entity.getAd_url());
		  } else if (!TextUtils.isEmpty(adapter.entity.getAd_html())) {
			  String adHtml = adapter.entity.getAd_html();
			  adapter.jsFlag = adHtml.indexOf("adsmogo://www.adsmogo.com?action=load") == -1
					  || adHtml.indexOf("adsmogo://www.adsmogo.com?action=load") == -1 ? 0 : adsmogoJs;
			  AdsMogoLog.d("AdsMOGO SDK", "s2s adsmogoJs : " + adapter.jsFlag);
			  adapter.webView.loadDataWithBaseURL(null, adapter.entity.getAd_html(), "text/html", "UTF-8", null);
		  } else {
			  AdsMogoLog.e("AdsMOGO SDK", "s2s Ad_url and Ad_url is null");
			  adapter.notifyAdResult(false, null);
		  }
	  }

	  static String buildImpUrl(AdsMogoS2sAdapter adapter) {
		  // nextDouble times the list size floors to an index from 0 to size-1; the placeholders
		  // in impUrlFormat are left for the caller.
		  int index = (int) (new Random().nextDouble() * AdsMogoRequestDomain.getThirdDomains().size());
		  return "http://imp." + AdsMogoRequestDomain.getSecondDomain()
				  + (String) AdsMogoRequestDomain.getThirdDomains().get(index) + adapter.impUrlFormat;
	  }

	  // tries the next network delivered by the server, falling back to the api ad
	  static void showSdkAd(AdsMogoS2sAdapter adapter) {
		  // With no network list the api ad is shown. The list is cloned only on the first call,
		  // so each later call removes the next network and hands it to the chain; once the list
		  // is empty, the api ad is shown. A missing entity reports failure.
		  AdsMogoLog.i("AdsMOGO SDK", "s2sShowSdkAd");
		  if (adapter.entity != null) {
			  ArrayList networks = adapter.entity.getNetworks();
			  if (networks == null) {
				  adapter.showApiAd();
			  } else {
				  if (adapter.pendingNetworks == null) {
					  adapter.pendingNetworks = (ArrayList) networks.clone();
				  }
				  if (adapter.networkChain == null) {
					  adapter.networkChain = new S2sNetworkChain(adapter, (AdsMogoLayout) adapter.configInterface);
				  }
				  if (adapter.pendingNetworks != null) {
					  if (adapter.pendingNetworks.size() <= 0) {
						  adapter.showApiAd();
					  } else {
						  adapter.networkChain.requestNetwork((Ration) adapter.pendingNetworks.remove(0));
					  }
				  }
			  }
		  } else {
			  adapter.notifyAdResultAndCc(false, null, false);
		  }
	  }
}
