/*
 * Shows a paged list of movies that can be filtered by two pop-up menus. The left menu sets the
 * order and the right menu sets the area, and both feed into the request URL. LoadData tasks fetch
 * one page at a time and append it to mMovieList. The field page records the last page loaded, and
 * isLoading stops a second page load from starting on scroll. Choosing a menu item resets the page
 * and the list and starts a new load. mHandler shows or hides the loading overlay and the list
 * footer around each load.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.activity.ConnChangeReceiver;
import com.elritia.mobiletv.activity.MovieDetailActivity;
import com.elritia.mobiletv.activity.MovieFavorActivity;
import com.elritia.mobiletv.activity.MovieSearchActivity;
import com.elritia.mobiletv.adapter.MenuAdapter;
import com.elritia.mobiletv.adapter.MovieAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.MenuCompator;
import com.elritia.mobiletv.entity.MenuItem;
import com.elritia.mobiletv.entity.VideoDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MovieActivity extends Activity implements OnClickListener,
		OnScrollListener {
	/**
	 * Kept as the Context that the inner listeners, tasks and handlers pass to toasts, adapters
	 * and intents.
	 */
	private Activity mActivity = this;

	/**
	 * Full-screen loading overlay. It is shown while the list is empty and being fetched, and
	 * hidden once the first page of a fresh list arrives.
	 */
	private View loading = null;
	private RelativeLayout mFavorLayout;
	private View mLeftMenuView;
	private View mRightMenuView;
	private PopupWindow mLeftPopupWindow;
	private PopupWindow mRightPopupWindow;
	private RelativeLayout mLeftMenu;
	private RelativeLayout mRightMenu;
	private ListView mLeftListView;
	private ListView mRightListView;
	/**
	 * Each menu list holds only the choices that are not selected. The selected choice lives in
	 * the matching mCurrent...MenuItem, and the click listeners swap the two.
	 */
	private List<MenuItem> mLeftMenuList;
	private List<MenuItem> mRightMenuList;

	private MenuAdapter mLeftAdapter;
	private MenuAdapter mRightAdapter;
	/**
	 * Their values are substituted into the request URL: the left value becomes the order and the
	 * right value becomes the area.
	 */
	private MenuItem mCurrentLeftMenuItem;
	private MenuItem mCurrentRightMenuItem;
	private MovieAdapter mAdapter;
	private TextView mLeftMenuTextView;
	private TextView mRightMenuTextView;
	private ImageView mLeftUpDown;
	private ImageView mRightUpDown;
	private ConnChangeReceiver mReceiver;
	private ListView mListView;
	private View footer;
	private LayoutInflater mInflater;
	private List<VideoDetail> mMovieList;
	/**
	 * Number of the last page that loaded successfully, with 0 meaning none yet. LoadData requests
	 * page + 1 and writes page back only when data arrives.
	 */
	private int page = 0;
	/**
	 * Starts true because initPopupWindow launches the first load during onCreate. It is cleared
	 * when any current load finishes, with or without data.
	 */
	private boolean isLoading = true;
	/**
	 * The most recently started LoadData. Results from any older task are dropped in
	 * onPostExecute, so a load that was overtaken by a menu change cannot append stale rows.
	 */
	private LoadData mLoadTask;
	private MenuCompator compator;
	private TextView mTitle;
	/**
	 * Message codes: 0 shows the overlay, 1 hides it, and 2 shows the footer for a next-page load.
	 * Codes 0 and 1 remove the footer so the loading indicator does not appear twice.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
					mListView.removeFooterView(footer);
				}
				break;
			case 1:
				if (loading != null) {
					loading.setVisibility(View.GONE);
					mListView.removeFooterView(footer);
				}
				break;
			case 2:
				// Removing before adding keeps the footer from being attached twice when several
				// next-page loads run in a row.
				mListView.removeFooterView(footer);
				mListView.addFooterView(footer);
				break;
			}
		}
	};
	/**
	 * Posted by onPostExecute when a load returns null or an empty list. It shows a short
	 * network-error toast.
	 */
	Handler mCommunicatErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Registers the connectivity receiver here and unregisters it in onDestroy, so the two calls
	 * stay paired over the activity's life. The first data load is started indirectly through
	 * initView and then initPopupWindow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie);
		new FullScreen(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnChangeReceiver(this);
		compator = new MenuCompator();
		this.registerReceiver(mReceiver, filter);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Retries only when no movies are shown and no load is running. For example, after a first
		// load fails, mMovieList stays null and isLoading is false, so returning to this screen
		// fetches again.
		if (mMovieList == null || mMovieList.size() <= 0) {
			if (!isLoading)
				new LoadData().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化界面控件
	 */
	void initView() {
		// The menu lists must be built by initMenu before the two MenuAdapters are created from
		// them. initPopupWindow must come after the adapters exist, because it attaches them and
		// starts the first load.
		mInflater = LayoutInflater.from(mActivity);
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText("电影");
		loading = (View) findViewById(R.id.loading);
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		loading.setVisibility(View.VISIBLE);
		mSearchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setOnClickListener(this);
		footer = mInflater.inflate(R.layout.footer, null);
		mListView = (ListView) findViewById(R.id.movie_listview);
		// mMovieList is still null here. The adapter receives the real list later through
		// setMovieList in onPostExecute.
		mAdapter = new MovieAdapter(mMovieList, mActivity, mListView);
		// The footer is added before setAdapter, as older ListView versions require. mHandler
		// later removes it or adds it again.
		mListView.addFooterView(footer);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MovieItemOnClick());
		mListView.setOnScrollListener(this);

		mLeftMenu = (RelativeLayout) findViewById(R.id.rl_left_menu);
		mRightMenu = (RelativeLayout) findViewById(R.id.rl_right_menu);

		mLeftMenu.setOnClickListener(this);
		mRightMenu.setOnClickListener(this);

		mLeftMenuView = (View) mInflater.inflate(R.layout.popup_menu, null);
		mRightMenuView = (View) mInflater.inflate(R.layout.popup_menu, null);

		mLeftListView = (ListView) mLeftMenuView
				.findViewById(R.id.menu_listview);
		mRightListView = (ListView) mRightMenuView
				.findViewById(R.id.menu_listview);

		mLeftListView.setDividerHeight(2);
		mRightListView.setDividerHeight(2);
		mLeftListView.setDivider(getResources().getDrawable(
				R.drawable.live_divider));
		mRightListView.setDivider(getResources().getDrawable(
				R.drawable.live_divider));
		initMenu();
		mLeftAdapter = new MenuAdapter(mActivity, mLeftMenuList);
		mRightAdapter = new MenuAdapter(mActivity, mRightMenuList);

		mLeftMenuTextView = (TextView) findViewById(R.id.left_menu);
		mRightMenuTextView = (TextView) findViewById(R.id.right_menu);
		mLeftUpDown = (ImageView) findViewById(R.id.left_up_down);
		mRightUpDown = (ImageView) findViewById(R.id.right_up_down);
		initPopupWindow();
		// Only gives press feedback: the arrow points up and the text turns white while pressed,
		// then both revert on release or cancel. Returning false lets the touch go on to the click
		// handling in onClick.
		mLeftMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					mLeftUpDown.setImageResource(R.drawable.up);
					mLeftUpDown.invalidate();
					mLeftMenuTextView.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mLeftUpDown.setImageResource(R.drawable.down);
					mLeftUpDown.invalidate();
					mLeftMenuTextView.setTextColor(getResources().getColor(
							R.color.black));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mLeftUpDown.setImageResource(R.drawable.down);
					mLeftUpDown.invalidate();
					mLeftMenuTextView.setTextColor(getResources().getColor(
							R.color.black));
				}
				return false;
			}
		});
		mRightMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					mRightUpDown.setImageResource(R.drawable.up);
					mRightUpDown.invalidate();
					mRightMenuTextView.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mRightUpDown.setImageResource(R.drawable.down);
					mRightUpDown.invalidate();
					mRightMenuTextView.setTextColor(getResources().getColor(
							R.color.black));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mRightUpDown.setImageResource(R.drawable.down);
					mRightUpDown.invalidate();
					mRightMenuTextView.setTextColor(getResources().getColor(
							R.color.black));
				}
				return false;
			}
		});
		mFavorLayout = (RelativeLayout) findViewById(R.id.rl_favor_list);
		mFavorLayout.setOnClickListener(this);
		mFavorLayout.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Asks for confirmation before leaving. Confirming finishes the activity and ends the whole
	 * process, while cancelling only closes the dialog.
	 */
	private void exit() {
		new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MovieActivity.this.finish();
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 左边菜单
		case R.id.rl_left_menu:
			DebugUtil.debug("点击左边菜单");
			// The arrow stays up while the pop-up is open and is reset by the pop-up's dismiss
			// listener. The isShowing check stops a second showAsDropDown on a window that is
			// already open.
			mLeftUpDown.setImageResource(R.drawable.up);
			if (!mLeftPopupWindow.isShowing())
				mLeftPopupWindow.showAsDropDown(mLeftMenu, 0, 0);
			break;
		// 右边菜单
		case R.id.rl_right_menu:
			DebugUtil.debug("点击右边菜单");
			mRightUpDown.setImageResource(R.drawable.up);
			if (!mRightPopupWindow.isShowing())
				mRightPopupWindow.showAsDropDown(mRightMenu, 0, 0);
			break;

		case R.id.rl_search:
			Intent intents = new Intent();
			intents.setClass(this, MovieSearchActivity.class);
			this.startActivity(intents);
			break;
		case R.id.rl_favor_list:
			Intent intent = new Intent();
			intent.setClass(this, MovieFavorActivity.class);
			this.startActivity(intent);
			break;
		}
	}

	/**
	 * 初始化左右菜单
	 */
	void initMenu() {
		// Left menu: the order options, starting on "最新" with value "0". Right menu: the area
		// options, starting on "全部" with value "0". Priorities run 1..n in display order for each
		// menu, and the comparator sorts by them after every swap. The current item is never added
		// to its list.
		mLeftMenuList = new ArrayList<MenuItem>();

		mCurrentLeftMenuItem = new MenuItem();
		mCurrentLeftMenuItem.setName("最新");
		mCurrentLeftMenuItem.setPriority(1);
		mCurrentLeftMenuItem.setValue("0");

		MenuItem item = new MenuItem();
		item.setName("最热");
		item.setPriority(2);
		item.setValue("1");
		mLeftMenuList.add(item);
		item = new MenuItem();
		item.setName("评分");
		item.setPriority(3);
		item.setValue("2");
		mLeftMenuList.add(item);
		mRightMenuList = new ArrayList<MenuItem>();

		mCurrentRightMenuItem = new MenuItem();
		mCurrentRightMenuItem.setName("全部");
		mCurrentRightMenuItem.setValue("0");
		mCurrentRightMenuItem.setPriority(1);
		item = new MenuItem();
		item.setName("大陆");
		item.setPriority(2);
		item.setValue("1");
		mRightMenuList.add(item);
		item = new MenuItem();
		item.setName("港台");
		item.setPriority(3);
		item.setValue("2");
		mRightMenuList.add(item);
		item = new MenuItem();
		item.setName("欧美");
		item.setPriority(4);
		item.setValue("3");
		mRightMenuList.add(item);
		item = new MenuItem();
		item.setName("日韩");
		item.setPriority(5);
		item.setValue("4");
		mRightMenuList.add(item);
		item = new MenuItem();
		item.setName("其它");
		item.setPriority(6);
		item.setValue("5");
		mRightMenuList.add(item);
	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopupWindow() {
		// The width of both pop-ups is read from FullScreen.mHeight, so that value must be set
		// before initView runs. The background drawable, together with outside-touchable and
		// focusable, lets a tap outside the pop-up dismiss it.
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(new LeftMenuItemClickListenter());
		mLeftListView.setDividerHeight(0);
		mLeftPopupWindow = new PopupWindow(mLeftMenuView,
				FullScreen.mHeight / 2, LayoutParams.WRAP_CONTENT);
		mLeftPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popmenu_item_bg));
		mLeftPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mLeftPopupWindow.update();
		mLeftPopupWindow.setTouchable(true);
		mLeftPopupWindow.setOutsideTouchable(true);
		mLeftPopupWindow.setFocusable(true);
		mLeftPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mLeftUpDown.setImageResource(R.drawable.down);
			}
		});

		mRightListView.setAdapter(mRightAdapter);
		mRightListView
				.setOnItemClickListener(new RightMenuItemClickListenter());
		mRightListView.setDividerHeight(0);
		mRightPopupWindow = new PopupWindow(mRightMenuView,
				FullScreen.mHeight / 2, LayoutParams.WRAP_CONTENT);
		mRightPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popmenu_item_bg));
		mRightPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mRightPopupWindow.update();
		mRightPopupWindow.setTouchable(true);
		mRightPopupWindow.setOutsideTouchable(true);
		mRightPopupWindow.setFocusable(true);
		mRightPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mRightUpDown.setImageResource(R.drawable.down);
			}
		});
		// Starts the first page load once both menus exist, because LoadData reads the current
		// menu values.
		new LoadData().execute();
	}

	/**
	 * 左边菜单点击监听器
	 */
	class LeftMenuItemClickListenter implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Swaps the tapped entry with the current selection. Example: the current item is
			// 最新(1) and the list is [最热(2), 评分(3)]. Tapping position 1 makes 评分 current, removes
			// it from the list, appends a copy of 最新 to give [最热, 最新], and then sorts the list by
			// the comparator. The fields are copied rather than the objects replaced, because
			// mCurrentLeftMenuItem is read later by LoadData.
			MenuItem tmp = new MenuItem();
			tmp.setName(mCurrentLeftMenuItem.getName());
			tmp.setPriority(mCurrentLeftMenuItem.getPriority());
			tmp.setValue(mCurrentLeftMenuItem.getValue());
			mCurrentLeftMenuItem.setName(mLeftMenuList.get(position).getName());
			mCurrentLeftMenuItem.setPriority(mLeftMenuList.get(position)
					.getPriority());
			mCurrentLeftMenuItem.setValue(mLeftMenuList.get(position)
					.getValue());

			mLeftMenuTextView.setText(mCurrentLeftMenuItem.getName());
			mLeftMenuList.remove(position);
			mLeftMenuList.add(tmp);
			Collections.sort(mLeftMenuList, compator);
			mLeftAdapter.setmMenuList(mLeftMenuList);

			mLeftPopupWindow.dismiss();
			// A new filter starts over from page 1 with a null list. This makes onPreExecute show
			// the overlay and onPostExecute build a fresh list.
			page = 0;
			if (mMovieList != null) {
				mMovieList.clear();
				mMovieList = null;
			}
			new LoadData().execute();
		}
	}

	/**
	 * 右边菜单点击监听器
	 */
	class RightMenuItemClickListenter implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the same swap-and-sort as the left menu, but on the area choices. Example: 全部
			// is current and 港台 is tapped, so 港台's value "2" becomes the area used in the next
			// request.
			MenuItem tmp = new MenuItem();
			tmp.setName(mCurrentRightMenuItem.getName());
			tmp.setPriority(mCurrentRightMenuItem.getPriority());
			tmp.setValue(mCurrentRightMenuItem.getValue());
			mCurrentRightMenuItem.setName(mRightMenuList.get(position)
					.getName());
			mCurrentRightMenuItem.setPriority(mRightMenuList.get(position)
					.getPriority());
			mCurrentRightMenuItem.setValue(mRightMenuList.get(position)
					.getValue());

			mRightMenuTextView.setText(mCurrentRightMenuItem.getName());
			mRightMenuList.remove(position);
			mRightMenuList.add(tmp);
			Collections.sort(mRightMenuList, compator);
			mRightAdapter.setmMenuList(mRightMenuList);
			mRightPopupWindow.dismiss();
			page = 0;
			if (mMovieList != null) {
				mMovieList.clear();
				mMovieList = null;
			}

			new LoadData().execute();
		}
	}

	/**
	 * 下载影片数据并显示
	 */
	class LoadData extends AsyncTask<Void, Void, List<VideoDetail>> {
		/**
		 * Snapshot of page + 1, taken on the UI thread before the background work. The background
		 * step and onPostExecute therefore agree on which page this task fetched.
		 */
		private int mPage;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Claiming mLoadTask here means the last task started wins. onPostExecute ignores the
			// results of any earlier task.
			mLoadTask = this;
			mPage = page + 1;
			if (mMovieList == null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		protected List<VideoDetail> doInBackground(Void... params) {
			// The placeholders are filled with the right menu's value as area, the left menu's
			// value as order, a fixed category "3" and device "1". The page number is inserted
			// last.
			String url = "http://203.0.113.12:8080/cquni/video/videos/:video_cate_id/:area_id/:order/:page/:device.json".replace(":area_id",
					mCurrentRightMenuItem.getValue()).replace(":order",
					mCurrentLeftMenuItem.getValue()).replace(":video_cate_id",
					"3").replace(":device", "1");
			// The request asks for the page after the last loaded one, so the first request after a
			// reset to 0 asks for page 1. page advances only when data arrives, so a retry asks for
			// the same page number.
			return JSONUtils.parseVideoDetailList(url.replace(":page",
					String.valueOf(mPage)), (GloabApplication) getApplication());
		}

		@Override
		protected void onPostExecute(List<VideoDetail> result) {
			super.onPostExecute(result);
			// An overtaken task exits before touching the list, the page, the overlay or
			// isLoading.
			if (mLoadTask != this)
				return;
			boolean init = false; // 是否初始化
			// On data, the page is appended and page advances to mPage. The overlay is hidden only
			// when this call created the list. On null or an empty result, only the error toast is
			// shown, and page and the list are left unchanged, so the next attempt asks for the
			// same page.
			if (result != null && result.size() > 0) {
				if (mMovieList == null) {
					mMovieList = new ArrayList<VideoDetail>();
					init = true;
				}
				mMovieList.addAll(result);
				page = mPage;
				mAdapter.setMovieList(mMovieList);
				DebugUtil.debug("列表大小：" + result.size());
				if (init) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				isLoading = false;
			} else {
				Message msg = new Message();
				mCommunicatErrorHandler.sendMessage(msg);
				isLoading = false;
			}
		}
	}

	/**
	 * Opens the detail screen with the tapped movie's id as the "video_id" extra. The slide
	 * transition is applied through the parent activity that hosts this one.
	 */
	public class MovieItemOnClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VideoDetail movie = mMovieList.get(position);
			Intent mIntent = new Intent();
			mIntent.setClass(mActivity, MovieDetailActivity.class);
			mIntent.putExtra("video_id", movie.getId());
			startActivity(mIntent);
			getParent().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * Left empty. Paging is triggered only in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the last row, the footer included, is visible and no load is running. A list
		// whose size is a multiple of 24 is taken as full, so more may follow. For example, 48
		// rows load page 3, while 40 rows mean the last page was short and paging stops.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
			// 只有列表为整页时才继续加载下一页
			if (mMovieList != null && mMovieList.size() % 24 == 0) {
				// isLoading is set before execute so further scroll callbacks cannot start a
				// second concurrent load. It is cleared in onPostExecute when the load ends.
				isLoading = true;
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
				new LoadData().execute();
			}
		}
	}
	/**
	 * The search entry view, assigned in initView. Clicking it opens the search screen through
	 * onClick.
	 */
	private RelativeLayout mSearchLayout;
}
