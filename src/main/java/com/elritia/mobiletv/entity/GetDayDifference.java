package com.elritia.mobiletv.entity;

import java.util.Calendar;
import java.util.Date;

public class GetDayDifference {

	/**
	 * Calendar days from earlier to later, whatever their time of day (1 = the next day).
	 */
	public static int diffDates(Date later, Date earlier) {
		// rounded, as a day across a summer time change is 23 or 25 hours long
		return (int) Math.round((dayStart(later) - dayStart(earlier)) / 86400000.0);
	}

	private static long dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
