/*
 * Runs a live-channel search screen. Typing into the search box schedules a search 500 ms after
 * the last edit, while Enter runs it at once. Each search starts a fresh SearchTask. Its
 * background step fills the application's shared channel map from parsed channel lists if that map
 * is still empty, and its UI-thread step matches every channel name against the query by Chinese
 * characters or by pinyin and letters. Matches go into a single result group, which mResultHandler
 * hands to the expandable list adapter. Tapping a result plays it with a cached live link or
 * downloads one first, and a failed download is reported with a toast.
 */
package com.elritia.mobiletv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.AreaLiveExpandAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.melvetor.danmaku.activity.PlayerActivity;

public class ChannelSearchActivity extends BaseActivity implements OnChildClickListener, OnGroupClickListener {

	/**
	 * Same map object the application returns from getChannelMap, keyed by channel group id;
	 * SearchTask fills it on a search that finds it empty, so later searches reuse the parsed
	 * lists.
	 */
	private Map<String, List<Channel>>	channelMap;
	private Context		   				mContext			= this;
	/**
	 * Created on the first search and reused after that: it holds one AreaLive at index 0 whose
	 * channel list is cleared and refilled by each search.
	 */
	private List<AreaLive> 				mResultList;
	private AreaLiveExpandAdapter 		mAreaLiveExpandAdapter		= null;
	private ExpandableListView 			mExpandableListView			= null;
	private GloabApplication 			mApp						= null;
	private View 						mLoadingView				= null;
	private Chinese2PY 					mChinese2py					= new Chinese2PY();
	/**
	 * Collects hits keyed by channel id, so a channel listed under several groups is added only
	 * once; cleared after each search.
	 */
	private Map<String, Channel> 		mResultChannelMap			= new HashMap<String, Channel>();
	private EditText					mSearchContent;
	private ImageView					mClearBtn;
	private RelativeLayout				mCanelBtn;
	
	
	/**
	 * Enter hides the keyboard, drops any pending delayed search and runs the search right away,
	 * so the same text is not searched again 500 ms later.
	 */
	OnKeyListener keyListener = new OnKeyListener() { 
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bResult = false;
			
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				mTimerHandler.removeCallbacks(searchRunnable);
				mTimerHandler.post(searchRunnable);
				
				bResult = true;
			}
			
			return bResult;
		}
	};
	
	/**
	 * Reads searchContent when it runs, not when it is posted, so it always searches the latest
	 * text; a new SearchTask is built each time because an AsyncTask instance can be executed only
	 * once.
	 */
	Runnable searchRunnable = new Runnable() {
		
		@Override
		public void run() {
			new SearchTask().execute(searchContent);
		}
	};
	
	private String searchContent = "";
	private Handler mTimerHandler = new Handler(); 
	
	/**
	 * Applies results after onPostExecute: the adapter is created on the first search and only
	 * given the new list afterwards. The no-result text shows only for a non-blank query, and the
	 * loading overlay is hidden in every case.
	 */
	Handler mResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			ChannelSearchActivity.this.setTheme(android.R.style.Theme_Light_NoTitleBar);	
			
			if (mAreaLiveExpandAdapter == null) {
				mAreaLiveExpandAdapter = new AreaLiveExpandAdapter(ChannelSearchActivity.this, mResultList, mExpandableListView,false);
				mExpandableListView.setAdapter(mAreaLiveExpandAdapter);
				mAreaLiveExpandAdapter.notifyDataSetChanged();
			} else {
				mAreaLiveExpandAdapter.setmAreaLiveList(mResultList);
			}

			if (mResultList != null && mResultList.get(0).getChannelList().size() > 0) {
				tvNoResult.setVisibility(View.GONE);
				mExpandableListView.setVisibility(View.VISIBLE);
				// Only group 0 exists, so it is expanded to show the hits directly.
				mExpandableListView.expandGroup(0);
			} else {
				if (searchContent.length() <= 0) {
					tvNoResult.setVisibility(View.GONE);
				} else {
					tvNoResult.setVisibility(View.VISIBLE);
				}
				mExpandableListView.setVisibility(View.GONE);
			}
			
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
		};  
	};
	
	/**
	 * Holds a pinyin string together with a CH or EN type code.
	 */
	class SearchObject{
		public static final int CH = 0;
		public static final int EN = 1;
		
		private String pinying;
		private int type;
		
		public String getPinying() {
			return pinying;
		}
		public void setPinying(String pinying) {
			this.pinying = pinying;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * Receives link-download failures from onChildClick's callback and shows a toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, "加载视频源失败，请稍后再试", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Wraps pinyin4j with lowercase, toneless output. getCharacterPinYin returns every reading of
	 * a Chinese character (several for polyphonic ones) and null for characters without one, such
	 * as Latin letters and digits; the search uses that null to tell query letters from Chinese
	 * characters.
	 */
	class Chinese2PY {
		private HanyuPinyinOutputFormat format = null;
		private String[] pinyin;
		
		public Chinese2PY(){
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		}

		public String[] getCharacterPinYin(char c) {

			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			return pinyin==null?null:pinyin;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.live_search);
	
		mApp = (GloabApplication)getApplication();

		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
	}
	

	private TextView tvNoResult;
	
	/**
	 * Must run after setContentView so findViewById finds the layout views; it wires the list,
	 * buttons and search box, then lays the loading overlay over the content.
	 */
	private void initView() {
		
		tvNoResult = (TextView) findViewById(R.id.no_result);
		mExpandableListView = (ExpandableListView) findViewById(R.id.search_result);
		mExpandableListView.setOnChildClickListener(this);
		// A null indicator removes the expand arrow; taps on the group header are consumed by
		// onGroupClick.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOnGroupClickListener(this);
		mExpandableListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Any scroll state change hides the soft keyboard so the results can be browsed.
				InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		mSearchContent = (EditText) findViewById(R.id.search_content);
		mClearBtn = (ImageView) findViewById(R.id.btn_clear);
		mCanelBtn = (RelativeLayout) findViewById(R.id.rl_cancel);

		mClearBtn.setOnClickListener(clearListener);
		mCanelBtn.setOnClickListener(cannelListener);
		
		mSearchContent.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			
			public void afterTextChanged(Editable s) {
				mTimerHandler.removeCallbacks(searchRunnable); //移除上次搜索任务
				
				searchContent = s.toString().trim();
				mTimerHandler.postDelayed(searchRunnable , 500); //设置从搜索内容变化停止一定时间（500毫秒）之后在执行接着的事情
			}
		});
		
		mSearchContent.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				mSearchContent.requestFocus();
				InputMethodManager imm = (InputMethodManager)mSearchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// A tap on the box toggles the keyboard rather than only showing it.
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		mSearchContent.setOnKeyListener(keyListener);
		// Semi-transparent black overlay (alpha 155 of 255) covering the whole screen; SearchTask
		// shows it and mResultHandler hides it.
		mLoadingView = getLayoutInflater().inflate(R.layout.loading, null);
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		mLoadingView.setVisibility(View.GONE);
		addContentView(mLoadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
	}
	
	protected void onDestroy() {
		super.onDestroy();
		mTimerHandler.removeCallbacks(searchRunnable); //移除未执行的搜索任务
	}
	
	OnClickListener clearListener = new OnClickListener() {
		
		public void onClick(View v) {
			// Clearing the text fires afterTextChanged, which schedules an empty search; that
			// finds no matches, so the list is hidden and the no-result text stays hidden too.
			mSearchContent.setText("");
		}
	};
	
	@Override
	public void onBackPressed() {
		finish();
		
		// Must follow finish() so the slide-right animation replaces the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	OnClickListener cannelListener = new OnClickListener() {
		
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * The background step only prepares the channel map. The matching itself runs in onPostExecute
	 * on the UI thread, and the query passes through unchanged as the result.
	 */
	class SearchTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			MobclickAgent.onEvent(mContext, "searchLive");  
			
			channelMap = mApp.getChannelMap();
			// Parsing runs only while the shared map is empty. Group id -1 is skipped, groups with
			// childIndicator 1 are parsed per child group, and lists that come back empty are not
			// stored.
			if (channelMap.size() <= 0) {
				for (ChannelGroup group : mApp.getmChannelGroup()) {
					if (group.getId().equals("-1")) {
						continue;
					}
					
					if (group.getChildIndicator() != 1) {
						List<Channel> tmpList = JSONUtils.parseChannelList(group
								.getId(), mApp);
						if (tmpList.size() > 0) {
							channelMap.put(group.getId(), tmpList);
						}
					} else {
						if(group != null && group.getChildList() != null) {
							for (ChannelGroup childGroup : group.getChildList()) {
								List<Channel> tmpList = JSONUtils.parseChannelList(childGroup
										.getId(), mApp);
								
								if(tmpList != null && tmpList.size() > 0) {
									channelMap.put(childGroup.getId(), tmpList);
								}
							}
						}
					}
				}
			}
			
			return params[0];
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (mResultList == null) {
				mResultList = new ArrayList<AreaLive>();
				
				AreaLive areaLive = new AreaLive();
				areaLive.setId("0");
				areaLive.setName("搜索结果");
				mResultList.add(areaLive);
			} else {
				mResultList.get(0).getChannelList().clear();
			}
			
			try {
				Set<String> channelSet = channelMap.keySet();

				// A channel matches when every query character is consumed, in order, against what
				// remains of its name. A Chinese character must appear in the remaining name,
				// which is then cut after its first occurrence; if it is absent, the loop stops
				// early. A letter or digit either continues the reading of the previously matched
				// name character or matches the next name character whose reading, or whose own
				// lowercase form for a non-Chinese character, begins with it.
				for (String key : channelSet) {
					for (int i = 0; channelMap.get(key) != null && i < channelMap.get(key).size(); i++) {
						Channel channel = channelMap.get(key).get(i);
						String channelName = channel.getName();
						
						// match counts consumed query characters; pinyin holds the unused rest of
						// the last matched reading; enBefore tells whether the previous query
						// character was a letter match.
						int match = 0;
						boolean enBefore = false;
						String pinyin = "";
						for (int resultContent = 0; resultContent < result.length(); resultContent++) {
							if (mChinese2py
									.getCharacterPinYin(result
											.charAt(resultContent)) == null) {// 是字母
								if (enBefore
										&& pinyin != null
										&& pinyin.startsWith(String.valueOf(
												result
														.charAt(resultContent))
												.toLowerCase())) {// 字母,并且前面的字母是匹配的
									// Uses up one letter of the current reading, so a query can
									// spell out a whole reading as well as give its initial.
									pinyin = pinyin.substring(1);
									match++;
									enBefore = true;
								} else {
									// Scans forward through the remaining name and takes the first
									// reading that fits; if nothing fits, match stays unchanged,
									// so the final length check rejects the channel.
									boolean founded = false;
									for (int item = 0; item < channelName
											.length() && !founded; item++) {
										String[] pinyinItem = mChinese2py.getCharacterPinYin((channelName
												.charAt(item)));
										if (pinyinItem == null) {
											pinyinItem = new String[] { String.valueOf(channelName.charAt(item)).toLowerCase() };
										}
										for (int index = 0; pinyinItem != null
												&& index < pinyinItem.length
												&& !founded; index++) {
											pinyin = pinyinItem[index];
											if (pinyin != null
													&& pinyin
															.startsWith(String
																	.valueOf(
																			result
																					.charAt(resultContent))
																	.toLowerCase())) {// 在频道名称中首以拼音存在
												channelName = channelName
														.substring(item + 1);
												pinyin = pinyin
														.substring(1);
												match++;
												founded = true;
												enBefore = true;
											}
										}
									}
								}
							} else { // 汉字
								enBefore = false;
								String item = result.substring(resultContent, resultContent + 1);
								if (!channelName.contains(item)) {//频道名称中不存在
									break;
								}
								channelName = channelName.substring(channelName.indexOf(item)+1);
								match ++;
							}
						}
						
						// Example: query cc against CCTV-1. The first c matches the name's first
						// C, leaving CTV-1 and an empty pinyin. The second c cannot continue an
						// empty reading, so it matches the next C, and match 2 equals the query
						// length. An empty query gives match 0 and never matches.
						if (result.length() == match && match != 0) {
							mResultChannelMap.put(channel.getId(), channel);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Iteration follows HashMap order, so results are not sorted by group or name.
			Set<String> channelSet = mResultChannelMap.keySet();
			for (String key : channelSet) {
				mResultList.get(0).getChannelList().add(mResultChannelMap.get(key));
			}
			
			mResultChannelMap.clear();
			
			mResultHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * When isMarvell reports true, only a dialog is shown. Otherwise the tapped channel is
	 * recorded as recently played, then played from the first link of a cached LiveLink or, if
	 * none is cached, from one fetched by ChannelLinkDownloader. Returns false on every path.
	 */
	@Override
	public boolean onChildClick(ExpandableListView eListView, View view,
			int groupPosition, int childPosition, long id) {
		DebugUtil.debug("W.TV", "group position:" + groupPosition + " childPosition:" + childPosition + " id:" + id);
		if (isMarvell()) {
			new AlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("抱歉，暂不支持 Mavell处理器")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
								}
							}).show();
		} else {
			if (mResultList == null) {
				return false;
			}
			
			if (mResultList.get(groupPosition).getChannelList() == null) {
				return false;
			}
			
			final Channel channel = mResultList.get(groupPosition)
					.getChannelList().get(childPosition);
			mApp.processRecentPlay(channel);
			LiveLink mLiveLink = mApp.getmLinkMap().get(channel.getId());
			if (mLiveLink != null) {

				Intent intent = new Intent(mContext, PlayerActivity.class);
				// Link position 0 is stored because the intent carries the first link's id,
				// quality and source.
				mApp.setmCurLinkLocation(0);
				intent.putExtra("title", channel.getName());
				intent.putExtra("file_type", 1);
				intent.putExtra("channeI_id", channel.getId());
				intent.putExtra("image_url", channel.getImage().getUrl());
				intent.putExtra("live_url_id", mLiveLink.getLinkList().get(0).getId());
				intent.putExtra("quality", mLiveLink.getLinkList().get(0).getQuality());
				intent.putExtra("source", mLiveLink.getLinkList().get(0).getSource());
				startActivity(intent);
			} else {
				// No cached link, so one is fetched: success with at least one link starts the
				// player the same way as the cached path, and loadFailed shows the toast through
				// mHandler.
				ChannelLinkDownloader.getInstance().linkDownloader(channel.getId(),
						new ChannelLinkDownloader.OnLoaded() {

							@Override
							public void loadSuccessed(LiveLink mLiveLink) {
								// A missing link or a missing or empty link list is reported
								// through mHandler as a load failure, the same as loadFailed.
								if (mLiveLink == null || mLiveLink.getLinkList() == null || mLiveLink.getLinkList().isEmpty()) {
									mHandler.sendEmptyMessage(0);
								} else {
									Intent intent = new Intent(mContext,
											PlayerActivity.class);
									mApp.setmCurLinkLocation(0);
									intent.putExtra("title", channel.getName());
									intent.putExtra("file_type", 1);
									intent.putExtra("channeI_id", channel.getId());
									intent.putExtra("image_url", channel.getImage().getUrl());
									intent.putExtra("live_url_id", mLiveLink.getLinkList().get(0).getId());
									intent.putExtra("quality", mLiveLink.getLinkList().get(0).getQuality());
									intent.putExtra("source", mLiveLink.getLinkList().get(0).getSource());
									startActivity(intent);
								}
							}

							@Override
							public void loadFailed() {
								mHandler.sendEmptyMessage(0);
							}
						}, mApp);
			}
		}

		return false;
	
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Consuming group taps keeps the single result group from being collapsed by tapping its
		// header.
		return true;
	}

	// 读取 /proc/cpuinfo，判断处理器是否为 Marvell
	public boolean isMarvell() {
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					fileInputStream));
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				
				// Only lines that begin with processor, ignoring case, are checked against the
				// name the method tests for; any failure to open or read the file gives false.
				if (line.toLowerCase().startsWith("processor")) {
					if(line.toLowerCase().contains("marvell")){
						return true;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Both hooks have empty bodies, so this screen does nothing when either is called.
	 */
	protected void applicationDidEnterForeground() {
		
	};

	protected void applicationDidEnterBackground() {
		
	};
}
