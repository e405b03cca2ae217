/*
 * Live TV channel menu that shows one tab per channel group held by the application object. Every
 * UI change goes through mHandler: LOAD_CHANNELGROUP_START shows a loading overlay,
 * LOAD_CHANNELGROUP_FINISH rebuilds the tabs and hides it, and LOAD_LIVELINK_FAILED shows a toast.
 * If the application has no groups when the activity resumes, a background runnable compares the
 * local and remote group timestamps. When they differ it fetches the groups again, stores them in
 * the database, the application object and shared preferences, and then posts FINISH. When
 * launched from a program reminder, a dialog can fetch the channel's live link and open
 * PlayerActivity.
 */
package com.elritia.mobiletv.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

/**
 * 直播频道菜单
 */
public class ChannelGroupActivity extends TabActivity implements TabHost.OnTabChangeListener{
	protected static final int LOAD_CHANNELGROUP_FINISH = 1001;
	protected static final int LOAD_LIVELINK_FAILED = 1002;
	protected static final int LOAD_CHANNELGROUP_START = 1003;
	private Context mContext = this;
	private TabHost mTabHost;
	private TextView mTitle;
	private GloabApplication mApp;
	private RelativeLayout mSearchLayout;
	private RelativeLayout mSubscribleRelativeLayout = null;
	/**
	 * Makes sure the reminder dialog appears at most once for each activity instance.
	 */
	private boolean isFirst = true ;//是否第一次进入电视预约界面
	private View mLoadingView = null;
	private GloabTimestamp mLocalGTStamp;
	private GloabTimestamp mRemoteGTStamp;
	/**
	 * Set in the dialog's watch handler and read by goToPlayerActivity for the title and image
	 * URL.
	 */
	private Channel channel;
	
	/**
	 * Built during construction on the main thread, so messages posted by the sync thread or the
	 * link callback are handled on the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CHANNELGROUP_FINISH:
				// The listener is removed before clearing, so changeTab does not run against tab
				// views that are being torn down.
				if (mTabHost.getChildCount() > 0) {
					mTabHost.setOnTabChangedListener(null);
                    mTabHost.setCurrentTab(0);
                    mTabHost.clearAllTabs();
                }
				// Index 0 always becomes the "my channels" tab, whatever its child indicator,
				// because the sync inserts that group first. For example, [我的频道, A (indicator 0),
				// B (indicator 1)] gives tabs Mine, List with A's id, and Area with B's id.
				for (int i = 0; i < mApp.getmChannelGroup().size(); i++) {
					ChannelGroup channelGroup = mApp.getmChannelGroup().get(i);
					if (i==0) {
						// 我的频道
						Intent intent = new Intent().setClass(mContext, ChannelMineActivity.class);
						ChannelGroupActivity.this.setupTab(new TextView(mContext), mApp.getmChannelGroup().get(i).getName(), intent);
					}else if(channelGroup.getChildIndicator()==1){
						Intent intent = new Intent().setClass(mContext, ChannelAreaActivity.class);
						intent.putExtra("group_id", channelGroup.getId());
						ChannelGroupActivity.this.setupTab(new TextView(mContext), mApp.getmChannelGroup().get(i).getName(), intent);
					}else {
						Intent intent = new Intent().setClass(mContext, ChannelListActivity.class);
						intent.putExtra("group_id", channelGroup.getId());
						ChannelGroupActivity.this.setupTab(new TextView(mContext), mApp.getmChannelGroup().get(i).getName(), intent);
					}
					
				}
				// The listener is reattached only after every tab is added, so the first group is
				// highlighted explicitly here; this relies on the list holding at least one group.
				mTabHost.setOnTabChangedListener(ChannelGroupActivity.this);
				ChannelGroupActivity.this.changeTab(mApp.getmChannelGroup().get(0).getName());
				
				if(null != mLoadingView && mLoadingView.getVisibility() == View.VISIBLE) {
					mLoadingView.setVisibility(View.GONE);
				}
				break;
			case LOAD_LIVELINK_FAILED:
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext,"网络繁忙，请稍后再试", 0).show();
				break;
			case LOAD_CHANNELGROUP_START: {
				if(null != mLoadingView && mLoadingView.getVisibility() == View.GONE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				break;
			}
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_group);
		// initEnvi must run first because initializeData reads mApp, and setContentView must come
		// before initView looks up its views.
		this.initEnvi();
		this.initView();
		this.orderTelevisionNote();
		this.initializeData();
	}
	
	/**
	 * 数据初始化
	 */
	protected void initializeData() {
		// Cached groups build the tabs without any network request; an empty list leaves tab
		// building to the sync that onResume starts.
		if (mApp.getmChannelGroup().size() > 0) {
			Message msg = new Message();
			msg.what=LOAD_CHANNELGROUP_FINISH;
			mHandler.sendMessage(msg);
		}
		
	}
	/**
	 * 预约电视提示
	 */
	protected void orderTelevisionNote() {
		String mChannelName = getIntent().getStringExtra("mTvName");
		final String mChannelId = getIntent().getStringExtra("mTvUuid");
		String mChannelPlay = getIntent().getStringExtra("mContent");
		// The dialog is shown only when the launching intent carries a reminder channel id.
		if (mChannelId != null && isFirst) {
			isFirst = false;
			showAlert(mChannelName,mChannelPlay,mChannelId);
		}
	}

	protected void initEnvi() {
		new FullScreen(this);
		// Requires the application class to be GloabApplication.
		mApp = (GloabApplication) getApplication();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Starts a sync and shows the overlay only when no groups are loaded yet.
		if(mApp.getmChannelGroup() == null || (mApp.getmChannelGroup().size() == 0)){
			new Thread(mSyncChannelGroup).start();
			Message msg = new Message();
			msg.what = LOAD_CHANNELGROUP_START;
			mHandler.sendMessage(msg);
		}
		
		// Clears the flag before rebuilding, so each change triggers only one rebuild.
		if(mApp.isTopGroupChange()) {
			mApp.setTopGroupChange(false);
			Message msg = new Message();
			msg.what = LOAD_CHANNELGROUP_FINISH;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call made later from the handler.
		mTabHost.setup();
		
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText("直播");
		mSearchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChannelSearchActivity.class);
				startActivity(intent);
				// The transition is applied to the parent activity, which this code expects to
				// exist.
				getParent().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			
		});
		
		mSubscribleRelativeLayout = (RelativeLayout) findViewById(R.id.subscribe_list);
		mSubscribleRelativeLayout.setVisibility(View.VISIBLE);
		mSubscribleRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ProgramSubscribeActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// Full-screen overlay with black at alpha 155 of 255, added above the content and kept
		// hidden until START arrives.
		mLoadingView = getLayoutInflater().inflate(R.layout.loading, null);
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		mLoadingView.setVisibility(View.GONE);
		addContentView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	/**
	* 根据分组名称改变频道菜单背景
	*/
	protected void changeTab(String id) {
		for (int i = 0; i < mApp.getmChannelGroup().size(); i++) {
			LinearLayout layout = (LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(i);
			// Processing stops at the first position that has no tab view.
			if (layout == null)
				return;
			int width = layout.getWidth();
			// 第一个标签尚未完成布局时跳过
			if (width == 0 && i == 0) {
				continue;
			}
			LinearLayout mGroupBackground = (LinearLayout) layout.findViewById(R.id.ll_txt);
			TextView group_name = (TextView) layout.findViewById(R.id.tab_title);
			if(id.equals(mApp.getmChannelGroup().get(i).getName())) {
				mGroupBackground.setBackgroundColor(mContext.getResources().getColor(R.color.green));
				group_name.setTextColor(mContext.getResources().getColor(R.color.white));
				mApp.setChannelGroupLocation(i);
				mApp.setChannelIndex(0);
			}else {
				mGroupBackground.setBackgroundDrawable(null);
				group_name.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}
	}
	/** 
	 * 设置标签
	 */
	private void setupTab(View view, final String tag, Intent intent) {
		View tabview = createTabView(mTabHost.getContext(), tag);
		// The group name serves as both the tab tag and the tabId passed to onTabChanged.
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		mTabHost.addTab(setContent);
	}
	/**
	 * 创建标签视图
	 */
	private View createTabView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.channel_group_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_title);
		tv.setText(text);
		return view;
	}
	
	
	private void showAlert(String mTvName, String mProgram, final String channel_id) {
		// The positive button ("don't watch") only closes the dialog. The negative button looks up
		// the channel locally and fetches its live link; if the channel is not found, nothing
		// happens.
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("你预订的节目"+mTvName +" " + mProgram + "即将播放，欢迎收看").setPositiveButton("不观看", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
		}).setNegativeButton("立即观看", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				channel = LiveListService.getInstance(mContext).loadChannelByID(channel_id);
				if (channel != null) {
					ChannelLinkDownloader.getInstance().linkDownloader(channel_id, new ChannelLinkDownloader.OnLoaded() {
						
						@Override
						public void loadSuccessed(LiveLink mLiveLink) {
							goToPlayerActivity(channel_id,mLiveLink);
						}
						
						@Override
						public void loadFailed() {
							// Failure goes through the handler, so the toast is shown on the UI
							// thread.
							mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
						}
					},mApp);
				}
			}
		}).show();
	}
	private void goToPlayerActivity(String channel_id, LiveLink liveLink) {
		Intent intent = new Intent(mContext, PlayerActivity.class);
		// The link position is reset to 0 to match the first link detail passed below.
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getName());
		intent.putExtra("file_type", 1);
		intent.putExtra("channeI_id", channel_id);
		intent.putExtra("image_url", channel.getImage().getUrl());
		List<LinkDetail> details = liveLink.getLinkList();
		// Only the first link detail is used; an empty or missing list shows the failure toast
		// instead of starting the player.
		if (details != null && details.size() > 0) {
			intent.putExtra("live_url_id", details.get(0).getId());
			intent.putExtra("quality", details.get(0).getQuality());
			intent.putExtra("source", details.get(0).getSource());
			startActivity(intent);
		}else{
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}
	}

	
	private Runnable mSyncChannelGroup = new Runnable() {
		
		@Override
		public void run() {
			DebugUtil.debug("===========同步频道分组开始===========");
			// Raised while the sync runs and lowered on every return path.
			mApp.setSyncChannelGroup(true);
			mLocalGTStamp = mApp.getmGTStamp();
			mRemoteGTStamp = JSONUtils.parseGloabTimestamp(mApp);
			// Without a remote timestamp the sync stops and the cached groups stay unchanged.
			if(null == mRemoteGTStamp){
				mApp.setSyncChannelGroup(false);
				return;
			}
			/**
			 * 本地没有频道分组时间戳或与远程不一致时重新同步
			 */
			if (mLocalGTStamp.getGroupChannelTimestamp() == null || 
					(mLocalGTStamp.getGroupChannelTimestamp() != null
						&& mRemoteGTStamp.getGroupChannelTimestamp() != null
						&& !mLocalGTStamp.getGroupChannelTimestamp().equals(mRemoteGTStamp.getGroupChannelTimestamp()))) {
					if(mLocalGTStamp.getGroupChannelTimestamp() != null) {
						DebugUtil.debug("频道分组有变化，本地时间：" + mLocalGTStamp.getGroupChannelTimestamp()
								+ "======远程时间=======" + mRemoteGTStamp.getGroupChannelTimestamp());
					}
					// Parent id "0" returns the top-level groups; each group with indicator 1 then
					// needs one more request for its children.
					List<ChannelGroup> channelGroupList = JSONUtils.parseChannelGroup("0", mApp);
					if (channelGroupList != null && channelGroupList.size() > 0) {
						for (ChannelGroup mChannelGroup : channelGroupList) {
							if (mChannelGroup.getChildIndicator() == 1) {
								List<ChannelGroup> childList = JSONUtils.parseChannelGroup(mChannelGroup.getId(),mApp);
								mChannelGroup.setChildList(childList);
							}
						}
					}
					//增加我的频道
					ChannelGroup myFavorChannelGroup = new ChannelGroup();
					myFavorChannelGroup.setName("我的频道");
					myFavorChannelGroup.setId("-1");
					myFavorChannelGroup.setParentId("0");
					myFavorChannelGroup.setChildIndicator(0);
					// Inserted at index 0 with id "-1", which is why the handler treats the first
					// tab as "my channels".
					channelGroupList.add(0, myFavorChannelGroup);
					
					//保存频道分组到数据库
					LiveListService.getInstance(mContext).insertChannelGroup(channelGroupList);
					mApp.setmChannelGroup(channelGroupList);
					
					String mRemoteGTStampStr = mRemoteGTStamp.getGroupChannelTimestamp();
					// The local timestamp takes the remote value, so the next sync skips unless
					// the server changes.
					mLocalGTStamp.setGroupChannelTimestamp(mRemoteGTStampStr);
					mApp.setmGTStamp(mLocalGTStamp);
					
					// Flags the area group data as changed.
					mApp.setAreaGroupChange(true);
					
					saveGTStamp("group_channels_updated", mRemoteGTStamp.getGroupChannelTimestamp());
					
					Message msg = new Message();
					msg.what = LOAD_CHANNELGROUP_FINISH;
					// Asks the main thread to rebuild the tabs from the new list.
					mHandler.sendMessage(msg);
			}
			mApp.setSyncChannelGroup(false);
			DebugUtil.debug("===========同步频道分组结束===========");
		}
	};
	
	/**
	 * 保存映射字典的时间戳
	 */
	protected void saveGTStamp(String key, String remoteTimestamp) {
		// Uses a private preferences file named after the package; commit writes synchronously.
		SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, remoteTimestamp);
		edit.commit();
	}

	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tab tag, which is the group name, so it matches what changeTab compares
		// against.
		changeTab(tabId);
	}

}
