/*
 * Shows the channels of one group in a list and opens the player for the channel the user taps.
 * The list comes from the application's per-group channel cache, keyed by the "group_id" intent
 * extra. On resume, a group flagged as changed is re-read from that cache. If the list is still
 * null or empty, the GetChannelList task parses it in the background and stores it back. All
 * screen updates go through mHandler's messages. A tap records the channel as recently played,
 * then takes its live link from the application's link map or downloads it. goToPlayActivity
 * builds the player intent from the first link detail.
 */
package com.elritia.mobiletv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.ChannelListAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

public class ChannelListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdsMogoListener {

	/**
	 * 加载开始
	 */
	protected static final int MSG_LOAD_START = 1;
	/**
	 * 加载完成
	 */
	protected static final int MSG_LOAD_FINISH = 2;
	/**
	 * Distinct from the two load codes so the handler can tell them apart; it is sent whenever no
	 * playable live link could be obtained.
	 */
	protected static final int LOAD_LIVELINK_FAILED = 1002;

	private ListView mListView;

	private ChannelListAdapter mAdapter;

	private Context mContext = this;

	private List<Channel> mChannelList;

	private String mGroupId;

	private View mLoadingView;

	private GloabApplication mApp;

	private AdsMogoLayout adsMogoLayout;

	/**
	 * Channel tapped most recently; goToPlayActivity reads its name, id and image, so it must be
	 * assigned before that call.
	 */
	private Channel channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_list);
		// initData must run before initView, because the adapter is constructed with the
		// mChannelList that initData reads from the cache.
		initData();
		initView();
		initAd();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is removed as soon as it is seen, so one change in the group causes exactly one
		// re-read of the cached list.
		if (mApp.getGroupChannelChangedMap().containsKey(mGroupId)) {
			mApp.getGroupChannelChangedMap().remove(mGroupId);
			mChannelList = mApp.getChannelMap().get(mGroupId);
			Message msg = new Message();
			msg.what = MSG_LOAD_FINISH;
			mHandler.sendMessage(msg);
		}
		// 加载节目列表
		if (mChannelList == null || mChannelList.size() <= 0) {
			// The task both fills mChannelList and writes it back to the cache, so later resumes
			// of this group skip the download.
			new GetChannelList().execute();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DebugUtil.error("ChannelListActivity onRestart()");
	}

	/**
	 * Created during construction on the main thread, so messages posted from the background task
	 * or from the downloader callbacks are handled there.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_START:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				break;

			case MSG_LOAD_FINISH:

				mLoadingView.setVisibility(View.GONE);
				// A null list after loading means parsing produced nothing, and the user gets a
				// busy-network toast instead of an adapter update.
				if (mChannelList != null) {
					mAdapter.setChannelList(mChannelList);
				} else {
					Toast.makeText(mContext, "网络繁忙，请稍后再试", 0).show();
				}

				break;
				
			case LOAD_LIVELINK_FAILED:
				Toast.makeText(mContext, "加载视频源失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	protected void initData() {
		mGroupId = getIntent().getStringExtra("group_id");
		mApp = (GloabApplication) getApplication();
		mChannelList = mApp.getChannelMap().get(mGroupId);
	}

	protected void initView() {
		mListView = (ListView) findViewById(R.id.channel_list);
		mListView.setOnItemClickListener(this);
		mAdapter = new ChannelListAdapter(mChannelList, this, mListView);
		mListView.setAdapter(mAdapter);
		mLoadingView = findViewById(R.id.loading);
	}

	protected void initAd() {
		// Any exception while building the ad bar is caught and logged, so the channel list works
		// with or without ads.
		if (mApp.isDisplayAD()) {
			try {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ads);
				adsMogoLayout = new AdsMogoLayout(this, "YOUR_ADSMOGO_APP_KEY");// 实例化广告条，传入芒果后台申请的应用标识
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				adsMogoLayout.setAdsMogoListener(this);
				linearLayout.addView(adsMogoLayout, params);// 使用addView的方式将广告添加到容器中
			} catch (Exception e) {
				e.printStackTrace();
				DebugUtil.debug("W.TV", "mogo load ads error.");
			}
		}

	}

	@Override
	protected void applicationDidEnterBackground() {

	}

	@Override
	protected void applicationDidEnterForeground() {

	}

	protected class GetChannelList extends AsyncTask<Void, Void, List<Channel>> {

		@Override
		protected void onPreExecute() {
			Message msg = new Message();
			msg.what = MSG_LOAD_START;
			mHandler.sendMessage(msg);
			super.onPreExecute();
		}

		@Override
		protected List<Channel> doInBackground(Void... params) {
			// With a null group id nothing is parsed, and the current list is stored back
			// unchanged.
			if (mGroupId != null) {
				mChannelList = JSONUtils.parseChannelList(mGroupId, mApp);
			}

			mApp.getGroupChannelChangedMap().remove(mGroupId);
			mApp.getChannelMap().put(mGroupId, mChannelList);

			return mChannelList;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.what = MSG_LOAD_FINISH;
			mHandler.sendMessage(msg);

		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		
		// super is not called, so the default back behaviour is replaced by the base class's
		// exit().
		exit();

	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mChannelList!=null && mChannelList.size()>0) {
			// The adapter is told the tapped position before playback starts.
			mAdapter.setmLastLocation(position);
			Channel item = mChannelList.get(position);
			channel = item;
			mApp.processRecentPlay(item);
			// Links are cached by channel id; only a channel with no cached link goes through
			// ChannelLinkDownloader, which reports back through OnLoaded.
			LiveLink mLiveLink = mApp.getmLinkMap().get(item.getId());
			if (mLiveLink != null) {
				goToPlayActivity(mLiveLink);
			}else {
				ChannelLinkDownloader.getInstance().linkDownloader(item.getId(), new ChannelLinkDownloader.OnLoaded(){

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
		}
		
	}
	
	
	
	
	protected void goToPlayActivity(LiveLink liveLink){
		Intent intent = new Intent(mContext, PlayerActivity.class);
		// Resets the current link index to 0, matching the use of the first link detail below.
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title",channel.getName());
		intent.putExtra("file_type", 1);
		intent.putExtra("channeI_id", channel.getId());
		intent.putExtra("image_url", channel.getImage().getUrl());
		List<LinkDetail> linkDetails = liveLink.getLinkList();
		// Only the first LinkDetail is passed on. A null or empty list reports
		// LOAD_LIVELINK_FAILED instead of starting the player.
		if (linkDetails != null && linkDetails.size() > 0) {
			intent.putExtra("live_url_id", linkDetails.get(0).getId());
			intent.putExtra("quality", linkDetails.get(0).getQuality());
			intent.putExtra("source", linkDetails.get(0).getSource());
			startActivity(intent);
		} else {
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}
	}
	
	
	

	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {
		



	}

	/**
	 * Returning false leaves closing of the ad to the ad library's default handling.
	 */
	@Override
	public boolean onCloseAd() {
		return false;
	}

	@Override
	public void onFailedReceiveAd() {

	}

	@Override
	public void onRealClickAd() {

	}

	@Override
	public void onCloseMogoDialog() {

	}

	/**
	 * Returning null supplies no custom platform adapter class for any platform.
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
	public void onRequestAd(String arg0) {
		
	}

}
