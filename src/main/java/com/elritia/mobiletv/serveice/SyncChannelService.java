/*
 * Brings the locally stored live channel groups into line with the server by comparing each
 * group's update timestamp. onCreate starts a worker thread if the application's sync flag is
 * clear. The runnable sets that flag and reads local stamps from LiveListService and remote stamps
 * through JSONUtils. It then sorts groups into changed ones (new, or with a different timestamp)
 * and stale ones (present only locally). Changed groups get their channels, timestamp and
 * in-memory entry replaced, and stale groups are deleted from the database and memory. On every
 * exit path the runnable clears the flag and stops the service.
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
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.GroupChannelTimestamp;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述: 频道数据库中数据同步(获取直播分组时间戳，与本地时间戳比对，发现有变化的分组，下载对应的频道数据)
 */
public class SyncChannelService extends Service {

	private Context mContext;
	private GloabApplication mApp;
	private long mStartTime;
	private long mEndTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtil.debug("===========分组频道服务同步开始===========");
		mStartTime = System.currentTimeMillis();
		mContext = getApplicationContext();
		mApp = (GloabApplication) this.getApplication();
		// The runnable sets this flag when it begins and clears it on both exit paths, so while it
		// is set, creating the service again starts no second sync.
		if (!mApp.isSyncChannel()) {
			new Thread(SyncData).start();
		}
	}
	
	@Deprecated
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 重启Service
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收." + "["
				+ SyncChannelProgramService.class.getSimpleName() + "]");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mEndTime = System.currentTimeMillis();
		DebugUtil.debug("===========分组频道服务同步结束，用时[" + (mEndTime - mStartTime) / 1000
				+ "]秒[" + SyncChannelProgramService.class.getSimpleName() + "]===========");
	}

	// 开始同步
	Runnable SyncData = new Runnable() {

		@Override
		public void run() {
			mApp.setSyncChannel(true);

			// 本地时间戳
			Map<String, GroupChannelTimestamp> localChannelStampMap = LiveListService
					.getInstance(mContext).loadChannelGroupStamp();
			// 远程时间戳
			String requestGTS_Url = "p2/tv/groups_update/:device.json?client_version=android_wtv_5.2.2"
					.replace(":device", "1");
			// A null or empty result counts as a failed read and takes the branch that changes
			// nothing locally.
			Map<String, GroupChannelTimestamp> remoteChannelStampMap = JSONUtils
					.parseGroupChannelTimestampMap(requestGTS_Url, mApp);
			// 发生改变的分组
			Map<String, GroupChannelTimestamp> changedChannelStampMap = new HashMap<String, GroupChannelTimestamp>();

			if (null != remoteChannelStampMap
					&& remoteChannelStampMap.size() > 0) {
				DebugUtil.debug("sync_channel", "远程频道分组时间戳大小："
						+ remoteChannelStampMap.size());
				// 遍历对比时间戳，得到变化的分组ID
				String groupID = "";
				GroupChannelTimestamp localChannelStamp = null;
				GroupChannelTimestamp remoteChannelStamp = null;

				Iterator<String> it = remoteChannelStampMap.keySet().iterator();

				while (it.hasNext()) {
					groupID = it.next();
					localChannelStamp = localChannelStampMap.get(groupID);
					remoteChannelStamp = remoteChannelStampMap.get(groupID);

					// A group whose timestamp matches is dropped from the local map, so it counts
					// as neither changed nor stale. For example, local {A:1, B:2, C:3} and remote
					// {A:1, B:5, D:7} give changed {B, D} and leave {C} in the local map as stale.
					if (localChannelStampMap.containsKey(groupID)
							&& localChannelStamp.getChannels_updated().equals(
									remoteChannelStamp.getChannels_updated())) {
						DebugUtil.debug("sync_channel", "本地时间戳["
								+ localChannelStamp.getChannels_updated()
								+ "]远程时间戳["
								+ remoteChannelStamp.getChannels_updated()
								+ "]");
						localChannelStampMap.remove(groupID);
						continue;
					}

					if (!localChannelStampMap.containsKey(groupID)) {
						DebugUtil.debug("sync_channel", "本地无数据，组ID["
								+ groupID + "]远程时间戳"
								+ remoteChannelStamp.getChannels_updated());
					} else if (!localChannelStamp
							.getChannels_updated()
							.equals(remoteChannelStamp
									.getChannels_updated())) {
						DebugUtil.error("sync_channel", "时间戳变化的分组["
								+ groupID + "]本地时间戳["
								+ localChannelStamp.getChannels_updated()
								+ "]远程时间戳["
								+ remoteChannelStamp.getChannels_updated()
								+ "]");
					} else {
						DebugUtil.debug("sync_channel", "问题组ID[" + groupID
								+ "]");
					}

					// The remote stamp is kept here and written to the database only after that
					// group's channels are stored.
					changedChannelStampMap.put(groupID,
							remoteChannelStampMap.get(groupID));

					// 远程里有的组从本地集合中移除，剩下的即为失效的分组
					localChannelStampMap.remove(groupID);
				}

				DebugUtil.debug("sync_channel",
						"时间戳变化的频道分组数量：" + changedChannelStampMap.size());
				// 重新获取变化分组中的频道数据
				it = changedChannelStampMap.keySet().iterator();
				while (it.hasNext()) {
					groupID = it.next();

					List<Channel> channels = JSONUtils.parseChannelList(
							groupID, mApp);
					// An empty list leaves the group and its old timestamp as they are, so the group is
					// compared and fetched again on the next sync.
					if (channels == null || channels.isEmpty()) {
						continue;
					}

					// 先删除，再新增
					LiveListService.getInstance(mContext)
							.deleteChannelByGroupID(groupID);
					// Old rows for the group are deleted before the new list is inserted, so
					// channels no longer in the group do not remain.
					LiveListService.getInstance(mContext).insertChannelList(
							channels);
					// 入库
					LiveListService.getInstance(mContext)
							.insertGroupChannelTimestamp(
									changedChannelStampMap.get(groupID));
					// 修改内存
					mApp.getChannelMap().put(groupID, channels);
					// The group ID is used as both key and value in the application's
					// changed-group map.
					mApp.getGroupChannelChangedMap().put(groupID, groupID);
				}

				DebugUtil.debug("sync_channel", "==============开始删除失效的数据==============");
				// 删掉失效的分组下的频道
				it = localChannelStampMap.keySet().iterator();
				// By this point the local map holds only groups absent from the remote response.
				while (it.hasNext()) {
					groupID = it.next();

					LiveListService.getInstance(mContext)
							.deleteChannelByGroupID(groupID);
					// 修改内存
					mApp.getChannelMap().remove(groupID);
				}
				// 删除失效分组的时间戳
				LiveListService.getInstance(mContext).deleteGroupChannelTimestamp(
						localChannelStampMap);

				DebugUtil.debug("sync_channel", "==============结束删除失效的数据==============");
			} else {
				// Nothing local has been touched on this path; clearing the flag lets a later
				// creation of the service try again.
				DebugUtil.debug("sync_channel", "远程频道分组时间戳读取失败，退出同步");
				mApp.setSyncChannel(false);
				// The intent is limited to this app's package, so the stop request resolves only
				// to this app's own component.
				mContext.stopService(new Intent("com.elritia.mobiletv.serveice.SyncChannelService").setPackage(mContext.getPackageName()));
				return;
			}

			DebugUtil.debug("sync_channel", "直播频道同步结束["
					+ SyncChannelService.class.getSimpleName() + "]");
			mApp.setSyncChannel(false);
			mContext.stopService(new Intent("com.elritia.mobiletv.serveice.SyncChannelService").setPackage(mContext.getPackageName()));
		}

	};

	/**
	 * 保存时间戳KEY
	 */
	protected void saveGTStamp(String name, String value) {

		// The preferences file is named after the package, and commit writes the value
		// synchronously before returning.
		SharedPreferences prefs = mContext.getSharedPreferences(
				mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(name, value);
		editor.commit();
	}

}
