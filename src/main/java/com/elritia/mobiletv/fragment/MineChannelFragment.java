/*
 * Shows the user's own channel groups ("最近观看", "收藏", user links and a "热门" recommended group) in
 * an always-expanded list and opens the player when a child is tapped. When the view is built, a
 * background runnable compares the remote hot-channel timestamp with the stored one and refreshes
 * the "热门" group if it changed, removing channels already in "收藏". If the list is still empty on
 * resume, an AsyncTask fetches recommendations behind a loading overlay. Background work never
 * touches views directly: it posts message codes to mHandler, which rebinds the adapter and
 * re-expands groups. onChildClick sets channel_id, channel_name and image_url before
 * goToPlayActivity reads them.
 */
package com.elritia.mobiletv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.AddUrlActivity;
import com.elritia.mobiletv.adapter.AreaLiveExpandAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.UserLink;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

public class MineChannelFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener {

	/**
	 * Root inflated in initView and returned from onCreateView; it is re-inflated each time the
	 * view is created.
	 */
	private View mView;

	/**
	 * Message codes handled by mHandler; background code sends them instead of updating views
	 * itself.
	 */
	protected static final int LOAD_LIVELINK_FAILED = 1002;

	protected static final int AREA_LIVE_CHANGED = 1003; // 分区直播数据加载完成

	/**
	 * channel_id, channel_name and image_url hold the last clicked channel; goToPlayActivity reads
	 * them, so onChildClick must set them before any play attempt, including the asynchronous
	 * download callback.
	 */
	private String channel_id;

	private String channel_name;

	protected static final int AREA_LIVE_LIST_CHANGED = 1004;

	protected static final int AREA_LIVE_LIST_REMOVE_RECOMMEND = 1005;

	/**
	 * Taken from the application in onAttach and handed to the adapter; the handler and the sync
	 * runnable both add or look up groups by name in it.
	 */
	private List<AreaLive> mAreaLiveList;

	private ExpandableListView mExpandableListView = null;

	private AreaLiveExpandAdapter mAreaLiveExpandAdapter = null;

	private String image_url;

	private SharedPreferences preferences;

	/**
	 * Written by the sync thread: the local copy comes from the application, the remote one is
	 * parsed from the server, and their hot-channel timestamps decide whether to refresh.
	 */
	private GloabTimestamp mLocalGTStamp;

	private GloabTimestamp mRemoteGTStamp;

	/**
	 * Full-screen overlay added to the activity's content view, not to mView, so it covers the
	 * whole screen while recommendations load.
	 */
	private View mLoadingView = null;

	private Activity mActivity;

	private GloabApplication mApp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtil.debug("LifeCycle", "MineChannelFragment fragment onAttach()");

		// The application context is cast to GloabApplication, so the fragment only works inside
		// that application class.
		mActivity = activity;
		mApp = (GloabApplication) mActivity.getApplicationContext();
		mAreaLiveList = mApp.getmAreaLiveList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugUtil.debug("LifeCycle", "MineChannelFragment fragment onCreate()");

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtil.debug("LifeCycle",
				"MineChannelFragment fragment onCreateView()");

		// initView must run first: the update listener, sync runnable and praise all rely on
		// mActivity, and the handler cases triggered by the sync need mAreaLiveExpandAdapter and
		// mExpandableListView to exist.
		initView(inflater);
		initUmengUpdate();
		new Thread(mSyncRecommendChannel).start();
		praise();
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		DebugUtil.debug("LifeCycle",
				"MineChannelFragment fragment setUserVisibleHint()"
						+ getUserVisibleHint());
	}

	@Override
	public void onDestroyView() {
		DebugUtil.debug("LifeCycle",
				"MineChannelFragment fragment onDestroyView()");
		super.onDestroyView();
	}

	public void praise() {
		// Records the first-use time once: a stored value of 0, the default when the key is
		// absent, means never recorded. commit() writes synchronously, so the value is on disk
		// before the method returns.
		preferences = mActivity.getSharedPreferences(
				mActivity.getPackageName(), Context.MODE_PRIVATE);
		long start_Time = preferences.getLong("first_use_time", 0);
		if (start_Time == 0) {
			preferences.edit()
					.putLong("first_use_time", System.currentTimeMillis())
					.commit();
		}
	}

	/** 友盟自动升级 **/
	protected void initUmengUpdate() {
		// Asks for updates on any network and lets the library pop its dialog automatically; the
		// listener below only logs each status except 0, where it shows the dialog itself.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(mActivity);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 1: // has no update
					DebugUtil.debug("W.TV", "没有更新");
					break;
				case 0: // has update
					DebugUtil.debug("W.TV", "有更新");
					UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
					break;
				case 2: // none wifi
					DebugUtil.debug("W.TV", "没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					DebugUtil.debug("W.TV", "超时");
					break;
				case 4:
					DebugUtil.debug("W.TV", "正在更新");
					break;
				}
			}
		});
	}

	protected void initView(LayoutInflater inflater) {

		mView = inflater.inflate(R.layout.arealive_tab, null);

		mLoadingView = inflater.inflate(R.layout.loading, null);
		// Alpha 155 of 255 gives a black backdrop about 61% opaque over the content.
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		mLoadingView.setVisibility(View.GONE);

		mActivity.addContentView(mLoadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		mExpandableListView = (ExpandableListView) mView
				.findViewById(R.id.arealive_expandableListView);

		mExpandableListView.setOnChildClickListener(this);

		mExpandableListView.setGroupIndicator(null);

		// Returning true consumes every group click, so groups can never be collapsed by tapping;
		// together with expandGroup below, all groups stay open.
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

		mAreaLiveExpandAdapter = new AreaLiveExpandAdapter(mActivity,
				mAreaLiveList, mExpandableListView, true);

		mExpandableListView.setAdapter(mAreaLiveExpandAdapter);

		// Groups must be expanded after setAdapter; expandGroup needs the adapter to know the
		// group count.
		if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
			for (int i = 0; i < mAreaLiveList.size(); i++) {
				mExpandableListView.expandGroup(i);
			}
		}
	}

	@Override
	public void onResume() {
		DebugUtil.debug("LifeCycle",
				"MineChannelFragment fragment onResume()");
		super.onResume();
		// 页面统计
		MobclickAgent.onPageStart(MineChannelFragment.class.getName());

		// Each change flag is cleared before rebinding, so the next resume only refreshes again if
		// something sets a flag anew.
		if (mApp.getFavorChange() || mApp.isRecentPlayChange()
				|| mApp.userAddChange) {

			if (mApp.getFavorChange()) {
				mApp.setFavorChange(false);
			}

			if (mApp.isRecentPlayChange()) {
				mApp.setRecentPlayChange(false);
			}
			if (mApp.userAddChange) {
				mApp.userAddChange = false;
			}
			mAreaLiveExpandAdapter.setmAreaLiveList(mAreaLiveList);
			if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
				for (int i = 0; i < mAreaLiveList.size(); i++) {
					mExpandableListView.expandGroup(i);
				}
			}
		}
		// An empty list means no group exists yet; the overlay is shown and recommendations are
		// loaded. The AsyncTask's onPostExecute always sends AREA_LIVE_CHANGED, which hides the
		// overlay again.
		if (mAreaLiveList.size() <= 0) {

			if (mLoadingView.getVisibility() == View.GONE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			// 加载推荐频道
			new LoadRecommendChannel().execute();
		}
	}

	@Override
	public void onPause() {
		DebugUtil.debug("LifeCycle",
				"MineChannelFragment fragment onPause()");
		super.onPause();
		MobclickAgent.onPageEnd(MineChannelFragment.class.getName());
	}

	@Override
	public void onStop() {
		DebugUtil.debug("LifeCycle",
				"MineChannelFragment fragment onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DebugUtil.debug("LifeCycle",
				"MineChannelFragment fragment onDestroy()");
		super.onDestroy();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		AreaLive areaLive = mAreaLiveList.get(groupPosition);
		// Group id "40000" holds user-added links. Child 0 is the add entry and opens
		// AddUrlActivity; later children are shifted by one, so child 3 maps to user link index 2.
		if (areaLive.getId().equals("40000")) {
			if (childPosition == 0) {
				startActivity(new Intent(mActivity, AddUrlActivity.class));
			} else {
				AreaLive area = mAreaLiveExpandAdapter.getGroup(groupPosition);
				UserLink link = (UserLink) area.getUserlinkList().get(
						childPosition - 1);
				Intent intent = new Intent(mActivity, PlayerActivity.class);
				mApp.setmCurLinkLocation(0);
				intent.putExtra("title", link.name);
				intent.putExtra("file_type", 5);
				intent.putExtra("user_define_url", link.link);
				startActivity(intent);
				MobclickAgent.onEvent(mActivity, "live_play", channel_name);
			}
		} else {
			// The clicked channel's id, name and image are stored in fields because
			// goToPlayActivity, possibly called later from the download callback, reads them from
			// there.
			Channel channel = areaLive.getChannelList().get(childPosition);
			channel_id = channel.getId();
			channel_name = channel.getName();
			image_url = channel.getImage().getUrl();
			// In the "最近观看" group the selection is marked at child 0 rather than at the tapped
			// row; other groups mark the tapped row.
			if (mAreaLiveList.get(groupPosition).getName().equals("最近观看")) {
				mAreaLiveExpandAdapter.setLocation(groupPosition, 0);
			} else {
				mAreaLiveExpandAdapter.setLocation(groupPosition,
						childPosition);
			}
			mApp.processRecentPlay(channel);
			mAreaLiveExpandAdapter.notifyDataSetChanged();
			// A cached LiveLink with at least one link is used at once; otherwise the links are
			// downloaded and either callback continues the flow.
			LiveLink mLiveLink = (LiveLink) mApp.getmLinkMap().get(channel_id);
			if (mLiveLink != null && mLiveLink.getLinkList() != null
					&& mLiveLink.getLinkList().size() > 0) {
				goToPlayActivity(mLiveLink);
			} else {
				ChannelLinkDownloader.getInstance().linkDownloader(channel_id,
						new ChannelLinkDownloader.OnLoaded() {

							@Override
							public void loadSuccessed(LiveLink mLiveLink) {
								goToPlayActivity(mLiveLink);
							}

							@Override
							public void loadFailed() {
								// Failure is reported through the handler so the Toast is shown on
								// the handler's thread rather than the downloader's.
								mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
							}
						}, mApp);
			}
		}
		return true;
	}

	protected void goToPlayActivity(LiveLink liveLink) {

		// file_type 1 marks a catalogue channel here, while the user-link branch of onChildClick
		// sends 5 with a raw url instead of channel ids.
		Intent intent = new Intent(mActivity, PlayerActivity.class);
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel_name);
		intent.putExtra("file_type", 1);
		intent.putExtra("channeI_id", channel_id);
		intent.putExtra("image_url", image_url);
		// Only the first LinkDetail is passed to the player: its id, quality and source. An empty
		// or null list shows the failure Toast instead of starting the player.
		List<LinkDetail> linkDetails = liveLink.getLinkList();
		if (linkDetails != null && linkDetails.size() > 0) {
			intent.putExtra("live_url_id", linkDetails.get(0).getId());
			intent.putExtra("quality", linkDetails.get(0).getQuality());
			intent.putExtra("source", linkDetails.get(0).getSource());
			startActivity(intent);
			MobclickAgent.onEvent(mActivity, "live_play", channel_name);
		} else {
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment; work
	 * from background threads is funnelled here so view updates run on that thread.
	 */
	@SuppressLint("ShowToast")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case LOAD_LIVELINK_FAILED:
				Toast toast1 = Toast.makeText(mActivity, "加载视频源失败，请稍后再试",
						Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				break;

			// Rebinds the adapter to the same list, expands every group and hides the overlay;
			// msg.obj is ignored in this case.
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
				// Example: with groups ["收藏", "最近观看"], the recommended group goes to index 1,
				// giving ["收藏", "热门", "最近观看"]; with no "收藏" group it goes first.
				AreaLive mRecommendAreaLive = (AreaLive) msg.obj;
				// 如果有我的收藏， 就要在我的收藏后面添加热门的板块， 如果没有我的收藏就在最前面添加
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
				// Removes only the first group named "热门" from the application's list; the break
				// ends the for-each right after the removal, so the iterator is never advanced
				// past a modified list.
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

	/**
	 * Fetches recommended channels, stores them in the database and the application, and posts
	 * AREA_LIVE_CHANGED with a new "热门" group when the list lacks one.
	 */
	class loadRecommend implements Runnable {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			// Replacing ":device" with "1" yields the path
			// "p2/tv/hot_channels/1.json?client_version=android_wtv_5.2.2"; all three loaders in
			// this class build the same path.
			String mRecommendChannelUrl = "p2/tv/hot_channels/:device.json?client_version=android_wtv_5.2.2"
					.replace(":device", "1");
			List<Channel> result = JSONUtils.parseRecommendChannelList(
					mRecommendChannelUrl, mApp);
			if (result != null) {
				LiveListService.getInstance(mActivity).insertChannelRecommendList(
						result);
				mApp.setmDatabaseRecommendChannel(new ArrayList<Channel>(result));
				if (result.size() > 0) {
					if (!isExist(mAreaLiveList, "热门")) {
						AreaLive mRecommendAreaLive = new AreaLive(result);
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
	}

	/**
	 * Loads recommendations for the empty-list case from onResume; network, database and
	 * application updates run in doInBackground, and the list change runs in onPostExecute.
	 */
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
			String mRecommendChannelUrl = "p2/tv/hot_channels/:device.json?client_version=android_wtv_5.2.2"
					.replace(":device", "1");
			List<Channel> result = JSONUtils.parseRecommendChannelList(
					mRecommendChannelUrl, mApp);

			LiveListService.getInstance(mActivity).insertChannelRecommendList(
					result);
			mApp.setmDatabaseRecommendChannel(new ArrayList<Channel>(result));

			return result;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);
			// Unlike the AREA_LIVE_LIST_CHANGED case, which inserts at index 0 or 1, this appends
			// "热门" at the end; a list that already has a "热门" group is left unchanged.
			if (result != null && result.size() > 0
					&& !isExist(mAreaLiveList, "热门")) {
				AreaLive mRecommendAreaLive = new AreaLive(result);
				mRecommendAreaLive.setId("20000");
				mRecommendAreaLive.setName("热门");
				mAreaLiveList.add(mRecommendAreaLive);
			}
			// Sent whether or not a group was added, so the overlay is always hidden when the task
			// finishes.
			Message msg = new Message();
			msg.what = AREA_LIVE_CHANGED;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Synchronises the hot-channel list when the server's timestamp differs from the stored one;
	 * started on a new thread from onCreateView.
	 */
	private Runnable mSyncRecommendChannel = new Runnable() {

		public void run() {
			// Lowers this thread's priority so the sync does not compete with UI work.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			DebugUtil.debug("推荐频道同步开始");
			isSyncStart = true;
			mLocalGTStamp = mApp.getmGTStamp();
			mRemoteGTStamp = JSONUtils.parseGloabTimestamp(mApp);
			if (mRemoteGTStamp != null) {
				// Refreshes when nothing is stored locally or the two timestamps differ. Example:
				// local "t1", remote "t2" refreshes; local "t1", remote null does not, because the
				// last clause needs both non-null.
				if (mLocalGTStamp == null
						|| mLocalGTStamp.getHotChannelTimestamp() == null
						|| (mLocalGTStamp.getHotChannelTimestamp() != null
								&& mRemoteGTStamp.getHotChannelTimestamp() != null && !mLocalGTStamp
								.getHotChannelTimestamp().equals(
										mRemoteGTStamp.getHotChannelTimestamp()))) {
					// 加载同步热门频道
					List<Channel> result = JSONUtils.parseRecommendChannelList(
							"p2/tv/hot_channels/:device.json?client_version=android_wtv_5.2.2"
									.replace(":device", "1"),
							mApp);
					LiveListService.getInstance(mActivity)
							.insertChannelRecommendList(result);
					mApp.setmDatabaseRecommendChannel(new ArrayList<Channel>(result));
					// 由于推荐频道和收藏频道中可能存在重复的频道，在这里进行一次剔除操作
					List<Channel> mRecommendChannelList = null, mFavorChannelList = null;
					mRecommendChannelList = result;
					// Favourites are looked up by the group name "收藏"; without that group nothing
					// is filtered.
					List<AreaLive> mArealiveList = mApp.getmAreaLiveList();
					for (AreaLive mAreaLive : mArealiveList) {
						if (mAreaLive.getName().equals("收藏")) {
							mFavorChannelList = mAreaLive.getChannelList();
							break;
						}
					}

					// Removes from the hot list every channel that is also in "收藏", matched by id.
					// The inner break is needed: removing while a for-each loop is still iterating
					// would throw ConcurrentModificationException on the next step. Only the first
					// match per favourite is removed. The application keeps its own full copy, so
					// removeFavorChannel can still put a favourite back.
					if (mFavorChannelList != null) {
						for (Channel mFavorChannel : mFavorChannelList) {

							for (Channel mRecommendChannel : mRecommendChannelList) {
								if (mFavorChannel.getId().equals(
										mRecommendChannel.getId())) {
									mRecommendChannelList
											.remove(mRecommendChannel);
									break;
								}
							}
						}
					}

					// A new "热门" group is only posted when one is missing and channels remain
					// after filtering; an existing group is removed only when filtering leaves
					// nothing.
					if (!isExist(mAreaLiveList, "热门")) {
						if (mRecommendChannelList != null
								&& mRecommendChannelList.size() > 0) {

							AreaLive mRecommendAreaLive = new AreaLive(
									mRecommendChannelList);
							mRecommendAreaLive.setId("20000");
							mRecommendAreaLive.setName("热门");
							Message msg = new Message();
							msg.what = AREA_LIVE_LIST_CHANGED;
							msg.obj = mRecommendAreaLive;
							mHandler.sendMessage(msg);
						}
					} else {
						if (mRecommendChannelList == null
								|| mRecommendChannelList.size() == 0) {
							mHandler.sendEmptyMessage(AREA_LIVE_LIST_REMOVE_RECOMMEND);
						}
					}
					// The remote hot-channel timestamp is stored in memory and in preferences only
					// after the list was handled, so a later run compares against it and skips an
					// unchanged list.
					if (mLocalGTStamp == null) {
						mLocalGTStamp = new GloabTimestamp();
					}

					mLocalGTStamp.setHotChannelTimestamp(mRemoteGTStamp
							.getHotChannelTimestamp());
					mApp.setmGTStamp(mLocalGTStamp);
					saveGTStamp("hot_channels_updated",
							mRemoteGTStamp.getHotChannelTimestamp());
				}
				isSyncStart = false;
				DebugUtil.debug("推荐频道同步结束");
			}
		}
	};

	/**
	 * Set to true when a sync run starts and back to false when a run with a fetched remote
	 * timestamp ends.
	 */
	protected boolean isSyncStart;

	/**
	 * Linear scan for an exact name match; returns false for an empty list.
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

	/**
	 * Writes to the same package-named preferences file as praise; commit() blocks the calling
	 * thread, which here is the sync thread.
	 */
	protected void saveGTStamp(String name, String value) {
		SharedPreferences preferences = mActivity.getSharedPreferences(
				mActivity.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}
}
