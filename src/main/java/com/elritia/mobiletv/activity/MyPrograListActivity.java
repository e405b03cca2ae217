/*
 * Shows the weekly schedule for the channel passed in the intent extra "channel": a two-page pager
 * (last week at index 0, this week at index 1), each page holding a ListView, plus seven weekday
 * tabs. Choosing a page or a tab sets week and day, computes setDate with
 * CalendarUtil.getDateFromWeek and queues a LoadProgramTask on a single-thread executor. The task
 * reads a cached serialized list for that date and channel, or fetches one and caches it when an
 * SD card is present. It then posts the list to the handler, which fills the adapter of the
 * current week on the UI thread. The star button toggles the channel's favorite state in the
 * database and in the application's in-memory list.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.ProgramListAdapter;
import com.elritia.mobiletv.adapter.ProgramListViewPagerAdapter;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.SerializeUtil;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.IndexViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melvetor.danmaku.util.CalendarUtil;
import org.melvetor.danmaku.util.StringUtils;
import org.melvetor.danmaku.util.TimeFormat;

/**
 * 直播节目列表界面
 * 
 */
public class MyPrograListActivity extends Activity implements
		View.OnClickListener {

	private static final String Tag = "MyPrograListActivity";
	private Context mContext;
	private GloabApplication mApp;
	private TextView title;
	private RelativeLayout backLayout;
	private ImageView btn_entop; // 收藏
	private IndexViewPager programPager;

	private LayoutInflater inflater;
	private ListView thisWeekListView;
	private List<ListView> pagerViews;
	private ProgramListViewPagerAdapter pagerAdapter;
	private List<Program> thisWeekProgramList;
	private ProgramListAdapter thisWeekAdapter;

	private List<Program> preWeekProgramList;
	private ProgramListAdapter preWeekAdapter;
	private ListView preWeekListView;

	private TextView alertText;
	private FrameLayout loading;

	private TextView thisweekTitle;
	private TextView lastweekTitle;

	private TextView monText;
	private TextView tueText;
	private TextView wedText;
	private TextView thurText;
	private TextView friText;
	private TextView satText;
	private TextView sunText;
	private List<TextView> weekViews;

	/**
	 * -1 for last week, 0 for this week; the pager index is always week + 1, which the handler
	 * relies on when it hides a page.
	 */
	private int week = 0; // 周数
	/**
	 * Index of the selected weekday tab in weekViews: 0 for Monday through 6 for Sunday, matching
	 * the order set in onClick.
	 */
	private int day = 0; // 第几天
	private String currentDate; // 当前日期
	private String currentWeekDay;
	private String setDate; // 下载数据调整的节目时间
	private Channel channel;
	private CalendarUtil calendarUtil;

	private int currentPage = 0;

	private static final int MSG_OF_LOAD_FINISH = 1000;
	private static final int MSG_OF_LOAD_START = 1001;// 开始加载
	private static final int MSG_OF_LOAD_FAILED = 1002;// 加载失败
	private Map<String, List<Program>> programMap = new HashMap<String, List<Program>>();// 加载列表

	private boolean mFavorStatus = false;// 收藏状态
	/**
	 * Favorite state when the screen opened; each toggle is compared with it to tell the
	 * application whether favorites really changed.
	 */
	private boolean mFavorInitStatus = false;// 初始化收藏状态

	/**
	 * A single thread runs load tasks one at a time in submission order, so rapid taps queue loads
	 * instead of running them concurrently.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView needs channel for the title, initDate needs the tab views from
		// initView, and initPagerView needs day from initDate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_activity);
		mApp = (GloabApplication) getApplication();
		mContext = this;
		channel = (Channel) getIntent().getSerializableExtra("channel");
		initView();
		initDate();
		initPagerView();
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

	private void initView() {
		title = (TextView) findViewById(R.id.tv_programe_title);
		title.setText(channel.getName());
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});

		btn_entop = (ImageView) findViewById(R.id.btn_entop);
		// 初始化，查询是否已收藏
		if (mApp != null && mApp.getFavorList() != null) {
			// Matching is by channel id, so a different Channel instance for the same channel
			// still counts as a favorite.
			for (Channel mChannel : mApp.getFavorList()) {
				if (mChannel.getId().equals(channel.getId())) {
					mFavorStatus = true;// 已经收藏
					mFavorInitStatus = true;
					btn_entop.setImageResource(R.drawable.entop_4);
					break;
				}
			}
		}
		btn_entop.setOnClickListener(enstopClick);

		lastweekTitle = (TextView) findViewById(R.id.lastWeekBtn);
		thisweekTitle = (TextView) findViewById(R.id.thisWeekBtn);
		lastweekTitle.setOnClickListener(this);
		thisweekTitle.setOnClickListener(this);

		alertText = (TextView) findViewById(R.id.NoProgramAlert);
		alertText.setVisibility(View.GONE);

		loading = (FrameLayout) findViewById(R.id.loading_frameLayout);
		loading.setVisibility(View.GONE);
		// 日期
		monText = (TextView) findViewById(R.id.Mon);
		// Each tab's tag is its weekday character; isTodayWeekDay matches tags against
		// currentWeekDay and against a clicked tab's tag.
		monText.setTag("一");
		monText.setOnClickListener(this);

		tueText = (TextView) findViewById(R.id.Tue);
		tueText.setTag("二");
		tueText.setOnClickListener(this);

		wedText = (TextView) findViewById(R.id.Wen);
		wedText.setTag("三");
		wedText.setOnClickListener(this);

		thurText = (TextView) findViewById(R.id.Thur);
		thurText.setTag("四");
		thurText.setOnClickListener(this);

		friText = (TextView) findViewById(R.id.Fri);
		friText.setTag("五");
		friText.setOnClickListener(this);

		satText = (TextView) findViewById(R.id.Sat);
		satText.setTag("六");
		satText.setOnClickListener(this);

		sunText = (TextView) findViewById(R.id.Sun);
		sunText.setTag("日");
		sunText.setOnClickListener(this);

		programPager = (IndexViewPager) findViewById(R.id.programPager);
	}

	private void initDate() {
		// 日期
		weekViews = new ArrayList<TextView>();
		weekViews.add(monText);
		weekViews.add(tueText);
		weekViews.add(wedText);
		weekViews.add(thurText);
		weekViews.add(friText);
		weekViews.add(satText);
		weekViews.add(sunText);

		calendarUtil = new CalendarUtil(); // 日历工具对象
		currentWeekDay = calendarUtil.getStringTodayOfWeek(); // 今日星期
		currentDate = calendarUtil.getNowTime("yyyy-MM-dd"); // 当前日期
		setDate = currentDate;
		day = calendarUtil.getIntDayOfWeek(); // 获取当前日期是一周中的第几天
		Log.v(Tag, "currentWeekDAY\t:" + currentWeekDay + " currentDate  :"
				+ currentDate);

		isTodayWeekDay(currentWeekDay);
	}

	// 设置ViewPager
	private void initPagerView() {
		pagerViews = new ArrayList<ListView>();
		inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.listview_layout, null);
		View view2 = inflater.inflate(R.layout.listview_layout, null);
		preWeekListView = (ListView) view.findViewById(R.id.listdetail); // 上周
		thisWeekListView = (ListView) view2.findViewById(R.id.listdetail); // 本周
		// Both adapters start with the still-unset list fields; real data arrives only through the
		// handler after a load finishes.
		preWeekAdapter = new ProgramListAdapter(this, channel, mApp);
		thisWeekAdapter = new ProgramListAdapter(this, channel, mApp);
		preWeekAdapter.setWeek(-1);
		thisWeekAdapter.setWeek(0);
		preWeekAdapter.setWeekIndex(day);
		thisWeekAdapter.setWeekIndex(day);

		preWeekAdapter.setList(preWeekProgramList);
		thisWeekAdapter.setList(thisWeekProgramList);
		preWeekListView.setAdapter(preWeekAdapter);
		thisWeekListView.setAdapter(thisWeekAdapter);

		pagerViews.add(preWeekListView);
		pagerViews.add(thisWeekListView);
		pagerAdapter = new ProgramListViewPagerAdapter(pagerViews);
		programPager.setAdapter(pagerAdapter);
		programPager.setOffscreenPageLimit(0);
		programPager.setOnPageChangeListener(pageChangeListener);
		// The listener is set first, so moving from page 0 to 1 goes through onPageSelected, which
		// starts the first load for today.
		programPager.setCurrentItem(1); // 默认显示'本周'
		programPager.setScanScroll(false);

		thisweekTitle.setSelected(true);
		lastweekTitle.setSelected(false);
	}

	// 定位ListView到当前位置
	private void setListviewPosition(ListView list, List<Program> datas) {
		String currentTime = TimeFormat.formatSystemCurrentTime();
		for (int i = 0; i < datas.size(); i++) {
			Program c = datas.get(i);
			if (c.getPlayDate().equals(currentDate)) {
				if (c.getPlayTime().compareTo(currentTime) < 0
						&& c.getPlayEndTime().compareTo(currentTime) > 0) {
					if (i == 0) {
						list.setSelection(i);
					} else {
						list.setSelection(i - 1);
					}
					break;
				}
			} else {
				break;
			}
		}
	}

	// viewPager事件监听
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageSelected(int arg0) {
			// Page 0 gives week -1 and page 1 gives week 0. The day stays the same, so switching
			// weeks loads the same weekday of the other week.
			week = arg0 - 1; // 设置周数
			switch (week) {
			case -1:// 上周
				lastweekTitle.setSelected(true);
				thisweekTitle.setSelected(false);
				break;
			case 0:// 本周
				thisweekTitle.setSelected(true);
				lastweekTitle.setSelected(false);
				break;
			case 1:// 下周
				title.setText("下周");
				break;
			}

			isTodayWeekDay("");
			setDate = calendarUtil.getDateFromWeek(week, day); // 设置ListView中显示的日期
			executorService.execute(new LoadProgramTask(setDate, channel
					.getId()));
		}
	};

	// 判断为当前是周几，即高亮显示当前的天数
	private void isTodayWeekDay(String currentDay) {
		if (weekViews == null || weekViews.size() <= 0) {
			return;
		}
		for (int i = 0; i < weekViews.size(); i++) {
			String tag = (String) weekViews.get(i).getTag();
			// 判断当前天数
			if (StringUtils.isEmpty(currentDay)) {
				if (day == i) {
					weekViews.get(i).setBackgroundResource(R.drawable.week_2);
					weekViews.get(i).setSelected(true);
				} else {
					weekViews.get(i).setBackgroundResource(R.drawable.week_1);
					weekViews.get(i).setSelected(false);
				}
				if (week == 0 && currentWeekDay.contains(tag)) {
					weekViews.get(i).setText("今日");
				} else {
					weekViews.get(i).setText(tag);
				}
			}  else {
				if (week == 0 && currentWeekDay.contains(tag)) {
					weekViews.get(i).setText("今日");
				} else {
					weekViews.get(i).setText(tag);
				}
				if (!StringUtils.isEmpty(tag) && currentDay.contains(tag)) {
					weekViews.get(i).setBackgroundResource(R.drawable.week_2);
					weekViews.get(i).setSelected(true);
				} else {
					weekViews.get(i).setBackgroundResource(R.drawable.week_1);
					weekViews.get(i).setSelected(false);
				}
			}
		}
	}

	/**
	 * Runs on the executor thread; all UI work goes through handler messages.
	 */
	class LoadProgramTask implements Runnable {
		String date, channelId;

		public LoadProgramTask(String date, String channelId) {
			this.date = date;
			this.channelId = channelId;
		}

		public void run() {
			// Sent first so the loading frame shows while the cache or network is read.
			handler.sendEmptyMessage(MSG_OF_LOAD_START);
			// The cache is a directory per date holding one serialized file per channel id.
			String filePath = Constant.TV_LIVE_PROGRAM + date;
			SerializeUtil<List<Program>> sl = new SerializeUtil<List<Program>>();
			if (Util.hasSDCard()) {
				File f = new File(filePath);
				if (f.exists()) {
					f = new File(f, channelId);
					if (f.exists()) {
						List<Program> programList = sl.readObject(f.getPath());
						// A missing or empty cached list falls through to the network fetch.
						if (programList != null && programList.size() > 0) {
							sendMsg(programList); // 发消息，刷新数据
							return;
						}
					}
				}
			}

			// Start and end date are both date, so one day's programs are fetched.
			List<Program> list = JSONUtils.getDatesProgramList(channelId, date,
					date, mApp);
			// Without an SD card the fetched data is shown without being written to the cache.
			if (list == null || list.size() <= 0) {
				handler.sendEmptyMessage(MSG_OF_LOAD_FAILED);
				return;
			}
			if (!Util.hasSDCard()) {
				sendMsg(list); // 发消息，刷新数据
				return;
			}
			// 将文件序列化到SD卡
			File file = new File(filePath);
			if (!file.exists()) {
				// Creates the date directory so writeObject has a parent to write into.
				file.mkdirs();
			}
			sl.writeObject(list, filePath + "/" + channelId);
			sendMsg(list); // 发消息，刷新数据
		}
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_OF_LOAD_FINISH:
				List<Program> mList = (List<Program>) msg.obj;
				if (mList != null && mList.size() != 0) {
					alertText.setVisibility(View.GONE);
					// Uses week at delivery time, not at request time, so a result arriving after
					// a page switch fills the page now shown.
					switch (week) {
					case -1: // 上周
						preWeekListView.setVisibility(View.VISIBLE);
						preWeekProgramList = mList;
						preWeekAdapter.setList(preWeekProgramList);
						preWeekAdapter.setdate(currentDate, setDate);
						// The adapter is set again before notifyDataSetChanged, which rebinds the
						// list with the new data and date.
						preWeekListView.setAdapter(preWeekAdapter);
						preWeekAdapter.setWeekIndex(day);
						preWeekAdapter.notifyDataSetChanged();
						break;
					case 0: // 本周
						thisWeekListView.setVisibility(View.VISIBLE);
						thisWeekProgramList = mList;
						thisWeekAdapter.setList(thisWeekProgramList);
						thisWeekAdapter.setdate(currentDate, setDate);
						thisWeekListView.setAdapter(thisWeekAdapter);
						thisWeekAdapter.setWeekIndex(day);
						thisWeekAdapter.notifyDataSetChanged();
						// Only this week scrolls to the program on air, since last week has
						// nothing playing now.
						setListviewPosition(thisWeekListView,
								thisWeekProgramList);
						break;
					}
					loading.setVisibility(View.GONE);
				} else {
					alertText.setVisibility(View.VISIBLE);
					// Hides the page at index week + 1; a later successful load sets it visible
					// again.
					pagerViews.get(week + 1).setVisibility(View.GONE);
				}
				break;
			case MSG_OF_LOAD_START:
				loading.setVisibility(View.VISIBLE);
				break;
			case MSG_OF_LOAD_FAILED:
				loading.setVisibility(View.GONE);
				// Failure hides the spinner and the current week's page and shows the no-program
				// alert.
				pagerViews.get(week + 1).setVisibility(View.GONE);
				alertText.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	// 收藏事件
	View.OnClickListener enstopClick = new View.OnClickListener() {
		public void onClick(View v) {
			// setFavorChange is true only when the state differs from the one at open, so toggling
			// twice reports no change.
			mFavorStatus = !mFavorStatus;// 反转状态
			if (mFavorInitStatus == mFavorStatus) {
				mApp.setFavorChange(false);// 无收藏状态变化
			} else {
				mApp.setFavorChange(true);
			}
			if (mFavorStatus) {
				// The database and the application's in-memory list are both updated so other
				// screens see the change without a reload.
				LiveListService.getInstance(mContext).insertChannelFavor(
						channel);
				mApp.addFavorChannel(channel);
				btn_entop.setImageResource(R.drawable.entop_4);
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext, "收藏成功", 0).show();
				MobclickAgent.onEvent(mContext, "live_favority",
						channel.getName());
			} else {
				LiveListService.getInstance(mContext).deleteChannelFavor(
						channel.getId());
				mApp.removeFavorChannel(channel.getId());
				btn_entop.setImageResource(R.drawable.entop_1);
				Toast.makeText(mContext, "取消收藏成功", 0).show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyPrograListActivity.this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void sendMsg(List<Program> programList) {
		// obtainMessage takes a message from the handler's pool; obj carries the list to
		// MSG_OF_LOAD_FINISH.
		Message msg = handler.obtainMessage(MSG_OF_LOAD_FINISH);
		msg.obj = programList;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lastWeekBtn:// 上周
			lastweekTitle.setSelected(true);
			thisweekTitle.setSelected(false);
			week = -1;
			// The week buttons return without loading here; the page change goes through
			// onPageSelected, which starts the load.
			programPager.setCurrentItem(0);
			isTodayWeekDay("");
			return;
		case R.id.thisWeekBtn:// 本周
			lastweekTitle.setSelected(false);
			thisweekTitle.setSelected(true);
			week = 0;
			programPager.setCurrentItem(1);
			isTodayWeekDay("");
			return;
		case R.id.Mon:
			day = 0;
			isTodayWeekDay((String) v.getTag());// 切换高亮显示
			break;
		case R.id.Tue:
			day = 1;
			isTodayWeekDay((String) v.getTag());
			break;
		case R.id.Wen:
			day = 2;
			isTodayWeekDay((String) v.getTag());
			break;
		case R.id.Thur:
			day = 3;
			isTodayWeekDay((String) v.getTag());
			break;
		case R.id.Fri:
			day = 4;
			isTodayWeekDay((String) v.getTag());
			break;
		case R.id.Sat:
			day = 5;
			isTodayWeekDay((String) v.getTag());
			break;
		case R.id.Sun:
			day = 6;
			isTodayWeekDay((String) v.getTag());
			break;
		}
		// Only the weekday tabs reach this point, loading the chosen day of the current week.
		setDate = calendarUtil.getDateFromWeek(week, day);
		executorService.execute(new LoadProgramTask(setDate, channel.getId()));
	}
}
