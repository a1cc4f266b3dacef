/*
 * Checks the server endpoints as the admin of DeviceTestBase. A server made with its own guid is
 * listed by type and by guid list with its current domain, then replaced, patched and deleted;
 * deleting a server must also remove its components, channels and licences. Components are
 * created, listed and deleted under a server, and existing ones are attached and detached through
 * components-mapping. Finally a component is moved to another server, after which the assignment
 * view lists the component and its channel with their parents.
 */
package com.allemex.tsm.web.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Test;

/** Servers, the components under them, attaching and reassigning components, the assignment view. */
public class ServerApiTest extends DeviceTestBase {

	@Test
	public void serverLivesFromCreateToDelete() throws Exception {
		String guid = UUID.randomUUID().toString();
		String body = JSON.createObjectNode().put("guid", guid).put("name", "mg").put("type", 4097).put("oid", "o")
				.toString();
		// a guid chosen by the client is kept, and the answer is then empty
		String m = notice("DBUPDATE_TOPIC", guid, () -> assertEquals("", ok("POST", "/v3/servers", body)));
		assertTrue(m.contains("\"CRUDOperation\":1"));
		assertTrue(ok("GET", "/v3/servers?type=mediagateway", null).contains(guid));
		JsonNode byGuid = get("/v3/servers?GuidList=" + guid);
		assertEquals(1, byGuid.size());
		// A server created without a domain shows this fixed domain guid as its current one.
		assertEquals("d0000000-0000-0000-0000-000000001000", byGuid.get(0).get("currentDomainGuid").asText());

		// PUT keeps what it is not given, PATCH changes only what it is given
		ok("PUT", "/v3/servers/" + guid, "{\"name\":\"mg2\",\"type\":4097}");
		ok("PATCH", "/v3/servers/" + guid, "{\"description\":\"d\"}");
		JsonNode server = get("/v3/servers/" + guid);
		assertEquals("mg2", server.get("name").asText());
		// The oid o survives the PUT that left it out.
		assertEquals("o", server.get("oid").asText());
		assertEquals("d", server.get("description").asText());

		ok("DELETE", "/v3/servers/" + guid, null);
		assertGone("/v3/servers", guid);
	}

	@Test
	public void deletingAServerDeletesItsComponentsChannelsAndLicences() throws Exception {
		String server = newServer();
		String component = newComponent(server);
		String channel = newChannel(component);
		ok("POST", "/v2/components/" + component + "/license", "{\"License\":[{\"LicenseID\":\"" + name("l") + "\"}]}");

		ok("DELETE", "/v3/servers/" + server, null);
		// The deleted component and channel each read back as 200 with an empty body, and the
		// licence list is empty.
		assertEquals("", ok("GET", "/v3/components/" + component, null));
		assertEquals("", ok("GET", "/v3/channels/" + channel, null));
		assertEquals("{\"License\":[]}", ok("GET", "/v2/components/" + component + "/license", null));
	}

	@Test
	public void componentsAreCreatedListedAndDeletedUnderAServer() throws Exception {
		String server = newServer();
		String first = newComponent(server);
		String second = newComponent(server);
		assertEquals(2, get("/v3/servers/" + server + "/components").size());

		// guids names the components to delete; only the second one remains.
		notice("DBUPDATE_TOPIC", first, () -> ok("DELETE", "/v3/servers/" + server + "/components?guids=" + first, null));
		JsonNode left = get("/v3/servers/" + server + "/components");
		assertEquals(1, left.size());
		assertEquals(second, left.get(0).get("guid").asText());
	}

	@Test
	public void existingComponentsAreAttachedAndDetached() throws Exception {
		String server = newServer();
		String bare = JSON.readTree(ok("POST", "/v3/components", "{\"name\":\"bare\",\"type\":1}")).get("guid").asText();

		notice("DBUPDATE_TOPIC", bare,
				() -> ok("PUT", "/v3/servers/" + server + "/components-mapping", "[\"" + bare + "\"]"));
		assertEquals(server, get("/v3/components/" + bare).get("serverGuid").asText());
		assertTrue(ok("GET", "/v3/servers/" + server + "/components", null).contains(bare));

		// Detaching sends the guid list in the DELETE body, like the PUT above.
		ok("DELETE", "/v3/servers/" + server + "/components-mapping", "[\"" + bare + "\"]");
		assertEquals("[]", ok("GET", "/v3/servers/" + server + "/components", null));
		// listings still answer with a component that has no server
		assertTrue(ok("GET", "/v3/components", null).contains(bare));
		assertTrue(ok("GET", "/v3/components?GuidList=" + bare, null).contains(bare));
		// Here the page listing only has to answer 200.
		ok("GET", "/v3/component-lists", null);
	}

	@Test
	public void devicesAreReassignedToAnotherServer() throws Exception {
		String from = newServer();
		String component = newComponent(from);
		String channel = newChannel(component);
		String to = newServer();

		// Each mapping names a component and the server it comes from.
		String mapping = "{\"Mapping\":[{\"MappingID\":\"" + component + "\",\"MappingPID\":\"" + from + "\"}]}";
		String m = notice("DBUPDATE_TOPIC", to, () -> ok("POST", "/v2/components/" + to + "/assign_device", mapping));
		assertTrue(m.contains("\"mesgType\":\"assign_device\""));
		assertEquals("[]", ok("GET", "/v3/servers/" + from + "/components", null));

		JsonNode assigned = get("/v2/components/" + to + "/assignment").get("AssignInfo");
		// Two entries: the component under the new server first, then its channel under the
		// component.
		assertEquals(2, assigned.size());
		assertEquals(component, assigned.get(0).get("uid").asText());
		assertEquals(to, assigned.get(0).get("pid").asText());
		assertEquals(channel, assigned.get(1).get("uid").asText());
		assertEquals(component, assigned.get(1).get("pid").asText());
	}
}
