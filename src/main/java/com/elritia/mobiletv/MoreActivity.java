/*
 * Shows the More tab, a fixed five-item menu whose rows open feedback, an SMS share, the app's
 * store page, the disclaimer or the about screen. onCreate builds the items from the parallel icon
 * and title arrays, and onItemClick dispatches on the row position, so the position constants must
 * match the array order. As the feedback listener, onSubmitFB collects device details (CPU info,
 * memory, CPU frequencies and network type) into the feedback service's contact and remark maps.
 * The back key asks for confirmation and then ends the process. A connectivity receiver lives from
 * onCreate to onDestroy.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.elritia.mobiletv.adapter.MoreItemAdapter;
import com.elritia.mobiletv.common.CpuInfo;
import com.elritia.mobiletv.common.DownloadUtil;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.entity.MoreItemData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends ActivityGroup implements AdapterView.OnItemClickListener,
		FeedBackListener {
	private ListView m_listView = null;
	/**
	 * Row positions in the list; each one equals the index of its item in the icon and title
	 * arrays, so position 3 is the disclaimer row and opens UserProtocolActivity.
	 */
	public static final int MORE_FEEDBACK = 0;
	public static final int MORE_RECOMMEND = 1;
	public static final int MORE_RECOMMENT = 2;
	public static final int USER_PROTOCOL = 3;
	public static final int MORE_ABOUT = 4;
	private ConnChangeReceiver mReceiver;
	private TextView mTitle;

	private static final int[] icon = {
			R.drawable.ic_menu_composes, R.drawable.hytj_icon,
			R.drawable.recomment, R.drawable.user_protocol, R.drawable.about };

	private static final String[] title = { "反馈意见", "分享给好友",
			"感觉不错，给个好评！", "免责声明", "关于" };
	MoreItemData data;
	List<MoreItemData> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		// 注册网络变化广播
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnChangeReceiver(this);
		registerReceiver(mReceiver, filter);

		m_listView = (ListView) findViewById(R.id.more);
		list = new ArrayList<MoreItemData>();
		// One item per icon; title is read at the same index, so it needs at least as many entries
		// as icon.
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
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first press of the back key shows the dialog; held-key repeats and all other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		// Returning true for the handled back press consumes the event, so the default back action
		// does not also run.
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent();
		switch (position) {
		case MORE_FEEDBACK:
			MobclickAgent.onEvent(this, "ModuleCategory", "反馈意见");
			UMFeedbackService.openUmengFeedbackSDK(this);
			// Registering this activity as the listener routes the feedback screen's submit
			// callback to onSubmitFB.
			UMFeedbackService.setFeedBackListener(this);
			// The slide animation is applied through the parent activity that hosts this one.
			getParent().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case MORE_RECOMMEND:
			MobclickAgent.onEvent(this, "recommend", "好友推荐");
			// SENDTO with a bare sms: URI opens the messaging app with no recipient and with the
			// share text prefilled.
			Intent sendSmsIntent = new Intent("android.intent.action.SENDTO",
					Uri.parse("sms:"));
			sendSmsIntent.putExtra("sms_body", "我正在用WTV看电视，上面的台比电视还多，快去试试吧！");
			startActivity(sendSmsIntent);
			getParent().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case MORE_RECOMMENT:
			MobclickAgent.onEvent(this, "recomment");
			// Opens this app's store page by package name; if no app can handle the intent,
			// startActivity throws ActivityNotFoundException, which is only logged, so the click
			// does nothing.
			Intent intents = new Intent("android.intent.action.VIEW");
			intents.setData(Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(intents);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case USER_PROTOCOL:
			MobclickAgent.onEvent(this, "ModuleCategory", "用户协议");
			intent.setClass(this, UserProtocolActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case MORE_ABOUT:
			MobclickAgent.onEvent(this, "ModuleCategory", "关于");
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DownloadUtil.isExit = true;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override
	public void onResetFB(Activity arg0, Map<String, String> arg1,
			Map<String, String> arg2) {

	}

	@Override
	public void onSubmitFB(Activity activity) {
		Map<String, String> remarkMap = new HashMap<String, String>();
		Map<String, String> contactMap = new HashMap<String, String>();
		try {
			FileInputStream fileInputStream = new FileInputStream(
					"/proc/cpuinfo");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					fileInputStream));
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.contains(":")) {
					// A limit of -1 keeps trailing empty strings, so a line ending in a colon
					// still yields array[1] as an empty string instead of failing. For
					// "processor\t: 0" the key is "processor\t" and the value " 0", with
					// whitespace kept; text after a second colon is dropped, and a repeated key
					// overwrites the earlier value.
					String[] array = line.split(":", -1);
					contactMap.put(array[0], array[1]);
				}
			}

			// Both maps reach the feedback service only if reading /proc/cpuinfo succeeds; on any
			// caught exception neither map is set.
			remarkMap.put("总内存", Tools.getTotalMemory(this));
			remarkMap.put("可用内存", Tools.getAvailMemory(this));
			remarkMap.put("最大频率", CpuInfo.getMaxCpuFreq(this));
			remarkMap.put("最小频率", CpuInfo.getMinCpuFreq(this));
			remarkMap.put("当前频率", CpuInfo.getCurCpuFreq(this));
			remarkMap.put("网络连接", judgeNetwork());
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

	private String judgeNetwork() {
		String network = "";
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// With no active network, or one that is not available, the result is "N/A".
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			switch (mNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:

				// Mobile subtypes not listed here, and connection types other than mobile and
				// Wi-Fi, leave network as the empty string it started as.
				switch (tm.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					network = "NETWORK_TYPE_1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					network = "NETWORK_TYPE_CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					network = "NETWORK_TYPE_EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					network = "NETWORK_TYPE_EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					network = "NETWORK_TYPE_EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					network = "NETWORK_TYPE_GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					network = "NETWORK_TYPE_HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					network = "NETWORK_TYPE_HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					network = "NETWORK_TYPE_HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					network = "NETWORK_TYPE_UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					network = "UNKNOW";
					break;
				}
				break;

			case ConnectivityManager.TYPE_WIFI:
				network = "WIFI";
				break;
			}
		} else {
			network = "N/A";
		}
		return network;
	}
}
