/*
 * Counts, across every subclass instance, the activities that are started but not yet stopped, and
 * uses that count to detect when the app comes to the foreground or goes to the background. On the
 * first start it asks for the channel-group and channel sync services, loads server timestamps on
 * a worker thread into the shared application object, and calls the subclass foreground hook. When
 * the last activity stops it calls the background hook. Subclasses also get a rating prompt gated
 * by stored preferences, a device report for the feedback screen, and a confirm-to-quit dialog.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.adsmogo.adview.AdsMogoLayout;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.CpuInfo;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 该类负责应用程序基本的管理以及反馈数据的上报功能
 *
 */
public abstract class BaseActivity extends Activity
{
	/**
	 * Static, so all subclasses share one count. When one activity opens another, the new one's
	 * onStart runs before the old one's onStop, so the count goes 1, 2, 1 and never reaches zero
	 * in between.
	 */
	private static long mStartedActivityCount = 0;
	private Activity mActivity = this;
	/**
	 * Assigned in onCreate and null before it, so subclasses may read it only after calling
	 * super.onCreate.
	 */
	protected GloabApplication mApp;
	protected AdsMogoLayout adsMogoLayout; 
	// 按钮第一次点击的时间
	protected long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mApp = (GloabApplication) getApplication();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		mStartedActivityCount += 1;
		// 该变量表示当前已启动的界面数
		DebugUtil.debug("base on start " + mStartedActivityCount);
		
		// Only the move from 0 to 1 counts as entering the foreground. Starts that happen while
		// another activity is still started skip this block.
		if ( 1 == mStartedActivityCount )
		{
			Intent intent = new Intent();
			intent.setAction("com.elritia.mobiletv.serveice.SyncChannelGroupService");
			// setPackage limits the implicit action to components in this app's own package.
			intent.setPackage(getPackageName());
			startService(intent);
			
			intent = new Intent();
			intent.setAction("com.elritia.mobiletv.serveice.SyncChannelService");
			intent.setPackage(getPackageName());
			startService(intent);

			// The timestamps reach the application object asynchronously, so the foreground hook
			// below can run before they arrive.
			new GetServerStamp().execute();

			applicationDidEnterForeground();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		mStartedActivityCount -= 1;
		DebugUtil.debug("base on stop " + mStartedActivityCount);
		
		// Runs only when the last started activity stops.
		if ( 0 == mStartedActivityCount )
		{
			applicationDidEnterBackground();
		}
	}

	abstract protected void applicationDidEnterForeground();

	abstract protected void applicationDidEnterBackground();
	
	/**
	 * Loads and parses the per-channel timestamp map off the main thread. A null result leaves the
	 * map the application already holds unchanged.
	 */
	class GetServerStamp extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			Map<String, ChannelTimestamp> serverStampMap = JSONUtils.parseChannelTimestampMap(((GloabApplication) getApplication()));
			if ( null != serverStampMap )
			((GloabApplication) getApplication()).setServerStampMap(serverStampMap);
			return null;
		}
	}
	
	/**
	 * 创建一个显示赞的对话框并弹出，用户可选择去评分、反馈意见或拒绝
	 * @param context
	 */
	private void praiseDialo(Context context){
		// The dialog cannot be cancelled, so the user must press a button. The rate and refuse
		// buttons both store praise=false, which stops praisedialog from showing it again. The
		// feedback button leaves the flag set, so the prompt can return.
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage("给个5星好评，鼓励我们做出更好的产品，谢谢支持！")
				.setPositiveButton("支持一下", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							MobclickAgent.onEvent(BaseActivity.this, "section", "感觉不错，给个好评！");
							Intent intents = new Intent("android.intent.action.VIEW");
							intents.setData(Uri.parse("market://details?id=" + getPackageName()));
							// The flag is committed before startActivity. If nothing handles the
							// market link, the exception is caught and the prompt stays suppressed
							// anyway.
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
				    	// The device report built by getUserInfoMap goes to the feedback screen as
				    	// the contact data.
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
	    // Each /proc/cpuinfo line that holds a colon is split on colons: the text before the first
	    // colon becomes the key and the text after it becomes the value, both untrimmed. A
	    // repeated key keeps the last line's value. Any exception stops collection, and the
	    // entries gathered up to that point are returned.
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
	        // Defaults to 0 when the count was never stored.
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
			// Returns "N/A" when there is no available active network and "WIFI" on Wi-Fi. For the
			// mobile subtypes listed below it returns the subtype name. Any other connection type
			// or mobile subtype keeps the empty string.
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
	 	/**
	 	 * 判断是否满足显示赞的条件
	 	 * 用户首次使用应用的时间超过了 3天，且正在播放节目，那么弹出一个dialog
	 	 * 提示用户赞一下
	 	 * @return 满足返回true,否则false
	 	 */
		protected boolean praisedialog(){
			SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);
			boolean praiseflag = preferences.getBoolean("praise", true);
			// first_use_time defaults to now, so if it was never stored the age is 0 days and the
			// prompt stays hidden.
			long firstLoginTime = preferences.getLong("first_use_time", System.currentTimeMillis());
			// Integer division truncates the age to whole days. For example, 4 days (345,600,000
			// ms) gives 4 and passes, while 2.9 days gives 2 and fails.
			boolean time_flag = (((System.currentTimeMillis() - firstLoginTime)/1000/60/60/24) >= 3) ? true : false;
			if(praiseflag && GloabApplication.isPlaying && time_flag){
				praiseDialo(this);
				return true;
			}else{
				return false;
			}
		}
		
		protected void exit(){
			// Confirming finishes this activity and then System.exit(0) ends the whole process.
			// Cancel's empty listener only lets the dialog close.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
				}).show();
			}
}
