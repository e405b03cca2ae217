/*
 * Searches teleplays on the server by the keyword typed in the text box and shows the matches in a
 * paged list. A search starts from the Enter key or the search button: both trim the text, reset
 * page and results, log an analytics event and start a new QueryTask. QueryTask builds the request
 * path with category 2 and device 1, then fetches and parses it off the main thread and appends
 * the results in onPostExecute, in pages of 24. mHandler switches between the loading overlay, the
 * list, the empty note and a toast by message code. Scrolling to the last row starts another
 * QueryTask for the next page when no load is running and the last page was full.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.TeleplaysAdapter;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.VideoDetail;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电视剧搜索
 */
public class TeleplaySearchActivity extends AdsActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private Activity mActivity = this;
	private ImageView backBtn; // 返回按钮
	private List<VideoDetail> mSearchResult;
	private EditText mSearchContentEditText; // 搜索文本框
	private String mSearchContent; // 搜索内容
	private ListView mListView; // 搜索结果ListView
	private TeleplaysAdapter adapter; // ListView 适配器
	private RelativeLayout searchBtn; // 搜索按钮
	private View loading = null; // 正在加载指示
	/**
	 * Starts true, so scrolling before the first search fetches nothing; set true when a task
	 * starts working and false when its result arrives.
	 */
	private boolean isLoading = true; // 标识是否正在加载数据
	private TextView mNote; // 提示文字
	/**
	 * Last requested page, 1-based: QueryTask increments it before building the path, so a reset
	 * to 0 requests page 1.
	 */
	private Integer page = 0; // 页码
	private ImageView mClearBtn; // 清空搜索框按钮
	private boolean hasMoreData = true;
	/**
	 * Only this task's results are shown; a task replaced here before it finishes has its result
	 * dropped.
	 */
	private QueryTask mQueryTask; // 最近启动的搜索任务
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teleplay_search);
		init();
		initAd(mActivity);
	}

	@Override
	protected void applicationDidEnterForeground() {}

	/**
	 * 初始化
	 */
	void init() {
		mSearchContentEditText = (EditText) findViewById(R.id.search_content);
		mSearchContentEditText.setOnKeyListener(mKeyListener);
		mClearBtn = (ImageView) findViewById(R.id.btn_clear);
		mClearBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_movie);
		searchBtn = (RelativeLayout) findViewById(R.id.rl_cancel);
		searchBtn.setOnClickListener(this);
		backBtn = (ImageView) findViewById(R.id.search_back);
		backBtn.setOnClickListener(this);
		mNote = (TextView) findViewById(R.id.no_data);
		loading = findViewById(R.id.loading);
		// Alpha 155 of 255 gives a roughly 61% opaque black overlay.
		loading.setBackgroundColor(Color.argb(155, 0,
				0, 0));

		adapter = new TeleplaysAdapter(mActivity);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new TeleplayItemOnClick());
		// Pauses image loading while scrolling and while flinging, and forwards scroll events to
		// this activity so onScrollStateChanged still runs.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
	}

	/**
	 * 搜索文本框按键事件
	 */
	View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Acting only on the key release runs one search per Enter press instead of two.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}

				mSearchContent = mSearchContentEditText.getText().toString()
						.trim();
				// Empty text after trimming shows a toast (code 2) instead of searching.
				if (mSearchContent.length() > 0) {
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
					// Reset before the task starts so its pre-increment requests page 1.
					page = 0;
					if (mSearchResult != null && mSearchResult.size() > 0)
						mSearchResult.clear();

					// 搜索统计
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("类型", "电视剧搜索");
					mHashMap.put("搜索内容", mSearchContent);
					MobclickAgent.onEvent(mActivity, "searches", mHashMap);

					// 执行搜索
					mQueryTask = new QueryTask();
					mQueryTask.execute();
				} else {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
				// The Enter release is consumed here; other keys return false and fall through to
				// default handling.
				return true;
			}
			return false;
		}
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_back:
			onBackPressed();
			break;
		case R.id.rl_cancel:
			// Same flow as pressing Enter in the text box.
			mSearchContent = mSearchContentEditText.getText().toString().trim();
			if (mSearchContent.length() > 0) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				page = 0;
				if (mSearchResult != null && mSearchResult.size() > 0)
					mSearchResult.clear();
				// 搜索统计
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("类型", "电视剧搜索");
				mHashMap.put("搜索内容", mSearchContent);
				MobclickAgent.onEvent(mActivity, "searches", mHashMap);

				// 执行搜索
				mQueryTask = new QueryTask();
				mQueryTask.execute();
			} else {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
			break;
		case R.id.btn_clear:
			mSearchContentEditText.setText("");
			// Clears results only if a search has already created the list.
			if (mSearchResult != null) {
				mSearchResult.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * 电视剧搜索
	 * 
	 */
	class QueryTask extends AsyncTask<Void, Void, List<VideoDetail>> {

		@Override
		protected List<VideoDetail> doInBackground(Void... params) {
			// Written on the background thread and read on the main thread in
			// onScrollStateChanged.
			isLoading = true;
			List<VideoDetail> movies = null;
			try {
				// Example: keyword "abc" with page at 0 yields p3/video/search/2/abc/1/1.json with
				// the client_version query; page is incremented here, on the background thread.
				movies = JSONUtils
						.parseVideoDetailList(
								"p3/video/search/:video_cate_id/:keyword/:page/:device.json?client_version=android_wtv_5.2.2"
										.replace(
												":video_cate_id",
												"2")
										.replace(
												":keyword",
												URLEncoder.encode(
														mSearchContent, "UTF8"))
										.replace(":page",
												String.valueOf(++page))
										.replace(":device", "1"),
								mApp);
			} catch (UnsupportedEncodingException e) {
				// movies stays null on this error, which onPostExecute treats as no results.
				e.printStackTrace();
			}
			return movies;
		}

		@Override
		protected void onPostExecute(List<VideoDetail> result) {
			super.onPostExecute(result);
			// Results of a task that is no longer the latest one are dropped.
			if (this != mQueryTask)
				return;
			if (result != null && result.size() > 0) {
				// Created lazily on the first non-empty result.
				if (mSearchResult == null)
					mSearchResult = new ArrayList<VideoDetail>();
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				mSearchResult.addAll(result);
				adapter.setItems(mSearchResult);
				// A full page is 24 items: 30 matches arrive as 24 then 6, and the short page
				// stops further loads.
				if (result.size() < 24)
					hasMoreData = false;
				else
					hasMoreData = true;
				isLoading = false;
			} else {
				// Empty or null result: code 3 shows the note only if no earlier page was loaded,
				// so earlier results stay on screen.
				isLoading = false;
				hasMoreData = false;
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Message codes: 0 searching, 1 results shown, 2 empty keyword, 3 no results.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: // 处于搜索状态
				loading.setVisibility(View.VISIBLE);
				mNote.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				break;
			case 1: // 搜索结束
				loading.setVisibility(View.GONE);
				mNote.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				break;
			case 2: // 关键字为空
				Toast.makeText(mActivity, "请输入搜索文本", Toast.LENGTH_LONG).show();
				break;
			case 3: // 无数据
				if (mSearchResult == null || mSearchResult.size() == 0) {
					loading.setVisibility(View.GONE);
					mNote.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	public class TeleplayItemOnClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// position indexes mSearchResult, the list handed to the adapter with setItems.
			VideoDetail teleplay = mSearchResult.get(position);
			Intent mIntent = new Intent();
			mIntent.setClass(mActivity, TeleplayDetailActivity.class);
			mIntent.putExtra("video_id", teleplay.getId());
			startActivity(mIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			MobclickAgent.onEvent(mActivity,"teleplay_browse_detail",teleplay.getName());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly and applies its own slide-out animation instead of the default
		// transition.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	protected void applicationDidEnterBackground() {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Starts the next page only when the last row is visible, no task is loading and the
		// previous page was full; the new task becomes the latest one.
		int lastItem = view.getLastVisiblePosition();
		if (lastItem == view.getCount() - 1) {
			if (!isLoading) {
				if(hasMoreData)
				{
					mQueryTask = new QueryTask();
					mQueryTask.execute();
				}
			}
		}
	}
}
