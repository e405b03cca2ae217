/*
 * Refreshes the cached channel group tree when the server's group timestamp differs from the local
 * one. onCreate starts a background thread unless the shared GloabApplication already flags a
 * group sync as running. The thread sets that flag, fetches the global timestamp and rebuilds the
 * region groups and their children. It then puts a fixed favourites group first, stores the list
 * in the database and in the application, and records the new timestamp in memory and in
 * SharedPreferences. On both of its return paths the thread stops the service and clears the flag.
 */
package com.elritia.mobiletv.serveice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.List;

/**
 * 频道分组同步
 */
public class SyncChannelGroupService extends Service {
	private GloabApplication mApp;
	private Context mContext;
	private GloabTimestamp mLocalGTStamp;
	private GloabTimestamp mRemoteGTStamp;
	private long mStartTime, mEndTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtil.debug("===========频道分组同步服务开始===========" + SyncChannelProgramService.class.getSimpleName());
		mStartTime = System.currentTimeMillis();
		mContext = getApplicationContext();
		mApp = (GloabApplication) getApplication();
		// The in-progress flag is checked here but set by the thread itself at the top of run.
		if (!mApp.isSyncChannelGroup()) {
			new Thread(SyncData).start();
		} else {
			DebugUtil.debug("===========频道分组已经开始同步，不再重复启动===========");
		}
	}

	Runnable SyncData = new Runnable() {

		public void run() {
			// 设置同步状态
			mApp.setSyncChannelGroup(true);
			if (Util.hasSDCard()) {// 判断SD卡是否存在

				mLocalGTStamp = mApp.getmGTStamp();
				mRemoteGTStamp = JSONUtils.parseGloabTimestamp(mApp);
				// Without a remote timestamp nothing can be compared, so the run ends with the
				// cached groups and the local timestamp unchanged.
				if (mRemoteGTStamp == null) {
					mContext.stopService(new Intent("com.elritia.mobiletv.serveice.SyncChannelGroupService").setPackage(mContext.getPackageName()));
					// 设置同步状态
					mApp.setSyncChannelGroup(false);
					return;
				}

				// 频道分组缓存为空，或者本地与远程时间不一致，则更新
				if (mLocalGTStamp.getGroupChannelTimestamp() == null
						|| (mLocalGTStamp.getGroupChannelTimestamp() != null
								&& mRemoteGTStamp.getGroupChannelTimestamp() != null && !mLocalGTStamp
								.getGroupChannelTimestamp().equals(
										mRemoteGTStamp.getGroupChannelTimestamp()))) {

					if (mLocalGTStamp.getGroupChannelTimestamp() != null) {
						DebugUtil.debug("频道分组有变化，本地时间："
								+ mLocalGTStamp.getGroupChannelTimestamp()
								+ "======远程时间======="
								+ mRemoteGTStamp.getGroupChannelTimestamp());
					}

					List<ChannelGroup> channelGroupList = JSONUtils
							.parseChannelGroup("0", mApp); // 获取地区分组
					// Parent id "0" returns the top-level region groups; only those whose child
					// indicator equals 1 get a second request for their children, one request per
					// such group.
					for (ChannelGroup channelGroup : channelGroupList) {
						if (channelGroup.getChildIndicator() == 1) { // 该地区分组是否有子分组
							List<ChannelGroup> childList = JSONUtils
									.parseChannelGroup(channelGroup.getId(), mApp); // 该地区子分组
							channelGroup.setChildList(childList);
						}
					}

					// The favourites group has id "-1" under parent "0" and no children. It is
					// inserted at index 0, so it comes first in both the stored list and the
					// in-memory list.
					ChannelGroup myFavorChannelGroup = new ChannelGroup();
					myFavorChannelGroup.setName("我的频道");
					myFavorChannelGroup.setId("-1");
					myFavorChannelGroup.setParentId("0");
					myFavorChannelGroup.setChildIndicator(0);
					channelGroupList.add(0, myFavorChannelGroup);

					LiveListService.getInstance(mContext).insertChannelGroup(channelGroupList);
					mApp.setmChannelGroup(channelGroupList);

					// The local timestamp is advanced only after the groups are stored. The area
					// and top change flags are set so that code reading them can see the groups
					// changed.
					mLocalGTStamp.setGroupChannelTimestamp(mRemoteGTStamp.getGroupChannelTimestamp());
					mApp.setmGTStamp(mLocalGTStamp);
					mApp.setAreaGroupChange(true); // 地区分组已改变
					mApp.setTopGroupChange(true); // 顶部分组已改变

					// Saving the same timestamp under group_channels_updated keeps it across a
					// restart of the process.
					saveGTStamp("group_channels_updated", mRemoteGTStamp.getGroupChannelTimestamp());
				}

			}
			mContext.stopService(new Intent("com.elritia.mobiletv.serveice.SyncChannelGroupService").setPackage(mContext.getPackageName()));
			// 设置同步状态
			mApp.setSyncChannelGroup(false);
		}
	};

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last
		// intent if the process is killed while the service is still started; the sync thread
		// itself is launched from onCreate, not here.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收." + "["+ SyncChannelProgramService.class.getSimpleName() + "]");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mEndTime = System.currentTimeMillis();
		// Integer division drops the remainder, so elapsed time is logged in whole seconds, e.g.
		// 2500 ms logs 2.
		DebugUtil.debug("===========频道分组同步服务结束，用时[" + (mEndTime - mStartTime) / 1000 + "]秒"
				+ "[" + SyncChannelProgramService.class.getSimpleName() + "]===========");
	}

	// 将服务器返回的时间戳保存到本地xml文件
	protected void saveGTStamp(String name, String value) {
		// The preferences file is named after the package and opened in private mode. commit
		// writes synchronously, which is acceptable because the only caller shown runs on the sync
		// thread.
		SharedPreferences share = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(name, value);
		editor.commit();
	}
}
