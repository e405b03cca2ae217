/*
 * Keeps download state in static fields shared across the process. It starts a video download by
 * configuring a TVDownloader with the caller's context, notification manager, handlers, title and
 * URLs, then calling start on it.
 */
package com.elritia.mobiletv.common;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.elritia.mobiletv.download.TVDownloadListener;
import com.elritia.mobiletv.download.TVDownloader;

public class DownloadUtil {
	/**
	 * Replaced by each DownloadTV call, so it refers only to the listener of the most recently
	 * started download.
	 */
	public static TVDownloadListener listener = null;// 监听
	public static Handler mProgressHandler = null; // 进度条Handler
	public static boolean isExit = false;
	public static boolean isExitDownload = false;
	public static int DOWNLOADING_TV_SIZE = 0;// 正在下载视频总大小
	public static String DOWNLOADING_TV_NAME = null;// 正在下载的视频名称
	public static int DOWNLOADING_TV_PER = 0;// 正在下载视频百分比

	
	/** 开始下载视频 */
	public static void DownloadTV(Context mContext,
			NotificationManager aNotificationManager, Handler mSDCardHandler,
			Handler mDownloadingHandler, boolean isBreakpoint,
			long localFileSize, String title, String tvurl, String imageurl) {
		TVDownloader downloader = new TVDownloader();
		downloader.setmNotificationManager(aNotificationManager);
		downloader.setmContext(mContext);
		downloader.setmSDCardHandler(mSDCardHandler);
		downloader.setmDownloadingHandler(mDownloadingHandler);
		// 断点下载标记
		downloader.setBreakpoint(isBreakpoint);
		// A local file size is passed on only when resuming; for a fresh download the downloader
		// keeps its own default.
		if (isBreakpoint) {
			downloader.setLocalFileSize(localFileSize);
		}
		TVDownloadListener listener = new TVDownloadListener();
		listener.setmFileName(title);
		downloader.setDownloadListener(listener);
		DownloadUtil.listener = listener;
		downloader.setUrlString(tvurl);
		downloader.setTitle(title);
		downloader.setImageURL(imageurl);
		downloader.start();
		// Only a hint to the scheduler that other threads may run now; it does not wait for the
		// download.
		Thread.yield();
	}
}
