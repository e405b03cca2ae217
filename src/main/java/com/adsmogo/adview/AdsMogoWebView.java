/*
 * Hosts an ad click-through page in a WebView, with a five-button bar (back, forward,
 * refresh/pause, share, close) along the bottom and a loading bar drawn over the top. onCreate
 * reads the link and ad details from the intent extras. It then either hands tel: and market:
 * links to other apps and finishes, or loads the link in the WebView. The static showLoadingState
 * and showLoadedState swap the bar's icons, ids and touch listeners as loading starts and ends,
 * and shareLink sends the link through a chooser. When a singleton key is supplied, the timer and
 * notifyPageComplete remove the registered adapter and call its onPageComplete at most once, and
 * onDestroy drops any entry still left.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdapterRegistry;
import com.adsmogo.util.AdsMogoLog;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtilTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;

// 广告点击出现的webview界面
public class AdsMogoWebView extends Activity {
	/**
	 * Created in onCreate only when a singleton key is present. cancelTimer cancels and nulls it
	 * on completion and in onDestroy.
	 */
	private Timer timer;
	/**
	 * True while a page is loading (set by showLoadingState) and false again once showLoadedState
	 * runs.
	 */
	boolean paused = false;
	WebView webView;
	LoadingBar bottomBar;
	/**
	 * Guards notifyPageComplete so the adapter is notified at most once, whichever path reaches it
	 * first.
	 */
	private boolean finished = false;
	/**
	 * Loaded from the bar assets in addBarButtons. barBackground is the one background drawable
	 * shared by all five bar buttons.
	 */
	BitmapDrawable barBackground, barBackgroundPressed;
	/**
	 * Copied from the intent extras "durl", "iurl", "rurl" and "pkg" in onCreate.
	 */
	String downloadUrl, imageUrl, redirectUrl, packageName;
	ImageView backButton, forwardButton, refreshButton;
	/**
	 * The URL from the "link" extra. onCreate loads it, and shareLink sends it unchanged even
	 * after the WebView has navigated elsewhere.
	 */
	String link;
	/**
	 * Key of this click's adapter in AdapterRegistry, from the "sendClickSingleton" extra. When it
	 * is empty or null, there is no timer and no adapter is notified or removed.
	 */
	private String singletonKey;

	/**
	 * Returns 0 when the URL was handed off outside the WebView and -1 when the WebView should
	 * load it; onCreate finishes the activity on anything but -1. The tel: check is a substring
	 * test, not a prefix test. A dial failure is only logged, yet it still returns 0.
	 */
	final int handleScheme(String url) {
		if (url.indexOf("tel:") >= 0) {
			try {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} catch (Exception e) {
				AdsMogoLog.w("AdsMOGO SDK", "open tel err:" + e);
			}
			return 0;
		}
		if (url.contains("market://")) {
			Uri browserUrl = Uri.parse(url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUrl);
			// Asks the package manager which activities can handle the market: intent first, so a
			// device with no store app gets a toast instead of the ActivityNotFoundException that
			// startActivity would throw.
			List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(browserIntent, 0);
			if (mApps.size() > 0) {
				startActivity(browserIntent);
			} else {
				Toast.makeText(this, "无可用市场", 200).show();
			}
			return 0;
		}

		return -1;
	}

	/**
	 * 取消定时器
	 */
	private void cancelTimer() {
		// Nulling the field after cancel lets repeated calls do nothing and lets onCreate see that
		// no timer is running.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 添加按钮
	 * @param linearLayout
	 * @param params
	 */
	private void addBarButtons(LinearLayout linearLayout,
			LinearLayout.LayoutParams params) {
		// Each image is looked up first as a classpath resource under /com/adsmogo/assets and, if
		// that is absent, through AdsMogoUtilTool.openAsset. Every stream is closed right after
		// its drawable is built. An IOException from any close skips everything after it,
		// including adding the buttons to the bar.
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_bgimg.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(this, "webview_bar_bgimg.png");
			}
			barBackground = new BitmapDrawable(is);
			is.close();
			is = getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_bgimg_prs.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(this, "webview_bar_bgimg_prs.png");
			}
			barBackgroundPressed = new BitmapDrawable(is);
			is.close();
			is = getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_back_grey.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(this, "webview_bar_back_grey.png");
			}
			BitmapDrawable backBtnDrawable = new BitmapDrawable(is);
			is.close();
			is = getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_next_grey.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(this, "webview_bar_next_grey.png");
			}
			BitmapDrawable toBtnDrawable = new BitmapDrawable(is);
			is.close();
			is = getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_pause.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(this, "webview_bar_pause.png");
			}
			BitmapDrawable goBtnDrawable = new BitmapDrawable(is);
			is.close();
			is = getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_share.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(this, "webview_bar_share.png");
			}
			BitmapDrawable shareBtnDrawable = new BitmapDrawable(is);
			is.close();
			is = getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_close.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(this, "webview_bar_close.png");
			}
			BitmapDrawable closeBtnDrawable = new BitmapDrawable(is);
			is.close();

			// 后退按钮
			backButton = new ImageView(this);
			// Back and forward start with grey icons and no touch listener. showLoadedState gives
			// them coloured icons and a listener once the WebView has history in that direction.
			backButton.setId(1);
			backButton.setImageDrawable(backBtnDrawable);
			backButton.setBackgroundDrawable(barBackground);
			backButton.setPadding(0, 12, 0, 12);
			// 前进按钮
			forwardButton = new ImageView(this);
			forwardButton.setId(2);
			forwardButton.setBackgroundDrawable(barBackground);
			forwardButton.setImageDrawable(toBtnDrawable);
			forwardButton.setPadding(0, 12, 0, 12);
			// 刷新按钮
			refreshButton = new ImageView(this);
			// Starts with the pause icon and id 6, the same pairing showLoadingState sets. It has
			// no touch listener until one of the state methods runs.
			refreshButton.setId(6);
			refreshButton.setImageDrawable(goBtnDrawable);
			refreshButton.setBackgroundDrawable(barBackground);
			refreshButton.setPadding(0, 12, 0, 12);
			// 分享按钮
			ImageView shareButton = new ImageView(this);
			shareButton.setId(4);
			shareButton.setImageDrawable(shareBtnDrawable);
			shareButton.setBackgroundDrawable(barBackground);
			// Share and close are the only buttons that respond to touch from the start.
			shareButton.setOnTouchListener(new ButtonTouchListener(this));
			shareButton.setPadding(0, 12, 0, 12);
			// 关闭按钮
			ImageView closeButton = new ImageView(this);
			closeButton.setId(5);
			closeButton.setImageDrawable(closeBtnDrawable);
			closeButton.setBackgroundDrawable(barBackground);
			closeButton.setOnTouchListener(new ButtonTouchListener(this));
			closeButton.setPadding(0, 12, 0, 12);

			// All five buttons share the same weighted params (weight 1), so they split the bar's
			// width equally, in this left-to-right order.
			linearLayout.addView(backButton, params);
			linearLayout.addView(forwardButton, params);
			linearLayout.addView(refreshButton, params);
			linearLayout.addView(shareButton, params);
			linearLayout.addView(closeButton, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知适配器页面加载完成，只通知一次
	 */
	final void notifyPageComplete() {
		// The timer is cancelled on every call, even repeated ones, before the once-only check.
		cancelTimer();
		if (finished) {
			return;
		}
		finished = true;

		// init is called before each lookup. The adapter is removed from the registry as it is
		// notified, so a later notify or onDestroy finds nothing for this key.
		if (!TextUtils.isEmpty(singletonKey)) {
			AdapterRegistry.init();
			if (AdapterRegistry.getAdapters().containsKey(singletonKey)) {
				((AdsMogoAdapter) AdapterRegistry.getAdapters().remove(singletonKey)).onPageComplete();
			}
		}
	}

	/**
	 * 分享当前链接
	 */
	static void shareLink(AdsMogoWebView view) {
		// Shares the link from the intent as plain text. The subject is set empty and the chooser
		// is titled "选择分享方式".
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, view.link);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.startActivity(Intent.createChooser(intent, "选择分享方式"));
	}

	/**
	 * 页面加载结束：更新后退、前进按钮状态，并显示刷新按钮
	 */
	static void showLoadedState(AdsMogoWebView view) {
		try {
			// Back and forward get coloured icons and a touch listener only when the WebView can
			// move that way. Otherwise they get grey icons and their listener is removed, so taps
			// do nothing. An IOException from any close stops the remaining updates.
			view.paused = false;
			InputStream is;
			if (view.webView.canGoBack()) {
				is = view.getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_back.png");
				if (is == null) {
					is = AdsMogoUtilTool.openAsset(view, "webview_bar_back.png");
				}
				view.backButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				view.backButton.setOnTouchListener(new ButtonTouchListener(view));
			} else {
				is = view.getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_back_grey.png");
				if (is == null) {
					is = AdsMogoUtilTool.openAsset(view, "webview_bar_back_grey.png");
				}
				view.backButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				view.backButton.setOnTouchListener(null);
			}
			if (view.webView.canGoForward()) {
				is = view.getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_next.png");
				if (is == null) {
					is = AdsMogoUtilTool.openAsset(view, "webview_bar_next.png");
				}
				view.forwardButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				view.forwardButton.setOnTouchListener(new ButtonTouchListener(view));
			} else {
				is = view.getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_next_grey.png");
				if (is == null) {
					is = AdsMogoUtilTool.openAsset(view, "webview_bar_next_grey.png");
				}
				view.forwardButton.setImageDrawable(new BitmapDrawable(is));
				is.close();
				view.forwardButton.setOnTouchListener(null);
			}
			is = view.getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_refresh.png");
			if (is == null) {
				is = AdsMogoUtilTool.openAsset(view, "webview_bar_refresh.png");
			}
			view.refreshButton.setImageDrawable(new BitmapDrawable(is));
			is.close();
			// Id 3 goes with the refresh icon and id 6 with the pause icon, here, in
			// showLoadingState and in addBarButtons, so the id tracks which icon the button shows.
			view.refreshButton.setId(3);
			view.refreshButton.setOnTouchListener(new ButtonTouchListener(view));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面加载中：刷新按钮换成暂停按钮
	 */
	static void showLoadingState(AdsMogoWebView view) {
		// Marks loading and swaps refresh for the pause icon with id 6. A failed close is only
		// logged, so the id and listener are still updated.
		view.paused = true;
		InputStream is = view.getClass().getResourceAsStream("/com/adsmogo/assets/webview_bar_pause.png");
		if (is == null) {
			is = AdsMogoUtilTool.openAsset(view, "webview_bar_pause.png");
		}
		view.refreshButton.setImageDrawable(new BitmapDrawable(is));
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		view.refreshButton.setId(6);
		view.refreshButton.setOnTouchListener(new ButtonTouchListener(view));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置屏幕分辨率缩放系数
		double density = AdsMogoScreenCalc.getDensity(this);
		// 设置栏高度
		double barHeight = AdsMogoScreenCalc.convertToScreenPixels(43, density);
		// 设置加载条高度
		double loadBarHeight = AdsMogoScreenCalc.convertToScreenPixels(10, density);

		// 容器最外层
		FrameLayout frameLayoutMain = new FrameLayout(this);
		FrameLayout.LayoutParams frameMainViewParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		FrameLayout.LayoutParams loadBarParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) loadBarHeight);

		// 加载条
		bottomBar = new LoadingBar(this);
		// Hidden until loading starts. It is added to the outer FrameLayout after mainLayout, so
		// it is drawn over the top edge of the page.
		bottomBar.setVisibility(View.GONE);

		// 内容容器
		RelativeLayout mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams browserParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 51 is the id given to the button bar below, so the WebView fills the space above the bar
		// instead of running underneath it.
		browserParams.addRule(RelativeLayout.ABOVE, 51);
		
		RelativeLayout.LayoutParams atBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) barHeight);
		atBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// 加载网页
		webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(false);
		// 栏容器
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setId(51);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) barHeight, 1f);
		params.gravity = Gravity.CENTER_VERTICAL;
		// Must run before the bar is added and before either state method, because it creates
		// backButton, forwardButton and refreshButton, which those methods dereference.
		addBarButtons(linearLayout, params);

		mainLayout.addView(linearLayout, atBarParams);
		mainLayout.addView(webView, browserParams);

		frameLayoutMain.addView(mainLayout, frameMainViewParams);
		frameLayoutMain.addView(bottomBar, loadBarParams);
		addContentView(frameLayoutMain, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// The WebViewClient is attached before the link is checked, even though a handled scheme
		// finishes the activity without loading anything.
		webView.setWebViewClient(new AdWebViewClient(this));

		 Bundle extras = this.getIntent().getExtras();
		 link = extras.getString("link");
		// 单例key
		singletonKey = extras.getString("sendClickSingleton");
		downloadUrl = extras.getString("durl");
		redirectUrl = extras.getString("rurl");
		imageUrl = extras.getString("iurl");
		packageName = extras.getString("pkg");

		// With a key, TimeoutTask runs once, 2000 ms later, unless notifyPageComplete or onDestroy
		// cancels the timer first.
		if (!TextUtils.isEmpty(singletonKey)) {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimeoutTask (this), 2000);
		}

		// 对非http、https协议进行处理
		if (handleScheme(link) != -1) {
			// Nothing is loaded for tel: and market: links, so completion is reported at once,
			// before finishing.
			notifyPageComplete();
			finish();
		} else {
			webView.setDownloadListener(new AdDownloadListener(this));
			webView.setWebChromeClient(new AdWebChromeClient(this));
			WebSettings webSettings = webView.getSettings();
			
			// 设置支持Javascript、插件和缩放
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginsEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			AdsMogoUtilTool.disableZoomControls(webSettings,webView);

			// The page opens at 25 percent scale, with wide-viewport layout, JavaScript, plugins
			// and zoom support enabled above.
			webView.setInitialScale(25);
			// 加载链接
			webView.loadUrl(link);
		}

	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first, so the timeout cannot fire after teardown. Then the
		// WebView is stopped, destroyed and nulled.
		cancelTimer();
		if (null != webView) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		// Removes any entry still registered without calling onPageComplete. An adapter is
		// therefore told of completion only if notifyPageComplete ran before the activity was
		// destroyed.
		if (!TextUtils.isEmpty(singletonKey)) {
			AdapterRegistry.init();
			if (AdapterRegistry.getAdapters().containsKey(singletonKey)) {
				AdapterRegistry.getAdapters().remove(singletonKey);
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


}
