/*
 * Date and time string helpers built on SimpleDateFormat, using the device's default locale and
 * time zone. Each method that uses the shared sFormat field assigns it a new formatter first, so
 * no method relies on the pattern another one left there. On a parse failure the stack trace is
 * printed and the method returns an empty string, null or 0, depending on the method.
 * getFormatDate also sets Constant.TEXT_COLOR as a side effect, and callers read that value after
 * the call.
 */
package com.elritia.mobiletv.entity;

import android.content.Context;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetWeekDate {

	private SimpleDateFormat sFormat;

	/**
	 * 获取当前星期
	 * @return String
	 */
	public String getWeek() {
	    // The full weekday name follows the default locale, so the text changes with the device
	    // language.
	    sFormat = new SimpleDateFormat("EEEE");
		String week = sFormat.format(new Date());
		return week;
	}
	
	/**
	 * 获取当前时间毫秒数
	 * @return long
	 */
	public long getCurrentSec() {
		Date date = new Date();
		return date.getTime();
	}
	
	/**
	 * 获取指定时间（yyyy-MM-dd HH:mm:ss）的毫秒数，解析失败返回0
	 * @return long
	 */
	public long getMicroSecond(String dateString) {
		Date date = null;
	    // The text is parsed in the default time zone, so the same string gives different
	    // milliseconds on devices set to different zones.
	    sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    try {
			date = sFormat.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long sec = 0L;
		if (date != null) {
			sec = date.getTime();
		}
		return sec;
	}
	
	/**
	 * 根据日期获取星期
	 * @param date
	 * @return String
	 */
	public String getweek(String date) {
	    sFormat = new SimpleDateFormat("yyyy-MM-dd");
		String week ="";
		try {
			Date d = sFormat.parse(date);
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			String s = sdf.format(d);
			// The weekday text follows the default locale, so both English and Chinese names are
			// checked; under any other locale week stays empty.
			if (s.equals("Monday") || s.equals("星期一")) {
				week = "周一";
			} else if (s.equals("Tuesday") || s.equals("星期二")) {
				week = "周二";
			} else if (s.equals("Wednesday") || s.equals("星期三")) {
				week = "周三";
			} else if (s.equals("Thursday") || s.equals("星期四")) {
				week = "周四";
			} else if (s.equals("Friday") || s.equals("星期五")) {
				week = "周五";
			} else if (s.equals("Saturday") || s.equals("星期六")) {
				week = "周六";
			} else if (s.equals("Sunday") || s.equals("星期日")) {
				week = "周日";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return week;

	}
	
	/**
	 * 格式化时间 今天明天 否则 返回实际的时间
	 * @param date
	 * @return String
	 */
	public String getFormatDate(String date, Context context) {
	    // Dates are compared as text against today's yyyy-MM-dd. This orders them correctly only
	    // because the zero-padded format sorts the same way as the calendar, so date must use the
	    // same padding.
	    sFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = new Date();
		String data = "";
		try {
			String currrentDate = sFormat.format(d1);
			// Parsing before the comparisons sends malformed input to the catch, which returns an
			// empty string and sets the color to white.
			Date playDate = sFormat.parse(date);
			if (date.compareTo(currrentDate) < 0) {
				data = "已上映";
				Constant.TEXT_COLOR = context.getResources().getColor(R.color.yellow);
			} else if (currrentDate.equals(date)) {
				data = "正在上映";
				Constant.TEXT_COLOR = context.getResources().getColor(R.color.yellow);
			} else if(date.compareTo(currrentDate) > 0){

				// d1 holds the current time of day while playDate is at midnight. The labels for 1
				// and 2 depend on how diffDates counts such a pair, and any other count returns
				// date unchanged, shown in white.
				int x = GetDayDifference.diffDates(playDate, d1);
				if (x == 1) {
					data = "明天上映";
					Constant.TEXT_COLOR = context.getResources().getColor(R.color.yellow);
				}else if (x == 2) {
					data = "后天上映";
					Constant.TEXT_COLOR = context.getResources().getColor(R.color.yellow);
				} else {
					data = date;
					Constant.TEXT_COLOR = context.getResources().getColor(R.color.white_);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Constant.TEXT_COLOR = context.getResources().getColor(R.color.white_);
		}
		return data;
	}

	/**
	 * 格式化时间显示函数。
	 * @param date
	 */
	public String getdate(String date) {
		String s = "";
		try {
			// The month is the text between the first and last '-', parsed to drop a leading zero,
			// while the day keeps its text, so parts 07 and 09 give 7月09日. With fewer than two
			// dashes the substring range is invalid and the catch returns an empty string.
			int i1 = date.indexOf("-");
			int i2 = date.lastIndexOf("-");
			String day = date.substring(i2 + 1);
			String mount = date.substring(i1 + 1, i2);
			int mon = Integer.parseInt(mount);
			s = mon + "月" + day + "日";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 返回星期
	 * @param date
	 * @return
	 */
	public String getWeekDay(Date date) {
	    sFormat = new SimpleDateFormat("EEEE");
		String week = sFormat.format(date);
		return week;

	}
	
	/**
	 * 返回当前时间
	 * @return
	 */
	public String getCurrentTime() {
		sFormat = new SimpleDateFormat("HH:mm");
		String time = sFormat.format(new Date());

		return time;
	}
	
	/**
	 * 得到当前时间yyyy-MM-dd
	 * @return
	 */
	public String getCurrentDate() {
        // Returns null if formatting throws; getCurrDate gives the same text without the catch.
        String date = null;
        try {
            sFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = sFormat.format(new Date());
        } catch (Exception e) {
        }
		return date;
	}
	
	/**
	 * 获取当前日期和时间（yyyy-MM-dd HH:mm）
	 * @return String
	 */
    public String getCurrentDateAndTime()
    {
        String date = null;
        try
        {
            sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = sFormat.format(new Date());
        }
        catch (Exception e)
        {
        }
        
        return date;
    }
	
	/**
	 * 返回当前天yyyy-MM-dd格式 
	 * @return
	 */
	public String getCurrDate() {
	    sFormat = new SimpleDateFormat("yyyy-MM-dd");
		String d = sFormat.format(new Date());
		return d;
	}
	
	/**
	 * 获取当前日期的增加或者减少的日期yyyy-MM-dd格式
	 * @param differ 与当前日期相差的天数
	 * @param isAdd 是否为+
	 * @return
	 */
	public String getNewDate(int differ,boolean isAdd){
	    String newDate = null;
        try{
        	Date d = new Date();
        	sFormat = new SimpleDateFormat("yyyy-MM-dd");
        	String d1 = sFormat.format(d);
        	// Formatting and then reparsing today's date drops the time of day, so the offset is
        	// counted from local midnight.
        	long now = sFormat.parse(d1).getTime();
        	// For differ 1 this is 86400000 ms, so isAdd true gives tomorrow and false gives
        	// yesterday.
        	long l = differ* 24 * 60 * 60 * 1000;

        	Date endData ; 
        	if(isAdd){
        		endData = new Date(now + l);
        	}else{
        		endData = new Date(now - l);
        	}
        	
        	newDate = sFormat.format(endData);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return newDate;
	}
	
	/**
	 * 根据日期返回 星期一二三四五六日的日期yyyy-MM-dd
	 * 
	 * @param time
	 *            日期
	 * @param flag
	 *            返回一周那一天的日期 1-表示周一，以这种格式
	 * @return
	 */
	public String convertWeekByDate(Date time, int flag) {
		
		String dateString = ""; 
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
		// 星期日时退回一天，使其归入上一周
		if (1 == dayWeek) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		cal.setFirstDayOfWeek(Calendar.MONDAY);// 设置 星期一为一周开始的第一天
		int day = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
		// setFirstDayOfWeek does not renumber DAY_OF_WEEK, so this adds MONDAY (2) minus day. A
		// Wednesday gives 2-4=-2 and lands on Monday. A Sunday, already moved to Saturday, gives
		// 2-7=-5, the Monday before; without that move it would give 2-1=+1, the following Monday.
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);// 根据日历的规则，给当前日期加上星期几与一个星期第一天的差值

		// Each flag adds flag-1 days to that Monday, and a flag outside 1 to 7 matches no case and
		// returns an empty string.
		switch (flag) {
		case 1:// 周一
			try {
				dateString = sdfs.format(cal.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:// 周二
			try {
				cal.add(Calendar.DATE, 1);
				dateString = sdfs.format(cal.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:// 周三
			try {
				cal.add(Calendar.DATE, 2);
				dateString = sdfs.format(cal.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:// 周四
			try {
				cal.add(Calendar.DATE, 3);
				dateString = sdfs.format(cal.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:// 周五
			try {
				cal.add(Calendar.DATE, 4);
				dateString = sdfs.format(cal.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:// 周六
			try {
				cal.add(Calendar.DATE, 5);
				dateString = sdfs.format(cal.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:// 周日
			try {
				cal.add(Calendar.DATE, 6);
				dateString = sdfs.format(cal.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return dateString;
	}

}
