/*
 * Shows a paged grid of TV-series videos fetched from a JSON endpoint, with two popup menus above
 * it: the left one picks the sort order and the right one picks the region. Every fetch runs the
 * same LoadDatas runnable on a one-thread executor, so fetches run one after another; each fetch
 * posts its page to mHandler, which appends it to mTeleplayList on the UI thread. Loads start when
 * the fragment is both created and visible, on pull-to-refresh, on a menu pick, and when a scroll
 * stops with the last item showing. A menu pick bumps mLoadGeneration so that pages still arriving
 * for the old filter are thrown away.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.RecentPlayVedio;
import com.elritia.mobiletv.activity.TeleplayDetailActivity;
import com.elritia.mobiletv.activity.TeleplayFavorActivity;
import com.elritia.mobiletv.activity.TeleplaySearchActivity;
import com.elritia.mobiletv.adapter.MenuAdapter;
import com.elritia.mobiletv.adapter.VideoGridItemAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.MenuCompator;
import com.elritia.mobiletv.entity.MenuItem;
import com.elritia.mobiletv.entity.VideoDetail;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also serves as the grid's scroll listener: PauseOnScrollListener forwards scroll events here,
 * and onScrollStateChanged uses them to fetch the next page.
 */
public class TeleplayFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	private ListView mLeftListView;
	private PopupWindow mLeftPopupWindow;
	private View mLeftMenuView;
	private RelativeLayout mFavorLayout;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private TextView mTitle;
	private View mTeleplayView;

	private MenuAdapter mLeftAdapter;
	private RelativeLayout mSearchLayout;
	private RelativeLayout mRecentLayout;
	/**
	 * Holds only the order choices that are not currently selected; the selected one lives in
	 * mCurrentLeftMenuItem and is swapped in and out on each pick.
	 */
	private List<MenuItem> mLeftMenuList;
	private TextView mLeftMenuTextView;
	private RelativeLayout mLeftMenu;
	/**
	 * Its value fills the :order slot of the request path.
	 */
	private MenuItem mCurrentLeftMenuItem;
	public static final int LOADING_VISIABLE = 40000111;
	public static final int LOADING_GONE = 4000112;
	private View loading = null;
	/**
	 * Number of the last page requested; LoadDatas pre-increments it, so 0 means the next request
	 * asks for page 1.
	 */
	private int page = 0;
	private ImageView mLeftUpDown;
	/**
	 * Used only as a Runnable handed to the executor, whose pool thread calls its run(); it is
	 * never started as a thread of its own.
	 */
	private Thread loadThread;
	private VideoGridItemAdapter mAdapter;
	private List<VideoDetail> mTeleplayList;
	private MenuCompator compator;
	private Activity mActivity;
	/**
	 * Set by the worker for the length of a fetch; stops scroll and visibility triggers from
	 * queuing a second fetch.
	 */
	private boolean isLoading = false;
	/**
	 * Set once a page comes back empty or failed, which stops further scroll-triggered loads.
	 */
	private boolean isFinish = false;
	/**
	 * Bumped on every menu pick; each fetch stamps its reply with the value it saw, and mHandler
	 * drops replies whose stamp no longer matches.
	 */
	private volatile int mLoadGeneration = 0;
	/**
	 * Touched only on the worker thread; remembers which generation page currently counts for, so
	 * the first fetch of a new generation restarts at page 1.
	 */
	private int mPageGeneration = 0;
	/**
	 * A single thread means submitted fetches never overlap and run in submission order.
	 */
	private ExecutorService  executorService = Executors.newFixedThreadPool(1);
	private boolean isCreated = false;
	private boolean isloadAd = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtil.debug("BaseFragment", "teleplay fragment onAttach()");
		mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtil.debug("BaseFragment", "teleplay fragment onCreateView()");
		initView(inflater);
		initData();
		isCreated = true;
		// The hint may have been set before the view existed, when setUserVisibleHint skipped the
		// load because isCreated was false, so the first load and the ad are started here in that
		// case.
		if(this.getUserVisibleHint()) {
			if((mTeleplayList == null ||mTeleplayList.size() <= 0) && !isLoading){
				executorService.submit(loadThread);
			}
			if(!isloadAd){
				initAd(mActivity, mTeleplayView);
				isloadAd = true;
			}
		} 
		return mTeleplayView;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		DebugUtil.debug("BaseFragment", "teleplay fragment setUserVisibleHint()"+isVisibleToUser);
		if(isCreated){
			if(isVisibleToUser) {
				if((mTeleplayList == null ||mTeleplayList.size() <= 0) && !isLoading){
					executorService.submit(loadThread);
				}
				if(!isloadAd){
					initAd(mActivity, mTeleplayView);
					isloadAd = true;
				}
			} else {
				// Stops pending image loads while the tab is hidden; guarded by isCreated because
				// mAdapter is only built in initView.
				mAdapter.getImageLoaderInstance().stop();
			}
		}
		if(!isVisibleToUser && loading != null && loading.getVisibility() == View.VISIBLE){
			loading.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtil.debug("BaseFragment", "teleplay fragment onCreate()");
	}
	

	protected void initData() {
		compator = new MenuCompator();
		loadThread = new Thread(new LoadDatas());
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TeleplayFragment.class.getName());
		DebugUtil.debug("BaseFragment", "teleplay fragment onResume()");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TeleplayFragment.class.getName());
	}
	

	protected void initView(LayoutInflater inflater) {
		mTeleplayView = inflater.inflate(R.layout.teleplay,null);
		mTitle = (TextView) mTeleplayView.findViewById(R.id.header_title);
		mTitle.setText("电视剧");
		loading = (View) mTeleplayView.findViewById(R.id.loading);
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		loading.setVisibility(View.VISIBLE);
		mSearchLayout = (RelativeLayout) mTeleplayView.findViewById(R.id.rl_search);
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setOnClickListener(this);
		mPullToRefreshGridView = (PullToRefreshGridView) mTeleplayView.findViewById(R.id.gv_teleplay);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing keeps the list object non-null, so the refresh fetch does not raise the
				// loading overlay, which LoadDatas shows only for a null list.
				if(mTeleplayList != null){
					mTeleplayList.clear();
				}
				page = 0;
				executorService.submit(loadThread);
			}
			@Override
			public void onLoading() {
			}
		});
		mAdapter = new VideoGridItemAdapter(mActivity);
		mAdapter.setType("teleplay");
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(new TeleplayItemOnClick());
		// Pauses image loading both while scrolling and while flinging, and passes scroll events
		// on to this fragment.
		mGridView.setOnScrollListener(new PauseOnScrollListener(mAdapter.getImageLoaderInstance(), true, true,this));
		
		mLeftMenu = (RelativeLayout) mTeleplayView.findViewById(R.id.rl_left_menu);
		mRightMenu = (RelativeLayout) mTeleplayView.findViewById(R.id.rl_right_menu);
		mLeftMenu.setOnClickListener(this);
		mRightMenu.setOnClickListener(this);
		
		mLeftMenuView = inflater.inflate(R.layout.popup_menu,null);
		mRightMenuView = inflater.inflate(R.layout.popup_menu,null);
		mLeftListView = (ListView) mLeftMenuView.findViewById(R.id.menu_listview);
		mRightListView = (ListView) mRightMenuView.findViewById(R.id.menu_listview);
		
		mLeftListView.setDividerHeight(2);
		mRightListView.setDividerHeight(2);
		
		mLeftListView.setDivider(getResources().getDrawable(R.drawable.live_divider));
		mRightListView.setDivider(getResources().getDrawable(R.drawable.live_divider));
		
		// Must run before the adapters are built, as it creates the two menu lists and the current
		// selections.
		initMenu();
		mLeftAdapter = new MenuAdapter(mActivity,mLeftMenuList);
		mRightAdapter = new MenuAdapter(mActivity,mRightMenuList);
		mLeftMenuTextView = (TextView) mTeleplayView.findViewById(R.id.left_menu);
		mRightMenuTextView = (TextView) mTeleplayView.findViewById(R.id.right_menu);
		mLeftUpDown = (ImageView) mTeleplayView.findViewById(R.id.left_up_down);
		mRightUpDown = (ImageView) mTeleplayView.findViewById(R.id.right_up_down);
		// Depends on the adapters, list views and header views assigned above, which its listeners
		// and dismiss handlers use.
		initPopupWindow();
		mFavorLayout = (RelativeLayout) mTeleplayView.findViewById(R.id.rl_favor_list);
		mFavorLayout.setOnClickListener(this);
		mFavorLayout.setVisibility(View.VISIBLE);
		mRecentLayout = (RelativeLayout) mTeleplayView.findViewById(R.id.rl_recentplay_list);
		mRecentLayout.setOnClickListener(this);
		mRecentLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}
	@Override
	public void onClick(View view) {
			switch (view.getId()) {
				case R.id.rl_left_menu:
					DebugUtil.debug("点击左边菜单");
					mLeftUpDown.setImageResource(R.drawable.up);
					mLeftMenu.setBackgroundResource(R.drawable.menu_bg_press);
					mLeftMenuTextView.setTextColor(getResources().getColor(R.color.white));
					// The popup is focusable and touchable outside, so a tap outside closes it and
					// its dismiss listener restores the arrow, colour and background set here.
					if(!mLeftPopupWindow.isShowing()){
						mLeftPopupWindow.showAsDropDown(mLeftMenu, 0, 0);
					}
					break;
				case R.id.rl_right_menu:
					DebugUtil.debug("点击右边菜单");
					mRightUpDown.setImageResource(R.drawable.up);
					mRightMenuTextView.setTextColor(getResources().getColor(R.color.white));
					mRightMenu.setBackgroundResource(R.drawable.menu_bg_press);
					if(!mRightPopupWindow.isShowing()){
						mRightPopupWindow.showAsDropDown(mRightMenu, 0, 0);
					}
					break;
				case R.id.rl_search:
					Intent intents = new Intent();
					intents.setClass(mActivity, TeleplaySearchActivity.class);
					startActivity(intents);
					mActivity.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					break;
				case R.id.rl_recentplay_list:
					Intent it = new Intent(mActivity,RecentPlayVedio.class);
					it.putExtra("video_type", "1");
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
					mActivity.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					MobclickAgent.onEvent(mActivity, "browse_recent","电视剧");
					break;
				case R.id.rl_favor_list:
					Intent intent = new Intent();
					intent.setClass(mActivity, TeleplayFavorActivity.class);
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					MobclickAgent.onEvent(mActivity,"browse_favor", "电视剧");
					break;
				default :
					break;
			}
	}
	private RelativeLayout mRightMenu;
	private View mRightMenuView;
	private ListView mRightListView;
	private TextView mRightMenuTextView;
	private ImageView mRightUpDown;
	private PopupWindow mRightPopupWindow;
	private MenuAdapter mRightAdapter;
	private List<MenuItem> mRightMenuList;
	private MenuItem mCurrentRightMenuItem;
	
	/**
	 * The starting selections, 最热 and 全部, are kept apart from the lists, so each popup offers only
	 * the other choices; item values go straight into the request path.
	 */
	protected void initMenu(){
		mLeftMenuList = new ArrayList<MenuItem>();
		mCurrentLeftMenuItem = new MenuItem();
		mCurrentLeftMenuItem.setName("最热");
		mCurrentLeftMenuItem.setPriority(2);
		mCurrentLeftMenuItem.setValue("1");
		
		MenuItem item2 = new MenuItem();
		item2.setName("最新");
		item2.setPriority(1);
		item2.setValue("0");
		mLeftMenuList.add(item2);
		
		MenuItem item3 = new MenuItem();
		item3.setName("评分");
		item3.setPriority(3);
		item3.setValue("2");
		mLeftMenuList.add(item3);
		
		mRightMenuList = new ArrayList<MenuItem>();
		mCurrentRightMenuItem = new MenuItem();
		mCurrentRightMenuItem.setName("全部");
		mCurrentRightMenuItem.setValue("0");
		mCurrentRightMenuItem.setPriority(1);
		
		MenuItem rightItem2 = new MenuItem();
		rightItem2.setName("大陆");
		rightItem2.setPriority(2);
		rightItem2.setValue("1");
		mRightMenuList.add(rightItem2);
		
		MenuItem rightItem3 = new MenuItem();
		rightItem3.setName("港台");
		rightItem3.setPriority(3);
		rightItem3.setValue("2");
		mRightMenuList.add(rightItem3);
		
		MenuItem rightItem4 = new MenuItem();
		rightItem4.setName("欧美");
		rightItem4.setPriority(4);
		rightItem4.setValue("3");
		mRightMenuList.add(rightItem4);
		
		MenuItem rightItem5 = new MenuItem();
		rightItem5.setName("日韩");
		rightItem5.setPriority(5);
		rightItem5.setValue("4");
		mRightMenuList.add(rightItem5);
		
		MenuItem rightItem6 = new MenuItem();
		rightItem6.setName("其它");
		rightItem6.setPriority(6);
		rightItem6.setValue("5");
		mRightMenuList.add(rightItem6);
	}


	private void initPopupWindow() {
		//左边菜单
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(new LeftMenuItemClickListenter());
		// Replaces the divider height of 2 set in initView, so the popup list shows no divider
		// gap.
		mLeftListView.setDividerHeight(0);
		// Width is half of FullScreen.mHeight; height follows the list content.
		mLeftPopupWindow = new PopupWindow(mLeftMenuView, FullScreen.mHeight/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLeftPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_item_bg));
		mLeftPopupWindow.setAnimationStyle(R.style.up_popup_anim);
		mLeftPopupWindow.update();
		mLeftPopupWindow.setTouchable(true);
		mLeftPopupWindow.setOutsideTouchable(true);
		mLeftPopupWindow.setFocusable(true);
		mLeftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				mLeftUpDown.setImageResource(R.drawable.down);
				mLeftMenuTextView.setTextColor(getResources().getColor(R.color.black));
				mLeftMenu.setBackgroundResource(R.drawable.bg_menu_left);
			}
		});
		//右边菜单
		mRightListView.setAdapter(mRightAdapter);
		mRightListView.setOnItemClickListener(new RightMenuItemClickListenter());
		mRightListView.setDividerHeight(0);
		mRightPopupWindow = new PopupWindow(mRightMenuView, FullScreen.mHeight/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRightPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_item_bg));
		mRightPopupWindow.setAnimationStyle(R.style.up_popup_anim);
		mRightPopupWindow.update();
		mRightPopupWindow.setTouchable(true);
		mRightPopupWindow.setOutsideTouchable(true);
		mRightPopupWindow.setFocusable(true);
		mRightPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				mRightUpDown.setImageResource(R.drawable.down);
				mRightMenuTextView.setTextColor(getResources().getColor(R.color.black));
				mRightMenu.setBackgroundResource(R.drawable.bg_menu_right);
			}
		});
	}
	protected class LeftMenuItemClickListenter implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// Copies the current selection out before overwriting it, because the clicked entry is
			// removed and the old selection is put back into the list in its place.
			MenuItem tmp = new MenuItem();
			tmp.setName(mCurrentLeftMenuItem.getName());
			tmp.setPriority(mCurrentLeftMenuItem.getPriority());
			tmp.setValue(mCurrentLeftMenuItem.getValue());
			
			mCurrentLeftMenuItem.setName(mLeftMenuList.get(position).getName());
			mCurrentLeftMenuItem.setPriority(mLeftMenuList.get(position).getPriority());
			mCurrentLeftMenuItem.setValue(mLeftMenuList.get(position).getValue());
			
			mLeftMenuTextView.setText(mCurrentLeftMenuItem.getName());
			mLeftMenuList.remove(position);
			mLeftMenuList.add(tmp);
			// Re-sorts with compator after the swap, so the popup lists the entries in the order
			// that comparator defines rather than in click order.
			Collections.sort(mLeftMenuList, compator);
			mLeftAdapter.setmMenuList(mLeftMenuList);
			mLeftPopupWindow.dismiss();
			page = 0;
			isFinish = false;
			// Any fetch already running for the old filter will now have its reply dropped and
			// cannot set isFinish for the new filter.
			mLoadGeneration++;
			if(mTeleplayList != null){
				mTeleplayList.clear();
				// Setting the list to null makes the next fetch show the loading overlay and makes
				// mHandler start a fresh list.
				mTeleplayList = null;
			}
			// Submitted without checking isLoading; the single-thread executor queues it behind
			// any running fetch.
			executorService.submit(loadThread);
			MobclickAgent.onEvent(mActivity, "teleplay_browse_order", mCurrentLeftMenuItem.getName());
		}
		
	}
	protected class RightMenuItemClickListenter implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			MenuItem tmp = new MenuItem();
			tmp.setName(mCurrentRightMenuItem.getName());
			tmp.setPriority(mCurrentRightMenuItem.getPriority());
			tmp.setValue(mCurrentRightMenuItem.getValue());
			
			mCurrentRightMenuItem.setName(mRightMenuList.get(position).getName());
			mCurrentRightMenuItem.setPriority(mRightMenuList.get(position).getPriority());
			mCurrentRightMenuItem.setValue(mRightMenuList.get(position).getValue());
			
			mRightMenuTextView.setText(mCurrentRightMenuItem.getName());
			mRightMenuList.remove(position);
			mRightMenuList.add(tmp);
			Collections.sort(mRightMenuList, compator);
			mRightAdapter.setmMenuList(mRightMenuList);
			mRightPopupWindow.dismiss();
			page = 0;
			isFinish = false;
			// Same reset as the order menu: discard in-flight pages, clear results and fetch page
			// 1 for the new region.
			mLoadGeneration++;
			if(mTeleplayList != null){
				mTeleplayList.clear();
				mTeleplayList = null;
			}
			executorService.submit(loadThread);
			MobclickAgent.onEvent(mActivity, "teleplay_browse_region", mCurrentRightMenuItem.getName());
		}
	}
	
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A page requested under an earlier filter is dropped.
				if (msg.arg1 != mLoadGeneration) {
					break;
				}
				if(mTeleplayList == null){
					mTeleplayList = new ArrayList<VideoDetail>();
				}
				// The obj is null when the fetch came back empty; the overlay is still hidden and
				// the refresh spinner still ended below.
				List<VideoDetail> temp = (List<VideoDetail>) msg.obj;
				if(temp != null){
					mTeleplayList.addAll(temp);
				}
				mAdapter.setItems(mTeleplayList);
				if(loading != null){
					loading.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				// Ends a pull-to-refresh started by the user; runs for every page reply, including
				// scroll loads.
				mPullToRefreshGridView.onRefreshComplete();
				break;
			// Posted by the item click handler when no list has loaded yet.
			case 3:
				Toast.makeText(mActivity, "获取链接失败", Toast.LENGTH_LONG).show();
				break;
			// Posted by LoadDatas before a fetch that starts from an empty, null list.
			case LOADING_VISIABLE:
				if(loading != null && loading.getVisibility() != View.VISIBLE){
					loading.setVisibility(View.VISIBLE);
				}
				break;
			default :
				break;
			}
		}
	};
	
    /**
     * Shows the same network-error toast whatever message it is sent.
     */
    Handler mCommunicatErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
    };
    
    
    class LoadDatas implements Runnable{
		@Override
		public void run() {
			//调用接口返回json格式的数据
			isLoading = true;
			// Snapshot taken once, so the stamp on the reply matches the filter this fetch started
			// under even if the user picks a new one meanwhile.
			int generation = mLoadGeneration;
			// A fetch that was running when the filter changed may still advance page after the
			// click set it to 0; resetting here on the first fetch of a new generation makes it
			// ask for page 1.
			if (generation != mPageGeneration) {
				mPageGeneration = generation;
				page = 0;
			}
			// Null only on first load or after a menu pick, so the overlay covers the grid just
			// when it is empty.
			if(mTeleplayList == null){
				Message msg = new Message();
				msg.what = LOADING_VISIABLE;
				mHandler.sendMessage(msg);
			}
			// Fills every slot except :page; for example region 0 and order 1 give
			// p3/video/videos/2/0/1/:page/1.json, and the first fetch turns :page into 1.
			String video_API = "p3/video/videos/:video_cate_id/:area_id/:order/:page/:device.json?client_version=android_wtv_5.2.2".replace(":video_cate_id", "2").replace(":area_id", mCurrentRightMenuItem.getValue()).replace(":order", mCurrentLeftMenuItem.getValue()).replace(":device", "1");
			
			// page is advanced before the request, so the counter already points at the page just
			// asked for when the reply arrives.
			List<VideoDetail> temp =JSONUtils.parseVideoDetailList(video_API.replace(":page", String.valueOf(++page)),(GloabApplication) mActivity.getApplicationContext());
			if (temp != null && temp.size() > 0) {
				// The reply carries the page list in obj and the generation in arg1 for mHandler
				// to check.
				Message message = new Message();
				message.obj = temp;
				message.what = 1;
				message.arg1 = generation;
				mHandler.sendMessage(message);
				isLoading = false;
			}else if(temp == null || temp.size() == 0){
				// An empty or failed page marks the end, and scroll-triggered loads stop after
				// that. A later load starts again from page 1, so a first page that came back
				// empty is asked for again rather than skipped.
				if (generation == mLoadGeneration) {
					isFinish = true;
					page = 0;
				}
				// A reply is still sent for an empty page, so the handler can hide the overlay and
				// end any pull-to-refresh spinner.
				Message message = new Message();
				message.what = 1;
				message.arg1 = generation;
				mHandler.sendMessage(message);
				isLoading = false;
			}
    	}
    }


    public class TeleplayItemOnClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// Nothing has loaded yet, so a toast is shown instead of opening a detail page.
			if (mTeleplayList == null) {
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			} else if (position < mTeleplayList.size()) {
				VideoDetail teleplay = mTeleplayList.get(position);
				Intent mIntent = new Intent();
				mIntent.setClass(mActivity, TeleplayDetailActivity.class);
				// Only the video id is passed; the detail screen is left to look up the rest from
				// it.
				mIntent.putExtra("video_id", teleplay.getId());
				startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				HashMap<String, String> valueMap = new HashMap<String, String>();
				valueMap.put("排序",mCurrentLeftMenuItem.getName());
				valueMap.put("区域",mCurrentRightMenuItem.getName());
				valueMap.put("影片名称",teleplay.getName());
				MobclickAgent.onEvent(TeleplayFragment.this.getActivity(), "teleplay_browse_detail", valueMap);
			}
		}
    }
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when a scroll state change finds the last item visible; isLoading
		// prevents a duplicate queue entry and isFinish stops paging after an empty page.
		if(view.getLastVisiblePosition() == (view.getCount() - 1) && !isLoading && !isFinish){
			executorService.submit(loadThread);
		}
	}
}
