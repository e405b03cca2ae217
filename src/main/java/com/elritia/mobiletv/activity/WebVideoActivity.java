/*
 * Shows the web page named by the "url" intent extra in a video-capable WebView, under a header
 * with the "title" extra and back and refresh buttons. onCreate wires the views and hands the
 * non-video layout, the video frame and the WebView to a VideoEnabledWebChromeClient. It also
 * installs a WebViewClient that shows a progress dialog on page start and dismisses it on finish,
 * then schedules the first load 200 ms later on mHandler. Every link opens inside the same
 * WebView. onPause and onResume pause and resume the timers. onDestroy posts a teardown that stops
 * loading, leaves any custom video view, detaches the WebView and destroys it.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.widget.VideoEnabledWebChromeClient;
import com.elritia.mobiletv.widget.VideoEnabledWebView;
import com.umeng.analytics.MobclickAgent;

public class WebVideoActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {

	private RelativeLayout mBackRL;
	private RelativeLayout mLayout;
	private ProgressDialog loadingBars;
	private RelativeLayout mHeaderLayout;
	private String url;
	private String title;
	private TextView mTitle;
	/**
	 * Tracks whether mHeaderLayout is visible; onClick flips it together with the header's
	 * visibility.
	 */
	private boolean headerShow = true;
	private RelativeLayout nonVideoLayout = null;
	
	private RelativeLayout mRefreshRL=null;
	private VideoEnabledWebView mVWebView = null;
	private FrameLayout mFrameLayout = null;

	/**
	 * Kept as a field so the teardown in onDestroy can call onHideCustomView on the same client.
	 */
	private VideoEnabledWebChromeClient client = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mBackRL = (RelativeLayout) findViewById(R.id.rl_back);
		
		mRefreshRL=(RelativeLayout) findViewById(R.id.rl_refresh);
		mRefreshRL.setVisibility(View.VISIBLE);
		mRefreshRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh reloads the url from the intent, not whatever page the user has
				// navigated to, after the same 200 ms delay used for the first load.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mVWebView.loadUrl(url);
					}
				}, 200);
				
			}
		});
		
		mTitle = (TextView) findViewById(R.id.header_title);
		mBackRL.setVisibility(View.VISIBLE);
		mBackRL.setOnClickListener(this);
		mTitle.setVisibility(View.VISIBLE);
		mHeaderLayout = (RelativeLayout) findViewById(R.id.web_header);
		mLayout = (RelativeLayout) findViewById(R.id._layout);
		url = getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		mTitle.setText(title);
		nonVideoLayout= (RelativeLayout) findViewById(R.id.nonVideoLayout);
		mVWebView = (VideoEnabledWebView) findViewById(R.id.webView);
		mVWebView.setOnClickListener(this);
		mFrameLayout= (FrameLayout) findViewById(R.id.videoLayout);
		// The third argument is passed as null.
		client = new VideoEnabledWebChromeClient(nonVideoLayout, mFrameLayout, null, mVWebView);
		mVWebView.setWebChromeClient(client);
		mVWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DebugUtil.debug("onPageFinished======" + url);
				if (loadingBars != null) {
					loadingBars.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				DebugUtil.debug("onPageStarted======" + url);
				try {
					// The field is never set back to null after dismiss, so the dialog is created
					// and shown only on the first page start; later navigations show none.
					if (loadingBars == null) {
						loadingBars = ProgressDialog.show(
								WebVideoActivity.this, "页面加载中，请稍候...",
								"loading...");
						// Cancelable, so the user can close the dialog with back while the page is
						// still loading.
						loadingBars.setCancelable(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every navigated URL in this same WebView and returns true to mark the
				// navigation as handled here.
				mVWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// reject pages with invalid certificates
				super.onReceivedSslError(view, handler, error);
			}
		});

		WebSettings localWebSettings = mVWebView.getSettings();
		localWebSettings
				.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
		localWebSettings.setSupportZoom(true);
		localWebSettings.setRenderPriority(RenderPriority.NORMAL);
		// With LOAD_NO_CACHE and the clearCache(true) call below, each load goes to the network
		// instead of cached copies.
		localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setPluginsEnabled(true);
		localWebSettings.setDomStorageEnabled(true);
		// Picks the plugin API by SDK level: setPluginsEnabled below level 8, PluginState.ON from
		// level 8 on.
		if (Build.VERSION.SDK_INT < 8) {
			localWebSettings.setPluginsEnabled(true);
		} else {
			localWebSettings.setPluginState(PluginState.ON);
		}
		
		mVWebView.clearCache(true);
		mVWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mVWebView.setOnFocusChangeListener(this);
		mVWebView.requestFocus();
		// The runnable and mHandler fields are declared lower down, but field initializers run
		// when the object is constructed, so both exist before onCreate.
		mHandler.postDelayed(runnable, 200);
	}
	
	/**
	 * Shared by onCreate for the delayed first load of url.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			mVWebView.loadUrl(url);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The teardown is posted to the main-thread handler, so it runs after onDestroy has
		// returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mVWebView.stopLoading();
				if(client != null){
					client.onHideCustomView();
				}
				destroyWebView();
			}
		});
	}
	/**
	 * Removes the WebView from both possible parents before destroy(), because the WebView is
	 * moved between layouts.
	 */
	public void destroyWebView(){
		mLayout.removeView(mVWebView);
		nonVideoLayout.removeView(mVWebView);
		mVWebView.removeAllViews();
		mVWebView.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mVWebView != null) {
			// Undoes the pauseTimers call made in onPause.
			mVWebView.resumeTimers();
			mVWebView.onResume();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mVWebView != null) {
			// pauseTimers affects every WebView in the process. The timers are resumed again in
			// onResume.
			mVWebView.pauseTimers();
			mVWebView.onPause();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.webview:
			if (headerShow) {
				mHeaderLayout.setVisibility(View.GONE);
				headerShow = false;
			} else {
				mHeaderLayout.setVisibility(View.VISIBLE);
				headerShow = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	private Handler mHandler=new Handler();
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back ACTION_DOWN is consumed here: it closes the progress dialog if shown and finishes
		// the activity, without walking back through the WebView's history.
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(loadingBars!=null&&loadingBars.isShowing()){
				loadingBars.dismiss();
			}
			finish();
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
}
