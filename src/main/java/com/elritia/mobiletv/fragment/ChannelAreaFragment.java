/*
 * Shows a two-pane list for one area group, whose id arrives in the "group_id" argument:
 * sub-groups on the left and the channels of the selected sub-group on the right. Data is read
 * first from the application's caches, the group tree and a channel map keyed by group id. Missing
 * parts are fetched by the LoadChannelGroup and LoadChannel tasks, which parse, store through
 * LiveListService, write back into those caches and then post messages to mHandler. mHandler
 * refreshes the adapters and the loading overlays. loadDate runs only once the view exists and the
 * fragment is visible, and a channel tap resolves its live link and opens PlayerActivity.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.AreaGroupAdapter;
import com.elritia.mobiletv.adapter.ChannelListNoIconAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

public class ChannelAreaFragment extends BaseFragment {
	private View mView;
	private Activity mActivity;
	private GloabApplication mApp;
	private ListView mLeftListView;
	private ListView mRightListView;

	private List<ChannelGroup> mChannelGroup;
	private List<Channel> mChannels;
	private AreaGroupAdapter mLeftAdapter;
	private ChannelListNoIconAdapter mRightAdapter;
	private String mGroupId;
	/**
	 * Full-screen overlay shown while the sub-group list loads; mChannelLoadingView below covers
	 * only the right pane while channels load, and also blocks channel taps.
	 */
	private View mLoadingView = null;
	private View mChannelLoadingView = null;
	private Channel channel;
	/**
	 * Most recent LoadChannel; onPostExecute compares itself with this field so an older task
	 * cannot overwrite mChannels, and a cache hit sets it to null so any pending task's list is
	 * dropped.
	 */
	private LoadChannel loadChannel;
	/**
	 * setUserVisibleHint can arrive before onCreateView, so loadDate is held back until the views
	 * and adapters exist.
	 */
	private boolean isCreated = false;

	protected static final int LOAD_CHANNEL_GROUP_FINISH = 2;
	protected static final int LOAD_CHANNEL_START = 3;
	protected static final int LOAD_CHANNEL_FINISH = 4;
	protected static final int LOAD_LIVELINK_FAILED = 1002;

	/**
	 * Built with the fragment on the main thread, so handleMessage runs there; background work
	 * posts here instead of touching views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_LIVELINK_FAILED:
				Toast.makeText(mActivity, "加载视频源失败，请稍后再试", 0).show();
				break;
			case LOAD_CHANNEL_GROUP_FINISH:

				mLeftAdapter.setmChannelGroupList(mChannelGroup);
				if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
					mLoadingView.setVisibility(View.GONE);
				}
				// Reads the saved channel-group position, not the area-group position set on
				// click, so an out-of-range index skips the load here.
				if (mApp.getChannelGroupLocation() < mChannelGroup.size()) {
					loadChannel = new LoadChannel();
					loadChannel.execute(mChannelGroup.get(mApp.getChannelGroupLocation()).getId());
				}
				break;
			case LOAD_CHANNEL_START:
				if (mChannelLoadingView != null) {
					mChannelLoadingView.setVisibility(View.VISIBLE);

				}
				break;
			case LOAD_CHANNEL_FINISH:
				// Shows whatever mChannels holds at that moment, which the latest LoadChannel sets
				// when it finishes.
				mRightAdapter.setChannelList(mChannels);
				if (mChannelLoadingView != null && mChannelLoadingView.getVisibility() == View.VISIBLE) {
					mChannelLoadingView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	protected void initData() {
		// Throws if the arguments or the "group_id" entry are missing; toString accepts any stored
		// type.
		mGroupId = getArguments().get("group_id").toString();
		System.out.println("Channel Area mGroupId------------------>" + mGroupId);
		// If the saved sub-group position is past the child list, get throws here: mChannelGroup
		// keeps the child list but mChannels is left unchanged, for example null on first
		// creation.
		try {
			for (ChannelGroup group : mApp.getmChannelGroup()) {
				if (group.getId().equals(mGroupId)) {
					mChannelGroup = group.getChildList();
					mChannels = mApp.getChannelMap().get(
							mChannelGroup.get(mApp.getChannelGroupLocation()).getId());
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	protected void initView(LayoutInflater inflater) {
		mView = inflater.inflate(R.layout.channel_group_area, null);
		mLeftListView = (ListView) mView.findViewById(R.id.parent_list);
		mLeftAdapter = new AreaGroupAdapter(mChannelGroup, mActivity);
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(mChannelGroupClickListener);

		FrameLayout relativeLayoutChannel = (FrameLayout) mView.findViewById(R.id.rl_area_chanel);
		mChannelLoadingView = inflater.inflate(R.layout.loading, null);
		// Alpha 155 of 255 makes the overlay about 61% opaque black.
		mChannelLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		// Added after the list inside the FrameLayout, so it draws on top of the right pane.
		relativeLayoutChannel.addView(mChannelLoadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		mChannelLoadingView.setVisibility(View.GONE);

		mRightListView = (ListView) mView.findViewById(R.id.child_list);
		mRightListView.setOnItemClickListener(mChannelClickListener);
		mRightAdapter = new ChannelListNoIconAdapter(mChannels, mActivity, mRightListView);
		mRightListView.setAdapter(mRightAdapter);
		// This overlay goes into the activity content through addContentView, so it covers the
		// whole screen; each onCreateView call adds one more.
		mLoadingView = inflater.inflate(R.layout.loading, null);
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		mLoadingView.setVisibility(View.GONE);
		((FragmentActivity) mActivity).addContentView(mLoadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	AdapterView.OnItemClickListener mChannelClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> mAdapterView, View view,
				final int position, long id) {
			// ignore clicks while the channel list is still loading
			if (!(mChannelLoadingView != null && mChannelLoadingView.getVisibility() == View.VISIBLE)) {
				// position indexes mChannels directly, so the right adapter must be showing that
				// same list.
				if (mChannels != null && mChannels.get(position) != null) {
					channel = mChannels.get(position);
					// Records the chosen channel index and recent play before the link is known,
					// so they are stored even if loading the link fails.
					mApp.setChannelIndex(position);
					mApp.processRecentPlay(channel);
					// Links cached in the application map are used at once; otherwise
					// ChannelLinkDownloader fetches by channel id and reports through the callback
					// below.
					LiveLink mLiveLink = mApp.getmLinkMap().get(channel.getId());
					if (mLiveLink != null) {
						goToPlayerActivity(mLiveLink);
					} else {

						ChannelLinkDownloader.getInstance().linkDownloader(channel.getId(),
								new ChannelLinkDownloader.OnLoaded() {

									@Override
									public void loadSuccessed(final LiveLink mLiveLink) {
										
										goToPlayerActivity(mLiveLink);

									}

									@Override
									public void loadFailed() {

										// Failure goes through mHandler so the Toast is shown from
										// the main thread.
										mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
									}

								}, mApp);

					}

				}
			}
		}
	};

	/**
	 * Reads the channel field set by the latest tap, so it must follow a tap. Only the first
	 * LinkDetail is passed, and the current link location is reset to 0 to match; a null or empty
	 * list gives the failure Toast and starts nothing.
	 */
	protected void goToPlayerActivity(LiveLink liveLink) {

		Intent intent = new Intent(mActivity, PlayerActivity.class);
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getName());
		intent.putExtra("file_type", 1);
		// These extra keys must match what PlayerActivity reads.
		intent.putExtra("channeI_id", channel.getId());
		intent.putExtra("image_url", channel.getImage().getUrl());
		List<LinkDetail> linkdetails = liveLink.getLinkList();
		if (linkdetails != null && linkdetails.size() > 0) {
			intent.putExtra("live_url_id", linkdetails.get(0).getId());
			intent.putExtra("quality", linkdetails.get(0).getQuality());
			intent.putExtra("source", linkdetails.get(0).getSource());
			startActivity(intent);
			MobclickAgent.onEvent(mActivity, "live_play", channel.getName());
		} else {
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}
	
	}

	AdapterView.OnItemClickListener mChannelGroupClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long id) {
			// Stores the sub-group position and resets the channel index, so the next tap starts
			// from the first channel of this sub-group.
			mApp.setAreaGroupLocation(position);
			mApp.setChannelIndex(0);
			mLeftAdapter.setmLocation(position);

			// Assigned before the task starts, so on a cache miss LoadChannel sees a null or empty
			// mChannels and fetches.
			mChannels = mApp.getChannelMap().get(mChannelGroup.get(position).getId());
			MobclickAgent.onEvent(mActivity, "live_group_browse", mChannelGroup.get(position).getName());
			if (mChannels != null && mChannels.size() > 0) {
				// Cache hit: the right list updates at once, and clearing loadChannel stops an
				// earlier pending task from replacing it.
				loadChannel = null;
				mRightAdapter.setChannelList(mChannels);
			} else {
				try {
					loadChannel = new LoadChannel();
					loadChannel.execute(mChannelGroup.get(position).getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment onAttach()");
		mActivity = activity;
		mApp = (GloabApplication) mActivity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment onCreateView()");
		initData();
		initView(inflater);
		isCreated = true;
		// True when this fragment is the visible page; otherwise setUserVisibleHint starts the
		// load later.
		if (getUserVisibleHint()) {
			loadDate();

		}
		return mView;
	}

	private void loadDate() {
		// When the application flags a changed area group, the child list and channels are re-read
		// from the caches and pushed to both adapters, then the flag is cleared so this runs once
		// per change.
		if (mApp.isAreaGroupChange()) {

			for (ChannelGroup group : mApp.getmChannelGroup()) {
				if (group.getId().equals(mGroupId)) {
					mChannelGroup = group.getChildList();
					mChannels = mApp.getChannelMap().get(
							mChannelGroup.get(mApp.getChannelGroupLocation()).getId());
					mLeftAdapter.setmChannelGroupList(mChannelGroup);
					mRightAdapter.setChannelList(mChannels);
					break;
				}
			}
			mApp.setAreaGroupChange(false);
		}
		// With no sub-groups, the full-screen overlay is shown and the group list is fetched;
		// LOAD_CHANNEL_GROUP_FINISH then starts the channel load. With sub-groups but no channels,
		// only the channels of the saved position are fetched.
		if (mChannelGroup == null || mChannelGroup.size() == 0) {
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);

			}
			new LoadChannelGroup().execute();
		} else if (mChannels == null) {
			if (mChannelGroup != null && mChannelGroup.size() > 0) {
				loadChannel = new LoadChannel();
				loadChannel.execute(mChannelGroup.get(mApp.getChannelGroupLocation()).getId());
			}
		}
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment setUserVisibleHint()"
				+ getUserVisibleHint());
		// Both conditions are needed: visible but not created has no views yet, and created but
		// hidden would load a page the user cannot see.
		if (isVisibleToUser && isCreated) {
			loadDate();
		}
	}

	class LoadChannel extends AsyncTask<String, Void, List<Channel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Channel> doInBackground(String... params) {

			// A non-empty mChannels is returned as it is without fetching; otherwise the list is
			// parsed, stored and cached under the group id, so a later tap on that sub-group hits
			// the cache.
			List<Channel> channels = mChannels;
			if (channels == null || channels.size() <= 0) {
				Message msg = new Message();
				msg.what = LOAD_CHANNEL_START;
				mHandler.sendMessage(msg);
				channels = JSONUtils.parseChannelList(params[0], mApp);
				LiveListService.getInstance(mActivity).insertChannelList(channels);
				mApp.getChannelMap().put(params[0], channels);
			}
			return channels;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only the latest task sets mChannels, but the finish message is sent either way,
				// so the overlay hides and the right list shows whatever mChannels holds.
				if (this == loadChannel) {
					mChannels = result;
				}
				Message msg = new Message();
				msg.what = LOAD_CHANNEL_FINISH;
				mHandler.sendMessage(msg);
			}
		}

	}

	class LoadChannelGroup extends AsyncTask<Void, Void, List<ChannelGroup>> {

		@Override
		protected List<ChannelGroup> doInBackground(Void... params) {
			if (mGroupId != null) {

				// Writes the field from the background thread, then attaches the new list to the
				// matching group in the application tree so initData and loadDate find it later.
				mChannelGroup = null;
				mChannelGroup = JSONUtils.parseChannelGroup(mGroupId, mApp);
				LiveListService.getInstance(mActivity).insertChannelGroup(mChannelGroup);
				for (ChannelGroup group : mApp.getmChannelGroup()) {
					if (group.getId().equals(mGroupId)) {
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
			// Checks the field rather than result; both hold the same list unless mGroupId was
			// null.
			if (mChannelGroup != null) {
				Message msg = new Message();
				msg.what = LOAD_CHANNEL_GROUP_FINISH;
				mHandler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment onResume()");
		// Pairs with onPageEnd in onPause so analytics times each visible span of this page.
		MobclickAgent.onPageStart(ChannelAreaFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment onPause()");
		MobclickAgent.onPageEnd(ChannelAreaFragment.class.getName());
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment onStop()");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtil.debug("LifeCycle", "ChannelAreaFragment fragment onDestroy()");
	}
}
