/*
 * Deletes the cached program-guide files on a worker thread that onCreate starts, then stops the
 * service. onStartCommand starts nothing, so a start request sent to the running service does not
 * repeat the cleanup.
 */
package com.elritia.mobiletv.serveice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elritia.mobiletv.common.DebugUtil;

import org.melvetor.danmaku.util.FileCacheUtil;

public class SyncProgramService extends Service {

	private Context mContext;
	private long mStartTime;
	private long mEndTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtil.debug("===========清理后台节目单===========");
		mStartTime = System.currentTimeMillis();
		mContext = getApplicationContext();
		new Thread(SyncData).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 重启Service
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收." + "[" + SyncProgramService.class.getSimpleName()
				+ "]");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mEndTime = System.currentTimeMillis();
		DebugUtil.debug("===========节目单清理结束，用时[" + (mEndTime - mStartTime)
				/ 1000 + "]秒[" + SyncProgramService.class.getSimpleName()
				+ "]===========");
	}

	// 开始清理
	Runnable SyncData = new Runnable() {

		@Override
		public void run() {
			// 清理节目表的缓存数据
			FileCacheUtil.getInstance().deleteProgramFile();

			// Stopping the service leads to onDestroy, which logs the whole seconds elapsed since
			// onCreate.
			mContext.stopService(new Intent("com.elritia.mobiletv.serveice.SyncProgramService").setPackage(mContext.getPackageName()));
		}

	};

}
