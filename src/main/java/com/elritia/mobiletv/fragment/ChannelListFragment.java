/*
 * Shows the channels of one group, whose id comes from the "group_id" argument, in a list backed
 * by ChannelListAdapter. The list is read from the application's channel map and, when it is null
 * or empty, fetched in the background by GetChannelList. Results and errors reach the UI as
 * messages to mHandler, which shows or hides the loading view and hands the list to the adapter.
 * Loading runs only once the view exists and the page is visible, whichever of onCreateView and
 * setUserVisibleHint happens last. Tapping a channel gets its LiveLink from the application cache
 * or from ChannelLinkDownloader, then opens PlayerActivity.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.ChannelListAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

/**
 * 根据频道类型展示的频道列表
 * 
 */
public class ChannelListFragment extends  BaseFragment implements AdapterView.OnItemClickListener {
	
	 /**
	  * Set true only at the end of onCreateView; setUserVisibleHint checks it so loadData never
	  * runs before mAdapter and mLoadingView exist.
	  */
	 private boolean isCreated = false; 
	 private List<Channel> mChannelList;
	 private GloabApplication mApp;
	 private ListView mListView;
	 private ChannelListAdapter mAdapter;
	 private View mLoadingView;
	 /**
	  * Channel last tapped; goToPlayActivity reads it, so onItemClick must assign it before any
	  * call, including one from the download callback.
	  */
	 private Channel channel;
	 
	 private String mGroupId;
	 
	 protected final static int MSG_LOAD_START = 1 ;
     protected final static int MSG_LOAD_FINISH = 2;
     protected static final int LOAD_LIVELINK_FAILED = 1002;
	 
	 private Activity mActivity;
	 private View mView;

	/**
	 * Bound to the thread that creates the fragment, so the background task and the download
	 * callback can post UI changes here instead of touching views themselves.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_START:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_LOAD_FINISH:
				// Reached only after loadData or the task, both of which run after initView, so
				// mLoadingView is set; a null list here means the cache or the parse gave nothing.
				mLoadingView.setVisibility(View.GONE);
				if (mChannelList != null) {
					mAdapter.setChannelList(mChannelList);
				} else {
					Toast.makeText(mActivity, "网络繁忙，请稍后再试", 0).show();

				}
				break;
				
			case LOAD_LIVELINK_FAILED:
		    	Toast.makeText(mActivity, "加载视频源失败，请稍后再试", Toast.LENGTH_SHORT).show();
		    	break;

			}
		};
	};
	
	
	
	/**
	 * Builds the player Intent from the current channel and the first LinkDetail of the link; if
	 * the link has no details, a failure toast is posted instead of starting the player.
	 */
	protected void goToPlayActivity(LiveLink llink) {
    	Intent  intent=new Intent(mActivity, PlayerActivity.class);
		// Resets the application's current link position to 0, matching the first LinkDetail
		// chosen below.
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getName());
		intent.putExtra("file_type", 1);
		intent.putExtra("channeI_id", channel.getId());
		intent.putExtra("image_url", channel.getImage().getUrl());
		List<LinkDetail> tLinkDetailList = llink.getLinkList();
		if (tLinkDetailList != null && tLinkDetailList.size() > 0) {
			intent.putExtra("live_url_id", tLinkDetailList.get(0).getId());
			intent.putExtra("quality", tLinkDetailList.get(0).getQuality());
			intent.putExtra("source", tLinkDetailList.get(0).getSource());
			startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "live_play", channel.getName());
		} else {
			mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
		}
	
	}

protected void initData() {
		// Throws if the arguments or the "group_id" key are missing; the cached list may be null
		// and is then loaded by loadData.
		mGroupId =getArguments().get("group_id").toString();
		mChannelList = mApp.getChannelMap().get(mGroupId);
	}

	protected void initView(LayoutInflater inflater) {
		mView= inflater.inflate(R.layout.channel_list, null);
		mListView = (ListView) mView.findViewById(R.id.channel_list);
		mListView.setOnItemClickListener(this);
		// The adapter may start with a null list; MSG_LOAD_FINISH supplies the real one later.
		mAdapter = new ChannelListAdapter(mChannelList, mActivity, mListView);
		mListView.setAdapter(mAdapter);
		mLoadingView = mView.findViewById(R.id.loading);
		
	}
    
    @Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		DebugUtil.debug("LifeCycle", "ChannelListFragment fragment onAttach()");
		// Set here so mApp exists before onCreateView calls initData.
		this.mActivity=activity; 
		mApp = (GloabApplication) mActivity.getApplicationContext();
		
		
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        DebugUtil.debug("LifeCycle", "ChannelListFragment fragment onCreate()");
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtil.debug("LifeCycle", "ChannelListFragment fragment onCreateView()");
		// initData must come first because initView passes mChannelList to the adapter.
		initData();
		initView(inflater);
	
		isCreated = true;
        // If the page was already visible when setUserVisibleHint ran, isCreated was still false
        // and nothing loaded, so the load starts here.
        if(this.getUserVisibleHint()){
        	loadData();
        }
		return mView;
	}
	
	
	/**
	 * When the application marks this group as changed, the flag is removed and the cached list
	 * re-read and shown; the network task then starts only if the list is still null or empty. For
	 * example, with 5 cached channels the adapter is refreshed and no task runs.
	 */
	private void loadData(){
		if (mApp.getGroupChannelChangedMap().containsKey(mGroupId)) {
              mApp.getGroupChannelChangedMap().remove(mGroupId);
              mChannelList = mApp.getChannelMap().get(mGroupId);
              Message msg = new Message();
			  msg.what = MSG_LOAD_FINISH;
			  mHandler.sendMessage(msg);
        }
    	
    
      if (mChannelList==null||mChannelList.size()<=0) {
    	  new GetChannelList().execute();
        }
       
		
	}
	
	
	/**
	 * 设置frgment对用户是否可见
	 */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	           super.setUserVisibleHint(isVisibleToUser);
               DebugUtil.debug("LifeCycle", "ChannelListFragment fragment setUserVisibleHint()" + this.getUserVisibleHint());
               if (isVisibleToUser && isCreated) {
            	  loadData();
               }
               // Hides a spinner left visible when the user pages away during a load.
               if(!isVisibleToUser && mLoadingView!=null && mLoadingView.getVisibility()==View.VISIBLE){
            	    mLoadingView.setVisibility(View.GONE);
               }
    	
    }
    
    
	@Override
	public void onResume() {
		super.onResume();
		DebugUtil.debug("LifeCycle", "ChannelListFragment fragment onResume()");
		//统计ChannelListFragment
		MobclickAgent.onPageStart(ChannelListFragment.class.getName());
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ChannelListFragment.class.getName());
		DebugUtil.debug("LifeCycle", "ChannelListFragment fragment onPause()");
	}
	@Override
	public void onStop() {
		super.onStop();
		DebugUtil.debug("LifeCycle", "ChannelListFragment fragment onStop()");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtil.debug("LifeCycle", "ChannelListFragment fragment onDestroy()");
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mChannelList != null && mChannelList.size() > 0) {
			// Lets the adapter remember the tapped row.
			mAdapter.setmLastLocation(position);
			this.channel=mChannelList.get(position);
			mApp.processRecentPlay(channel);
			// Links already fetched are cached by channel id, so only the first tap on a channel
			// downloads.
			final LiveLink  mLiveLink= mApp.getmLinkMap().get(channel.getId());
			if (mLiveLink!=null) {
				goToPlayActivity(mLiveLink);
			}else {
				//加载频道连接
				ChannelLinkDownloader.getInstance().linkDownloader(channel.getId(),new ChannelLinkDownloader.OnLoaded() {
					@Override
					public void loadSuccessed(LiveLink llink) {
						goToPlayActivity(llink);
					}
					@Override
					public void loadFailed() {
						mHandler.sendEmptyMessage(LOAD_LIVELINK_FAILED);
					}
				},mApp);
				
			}
			
		}
	}
	
	/**
	 * Shows the loading view, parses the group's channels off the main thread, stores them in the
	 * field and the application cache, then signals MSG_LOAD_FINISH.
	 */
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
			
			// With a null group id the parse is skipped and whatever the field already held is
			// cached.
			if (mGroupId != null) {
				  mChannelList = JSONUtils.parseChannelList(mGroupId,mApp);
				
			}

			// Clearing the changed flag stops the next loadData from re-reading the cache; the put
			// stores the result even when it is null.
			mApp.getGroupChannelChangedMap().remove(mGroupId);
			mApp.getChannelMap().put(mGroupId, mChannelList);
			
			return mChannelList;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);
			// The handler reads mChannelList, not result; both refer to the same list here.
			Message msg = new Message();
			msg.what = MSG_LOAD_FINISH;
			mHandler.sendMessage(msg);

		}
	}
    
}
