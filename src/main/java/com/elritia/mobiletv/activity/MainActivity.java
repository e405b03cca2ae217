/*
 * Home screen that hosts five activities as tabs: live channels, hot channels, movies, TV series
 * and more. Each tab gets an inflated indicator with an icon and a label. title doubles as the tab
 * tag, so changeTab can map a tab id back to its index and swap icon and text colour for every
 * indicator. Program booking extras from the launch intent are passed on to the first tab.
 * finish() also starts the sync service and closes the channel database.
 */
package com.elritia.mobiletv.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elritia.mobiletv.MovieActivity;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.MyTabHost;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class MainActivity extends TabActivity {

    /**
     * Parallel arrays indexed by tab position (0 to 4), which must stay the same length and order
     * as title and the tabs added in onCreate.
     */
    private static final int[] iconUnpress = {R.drawable.tab_live_unpressed,
            R.drawable.tab_hot_live_unpressed, R.drawable.tab_movie_unpressed, R.drawable.tab_telplay_unpressed,
            R.drawable.tab_more_unpressed};

    private static final int[] iconPress = {R.drawable.tab_live_pressed, R.drawable.tab_hot_live_pressed,
            R.drawable.tab_movie_pressed, R.drawable.tab_telplay_pressed, R.drawable.tab_more_pressed};

    private static final String[] title = {"直播", "正在热播", "电影", "电视剧", "更多"};

    private MyTabHost mTabHost;

    private Context mContext = this;

    @Override
    public void finish() {
        super.finish();
        Intent dataSyncService = new Intent();
        // The service is started by action string only, each time this activity finishes.
        dataSyncService.setAction("com.elritia.mobiletv.datacenter.SyncChannelProgramService");
        mContext.startService(dataSyncService);
        // Closes the database held by the LiveListService singleton when the tab host finishes.
        LiveListService.getInstance(this).getDbTvAdapter().closeDB();

    }

    private void setupTabHost() {
        mTabHost = (MyTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(), mTabHost.getRight(),
                mTabHost.getPaddingBottom());
        mTabHost.setBackgroundColor(Color.TRANSPARENT);
        mTabHost.setup();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wtv_main);

        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        
        MobclickAgent.updateOnlineConfig(this);// 调用config key:更新线上参数

        setupTabHost();
        // These are null when the launch intent lacks them, and they are forwarded unchanged to
        // ChannelGroupActivity.
        String mTvName = getIntent().getStringExtra("mTvName");
        String mTvUuid = getIntent().getStringExtra("mTvUuid");
        String mContent = getIntent().getStringExtra("mContent");
        DebugUtil.debug("节目预订：mTvName:" + mTvName + " mTvUuid:" + mTvUuid + " mContent:" + mContent);
        Intent ta1 = new Intent().setClass(mContext, ChannelGroupActivity.class);
        ta1.putExtra("mTvName", mTvName);
        ta1.putExtra("mTvUuid", mTvUuid);
        ta1.putExtra("mContent", mContent);
        setupTab(new TextView(mContext), title[0], iconUnpress[0], ta1, 0);
        Intent ta2 = new Intent().setClass(mContext, HotChannelActivity.class);
        setupTab(new TextView(mContext), title[1], iconUnpress[1], ta2, 1);
        Intent ta3 = new Intent().setClass(mContext, MovieActivity.class);
        setupTab(new TextView(mContext), title[2], iconUnpress[2], ta3, 2);
        Intent ta4 = new Intent().setClass(mContext, TeleplayActivity.class);
        setupTab(new TextView(mContext), title[3], iconUnpress[3], ta4, 3);
        Intent ta5 = new Intent().setClass(mContext, MoreActivity.class);
        setupTab(new TextView(mContext), title[4], iconUnpress[4], ta5, 4);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                changeTab(tabId);
            }
        });

        // The change listener is attached after the tabs are added, so the first tab's highlight
        // is applied explicitly here.
        changeTab(title[0]);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void changeTab(String tabId) {

        // A tab id that matches no title leaves curLocation at 0, so the first tab is highlighted.
        // For example, the id "电影" maps to index 2.
        int i, curLocation = 0;
        for (i = 0; i < title.length; i++) {
            if (tabId.equals(title[i])) {
                curLocation = i;
                break;
            }
        }
        for (i = 0; i < iconPress.length; i++) {

            // Assumes five tab views exist, one per iconPress entry, and that each tabs_bg root is
            // a LinearLayout holding tabsText and icon.
            LinearLayout layout = (LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(i);
            TextView txv = (TextView) layout.findViewById(R.id.tabsText);
            ImageView tabIcon = (ImageView) layout.findViewById(R.id.icon);

            if (i == curLocation) {
                txv.setTextColor(mContext.getResources().getColor(R.color.green));
                tabIcon.setImageResource(iconPress[i]);
            } else {
                txv.setTextColor(mContext.getResources().getColor(R.color.tab_unselect));
                tabIcon.setImageResource(iconUnpress[i]);
            }
        }
    }

    /**
     * The tag serves as both the TabSpec tag and the indicator label, which is what changeTab
     * later matches against title.
     */
    private void setupTab(final View view, final String tag, final int drawable, Intent intent, int index) {
        View tabview = createTabView(mTabHost.getContext(), tag, drawable, index);
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(setContent);
    }

    private View createTabView(final Context context, final String text, final int drawable, int index) {

        // 获得LayoutInflater
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        // 设置tabs_bg背景
        view.setBackgroundColor(this.getResources().getColor(R.color.bar_bg));
        // 获得TextView并设置标题
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        // 获得ImageView并设置小图标
        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        iv.setImageResource(drawable);
        return view;
    }

}
