/*
 * Fetches a channel's live stream links and caches them in the application's link map and in the
 * database. A request is served from the cache when the client's link timestamp for the channel
 * matches the server's. Otherwise a Worker downloads the links on the shared executor, with at
 * most one per channel at a time, tracked in mTaskMap. If no server timestamps are loaded yet,
 * GetServerStamp loads them first and then fetches the link itself. Results come back through
 * OnLoaded on whichever thread did the work.
 */
package com.elritia.mobiletv.serveice;

import android.os.AsyncTask;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.HashMap;
import java.util.Map;

public class ChannelLinkDownloader {
	/**
	 * Maps a channel id to its running Worker; the entry lives from submission until that Worker's
	 * run ends.
	 */
	private Map<String, Worker> mTaskMap = new HashMap<String, Worker>();
	private static ChannelLinkDownloader instance;
	private GloabApplication mApp;
	
	public static ChannelLinkDownloader getInstance(){
		if(instance == null){
			instance = new ChannelLinkDownloader();
		}
		return instance;
	}
	
	public void linkDownloader(String channel_id, OnLoaded onLoader, GloabApplication app){
		// Kept for Worker and GetServerStamp, which read it later on other threads.
		this.mApp = app;
		if(mApp.getServerStampMap()==null || mApp.getServerStampMap().size()<=0){
			GetServerStamp task = new GetServerStamp(onLoader, channel_id);
			task.execute();
		}else {
			// The cache is used when the client has a link timestamp and the server has none for
			// the channel or the same one; a cache hit with no stored link reports failure.
			ChannelTimestamp clientStamp = mApp.getClientStampMap().get(channel_id);
			ChannelTimestamp serverStamp = mApp.getServerStampMap().get(channel_id);
			//查看是否需要直接从CLIENT MAP里面读取视频地址
			if (clientStamp != null && clientStamp.getLinkTimestamp()!=null
					&& (serverStamp==null || serverStamp.getLinkTimestamp()==null || clientStamp.getLinkTimestamp().equals(serverStamp.getLinkTimestamp())) ) {
				if(onLoader!=null){
					if (mApp.getmLinkMap().get(channel_id) != null) {
						onLoader.loadSuccessed(mApp.getmLinkMap().get(channel_id));
					} else {
						onLoader.loadFailed();
					}
				}
				return;
			}
			// If a Worker for this channel is already running, the call returns here and this
			// caller's onLoader is never invoked.
			if(!needCreateNewTask(channel_id)){
				return;
			}else {
				Worker worker = new Worker(channel_id, onLoader);
				DebugUtil.debug("加载频道链接====>" + channel_id);
				mTaskMap.put(channel_id, worker);
				Constant.mExecutorPool.execute(worker);
			}
		}
	}
	
	private boolean needCreateNewTask(String channel_id){
		return !mTaskMap.containsKey(channel_id);
	}
	
	private void removeTaskFromMap(String channel_id){
		if(channel_id !=null && mTaskMap != null){
			if(mTaskMap.get(channel_id) != null){
			    mTaskMap.remove(channel_id);
			}
		}
	}
	
	class Worker extends Thread{
		private String channel_id;
		private OnLoaded mOnLoaded;
		public Worker(String channel_id, OnLoaded onLoaded){
			this.channel_id = channel_id;
			this.mOnLoaded = onLoaded;
		}
		
		@Override
		public void run() {
			super.run();
			LiveLink mLiveLink = null;
			int i = 0;
			// Up to three attempts, stopping at the first non-null result.
			while(i < 3 && mLiveLink==null && channel_id !=null){
				// Example: channel id 42 gives p2/tv/liveurls/42/1.json plus the client_version
				// query.
				mLiveLink = JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json?client_version=android_wtv_5.2.2".replace(":device", "1")
						.replace(":channel_id", channel_id), mApp);
				i++;
			}
			if(mLiveLink !=null){
				mApp.getmLinkMap().put(channel_id, mLiveLink);
				//插入最新得DB
				LiveListService.getInstance(mApp).deleteLinkByChannelId(channel_id);
				LiveListService.getInstance(mApp).insertLiveLink(channel_id, mLiveLink);
				//视频的时间戳model
				if(mApp.getClientStampMap().containsKey(channel_id))LiveListService.getInstance(mApp).updateChannelTimestamp(mApp.getServerStampMap().get(channel_id), 2);
				else LiveListService.getInstance(mApp).insertChannelTimestamp(mApp.getServerStampMap().get(channel_id), 2);
				//将新的ChannelTimestamp放入CLientStampMap
				mApp.getClientStampMap().put(channel_id, mApp.getServerStampMap().get(channel_id));
				// With the server stamp now copied into the client map, the next call for this
				// channel is served from the cache while the server stamp stays unchanged.
				if(mOnLoaded != null){
					mOnLoaded.loadSuccessed(mLiveLink);
				}
			}else{
				if(mOnLoaded!=null){
					mOnLoaded.loadFailed();
				}
			}
			// Runs after both success and failure, so a later request can start a new Worker.
			removeTaskFromMap(channel_id);
		}
	}
	
	class GetServerStamp extends AsyncTask<Void, Void, Void> {
		private OnLoaded mOnLoaded;
		private String channel_id;

		public GetServerStamp(OnLoaded mOnLoaded, String channel_id) {
			this.mOnLoaded = mOnLoaded;
			this.channel_id = channel_id;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, ChannelTimestamp> channelTimestampR = JSONUtils
					.parseChannelTimestampMap(mApp);
			if (channelTimestampR != null) {
				// A null result keeps the previous server map, so the next call takes this path
				// again if that map is still empty.
				mApp.setServerStampMap(channelTimestampR);
			}
			// The link is fetched only when a callback is given; it goes into the in-memory map
			// but, unlike in Worker, not into the database or the client stamps.
			if (mOnLoaded != null) {
				//	获取视频地址
				int i = 0;
				LiveLink mLiveLink = null;
				while (i < 3 && mLiveLink == null) {
					mLiveLink = JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json?client_version=android_wtv_5.2.2".replace(":device", "1")
							.replace(":channel_id", channel_id), mApp);
					i++;
				}
				if (mLiveLink != null) {
					mApp.getmLinkMap().put(channel_id, mLiveLink);
					// Called on the AsyncTask background thread, not the UI thread.
					mOnLoaded.loadSuccessed(mLiveLink);
				} else {
					mOnLoaded.loadFailed();
				}
			}
			
			return null;
		}
	}
	
	public interface OnLoaded{
		public void loadSuccessed(LiveLink liveLink);
		public void loadFailed();
	}
}
