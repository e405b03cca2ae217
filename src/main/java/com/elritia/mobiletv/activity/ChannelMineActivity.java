/*
 * Shows the user's own channel groups (favourites, recently watched and a "热门" recommendation
 * group) as an always-expanded list, starts playback when a channel is tapped, and keeps the
 * recommendation group in step with the server. The group list comes from the application object
 * in onCreate and is shared by the adapter, the handler and the background jobs. Background work
 * (LoadRecommendChannel, mSyncRecommendChannel) fetches data off the main thread and posts message
 * codes to mHandler, which changes the list, refreshes the adapter and hides the loading overlay.
 * A tap uses the channel's cached links if there are any, otherwise downloads them, and then
 * builds the player intent from the first link.
 */
package com.elritia.mobiletv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.AreaLiveExpandAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader.OnLoaded;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

/**
 * 收藏的栏目 我的播放频道 推荐列表
 * 
 */
public class ChannelMineActivity extends BaseActivity implements
		OnChildClickListener, AdsMogoListener {

	/**
	 * Message codes handled by mHandler; each one is sent from a callback or a background job so
	 * that list, view and toast work runs on the main thread.
	 */
	protected static final int LOAD_LIVELINK_FAILED = 1002;
	protected static final int AREA_LIVE_CHANGED = 1003;
	protected static final int AREA_LIVE_LIST_CHANGED = 1004;
	protected static final int AREA_LIVE_LIST_REMOVE_RECOMMEND = 1005;

	private Context mContext = this;
	private GloabApplication mApp = null;
	private ExpandableListView mExpandableListView = null;
	private AreaLiveExpandAdapter mAreaLiveExpandAdapter = null;
	/**
	 * List obtained from the application in onCreate; the adapter, the click handler and the
	 * handler cases all index into it.
	 */
	private List<AreaLive> mAreaLiveList = null;

	/**
	 * Written by onChildClick and read later by goToPlayActivity, which may run from a download
	 * callback, so that call reads the values from the most recent tap.
	 */
	private String channel_id;// 频道ID
	private String channel_name;// 频道名称
	private String image_url;
	private Activity mActivity = this;
	private View mLoadingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arealive_tab);
		mApp = (GloabApplication) (this.getApplication());
		// The list must be fetched before initView, because the adapter is built around it, and
		// initView must run before the sync thread starts, because the handler uses the adapter
		// and views it creates.
		mAreaLiveList = mApp.getmAreaLiveList();
		initView();
		initUmengUpdate();
		initAd();
		new Thread(mSyncRecommendChannel).start();
	}

	protected void initUmengUpdate() {
		UmengUpdateAgent.update(this);
		// The automatic popup is off, so the listener below decides what to show; only status 0
		// opens the update dialog, on the parent activity.
		UmengUpdateAgent.setUpdateAutoPopup(false); // 设置友盟自动提示关闭
		UmengUpdateAgent.setUpdateOnlyWifi(true);// 设置友盟自动提示只在wifi提示
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					DebugUtil.debug("W.TV", "有更新");
					UmengUpdateAgent.showUpdateDialog(getParent(), updateInfo);
					break;
				case 1: // has no update
					DebugUtil.debug("W.TV", "没有更新");
					break;
				case 2: // none wifi
					DebugUtil.debug("W.TV", "没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					DebugUtil.debug("W.TV", "超时");
					break;
				case 4: // 正在更新
					DebugUtil.debug("W.TV", "正在更新");
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// 判断是否有收藏变化
		if (mApp.getFavorChange() || mApp.isRecentPlayChange()) {
			System.out.println("favor change==>" + mApp.getFavorChange());
			if (mApp.getFavorChange())
				mApp.setFavorChange(false);
			if (mApp.isRecentPlayChange())
				mApp.setRecentPlayChange(false);

			mAreaLiveExpandAdapter.setmAreaLiveList(mAreaLiveList);
			if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
				for (int i = 0; i < mAreaLiveList.size(); i++) {
					mExpandableListView.expandGroup(i);
				}
			}
		}

		// An empty list means no groups at all, so the overlay is shown and the recommended
		// channels are fetched; LoadRecommendChannel always sends AREA_LIVE_CHANGED afterwards,
		// which hides the overlay again.
		if (mAreaLiveList.size() <= 0) {
			if (mLoadingView.getVisibility() == View.GONE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			new LoadRecommendChannel().execute();// 获取推荐频道
		}
		super.onResume();
	}

	protected void initView() {
		mLoadingView = getLayoutInflater().inflate(R.layout.loading, null);
		// Alpha 155 out of 255 gives a semi-transparent black layer drawn over the whole content,
		// added on top through addContentView.
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		mLoadingView.setVisibility(View.GONE);
		addContentView(mLoadingView, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mExpandableListView = (ExpandableListView) findViewById(R.id.arealive_expandableListView);
		mExpandableListView.setOnChildClickListener(this);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView arg0,
							View arg1, int arg2, long arg3) {
						// Consuming every group click stops groups from collapsing, keeping the
						// list fully expanded.
						return true;
					}
				});
		mAreaLiveExpandAdapter = new AreaLiveExpandAdapter(mActivity,
				mAreaLiveList, mExpandableListView, true);
		mExpandableListView.setAdapter(mAreaLiveExpandAdapter);
		if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
			for (int i = 0; i < mAreaLiveList.size(); i++) {
				mExpandableListView.expandGroup(i);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Channel channel = mAreaLiveList.get(groupPosition).getChannelList()
				.get(childPosition);
		channel_id = channel.getId();
		channel_name = channel.getName();// 传递频道名称
		image_url = channel.getImage().getUrl();

		// 设置视频点击状态
		if (mAreaLiveList.get(groupPosition).getName().equals("最近观看")) {
			mAreaLiveExpandAdapter.setLocation(groupPosition, 0);
		} else {
			mAreaLiveExpandAdapter.setLocation(groupPosition, childPosition);
		}
		mApp.processRecentPlay(channel); // 处理最近播放

		// Cached links are keyed by channel id; a missing or empty entry triggers a download whose
		// failure is reported through the handler.
		LiveLink mLiveLink = mApp.getmLinkMap().get(channel_id);
		if (mLiveLink != null && mLiveLink.getLinkList() != null
				&& mLiveLink.getLinkList().size() > 0) {
			goToPlayActivity(mLiveLink);
		} else {
			ChannelLinkDownloader.getInstance().linkDownloader(channel_id,
					new OnLoaded() {
						@Override
						public void loadSuccessed(LiveLink mLiveLink) {
							goToPlayActivity(mLiveLink);
						}

						@Override
						public void loadFailed() {
							mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
						}
					}, mApp);
		}

		// Returning true marks the child click as handled.
		return true;
	}

	protected void goToPlayActivity(LiveLink liveLink) {
		Intent intent;
		intent = new Intent(mContext, PlayerActivity.class); // 跳到播放Activity
		// The current link position is reset to 0 to match the first link passed in the extras
		// below.
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel_name);
		intent.putExtra("file_type", 1);
		// The player must read this exact key, spelled with a capital I.
		intent.putExtra("channeI_id", channel_id);// 传递频道ID
		intent.putExtra("image_url", image_url);

		List<LinkDetail> linkDetails = liveLink.getLinkList();
		// With no links the failure toast is shown instead of opening the player.
		if (null != linkDetails && linkDetails.size() > 0) {
			intent.putExtra("live_url_id", linkDetails.get(0).getId());// 传递视频链接ID
			intent.putExtra("quality", linkDetails.get(0).getQuality());// 传递视频链接质量
			intent.putExtra("source", linkDetails.get(0).getSource());// 传递视频链接源
			startActivity(intent);
		} else {
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}
	}

	@SuppressLint("ShowToast")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_LIVELINK_FAILED:
				// The toast uses the grandparent activity as its context, so this activity has to
				// be hosted two levels deep.
				Toast toast = Toast.makeText(
						ChannelMineActivity.this.getParent().getParent(),
						"加载视频源失败，请稍后再试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case AREA_LIVE_CHANGED:
				mAreaLiveExpandAdapter.setmAreaLiveList(mAreaLiveList);
				if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
					for (int i = 0; i < mAreaLiveList.size(); i++) {
						mExpandableListView.expandGroup(i);
					}
				}
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				break;
			case AREA_LIVE_LIST_CHANGED:
				AreaLive mRecommendAreaLive = (AreaLive) msg.obj;
				// With a "收藏" group present anywhere in the list, the recommendation group is
				// inserted at index 1, otherwise at 0; for example [收藏, 最近观看] becomes [收藏, 热门,
				// 最近观看].
				if (isExist(mAreaLiveList, "收藏")) {
					mAreaLiveList.add(1, mRecommendAreaLive);
				} else {
					mAreaLiveList.add(0, mRecommendAreaLive);
				}
				mAreaLiveExpandAdapter.setmAreaLiveList(mAreaLiveList);
				if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
					for (int i = 0; i < mAreaLiveList.size(); i++) {
						mExpandableListView.expandGroup(i);
					}
				}
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				break;
			case AREA_LIVE_LIST_REMOVE_RECOMMEND:
				// Only the first "热门" group is removed; the break is required because continuing a
				// for-each loop after remove throws ConcurrentModificationException.
				for (AreaLive mAreaLive : mApp.getmAreaLiveList()) {
					if (mAreaLive.getName().equals("热门")) {
						mApp.getmAreaLiveList().remove(mAreaLive);
						break;
					}
				}
				mAreaLiveExpandAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 加载推荐频道
	class LoadRecommendChannel extends AsyncTask<Void, Void, List<Channel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<Channel> doInBackground(Void... params) {
			List<Channel> channels = JSONUtils
					.parseRecommendChannelList("p2/tv/hot_channels/:device.json"
							.replace(":device", "1"),mApp);
			LiveListService.getInstance(mContext).insertChannelRecommendList(
					channels);
			mApp.setmDatabaseRecommendChannel(channels);
			return channels;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0
					&& !isExist(mAreaLiveList, "热门")) {
				AreaLive mRecommendAreaLive = new AreaLive(result);
				mRecommendAreaLive.setId("20000");
				mRecommendAreaLive.setName("热门");
				mAreaLiveList.add(mRecommendAreaLive);
			}
			// Sent even when nothing was added, so the loading overlay is hidden after a failed or
			// empty fetch.
			Message msg = new Message();
			msg.what = AREA_LIVE_CHANGED;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Runnable form of the same fetch; storage happens only for a non-null result, and a message
	 * is posted only when channels exist and no "热门" group does.
	 */
	class loadRecommend implements Runnable {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			List<Channel> channels = JSONUtils
					.parseRecommendChannelList("p2/tv/hot_channels/:device.json"
							.replace(":device", "1"),mApp);
			if (channels != null) {
				LiveListService.getInstance(mContext)
						.insertChannelRecommendList(channels);
				mApp.setmDatabaseRecommendChannel(channels);
				if (channels.size() > 0 && !isExist(mAreaLiveList, "热门")) {
					AreaLive mRecommendAreaLive = new AreaLive(channels);
					mRecommendAreaLive.setId("20000");
					mRecommendAreaLive.setName("热门");
					Message msg = new Message();
					msg.what = AREA_LIVE_CHANGED;
					msg.obj = mRecommendAreaLive;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	// 按返回键，退出程序
	@Override
	public void onBackPressed() {
		// Back leaves through exit() instead of finishing only this screen.
		exit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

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
	public void onCloseMogoDialog() {
	}

	@Override
	public void onFailedReceiveAd() {
	}

	@Override
	public void onRealClickAd() {
	}

	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {
	}

	@Override
	public void onRequestAd(String arg0) {
	}

	/**
	 * Persists one string in the preferences file named after the package; commit writes
	 * synchronously, which is acceptable here because the caller is the sync thread.
	 */
	protected void saveGTStamp(String key, String value) {
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences(mContext.getPackageName(),
						Context.MODE_PRIVATE);
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}

	// -------------------- 变量 ---------------------//
	protected boolean isSyncStart = false;

	private GloabTimestamp mLocalGTStamp;
	private GloabTimestamp mRemoteGTStamp;

	/**
	 * Resyncs only if the local hot-channel timestamp is null, or if both timestamps are non-null
	 * and differ; for example local "a" and remote "b" resyncs, local "a" and remote null does
	 * not, and a null remote stamp skips everything.
	 */
	private Runnable mSyncRecommendChannel = new Runnable() {
		@Override
		public void run() {
			DebugUtil.debug("===========推荐频道同步开始===========");
			isSyncStart = true;

			// 获取本地时间戳
			mLocalGTStamp = mApp.getmGTStamp();

			// 获取服务器最新时间戳
			mRemoteGTStamp = JSONUtils.parseGloabTimestamp(mApp);

			if (mRemoteGTStamp != null) {
				if (mLocalGTStamp.getHotChannelTimestamp() == null
						|| (mLocalGTStamp.getHotChannelTimestamp() != null
								&& mRemoteGTStamp.getHotChannelTimestamp() != null && !mLocalGTStamp
								.getHotChannelTimestamp().equals(
										mRemoteGTStamp.getHotChannelTimestamp()))) {

					// 同步频道列表
					List<Channel> channels = JSONUtils
							.parseRecommendChannelList(
									"p2/tv/hot_channels/:device.json"
											.replace(":device", "1"),mApp);
					LiveListService.getInstance(mContext)
							.insertChannelRecommendList(channels);
					mApp.setmDatabaseRecommendChannel(channels);
					
					List<Channel> mFavorList = null;
					List<Channel> mRecommendList = channels;
					// Finds the favourites group, if any, so favourites can be excluded from the
					// recommendations.
					for (AreaLive mAreaLive : mApp.getmAreaLiveList()) {
						if (mAreaLive.getName().equals("收藏")) {
							mFavorList = mAreaLive.getChannelList();
							break;
						}
					}
					// Removes at most one recommended channel per favourite, matched by id;
					// favourites {5, 9} and recommendations {3, 5, 7} leave {3, 7}. The break also
					// avoids ConcurrentModificationException after the removal.
					if (mFavorList != null) {
						for (Channel favorChannel : mFavorList) {
							for (Channel recommendChannel : mRecommendList) {
								if (favorChannel.getId().equals(
										recommendChannel.getId())) {
									mRecommendList.remove(recommendChannel);
									break;
								}
							}
						}
					}

					// An existing group is removed when nothing remains and left unchanged
					// otherwise; a missing group is added only when channels remain, with both
					// changes done on the main thread by mHandler.
					if (isExist(mAreaLiveList, "热门")) {
						if (mRecommendList == null
								|| mRecommendList.size() == 0) {
							mHandler.sendEmptyMessage(AREA_LIVE_LIST_REMOVE_RECOMMEND);
						}
					}else{
						if (mRecommendList != null && mRecommendList.size() > 0) {
							AreaLive mRecommendAreaLive = new AreaLive(
									mRecommendList);
							mRecommendAreaLive.setId("20000");
							mRecommendAreaLive.setName("热门");
							Message msg = new Message();
							msg.what = AREA_LIVE_LIST_CHANGED;
							msg.obj = mRecommendAreaLive;
							mHandler.sendMessage(msg);
						}
					}

					// 更新时间戳
					if (mLocalGTStamp == null) {
						mLocalGTStamp = new GloabTimestamp();
					}
					mLocalGTStamp.setHotChannelTimestamp(mRemoteGTStamp
							.getHotChannelTimestamp());
					mApp.setmGTStamp(mLocalGTStamp);
					saveGTStamp("hot_channels_updated",
							mRemoteGTStamp.getHotChannelTimestamp());
				}
			}
			isSyncStart = false;
			DebugUtil.debug("===========推荐频道同步结束===========");
		}
	};

	/**
	 * Linear scan for an exact name match; an empty list gives false.
	 */
	protected boolean isExist(List<AreaLive> mList, String name) {
		boolean isExsit = false;
		for (AreaLive areaLive : mList) {
			if (areaLive.getName().equals(name)) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}
	
	// 广告
	private AdsMogoLayout adsMogoLayout;
	protected void initAd() {
		// The banner is added to the ads container only when the application allows ads; any
		// exception is logged and leaves the screen without a banner.
		if(mApp.isDisplayAD()){
			try {
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.ads);
				adsMogoLayout = new AdsMogoLayout(mActivity, "YOUR_ADSMOGO_APP_ID");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				adsMogoLayout.setAdsMogoListener(this);
				linearLayout.addView(adsMogoLayout, params);
			} catch (Exception e) {
				DebugUtil.debug("W.TV", "mogo load ads error.");
			}
		}
	}

	@Override
	protected void applicationDidEnterForeground() {
		DebugUtil.debug("程序回到前台，同步推荐频道");
		// Returning to the foreground starts a new sync unless one is still running.
		if (!isSyncStart) {
			new Thread(mSyncRecommendChannel).start();
		}
	}

	@Override
	protected void applicationDidEnterBackground() {

	}
}
