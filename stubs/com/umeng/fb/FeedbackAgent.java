// Stand-in for the Umeng feedback SDK's FeedbackAgent: syncs nothing and opens no feedback
// screen.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void setUserInfo(UserInfo userInfo) {
	}

	/**
	 * Opens nothing, unlike Umeng, which starts its feedback screen.
	 */
	public void startFeedbackActivity() {
	}
}
