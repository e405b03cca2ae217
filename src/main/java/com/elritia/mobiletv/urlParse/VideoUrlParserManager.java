/*
 * Resolves a video page address into a playable stream address and reports it through a
 * ParserUrlListener. ParseUrl stores the listener and fails at once on an empty address, or starts
 * an FLVCDParser task. That task builds a request from the PARSE_BASE manifest value, decodes the
 * reply with Util.decryptFlvcd, SAX-parses it into a VideoInfo, and either returns the first
 * address or passes it to a static resolver that fetches JSON. JSParser instead drives a shared
 * WebView, injecting asset scripts that report back through a JavaScript bridge. The singleton,
 * its Context and the WebView are static state that release clears.
 */
package com.elritia.mobiletv.urlParse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.ManifestMetaData;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.VideoInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Singleton manager; getInstance has to run before ParseUrl, because the FLVCDParser constructor
 * reads the static context.
 */
public class VideoUrlParserManager {
	private static VideoUrlParserManager instance;
	/**
	 * Shared by every instance and replaced on each getInstance call; after release it is null, so
	 * getFromAssets throws inside its try block and returns an empty string.
	 */
	private static Context context;
	/**
	 * A single WebView shared by JSParser and release; release destroys it on the view's thread
	 * and then sets the field to null.
	 */
	private static WebView mMiniBrowser;
	/**
	 * Holds the listener of the latest ParseUrl call; onPostExecute reads this field when it runs,
	 * so a newer call made before an older task finishes also receives that older task's result.
	 */
	private ParserUrlListener mListener;
	/**
	 * The Handler is bound to the thread that creates the manager; the shown code uses it only to
	 * remove mTimeoutRunnable.
	 */
	private Handler mHandler = new Handler();

	/**
	 * JS解析结果监听接口
	 */
	public interface ParserUrlListener {
		public void parseSuccessed(String url);// 返回解析地址

		public void parseFailed();// 解析失败
	}

	/**
	 * 超时runnable
	 */
	Runnable mTimeoutRunnable = new Runnable() {
		// Reports failure to whichever listener is current when it runs; ParseUrl and parseSrc
		// remove it so a finished parse is not also reported as a timeout.
		public void run() {
			DebugUtil.error("JS解析链接超时，播放失败...");
			if (mListener != null) {
				mListener.parseFailed();
			}
		}
	};

	/**
	 * 释放JS解析资源
	 */
	public synchronized static void release() {
		// The teardown is posted so that it runs on the WebView's thread; the body reads the
		// static field again when it executes.
		if (mMiniBrowser != null) {
			mMiniBrowser.post(new Runnable() {
				public void run() {
					mMiniBrowser.stopLoading();
					mMiniBrowser.clearFormData();
					mMiniBrowser.clearAnimation();
					mMiniBrowser.clearDisappearingChildren();
					mMiniBrowser.destroyDrawingCache();
					mMiniBrowser.freeMemory();
					mMiniBrowser.destroy();
					mMiniBrowser = null;
					DebugUtil.error("释放JS解析资源");
				}
			});
		}
		// These fields are cleared at once, before the posted teardown runs, so the next
		// getInstance call builds a new manager.
		context = null;
		instance = null;
	}

	/**
	 * 得到实例
	 * 
	 * @param cxt
	 * @return
	 */
	public static VideoUrlParserManager getInstance(Context cxt) {
		// The context is overwritten on every call, even when the singleton already exists, so the
		// latest caller's context is the one used.
		context = cxt;
		if (instance == null)
			instance = new VideoUrlParserManager();
		return instance;
	}

	/**
	 * 开始解析
	 * 
	 * @param source
	 *            视频来源
	 * @param weburl
	 *            观看地址
	 */
	public void ParseUrl(String source, String weburl, ParserUrlListener listener) {
		// 取消超时操作
		mHandler.removeCallbacks(mTimeoutRunnable);
		// The listener is stored before the address is checked, so the empty-address failure below
		// goes to this same listener.
		mListener = listener;

		// A null or empty page address fails synchronously, without starting a background task.
		if (weburl == null || weburl.length() == 0) {
			if (mListener != null) {
				mListener.parseFailed();
			}
		} else {
			// The task runs off the UI thread; its onPostExecute reports to mListener on the UI
			// thread.
			new FLVCDParser(source, weburl).execute();
		}
	}

	/**
	 * 乐视视频地址解析
	 * 
	 * @param addr
	 * @return
	 */
	public static String parseLetvAddr(String addr) {
		// Blocking GET with 5 s connect and read timeouts, browser-like headers, and the address
		// itself as Referer. Lines are joined without separators and parsed as JSON, and
		// "location" of the first "nodelist" entry is returned. For example,
		// {"nodelist":[{"location":"a"},{"location":"b"}]} yields "a". A missing or empty nodelist
		// returns "", while an empty body or any exception returns null.
		try {

			DebugUtil.error("FLVCD", "再次解析==>" + addr);
			URL url = new URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.131 Safari/537.36");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("Referer", addr);
			conn.connect();
			InputStream is = conn.getInputStream();
			// With no charset given, InputStreamReader decodes with the platform default.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				response.append(line);
			}
			is.close();
			if (response != null && response.toString().length() > 0) {
				JSONObject rootObj = new JSONObject(response.toString());
				String url_ret = "";
				JSONArray arr = rootObj.optJSONArray("nodelist");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < 1; i++) {
						JSONObject obj = arr.optJSONObject(i);
						url_ret = obj.optString("location");
						DebugUtil.error("FLVCD", "播放地址：" + url_ret);
					}
				}
				return url_ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugUtil.error("FLVCD", "解析乐视视频地址失败，NULL");
		return null;
	}

	/**
	 * PPS视频地址解析
	 * 
	 * @param addr
	 * @return
	 */
	public static String parsePPSAddr(String addr) {
		// Same blocking fetch with no extra headers on the trimmed address. It keeps the text from
		// the first '{' through the last '}' and returns data.l, so x({"data":{"l":"u"}}); becomes
		// {"data":{"l":"u"}} and then "u". With no '{', substring gets -1 and throws. A missing
		// "data" object throws when optString is called on it. Both cases end in the null return.
		try {
			DebugUtil.error("FLVCD", "PPS地址：" + addr);
			URL url = new URL(addr.trim());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				DebugUtil.debug("FLVCD", "PPS返回字符串Line－－－》" + response.toString());
				response.append(line);
			}
			is.close();
			DebugUtil.debug("FLVCD", "PPS返回字符串：" + response.toString());
			if (response != null && response.toString().length() > 0) {
				String str = response.toString();
				// lastIndexOf plus one makes the closing brace part of the kept text.
				str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
				DebugUtil.debug("FLVCD", str);
				JSONObject rootObj = new JSONObject(str);
				String url_ret = rootObj.optJSONObject("data").optString("l");
				DebugUtil.debug("FLVCD", url_ret);
				return url_ret;
			} else {
				DebugUtil.error("FLVCD", "解析PPS视频地址失败，NULL");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		DebugUtil.error("FLVCD", "解析PPS视频地址失败，NULL");
		return null;
	}

	/**
	 * 风行视频地址解析
	 * 
	 * @param addr
	 * @return
	 */
	public static String parseFXAddr(String addr) {
		// Returns the first entry of "urls" inside the first "playlist" element. It returns "" if
		// either array is absent or empty, and null on an empty body or any exception.
		try {

			DebugUtil.error("FLVCD", addr);
			URL url = new URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				response.append(line);
			}
			is.close();
			if (response != null && response.toString().length() > 0) {
				String url_ret = "";

				JSONObject rootObj = new JSONObject(response.toString());
				JSONArray playlist = rootObj.optJSONArray("playlist");
				if (playlist != null && playlist.length() > 0) {
					for (int i = 0; i < 1; i++) {
						JSONObject playlistObj = playlist.optJSONObject(i);
						JSONArray urls = playlistObj.optJSONArray("urls");
						if (urls != null && urls.length() > 0) {
							for (int j = 0; j < 1; j++) {
								// Both loops make one pass with i and j at 0, so this reads the
								// first entry of urls.
								url_ret = urls.get(i).toString();
								break;
							}
						}
					}
				}
				return url_ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugUtil.error("FLVCD", "解析风行视频地址失败，NULL");
		return null;
	}

	/**
	 * Background task; doInBackground returns a stream address or null, and onPostExecute turns
	 * that into a listener callback.
	 */
	private class FLVCDParser extends AsyncTask<Void, Void, String>{
		private String mSource;
		private String mUrl;
		/**
		 * Joined to "parse.php" with no separator, so base "B/" gives "B/parse.php".
		 */
		private String mBase;
		public FLVCDParser(String source, String url) {
			mSource = source;
			mUrl = url;
			// the parse service's base is a setting of the manifest
			mBase = ManifestMetaData.getString(context, "PARSE_BASE");
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				// The page address replaces the page_addr placeholder as given. For example, base
				// "B/" and page "P" give "B/parse.php?url=P&format=super".
				String format_url = (mBase + "parse.php?url=page_addr&format=super").replace("page_addr", mUrl);
				DebugUtil.error("FLVCD", format_url);
				String addrListXML = JSONUtils.readEncryString(format_url, mUrl);
				addrListXML = Util.decryptFlvcd(addrListXML);
				DebugUtil.error("FLVCD", addrListXML);
				if (addrListXML != null && addrListXML.contains("http://")) {
					StringReader sr = new StringReader(addrListXML);
					InputSource is = new InputSource(sr);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					// 禁止解析外部实体
					try {
						// If the reader rejects either feature, the exception is printed and
						// parsing continues with the reader's defaults.
						sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
						sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The handler collects the parsed document, and getVideoInfo is read only
					// after parse returns.
					SAXXMLVideoService sxs = new SAXXMLVideoService();
					sp.parse(is, sxs);
					VideoInfo mVideoInfo = sxs.getVideoInfo();
					// A missing or empty address list returns null.
					if (mVideoInfo.getAddrList() != null && mVideoInfo.getAddrList().size() > 0) {// 返回的视频地址参数

						// Type DIRECT returns the first address with no further request; other
						// types are routed by substring matches on mSource, and a source matching
						// neither marker returns null.
						if (mVideoInfo.getType().equals("DIRECT")) {// 直接的视频地址
							String url = (String) mVideoInfo.getAddrList().get(0);
							DebugUtil.error("FLVCD", url);
							return url;
						}
						if (mSource.contains("乐视")) {// 乐视视频
							String vid = (String) mVideoInfo.getAddrList().get(0);
							return parseLetvAddr(vid);
						} else if (mSource.contains("风行")) {// 风行视频
							String addr = (String) mVideoInfo.getAddrList().get(0);
							return parseFXAddr(addr);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// A blank or whitespace-only result, including the "" that the resolvers can return,
			// is reported as failure.
			if(result != null && result.trim().length() > 0){
				mListener.parseSuccessed(result);
				System.out.println("=========success==========");
			}else{
				mListener.parseFailed();
				System.out.println("=========fail==========");
			}
		}
	}

	/**
	 * JS解析
	 */
	class JSParser {
		/**
		 * Resolves an address inside the shared WebView. loadWebView configures it, registers a
		 * bridge named "wst", and loads web_url; MyWebViewClient injects an asset script whenever
		 * a page finishes.
		 */
		private String web_url;
		/**
		 * parseSrc reports to this listener, not to the manager's field; the timeout runnable
		 * still reports to the manager's.
		 */
		private ParserUrlListener mListener;
		private String source;

		public JSParser() {
		}

		public JSParser(String source, String weburl, ParserUrlListener listener) {
			web_url = weburl;
			mListener = listener;
			this.source = source;
		}

		/**
		 * Reads settings from mMiniBrowser, so the static WebView has to be assigned before this
		 * runs; the url parameter is not read.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		private void loadWebView(String url) {
			WebSettings webSettings = mMiniBrowser.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// The app cache is enabled with a 1024 * 1024 byte (1 MB) ceiling, while LOAD_NO_CACHE
			// makes page loads skip the cache.
			webSettings.setAppCacheEnabled(true);// 开启缓存机制
			webSettings.setSaveFormData(true);
			webSettings.setSavePassword(false);

			// 设置webview允许执行js代码
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAppCacheMaxSize(1024 * 1024);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setPluginsEnabled(false);
			// Network images are blocked; scripts on the page still run.
			webSettings.setBlockNetworkImage(true);

			// 关闭缩放
			webSettings.setSupportZoom(false);

			// 是否启用内置的缩放组件，默认false
			webSettings.setBuiltInZoomControls(false);

			// 开始缩放显示的比例
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

			// 设置自适应屏幕
			webSettings.setUseWideViewPort(true);

			webSettings.setDefaultTextEncodingName("UTF-8");
			// Bridge methods are called on a WebView background thread, so listener callbacks from
			// parseSrc arrive off the UI thread.
			mMiniBrowser.addJavascriptInterface(new Object() {
				@SuppressWarnings("unused")
				@JavascriptInterface
				public void parseSrc(String url) {
					// A null or empty address reports failure; in both branches the timeout is
					// removed afterwards.
					if (url != null && url.length() > 0) {
						DebugUtil.error("JS解析成功，播放地址：" + url);
						mListener.parseSuccessed(url);
					} else {
						mListener.parseFailed();
						DebugUtil.error("JS解析失败：" + web_url);
					}
					mHandler.removeCallbacks(mTimeoutRunnable);
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public void showMessage(String str) {
					DebugUtil.error(str);
				}

				@SuppressWarnings("unused")
				@JavascriptInterface
				public void reload(String url) {
					// Clears page state, then reloads the current page; the url argument is not
					// read.
					mMiniBrowser.stopLoading();
					mMiniBrowser.clearFormData();
					mMiniBrowser.clearAnimation();
					mMiniBrowser.clearDisappearingChildren();
					mMiniBrowser.destroyDrawingCache();
					mMiniBrowser.freeMemory();
					mMiniBrowser.reload();
				}
			}, "wst");

			// The user agent is set before loadUrl, so the first request already carries it.
			webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			// 设置监听
			mMiniBrowser.setWebViewClient(new MyWebViewClient());
			mMiniBrowser.setWebChromeClient(new MyWebChromeClient());
			// 滚动条样式
			mMiniBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mMiniBrowser.loadUrl(web_url);
		}

		private class MyWebChromeClient extends WebChromeClient {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// Alerts become short toasts and are confirmed at once, so page scripts do not
				// wait on a dialog.
				Toast.makeText(view.getContext(), message,
						Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

			@Override
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			}
		}

		private class MyWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation loads in the same WebView and is reported as handled, so
				// redirects stay inside mMiniBrowser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page, including redirect targets, so the pause script and
				// the injected script can run more than once per parse.
				super.onPageFinished(view, url);

				// 暂停页面中的视频
				view.loadUrl("javascript:(function() { "
						+ "var videos = document.getElementsByTagName('video'); "
						+ "for(var i=0;i<videos.length;i++){" + "videos[i].pause();"
						+ "}})()");

				// letv.js is injected when source contains this marker; getVPID.js is injected for
				// every other source.
				if (source.contains("乐视")) {
					DebugUtil.error("执行letv.js");
					// getFromAssets returns "" on failure, which makes this a bare "javascript:"
					// load.
					view.loadUrl("javascript:" + getFromAssets("letv.js"));
				} else {
					DebugUtil.error("执行getVPID.js");
					view.loadUrl("javascript:" + getFromAssets("getVPID.js"));
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				DebugUtil.debug("error:" + errorCode + "  descript:" + description);
			}
		}
	}

	/**
	 * 将输入流读取为字符串
	 * 
	 * @param input_
	 * @return
	 */
	public String getString(InputStream input_) {
		// Decodes the whole stream as gb2312 and joins lines without separators. A null stream or
		// a read error returns null, because s is set only after the loop completes. The stream is
		// not closed here.
		Log.v("print", " inputString  :" + input_);
		String s = null;
		if (input_ != null) {
			StringBuffer sb1 = new StringBuffer();
			try {
				InputStreamReader sr1 = new InputStreamReader(input_, "gb2312");
				BufferedReader br1 = new BufferedReader(sr1);
				String data1 = null;
				while ((data1 = br1.readLine()) != null) {
					sb1.append(data1);
				}
				s = sb1.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return s;
	}

	/**
	 * 发出http请求并获得输入流
	 * 
	 * @param url
	 * @return
	 */
	public static InputStream getInput(String url) {
		// Builds a new client on each call, registering only plain http on port 80, with 10 s
		// connect and read timeouts, an 8 KB socket buffer, and redirects off. Only a 200 response
		// returns the body stream, so a 3xx or any exception yields null. The caller reads and
		// closes the stream.
		Log.v("print", "flvcd ：" + url);
		InputStream resStream = null;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			HttpConnectionParams.setSoTimeout(params, 10 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
			HttpClientParams.setRedirecting(params, false);

			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			final DefaultHttpClient client = new DefaultHttpClient(manager, params);
			HttpGet get = new HttpGet(url);
			HttpResponse httpResponse = client.execute(get);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resStream = httpResponse.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resStream;
	}

	/**
	 * 读取js文件
	 * 
	 * @param paramString
	 * @return
	 */
	public static String getFromAssets(String paramString) {
		// Sizes the buffer from available(), fills it with a single read, and decodes it as UTF-8;
		// any exception leaves the empty result.
		String result = "";
		try {
			InputStream localInputStream = context.getResources().getAssets()
					.open(paramString);
			byte[] buffer = new byte[localInputStream.available()];
			localInputStream.read(buffer);
			String str = EncodingUtils.getString(buffer, "UTF-8");
			result = str;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return result;
	}
}
