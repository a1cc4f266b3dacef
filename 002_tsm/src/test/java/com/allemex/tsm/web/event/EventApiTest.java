/*
 * Drives events end to end through the HTTP API, the message topics and the log table. Each test
 * logs in as admin, makes fresh event types and a rule or workflow with the helpers of
 * RuleTestBase, and subscribes to topics before it posts. It then waits for the notice or log row
 * that proves the event went through. The first two tests check a workflow's action and a
 * composite rule. The third checks an event made by a rule's own action. The last checks the
 * external-event endpoint's checks of sender, time and code, using a sender component it saves
 * through the repositories and deletes at the end.
 */
package com.allemex.tsm.web.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;
import com.allemex.tsm.web.rule.RuleTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Events in: event processing, the rule engine, the actions of a workflow and the notices on MQ. */
public class EventApiTest extends RuleTestBase {

	@Autowired
	private ServerRepository servers;
	@Autowired
	private ComponentRepositoryV2 components;
	@Autowired
	private JdbcTemplate jdbc;

	@Test
	public void eventFiresTheActionsOfItsWorkflow() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		int type = eventType(c, 9000, 2);
		String source = fresh();
		// The rule's info is built as bare JSON members without braces. A fresh name keeps this
		// rule apart from those of earlier tests and runs.
		String info = "\"Name\":\"" + fresh() + "\",\"ScheduleID\":\"" + allDay(c) + "\",\"Level\":3";
		String actions = "\"ConsoleAction\":[{\"bPopUp\":1}]";
		loaded(c, info, event(source, type), actions);
		// Subscribing before the event is posted means a notice sent at once after the post is
		// still caught. This holds for both topics.
		BlockingQueue<String> mgmt = subscribe("MGMT_TOPIC");
		BlockingQueue<String> events = subscribe("EVENT_TOPIC");

		// postEvent answers the new event's id, which both awaits below match against.
		String id = postEvent(c, type, source);

		// the console pop-up action goes to the consoles, the event itself is notified
		assertNotNull(await(mgmt, "\"mesgType\":\"ActionMessage\"", id));
		assertNotNull(await(events, id));
	}

	@Test
	public void compositeRuleFiresOnceWhenAllItsEventsCame() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		int first = eventType(c, 9000, 2);
		int second = eventType(c, 9000, 2);
		String source = fresh();
		// The AND option makes the rule need both listed events. Both are sent together in one
		// list below, from one source.
		String info = "\"Name\":\"" + fresh() + "\",\"ScheduleID\":\"" + allDay(c) + "\",\"Option\":\"AND\",\"Duration\":30";
		String events = event(source, first) + "," + event(source, second);
		String actions = "\"ConsoleAction\":[{\"bSound\":1}]";
		loaded(c, info, events, actions);
		BlockingQueue<String> notices = subscribe("EVENT_TOPIC");

		// Both events share the source the rule's event list names. Without that, neither would
		// match.
		String list = "{\"EventMessage\":[{\"Type\":" + first + ",\"SourceID\":\"" + source
				+ "\",\"SourceParentID\":\"p\"},{\"Type\":" + second + ",\"SourceID\":\"" + source
				+ "\",\"SourceParentID\":\"p\"}]}";
		assertEquals(200, c.call("POST", "/V1/Workflow/Event/List", list).status);

		// The list endpoint's answer is only checked for its status, so the composite notice is
		// found by its source and the isComposite marker rather than by an event id.
		assertNotNull(await(notices, source, "isComposite"));
	}

	@Test
	public void eventMadeByAnActionIsLogged() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		int type = eventType(c, 9000, 2);
		String source = fresh(), made = fresh();
		// The rule is written straight to /v3/rules: its cepQuery matches this type, or 0, from
		// this source only. Its single action A0 makes an inner event whose id is made, the guid
		// the log query below looks for.
		String rule = "{\"name\":\"" + fresh() + "\",\"enable\":true,\"scheduleGuid\":\"" + allDay(c)
				+ "\",\"actionExpression\":\"A0\",\"cepQuery\":\"(type in (" + type + ",0) && sourceID=='" + source + "')\","
				+ "\"eventList\":[{\"id\":\"E0\",\"source\":\"" + source + "\",\"type\":" + type + "}],"
				+ "\"actionList\":[{\"id\":\"A0\",\"action\":\"innerEvent\",\"parameter\":\"id=" + made + "\"}]}";
		// The answer's ruleId is the key the rule is loaded under and later deleted by.
		String id = c.call("POST", "/v3/rules", rule).json().get("ruleId").asText();
		// a rule of its own is loaded by the engine's next reload
		putAndLoad(c, id, "{\"Workflow\":[]}");

		postEvent(c, type, source);

		// the inner event that the action made is processed, and so logged, as any other event
		String logged = "SELECT count(*) FROM ssm_log_message WHERE guid = ?";
		// Polls the log table up to 50 times, 200 ms apart, about 10 seconds in all, and stops as
		// soon as a row with guid made appears.
		for (int i = 0; i < 50 && jdbc.queryForObject(logged, Integer.class, made) == 0; i++) {
			Thread.sleep(200);
		}
		// the rule goes: the workflow list can't show an inner-event action
		c.call("DELETE", "/V1/Workflow/" + id, null);
		// Exactly one row: the inner event was logged once, not once per pass through the rule.
		assertEquals(1, (int) jdbc.queryForObject(logged, Integer.class, made));
		// the row is stored with its registration time
		assertNotNull(jdbc.queryForObject("SELECT registered_date_time FROM ssm_log_message WHERE guid = ?",
				java.util.Date.class, made));
	}

	@Test
	public void externalEventsNeedAKnownSenderAndCode() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		// Sent uses the zone-offset pattern the endpoint parses; the unparseable word sent below
		// is refused with 400.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date());
		String unknown = "{\"Sender\":\"" + fresh() + "\",\"Sent\":\"" + now + "\",\"Event\":[{\"EventCode\":\"x\"}]}";
		Answer a = c.call("POST", "/v2/events", unknown);
		assertEquals(400, a.status);
		// Either the error code or the message text is accepted as the refusal of an unknown
		// sender.
		assertTrue(a.body, a.body.contains("NOT_EXIST_SENDER_ID") || a.body.contains("does not exist"));

		// A known sender must be a saved component, and the component is saved with a server of
		// its own.
		Server server = new Server();
		server.setName(fresh());
		server = servers.save(server);
		ComponentV2 sender = new ComponentV2();
		sender.setName(fresh());
		sender.setServer(server);
		sender = components.save(sender);
		String body = "{\"Sender\":\"" + sender.getGuid() + "\",\"Sent\":\"%s\",\"Event\":[{\"EventCode\":\"%s\"}]}";
		// A known sender with a fresh, unknown event code is still refused.
		assertEquals(400, c.call("POST", "/v2/events", String.format(body, now, fresh())).status);
		assertEquals(400, c.call("POST", "/v2/events", String.format(body, "yesterday", fresh())).status);

		// an event type that always passes is notified by the rule engine's filter rule
		int type = eventType(c, 9000, 1);
		// The external event code of a type is its extkey, read back from the type list.
		String code = c.call("GET", "/V1/event/types?value=" + type, null).json().get("EventType").get(0)
				.get("extkey").asText();
		String info = "\"Name\":\"" + fresh() + "\"", other = event(fresh(), type);
		loaded(c, info, other, "");
		BlockingQueue<String> notices = subscribe("EVENT_TOPIC");
		a = c.call("POST", "/v2/events", String.format(body, now, code));
		assertEquals(a.body, 200, a.status);
		// The event id is the part of Message before its first slash.
		String id = a.json().get("Message").asText().split("/")[0];
		assertNotNull(await(notices, id, sender.getGuid()));
		// The component is deleted before its server, as the component refers to the server.
		components.delete(sender);
		servers.delete(server);
	}
}
