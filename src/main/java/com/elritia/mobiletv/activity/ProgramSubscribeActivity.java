/*
 * Lists the user's reserved programs in an expandable list with every group expanded. On creation
 * it registers a connectivity-change receiver, which onDestroy unregisters. It then deletes
 * reservations whose time has passed, using GetWeekDate's current date and time, and loads the
 * rest from LiveListService into TvLiveSubscribeAdapter. Group clicks are consumed on newer
 * platform levels so groups stay open, while child clicks fall through unhandled.
 */
package com.elritia.mobiletv.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.TvLiveSubscribeAdapter;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.WellTvSubscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ProgramSubscribeActivity extends BaseActivity {
	Context context;
	TvLiveSubscribeAdapter tvLiveSubscribeAdapter;
	ExpandableListView eListView;
	List<WellTvSubscribe> wellTvSubscribes;
	TextView tViewTitle;
	RelativeLayout backLayout;
	GetWeekDate getWeekDate; 
	Context mContext = this;
	
	private TextView mBackText;
	private ConnChangeReceiver mReceiver;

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

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tv_subscibe_list);
		
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnChangeReceiver(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mReceiver, intentFilter);
		
		findView();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mReceiver);
    }

	@Override
	protected void applicationDidEnterBackground() {
	}

	@Override
	protected void applicationDidEnterForeground() {
	}

	private void findView() {
		mBackText = (TextView) findViewById(R.id.tv_parent);
	
		tViewTitle = (TextView) findViewById(R.id.header_title);
		tViewTitle.setText("已预定节目");

		eListView = (ExpandableListView) findViewById(R.id.tv_subscribe_list_expandableListView);
		context = getApplicationContext();
		getWeekDate = new GetWeekDate();
		// Expired reservations are deleted before reading, so the list shows only programs still
		// to come.
		LiveListService.getInstance(mContext).deleteOverTvData(getWeekDate.getCurrentDate(),getWeekDate.getCurrentTime());
		wellTvSubscribes = LiveListService.getInstance(mContext).getTvSubscibe();
		// With no data it only shows a toast; the adapter is still built with the empty list.
		if(wellTvSubscribes.size()<1){
			Toast.makeText(context, "无预订节目数据", Toast.LENGTH_SHORT).show();
		}
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvLiveSubscribeAdapter = new TvLiveSubscribeAdapter(this,
				wellTvSubscribes);
		eListView.setGroupIndicator(null);
		eListView.setAdapter(tvLiveSubscribeAdapter);
		eListView.setOnGroupClickListener(new groupClickListener());
		// Expands one group per entry in wellTvSubscribes.
		for (int i = 0; i < wellTvSubscribes.size(); i++)// 展开全部group
		eListView.expandGroup(i);
		eListView.setOnChildClickListener(new expandItemClickListener());
	}

	public void onBackPressed() {
		super.onBackPressed();
		ProgramSubscribeActivity.this.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * class:扩展ListView中点击事件
	 * 
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView,
	 *      android.view.View, int, int, long)
	 */
	class expandItemClickListener implements ExpandableListView.OnChildClickListener {
		ImageView flagView;

		boolean isDelete = false;

		public boolean onChildClick(ExpandableListView arg0, View arg1,
				int groupPosition, int childPosition, long arg4) {
			
			// Returning false leaves the click unhandled, so the list applies its default
			// behavior.
			return false;
		}
	}

	class groupClickListener implements ExpandableListView.OnGroupClickListener {
		
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView,View view, int groupPosition,
				long groupId) {
			// Build.VERSION.SDK is the API level as a string. Above 7, returning true consumes the
			// click so the group stays expanded. At 7 or below, the default toggle applies.
			String str = Build.VERSION.SDK;
			if (Integer.parseInt(str) > 7)
				return true;
			else
				return false;
		}
	}

}
