/*
 * Turns a six-character daylight-saving start rule into Calendar field values, then builds a
 * Calendar placed on the rule's day in the year of a given instant. The constructor must parse the
 * rule first because calculateCalendar reads the parsed fields. calculateCalendar also raises
 * weekOfMonthStartDST in place, so the getter returns the adjusted week after construction.
 */
package com.allemex.tsm.service.event.search;

import java.util.Calendar;
import java.util.TimeZone;

public class CalculateDST {
	
	
	private String dstDate = null;
	private Calendar calendar = null;
	private int monthOfYearStartDST = 0;
	private int weekOfMonthStartDST = 0;
	private int dayOfWeekStartDST = 0;
	private int hourOfDayStartDST = 0;
	
	private CalculateDST() {

	}
	
	public CalculateDST(String dateExpression, long timeMillis, long timeZone) {
		setDSTDate(dateExpression);
		calendar = calculateCalendar(timeMillis, timeZone);
	}
	
	// dateExpression layout: MM (month), W (week of month), D (day of week), HH (hour)
	public void setDSTDate(String dateExpression) {
		// For "032002" this gives month 2 (zero-based March), week 2, weekday 0+1 = 1 (Calendar
		// Sunday) and hour 2. A string shorter than six characters throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		this.dstDate  = dateExpression;
		
		monthOfYearStartDST = Integer.parseInt(this.dstDate.substring(0, 2).toString()) - 1;
		weekOfMonthStartDST = Integer.parseInt(this.dstDate.substring(2, 3).toString());
		dayOfWeekStartDST = Integer.parseInt(this.dstDate.substring(3, 4).toString()) + 1;
		hourOfDayStartDST = Integer.parseInt(this.dstDate.substring(4, 6).toString());
	}
	
	public int getMonthOfYearOfTechwinDST(){
		return monthOfYearStartDST;
	}
	
	public int getWeekOfMonthStartDST(){
		return weekOfMonthStartDST;
	}
	
	public int getDayOfWeekStartDST(){
		return dayOfWeekStartDST;
	}
	
	public int getHourOfDayStartDST(){
		return hourOfDayStartDST;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	private Calendar calculateCalendar(long timeMillis, long timeZone) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeInMillis(timeMillis);
		
		// Builds an "Etc/GMT" zone id from the whole-hour part of the offset
		String timeZoneGMT = null;
		// Integer division keeps whole hours only. For example, -18000000 ms gives -5 and the id
		// "Etc/GMT+5".
		long timeZoneHour = timeZone / 60 / 60 / 1000;
		if (timeZoneHour < 0)
			timeZoneGMT = "Etc/GMT+" + Math.abs(timeZoneHour);
		else
			timeZoneGMT = "Etc/GMT-" + Math.abs(timeZoneHour);
		
		calendar.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));
		
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		calendarStart.set(Calendar.DAY_OF_MONTH, 1);
		calendarStart.set(Calendar.MONTH, getMonthOfYearOfTechwinDST());

		int firstDay = calendarStart.get(Calendar.DAY_OF_WEEK);
		// If the month starts later in the week than the wanted weekday, that weekday's first
		// occurrence falls in Calendar week 2. For example, a month starting Wednesday (4) with
		// Sunday (1) wanted moves week 2 to week 3, the second Sunday.
		if (firstDay > getDayOfWeekStartDST())
		{
			weekOfMonthStartDST++;
		}
		calendar.set(Calendar.MONTH, getMonthOfYearOfTechwinDST());
		calendar.set(Calendar.WEEK_OF_MONTH, weekOfMonthStartDST);
		calendar.set(Calendar.DAY_OF_WEEK, getDayOfWeekStartDST());
		
		return calendar;
	}

}
