/*
 * Downloads an APK over HTTP when the service is created, shows its progress in an ongoing
 * notification, then opens the package installer on the saved file and stops the service. onCreate
 * shows the notification and starts DownloadTask, whose background step calls downLoadFile and
 * then openFile. downLoadFile writes the shared progross field and posts empty messages to
 * myHandler, which redraws the notification views from that field. onPostExecute re-arms the start
 * flag and calls stopSelf.
 */
package com.elritia.mobiletv.serveice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {
    private String url = "https://apk.download.example/apk/app.apk";
	NotificationManager notificationManager;  //通知栏
	Notification notification;  //通知栏实体
	RemoteViews remoteViews;  //显示传递消息
	int progross = 0;
	/**
	 * The handler is built on the thread that creates the service, so notification updates run
	 * there while progross is written by the download thread.
	 */
	Handler myHandler = new Handler() {  //更新进度
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (remoteViews != null) {
				remoteViews.setProgressBar(R.id.progressBar1, 100, progross, false);
				remoteViews.setTextViewText(R.id.notify_text, "下载" + progross + "%");
				// At 100 the percentage text is replaced by the completion text before the
				// notification is posted.
				if (progross == 100) {
					remoteViews.setTextViewText(R.id.notify_text, "下载完成");
				}
				PendingIntent contentItent = PendingIntent.getActivity(
						DownloadService.this, 0, new Intent(), 0);
				notification.contentView = remoteViews;
				notification.contentIntent = contentItent;
				notificationManager.notify(0, notification);
			}
			// Reaching 100 cancels notification id 0 right after the final update, so the
			// completion text may be visible only briefly.
			if (progross == 100) {
				clearNotification();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 显示Notification **/
	private void showNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = "正在下载";
		notification.icon = R.drawable.icon; // 通知栏图标
		remoteViews = new RemoteViews(getPackageName(), R.layout.notify);
		// The bar is indeterminate until the first progress message sets a real value.
		remoteViews.setProgressBar(R.id.progressBar1, 100, 0, true);
		remoteViews.setTextViewText(R.id.notify_text, "正在下载Wradio.apk");
		notification.contentView = remoteViews; // 更改现实内容
		CharSequence contentTitle = "正在下载";
		CharSequence contentText = "正在下载Wradio.apk";
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
		notificationManager.notify(0, notification);
	}

	private void clearNotification() { // 清除Notification
		if (notificationManager != null)
			notificationManager.cancel(0);
	}

	/**
	 * Guards onCreate against starting a second download; DownloadTask resets it when finished.
	 */
	boolean isTaskStart = true;

	@Override
	public void onCreate() {
		super.onCreate();
		if (isTaskStart) { //防止多次启动
			isTaskStart = false;
			showNotification(); //开启通知栏
			new DownloadTask().execute();
		}

	}

	protected File downLoadFile(String httpUrl) {
		Log.v("print", "  download File " + httpUrl);
		File tmpFile = new File(Constant.LOCAL_PATH_DOWNLOAD);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		// The old copy is deleted first, so if the download fails no file exists and the isFile
		// check in DownloadTask skips the installer.
		final File file = new File(Constant.LOCAL_PATH_DOWNLOAD + "/" + "wradio.apk");
		if(file.exists()){
			file.delete();
		}
		try {
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();
				int length = conn.getContentLength();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();
				int count = 0;
				int lastProgross = 0;
				if (conn.getResponseCode() == 200) {
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Long arithmetic keeps count * 100 from overflowing an int; for example
						// 5120 of 10240 bytes gives 512000 / 10240 = 50.
						progross = (int) (count * 100L / length);
						// A message is sent only when the whole percentage rises, which limits
						// redraws to about one per percent.
						if (progross > lastProgross) {
							myHandler.sendEmptyMessage(0);
						}
						lastProgross = progross;
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**开始安装软件**/
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		// Starting an activity from a service context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	class DownloadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			File file = downLoadFile(url);
			if (file != null && file.isFile()) {
				openFile(file);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Re-arms the flag before stopSelf ends the service.
			isTaskStart = true;
			stopSelf();
		}
	}
}
