// Stand-in for the Umeng feedback SDK's FeedBackListener: callbacks of the feedback screen.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {

	void onResetFB(Activity activity, Map<String, String> contacts, Map<String, String> remarks);

	void onSubmitFB(Activity activity);
}
