/*
 * Builds the "more" screen, a fixed list of five entries made from parallel icon and title arrays.
 * onItemClick routes each entry by its list position to feedback, sharing, a market rating page, a
 * disclaimer or an about screen. Creating the view also starts a worker thread that fetches an
 * image from the manifest's server base and caches it as icon.tmp on external storage. The share
 * entry later hands that same path to Util.showShare. A separate image button opens the app with
 * package com.elritia.fm, or starts DownloadService when that package is not found. onResume and
 * onPause report page start and end to the analytics agent.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.AboutActivity;
import com.elritia.mobiletv.activity.UserProtocolActivity;
import com.elritia.mobiletv.adapter.MoreItemAdapter;
import com.elritia.mobiletv.common.CpuInfo;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.ManifestMetaData;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.MoreItemData;
import com.elritia.mobiletv.serveice.DownloadService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View mMoreView;
	private List<MoreItemData> list;
	/**
	 * icon and title are parallel arrays read by the same index. They must stay equal in length
	 * and in the order of the position constants below, because onItemClick switches on the row
	 * position.
	 */
	private static final int[] icon = new int[] { R.drawable.ic_menu_composes,
			R.drawable.hytj_icon, R.drawable.recomment, R.drawable.user_protocol, R.drawable.about };
	private static final String[] title = new String[] { "反馈意见", "分享给好友",
			"感觉不错，给个好评！", "免责声明", "关于" };
	private TextView mTitle;
	private ListView m_listView = null;
	private MoreItemData data;
	private Activity mActivity;

	/**
	 * Each position constant matches an index into icon and title. For example, tapping the fourth
	 * row gives position 3, which is USER_PROTOCOL.
	 */
	public static final int MORE_FEEDBACK = 0;
	public static final int MORE_RECOMMEND = 1;
	public static final int MORE_RECOMMENT = 2;
	public static final int USER_PROTOCOL = 3;
	public static final int MORE_ABOUT = 4;
	private ImageView recommendWradioBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtil.debug("BaseFragment", "more fragment onAttach()");
		// Kept as a field because downloadIcon runs on a worker thread and needs a context for the
		// manifest lookup. The click handlers also use it for analytics, intents and transitions.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtil.debug("BaseFragment", "more fragment onCreate()");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MoreFragment.class.getName());
		DebugUtil.debug("BaseFragment", "more fragment onResume()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtil.debug("BaseFragment", "more fragment onCreateView()");
		mMoreView = inflater.inflate(R.layout.more, null);
		recommendWradioBtn = (ImageView) mMoreView.findViewById(R.id.wradio_recommed);
		
		// Below API level 14 the button is hidden, so its click listener cannot be reached on
		// those devices.
		if (Build.VERSION.SDK_INT < 14) {
			recommendWradioBtn.setVisibility(View.GONE);
		}
		m_listView = (ListView) mMoreView.findViewById(R.id.more);
		list = new ArrayList<MoreItemData>();

		// Creates one MoreItemData per index. The loop bound comes from icon, so title needs at
		// least as many entries.
		for (int i = 0; i < icon.length; i++) {
			data = new MoreItemData();
			data.setIcon(icon[i]);
			data.setTitle(title[i]);
			list.add(data);
		}

		mTitle = (TextView) mMoreView.findViewById(R.id.header_title);
		mTitle.setText("更多");

		m_listView.setAdapter(new MoreItemAdapter(list, inflater.getContext()));
		m_listView.setOnItemClickListener(this);
		recommendWradioBtn.setOnClickListener(clickListener);
		// The image fetch does network and file I/O, so it runs off the main thread and the view
		// is returned without waiting for it.
		new Thread() {
			@Override
			public void run() {
				downloadIcon();
			}
		}.start();
		return mMoreView;
	}
	 
	 String url = "download/wtv.png"; // under the server base of the manifest (SERVER_BASE)
	 public void downloadIcon(){	
			OutputStream os = null;
			try {
				// The relative path is appended to SERVER_BASE with no separator added between
				// them.
				URL url1 = new URL(ManifestMetaData.getString(mActivity, "SERVER_BASE") + url);
				InputStream is = url1.openStream();
				// decodeStream returns null for data it cannot decode; nothing is written then.
				Bitmap img = BitmapFactory.decodeStream(is);
				if (img == null) {
					return;
				}
				// Writes to the same external-storage path the share entry reads. If the file
				// cannot be opened, FileOutputStream throws an IOException, which is logged below,
				// and os stays null.
				File cacheFile = new File(Environment.getExternalStorageDirectory()+ "/com.elritia.mobiletv/Picture/","icon.tmp");
				os = new BufferedOutputStream(new FileOutputStream(cacheFile),
						32 * 1024);

				// PNG is lossless, so the quality value 100 has no effect. The boolean result is
				// only logged.
				boolean flag = img.compress(Bitmap.CompressFormat.PNG, 100, os);
				Log.v("print", "    flag  :" + flag);
				// Frees the bitmap's pixel memory once it has been written; img is not used
				// afterwards.
				img.recycle();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// os is still null when the URL, download, decode or file step ended first. The
				// finally block therefore flushes and closes only a stream that was actually
				// opened.
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	 }

	 @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		DebugUtil.debug("BaseFragment", "more fragment setUserVisibleHint()" + isVisibleToUser);
	}
	 
	// 打开WRadio，未安装则下载安装
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openWradio();
				} catch (PackageManager.NameNotFoundException e) {
					startDownloadWradio();
					e.printStackTrace();
				}
			}	
		};
		
		private void openWradio() throws PackageManager.NameNotFoundException {	
			
			// getPackageInfo throws NameNotFoundException for an absent package, and clickListener
			// relies on that to choose the download path.
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
					"com.elritia.fm", 0);

			// A MAIN/LAUNCHER intent limited to that package lists its launcher activities. The
			// first result is then started through an explicit ComponentName.
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = getActivity().getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			ResolveInfo resolveInfo = apps.iterator().next();
			if (resolveInfo != null) {
				String packageN = resolveInfo.activityInfo.packageName;
				String className = resolveInfo.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageN, className);
				intent.setComponent(cn);
				startActivity(intent);
				MobclickAgent.onEvent(mActivity, "WRADIO_INSTALL", "运行");
				

			}
		}
		
		/**
		 * Shows a toast, records the install event, then starts DownloadService with no extras, so
		 * the service decides what to fetch.
		 */
		private void startDownloadWradio() {
			Toast.makeText(mActivity, "正在安装WRadio，请稍后......", Toast.LENGTH_LONG).show();
			MobclickAgent.onEvent(mActivity, "WRADIO_INSTALL", "安装");
			Intent intent = new Intent(getActivity(), DownloadService.class);
			getActivity().startService(intent);
		}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MoreFragment.class.getName());
		DebugUtil.debug("BaseFragment", "more fragment onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugUtil.debug("BaseFragment", "more fragment onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtil.debug("BaseFragment", "more fragment onDestroy()");
	}

	// 条目点击，按位置进入对应功能
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent();
		// position is the row index and matches the position constants. Any other value runs no
		// case, and the empty intent is never used.
		switch (position) {
		case MORE_FEEDBACK:
			MobclickAgent.onEvent(getActivity(), "section", "反馈意见");
			// The device details from getUserInfoMap are attached as the contact map before the
			// feedback screen opens, so each report carries them.
			FeedbackAgent fbAgent = new FeedbackAgent(getActivity());
			UserInfo info = new UserInfo();
			info.setContact(getUserInfoMap());
			fbAgent.setUserInfo(info);
			fbAgent.startFeedbackActivity();
			getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case MORE_RECOMMEND:
			try {
				MobclickAgent.onEvent(getActivity(), "section", "分享给好友");
				// Reads the image cached by downloadIcon. If that fetch has not finished or did
				// not succeed, the file may not exist when sharing starts.
				String path = Environment.getExternalStorageDirectory()+ "/com.elritia.mobiletv/Picture/icon.tmp";
				Util.showShare(getActivity(),path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MORE_RECOMMENT:
			try {
				MobclickAgent.onEvent(getActivity(), "section", "感觉不错，给个好评！");
				Intent goMarket = new Intent(Intent.ACTION_VIEW);
				goMarket.setData(Uri.parse("market://details?id="
						+ mActivity.getPackageName()));
				startActivity(goMarket);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case USER_PROTOCOL:
			MobclickAgent.onEvent(getActivity(), "section", "免责声明");
			intent.setClass(mActivity, UserProtocolActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case MORE_ABOUT:
			MobclickAgent.onEvent(getActivity(), "section", "关于");
			intent.setClass(mActivity, AboutActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		}
	}

	/**
	 * 获取用户设备信息
	 * 
	 * @return 设备信息
	 */
	protected HashMap<String, String> getUserInfoMap() {
		// Each /proc/cpuinfo line containing a colon is split on ':' into key and value, with
		// surrounding whitespace kept. For example, "key\t: value" gives key "key\t" and value "
		// value". A later duplicate key overwrites the earlier one. Any exception stops filling,
		// and the entries gathered so far are returned.
		HashMap<String, String> remarkMap = new HashMap<String, String>();
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains(":")) {
					String[] array = line.split(":");
					remarkMap.put(array[0], array[1]);
				}
			}
			SharedPreferences pref = mActivity.getSharedPreferences(mActivity.getPackageName(),
					Context.MODE_PRIVATE);
			// boot_times defaults to 0 when it was never stored, which is reported as "0次".
			int startedTimes = pref.getInt("boot_times", 0);
			remarkMap.put("启动次数", String.valueOf(startedTimes) + "次");
			remarkMap.put("总内存", Tools.getTotalMemory(mActivity));
			remarkMap.put("可用内存", Tools.getAvailMemory(mActivity));
			remarkMap.put("最大频率", CpuInfo.getMaxCpuFreq(mActivity));
			remarkMap.put("最小频率", CpuInfo.getMinCpuFreq(mActivity));
			remarkMap.put("当前频率", CpuInfo.getCurCpuFreq(mActivity));
			remarkMap.put("网络连接", judgeNetwork());
			// The cast assumes the application context is a GloabApplication. A ClassCastException
			// would be caught below, leaving the channel entry out.
			String mUmengChannel = ((GloabApplication) mActivity.getApplicationContext()).getmUmengChannel();
			remarkMap.put("安装渠道",mUmengChannel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remarkMap;
	}

	/**
	 * Returns "WIFI" for connection type 1 and a subtype name for type 0. It returns "N/A" when
	 * there is no available active network, and an empty string for any other connection type or
	 * unlisted mobile subtype.
	 */
	private String judgeNetwork() {
		String network = "";
		ConnectivityManager mConnectivityManager;
		// 判断网络类型
		mConnectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			// 有网络连接
			switch (mNetworkInfo.getType()) {
			// The literals 1 and 0 are the values of ConnectivityManager.TYPE_WIFI and
			// TYPE_MOBILE.
			case 1:// wifi
				network = "WIFI";
				break;
			case 0:// 移动网络
				switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					network = "UNKNOW";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					network = "NETWORK_TYPE_GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					network = "NETWORK_TYPE_EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:// 3g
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
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					network = "NETWORK_TYPE_1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					network = "NETWORK_TYPE_HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					network = "NETWORK_TYPE_HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					network = "NETWORK_TYPE_HSPA";
					break;
				default:
					break;
				}
				break;
			}
		} else {
			network = "N/A";// 无网络连接
		}
		return network;
	}

}
