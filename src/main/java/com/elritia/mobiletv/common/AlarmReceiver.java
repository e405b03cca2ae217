package com.elritia.mobiletv.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elritia.mobiletv.BaseDialog.NotifyDialog;
import com.elritia.mobiletv.manager.NotifyManager;

/**
 * Receives a booked programme's alarm (action com.elritia.mobiletv.common.AlarmReceiver). The
 * alarm itself puts up the notification; the notification, tapped while the app runs, comes back
 * here and asks in a dialog whether to play the channel.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String mProgram = intent.getStringExtra("mProgram");
		String mChannelName = intent.getStringExtra("mChannelName");
		String mChannelID = intent.getStringExtra("mChannelID");
		boolean isLive = intent.getBooleanExtra("isLive", true);
		DebugUtil.debug("节目预订：AlarmReceiver " + mChannelID + " " + mProgram);

		if (Constant.isFirstAlarm) {
			NotifyManager.getInstance().notificationApp(context, mProgram, isLive, mChannelName, mChannelID);
		} else {
			NotifyDialog.createDialog(context, "你预订的节目" + mChannelName + " " + mProgram + "即将播放，欢迎收看",
					mChannelID, (GloabApplication) context.getApplicationContext());
		}
	}
}
