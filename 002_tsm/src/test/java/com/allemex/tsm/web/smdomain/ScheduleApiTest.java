/*
 * Exercises the schedule API over HTTP with the admin client. It covers a schedule's create, read,
 * update and delete with its MQ notice, and a holiday update sent together with its schedule. It
 * also checks how a recording schedule's revision and mapping follow the schedule it points at.
 * schedule() builds each request body, and revision() reads back the first recording schedule of a
 * path.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

/** Schedules and the recording schedules that point at them. */
public class ScheduleApiTest extends SmDomainTestBase {

	/**
	 * UID of the default schedule that a recording mapping falls back to once its own schedule is
	 * deleted.
	 */
	private static final String DEFAULT_SCHEDULE = "e0000000-0000-0000-0000-000000000004";

	/**
	 * A null uid becomes a JSON null, as a create needs. The body holds exactly one ScheduleObject
	 * with the given start and end.
	 */
	private static ObjectNode schedule(String uid, String name, int start, int end) {
		ObjectNode s = JSON.createObjectNode().put("UID", uid).put("Name", name).put("ParentUID", DOMAIN)
				.put("Type", 268435463L).put("ScheduleType", 1).put("UseHoliday", false);
		s.putArray("ScheduleObject").addObject().put("SubType", 1).put("StartTime", start).put("EndTime", end);
		return s;
	}

	@Test
	public void scheduleIsCreatedReadUpdatedAndDeleted() throws Exception {
		Client admin = admin();
		String name = unique("sc");
		String uid;
		// The subscriber is opened before the POST, because a topic subscriber receives only
		// messages published after it exists.
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			uid = uid(admin.call("POST", "/V1/Domain/Schedule", wrap("Schedule", schedule(null, name, 0, 3600))));
			assertNotNull(t.next("\"UpdatedUnit\":\"" + uid + "\"", "\"CRUDOperation\":1"));
		}
		JsonNode read = admin.call("GET", "/V1/Domain/Schedule/" + uid, null).json().get("Schedule").get(0);
		// Compared as text, so EndTime passes whether the server returns it as a number or as a
		// string.
		assertEquals("3600", read.get("ScheduleObject").get(0).get("EndTime").asText());

		assertEquals(200, admin.call("PUT", "/V1/Domain/Schedule/" + uid,
				wrap("Schedule", schedule(uid, name + "x", 60, 7200))).status);
		read = admin.call("GET", "/V1/Domain/Schedule/" + uid, null).json().get("Schedule").get(0);
		assertEquals(name + "x", read.get("Name").asText());
		assertEquals("7200", read.get("ScheduleObject").get(0).get("EndTime").asText());
		assertTrue(admin.call("GET", "/V1/Domain/Schedule", null).body.contains(name + "x"));

		assertEquals(200, admin.call("DELETE", "/V1/Domain/Schedule/" + uid, null).status);
		assertFalse(admin.call("GET", "/V1/Domain/Schedule", null).body.contains(uid));
		// A second delete of the same UID is answered with an error description, not with success.
		assertEquals("NOT_EXIST_UID_INFO", admin.call("DELETE", "/V1/Domain/Schedule/" + uid, null).json()
				.get("Description").asText());
	}

	@Test
	public void holidayUpdateKeepsTheEndDate() throws Exception {
		Client admin = admin();
		ObjectNode s = schedule(null, unique("ho"), 0, 60).put("ScheduleType", 3);
		// putArray replaces the one-entry ScheduleObject from schedule() with an empty array.
		s.putArray("ScheduleObject");
		String uid = uid(admin.call("POST", "/V1/Domain/Schedule", wrap("Schedule", s)));
		ObjectNode body = JSON.createObjectNode();
		// The update body carries the schedule and its holiday schedule side by side.
		body.putArray("Schedule").add(s.put("UID", uid));
		body.putObject("HolidaySchedule").putArray("ScheduleObject").addObject().put("SubType", 1)
				.put("StartTime", "2026-12-24").put("EndTime", "2026-12-26");
		assertEquals(200, admin.call("PUT", "/V1/Domain/Schedule/" + uid, body.toString()).status);
		JsonNode holiday = admin.call("GET", "/V1/Domain/Schedule/" + uid, null).json().get("HolidaySchedule");
		admin.call("DELETE", "/V1/Domain/Schedule/" + uid, null);
		// The holiday schedule is stored under its schedule's UID.
		assertEquals(uid, holiday.get("UID").asText());
		assertEquals("2026-12-26", holiday.get("ScheduleObject").get(0).get("EndTime").asText());
	}

	@Test
	public void recordingScheduleFollowsItsScheduleAndFallsBackToTheDefault() throws Exception {
		Client admin = admin();
		String name = unique("rs");
		String schedule = uid(admin.call("POST", "/V1/Domain/Schedule", wrap("Schedule", schedule(null, name, 0, 60))));
		ObjectNode recording = JSON.createObjectNode().put("Name", name).put("ParentUID", DOMAIN)
				.put("Type", 268435465L);
		recording.putArray("RecordingScheduleMapping").addObject().put("EventType", 1).put("ScheduleUID", schedule);
		String uid = admin.call("POST", "/V1/Domain/Schedule/Recording", wrap("RecordingSchedule", recording)).json()
				.get("RecordingSchedule").get(0).get("UID").asText();
		String path = "/V1/Domain/Schedule/Recording/" + uid;
		// A new recording schedule starts at revision 0.
		assertEquals(0, revision(admin, path).get("Revision").asInt());

		// a changed time table raises the revision of the recording schedules that use it
		admin.call("PUT", "/V1/Domain/Schedule/" + schedule, wrap("Schedule", schedule(schedule, name, 0, 120)));
		assertEquals(1, revision(admin, path).get("Revision").asInt());

		assertEquals(200, admin.call("PUT", path, wrap("RecordingSchedule", recording.put("UID", uid)
				.put("Name", name + "x"))).status);
		assertEquals(name + "x", revision(admin, path).get("Name").asText());

		// a deleted schedule is replaced by the default one
		admin.call("DELETE", "/V1/Domain/Schedule/" + schedule, null);
		JsonNode read = revision(admin, path);
		// Each change counted once: 0 at create, 1 after the time table change, 2 after the
		// rename, and 3 after the schedule's deletion moved the mapping.
		assertEquals(3, read.get("Revision").asInt());
		assertEquals(DEFAULT_SCHEDULE, read.get("RecordingScheduleMapping").get(0).get("ScheduleUID").asText());

		assertEquals(200, admin.call("DELETE", path, null).status);
		assertFalse(admin.call("GET", "/V1/Domain/Schedule/Recording", null).body.contains(uid));
	}

	/**
	 * Returns the whole first RecordingSchedule entry, so callers also read Name and the mappings
	 * from it.
	 */
	private static JsonNode revision(Client admin, String path) throws Exception {
		return admin.call("GET", path, null).json().get("RecordingSchedule").get(0);
	}
}
