/*
 * Shows one TV channel's program schedule for a chosen weekday, lets the user favorite the
 * channel, and starts live playback when today's airing row is tapped. onCreate binds the views,
 * then setUI reads the channel extras, restores the favorite icon and highlights today's cell
 * through setWeek. onResume runs loadListData on a worker thread, which takes the week's programs
 * from a serialized cache or the network, groups them by play date into aWeekProgramMap and sends
 * a result code to loadListHandler on the main thread. Tapping a weekday cell runs loadRunnable,
 * which takes that date's list from the same map and reuses that handler. A refresh thread posts
 * to refreshHandler every five minutes until onDestroy interrupts it.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.LiveProgramAdapter;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.CpuInfo;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.ScreenAdapter;
import com.elritia.mobiletv.common.SerializeUtil;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.entity.Image;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.activity.PlayerActivity;

/**
 * 直播界面
 */
public class ProgramListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code that mHandler turns into a toast when no playable link could be obtained for
     * the channel.
     */
    protected static final int LOAD_LIVELINK_FAILED = 1002;
    /**
     * Created again by loadListHandler on every load result, so refreshHandler and
     * ItemClickListener always see the adapter for the list currently shown.
     */
    LiveProgramAdapter listAdapter = null; // 节目列表适配器

    /**
     * Filled from the "imgUrl", "tvName" and "uuid" extras in setUI; an empty channel_id makes
     * setUI skip the week setup and onResume skip loading.
     */
    String image_url, channel_name, channel_id;

    /**
     * Loading overlay, hidden by loadListHandler once either result code arrives.
     */
    private View Loading = null;

    /**
     * Static, so it is shared by every instance of this screen; refreshHandler scrolls the list to
     * this row after each refresh.
     */
    public static int playingPostion = 0; // 播放的位置

    private Channel channel;

    /**
     * True while loadListData runs; the item click listener ignores taps until loadListHandler
     * clears it.
     */
    private boolean IsLoading = false;

    private TextView mTitle;
    /**
     * Parsed from the "index" extra and passed to LiveProgramAdapter.
     */
    int index = 0;
    String indexString = "";

    private RelativeLayout backLayout;

    Bundle bundle;

    private Intent intent;

    // 显示节目列表的ListView
    ListView tvListView;

    // 次日的节目数据
    List<Program> tvLiveListDatasNext = null;

    /**
     * Created only in setWeek, which runs only for a non-empty channel_id, the same condition
     * under which onResume starts loadListData.
     */
    GetWeekDate gDate;
    boolean isFromUrl = false;
    /**
     * Date of the weekday cell last tapped, computed in onClick and used by loadRunnable as the
     * key into aWeekProgramMap.
     */
    String dateString = "";

    // 一周节目列表
    Map<String, List<Program>> aWeekProgramMap = null;

    /**
     * Set once by setWeek to today's date.
     */
    String currentDate = ""; // 记忆当前日期

    private GloabApplication mApp;

    // 网络状态改变时的广播接收器
    private ConnChangeReceiver mReceiver;
    private Context mContext;

    /**
     * Seven weekday cells, each given a square size in setUI.
     */
    private LinearLayout mWeekLinearLayout01, mWeekLinearLayout02, mWeekLinearLayout03, mWeekLinearLayout04, mWeekLinearLayout05, mWeekLinearLayout06, mWeekLinearLayout07;

    private RelativeLayout mRLWeek1, mRLWeek2, mRLWeek3, mRLWeek4, mRLWeek5, mRLWeek6, mRLWeek7;

    private TextView mTVWeek1, mTVWeek2, mTVWeek3, mTVWeek4, mTVWeek5, mTVWeek6, mTVWeek7;


    /**
     * Day name from GetWeekDate, matched in setWeek against English and Chinese names.
     */
    private String weekCurrent;

    /**
     * Favorite toggle area and its icon; the icon shows entop_2 when favorited and entop_1 when
     * not.
     */
    private RelativeLayout enTopLayout;
    private ImageView enTopButton;

    /**
     * Order matters: findView must bind the views before setUI, because setUI and setWeek write
     * into the title, favorite icon and weekday views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.play_list);

        // 注册网络状态变化的广播
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        mReceiver = new ConnChangeReceiver(this);
        ProgramListActivity.this.registerReceiver(mReceiver, mFilter);

        mContext = this;
        // The application object must be a GloabApplication; it holds the favorite list, the link
        // map and the recent plays used below.
        mApp = (GloabApplication) ((Activity) mContext).getApplication();
        // 屏幕适配
        new Thread(new Runnable() {

            @Override
            public void run() {
                ScreenAdapter.resetSize(ProgramListActivity.this);
            }
        }).start();

        findView();

        ScreenAdapter.setSize(this);
        setUI();
    }

    /**
     * 视图初始化
     */
    private void setUI() {


        // Precondition: the starting intent must carry extras, and "index" must be a numeric
        // string, since Integer.parseInt throws NumberFormatException for null or non-numeric
        // text.
        intent = getIntent();

        bundle = intent.getExtras();
        image_url = bundle.getString("imgUrl");
        channel_name = bundle.getString("tvName");
        channel_id = bundle.getString("uuid");
        index = Integer.parseInt(bundle.getString("index"));


        // The title keeps its layout text when no channel name was passed.
        if (channel_name != null && !"".equals(channel_name)) {
            mTitle.setText(channel_name);
        }

        // Everything below, including the weekday setup, depends on a non-empty channel id.
        if ((channel_id != null) && (!"".equals(channel_id))) {
            // If the channel id is already in the app's favorite list, both the current and
            // initial favorite flags start true; onClick compares them later to report whether the
            // favorite state really changed.
            if (mApp != null && mApp.getFavorList() != null) {
                for (Channel mChannel : mApp.getFavorList()) {
                    if (mChannel.getId().equals(channel_id)) {
                        mFavorStatus = true;
                        mFavorInitStatus = true;
                        enTopButton.setImageResource(R.drawable.entop_2);
                        break;
                    }
                }
            }

            // Constructed before FullScreen.mHeight is read for the cell size.
            new FullScreen(this);

            mWeekLinearLayout01 = (LinearLayout) findViewById(R.id.wk_01);
            mWeekLinearLayout02 = (LinearLayout) findViewById(R.id.wk_02);
            mWeekLinearLayout03 = (LinearLayout) findViewById(R.id.wk_03);
            mWeekLinearLayout04 = (LinearLayout) findViewById(R.id.wk_04);
            mWeekLinearLayout05 = (LinearLayout) findViewById(R.id.wk_05);
            mWeekLinearLayout06 = (LinearLayout) findViewById(R.id.wk_06);
            mWeekLinearLayout07 = (LinearLayout) findViewById(R.id.wk_07);


            // Each cell becomes a square one seventh of mHeight, using integer division: for
            // mHeight 1280 each cell is 182 by 182 pixels. All seven share the same LayoutParams
            // object.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FullScreen.mHeight / 7, FullScreen.mHeight / 7);

            mWeekLinearLayout01.setLayoutParams(lp);
            mWeekLinearLayout02.setLayoutParams(lp);
            mWeekLinearLayout03.setLayoutParams(lp);
            mWeekLinearLayout04.setLayoutParams(lp);
            mWeekLinearLayout05.setLayoutParams(lp);
            mWeekLinearLayout06.setLayoutParams(lp);
            mWeekLinearLayout07.setLayoutParams(lp);
            // Runs after the cells are sized so the highlight for today lands on bound, laid out
            // views.
            setWeek();
        }


    }

    /**
     * Maps today's day name to a number, Monday 1 through Sunday 7, stores it in curWeekday,
     * lastClickIndex and weekIndex, and highlights that cell with the week_2 background, white
     * text and the today label. If the name matches none of the fourteen strings, all three stay 0
     * and no cell is highlighted.
     */
    private void setWeek() {
        gDate = new GetWeekDate();
        weekCurrent = gDate.getWeek();
        theDate = gDate.getCurrentDate();
        currentDate = theDate;


        DebugUtil.debug("W.TV", " weekCurrent" + weekCurrent + " theDate:" + theDate + " currDate:" + currentDate);

        if (weekCurrent.equals("Monday") || weekCurrent.equals("星期一")) {
            curWeekday = 1;
            lastClickIndex = 1;
            mRLWeek1.setBackgroundResource(R.drawable.week_2);
            mTVWeek1.setText("今天");
            mTVWeek1.setTextColor(mContext.getResources().getColor(R.color.white));
            weekIndex = 1;
        } else if (weekCurrent.equals("Tuesday") || weekCurrent.equals("星期二")) {
            curWeekday = 2;
            lastClickIndex = 2;
            mRLWeek2.setBackgroundResource(R.drawable.week_2);
            mTVWeek2.setText("今天");
            mTVWeek2.setTextColor(mContext.getResources().getColor(R.color.white));
            weekIndex = 2;
        } else if (weekCurrent.equals("Wednesday") || weekCurrent.equals("星期三")) {
            mRLWeek3.setBackgroundResource(R.drawable.week_2);
            mTVWeek3.setTextColor(mContext.getResources().getColor(R.color.white));
            mTVWeek3.setText("今天");
            curWeekday = 3;
            lastClickIndex = 3;

            weekIndex = 3;
        } else if (weekCurrent.equals("Thursday") || weekCurrent.equals("星期四")) {

            mRLWeek4.setBackgroundResource(R.drawable.week_2);
            mTVWeek4.setTextColor(mContext.getResources().getColor(R.color.white));
            mTVWeek4.setText("今天");
            curWeekday = 4;
            lastClickIndex = 4;

            weekIndex = 4;
        } else if (weekCurrent.equals("Friday") || weekCurrent.equals("星期五")) {

            mRLWeek5.setBackgroundResource(R.drawable.week_2);
            mTVWeek5.setTextColor(mContext.getResources().getColor(R.color.white));
            mTVWeek5.setText("今天");
            curWeekday = 5;
            lastClickIndex = 5;
            weekIndex = 5;
        } else if (weekCurrent.equals("Saturday") || weekCurrent.equals("星期六")) {

            mRLWeek6.setBackgroundResource(R.drawable.week_2);
            mTVWeek6.setTextColor(mContext.getResources().getColor(R.color.white));
            mTVWeek6.setText("今天");
            curWeekday = 6;
            lastClickIndex = 6;
            weekIndex = 6;
        } else if (weekCurrent.equals("Sunday") || weekCurrent.equals("星期日")) {

            mRLWeek7.setBackgroundResource(R.drawable.week_2);
            mTVWeek7.setTextColor(mContext.getResources().getColor(R.color.white));
            mTVWeek7.setText("今天");
            weekIndex = 7;
            curWeekday = 7;
            lastClickIndex = 7;
        }

    }

    /**
     * Binds views and wires listeners; the seven weekday cells and the favorite area all share
     * this activity's onClick, which tells them apart by view id.
     */
    private void findView() {
        mTitle = (TextView) findViewById(R.id.tv_programe_title);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        // The back area is forced visible and routes to onBackPressed so it gets the same exit
        // animation as the hardware back key.
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRLWeek1 = (RelativeLayout) findViewById(R.id.rl_1);
        mRLWeek2 = (RelativeLayout) findViewById(R.id.rl_2);
        mRLWeek3 = (RelativeLayout) findViewById(R.id.rl_3);
        mRLWeek4 = (RelativeLayout) findViewById(R.id.rl_4);
        mRLWeek5 = (RelativeLayout) findViewById(R.id.rl_5);
        mRLWeek6 = (RelativeLayout) findViewById(R.id.rl_6);
        mRLWeek7 = (RelativeLayout) findViewById(R.id.rl_7);

        mTVWeek1 = (TextView) findViewById(R.id.tv_1);
        mTVWeek2 = (TextView) findViewById(R.id.tv_2);
        mTVWeek3 = (TextView) findViewById(R.id.tv_3);
        mTVWeek4 = (TextView) findViewById(R.id.tv_4);
        mTVWeek5 = (TextView) findViewById(R.id.tv_5);
        mTVWeek6 = (TextView) findViewById(R.id.tv_6);
        mTVWeek7 = (TextView) findViewById(R.id.tv_7);

        mRLWeek1.setOnClickListener(this);
        mRLWeek2.setOnClickListener(this);
        mRLWeek3.setOnClickListener(this);
        mRLWeek4.setOnClickListener(this);
        mRLWeek5.setOnClickListener(this);
        mRLWeek6.setOnClickListener(this);
        mRLWeek7.setOnClickListener(this);

        tvListView = (ListView) findViewById(R.id.live_tv_list_listView);
        // Row taps go to ItemClickListener, which only acts on the airing row of today's list.
        tvListView.setOnItemClickListener(new ItemClickListener());

        Loading = (FrameLayout) findViewById(R.id.loading_frameLayout);

        enTopLayout = (RelativeLayout) findViewById(R.id.rl_entop);
        enTopLayout.setOnClickListener(this);
        enTopButton = (ImageView) findViewById(R.id.btn_entop);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking paired with the onResume call.
        MobclickAgent.onPause(mContext);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        // Constant.isExit is reused by loadListHandler as a flag meaning "the current program row
        // was found"; it is cleared here before any new load.
        Constant.isExit = false;

        if ((channel_id != null) && (!"".equals(channel_id))) {
            isFromUrl = true;
            // The schedule is loaded only while mProgramList is still null, so coming back from
            // the player does not reload it.
            if (mProgramList == null) {
                IsLoading = true;
                new Thread(loadListData).start();
            }
        }
    }

    /**
     * Worker-thread loader: gets the whole program list for the channel, groups it by play date,
     * picks today's and the next day's lists and reports 1 (today has programs) or 2 (nothing for
     * today) to loadListHandler.
     */
    Runnable loadListData = new Runnable() {

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // isProgramValid means the cached list still has at least one program on or after
            // today; useNet forces a download.
            boolean isProgramValid = false;
            List<Program> allPrograms = null;
            boolean useNet = false;

            // 先判断是否已经读取到节目单，节目单在有效期内，如果可用，就直接使用
            if (allPrograms == null) {
                SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();

                // Without an SD card the cache is not read and the list is fetched from the
                // network.
                if (Util.getInstance().hasSDCard()) {
                    File pdir = new File(Constant.TV_LIVE_PROGRAM);
                    if (!pdir.exists()) {
                        pdir.mkdirs();
                    }


                    // The cache file is named by the channel id inside the
                    // Constant.TV_LIVE_PROGRAM directory; a missing or unreadable file gives null
                    // and a download.
                    allPrograms = (List<Program>) serializeUtil.readObject(Constant.TV_LIVE_PROGRAM + channel_id);
                    if (allPrograms != null) {
                        String curDate = gDate.getCurrDate();
                        for (Program p : allPrograms) {
                            // Plain string comparison, so the play date format must sort in date
                            // order as text; one program dated today or later keeps the whole
                            // cached list.
                            if (p.getPlayDate().compareTo(curDate) >= 0) {
                                isProgramValid = true;
                                break;
                            }
                        }
                    } else {
                        useNet = true;
                    }
                } else {
                    useNet = true;
                }

            }

            DebugUtil.debug("isProgramValid----->"+isProgramValid);
            // Downloads when the cache was missing or every cached program is dated before today.
            if (useNet || !isProgramValid) {
                // The template's placeholders are replaced with device "1" and the channel id: for
                // channel id "42" the path becomes "p2/tv/plays/42/1.json".
                String programURL = "p2/tv/plays/:channel_id/:device.json";
                programURL = programURL.replace(":device", "1");
                programURL = programURL.replace(":channel_id", channel_id);
                allPrograms = JSONUtils.parseProgram(programURL, mApp);
                // Only a non-null result replaces the cache file, so a failed download leaves the
                // old file in place.
                if (allPrograms != null) {
                    SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
                    File pdir = new File(Constant.TV_LIVE_PROGRAM);
                    if (!pdir.exists()) {
                        pdir.mkdirs();
                    }
                    serializeUtil.writeObject(allPrograms, Constant.TV_LIVE_PROGRAM + channel_id);
                }
            }


            // Groups programs by play date, keeping each day's programs in the order they appear
            // in the full list; an empty or null list leaves aWeekProgramMap as it was.
            if (allPrograms != null && allPrograms.size() > 0) {
                aWeekProgramMap = new HashMap<String, List<Program>>();
                for (Program program : allPrograms) {
                    if (aWeekProgramMap.containsKey(program.getPlayDate())) {
                        aWeekProgramMap.get(program.getPlayDate()).add(program);
                    } else {
                        List<Program> dayPrograms = new ArrayList<Program>();
                        dayPrograms.add(program);
                        aWeekProgramMap.put(program.getPlayDate(), dayPrograms);
                    }
                }
            }
            Message msg1 = new Message();
            if ((aWeekProgramMap != null) && (aWeekProgramMap.size() > 0)) {
                // weekIndex is today's number from setWeek: on a Wednesday it is 3, so the map
                // must hold at least three dates or the result is 2.
                if (weekIndex <= aWeekProgramMap.size()) {
                    if (gDate.getCurrentDate() != null) {
                        // Today's list and the list for the date from getNewDate(1, false) are
                        // both taken from the map; either may be null when that date has no
                        // programs.
                        mProgramList = aWeekProgramMap.get(gDate.getCurrentDate());
                        newDate = gDate.getNewDate(1, false);
                        tvLiveListDatasNext = aWeekProgramMap.get(newDate);

                    }

                    // Only a non-empty list for today gives result 1 and starts the periodic
                    // refresh thread.
                    if (mProgramList != null && mProgramList.size() > 0) {
                        msg1.what = 1;
                        loadListHandler.sendMessage(msg1);
                        /**
                         * 启动刷新线程
                         */
                        refreshThread = new Thread(refreshList);
                        refreshThread.start();

                    } else {
                        msg1.what = 2;
                        loadListHandler.sendMessage(msg1);
                    }
                } else {
                    msg1.what = 2;
                    loadListHandler.sendMessage(msg1);

                }

            } else {
                msg1.what = 2;
                loadListHandler.sendMessage(msg1);
            }
        }
    };

    // 切换节目列表的handler
    Handler loadListHandler = new Handler() {

        // Runs on the main thread. Code 1 installs the adapter, scrolls to the program airing now
        // and hides the loading overlay; code 2 installs an adapter over whatever mProgramList
        // holds, hides the overlay and shows a short toast that no schedule is available.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The adapter gets the selected day's list, the next day's list, the channel data
                // and weekIndex, so it can tell which day it is drawing.
                listAdapter = new LiveProgramAdapter(mContext, mProgramList, tvLiveListDatasNext, channel_name, index, weekIndex, channel_id);
                tvListView.setAdapter(listAdapter);

                String ctime = gDate.getCurrentTime();

                // Scans for the row airing now. Rows dated today are compared with the current
                // time; rows dated newDate scroll to the last row unless a current row was already
                // found.
                for (int i = 0; i < mProgramList.size(); i++) {
                    if (mProgramList.get(i).getPlayDate().equals(gDate.getCurrentDate())) {
                        // Row i is current if ctime equals its start or falls between its start
                        // and the next row's start. With ctime "20:45", a row at "20:30:00" cut to
                        // "20:30" and the next at "21:00:00", "20:45" is after "20:30" and before
                        // "21:00:00", so row i is selected.
                        if (i + 1 < mProgramList.size()) {
                            String time = mProgramList.get(i).getPlayTime();

                            // Keeps everything before the last colon: "20:30:00" becomes "20:30",
                            // so the start time matches the format of ctime in the comparison.
                            time = time.substring(0, time.lastIndexOf(":"));
                            String time1 = mProgramList.get(i + 1).getPlayTime();


                            if ((ctime.compareTo(time) == 0) || ((ctime.compareTo(time) > 0) && (ctime.compareTo(time1) < 0))) {
                                tvListView.setSelection(i);
                                Constant.isExit = true;
                            }
                        }
                        // The last row has no successor, so it counts as current once ctime is
                        // equal to or later than its start.
                        if (i + 1 == mProgramList.size()) {
                            String time = mProgramList.get(i).getPlayTime();

                            time = time.substring(0, time.lastIndexOf(":"));


                            if ((ctime.compareTo(time) == 0) || (ctime.compareTo(time) > 0)) {
                                tvListView.setSelection(i);
                                Constant.isExit = true;
                            }
                        }

                    } else {
                        if (mProgramList.get(i).getPlayDate().equals(newDate)) {
                            if (!Constant.isExit) {
                                tvListView.setSelection(mProgramList.size() - 1);
                            }
                        }
                    }
                }
                if (Loading != null) {
                    Loading.setVisibility(View.GONE);

                }
                // Clearing IsLoading here lets ItemClickListener start playback again.
                IsLoading = false;

            } else if (msg.what == 2) {

                if (Loading != null) {
                    Loading.setVisibility(View.GONE);

                }
                // mProgramList may be null or empty here; the adapter is still replaced so the
                // list no longer shows the previous day.
                listAdapter = new LiveProgramAdapter(mContext,mProgramList, tvLiveListDatasNext, channel_name, index, weekIndex, channel_id);
                tvListView.setAdapter(listAdapter);


                IsLoading = false;
                Toast.makeText(mContext, "暂无节目单", Toast.LENGTH_SHORT).show();

            }

        }
    };

    /**
     * Written on the loader thread and read in onDestroy on the main thread; volatile makes the
     * assignment visible there.
     */
    private volatile Thread refreshThread;

    // 定期刷新节目列表的线程,每隔5分钟刷新当前节目列表
    Runnable refreshList = new Runnable() {

        // Sleeps 5 minutes (1000 * 60 * 5 = 300,000 ms) and posts an empty message, forever; an
        // interrupt during the sleep throws and ends the loop, which is how onDestroy stops it.
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000 * 60 * 5);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // 发送信息给Handler
                refreshHandler.sendEmptyMessage(0);
            }

        }
    };

    // 定期刷新节目列表的handler
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Redraws the rows so the adapter can restyle them as time passes, then scrolls to
            // playingPostion.
            listAdapter.notifyDataSetChanged();
            tvListView.setSelection(playingPostion);
        }
    };


    /**
     * Number, 1 to 7, of the weekday cell highlighted last, so onClick can restore its plain look
     * before highlighting another.
     */
    private int lastClickIndex;


    // 当前星期
    private int curWeekday;

    /**
     * Every click first resets the cell in lastClickIndex to the unselected look (week_1, black
     * text, today label or day character), then handles the view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (lastClickIndex == 1) {
            if (curWeekday == 1) {

                mRLWeek1.setBackgroundResource(R.drawable.week_1);
                mTVWeek1.setText("今天");
                mTVWeek1.setTextColor(getResources().getColor(R.color.black));
            } else {
                mRLWeek1.setBackgroundResource(R.drawable.week_1);
                mTVWeek1.setText("一");
                mTVWeek1.setTextColor(getResources().getColor(R.color.black));
            }
        } else if (lastClickIndex == 2) {
            if (curWeekday == 2) {

                mRLWeek2.setBackgroundResource(R.drawable.week_1);
                mTVWeek2.setText("今天");
                mTVWeek2.setTextColor(getResources().getColor(R.color.black));
            } else {
                mRLWeek2.setBackgroundResource(R.drawable.week_1);
                mTVWeek2.setText("二");
                mTVWeek2.setTextColor(getResources().getColor(R.color.black));
            }
        } else if (lastClickIndex == 3) {
            if (curWeekday == 3) {

                mRLWeek3.setBackgroundResource(R.drawable.week_1);
                mTVWeek3.setText("今天");
                mTVWeek3.setTextColor(getResources().getColor(R.color.black));
            } else {
                mRLWeek3.setBackgroundResource(R.drawable.week_1);
                mTVWeek3.setText("三");
                mTVWeek3.setTextColor(getResources().getColor(R.color.black));
            }
        } else if (lastClickIndex == 4) {
            if (curWeekday == 4) {

                mRLWeek4.setBackgroundResource(R.drawable.week_1);
                mTVWeek4.setText("今天");
                mTVWeek4.setTextColor(getResources().getColor(R.color.black));
            } else {
                mRLWeek4.setBackgroundResource(R.drawable.week_1);
                mTVWeek4.setText("四");
                mTVWeek4.setTextColor(getResources().getColor(R.color.black));
            }
        } else if (lastClickIndex == 5) {
            if (curWeekday == 5) {

                mRLWeek5.setBackgroundResource(R.drawable.week_1);
                mTVWeek5.setText("今天");
                mTVWeek5.setTextColor(getResources().getColor(R.color.black));
            } else {
                mRLWeek5.setBackgroundResource(R.drawable.week_1);
                mTVWeek5.setText("五");
                mTVWeek5.setTextColor(getResources().getColor(R.color.black));
            }
        } else if (lastClickIndex == 6) {
            if (curWeekday == 6) {

                mRLWeek6.setBackgroundResource(R.drawable.week_1);
                mTVWeek6.setText("今天");
                mTVWeek6.setTextColor(getResources().getColor(R.color.black));
            } else {
                mRLWeek6.setBackgroundResource(R.drawable.week_1);
                mTVWeek6.setText("六");
                mTVWeek6.setTextColor(getResources().getColor(R.color.black));
            }
        } else if (lastClickIndex == 7) {
            if (curWeekday == 7) {

                mRLWeek7.setBackgroundResource(R.drawable.week_1);
                mTVWeek7.setText("今天");
                mTVWeek7.setTextColor(getResources().getColor(R.color.black));
            } else {
                mRLWeek7.setBackgroundResource(R.drawable.week_1);
                mTVWeek7.setText("日");
                mTVWeek7.setTextColor(getResources().getColor(R.color.black));
            }
        }

        switch (v.getId()) {
            case R.id.rl_entop:
                // mFavorStatus holds the new state; the app's change flag is true only when it
                // differs from the state the screen opened with, so favoriting and then
                // unfavoriting reports no change.
                mFavorStatus = !mFavorStatus;
                if (mFavorInitStatus == mFavorStatus) {
                    mApp.setFavorChange(false);
                } else {
                    mApp.setFavorChange(true);
                }
                // A new favorite is stored both through LiveListService and in the app's in-memory
                // favorite list, built from the same id, name and image URL the screen was opened
                // with.
                if (mFavorStatus) {// 收藏
                    Channel channel = new Channel();
                    channel.setId(channel_id);
                    channel.setName(channel_name);
                    Image image = new Image();
                    image.setUrl(image_url);
                    channel.setImage(image);
                    LiveListService.getInstance(mContext).insertChannelFavor(channel);
                    mApp.addFavorChannel(channel);
                    enTopButton.setImageResource(R.drawable.entop_2);
                    Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(mContext, "favorLive", channel_name);
                } else {
                    // Unfavoriting removes the channel by id from both the stored favorites and
                    // the app's list.
                    LiveListService.getInstance(mContext).deleteChannelFavor(channel_id);
                    mApp.removeFavorChannel(channel_id);
                    enTopButton.setImageResource(R.drawable.entop_1);
                    Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                }
                // The reset at the start of onClick unhighlighted the selected day even though a
                // favorite tap does not change the day, so the weekday cell is highlighted again
                // here.
                setWeekBitmap(weekIndex, curWeekday);
                break;
            // Each weekday case highlights its cell, records it as weekIndex and lastClickIndex,
            // sets curDay, works out that weekday's date in the current week and loads its list on
            // a new thread.
            case R.id.rl_1:


                if (curWeekday == 1) {
                    mTVWeek1.setText("今天");
                } else {
                    mTVWeek1.setText("一");
                }

                mRLWeek1.setBackgroundResource(R.drawable.week_2);
                mTVWeek1.setTextColor(getResources().getColor(R.color.white));

                lastClickIndex = 1;
                weekIndex = 1;
                // curDay is true only when the tapped cell is today; only then can a row start
                // playback. The check compares with today's day number from setWeek.
                curDay = (curWeekday == 1) ? (true) : false;
                // The date for weekday weekIndex is computed from the current date, and it becomes
                // the key loadRunnable uses in aWeekProgramMap.
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;

                new Thread(loadRunnable).start();
                break;
            case R.id.rl_2:
                curDay = (curWeekday == 2) ? (true) : false;

                if (curWeekday == 2) {
                    mTVWeek2.setText("今天");
                } else {
                    mTVWeek2.setText("二");
                }

                mRLWeek2.setBackgroundResource(R.drawable.week_2);
                mTVWeek2.setTextColor(getResources().getColor(R.color.white));
                weekIndex = 2;
                lastClickIndex = 2;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.rl_3:
                curDay = (curWeekday == 3) ? (true) : false;
                if (curWeekday == 3) {
                    mTVWeek3.setText("今天");
                } else {
                    mTVWeek3.setText("三");
                }
                mRLWeek3.setBackgroundResource(R.drawable.week_2);
                mTVWeek3.setTextColor(getResources().getColor(R.color.white));
                weekIndex = 3;
                lastClickIndex = 3;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.rl_4:
                curDay = (curWeekday == 4) ? (true) : false;
                if (curWeekday == 4) {
                    mTVWeek4.setText("今天");
                } else {
                    mTVWeek4.setText("四");
                }
                mRLWeek4.setBackgroundResource(R.drawable.week_2);
                mTVWeek4.setTextColor(getResources().getColor(R.color.white));
                weekIndex = 4;
                lastClickIndex = 4;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.rl_5:
                curDay = (curWeekday == 5) ? (true) : false;
                if (curWeekday == 5) {
                    mTVWeek5.setText("今天");
                } else {
                    mTVWeek5.setText("五");
                }
                mRLWeek5.setBackgroundResource(R.drawable.week_2);
                mTVWeek5.setTextColor(getResources().getColor(R.color.white));
                weekIndex = 5;
                lastClickIndex = 5;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.rl_6:

                curDay = (curWeekday == 6) ? (true) : false;

                if (curWeekday == 6) {
                    mTVWeek6.setText("今天");
                } else {
                    mTVWeek6.setText("六");
                }
                mRLWeek6.setBackgroundResource(R.drawable.week_2);
                mTVWeek6.setTextColor(getResources().getColor(R.color.white));
                weekIndex = 6;
                lastClickIndex = 6;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.rl_7:

                curDay = (curWeekday == 7) ? (true) : false;

                if (curWeekday == 7) {
                    mTVWeek7.setText("今天");
                } else {
                    mTVWeek7.setText("日");
                }

                mRLWeek7.setBackgroundResource(R.drawable.week_2);
                mTVWeek7.setTextColor(getResources().getColor(R.color.white));
                weekIndex = 7;
                lastClickIndex = 7;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();

                break;
        }
    }

    /**
     * Swaps mProgramList to the tapped day's list from the already loaded map and reuses
     * loadListHandler; if the map is null or empty, as before the first load completes, it does
     * nothing. It does not start the refresh thread.
     */
    Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            if ((aWeekProgramMap != null) && (aWeekProgramMap.size() > 0)) {
                Message msg = new Message();
                mProgramList = aWeekProgramMap.get(dateString);
                if (mProgramList != null && mProgramList.size() > 0) {
                    msg.what = 1;
                    loadListHandler.sendMessage(msg);
                } else {
                    msg.what = 2;
                    loadListHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Highlights cell picIndex with week_2 and white text, labeling it today when it equals
     * dayIndex; a picIndex outside 1 to 7, such as 0 when setWeek matched no day, leaves every
     * cell unchanged.
     */
    void setWeekBitmap(int picIndex, int dayIndex) {
        switch (picIndex) {
            case 1:
                if (picIndex == dayIndex) {
                    mTVWeek1.setText("今天");
                } else {
                    mTVWeek1.setText("一");
                }
                mTVWeek1.setTextColor(getResources().getColor(R.color.white));
                mRLWeek1.setBackgroundResource(R.drawable.week_2);
                break;
            case 2:
                if (picIndex == dayIndex) {
                    mTVWeek2.setText("今天");
                } else {
                    mTVWeek2.setText("二");
                }
                mTVWeek2.setTextColor(getResources().getColor(R.color.white));
                mRLWeek2.setBackgroundResource(R.drawable.week_2);
                break;
            case 3:
                if (picIndex == dayIndex) {
                    mTVWeek3.setText("今天");
                } else {
                    mTVWeek3.setText("三");
                }
                mTVWeek3.setTextColor(getResources().getColor(R.color.white));
                mRLWeek3.setBackgroundResource(R.drawable.week_2);
                break;
            case 4:
                if (picIndex == dayIndex) {
                    mTVWeek4.setText("今天");
                } else {
                    mTVWeek4.setText("四");
                }
                mTVWeek4.setTextColor(getResources().getColor(R.color.white));
                mRLWeek4.setBackgroundResource(R.drawable.week_2);
                break;
            case 5:
                if (picIndex == dayIndex) {
                    mTVWeek5.setText("今天");
                } else {
                    mTVWeek5.setText("五");
                }
                mTVWeek5.setTextColor(getResources().getColor(R.color.white));
                mRLWeek5.setBackgroundResource(R.drawable.week_2);
                break;
            case 6:
                if (picIndex == dayIndex) {
                    mTVWeek6.setText("今天");
                } else {
                    mTVWeek6.setText("六");
                }
                mTVWeek6.setTextColor(getResources().getColor(R.color.white));
                mRLWeek6.setBackgroundResource(R.drawable.week_2);
                break;
            case 7:
                if (picIndex == dayIndex) {
                    mTVWeek7.setText("今天");
                } else {
                    mTVWeek7.setText("日");
                }
                mTVWeek7.setTextColor(getResources().getColor(R.color.white));
                mRLWeek7.setBackgroundResource(R.drawable.week_2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the slide animation applies to leaving this screen.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * @description 节目列表点击事件，点击当天正在播放的节目时开始播放
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Only the row that the adapter reports through getmPosition reacts, and only while curDay
         * is true, meaning the shown list is today's.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

            if (position == listAdapter.getmPosition()) {

                if (curDay == true) {


                    // Devices whose architecture string is null or contains "5te" get a dialog and
                    // no playback.
                    if (CpuInfo.getArchitechture() == null || CpuInfo.getArchitechture().toLowerCase().contains("5te")) {
                        new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("暂时无法支持您的设备").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        return;
                    }

                    // Taps are ignored while loadListData is still running.
                    if (!IsLoading) {

                            try {
                                channel = new Channel();
                                channel.setId(channel_id);
                                channel.setName(channel_name);
                                Image image = new Image();
                                image.setUrl(image_url);
                                channel.setImage(image);
                                // The channel is recorded as a recent play before its link is
                                // resolved, even if the link later fails to load.
                                mApp.processRecentPlay(channel);
                                // A link already in the app's link map starts the player at once;
                                // otherwise ChannelLinkDownloader fetches it first.
                                final LiveLink mLiveLink = (LiveLink) mApp.getmLinkMap().get(channel_id);
                                if (mLiveLink != null) {
                                    try {

                                        Intent intent = new Intent(mContext, PlayerActivity.class);

                                        // Reset to 0 so the player starts from the first link,
                                        // whose id, quality and source are passed as extras.
                                        mApp.setmCurLinkLocation(0);

                                        intent.putExtra("title", channel_name);
                                        intent.putExtra("file_type", 1);
                                        intent.putExtra("channeI_id", channel_id);
                                        intent.putExtra("image_url", image_url);
                                        intent.putExtra("live_url_id", ((LinkDetail) mLiveLink.getLinkList().get(0)).getId());
                                        intent.putExtra("quality", ((LinkDetail) mLiveLink.getLinkList().get(0)).getQuality());
                                        intent.putExtra("source", ((LinkDetail) mLiveLink.getLinkList().get(0)).getSource());
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // On success with a link list the player opens the same way; a
                                    // null result, a null list or loadFailed sends
                                    // LOAD_LIVELINK_FAILED to mHandler.
                                    ChannelLinkDownloader.getInstance().linkDownloader(channel_id, new ChannelLinkDownloader.OnLoaded() {

                                        @Override
                                        public void loadSuccessed(LiveLink mLiveLink1) {
                                            if (mLiveLink1 != null && mLiveLink1.getLinkList() != null) {
                                                Intent intent = new Intent(mContext, PlayerActivity.class);
                                                mApp.setmCurLinkLocation(0);
                                                intent.putExtra("title", channel_name);
                                                intent.putExtra("file_type", 1);
                                                intent.putExtra("channeI_id", channel_id);
                                                intent.putExtra("image_url", image_url);
                                                intent.putExtra("live_url_id", ((LinkDetail) mLiveLink1.getLinkList().get(0)).getId());
                                                intent.putExtra("quality", ((LinkDetail) mLiveLink1.getLinkList().get(0)).getQuality());
                                                intent.putExtra("source", ((LinkDetail) mLiveLink1.getLinkList().get(0)).getSource());
                                                startActivity(intent);
                                            } else {
                                                // Sending the message to mHandler shows the toast on
                                                // the main thread, whatever thread the downloader
                                                // calls back on.
                                                Message msg = new Message();
                                                msg.what = LOAD_LIVELINK_FAILED;
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void loadFailed() {
                                            Message msg = new Message();
                                            msg.what = LOAD_LIVELINK_FAILED;
                                            mHandler.sendMessage(msg);
                                        }
                                    }, mApp);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                    }
                }
            }
        }

    }

    /**
     * Starts true so the list loaded on entry, which is today's, allows playback before any
     * weekday tap.
     */
    private boolean curDay = true;


    /**
     * Unregisters the receiver from onCreate, interrupts the refresh thread so its sleep loop
     * ends, and drops any queued refresh messages so none reach the adapter after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        refreshHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Main-thread handler for download failures; codes other than LOAD_LIVELINK_FAILED are
     * ignored.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_LIVELINK_FAILED:
                    Toast.makeText(mContext, "加载播放地址失败，请稍后再试", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * Current favorite state; flipped by each tap on the favorite area.
     */
    private boolean mFavorStatus = false;
    /**
     * Favorite state when the screen opened, set in setUI and never changed afterwards.
     */
    private boolean mFavorInitStatus = false;
    /**
     * Weekday number, 1 to 7, of the list being shown; 0 until setWeek recognizes today.
     */
    private int weekIndex = 0;

    /**
     * List shown for the selected day; null until the first load, which is also what makes
     * onResume start loadListData.
     */
    List<Program> mProgramList = null;

    /**
     * Date from getNewDate(1, false), set by loadListData; used to fetch tvLiveListDatasNext and,
     * in loadListHandler, to recognize rows of that date.
     */
    String newDate = "";
    boolean isLive = true;
    /**
     * Today's date after setWeek, then the date of each tapped weekday.
     */
    String theDate = "";

    /**
     * BaseActivity hook left empty: this screen does nothing when the app returns to the
     * foreground.
     */
    @Override
    protected void applicationDidEnterForeground() {

    }

    /**
     * BaseActivity hook left empty: this screen does nothing when the app goes to the background.
     */
    @Override
    protected void applicationDidEnterBackground() {

    }
}
