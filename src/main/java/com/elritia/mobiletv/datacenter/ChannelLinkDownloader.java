/*
 * Resolves a channel's live links (LiveLink) and hands them to an OnLoaded callback, caching them
 * in the application's link map. Cached links are reused while the client's link timestamp for the
 * channel matches the server's. Otherwise a Worker on Constant.mExecutorPool downloads and stores
 * them and marks them current. If server timestamps are not loaded yet, GetServerStamp fetches
 * them first and then downloads the requested channel's links. The singleton keeps the last
 * application passed in and a map of channels whose Worker is in progress.
 */
package com.elritia.mobiletv.datacenter;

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

	private static ChannelLinkDownloader instance;
	private Map<String,Worker> mTaskMap = new HashMap<String, ChannelLinkDownloader.Worker>();
	private GloabApplication mApp;
	public static ChannelLinkDownloader getInstance(){
		if(instance == null){
			instance = new ChannelLinkDownloader();
		}
		return instance;
	}
	
	public void linkDownloader(String channel_id,OnLoaded onLoaded,GloabApplication gloabApplication){
		// Kept for the background tasks, which read it after this call returns; each call replaces
		// it.
		mApp = gloabApplication;
		// With no server timestamps yet, they are fetched first, and the same task then resolves
		// this channel.
		if(mApp.getServerStampMap() == null || mApp.getServerStampMap().size() <= 0){
			GetServerStamp task = new GetServerStamp(onLoaded, channel_id);
			task.execute();
		}else{
			ChannelTimestamp client_stamp = (ChannelTimestamp) mApp.getClientStampMap().get(channel_id);
			ChannelTimestamp server_stamp = (ChannelTimestamp) mApp.getServerStampMap().get(channel_id);
			// Cached links are used when the client has a timestamp and the server has none or the
			// same one. Example: client "A" against server "A" uses the cache, while client "A"
			// against server "B" downloads.
			if(client_stamp != null && client_stamp.getLinkTimestamp()!= null && (server_stamp == null || server_stamp.getLinkTimestamp() == null || client_stamp.getLinkTimestamp().equals(server_stamp.getLinkTimestamp()))){
				//使用Client的link
				if(onLoaded != null){
					// A matching timestamp with no cached LiveLink reports failure instead of
					// downloading.
					if(mApp.getmLinkMap().get(channel_id) != null)
						onLoaded.loadSuccessed((LiveLink) mApp.getmLinkMap().get(channel_id));
					else onLoaded.loadFailed();
				}
			}else{
				//下载link
				if(needCreateNewTask(channel_id)){
					Worker worker = new Worker(channel_id,onLoaded);
					DebugUtil.debug("加载频道链接====>"+channel_id);
					mTaskMap.put(channel_id, worker);
					Constant.mExecutorPool.execute(worker);
				}
			}
		}
	}
	
	class GetServerStamp extends AsyncTask<Void,Void,Void>{

		private String channel_id;
		private OnLoaded mOnLoaded;
		public GetServerStamp(OnLoaded onLoaded,String channel_id){
			this.mOnLoaded = onLoaded;
			this.channel_id = channel_id;
		}
		@Override
		protected Void doInBackground(Void... params) {
			String channelTimestampR = "p/tv/plays_liveurls_update/:device.json".replace(":device", "1");
			Map<String, ChannelTimestamp> map = JSONUtils.parseChannelTimestampMap(channelTimestampR,mApp);
			if(map != null ){
				mApp.setServerStampMap(map);
			}
			if(mOnLoaded != null){
				int i = 0;
				LiveLink mLiveLink = null;
				// Up to three attempts, stopping at the first non-null result.
				while(i<3 && mLiveLink == null){
					String liveurlsR = "p2/tv/liveurls/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", channel_id);
					mLiveLink = JSONUtils.parseLiveLink(liveurlsR,mApp);
					i++;
				}
				if(mLiveLink != null){
					// Links fetched here are cached in memory only, with no database row and no
					// client timestamp, so the next request compares stamps again.
					mApp.getmLinkMap().put(channel_id, mLiveLink);
					mOnLoaded.loadSuccessed(mLiveLink);
				}else{
					mOnLoaded.loadFailed();
				}
			}
			return null;
		}
	}
	
	public interface OnLoaded{
		public void loadSuccessed(LiveLink mLiveLink);
		public void loadFailed();
	}
	
	class Worker extends Thread{

		private String channel_id;
		private OnLoaded mOnLoaded;
		public Worker(String channel_id,OnLoaded onLoaded){
			this.channel_id = channel_id;
			this.mOnLoaded = onLoaded;
		}
		@Override
		public void run() {
			// The Worker has no target Runnable, so super.run() does nothing; the executor pool
			// runs it as a plain task.
			super.run();
			String liveurlsR = "p2/tv/liveurls/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", channel_id);
			LiveLink mLiveLink = null;
			int i=0;
			while(i<3 && mLiveLink == null){
				mLiveLink = JSONUtils.parseLiveLink(liveurlsR,mApp);
				i++;
			}
			if(mLiveLink != null){
				mApp.getmLinkMap().put(channel_id, mLiveLink);
				LiveListService.getInstance(mApp).deleteLinkByChannelId(channel_id);
				LiveListService.getInstance(mApp).insertLiveLink(channel_id,mLiveLink);
				if(mApp.getClientStampMap().containsKey(channel_id)){
					// The server's timestamp is saved as the client's, updating the existing row
					// or inserting a new one, so later requests for this channel take the cached
					// path.
					LiveListService.getInstance(mApp).updateChannelTimestamp((ChannelTimestamp) mApp.getServerStampMap().get(channel_id),2);
				}else{
					LiveListService.getInstance(mApp).insertChannelTimestamp((ChannelTimestamp) mApp.getServerStampMap().get(channel_id),2);
				}
				mApp.getClientStampMap().put(channel_id, (ChannelTimestamp) mApp.getServerStampMap().get(channel_id));
				if(mOnLoaded != null)mOnLoaded.loadSuccessed(mLiveLink);
			}else{
				if(mOnLoaded != null)mOnLoaded.loadFailed();
			}
			// Runs after both success and failure, so a later request can start a new Worker.
			removeTaskFromMap(channel_id);
		}
		
	}
	
	private boolean needCreateNewTask(String channel_id){
		return !mTaskMap.containsKey(channel_id);
	}
	
	private void removeTaskFromMap(String channel_id){
		if(channel_id != null && mTaskMap != null && mTaskMap.get(channel_id) != null)
			mTaskMap.remove(channel_id);
	}
}
