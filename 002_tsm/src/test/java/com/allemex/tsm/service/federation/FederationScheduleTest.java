package com.allemex.tsm.service.federation;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.quartz.CronExpression;

/** The sync and approval-polling jobs run every interval (minutes) through the cron built from it. */
public class FederationScheduleTest {

	private static long minutesBetweenRuns(long interval) throws Exception {
		CronExpression cron = new CronExpression(FederationJobManager.createScheduleExpression(interval));
		cron.setTimeZone(TimeZone.getTimeZone("UTC"));
		// from the start of a month, so that a run of days stays within it
		Date first = cron.getNextValidTimeAfter(new Date(1798761600000L));
		return (cron.getNextValidTimeAfter(first).getTime() - first.getTime()) / 60000;
	}

	@Test
	public void runsEveryInterval() throws Exception {
		assertEquals(15, minutesBetweenRuns(15));
		assertEquals(120, minutesBetweenRuns(120));
		assertEquals(1440, minutesBetweenRuns(1440));
		assertEquals(2 * 1440, minutesBetweenRuns(2 * 1440));
	}
}
