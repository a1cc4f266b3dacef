/*
 * Calls the report endpoints without signing in. With no licence active, the licence status
 * answers a fixed text and the service status answers 200 with an empty body and no sslport
 * header. The component status lookup maps an oid to the uid of a server or component that admin
 * created beforehand.
 */
package com.allemex.tsm.web.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Test;

/** The licence job on the HASP stand-in finds no licence (feature 0); licence and service status; component self-registration. */
public class LicenseApiTest extends ServiceTestBase {

	@Test
	public void withoutALicenceTheServiceStatusIsWithheld() throws Exception {
		assertEquals("License does not activated", send("GET", "/V1/report/license/status", null, null, null).body);
		Answer status = send("GET", "/V1/report/status", null, null, null);
		assertEquals(200, status.status);
		assertEquals("", status.body);
		assertNull(status.connection.getHeaderField("sslport"));
	}

	@Test
	public void componentsFindTheirUidByOid() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String server = UUID.randomUUID().toString();
		String component = UUID.randomUUID().toString();
		// Each oid is the guid with an "o" in front, so a lookup by oid is told apart from the uid
		// it returns.
		admin.call("POST", "/v3/servers", "{\"guid\":\"" + server + "\",\"oid\":\"o" + server + "\",\"type\":4097}");
		admin.call("POST", "/v3/servers/" + server + "/components", "{\"guid\":\"" + component + "\",\"oid\":\"o" + component
				+ "\",\"type\":4104,\"recorderType\":5}");

		// a server learns the top site as its parent, a component only its uid
		JsonNode mg = send("POST", "/V1/report/component/status", "{\"oid\":\"o" + server + "\"}", null, null).json();
		assertEquals(server, mg.get("UID").asText());
		// A server's answer also carries a non-empty PID.
		assertFalse(mg.get("PID").asText().isEmpty());
		assertEquals(component, send("POST", "/V1/report/component/status", "{\"oid\":\"o" + component + "\"}", null, null)
				.json().get("UID").asText());
		// An unknown oid gets an empty body.
		assertEquals("", send("POST", "/V1/report/component/status", "{\"oid\":\"none\"}", null, null).body);
	}
}
