/*
 * Shows a web page in a WebView, pulls a playable stream address out of it and hands that address
 * to PlayerActivity. init() reads the intent extras and calls loadWebView(), which configures the
 * WebView, registers the "wst" bridge and loads the page. When a page finishes loading,
 * MyWebViewClient does one of two things. For sources containing "优酷" it builds an m3u8 address
 * from the weburl extra; otherwise it injects getVPID.js, whose parseSrc call stores the address
 * in link. Either path posts playRunnable with a delay, and that runnable starts the player once
 * and finishes this activity.
 */
package com.elritia.mobiletv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.melvetor.danmaku.activity.PlayerActivity;

@SuppressLint({"NewApi", "JavascriptInterface"})
public class MiniBrower extends Activity implements View.OnClickListener {
	private WebView mMiniBrowser;
	private String weburl;
	private String source;
	private ProgressDialog loadingBar;
	private View loading = null;
	private RelativeLayout backLayout;
	private TextView mHeaderTV;
	private String tvName;

	private boolean isInject = true;

	// Stream address given to the player; written by parseSrc or onPageFinished and read only when
	// playRunnable runs, so the latest value before the delay expires wins.
	private String link;
	private int file_type;
	// Lets only the first run of playRunnable start the player, because onPageFinished and
	// parseSrc may each post it several times.
	private boolean play = false;
	// Created while the activity is constructed on the main thread, so runnables posted from the
	// JavaScript bridge still run on the UI thread.
	Handler mhandler = new Handler();
	Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (!play) {
				play = true;
				Intent intent = new Intent();
				ArrayList<String> playList = new ArrayList<String>();
				playList.add(link);
				System.out.println(link);
				intent.putExtra("title", tvName);
				intent.putExtra("source", source);
				intent.putExtra("file_type", file_type);
				intent.putStringArrayListExtra("playlist", playList);
				intent.putExtra("selected", 0);

				intent.setClass(MiniBrower.this, PlayerActivity.class);
				MiniBrower.this.finish();
				MiniBrower.this.startActivity(intent);
				// Drops any further copies still queued, since every page finish or parseSrc call
				// adds one.
				mhandler.removeCallbacks(playRunnable);
			}

		}
	};
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.minibrower);

		init();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mMiniBrowser != null) {
			mMiniBrowser.stopLoading();
			mMiniBrowser.clearFormData();
			mMiniBrowser.clearAnimation();
			mMiniBrowser.clearDisappearingChildren();
			mMiniBrowser.destroyDrawingCache();
			mMiniBrowser.freeMemory();
			mMiniBrowser.destroy();
			mMiniBrowser = null;
		}
		// Cancels a pending launch so the player is not started after the user has already left
		// this screen.
		mhandler.removeCallbacks(playRunnable);
		System.gc();
	}

	private void init() {
		loading = findViewById(R.id.loading);
		// Alpha 155 of 255 gives a semi-transparent black overlay.
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		tvName = getIntent().getStringExtra("tvName");
		mHeaderTV = (TextView) findViewById(R.id.header_title);
		mHeaderTV.setText(tvName);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(MiniBrower.this);
		mMiniBrowser = (WebView) findViewById(R.id.webview);
		weburl = getIntent().getStringExtra("weburl");
		source = getIntent().getStringExtra("source");
		// Passed through unchanged to PlayerActivity; 1 is used when the extra is absent.
		file_type = getIntent().getIntExtra("file_type", 1);
		tvName = getIntent().getStringExtra("tvName");
		loadWebView(weburl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void loadWebView(String url) {
		WebSettings settings = mMiniBrowser.getSettings();
		settings.setCacheMode(settings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheMaxSize(1024 * 1024);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setPluginsEnabled(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setUseWideViewPort(true);
		
		// Bridge called by the injected getVPID.js script
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mMiniBrowser.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void parseSrc(String src) {
					link = src;
					Log.v("print", "link  :" + link);
					// Waits 5 seconds before launching; if parseSrc is called again before then,
					// link is overwritten and the first runnable to fire uses that newer value.
					mhandler.postDelayed(playRunnable, 5000);
				}

				@JavascriptInterface
				public void showMessage(String msg) {
					System.out.println(msg);
				}
				@JavascriptInterface
				public void reload(String html){
					// Clears transient WebView state and reloads the current page.
					mMiniBrowser.stopLoading();
					mMiniBrowser.clearFormData();
					mMiniBrowser.clearAnimation();
					mMiniBrowser.clearDisappearingChildren();
					mMiniBrowser.destroyDrawingCache();
					mMiniBrowser.freeMemory();
					mMiniBrowser.reload();
					
				}
			}, "wst");
		}
		// Presents the WebView to servers as Safari on an iPhone.
		String userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
		settings.setUserAgentString(userAgent);
		mMiniBrowser.setWebViewClient(new MyWebViewClient());
		mMiniBrowser.setWebChromeClient(new MyWebChromeClient());
		mMiniBrowser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mMiniBrowser.loadUrl(url);
	}

	// Reads the whole asset in one read sized by available() and decodes it as UTF-8; on any
	// exception it prints the trace and returns the empty string.
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int lenght = in.available();// 获取文件的字节数
			byte[] buffer = new byte[lenght];
			in.read(buffer);// 将文件中的数据读取到字节数组中
			result = EncodingUtils.getString(buffer, "UTF-8");// 将字节数组转换为字符串
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigation in this same WebView and returns true, so links are not
			// handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog is created once, on the first page start, and later pages reuse it;
			// besides the user cancelling it, only the back key in dispatchKeyEvent dismisses it.
			if (loadingBar == null) {
				loadingBar = ProgressDialog.show(MiniBrower.this, null, "正在连接到" + source);
				loadingBar.setCancelable(true);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (source.contains("优酷")) {

				String htmlAddress = getIntent().getStringExtra("weburl");
				// Takes the text from four characters after the last '/' up to the last '.': for
				// ".../abcXYZ.html" it yields "XYZ". The last '.' must lie at least four
				// characters past that '/', or substring throws.
				String id = htmlAddress.substring(htmlAddress.lastIndexOf("/") + 4, htmlAddress.lastIndexOf("."));
				String src = "http://v.youku.com/player/getRealM3U8/vid/"+id+".htm/type/video.m3u8";
				link = src;
				// Waits 10 seconds, versus 5 on the bridge path.
				mhandler.postDelayed(playRunnable, 10000);
			} else {
				// Runs the asset script inside the loaded page; below API 17 the wst bridge is not
				// registered, so the script's calls to it have no Java target.
				view.loadUrl("javascript:" + getFromAssets("getVPID.js"));
				isInject = false;
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			System.out.println("error:" + errorCode + "  descript:" + description);
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Shows the alert text as a toast and confirms at once, so the page's script continues
			// without a blocking dialog.
			Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsTimeout() {
			return super.onJsTimeout();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Scales the WebView's 0–100 progress to the window's 0–10000 range, e.g. 50 becomes
			// 5000.
			MiniBrower.this.setProgress(newProgress * 100);

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (title != null && title.length() > 0) {
				MiniBrower.this.setTitle(title);
			}
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// A back key press dismisses the loading dialog if shown and closes the screen; every
		// other key goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (loadingBar != null) {
				if (loadingBar.isShowing()) {
					loadingBar.dismiss();
				}
			}
			finish();
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
