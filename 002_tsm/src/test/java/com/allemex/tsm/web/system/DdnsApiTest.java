/*
 * Switches DDNS on and off through /v1/ddns while a local DdnsServer on port 7016 records what the
 * service sends. It checks the register request, the alive request that follows and the stored id.
 * It also checks that a registration refused with 400 reports that status and is tried again. The
 * finally block switches DDNS off even when an assertion fails.
 */
package com.allemex.tsm.web.system;

import static org.junit.Assert.assertEquals;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import ddns.DdnsServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** DDNS read and switch, and its register/alive job, against the DDNS server stand-in on 127.0.0.1:7016. */
public class DdnsApiTest extends ServiceTestBase {

	@Test
	public void switchedOnItRegistersAndKeepsAlive() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		// nanoTime gives each run a different DDNS id.
		String id = "tsm" + System.nanoTime();
		try (DdnsServer ddns = new DdnsServer(7016)) {
			JsonNode on = admin.call("PUT", "/v1/ddns?type=on&ddnsid=" + id, null).json();
			assertEquals(1, on.get("Active").asInt());
			assertEquals(200, on.get("Status").asInt());
			assertEquals(id, ddns.getRequests().get(0).get("ID"));
			assertEquals("DIRREGISTER", ddns.getRequests().get(0).get("METHOD"));
			// the job follows with an alive packet
			assertEquals("DIRALIVE", next(ddns.getRequests(), 1).get("METHOD"));
			assertEquals(id, admin.call("GET", "/v1/ddns", null).json().get("DdnsId").asText());
			assertEquals(0, admin.call("PUT", "/v1/ddns?type=off&ddnsid=" + id, null).json().get("Active").asInt());

			// a refused registration is stored, and the job tries to register again
			ddns.setResponseCode(400);
			assertEquals(400, admin.call("PUT", "/v1/ddns?type=on&ddnsid=" + id, null).json().get("Status").asInt());
			assertEquals("DIRREGISTER", next(ddns.getRequests(), 3).get("METHOD"));
		} finally {
			assertEquals(0, admin.call("PUT", "/v1/ddns?type=off&ddnsid=" + id, null).json().get("Active").asInt());
		}
	}

	private static Map<String, String> next(List<Map<String, String>> requests, int index) throws Exception {
		// Polls every 200 ms, at most 50 times (about 10 s). If the request still has not come,
		// requests.get throws IndexOutOfBoundsException and the test fails.
		for (int i = 0; i < 50 && requests.size() <= index; i++) {
			Thread.sleep(200);
		}
		return requests.get(index);
	}
}
