/*
 * A background service that refreshes the channel group tree when the server's group timestamp
 * differs from the local one. onCreate starts the SyncData runnable on a new thread unless the
 * application already flags a group sync in progress. The runnable sets that flag and fetches the
 * remote global timestamp. If the timestamps differ, it downloads the top-level groups and their
 * children, stores them in the database and the application, and persists the new timestamp. Each
 * path through the runnable that returns stops the service and clears the flag.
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
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.List;

public class SyncChannelGroupService extends Service {
	
	private GloabApplication mApp;
	private Context mContext;
	private long mStartTime,mEndTime;
	private GloabTimestamp mLocalGTStamp,mRemoteGTStamp;
	
	/**
	 * 1.read the local gloabTimestamp
	 * 2.download the gloabTimestamp from server
	 * 3.compare and update the channel groups
	 * 4.do nothing if the versions are same
	 */
	Runnable SyncData = new Runnable() {
		@Override
		public void run() {
			//set the flag syncing channel_group
			mApp.setSyncChannelGroup(true);
			// Without an SD card nothing is fetched, but the service is still stopped and the flag
			// cleared below.
			if(Util.getInstance().hasSDCard()){//如果没有SD卡，则不同步
				mLocalGTStamp = mApp.getmGTStamp();
				//download latest global timestamp from server
				String globalTimestampR = "p2/tv/global_update/:device.json".replace(":device", "1");
				mRemoteGTStamp = JSONUtils.parseGloabTimestamp(globalTimestampR,mApp);
				if(mRemoteGTStamp== null){//在线下载时间戳失败，则移除该服务，不进行更新操作
					mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelGroupService"));//停止服务
					mApp.setSyncChannelGroup(false);
					return;
				}
				//versions are different(local != remote || local==null)
				if(mLocalGTStamp.getGroupChannelTimestamp() == null || (mLocalGTStamp.getGroupChannelTimestamp() != null 
						&& mRemoteGTStamp.getGroupChannelTimestamp()!= null 
						&& !mLocalGTStamp.getGroupChannelTimestamp().equals(mRemoteGTStamp.getGroupChannelTimestamp()))){
					if(mLocalGTStamp.getGroupChannelTimestamp() != null)DebugUtil.debug("频道分组有变化，本地时间："+mLocalGTStamp.getGroupChannelTimestamp()+"======远程时间======="+mRemoteGTStamp.getGroupChannelTimestamp());
					// "0" requests the top-level groups; only groups whose child indicator is 1
					// get a second request for their children, so the tree is two levels deep.
					List<ChannelGroup> channelGroupList = JSONUtils.parseChannelGroup("0",mApp);
					for(ChannelGroup channelGroup : channelGroupList){
						if(channelGroup.getChildIndicator() == 1){
							List<ChannelGroup> childList = JSONUtils.parseChannelGroup(channelGroup.getId(),mApp);
							channelGroup.setChildList(childList);
						}
					}
					// A local "我的频道" group with id -1 and no children is placed first before the
					// list is stored.
					ChannelGroup myFavorChannelGroup = new ChannelGroup();
					myFavorChannelGroup.setName("我的频道");
					myFavorChannelGroup.setId("-1");
					myFavorChannelGroup.setParentId("0");
					myFavorChannelGroup.setChildIndicator(0);
					channelGroupList.add(0, myFavorChannelGroup);
					LiveListService.getInstance(mContext).insertChannelGroup(channelGroupList);
					mApp.setmChannelGroup(channelGroupList);
					
					
					//store the channelGroup TimeStamp
					mLocalGTStamp.setGroupChannelTimestamp(mRemoteGTStamp.getGroupChannelTimestamp());
					mApp.setmGTStamp(mLocalGTStamp);//设置GTStamp(供本次会话使用)
					mApp.setAreaGroupChange(true);
					mApp.setTopGroupChange(true);
					saveGTStamp("group_channels_updated",mRemoteGTStamp.getGroupChannelTimestamp());//保存并持久化GTStamp			
				}
			}
			
			mContext.stopService(new Intent("com.elritia.mobiletv.datacenter.SyncChannelGroupService"));//停止服务
			mApp.setSyncChannelGroup(false);
		}
	};
	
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
		// The application flag, set by SyncData, keeps a second creation of the service from
		// starting a parallel sync.
		if(!mApp.isSyncChannelGroup()){
			new Thread(SyncData).start();
		}else{
			DebugUtil.debug("===========频道分组已经开始同步，不再重复启动===========");
		}

	}
	/**
	 * This is deprecated,just implemented by onStartCommand()
	 */
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last
		// intent if it is killed before stopping itself; the sync itself only starts in onCreate.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onLowMemory() {
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收.["+ SyncChannelProgramService.class.getSimpleName()+"]");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The duration is in whole seconds by integer division; for example, 2500 ms logs 2.
		mEndTime = System.currentTimeMillis();
		DebugUtil.debug("===========频道分组同步服务结束，用时[" + (mEndTime - mStartTime) / 1000 + "]秒["
				+ SyncChannelProgramService.class.getSimpleName() + "]===========");

	}
	
	protected void saveGTStamp(String key,String value){
		// Writes to the private preferences file named after the package; commit writes
		// synchronously on the calling thread, which here is the sync thread.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
}
