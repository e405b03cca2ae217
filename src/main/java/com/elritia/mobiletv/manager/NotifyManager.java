/*
 * Posts the reminder notification for a booked program, choosing the tap target by whether
 * Tools.getAppList reports the app as running. When it does, tapping sends a broadcast to
 * AlarmReceiver; otherwise it starts SplashActivity in a new task, and both carry the program,
 * channel name, channel id and live flag. Callers reach it through a lazily created singleton.
 */
package com.elritia.mobiletv.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.AlarmReceiver;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.Tools;

public class NotifyManager {

	public static NotifyManager instance = null;

	/**
	 * Creates the instance on first call, checking again inside the lock so two threads racing the
	 * first call build only one.
	 */
	public static NotifyManager getInstance() {
		if (instance == null) {
			synchronized (NotifyManager.class) {
				if (instance == null) {
					instance = new NotifyManager();
				}
			}
		}
		return instance;
	}
	/**
	 * 节目预订提醒通知栏
	 * */
	public void notificationApp(Context context, String mProgram, boolean isLive, String ChannelName, String ChannelID)
	{
		try {  
			Intent intent = null;                              
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nm = (NotificationManager) context
					.getSystemService(ns);
			PendingIntent pi = null;
			if (Tools.getAppList(context)){
				Intent mIntent = new Intent(context, AlarmReceiver.class);
				mIntent.putExtra("mProgram", mProgram);// 标题
				mIntent.putExtra("mChannelName", ChannelName);
				mIntent.putExtra("mChannelID", ChannelID);
				mIntent.putExtra("isLive", isLive);
				mIntent.setAction("com.elritia.mobiletv.common.AlarmReceiver");
				// A distinct request code gives each notice its own PendingIntent and extras.
				pi = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				DebugUtil.debug("节目预订：notificationApp---------程序正在运行");
			}else{
				// Class.forName throws if the name does not resolve; the catch below then drops
				// the whole notice.
				intent = new Intent(context, Class.forName("com.elritia.mobiletv.activity.SplashActivity"));
				intent.putExtra("mProgram", mProgram);// 标题
				intent.putExtra("mChannelName", ChannelName);
				intent.putExtra("mChannelID", ChannelID);
				intent.putExtra("isLive", isLive);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ONE_SHOT lets this pending intent fire only once.
				pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
				DebugUtil.debug("节目预订：notificationApp---------程序未运行");
			}
			// Cleared whenever a notice is built, whichever branch was taken.
			Constant.isFirstAlarm = false;
			Notification notification = new Notification();
			notification.icon = R.drawable.notify_icon;
			notification.tickerText = "您预订的节目即将播放";
			notification.defaults = Notification.DEFAULT_SOUND;
			// Live programs name the channel and program and say it starts soon; other bookings
			// are worded as movies released today.
			if (isLive) {
				notification.setLatestEventInfo(context, "WTV预订提醒", "您预订的电视节目" + ChannelName + " " + mProgram + "即将播放,欢迎收看", pi);
			} else {
				notification.setLatestEventInfo(context, "WTV预订提醒", "您预订的电影节目" + mProgram + "今日上映,欢迎收看", pi);
			}
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Using the current time as id keeps earlier notices instead of replacing them;
			// auto-cancel removes each one when tapped.
			nm.notify((int) (System.currentTimeMillis()), notification); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
