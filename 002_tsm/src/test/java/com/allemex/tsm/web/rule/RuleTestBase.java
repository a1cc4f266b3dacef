package com.allemex.tsm.web.rule;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.service.event.rule.SSMRuleEngine;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;

/**
 * Helpers of the event, rule and action tests: event types, an all-day schedule, workflows that the rule engine
 * has loaded, and messages read off the broker's topics.
 */
public abstract class RuleTestBase extends ServiceTestBase {

	private Connection mq;

	@After
	public void closeMq() throws Exception {
		if (mq != null) {
			mq.close();
		}
	}

	/** Collects the text of every message on the topic from now on. */
	protected BlockingQueue<String> subscribe(String topic) throws Exception {
		if (mq == null) {
			mq = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
			mq.start();
		}
		BlockingQueue<String> q = new LinkedBlockingQueue<>();
		Session s = mq.createSession(false, Session.AUTO_ACKNOWLEDGE);
		s.createConsumer(s.createTopic(topic)).setMessageListener(m -> {
			try {
				q.add(((TextMessage) m).getText());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return q;
	}

	/** The first message within 10 s that contains every text, else null. */
	protected static String await(BlockingQueue<String> q, String... texts) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (String m; (m = q.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			boolean all = true;
			for (String t : texts) {
				all &= m.contains(t);
			}
			if (all) {
				return m;
			}
		}
		return null;
	}

	protected static String fresh() {
		return UUID.randomUUID().toString();
	}

	/** A new event type of the given source and filter; returns its type number. */
	protected int eventType(Client c, int source, int filter) throws Exception {
		String body = "{\"EventType\":[{\"name\":\"" + fresh() + "\",\"source\":" + source + ",\"filter\":" + filter
				+ "}]}";
		return c.call("POST", "/V1/event/types", body).json().get("EventType").get(0).get("value").asInt();
	}

	/** A new schedule that covers the whole day. */
	protected String allDay(Client c) throws Exception {
		String body = "{\"Schedule\":[{\"Name\":\"" + fresh() + "\",\"ScheduleType\":0,\"UseHoliday\":false,"
				+ "\"ScheduleObject\":[{\"SubType\":0,\"StartTime\":\"00:00:00\",\"EndTime\":\"23:59:59\"}]}]}";
		return c.call("POST", "/V1/Domain/Schedule", body).json().get("UID").get(0).asText();
	}

	/** A workflow: its info, its events and its actions as JSON fragments. */
	protected static String workflow(String info, String events, String actions) {
		return "{\"Workflow\":[{\"WorkflowInfo\":{" + info + "},\"EventList\":{\"Event\":[" + events
				+ "]},\"ActionList\":{" + actions + "}}]}";
	}

	protected static String event(String source, int type) {
		return "{\"RootUID\":\"" + source + "\",\"nEventType\":" + type + "}";
	}

	/**
	 * Updates the workflows (PUT reloads the rule engine) until the engine has compiled the rule: a reload asked
	 * for while another one runs is turned away, and the rule's script is written by the reload that loads it.
	 */
	protected void putAndLoad(Client c, String uid, String workflows) throws Exception {
		String last = null;
		for (int tries = 0; tries < 5; tries++) {
			while (SSMRuleEngine.isLock()) {
				Thread.sleep(100);
			}
			c.call("PUT", "/V1/Workflow", workflows);
			for (int i = 0; i < 30; i++) {
				last = c.call("GET", "/v3/rules/" + uid, null).body;
				if (JSON.readTree(last).path("script").isTextual()) {
					return;
				}
				Thread.sleep(100);
			}
		}
		throw new AssertionError("the rule engine did not load " + uid + ": " + last);
	}

	/** Posts the workflow and has the rule engine load it; returns its UID. */
	protected String loaded(Client c, String info, String events, String actions) throws Exception {
		String uid = c.call("POST", "/V1/Workflow", workflow(info, events, actions)).json().get("UID").get(0).asText();
		putAndLoad(c, uid, workflow("\"WorkflowUID\":\"" + uid + "\"," + info, events, actions));
		return uid;
	}

	protected String postEvent(Client c, int type, String source) throws Exception {
		String id = fresh();
		c.call("POST", "/V1/Workflow/Event", "{\"ID\":\"" + id + "\",\"Type\":" + type + ",\"SourceID\":\"" + source
				+ "\",\"SourceParentID\":\"" + fresh() + "\",\"SourceType\":9000}");
		return id;
	}
}
