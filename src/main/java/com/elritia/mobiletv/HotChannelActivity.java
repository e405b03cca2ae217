/*
 * Shows the list of currently hot channels, loading it on a background thread and refreshing it on
 * a repeating timer. initView starts the loader Runnable, which fetches and parses the list off
 * the UI thread, stores it in mHotChannelList and posts an empty message. mLoadDataHandler then
 * builds or updates the adapter on the UI thread and hides the loading overlay. The timer Runnable
 * reschedules itself and is removed in onPause and onDestroy, while a connectivity receiver lives
 * from onCreate to onDestroy.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.mobiletv.adapter.HotChannelAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.HotChannel;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HotChannelActivity extends Activity {

	private ListView mListView;
	private TextView mTitle;
	private View mLoadingView = null;
	private List<HotChannel> mHotChannelList;
	private HotChannelAdapter adapter;
	private ConnChangeReceiver mReceiver;
	/**
	 * Cleared by the loader thread when it first runs, so onResume skips its reload check until
	 * the first load has started.
	 */
	private Boolean isFirst=true;

	Handler timerHandler = new Handler();
	// 每5分钟重新加载一次热播列表
	Runnable updateHotLiveRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread through timerHandler, so it may touch views; it clears the
			// adapter's views, restarts the loader and reposts itself, repeating every 300000 ms
			// until removed.
			mLoadingView.setVisibility(View.VISIBLE);
			adapter.clearView();
			DebugUtil.debug("重新加载热播频道列表数据");
			new Thread(mLoadDataRunnable).start();
			timerHandler.postDelayed(this, 300000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_play);

		// 注册网络变化广播
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnChangeReceiver(this);
		registerReceiver(mReceiver, filter);
		// 初始化组件
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DebugUtil.debug("W.TV", "HotChannelActivity onResume");
		if(!isFirst){
			// Reloads only when an earlier fetch returned an empty list; a null list or a
			// populated one is left as it is.
			if (mHotChannelList != null && mHotChannelList.size() < 1) {
				mLoadingView.setVisibility(View.VISIBLE);
				new Thread(mLoadDataRunnable).start();
			}
		}
	}

	@Override
	protected void onPause() {
		DebugUtil.debug("W.TV", "HotChannelActivity onPause");
		super.onPause();
		MobclickAgent.onPause(this);
		timerHandler.removeCallbacks(updateHotLiveRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugUtil.debug("W.TV", "HotChannelActivity onDestroy");
		timerHandler.removeCallbacks(updateHotLiveRunnable);
		unregisterReceiver(mReceiver);
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loading, null);
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		// The overlay sits on top of the content view with a translucent black background (alpha
		// 155 of 255) and covers the whole screen while visible.
		addContentView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		mListView = (ListView) findViewById(R.id.hot_listView);
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText("正在热播");

		mLoadingView.setVisibility(View.VISIBLE);
		new Thread(mLoadDataRunnable).start();
		// The first refresh fires 300000 ms after start-up; each refresh then schedules the next
		// one.
		timerHandler.postDelayed(updateHotLiveRunnable, 300000);
	}

	Runnable mLoadDataRunnable = new Runnable() {
		@Override
		public void run() {
			isFirst = false;
			// Runs on a worker thread, so the network fetch does not block the UI; all view work
			// is handed to mLoadDataHandler through the message.
			mHotChannelList = JSONUtils
					.parseHotChannels("http://tv-api.example/p/tv/hot_playing/:device.json".replace(
							":device", "1"));
			DebugUtil.debug( "W.TV",
					"热播电视台：" + mHotChannelList.size());
			Message msg = new Message();
			mLoadDataHandler.sendMessage(msg);
		}
	};

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there; the
	 * message carries no data and only signals that mHotChannelList is ready.
	 */
	Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adapter == null) {
				adapter = new HotChannelAdapter(HotChannelActivity.this,
						mHotChannelList,mListView);
				mListView.setAdapter(adapter);
			} else {
				adapter.setHotChannel(mHotChannelList);
			}
			mLoadingView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// System.exit ends the whole process, not just this tab, right after the
						// activity is finished.
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
