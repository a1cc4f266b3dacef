/*
 * Checks event search, its location form, an event's history, the dashboard counts and the hourly
 * trend. Before each test a fresh event type is made with EventTypeApiTest.createType. Counts
 * keyed by its name therefore start at zero whatever other data the database holds. Logs come in
 * two ways. LogApiTest.postLog goes through the API and waits until search finds the log.
 * LogApiTest.insertLog writes a row straight into the table when a test needs a chosen time or
 * site. The trend test triggers the hourly Quartz aggregation job itself and polls the analysis
 * table for its rows.
 */
package com.allemex.tsm.web.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Event search, its location form and an event's history; dashboard counts and the hourly trend. */
public class EventSearchApiTest extends ServiceTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private Scheduler quartz;

	private Client c;

	/** A fresh event type (High) of each test's events */
	private final String name = "type-" + UUID.randomUUID();

	/**
	 * The id createType answered for the fresh type.
	 */
	private int type;

	@Before
	public void newType() throws Exception {
		c = loggedIn("admin", "admin", 3);
		type = EventTypeApiTest.createType(c, name);
	}

	/**
	 * StartTime and EndTime are epoch seconds sent as strings, the window being 600 seconds from
	 * from; with from 1000, EndTime is "1600". Each search asks for 10 results a page.
	 */
	private static String query(int timeBase, long from, String source, int type, int status, int page) {
		return "{\"TimeBase\":" + timeBase + ",\"StartTime\":\"" + from + "\",\"EndTime\":\"" + (from + 600)
				+ "\",\"SourceID\":{\"ID\":[\"" + source + "\"]},\"Type\":{\"ID\":[" + type + "]},\"Status\":{\"ID\":["
				+ status + "]},\"Page\":" + page + ",\"NumPerPage\":10}";
	}

	/**
	 * Answers the y of the entry whose key matches, or 0 when no entry has that key, so a group
	 * with no events counts as zero.
	 */
	private static long count(JsonNode list, String key) {
		for (JsonNode n : list) {
			if (n.get("key").asText().equals(key)) {
				return n.get("y").asLong();
			}
		}
		return 0;
	}

	@Test
	public void searchFindsEventsBySourceTypeStatusAndPage() throws Exception {
		String source = UUID.randomUUID().toString();
		// from is in seconds and 5 seconds back, so the log posted next falls inside the window
		// that ends 600 seconds later.
		long from = System.currentTimeMillis() / 1000 - 5;
		String guid = LogApiTest.postLog(c, type, source);

		// Status 2 is the status postLog posts, so the log is found. Status 16, page 1 of a
		// one-hit result, and a window that starts 600 seconds later each miss it.
		assertTrue(c.call("POST", "/v2/event-search", query(1, from, source, type, 2, 0)).body.contains(guid));
		assertFalse(c.call("POST", "/V1/Workflow/Event/Search", query(1, from, source, type, 16, 0)).body.contains(guid));
		assertFalse(c.call("POST", "/v2/event-search", query(1, from, source, type, 2, 1)).body.contains(guid));
		assertFalse(c.call("POST", "/v2/event-search", query(1, from + 600, source, type, 2, 0)).body.contains(guid));

		// a site's search finds the logs of that site
		String site = UUID.randomUUID().toString(), inSite = UUID.randomUUID().toString();
		// insertLog stores the site as source_group, and the SiteID search below finds the row
		// through it.
		LogApiTest.insertLog(jdbc, inSite, System.currentTimeMillis(), type, site);
		String bySite = "{\"TimeBase\":1,\"StartTime\":\"" + from + "\",\"EndTime\":\"" + (from + 600) + "\",\"SiteID\":{\"ID\":[\""
				+ site + "\"]},\"Type\":{\"ID\":[" + type + "]},\"Status\":{\"ID\":[2]},\"Page\":0,\"NumPerPage\":10}";
		assertTrue(c.call("POST", "/v2/event-search", bySite).body.contains(inSite));

		JsonNode located = c.call("POST", "/v2/event-search/location", query(1, from, source, type, 2, 0)).json();
		// The location form gives the type's name and its severity, High for the priority 9 that
		// createType sets.
		assertEquals(name, located.findValue("type").asText());
		assertEquals("High", located.findValue("severity").asText());
		// an occurrence-time search needs sources
		assertEquals(400, c.call("POST", "/v2/event-search", query(2, from, "", type, 2, 0).replace("\"\"", "")).status);
	}

	@Test
	public void dashboardCountsOpenedEventsByEventAndBySeverity() throws Exception {
		// The High count is taken before posting, since types of other tests can also be High.
		long high = count(c.call("GET", "/v2/dashboard/event/opened?grouping=severity", null).json(), "High");
		LogApiTest.postLog(c, type, UUID.randomUUID().toString());

		// Grouped by event, the count is keyed by type name; the type is fresh, so one log gives
		// exactly 1.
		assertEquals(1, count(c.call("GET", "/v2/dashboard/event/opened?grouping=event", null).json(), name));
		JsonNode bySeverity = c.call("GET", "/v2/dashboard/event/opened?grouping=severity", null).json();
		assertEquals(high + 1, count(bySeverity, "High"));
		// An unknown grouping answers an empty list, not an error.
		assertEquals(0, c.call("GET", "/v2/dashboard/event/opened?grouping=other", null).json().size());
	}

	@Test
	public void hourlyAggregationFeedsTheTrend() throws Exception {
		String site = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		// Rounds down to the start of the hour in ms: now 7,250,000 gives hour 7,200,000.
		long hour = now - now % 3600000;
		// one log in the past hour, one in this hour: the job counts the past hour only
		LogApiTest.insertLog(jdbc, UUID.randomUUID().toString(), hour - 1800000, type, site);
		LogApiTest.insertLog(jdbc, UUID.randomUUID().toString(), now, type, site);

		quartz.triggerJob(new JobKey("event_log_aggregation", "JOB_GROUP_HOURLY"));
		String rows = "SELECT count(*) FROM ssm_log_analysis WHERE source_group = ?";
		// Polls up to 50 times, 200 ms apart, for the job's rows of this site.
		for (int i = 0; i < 50 && jdbc.queryForObject(rows, Long.class, site) == 0; i++) {
			Thread.sleep(200);
		}
		// The trend window runs from a day before the hour's start to a day after, in epoch
		// seconds.
		String trend = "{\"site\":[\"0\"],\"type\":[" + type + "],\"from\":" + (hour / 1000 - 86400) + ",\"to\":"
				+ (hour / 1000 + 86400) + ",\"timeUnit\":\"HOUR_1\",\"grouping\":\"event\"}";
		JsonNode series = c.call("POST", "/v2/dashboard/event/trend", trend).json().get(0);
		assertEquals(name, series.get("key").asText());
		// The y values of all points sum to 1: only the past hour's row was aggregated, not the
		// current one.
		assertEquals(1, series.findValues("y").stream().mapToLong(JsonNode::asLong).sum());
		// type 0 is refused
		assertEquals(500, c.call("POST", "/v2/dashboard/event/trend", trend.replace("[" + type + "]", "[0]")).status);
	}
}
