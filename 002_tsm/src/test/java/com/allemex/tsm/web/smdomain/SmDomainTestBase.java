/*
 * Shared helpers for the domain API tests, on top of ServiceTestBase's HTTP client, login and JSON
 * mapper. The create helpers post one wrapped item and return its UID through uid(), which asserts
 * the 200 first. createChannel registers a server, then a component, then a channel, each step
 * needing the one before. Topic subscribes to an ActiveMQ topic and waits for a message that holds
 * given texts.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.service.common.Cryptography;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/** Helpers of the domain tests: new groups, users and channels made over HTTP, and MQ notices. */
public abstract class SmDomainTestBase extends ServiceTestBase {

	/**
	 * Domain UID given as the parent of new groups, schedules and sites.
	 */
	protected static final String DOMAIN = "d0000000-0000-0000-0000-000000001000";
	/**
	 * UID of the administrators group, which tests use as a ready-made parent for users.
	 */
	protected static final String ADMIN_GROUP = "a0000000-0000-0000-0000-000000000001";
	/**
	 * Integer.MAX_VALUE widened to long, so all 31 low bits are set; it is sent as Permission to
	 * grant every right.
	 */
	protected static final long ALL = Integer.MAX_VALUE;

	protected static String unique(String prefix) {
		// The nanoTime suffix keeps names apart between calls and between runs against the same
		// data.
		return prefix + System.nanoTime();
	}

	protected static String wrap(String key, JsonNode item) {
		ObjectNode o = JSON.createObjectNode();
		o.putArray(key).add(item);
		// For example, key "SITE" and item {"Name":"s"} give {"SITE":[{"Name":"s"}]}.
		return o.toString();
	}

	/** The (first) UID of a successful create. */
	protected static String uid(Answer a) throws Exception {
		// The body is the assertion message, so a failed create shows the server's answer. UID may
		// be a single value or an array; from an array only the first entry is taken.
		assertEquals(a.body, 200, a.status);
		JsonNode uid = a.json().get("UID");
		return uid.isArray() ? uid.get(0).asText() : uid.asText();
	}

	protected Client admin() throws Exception {
		return loggedIn("admin", "admin", 3);
	}

	protected String createGroup(Client admin, String name, long permission) throws Exception {
		return uid(admin.call("POST", "/V1/Domain/UserGroup", wrap("USERGROUP", JSON.createObjectNode()
				.put("Name", name).put("ParentUID", DOMAIN).put("Type", 268435458L).put("Permission", permission))));
	}

	protected String createUser(Client admin, String group, String name, String password) throws Exception {
		// The password is encrypted with Cryptography before it is sent, and the user gets every
		// right.
		return uid(admin.call("POST", "/V1/Domain/UserGroup/" + group + "/User", wrap("USER", JSON.createObjectNode()
				.put("Name", name).put("ParentUID", group).put("Password", new Cryptography().encrypt(password))
				.put("Permission", ALL).put("UserType", 1))));
	}

	/** A channel of a component of a new server, as the gateway registers them. */
	protected String createChannel(Client admin) throws Exception {
		String server = UUID.randomUUID().toString(), component = UUID.randomUUID().toString();
		String channel = UUID.randomUUID().toString();
		// The server is registered through send with no session, while the component and the
		// channel go through the admin client. Each one needs its parent to exist.
		assertEquals(200, send("POST", "/v3/servers", JSON.createObjectNode().put("guid", server)
				.put("oid", "oid-" + server).put("type", 4097).put("name", "mg").toString(), null, null).status);
		assertEquals(200, admin.call("POST", "/v3/servers/" + server + "/components", JSON.createObjectNode()
				.put("guid", component).put("type", 1).put("name", "camera").toString()).status);
		assertEquals(200, admin.call("POST", "/v3/components/" + component + "/channels", "[" + JSON
				.createObjectNode().put("guid", channel).put("type", 1).put("name", "ch") + "]").status);
		return channel;
	}

	/** A subscriber of one MQ topic, optionally with a JMS selector. */
	protected static class Topic implements AutoCloseable {
		private final Connection connection;
		private final MessageConsumer consumer;

		public Topic(String name, String selector) throws JMSException {
			// Connects to the broker on localhost at the standard ActiveMQ port.
			connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
			connection.start();
			Session s = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A non-durable consumer: it sees only messages published after this point. A null
			// selector takes every message.
			consumer = s.createConsumer(s.createTopic(name), selector);
		}

		/** The next message that holds all the given texts, or null after 10 s. */
		public String next(String... parts) throws JMSException {
			// One deadline covers the whole call, so skipped non-matching messages use up part of
			// the 10 s.
			long end = System.currentTimeMillis() + 10000;
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				// receive blocks for at most the time left; null means nothing arrived before the
				// deadline.
				TextMessage m = (TextMessage) consumer.receive(left);
				if (m == null) {
					return null;
				}
				boolean all = true;
				for (String p : parts) {
					// Every part must appear as a substring of the text; with no parts, the first
					// message matches.
					all &= m.getText().contains(p);
				}
				if (all) {
					return m.getText();
				}
			}
			return null;
		}

		@Override
		public void close() throws JMSException {
			// Closing the connection also closes its session and consumer.
			connection.close();
		}
	}
}
