/*
 * Stores an id and an app key in a private preference file, falling back to "990" and "172", and
 * passes them to SsjjAdsManager.init. setOnSsjjAdsClickListener routes a click listener to the
 * full-screen, pause-screen or exit-screen manager by ad type number. showKeySettingDialog edits
 * the two keys in an alert, prefilled from the saved values, then runs the current thread's
 * message loop so that the call does not return while the dialog is handled.
 */
package com.ixvator.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvator.sdk.util.DimensionUtil;

public class SsjjInitManager {

	/**
	 * Reads from the preference file "testkey", shared with saveKey; the default is returned when
	 * the key was never saved.
	 */
	private static String getSavedKey(Context context, String key,
			String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("testkey",
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	static void initFromSavedKeys(Context context) {
		// Uses the saved keys when present, otherwise the same defaults the setting dialog
		// prefills.
		SsjjInitManager.init(context,
				getSavedKey(context, "id", "990"),
				getSavedKey(context, "app", "172"));
	}

	static void saveKey(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("testkey",
				Context.MODE_PRIVATE);
		// commit writes synchronously; its success result is ignored.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 设置指定广告类型的点击监听
	 * 
	 * @param type
	 *            广告的类型
	 * @param clickListener
	 *            监听类
	 */
	public static void setOnSsjjAdsClickListener(int type,
			OnSsjjAdsClickListener clickListener) {
		// 4 goes to the full-screen manager, 6 to the pause-screen manager and 8 to the
		// exit-screen manager; any other type is ignored.
		switch (type) {
		case 4:
			SsjjFullScreenManager.setClickListener(clickListener);
			break;
		case 6:
			 SsjjPauseScreenManager.setClickListener(clickListener);
			break;
		case 8:
			SsjjExitScreenManager.setClickListener(clickListener);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置开发者的id
	 * 
	 * @param context
	 * @param id
	 * @param app
	 */
	public static void init(Context context, String id, String app) {
		SsjjAdsManager.init(context, id, app);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void showKeySettingDialog(Context context) {

		AlertDialog.Builder builder = null;

		if (Build.VERSION.SDK_INT >= 11) {
			builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		builder.setTitle("set key");

		// Initialised before toPx so the 10 dp padding is converted with the real density.
		DimensionUtil.init(context);

		int margin = DimensionUtil.toPx(10);

		LinearLayout linearLayout = new LinearLayout(context);
		FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parentLayoutParams.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(parentLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(margin, margin, margin, margin);

		TextView tvId = new TextView(context);
		tvId.setText("IdKey");
		linearLayout.addView(tvId);

		final EditText editTextId = new EditText(context);
		// Fields start with the saved values or the defaults, so OK without editing keeps the
		// current keys.
		editTextId.setText(getSavedKey(context, "id", "990"));
		linearLayout.addView(editTextId);

		TextView tvApp = new TextView(context);
		tvApp.setText("AppKey");
		linearLayout.addView(tvApp);

		final EditText editTextApp = new EditText(context);
		editTextApp.setText(getSavedKey(context, "app", "172"));
		linearLayout.addView(editTextApp);

		// One state object is shared by both button listeners, so they see the same record of how
		// the dialog ended.
		final KeySettingState keySettingState = new KeySettingState();

		builder.setPositiveButton("OK", new SaveKeyClickListener(keySettingState, context, editTextId, editTextApp));

		builder.setNegativeButton("Cancel", new CancelKeyClickListener(keySettingState, context));

		builder.setView(linearLayout);

		AlertDialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through its two buttons.
		dialog.setCancelable(false);
		dialog.show();

		// 在当前线程中开始“消息循环”，导致进入-wait()等待，不退出
		try {
			Looper.getMainLooper();
			// Runs the calling thread's message queue here, so the method returns only when that
			// loop ends or throws; a thread without a looper throws, and any exception is caught
			// and printed.
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
