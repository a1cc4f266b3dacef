/*
 * Base for the device API tests: the admin logs in before each test, and the helpers call as that
 * admin, demand status 200 and parse bodies with JSON. newServer, newComponent and newChannel
 * chain into a server, component and channel fixture. Each returns the guid from the create
 * answer, and names carry a random UUID so that tests do not share them.
 */
package com.allemex.tsm.web.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Before;

/** Calls of the admin on servers, components and channels, and the DB-update notices they send. */
public abstract class DeviceTestBase extends ServiceTestBase {

	protected static final String ADMIN_GROUP = "a0000000-0000-0000-0000-000000000001";

	protected Client admin;

	@Before
	public void logIn() throws Exception {
		admin = loggedIn("admin", "admin", 3);
	}

	/** Makes the call, which must answer 200, and gives the body. */
	protected String ok(String method, String path, Object body) throws Exception {
		// A null body is passed on as null; any other body is sent as its toString.
		Answer a = admin.call(method, path, body == null ? null : body.toString());
		// The message holds the method, path and answer body, so a failed status shows what the
		// server replied.
		assertEquals(method + " " + path + ": " + a.body, 200, a.status);
		return a.body;
	}

	protected JsonNode get(String path) throws Exception {
		return JSON.readTree(ok("GET", path, null));
	}

	/** The item is read as nothing and listed no more. */
	protected void assertGone(String list, String guid) throws Exception {
		// A missing item is answered with 200 and an empty body, not with an error status.
		assertEquals("", ok("GET", list + "/" + guid, null));
		assertFalse(ok("GET", list, null).contains(guid));
	}

	protected static String name(String prefix) {
		return prefix + "-" + UUID.randomUUID();
	}

	protected String newServer() throws Exception {
		String body = JSON.createObjectNode().put("name", name("mg")).put("type", 4097).toString();
		return JSON.readTree(ok("POST", "/v3/servers", body)).get("guid").asText();
	}

	protected String newComponent(String server) throws Exception {
		String body = JSON.createObjectNode().put("name", name("cam")).put("type", 1).put("recorderType", 2).toString();
		// The server guid goes in the path, so the component is created under that server.
		return JSON.readTree(ok("POST", "/v3/servers/" + server + "/components", body)).get("guid").asText();
	}

	protected String newChannel(String component) throws Exception {
		// The channel comes with one entity, oid e1; its guid is read from element 0 of the answer
		// list.
		String body = "[{\"name\":\"" + name("ch") + "\",\"type\":1,\"capability\":0,\"entities\":[{\"oid\":\"e1\",\"type\":1}]}]";
		return JSON.readTree(ok("POST", "/v3/components/" + component + "/channels", body)).get(0).get("guid").asText();
	}
}
