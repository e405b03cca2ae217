/*
 * Brings each channel's cached program schedule in line with the server when the global program
 * timestamp changes. onCreate starts a background thread. The thread compares the remote
 * per-channel timestamps with the local table and sorts channels into insert, update and delete
 * sets. It deletes links and timestamps of channels missing remotely. Then, for each inserted or
 * updated channel, it downloads today's program list, serializes it to a file under the program
 * directory and stores that channel's timestamp. The global program timestamp is advanced and
 * saved only if every download returned a list, and the thread stops the service when it finishes.
 */
package com.elritia.mobiletv.serveice;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.util.TimeFormat;

/**
 * 频道节目单、节目源同步
 */
public class SyncChannelProgramService extends Service {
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
		DebugUtil.debug("===========频道节目单与节目源同步开始===========");
		mStartTime = System.currentTimeMillis();
		mContext = getApplicationContext();
		mApp = (GloabApplication) getApplication();
		// No in-progress flag is checked here, so each creation of the service starts a new sync
		// thread.
		new Thread(SyncData).start();
		
	}

	Runnable SyncData = new Runnable() {

		public void run() {
			if (Util.hasSDCard()) {// 判断SD卡是否存在

				mLocalGTStamp = mApp.getmGTStamp();
				mRemoteGTStamp = JSONUtils.parseGloabTimestamp(mApp);
				// Without a remote timestamp the run ends with all local program data left as it
				// is.
				if (mRemoteGTStamp == null) {
					// The service is stopped before returning.
					mContext.stopService(new Intent("com.elritia.mobiletv.serveice.SyncChannelProgramService").setPackage(mContext.getPackageName()));
					return;
				} else {
					DebugUtil.debug("W.TV", "频道节目客户端时间戳："+mLocalGTStamp.getProgramTimestamp() + "   频道节目服务器时间戳：" + mRemoteGTStamp.getProgramTimestamp());
				}

				// 频道源缓存为空，或者本地与远程时间不一致，则更新
				if (mLocalGTStamp.getProgramTimestamp() == null
						|| (mRemoteGTStamp != null
								&& mRemoteGTStamp.getProgramTimestamp() != null && !mLocalGTStamp
								.getProgramTimestamp().equals(
										mRemoteGTStamp.getProgramTimestamp()))) {

					Map<String, ChannelTimestamp> channelTimestampR = JSONUtils.parseChannelTimestampMap(mApp);//获取远程节目单key,value
					Map<String, ChannelTimestamp> channelTimestampL = LiveListService.getInstance(mContext).getChannelTimestampMap();//本地
					Map<String, ChannelTimestamp> insertChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					Map<String, ChannelTimestamp> updatePlayChannelTimestamp = new HashMap<String, ChannelTimestamp>();
					DebugUtil.debug("有链接或节目列表数据需要更新");
					// Each branch loops over the larger map, and both give the same outcome. A
					// channel in both maps is updated when its local program timestamp is null or
					// differs, a remote-only channel is inserted, and a local-only channel is
					// deleted. Example: local {a,b,c} and remote {b,c,d} with only c changed. The
					// sizes are equal, so this branch runs: a goes to deleteList, b is dropped
					// from the remote map untouched, c goes to update, and d is left in the remote
					// map to be inserted.
					if (channelTimestampL.size() >= channelTimestampR.size()) {
						DebugUtil.debug("W.TV", "节目列表本地>>>远程");
						String key, channel_id;
						List<String> deleteList = new ArrayList<String>();
						for (Iterator<String> itM = channelTimestampL.keySet().iterator(); itM.hasNext();) {
							key = itM.next();// channel_id
							if (channelTimestampR.containsKey(key)) {
								ChannelTimestamp timestampR = channelTimestampR.get(key);//远程
								ChannelTimestamp timestampL = channelTimestampL.get(key);//本地
								if (timestampL.getProgramTimestamp() == null || // 频道节目为空
										(!timestampL.getProgramTimestamp().equals(timestampR.getProgramTimestamp()))) { // 频道节目不一致
									updatePlayChannelTimestamp.put(key, channelTimestampR.get(key));
								} 
								// Removing each matched key from the remote map leaves exactly the
								// remote-only channels for the insert step below. This changes the
								// map returned by parseChannelTimestampMap.
								channelTimestampR.remove(key);
							} else {
								deleteList.add(key);
							}
						}
						// Both branches delete the links and timestamps of channels gone from the
						// server.
						if (deleteList != null && deleteList.size() > 0) {// 删除本地存在而远程不存在的链接
							LiveListService.getInstance(mContext).deleteLinkBatch(deleteList);
							LiveListService.getInstance(mContext).deleteChannelTimestamp(deleteList);//批量删除时间戳
						}
						if (channelTimestampR != null && channelTimestampR.size() > 0) { // 远程剩余的频道需要插入
							for (Iterator<String> itk = channelTimestampR.keySet().iterator(); itk.hasNext();) {
								channel_id = itk.next();
								insertChannelTimestamp.put(channel_id,channelTimestampR.get(channel_id));
							}
						}

					} else {
						DebugUtil.debug("W.TV", "节目列表本地<<<远程");
						String key;
						// Here the remote map drives the loop and the local map is trimmed
						// instead, so inserts are collected inside the loop rather than from
						// leftovers afterwards.
						for (Iterator<String> itR = channelTimestampR.keySet().iterator(); itR.hasNext();) {
							key = itR.next();// channel_id
							if (channelTimestampL.containsKey(key)) {
								ChannelTimestamp timestampR = channelTimestampR .get(key);
								ChannelTimestamp timestampL = channelTimestampL .get(key);
								if (timestampL.getProgramTimestamp() == null || // 频道节目为空
										(!timestampL.getProgramTimestamp().equals(timestampR.getProgramTimestamp()))) { // 频道节目不同
									updatePlayChannelTimestamp.put(key,
											channelTimestampR.get(key));
								} 	
								// 远程也存在的频道从本地集合移除，剩下的将被删除
								channelTimestampL.remove(key);
							} else {
								insertChannelTimestamp.put(key,
										channelTimestampR.get(key));
							}
						}
						if (channelTimestampL != null && channelTimestampL.size() > 0) { // 删除远程已不存在的频道时间戳
							LiveListService.getInstance(mContext).deleteLinkBatch(new ArrayList<String>(channelTimestampL.keySet()));
							LiveListService.getInstance(mContext).deleteChannelTimestamp(channelTimestampL);
						}
					}

					DebugUtil.debug("W.TV", "比较时间戳完毕，等待插入频道节目时间戳共["
							+ insertChannelTimestamp.size()
							+ "]等待更新频道节目时间戳共["
							+ updatePlayChannelTimestamp.size()
							+ "]");

					String key;
					DebugUtil.debug("W.TV", "插入频道链接地址完毕]");

					File directory = new File(Constant.TV_LIVE_PROGRAM); // 删除原节目单目录
					if (directory.exists()) {
						directory.delete();
					}
					// allFetched turns false as soon as any channel's download returns null. That
					// channel's file and timestamp row are left unchanged, and the loop goes on
					// with the remaining channels.
					boolean allFetched = true;
					int temp = 0;
					// 插入数据
					for (Iterator<String> it = insertChannelTimestamp.keySet().iterator(); it.hasNext();) {
						key = it.next();
						temp = temp + 1;
						// Start and end date are both TimeFormat.forMatDate(), so one day's
						// schedule is fetched. The same date string names the subdirectory, giving
						// files at TV_LIVE_PROGRAM + date + "/" + channel id.
						List<Program> programList = JSONUtils.getDatesProgramList(key,TimeFormat.forMatDate(),TimeFormat.forMatDate(),   mApp);
						if (programList != null) {
							SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
							File dir = new File(Constant.TV_LIVE_PROGRAM + TimeFormat.forMatDate());
							if (!dir.exists()) {
								// mkdirs also creates the parent program directory, which may have
								// just been removed above.
								dir.mkdirs();
							}
							serializeUtil.writeObject(programList,Constant.TV_LIVE_PROGRAM + TimeFormat.forMatDate() + "/" + key);
							
							// The row is inserted when getChannelTimestamp finds none and updated
							// otherwise, so this step does not depend on the row being absent.
							if (LiveListService.getInstance(mContext).getChannelTimestamp(key) == null) {// 插入频道节目单时间戳
								LiveListService.getInstance(mContext).insertChannelTimestamp(insertChannelTimestamp.get(key), 1);
							} else {
								LiveListService.getInstance(mContext).updateChannelTimestamp(insertChannelTimestamp.get(key), 1);// 更新频道节目单时间戳
							}
						} else {
							allFetched = false;
						}
						// temp counts channels handled so far, so the remaining figure is total
						// minus handled; e.g. with 5 channels, the second logs 3 remaining.
						DebugUtil.debug("W.TV","插入频道节目单完毕，总共[" + insertChannelTimestamp.size() + "]，剩余["+ (insertChannelTimestamp.size() - temp) + "]");
					}
					DebugUtil.debug("插入频道节目单完毕");
					insertChannelTimestamp.clear();

					temp = 0;
					// 更新数据
					for (Iterator<String> it = updatePlayChannelTimestamp.keySet().iterator(); it.hasNext();) {
						key = it.next();
						temp = temp + 1;
						List<Program> programList = JSONUtils.getDatesProgramList(key, TimeFormat.forMatDate(), TimeFormat.forMatDate(), mApp);
						if (programList != null) {
							SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
							File dir = new File(Constant.TV_LIVE_PROGRAM	+ TimeFormat.forMatDate());
							if (!dir.exists()) {
								dir.mkdirs();
							}
							serializeUtil.writeObject(programList,Constant.TV_LIVE_PROGRAM	+ TimeFormat.forMatDate() + "/" + key);
							// Every key in the update set came from the local timestamp map, so
							// only an update is issued here.
							LiveListService.getInstance(mContext).updateChannelTimestamp(updatePlayChannelTimestamp.get(key), 1);
						} else {
							allFetched = false;
						}
						DebugUtil.debug("W.TV","更新频道节目单完毕，总共[" + updatePlayChannelTimestamp.size() + "]，剩余["+ (updatePlayChannelTimestamp.size() - temp)	+ "]");
					}
					updatePlayChannelTimestamp.clear();
					DebugUtil.debug("更新频道节目单完毕");
					// 最后添加本地时间戳
					if (allFetched) {
						mLocalGTStamp.setProgramTimestamp(mRemoteGTStamp.getProgramTimestamp());
						mApp.setmGTStamp(mLocalGTStamp);
						saveGTStamp("plays_liveurls_updated",mRemoteGTStamp.getProgramTimestamp());
					}
				} else {
					DebugUtil.debug("无链接或节目列表数据需要更新");
				}
			}
			// This is reached after a refresh, after the no-update case and when there is no SD
			// card; only the null remote timestamp case stops earlier.
			mContext.stopService(new Intent("com.elritia.mobiletv.serveice.SyncChannelProgramService").setPackage(mContext.getPackageName()));
		}
	};
	
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_REDELIVER_INTENT asks the system to recreate the service and redeliver the intent
		// if the process is killed while the service is still started; the sync work itself begins
		// in onCreate.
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
		// Integer division by 1000 logs whole seconds, e.g. 59999 ms logs 59.
		DebugUtil.debug("===========频道节目单与节目源同步结束，用时[" + (mEndTime - mStartTime) / 1000 + "]秒"
				+ "[" + SyncChannelProgramService.class.getSimpleName() + "]===========");
	}

	// 将服务器返回的时间戳保存到本地xml文件
	protected void saveGTStamp(String name, String value) {
		// The caller stores under plays_liveurls_updated in the package-named private preferences
		// file. commit blocks until the write finishes, which here happens on the sync thread.
		SharedPreferences share = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(name, value);
		editor.commit();
	}
}
