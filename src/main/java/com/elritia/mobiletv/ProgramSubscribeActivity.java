/*
 * A screen listing reserved programmes. onCreate registers a ConnChangeReceiver for connectivity
 * broadcasts, which onDestroy unregisters. findView first deletes reservations whose date and time
 * have passed, then loads the remaining ones from LiveListService and shows them in an
 * ExpandableListView with every group expanded. A toast tells the user when nothing is reserved.
 */
package com.elritia.mobiletv;

import android.app.Activity;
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

import com.elritia.mobiletv.adapter.TvLiveSubscribeAdapter;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.WellTvSubscribe;

import java.util.List;

/**
 * 预订节目页面
 * 
 */
public class ProgramSubscribeActivity extends Activity {
	
	Context context;
	TextView tViewTitle;// 标题
	
	TvLiveSubscribeAdapter tvLiveSubscribeAdapter;
	ExpandableListView eListView;
	List<WellTvSubscribe> wellTvSubscribes;
	GetWeekDate getWeekDate;
	
	RelativeLayout backLayout;
	Tools tools;
	private ConnChangeReceiver mReceiver;//网络变换广播接收者
	Context mContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title bar has to be removed before setContentView, because window features cannot be
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_subscibe_list);
		//网络广播
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnChangeReceiver(this);
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mReceiver, filter);
		findView();
	}
	
	/**
	 * 方法描述：注销网络广播接收者
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 方法描述：findview
	 */
	private void findView(){
		tViewTitle = (TextView) findViewById(R.id.header_title);
		tViewTitle.setText("已预定节目");
		eListView = (ExpandableListView) this
				.findViewById(R.id.tv_subscribe_list_expandableListView);
		
		context = getApplicationContext();
		getWeekDate = new GetWeekDate();
		tools = new Tools();
		
		//更新数据库
		LiveListService.getInstance(mContext)
		.deleteOverTvData(getWeekDate.getCurrentDate(), getWeekDate.getCurrentTime());
		//读取预定节目
		wellTvSubscribes = LiveListService.getInstance(mContext).getTvSubscibe();
		// An empty result still gets an adapter; the list then simply shows no groups.
		if(wellTvSubscribes.size()<1){
			Toast.makeText(context, "无预订节目数据", Toast.LENGTH_SHORT).show();;
		}
		
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setVisibility(RelativeLayout.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		//设置视频列表
		tvLiveSubscribeAdapter = new TvLiveSubscribeAdapter(context, wellTvSubscribes);
		
		eListView.setGroupIndicator(null);
		eListView.setAdapter(tvLiveSubscribeAdapter);
		
		eListView.setOnGroupClickListener(new groupClickListener());
		// Runs after setAdapter, because expandGroup needs the adapter's groups; each reservation
		// group is opened at start.
		for (int i = 0; i < wellTvSubscribes.size(); i++) {
			eListView.expandGroup(i);
		}
		
		eListView.setOnChildClickListener(new expandItemClickListener());
	}
	//返回上一页面
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The slide transition is applied right after the activity finishes, so it replaces the
		// default exit animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	class groupClickListener implements ExpandableListView.OnGroupClickListener{

		@Override
		public boolean onGroupClick(ExpandableListView arg0, View arg1,
				int arg2, long arg3) {
			//API Level为8以上为true
			String sdkVersion = Build.VERSION.SDK;
			// Returning true marks the click as handled, which on SDK levels above 7 stops groups
			// from collapsing; on 7 or lower the default toggle runs.
			return Integer.parseInt(sdkVersion) > 7;
		}
		
	}
	
	//列表点击方法，二级子列表被点击
	class expandItemClickListener implements ExpandableListView.OnChildClickListener{
	
		boolean isDelete = false;
		ImageView flagView;
		public boolean onChildClick(ExpandableListView arg0, View view,
				int groupPostion, int childPostion, long arg4) {
			
			// Returning false reports the child click as unhandled and leaves the default list
			// behaviour in place.
			return false;
		}
		
	}
}
