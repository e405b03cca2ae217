package org.melvetor.danmaku.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the current week. Weeks start on Monday; day indexes run from 0 (Monday) to 6 (Sunday).
 */
public class CalendarUtil {
	private static final String[] WEEK_DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	/** Today's weekday name. */
	public String getStringTodayOfWeek() {
		return WEEK_DAYS[getIntDayOfWeek()];
	}

	/** Today's day index in the week, 0 (Monday) to 6 (Sunday). */
	public int getIntDayOfWeek() {
		// Calendar gives Sunday 1 to Saturday 7; adding 5 mod 7 maps Monday 2 to 0 and Sunday 1 to
		// 6.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	public String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * The date (yyyy-MM-dd) of the given day index in the week that lies the given number of weeks
	 * from this one (0 this week, 1 next week, -1 last week).
	 */
	public String getDateFromWeek(int week, int day) {
		Calendar cal = Calendar.getInstance();
		// Steps back to this Monday, then forward by weeks and days. For example, on Wednesday
		// (2), week 1 and day 0 add 7 + 0 - 2 = 5 days.
		cal.add(Calendar.DAY_OF_MONTH, week * 7 + day - getIntDayOfWeek());
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/** This week's Monday, yyyy-MM-dd. */
	public String getMondayOFWeek() {
		return getDateFromWeek(0, 0);
	}

	/** The last day of this week (its Sunday, as weeks start on Monday), yyyy-MM-dd. */
	public String getSaturday() {
		return getDateFromWeek(0, 6);
	}
}
