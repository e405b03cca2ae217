/*
 * Runs a one-shot background sync of live channel groups. onCreate starts a worker thread only
 * when the application's sync flag is clear, and the thread compares each group's stored update
 * timestamp with a remote list. Groups that are new or whose timestamp differs are fetched again
 * and written to the database and to the application's in-memory channel map. Local groups the
 * remote list no longer names are deleted. The flag stays set while the run lasts and is cleared
 * on both exit paths, each just before the service stops itself.
 */
package com.elritia.mobiletv.datacenter;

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
import java.util.List;
import java.util.Map;

public class SyncChannelService extends Service {

    /**
     * Start and end times are used only to log the elapsed seconds in onDestroy.
     */
    private long mStartTime;
    private long mEndTime;

	private Context mContext;
	private GloabApplication mApp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtil.debug("===========分组频道服务同步开始===========");
        this.mStartTime = System.currentTimeMillis();

		mContext = SyncChannelService.this.getApplicationContext();
		mApp = (GloabApplication) getApplication();

		// SyncData sets this shared flag when it begins and clears it before stopping the service,
		// so a service created while a run is in progress starts no second thread.
		if (!mApp.isSyncChannel()) {
            //开启线程获取数据
            new Thread(SyncData).start();
		}
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last
		// intent if the process is killed; the intent is not read, and work begins from onCreate.
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * 当系统内存耗尽的时候会调用该方法，一般在RAM耗尽的时候触发，但是不是每次都会在这个方法里面释放每个应用的内存，低内存的手机会更积极的释放进程。
	 */
	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收."+"["+SyncChannelProgramService.class.getSimpleName()+"]");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        this.mEndTime = System.currentTimeMillis();
		// Integer division gives whole seconds, e.g. 2500 ms logs as 2.
		DebugUtil.debug("===========分组频道服务同步结束，用时["+(mEndTime - mStartTime)/1000+"]秒"+"["+SyncChannelProgramService.class.getSimpleName()+"]===========");
	}

    /**
     * 比较本地与远程的频道分组时间戳，同步发生变化的频道分组，并删除失效的分组.
     */
    Runnable SyncData = new Runnable() {
        @Override
        public void run() {

            // The flag is set before any I/O, so a service created during the fetches sees it and
            // starts no thread.
            mApp.setSyncChannel(true);

            //读取本地数据，获取本地时间戳.保存在一个临时Map中，便于更新单个同步数据.
            Map<String, GroupChannelTimestamp> localGroupChannelStampMap =  LiveListService.getInstance(mContext).loadChannelGroupStamp();

            //远程获取数据
            Map<String, GroupChannelTimestamp> remoteChannelStampMap = JSONUtils.parseGroupChannelTimestampMap("p2/tv/groups_update/:device.json".replace(":device","1"),mApp);
            Map<String, GroupChannelTimestamp> changedChannelStampMap = new HashMap<String, GroupChannelTimestamp>();
            // A failed or empty remote list ends the run without touching local data, clearing the
            // flag first so that a later start can sync again.
            if (remoteChannelStampMap == null || remoteChannelStampMap.size() <= 0) {
                DebugUtil.debug("sync_channel", "远程频道分组时间戳读取失败，退出同步");
                mApp.setSyncChannel(false);
                SyncChannelService.this.mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelService"));
                return;
            }

            DebugUtil.debug("sync_channel", "远程频道分组时间戳大小：" + remoteChannelStampMap.size());

            //遍历远程时间戳找到更新过的分组，将修改后的数据保存起来，并将该频道分组从本地时间戳列表中删除（本地列表中剩下的即为失效的分组）
            for (String groupID : remoteChannelStampMap.keySet()) {
                // An equal timestamp means the group is unchanged; removing it from the local map
                // keeps it from being treated as stale after the loop.
                if (localGroupChannelStampMap.containsKey(groupID)
                        && localGroupChannelStampMap.get(groupID).getChannels_updated().equals(remoteChannelStampMap.get(groupID).getChannels_updated())) {
                    DebugUtil.debug("sync_channel", "本地时间戳[" + localGroupChannelStampMap.get(groupID).getChannels_updated() + "]远程时间戳[" + remoteChannelStampMap.get(groupID).getChannels_updated() + "]");
                    localGroupChannelStampMap.remove(groupID);
                    continue;
                } else if (!localGroupChannelStampMap.containsKey(groupID)) {
                    DebugUtil.debug("sync_channel", "本地无数据，组ID[" + groupID + "]远程时间戳" + remoteChannelStampMap.get(groupID).getChannels_updated());
                } else {
                    if(!localGroupChannelStampMap.get(groupID).getChannels_updated().equals(remoteChannelStampMap.get(groupID).getChannels_updated())){
                        DebugUtil.error("sync_channel", "时间戳变化的分组[" + groupID + "]本地时间戳[" + localGroupChannelStampMap.get(groupID).getChannels_updated() + "]远程时间戳[" + remoteChannelStampMap.get(groupID).getChannels_updated() + "]");
                    } else {
                        DebugUtil.debug("sync_channel", "问题组ID[" + groupID + "]");
                    }
                }
                // New and changed groups are both collected here. Because every remote group is
                // removed from the local map, that map ends holding only stale groups, e.g. local
                // {A:1,B:2,C:3} and remote {A:1,B:5,D:7} give changed {B,D} and stale {C}.
                changedChannelStampMap.put(groupID, remoteChannelStampMap.get(groupID)); //将修改后的数据保存起来 .
                localGroupChannelStampMap.remove(groupID);  //从本地时间戳列表中移除该分组
            }

            DebugUtil.debug("sync_channel", "时间戳变化的频道分组数量：" + changedChannelStampMap.size());

            /**
             * 更新时间戳变化的频道信息数据库
             * */
            for (String group_id : changedChannelStampMap.keySet()) {
                List<Channel> channels = JSONUtils.parseChannelList(group_id,mApp);
                // An empty or missing list leaves the group and its old timestamp as they are, so
                // the group is compared and fetched again on the next sync.
                if (channels == null || channels.isEmpty()) {
                    DebugUtil.debug("sync_channel", "频道列表读取失败，组ID[" + group_id + "]");
                    continue;
                }
                // The group's rows are deleted before the new list is inserted, so the group is
                // replaced rather than merged. Its timestamp is written only after the channel
                // rows, matching the skip above, which leaves the old stamp in place.
                LiveListService.getInstance(mContext).deleteChannelByGroupID(group_id);
                LiveListService.getInstance(mContext).insertChannelList(channels);
                LiveListService.getInstance(mContext).insertGroupChannelTimestamp(changedChannelStampMap.get(group_id));
                mApp.getChannelMap().put(group_id,channels);
                // Marks the group as refreshed in the application's changed-group map, with the id
                // used as both key and value.
                mApp.getGroupChannelChangedMap().put(group_id,group_id);
            }

            /**
             * 从本地数据库和内存删除不存在的频道分组信息.
             * */
            DebugUtil.debug("sync_channel","==============开始删除失效的数据==============");
            // Rows and in-memory lists go one group at a time, then all remaining timestamps are
            // deleted in a single call.
            for (String group_id : localGroupChannelStampMap.keySet()) {
                LiveListService.getInstance(mContext).deleteChannelByGroupID(group_id);
                mApp.getChannelMap().remove(group_id);
            }
            LiveListService.getInstance(mContext).deleteGroupChannelTimestamp(localGroupChannelStampMap);
            DebugUtil.debug("sync_channel","==============结束删除失效的数据==============");

            DebugUtil.debug("sync_channel", "直播频道同步结束[" + SyncChannelService.class.getSimpleName()+"]");
            mApp.setSyncChannel(false);

            //停止服务
            SyncChannelService.this.mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelService"));
        }
    };

    /**
     * Stores a string in the private SharedPreferences named after the package; commit writes
     * synchronously on the calling thread.
     */
    protected void saveGTStamp(String name, String value) {
        SharedPreferences spf = this.mContext.getSharedPreferences(this.mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit(); //获取编辑器
        editor.putString(name, value);
        editor.commit();
    }

}
