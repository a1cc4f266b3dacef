/*
 * Checks the component endpoints through the admin client of DeviceTestBase. A component made with
 * its own guid is listed by type, by guid list and by page, then replaced, patched and deleted,
 * with DBUPDATE_TOPIC notices on create and delete. Further tests check that an externalId held by
 * another component or by a channel is refused, and look a component up by oid through POST
 * /v2/components/status. Licences are added, updated and removed under /v2, and a DDNS call is
 * refused without its request_type.
 */
package com.allemex.tsm.web.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Test;

/** Components, their pages, the externalId rule, the look-up by oid, and component licences. */
public class ComponentApiTest extends DeviceTestBase {

	@Test
	public void componentLivesFromCreateToDelete() throws Exception {
		String guid = UUID.randomUUID().toString();
		String body = "{\"guid\":\"" + guid + "\",\"name\":\"c1\",\"type\":1,\"recorderType\":2}";
		String m = notice("DBUPDATE_TOPIC", guid, () -> ok("POST", "/v3/components", body));
		assertTrue(m.contains("\"CRUDOperation\":1"));
		assertTrue(ok("GET", "/v3/components?type=camera", null).contains(guid));
		assertEquals(1, get("/v3/components?GuidList=" + guid).size());
		JsonNode page = get("/v3/component-lists?size=1");
		assertEquals(1, page.get("content").size());
		// The page holds one entry while totalElements counts every component, so it is at least
		// this one.
		assertTrue(page.get("totalElements").asInt() >= 1);

		// PUT replaces every field, PATCH only those given
		ok("PUT", "/v3/components/" + guid, "{\"name\":\"c2\",\"type\":1}");
		ok("PATCH", "/v3/components/" + guid, "{\"description\":\"d\"}");
		JsonNode component = get("/v3/components/" + guid);
		assertEquals("c2", component.get("name").asText());
		assertEquals("d", component.get("description").asText());
		// recorderType was left out of the PUT, so it reads back as null.
		assertTrue(component.get("recorderType").isNull());

		m = notice("DBUPDATE_TOPIC", guid, () -> ok("DELETE", "/v3/components/" + guid, null));
		assertTrue(m.contains("\"CRUDOperation\":4"));
		assertGone("/v3/components", guid);
	}

	@Test
	public void externalIdIsUniqueAcrossComponentsAndChannels() throws Exception {
		String server = newServer();
		String first = newComponent(server);
		String second = newComponent(server);
		String channel = newChannel(first);
		String taken = get("/v3/components/" + first).get("externalId").asText();
		String takenByChannel = get("/v3/channels/" + channel).get("externalId").asText();

		// The other component's externalId and the channel's are each refused with 400 and the
		// duplicate message.
		for (String id : new String[] { taken, takenByChannel }) {
			Answer a = admin.call("PATCH", "/v3/components/" + second, "{\"externalId\":\"" + id + "\"}");
			assertEquals(400, a.status);
			assertTrue(a.body.contains("The externalId is duplicated"));
		}
		String fresh = name("ext");
		ok("PATCH", "/v3/components/" + second, "{\"externalId\":\"" + fresh + "\"}");
		// its own value again is no duplicate
		ok("PATCH", "/v3/components/" + second, "{\"externalId\":\"" + fresh + "\"}");
		assertEquals(fresh, get("/v3/components/" + second).get("externalId").asText());
	}

	@Test
	public void componentIsFoundByItsOid() throws Exception {
		String component = newComponent(newServer());
		String oid = name("oid");
		ok("PATCH", "/v3/components/" + component, "{\"oid\":\"" + oid + "\"}");

		JsonNode found = JSON.readTree(ok("POST", "/v2/components/status", "{\"oid\":\"" + oid + "\"}"));
		assertEquals(component, found.get("guid").asText());
		// An oid no component has is answered with 200 and an empty body.
		assertEquals("", ok("POST", "/v2/components/status", "{\"oid\":\"" + name("none") + "\"}"));
	}

	@Test
	public void licencesOfAComponentAreKept() throws Exception {
		String component = newComponent(newServer());
		String a = name("la");
		String b = name("lb");
		ok("POST", "/v2/components/" + component + "/license",
				"{\"License\":[{\"LicenseID\":\"" + a + "\",\"Activate\":1},{\"LicenseID\":\"" + b + "\"}]}");
		// The PUT updates b with a ProductName without removing a, so both licences remain.
		ok("PUT", "/v2/components/" + component + "/license",
				"{\"License\":[{\"LicenseID\":\"" + b + "\",\"ProductName\":\"p\"}]}");
		JsonNode licences = get("/v2/components/" + component + "/license").get("License");
		assertEquals(2, licences.size());
		assertTrue(licences.toString().contains("\"ProductName\":\"p\""));
		assertTrue(ok("GET", "/v2/components/license", null).contains(a));

		// license_id removes one licence; without it every licence of the component goes, leaving
		// an empty License list.
		ok("DELETE", "/v2/components/" + component + "/license?license_id=" + a, null);
		assertFalse(ok("GET", "/v2/components/" + component + "/license", null).contains(a));
		ok("DELETE", "/v2/components/" + component + "/license", null);
		assertEquals("{\"License\":[]}", ok("GET", "/v2/components/" + component + "/license", null));
	}

	@Test
	public void ddnsRequestNeedsItsType() throws Exception {
		String component = newComponent(newServer());
		// With request_type the call succeeds; without it the same call is refused with 400.
		ok("PUT", "/v2/components/" + component + "/ddns?request_type=register", "{}");
		assertEquals(400, admin.call("PUT", "/v2/components/" + component + "/ddns", "{}").status);
	}
}
