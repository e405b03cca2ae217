/*
 * Builds and shows a full-screen or interstitial ad in a Dialog. For custom-adapter ads,
 * showMogoFullAdDialog wraps the current orientation's image URL in a small HTML page and posts it
 * to the config's handler as an HtmlLoadRunnable. loadHtml creates the WebView that renders that
 * page, with a JavaScript bridge reporting image load and error. showScaledAdDialog sizes the
 * WebView to the screen and passes it to showFullAdDialog, which builds the dialog layout with an
 * optional border and close button. With a custom adapter the dialog is only prepared and the
 * adapter told it is ready, and showInterstitalAd shows it; otherwise it is shown at once.
 * closeDialog cancels the dialog and destroys the WebView.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.api.PublicCustomAdapter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoLog;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtilTool;

import java.io.IOException;
import java.io.InputStream;

/**
 * 实现全屏和插屏广告方法调用
 */
public class ShowFullScreenDialog {
	/**
	 * Replaced by a new Dialog on each showFullAdDialog call. closeDialog nulls it only after
	 * cancelling a showing dialog.
	 */
	private Dialog dialog = null;
	/**
	 * Used only when there is no customAdapter; if set, cancelling the dialog goes to
	 * AdapterCancelListener.
	 */
	AdsMogoAdapter adapter;
	/**
	 * When non-null, results go to it and showFullAdDialog prepares the dialog without showing it.
	 */
	PublicCustomAdapter customAdapter;
	Activity activity;
	/**
	 * True gives a 640x1136 layout scaled to cover the screen, with no border. False gives a
	 * scaled-down box with 27 px padding and a BorderView.
	 */
	boolean fullScreen;
	/**
	 * Read from the assets for the first close button, then reused by later dialogs from this
	 * instance.
	 */
	private BitmapDrawable closeIcon;
	/**
	 * Set only through setFullAdIsLoadFinish. showInterstitalAd shows the dialog only while it is
	 * false.
	 */
	private boolean fullAdLoadFinished = false;
	/**
	 * Created once by loadHtml. closeDialog destroys and nulls it, which lets a later loadHtml
	 * build a fresh one.
	 */
	WebView webView;
	private String imageUrl;
	private String landscapeUrl;
	/**
	 * Orientation captured in showMogoFullAdDialog. It picks the landscape image there, and
	 * showScaledAdDialog uses it to swap sizes and offsets.
	 */
	boolean landscape;

	public ShowFullScreenDialog(Activity activity) {
		this.activity = activity;
		// This form assumes full screen and leaves the adapters and both image URLs null.
		fullScreen = true;
	}

	/**
	 * demo说明调用 new ShowFullScreenDialog(Activity activity,PublicCustomAdapter
	 * customAdapter, String bitmapUrl, String horizontalBitmapUrl,boolean
	 * fullScreen)
	 * 
	 * @param activity
	 *            当前activity
	 * @param customAdapter
	 *            PublicCustomAdapter
	 * @param bitmapUrl
	 *            图片路径
	 * @param horizontalBitmapUrl
	 *            横屏图片路径
	 * @param fullScreen
	 *            true表示是全屏
	 */
	public ShowFullScreenDialog(Activity activity,
			PublicCustomAdapter customAdapter, String bitmapUrl,
			String horizontalBitmapUrl, boolean fullScreen) {
		this.activity = activity;
		this.fullScreen = fullScreen;
		imageUrl = bitmapUrl;
		landscapeUrl = horizontalBitmapUrl;
		this.customAdapter = customAdapter;
	}

	public ShowFullScreenDialog(Activity activity, boolean fullScreen) {
		this.activity = activity;
		this.fullScreen = fullScreen;

	}

	/**
	 * 创建webview并载入html
	 */
	static void loadHtml(ShowFullScreenDialog dialog, String html) {
		// Builds a WebView only when none exists; while one exists, the call loads nothing.
		if (dialog.activity != null && dialog.webView == null) {
			dialog.webView = new WebView(dialog.activity);
			dialog.webView.getSettings().setJavaScriptEnabled(true);
			dialog.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			dialog.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			dialog.webView.getSettings().setDefaultTextEncodingName("UTF-8");
			dialog.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			dialog.webView.setWebViewClient(new FullAdWebViewClient(dialog, (byte) 0));
			// The name must match window.javaScriptInterface in the HTML from
			// showMogoFullAdDialog, whose image calls adsmogoImageOnError and adsmogoImageOnload.
			dialog.webView.addJavascriptInterface(new ShowFullScreenDialog$JavaScriptInterface(dialog), "javaScriptInterface");
			dialog.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * 按屏幕尺寸计算广告大小后显示对话框
	 */
	static void showScaledAdDialog(ShowFullScreenDialog dialog) {
		int[] screenSize = AdsMogoScreenCalc.getWidthAndHeight(dialog.activity);
		// Without a usable width and height pair, the ad is reported as failed to the custom
		// adapter, if there is one.
		if (screenSize != null && screenSize.length >= 2) {
			if (dialog.fullScreen) {
				// 按640x1136等比放大到铺满屏幕，超出部分居中裁掉
				double scale = screenSize[0] / 640.0F;
				double heightScale = screenSize[1] / 1136.0F;
				if (!(scale >= heightScale)) {
					scale = heightScale;
				}
				int scaledWidth = (int) (640.0 * scale);
				int scaledHeight = (int) (scale * 1136.0);
				int overflowX = scaledWidth - screenSize[0];
				int overflowY = scaledHeight - screenSize[1];
				int offsetX = 0;
				int offsetY = 0;
				// Only the axis with more overflow gets an offset (half of it); equal overflow
				// leaves both offsets at 0.
				if (overflowX > overflowY) {
					offsetX = overflowX / 2;
				} else if (overflowY > overflowX) {
					offsetY = overflowY / 2;
				}
				if (dialog.landscape) {
					// In landscape, width and height and the two offsets are passed swapped.
					dialog.showFullAdDialog(dialog.webView, true, scaledHeight, scaledWidth, offsetY, offsetX);
				} else {
					dialog.showFullAdDialog(dialog.webView, true, scaledWidth, scaledHeight, offsetX, offsetY);
				}
			} else if (dialog.landscape) {
				// Interstitials use the smaller ratio so the box fits. The 0.9 factor is applied
				// twice, once in the ratio and again in the size.
				double scale = screenSize[0] / 400.0F * 0.9F;
				double heightScale = screenSize[1] / 780.0F * 0.9F;
				if (!(scale <= heightScale)) {
					scale = heightScale;
				}
				dialog.showFullAdDialog(dialog.webView, true, (int) (700.0 * scale * 0.9F),
						(int) (scale * 480.0 * 0.9F));
			} else {
				// For example, 720x1280 gives 720/480*0.9 = 1.35 against 1280/700*0.9 ≈ 1.646, so
				// the scale is 1.35. The size is then (int)(1.35*480*0.9) = 583 by
				// (int)(1.35*700*0.9) = 850.
				double scale = screenSize[0] / 480.0F * 0.9F;
				double heightScale = screenSize[1] / 700.0F * 0.9F;
				if (!(scale <= heightScale)) {
					scale = heightScale;
				}
				dialog.showFullAdDialog(dialog.webView, true, (int) (scale * 480.0 * 0.9F),
						(int) (scale * 700.0 * 0.9F));
			}
		} else if (dialog.customAdapter != null) {
			dialog.customAdapter.notifyAdResult(false, null);
		}
	}

	/**
	 * 关闭dialog
	 */
	public void closeDialog() {
		// Does nothing when no dialog exists. A dialog that exists but is not showing keeps its
		// field, while the WebView is still destroyed.
		if (null != dialog) {
			if (getDialogIsOpened()) {
				dialog.cancel();
				dialog = null;
			}
			// 释放资源
			if(null != webView){
			webView.destroy();
			webView = null;
			}
		}
	}

	public boolean getDialogIsOpened() {
		// Returns false when no dialog has been built.
		return null != dialog ? dialog.isShowing() : false;
	}

	public void setAdsMogoAdapter(AdsMogoAdapter adsMogoAdapter) {
		adapter = adsMogoAdapter;
	}

	public void setFullAdIsLoadFinish(boolean isFinish) {
		fullAdLoadFinished = isFinish;
	}

	public void showFullAdDialog(View view, boolean showCloseButton) {
		showFullAdDialog(view, showCloseButton,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, 0, 0);
	}

	public void showFullAdDialog(View view, boolean showCloseButton,
			int viewWidth, int viewHeight) {
		showFullAdDialog(view, showCloseButton, viewWidth, viewHeight, 0, 0);
	}

	/**
	 * 显示插屏广告和全屏广告
	 * 
	 * @param view
	 * @param showCloseButton
	 * @param viewWidth
	 * @param viewHeight
	 * @param distence
	 *            偏移量
	 * @param upDist
	 *            偏移量
	 */
	public void showFullAdDialog(View view, boolean showCloseButton,
			int viewWidth, int viewHeight, int distence, int upDist) {
		if (null == view) {
			return;
		}

		AdsMogoScreenCalc.getDensity(activity);
		/* 生成dialog */
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		/* 外层容器 */
		RelativeLayout relativeLayoutMain = new RelativeLayout(activity);
		RelativeLayout relativeLayoutContent = new RelativeLayout(activity);
		if (fullScreen) {
			// Negative padding equal to the offsets lets the oversized view spill past the content
			// bounds on both sides, so the centre stays visible. With offsetY 70, the view loses
			// 70 px at the top and at the bottom.
			relativeLayoutContent.setPadding(-distence, -upDist, -distence,
					-upDist);
		}
		/* 内容容器 */
		relativeLayoutContent.addView(view, new RelativeLayout.LayoutParams(
				viewWidth, viewHeight));
		/* 最外层容器 */
		FrameLayout frameLayoutMain = new FrameLayout(activity);
		/* 居中容器 */
		FrameLayout relativeLayoutCenter = new FrameLayout(activity);
		if (!fullScreen) {
			// Interstitials get 27 px padding, inside which a BorderView 12 px wider and taller
			// than the ad is centred.
			relativeLayoutCenter.setPadding(27, 27, 27, 27);
		}
		relativeLayoutCenter.setBackgroundColor(0x00000);

		FrameLayout.LayoutParams relativeParamsCenter = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		relativeParamsCenter.gravity = Gravity.CENTER;
		relativeLayoutCenter.addView(relativeLayoutContent, relativeParamsCenter);

		frameLayoutMain.addView(relativeLayoutCenter, relativeParamsCenter);
		if (!fullScreen) {
			BorderView borderView = new BorderView(this, activity, viewWidth, viewHeight);
			FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(
					viewWidth + 12, viewHeight + 12);
			borderParams.gravity = Gravity.CENTER;
			relativeLayoutCenter.addView(borderView, borderParams);
		}
		/* 添加关闭按钮 */
		if (showCloseButton) {
			ImageButton closeButton = new ImageButton(activity);
			// The close icon is read only for the first dialog that needs one; later calls reuse
			// the cached drawable.
			if (null == closeIcon) {
				InputStream is = getClass().getResourceAsStream(
						"/com/adsmogo/assets/adsmogo_fullad_close.png");
				if (is == null) {
					is = AdsMogoUtilTool.openAsset(activity,
							"adsmogo_fullad_close.png");
				}
				closeIcon = new BitmapDrawable(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The close button is a fixed 60x60 px at the top-right corner. In full screen it is
			// inset 20 px from the top and right edges.
			FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(60, 60);
			closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
			closeButton.setBackgroundDrawable(closeIcon);
			closeButton.setOnClickListener(new CloseClickListener(this));
			if (fullScreen) {
				closeParams.setMargins(0, 20, 20, 0);
			}
			frameLayoutMain.addView(closeButton, closeParams);
		}

		RelativeLayout gloabLayout = new RelativeLayout(activity);

		RelativeLayout.LayoutParams gloabLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		gloabLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		gloabLayout.addView(frameLayoutMain, gloabLayoutParams);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayoutMain.addView(gloabLayout, relativeParams);
		dialog.setContentView(relativeLayoutMain);
		// With a custom adapter the dialog is not shown here. Cancelling goes to
		// DialogCancelListener, and notifyReady fires only if the adapter is not already ready.
		// Without one, the dialog is shown at once unless the activity is finishing.
		if (customAdapter != null) {
			dialog.setOnCancelListener(new DialogCancelListener(this));
			if (!customAdapter.isReadyed()) {
				customAdapter.notifyReady();
			}
		} else {
			if (adapter != null) {
				dialog.setOnCancelListener(new AdapterCancelListener(this));
			}
			if (null != activity && !activity.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 显示插屏广告
	 */
	public void showInterstitalAd() {
		// Shows the prepared dialog only when the activity is alive, the load-finished flag is
		// false, a dialog exists and it is not already showing.
		if (null != activity && !activity.isFinishing()) {// activity是否可用
			if (!fullAdLoadFinished) {// 全屏广告是否加载完成
				if (null != dialog) {// 对话框是否已创建
					if (!dialog.isShowing()) {// 对话框是否显示
						dialog.show();
					}
				}
			}
		}
	}

	/**
	 * 加载显示url，html5格式图片链接为一个<a href='...'><img></img></a>
	 */
	public void showMogoFullAdDialog() {
		// Orientation is read at call time: landscapeUrl is used in landscape and imageUrl
		// otherwise.
		landscape = AdsMogoScreenCalc.getScreenIsHorizontal(activity);
		String adImageUrl = landscape ? landscapeUrl : imageUrl;
		if (adImageUrl != null) {
			// Encoding the URL keeps quotes or angle brackets in it from breaking out of the src
			// attribute.
			adImageUrl = TextUtils.htmlEncode(adImageUrl);
		}

		// The image fills 100 percent of the view and is wrapped in the anchor. Its onError and
		// onload call the bridge that loadHtml registers as javaScriptInterface.
		String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
				+ "<style type='text/css'>"
				+ "*{padding:0px;margin:0px;}"
				+ " a:link{text-decoration:none;}"
				+ "</style>"
				+ String.format("<a href='http://www.mobile-ads.example'>"
										+ "<img " 
										+ "onError=\"window.javaScriptInterface.adsmogoImageOnError();\" "
										+ "onload=\"window.javaScriptInterface.adsmogoImageOnload();\" "
										+ "width='%s' " + "height='%s' " + "src='%s'></img></a>",
								"100%",
								"100%",
								adImageUrl);
		// Only custom-adapter ads continue past this point; without a customAdapter the HTML is
		// built and discarded.
		if (customAdapter != null) {
			if (TextUtils.isEmpty(html)) {
				AdsMogoLog.e("AdsMOGO SDK", "html is null");
				customAdapter.notifyAdResult(false, null);
			} else {
				// 把js方法映射到本地方法，通过webview载入图片和广告的跳转
				try {
					if (customAdapter != null) {
						AdsMogoConfigInterface configInterface = (AdsMogoConfigInterface) customAdapter.adsMogoConfigInterfaceReference
								.get();
						if (configInterface != null) {
							// The HTML is posted to the config's handler as an HtmlLoadRunnable. A
							// null config reference or handler drops it without reporting failure.
							Handler handler = configInterface.getHandler();
							if (handler != null) {
								handler.post(new HtmlLoadRunnable(this, html));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

}
