/*
 * Builds the live-TV screen: a header with search and subscription entries, a tab strip and a
 * pager with one page per channel group, plus a loading overlay laid over the whole activity.
 * Channel groups are read from the application object. When it holds none on resume, a background
 * Runnable compares a remote timestamp with the local one, downloads and stores the groups if they
 * differ, and posts LOAD_CHANNELGROUP_FINISH to the main-thread Handler, which rebuilds every
 * page. If the launching intent carries a channel id, a dialog offers to play that subscribed
 * program, resolving its link before starting PlayerActivity.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.ProgramSubscribeActivity;
import com.elritia.mobiletv.activity.SearchActivity;
import com.elritia.mobiletv.adapter.ChannelGroupPageAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.PagerTitle;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.MyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

/**
 * Hosts the channel-group tabs and listens for page changes so each selected tab is reported to
 * analytics by its title.
 */
public class LiveTelevisionFragment extends BaseFragment implements ViewPager.OnPageChangeListener {


	private TabPageIndicator mIndicator;
	private MyViewPager mPager;
	private View mTelevisionView;

	/**
	 * Page 0 is always MineChannelFragment, and page i for i ≥ 1 comes from group i of the cloned
	 * list, so pages line up index for index with mTitles.
	 */
	private ArrayList<Fragment> mFragmentList;
	/**
	 * Local copy of the application's group list, so inserting the extra group here leaves the
	 * application's list unchanged.
	 */
	private List<ChannelGroup> mCloneChannelGroupList;
	/**
	 * Rebuilt on each finish message; onPageSelected indexes it by page position.
	 */
	private List<PagerTitle> mTitles = new ArrayList<PagerTitle>();
	private ChannelGroupPageAdapter mGroupPageAdapter;
	private RelativeLayout mSubscribleRelativeLayout = null;
	private RelativeLayout mSearchLayout;

	private Activity mActivity;
	private TextView mTitle;

	private GloabApplication mApp;

	private GloabTimestamp mLocalGTStamp;
	private GloabTimestamp mRemoteGTStamp;

	/**
	 * Set in the dialog's watch handler before the link download; goToPlayerActivity reads its
	 * name and image, so it must be set first.
	 */
	private Channel channel;
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Cleared before the alert is shown, so one fragment instance shows it at most once even if
	 * onCreateView runs again.
	 */
	private boolean isFirst = true;
	
	/**
	 * Added to the activity's content rather than to this fragment's view, so it covers the whole
	 * screen.
	 */
	private View mLoadingView = null;
	private boolean showGirl = false;

	protected static final int LOAD_CHANNELGROUP_FINISH = 1001;
	protected static final int LOAD_LIVELINK_FAILED = 1002;
	protected static final int LOAD_CHANNELGROUP_START = 1003 ;

	/**
	 * Created without a Looper argument, so it runs on the thread that built the fragment; the
	 * sync Runnable and link callbacks post here to touch the UI.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_CHANNELGROUP_FINISH:
				// Reuses the list if it exists; addAll copies the application's group references
				// into it.
				if (mCloneChannelGroupList == null) {
					mCloneChannelGroupList = new ArrayList<ChannelGroup>();
				} else {
					mCloneChannelGroupList.clear();
				}
				mCloneChannelGroupList.addAll(mApp.getmChannelGroup());
				// The extra group is inserted only when more than four groups exist. Example: with
				// 6 groups it becomes index 4 and the former fifth group moves to index 5.
				if (showGirl && mCloneChannelGroupList != null && mCloneChannelGroupList.size() >4) {

					ChannelGroup mYouXouChannelGroup = new ChannelGroup();
					mYouXouChannelGroup.setName("美女秀");
					mYouXouChannelGroup.setId("-2");
					mYouXouChannelGroup.setParentId("0");
					mYouXouChannelGroup.setChildIndicator(0);
					mCloneChannelGroupList.add(4,mYouXouChannelGroup);
				}
				// Titles cover every group, including index 0, which is why the pager's first tab
				// shows the first group's name.
				mTitles.clear();
				for (ChannelGroup mGroup : mCloneChannelGroupList) {
					mTitles.add(setPagerTitle(mGroup.getName()));         //先压人显示标题
				}
				mFragmentList = new ArrayList<Fragment>();
				mFragmentList.add(new MineChannelFragment());                //收藏的频道
				// Starts at 1 because index 0 holds the group the sync Runnable prepends, and its
				// page is the MineChannelFragment added above.
				for (int i = 1; mCloneChannelGroupList != null && i < mCloneChannelGroupList.size(); i++) {
					ChannelGroup mChannelGroup = mCloneChannelGroupList.get(i);
					// A name match with the inserted group selects GirlshowFragment; every other
					// group is chosen by its child indicator.
					if (mChannelGroup.getName().equals("美女秀")) {      
						GirlshowFragment mFragment = new GirlshowFragment();
						mFragmentList.add(mFragment);
					} else {
						// Groups with child indicator 1 open the area fragment and all others the
						// list fragment; both receive the group id under the key group_id.
						if (mChannelGroup.getChildIndicator() == 1) {          // 频道分组有子集
							ChannelAreaFragment mAreaFragment = new ChannelAreaFragment();      // 直播分组有子集，则直接进入区域分类
							Bundle mBundle = new Bundle();
							mBundle.putString("group_id", mChannelGroup.getId());
							mAreaFragment.setArguments(mBundle);
							mFragmentList.add(mAreaFragment);
						} else {   
							ChannelListFragment mListFragment = new ChannelListFragment();
							Bundle mBundle = new Bundle();
							mBundle.putString("group_id", mChannelGroup.getId());
							mListFragment.setArguments(mBundle);
							mFragmentList.add(mListFragment);
						}
					}
				}
				// A new adapter is built on each rebuild, so the pager always reflects the latest
				// list; the tab strip is then reset to the first page.
				mGroupPageAdapter = new ChannelGroupPageAdapter(
						getFragmentManager(), mFragmentList, mTitles);
				mPager.setAdapter(mGroupPageAdapter);
				mIndicator.setViewPager(mPager);
				mIndicator.setCurrentItem(0);
				mIndicator.setOnPageChangeListener(LiveTelevisionFragment.this);
				// Hides the overlay that LOAD_CHANNELGROUP_START showed.
				if (null != mLoadingView && mLoadingView.getVisibility() == View.VISIBLE) {
					mLoadingView.setVisibility(View.GONE);
				}
				break;
			case LOAD_LIVELINK_FAILED:
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mActivity, "网络繁忙，请稍后再试", 0).show();
				break;
			case LOAD_CHANNELGROUP_START:
				if (null != mLoadingView && mLoadingView.getVisibility() == View.GONE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		DebugUtil.debug("BaseFragment","television fragment onAttach()");

		mActivity = activity;
		mApp = (GloabApplication) mActivity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugUtil.debug("BaseFragment","television fragment onAttach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtil.debug("BaseFragment","television fragment onCreateView()");
		// Preferences are read before views are built, and initData runs last; its message is
		// queued and handled after onCreateView returns the view.
		initEnvi();
		initView(inflater);
		orderTelevisionNote();
		initData();
		return mTelevisionView;
	}

	protected void initData() {
		// Only posts when the application already holds groups; otherwise onResume starts the
		// sync.
		if (mApp.getmChannelGroup().size() > 0) {
			Message msg = new Message();
			msg.what = LOAD_CHANNELGROUP_FINISH;
			mHandler.sendMessage(msg);
		}
	}

	protected void initEnvi() {
		new FullScreen(mActivity);

		mSharedPreferences = mActivity.getSharedPreferences(
				mActivity.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to true when the preference has never been saved.
		showGirl = mSharedPreferences.getBoolean("show_girl", true);
	}

	private void initView(LayoutInflater inflater) {

		mTelevisionView = inflater.inflate(R.layout.live_channel_group, null);

		mTitle = (TextView) mTelevisionView.findViewById(R.id.header_title);
		mTitle.setText("直播");

		mIndicator = (TabPageIndicator) mTelevisionView
				.findViewById(R.id.view_pager_Indicator);
		mPager = (MyViewPager) mTelevisionView.findViewById(R.id.view_pager);
		mSearchLayout = (RelativeLayout)mTelevisionView.findViewById(R.id.rl_search);
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                Intent intent= new Intent();
                intent.setClass(mActivity,SearchActivity.class);
                startActivity(intent);
				mActivity.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		mSubscribleRelativeLayout = (RelativeLayout)mTelevisionView.findViewById(R.id.subscribe_list);
		mSubscribleRelativeLayout.setVisibility(View.VISIBLE);
		mSubscribleRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent= new Intent();
				intent.setClass(mActivity, ProgramSubscribeActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);   
				MobclickAgent.onEvent(getActivity(), "section", "直播_节目预订浏览");
			}
		});
		
		// The overlay is black at alpha 155 of 255, fills the activity's content area and starts
		// hidden until LOAD_CHANNELGROUP_START.
		mLoadingView  = inflater.inflate(R.layout.loading, null);
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		mLoadingView.setVisibility(View.GONE);
		
		((FragmentActivity)mActivity).addContentView(mLoadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		initAd(mActivity, mTelevisionView);
		initInterstitial();

	}

	protected void orderTelevisionNote() {
		// The extras come from the host activity's intent, not from fragment arguments.
		String mChannelName = mActivity.getIntent().getStringExtra("mChannelName");
		String mChannelId = mActivity.getIntent().getStringExtra("mChannelID");
		String mChannelPlay = mActivity.getIntent().getStringExtra("mProgram");
		DebugUtil.error("live television fregment mChannelName=====>" + mChannelName + "=====>mChannelId=====>" + mChannelId + "=====>mContent=====>" + mChannelPlay + "====>isFirst======>" + isFirst);
		// The alert appears only when a channel id is present and the flag has not yet been
		// cleared.
		if (mChannelId != null && isFirst ) {
			isFirst = false ;
			showAlert(mChannelName,mChannelPlay,mChannelId);
		}

	}

	/**
	 * The positive button only closes the dialog. The negative button looks up the channel in the
	 * local database, downloads its link, and on success opens the player; a failed download posts
	 * LOAD_LIVELINK_FAILED so the toast is shown through the Handler.
	 */
	private void showAlert(String mTvName ,String mProgram, final String channel_id) {

		new AlertDialog.Builder(mActivity)
		.setTitle("提示")
		.setMessage("你预订的节目" + mTvName + " " + mProgram +"即将播放，欢迎收看")
		.setPositiveButton("不观看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		})
		.setNegativeButton("立即观看", new DialogInterface.OnClickListener() {                     
			public void onClick(DialogInterface dialog, int which) {
				channel = LiveListService.getInstance(mActivity)
						.loadChannelByID(channel_id);
				// If the channel is not in the local database, nothing happens beyond the log
				// line.
				if (channel != null) {
					ChannelLinkDownloader.getInstance().linkDownloader(channel_id, new ChannelLinkDownloader.OnLoaded() {

						@Override
						public void loadSuccessed(LiveLink mLiveLink) {
							DebugUtil.error("预订开始播放");
							goToPlayerActivity(channel_id, mLiveLink);
						}

						@Override
						public void loadFailed() {
							DebugUtil.error("预订加载链接失败");
							mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
						}
					}, mApp);
				} else {
					DebugUtil.error("预订加载频道失败");
				}
			}

		}).show();
	}
	/**
	 * Relies on channel having been set by the dialog. It resets the application's current link
	 * position to 0 and passes the first link detail's id, quality and source; an empty or null
	 * link list shows the failure toast instead of starting playback.
	 */
	protected void goToPlayerActivity(String channel_id, LiveLink liveLink) {
		Intent intent = new Intent(mActivity, PlayerActivity.class);
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getName());
		intent.putExtra("file_type", 1);
		intent.putExtra("channeI_id", channel_id);
		intent.putExtra("image_url", channel.getImage().getUrl());
		List<LinkDetail> details = liveLink.getLinkList();
		if (details != null && details.size() > 0) {
			intent.putExtra("live_url_id",
					details.get(0).getId());
			intent.putExtra("quality",
					details.get(0).getQuality());
			intent.putExtra("source",
					details.get(0).getSource());
			startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "live_play",channel.getName());
		}else {
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}

	}

	/**
	 * Each title carries an empty id; only its text is used by the tabs and analytics.
	 */
	private PagerTitle setPagerTitle(String title) {

		PagerTitle pagerTitle = new PagerTitle();
		pagerTitle.setTitle(title);
		pagerTitle.setId("");
		return pagerTitle;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LiveTelevisionFragment.class.getName()); 
		DebugUtil.debug("BaseFragment","television fragment onResume()");
		// Re-read on each resume so a changed preference takes effect at the next rebuild.
		showGirl = mSharedPreferences.getBoolean("show_girl", true);
		// With no groups loaded, the sync thread starts and the overlay is shown while it runs.
		if(mApp.getmChannelGroup() == null ||mApp.getmChannelGroup().size() == 0) {
			new Thread(mSyncChannelGroup).start();
			//显示转圈加载
			Message msg = new Message();
			msg.what = LOAD_CHANNELGROUP_START;
			mHandler.sendMessage(msg);
		}
		// The flag is cleared before the rebuild, so one change triggers one rebuild from the
		// application's current list.
		if(mApp.isTopGroupChange()) {
			mApp.setTopGroupChange(false);
			Message msg = new Message();
			msg.what = LOAD_CHANNELGROUP_FINISH;
			mHandler.sendMessage(msg);
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LiveTelevisionFragment.class.getName());
		DebugUtil.debug("BaseFragment","television fragment onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();

		DebugUtil.debug("BaseFragment","television fragment onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DebugUtil.debug("BaseFragment","television fragment onDestroy()");
	}

	/**
	 * Runs on a background thread; it touches the UI only through mHandler.
	 */
	private Runnable mSyncChannelGroup = new Runnable() {
		public void run() {
			DebugUtil.debug("===========同步频道分组开始===========");
			// The sync flag stays true for the whole run and is reset on both exit paths.
			mApp.setSyncChannelGroup(true);
			mLocalGTStamp = mApp.getmGTStamp();
			mRemoteGTStamp = JSONUtils
					.parseGloabTimestamp(mApp); // 获取远程时间戳
			
			// Without a remote timestamp the run ends with no message, so the overlay stays
			// visible.
			if(mRemoteGTStamp == null) {                              //判断网络上获取的时间戳是否为空
				mApp.setSyncChannelGroup(false);
				return;
			}
			// Groups are fetched when the local timestamp is null, or when both are non-null and
			// differ. Example: local null gives a fetch; local and remote equal gives none; remote
			// null with a local value gives none.
			if (mLocalGTStamp.getGroupChannelTimestamp() == null
					||(mLocalGTStamp.getGroupChannelTimestamp() !=null &&
					mRemoteGTStamp.getGroupChannelTimestamp() != null &&
					!mLocalGTStamp.getGroupChannelTimestamp().equals(
					mRemoteGTStamp.getGroupChannelTimestamp()))) {
				if (mLocalGTStamp.getGroupChannelTimestamp() != null) {
					DebugUtil.debug("频道分组有变化，本地时间："
							+ mLocalGTStamp.getGroupChannelTimestamp()
							+ "======远程时间======="
							+ mRemoteGTStamp.getGroupChannelTimestamp());
				}
				// Parent id "0" requests the top level; groups with child indicator 1 then have
				// their children fetched by their own id.
				String mParentId = "0";
				List<ChannelGroup> channelGroupList = JSONUtils.parseChannelGroup(mParentId,mApp);
				if (channelGroupList != null && channelGroupList.size() > 0) {
					for (ChannelGroup channelGroup : channelGroupList) {
						if (channelGroup.getChildIndicator() == 1) {
							List<ChannelGroup> childList = JSONUtils.parseChannelGroup(channelGroup.getId(),mApp);
							channelGroup.setChildList(childList);
						}
					}
				}
				// The prepended group with id -1 at index 0 is the one the Handler's page loop
				// skips in favour of MineChannelFragment.
				ChannelGroup myFavorChannelGroup = new ChannelGroup();
				myFavorChannelGroup.setName("我的频道");
				myFavorChannelGroup.setId("-1");
				myFavorChannelGroup.setParentId("0");
				myFavorChannelGroup.setChildIndicator(0);
				channelGroupList.add(0, myFavorChannelGroup);
				// Groups are stored in the database before being published to the application
				// object and the screen.
				LiveListService.getInstance(mActivity).insertChannelGroup(channelGroupList);   //插入数据库
				
				mApp.setmChannelGroup(channelGroupList);
				String mRemoteGTStampStr = mRemoteGTStamp.getGroupChannelTimestamp();
				// The local timestamp is updated in memory, on the application object and in
				// preferences, so the next run sees the same value and skips the download.
				mLocalGTStamp.setGroupChannelTimestamp(mRemoteGTStampStr);
				mApp.setmGTStamp(mLocalGTStamp);
				mApp.setAreaGroupChange(true);
				saveGTStamp("group_channels_updated",
						mRemoteGTStamp.getGroupChannelTimestamp());        //更新时间戳

				// Posting here rebuilds the pages on the main thread from the list just stored.
				Message msg = new Message();
				msg.what = LOAD_CHANNELGROUP_FINISH;
				mHandler.sendMessage(msg);
			}
			mApp.setSyncChannelGroup(false);
			DebugUtil.debug("===========同步频道分组结束===========");
		}
	};

	/**
	 * Writes to the same preferences file that initEnvi reads; commit writes synchronously on the
	 * calling thread.
	 */
	protected void saveGTStamp(String name, String value) {
		SharedPreferences.Editor editor = mActivity.getSharedPreferences(mActivity.getPackageName(),Context.MODE_PRIVATE).edit();
		editor.putString(name, value);
		editor.commit();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	@Override
	public void onPageSelected(int index) {
		// Because titles and pages share indices, the title at the selected position names the
		// group being viewed.
		MobclickAgent.onEvent(getActivity(),"live_group_browse" ,mTitles.get(index).getTitle());
		
	}


}
