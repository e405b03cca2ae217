// Stand-in for the Umeng update SDK's UmengUpdateAgent: asks no server and answers every check
// with "no update" (status 1), on the main thread after the caller's current step, as the SDK
// answers after its request.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Shows no dialog, unlike Umeng, which shows its update prompt.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
