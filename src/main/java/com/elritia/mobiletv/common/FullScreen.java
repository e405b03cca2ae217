package com.elritia.mobiletv.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Records the display size of the activity's screen; mHeight is the display height in pixels.
 */
public class FullScreen {
	public static int mHeight;

	public FullScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHeight = dm.heightPixels;
	}
}
