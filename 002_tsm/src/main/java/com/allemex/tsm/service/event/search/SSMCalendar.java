/*
 * Wraps a Calendar set to an instant in an hour-offset Etc/GMT zone and reports its month, weekday
 * and week of month. getWeekOfMonth counts weeks from the month's first occurrence of the date's
 * weekday, matching how CalculateDST numbers DST weeks.
 */
package com.allemex.tsm.service.event.search;

import java.util.Calendar;
import java.util.TimeZone;

public class SSMCalendar {
	
	long timeMillis = 0;
	long timeZone = 0;
	Calendar calendar = null;
	
	public SSMCalendar(long timeMillis, long timeZone) {
		this.timeMillis = timeMillis;
		this.timeZone = timeZone;
		calendar = getCalendar(timeMillis, timeZone);
	}
		
	public int getMonthOfYear() {
		return calendar.get(Calendar.MONTH);
	}

	public int getWeekOfMonth() {
		
		int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
		Calendar calFirstCal = getCalendar(timeMillis, timeZone);
		// The 1st of the same month keeps the instant's time of day; only its weekday is used.
		calFirstCal.set(calFirstCal.get(Calendar.YEAR), getMonthOfYear(), 1);
		
		int firstDay = calFirstCal.get(Calendar.DAY_OF_WEEK);
		// A Sunday (1) in Calendar week 3 of a month starting Wednesday (4) reports 2, i.e. the
		// second Sunday.
		if (firstDay > getDayOfWeek())
		{
			weekOfMonth--;
		}
		
		return weekOfMonth;
	}

	public int getDayOfWeek() {
		
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	private Calendar getCalendar(long timeMillis, long timeZone) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeInMillis(timeMillis);
		
		// Builds an "Etc/GMT" zone id from the whole-hour part of the offset
		String timeZoneGMT = null;
		// For example, an offset of -3600000 ms gives -1 and the id "Etc/GMT-1".
		long timeZoneHour = timeZone / 60 / 60 / 1000;
		if (timeZoneHour < 0)
			timeZoneGMT = "Etc/GMT-" + Math.abs(timeZoneHour);
		else
			timeZoneGMT = "Etc/GMT+" + Math.abs(timeZoneHour);
		
		calendar.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));
		
		return calendar;
	}

}
