/*
 * Started service that re-registers reminder alarms from the subscription records held by
 * LiveListService, then stops itself. On each start it loads saved video records and saved TV
 * programme records. It parses each record string into date parts, a time, content and a request
 * code, and passes them to Tools.newAlarmService, with isLive telling the two kinds apart.
 */
package com.elritia.mobiletv.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据已保存的预订记录重新设置节目提醒
 */
public class SubscribeService extends Service {
	GetWeekDate gDate;

	Tools tools;

	Context mContext;

	Map<Integer, Map<String, String>> tvMap = null;

	Map<Integer, String> videoMap = null;

	boolean isLive = false;

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("com.elritia.mobiletv", "oncreate()  SubscribeService");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		gDate = new GetWeekDate();
		tools = new Tools();
		mContext = getApplicationContext();
		Log.v("com.elritia", mContext.toString());
		tvMap = new HashMap<Integer, Map<String, String>>();
		videoMap = new HashMap<Integer, String>();
		videoMap = LiveListService.getInstance(mContext).selsectAllVideoData();
		if (videoMap != null && videoMap.size() > 0) {
			isLive = false;
			// Entries are looked up by keys 0 through size()-1; for "Y-M-D,Title+7" the date is
			// "Y-M-D", content is "Title+7" with the suffix kept, and requestCode is 7.
			for (int i = 0; i < videoMap.size(); i++) {
				String data = videoMap.get(i);
				String date = data.substring(0, (data.indexOf(",")));
				String content = data.substring((data.indexOf(",") + 1));
				String year = date.substring(0, date.indexOf("-"));
				String month = date.substring((date.indexOf("-") + 1), date.lastIndexOf("-"));
				String day = date.substring((date.lastIndexOf("-") + 1));
				// Video records carry no time, so their reminders are set for 09:00.
				String hour = "09";
				String minute = "00";
				int requestCode = Integer.valueOf(data.substring((data.indexOf("+") + 1)));
				tools.newAlarmService(mContext, year, month, day, hour, minute, content, requestCode, isLive);
			}
		}
		tvMap = LiveListService.getInstance(mContext).selsectAllTvData();
		if (tvMap != null && tvMap.size() > 0) {
			isLive = true;
			for (int i = 0; i < tvMap.size(); i++) {
				Map<String, String> data = tvMap.get(i);
				String info = data.get("info");
				String mTvName = data.get("mTvName");
				String mTvUuid = data.get("mTvUuid");
				// For "Y-M-D,hh:mm,Show+12", hour and minute are the two characters after the
				// first comma and after the colon, content runs from the last comma to the first
				// '+' ("Show"), and requestCode is 12.
				String date = info.substring(0, (info.indexOf(",")));
				String content = info.substring((info.lastIndexOf(",") + 1), (info.indexOf("+")));
				String year = date.substring(0, date.indexOf("-"));
				String month = date.substring((date.indexOf("-") + 1), date.lastIndexOf("-"));
				String day = date.substring((date.lastIndexOf("-") + 1));
				String hour = info.substring((info.indexOf(",") + 1), (info.indexOf(",") + 3));
				String minute = info.substring((info.indexOf(":") + 1), (info.indexOf(":") + 3));
				int requestCode = Integer.valueOf(info.substring((info.indexOf("+") + 1)));
				tools.newAlarmService(mContext, year, month, day, hour, minute, content, requestCode, isLive, mTvName,
						mTvUuid);
				DebugUtil.debug("节目预订：SubscribeService onStart---------电视节目");
			}
		}

		// Stops itself once every record has been handed to newAlarmService.
		mContext.stopService(new Intent(mContext, SubscribeService.class));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
