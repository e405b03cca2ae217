/*
 * Shows the hot channel list and keeps it refreshed while the page is visible. Network parsing
 * runs on plain threads; results reach the main thread through asyncHandler for the first load and
 * refreshHandler for refreshes. The first load starts when the page becomes visible with an empty
 * showLists. updataHandler posts updateData every List_Refresh_Time, which starts a thread running
 * refreshData, whose result goes to refreshHandler, which posts the next round. Becoming invisible
 * stops the adapter and cancels the pending round; isRefreshing keeps two refreshes from
 * overlapping.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.HotPlayAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.HotChannel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 热播列表页
 * 
 */
public class HotplayFragment extends BaseFragment {
	private static final String Tag = "HotplayFragment";
	private Activity mActivity;
	private GloabApplication mApp;
	private View mHotplayView;
	private TextView textView;
	private HotPlayAdapter adpter;
	private ListView listView;
	private View loading;

	/**
	 * The instance given to the adapter by setItems; refreshes change it in place and call
	 * notifyDataSetChanged.
	 */
	private List<HotChannel> showLists = new ArrayList<HotChannel>();// 展示的数据
	/**
	 * Replaced on each refresh by the list the parser returns, not filled in place.
	 */
	private List<HotChannel> refreshList = new ArrayList<HotChannel>();// 声明刷新数据的中间集合
	private static final int REFRESH_DATA_FAILED = 1002;
	private static final int REFRESH_DATA_SUCCESS = 1001;

	private boolean isCreated = false;

	/*
	 * 初始化加载网络数据
	 */
	private Handler asyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Comes from the loadData runnable; an empty list means all three attempts failed.
			List<HotChannel> channels = (List<HotChannel>) msg.obj;
			if (channels.size() > 0) {
				showLists.clear();
				showLists.addAll(channels);
				adpter.setItems(showLists);
				// The first timed refresh follows only a successful initial load, 60 s later.
				updataHandler.postDelayed(updateData, List_Refresh_Time);
			} else {
				Toast.makeText(mActivity, "加载数据失败", 0).show();
			}
			loading.setVisibility(View.GONE);
		}

	};
	
	Runnable loadData = new Runnable() {
		@Override
		public void run() {
		   List<HotChannel> channels = new ArrayList<HotChannel>();
			  // Up to three attempts, stopping once one returns data: if the first is empty and
			  // the second returns 20, the third pass sees 20 and breaks.
			  for (int i=0;i<3;i++) {
				  if (channels.size()==0) {
					  // The ":device" placeholder is replaced with "1" before the path is parsed.
					  channels = JSONUtils.parseHotChannels("p2/tv/hot_playing/:device.json?client_version=android_wtv_5.2.2".replace(":device", "1"),mApp);
				  }else{
					  break;
				  }
			}
		
			// Obtained from asyncHandler so the list is applied on the main thread.
			Message msg = asyncHandler.obtainMessage();
			msg.obj = channels;
			asyncHandler.sendMessage(msg);
		}
	};
	
	

	/*
	 * 提供Handle,刷新数据成功则处理数据
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_DATA_SUCCESS:
				showLists.clear();
				showLists.addAll((List<HotChannel>) msg.obj);
				adpter.clearMemory();// 释放内存
				adpter.notifyDataSetChanged();
				break;
			case REFRESH_DATA_FAILED:
				DebugUtil.error("HotPlayActivity", "  Refresh Data failed!!!!!!!!!!!!  ");
				break;
			}
			// Clears the flag and, while the page is visible, schedules the next refresh whether or
			// not this one worked, so refreshing continues every List_Refresh_Time ms.
			isRefreshing = false;
			if (getUserVisibleHint()) {
				updataHandler.removeCallbacks(updateData);
				updataHandler.postDelayed(updateData, List_Refresh_Time);
			}
		}
	};

	/**
	 * 60 * 1000 = 60000 ms between refreshes.
	 */
	private static final int List_Refresh_Time = 60 * 1000;// 更新数据的时间间隔

	/**
	 * Set by the refresh thread and cleared by refreshHandler, so a timer firing mid-refresh does
	 * nothing.
	 */
	boolean isRefreshing = false;

   /**
    * Only schedules updateData; the refresh work itself runs on a new thread.
    */
   private Handler updataHandler=new Handler();
	Runnable refreshData = new Runnable() {
		@Override
		public void run() {
			// 数据未刷新
			if (!isRefreshing) {
				isRefreshing = true;
				refreshList.clear();// 清除中间集合数据，重新加载下一阶段热播数据
				DebugUtil.debug(Tag, " 刷新热播的数据 ");
				// Unlike loadData there is no break; passes after a success just skip the parse.
				for (int i = 0; i < 3; i++) {// 加载三次
					if (refreshList.size() == 0) {
						refreshList = JSONUtils.parseHotChannels("p2/tv/hot_playing/:device.json?client_version=android_wtv_5.2.2".replace(":device", "1"), mApp);
					}
				}
				if (refreshList.size() > 0) {// 成功刷新数据了
					Message msg = refreshHandler.obtainMessage(REFRESH_DATA_SUCCESS);
					// Sends refreshList itself; refreshHandler copies its items into showLists.
					msg.obj = refreshList;
					refreshHandler.sendMessage(msg);
				} else {// 刷新数据失败了
					refreshHandler.sendEmptyMessage(REFRESH_DATA_FAILED);
				}
			}
		}
	};

	Runnable updateData = new Runnable() {
		@Override
		public void run() {
			// Runs on the main thread via updataHandler and moves the network work to a new
			// thread.
			new Thread(refreshData).start();
		}
	};
	
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtil.debug("BaseFragment", "hotplay fragment onAttach()");
		this.mActivity=activity;
		mApp = (GloabApplication) mActivity.getApplicationContext();
	}
	
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        DebugUtil.debug("BaseFragment", "hotplay fragment onCreate()");
	    }
	    
	    
	  
	    
	    
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart(HotplayFragment.class.getName());
	    	DebugUtil.debug("BaseFragment", "hotplay fragment onResume()");
			adpter.setPlaying(false);
		}

		

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    		Bundle savedInstanceState) {
	    	DebugUtil.debug("BaseFragment", "hotplay fragment onCreateView()");
	    	initView(inflater);
	    	isCreated = true;
	    	return mHotplayView;
	    }

	   
		/**
		 * 设置frgment对用户是否可见
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			
			DebugUtil.debug("BaseFragment", "hotplay fragment setUserVisibleHint()" + isVisibleToUser);

			 // On becoming visible the adapter is restarted, the first load starts if nothing is
			 // shown yet, and the timer is reset; removing before posting keeps only one round
			 // pending.
			 if (isVisibleToUser && isCreated) {
				 adpter.setPlaying(false);
	        	 adpter.setIsRunning(true); 
	        	 adpter.onResume();
	        	 adpter.notifyDataSetChanged();
				 if (showLists.size() == 0) {
					 loading.setVisibility(View.VISIBLE);
					 new Thread(loadData).start();
					}
				 updataHandler.removeCallbacks(updateData);
				 updataHandler.postDelayed(updateData, List_Refresh_Time);
			}else if(!isVisibleToUser && isCreated){
				  adpter.setIsRunning(false); 
				  updataHandler.removeCallbacks(updateData);
				  System.gc();
			}
			 
			if(!isVisibleToUser && loading!=null && loading.getVisibility()==View.VISIBLE){
				 loading.setVisibility(View.GONE);
			 }
		}
	    
		
		

		protected void initView(LayoutInflater inflater) {
			mHotplayView = inflater.inflate(R.layout.hot_play, null);
			// The loading view is added over the whole activity rather than this fragment's
			// layout, which needs mActivity to be a FragmentActivity; alpha 155 of 255 gives a
			// translucent black cover.
			loading = inflater.inflate(R.layout.loading, null);
			loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
			((FragmentActivity) mActivity).addContentView(loading, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			listView = (ListView) mHotplayView.findViewById(R.id.hot_listView);
			adpter = new HotPlayAdapter(mActivity,listView);
			// Wraps the adapter to animate rows in from the bottom; the animator needs the list
			// view set on it.
			SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adpter);
			animationAdapter.setAbsListView(listView);
			listView.setAdapter(animationAdapter);
			textView = (TextView) mHotplayView.findViewById(R.id.header_title);
			textView.setText("正在热播");
		}
	    
		
		
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(HotplayFragment.class.getName());
			DebugUtil.debug("BaseFragment", "hotplay fragment onPause()");
		}
		@Override
		public void onStop() {
			super.onStop();
			DebugUtil.debug("BaseFragment", "hotplay fragment onStop()");
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			DebugUtil.debug("BaseFragment", "hotplay fragment onDestroy()");
		}

	
}
