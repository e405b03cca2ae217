/*
 * Shows the channels now on air, with a first load and a repeating one-minute background refresh.
 * loadData fetches on a worker thread and hands the list to asyncHandler, which fills showLists
 * and starts the refresh timer. updateData starts refreshData on a new thread, and refreshData is
 * guarded by isRefreshing. refreshData reports to refreshHandler, which swaps the list contents
 * and re-posts updateData unless the activity is destroyed. onResume and onPause arm and cancel
 * the timer and switch the adapter's running state.
 */
package com.elritia.mobiletv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

@SuppressLint("InlinedApi")
public class HotPlayActivity extends Activity {

	private ListView listView; // 显示正式页面

	private HotPlayAdapter adpter;

	private GloabApplication app;

	private View loading; // 加载动画

	private TextView textView; // 标题

	/**
	 * Backs the adapter. It is changed only on the main thread through clear and addAll, so the
	 * adapter keeps the same list object.
	 */
	private List<HotChannel> showLists = new ArrayList<HotChannel>();

	/**
	 * Filled by the refresh worker thread and passed as the message payload to refreshHandler.
	 */
	private List<HotChannel> refreshList = new ArrayList<HotChannel>();

	private static final String Tag = "HotPlayAdapter";

	private ConnChangeReceiver receiver;

	/**
	 * Delay in milliseconds, so 60000 means one refresh per minute.
	 */
	private static final int List_Refresh_Time = 60000; /* 每一minute刷新数据一次 */

	private static final int REFRESH_DATA_SUCCESS = 1001; /* 刷新数据成功 */

	private static final int REFRESH_DATA_FAILED = 1002; /* 刷新数据失败 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_play);
		app = (GloabApplication) getApplication();
		initView();
		
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		receiver = new ConnChangeReceiver(this);
		registerReceiver(receiver, intentFilter);
	}

	private Handler asyncHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			List<HotChannel> mAsyncLists = (List<HotChannel>) msg.obj;
			// A non-empty result replaces the shown items and starts the one-minute refresh timer.
			// An empty result only shows a toast, so no timer is started from this path.
			if (mAsyncLists.size() > 0) {
				showLists.clear();
				showLists.addAll(mAsyncLists);
				adpter.setItems(showLists);
				updataHandler.postDelayed(updateData, List_Refresh_Time);// 定时刷新
			} else {
				Toast.makeText(HotPlayActivity.this, "加载数据失败", Toast.LENGTH_SHORT)
						.show();
			}
			loading.setVisibility(View.GONE); // 隐藏动画
		};
	};

	private Handler refreshHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_DATA_SUCCESS:
				showLists.clear();
				showLists.addAll((List<HotChannel>) msg.obj);
				adpter.clearMemory();
				adpter.notifyDataSetChanged();
				break;

			case REFRESH_DATA_FAILED:
				DebugUtil.error("HotPlayActivity", "  Refresh Data failed!!!!!!!!!!!!  ");
				break;
			}
			// Runs after both success and failure, which frees the guard for the next cycle. The
			// timer is re-posted only when the activity is not destroyed, so a refresh that
			// finishes after onDestroy does not keep the loop going.
			isRefreshing = false;
			if (!destroyed) {
				updataHandler.postDelayed(updateData, List_Refresh_Time);// 定时刷新
			}
		};
	};

	/** * 判断当前是否正在刷新 */
	boolean isRefreshing = false;

	/**
	 * Set in onDestroy and checked by refreshHandler before it schedules another refresh.
	 */
	private boolean destroyed = false;

	private Handler updataHandler = new Handler();

	Runnable refreshData = new Runnable() {
		public void run() {
			// A refresh that starts while an earlier one is still running does nothing. The flag
			// is set here on the worker thread and cleared in refreshHandler on the main thread.
			if (!isRefreshing) {
				isRefreshing = true;
				refreshList.clear();
				DebugUtil.debug(Tag, " 刷新热播的数据 ");
				int i = 0;
				// Tries up to three times until a non-empty list comes back, replacing refreshList
				// with each result. For example, empty, empty, then 10 items stops the loop with i
				// = 3 and sends REFRESH_DATA_SUCCESS.
				while (i < 3 && (refreshList.size() == 0)) {
					refreshList = JSONUtils.parseHotChannels(
							"p2/tv/hot_playing/:device.json".replace(":device",
									"1"), app);
					i++;
				}
				if (refreshList.size() > 0) {
					Message msg = refreshHandler.obtainMessage(REFRESH_DATA_SUCCESS);
					msg.obj = refreshList;
					refreshHandler.sendMessage(msg);
				} else {
					refreshHandler.sendEmptyMessage(REFRESH_DATA_FAILED);
				}
			}
		};
	};

	Runnable updateData = new Runnable() {
		public void run() {
			new Thread(refreshData).start();
		}
	};

	Runnable loadData = new Runnable() {
		@Override
		public void run() {
			List<HotChannel> mAsyncLists = new ArrayList<HotChannel>();
			int i = 0;
			// Same three-attempt retry as the refresh path. An empty final list is still sent, and
			// asyncHandler turns it into a failure toast.
			while (i < 3 && mAsyncLists.size() == 0) {
				mAsyncLists = JSONUtils.parseHotChannels(
						"p2/tv/hot_playing/:device.json".replace(":device",
								"1"), app);
				i++;
			}
			Message msg = asyncHandler.obtainMessage();
			msg.obj = mAsyncLists;
			asyncHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		adpter.setPlaying(false);
		adpter.setIsRunning(true);
		adpter.onResume();
		adpter.notifyDataSetChanged();

		if (showLists.size() == 0) {
			loading.setVisibility(View.VISIBLE); // 显示动画
			new Thread(loadData).start();
		}

		// Removing any pending post first leaves only one scheduled refresh, one minute after each
		// resume.
		updataHandler.removeCallbacks(updateData);
		updataHandler.postDelayed(updateData, List_Refresh_Time);// 定时刷新
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugUtil.debug(Tag, "HotPlayActivity  onPause  ");
		adpter.setIsRunning(false);
		MobclickAgent.onPause(this);
		updataHandler.removeCallbacks(updateData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		updataHandler.removeCallbacks(updateData);
		unregisterReceiver(receiver);
	}

	private void initView() {

		loading = getLayoutInflater().inflate(R.layout.loading, null);
		// Black at alpha 155 of 255, about 61% opaque, drawn over the whole content area.
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		this.addContentView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		listView = (ListView) findViewById(R.id.hot_listView);
		adpter = new HotPlayAdapter(this, listView);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				adpter);
		swingBottomInAnimationAdapter.setAbsListView(listView);
		listView.setAdapter(swingBottomInAnimationAdapter);

		textView = (TextView) findViewById(R.id.header_title);
		textView.setText("正在热播");

		loading.setVisibility(View.VISIBLE); // 显示动画
		// The empty listener makes the overlay clickable, so taps are absorbed by it instead of
		// reaching the list underneath while it is visible.
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("是否退出?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								System.exit(0);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
