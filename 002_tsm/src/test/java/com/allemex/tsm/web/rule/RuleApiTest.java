/*
 * Checks end to end that workflow and rule changes made over the REST API reach the rule engine.
 * Each test logs in as admin, makes a fresh event type and source UIDs, and creates a workflow or
 * rule through the helpers of RuleTestBase. Topics are subscribed before the step they watch,
 * since a subscription only collects later messages. Firing shows as an ActionMessage on
 * MGMT_TOPIC carrying the posted event's id, and its absence as await returning null after its 10
 * s wait.
 */
package com.allemex.tsm.web.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Calendar;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/** Workflows and rules: what is changed is what the rule engine then fires on. */
public class RuleApiTest extends RuleTestBase {

	@Test
	public void workflowsAreReadFoundUpdatedAndDeleted() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		// Source 9000 matches the SourceType that postEvent sends.
		int type = eventType(c, 9000, 2);
		String source = fresh(), schedule = allDay(c);
		String actions = "\"ConsoleAction\":[{\"bPopUp\":1}]";
		// The POST only stores the workflow; the PUT inside putAndLoad is what has the engine load
		// it.
		String uid = c.call("POST", "/V1/Workflow",
				workflow("\"Name\":\"" + fresh() + "\",\"ScheduleID\":\"" + schedule + "\"", event(source, type), actions))
				.json().get("UID").get(0).asText();
		assertTrue(c.call("GET", "/V1/Workflow", null).body.contains(uid));
		String found = c.call("POST", "/V1/Workflow/event", "{\"Type\":" + type + ",\"SourceID\":\"" + source + "\"}").body;
		assertTrue(found, found.contains(uid));

		// Subscribed before the update, because the reload notice is sent while putAndLoad runs.
		BlockingQueue<String> updates = subscribe("DBUPDATE_TOPIC");
		String name = fresh();
		putAndLoad(c, uid, workflow("\"WorkflowUID\":\"" + uid + "\",\"Name\":\"" + name + "\",\"ScheduleID\":\""
				+ schedule + "\"", event(source, type), actions));
		JsonNode read = c.call("GET", "/V1/Workflow/" + uid, null).json().get("Workflow").get(0);
		assertEquals(name, read.get("WorkflowInfo").get("Name").asText());
		// the reloaded engine tells the sub-systems that the rules changed
		assertNotNull(await(updates, "268435473"));
		BlockingQueue<String> mgmt = subscribe("MGMT_TOPIC");
		// The fresh event id lets await pick out the action of this very event.
		String fired = postEvent(c, type, source);
		assertNotNull(await(mgmt, "ActionMessage", fired));

		assertEquals(200, c.call("DELETE", "/V1/Workflow/" + uid, null).status);
		// Once deleted, the rule reads as an empty body and a new event fires nothing, so await
		// waits out its 10 s and returns null.
		assertEquals("", c.call("GET", "/v3/rules/" + uid, null).body);
		String after = postEvent(c, type, source);
		assertNull(await(mgmt, "ActionMessage", after));
	}

	@Test
	public void aScheduleIsCheckedWithNothingLeftFromAnother() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		int type = eventType(c, 9000, 2);
		// a weekly schedule of tomorrow only (sub type 0 is Sunday)
		String tomorrow = c.call("POST", "/V1/Domain/Schedule", "{\"Schedule\":[{\"Name\":\"" + fresh()
				+ "\",\"ScheduleType\":1,\"UseHoliday\":false,\"ScheduleObject\":[{\"SubType\":"
				+ Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + ",\"StartTime\":\"00:00:00\",\"EndTime\":\"23:59:59\"}]}]}")
				.json().get("UID").get(0).asText();
		String actions = "\"ConsoleAction\":[{\"bPopUp\":1}]";
		String notToday = fresh(), allDay = fresh();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Tuesday (3) the sub type
		// is 3, Wednesday in the 0-is-Sunday numbering, and on a Saturday 7 % 7 = 0 is Sunday;
		// this workflow must not fire today.
		String first = loaded(c, "\"Name\":\"" + fresh() + "\",\"ScheduleID\":\"" + tomorrow + "\"", event(notToday, type), actions);
		String second = loaded(c, "\"Name\":\"" + fresh() + "\",\"ScheduleID\":\"" + allDay(c) + "\"", event(allDay, type), actions);
		BlockingQueue<String> mgmt = subscribe("MGMT_TOPIC");
		postEvent(c, type, notToday);
		// The pause lets the engine handle the out-of-schedule event first, so the in-schedule
		// event is checked right after a rejected one; await skips any message without the second
		// event's id.
		Thread.sleep(1000);
		assertNotNull(await(mgmt, "ActionMessage", postEvent(c, type, allDay)));
		c.call("DELETE", "/V1/Workflow/" + first, null);
		c.call("DELETE", "/V1/Workflow/" + second, null);
	}

	@Test
	public void rulesAreListedReadCreatedAndDeleted() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		String source = fresh();
		// The rule names its event E0 and action A0 and ties them with a CEP query on type and
		// source; actionExpression picks the action to run.
		String rule = "{\"name\":\"" + fresh() + "\",\"enable\":true,\"cepQuery\":\"(type in (7,0) && sourceID=='"
				+ source + "')\",\"actionExpression\":\"A0\",\"eventList\":[{\"id\":\"E0\",\"source\":\"" + source
				+ "\",\"type\":7}],\"actionList\":[{\"id\":\"A0\",\"action\":\"CS_PLAY_SOUND\",\"parameter\":\"onoff=on\"}]}";
		Answer created = c.call("POST", "/v3/rules", rule);
		// The body is the failure message, so a refused rule shows the server's answer.
		assertEquals(created.body, 200, created.status);
		String id = created.json().get("ruleId").asText();

		JsonNode read = c.call("GET", "/v3/rules/" + id, null).json();
		assertEquals(source, read.get("eventList").get(0).get("source").asText());
		assertEquals("CS_PLAY_SOUND", read.get("actionList").get(0).get("action").asText());
		// the rule's events belong to it: the workflow view finds it by its event
		String found = c.call("POST", "/V1/Workflow/event", "{\"Type\":7,\"SourceID\":\"" + source + "\"}").body;
		assertTrue(found, found.contains(id));

		Answer list = c.call("GET", "/v3/rules", null);
		assertEquals(list.body, 200, list.status);
		// The list is paged; totalElements counts every rule, so it is only checked to be
		// positive.
		assertTrue(list.json().get("totalElements").asInt() > 0);

		c.call("DELETE", "/v3/rules/" + id, null);
		assertEquals("", c.call("GET", "/v3/rules/" + id, null).body);
	}
}
