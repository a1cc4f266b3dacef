/*
 * Drives the report web pages over plain HTTP, with no authorization or date header, and checks
 * the rendered HTML. Tests that need data insert rows straight into the database with random keys,
 * so other data cannot match their assertions. Every inserted row is recorded in rows, and
 * deleteRows removes it after each test even when an assertion fails. Searches are bounded by
 * day(-1) and day(1), a window around now that holds the fresh rows.
 */
package com.allemex.tsm.web.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.web.smdomain.SmDomainTestBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** The report pages (Thymeleaf) as a browser gets them: no signature, form fields as request parameters. */
public class ReportPageTest extends SmDomainTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	/** Rows this test adds, each deleted after the test: the table's key and the key. */
	private final List<String[]> rows = new ArrayList<>();

	@After
	public void deleteRows() {
		for (String[] row : rows) {
			// Each entry already ends in "table WHERE column", so the statement reads e.g. DELETE
			// FROM ssm_log_type WHERE id = ?; log type ids are bound as integers and every other
			// key as a string.
			jdbc.update("DELETE FROM " + row[0] + " = ?", row[0].contains("log_type") ? Integer.valueOf(row[1]) : row[1]);
		}
	}

	/** "yyyyMMdd HH:mm:ss" of now plus the given days, URL-encoded. */
	static String day(int days) {
		// The long literal keeps days * 86400000 from overflowing int; the space becomes %20 so
		// the value can go straight into a query string as yyyyMMdd%20HH:mm:ss.
		return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L))
				.replace(" ", "%20");
	}

	private Answer get(String path) throws Exception {
		// The null arguments mean no body, no authorization header and no date; POST forms carry
		// their fields in the query string.
		return send("GET", path, null, null, null);
	}

	private Answer post(String path) throws Exception {
		return send("POST", path, null, null, null);
	}

	/** A log type of the category with a fresh explanation; returns its id. */
	private int logType(int category, String explanation) {
		// nextInt's upper bound is exclusive, so ids run from 1 000 000 to 1 999 999 999, above
		// the system type 1001 used below.
		int id = ThreadLocalRandom.current().nextInt(1_000_000, 2_000_000_000);
		jdbc.update("INSERT INTO ssm_log_type (id, category, level, extkey, explanation, display, filter, priority,"
				+ " unit_type, used_event_action, federated, related_with_location) VALUES (?, ?, 1, ?, ?, 1, 1, 5, 0, 0, false, false)", id, category,
				UUID.randomUUID().toString(), explanation);
		// Recorded before returning, so the row is deleted even if the test fails later.
		rows.add(new String[] { "ssm_log_type WHERE id", String.valueOf(id) });
		return id;
	}

	@Test
	public void pagesRenderWithoutSignature() throws Exception {
		Answer index = get("/report/index");
		assertEquals(200, index.status);
		assertTrue(index.connection.getContentType().startsWith("text/html"));
		assertTrue(index.body.contains("/report/images/report_logo.png"));
		// Each page is identified by what it renders: the main page's form posts to the list
		// format, the form page's to newreportsType.
		assertTrue(get("/newreport/report_main").body.contains("action=\"/searchList/reportListFormat\""));
		assertTrue(get("/newreport/report_form").body.contains("action=\"/newreportsType\""));
		assertTrue(post("/monitoring").body.contains("System monitoring"));
		Answer logo = get("/report/images/report_logo.png");
		assertEquals("image/png", logo.connection.getContentType());
	}

	@Test
	public void refusedPageNamesAnswer400AndUnknownNewreportPages404() throws Exception {
		// %7B is an encoded {; names holding { or :: are refused as bad requests, while an unknown
		// but well-formed /newreport name is simply not found.
		assertEquals(400, get("/report/a%7Bb").status);
		assertEquals(400, get("/report/a::b").status);
		assertEquals(404, get("/newreport/nothing" + UUID.randomUUID()).status);
	}

	@Test
	public void listFormatGivesTheColumnsAndEventTypesOfEachTab() throws Exception {
		String explanation = "ex" + UUID.randomUUID();
		logType(2000, explanation);
		Answer system = post("/searchList/reportListFormat?reptype=systemmonitoring");
		assertEquals(200, system.status);
		assertTrue(system.body.contains(explanation) && system.body.contains("System_Start"));
		assertTrue(system.body.contains("<th width=\"25%\">Detection Time</th>"));
		// Each tab has its own columns, and an unknown reptype renders the error page rather than
		// failing the request.
		Answer user = post("/searchList/reportListFormat?reptype=userlogon");
		assertTrue(user.body.contains("CONFIG MANAGER") && user.body.contains("Duration"));
		assertTrue(post("/searchList/reportListFormat?reptype=devicesphy").body.contains("MAC Address"));
		assertTrue(post("/searchList/reportListFormat?reptype=other").body.contains("<h1>Error</h1>"));
	}

	@Test
	public void logSearchPagesTheLogsOfTheCheckedTypes() throws Exception {
		String tag = UUID.randomUUID().toString();
		// Three messages of one fresh type, with times now, now+1 and now+2 ms, tagged -0, -1 and
		// -2.
		int type = logType(2000, "ex" + tag);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			String guid = UUID.randomUUID().toString();
			jdbc.update("INSERT INTO ssm_log_message (guid, log_type, log_category, log_sub_type, status,"
					+ " occurrence_time, detection_time, detection_date_time, confirm_time, user_description)"
					+ " VALUES (?, ?, 2000, 0, 1, ?, ?, now(), 0, ?)", guid, type, now + i, now + i, tag + "-" + i);
			rows.add(new String[] { "ssm_log_message WHERE guid", guid });
		}
		// With pRows=2 the three matches need two pages; pagenum is left open and appended per
		// request.
		String search = "/log_search?reptype=systemmonitoring&pRows=2&eventtype=&eventtype=" + type + "&startd="
				+ day(-1) + "&endd=" + day(1) + "&pagenum=";
		Answer first = post(search + "1");
		assertEquals(200, first.status);
		assertTrue(first.body.contains("3 found"));
		// Newest first: page 1 holds -2 and -1 with the type's explanation but not -0.
		assertTrue(first.body.contains(tag + "-2") && first.body.contains(tag + "-1") && first.body.contains("ex" + tag));
		assertTrue(!first.body.contains(tag + "-0") && first.body.contains("<b>1</b>"));
		// Rows are numbered across pages, so the one row on page 2 is number 3.
		assertTrue(post(search + "2").body.contains("<td>3</td><td>ex" + tag + "</td>"));

		// nothing ticked: every type of the tab's category, here a login (LogIn, 1001) of the user tag
		String login = UUID.randomUUID().toString();
		jdbc.update("INSERT INTO ssm_log_message (guid, log_type, log_category, log_sub_type, status, occurrence_time,"
				+ " detection_time, detection_date_time, confirm_time, user_id) VALUES (?, 1001, 1000, 3, 1, ?, ?, now(), 0, ?)",
				login, now, now, tag);
		rows.add(new String[] { "ssm_log_message WHERE guid", login });
		Answer logons = post("/log_search?reptype=userlogon&pRows=1000&eventtype=&pagenum=1&startd=" + day(-1) + "&endd="
				+ day(1));
		assertEquals(200, logons.status);
		assertTrue(logons.body.contains("<td>" + tag + "</td>"));

		// A start date that does not parse is a bad request; an unknown reptype renders the error
		// page.
		assertEquals(400, post(search.replace("startd=", "startd=x") + "1").status);
		assertTrue(post(search.replace("systemmonitoring", "other") + "1").body.contains("<h1>Error</h1>"));
	}

	@Test
	public void userLogonSearchSelectsTheTickedClients() throws Exception {
		String name = unique("u");
		createUser(admin(), createGroup(admin(), unique("g"), ALL), name, "secret");
		for (int service : new int[] { 3, 4 }) {
			// A login and a logout for service 3 and again for 4 should leave four category 1000
			// rows.
			assertEquals(200, loggedIn(name, "secret", service).call("DELETE", "/v2/session", null).status);
		}
		String rows = "SELECT count(*) FROM ssm_log_message WHERE log_category = 1000 AND user_id = ?";
		// The rows may appear after the calls return, so the count is polled every 100 ms for up
		// to 5 s.
		for (int i = 0; i < 50 && jdbc.queryForObject(rows, Integer.class, name) < 4; i++) {
			Thread.sleep(100);
		}
		String search = "/log_search?reptype=userlogon&pRows=1000&pagenum=1&startd=" + day(-1) + "&endd=" + day(1);
		String web = post(search + "&eventtype=3").body;
		// split(...).length - 1 counts the matches: two for the ticked service 3, four when the
		// empty eventtype selects every type.
		assertEquals(2, web.split("<td>" + name + "</td><td>WEB_CONSOLE_SERVICE</td>").length - 1);
		assertTrue(!web.contains("<td>" + name + "</td><td>CONFIG_MANAGER_SERVICE</td>"));
		assertEquals(4, post(search + "&eventtype=").body.split("<td>" + name + "</td>").length - 1);
	}

	@Test
	public void logSearchListsTheDevices() throws Exception {
		String name = "dev" + UUID.randomUUID();
		jdbc.update("INSERT INTO ssm_component (guid, deleted, name, name2, external_id, create_date)"
				+ " VALUES (?, false, ?, 'detail', ?, now())", name, name, name);
		rows.add(new String[] { "ssm_component WHERE guid", name });
		Answer a = post("/log_search?reptype=devicesphy&pRows=1000&eventtype=&pagenum=1&startd=" + day(-1)
				+ "&endd=" + day(1));
		// The row shows name, name2, a dash for the empty field, then the external id, which this
		// insert also set to the name.
		assertTrue(a.body.contains("<td>" + name + "</td><td>detail</td><td>-</td><td>" + name + "</td>"));
	}
}
