/*
 * Shows the app's five main sections as fragments in a ViewPager and keeps them in step with a row
 * of five radio-button tabs. A swipe checks the matching tab and logs a section event, and a tab
 * click moves the pager. Because of this, the fragment list and the tab list must keep the same
 * order and length. The back key first tries the rating prompt, then needs two presses within two
 * seconds to quit. Every finish asks for the program sync service. The class extends
 * FragmentActivity rather than BaseActivity, so it carries its own copies of the rating,
 * device-report and network helpers.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.BottomNavigationAdapter;
import com.elritia.mobiletv.common.CpuInfo;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.fragment.HotplayFragment;
import com.elritia.mobiletv.fragment.LiveTelevisionFragment;
import com.elritia.mobiletv.fragment.MoreFragment;
import com.elritia.mobiletv.fragment.MovieFragment;
import com.elritia.mobiletv.fragment.TeleplayFragment;
import com.elritia.mobiletv.widget.ParentViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class BottomNavigationActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private ParentViewPager mPager;
	private PagerAdapter mPageAdapter;
	private ArrayList<Fragment> mFragmentList;
	private Activity mActivity = this;
	/**
	 * The entry at index i is the tab for page i of mFragmentList, which is how onPageSelected and
	 * ModelClickListener find the tab.
	 */
	private ArrayList<RadioButton> mModelList = new ArrayList<RadioButton>();
	private OnScrollChannelEdgeListener mListener;
	protected long exitTime = 0;
	private FeedbackAgent fb;
	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void setmListener(OnScrollChannelEdgeListener mListener) {
		this.mListener = mListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.bottom_navigation);
		// One feedback agent is kept for the activity's life, and sync is called on it once per
		// creation.
		fb = new FeedbackAgent(this);
		fb.sync();
		MobclickAgent.updateOnlineConfig(this);
		// initView must run before initViewPager, because initViewPager reads mPager and
		// mFragmentList. initModel must also run first, since onPageSelected indexes mModelList.
		initView();
		initModel();
		initViewPager();
	}

	protected void initView() {
		mPager = (ParentViewPager) findViewById(R.id.pager);
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new LiveTelevisionFragment());
		mFragmentList.add(new HotplayFragment());
		mFragmentList.add(new MovieFragment());
		mFragmentList.add(new TeleplayFragment());
		mFragmentList.add(new MoreFragment());
	}

	protected void initModel() {
		mModelList.add((RadioButton) findViewById(R.id.tab_television));
		mModelList.add((RadioButton) findViewById(R.id.tab_hotplay));
		mModelList.add((RadioButton) findViewById(R.id.tab_movie));
		mModelList.add((RadioButton) findViewById(R.id.tab_teleplay));
		mModelList.add((RadioButton) findViewById(R.id.tab_more));
		mModelList.get(0).setOnClickListener(new ModelClickListener(0));
		mModelList.get(1).setOnClickListener(new ModelClickListener(1));
		mModelList.get(2).setOnClickListener(new ModelClickListener(2));
		mModelList.get(3).setOnClickListener(new ModelClickListener(3));
		mModelList.get(4).setOnClickListener(new ModelClickListener(4));
	}

	protected void initViewPager() {
		mPageAdapter = new BottomNavigationAdapter(getSupportFragmentManager(), mFragmentList);
		mPager.setAdapter(mPageAdapter);
		mPager.setOnPageChangeListener(this);
		// Opens on index 0, the live television fragment.
		mPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// The pager index maps straight into mModelList, and the checked tab's label text is sent
		// as the event value.
		mModelList.get(index).setChecked(true);
		MobclickAgent.onEvent(this, "section", mModelList.get(index).getText().toString());
	}

	/**
	 * Holds the tab index fixed at construction; initModel creates one for each of indexes 0 to 4.
	 */
	private class ModelClickListener implements View.OnClickListener {
		private int index;

		private ModelClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// When the page changes, the pager also fires onPageSelected, which checks the tab and
			// logs the event. The explicit setChecked below also covers a click on the page
			// already shown.
			mPager.setCurrentItem(index);
			mModelList.get(index).setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.v("print", "  finished \t  ");
		//退出时启动节目同步服务
		Intent intent = new Intent();
		intent.setAction("com.elritia.mobiletv.serveice.SyncProgramService");
		intent.setPackage(getPackageName());
		startService(intent);
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If praisedialog shows the prompt it returns true, this block is skipped, and the key
		// goes to the default handling. Otherwise, because exitTime starts at 0, the first press
		// shows the hint and records the time. A press within 2000 ms of it finishes and ends the
		// process: presses at t and t+1500 quit, while t and t+2500 only show the hint again. Both
		// branches consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean praiseflag = praisedialog();
			if(!praiseflag){
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 创建一个显示赞的对话框并弹出，用户可选择去评分、反馈意见或拒绝
	 * @param context
	 */
	private void praiseDialo(Context context){
		// Same prompt and flag rules as in BaseActivity. Rating or refusing stores praise=false,
		// while feedback opens the feedback screen with the device report and keeps the flag set.
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage("给个5星好评，鼓励我们做出更好的产品，谢谢支持！")
				.setPositiveButton("支持一下", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							MobclickAgent.onEvent(BottomNavigationActivity.this, "section", "感觉不错，给个好评！");
							Intent intents = new Intent("android.intent.action.VIEW");
							intents.setData(Uri.parse("market://details?id=" + getPackageName()));
							// Committed before startActivity, so a caught failure to open the
							// market link still suppresses later prompts.
							getSharedPreferences(getPackageName(), 0).edit().putBoolean("praise", false).commit();
							startActivity(intents);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}).setNeutralButton("反馈意见", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(mActivity, "section", "反馈意见");
						FeedbackAgent fbAgent = new FeedbackAgent(mActivity);
				    	UserInfo info = new UserInfo();
				    	info.setContact(getUserInfoMap());
				    	fbAgent.setUserInfo(info);
				    	fbAgent.startFeedbackActivity();
				    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				    }
				}).setNegativeButton("残忍拒绝",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSharedPreferences(getPackageName(), 0).edit().putBoolean("praise", false).commit();
						dialog.dismiss();
					}
				}).setCancelable(false).create();
		dialog.show();
	}
	/**
	 * 获取用户设备信息
	 */
	protected HashMap<String, String> getUserInfoMap(){
	    // Same cpuinfo parsing as in BaseActivity: the key is the text before the first colon and
	    // the value is the text after it. Later duplicate keys overwrite earlier ones, and an
	    // exception returns whatever was gathered so far.
	    HashMap<String, String> remarkMap = new HashMap<String, String>();
	    try {
	        BufferedReader br = null;
	        FileInputStream fileInputStream = new FileInputStream("/proc/cpuinfo");
	        br = new BufferedReader(new InputStreamReader(fileInputStream));
	        String line = null;
	        while((line = br.readLine()) != null) {
	            if (line.contains(":")) {
	                String[] array = line.split(":");
	                remarkMap.put(array[0], array[1]);
	            }
	        }
	        int boot_times = mActivity.getSharedPreferences(mActivity.getPackageName(), 0).getInt("boot_times", 0);
	        remarkMap.put("启动次数",String.valueOf(boot_times)+"次");
	        remarkMap.put("总内存", Tools.getTotalMemory(mActivity));
	        remarkMap.put("可用内存", Tools.getAvailMemory(mActivity));
	        remarkMap.put("最大频率", CpuInfo.getMaxCpuFreq(mActivity));
	        remarkMap.put("最小频率", CpuInfo.getMinCpuFreq(mActivity));
	        remarkMap.put("当前频率", CpuInfo.getCurCpuFreq(mActivity));
	        String network = judgeNetwork();
	        remarkMap.put("网络连接", network);
	        remarkMap.put("安装渠道", ((GloabApplication)mActivity.getApplicationContext()).getmUmengChannel());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
	    return remarkMap;
	}
	/**
	 * 当前网络信息，用来添加在意见反馈哪里
	 * 用户到底使用的是什么网络
	 * @return
	 */
	 private String judgeNetwork(){
			// The result starts empty and stays empty for connection types or mobile subtypes not
			// matched below. "N/A" means there is no available active network.
			String network = "";
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if(info!=null && info.isAvailable()){
				switch (info.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					switch (tm.getNetworkType()) {
					  case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					    network = "UNKNOW";
					    break;
					  case TelephonyManager.NETWORK_TYPE_GPRS:
					    network = "NETWORK_TYPE_GPRS";
					    break;
					  case TelephonyManager.NETWORK_TYPE_EDGE:
					    network = "NETWORK_TYPE_EDGE";
					    break;
					  case TelephonyManager.NETWORK_TYPE_UMTS:
						network = "NETWORK_TYPE_UMTS";
					    break;
					  case TelephonyManager.NETWORK_TYPE_CDMA:
						network = "NETWORK_TYPE_CDMA";
						break;
					  case TelephonyManager.NETWORK_TYPE_EVDO_0:
					    network = "NETWORK_TYPE_EVDO_0";
					    break;
					  case TelephonyManager.NETWORK_TYPE_EVDO_A:
						network = "NETWORK_TYPE_EVDO_A";
						break;
					  case TelephonyManager.NETWORK_TYPE_HSPA:
					    network = "NETWORK_TYPE_HSPA";
					    break;
					  case TelephonyManager.NETWORK_TYPE_1xRTT:
						network = "NETWORK_TYPE_1xRTT";
						break;
					  case TelephonyManager.NETWORK_TYPE_HSDPA:
						network = "NETWORK_TYPE_HSDPA";
						break;
					  case TelephonyManager.NETWORK_TYPE_HSUPA:
					    network = "NETWORK_TYPE_HSUPA";
					    break;
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					network = "WIFI";
					break;
				}
			}else{
				network = "N/A";
			}
			return network;
		}
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Paired with MobclickAgent.onPause below, so the analytics agent is told each time
	    	// this activity gains or loses the foreground.
	    	MobclickAgent.onResume(this);
	    }

	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPause(this);
	    }
	    /**
		 	 * 判断是否满足显示赞的条件
		 	 * 用户首次使用应用的时间超过了 3天，且正在播放节目，那么弹出一个dialog
		 	 * 提示用户赞一下
		 	 * @return 满足返回true,否则false
		 	 */
			protected boolean praisedialog(){
				// All three conditions must hold: the praise flag is still true,
				// GloabApplication.isPlaying is set, and at least 3 whole days have passed since
				// first_use_time. For example, 3.5 days truncates to 3 and passes. A missing
				// first_use_time defaults to now and gives 0.
				SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);
				boolean praiseflag = preferences.getBoolean("praise", true);
				long firstLoginTime = preferences.getLong("first_use_time", System.currentTimeMillis());
				boolean time_flag = (((System.currentTimeMillis() - firstLoginTime)/1000/60/60/24) >= 3) ? true : false;
				if(praiseflag && GloabApplication.isPlaying && time_flag){
					praiseDialo(this);
					return true;
				}else{
					return false;
				}
			}
	/**
	 * The callback type held by mListener and set through setmListener; onEdge returns a boolean.
	 */
	public interface OnScrollChannelEdgeListener {
		public boolean onEdge();
	}
}
