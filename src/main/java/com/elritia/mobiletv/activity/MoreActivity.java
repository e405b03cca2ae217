/*
 * Builds a five-entry menu screen and carries out the action of whichever entry is tapped.
 * onCreate pairs the icon and title arrays by index into MoreItemData rows, and onItemClick
 * switches on the row position. Feedback is handed to the Umeng feedback service with this
 * activity as listener. When feedback is submitted, onSubmitFB fills two maps: one with
 * /proc/cpuinfo fields, the other with boot count, memory, CPU frequency, network type and install
 * channel. A connectivity receiver is registered in onCreate and removed in onDestroy, and Umeng
 * analytics is told of each resume and pause.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.MoreItemAdapter;
import com.elritia.mobiletv.common.CpuInfo;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.entity.MoreItemData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener, FeedBackListener {

	/**
	 * Row positions; they must match the order of the icon and title arrays, since onItemClick
	 * switches on the position.
	 */
	public static final int MORE_FEEDBACK = 0;
	public static final int MORE_RECOMMEND = 1;
	public static final int MORE_RECOMMENT = 2;
	public static final int USER_PROTOCOL = 3;
	public static final int MORE_ABOUT = 4;
	private ListView m_listView = null;
	MoreItemData data;
	List<MoreItemData> list;
	/**
	 * Parallel to title; the loop in onCreate runs over icon.length, so title must have at least
	 * as many entries.
	 */
	private static final int[] icon = new int[] { R.drawable.ic_menu_composes, R.drawable.hytj_icon, R.drawable.recomment, R.drawable.user_protocol,
			R.drawable.about };
	private static final String[] title = new String[] { "反馈意见", "分享给好友", "感觉不错，给个好评！", "免责声明", "关于" };
	private ConnChangeReceiver mReceiver;
	private GloabApplication mApp;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnChangeReceiver(this);
		// Registered for the activity's whole life; onDestroy unregisters it, and skipping that
		// would leak the receiver.
		registerReceiver(mReceiver, filter);
		m_listView = (ListView) findViewById(R.id.more);
		list = new ArrayList<MoreItemData>();
		for (int i = 0; i < icon.length; i++) {
			data = new MoreItemData();
			data.setIcon(icon[i]);
			data.setTitle(title[i]);
			list.add(data);
		}
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText("更多");
		m_listView.setAdapter(new MoreItemAdapter(list, this));
		m_listView.setOnItemClickListener(this);
		mApp = (GloabApplication)getApplication();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Key code 4 is the back key; a repeat count of 0 reacts only to the first press of a held
		// key.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent();
		switch (position) {
		case MORE_FEEDBACK:
			UMFeedbackService.openUmengFeedbackSDK(this);
			// Registers this activity so onSubmitFB runs when the user sends feedback.
			UMFeedbackService.setFeedBackListener(this);
			// Requires this activity to be embedded in a parent activity, because getParent()
			// returns null otherwise.
			this.getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case MORE_RECOMMEND:
			try {
				// The "sms:" URI with ACTION_SENDTO opens a messaging app with the prefilled body;
				// the catch absorbs the error when no app can handle it.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", "我正在用WTV看电视，上面的台比电视还多，快去试试吧！");
				startActivity(sendIntent);
				this.getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MORE_RECOMMENT:
			try {
				MobclickAgent.onEvent(this, "recomment");
				Intent intents = new Intent("android.intent.action.VIEW");
				// Uri.parse()方法可以接受一个地址的字符串，
				// 将其解析成Uri对象
				intents.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intents);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case USER_PROTOCOL:
			intent.setClass(this, UserProtocolActivity.class);
			startActivity(intent);
			this.getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case MORE_ABOUT:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			this.getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time this screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResetFB(Activity activity, Map<String, String> contacts, Map<String, String> remarks) {

	}

	@Override
	public void onSubmitFB(Activity activity) {
		Map<String, String> remarkMap = new HashMap<String, String>();
		Map<String, String> contactMap = new HashMap<String, String>();
		try {
			InputStream fin = new FileInputStream("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(new InputStreamReader(fin));
			String readLine = "";
			String arry[];
			// Each line containing ':' is split on it; "processor\t: 1" gives key "processor\t"
			// and value " 1", untrimmed. A repeated key keeps the last line's value, and text
			// after a second ':' is dropped.
			while ((readLine = br.readLine()) != null) {
				if (readLine.contains(":")) {
					arry = readLine.split(":");
					contactMap.put(arry[0], arry.length > 1 ? arry[1] : "");
				}
			}
			SharedPreferences mPerferences = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
			// Read from preferences named after the package; with no stored value it reports "0次".
			int boot_times = mPerferences.getInt("boot_times", 0);

			remarkMap.put("启动次数", String.valueOf(boot_times) + "次");
			remarkMap.put("总内存", Tools.getTotalMemory(this));
			remarkMap.put("可用内存", Tools.getAvailMemory(this));
			remarkMap.put("最大频率", CpuInfo.getMaxCpuFreq(this));
			remarkMap.put("最小频率", CpuInfo.getMinCpuFreq(this));
			remarkMap.put("当前频率", CpuInfo.getCurCpuFreq(this));
			remarkMap.put("网络连接", judgeNetwork());
			remarkMap.put("安装渠道", mApp.getmUmengChannel());
			UMFeedbackService.setContactMap(contactMap);
			UMFeedbackService.setRemarkMap(remarkMap);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "N/A" when there is no active or available network, "WIFI" for Wi-Fi, or a
	 * TelephonyManager type name for the listed mobile subtypes. Any other network or mobile
	 * subtype leaves the empty string.
	 */
	private String judgeNetwork() {
		String result = "";
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (info != null && info.isAvailable()) {

			int i = info.getType();
			switch (i) {
			// ConnectivityManager.TYPE_MOBILE代表获取网络使用的类型为移动网络
			case ConnectivityManager.TYPE_MOBILE:
				// 手机网络的类型
				switch (tm.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					result = "UNKNOW";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					result = "NETWORK_TYPE_GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					result = "NETWORK_TYPE_EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					result = "NETWORK_TYPE_UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					result = "NETWORK_TYPE_CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					result = "NETWORK_TYPE_EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					result = "NETWORK_TYPE_EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					result = "NETWORK_TYPE_1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					result = "NETWORK_TYPE_HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					result = "NETWORK_TYPE_HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					result = "NETWORK_TYPE_HSPA";
					break;
				}
				break;
			// ConnectivityManager.TYPE_WIFI代表获取网络使用的类型为WiFi网络
			case ConnectivityManager.TYPE_WIFI:
				result = "WIFI";
				break;
			}
		} else {
			result = "N/A";
		}
		return result;
	}
	/**
	 * Empty overrides of BaseActivity's foreground and background hooks; this screen does nothing
	 * on those transitions.
	 */
	@Override
	protected void applicationDidEnterBackground() {
		
	}
	@Override
	protected void applicationDidEnterForeground() {
		
	}
}
