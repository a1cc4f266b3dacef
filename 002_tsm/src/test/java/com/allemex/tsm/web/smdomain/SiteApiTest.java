package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

/** T7: sites, their ordering and their channels. */
public class SiteApiTest extends SmDomainTestBase {

	private String createSite(Client admin, String name, String parent) throws Exception {
		return uid(admin.call("POST", "/V1/Domain/Site", wrap("SITE", JSON.createObjectNode().put("Name", name)
				.put("Type", 1).put("ParentUID", parent))));
	}

	@Test
	public void siteIsCreatedUpdatedOrderedAndDeletedWithItsChildren() throws Exception {
		Client admin = admin();
		String name = unique("s");
		String top, child;
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			top = createSite(admin, name, null);
			assertNotNull(t.next("\"UpdatedUnit\":\"" + top + "\"", "\"ParentUID\":\"" + DOMAIN + "\""));
		}
		child = createSite(admin, name + "c", top);
		JsonNode read = admin.call("GET", "/V1/Domain/Site/" + child, null).json().get("SITE").get(0);
		assertEquals(top, read.get("ParentUID").asText());

		ObjectNode changed = ((ObjectNode) read).put("Name", name + "x");
		assertEquals(200, admin.call("PUT", "/V1/Domain/Site/" + child, wrap("SITE", changed)).status);
		assertTrue(admin.call("GET", "/V1/Domain/Site", null).body.contains(name + "x"));

		String ordering = "[{\"site_id\":\"" + child + "\",\"component_id\":\"c1\",\"ordering_num\":2}]";
		assertEquals(200, admin.call("PUT", "/V1/Domain/Site/" + child + "/ordering", ordering).status);
		assertEquals(2, admin.call("GET", "/V1/Domain/Site/" + child + "/ordering", null).json().get(0)
				.get("ordering_num").asInt());

		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("DELETE", "/V1/Domain/Site/" + top, null).status);
			assertNotNull(t.next("\"UpdatedUnit\":\"" + top + "\"", "\"CRUDOperation\":4"));
		}
		String sites = admin.call("GET", "/V1/Domain/Site", null).body;
		assertFalse(sites.contains(top));
		assertFalse(sites.contains(child));
		assertEquals(0, admin.call("GET", "/V1/Domain/Site/" + child + "/ordering", null).json().size());
	}

	@Test
	public void channelsArePutInASiteAndTakenOut() throws Exception {
		Client admin = admin();
		String site = createSite(admin, unique("s"), null);
		String channel = createChannel(admin);
		String path = "/V1/Domain/Site/" + site + "/Channels";
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("PUT", path, "[\"" + channel + "\"]").status);
			assertNotNull(t.next("\"UpdatedUnit\":\"" + site + "\"", "\"CRUDOperation\":2"));
		}
		assertEquals(channel, admin.call("GET", path, null).json().get(0).get("channelGuid").asText());

		assertEquals(200, admin.call("DELETE", path, "[\"" + channel + "\"]").status);
		assertEquals(0, admin.call("GET", path, null).json().size());
	}

	@Test
	public void deletingASiteFreesItsChannelsAndTheirGroupPermissions() throws Exception {
		Client admin = admin();
		String site = createSite(admin, unique("s"), null);
		String channel = createChannel(admin);
		String group = createGroup(admin, unique("g"), 5);
		assertEquals(200, admin.call("PUT", "/V1/Domain/Site/" + site + "/Channels", "[\"" + channel + "\"]").status);
		assertEquals(200, admin.call("PUT", "/V1/Domain/UserGroup/" + group + "/Permission", "[\"" + channel + "\"]")
				.status);

		assertEquals(200, admin.call("DELETE", "/V1/Domain/Site/" + site, null).status);
		assertEquals(0, admin.call("GET", "/V1/Domain/Site/" + site + "/Channels", null).json().size());
		assertEquals(0, admin.call("GET", "/V1/Domain/UserGroup/" + group + "/Permission", null).json().size());
	}
}
