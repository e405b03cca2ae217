/*
 * Keeps the locally stored TV programme schedules in step with the server as a one-shot background
 * job. Creating the service starts a worker thread, which compares the global programme timestamp
 * held by the application with the one fetched from the server. If they differ, it diffs
 * per-channel timestamps from the server against those in the local database. It then deletes
 * channels the server no longer lists, downloads and serializes schedules for new or changed
 * channels, and stores their stamps. The global stamp is committed only when every download
 * succeeded, and the service then stops itself.
 */
package com.elritia.mobiletv.datacenter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.SerializeUtil;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步服务 - 频道节目表与节目源同步
 */
public class SyncChannelProgramService extends Service {

	private Context mContext;
	private GloabApplication mApp;
	/**
	 * Global stamps held by the application object; read at the start of the sync and written back
	 * only after a fully successful run.
	 */
	private GloabTimestamp mLocalGTStamp;
	private GloabTimestamp mRemoteGTStamp;
	/**
	 * Set in onCreate and read in onDestroy to log how long the whole sync took.
	 */
	private long mStartTime;
	private long mEndTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		DebugUtil.debug("===========频道节目单与节目源同步开始===========");
		mStartTime = System.currentTimeMillis();

		mContext = getApplicationContext();
		mApp = (GloabApplication) getApplication();

		// The sync runs only from onCreate, so one thread runs per service instance, and network
		// and disk work stays off the main thread.
		new Thread(SyncData).start();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts no work; repeated startService calls while an instance is alive do not launch a
		// second sync.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收.["
				+ SyncChannelProgramService.class.getSimpleName() + "]");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Integer division truncates, so a run of 2500 ms is logged as 2 seconds.
		mEndTime = System.currentTimeMillis();

		DebugUtil.debug("===========频道节目单与节目源同步结束，用时["
				+ (mEndTime - mStartTime) / 1000 + "]秒["
				+ SyncChannelProgramService.class.getSimpleName() + "]===========");
	}

	// ================================================================================

	/**
	 * 同步线程
	 */
	Runnable SyncData = new Runnable() {

		@Override
		public void run() {		
			if (Util.getInstance().hasSDCard()) {
				
				mLocalGTStamp = mApp.getmGTStamp();
				// The ":device" placeholder is replaced with "1" before the request path is passed
				// to the parser.
				mRemoteGTStamp = JSONUtils.parseGloabTimestamp("p2/tv/global_update/:device.json".replace(":device", "1"), mApp);

				// A failed or empty global fetch ends the run here, and the service is
				// stopped from this path as well.
				if (mRemoteGTStamp == null) {
					mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelProgramService"));
					return;
				} 
				
				DebugUtil.debug("W.TV", "频道节目客户端时间戳："+ mLocalGTStamp.getProgramTimestamp()
											+ "   频道节目服务器时间戳：" + mRemoteGTStamp.getProgramTimestamp());

				// Sync is needed when there is no local stamp yet, or the server has a stamp that
				// differs. For example, local "A" and remote "B" sync, while local "A" with a null
				// remote stamp skips.
				if (mLocalGTStamp.getProgramTimestamp() == null || (
																	(mRemoteGTStamp != null && mRemoteGTStamp.getProgramTimestamp() != null) 
																	&& !mLocalGTStamp.getProgramTimestamp().equals(mRemoteGTStamp.getProgramTimestamp()))
															) {

					// ################################################################# 比较时间戳
					Map<String, ChannelTimestamp> remoteMap = JSONUtils.parseChannelTimestampMap(
																															"p/tv/plays_liveurls_update/:device.json".replace(":device", "1")
																													, mApp);

					// Current per-channel stamps from the local database, keyed by channel id.
					Map<String, ChannelTimestamp> localMap = LiveListService.getInstance(mContext).getChannelTimestampMap();

					// 1、比较远程和本地时间戳数量，然后选择循环方向
					// 2、记录需要插入和更新的频道id
					// 3、根据记录的id从服务器获取节目单并序列化保存
					// 4、最后提交总时间戳

					Map<String, ChannelTimestamp> insertChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					Map<String, ChannelTimestamp> updatePlayChannelTimestamp = new HashMap<String, ChannelTimestamp>();

					DebugUtil.debug("有链接或节目列表数据需要更新");

					// Iterates the larger or equal map. For example, local {a,b,c} and remote
					// {b,c,d} take this branch: a is deleted, b and c are compared and removed
					// from remoteMap, and d is left over for insertion.
					if (localMap.size() >= remoteMap.size()) {
						DebugUtil.debug("W.TV", "节目列表本地>>>远程");

						List<String> deleteList = new ArrayList<String>();
						for (String localKey : localMap.keySet()) {
							if (remoteMap.containsKey(localKey)) {
								// 如果存在，则获取时间戳比较
								ChannelTimestamp remoteGloabTimestamp = remoteMap.get(localKey);
								ChannelTimestamp localGloabTimestamp = localMap.get(localKey);

								// A channel with no local programme stamp is always treated as
								// changed; otherwise any difference from the server stamp queues
								// it for update.
								if (localGloabTimestamp.getProgramTimestamp() == null
										|| !localGloabTimestamp
												.getProgramTimestamp().equals(
														remoteGloabTimestamp
																.getProgramTimestamp())) {
									// 时间戳发生变化的频道，等待下面的更新节目操作
									updatePlayChannelTimestamp.put(localKey, remoteMap.get(localKey));									
								}
								
								// 从服务器列表中移除本地已有的，余下的即为需要插入的
								remoteMap.remove(localKey);

							} else {
								// Stale channels lose both their links and their stored stamps.
								deleteList.add(localKey);
							}
						}

						// 清理多余的链接
						if (deleteList != null && deleteList.size() > 0) {
							// Channels the server no longer lists lose both their links and their
							// stored timestamps.
							LiveListService.getInstance(mContext).deleteLinkBatch(deleteList);
							LiveListService.getInstance(mContext).deleteChannelTimestamp(deleteList);
						}

						// 插入余下的列表
						if (remoteMap != null && remoteMap.size() > 0) {
							for (String remoteKey : remoteMap.keySet()) {
								// Whatever remains in remoteMap after matched keys were removed is
								// new to this device.
								insertChannelTimestamp.put(remoteKey, remoteMap.get(remoteKey));
							}
						}

					} else {
						DebugUtil.debug("W.TV", "节目列表本地<<<远程");

						// Mirror of the branch above with the server map driving the loop; matched
						// keys are removed from localMap, so its leftovers are the channels to
						// delete.
						for (String remoteKey : remoteMap.keySet()) {
							if (localMap.containsKey(remoteKey)) {
								// 如果存在，则获取时间戳比较
								ChannelTimestamp remoteGloabTimestamp = remoteMap.get(remoteKey);
								ChannelTimestamp localGloabTimestamp = localMap.get(remoteKey);

								if (localGloabTimestamp.getProgramTimestamp() == null
										|| !localGloabTimestamp
												.getProgramTimestamp().equals(
														remoteGloabTimestamp
																.getProgramTimestamp())) {
									// 时间戳发生变化的频道，等待下面的更新节目操作
									updatePlayChannelTimestamp.put(remoteKey, remoteMap.get(remoteKey));
								}

								// 从本地列表中移除服务器已有的，余下的即为需要删除的
								localMap.remove(remoteKey);

							} else {
								// Channel ids present only on the server are queued for a first
								// download.
								insertChannelTimestamp.put(remoteKey, remoteMap.get(remoteKey));
							}
						}						

						// 清理多余的时间戳
						if (localMap != null && localMap.size() > 0) {
							LiveListService.getInstance(mContext).deleteLinkBatch(new ArrayList<String>(localMap.keySet()));
							LiveListService.getInstance(mContext).deleteChannelTimestamp(localMap);
						}
					}

					DebugUtil.debug("W.TV", "比较时间戳完毕，等待插入频道节目时间戳共["
							+ insertChannelTimestamp.size() + "]"
							+ "等待更新频道节目时间戳共["
							+ updatePlayChannelTimestamp.size() + "]");

					// ################################################################# 插入无的频道节目表
					boolean allFetched = true;
					// Counts processed channels so the log can show how many remain.
					int i = 0;
					for (String insert_channel_id : insertChannelTimestamp.keySet()) {
						++i;
						// Both placeholders in the path are filled before fetching this channel's
						// schedule; a null result means the fetch or parse failed.
						List<Program> dataList = JSONUtils.parseProgram("p2/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", insert_channel_id), mApp);
						if (dataList != null) {
							SerializeUtil<List<Program>> mSerialize = new SerializeUtil<List<Program>>();
							File file = new File(Constant.TV_LIVE_PROGRAM);
							if (!file.exists()) {
								// The schedule directory is created on first use so the write
								// below has a place to go.
								file.mkdirs();
							}
							
							// 序列化
							mSerialize.writeObject(dataList, Constant.TV_LIVE_PROGRAM + insert_channel_id);

							// 同时更改时间戳
							if (LiveListService.getInstance(mContext).getChannelTimestamp(insert_channel_id) == null) {
								// A row may already exist for this id, so the code checks and then
								// either inserts or updates the stored stamp.
								LiveListService.getInstance(mContext).insertChannelTimestamp(insertChannelTimestamp.get(insert_channel_id), 1);
							} else {
								LiveListService.getInstance(mContext).updateChannelTimestamp(insertChannelTimestamp.get(insert_channel_id), 1);
							}
						}
							
						if (dataList == null) {
							// One failed channel keeps the global stamp from being committed. The
							// channel's stamp is not stored either, so the next run queues it
							// again.
							allFetched = false;
						}
						DebugUtil.debug("W.TV", "插入频道节目单完毕，总共["+ insertChannelTimestamp.size() + "]"+"，剩余["+ (insertChannelTimestamp.size() - i) + "]");
					}
					DebugUtil.debug("插入频道节目单完毕");
					
					// 清空内存
					insertChannelTimestamp.clear();

					// ################################################################# 更新频道节目表
					int j = 0;
					// Channels whose stamp changed get their serialized schedule overwritten,
					// keyed by channel id.
					for (String update_channel_id : updatePlayChannelTimestamp.keySet()) {
						++j;
						List<Program> dataList = JSONUtils.parseProgram("p2/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", update_channel_id), mApp);
						if (dataList != null) {
							SerializeUtil<List<Program>> mSerialize = new SerializeUtil<List<Program>>();
							File file = new File(Constant.TV_LIVE_PROGRAM);
							if (!file.exists()) {
								file.mkdirs();
							}
							
							// 序列化
							mSerialize.writeObject(dataList, Constant.TV_LIVE_PROGRAM + update_channel_id);

							// The stamp is stored only after the file is written, so a failed
							// download leaves the old stamp and the channel is retried next run.
							LiveListService.getInstance(mContext).updateChannelTimestamp(updatePlayChannelTimestamp.get(update_channel_id), 1);
						}
						
						if (dataList == null) {
							allFetched = false;
						}
						DebugUtil.debug("W.TV", "更新频道节目单完毕，总共["
										+ updatePlayChannelTimestamp.size()
										+ "]"
										+"，剩余["
										+ (updatePlayChannelTimestamp.size() - j) + "]");					
					}
					
					// 清空内存
					updatePlayChannelTimestamp.clear();

					DebugUtil.debug("更新频道节目单完毕");

					// #################################################################提交本次更新的总时间戳
					if (allFetched) {
						// Committing the global stamp makes later runs skip the per-channel diff
						// until the server stamp changes again.
						mLocalGTStamp.setProgramTimestamp(mRemoteGTStamp.getProgramTimestamp());
						mApp.setmGTStamp(mLocalGTStamp);

						// Also persisted under a fixed preference key so the value outlasts the
						// process.
						saveGTStamp("plays_liveurls_updated", mRemoteGTStamp.getProgramTimestamp());
					}
				} else {
					DebugUtil.debug("无链接或节目列表数据需要更新");
				}
			} 
			
			// 完事后停止本service
			mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelProgramService"));
		}
	};
	
	protected void saveGTStamp(String key, String value) {
		// Preferences file named after the package; mode 0 is private to the app.
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), 0);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, which is acceptable because this runs on the sync thread.
		editor.commit();
	}
}
