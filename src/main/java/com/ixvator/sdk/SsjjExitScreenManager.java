/*
 * Shows an exit-confirmation dialog that embeds a rotating ad view, or a plain confirm alert when
 * no ads are loaded. preLoad0 builds one static ad view that loads type 8 ads, and showH and showV
 * place that same view into their layouts. show and preLoad move work onto the main looper through
 * handler objects when they are called from another thread. showWhenReady calls preLoad first,
 * then picks the landscape dialog when width exceeds height and the alert-based one otherwise. The
 * listener stored by setClickListener is shared state, attached to the ad view each time a dialog
 * with ads is shown.
 */
package com.ixvator.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvator.sdk.util.DimensionUtil;
import com.ixvator.sdk.util.ScreenSize;
import com.ixvator.sdk.util.ScreenUtil;

public final class SsjjExitScreenManager {

	/**
	 * Stays null until setClickListener is called; showH and showV hand whatever is stored here to
	 * the ad view just before showing it.
	 */
	private static OnSsjjAdsClickListener clickListener=null;

	/**
	 * Builds one of the two buttons stacked in showH's vertical column; weight 1 makes them split
	 * the column's height evenly.
	 */
	private static Button createButton(Context context, String title) {

		Button btn = new ExitScreenButton(context);

		btn.setLineSpacing(0, 0.9f);
		btn.setText(title);

		btn.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.weight = 1;
		btn.setLayoutParams(layoutParams);
		// Size is in raw pixels from DimensionUtil.toPx, so DimensionUtil.init must already have
		// run; showH calls it before creating buttons.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.toPx(16));
		// Keeps the theme's existing side padding and adds 3 dp on each side, but replaces the top
		// with 8 dp and the bottom with 0.
		btn.setPadding(btn.getPaddingLeft() + DimensionUtil.toPx(3),
				DimensionUtil.toPx(8),
				btn.getPaddingRight() + DimensionUtil.toPx(3), 0);

		return btn;

	}

	protected static void setClickListener(OnSsjjAdsClickListener listener) {
		SsjjExitScreenManager.clickListener = listener;
	}


	/**
	 * The one shared ad view: created lazily by preLoad0, replaced when a different Context asks
	 * for it, and reparented into every dialog built by showH or showV.
	 */
	static SsjjAdsView exitScreenView = null;

	/**
	 * Puts every character on its own line, each followed by a newline, so "ab" becomes "a\nb\n";
	 * null or empty input gives an empty buffer.
	 */
	static StringBuffer toLinesBuffer(CharSequence charSequence) {
		StringBuffer linesStr = new StringBuffer();
		if (charSequence != null && charSequence.length() > 0) {
			for (int i = 0, strLen = charSequence.length(); i < strLen; i++) {
				linesStr.append(charSequence.charAt(i) + "\n");
			}
		}
		return linesStr;
	}

	static void showWhenReady(Context context,
			final OnExitScreenListener exitScreenLis, String hint,
			String positiveLabel, String negativeLabel) {
		// Creating or refreshing the view here means the hasAds check below sees the view for this
		// context.
		preLoad(context);
		// A missing view or one with no loaded ads falls back to the plain alert, so the caller
		// still gets an exit prompt.
		if (exitScreenView != null && exitScreenView.hasAds()) {
			ScreenSize screenSize = ScreenUtil.getScreenSize(context);
			// Strictly greater, so a square screen takes the portrait path.
			boolean isH = screenSize.width > screenSize.height;
			if (isH) {
				showH(context, exitScreenLis, hint, positiveLabel,
						negativeLabel);
			} else {
				showV(context, exitScreenLis, hint, positiveLabel,
						negativeLabel);
			}
		} else {
			showNoAds(context, exitScreenLis, hint, positiveLabel,
					negativeLabel);
		}
	}

	/**
	 * 获得响应类型是8的SsjjAdsView,用来在exit screen形式下展示
	 * 
	 * @param context
	 * @param preLoadListener
	 * @return
	 */
	public static SsjjAdsView getSsjjAdsViewForExitScreen(Context context,
			OnSsjjAdsPreLoadListener preLoadListener) {

		// The offers manager is initialised before the view is built, on every call.
		com.ixvator.sdk.offers.OffersManager.init(context);

		SsjjAdsView rc = new ExitScreenAdsView(context);
		// 3000 is passed as the interval at which the view rotates between ads.
		rc.setFlipInterval(3000);

		// Type 8 is the exit-screen ad type, the same number SsjjInitManager routes to this
		// class's click listener.
		rc.loadAds(8, preLoadListener);

		return rc;
	}

	/**
	 * 预加载交插,非UI线程调用时转到主线程执行
	 * 
	 * @param context
	 */
	public static void preLoad(Context context) {
		preLoad(context, null);
	}

	/**
	 * 预加载交插,非UI线程调用时转到主线程执行
	 * 
	 * @param context
	 * @param preLoadListener
	 */
	public static void preLoad(Context context,
			OnSsjjAdsPreLoadListener preLoadListener) {
		// Equal loopers mean the caller is already on the UI thread, so the view can be built
		// directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			preLoad0(context, preLoadListener);
		} else {
			// The handler is bound to the main looper, so the empty message makes it run on the UI
			// thread later; the call returns before the view exists.
			new PreLoadHandler(Looper.getMainLooper(), context, preLoadListener)
					.sendEmptyMessage(0);
		}
	}

	public static void preLoad0(Context context, OnSsjjAdsPreLoadListener preLoadListener) {
		// When a view already exists for the same context, nothing is reloaded and the listener
		// passed in is not passed to any load.
		if (exitScreenView == null) {
			exitScreenView = SsjjExitScreenManager
					.getSsjjAdsViewForExitScreen(context, preLoadListener);
		} else {
			// 可能context不一致，这里当作是被destroy了重新建一个
			if (exitScreenView.getContext() != context) {
				exitScreenView = SsjjExitScreenManager
						.getSsjjAdsViewForExitScreen(context, preLoadListener);
			}
		}
	}

	/**
	 * 显示退出交插页面,用的是默认文字 "您确定退出么？","退出","取消"
	 * 
	 * @param context
	 * @param exitScreenLis
	 */
	public static void show(Context context,
			final OnExitScreenListener exitScreenLis) {
		show(context, exitScreenLis, "您确定退出么？", "退出", "取消");
	}

	/**
	 * 显示退出交插页面
	 * 
	 * @param context
	 * @param exitScreenLis
	 *            退出对话框的回调
	 * @param hint
	 *            提示文字
	 * @param positiveLabel
	 *            确定
	 * @param negativeLabel
	 *            取消
	 */
	public static void show(Context context,
			final OnExitScreenListener exitScreenLis, String hint,
			String positiveLabel, String negativeLabel) {

		// Dialogs must be built on the UI thread; off it, the handler posts the work to the main
		// looper instead of showing now.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showWhenReady(context, exitScreenLis, hint, positiveLabel,
					negativeLabel);
		} else {
			new ShowExitScreenHandler(Looper.getMainLooper(), context,
					exitScreenLis, hint, positiveLabel, negativeLabel)
					.sendEmptyMessage(0);
		}

	}

	/**
	 * 横屏样式的退出对话框：提示文字、广告和按钮横向排列，并隐藏标题
	 * 
	 */
	public static void showH(Context context,
			final OnExitScreenListener exitScreenLis, String hint,
			String positiveLabel, String negativeLabel) {

		// Expects exitScreenView to be non-null, which showWhenReady guarantees by preloading and
		// checking hasAds before choosing this path.
		final HorizontalExitDialog dialog = new HorizontalExitDialog(context);
		dialog.setCancelable(true);
		dialog.setContentGravity(Gravity.NO_GRAVITY);
		dialog.setFrameColor(0xcf000000);
		dialog.setDimColor(0x5f000000);
		dialog.setOnDismissListener(new ExitDialogDismissListener());
		// Back or outside taps are reported to the caller through the cancel listener, while
		// dismissal of any kind goes to the dismiss listener.
		dialog.setOnCancelListener(new ExitDialogCancelListener(exitScreenLis));

		// Must precede the first toPx call below, since pixel sizes depend on the initialised
		// density.
		DimensionUtil.init(context);

		FrameLayout imgLayout = new FrameLayout(context);
		FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		imgLayoutParams.gravity = Gravity.CENTER;
		imgLayout.setLayoutParams(imgLayoutParams);
		imgLayout.addView(exitScreenView);
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		ScreenSize screenSize = ScreenUtil.getScreenSize(context);
		// The row is 120 dp shorter than the screen; on a 720 px tall screen at density 2 that is
		// 720 - 240 = 480 px.
		int linearLayoutHeight = screenSize.height - DimensionUtil.toPx(120);

		boolean isH = screenSize.width > screenSize.height;

		// Re-checked even though showWhenReady only routes landscape screens here, so the scaling
		// also applies if showH is called directly.
		if (isH) {
			exitScreenView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The listener gets the row height so it can size the ad image against it.
			exitScreenView.setImageSizeListener(new AdsImageSizeListener(linearLayoutHeight));
		}

		imgParams.gravity = Gravity.CENTER;
		exitScreenView.setLayoutParams(imgParams);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Overrides the FILL_PARENT height from the constructor with the computed row height.
		parentLayoutParams.height = linearLayoutHeight;

		linearLayout.setLayoutParams(parentLayoutParams);

		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		TextView hintView = new ExitScreenTitleView(context);
		// A 40 dp column is narrow enough that the hint wraps into a vertical strip beside the ad.
		titleLp.width = DimensionUtil.toPx(40);
		hintView.setLayoutParams(titleLp);
		hintView.setGravity(Gravity.CENTER);
		// String concatenation turns a null hint into the text "null" rather than failing.
		hintView.setText("" + hint);
		hintView.setLineSpacing(0, 0.9f);

		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.toPx(20));
		hintView.setPadding(0, DimensionUtil.toPx(8), 0, 0);
		hintView.setTextColor(0xff31a5cf);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams btnLo = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		buttonLayout.setLayoutParams(btnLo);

		Button btnNemative = createButton(context, negativeLabel);
		Button btnPositive = createButton(context, positiveLabel);
		// Added first, so the negative button sits above the positive one.
		buttonLayout.addView(btnNemative);
		buttonLayout.addView(btnPositive);

		btnPositive.setOnClickListener(new PositiveExitClickListener(dialog,
				exitScreenLis));

		btnNemative.setOnClickListener(new NegativeExitClickListener(dialog,
				exitScreenLis));

		// Left to right the row reads hint, ad, buttons.
		linearLayout.addView(hintView);
		linearLayout.addView(imgLayout);
		linearLayout.addView(buttonLayout);

		dialog.setContentView(linearLayout);

		// The title view is hidden only after setContentView, so the dialog shows just the custom
		// row.
		dialog.getTitleView().setVisibility(View.GONE);

		// Rebinding on every show picks up any listener set since the last dialog.
		exitScreenView.setOnSsjjAdsClickListener(clickListener);
		exitScreenView.show();
		dialog.show();

	}

	// 没有广告时显示普通的退出确认对话框
	@SuppressLint("NewApi")
	public static void showNoAds(Context context,
			final OnExitScreenListener exitScreenLis, String hint,
			String positiveLabel, String negativeLabel) {
		AlertDialog.Builder build = null;

		// From API 11 the builder takes a theme, so the dialog uses the dark device theme; older
		// versions use the default.
		if (Build.VERSION.SDK_INT >= 11) {
			build = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			build = new AlertDialog.Builder(context);
		}

		build.setTitle("" + hint);

		// The hint appears both as title and as message, with blank lines above and below it in
		// the message.
		build.setMessage("\n" + hint + "\n");
		build.setPositiveButton("" + positiveLabel, new AlertPositiveClickListener(
				exitScreenLis));
		build.setNegativeButton("" + negativeLabel, new AlertNegativeClickListener(
				exitScreenLis));
		// Backing out of the alert is reported through its own cancel listener, separate from the
		// negative button.
		build.setOnCancelListener(new AlertCancelListener(exitScreenLis));
		Dialog dialog = build.create();
		dialog.show();

	}

	/**
	 * 以AlertDialog的形式显示带广告的退出对话框
	 * 
	 * @param context
	 * @param exitScreenLis
	 * @param hint
	 * @param positiveLabel
	 * @param negativeLabel
	 */
	@SuppressLint("NewApi")
	public static void showV(Context context,
			final OnExitScreenListener exitScreenLis, String hint,
			String positiveLabel, String negativeLabel) {
		AlertDialog.Builder build = null;

		// Same theme choice by API level as showNoAds.
		if (Build.VERSION.SDK_INT >= 11) {
			build = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			build = new AlertDialog.Builder(context);
		}

		build.setTitle("" + hint);
		build.setPositiveButton("" + positiveLabel, new VerticalPositiveClickListener(
				exitScreenLis));
		build.setNegativeButton("" + negativeLabel, new VerticalNegativeClickListener(
				exitScreenLis));
		build.setOnCancelListener(new VerticalCancelListener(exitScreenLis));

		DimensionUtil.init(context);

		FrameLayout imgLayout = new FrameLayout(context);
		FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		imgLayoutParams.gravity = Gravity.CENTER;
		imgLayout.setLayoutParams(imgLayoutParams);
		imgLayout.addView(exitScreenView);
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		ScreenSize screenSize = ScreenUtil.getScreenSize(context);
		boolean isH = screenSize.width > screenSize.height;

		// Only a wide screen gets centre-inside scaling and a size listener, which receives the
		// full screen size.
		if (isH) {
			exitScreenView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			exitScreenView.setImageSizeListener(new VerticalAdsImageListener(screenSize));
		}

		imgParams.gravity = Gravity.CENTER;
		exitScreenView.setLayoutParams(imgParams);

		// The ad frame becomes the alert's custom view, between its title and its buttons.
		build.setView(imgLayout);

		exitScreenView.setOnSsjjAdsClickListener(clickListener);
		// The ad view is started before the dialog is created and shown.
		exitScreenView.show();

		Dialog dialog = build.create();
		dialog.show();

	}
}
