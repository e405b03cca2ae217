/*
 * Lets the user type a Chinese or pinyin query and shows the matching live TV channels, then plays
 * the one they pick. Each text change restarts a 500 ms timer, and the Enter key runs the search
 * at once. SearchTask loads the full area/channel list if the application does not hold it yet,
 * then filters it into a single result group that mResultHandler shows in the expandable list.
 * Tapping a channel runs LoadLinkLink to get its stream links. With one link, VideoBuffer starts
 * directly; otherwise a popup lists the links. The fields channelId, tvName and linkDetails carry
 * the chosen channel between these steps.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elritia.mobiletv.adapter.AreaLiveExpandAdapter;
import com.elritia.mobiletv.adapter.LinkAdapter;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.SerializeUtil;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchActivity extends Activity implements OnChildClickListener, OnGroupClickListener {
	
	private GloabApplication mApp;
	
	/**
	 * Used as the context for analytics events and for starting VideoBuffer from the inner
	 * listeners and tasks.
	 */
	private Context mContext = SearchActivity.this;
	
	/**
	 * The full channel data shared through GloabApplication; SearchTask fills it the first time
	 * and reads it on every search after that.
	 */
	private List<AreaLive> mAreaLiveList = null;
	/**
	 * Always a single group holding the current matches; it is created on the first search and
	 * reused after that, with its channel list cleared for each new search.
	 */
	private List<AreaLive> mResultList;
	//分类列表
	private AreaLiveExpandAdapter mAreaLiveExpandAdapter = null;
	private ExpandableListView mExpandableListView = null;
	private SharedPreferences mSharedPreferences = null;
	
	//popupwindow 选项
	private PopupWindow mPopupWindow;
	private View mPopupView;
	private ListView mLinkListView;
	private TextView mTvNameTextView;
	private LinkAdapter mLinkAdapter;
	
	private TextView tvNoResult;//没有结果

	//搜索输入框
	private EditText mSearchContent;
	//清除按钮
	private ImageView mClearBtn;
	//取消按钮
	private RelativeLayout mCanelBtn;
	
	/**
	 * One converter that every search reuses; it gives all the pinyin readings of a character.
	 */
	private Chinese2PY mChinese2py = new Chinese2PY();
	
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean result = false;
			// On Enter the keyboard is hidden and any pending delayed search is dropped, so the
			// query runs once and at once with the text last stored in searchContent.
			if(keyCode == KeyEvent.KEYCODE_ENTER) {
				
				InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
		        if (imm.isActive()) {  
		            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);    
		        } 
				mTimerHandler.removeCallbacks(searchRunnable);
				mTimerHandler.post(searchRunnable);
				result = true;
			}
			return result;
		}
	};
	
	/**
	 * Posted to mTimerHandler; it passes the current searchContent to a new SearchTask, which
	 * hands the same string to onPostExecute as the query.
	 */
	Runnable searchRunnable = new Runnable() {
		
		public void run() {
			new SearchTask().execute(searchContent);
		}
	};
	
	/**
	 * Trimmed text of the search box, updated on every change; an empty value means no search and
	 * no "no result" message.
	 */
	private String searchContent = "";
	
	private Handler mTimerHandler = new Handler();
	
	
	/**
	 * Runs after each search has filled mResultList; the adapter is built on the first message and
	 * given the new list on later ones.
	 */
	Handler mResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
			if (mAreaLiveExpandAdapter == null) {
				mAreaLiveExpandAdapter = new AreaLiveExpandAdapter(SearchActivity.this, mResultList, mExpandableListView, false);
				mExpandableListView.setAdapter(mAreaLiveExpandAdapter);
				mAreaLiveExpandAdapter.notifyDataSetChanged();
			}else {
				mAreaLiveExpandAdapter.setmAreaLiveList(mResultList);
			}
			
			// Shows and expands the result group only when it has channels; otherwise the list is
			// hidden.
			if (mResultList != null && mResultList.get(0).getChannelList().size() > 0) {
				tvNoResult.setVisibility(View.GONE);
				mExpandableListView.setVisibility(View.VISIBLE);
				mExpandableListView.expandGroup(0);
			}else {
				// An empty query shows neither the list nor the "no result" text, so clearing the
				// box leaves a blank screen instead of an error.
				if (searchContent.length() <= 0) {
					tvNoResult.setVisibility(View.GONE);
				}else {
					tvNoResult.setVisibility(View.VISIBLE);
				}
				mExpandableListView.setVisibility(View.GONE);
			}
			
		};
	};
	
	
	OnClickListener clearListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mSearchContent.setText("");
		}
	};
	
	OnClickListener cannelListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_search);
		// The preferences named after the package hold areaChannelTimestampL, the timestamp of the
		// channel file cached on the SD card.
		mSharedPreferences = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE);
		mApp =(GloabApplication)getApplication();
		initView();
		initPopupWindow();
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
	
	/**
	 * 初始化
	 */
	private void initView() {
		tvNoResult = (TextView)this.findViewById(R.id.no_result);
		mExpandableListView = (ExpandableListView) findViewById(R.id.search_result);
		mExpandableListView.setOnChildClickListener(this);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOnGroupClickListener(this);
		// Any scroll-state change hides the soft keyboard so it does not cover the results.
		mExpandableListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		mSearchContent = (EditText)this.findViewById(R.id.search_content);
		mClearBtn = (ImageView)this.findViewById(R.id.btn_clear);
		mCanelBtn = (RelativeLayout)this.findViewById(R.id.rl_cancel);
		mClearBtn.setOnClickListener(clearListener);
		mCanelBtn.setOnClickListener(cannelListener);
		
		mSearchContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Debounce: each edit cancels the pending search and schedules a new one 500 ms
				// later, so typing "cctv" quickly runs a single search for the whole word.
				mTimerHandler.removeCallbacks(searchRunnable);
				searchContent = s.toString().trim();
				mTimerHandler.postDelayed(searchRunnable, 500);
			}
		});
		mSearchContent.setOnKeyListener(keyListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a search still waiting on the timer so no task starts after the activity is gone.
		mTimerHandler.removeCallbacks(searchRunnable);
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView eListView, View view, int groupPosition,
			int childPosition, long id) {
		DebugUtil.debug("W.TV", "group position:"+groupPosition+" childPosition:"+childPosition+" id:"+id);
		
		// On a CPU this check flags, the user only sees a dialog and no links are loaded.
		if (isMarvell()) {
			new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("抱歉，暂不支持 Mavell处理器")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}else {
			// Positions index mResultList directly, which works because the adapter shows that
			// same list.
			if (mResultList != null && mResultList.get(groupPosition).getChannelList() != null) {
				Channel channel = mResultList.get(groupPosition).getChannelList().get(childPosition);
				
				// These values are kept in fields for LoadLinkLink, the popup title and the intent
				// extras.
				tvName = channel.getName();
				channelId = channel.getId();
				// 首先加载link列表
				new LoadLinkLink().execute(channel.getId());
			}
		}
		// Returning false leaves the click unconsumed, so the list's default handling still runs.
		return false;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		
		// Consuming every group click keeps the single result group from being collapsed by a tap.
		return true;
	}
	
	/**
	 * 判断 CPU是否是 Marvell处理器
	 */
	public boolean isMarvell() {
		// Scans /proc/cpuinfo for a line that starts with "processor" and contains "marvell",
		// ignoring case; if the file is missing or unreadable the result is false.
		boolean b = false;
		try {
			FileInputStream fileInputStream = new FileInputStream("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.toLowerCase().startsWith("processor") && line.toLowerCase().contains("marvell")) {
					b = true;
					break;
					
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * The same list object is given to LinkAdapter, so LoadLinkLink refills it in place instead of
	 * replacing it.
	 */
	private List<LinkDetail> linkDetails;
	private String channelId;
	private String tvName;
	
	/**
	 * 初始化popupwindow
	 */
	private void initPopupWindow() {
		mPopupView = getLayoutInflater().inflate(R.layout.link_source_list,null);
		
		RelativeLayout popLayout = (RelativeLayout)mPopupView.findViewById(R.id.popwindow);
		// The popup content is 85% of FullScreen.mHeight wide and centred in the window.
		Double width = FullScreen.mHeight*0.85;
		RelativeLayout.LayoutParams params = new LayoutParams(width.intValue(), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		popLayout.setLayoutParams(params);
		
		mTvNameTextView = (TextView)mPopupView.findViewById(R.id.tv_name);
		
		ImageView closeBtn = (ImageView)mPopupView.findViewById(R.id.imv_close);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mLinkListView = (ListView)mPopupView.findViewById(R.id.link_listview);
		linkDetails = new ArrayList<LinkDetail>();
		mLinkAdapter = new LinkAdapter(linkDetails, this,mLinkListView);
		//载入适配器
		mLinkListView.setAdapter(mLinkAdapter);
		mLinkListView.setOnItemClickListener(new ItemClickListener());
		// The popup fills the window and takes focus; the close icon, a tapped link or a
		// single-link shortcut dismiss it.
		mPopupWindow = new PopupWindow(mPopupView,
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT, 
				true);
		
		// A non-null background lets outside touches and the back key dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}
	
	/**
	 * Shows the link popup over the list and sets its title to the chosen channel name, unless the
	 * popup is already showing.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mPopupWindow!=null && !mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(mExpandableListView, Gravity.CENTER, 0, 0);
				mTvNameTextView.setText(tvName);
			}
		};
	};
	
	/**
	 * The three timestamps decide, in SearchTask, whether the cached channel file is still
	 * current.
	 */
	private String areaChannelTimestampL = null;//有SD卡时本地时间戳
	private GloabTimestamp gloabTimestamp = null;//服务器提供的时间戳
	private String areaChannelTimestampR = null;//远程服务器时间戳
	
	class SearchTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Work that must run once per process is skipped when the application already holds
			// the channel list.
			mAreaLiveList = mApp.getmAreaLiveList();
			
			//搜索统计
			MobclickAgent.onEvent(mContext, "searchLive", searchContent);
			
			if (mAreaLiveList == null) {
				// 首先获取SD卡状态
				if (Util.getInstance().hasSDCard()) {
					areaChannelTimestampL = mSharedPreferences.getString(
							"areaChannelTimestampL", null);
					gloabTimestamp = JSONUtils
							.parseGloabTimestamp("http://video.example/p/tv/global_update/:device.json"
									.replace(":device",
											"1"));
					if (gloabTimestamp != null) {
						areaChannelTimestampR = gloabTimestamp.getAreaChannelTimestamp();
					}
					DebugUtil.debug("W.TV", "areaChannelTimestampL:"+areaChannelTimestampL+"   areaChannelTimestampR:"+areaChannelTimestampR);
					SerializeUtil<List<AreaLive>> serializeUtil = new SerializeUtil<List<AreaLive>>();
					// The cached file is read when both timestamps exist and are equal, or when
					// the remote timestamp could not be fetched.
					if ((areaChannelTimestampR != null && areaChannelTimestampL != null)
							&& areaChannelTimestampL
									.equals(areaChannelTimestampR)
							|| (areaChannelTimestampR == null )) {
						// 如果时间戳相等，从本地读取
						mAreaLiveList = serializeUtil
								.readObject(Constant.TV_LIVE_PROGRAM
										+ "tvlist.dat");
						DebugUtil.debug("W.TV",
								"有SD卡，从本地加载数据频道列表");
					} else {// 有SD卡，从网络加载频道列表
						DebugUtil.debug("W.TV", "有SD卡，从网络加载数据频道列表");
						
						mAreaLiveList = JSONUtils
								.parseEncryptAreaLive("http://video.example/p1/tv/area_channels/1.json");
						// The file and the stored timestamp are written only after a non-empty
						// download, so a failed fetch keeps the old cache and its timestamp.
						if (mAreaLiveList != null && mAreaLiveList.size() > 0) {
							File file = new File(Constant.TV_LIVE_PROGRAM);
							if (!file.exists()) {
								file.mkdirs();
							}
							serializeUtil.writeObject(mAreaLiveList,
									Constant.TV_LIVE_PROGRAM + "tvlist.dat");
							SharedPreferences.Editor editor = mSharedPreferences
									.edit();
							editor.putString("areaChannelTimestampL",
									areaChannelTimestampR);
							editor.commit();
						}

					}

				} else {// 无SD卡，从网络加载
					DebugUtil.debug("W.TV", "无SD卡，从网络加载数据频道列表");
					mAreaLiveList = JSONUtils.parseEncryptAreaLive("http://video.example/p1/tv/area_channels/1.json");
				}
				
				// A null list or one with fewer than 5 groups is treated as broken and fetched
				// again from the network, which also covers a missing cache file.
				if (mAreaLiveList == null || mAreaLiveList.size() < 5) {
					mAreaLiveList = JSONUtils.parseEncryptAreaLive("http://video.example/p1/tv/area_channels/1.json");
				}
				
				// Stored even if null, in which case the next search tries the whole load again.
				mApp.setmAreaLiveList(mAreaLiveList);
			}
			
			// The query comes back unchanged so onPostExecute can match it on the UI thread.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mResultList == null) {
				mResultList = new ArrayList<AreaLive>();
				AreaLive areaLive = new AreaLive();
				areaLive.setName("搜索结果");
				mResultList.add(areaLive);
			} else {
				// Reusing the same group object keeps the adapter pointing at the list it already
				// shows.
				mResultList.get(0).getChannelList().clear();
			}
			for (int i = 0; mAreaLiveList != null && i < mAreaLiveList.size(); i++) {
				// The two groups with these names are skipped, so channels listed in them are not
				// added twice.
				if (mAreaLiveList.get(i).getName().equals("收藏")
						|| mAreaLiveList.get(i).getName().equals("热门")) {
					continue;
				} else {
					for (int j = 0; j < mAreaLiveList.get(i).getChannelList()
							.size(); j++) {
						Channel channel = mAreaLiveList.get(i).getChannelList()
								.get(j);
						String nameTmp = channel.getName();
						String py = "";
						boolean isBeforEN = false;
						int counter = 0;
						// Each query character must be matched in order against what is left of
						// the channel name, and counter counts the matched characters.
						for (int k = 0; k < result.length(); k++) {
							// A character with no pinyin, such as a Latin letter or digit, is
							// matched against pinyin; a Chinese character is matched literally.
							if (mChinese2py.getCharacterPinYin(result
									.charAt(k)) == null) {// 如果为非汉字字符
								// After a letter has matched, the next letter may carry on the
								// same syllable: with query "hun" on a name that starts 湖南, "h"
								// matches hu, and "u" then takes the remaining "u".
								if (isBeforEN && py != null
										&& py.startsWith(String.valueOf(
												result.charAt(k)).toLowerCase())) {
									py = py.substring(1);// 截断拼音
									isBeforEN = true;
									counter++;
								}else {
									// Otherwise the first remaining name character with a reading
									// that starts with the letter is taken, and the name is cut
									// after it; a non-Chinese name character stands for itself, so
									// "cctv" matches "CCTV-1" one letter at a time.
									boolean isConflict = false;
									for (int k2 = 0; k2 < nameTmp.length() && !isConflict; k2++) {
										String[] pinyins = mChinese2py.getCharacterPinYin(nameTmp
												.charAt(k2));
										if (pinyins == null) {
											pinyins = new String[] { String.valueOf(nameTmp.charAt(k2)).toLowerCase() };
										}
										for (int k3 = 0; pinyins != null && k3 < pinyins.length; k3++) {
											py = pinyins[k3];
											if (py !=null && py.startsWith(String.valueOf(result.charAt(k)).toLowerCase())) {
												// For query "hn" on 湖南卫视, "h" matches 湖 (hu),
												// leaving 南卫视 and "u"; "n" then fails to continue
												// "u" and matches 南 (nan), leaving 卫视.
												nameTmp = nameTmp.substring(k2+1);
												py = py.substring(1);
												isBeforEN = true;
												counter++;
												isConflict = true;
												break;
											}
										}
									}
								}
							} else {
								// A Chinese character must appear in the rest of the name; the
								// name is cut after its first occurrence, so 湖南 matches 湖南卫视.
								isBeforEN = false;
								String subStr = result.substring(k, k + 1);
								if (nameTmp.contains(subStr)) {
									nameTmp = nameTmp.substring(nameTmp
											.indexOf(subStr) + 1);
									counter++;
								} else {
									// A missing Chinese character ends the scan at once, but an
									// unmatched letter does not; either way counter falls short
									// and the channel is rejected.
									break;
								}
							}
						}

						// A channel is added only when every query character matched, and an empty
						// query matches nothing.
						if (result.length() == counter && counter != 0) {
							mResultList.get(0).getChannelList().add(channel);
						}
					}
				}
			}
			// Sends the new results to the UI through mResultHandler.
			mResultHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 汉字转成拼音
	 */
	class Chinese2PY {
		/**
		 * Lowercase output without tone marks, so readings compare directly with typed letters.
		 */
		private HanyuPinyinOutputFormat format = null;
		private String[] pinyin;
		
		public Chinese2PY() {
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		}

		/**
		 * 返回字符的汉语拼音
		 * 
		 * @param inputChar
		 * @return
		 */
		public String[] getCharacterPinYin(char inputChar) {
			// For a polyphonic character every reading is returned, and the matcher tries each
			// one.
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(inputChar,
						format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			return pinyin == null ? null : pinyin;
		}
	}
	
	/**
	 * Holds a pinyin string and a type, which is either CH or EN.
	 */
	class SearchObject {
		private String pinying;
		private int type;
		public static final int CH = 0;
		public static final int EN = 1;
		public SearchObject() {
			
		}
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
	 * item点击监听
	 */
	class ItemClickListener implements OnItemClickListener {

		/**
		 * Starts playback of the tapped link with the same extras as the single-link path in
		 * LoadLinkLink, then closes the popup.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				MobclickAgent.onEvent(mContext, "viewlive", tvName);
				// 跳转
				Intent intent = new Intent();
				intent.putExtra("liveLink", linkDetails.get(position).getUrl());
				intent.putExtra("quality", linkDetails.get(position).getQuality());
				intent.putExtra("tvId", channelId);
				intent.putExtra("tvName", tvName);
				intent.putExtra("source", linkDetails.get(position).getSource());
				intent.setClass(mContext,VideoBuffer.class);
				mContext.startActivity(intent);
				mPopupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Looks up the stream links for a channel id and chooses between starting playback and showing
	 * the popup.
	 */
	class LoadLinkLink extends AsyncTask<String, Void, LiveLink>{

		@Override
		protected LiveLink doInBackground(String... params) {
			//首先从数据库查询
			LiveLink mLiveLink = null;
			// The local database is tried first; the network is used only when it has no entry or
			// the entry has no links.
			mLiveLink = LiveListService.getInstance(mContext).getLiveLink(params[0]);
			if(mLiveLink == null || mLiveLink.getLinkList().size() <= 0 ) {
				mLiveLink = JSONUtils.parseLiveLink("http://video.example/p/tv/liveurls/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", params[0]));
			}
			return mLiveLink;
		}

		@Override
		protected void onPostExecute(LiveLink liveLink) {
			super.onPostExecute(liveLink);
			// When no data comes back from the database or the network, nothing is shown.
			if (liveLink == null) {
				return;
			}
			linkDetails.clear();
			linkDetails.addAll(liveLink.getLinkList());
			// With exactly one link the popup is skipped and VideoBuffer starts at once; the
			// dismiss call covers a popup left open.
			if (linkDetails.size() == 1) {
				try {
					MobclickAgent.onEvent(mContext, "viewlive", tvName);
					// 跳转
					Intent intent = new Intent();
					intent.putExtra("liveLink", linkDetails.get(0).getUrl());
					intent.putExtra("quality", linkDetails.get(0).getQuality());
					intent.putExtra("source", linkDetails.get(0).getSource());
					intent.putExtra("tvId", channelId);
					intent.putExtra("tvName", tvName);
					intent.setClass(mContext,VideoBuffer.class);
					mContext.startActivity(intent);
					mPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// Zero or several links fill the popup list, which mHandler then shows.
				mLinkAdapter.setLinkDetails(linkDetails);
				mHandler.sendEmptyMessage(0);
			}
			
		}
		
	}
	
}
