/*
 * Re-arms an alarm for every stored program subscription each time the service is started, then
 * asks for the service to be stopped. onStart loads the subscription rows, cuts each row's info
 * text into date, time, content and request code, and passes these, with the row's id and channel
 * fields, to ScheduleProgramManager.setAlarmService.
 */
package com.elritia.mobiletv.serveice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.manager.ScheduleProgramManager;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.HashMap;
import java.util.Map;

public class SubscribeService extends Service {
	GetWeekDate gDate;
	Tools tools;
	Context mContext;
	Map<Integer, Map<String, String>> tvMap = null;
	boolean isLive = false;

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
	public void onStart(Intent intent, int max_id) {
		super.onStart(intent, max_id);
		gDate = new GetWeekDate();
		tools = new Tools();
		mContext = getApplicationContext();
		Log.v("com.elritia", mContext.toString());
		tvMap = new HashMap<Integer, Map<String, String>>();
		tvMap = LiveListService.getInstance(mContext).selsectAllTvData();
		// 为每条预订重新设置闹钟
		if (tvMap != null && tvMap.size() > 0) {
			isLive = true;
			// Rows are read by integer key from 0 up to size-1, so the map from selsectAllTvData
			// must be keyed by consecutive indexes starting at zero; a missing key gives a null
			// row and tmpMap.get then throws.
			for (int i = 0; i < tvMap.size(); i++) {
				Map<String, String> tmpMap = tvMap.get(i);
				String id = tmpMap.get("id");
				String data = tmpMap.get("info");

				// info is read as year-month-day,HH:mm,...,content+requestCode: date is the text
				// before the first comma, hour the two characters after it, minute the two after
				// the first colon, content the text between the last comma and '+', and the
				// request code the digits after '+'; a missing separator makes substring throw.
				String date = data.substring(0, data.indexOf(","));
				String content = data.substring(data.lastIndexOf(",") + 1,
						data.indexOf("+"));
				String year = date.substring(0, date.indexOf("-"));
				String month = date.substring(date.indexOf("-") + 1,
						date.lastIndexOf("-"));
				String day = date.substring(date.lastIndexOf("-") + 1);
				String hour = data.substring(data.indexOf(",") + 1,
						data.indexOf(",") + 3);
				String minute = data.substring(data.indexOf(":") + 1,
						data.indexOf(":") + 3);
				int requestCode = Integer.valueOf(data.substring(data
						.indexOf("+") + 1));

				// isLive is true for every call made here, because the loop runs only when the map
				// is non-empty.
				ScheduleProgramManager.getInstance(this).setAlarmService(
						mContext, id, year, month, day, hour, minute, content,
						requestCode, isLive, tmpMap.get("mTvName"),
						tmpMap.get("mTvUuid"));

				DebugUtil.debug("节目预订：SubscribeService onStart---------电视节目");

			}
		}
		// The stop is requested whether or not any subscription was found, so each start is a
		// single pass.
		mContext.stopService(new Intent("com.elritia.mobiletv.common.SubscribeService").setPackage(mContext.getPackageName())); // 关闭服务
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
