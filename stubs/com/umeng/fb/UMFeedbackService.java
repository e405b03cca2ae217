// Stand-in for the old Umeng feedback SDK's UMFeedbackService: opens no feedback screen and
// sends nothing.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	/**
	 * Empty, unlike Umeng, which opens its feedback screen.
	 */
	public static void openUmengFeedbackSDK(Context context) {
	}

	public static void setFeedBackListener(FeedBackListener listener) {
	}

	public static void setContactMap(Map<String, String> contacts) {
	}

	public static void setRemarkMap(Map<String, String> remarks) {
	}
}
