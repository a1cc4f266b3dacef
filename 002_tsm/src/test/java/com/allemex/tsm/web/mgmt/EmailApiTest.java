/*
 * Exercises the e-mail settings endpoints against a GreenMail SMTP server that each test starts on
 * a free local port and stops afterwards. email builds the request body for one setting from that
 * port and the current interval field, and stored finds a setting back by UID in the list the
 * service returns. Effects are checked through that list, through DBUPDATE_TOPIC notices, through
 * the repeat interval of the Quartz trigger of the periodic log-mail job, and through the mails
 * GreenMail receives.
 */
package com.allemex.tsm.web.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.model.common.EventConstant;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.SocketUtils;

/** E-mail settings with their receivers, the periodic event-log mail job, the test mail through SMTP (GreenMail). */
public class EmailApiTest extends ServiceTestBase {

	/**
	 * Sent as SendInterval, in minutes as the job interval checks show; tests that never set it
	 * send 0.
	 */
	private long interval;
	/**
	 * JUnit creates a new instance for each test, so each test gets its own free port.
	 */
	private final int smtpPort = SocketUtils.findAvailableTcpPort();
	private GreenMail smtp;

	@Before
	public void startSmtp() {
		smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
		smtp.start();
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	@Autowired
	private Scheduler quartz;
	@Autowired
	private JdbcTemplate jdbc;

	private String email(String uid, String subject, String... receivers) {
		ObjectNode e = JSON.createObjectNode().put("UID", uid).put("Subject", subject)
				.put("SenderAddress", "tsm@localhost").put("SenderServer", "127.0.0.1")
				.put("SMTPPort", smtpPort).put("SendInterval", interval);
		for (int i = 0; i < receivers.length; i++) {
			// IsCC takes the receiver's index: the first receiver gets 0 and each later one a
			// higher number; the test-mail test relies on the second going out as CC.
			e.withArray("EMAILRECEIVER").addObject().put("Address", receivers[i]).put("IsCC", i);
		}
		ObjectNode list = JSON.createObjectNode();
		list.withArray("EMAIL").add(e);
		return list.toString();
	}

	private JsonNode stored(Client admin, String uid) throws Exception {
		for (JsonNode e : admin.call("GET", "/V1/Management/Email", null).json().get("EMAIL")) {
			if (uid.equals(e.get("UID").asText())) {
				return e;
			}
		}
		// Null when no stored setting has this UID.
		return null;
	}

	@Test
	public void settingsAreCreatedReadAndUpdatedWithTheirReceivers() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String uid = UUID.randomUUID().toString();
		String notice = notice("DBUPDATE_TOPIC", uid, () -> assertEquals(200,
				admin.call("POST", "/V1/Management/Email", email(uid, "first", "a@localhost", "b@localhost")).status));
		assertNotNull(notice);
		assertTrue(notice.contains("\"CRUDOperation\":1"));
		assertEquals(2, stored(admin, uid).get("EMAILRECEIVER").size());

		// an update replaces the receivers; a repeated address is kept once
		String body = email(uid, "second", "c@localhost", "c@localhost");
		assertEquals(200, admin.call("PUT", "/V1/Management/Email/" + uid, body).status);
		JsonNode e = stored(admin, uid);
		assertEquals("second", e.get("Subject").asText());
		assertEquals(1, e.get("EMAILRECEIVER").size());
		assertEquals("c@localhost", e.get("EMAILRECEIVER").get(0).get("Address").asText());
	}

	private long mailJobInterval() throws Exception {
		JobKey job = JobKey.jobKey("periodic", "JOB_GROUP_SEND_LOG_MAIL");
		// The repeat interval, in milliseconds, of the first trigger of the periodic job in the
		// log-mail group.
		return ((SimpleTrigger) quartz.getTriggersOfJob(job).get(0)).getRepeatInterval();
	}

	@Test
	public void sendIntervalSetsThePeriodicEventLogMailJob() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String uid = UUID.randomUUID().toString();
		// a rule without a schedule (so the default one, "Always") that mails a component's connect events
		String source = UUID.randomUUID().toString();
		int type = EventConstant.EVENT_COMPONENT.LT_COMPONENT_CONNECT.getInt();
		assertEquals(200, admin.call("POST", "/V1/Workflow", "{\"Workflow\":[{\"WorkflowInfo\":{\"Name\":\"" + source
				+ "\"},\"EventList\":{\"Event\":[{\"RootUID\":\"" + source + "\",\"nEventType\":" + type
				+ "}]},\"ActionList\":{\"SystemManagerAction\":[{\"bEmail\":1}]}}]}").status);
		// The log row is detected one second ago and carries the rule's source as source_uid, so
		// it falls in the window the job mails and matches the rule's event.
		jdbc.update("INSERT INTO ssm_log_message (guid, log_type, log_category, log_sub_type, status, occurrence_time,"
				+ " detection_time, detection_date_time, confirm_time, source_uid, source_pid)"
				+ " VALUES (?, ?, 9000, 0, 1, 0, ?, now(), 0, ?, ?)",
				UUID.randomUUID().toString(), type, System.currentTimeMillis() - 1000, source, uid);
		interval = 7;
		assertEquals(200, admin.call("POST", "/V1/Management/Email", email(uid, "log", "a@localhost")).status);
		// Seven minutes give 7 × 60000 = 420000 ms.
		assertEquals(7 * 60000, mailJobInterval());
		// the job runs a second later and mails the events of the last 7 minutes: category and type by name
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		assertTrue(((String) smtp.getReceivedMessages()[0].getContent()).contains("Component-Component_Connect"));

		// no interval keeps the job as it is
		interval = 0;
		admin.call("PUT", "/V1/Management/Email/" + uid, email(uid, "log", "a@localhost"));
		assertEquals(7 * 60000, mailJobInterval());
		// a month in minutes
		interval = 43200;
		admin.call("PUT", "/V1/Management/Email/" + uid, email(uid, "log", "a@localhost"));
		// 43200 × 60000 = 2,592,000,000 is above the int maximum, hence the long literal.
		assertEquals(43200L * 60000, mailJobInterval());
		interval = 3;
		admin.call("PUT", "/V1/Management/Email/" + uid, email(uid, "log", "a@localhost"));
		assertEquals(3 * 60000, mailJobInterval());
	}

	@Test
	public void testMailGoesThroughSmtpToReceiversAndCc() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		Answer a = admin.call("POST", "/V1/Management/EmailTest", email(null, "hello", "to@localhost", "cc@localhost"));
		assertEquals(a.body, 200, a.status);
		// The setting goes with a null UID; the answer's UID list starts with "1".
		assertEquals("1", a.json().get("UID").get(0).asText());

		// GreenMail counts one received message per recipient, so two are awaited for the receiver
		// and the CC.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("hello", m.getSubject());
		assertEquals("cc@localhost", m.getRecipients(MimeMessage.RecipientType.CC)[0].toString());
	}

	@Test
	public void testMailFailsWhenNoSmtpServerAnswers() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		// Stopping the server before the call leaves the configured port unanswered.
		smtp.stop();
		Answer a = admin.call("POST", "/V1/Management/EmailTest", email(null, "hello", "to@localhost"));
		assertEquals(500, a.status);
		assertTrue(a.body, a.body.contains("SEND_EMAIL_FAIL"));
	}
}
