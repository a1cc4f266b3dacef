/*
 * Converts a schedule object into a Quartz cron expression and tests an instant against it.
 * getCronExpression resets the fields with init, fills them according to the schedule type and
 * subtype, and joins them through toString. It then parses the result into the shared cron field.
 * isNormaldaySatisfiedBy tests one object. isHolidaySatisfiedBy finds a holiday schedule through
 * the repository and requires every one of its objects to match as a time range.
 */
package com.allemex.tsm.service.event.search;

import com.allemex.tsm.domain.ScheduleORM;
import com.allemex.tsm.domain.ScheduleObjectORM;
import com.allemex.tsm.repository.ScheduleRepository;
import com.allemex.tsm.service.common.Conversion;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds a Quartz cron string from the fields below. Spring keeps one shared instance, so
 * getCronExpression resets the fields with init() first, and isNormaldaySatisfiedBy holds the
 * instance while it builds and matches.
 */
@Component
public class CronExpressionService {

	private static final Logger logger 				= LoggerFactory.getLogger(CronExpressionService.class.getName());
	private final ScheduleRepository scheduleRepository;
	/**
	 * Holds the last expression parsed by getCronExpression; both satisfiedBy methods read it
	 * right after building it.
	 */
	CronExpression	   cron = null;
	private String seconds = "*";
	private String minutes = "*";
	private String hours = "*";
	private String dayOfMonth = "*";
	private String month = "*";
	private String dayOfWeek = "?";
	/**
	 * When null or empty, toString leaves out the optional seventh field.
	 */
	private String year = null;
	
	@Autowired
	public CronExpressionService(final ScheduleRepository scheduleRepository)
	{
		this.scheduleRepository = scheduleRepository;
	}
	
	
	public String getSeconds() {
		return seconds;
	}
	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}
	public String getHours() {
		return hours;
	}
	public void setHours(String hours) {
		this.hours = hours;
	}
	public String getDayOfMonth() {
		return dayOfMonth;
	}
	public void setDayOfMonth(String dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	
	/**
	 * Types 0 and 4 set only the time range, and type 2 sets only the day of month to subType.
	 * Type 1 sets the weekday to subType+1 and forces dayOfMonth to "?", because Quartz rejects an
	 * expression that specifies both day fields.
	 */
	private CronExpression getCronExpression(long type , ScheduleObjectORM scheduleObject) throws ParseException{
		
		init();
		long subType = scheduleObject.getSubType();
		String startTime = scheduleObject.getStartTime();
		String endTime = scheduleObject.getEndTime();
		
		// An empty or missing end time collapses each range to a single value, e.g. "08:30:00"
		// gives "0 30 08 * * ?".
		if(endTime == null || endTime.equals("")){
			endTime = startTime;
		}
		
		switch ((int)type){
		case 0:
			/*
			 * If start and end values are the same, only the start value is set;
			 * otherwise the field becomes a "start-end" range.
			 */
			setStartEndTime(startTime, endTime);
			break;
		case 1:
			this.dayOfWeek = getDayOfWeek(subType);
			setStartEndTime(startTime, endTime);
			this.dayOfMonth = "?";
			break;
		case 2:
			dayOfMonth = getDayOfMonth(subType);
			break;
		case 3:
			switch ((int)subType){
			case 1:
				// The characters at 0-3, 5-6 and 8-9 are read, so any separators at positions 4
				// and 7 are skipped.
				year = startTime.substring(0,4); // YYYY
				month = startTime.substring(5,7); // MM
				dayOfMonth = startTime.substring(8,10); // DD
				break;
			// startTime is read as MM, week digit, weekday digit. For example, "0520" gives month
			// "05" and dayOfWeek "1#2", the second Sunday of May; the week part is the digit as
			// given.
			case 2:
				month = startTime.substring(0,2); // MM
				dayOfMonth = "?";
				Date today = new Date(System.currentTimeMillis());
				Calendar c = Calendar.getInstance();
				c.setTime(today);
				int nMonthOfYear = Integer.parseInt(startTime.substring(0,2));
				/*
				 * year : c.get(Calendar.YEAR)
				 * month : --nMonthOfYear
				 * dayOfMonth : Set 1st
				 */
				c.set(c.get(Calendar.YEAR), --nMonthOfYear, 1);
				int firstDay = c.get(Calendar.DAY_OF_WEEK);
				// day of week field as "<day>#<week of month>", i.e. the nth given weekday of the month
				dayOfWeek = getDayOfWeek(startTime.subSequence(3, 4)) + "#" + getNumOfWeek(firstDay, startTime.subSequence(2, 3), startTime.subSequence(3, 4));
				break;
			case 3:
				setStartEndTime(startTime, endTime);
				break;
			default:
				logger.error("[SCHEDULE] Holiday subType is wrong - [{}], value = {}", subType, startTime);
				// The error offset is always 0, because the failure is in the input values and not
				// at a position in a cron string.
				throw new ParseException("Holiday subType is wrong - [" + subType + "], value = " + startTime, 0);
			}
			break;
		case 4:
			setStartEndTime(startTime, endTime);
			break;
		default:
			logger.error("Scheduler type is wrong - value [{}]", type);
			throw new ParseException("Scheduler type is wrong - value [" + type + "]", 0);
		}
		logger.debug("[SCHEDULE] cron expression = {}", this.toString());
		// CronExpression throws ParseException if the built string is not valid Quartz syntax.
		cron = new CronExpression(this.toString());
		return cron;
	}
	
	public synchronized boolean isNormaldaySatisfiedBy(long type , ScheduleObjectORM scheduleObject, long presentUTCTime) throws ParseException {
		
		// The expression sets no time zone, so Quartz evaluates the instant in its default zone.
		getCronExpression(type, scheduleObject);
		Date now = new Date(presentUTCTime);
		return cron.isSatisfiedBy(now);
	}

	/**
	 * Returns true when there is no holiday schedule, or when the schedule has no objects. Every
	 * object is evaluated as type 0, so only its time range counts, whatever its subtype.
	 */
	public boolean isHolidaySatisfiedBy(long presentUTCTime) throws ParseException {
		boolean result = true;
		String  holidayScheduleUID = getHolidayDailyScheduleUID();
		
		if(holidayScheduleUID != null){
			ScheduleORM scheduleOrm = scheduleRepository.findOne(holidayScheduleUID);
			for(ScheduleObjectORM scheduleObject : scheduleOrm.getScheduleObject()){
				cron = getCronExpression(0L, scheduleObject);
				result &= cron.isSatisfiedBy(new Date(presentUTCTime));
			}
		}

		return result;
	}

	private String getHolidayDailyScheduleUID() {
		// Returns the uid of the first schedule of type 3 that holds any subtype-3 object, or null
		// when none does.
		List<ScheduleORM> listOfHolidayScheduleOrm = scheduleRepository.findByScheduleType(3L);
		for (ScheduleORM scheduleOrm : listOfHolidayScheduleOrm) {
			List<ScheduleObjectORM> listOfScheduleObjectOrm = scheduleOrm.getScheduleObject();
			for (ScheduleObjectORM scheduleObjectOrm : listOfScheduleObjectOrm) {
				if (scheduleObjectOrm.getSubType() == 3L) {
					return Conversion.convert(scheduleOrm).getUid();
				}
			}
		}
		return null;
	}

	/**
	 * Expects "HH:MM:SS"-shaped times and reads positions 0-1, 3-4 and 6-7; shorter strings throw
	 * StringIndexOutOfBoundsException.
	 */
	private void setStartEndTime(String startTime , String endTime) {

		this.hours 		= getTime(startTime.substring(0,2) , endTime.substring(0,2)); // HH
		this.minutes 	= getTime(startTime.substring(3,5) , endTime.substring(3,5)); // MM
		this.seconds 	= getTime(startTime.substring(6,8) , endTime.substring(6,8)); // SS
	}


	/**
	 * Only "00" is shortened. ("00","00") gives "0", ("08","17") gives "08-17", and ("00","05")
	 * gives "0-05".
	 */
	private String getTime(String startTime , String endTime) {

		if(startTime.equals("00")) {
			startTime = "0";
		}
		if(endTime.equals("00")) {
			endTime = "0";
		}
		if(startTime.equals(endTime)) {
			return startTime;
		} else {
			return (startTime + "-" + endTime);
		}
	}



	/**
	 * Must run before each build, otherwise values from the previous call leak into the next one,
	 * such as the year set by holiday subtype 1.
	 */
	public void init()
	{
		this.seconds = "*";
		this.minutes = "*";
		this.hours = "*";
		this.dayOfMonth = "*";
		this.month = "*";
		this.dayOfWeek = "?";
		this.year = null;
	}

	private String getDayOfMonth(long subType) {
		return String.valueOf(subType);
	}
	
	private String getNumOfWeek(int firstDay, CharSequence sWeekOfMonth, CharSequence sDayOfWeek) {
		int weekOfMonth = Integer.parseInt(sWeekOfMonth.toString());
		return Integer.valueOf(weekOfMonth).toString();
	}

	private String getDayOfWeek(CharSequence subSequence) {
		
		long dayOfWeek = Long.parseLong(subSequence.toString());
		// Adds one to the zero-based digit, so 0 becomes "1", which Quartz reads as Sunday.
		return String.valueOf(dayOfWeek + 1);
	}
	private String getDayOfWeek(long subType) {
		
		return String.valueOf(subType + 1);
	}

	@Override
	public String toString(){
		// Example output: "0 0 09-18 ? * 2" for a type-1 Monday rule from 09:00:00 to 18:00:00.
		String value = seconds + " " + minutes + " " + hours + " " + dayOfMonth + " " + month + " " + dayOfWeek;
		if(year != null && year.equals("") == false){
			value += (" " + year);
		}
		return value;
	}
	
}
