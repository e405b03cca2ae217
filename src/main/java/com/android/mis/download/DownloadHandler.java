/*
 * Turns DownloadTask messages into notification updates on the thread of the looper where the
 * AppDownloader was built. Every message carries package_name, title and file_name. Codes 10001
 * and 10006 finish a download. Code 10002 reports progress, and reaching 100% is treated the same
 * as finishing. Finishing removes the task from the shared map, removes its record, sends an ad
 * report and shows the install notification.
 */
package com.android.mis.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.imageloader.AdUtils;
import com.android.imageloader.AppConfig;
import com.android.mis.task.AdReportTask;

/**
 * 消息处理类 用于更新下载进度通知并处理下载结束
 */
final class DownloadHandler extends Handler {
	final AppDownloader owner;

	DownloadHandler(AppDownloader downloader) {
		this.owner = downloader;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			Bundle localBundle = message.getData();
			String packageName = localBundle.getString("package_name");
			String title = localBundle.getString("title");
			String fileName = localBundle.getString("file_name");
			// Sets the shared notification id to the package's hash before any branch runs, so
			// progress and completion for a package use the same slot. A missing package_name
			// throws and is caught below.
			owner.notificationId = packageName.hashCode();
			switch (message.what) {
			case 10001:
			case 10006: // 下载结束:移除任务、上报并提示安装
				// The map check means completion is handled at most once per task, even if both a
				// finish message and a 100% progress message arrive.
				if (AppDownloader.downloadTasks.containsKey(packageName)) {
					AppDownloader.downloadTasks.remove(packageName);
					String reportUrl =
						AdUtils.getReportUrl(packageName, owner.context);
					// Here the report URL is read before the record is removed. The 100% progress
					// path does these two steps in the opposite order.
					AdUtils.removeRecord(packageName, owner.context);
					new AdReportTask(owner.context)
						.execute(AppConfig.downloadUrl, reportUrl);
					// The path is built from the downloader's current downloadDir, which the
					// latest startDownload call set.
					String path = owner.downloadDir + fileName;
					owner.notifyDownloadComplete(path, title, packageName);
				}
				break;

			case 10002: // 下载进度
				int currentSize = localBundle.getInt("completed");
				int totalSize = localBundle.getInt("total");
				// For example, 3,000,000 of 12,000,000 bytes gives 25.
				int progress =
					AppDownloader.percentOf(currentSize, totalSize);
				if (progress >= 100) {
					if (AppDownloader.downloadTasks.containsKey(packageName)) {
						AppDownloader.downloadTasks.remove(packageName);
						AdUtils.removeRecord(packageName, owner.context);
						String reportUrl =
							AdUtils.getReportUrl(packageName, owner.context);
						new AdReportTask(owner.context)
							.execute(AppConfig.downloadUrl, reportUrl);
						String path = owner.downloadDir + fileName;
						owner.notifyDownloadComplete(path, title, packageName);
					}
					break;
				}
				// Keeps the existing content intent and only changes the text, so the percentage
				// shown is the only thing that changes.
				owner.notification.setLatestEventInfo(
					owner.appContext,
					title,
					"\u4e0b\u8f7d\u4e2d..." + progress + "%",
					owner.notification.contentIntent);
				owner.notificationManager.notify(
					owner.notificationId,
					owner.notification);
				break;

			default:
				break;
			}
			super.handleMessage(message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
