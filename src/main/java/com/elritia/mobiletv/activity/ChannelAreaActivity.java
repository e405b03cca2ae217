/*
 * Shows a two-pane screen for the parent group whose id arrives in the "group_id" intent extra:
 * area sub-groups on the left and their channels on the right. Lists come first from caches held
 * on the application object. onResume starts a background LoadChannelGroup when the sub-group list
 * is empty, or a LoadChannel when only the channel list is missing. Background results go into
 * fields and the application caches, then travel as messages to mHandler, which refreshes the
 * adapters and hides the loading overlays. A tapped channel's live link comes from the link cache
 * or from ChannelLinkDownloader before PlayerActivity is started with the first candidate source.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.AreaGroupAdapter;
import com.elritia.mobiletv.adapter.ChannelListNoIconAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

/**
 * 地区频道列表
 */
public class ChannelAreaActivity extends BaseActivity implements AdsMogoListener {
	/**
	 * Message codes for mHandler. The tasks and callbacks post them so that adapter and overlay
	 * changes are made inside handleMessage.
	 */
	protected static final int LOAD_CHANNEL_GROUP_FINISH = 2;
	protected static final int LOAD_CHANNEL_START = 3;
	protected static final int LOAD_CHANNEL_FINISH = 4;
	protected static final int LOAD_LIVELINK_FAILED = 1002;
	/**
	 * Context reference for the anonymous listeners, tasks and handler, where this would name the
	 * inner object.
	 */
	private Activity mActivity=this;

	// 地区组名列表
	private List<ChannelGroup> mChannelGroup;
	// 频道列表
	private List<Channel> mChannels;

	/**
	 * The left list shows the sub-groups of mGroupId, and the right list shows the channels of the
	 * selected sub-group.
	 */
	private ListView mLeftListView;
	private AreaGroupAdapter mLeftAdapter;

	private ListView mRightListView;
	private ChannelListNoIconAdapter mRightAdapter;

	private GloabApplication mApp;
	private AdsMogoLayout adsMogoLayout;
	private String mGroupId;
	LoadChannel loadChannel;
	private Channel channel;
	/**
	 * mLoadingView covers the whole screen while sub-groups load. mChannelLoadingView covers only
	 * the channel pane while channels load.
	 */
	private View mLoadingView=null;
	private View mChannelLoadingView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_group_area);
		initData();
		initView();
		initAd();

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// When the application flags a change, the children and channels are re-read from the
		// shared group list. The flag is cleared even if no group matches mGroupId.
		if (mApp.isAreaGroupChange()) {
			for(ChannelGroup group: mApp.getmChannelGroup())
			{
				if(group.getId().equals(mGroupId))
				{
					mChannelGroup=group.getChildList();	
					// An empty child list leaves mChannels null. The branch below then refetches
					// the groups, because the list is empty.
					mChannels = mChannelGroup.size() > 0 ? mApp.getChannelMap().get(mChannelGroup.get(areaGroupIndex()).getId()) : null;
					mLeftAdapter.setmChannelGroupList(mChannelGroup);
					if (mChannels != null)
						mRightAdapter.setChannelList(mChannels);
					break;
				}
			}
			mApp.setAreaGroupChange(false);
		}

		// A null or empty sub-group list shows the full-screen overlay and fetches groups, and the
		// channel fetch follows from the handler. Otherwise only a missing channel list for the
		// remembered position is fetched.
		if (mChannelGroup==null||mChannelGroup.size()==0) {
			if(mLoadingView!=null)
				mLoadingView.setVisibility(View.VISIBLE);
			LoadChannelGroup loadChannelGroup =new LoadChannelGroup();
			loadChannelGroup.execute();
		} else {
			if (mChannels == null) {

				if (mChannelGroup != null && mChannelGroup.size() > 0) {
					// /做频道列表请求

					loadChannel = new LoadChannel();
					loadChannel.execute(mChannelGroup.get(areaGroupIndex()).getId());

				}
			}
		}

	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		DebugUtil.error("ChannelAreaActivity onRestart()");
	}

	/**
	 * Clamps the stored position to the current sub-group list and writes the correction back. For
	 * example, a stored 5 with 3 groups returns 0. mChannelGroup must be non-null here.
	 */
	private int areaGroupIndex() {
		int location = mApp.getAreaGroupLocation();
		if (location < 0 || location >= mChannelGroup.size()) {
			location = 0;
			mApp.setAreaGroupLocation(location);
		}
		return location;
	}

	protected void initData() {
		mApp = (GloabApplication) getApplication();
		mGroupId = getIntent().getStringExtra("group_id");
		
		
		// The stored position is used unclamped here. An out-of-range index throws after
		// mChannelGroup is already set, so mChannels stays null and onResume fetches the channels.
		try {
			for(ChannelGroup g:mApp.getmChannelGroup())
			{
				if(g.getId().equals(mGroupId))
				{
					mChannelGroup =g.getChildList();
					mChannels = mApp.getChannelMap().get(mChannelGroup.get(mApp.getAreaGroupLocation()).getId());
				
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	protected void initView() {
		mLeftListView = (ListView) findViewById(R.id.parent_list);
		// Both adapters start from whatever initData found, possibly null. Later loads swap their
		// lists in through setters.
		mLeftAdapter = new AreaGroupAdapter(mChannelGroup, mActivity);
		
		mLeftListView.setAdapter(mLeftAdapter);
		
		mLeftListView.setOnItemClickListener(mChannelGroupClickListener);

		FrameLayout relativeLayoutChannel=(FrameLayout)findViewById(R.id.rl_area_chanel);
		// A semi-transparent black overlay (alpha 155 of 255) is stacked over the channel list
		// inside the FrameLayout. It stays hidden until a fetch posts LOAD_CHANNEL_START.
		mChannelLoadingView=(View)getLayoutInflater().inflate(R.layout.loading, null);
		mChannelLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		relativeLayoutChannel.addView(mChannelLoadingView,new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mChannelLoadingView.setVisibility(View.GONE);
		
		
		
		mRightListView = (ListView) findViewById(R.id.child_list);
		mRightListView.setOnItemClickListener(mChannelClickListener);

		mRightAdapter = new ChannelListNoIconAdapter(mChannels, mActivity,mRightListView);

		mRightListView.setAdapter(mRightAdapter);
		
		// This overlay is added over the whole content view instead of one pane, so it blocks both
		// lists while sub-groups load.
		mLoadingView=(View)getLayoutInflater().inflate(R.layout.loading, null);
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		mLoadingView.setVisibility(View.GONE);
		addContentView(mLoadingView,new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		

	}

	protected void initAd() {
		// Ads are added only when the application enables them. Any exception while building the
		// layout is logged and the screen stays without ads.
		if (mApp.isDisplayAD()) {
			try {
				LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.ads);
				// 指定submitId
				this.adsMogoLayout = new AdsMogoLayout(this,
						"YOUR_ADSMOGO_APP_ID");
			LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				params.gravity=Gravity.CENTER_HORIZONTAL;
				
				adsMogoLayout.setAdsMogoListener(this);
				linearLayout.addView(this.adsMogoLayout,params);

			} catch (Exception e) {
				e.printStackTrace();
				DebugUtil.debug("mogo load ads error.");
			}
		}
	}

	// 一级频道列表单击事件
	AdapterView.OnItemClickListener mChannelGroupClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long id) {
			// Stores the position and resets the channel index before loading.
			// LoadChannel.onPostExecute compares the stored position, so a slow fetch for an
			// earlier tap is dropped.
			mApp.setAreaGroupLocation(position);
			mApp.setChannelIndex(0);
			mLeftAdapter.setmLocation(position);
			mChannels = mApp.getChannelMap().get(mChannelGroup.get(position).getId());
			if (mChannels != null && mChannels.size() > 0) {
				mRightAdapter.setChannelList(mChannels);
			} else {
				try {
					new LoadChannel().execute(mChannelGroup.get(position).getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 二级频道列表单击事件
	AdapterView.OnItemClickListener mChannelClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> mAdapterView, View role, int position, long id) {
			// Taps are ignored while the channel overlay is visible, so a channel cannot be picked
			// from a list that is being replaced.
			if(mChannelLoadingView!=null&&mChannelLoadingView.getVisibility()==View.VISIBLE)
			{
				return;
			}
			if (mChannels != null && mChannels.get(position) != null) {
						channel = mChannels.get(position);
						mApp.setChannelIndex(position);
						mApp.processRecentPlay(channel);
						// A cached live link starts playback at once. Otherwise the downloader
						// fetches it, and a failure is posted to mHandler to show the toast.
						LiveLink mLiveLink = mApp.getmLinkMap().get(channel.getId());
						if (mLiveLink != null) {
							goToPlayerActivity(mLiveLink);
						} else {
							ChannelLinkDownloader.getInstance().linkDownloader(channel.getId(),new ChannelLinkDownloader.OnLoaded() {
										@Override
										public void loadSuccessed(
												LiveLink mLiveLink) {
											goToPlayerActivity(mLiveLink);
										}
										
										@Override
										public void loadFailed() {
											mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
										}
									},mApp);

						}
					
				}
		}

	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_LIVELINK_FAILED:
				Toast.makeText(mActivity, "加载视频源失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_CHANNEL_START:
				if(mChannelLoadingView!=null)
				mChannelLoadingView.setVisibility(View.VISIBLE);
				break;
			case LOAD_CHANNEL_FINISH:
				// mChannels was assigned by LoadChannel.onPostExecute just before this message was
				// sent.
				mRightAdapter.setChannelList(mChannels);
				if(mChannelLoadingView!=null&&mChannelLoadingView.getVisibility()==View.VISIBLE)
				{
					mChannelLoadingView.setVisibility(View.GONE);
				}
				break;
			// Once the sub-groups arrive, the channel list for the remembered group position is
			// fetched straight away. A position outside the new list falls back to the first group.
			case LOAD_CHANNEL_GROUP_FINISH:
				mLeftAdapter.setmChannelGroupList(mChannelGroup);
				if (mLoadingView!=null&&mLoadingView.getVisibility() == View.VISIBLE) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mChannelGroup.size() > 0) {
					new LoadChannel().execute(mChannelGroup.get(areaGroupIndex()).getId());
				}
				break;
			}
		}
	};

	/**
	 * Loads the channel list for the group id in params[0]. It fetches only when the cached list
	 * for that group is missing or empty. Otherwise the cached list is returned as is.
	 */
	class LoadChannel extends AsyncTask<String, Void, List<Channel>> {
		/**
		 * The group id this run was started for, checked in onPostExecute against the currently
		 * selected group.
		 */
		private String mLoadGroupId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected List<Channel> doInBackground(String... params) {
			// A missing or empty entry in the cache map leads to a fetch here.
			mLoadGroupId = params[0];
			List<Channel> channels = mApp.getChannelMap().get(params[0]);
			if (channels == null || channels.size() <= 0) {
				// LOAD_CHANNEL_START is posted only when a parse is needed, so cached lists never
				// flash the overlay.
				Message msg = new Message();
				msg.what = LOAD_CHANNEL_START;
				mHandler.sendMessage(msg);

				channels = JSONUtils.parseChannelList(params[0], mApp);
				// The parsed list is saved to the database and the cache map, so later taps on
				// this group take the cached branch.
				LiveListService.getInstance(mActivity).insertChannelList(channels);
				mApp.getChannelMap().put(params[0], channels);
			}

			return channels;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);

			// A null result, or one for a group no longer selected, only hides the channel overlay.
			int location = mApp.getAreaGroupLocation();
			if (result != null && mChannelGroup != null && location >= 0 && location < mChannelGroup.size()
					&& mChannelGroup.get(location).getId().equals(mLoadGroupId)) {
				mChannels = result;
				Message msg = new Message();
				msg.what = LOAD_CHANNEL_FINISH;
				mHandler.sendMessage(msg);
			} else if (mChannelLoadingView != null) {
				mChannelLoadingView.setVisibility(View.GONE);
			}

		}
	}

	
	class LoadChannelGroup extends AsyncTask<Void, Void, List<ChannelGroup>> {
		@Override
		protected List<ChannelGroup> doInBackground(Void... params) {
			// Without a group id nothing is fetched and null is returned.
			if(mGroupId!=null)
			{
				mChannelGroup=null;
				mChannelGroup = JSONUtils.parseChannelGroup(mGroupId,mApp);
				LiveListService.getInstance(mActivity).insertChannelGroup(mChannelGroup);
				
				// The parsed children are also attached to the matching parent in the shared
				// application list. initData and onResume read them from there.
				for(ChannelGroup group: mApp.getmChannelGroup())
				{
					if(group.getId().equals(mGroupId))
					{
						group.setChildList(mChannelGroup);
					}
					
				}						
				return mChannelGroup;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ChannelGroup> result) {
			super.onPostExecute(result);
			// Checks the field rather than result. When a fetch ran, both hold the same list.
			if (mChannelGroup != null) {
				Message msg = new Message();
				msg.what = LOAD_CHANNEL_GROUP_FINISH;
				mHandler.sendMessage(msg);
			}
		}
	
	}
	/**
	 * Resets the current link position to 0. It passes the channel's name, id and image URL plus
	 * the first candidate link's id, quality and source. The channel comes from the field set by
	 * the click listener. With no candidate links, the failure toast is shown instead.
	 */
	protected void goToPlayerActivity(LiveLink liveLink) {
		Intent intent = new Intent(mActivity, PlayerActivity.class);
		// 初始化列表
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getName());
		intent.putExtra("file_type", 1);
		intent.putExtra("channeI_id", channel.getId());
		intent.putExtra("image_url", channel.getImage().getUrl());
		List<LinkDetail> linkdetails = liveLink.getLinkList();
		if (linkdetails != null && linkdetails.size() > 0) {
			// 先取出候选列表中第一条源播放
			intent.putExtra("live_url_id", linkdetails.get(0).getId());
			intent.putExtra("quality", linkdetails.get(0).getQuality());
			intent.putExtra("source", linkdetails.get(0).getSource());
			startActivity(intent);
		} else {
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}
	}
	/**
	 * Ad listener callbacks: no custom platform adapter class is supplied, ad events are ignored,
	 * and onCloseAd returns false.
	 */
	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum arg0) {
		return null;
	}
	@Override
	public void onClickAd(String arg0) {		
	}

	@Override
	public boolean onCloseAd() {
		return false;
	}

	@Override
	public void onCloseMogoDialog() {}

	@Override
	public void onFailedReceiveAd() {
	}
	

	@Override
	public void onRealClickAd() {
	}

	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {}

	@Override
	public void onRequestAd(String arg0) {}
	
	/**
	 * Back calls exit() instead of the default back handling.
	 */
	@Override  
	public void onBackPressed() {  
	  exit();
	}


	/**
	 * Foreground and background hooks have no work on this screen.
	 */
	@Override
	protected void applicationDidEnterForeground() {
		
	}

	@Override
	protected void applicationDidEnterBackground() {
		
	}
}
