/*
 * Shows the list of channels now on air and refreshes it every five minutes. The mydatarun
 * runnable fetches the list on a worker thread into the shared mDates field and then sends an
 * empty message. mydatahandle reacts to that message on the main thread, builds or updates the
 * adapter and hides the loading overlay. The overlay is added over the content in init(), which
 * also starts the first fetch and schedules updateHotLive. onBackPressed asks for confirmation
 * before ending the process.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.HotChannelAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.HotChannel;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 电视台频道正在热播
 */
@Deprecated
public class HotChannelActivity extends Activity {

    private HotChannelAdapter mHotChannelAdapter;

    private GloabApplication app;

    private ListView lv;

    private TextView mTv;

    /**
     * Written by the worker thread in mydatarun and read by mydatahandle on the main thread; it
     * stays null when all three fetch attempts return null.
     */
    private List<HotChannel> mDates;

    private ConnChangeReceiver receiver;

    private View mLoding = null;

    private Boolean isFirst = true;

    Handler Timerhandler = new Handler();

    /**
     * Shows the overlay, clears the adapter's views, starts a new fetch and re-posts itself 5 * 60
     * * 1000 = 300000 ms later, so it repeats every five minutes until onPause or onDestroy
     * removes it.
     */
    Runnable updateHotLive = new Runnable() {
        @Override
        public void run() {

            mLoding.setVisibility(View.VISIBLE);
            mHotChannelAdapter.clearView();
            DebugUtil.debug("重新加载热播频道列表数据");
            new Thread(mydatarun).start();
            HotChannelActivity.this.Timerhandler
                    .postDelayed(this, 5 * 60 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_play);

        // Registered here and unregistered in onDestroy, so the register and unregister calls stay
        // paired over the activity's life.
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        receiver = new ConnChangeReceiver(this);
        registerReceiver(receiver, intentFilter);

        app = (GloabApplication) getApplication();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        DebugUtil.debug("W.TV", "HotChannelActivity onResume");
        if (null != mHotChannelAdapter) {
            mHotChannelAdapter.setPlaying(false);
        }

        // A reload runs only after a fetch has begun (mydatarun clears isFirst) and only when its
        // result was a non-null empty list. A null result, which means all three attempts failed,
        // does not trigger it here.
        if (!isFirst && null != mDates && mDates.size() < 1) {
            mLoding.setVisibility(View.VISIBLE);
            new Thread(mydatarun).start();
        }
    }

    @Override
    protected void onPause() {
        DebugUtil.debug("W.TV", "HotChannelActivity onPause");
        super.onPause();
        MobclickAgent.onPause(this);
        Timerhandler.removeCallbacks(updateHotLive);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugUtil.debug("W.TV", "HotChannelActivity onDestroy");
        Timerhandler.removeCallbacks(updateHotLive);
        unregisterReceiver(receiver);
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added by addContentView at MATCH_PARENT, so it covers the
        // whole screen. The background alpha of 155 out of 255 makes it about 61% opaque black.
        mLoding = inflater.inflate(R.layout.loading, null);
        mLoding.setBackgroundColor(Color.argb(155, 0, 0, 0));
        this.addContentView(mLoding, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        lv = (ListView) findViewById(R.id.hot_listView);

        mTv = (TextView) findViewById(R.id.header_title);
        mTv.setText("正在热播");

        mLoding.setVisibility(View.VISIBLE);
        new Thread(mydatarun).start();

        // 定时五分钟更新一次数据
        Timerhandler.postDelayed(updateHotLive, 5 * 60 * 1000);
    }

    Runnable mydatarun = new Runnable() {
        @Override
        public void run() {

            isFirst = false;
            int i = 0;
            mDates = null;
            // Retries while the result is null, for at most three attempts. For example, two null
            // results followed by a list stop the loop with i = 3. The URL template becomes
            // "p2/tv/hot_playing/1.json" after the replace.
            while (i < 3 && (mDates == null)) {
                mDates = JSONUtils.parseHotChannels(
                        "p2/tv/hot_playing/:device.json".replace(":device", "1"), app);
                i++;
            }
            DebugUtil.debug("W.TV", "热播电视台：" + (mDates == null ? 0 : mDates.size()));
            // The message carries no payload because the handler reads mDates directly.
            Message msg = new Message();
            mydatahandle.sendMessage(msg);
        }
    };

    Handler mydatahandle = new Handler() {
        public void handleMessage(Message msg) {
            // The first result creates the adapter, wraps it in SwingBottomInAnimationAdapter for
            // the slide-in effect and attaches it to the list. Later results go through
            // setHotChannel on the existing adapter.
            if (mHotChannelAdapter == null) {
                mHotChannelAdapter = new HotChannelAdapter(
                        HotChannelActivity.this, mDates, lv);
                SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                        mHotChannelAdapter);
                swingBottomInAnimationAdapter.setAbsListView(lv);
                lv.setAdapter(swingBottomInAnimationAdapter);
            } else {
                mHotChannelAdapter.setHotChannel(mDates);
            }

            mLoding.setVisibility(View.GONE);
        }
    };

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
                                // Ends the whole process after finishing the activity, not only
                                // this screen.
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
