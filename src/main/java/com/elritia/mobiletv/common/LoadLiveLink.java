/*
 * Fetches a channel's live stream links on the shared Constant.mExecutorPool, with at most one
 * pending request per channel id. load() records a WorkerThread in the map and submits it; the
 * worker removes its entry before calling back, so the channel can be requested again.
 */
package com.elritia.mobiletv.common;

import com.elritia.mobiletv.entity.LiveLink;

import java.util.HashMap;

/**
 * 加载直播播放地址
 */
public class LoadLiveLink {

	private HashMap<String, WorkerThread> map=new HashMap<String, WorkerThread>();
	private GloabApplication mApp;
	private static LoadLiveLink instance;
	
	/**
	 * 加载完毕的回调接口
	 */
	public interface OnLoaded{
		void loadSuccessed(LiveLink mLiveLink);
		void loadFailed();
	}
	
	public static LoadLiveLink getInstance(){
		if (instance==null) {
			instance=new LoadLiveLink();
		}
		return instance;
	}
	
	public void load(String channelID,OnLoaded mOnLoaded,GloabApplication mApplication){
		// Replaced on every call; workers read it when they run.
		mApp=mApplication;
		if (channelID!=null) {
			if(!isTasksContains(channelID)){//如果该频道的任务不存在，则开启线程加载
				WorkerThread worker =new WorkerThread(channelID, mOnLoaded);
				DebugUtil.debug("添加获取链接任务，"+channelID);
				map.put(channelID, worker);
				Constant.mExecutorPool.execute(worker);
			}
		}
	}
	
	private boolean isTasksContains(String channelID) {
		boolean b=false;
		if (map!=null && map.get(channelID)!=null) {
			b=true;
		}
		return b;
	}
	
	/**
	 * 从任务列表中删除任务
	 */
	private void removeTaskFormMap(String channelID){
		if (channelID != null && map != null && map.get(channelID) != null) {
			map.remove(channelID);
		}
	}
	
	class WorkerThread extends Thread{
		private String mChannelID;
		private OnLoaded mOnLoaded;
		
		public WorkerThread(String channelID,OnLoaded onLoaded) {
			mChannelID=channelID;
			mOnLoaded=onLoaded;
		}
		
		@Override
		public void run() {
			super.run();
			LiveLink mLiveLink=null;
			String mChannelID=this.mChannelID;
			try {
				if(mChannelID!=null){
					int i=0;
					// Up to three tries, stopping at the first non-null result; null, null, then a
					// link succeeds on the third.
					while(i<3&&mLiveLink==null){
						// Fills the URL template's device and channel placeholders.
						mLiveLink=JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json?client_version=android_wtv_5.2.2".replace(":device", "1").replace(":channel_id",this.mChannelID),mApp);
						i++;
					}
					removeTaskFormMap(this.mChannelID);//从任务列表中删除任务
					// Called even when all three tries return null, so callers must handle a null
					// link; loadFailed is reached only through an exception.
					mOnLoaded.loadSuccessed(mLiveLink);
				}
			} catch (Exception e) {
				e.printStackTrace();
				removeTaskFormMap(this.mChannelID);//从任务列表中删除任务
				mOnLoaded.loadFailed();
			}
		}
	}
}
