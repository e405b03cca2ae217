/*
 * Shows one TV channel's program schedule for the week, lets the user switch weekdays, mark the
 * channel as a favorite, and start live playback. onCreate wires the views, reads the channel from
 * the launching intent in setUI and highlights today in setWeek. onResume then runs loadListData
 * on a worker thread: it reads a serialized per-channel cache or fetches the schedule over HTTP,
 * groups it by play date in aWeekProgramMap, and posts to loadListHandler, which binds the list
 * and scrolls to the airing program. Weekday taps rerun the lookup through loadRunnable. Play
 * requests resolve links from the shared link map or LoadLinkLink, then either start VideoBuffer
 * directly or open the link popup. A refresh thread redraws the list every five minutes until
 * onDestroy interrupts it.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.adapter.LinkAdapter;
import com.elritia.mobiletv.adapter.LiveProgramAdapter;
import com.elritia.mobiletv.common.AsyncBitmapLoader;
import com.elritia.mobiletv.common.AsyncBitmapLoader.ImageCallBack;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.CpuInfo;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.DownloadUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.ScreenAdapter;
import com.elritia.mobiletv.common.SerializeUtil;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.entity.LinkCompator;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the play button, the favorite toggle and the seven
 * weekday buttons, so all of them go through onClick.
 */
public class ProgramListActivity extends Activity implements OnClickListener {

    private Context mContext;
    private GloabApplication mApp;
    private ImageView enTopButton;
    private RelativeLayout enTopLayout;
    private RelativeLayout backLayout;
    private LinearLayout mWeekLinearLayout01;
    private LinearLayout mWeekLinearLayout02;
    private LinearLayout mWeekLinearLayout03;
    private LinearLayout mWeekLinearLayout04;
    private LinearLayout mWeekLinearLayout05;
    private LinearLayout mWeekLinearLayout06;
    private LinearLayout mWeekLinearLayout07;
    private TextView mTvNameTextView;
    private View mPopupView;
    private PopupWindow mPopupWindow;
    private ListView mLinkListView;
    private List<LinkDetail> linkDetails;
    private LinkAdapter mLinkAdapter;
    private ConnChangeReceiver mReceiver;
    private View Loading = null;
    /**
     * Today's weekday as 1 (Monday) to 7 (Sunday), set once by setWeek; it stays 0 if the weekday
     * name matches none of the cases.
     */
    private int curWeekday;
    /**
     * True while loadListData runs; the play button and list rows ignore play requests while it is
     * set.
     */
    private boolean IsLoading = false;
    /**
     * Parsed from the "index" extra and passed on to LiveProgramAdapter unchanged.
     */
    int index = 0;
    String indexString = "";
    LiveProgramAdapter listAdapter = null;
    /**
     * The weekday tab currently shown, 1 to 7; loadRunnable and the adapter read it, and
     * setWeekBitmap restores its highlight.
     */
    private int weekIndex = 0;
    private String weekCurrent;
    List<Program> mProgramList = null;
    List<Program> tvLiveListDatasNext = null;
    /**
     * Programs grouped by their play date string, built once per load and reused by every weekday
     * tap without refetching.
     */
    Map<String, List<Program>> aWeekProgramMap = null;
    boolean isFromUrl = false;
    /**
     * Date string chosen by the last weekday tap; loadRunnable uses it as the key into
     * aWeekProgramMap.
     */
    String dateString = "";
    String theDate = "";
    String currentDate = "";
    String newDate = "";
    boolean isLive = true;
    /**
     * Current favorite state of the channel, flipped on each tap of the favorite control.
     */
    private boolean mFavorStatus = false;
    /**
     * Favorite state when the screen opened; it is compared with mFavorStatus to tell the
     * application whether anything changed.
     */
    private boolean mFavorInitStatus = false;
    private Intent intent;
    Bundle bundle;
    ImageView tvIcon;
    TextView mTVNameView;
    String tvName;
    String mChannelID;
    String imgUrl;
    ImageView mPlayBtn;
    GetWeekDate gDate;
    ListView tvListView;
    ImageView tvListXq1Button;
    ImageView tvListXq2Button;
    ImageView tvListXq3Button;
    ImageView tvListXq4Button;
    ImageView tvListXq5Button;
    ImageView tvListXq6Button;
    ImageView tvListXq7Button;
    /**
     * Weekday button that holds the selected highlight; onClick uses it to reset that button
     * before handling any tap.
     */
    private int lastClickIndex;
    /**
     * Static list position used by refreshHandler for scrolling; this class only reads it.
     */
    public static int playingPostion = 0;
    /**
     * Written on the loader thread and read on the main thread in onDestroy, hence volatile.
     */
    private volatile Thread mRefreshThread;

    /**
     * Order matters: findView must run before setUI, because setUI writes into tvIcon,
     * mTVNameView, enTopButton and the weekday buttons. initPopupWindow runs last and sizes the
     * popup from FullScreen.mHeight.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.play_list);
        // Listens for connectivity changes for as long as the activity exists; onDestroy
        // unregisters the receiver.
        IntentFilter itf = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new ConnChangeReceiver(this);
        registerReceiver(mReceiver, itf);
        mContext = this;
        mApp = (GloabApplication) ((Activity) mContext).getApplication();
        // ScreenAdapter.resetSize runs on its own thread, concurrently with the view setup below.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ScreenAdapter.resetSize(ProgramListActivity.this);
            }
        }).start();

        findView();
        ScreenAdapter.setSize(this);
        setUI();
        initPopupWindow();
    }

    /**
     * Requires intent extras, and "index" must be a numeric string, otherwise Integer.parseInt
     * throws. Without a non-empty "uuid", no favorite check, weekday sizing or setWeek happens,
     * and onResume never loads a schedule.
     */
    private void setUI() {
        intent = this.getIntent();
        bundle = intent.getExtras();
        imgUrl = bundle.getString("imgUrl");
        tvName = bundle.getString("tvName");
        mChannelID = bundle.getString("uuid");
        index = Integer.parseInt(bundle.getString("index"));
        // The channel icon loads asynchronously and is cached under TV_LIVE_ICON_PATH; the
        // callback sets the bitmap once it arrives.
        AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
        asyncBitmapLoader.loadBitmap(tvIcon, imgUrl,
                Constant.TV_LIVE_ICON_PATH, new ImageCallBack() {

                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        tvIcon.setImageBitmap(bitmap);
                    }
                });
        if (tvName != null && !"".equals(tvName)) {
            mTVNameView.setText(tvName);
        }
        if (mChannelID != null && !"".equals(mChannelID)) {
            // Linear scan of the application's favorite IDs. A match sets both flags, so toggling
            // twice later reports no change.
            for (String favorID : mApp.getmFavorChannelList()) {
                if (favorID.equals(mChannelID)) {
                    mFavorStatus = true;
                    mFavorInitStatus = true;
                    enTopButton.setImageResource(R.drawable.entop_2);
                    break;
                }
            }
            new FullScreen(ProgramListActivity.this);
            mWeekLinearLayout01 = (LinearLayout) findViewById(R.id.wk_01);
            mWeekLinearLayout02 = (LinearLayout) findViewById(R.id.wk_02);
            mWeekLinearLayout03 = (LinearLayout) findViewById(R.id.wk_03);
            mWeekLinearLayout04 = (LinearLayout) findViewById(R.id.wk_04);
            mWeekLinearLayout05 = (LinearLayout) findViewById(R.id.wk_05);
            mWeekLinearLayout06 = (LinearLayout) findViewById(R.id.wk_06);
            mWeekLinearLayout07 = (LinearLayout) findViewById(R.id.wk_07);
            // Each weekday cell is a square one seventh of FullScreen.mHeight on a side; for
            // example, a height of 1120 gives 160 by 160 pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    FullScreen.mHeight / 7, FullScreen.mHeight / 7);
            mWeekLinearLayout01.setLayoutParams(lp);
            mWeekLinearLayout02.setLayoutParams(lp);
            mWeekLinearLayout03.setLayoutParams(lp);
            mWeekLinearLayout04.setLayoutParams(lp);
            mWeekLinearLayout05.setLayoutParams(lp);
            mWeekLinearLayout06.setLayoutParams(lp);
            mWeekLinearLayout07.setLayoutParams(lp);
            setWeek();
        }
    }

    /**
     * Maps the current weekday name, in English or Chinese, to 1..7 and gives that day's button
     * the week_10 background. curWeekday, lastClickIndex and weekIndex all start equal, and
     * theDate and currentDate both hold today's date string. If no name matches, nothing is
     * highlighted and the three indexes stay 0.
     */
    private void setWeek() {
        gDate = new GetWeekDate();
        weekCurrent = gDate.getWeek();
        theDate = gDate.getCurrentDate();
        currentDate = theDate;
        DebugUtil.debug("W.TV", " weekCurrent" + weekCurrent + " theDate:"
                + theDate + " currDate:" + currentDate);
        if (weekCurrent.equals("Monday") || weekCurrent.equals("星期一")) {
            curWeekday = 1;
            lastClickIndex = 1;
            tvListXq1Button.setBackgroundResource(R.drawable.week_10);
            weekIndex = 1;
        } else if (weekCurrent.equals("Tuesday") || weekCurrent.equals("星期二")) {
            curWeekday = 2;
            lastClickIndex = 2;
            tvListXq2Button.setBackgroundResource(R.drawable.week_10);
            weekIndex = 2;
        } else if (weekCurrent.equals("Wednesday") || weekCurrent.equals("星期三")) {
            tvListXq3Button.setBackgroundResource(R.drawable.week_10);
            curWeekday = 3;
            lastClickIndex = 3;
            weekIndex = 3;
        } else if (weekCurrent.equals("Thursday") || weekCurrent.equals("星期四")) {
            tvListXq4Button.setBackgroundResource(R.drawable.week_10);
            curWeekday = 4;
            lastClickIndex = 4;
            weekIndex = 4;
        } else if (weekCurrent.equals("Friday") || weekCurrent.equals("星期五")) {
            tvListXq5Button.setBackgroundResource(R.drawable.week_10);
            curWeekday = 5;
            lastClickIndex = 5;
            weekIndex = 5;
        } else if (weekCurrent.equals("Saturday") || weekCurrent.equals("星期六")) {
            tvListXq6Button.setBackgroundResource(R.drawable.week_10);
            curWeekday = 6;
            lastClickIndex = 6;
            weekIndex = 6;
        } else if (weekCurrent.equals("Sunday") || weekCurrent.equals("星期日")) {
            tvListXq7Button.setBackgroundResource(R.drawable.week_10);
            weekIndex = 7;
            curWeekday = 7;
            lastClickIndex = 7;
        }
    }

    /**
     * 加载列表
     */
    Runnable loadListData = new Runnable() {

        // Runs on a worker thread started by onResume. It picks a cache or network source, builds
        // aWeekProgramMap, then posts what=1 (today has programs) or what=2 (nothing to show) to
        // loadListHandler.
        @Override
        public void run() {
            List<Program> programList = null;
            SerializeUtil<List<Program>> s = new SerializeUtil<List<Program>>();
            boolean isProgramValid = false;
            boolean isReadProgramLive = false;
            // The cache is consulted only when external storage is present; otherwise the schedule
            // is always fetched.
            if (Util.getInstance().hasSDCard()) {
                File f = new File(Constant.TV_LIVE_PROGRAM);
                // Creates the cache directory up front so later reads and writes under it have a
                // parent.
                if (!f.exists()) {
                    f.mkdirs();
                }
                String path = Constant.TV_LIVE_PROGRAM + mChannelID;
                programList = s.readObject(path);
                if (programList != null) {
                    // the cache is still usable if it reaches today or later
                    String currDate = gDate.getCurrDate();
                    for (Program p : programList) {
                        // A plain string comparison, which orders dates correctly only when all
                        // play dates share one fixed, zero-padded format.
                        if (p.getPlayDate().compareTo(currDate) >= 0) {
                            isProgramValid = true;
                            break;
                        }
                    }
                } else {
                    isReadProgramLive = true;
                }
            } else {
                isReadProgramLive = true;
            }
            DebugUtil.debug("isProgramValid----->" + isProgramValid);
            // Fetches when there is no SD card, no cache file, or a cache whose programs are all
            // dated before today.
            if (isReadProgramLive || !isProgramValid) {
                programList = null;
                int i = 0;
                // At most three attempts; the loop stops at the first non-null parse, so a channel
                // with no data costs three requests.
                while (i < 3 && programList == null) {
                    // The template's ":device" placeholder becomes "1" and ":channel_id" becomes
                    // this channel's ID.
                    String proHttpString = "http://video.example/p/tv/plays/:channel_id/:device.json".replace(
                            ":device", "1")
                            .replace(":channel_id", mChannelID);
                    programList = JSONUtils.parseProgram(proHttpString);
                    i++;
                }
                // A successful fetch overwrites the per-channel cache file so the next open can
                // skip the network.
                if (programList != null) {
                    File f = new File(Constant.TV_LIVE_PROGRAM);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    String path = Constant.TV_LIVE_PROGRAM + mChannelID;
                    s.writeObject(programList, path);
                }
            }
            // Groups programs by play date and keeps their original order within each day. For
            // example, programs dated A, A, B give {A: [p1, p2], B: [p3]}.
            if (programList != null && programList.size() > 0) {
                aWeekProgramMap = new HashMap<String, List<Program>>();
                for (Program data : programList) {
                    if (aWeekProgramMap.containsKey(data.getPlayDate())) {
                        aWeekProgramMap.get(data.getPlayDate()).add(data);
                    } else {
                        List<Program> playList = new ArrayList<Program>();
                        playList.add(data);
                        aWeekProgramMap.put(data.getPlayDate(), playList);
                    }
                }
            }
            Message message = new Message();
            if (aWeekProgramMap != null && aWeekProgramMap.size() > 0) {
                // weekIndex is compared with the number of distinct dates. For example, weekIndex
                // 5 with only three dates in the map falls through to what=2.
                if (weekIndex <= aWeekProgramMap.size()) {
                    if (gDate.getCurrentDate() != null) {
                        // Today's list feeds the main adapter; the next day's list, from
                        // getNewDate(1, false), is passed along as tvLiveListDatasNext.
                        mProgramList = aWeekProgramMap.get(gDate
                                .getCurrentDate());
                        newDate = gDate.getNewDate(1, false);
                        tvLiveListDatasNext = aWeekProgramMap.get(newDate);
                    }
                    // The five-minute refresh thread starts only on this path, once per successful
                    // initial load.
                    if (mProgramList != null && mProgramList.size() > 0) {
                        message.what = 1;
                        loadListHandler.sendMessage(message);
                        // 开子线程刷新列表
                        mRefreshThread = new Thread(refreshList);
                        mRefreshThread.start();
                    } else {
                        message.what = 2;
                        loadListHandler.sendMessage(message);
                    }
                } else {
                    message.what = 2;
                    loadListHandler.sendMessage(message);
                }
            } else {
                message.what = 2;
                loadListHandler.sendMessage(message);
            }
        }
    };
    /**
     * Created on the main thread, so both cases touch views safely. what=1 binds the list and
     * scrolls to the program airing now; what=2 binds whatever mProgramList holds, possibly null,
     * and shows a short toast.
     */
    Handler loadListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                listAdapter = new LiveProgramAdapter(mContext, mProgramList,
                        tvLiveListDatasNext, tvName, index, weekIndex,
                        mChannelID);
                tvListView.setAdapter(listAdapter);
                // Start times have their last ":" part cut before comparison with ctime. For
                // example, "20:30:00" becomes "20:30". With ctime "20:45" and the next start
                // "21:00:00", "20:45" > "20:30" and "20:45" < "21:00:00", so that row is selected.
                // The loop does not stop at a match, so a later match replaces an earlier
                // selection.
                String ctime = gDate.getCurrentTime();
                for (int i = 0; i < mProgramList.size(); i++) {
                    if (mProgramList.get(i).getPlayDate()
                            .equals(gDate.getCurrentDate())) {
                        if (i + 1 < mProgramList.size()) {
                            String time = mProgramList.get(i).getPlayTime();
                            time = time.substring(0, time.lastIndexOf(":"));
                            String timeNext = mProgramList.get(i + 1)
                                    .getPlayTime();
                            if (ctime.compareTo(time) == 0) {
                                tvListView.setSelection(i);
                                // Records that a matching row was found; rows dated the next day
                                // then no longer force a scroll to the end. onResume clears the
                                // flag.
                                Constant.isExit = true;
                            } else if (ctime.compareTo(time) > 0
                                    && ctime.compareTo(timeNext) < 0) {
                                tvListView.setSelection(i);
                                Constant.isExit = true;
                            }
                        }
                        // 当前列表最后一条
                        if ((i + 1) == mProgramList.size()) {
                            String time = mProgramList.get(i).getPlayTime();
                            time = time.substring(0, time.lastIndexOf(":"));
                            if (ctime.compareTo(time) == 0) {
                                tvListView.setSelection(i);
                                Constant.isExit = true;
                            } else if (ctime.compareTo(time) > 0) {

                                tvListView.setSelection(i);
                                Constant.isExit = true;
                            }
                        }
                    } else if (mProgramList.get(i).getPlayDate().equals(newDate)) {
                        // Scrolls to the end only when no program of today matched the current
                        // time.
                        if (!Constant.isExit) {
                            tvListView.setSelection(mProgramList.size() - 1);
                        }
                    }
                }
                if (Loading != null) {
                    Loading.setVisibility(View.GONE);
                }
                // Clearing the flag re-enables play requests from the button and list rows.
                IsLoading = false;
            } else if (msg.what == 2) {
                if (Loading != null) {
                    Loading.setVisibility(View.GONE);
                }
                // The adapter is rebuilt even with no data so the list shows the empty day instead
                // of the previous one.
                listAdapter = new LiveProgramAdapter(mContext, mProgramList,
                        tvLiveListDatasNext, tvName, index, weekIndex,
                        mChannelID);
                tvListView.setAdapter(listAdapter);
                IsLoading = false;
                Toast.makeText(mContext, "暂无节目单", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Sleeps 300000 ms (five minutes) between redraw requests. An interrupt during the sleep
     * throws, the catch breaks the loop and the thread ends; onDestroy stops it this way.
     */
    Runnable refreshList = new Runnable() {
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000 * 60 * 5);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                refreshHandler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Redraws the list so the adapter can recompute the airing row, then scrolls to
     * playingPostion.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listAdapter.notifyDataSetChanged();
            tvListView.setSelection(playingPostion);
        }
    };

    /**
     * Looks up every view and attaches listeners; the weekday buttons, play button and favorite
     * layout all route to onClick.
     */
    private void findView() {
        tvIcon = (ImageView) findViewById(R.id.tv_icon);
        mTVNameView = (TextView) findViewById(R.id.tv_name);
        mPlayBtn = (ImageView) findViewById(R.id.btn_play);
        mPlayBtn.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgramListActivity.this.onBackPressed();
            }
        });
        tvListXq1Button = (ImageView) findViewById(R.id.live_list_week_xq1_imageButton);
        tvListXq2Button = (ImageView) findViewById(R.id.live_list_week_xq2_imageButton);
        tvListXq3Button = (ImageView) findViewById(R.id.live_list_week_xq3_imageButton);
        tvListXq4Button = (ImageView) findViewById(R.id.live_list_week_xq4_imageButton);
        tvListXq5Button = (ImageView) findViewById(R.id.live_list_week_xq5_imageButton);
        tvListXq6Button = (ImageView) findViewById(R.id.live_list_week_xq6_imageButton);
        tvListXq7Button = (ImageView) findViewById(R.id.live_list_week_xq7_imageButton);

        tvListXq1Button.setOnClickListener(this);
        tvListXq2Button.setOnClickListener(this);
        tvListXq3Button.setOnClickListener(this);
        tvListXq4Button.setOnClickListener(this);
        tvListXq5Button.setOnClickListener(this);
        tvListXq6Button.setOnClickListener(this);
        tvListXq7Button.setOnClickListener(this);

        tvListView = (ListView) findViewById(R.id.live_tv_list_listView);
        tvListView.setOnItemClickListener(new ItemClickListener());
        // The loading overlay; both loadListHandler outcomes hide it.
        Loading = (FrameLayout) this
                .findViewById(R.id.loading_frameLayout);
        enTopLayout = (RelativeLayout) findViewById(R.id.rl_entop);
        enTopLayout.setOnClickListener(this);
        enTopButton = (ImageView) findViewById(R.id.btn_entop);
    }

    /**
     * Acts only on the row the adapter reports through getmPosition, and only while today's tab is
     * shown (curDay). Other rows and other days ignore taps.
     */
    class ItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (position != listAdapter.getmPosition() || !curDay) {
                return;
            }
            // Devices whose CPU architecture is unknown or contains "5te" get an informational
            // dialog instead of playback.
            if (CpuInfo.getArchitechture() == null
                    || CpuInfo.getArchitechture().toLowerCase().contains("5te")) {
                new AlertDialog.Builder(mContext).setTitle("温馨提示")
                        .setMessage("暂时无法支持您的设备")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
                return;
            }
            if (!IsLoading) {
                try {
                    // Links are cached per channel in the application object, so links resolved
                    // once are reused without another lookup.
                    if (mApp.getmLinkMap().get(mChannelID) != null) {
                        linkDetails.clear();
                        linkDetails.addAll(mApp.getmLinkMap().get(mChannelID)
                                .getLinkList());
                        Collections.sort(linkDetails, new LinkCompator());
                        // A single link starts VideoBuffer directly with its URL, quality and
                        // source. Several links fill the popup adapter and ask mHandler (what=0)
                        // to show it.
                        if (linkDetails.size() == 1) {
                            try {
                                MobclickAgent.onEvent(mContext, "viewlive",
                                        tvName);
                                Intent intent = new Intent();
                                intent.putExtra("liveLink", linkDetails.get(0)
                                        .getUrl());
                                intent.putExtra("quality", linkDetails.get(0)
                                        .getQuality());
                                intent.putExtra("tvId", mChannelID);
                                intent.putExtra("tvName", tvName);
                                intent.putExtra("source", linkDetails.get(0)
                                        .getSource());
                                intent.setClass(mContext, VideoBuffer.class);
                                startActivity(intent);
                                mPopupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Collections.sort(linkDetails, new LinkCompator());
                            mLinkAdapter.setLinkDetails(linkDetails);
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // No cached links for this channel: LoadLinkLink resolves them off the
                        // main thread and continues the same branching.
                        new LoadLinkLink().execute(mChannelID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * doInBackground first asks the local database through LiveListService and falls back to the
     * HTTP link list when that gives null or an empty list. onPostExecute runs on the main thread
     * and stores a non-null result in the shared link map, so later taps skip the lookup.
     */
    class LoadLinkLink extends AsyncTask<String, Void, LiveLink> {

        @Override
        protected LiveLink doInBackground(String... params) {
            LiveLink mLiveLink = LiveListService.getInstance(mContext)
                    .getLiveLink(params[0]);
            if (mLiveLink == null || mLiveLink.getLinkList().size() <= 0) {
                String urlString = "http://video.example/p/tv/liveurls/:channel_id/:device.json".replace(":device",
                        "1").replace(":channel_id", params[0]);
                mLiveLink = JSONUtils.parseLiveLink(urlString);
            }
            return mLiveLink;
        }

        @Override
        protected void onPostExecute(LiveLink result) {
            super.onPostExecute(result);
            if (result != null) {
                mApp.getmLinkMap().put(mChannelID, result);
                linkDetails.clear();
                linkDetails.addAll(mApp.getmLinkMap().get(mChannelID)
                        .getLinkList());
                // Same choice as for cached links: one link plays at once, several go to the
                // sorted popup list, and a null result triggers the failure toast through mHandler
                // what=1.
                if (linkDetails.size() == 1) {
                    try {
                        MobclickAgent.onEvent(mContext, "viewlive", tvName);
                        Intent intent = new Intent();
                        intent.putExtra("liveLink", linkDetails.get(0).getUrl());
                        intent.putExtra("quality", linkDetails.get(0)
                                .getQuality());
                        intent.putExtra("source", linkDetails.get(0)
                                .getSource());
                        intent.putExtra("tvId", mChannelID);
                        intent.putExtra("tvName", tvName);
                        intent.setClass(mContext, VideoBuffer.class);
                        startActivity(intent);
                        mPopupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Collections.sort(linkDetails, new LinkCompator());
                    mLinkAdapter.setLinkDetails(linkDetails);
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on a new thread for each weekday tap and reads the already built map only. If the map
     * is null or empty it posts nothing, so the list keeps what it showed before.
     */
    Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            if (aWeekProgramMap != null && aWeekProgramMap.size() > 0) {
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
     * First restores the previously highlighted weekday button to its plain look (week_00 if it is
     * today, otherwise its own week_0N). The tapped control is then handled, and non-weekday taps
     * call setWeekBitmap to put the selection highlight back.
     */
    @Override
    public void onClick(View v) {
        if (lastClickIndex == 1) {
            if (curWeekday == 1) {
                tvListXq1Button.setBackgroundResource(R.drawable.week_00);
            } else {
                tvListXq1Button.setBackgroundResource(R.drawable.week_01);
            }
        } else if (lastClickIndex == 2) {
            if (curWeekday == 2) {
                tvListXq2Button.setBackgroundResource(R.drawable.week_00);
            } else {
                tvListXq2Button.setBackgroundResource(R.drawable.week_02);
            }
        } else if (lastClickIndex == 3) {
            if (curWeekday == 3) {
                tvListXq3Button.setBackgroundResource(R.drawable.week_00);
            } else {
                tvListXq3Button.setBackgroundResource(R.drawable.week_03);
            }
        } else if (lastClickIndex == 4) {
            if (curWeekday == 4) {
                tvListXq4Button.setBackgroundResource(R.drawable.week_00);
            } else {
                tvListXq4Button.setBackgroundResource(R.drawable.week_04);
            }
        } else if (lastClickIndex == 5) {
            if (curWeekday == 5) {
                tvListXq5Button.setBackgroundResource(R.drawable.week_00);
            } else {
                tvListXq5Button.setBackgroundResource(R.drawable.week_05);
            }
        } else if (lastClickIndex == 6) {
            if (curWeekday == 6) {
                tvListXq6Button.setBackgroundResource(R.drawable.week_00);
            } else {
                tvListXq6Button.setBackgroundResource(R.drawable.week_06);
            }
        } else if (lastClickIndex == 7) {
            if (curWeekday == 7) {
                tvListXq7Button.setBackgroundResource(R.drawable.week_00);
            } else {
                tvListXq7Button.setBackgroundResource(R.drawable.week_07);
            }
        }
        switch (v.getId()) {
            case R.id.rl_entop:
                // setFavorChange is true only when the state differs from the one at open. For
                // example, if the screen opened as a favorite, one tap gives false, which differs,
                // so the change is true; a second tap returns to true, equal to the initial state,
                // so it is false.
                mFavorStatus = !mFavorStatus;
                if (mFavorInitStatus == mFavorStatus) {
                    mApp.setFavorChange(false);
                } else {
                    mApp.setFavorChange(true);
                }
                // The favorite is persisted in the database through LiveListService and mirrored
                // in the application's in-memory favorite list.
                if (mFavorStatus) {
                    LiveListService.getInstance(mContext).insertTopTV(
                            mChannelID);
                    mApp.addFavorChannel(mChannelID);
                    enTopButton.setImageResource(R.drawable.entop_2);
                    Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT)
                            .show();
                    MobclickAgent.onEvent(mContext, "favorLive", tvName);
                } else {
                    LiveListService.getInstance(mContext).deleteTopTV(
                            mChannelID);
                    mApp.removeFavorChannel(mChannelID);
                    enTopButton.setImageResource(R.drawable.entop_1);
                    Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT)
                            .show();
                }
                setWeekBitmap(weekIndex, curWeekday);
                break;
            case R.id.btn_play:
                if (CpuInfo.getArchitechture() == null
                        || CpuInfo.getArchitechture().toLowerCase()
                                .contains("5te")) {
                    new AlertDialog.Builder(this).setTitle("温馨提示")
                            .setMessage("暂时无法支持您的设备")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
                    setWeekBitmap(weekIndex, curWeekday);
                    break;
                }
                // Play requests are ignored while the schedule is still loading.
                if (IsLoading) {
                    break;
                }
                try {
                    // Same link handling as a list row tap, except that a single link here is not
                    // sorted, which makes no difference for one element.
                    if (mApp.getmLinkMap().get(mChannelID) != null) {
                        linkDetails.clear();
                        linkDetails.addAll(mApp.getmLinkMap()
                                .get(mChannelID).getLinkList());
                        if (linkDetails.size() == 1) {
                            try {
                                MobclickAgent.onEvent(mContext, "viewlive",
                                        tvName);
                                Intent intent = new Intent();
                                intent.putExtra("liveLink", linkDetails
                                        .get(0).getUrl());
                                intent.putExtra("quality", linkDetails
                                        .get(0).getQuality());
                                intent.putExtra("source", linkDetails
                                        .get(0).getSource());
                                intent.putExtra("tvId", mChannelID);
                                intent.putExtra("tvName", tvName);
                                intent.setClass(mContext, VideoBuffer.class);
                                startActivity(intent);
                                mPopupWindow.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Collections.sort(linkDetails,
                                    new LinkCompator());
                            mLinkAdapter.setLinkDetails(linkDetails);
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        new LoadLinkLink().execute(mChannelID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setWeekBitmap(weekIndex, curWeekday);
                break;
            // Today's tab gets week_10 and any other day its selected image week_1N. dateString is
            // that weekday's date relative to now, as given by convertWeekByDate, and loadRunnable
            // then swaps the list to that date.
            case R.id.live_list_week_xq1_imageButton:
                if (curWeekday == 1) {
                    tvListXq1Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq1Button.setBackgroundResource(R.drawable.week_11);
                }
                lastClickIndex = 1;
                weekIndex = 1;
                // curDay compares today's day number from setWeek.
                curDay = (curWeekday == 1) ? true : false;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.live_list_week_xq2_imageButton:
                curDay = (curWeekday == 2) ? true : false;
                if (curWeekday == 2) {
                    tvListXq2Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq2Button.setBackgroundResource(R.drawable.week_12);
                }
                weekIndex = 2;
                lastClickIndex = 2;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.live_list_week_xq3_imageButton:
                curDay = (curWeekday == 3) ? true : false;
                if (curWeekday == 3) {
                    tvListXq3Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq3Button.setBackgroundResource(R.drawable.week_13);
                }
                weekIndex = 3;
                lastClickIndex = 3;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.live_list_week_xq4_imageButton:
                curDay = (curWeekday == 4) ? true : false;
                if (curWeekday == 4) {
                    tvListXq4Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq4Button.setBackgroundResource(R.drawable.week_14);
                }
                weekIndex = 4;
                lastClickIndex = 4;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.live_list_week_xq5_imageButton:
                curDay = (curWeekday == 5) ? true : false;
                if (curWeekday == 5) {
                    tvListXq5Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq5Button.setBackgroundResource(R.drawable.week_15);
                }
                weekIndex = 5;
                lastClickIndex = 5;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.live_list_week_xq6_imageButton:
                curDay = (curWeekday == 6) ? true : false;
                if (curWeekday == 6) {
                    tvListXq6Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq6Button.setBackgroundResource(R.drawable.week_16);
                }
                weekIndex = 6;
                lastClickIndex = 6;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
            case R.id.live_list_week_xq7_imageButton:
                curDay = (curWeekday == 7) ? true : false;
                if (curWeekday == 7) {
                    tvListXq7Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq7Button.setBackgroundResource(R.drawable.week_17);
                }
                weekIndex = 7;
                lastClickIndex = 7;
                dateString = gDate.convertWeekByDate(new Date(), weekIndex);
                theDate = dateString;
                new Thread(loadRunnable).start();
                break;
        }
    }

    /**
     * Starts true because today's tab is shown first; weekday taps set it to whether the tapped
     * day is today.
     */
    private boolean curDay = true;

    /**
     * Re-applies the selected background to the tab weekIndex, using week_10 when that tab is
     * today. The parameter shadows the field of the same name.
     */
    void setWeekBitmap(int weekIndex, int curWeekIndex) {
        switch (weekIndex) {
            case 1:
                if (weekIndex == curWeekIndex) {
                    tvListXq1Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq1Button.setBackgroundResource(R.drawable.week_11);
                }
                break;
            case 2:
                if (weekIndex == curWeekIndex) {
                    tvListXq2Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq2Button.setBackgroundResource(R.drawable.week_12);
                }
                break;
            case 3:
                if (weekIndex == curWeekIndex) {
                    tvListXq3Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq3Button.setBackgroundResource(R.drawable.week_13);
                }
                break;
            case 4:
                if (weekIndex == curWeekIndex) {
                    tvListXq4Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq4Button.setBackgroundResource(R.drawable.week_14);
                }
                break;
            case 5:
                if (weekIndex == curWeekIndex) {
                    tvListXq5Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq5Button.setBackgroundResource(R.drawable.week_15);
                }
                break;
            case 6:
                if (weekIndex == curWeekIndex) {
                    tvListXq6Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq6Button.setBackgroundResource(R.drawable.week_16);
                }
                break;
            case 7:
                if (weekIndex == curWeekIndex) {
                    tvListXq7Button.setBackgroundResource(R.drawable.week_10);
                } else {
                    tvListXq7Button.setBackgroundResource(R.drawable.week_17);
                }
                break;
        }

    }

    /**
     * what=0 shows the link popup centered over the program list and sets its title, unless it is
     * already showing. what=1 shows a long toast after a failed link lookup.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                        mPopupWindow.showAtLocation(tvListView, Gravity.CENTER,
                                0, 0);
                        mTvNameTextView.setText(tvName);
                    }
                    break;
                case 1:
                    Toast.makeText(mContext, "加载播放地址失败，请稍后再试",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Must run before any play request, because it creates linkDetails and mLinkAdapter. The list
     * object is shared with the adapter, and the click handlers change it in place with clear and
     * addAll before calling setLinkDetails.
     */
    private void initPopupWindow() {
        mPopupView = getLayoutInflater().inflate(R.layout.link_source_list,
                null);
        RelativeLayout popLayout = (RelativeLayout) mPopupView
                .findViewById(R.id.popwindow);
        // The popup panel is 85 percent of FullScreen.mHeight wide; for example, 1120 gives 952
        // pixels.
        Double width = FullScreen.mHeight * 0.85;
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width.intValue(), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        popLayout.setLayoutParams(params);
        mTvNameTextView = (TextView) mPopupView.findViewById(R.id.tv_name);
        ImageView closeBtn = (ImageView) mPopupView.findViewById(R.id.imv_close);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mLinkListView = (ListView) mPopupView.findViewById(R.id.link_listview);
        linkDetails = new ArrayList<LinkDetail>();
        mLinkAdapter = new LinkAdapter(linkDetails,
                ProgramListActivity.this, mLinkListView);
        mLinkListView.setAdapter(mLinkAdapter);
        mLinkListView.setOnItemClickListener(new LinkItemClickListener());
        mPopupWindow = new PopupWindow(mPopupView,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it; the window is also focusable and touchable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /**
     * position indexes linkDetails, which holds the same sorted order the popup adapter shows.
     */
    class LinkItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            try {
                MobclickAgent.onEvent(mContext, "viewlive", tvName);
                Intent i = new Intent();
                i.putExtra("liveLink", linkDetails.get(position).getUrl());
                i.putExtra("quality", linkDetails.get(position).getQuality());
                i.putExtra("tvId", mChannelID);
                i.putExtra("tvName", tvName);
                i.putExtra("source", linkDetails.get(position).getSource());
                i.setClass(mContext, VideoBuffer.class);
                startActivity(i);
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the analytics session for this screen while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    /**
     * Clears Constant.isExit so the next scroll pass in loadListHandler starts fresh. A load
     * starts only when mProgramList is null, so coming back from the player does not refetch,
     * while an earlier empty result is retried on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        Constant.isExit = false;
        DownloadUtil.isExit = true;
        if (mChannelID != null && !"".equals(mChannelID)) {
            isFromUrl = true;
            if (mProgramList == null) {
                IsLoading = true;
                new Thread(loadListData).start();
            }
        }
    }

    /**
     * Closes the screen with a left slide animation; the on-screen back layout calls this as well.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Unregisters the connectivity receiver and interrupts the refresh thread, which ends its
     * sleep loop. Removing pending refresh messages keeps refreshHandler from touching views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (mRefreshThread != null) {
            mRefreshThread.interrupt();
        }
        refreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Adds nothing beyond the platform's own stop handling.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
