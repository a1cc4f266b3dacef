/*
 * Checks one startup path end to end: an admin login over HTTP, a signed read of the domain
 * compared against seeded values, and an unsigned read of the API docs.
 */
package com.allemex.tsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

/** The service starts on its database and broker, with its settings and seed rows. */
public class ServiceStartTest extends ServiceTestBase {

	@Test
	public void startsWithSeedRowsAndApiDocs() throws Exception {
		// The third argument is sent as the login's Service field, and loggedIn fails the test on
		// any status other than 200.
		Client admin = loggedIn("admin", "admin", 3);
		Answer domain = admin.call("GET", "/V1/Domain", null);
		assertEquals(200, domain.status);
		JsonNode d = domain.json();
		assertEquals(4096, d.get("Type").asInt());
		assertEquals("c0000000-0000-0000-0000-000000000001", d.get("SystemManagerOID").asText());

		// Sent with no authorization or date header, so this also checks that the docs endpoint
		// answers without a session.
		Answer docs = send("GET", "/v2/api-docs?group=ssm", null, null, null);
		assertEquals(200, docs.status);
		assertTrue(docs.json().get("paths").has("/v2/session"));
	}
}
