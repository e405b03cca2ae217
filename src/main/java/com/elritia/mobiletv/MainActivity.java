/*
 * Hosts the app's five sections as tabs, each running its own activity, and keeps every tab
 * indicator's icon and text colour in step with the selected tab. onCreate adds the tabs in a
 * fixed order from the parallel title, iconUnpress and iconPress arrays and uses each title as the
 * tab tag. changeTab maps a tag back to its index and restyles every indicator, so all three
 * arrays must keep the same length and order. Extras from the starting intent are passed on to the
 * first tab's activity. Finishing this activity also closes the database adapter held by
 * LiveListService.
 */
package com.elritia.mobiletv;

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

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	/**
	 * Unselect
	 */
	private static final int[] iconUnpress = { R.drawable.tab_live_unpressed,
		R.drawable.tab_hot_live_unpressed,R.drawable.tab_movie_unpressed,R.drawable.tab_telplay_unpressed,R.drawable.tab_more_unpressed};
	/**
	 * Selected
	 */
	private static final int[] iconPress = { R.drawable.tab_live_pressed,
		R.drawable.tab_hot_live_pressed,R.drawable.tab_movie_pressed, R.drawable.tab_telplay_pressed,
		R.drawable.tab_more_pressed };
	/**
	 * title
	 */
	private static final String[] title = { "直播","正在热播", "电影","电视剧","更多"};

	@Override
	public void finish() {
		super.finish();
		// Closes the database held by the LiveListService singleton, so it is released when the
		// tab host itself finishes.
		LiveListService.getInstance(this).getDbTvAdapter().closeDB();
	}

	/**
	 * Tab
	 */
	private TabHost mTabHost;

	private Context mContext = this;

	/**
	 * Setup tabs
	 */
	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(),
				mTabHost.getRight(), mTabHost.getPaddingBottom());
		mTabHost.setBackgroundColor(Color.TRANSPARENT);
		mTabHost.setup();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wtv_main);
		
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		MobclickAgent.updateOnlineConfig(this);
		
		setupTabHost();

		// Each extra is null when the starting intent does not carry it, and it is forwarded to
		// the first tab unchanged.
		String mTvName = getIntent().getStringExtra("mTvName");
		String mTvUuid = getIntent().getStringExtra("mTvUuid");
		String mContent = getIntent().getStringExtra("mContent");
		DebugUtil.debug("节目预订："+"mTvName:" + mTvName + " mTvUuid:" + mTvUuid + " mContent:"+mContent);		
		
		Intent intent = new Intent().setClass(mContext, AreaListActivty.class);
		// 传递电视台
		intent.putExtra("mTvName", mTvName);
		intent.putExtra("mTvUuid", mTvUuid);
		intent.putExtra("mContent", mContent);
		// The last argument picks the tab background in createTabView and must match the tab's
		// position in the arrays that changeTab indexes.
		setupTab(new TextView(mContext), title[0], iconUnpress[0], intent, 0);
		
		intent = new Intent().setClass(mContext, HotChannelActivity.class);
		setupTab(new TextView(mContext), title[1], iconUnpress[1], intent, 1);

		intent = new Intent().setClass(mContext, MovieActivity.class);
		setupTab(new TextView(mContext), title[2], iconUnpress[2], intent, 2);
		
		intent = new Intent().setClass(mContext, TeleplayActivity.class);
		setupTab(new TextView(mContext), title[3], iconUnpress[3], intent, 3);

		intent = new Intent().setClass(mContext, MoreActivity.class);
		setupTab(new TextView(mContext), title[4], iconUnpress[4], intent, 4);
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// tabId is the tab's title, because setupTab uses the title as the tag, so the
				// event is logged under that title.
				MobclickAgent.onEvent(mContext, "ModuleCategory",tabId);
				changeTab(tabId);
			}
		});
		// The listener is set after the tabs are added, so the first tab's selected styling is
		// applied here by hand.
		changeTab(title[0]);
	}

	protected void onResume() {
		super.onResume();
	}
	
	private void changeTab(String tabId) {
		// An unknown tabId leaves curLocation at 0, so the first tab is styled as selected. For
		// example, "电影" matches title[2], so tab 2 gets iconPress[2] and the tab_select colour,
		// and the other four tabs get their unpressed icons and tab_unselect.
		int curLocation = 0;
		for (int i = 0; i < title.length; i++) {
			if (tabId.equals(title[i])) {
				curLocation = i;
				break;
			}
		}
		// The cast assumes each indicator is the LinearLayout inflated from tabs_bg with tabsText
		// and icon children, and that the widget holds at least iconPress.length tabs.
		for (int i = 0; i < iconPress.length; i++) {
			LinearLayout layout = ((LinearLayout) mTabHost.getTabWidget()
					.getChildTabViewAt(i));
			TextView txv = (TextView) layout.findViewById(R.id.tabsText);
			ImageView tabIcon = (ImageView) layout.findViewById(R.id.icon);
			if (i == curLocation) {
				txv.setTextColor(mContext.getResources().getColor(
						R.color.tab_select));
				tabIcon.setImageResource(iconPress[i]);
			} else {
				txv.setTextColor(mContext.getResources().getColor(
						R.color.tab_unselect));
				tabIcon.setImageResource(iconUnpress[i]);
			}
		}
	}

	private void setupTab(final View view, final String tag, final int drawable,
			Intent intent, int i) {
		// The tag doubles as the indicator text, which is what lets changeTab match a tag back to
		// an index.
		View tabview = createTabView(mTabHost.getContext(), tag, drawable, i);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(intent);
		mTabHost.addTab(setContent);
	}

	private View createTabView(final Context context, final String text,
			final int drawable, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		// An index outside 0 to 4 keeps the layout's own background.
		switch (i) {
		case 0:
			view.setBackgroundResource(R.drawable.tab_bg_01);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.tab_bg_02);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.tab_bg_03);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.tab_bg_04);
			break;
		case 4:
			view.setBackgroundResource(R.drawable.tab_bg_05);
			break;
		}

		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);

		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		iv.setImageResource(drawable);

		return view;
	}
}
