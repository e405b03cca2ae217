/*
 * Shows a three-column grid of TV series that is filled page by page from a JSON API, filtered by
 * a sort order (left dropdown) and an area (right dropdown). One worker thread runs LoadDatas,
 * which builds the request path from the two current menu items and page, then posts each batch to
 * mHandler. mHandler appends it to mTeleplayList on the UI thread. A menu choice resets page,
 * isFinish and the list and bumps loadGeneration, so results from the earlier filter are dropped
 * both by the worker and by the handler. Loads start from onCreate, from onResume when the list is
 * still empty, and from reaching the end of the grid.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.MenuAdapter;
import com.elritia.mobiletv.adapter.VideoGridItemAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.MenuCompator;
import com.elritia.mobiletv.entity.MenuItem;
import com.elritia.mobiletv.entity.VideoDetail;
import com.stay.pull.lib.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TeleplayActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdsMogoListener {
	/**
	 * Kept for inner classes and handlers that need the activity as a Context.
	 */
	private Activity mActivity=this;
	private GridView mPageGridView;// 电视剧
	private RelativeLayout mFavorLayout;
	private RelativeLayout mRecentLayout;
	private ConnChangeReceiver mReceiver;
	private VideoGridItemAdapter mAdapter;
	private List<VideoDetail> mTeleplayList;// 电视剧集合
	private RelativeLayout mSearchLayout;// 搜索
	private RelativeLayout mLeftMenu;// 左边下拉菜单layout
	private RelativeLayout mRightMenu;// 右边边下拉菜单layout
	private ListView mLeftListView;
	private ListView mRightListView;
	private LayoutInflater mInflater=null;
	private View mLeftMenuView;
	private View mRightMenuView;
	private PopupWindow mLeftPopupWindow;// 左边显示
	private PopupWindow mRightPopupWindow;// 右边边显示
	private MenuAdapter mLeftAdapter;
	private MenuAdapter mRightAdapter;
	private TextView mTitle;
	private List<MenuItem> mLeftMenuList;
	private List<MenuItem> mRightMenuList;
	/**
	 * The selected item is held apart from mLeftMenuList, so the dropdown lists only the choices
	 * not currently selected; its value fills the :order slot of the request path.
	 */
	private MenuItem mCurrentLeftMenuItem;
	/**
	 * Same scheme as the left menu; its value fills the :area_id slot.
	 */
	private MenuItem mCurrentRightMenuItem;
	private ImageView mLeftUpDown;
	private ImageView mRightUpDown;
	private TextView mLeftMenuTextView;
	private TextView mRightMenuTextView;
	private MenuCompator compator;
	private View loading = null;

	/**
	 * Message codes for mHandler, chosen apart from the data code 1 and the error-toast code 3.
	 */
	public static final int LOADING_VISIABLE = 1000;
	public static final int LOADING_GONE = 2000;
	/**
	 * Count of pages already requested; LoadDatas pre-increments it, so 0 means nothing fetched
	 * under the current filter.
	 */
	private int page = 0;
	/**
	 * True while a load is queued or running; onResume and the scroll trigger check it before
	 * submitting another.
	 */
	private boolean isLoading = false;
	/**
	 * Set once a later page comes back empty, which stops the scroll trigger until a menu change
	 * clears it.
	 */
	private boolean isFinish = false;
	/**
	 * Bumped on each menu change; a load captures it before fetching and is discarded if it no
	 * longer matches.
	 */
	private volatile int loadGeneration = 0;

	/**
	 * A single thread runs the loads one at a time in submission order, so a load submitted by a
	 * menu change waits behind any fetch still running.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	
	private GloabApplication mApp;

	private AdsMogoLayout adsMogoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teleplay);
		new FullScreen(this);

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		mReceiver = new ConnChangeReceiver(this);
		compator = new MenuCompator();
		registerReceiver(mReceiver, filter);
		mApp=(GloabApplication)getApplication();
		// initView must run before the first load, because LoadDatas reads the current menu items
		// that initMenu creates inside it.
		initView();
		
		// The Thread is never started; the executor calls its run(), which forwards to LoadDatas,
		// so the same object can be submitted again and again.
		loadThread = new Thread(new LoadDatas());
		// Set before submitting because onResume runs right after onCreate; it would otherwise
		// queue a second load while the list is still null.
		isLoading = true;
		executorService.submit(loadThread);
		initAds();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Retries only when nothing has been shown and no load is pending, for example after the
		// first page failed and LoadDatas cleared isLoading.
		if((mTeleplayList==null || mTeleplayList.size()<=0) && !isLoading ){
			executorService.submit(loadThread);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private Thread loadThread;
	void initView() {
		mInflater=LayoutInflater.from(mActivity);
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText("电视剧");
		loading = findViewById(R.id.loading);
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		loading.setVisibility(View.VISIBLE);
		

		mSearchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setOnClickListener(this);

		// Only the inner GridView of the pull-to-refresh widget is used; it gets the adapter,
		// click and scroll listeners.
		mPageGridView = ((PullToRefreshGridView) findViewById(R.id.gv_teleplay)).getRefreshableView();
		mAdapter = new VideoGridItemAdapter(mActivity);
		mAdapter.setType("teleplay");
		mPageGridView.setAdapter(mAdapter);
		mPageGridView.setNumColumns(3);
		mPageGridView.setOnItemClickListener(new TeleplayItemOnClick());
		// The image-loader listener pauses image loading during scroll and fling and forwards
		// scroll events to this activity, which is how onScrollStateChanged gets called.
		mPageGridView.setOnScrollListener(new PauseOnScrollListener(mAdapter
				.getImageLoaderInstance(), true, true, this));

		mLeftMenu = (RelativeLayout) findViewById(R.id.rl_left_menu);
		mRightMenu = (RelativeLayout) findViewById(R.id.rl_right_menu);
		mLeftMenu.setOnClickListener(this);
		mRightMenu.setOnClickListener(this);

		mLeftMenuView = mInflater.inflate(R.layout.popup_menu, null);
		mRightMenuView = mInflater.inflate(R.layout.popup_menu, null);
		mLeftListView = (ListView) mLeftMenuView.findViewById(R.id.menu_listview);
		mRightListView = (ListView) mRightMenuView.findViewById(R.id.menu_listview);
		// initPopupWindow later sets both lists' divider height to 0, and that later value is the
		// one in effect.
		mLeftListView.setDividerHeight(2);
		mRightListView.setDividerHeight(2);
		mLeftListView.setDivider(getResources().getDrawable(R.drawable.live_divider));
		mRightListView.setDivider(getResources().getDrawable(R.drawable.live_divider));
		// initMenu fills the two option lists that the MenuAdapters below are built from, so it
		// has to come first.
		initMenu();
		mLeftAdapter = new MenuAdapter(mActivity, mLeftMenuList);
		mRightAdapter = new MenuAdapter(mActivity, mRightMenuList);
		mLeftMenuTextView=(TextView) findViewById(R.id.left_menu);
		mRightMenuTextView=(TextView) findViewById(R.id.right_menu);
		mLeftUpDown=(ImageView) findViewById(R.id.left_up_down);
		mRightUpDown=(ImageView) findViewById(R.id.right_up_down);
		initPopupWindow();

		mFavorLayout = (RelativeLayout) findViewById(R.id.rl_favor_list);
		mFavorLayout.setOnClickListener(this);
		mFavorLayout.setVisibility(View.VISIBLE);

		mRecentLayout = (RelativeLayout) findViewById(R.id.rl_recentplay_list);
		mRecentLayout.setOnClickListener(this);
		mRecentLayout.setVisibility(View.VISIBLE);
	}
	//加载广告
		private void initAds(){
			if(mApp.isDisplayAD()){
				try{
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ads);
					adsMogoLayout = new AdsMogoLayout(mActivity, "YOUR_ADSMOGO_APP_KEY");
							
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					adsMogoLayout.setAdsMogoListener(this);
					linearLayout.addView(adsMogoLayout, params);
				}catch(Exception e){
					e.printStackTrace();
					DebugUtil.debug("W.TV", "mogo load ads error.");
				}
			}
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onBackPressed() {
		// Delegates to exit() from BaseActivity in place of the default finish-on-back.
		exit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// 左边下拉菜单点击事件
		case R.id.rl_left_menu:
			DebugUtil.debug("点击左边菜单");
			// The pressed look (up arrow, white text, pressed background) is undone by the popup's
			// dismiss listener in initPopupWindow.
			mLeftUpDown.setImageResource(R.drawable.up);
			mLeftMenu.setBackgroundResource(R.drawable.menu_bg_press);
			mLeftMenuTextView.setTextColor(getResources().getColor(R.color.white));
			if (!mLeftPopupWindow.isShowing()) {
				mLeftPopupWindow.showAsDropDown(mLeftMenu, 0, 0);
			}
			break;

		// 右边下拉菜单点击事件
		case R.id.rl_right_menu:
			DebugUtil.debug("点击右边菜单");
			mRightUpDown.setImageResource(R.drawable.up);
			mRightMenuTextView.setTextColor(getResources().getColor(R.color.white));
			mRightMenu.setBackgroundResource(R.drawable.menu_bg_press);
			if (!mRightPopupWindow.isShowing()) {
				mRightPopupWindow.showAsDropDown(mRightMenu, 0, 0);
			}
			break;

		case R.id.rl_search:
			Intent intents = new Intent();
			intents.setClass(this,TeleplaySearchActivity.class);
			startActivity(intents);
			// The transition is applied through the parent activity that hosts this screen.
			getParent().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.rl_recentplay_list:
			Intent it=new Intent(this,RecentPlayVedio.class);
			// Tells RecentPlayVedio which video type's history to list.
			it.putExtra("video_type", "1");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.rl_favor_list:
			Intent intent = new Intent();
			intent.setClass(this,TeleplayFavorActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

	}

	/**
	 * Builds a left menu with three options (0, 1, 2) and a right menu with six (0 to 5). The
	 * first option of each becomes the current item and is left out of its list. The string value
	 * is what LoadDatas substitutes into the request path.
	 */
	void initMenu() {
		mLeftMenuList = new ArrayList<MenuItem>();
		mCurrentLeftMenuItem=new MenuItem();
		mCurrentLeftMenuItem.setName("最新");
		mCurrentLeftMenuItem.setPriority(1);
		mCurrentLeftMenuItem.setValue("0");
		
		MenuItem item=new MenuItem();
		item.setName("最热");
		item.setPriority(2);
		item.setValue("1");
		mLeftMenuList.add(item);
		
		item=new MenuItem();
		item.setName("评分");
		item.setPriority(3);
		item.setValue("2");
		mLeftMenuList.add(item);
		
		mRightMenuList = new ArrayList<MenuItem>();
		mCurrentRightMenuItem=new MenuItem();
		mCurrentRightMenuItem.setName("全部");
		mCurrentRightMenuItem.setValue("0");
		mCurrentRightMenuItem.setPriority(1);
		
		item=new MenuItem();
		item.setName("大陆");
		item.setPriority(2);
		item.setValue("1");
		mRightMenuList.add(item);
		
		item=new MenuItem();
		item.setName("港台");
		item.setPriority(3);
		item.setValue("2");
		mRightMenuList.add(item);
		
		item=new MenuItem();
		item.setName("欧美");
		item.setPriority(4);
		item.setValue("3");
		mRightMenuList.add(item);
		
		item=new MenuItem();
		item.setName("日韩");
		item.setPriority(5);
		item.setValue("4");
		mRightMenuList.add(item);
		
		item=new MenuItem();
		item.setName("其它");
		item.setPriority(6);
		item.setValue("5");
		mRightMenuList.add(item);
		
		
	}

	/**
	 * 初始化弹出窗体
	 */
	private void initPopupWindow() {
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(new LeftMenuItemClickListenter());
		mLeftListView.setDividerHeight(0);
		// Both popups are focusable and touchable outside, so a tap outside dismisses them and
		// triggers the dismiss listener.
		mLeftPopupWindow = new PopupWindow(mLeftMenuView,FullScreen.mHeight / 2, LayoutParams.WRAP_CONTENT);
		mLeftPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_item_bg));
		mLeftPopupWindow.setAnimationStyle(R.style.up_popup_anim);
		mLeftPopupWindow.update();
		mLeftPopupWindow.setTouchable(true);
		mLeftPopupWindow.setOutsideTouchable(true);
		mLeftPopupWindow.setFocusable(true);
		mLeftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Reverts the pressed styling set in onClick, whether the popup closed by a choice
				// or by an outside tap.
				mLeftUpDown.setImageResource(R.drawable.down);
				mLeftMenuTextView.setTextColor(getResources().getColor(R.color.black));
				mLeftMenu.setBackgroundResource(R.drawable.bg_menu_left);
			}
		});
		
		
		mRightListView.setAdapter(mRightAdapter);
		mRightListView.setOnItemClickListener(new RightMenuItemClickListenter());
		mRightListView.setDividerHeight(0);
		mRightPopupWindow = new PopupWindow(mRightMenuView, FullScreen.mHeight / 2, LayoutParams.WRAP_CONTENT);	
		mRightPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_item_bg));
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
	
	
	
	
	/**
	 * Swaps the tapped option with the current selection and reloads from page 1. Example: current
	 * 最新 with list [最热, 评分]; tapping position 1 makes 评分 current. The list becomes [最热], then [最热,
	 * 最新] after adding the old current, then it is sorted with compator. Fields are copied rather
	 * than object references, so mCurrentLeftMenuItem stays the same object that LoadDatas reads.
	 */
	class LeftMenuItemClickListenter implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
			MenuItem tmp=new MenuItem();
			tmp.setName(mCurrentLeftMenuItem.getName());
			tmp.setPriority(mCurrentLeftMenuItem.getPriority());
			tmp.setValue(mCurrentLeftMenuItem.getValue());
			
			mCurrentLeftMenuItem.setName(mLeftMenuList.get(position).getName());
			mCurrentLeftMenuItem.setPriority(mLeftMenuList.get(position).getPriority());
			mCurrentLeftMenuItem.setValue(mLeftMenuList.get(position).getValue());
			
			mLeftMenuTextView.setText(mCurrentLeftMenuItem.getName());
			mLeftMenuList.remove(position);
			mLeftMenuList.add(tmp);
			Collections.sort(mLeftMenuList,compator);
			mLeftAdapter.setmMenuList(mLeftMenuList);
			mLeftPopupWindow.dismiss();
			// Resets paging before bumping the generation; a fetch still running for the old
			// filter will then fail its generation check and post nothing.
			page=0;
			isFinish=false;
			loadGeneration++;
			if(mTeleplayList!=null){
				mTeleplayList.clear();
				// A null list makes LoadDatas show the loading overlay and makes mHandler create a
				// fresh list for the first batch.
				mTeleplayList=null;
			}
			
			// isLoading is not checked here; the single-thread executor queues this load behind
			// any running one.
			executorService.submit(loadThread);
		}
	}

	
	/**
	 * Mirror of the left listener for the area menu; the same swap, sort, paging reset and reload
	 * apply.
	 */
	class RightMenuItemClickListenter implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			MenuItem tmp=new MenuItem();
			tmp.setName(mCurrentRightMenuItem.getName());
			tmp.setPriority(mCurrentRightMenuItem.getPriority());
			tmp.setValue(mCurrentRightMenuItem.getValue());
			
			mCurrentRightMenuItem.setName(mRightMenuList.get(position).getName());
			mCurrentRightMenuItem.setPriority(mRightMenuList.get(position).getPriority());
			mCurrentRightMenuItem.setValue(mRightMenuList.get(position).getValue());
			
			mRightMenuTextView.setText(mCurrentRightMenuItem.getName());
			mRightMenuList.remove(position);
			mRightMenuList.add(tmp);
			Collections.sort(mRightMenuList,compator);
			mRightAdapter.setmMenuList(mRightMenuList);
			mRightPopupWindow.dismiss();
			page=0;
			isFinish=false;
			loadGeneration++;
			if(mTeleplayList!=null){
				mTeleplayList.clear();
				mTeleplayList=null;
			}
			executorService.submit(loadThread);
		}
	}
	
	/**
	 * 点击事件
	 */
	public class TeleplayItemOnClick implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// A tap before any data has arrived shows the failure toast through mHandler instead
			// of opening details.
			if (mTeleplayList == null) {
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
				return;
			}
			// Guards against a tap on a grid position the list does not hold.
			if (position >= mTeleplayList.size()) {
				return;
			}
			VideoDetail teleplay = mTeleplayList.get(position);

			Intent mIntent = new Intent();
			mIntent.setClass(mActivity, TeleplayDetailActivity.class);
			mIntent.putExtra("video_id", teleplay.getId());
			startActivity(mIntent);
			getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Runs on the UI thread, which is the only place mTeleplayList is created or appended to.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:// 分次加载数据成功
				// Drops a batch fetched under an earlier menu selection; arg1 carries the
				// generation the worker captured.
				if (msg.arg1 != loadGeneration) {
					break;
				}
				// The first batch after a reset hides the overlay and starts a new list; later
				// batches append to the existing one.
				if (mTeleplayList == null) {
					if (loading != null) {
						loading.setVisibility(View.GONE);
					}
					mTeleplayList = new ArrayList<VideoDetail>(0);
				}
				List<VideoDetail> mList = (List<VideoDetail>) msg.obj;
				if(mList!=null){
					mTeleplayList.addAll(mList);
				}
				mAdapter.setItems(mTeleplayList);
				break;
			case 3:
				Toast.makeText(TeleplayActivity.this, "获取链接失败", Toast.LENGTH_LONG).show();
				break;
			case LOADING_VISIABLE:
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
				break;
			case LOADING_GONE:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;

			default:
				break;

			}
		};
	};

	/**
	 * Every message shows the network error toast, whatever its what value.
	 */
	Handler mCommunicatErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	
	/**
	 * Loads the next page of teleplays off the UI thread. It increments page before the request,
	 * so the first call after a reset fetches page 1. A non-empty result is posted to mHandler
	 * with what=1 and clears isLoading. An empty first page (the parser gives an empty list on a
	 * failed request) resets page, hides the overlay and clears isLoading so onResume can retry.
	 * Any later empty page sets isFinish and leaves isLoading true, so neither onResume nor the
	 * scroll trigger resubmits until a menu change resets the state.
	 */
	class LoadDatas implements Runnable{

		@Override
		public void run() {
			isLoading = true;
			// Captured before the slow fetch so the comparison after it shows whether a menu
			// change happened in between.
			final int generation = loadGeneration;
			if (mTeleplayList == null) {// 显示loading画面
				Message msg = new Message();
				msg.what = LOADING_VISIABLE;
				mHandler.sendMessage(msg);
			}
			// Example: with left value 1, right value 2 and page 0 the path becomes
			// p3/video/videos/2/2/1/1/1.json (category 2, area 2, order 1, page 1, device 1).
			String api = "p3/video/videos/:video_cate_id/:area_id/:order/:page/:device.json"
					.replace(":area_id", mCurrentRightMenuItem.getValue())
					.replace(":order", mCurrentLeftMenuItem.getValue())
					.replace(":video_cate_id", "2")
					.replace(":device", "1");
					
			// The pre-increment means page counts pages already requested. With page=0 the path
			// ends in /1/1.json; a failed fetch after the first page still advances page, so the
			// next attempt asks for the following page.
			List<VideoDetail> mList=JSONUtils.parseVideoDetailList(api.replace(":page", String.valueOf(++page)),mApp);
			// A stale result is thrown away without touching page, isLoading or isFinish; the load
			// queued by the menu change runs next and sets them for the new filter.
			if (generation != loadGeneration) {
				return;
			}
			// The result list goes to mHandler as msg.obj; the UI thread appends it to
			// mTeleplayList.
			if (mList != null && mList.size() > 0) {
				Message message = new Message();
				message.obj = mList;
				message.what = 1;
				message.arg1 = generation;
				mHandler.sendMessage(message);
				//加载完成关闭loading
				isLoading = false;
			} else if ((mList == null || mList.size() == 0) && page == 1) {
				page = 0;
				mHandler.sendEmptyMessage(LOADING_GONE);
				mCommunicatErrorHandler.sendEmptyMessage(0);
				isLoading = false;
			} else if(mList==null || mList.size()==0){
				isFinish=true;
			}
		
		}
		
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the scroll state changes while the last item is visible. On an empty grid the
		// count is 0 and the last visible position is -1, so the test also passes there.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && !isFinish) {
			executorService.submit(loadThread);
		}
	}

	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum arg0) {
		// Returns no custom platform adapter class for any platform.
		return null;
	}

	@Override
	public void onClickAd(String arg0) {		
	}

	@Override
	public boolean onCloseAd() {
		// Returns false for every close request.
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

	@Override
	protected void applicationDidEnterForeground() {
	}

	@Override
	protected void applicationDidEnterBackground() {
	}

	
}
