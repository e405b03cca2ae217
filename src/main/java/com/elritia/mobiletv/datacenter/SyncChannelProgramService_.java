/*
 * Keeps the local channel link and program-list data in step with a remote copy, driven by
 * timestamps. onCreate starts a worker thread that fetches the global stamp and compares its
 * program timestamp with the one held by the application object. When they differ, the thread
 * diffs per-channel stamps from the remote list against those in LiveListService and sorts
 * channels into inserts, link updates, program updates and deletions. It then downloads each
 * channel's link and program list, writing links to the database and in-memory map and program
 * lists to serialized files. Finally it records the new global stamp and stops the service, which
 * logs the elapsed time in onDestroy.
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
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务下载频道节目单数据
 */
public class SyncChannelProgramService_ extends Service {
	/**
	 * Both are set in onCreate before the worker thread starts, so the runnable can use them
	 * without null checks.
	 */
	private Context mContext;
	private GloabApplication mApp;

	/**
	 * Milliseconds, used only for the duration log; integer division there turns 2500 ms into 2
	 * seconds.
	 */
	private long mStartTime, mEndTime;

	/**
	 * Only the program timestamp of each global stamp is compared and saved here.
	 */
	private GloabTimestamp mLocalGTStamp, mRemoteGTStamp;

	Runnable SyncData = new Runnable() {

		@Override
		public void run() {
			// When this check fails, nothing is fetched and control falls straight to the
			// stopService call at the end.
			if (Util.getInstance().hasSDCard()) {// 如果有SDCard

				mLocalGTStamp = mApp.getmGTStamp();

				// 下载频道节目远程时间戳
				mRemoteGTStamp = JSONUtils.parseGloabTimestamp("p2/tv/global_update/:device.json".replace(":device", "1"), mApp);
				// A null remote stamp means the fetch or parse failed; the service is stopped here
				// because the return skips the final stopService.
				if (mRemoteGTStamp == null) {
					mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelProgramService"));
					return;
				}
				DebugUtil.debug("W.TV", "频道节目客户端时间戳：" + mLocalGTStamp.getProgramTimestamp() + "   频道节目服务器时间戳：" + mRemoteGTStamp.getProgramTimestamp());
				// An update runs when the local program stamp is null, or when a non-null remote
				// stamp differs from it; a null remote program stamp alone never triggers one.
				if (mLocalGTStamp.getProgramTimestamp() == null || (mRemoteGTStamp != null && mRemoteGTStamp.getProgramTimestamp() != null && !mLocalGTStamp.getProgramTimestamp().equals(mRemoteGTStamp.getProgramTimestamp()))) {

					// 本次更新有链接或节目列表数据需要更新
					Map<String, ChannelTimestamp> channelTimestampR = JSONUtils.parseChannelTimestampMap("p/tv/plays_liveurls_update/:device.json".replace(":device", "1"), mApp);

					Map<String, ChannelTimestamp> channelTimestampL = LiveListService.getInstance(mContext).getChannelTimestampMap();

					// Inserts hold channels present only remotely; the two update maps hold shared
					// channels whose link or program stamp differs, and one channel can sit in
					// both.
					Map<String, ChannelTimestamp> insertChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					Map<String, ChannelTimestamp> updatePlayChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					Map<String, ChannelTimestamp> updateLinkChannelTimestamp = new HashMap<String, ChannelTimestamp>();

					DebugUtil.debug("有链接或节目列表数据需要更新");

					// Both branches produce the same sets, walking one map and removing matched
					// keys from the other so leftovers show the differences; e.g. local {a,b,c}
					// and remote {b,c,d} take this branch, delete a, compare b and c, and insert
					// d.
					if (channelTimestampL.size() >= channelTimestampR.size()) {
						// 本地比远程多，需要删除的多
						DebugUtil.debug("W.TV", "节目列表本地>>>远程");
						List<String> deleteList = new ArrayList<String>();
						for (String key : channelTimestampL.keySet()) {
							if (channelTimestampR.containsKey(key)) {
								ChannelTimestamp timestampR = channelTimestampR.get(key);
								ChannelTimestamp timestampL = channelTimestampL.get(key);
								// 都有，则更新
								if (timestampL.getLinkTimestamp() == null || !timestampL.getLinkTimestamp().equals(timestampR.getLinkTimestamp())) {
									// 链接要更新
									updateLinkChannelTimestamp.put(key, channelTimestampR.get(key));
								}
								// A null local stamp always counts as changed, and because equals
								// is called on the local value, a null remote stamp against a
								// non-null local one also counts as changed.
								if (timestampL.getProgramTimestamp() == null || !timestampL.getProgramTimestamp().equals(timestampR.getProgramTimestamp())) {
									// 节目要更新
									updatePlayChannelTimestamp.put(key, channelTimestampR.get(key));
								}
								// Removing matched keys leaves channelTimestampR with only
								// remote-only channels, which become inserts below.
								channelTimestampR.remove(key);
							} else {
								// 本地多了，删除它
								deleteList.add(key);
							}
						}
						// A channel missing remotely loses both its link rows and its timestamp
						// row.
						if (deleteList != null && deleteList.size() > 0) {
							LiveListService.getInstance(mContext).deleteLinkBatch(deleteList);
							LiveListService.getInstance(mContext).deleteChannelTimestamp(deleteList);
						}

						if (channelTimestampR != null && channelTimestampR.size() > 0) {
							for (String channel_id : channelTimestampR.keySet()) {
								// 本地少了，是要增加的
								insertChannelTimestamp.put(channel_id, channelTimestampR.get(channel_id));
							}
						}
					} else {
						// 远程比本地多，是要插入的多
						DebugUtil.debug("W.TV", "节目列表本地<<<远程");
						for (String key : channelTimestampR.keySet()) {
							if (channelTimestampL.containsKey(key)) {
								ChannelTimestamp timestampR = channelTimestampR.get(key);
								ChannelTimestamp timestampL = channelTimestampL.get(key);
								// 都有，则更新
								if (timestampL.getLinkTimestamp() == null || !timestampL.getLinkTimestamp().equals(timestampR.getLinkTimestamp())) {
									// 链接要更新
									updateLinkChannelTimestamp.put(key, channelTimestampR.get(key));
								}
								if (timestampL.getProgramTimestamp() == null || !timestampL.getProgramTimestamp().equals(timestampR.getProgramTimestamp())) {
									// 节目要更新
									updatePlayChannelTimestamp.put(key, channelTimestampR.get(key));
								}
								// Removing matched keys leaves channelTimestampL with only
								// local-only channels, which are deleted below.
								channelTimestampL.remove(key);
							} else {
								// 本地少了，是要增加的
								insertChannelTimestamp.put(key, channelTimestampR.get(key));
							}
						}
						if (channelTimestampL != null && channelTimestampL.size() > 0) {
							LiveListService.getInstance(mContext).deleteLinkBatch(new ArrayList<String>(channelTimestampL.keySet()));
							// Here the deletion is passed the leftover map, whereas the other
							// branch passes a list of keys.
							LiveListService.getInstance(mContext).deleteChannelTimestamp(channelTimestampL);
						}
					}
					DebugUtil.debug("W.TV", "比较时间戳完毕，等待插入频道节目与链接时间戳共[" + insertChannelTimestamp.size() + "]等待更新频道链接时间戳共[" + updateLinkChannelTimestamp.size() + "]等待更新频道节目时间戳共["
							+ updatePlayChannelTimestamp.size() + "]");

					List<Program> programList = null;
					LiveLink liveLink = null;
					int updateLinkCounter = 0;
					// 循环接口返回结果，插入本地数据库
					for (String key : updateLinkChannelTimestamp.keySet()) {
						// The counter counts attempted channels, including failed downloads, so
						// the remaining figure is total minus attempted.
						updateLinkCounter += 1;
						liveLink = null;
						// 最多尝试三次下载链接
						for (int k = 0; k < 3 && liveLink == null; k++) {
							// Up to three attempts; the loop stops at the first non-null result.
							liveLink = JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", key), mApp);
						}
						// If all three attempts fail, the channel's stored link timestamp is left
						// unchanged.
						if (liveLink != null) {
							if (mApp.getmLinkMap() != null) {
								// 插入内存中的map
								mApp.getmLinkMap().put(key, liveLink);
							}
							// 插入链接到数据库
							LiveListService.getInstance(mContext).deleteLinkByChannelId(key);
							// The old rows for the channel are deleted just before, so this insert
							// replaces the links instead of adding to them.
							LiveListService.getInstance(mContext).insertLiveLink(key, liveLink);
							// 更新时间戳
							LiveListService.getInstance(mContext).updateChannelTimestamp(updateLinkChannelTimestamp.get(key), 2);
							DebugUtil.debug("W.TV", "更新频道链接地址完毕，总共[" + updateLinkChannelTimestamp.size() + "]，剩余[" + (updateLinkChannelTimestamp.size() - updateLinkCounter) + "]");
						}
					}
					DebugUtil.debug("W.TV", "更新频道链接地址完毕]");
					// Cleared once processed; it is not read again.
					updateLinkChannelTimestamp.clear();

					// 下载插入频道的链接地址与节目单
					int insertCounter = 0;
					// 循环接口返回结果，插入本地数据库
					for (String key : insertChannelTimestamp.keySet()) {
						insertCounter += 1;
						liveLink = null;
						for (int k = 0; k < 3 && liveLink == null; k++) {

							// Same three-attempt retry as for link updates.
							liveLink = JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", key), mApp);
						}
						// New channels get no delete first, since any rows they had were removed
						// or never existed.
						if (liveLink != null) {
							if (mApp.getmLinkMap() != null) {
								// 插入内存中的map
								mApp.getmLinkMap().put(key, liveLink);
							}
							// 插入链接到数据库
							LiveListService.getInstance(mContext).insertLiveLink(key, liveLink);
							// 更新时间戳
							ChannelTimestamp timestamp = LiveListService.getInstance(mContext).getChannelTimestamp(key);
							// Checking the database first means a new channel's timestamp row is
							// inserted once, then updated by later writes such as the program-list
							// loop below; argument 2 follows link writes and 1 follows
							// program-list writes.
							if (timestamp == null)
								LiveListService.getInstance(mContext).insertChannelTimestamp(insertChannelTimestamp.get(key), 2);
							else
								LiveListService.getInstance(mContext).updateChannelTimestamp(insertChannelTimestamp.get(key), 2);
							DebugUtil.debug("W.TV", "插入频道链接地址完毕，总共[" + insertChannelTimestamp.size() + "]，剩余［" + (insertChannelTimestamp.size() - insertCounter) + "］");
						}
					}
					DebugUtil.debug("W.TV", "插入频道链接地址完毕]");

					// 下载插入频道的链接地址与节目单
					insertCounter = 0;
					// 循环接口返回结果，插入本地数据库
					for (String key : insertChannelTimestamp.keySet()) {
						insertCounter += 1;
						// Program lists are fetched in a single attempt, unlike links.
						programList = JSONUtils.parseProgram("p2/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", key), mApp);
						if (programList != null) {
							SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
							// 创建节目单文件夹
							File file = new File(Constant.TV_LIVE_PROGRAM);
							// The folder is created on demand before the first file is written
							// into it.
							if (!file.exists()) {
								file.mkdirs();
							}
							// The file path is the folder constant with the channel id appended,
							// so each channel has one file that later writes overwrite.
							serializeUtil.writeObject(programList, Constant.TV_LIVE_PROGRAM + key);
							// 更新时间戳
							if (LiveListService.getInstance(mContext).getChannelTimestamp(key) == null)
								LiveListService.getInstance(mContext).insertChannelTimestamp(insertChannelTimestamp.get(key), 1);
							else
								LiveListService.getInstance(mContext).updateChannelTimestamp(insertChannelTimestamp.get(key), 1);
						}
						// Logged whether or not the download succeeded.
						DebugUtil.debug("W.TV", "插入频道节目单完毕，总共[" + insertChannelTimestamp.size() + "]，剩余[" + (insertChannelTimestamp.size() - insertCounter) + "]");
					}
					DebugUtil.debug("插入频道节目单完毕");
					insertChannelTimestamp.clear();

					// 下载更新时间戳中提示有变化的频道节目单
					int updatePlayCounter = 0;
					// These are existing channels whose program stamp changed; their files are
					// overwritten and stamps updated with type 1.
					for (String key : updatePlayChannelTimestamp.keySet()) {
						updatePlayCounter += 1;
						programList = JSONUtils.parseProgram("p2/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", key), mApp);
						if (programList != null) {
							SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
							// 创建节目单文件夹
							File file = new File(Constant.TV_LIVE_PROGRAM);
							if (!file.exists()) {
								file.mkdirs();
							}
							serializeUtil.writeObject(programList, Constant.TV_LIVE_PROGRAM + key);
							// 更新时间戳
							LiveListService.getInstance(mContext).updateChannelTimestamp(updatePlayChannelTimestamp.get(key), 1);
						}
						DebugUtil.debug("W.TV", "更新频道节目单完毕，总共[" + updatePlayChannelTimestamp.size() + "]，剩余[" + (updatePlayChannelTimestamp.size() - updatePlayCounter) + "]");
					}
					updatePlayChannelTimestamp.clear();
					DebugUtil.debug("更新频道节目单完毕");

					// 修改并保存全局时间戳
					mLocalGTStamp.setProgramTimestamp(mRemoteGTStamp.getProgramTimestamp());
					// 把全局应用对象里的时间戳更新
					mApp.setmGTStamp(mLocalGTStamp);

					// The global stamp is saved even if some channel downloads failed above, so
					// the next run compares against this value.
					saveGTStamp("plays_liveurls_updated", mRemoteGTStamp.getProgramTimestamp());

				} else {
					DebugUtil.debug("无链接或节目列表数据需要更新");
				}
			}
			// Reached after a finished sync, a skipped one, or a failed SD card check.
			mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelProgramService"));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtil.debug("===========频道节目单与节目源同步开始===========");
		mStartTime = System.currentTimeMillis(); // 获取开始时间
		mContext = getApplicationContext();
		// The cast requires the application class to be GloabApplication.
		mApp = (GloabApplication) getApplication();
		// 在后台线程同步频道节目数据
		new Thread(SyncData).start();
	}
	
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * The sync is launched from onCreate, not from here, so the intent's contents are not used.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被系统杀死后重启并重新投递Intent
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收.["+SyncChannelProgramService_.class.getSimpleName()+"]");
		// Only requests a collection; the worker thread keeps running.
		System.gc(); 
		super.onLowMemory();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mEndTime = System.currentTimeMillis(); // 获取结束时间
		DebugUtil.debug("===========频道节目单与节目源同步结束，用时["+(mEndTime - mStartTime) / 1000+"]秒["+SyncChannelProgramService_.class.getSimpleName()+"]===========");
	}
	
	protected void saveGTStamp(String name, String value) {
		// Preferences are stored in a private file named after the package; commit writes
		// synchronously, which here runs on the worker thread.
		SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

}
