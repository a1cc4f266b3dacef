/*
 * Checks client logs and paging by time, log confirmation, and the two ways logs expire. postLog
 * and insertLog are static so EventSearchApiTest can use them. postLog goes through the API and
 * waits until search finds the log. insertLog writes a row straight into ssm_log_message, so a
 * test can place it at any detection time, such as days in the past. The expiry tests delete by
 * age, once on demand and once by triggering the Quartz expiry job. They then check by guid which
 * rows remain.
 */
package com.allemex.tsm.web.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Client logs, logs by time, log confirm, and the bulk logging and expiry jobs. */
public class LogApiTest extends ServiceTestBase {

	/**
	 * A long, so days * DAY is computed in long arithmetic.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private Scheduler quartz;

	/** Writes a log row as the bulk job does, detected at the given time. */
	static void insertLog(JdbcTemplate jdbc, String guid, long detectionTime, int category, String group) {
		// Type and category both take the given category. Status is 2, and occurrence and confirm
		// times are 0. The detection time is stored both as ms and as a date.
		jdbc.update("INSERT INTO ssm_log_message (guid, log_type, log_sub_type, log_category, status, occurrence_time,"
				+ " detection_time, detection_date_time, confirm_time, source_group) VALUES (?, ?, 0, ?, 2, 0, ?, ?, 0, ?)",
				guid, category, category, detectionTime, new Date(detectionTime), group);
	}

	/** Posts a client log of a fresh source; answers its guid once the bulk job has stored it. */
	static String postLog(Client c, int type, String source) throws Exception {
		// The request has no body, and the answer's body is the new log's guid.
		Answer a = c.call("POST", "/v2/log?logType=" + type + "&logCategory=" + type + "&status=2&sourceUid=" + source, null);
		assertEquals(200, a.status);
		// Polls search up to 100 times, 200 ms apart, about 20 seconds, then fails with "log
		// stored".
		for (int i = 0; !c.call("GET", "/v2/event-search/" + a.body, null).body.contains(a.body); i++) {
			assertTrue("log stored", i < 100);
			Thread.sleep(200);
		}
		return a.body;
	}

	private static String time(long millis) throws Exception {
		// URL-encoded because the formatted time holds spaces and may hold a plus sign in its
		// offset.
		return URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZ").format(new Date(millis)), "UTF-8");
	}

	private long count(String guid) {
		return jdbc.queryForObject("SELECT count(*) FROM ssm_log_message WHERE guid = ?", Long.class, guid);
	}

	@Test
	public void clientLogIsStoredAndPagedByTime() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		String source = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		String guid = postLog(c, 7, source);

		// The window runs from 2 s before the post to a minute after. Size 500 is the largest
		// accepted, since 501 is refused below.
		Answer page = c.call("GET", "/v3/logs?startTime=" + time(now - 2000) + "&endTime=" + time(now + 60000)
				+ "&size=500&sort=detectionTime,desc", null);
		assertEquals(200, page.status);
		assertTrue(page.body, page.body.contains(guid));
		// The log records the user that posted it.
		assertTrue(page.body.contains("\"userId\":\"admin\""));

		// Size 501 is refused whatever the window.
		Answer tooBig = c.call("GET", "/v3/logs?startTime=" + time(now) + "&endTime=" + time(now) + "&size=501", null);
		assertEquals(400, tooBig.status);
	}

	@Test
	public void confirmTellsTheConsolesAndKeepsTheHistory() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		String source = UUID.randomUUID().toString();
		String guid = postLog(c, 7, source);
		// Operation 163 is the confirm operation. Status 2 is the status the log was posted with.
		String confirm = JSON.createObjectNode().put("ID", guid).put("SourceID", source).put("Operation", 163)
				.put("Status", 2).put("ResultKeyword", "checked").toString();
		String notice = notice("MGMT_TOPIC", guid, () -> {
			Answer a = c.call("PUT", "/V1/Workflow/Event", confirm);
			assertEquals(200, a.status);
			// A confirmed log answers status 16.
			assertEquals(16, a.json().get("Status").asInt());
		});
		assertTrue(notice.contains("MsgCMSLogConfirmAnnouncement"));
		// the history holds the confirmation and the log as it came
		JsonNode history = c.call("GET", "/V1/Workflow/Event/Search/" + guid, null).json().findValue("EventMessage");
		// Two history entries: the confirmation first, then the log as it came.
		assertEquals(2, history.size());
		assertEquals("checked", history.get(0).get("ResultKeyword").asText());
	}

	@Test
	public void confirmNeedsAnIdAndTheConfirmOperation() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		// Without an ID, or with an operation other than 163, the confirm is refused.
		assertEquals(400, c.call("PUT", "/V1/Workflow/Event", "{\"SourceID\":\"s\",\"Operation\":163}").status);
		assertEquals(400, c.call("PUT", "/V1/Workflow/Event", "{\"ID\":\"i\",\"SourceID\":\"s\",\"Operation\":1}").status);
	}

	@Test
	public void expireNowDeletesTheLogsOfThatAge() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		String old = UUID.randomUUID().toString();
		String young = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		// Two minutes on either side of the three-day mark: the old row is 259,320,000 ms old, the
		// young one 259,080,000.
		insertLog(jdbc, old, now - 3 * DAY - 120000, 7, null);
		insertLog(jdbc, young, now - 3 * DAY + 120000, 7, null);

		// daysAgo=3 deletes rows detected more than three days ago.
		assertEquals(200, c.call("DELETE", "/v3/logs?daysAgo=3", null).status);
		assertEquals(0, count(old));
		assertEquals(1, count(young));
	}

	@Test
	public void periodicExpiryDeletesLogsPastTheConfiguredPeriod() throws Exception {
		JobKey job = new JobKey("LogExpiredJob", "JOB_GROUP_DELETE_EXPIRED_EVENT_LOG");
		// The expiry period is read from the job's own data map, so the test follows whatever
		// period is configured.
		int days = quartz.getJobDetail(job).getJobDataMap().getInt("DayOfLogExpired");
		String old = UUID.randomUUID().toString();
		insertLog(jdbc, old, System.currentTimeMillis() - days * DAY - 120000, 7, null);

		quartz.triggerJob(job);
		// Polls up to 50 times, 200 ms apart, as the triggered job runs on its own.
		for (int i = 0; i < 50 && count(old) > 0; i++) {
			Thread.sleep(200);
		}
		assertEquals(0, count(old));
	}
}
