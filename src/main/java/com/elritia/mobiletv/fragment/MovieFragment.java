/*
 * Shows a paged three-column grid of movies with two drop-down filters, one for sort order and one
 * for region, plus shortcuts to search, favourites and recent plays. Each load runs the LoadDatas
 * task on a single-thread executor. The task builds a request path from the two current filter
 * values and the next page number, fetches and parses it through JSONUtils, and posts the result
 * to mHandler on the UI thread, which appends it to mMovieList and refreshes the adapter. The
 * first load waits until the view exists and the fragment is visible; later pages load when a
 * scroll leaves the last item in view, and pull-to-refresh or a filter pick restarts from page 1.
 * The fields page, isLoading, isFinish and the two generation counters are shared between the UI
 * thread and the worker, and mLoadGeneration tags each result so pages fetched under an older
 * filter are discarded.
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
import com.elritia.mobiletv.activity.MovieDetailActivity;
import com.elritia.mobiletv.activity.MovieFavorActivity;
import com.elritia.mobiletv.activity.MovieSearchActivity;
import com.elritia.mobiletv.activity.RecentPlayVedio;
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

public class MovieFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private Activity mActivity;
	private RelativeLayout mSearchLayout;
	private RelativeLayout mLeftMenu;
	private RelativeLayout mRightMenu;
	private ListView mLeftListView;
	private ListView mRightListView;
	private List<MenuItem> mLeftMenuList;
	private MenuItem mCurrentLeftMenuItem;
	private List<MenuItem> mRightMenuList;
	private MenuItem mCurrentRightMenuItem;
	private MenuAdapter mLeftAdapter;
	private MenuAdapter mRightAdapter;
	/**
	 * Message code posted by LoadDatas before a first page loads, so the handler shows the loading
	 * overlay.
	 */
	public static final int LOADING_VISIABLE = 30001111;
	public static final int LOADING_GONE = 30001112;
	private RelativeLayout mFavorLayout;
	private RelativeLayout mRecentLayout;
	private TextView mLeftMenuTextView;
	private TextView mRightMenuTextView;
	private ImageView mLeftUpDown;
	private ImageView mRightUpDown;
	private MenuCompator compator;
	private View mLeftMenuView;
	private View mRightMenuView;
	private PopupWindow mLeftPopupWindow;
	private PopupWindow mRightPopupWindow;
	private TextView mTitle;
	/**
	 * Half-transparent overlay shown until a page result arrives; the handler hides it on every
	 * page result, empty or not.
	 */
	private View loading = null;
	/**
	 * Number of the last page requested. LoadDatas pre-increments it, so 0 means the next request
	 * asks for page 1.
	 */
	private int page = 0;
	private boolean isLoading = false;
	/**
	 * Set once a page comes back empty under the current filter, and it then stops
	 * scroll-triggered loads; only a filter pick clears it.
	 */
	private boolean isFinish = false;
	/**
	 * Bumped on the UI thread by each filter pick. The worker reads it to tag its result, and the
	 * handler drops results whose tag is older.
	 */
	private volatile int mLoadGeneration = 0;
	/**
	 * Generation the worker last paged under. Only LoadDatas reads or writes it, and when it lags
	 * mLoadGeneration the worker resets page to 0 before requesting.
	 */
	private int mPageGeneration = 0;
	/**
	 * Runnable handed to the executor, whose call to its run() runs LoadDatas on the pool's
	 * thread; this Thread is never started itself.
	 */
	private Thread loadThread;
	/**
	 * One worker thread, so submitted loads run one after another in submission order and never
	 * overlap.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	private VideoGridItemAdapter mAdapter;
	/**
	 * Guards setUserVisibleHint, which can be called before onCreateView has built mAdapter and
	 * loadThread.
	 */
	private boolean isCreated = false;
	/**
	 * Ensures initAd runs at most once, the first time the fragment is both created and visible.
	 */
	private boolean isLoadAd = false;
	private List<VideoDetail> mMovieList;
	private View mMovieView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		DebugUtil.debug("BaseFragment", "movie fragment onAttach()");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtil.debug("BaseFragment", "movie fragment onCreate()");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MovieFragment.class.getName()); 
		DebugUtil.debug("BaseFragment", "movie fragment onResume()");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		DebugUtil.debug("BaseFragment", "movie fragment onCreateView()");
		initView(inflater);
		initData();
	    isCreated = true;
	    // Loads only when visible, so a fragment created off-screen waits for
	    // setUserVisibleHint(true); an existing list or a running load skips the submit.
	    if (getUserVisibleHint()) {
			if ((mMovieList == null || mMovieList.size() <= 0) && !isLoading) {
				executorService.submit(loadThread);
			}
			if(!isLoadAd){
				initAd(mActivity, mMovieView);
				isLoadAd = true;
			}
		}
		return mMovieView;
	}
	@Override 
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser); 
		DebugUtil.debug("BaseFragment", "movie fragment setUserVisibleHint()" + isVisibleToUser);
		if(isCreated) { 
			if (isVisibleToUser) {
				if ((mMovieList == null || mMovieList.size() <= 0) && !isLoading) {
					executorService.submit(loadThread);
				}
				if(!isLoadAd){
					initAd(mActivity, mMovieView);
					isLoadAd = true;
				}
			}else {
				// Leaving the screen stops the adapter's image loader.
				mAdapter.getImageLoaderInstance().stop();	
			}
		}
		if(!isVisibleToUser && loading != null && loading.getVisibility() == View.VISIBLE){
			loading.setVisibility(View.VISIBLE);
		}
		
	}
	protected void initView(LayoutInflater inflater){
		@SuppressWarnings("unused")
		FullScreen mScreen = new FullScreen(mActivity);
		mMovieView = inflater.inflate(R.layout.movie, null);
		mTitle = (TextView) mMovieView.findViewById(R.id.header_title);
		mTitle.setText("电影");
		loading = mMovieView.findViewById(R.id.loading);
		// Alpha 155 of 255 over black, so the grid stays partly visible beneath the overlay.
		loading.setBackgroundColor(Color.argb(155 ,0,0,0));
		loading.setVisibility(View.VISIBLE);
		mSearchLayout = (RelativeLayout) mMovieView.findViewById(R.id.rl_search);
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setOnClickListener(this);
		mPullToRefreshGridView = (PullToRefreshGridView) mMovieView.findViewById(R.id.gv_teleplay);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				 // Refresh keeps the same list object and generation, so the reloaded page 1 is
				 // appended into the emptied list.
				 if (mMovieList != null) {
					 mMovieList.clear();
				 }
				 page = 0;
				 executorService.submit(loadThread);
			}

			@Override
			public void onLoading() {
			}
		});
		mAdapter = new VideoGridItemAdapter(mActivity);
		mAdapter.setType("movie");
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(new MovieItemOnClick());
		// The image loader pauses during both touch scroll and fling, and scroll events are passed
		// on to this fragment's onScrollStateChanged.
		mGridView.setOnScrollListener(new PauseOnScrollListener(mAdapter.getImageLoaderInstance(), true, true, this));
		mLeftMenu = (RelativeLayout) mMovieView.findViewById(R.id.rl_left_menu);
		mRightMenu = (RelativeLayout) mMovieView.findViewById(R.id.rl_right_menu);
		mLeftMenu.setOnClickListener(this);
		mRightMenu.setOnClickListener(this);
		mLeftMenuView = inflater.inflate(R.layout.popup_menu, null);
		mRightMenuView = inflater.inflate(R.layout.popup_menu, null);
		mLeftListView = (ListView) mLeftMenuView.findViewById(R.id.menu_listview);
		mRightListView = (ListView) mRightMenuView.findViewById(R.id.menu_listview);
		mLeftListView.setDividerHeight(2);
		mRightListView.setDividerHeight(2);
		mLeftListView.setDivider(getResources().getDrawable(R.drawable.live_divider));
		mRightListView.setDivider(getResources().getDrawable(R.drawable.live_divider));
		// Must run before the adapters are built, since it creates the two lists they wrap.
		initMenu();
		mLeftAdapter = new MenuAdapter(mActivity,mLeftMenuList);
		mRightAdapter = new MenuAdapter(mActivity,mRightMenuList);
		mLeftMenuTextView = (TextView) mMovieView.findViewById(R.id.left_menu);
		mRightMenuTextView = (TextView) mMovieView.findViewById(R.id.right_menu);
		mLeftUpDown = (ImageView) mMovieView.findViewById(R.id.left_up_down);
		mRightUpDown = (ImageView) mMovieView.findViewById(R.id.right_up_down);
		// Needs the adapters, arrow images and label views found above, so it comes after them.
		initPopupWindow();
		mFavorLayout = (RelativeLayout) mMovieView.findViewById(R.id.rl_favor_list);
		mFavorLayout.setOnClickListener(this);
		mFavorLayout.setVisibility(View.VISIBLE);
		mRecentLayout = (RelativeLayout) mMovieView.findViewById(R.id.rl_recentplay_list);
		mRecentLayout.setOnClickListener(this);
		mRecentLayout.setVisibility(View.VISIBLE);
		
	}
	
	
	protected void initData(){
		compator = new MenuCompator();
		loadThread = new Thread(new LoadDatas());
	}
	protected void initMenu(){
		// The current selection is kept out of the drop-down list
		mLeftMenuList = new ArrayList<MenuItem>();
		// Default sort item 最热 with value "1"; LoadDatas puts an item's value into the :order part
		// of the request path.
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
	    // Default region item 全部 with value "0", which LoadDatas puts into the :area_id part of
	    // the request path.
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
	protected void initPopupWindow(){
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(new LeftMenuItemClickListenter());
		// Replaces the divider height of 2 set in initView, so the list ends with a divider height
		// of 0.
		mLeftListView.setDividerHeight(0);
		// Width is half of FullScreen.mHeight; with an mHeight of 1280, for example, each popup is
		// 640 pixels wide.
		mLeftPopupWindow = new PopupWindow(mLeftMenuView, FullScreen.mHeight/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLeftPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_item_bg));
		mLeftPopupWindow.setAnimationStyle(R.style.up_popup_anim);
		mLeftPopupWindow.update();
		mLeftPopupWindow.setTouchable(true);
		// With a background set, outside touches and focus let a tap elsewhere dismiss the popup,
		// which fires the listener below.
		mLeftPopupWindow.setOutsideTouchable(true);
		mLeftPopupWindow.setFocusable(true);
		mLeftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the pressed look that onClick applied to the left menu.
				mLeftUpDown.setImageResource(R.drawable.down);
				mLeftMenuTextView.setTextColor(getResources().getColor(R.color.black));
				mLeftMenu.setBackgroundResource(R.drawable.bg_menu_left);
			}
		});
		mRightListView.setAdapter(mRightAdapter);
		mRightListView.setOnItemClickListener(new RightMenuItemClickListenter());
		mRightListView.setDividerHeight(0);
		mRightPopupWindow = new PopupWindow(mRightMenuView, FullScreen.mHeight/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRightPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_item_bg));
		mRightPopupWindow.setAnimationStyle(R.style.up_popup_anim);
		mRightPopupWindow.update();
		mRightPopupWindow.setTouchable(true);
		mRightPopupWindow.setOutsideTouchable(true);
		mRightPopupWindow.setFocusable(true);
		mRightPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mRightUpDown.setImageResource(R.drawable.down);
				mRightMenuTextView.setTextColor(getResources().getColor(R.color.black));
				mRightMenu.setBackgroundResource(R.drawable.bg_menu_right);
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MovieFragment.class.getName()); 
		DebugUtil.debug("BaseFragment", "movie fragment onPause()");
	}
	@Override
	public void onStop() {
		super.onStop();
		DebugUtil.debug("BaseFragment", "movie fragment onStop()");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtil.debug("BaseFragment", "movie fragment onDestroy()");
	}
	Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Page result from LoadDatas. obj holds the parsed list, or is null when the page was
			// empty or failed; arg1 holds the generation it was requested under.
			case 1:
				// A page requested under an earlier filter is dropped.
				if (msg.arg1 != mLoadGeneration) {
					break;
				}
				// After a filter change the list is null, so the first page of the new filter
				// creates a fresh list here.
				if(mMovieList == null){
					if(loading != null){
						loading.setVisibility(View.GONE);
					}
					mMovieList = new ArrayList<VideoDetail>();
				}
				List<VideoDetail> details = (List<VideoDetail>) msg.obj;
				if(details != null){
					mMovieList.addAll(details);
				}
				mAdapter.setItems(mMovieList);
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
                mPullToRefreshGridView.onRefreshComplete();
				break;
			case LOADING_VISIABLE:
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
				break;
			// Posted by MovieItemOnClick when the grid is tapped before any list exists.
			case 3:
				Toast.makeText(mActivity, "获取链接失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Shows a network error toast; LoadDatas posts to it when parsing returns null.
	 */
	Handler mCommunicatErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
    		int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// Any scroll state change that leaves the last grid item in view requests the next page,
    	// unless a load is running or the end was reached.
    	if(view.getLastVisiblePosition() == view.getCount() -1 ){
    		if(!isLoading && !isFinish){
    			executorService.submit(loadThread);
    		}
    	}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left_menu:
			DebugUtil.debug("点击左边菜单");
			// The pressed look set here is undone by the dismiss listener from initPopupWindow.
			mLeftUpDown.setImageResource(R.drawable.up);
			mLeftMenu.setBackgroundResource(R.drawable.menu_bg_press);
			mLeftMenuTextView.setTextColor(getResources().getColor(
					R.color.white));
			if (!mLeftPopupWindow.isShowing()) {
				mLeftPopupWindow.showAsDropDown(mLeftMenu,0,0);
			}
			break;
		case R.id.rl_right_menu:
			DebugUtil.debug("点击右边菜单");
			mRightUpDown.setImageResource(R.drawable.up);
			mRightMenuTextView.setTextColor(getResources().getColor(
					R.color.white));
			mRightMenu.setBackgroundResource(R.drawable.menu_bg_press);
			if (!mRightPopupWindow.isShowing()) {
				mRightPopupWindow.showAsDropDown(mRightMenu,0,0);
			}
			break;
		case R.id.rl_search:
			Intent intents = new Intent();
			intents.setClass(mActivity, MovieSearchActivity.class);
			startActivity(intents);
			mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.rl_recentplay_list:
			Intent it = new Intent(mActivity,RecentPlayVedio.class);
			it.putExtra("video_type", "2");			
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			MobclickAgent.onEvent(mActivity, "browse_recent", "电影");
			break;
		case R.id.rl_favor_list:
			Intent intent = new Intent();
			intent.setClass(mActivity, MovieFavorActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			MobclickAgent.onEvent(mActivity, "browse_favor", "电影");
			break;
		}
	}

	/**
	 * Swaps the picked entry with the current sort: the current one goes back into the list and
	 * the pick becomes current, so the list never holds the shown choice. Example: current 最热
	 * (value "1") and list [最新, 评分]; picking position 1 makes 评分 current with value "2" and leaves
	 * [最新, 最热] before the sort with compator.
	 */
	class LeftMenuItemClickListenter implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The current item is copied before its fields are overwritten, since
			// mCurrentLeftMenuItem is reused in place.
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
			Collections.sort(mLeftMenuList, compator);
			mLeftAdapter.setmMenuList(mLeftMenuList);
			mLeftPopupWindow.dismiss();
			// Resets paging and the end flag, and bumps the generation so the handler drops any
			// page still in flight for the old sort.
			page = 0;
			isFinish = false;
			mLoadGeneration++;
			if(mMovieList != null)
			{
				mMovieList.clear();
				// Set to null so the next page result rebuilds the list and LoadDatas shows the
				// loading overlay again.
				mMovieList = null;
			}
			executorService.submit(loadThread);
			MobclickAgent.onEvent(mActivity, "movie_browse_order", mCurrentLeftMenuItem.getName());
		}
	}
	protected class LoadDatas implements Runnable {

		@Override
		public void run() {
			// This is set before the request starts and is cleared when the request ends. While it
			// is set, the visibility and scroll triggers will not submit another load.
			isLoading = true;
			// The generation is read once, so the request, its result tag and the end check all
			// agree even if a filter pick bumps it meanwhile.
			int generation = mLoadGeneration;
			// A filter change since the last run resets paging here too, on the worker thread.
			if (generation != mPageGeneration) {
				mPageGeneration = generation;
				page = 0;
			}
			if (mMovieList == null) {
				Message msg = new Message();
				msg.what = LOADING_VISIABLE;
				mHandler.sendMessage(msg);
			}
			// Example with the defaults, area "0", order "1", on the first page: the path becomes
			// p3/video/videos/3/0/1/1/1.json, with the client_version query kept.
			String basse_url = "p3/video/videos/:video_cate_id/:area_id/:order/:page/:device.json?client_version=android_wtv_5.2.2";
			basse_url = basse_url
					.replace(":area_id", mCurrentRightMenuItem.getValue()).replace(":order", mCurrentLeftMenuItem.getValue()).replace(":video_cate_id", "3").replace(":device", "1");
			// Pre-increment: page 0 becomes 1 and is stored back, so the next run asks for page 2.
			basse_url = basse_url.replace(":page", String.valueOf(++page));
			// Blocks this worker thread on the network; a null result counts as a failure and an
			// empty list as the end of data.
			List<VideoDetail> details = JSONUtils.parseVideoDetailList(basse_url, (GloabApplication) mActivity.getApplicationContext());
			if(details != null && details.size() > 0){
				Message message = new Message();
				message.obj = details;
				message.what = 1;
				message.arg1 = generation;
				mHandler.sendMessage(message);
				isLoading = false;
			}else if(details == null || details.size() == 0){
				// An empty page means there is nothing more to load
				if (details != null && generation == mLoadGeneration) {
					isFinish = true;
					// A later load starts again from page 1, so a first page that came back empty
					// is asked for again rather than skipped.
					page = 0;
				}
				if (details == null) {
					mCommunicatErrorHandler.sendEmptyMessage(0);
				}
				// Sent with no obj, so the handler adds nothing but still hides the overlay and
				// completes the pull-to-refresh.
				Message message = new Message();
				message.what = 1;
				message.arg1 = generation;
				mHandler.sendMessage(message);
				isLoading = false;
			}
		}
	}
	/**
	 * Same swap as the sort menu, applied to the region list and its :area_id value. Picking 港台,
	 * for example, makes it current with value "2" and returns 全部 to the list.
	 */
	class RightMenuItemClickListenter implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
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
			// As in the sort menu, paging restarts and the handler drops older pages still in
			// flight.
			page = 0;
			isFinish = false;
			mLoadGeneration++;
			if (mMovieList != null) {
                mMovieList.clear();
				mMovieList = null;
			}
			executorService.submit(loadThread);
			MobclickAgent.onEvent(mActivity, "movie_browse_region", mCurrentRightMenuItem.getName());
		}
	}
	
	public class MovieItemOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// No list exists yet, because none has loaded or a filter was just picked, so a toast
			// is shown instead of opening details.
			if(mMovieList == null){
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
				return;
			}
			// Positions past the end of the current list are ignored.
			if(position < mMovieList.size()){
				VideoDetail movie = mMovieList.get(position);
				Intent mIntent = new Intent();
				mIntent.setClass(mActivity, MovieDetailActivity.class);
				mIntent.putExtra("video_id", movie.getId());
				startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				// The analytics event records the current sort, region and movie name along with
				// the tap.
				HashMap<String, String> valueMap = new HashMap<String, String>();
				valueMap.put("排序", mCurrentLeftMenuItem.getName());
				valueMap.put("区域", mCurrentRightMenuItem.getName());
				valueMap.put("影片名称", movie.getName());
				MobclickAgent.onEvent(MovieFragment.this.getActivity(), "movie_browse_detail", valueMap);
			}
		}
	}

}
