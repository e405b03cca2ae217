/*
 * Builds the rows of a list of recommended live channels, each showing a screenshot, a viewer
 * count, the current program and a play button. Rows are inflated once per position and kept in
 * contentViewMap; each row's ViewHolder owns a Handler that reloads the screenshot every 30
 * seconds and reposts itself, using the position as the message code. The scroll listener saves
 * the visible range in first/last when scrolling stops and restarts those timers, onResume does
 * the same, and isRunning stops them. Tapping play looks up the channel, fetches a live link on a
 * background thread, then starts the player on the main thread or shows a failure toast.
 */
package com.elritia.mobiletv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.HotPlayAnalysis;
import com.elritia.mobiletv.common.ImageDisCacha;
import com.elritia.mobiletv.common.ImageDownloaderNoCache;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.OnImageDownload;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.HotChannel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melvetor.danmaku.activity.PlayerActivity;
import org.melvetor.danmaku.util.StringUtils;

/**
 * 直播推荐adapter
 */
@SuppressLint("NewApi")
public class HotPlayAdapter extends MyBaseAdapter<HotChannel> {
	
	private static final String Tag = "HotPlayAdapter" ; 
	
	/** 图片刷新间隔 */
	private static final long 	Refresh_Image_Time = 30 * 1000;//单位:millisecond
	/** 线程池对象 */
	private static final ExecutorService SERVICE = Executors.newFixedThreadPool(3);
	/**
	 * Blocks a second tap while a play request is in flight; a failed link fetch or a failed
	 * launch clears it, otherwise only setPlaying resets it.
	 */
	boolean playing = false;
	/** 图片加载缓存，用于存储没有完成的图片加载对象 */
	private static List<Integer> imageLoaderCacha = new ArrayList<Integer>();
	/**
	 * Maps each position to the row inflated for it; getView returns rows from here, so a position
	 * keeps its own row and its own refresh Handler.
	 */
	private Map<Integer, View> contentViewMap;

	/** 当前播放频道 */
	private HotChannel mHotChannel;
	ImageDisCacha disCacha;
	/** 活动的上下文对象 */
	Activity mActivity;
	/** Application 全局对象 */
	GloabApplication mApp;
	/** ListView item布局 定义的一个ViewHolder*/
	private ViewHolder mViewHolder;
	/** ListView item布局的尺寸 */
	FrameLayout.LayoutParams lp ;
	DisplayMetrics dm ;
	Double height  ;
	/** Activity 是否执行了 OnResume方法。 */
	private boolean isRunning = true ; 
	
	ImageDownloaderNoCache downloader ; 
	
	/** 当前播放频道ID */
	private String channel_id;
	
	private String image_url;
	/** 频道名称 */
	private String channel_name;
	
	/**
	 * 构造方法
	 * @param mActivity
	 * @param listView
	 */
	public HotPlayAdapter(Activity mActivity, ListView listView) {
		super(mActivity);
		this.mActivity = mActivity ;
		this.contentViewMap = new HashMap<Integer, View>();
		// Screenshots are kept in a disk cache named "hotplay", written by downloadListener and
		// read by loadLocalBitmap.
		this.disCacha = ImageDisCacha.getInstance(context, "hotplay");
		mApp = (GloabApplication)mActivity.getApplicationContext();
		dm = new DisplayMetrics ();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 0.5625 is 9/16, so each item is 16:9 at full screen width; for example, a width of 1080
		// gives 607.5, which intValue truncates to 607.
		height = 0.5625 * dm.widthPixels;
		lp = new FrameLayout.LayoutParams(dm.widthPixels, height.intValue());
		downloader  = new ImageDownloaderNoCache();
		// The adapter becomes the list's scroll listener, which is how first/last get updated.
		listView.setOnScrollListener(scrollListener);
	}
	
	/**
	 * 用于 重新唤醒整个ListView 的数据刷新。
	 * 在 Activity 执行 OnResume 的时候，随之刷新ListView 图片资源。
	 */
	public void onResume(){
		// first and last both start at 0, so before the first idle scroll only position 0 is
		// refreshed here.
		if(first >= 0 && last >= 0) {
			for (int i = first; i <= last; i++) {
				DebugUtil.debug(Tag, "  OnResume   开始刷新   "+ i);
				View viewTag = contentViewMap.get(i);
				if(viewTag != null ){
					//1 . 通过view 获取到 TAG 对象
					ViewHolder childTag = (ViewHolder)viewTag.getTag();
					//2. 获取到Handler 取消内部消息。
					if(childTag.handler.hasMessages(i)){
						// Drops the pending timer before posting a new one, so the row doesn't end
						// up running two refresh chains.
						childTag.handler.removeMessages(i);
					}
					//3. 立即加载图片资源。
					String c_url = (String)childTag.mScreenCapture.getTag();
					// The screenshot's tag holds the image URL stored in getView.
					downloader.imageDownload(c_url, childTag.mScreenCapture, downloadListener);
					//4. 重新添加 定时刷新图片资源。
					HotChannel channel  = (HotChannel) getItem(i);
					Message msg = childTag.handler.obtainMessage(i);
					msg.obj = channel.getImage();
					childTag.handler.sendMessageDelayed(msg, Refresh_Image_Time);
				}
			}
		}
	}
	
	public void cancleImageLoader(){
		int size = imageLoaderCacha.size();
		for (int i = 0; i < size; i++) {
			
			int position = imageLoaderCacha.get(i);
			View viewTag = contentViewMap.get(i);
			if(viewTag != null ){
				ViewHolder childTag = (ViewHolder)viewTag.getTag();
				Log.e("print", "   移除不需要加载的ImageView ");
			}
		}
	}
	
	/**
	 * Read by the refresh Handler and by the failure toast; while this is false, timers stop
	 * rescheduling and no toast appears.
	 */
	public void setIsRunning(boolean isRunning){
		this.isRunning = isRunning ; 
	}
	
	/**
	 * Once the cached rows are dropped, the next getView inflates fresh rows and starts loading
	 * again.
	 */
	public void clearMemory(){
		DebugUtil.debug(Tag, " 清理缓存   ");
		cancleImageLoader();
		contentViewMap.clear();
	}
	
	public void setPlaying(boolean isPlaying){
		this.playing = isPlaying ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is looked up by position and convertView is ignored, so a view is never reused
		// for a different item.
		View mContentView = contentViewMap.get(position);
		if (mContentView == null) {
			mViewHolder = new ViewHolder();
			mContentView = inflater.inflate(R.layout.hot_play_item,	null);
			mViewHolder.mScreenCapture = (ImageView) mContentView.findViewById(R.id.hot_pic);
			mViewHolder.mPlayButton = (ImageView) mContentView.findViewById(R.id.hot_play);
			mViewHolder.mCount = (TextView) mContentView.findViewById(R.id.hot_count);
			mViewHolder.mCurProgram = (TextView) mContentView.findViewById(R.id.hot_program);
			mViewHolder.mLinearLayout = (FrameLayout) mContentView.findViewById(R.id.hot_linear);
			mViewHolder.position = position ; 
			// With no items, the row is still inflated and tagged, but it gets no data or
			// listeners.
			if (getCount() > 0) {
				String c_url = items.get(position).getImage();
				mViewHolder.mCount.setText(items.get(position).getCount() + "人观看");
				mViewHolder.mLinearLayout.setLayoutParams(lp);
				// This tag is the URL that onResume and the scroll listener later reload from.
				mViewHolder.mScreenCapture.setTag(c_url);
				mViewHolder.mPlayButton.setOnClickListener(new PlayingOnClickListener(position));
				//1.从本地获取. 
				DebugUtil.debug(Tag, "    position :" + position + "   开始刷新 从本地获取截图" );
				DebugUtil.debug("HotPlayAdapter   ", "  cur  " + c_url);
				// The local cache is read on the pool; when it misses, loadLocalBitmap falls back
				// to a network download.
				SERVICE.submit(new loadLocalBitmap(c_url, mViewHolder.mScreenCapture));
				//2. 取消已有的定时刷新消息。
				if(mViewHolder.handler.hasMessages(position)){
					mViewHolder.handler.removeMessages(position);
				}
				mViewHolder.mCurProgram.setTag(items.get(position).getChannelId());
				HotPlayAnalysis.getInstance(mActivity).analysis(items.get(position).getChannelId(), 
						mViewHolder.mCurProgram, new OnPlayAnalysis() {
					@Override
					public void onDownloadSucc(String play, String uuid, TextView view) {
						// When the returned program text is empty, a placeholder string is shown
						// instead.
						if(!StringUtils.isEmpty(play)) {
							view.setText(play);
						}else {
							view.setText("无节目单");
						}
					}
				});
			}
			mContentView.setTag(mViewHolder);
		}
		contentViewMap.put(position, mContentView);
		return mContentView;
	}

	private class ViewHolder {
		/** 频道图片截图 */
		ImageView mScreenCapture;
		/** 播放按钮 */
		ImageView mPlayButton;
		/** 播放人数 */
		TextView mCount;
		/** 播放节目单 */
		TextView mCurProgram;
		/** 本的父布局，primary 布局 */
		FrameLayout mLinearLayout;
		
		int position; 
		
		/**
		 * Created while the holder is built in getView, so messages are handled on the UI thread;
		 * msg.what is the row position and msg.obj is the image URL.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DebugUtil.debug(Tag , " firstPosition =" + first + "  lastPosition  ="   + last );
				DebugUtil.debug(Tag, "  position "+ position + "刷新截图");
				// A row only reschedules itself while it lies inside the last saved visible range;
				// for example, with first=2 and last=5, a message for position 7 ends that row's
				// chain until a later idle scroll or onResume restarts it.
				if(position >= first && position <= last){
					if (!isRunning) {
						DebugUtil.debug(Tag, "Activity 暂停，刷新停止");
						return;
					}
					String url = (String)msg.obj;
					if(url != null && url.length() > 0){
						downloader.imageDownload(url, mScreenCapture, downloadListener);
						// Reposting with the same what keeps the message findable by the
						// hasMessages/removeMessages calls in onResume and the scroll listener.
						Message msg2 = handler.obtainMessage(msg.what);
						msg2.obj = url;
						handler.sendMessageDelayed(msg2, Refresh_Image_Time);
					}
				} else {
					DebugUtil.debug(Tag, "   非视图 Item，暂停刷新");
				}
			}
		};
	}

	class PlayingOnClickListener implements View.OnClickListener {
		int position;
		public PlayingOnClickListener(int position) {
			this.position = position;
		}
		public void onClick(View v) {
			// playing is set before any lookup starts, so a rapid second tap is ignored.
			if (getCount() != 0 && !playing) {
				playing = true;
				mHotChannel = (HotChannel) getItem(position);
				channel_id = mHotChannel.getChannelId();
				channel_name = mHotChannel.getChannelName();
				// When the local database has no record of the channel, LoadChannel fetches it in
				// the background; otherwise the recent-play list and image_url are updated right
				// away.
				Channel channel = LiveListService.getInstance(mActivity).loadChannelByID(channel_id);
				System.out.println("========>加载播放链接");
				if(channel == null){
					new LoadChannel().execute(channel_id);
				}else{
					mApp.processRecentPlay(channel);
					image_url = channel.getImage().getUrl();
					channel_name = channel.getName();
				}
				new Thread(new GetLiveLink(channel_id)).start();
			}
		}
	}


	class GetLiveLink implements Runnable{

		private String channelId ; 
		
		public GetLiveLink(String channelId){
			this.channelId  = channelId ; 
		}
		@Override
		public void run() {
			// Tries the local store first, then makes up to three network attempts; the loop stops
			// at the first non-null result.
			LiveLink mLiveLink  = LiveListService.getInstance(mActivity).getLiveLink(channelId);
			int i = 0 ; 
			while (i < 3 && mLiveLink == null) {
				mLiveLink  = JSONUtils.parseLiveLink("p2/tv/liveurls/:channel_id/:device.json?client_version=android_wtv_5.2.2".replace(":device", "1").replace(":channel_id", channelId), mApp);
				i ++ ; 
			}

			// The result goes back through Handlers, so the launch and the toast happen on the
			// main thread.
			Message msg = new Message();
			if (mLiveLink != null) {
				mApp.getmLinkMap().put(channel_id, mLiveLink);
				msg.obj = mLiveLink;
				activityHandler.sendMessage(msg);
			} else {
				/** 加载数据失败 */
				playing = false;
				// An empty message is enough, because mHandler only shows the failure toast.
				mHandler.sendMessage(msg);
			}		
		}
		
	}
	
	/**
	 * 从本地缓存加载截图，在线程池中执行；本地没有时从网络下载。
	 */
	class loadLocalBitmap implements Runnable {
		
		/**
		 * Created when the task is constructed in getView, so handleMessage runs on the UI thread
		 * even though run() executes on the pool.
		 */
		final Handler shandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap b = (Bitmap)msg.obj;
				if(b != null && imageView != null ){
					DebugUtil.debug(Tag , " bitmap Size = " + b.getRowBytes()*b.getHeight());
					imageView.setImageBitmap(b);
				}
				// On a cache miss the image is downloaded, and downloadListener then saves it, so
				// the next local load for this URL hits the cache.
				if(b == null && imageView != null ){
					downloader.imageDownload(url, imageView, downloadListener);
				}
			}
		};
		
		private ImageView imageView ; 
		private String url ; 
		public loadLocalBitmap(String url , ImageView view ){
			this.imageView  = view ; 
			this.url = url ; 
		}
		@Override
		public void run() {
			Bitmap bitmap  = disCacha.loadLocal(url);
			DebugUtil.debug(Tag, "   LoadLocalBitmap   使用本地图片 ：" + bitmap);
			Message msg = shandler.obtainMessage();
			msg.obj = bitmap ; 
			shandler.sendMessage(msg);
		}

	}
	
	/**
	 * Shows the downloaded bitmap and writes it to the disk cache under its URL, which is the key
	 * loadLocalBitmap reads by.
	 */
	OnImageDownload downloadListener = new OnImageDownload() {
		
		@Override
		public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView imageView) {
			imageView.setImageBitmap(bitmap);
			disCacha.saveImageBitmap(c_url, bitmap);
		}
	};

	/**
	 * Fills in recent-play data, image_url and channel_name for channels missing from the local
	 * database; a null result leaves them unchanged.
	 */
	class LoadChannel extends AsyncTask<String, Void, Channel> {
		@Override
		protected Channel doInBackground(String... params) {
			Channel channel = JSONUtils.parseChannelByID(params[0], mApp);
			return channel;
		}

		@Override
		protected void onPostExecute(Channel result) {
			super.onPostExecute(result);
			if (result != null) {
				mApp.processRecentPlay(result);
				image_url = result.getImage().getUrl();
				channel_name = result.getName();
			}
		}

	}
	
	/**
	 * Any exception while starting the player resets playing, so the user can tap again.
	 */
	Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LiveLink mLiveLink = (LiveLink) msg.obj;
			try {
				startToPlayActivity(mLiveLink, mHotChannel, mApp);
			} catch (Exception e) {
				playing = false;
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Resets the current link index to 0 and passes the first link's id, quality and source to the
	 * player; NEW_TASK is required because the activity is started from the application context.
	 */
	private void startToPlayActivity(LiveLink mLiveLink, HotChannel channel, GloabApplication mapa) {
		 Intent intent = new Intent(context, PlayerActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 
		 mapa.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getChannelName());
		intent.putExtra("isLive", true);
		intent.putExtra("channeI_id", channel.getChannelId());
		intent.putExtra("image_url", image_url);
		intent.putExtra("live_url_id", ((LinkDetail) mLiveLink.getLinkList().get(0)).getId());
		intent.putExtra("quality", ((LinkDetail) mLiveLink.getLinkList().get(0)).getQuality());
		intent.putExtra("source", ((LinkDetail) mLiveLink.getLinkList().get(0)).getSource());
		mapa.startActivity(intent);
		MobclickAgent.onEvent(mActivity, "live_play", channel.getChannelName());
		 
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isRunning) {
				Toast.makeText(mActivity, "加载播放地址失败，请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * The visible range is updated only when scrolling becomes idle; onResume and the row Handlers
	 * read it.
	 */
	int first = 0 ; 
	int last = 0 ;
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		/**
		 * 当滚动状态改变时调用
		 * */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the idle state is handled, so nothing reloads while the list is being dragged
			// or flung.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				first = view.getFirstVisiblePosition();
			    last = view.getLastVisiblePosition();
			    for (int i = first; i <= last; i++) {
			        View viewTag = contentViewMap.get(i);
			        if(viewTag != null ){
			        	ViewHolder childTag = (ViewHolder)viewTag.getTag();
			        	//1. 取消掉内部已经存在的 消息队列。
			        	if(childTag.handler.hasMessages(i)){
			        		childTag.handler.removeMessages(i);
			        	}
			        	//2. 加载图片
			        	downloader.imageDownload((String)childTag.mScreenCapture.getTag(), childTag.mScreenCapture, downloadListener);
						
						//3. 开启另外一轮 30秒的消息队列。
						HotChannel channel  = (HotChannel) getItem(i);
						Message msg = childTag.handler.obtainMessage(i);
						msg.obj = channel.getImage();
						childTag.handler.sendMessageDelayed(msg, Refresh_Image_Time);
			        }
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
	};

}
