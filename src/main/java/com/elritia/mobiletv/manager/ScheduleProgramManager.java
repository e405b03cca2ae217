/*
 * Books and cancels reminders for TV programs. Each booking is keyed by a string built from the
 * channel id, title, play date and play time. That string's hash becomes the request code of an
 * AlarmManager broadcast, and the key and code are stored through LiveListService. Scheduling sets
 * the alarm and then saves the row. Cancelling reads the saved code back to rebuild a matching
 * PendingIntent, so the row must still exist when the alarm is cancelled. One instance is shared
 * by the whole process.
 */
package com.elritia.mobiletv.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.elritia.mobiletv.common.AlarmReceiver;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 节目预定的管理类
 *
 */
@SuppressLint("SimpleDateFormat")
public class ScheduleProgramManager {

	private static final String TAG = "ScheduleProgramManager";
	private Context context;
	private GloabApplication mApp;
	AlarmManager alarmManager;
	NotificationManager notifyManager;
	SimpleDateFormat dateFormat;
	/**
	 * Read once in the constructor from the system setting, so a later change of that setting is
	 * not seen by this instance.
	 */
	private boolean is24Hour = true; // 24小时ＵＩ或者 12 小时ＵＩ
	/**
	 * Set by whichever getInstance overload runs first; the Activity or Service passed then is the
	 * context for every later call, and the arguments of later calls are ignored.
	 */
	public static ScheduleProgramManager instance;

	private ScheduleProgramManager(Activity mContext) {
		context = mContext;
		mApp = (GloabApplication) mContext.getApplication();
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		is24Hour = DateFormat.is24HourFormat(context);
	}

	private ScheduleProgramManager(Service oService) {
		context = oService;
		mApp = (GloabApplication) oService.getApplication();
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		is24Hour = DateFormat.is24HourFormat(context);
	}

	/**
	 * Double-checked creation under the class lock; once the instance exists, oService is not
	 * used.
	 */
	public static ScheduleProgramManager getInstance(Service oService) {
		if (instance == null) {
			synchronized (ScheduleProgramManager.class) {
				if (instance == null) {
					instance = new ScheduleProgramManager(oService);
				}
			}
		}
		return instance;
	}

	/**
	 * Same as the Service overload; the first caller's Activity stays the context afterwards.
	 */
	public static ScheduleProgramManager getInstance(Activity mContext) {
		if (instance == null) {
			synchronized (ScheduleProgramManager.class) {
				if (instance == null) {
					instance = new ScheduleProgramManager(mContext);
				}
			}
		}
		return instance;
	}

	/**
	 * 预定一个节目 1、获取节目时间，设置闹钟事件 2、保存到数据库 3、显示toast 提示
	 */
	public void scheduleProgram(Channel channel, Program program) {
		// The id names the database row and, through hashCode, gives the alarm request code, so
		// title, date and time must match exactly later for checkSchedule and deleteSchedule to
		// find this booking.
		String id = getScheduledId(channel, program);
		Log.v(TAG, "预定节目 Id :" + id);
		try {
			String mDate = program.getPlayDate();
			String mTime = program.getPlayTime();
			// Drops the seconds: a play time of 20:30:00 becomes 20:30, giving "<date> 20:30" for
			// the pattern below; a time with one colon such as 20:30 becomes 20, fails parsing, is
			// caught, and nothing is booked.
			String cutStartTime = mTime.substring(0, mTime.lastIndexOf(":"));
			String setPlayTime = mDate + " " + cutStartTime;

			if (is24Hour) {
				// kk reads hours 1 to 24; the parsed Date uses the device's default time zone.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			} else {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			}
			Date date = dateFormat.parse(setPlayTime);
			// The alarm is set before the row is saved; if parsing fails, neither happens and no
			// toast or analytics event follows.
			setAlarmNotify(date, program, channel);
			LiveListService.getInstance(context).saveTV(id,getAlarmRequestCode(channel, program), channel,	program);
			Toast.makeText(context, "节目预订成功", Toast.LENGTH_SHORT).show();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("频道名称", channel.getName());
			hashMap.put("节目名称", program.getTitle());
			MobclickAgent.onEvent(context,"live_program_order",hashMap);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 预定一个节目 1、获取节目时间，设置闹钟事件 2、保存到数据库 3、显示toast 提示
	 */
	public void scheduleProgram(Program program) {
		// Same steps as the Channel overload, but the channel id and name come from the Program
		// itself, and the saved row gets a null channel.
		String id = getScheduledId(program);
		Log.v(TAG, "预定节目 Id :" + id);
		try {
			String mDate = program.getPlayDate();
			String mTime = program.getPlayTime();
			String cutStartTime = mTime.substring(0, mTime.lastIndexOf(":"));
			String setPlayTime = mDate + " " + cutStartTime;

			if (is24Hour) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			} else {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			}
			Date date = dateFormat.parse(setPlayTime);
			setAlarmNotify(date, program);
			LiveListService.getInstance(context).saveTV(id,getAlarmRequestCode(program), null,	program);
			Toast.makeText(context, "节目预订成功", Toast.LENGTH_SHORT).show();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("频道名称", program.getChannel_Name());
			hashMap.put("节目名称", program.getTitle());
			MobclickAgent.onEvent(context,"live_program_order",hashMap);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取 当前节目的 request code
	 * */
	public int getAlarmRequestCode(Channel channel, Program p) {
		String requestCode = getScheduledId(channel, p);
		Log.v(TAG,"   requestCode  :" + requestCode);
		// String.hashCode may be any int, negative included; equal ids give equal codes, which is
		// what lets cancleAlarm recreate the same PendingIntent later.
		int code = requestCode.hashCode();
		return code;
	}
	
	/**
	 * 获取 当前节目的 request code
	 * */
	public int getAlarmRequestCode(Program p) {
		String requestCode = getScheduledId(p);
		int code = requestCode.hashCode();
		return code;
	}

	/**
	 * 由其他地方调用 --- 新建闹铃服務
	 * 
	 * @param context
	 * @param id
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param content
	 * @param requestCode
	 */
	public void setAlarmService(Context context, String id,	String year, String month, String day, String hour,	String minute, String content, int requestCode, boolean isLive, String mTvName, String mTvUuid) {
		DebugUtil.debug(" newAlarmService  mChannelId  " + mTvUuid + "  mTVname  :" + mTvName);
		Date setDate, today;
		if (is24Hour) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		} else {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		}
		setDate = null;
		try {
			// Parts are joined as given, so a month of 5 or 05 both parse.
			setDate = dateFormat.parse(year + "-" + month + "-" + day+ " " + hour + ":" + minute);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		today = new Date();
		// Times already past are skipped; a time equal to now is still scheduled.
		if (today.getTime() <= setDate.getTime()) {
			Constant.isFirstAlarm = true;
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("mProgram", content);
			intent.putExtra("mChannelName", mTvName);
			intent.putExtra("mChannelID", mTvUuid);
			intent.putExtra("isLive", isLive);
			intent.setAction("com.elritia.mobiletv.common.AlarmReceiver");
			// Flags 0 means an existing PendingIntent with this code and action keeps its old
			// extras, whereas setAlarmNotify uses FLAG_UPDATE_CURRENT to replace them.
			PendingIntent pIntent = PendingIntent.getBroadcast(context,requestCode, intent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at wall-clock time and wakes the device; setting an equal
			// PendingIntent again replaces this alarm.
			am.set(AlarmManager.RTC_WAKEUP, setDate.getTime(), pIntent);
		}
	}

	/**
	 * 节目预订时，调用该方法开启闹铃提醒
	 */
	private void setAlarmNotify(Date date, Program p, Channel channel) {
		Intent intent = new Intent();
		intent.putExtra("id", getScheduledId(channel, p));
		intent.putExtra("mProgram", p.getTitle());
		intent.putExtra("mChannelName", channel.getName());
		intent.putExtra("mChannelID", channel.getId());
		intent.putExtra("isLive", true);
		// cancleAlarm matches on this action plus the request code; extras take no part in
		// PendingIntent matching, so a cancel intent without them still finds this alarm.
		intent.setAction("com.elritia.mobiletv.common.AlarmReceiver");
		int code = getAlarmRequestCode(channel, p);
		// FLAG_UPDATE_CURRENT refreshes the extras when a booking with this code already exists,
		// and AlarmManager then replaces the earlier alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pIntent);
	}

	/**
	 * 节目预订时，调用该方法开启闹铃提醒
	 */
	private void setAlarmNotify(Date date, Program p) {
		// Sets the shared Constant flag that an alarm was set; the Channel overload leaves this
		// flag alone.
		Constant.isFirstAlarm = true;
		Intent intent = new Intent();
		intent.putExtra("id", getScheduledId(p));
		intent.putExtra("mProgram", p.getTitle());
		intent.putExtra("mChannelName", p.getChannel_Name());
		intent.putExtra("mChannelID", String.valueOf(p.getChannel_id()));
		intent.putExtra("isLive", true);
		intent.setAction("com.elritia.mobiletv.common.AlarmReceiver");
		int code = getAlarmRequestCode(p);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pIntent);
	}

	/**
	 * 检查一个节目是否被预约 传入一个频道信息和节目信息,return requestCode 0表示没有预约
	 */
	public int checkSchedule(Channel channel, Program program) {
		String id = getScheduledId(channel, program);
		// Returns the request code stored by saveTV, or 0 when no row has this id.
		int requestCode = LiveListService.getInstance(context).fetchTvData(id);
		return requestCode;
	}
	
	public int checkSchedule(Program program) {
		String id = getScheduledId(program);
		int requestCode = LiveListService.getInstance(context).fetchTvData(id);
		return requestCode;
	}

	/**
	 * 删除一个节目 1、取消闹钟事件，2、删除数据库 3、显示toast
	 * 
	 */
	public void deleteSchedule(Channel channel, Program program) {
		String id = getScheduledId(channel, program);
		// Must run before deleteTV: cancleAlarm reads the request code from the database, and
		// after deletion it would get 0 and leave the alarm set.
		cancleAlarm(channel, program);
		LiveListService.getInstance(context).deleteTV(id);
		Toast.makeText(context, "已取消当前预订", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 删除一个节目 1、取消闹钟事件，2、删除数据库 3、显示toast
	 * 
	 */
	public void deleteSchedule(Program program) {
		String id = getScheduledId(program);
		cancleAlarm(program);
		LiveListService.getInstance(context).deleteTV(id);
		Toast.makeText(context, "已取消当前预订", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 删除一个节目 1、取消闹钟事件，2、删除数据库
	 * 
	 */
	public void deleteSchedule(String id) {
		Log.v(TAG, " delete  id :" + id);
		// Cancels first for the same reason: the code comes from the row that is deleted next.
		cancleAlarm(id);
		LiveListService.getInstance(context).deleteTV(id);
	}

	/**
	 * 删除用户预订事件
	 * 
	 * @param channel
	 * @param program
	 */
	private void cancleAlarm(Channel channel, Program program) {
		int code = checkSchedule(channel, program);
		// 0 means no booking, so there is nothing to cancel.
		if (code != 0) {
			Intent intent = new Intent();
			intent.setAction("com.elritia.mobiletv.common.AlarmReceiver");
			// Rebuilds an intent equal to the one set in setAlarmNotify (same action and request
			// code) so that AlarmManager.cancel matches it.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, code,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pIntent);
		}
	}

	/**
	 * 删除闹铃通知
	 */
	private void cancleAlarm(String id) {
		// Uses only the stored id, for callers that no longer hold the Channel or Program.
		int code = LiveListService.getInstance(context).fetchTvData(id);
		Log.v(TAG, "  fetch TV DATA  code :" + code);
		if (code != 0) {
			Intent intent = new Intent();
			intent.setAction("com.elritia.mobiletv.common.AlarmReceiver");
			PendingIntent pIntent = PendingIntent.getBroadcast(context, code,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pIntent);
		}
	}
	
	/**
	 * 删除用户预订事件
	 * 
	 * @param program
	 */
	private void cancleAlarm(Program program) {
		int code = checkSchedule(program);
		if (code != 0) {
			Intent intent = new Intent();
			intent.setAction("com.elritia.mobiletv.common.AlarmReceiver");
			PendingIntent pIntent = PendingIntent.getBroadcast(context, code,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pIntent);
		}
	}

	private int getNotifyCode(Channel channel, Program program) {
		return 0;
	}

	
	/**
	 * 获取预订节目的 唯一标识
	 * @param c
	 * @param p
	 * @return
	 */
	private String getScheduledId(Channel c, Program p) {
		// Example: channel id 12, title News and play time 20:30:00 give
		// "12:News:<date>:20:30:00"; the time's own colons stay in the key.
		return String.valueOf(c.getId()) + ":" + p.getTitle() + ":" + p.getPlayDate() + ":" + p.getPlayTime();
	}
	
	
	/**
	 * 获取预订节目的 唯一标识
	 * @param p
	 * @return
	 */
	private String getScheduledId(Program p) {
		// Same layout but takes the channel id from the Program, so one overload finds a booking
		// made through the other only if both channel ids print the same.
		return String.valueOf(p.getChannel_id()) + ":" + p.getTitle() + ":" + p.getPlayDate() + ":" + p.getPlayTime();
	}
}
