/*
 * Binds a list of HotChannel items to hot_play_item rows, each with a full-width 16:9 screen
 * capture, a viewer count and the current program, and starts playback when a row's play button is
 * tapped. A tap records the channel as recently played, using the local database or a background
 * fetch, while ChannelLinkDownloader resolves its live links. On success PlayerActivity is started
 * with the first link. The shared playing flag blocks further taps until a load fails or
 * setPlaying(false) is called.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.HotPlayAnalysis;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.HotChannel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;

import org.melvetor.danmaku.activity.PlayerActivity;

public class HotChannelsAdapter extends MyBaseAdapter<HotChannel>{

	/**
	 * Holder of the row being bound; it is reassigned on every getView call, so it only refers to
	 * the right row within that call.
	 */
	private ViewHolder mViewHolder;
	private AbsListView listView;
	GloabApplication mApp;
	/**
	 * Set by a play tap and cleared by loadFailed or setPlaying; while true, taps on every row are
	 * ignored.
	 */
	boolean playing = false;
	private boolean loadingProgram = true;
	Activity mActivity;
	DisplayMetrics dm ;
	Double height;
	FrameLayout.LayoutParams lp;
	DisplayImageOptions options;
	
	public HotChannelsAdapter(Activity activity) {
		super(activity);
		mActivity = activity;
		mApp = (GloabApplication) activity.getApplicationContext();
		
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080-pixel-wide screen gives 607.5, and intValue below truncates it to 607.
		height = dm.widthPixels*0.5625;//根据屏幕宽度乘以9/16得到宫格图片的高度
		// One shared LayoutParams object is applied to every row, so all captures get the same
		// full-width size.
		lp = new FrameLayout.LayoutParams(dm.widthPixels, height.intValue());//线性容器的高度
		
		imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading clears a recycled ImageView before the new image arrives, so a
		// row does not briefly show another channel's capture; EXACTLY scales the image to the
		// view's size.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)           //添加内存缓存
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(true)
				.build();
	}
	
	/**
	 * Evicts each current item's capture from the image loader's memory cache, keyed by image URL,
	 * so it only frees images whose URLs are still in the items list.
	 */
	public void clearMemory(){
		
		MemoryCacheAware<String, Bitmap> cacha = imageLoader.getMemoryCache();
		for(int i=0;i<items.size();i++){
			String c_url = items.get(i).getImage();
			cacha.remove(c_url);
		}
		
	}
	public void setIsLoadingProgram(boolean fl) {
		this.loadingProgram  = fl;
		
	}
	
	// 标示播放按钮是否正在执行操作
	public void setPlaying(boolean playing){
		this.playing = playing;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then recycled; the ViewHolder kept in the view's tag spares
		// repeated findViewById lookups.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hot_play_item, null);
			mViewHolder.mScreenCapture = (ImageView) convertView.findViewById(R.id.hot_pic);
			mViewHolder.mPlayButton = (ImageView) convertView.findViewById(R.id.hot_play);
			mViewHolder.mCount = (TextView) convertView.findViewById(R.id.hot_count);
			mViewHolder.mCurProgram = (TextView) convertView.findViewById(R.id.hot_program);
			mViewHolder.mLinearLayout = (FrameLayout) convertView.findViewById(R.id.hot_linear);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if(getCount()>0){
			//获取图片地址
			String c_url=items.get(position).getImage();
			mViewHolder.mCount.setText(items.get(position).getCount()+"人观看");
			//设置线性容器的高度
			mViewHolder.mLinearLayout.setLayoutParams(lp);
			mViewHolder.mScreenCapture.setTag(c_url);
			// A new listener on each bind captures this row's position, so a recycled button plays
			// the channel the row now shows.
			mViewHolder.mPlayButton.setOnClickListener(new PlayingOnClickListener(position));
			imageLoader.displayImage(c_url, mViewHolder.mScreenCapture, options);
			// The tag records which channel the recycled view now belongs to, and the text left
			// from its previous channel is cleared before HotPlayAnalysis receives the view.
			mViewHolder.mCurProgram.setTag(items.get(position).getChannelId());
			mViewHolder.mCurProgram.setText("");
			HotPlayAnalysis.getInstance(mActivity).analysis(items.get(position).getChannelId(), mViewHolder.mCurProgram, null);
		}
		
		return convertView;
	}
	// 转到播放Activity
	private void startToPlayActivity(LiveLink mLiveLink,HotChannel channel,GloabApplication mapp) {
		// Starting an activity from the application context instead of an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mapp.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getChannelName());
		intent.putExtra("isLive", true);
		intent.putExtra("channeI_id", channel.getChannelId());
		intent.putExtra("image_url", channel.getImage());
		// Reads index 0 of the link list, so the list must not be empty; id, quality and source
		// all come from that first LinkDetail.
		intent.putExtra("live_url_id", ((LinkDetail) mLiveLink.getLinkList().get(0)).getId());
		intent.putExtra("quality",((LinkDetail) mLiveLink.getLinkList().get(0)).getQuality());
		intent.putExtra("source",((LinkDetail) mLiveLink.getLinkList().get(0)).getSource());
		mapp.startActivity(intent);
	}

	/**
	 * 加载channel
	 *
	 */
	class LoadChannel extends AsyncTask<String, Void, Channel> {

		@Override
		protected Channel doInBackground(String... params) {
			// Parses the channel by id off the main thread; onPostExecute then records it as
			// recently played only when parsing returned a channel.
			Channel channel = JSONUtils.parseChannelByID(params[0],mApp);
			return channel;
		}

		@Override
		protected void onPostExecute(Channel result) {
			super.onPostExecute(result);
			if (result != null) {
				mApp.processRecentPlay(result);
			}
		}
	}

	class PlayingOnClickListener implements android.view.View.OnClickListener{

		int position;
		public PlayingOnClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Log.v("print", "~~~~~~~OnClick~~~~~~~~~~~");
			// getCount guards against a listener left over after the list was emptied; setting
			// playing before any work blocks double taps.
			if(getCount() > 0 && !playing){
				playing = true;
			
				final HotChannel mHotChannel = items.get(position);
				final String channel_id = mHotChannel.getChannelId();
				// The recent-play record does not wait for the links: a locally stored channel is
				// recorded at once, otherwise LoadChannel fetches and records it in the
				// background.
				Channel channel = LiveListService.getInstance(context).loadChannelByID(channel_id);
				if (channel == null){
					new LoadChannel().execute(channel_id);
				}else{
					mApp.processRecentPlay(channel);
				}
				ChannelLinkDownloader.getInstance().linkDownloader(channel_id, new ChannelLinkDownloader.OnLoaded() {
					
					@Override
					public void loadSuccessed(LiveLink mLiveLink) {
						startToPlayActivity(mLiveLink,mHotChannel,mApp);
					}
					
					@Override
					public void loadFailed() {
						// Clearing the flag lets the user tap again; on success the flag stays
						// set.
						playing = false;
						Toast.makeText(context, "加载播放地址失败，请稍后再试",
								Toast.LENGTH_LONG).show();
					}
				}, mApp);
			}
		}
		
	}

	private class ViewHolder{
		ImageView mScreenCapture;
		TextView mCount;
		TextView mCurProgram;
		ImageView mPlayButton;
		FrameLayout mLinearLayout;
	}
}
