/*
 * Searches either live channels or program schedules, chosen by searchType, and shows the hits in
 * one ExpandableListView. The search key or the search button posts searchRunnable on
 * mTimerHandler. That sends a message to taskHandler, which cancels any running task, clears the
 * shown results and starts SearchTask or SearchProgram. Each task's onPostExecute builds a result
 * list and sends it to a result handler, which fills searchResultList and the active adapter.
 * SearchEditTextView switches modes through searchChannel/searchProgram, which swap adapters.
 * Tapping a channel row resolves a live link and opens PlayerActivity.
 */
package com.elritia.mobiletv.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.SearchChannelAdapter;
import com.elritia.mobiletv.adapter.SearchProgramAdapter;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.widget.SearchEditTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.activity.PlayerActivity;
import org.melvetor.danmaku.util.CalendarUtil;
import org.melvetor.danmaku.util.StringUtils;
import org.melvetor.danmaku.util.TimeFormat;

@SuppressLint("SimpleDateFormat")
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,SearchEditTextView.SearchType{

	private SearchEditTextView searchEditTextView;
	private RelativeLayout searchBtn;
	private TextView noResultText;
	ExpandableListView listView;
	SearchChannelAdapter channelAdapter;
	private FrameLayout loadingView;
	SearchProgramAdapter programAdapter;
	/**
	 * Channel lists keyed by group id, taken from the application in SearchTask and filled there
	 * when empty; read on the UI thread in SearchTask.onPostExecute.
	 */
	Map<String, List<Channel>> channelMap;
	/**
	 * Buckets program hits by play date; created in initDate and cleared before each non-empty
	 * program result is grouped.
	 */
	Map<String, List<Program>> programMap;
	private ImageView backBtn;
	private Context mContext = this;

	/**
	 * Backing list for whichever adapter is active; the channel adapter is built over this same
	 * instance, so clearing it empties what that adapter shows.
	 */
	List<AreaLive> searchResultList = new ArrayList<AreaLive>();
	/**
	 * Non-null while a channel search is running; taskHandler only starts a new one when this is
	 * null.
	 */
	private SearchTask searchTask;
	private SearchProgram searchProgramTask;
	
	/**
	 * 0 means channel search, 1 means program search; set only by searchChannel and searchProgram.
	 */
	private int searchType = 0;
	/**
	 * today is "yyyy-MM-dd"; monDay and sunday come from CalendarUtil (sunday from getSaturday)
	 * and bound the program search URL.
	 */
	private String today;
	private String sunday;
	private String monDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_channel);
		
		initView();
		initDate();

	}
	
	/**
	 * Runs after initView. today must match the string form of Program.getPlayDate() exactly, or
	 * the equals test in SearchProgram never labels a group as today.
	 */
	protected void initDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		today = formatter.format(calendar.getTime());
		CalendarUtil mCalendarUtil = new CalendarUtil();
		monDay = mCalendarUtil.getMondayOFWeek();
		sunday = mCalendarUtil.getSaturday();
		Log.v("print", "monday  :" + monDay + "  sunday " + sunday);
		programMap = new HashMap<String, List<Program>>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Goes through onBackPressed so the slide-out transition is applied.
	 */
	View.OnClickListener backOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Only keeps searchContent in step with the trimmed text; typing does not start a search.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			searchContent = s.toString().trim();
		}
	};

	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

		// Returns false, so the editor's default action handling still runs after the search is
		// queued.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			searchContent = v.getText().toString().trim();
			// Removing before posting keeps at most one searchRunnable queued when the key and the
			// button fire close together.
			mTimerHandler.removeCallbacks(searchRunnable);
			mTimerHandler.post(searchRunnable);
			return false;
		}
	};

	/**
	 * Forwards to taskHandler as empty message 0; the real work happens in
	 * taskHandler.handleMessage.
	 */
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (taskHandler) {
				taskHandler.sendEmptyMessage(0);
			}
		}
	};

	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelling first nulls the task fields, so the null checks below pass and the old
			// results are cleared. With an empty keyword, the search only clears the list.
			cancellAsyncTask();
			if (!StringUtils.isEmpty(searchContent)) {
				if (searchTask == null && searchType == 0) {
					searchTask = new SearchTask();
					searchTask.execute(searchContent);
					// The overlay is hidden again by the task's onPostExecute or by
					// cancellAsyncTask.
					if (loadingView.getVisibility() == View.GONE) {
						loadingView.setVisibility(View.VISIBLE);
					}

				}
				if (searchProgramTask == null && searchType == 1) {
					searchProgramTask = new SearchProgram();
					searchProgramTask.execute(searchContent);
					if (loadingView.getVisibility() == View.GONE) {
						loadingView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * 当前搜索关键字
	 */
	private String searchContent = "";
	/**
	 * 用于投递搜索任务
	 */
	private Handler mTimerHandler = new Handler();

	
	/**
	 * Receives the List<AreaLive> sent by SearchProgram.onPostExecute. Nulling searchProgramTask
	 * lets the next search start. If programAdapter is null, the user has switched to channel
	 * mode, and the result is dropped.
	 */
	Handler mSearchProgramResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setTheme(android.R.style.Theme_Light_NoTitleBar);
			@SuppressWarnings("unchecked")
			List<AreaLive> result = (List<AreaLive>) msg.obj;
			if (searchProgramTask != null) {
				searchProgramTask = null;
			}
			if (programAdapter == null) {
				return;
			}
			if (result == null || result.size() == 0) {
				noResultText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				noResultText.setVisibility(View.GONE);
				searchResultList.clear();
				searchResultList.addAll(result);
				programAdapter.setmAreaLiveList(searchResultList);
				// Expands each date group. onGroupClick returns true, so a tap can't collapse
				// them.
				for (int i = 0; i < searchResultList.size(); i++) {
					listView.expandGroup(i);
				}
				programAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * All matches are wrapped in one AreaLive group, so only group 0 needs expanding. A null
	 * channelAdapter means program mode is active, and the result is dropped.
	 */
	@SuppressLint("HandlerLeak")
	Handler mSearchChannelResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
			if (searchTask != null) {
				searchTask = null;
			}
			if (channelAdapter == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<Channel> result = (List<Channel>) msg.obj;
			if (result == null || result.size() == 0) {
				noResultText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				noResultText.setVisibility(View.GONE);
				searchResultList.clear();
				AreaLive mAreaLive = new AreaLive();
				mAreaLive.setName("搜索结果");
				mAreaLive.setChannelList(result);
				searchResultList.add(mAreaLive);

				channelAdapter.setmAreaLiveList(searchResultList);
				listView.expandGroup(0);
				channelAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * Any message shows the failure toast; it is sent from the link-download callbacks in
	 * onChildClick.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, "加载视频源失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Uses the searchContent kept by textWatcher, with the same remove-then-post step as the
	 * editor action.
	 */
	View.OnClickListener searchLitener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mTimerHandler.removeCallbacks(searchRunnable);
			mTimerHandler.post(searchRunnable);
		}
	};

	private void initView() {
		searchEditTextView = (SearchEditTextView) findViewById(R.id.mySearchEditText);
		searchBtn = (RelativeLayout) findViewById(R.id.search_btn);
		backBtn = (ImageView) findViewById(R.id.search_back);
		noResultText = (TextView) findViewById(R.id.no_result);
		listView = (ExpandableListView) findViewById(R.id.channelList);
		loadingView = (FrameLayout) findViewById(R.id.loading_frameLayout);
		// Hidden until a search starts.
		loadingView.setVisibility(View.GONE);
		// Channel mode is the default, matching searchType 0.
		channelAdapter = new SearchChannelAdapter(this, searchResultList,
				listView, false);
		listView.setAdapter(channelAdapter);

		searchEditTextView.setTextChangedListener(textWatcher);
		searchEditTextView.setOnEditActionListnener(actionListener);
		searchEditTextView.setOnEditTextClickListener(this);
		searchEditTextView.setSeachTypeListener(this);
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		loadingView.setOnClickListener(this);
		searchBtn.setOnClickListener(searchLitener);
		backBtn.setOnClickListener(backOnclick);

	}

	/**
	 * Program schedule search. The background step builds a relative URL over the monDay..sunday
	 * range and hands it to JSONUtils.parseSearchProgram. The UI step groups the hits by date.
	 */
	class SearchProgram extends AsyncTask<String, Void, List<Program>> {

		@Override
		protected List<Program> doInBackground(String... params) {
			List<Program> result = null;
			String url = null;
			try {
				// URLEncoder encodes a space as "+", so "a b" becomes "a+b" in the path.
				String searchName = URLEncoder.encode(params[0], "UTF-8");

				Object[] par = { monDay, sunday, searchName };
				url = String.format("p3/tv/plays_search/%s/%s/%s/1.json?client_version=android_wtv_5.2.2", par);

				result = JSONUtils.parseSearchProgram(url, mApp);
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("类型", "直播_节目单搜索");
				mHashMap.put("搜索内容", searchName);
				MobclickAgent.onEvent(mContext, "searches", mHashMap);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * One AreaLive per distinct play date, with the date as id. Example: three programs dated
		 * D1, D1 and D2 give two groups, holding two and one programs. Each group is sorted, then
		 * the groups are sorted by their own natural order.
		 */
		@Override
		protected void onPostExecute(List<Program> result) {
			super.onPostExecute(result);
			List<AreaLive> searchResult = new ArrayList<>();
			if (result != null && result.size() > 0) {
				programMap.clear();
				for (Program mProgram : result) {

					if (programMap.containsKey(mProgram.getPlayDate())) {
						programMap.get(mProgram.getPlayDate()).add(mProgram);
					} else {
						List<Program> mList = new ArrayList<>();
						mList.add(mProgram);
						programMap.put(mProgram.getPlayDate(), mList);
					}
				}

				Iterator<String> iter = programMap.keySet().iterator();
				while (iter.hasNext()) {
					String string = iter.next();

					AreaLive mAreaLive = new AreaLive();
					mAreaLive.setId(string);
					if (string.equals(today)) {
						mAreaLive.setName("今日");
					} else {
						// Dates other than today are labelled with the weekday from
						// TimeFormat.getWeek.
						mAreaLive.setName(TimeFormat.getWeek(string));
					}
					Collections.sort(programMap.get(string));
					mAreaLive.setProgramsList(programMap.get(string));
					searchResult.add(mAreaLive);
				}
			}
			// The list is sent even when empty, so the handler can show the no-result text; the
			// overlay is hidden afterwards.
			Message msg = mSearchProgramResultHandler.obtainMessage();
			Collections.sort(searchResult);
			msg.obj = searchResult;
			mSearchProgramResultHandler.sendMessage(msg);
			loadingView.setVisibility(View.GONE);
		}
	};

	/**
	 * cancel(true) keeps AsyncTask from calling onPostExecute for that task, so a stale result
	 * can't overwrite a newer search. Nulling the field lets taskHandler start a fresh task.
	 * Clearing searchResultList and notifying the non-null adapter empties the list before new
	 * results arrive.
	 */
	private void cancellAsyncTask() {
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
			searchTask = null;
			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
		}
		if (searchProgramTask != null && !searchProgramTask.isCancelled()) {
			searchProgramTask.cancel(true);
			searchProgramTask = null;
			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
		}
		if (searchResultList != null) {
			searchResultList.clear();
			if (channelAdapter != null) {
				channelAdapter.notifyDataSetChanged();
			}
			if (programAdapter != null) {
				programAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Drops any queued search and cancels running tasks, so no result is delivered after the
	 * activity is finished.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimerHandler.removeCallbacks(searchRunnable);
		cancellAsyncTask();
	}

	/**
	 * Linear scan by id, used to skip a channel already added from another group; every element
	 * and the argument need a non-null id for the equals call.
	 */
	private boolean checkChannel(List<Channel> list, Channel channel) {
		boolean contains = false;
		for (int i = 0; i < list.size(); i++) {
			Channel mChannel = list.get(i);
			if (mChannel.getId().equals(channel.getId())) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * 返回按钮
	 */
	@Override
	public void onBackPressed() {
		// The transition is set right after finish so the exit uses the slide animation.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The background step only loads channel lists when the shared map is empty. Matching runs on
	 * the UI thread in onPostExecute, which receives the keyword returned unchanged.
	 */
	class SearchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			channelMap = mApp.getChannelMap();
			if (channelMap.size() <= 0) {
				for (ChannelGroup mChannelGroup : mApp.getmChannelGroup()) {
					// Group id "-1" is skipped and never loaded.
					if (!mChannelGroup.getId().equals("-1")) {
						// Groups whose childIndicator is 1 hold sub-groups; channels are loaded
						// per child id instead. Empty lists are not stored in either case.
						if (mChannelGroup.getChildIndicator() != 1) {
							List<Channel> channels = JSONUtils
									.parseChannelList(mChannelGroup.getId(),
											mApp);
							if (channels.size() > 0) {
								channelMap.put(mChannelGroup.getId(), channels);
							}
						} else {
							if (mChannelGroup != null
									&& mChannelGroup.getChildList() != null) {
								for (ChannelGroup childGroup : mChannelGroup
										.getChildList()) {
									List<Channel> channels = JSONUtils
											.parseChannelList(
													childGroup.getId(), mApp);
									if (channels != null && channels.size() > 0) {
										channelMap.put(childGroup.getId(),
												channels);
									}
								}

							}
						}
					}
				}
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String searchName) {
			super.onPostExecute(searchName);
			HashMap<String, String> mHashMap = new HashMap<>();
			mHashMap.put("类型", "直播_频道搜索");
			mHashMap.put("搜索内容", searchName);
			MobclickAgent.onEvent(mContext, "searches", mHashMap);
			List<Channel> searchResult = new ArrayList<Channel>();
			Iterator<String> iter = channelMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// A null list for a key just ends the inner loop for that key.
				for (int j = 0; channelMap.get(key) != null
						&& j < channelMap.get(key).size(); j++) {
					Channel downBean = channelMap.get(key).get(j);
					String channelName = downBean.getName();
					if (compareChannelName(searchName, channelName)) {
						if (!checkChannel(searchResult, downBean)) {
							searchResult.add(downBean);
						}

					}

				}
			}
			Message msg = mSearchChannelResultHandler.obtainMessage();
			msg.obj = searchResult;
			mSearchChannelResultHandler.sendMessage(msg);
			loadingView.setVisibility(View.GONE);

		}
	};

	/**
	 * Returns false if either name is empty. If Util.checkPinying is true for either name, it
	 * first compares Util.cn2FirstSpell forms, then Util.cn2Spell forms, each by containment.
	 * Otherwise it does a plain substring test: with checkPinying false for both, "ab" matches
	 * "xaby".
	 */
	public boolean compareChannelName(String searchName, String channelName) {
		if (StringUtils.isEmpty(searchName) || StringUtils.isEmpty(channelName)) {
			return false;
		}

		if (Util.checkPinying(channelName) || Util.checkPinying(searchName)) {
			String absName = Util.cn2FirstSpell(channelName);
			String absSearchName = Util.cn2FirstSpell(searchName);

			if (absName.contains(absSearchName)) {
				return true;
			}

			String totalName = Util.cn2Spell(channelName);
			String totalSearchName = Util.cn2Spell(searchName);

			if (totalName.contains(totalSearchName)) {
				return true;
			}

			return false;
		}

		if (channelName.contains(searchName)) {
			return true;
		}

		return false;
	}

	/**
	 * Intentionally empty lifecycle hooks required by BaseActivity.
	 */
	@Override
	protected void applicationDidEnterForeground() {

	}

	@Override
	protected void applicationDidEnterBackground() {

	}

	/**
	 * Resets the application's link position to 0 and passes the first LinkDetail's id, quality
	 * and source; the link list must not be empty, since get(0) is called.
	 */
	private void goToPlayerActivity(Channel channel, LiveLink links) {
		Intent intent = new Intent(mContext, PlayerActivity.class);
		mApp.setmCurLinkLocation(0);
		intent.putExtra("title", channel.getName());
		intent.putExtra("file_type", 1);
		intent.putExtra("channeI_id", channel.getId());
		intent.putExtra("image_url", channel.getImage().getUrl());
		intent.putExtra("live_url_id", ((LinkDetail) links.getLinkList().get(0)).getId());
		intent.putExtra("quality", ((LinkDetail) links.getLinkList().get(0)).getQuality());
		intent.putExtra("source", ((LinkDetail) links.getLinkList().get(0)).getSource());
		startActivity(intent);
		MobclickAgent.onEvent(mContext, "live_play", channel.getName());
	}

	/**
	 * Reads /proc/cpuinfo line by line. Returns true when a line starting with "processor"
	 * (ignoring case) contains "marvell". Returns false at the end of the file or on any
	 * exception.
	 */
	public boolean isMarvell() {
		FileInputStream inputStream = null;
		BufferedReader br = null;
		try {
			inputStream = new FileInputStream("/proc/cpuinfo");
			br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.toLowerCase().startsWith("processor")) {
					if (line.toLowerCase().contains("marvell")) {
						return true;
					}
				}
			}
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_content:
			v.setFocusable(true);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Program rows do nothing on tap; the click is still reported unhandled by returning
		// false.
		if(searchType != 1){
		
		// On a Marvell CPU, only a notice dialog is shown and playback is not attempted.
		if (isMarvell()) {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("抱歉，暂不支持 Mavell处理器")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		} else {

			Channel channel = (Channel) channelAdapter.getChild(groupPosition,
					childPosition);
			if (channel != null) {
				// The channel is recorded as recently played before its link is known, so this
				// also happens when the download later fails.
				mApp.processRecentPlay(channel);
				// A cached link from the application is used directly; otherwise
				// ChannelLinkDownloader fetches one and calls back.
				LiveLink mLiveLink = (LiveLink) mApp.getmLinkMap().get(channel.getId());
				if (mLiveLink != null) {
					goToPlayerActivity(channel, mLiveLink);
				} else {
					ChannelLinkDownloader
							.getInstance()
							.linkDownloader(channel.getId(),
									new ChannelLinkDownloader.OnLoaded() {

										@Override
										public void loadSuccessed(
												LiveLink mLiveLink) {
											// A null link or an empty link list is treated like a
											// failed download, since goToPlayerActivity needs a
											// first link.
											if (mLiveLink == null
													|| mLiveLink.getLinkList() == null
													|| mLiveLink.getLinkList().isEmpty()) {
												mHandler.sendEmptyMessage(0);
											} else {
												goToPlayerActivity(channel,
														mLiveLink);
											}
										}

										@Override
										public void loadFailed() {
											mHandler.sendEmptyMessage(0);
										}
									}, mApp);
		        }
			}
		}
		}
		return false;
	}

	/**
	 * Consuming the group click keeps groups from toggling, so the expansions made by the result
	 * handlers stay.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
	}

	/**
	 * Switches to program mode with a new adapter. Nulling channelAdapter makes a late channel
	 * result drop out at its handler's null check. The shared list is cleared so the new adapter
	 * starts empty.
	 */
	@Override
	public void searchProgram() {
		searchType = 1;
		programAdapter = new SearchProgramAdapter(this,listView);
		listView.setAdapter(programAdapter);
		channelAdapter = null;
		searchResultList.clear();
		programAdapter.notifyDataSetChanged();
	}

	/**
	 * Mirror of searchProgram. The new channel adapter is built over the shared searchResultList,
	 * and nulling programAdapter makes a late program result drop out.
	 */
	@Override
	public void searchChannel() {
		searchType = 0;
		channelAdapter = new SearchChannelAdapter(this, searchResultList,
				listView, false);
		listView.setAdapter(channelAdapter);
		programAdapter = null;
		searchResultList.clear();
		channelAdapter.notifyDataSetChanged();
	}
}
