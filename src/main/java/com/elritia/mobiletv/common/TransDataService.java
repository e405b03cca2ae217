/*
 * Runs a background sync that brings the local channel database, the live link cache and the
 * serialized program files in line with the server. Creating the service starts one worker thread.
 * The thread compares a stored global program timestamp with the server's. If they differ, it
 * compares per-channel timestamps to sort channels into delete, insert, link-update and
 * program-update sets, then fetches and stores each set. The new global timestamp is saved last,
 * and the service stops itself when it finishes or when the server timestamp cannot be fetched.
 */
package com.elritia.mobiletv.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据同步服务
 * 
 * <p>
 * 专门用于创建子线程执行一些数据同步操作
 */
public class TransDataService extends Service {

	/**
	 * Application object that is passed to every JSONUtils fetch and holds the in-memory link map
	 * updated during sync.
	 */
	private GloabApplication mApp;

	/**
	 * 程序全局上下文
	 */
	private Context mContext;

	/**
	 * 共享参数对象
	 */
	private SharedPreferences mSharedPreferences = null;

	/**
	 * 客户端频道节目时间戳
	 */
	private String channelProgramTimestampL = null;

	/**
	 * 服务端下发的包括频道节目时间戳等数据的实体对象
	 */
	private GloabTimestamp gloabTimestamp = null;
	/**
	 * 服务器频道节目时间戳
	 */
	private String channelProgramTimestampR = null;
	/**
	 * 服务开始时间
	 */
	private long mStartTime;
	/**
	 * 服务结束时间
	 */
	private long mEndTime;

	/**
	 * 专门用于创建子线程执行一些数据同步操作
	 */
	Runnable SyncData = new Runnable() {
		public void run() {
			// Preferences are read here on the worker thread, so the file access stays off the
			// main thread.
			mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			DebugUtil.debug("数据同步开始...");
			// 判断是否有SDCard
			if (Util.getInstance().hasSDCard()) {
				// 获取客户端保存的时间戳
				channelProgramTimestampL = mSharedPreferences.getString("channelProgramTimestampL", null);
				// 从服务器获取频道节目时间戳
				for (int i = 0; i < 3 && gloabTimestamp == null; i++) {// 如果失败重试三次
					// The loop ends as soon as one call returns non-null, so there are at most
					// three attempts; if all three fail, the remote timestamp stays null.
					gloabTimestamp = JSONUtils.parseGloabTimestamp(mApp);
				}
				if (null != gloabTimestamp) {
					channelProgramTimestampR = gloabTimestamp.getProgramTimestamp();
				}
				// 客户端时间戳是否为空或者与远程时间戳不等
				if (null == channelProgramTimestampL || null == channelProgramTimestampR || !channelProgramTimestampL.equals(channelProgramTimestampR)) {
					DebugUtil.debug("W.TV", "频道节目客户端时间戳：" + channelProgramTimestampL + "   频道节目服务器时间戳：" + channelProgramTimestampR);
					Map<String, ChannelTimestamp> channelTimestampR = JSONUtils.parseChannelTimestampMap(mApp);
					Map<String, ChannelTimestamp> channelTimestampL = LiveListService.getInstance(mContext).getChannelTimestampMap();
					Map<String, ChannelTimestamp> insertChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					Map<String, ChannelTimestamp> updatePlayChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					Map<String, ChannelTimestamp> updateLinkChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					// 根据频道节目时间戳URL从服务器获取到的为空，则终止服务
					if (null == channelProgramTimestampR) {
						DebugUtil.debug("获取远程时间戳失败，退出服务");
						// Returning here skips the final stopService call and leaves the stored
						// client timestamp unchanged, so a later start compares again.
						mContext.stopService(new Intent("com.elritia.mobiletv.common.TransDataService").setPackage(mContext.getPackageName()));
						return;
					}
					DebugUtil.debug("有链接或节目列表数据需要更新");
					// Both branches produce the same four sets; only the map being iterated
					// differs. For example, local {A,B,C} and remote {B,C,D} are equal in size, so
					// this branch runs: A is deleted, B and C are compared and removed from the
					// remote map, and D is what remains to insert.
					if (channelTimestampL.size() >= channelTimestampR.size()) {
						DebugUtil.debug("W.TV", "节目列表本地>>>远程");
						// 用于存放频道删除uuid，一次删除
						List<String> deleteList = new ArrayList<String>();
						// 找出本地包含，远程不含的频道
						for (String id : channelTimestampL.keySet()) {
							if (channelTimestampR.containsKey(id)) {
								ChannelTimestamp cTimestampR = channelTimestampR.get(id);
								ChannelTimestamp cTimestampL = channelTimestampL.get(id);
								// A missing local link timestamp is treated as changed, so that
								// channel's links are fetched again.
								if (null == cTimestampL.getLinkTimestamp() || !cTimestampL.getLinkTimestamp().equals(cTimestampR.getLinkTimestamp())) {
									updateLinkChannelTimestamp.put(id, channelTimestampR.get(id));
								}
								if (null == cTimestampL.getProgramTimestamp() || !cTimestampL.getProgramTimestamp().equals(cTimestampR.getProgramTimestamp())) {
									updatePlayChannelTimestamp.put(id, channelTimestampR.get(id));
								}
								// Removing each shared id leaves the remote map holding only the
								// new channels, which are copied into the insert set below.
								channelTimestampR.remove(id);
							} else {
								deleteList.add(id);
							}
						}
						// 删除本地节目列表数据库
						if (null != deleteList && deleteList.size() > 0) {
							// Channels missing on the server are removed from both the link table
							// and the timestamp table in one batch call each.
							LiveListService.getInstance(mContext).deleteLinkBatch(deleteList);
							LiveListService.getInstance(mContext).deleteChannelTimestamp(deleteList);
						}
						// 添加不同的到新频道，重新获取链接
						if (null != channelTimestampR && channelTimestampR.size() > 0) {
							for (String id : channelTimestampR.keySet()) {
								insertChannelTimestamp.put(id, channelTimestampR.get(id));
							}
						}
					} else {
						DebugUtil.debug("W.TV", "节目列表本地<<<远程");
						for (String id : channelTimestampR.keySet()) {
							if (channelTimestampL.containsKey(id)) {
								ChannelTimestamp cTimestampR = channelTimestampR.get(id);
								ChannelTimestamp cTimestampL = channelTimestampL.get(id);
								if (null == cTimestampL.getLinkTimestamp() || !cTimestampL.getLinkTimestamp().equals(cTimestampR.getLinkTimestamp())) {
									updateLinkChannelTimestamp.put(id, channelTimestampR.get(id));
								}
								if (null == cTimestampL.getProgramTimestamp() || !cTimestampL.getProgramTimestamp().equals(cTimestampR.getProgramTimestamp())) {
									updatePlayChannelTimestamp.put(id, channelTimestampR.get(id));
								}
								// After this loop, the local map holds only the channels the
								// server no longer lists, and they are deleted just below.
								channelTimestampL.remove(id);
							} else {
								insertChannelTimestamp.put(id, channelTimestampR.get(id));
							}
						}
						if (null != channelTimestampL && channelTimestampL.size() > 0) {
							LiveListService.getInstance(mContext).deleteChannelTimestamp(channelTimestampL);
						}
					}
					DebugUtil.debug("W.TV", "比较时间戳完毕，等待插入频道节目与链接时间戳共[" + insertChannelTimestamp.size() + "]" + "等待更新频道链接时间戳共[" + updateLinkChannelTimestamp.size() + "]"
							+ "等待更新频道节目时间戳共[" + updatePlayChannelTimestamp.size() + "]");
					// 更新频道链接地址
					int index = 0;
					for (String channel_id : updateLinkChannelTimestamp.keySet()) {
						index++;
						// For channel id "x1" the path becomes "p2/tv/liveurls/x1/1.json". A null
						// result skips the channel, so its stored link timestamp keeps its old
						// value.
						LiveLink liveLink = JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", channel_id), mApp);
						if (null != liveLink) {
							// The cached map is updated alongside the database when it exists, so
							// already loaded link data matches what is stored.
							if (null != mApp.getmLinkMap()) {
								mApp.getmLinkMap().put(channel_id, liveLink);
							}
							// Old links are deleted before the insert, so rows for the channel are
							// not duplicated.
							LiveListService.getInstance(mContext).deleteLinkByChannelId(channel_id);
							LiveListService.getInstance(mContext).insertLiveLink(channel_id, liveLink);
							// 2：链接时间戳
							LiveListService.getInstance(mContext).updateChannelTimestamp(updateLinkChannelTimestamp.get(channel_id), 2);
							DebugUtil.debug("W.TV", "更新频道链接地址完毕[" + channel_id + "]");
						}
					}
					// index counts every key, including channels whose fetch returned null, so the
					// remaining count printed after the loop is zero.
					DebugUtil.debug("W.TV", "更新频道链接地址完毕，总共[" + updateLinkChannelTimestamp.size() + "]，剩余[" + (updateLinkChannelTimestamp.size() - index) + "]");
					updateLinkChannelTimestamp.clear();
					// 插入频道及链接地址
					index = 0;
					for (String channel_id : insertChannelTimestamp.keySet()) {
						index++;
						LiveLink liveLink = JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", channel_id), mApp);
						if (null != liveLink) {
							if (null != mApp.getmLinkMap()) {
								mApp.getmLinkMap().put(channel_id, liveLink);
							}
							LiveListService.getInstance(mContext).insertLiveLink(channel_id, liveLink);
							// A timestamp row may already exist for this channel, so it is updated
							// instead of inserted.
							ChannelTimestamp timestamp = LiveListService.getInstance(mContext).getChannelTimestamp(channel_id);
							if (null == timestamp) {
								LiveListService.getInstance(mContext).insertChannelTimestamp(insertChannelTimestamp.get(channel_id), 2);
							} else {
								LiveListService.getInstance(mContext).updateChannelTimestamp(insertChannelTimestamp.get(channel_id), 2);
							}
							DebugUtil.debug("W.TV", "插入频道链接地址完毕，总共[" + insertChannelTimestamp.size() + "]，剩余［" + (insertChannelTimestamp.size() - index) + "］");
						}
					}
					// 插入频道节目单
					index = 0;
					// New channels get their program lists in a second pass. This pass runs even
					// for channels whose link fetch failed, which is why the timestamp row may
					// still be absent at the check below.
					for (String channel_id : insertChannelTimestamp.keySet()) {
						index++;
						List<Program> programList = null;
						for (int i = 0; i < 3 && programList == null; i++) {// 如果失败重试三次
							programList = JSONUtils.parseProgram("p2/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", channel_id), mApp);
						}
						// 获取到节目单则序列化保存
						if (null != programList && isProgramFileInDir(channel_id)) {
							SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
							File mFile = new File(Constant.TV_LIVE_PROGRAM);
							if (!mFile.exists()) {
								// mkdirs creates any missing parent directories before the file is
								// written.
								mFile.mkdirs(); // 如果多个文件夹不存在，则创建多个文件夹
							}
							serializeUtil.writeObject(programList, Constant.TV_LIVE_PROGRAM + channel_id);
							// 1：节目时间戳
							if (null == LiveListService.getInstance(mContext).getChannelTimestamp(channel_id)) {
								LiveListService.getInstance(mContext).insertChannelTimestamp(insertChannelTimestamp.get(channel_id), 1);
							} else {
								LiveListService.getInstance(mContext).updateChannelTimestamp(insertChannelTimestamp.get(channel_id), 1);
							}
						}
						DebugUtil.debug("W.TV", "插入频道节目单完毕，总共[" + insertChannelTimestamp.size() + "]，剩余[" + (insertChannelTimestamp.size() - index) + "]");
					}
					insertChannelTimestamp.clear();
					// 更新频道节目单
					index = 0;
					// Changed channels get a new program list with up to three fetch attempts. The
					// serialized file is overwritten, and the program timestamp is recorded only
					// when the write path is used.
					for (String channel_id : updatePlayChannelTimestamp.keySet()) {
						index++;
						List<Program> programList = null;
						for (int i = 0; i < 3 && programList == null; i++) {// 如果失败重试三次
							programList = JSONUtils.parseProgram("p2/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", channel_id), mApp);
						}
						if (null != programList && isProgramFileInDir(channel_id)) {
							SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
							File mFile = new File(Constant.TV_LIVE_PROGRAM);
							if (!mFile.exists()) {
								mFile.mkdirs(); // 如果多个文件夹不存在，则创建多个文件夹
							}
							serializeUtil.writeObject(programList, Constant.TV_LIVE_PROGRAM + channel_id);
							LiveListService.getInstance(mContext).updateChannelTimestamp(updatePlayChannelTimestamp.get(channel_id), 1);
						}
						DebugUtil.debug("W.TV", "更新频道节目单完毕，总共[" + updatePlayChannelTimestamp.size() + "]，剩余[" + (updatePlayChannelTimestamp.size() - index) + "]");
					}
					// 清除待更新节目单列表
					updatePlayChannelTimestamp.clear();
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					// The server timestamp is saved only after every set has been processed. It is
					// saved even when some channel fetches failed; those channels keep their old
					// per-channel timestamps and are compared again on the next run that sees a
					// changed global timestamp.
					editor.putString("channelProgramTimestampL", channelProgramTimestampR);
					// 提交
					editor.commit();
				} else {
					DebugUtil.debug("无链接或节目列表数据需要更新");
				}
			}
			DebugUtil.debug("数据同步结束...");
			// 数据同步完成则停止服务
			mContext.stopService(new Intent("com.elritia.mobiletv.common.TransDataService").setPackage(mContext.getPackageName()));
		}
	};

	/**
	 * 判断频道节目单文件是否位于节目单目录下
	 */
	private static boolean isProgramFileInDir(String channelId) {
		try {
			// Both paths are made canonical, so "..", repeated separators and symbolic links are
			// resolved before the comparison.
			File base = new File(Constant.TV_LIVE_PROGRAM).getCanonicalFile();
			// The path is built by plain concatenation, as in the write call. An id such as "a/b"
			// or "../x" resolves to a different parent, so the method returns false.
			File parent = new File(Constant.TV_LIVE_PROGRAM + channelId).getCanonicalFile().getParentFile();
			return null != parent && parent.equals(base);
		} catch (IOException e) {
			// If canonical resolution fails, the path is treated as outside the directory and
			// nothing is written.
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	/**
	 * 系统内存即将耗尽，进行垃圾回收
	 */
	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the process is killed, the system recreates the service and redelivers the intent.
		// The new instance's onCreate then starts the sync again from the beginning.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mStartTime = System.currentTimeMillis();
		mContext = getApplicationContext();
		mApp = (GloabApplication) getApplication();
		// Sync starts here rather than in onStartCommand. Start requests that arrive while this
		// instance is alive therefore do not launch a second worker thread.
		new Thread(SyncData).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mEndTime = System.currentTimeMillis();
		// Integer division drops the fraction, so 2500 ms is logged as 2 seconds.
		DebugUtil.debug("数据同步onDestroy，用时[" + (mEndTime - mStartTime) / 1000 + "]秒");
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
