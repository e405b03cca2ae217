// Stand-in for the live-show SDK's launcher helper: points the app's intent at the SDK's
// room-list screen (com.um.ushow.main.UShow), named by class so that nothing here needs it
// at compile time.
package com.ys.youshow;

import android.app.Activity;
import android.content.Intent;

public class LaunchUtil {

	private static final String SHOW_SCREEN = "com.um.ushow.main.UShow";

	private final Activity activity;

	private LaunchUtil(Activity activity) {
		this.activity = activity;
	}

	/** Null without an app id, as the SDK cannot start then. */
	public static LaunchUtil GetInstance(Activity activity, String appId) {
		if (activity == null || appId == null || appId.length() == 0) {
			return null;
		}
		return new LaunchUtil(activity);
	}

	/**
	 * Aims the intent at the show screen. An embedded launch leaves the start to the host (a
	 * TabHost tab); otherwise the screen is started here.
	 */
	public void Launch(Intent intent, int fType, String fParam, boolean embedded) {
		intent.setClassName(activity, SHOW_SCREEN);
		if (!embedded) {
			activity.startActivity(intent);
		}
	}
}
