/*
 * Static helpers convert between millisecond times, Date objects and date strings, and map a
 * yyyy-MM-dd string to a weekday name or index. All of them share two static SimpleDateFormat
 * instances. Parse failures are printed and replaced by a fallback: null for the two Date parsers,
 * slot 0 for the weekday lookups.
 */
package org.melvetor.danmaku.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 这里是时间格式化 
 *
 */


public class TimeFormat {
	static SimpleDateFormat timeFormat = new SimpleDateFormat("");
	static String[] weekDaysName = { "", "", "", "",
			"", "", "" };
	static int[] weekIndex = { 1, 2, 3, 4, 5, 6, 7 };
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static String formatSystemCurrentTime() {

		Date date = new Date(System.currentTimeMillis());
		String currentTime = timeFormat.format(date);
		return currentTime;
	}

	public static  Date  formatTimes(long times) {

		Date date = new Date(times);
		return date;
	}
	public static String forMatDate() {
		Date date = new Date(System.currentTimeMillis());
		return dateFormat.format(date);
	}

/**
 * 根据日期获取星期
 */
	public static String getWeek(String datetime) {

		Date date;
		try {
			date = new Date(dateFormat.parse(datetime).getTime());
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1 gives a 0-based index
		// with Sunday at 0; for example, a Wednesday gives 4-1=3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDaysName[w];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return weekDaysName[0];
	}
	/**
	 * 获取索引
	 */
	public static int getWeekIndex(String datetime) {

		Date date;
		try {
			date = new Date(dateFormat.parse(datetime).getTime());
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// The table holds w+1, so Sunday maps to 1 and Saturday to 7, the same as DAY_OF_WEEK
		// itself.
		return weekIndex[w];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure returns 1, the same value as a Sunday, so callers cannot tell the two
		// apart.
		return weekIndex[0];
	}
	/**
	 * 根据时间的字符串 格式化成日期的类型
	 */
	public static  Date getDateTime(String datetime) {
		Date  date = null;
		try {
			date = new Date(timeFormat.parse(datetime).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;


	}
	/**
	 * 根据时间的字符串 格式化成日期的类型
	 */
	public static  Date getDate(String datetime) {
		Date  date = null;
		try {
			date = new Date(dateFormat.parse(datetime).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;


	}
}
