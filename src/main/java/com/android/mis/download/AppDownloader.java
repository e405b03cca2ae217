/*
 * Starts an app download, or opens an app that is already installed, and shows its progress in a
 * status-bar notification. startDownload picks one path: launch the installed app, open the
 * installer for a file already on disk, show a toast for a running task, resume a paused task, or
 * create, start and register a new DownloadTask. Tasks are kept in the static downloadTasks map,
 * keyed by package name. Each downloader builds a single Notification, and its DownloadHandler
 * updates that notification from task messages. When a download finishes, the handler calls
 * notifyDownloadComplete.
 */
package com.android.mis.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.imageloader.AdUtils;
import com.android.imageloader.AppConfig;

import java.io.File;
import java.util.HashMap;

/**
 * APP 下载器类 用于触发下载功能,不负责下载任务功能
 */
public final class AppDownloader {
	/**
	 * Set on each startDownload call. The file name is the text after the last slash of this URL.
	 */
	private String downloadUrl;

	/**
	 * Kept as passed in, and used for AppConfig and AdUtils.removeRecord. appContext is used for
	 * system services, intents and tasks.
	 */
	Context context;
	/** 全局应用程序上下文对象 */
	Context appContext;
	/** 下载文件的临时存放目录 */
	String downloadDir;
	/** 根据下载的URL获得的原文件名 */
	private String fileName;
	/** 是下载到Sdcard还是手机存储 */
	private boolean isOnSdcard = true;
	/** 下载文件对象 */
	private File downloadFile;
	/** 下载结果句柄 */
	private Handler handler;

	/** 显示进度的通知条 */
	Notification notification;

	/** 用于控制进度条的管理器 */
	NotificationManager notificationManager;
	/**
	 * This field and packageName are overwritten by every startDownload call, so they always hold
	 * the most recent request.
	 */
	private String appTitle;
	private String packageName;
	/**
	 * Starts at 8888, but DownloadHandler replaces it with the package name's hash on every
	 * message. Each package therefore gets its own notification slot and PendingIntent request
	 * code.
	 */
	int notificationId = 8888;
	
	/** 下载任务集合 */
	public static HashMap downloadTasks = new HashMap();
	
	/**
	 * The handler is bound to this instance, so task messages reach this downloader's notification
	 * and downloadDir. If the try block throws, notification and notificationManager can stay
	 * null.
	 */
	public AppDownloader(Context context) {
		handler = new DownloadHandler(this);
		this.context = context;
		this.appContext = context.getApplicationContext();
		try {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			PendingIntent pendingIntent = PendingIntent.getActivity(
				appContext,
				0,
				new Intent(appContext, RemoteViews.class),
				0);
			notification.setLatestEventInfo(
				appContext,
				appTitle,
				"\u4e0b\u8f7d\u4e2d...0%",
				pendingIntent);
			// Auto-cancel lets a tap dismiss the in-progress notification. The completion paths
			// may replace this flag.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager =
				(NotificationManager) appContext.getSystemService(
					Context.NOTIFICATION_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Multiplies as long before dividing, so large byte counts do not overflow int. For example,
	 * 50,000,000 of 100,000,000 gives 5,000,000,000 / 100,000,000 = 50. A total of zero or less
	 * gives 0.
	 */
	public static int percentOf(int part, int total) {
		return total > 0 ? (int) (part * 100L / total) : 0;
	}

	/**
	 * Switches the shared notification to its finished state. If an install receiver is
	 * configured, tapping sends it a broadcast carrying the path, title and package. Otherwise
	 * tapping opens the APK file directly with ACTION_VIEW.
	 */
	public final void notifyDownloadComplete(
		String path,
		String title,
		String packageName) {
		if (AdUtils.getInstallReceiver(appContext) != null) {
			Intent mIntent = null;
			mIntent =
				new Intent(
					appContext,
					AdUtils.getInstallReceiver(appContext));
			mIntent.setAction("ShowInstallReceiver");
			mIntent.putExtra("pathUrl", path);
			mIntent.putExtra("packagetitle", title);
			mIntent.putExtra("packagename", packageName);
			// The ongoing flag replaces auto-cancel, so the finished notification is not dismissed
			// by a tap.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.icon =
				android.R.drawable.stat_sys_download_done;
			// Using notificationId as the request code, together with FLAG_UPDATE_CURRENT, keeps
			// one PendingIntent per package and refreshes its extras.
			PendingIntent pendingIntent =
				PendingIntent.getBroadcast(
					appContext,
					notificationId,
					mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(
				appContext,
				title,
				title + "\u4e0b\u8f7d\u5df2\u5b8c\u6210\t\u70b9\u51fb\u5b89\u88c5",
				pendingIntent);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only here is the ongoing flag conditional. When wifi-only is set, the earlier flags
			// are kept.
			if (!AppConfig.getInstance().isWifiOnly(context)) {
				notification.flags = Notification.FLAG_ONGOING_EVENT;
			}
			intent.setDataAndType(
				Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
			notification.icon =
				android.R.drawable.stat_sys_download_done;
			PendingIntent pendingIntent =
				PendingIntent.getActivity(
					appContext,
					notificationId,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(
				appContext,
				title,
				title + "\u4e0b\u8f7d\u5df2\u5b8c\u6210\t\u70b9\u51fb\u5b89\u88c5",
				pendingIntent);
		}
		// Posting under the same id replaces the progress notification for this package.
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 根据下载的路径URL下载App,若应用已安装则直接启动该应用
	 * 
	 * @param appPkgName APP包名,程序标识
	 * @param appTitle APP名称
	 * @param urlStr 下载应用程序的地址
	 */
	public final void startDownload(
		String appPkgName,
		String appTitle,
		String urlStr) {
		this.packageName = appPkgName;
		this.appTitle = appTitle;
		this.downloadUrl = urlStr;
		// If the package is already installed, its launch intent is started and nothing is
		// downloaded.
		boolean bInstall = AdUtils.isInstalled(appContext, appPkgName);
		if (bInstall) {
			Context context = appContext;
			PackageManager packageManager = context.getPackageManager();
			Intent appIntent = new Intent();

			// 获得该应用程序的启动Intent
			appIntent =
				packageManager.getLaunchIntentForPackage(appPkgName);
			context.startActivity(appIntent);
		} else {
			// For "a/b/app.apk", the last slash is at index 3, so fileName is "app.apk". A URL
			// with no slash gives -1 + 1 = 0, which keeps the whole string.
			int lIndex = downloadUrl.lastIndexOf("/");
			fileName = downloadUrl.substring(lIndex + 1);
			// Files go under /download/spot/ on external storage when it is mounted, and into the
			// app cache directory otherwise.
			isOnSdcard =
				Environment
					.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			if (isOnSdcard) {
				String rootPath =
					Environment.getExternalStorageDirectory().getAbsolutePath();
				downloadDir = rootPath + "/download/spot/";
			} else {
				File cacheDir = appContext.getCacheDir();
				downloadDir = cacheDir.getPath() + "/";
			}
			String filePath = downloadDir + fileName;
			// A file already on disk counts as done only when no task is tracked for this package.
			// In that case the record is removed and the installer opens at once.
			if (!downloadTasks.containsKey(appPkgName)) {
				downloadFile = new File(filePath);
				if (downloadFile.exists()) {
					// 任务不存在但文件已下载,直接打开安装
					AdUtils.removeRecord(appPkgName, context);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(
						Uri.parse("file://" + downloadFile.getAbsolutePath()),
						"application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(installIntent);
					return;
				}
			}
			// Any tracked status other than paused means the download is running, so only a toast
			// is shown.
			if (downloadTasks.containsKey(appPkgName)
				&& ((DownloadTask) downloadTasks.get(appPkgName)).getStatus()
					!= DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
				Toast.makeText(appContext, "\u6b63\u5728\u4e0b\u8f7d\u4e2d...", Toast.LENGTH_SHORT).show();
			} else if (
				downloadTasks.containsKey(appPkgName)
					&& ((DownloadTask) downloadTasks.get(appPkgName))
						.getStatus()
						== DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
				// 任务已存在且已暂停,继续下载
				try {
					// This looks up packageName, which was set from appPkgName at the top of this
					// method.
					DownloadTask task =
						(DownloadTask) downloadTasks.get(packageName);
					if (task != null) {
						task.resume();
					}
					Toast.makeText(appContext, "\u5f00\u59cb\u4e0b\u8f7d,\u8bf7\u7a0d\u5019...", Toast.LENGTH_SHORT)
						.show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				// 文件不存在,开始新的下载任务
				DownloadTask task =
					new DownloadTask(
						appContext,
						downloadUrl,
						downloadDir,
						packageName,
						fileName,
						handler,
						isOnSdcard ? 1 : 0,
						appTitle);
				// The task is initialised, the receiver is registered, and then the task is
				// started. The storage choice is passed as 1 or 0. The map entry added next is
				// removed by DownloadHandler when the download finishes.
				task.init();
				DownloadTask.register(appContext);
				task.start();
				downloadTasks.put(packageName, task);
				Toast.makeText(appContext, "\u5f00\u59cb\u4e0b\u8f7d,\u8bf7\u7a0d\u5019...", Toast.LENGTH_SHORT)
					.show();
			}
		}
	}
}
