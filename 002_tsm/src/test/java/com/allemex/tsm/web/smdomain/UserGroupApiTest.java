/*
 * Drives the user-group endpoints of the domain API as the admin client: a group's create, read,
 * rename and delete, its channel permissions, and its layout assignments. Each test creates its
 * own group. The calls whose notices matter run while a Topic on DBUPDATE_TOPIC is open, and the
 * Topic is then asked for a message holding the given text fragments.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

/** User groups, the channel permissions of a group and its layouts. */
public class UserGroupApiTest extends SmDomainTestBase {

	@Test
	public void groupIsCreatedReadUpdatedAndDeleted() throws Exception {
		Client admin = admin();
		String name = unique("g");
		String group;
		// The topic is opened before the create, so it is already listening when the notice for
		// the new group with CRUDOperation 1 is sent.
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			group = createGroup(admin, name, 5);
			assertNotNull(t.next("\"UpdatedUnit\":\"" + group + "\"", "\"CRUDOperation\":1"));
		}
		assertTrue(admin.call("GET", "/V1/Domain/UserGroup", null).body.contains(name));
		// A read by id answers a USERGROUP array whose one entry holds the stored fields, here the
		// permission 5 given at creation.
		JsonNode read = admin.call("GET", "/V1/Domain/UserGroup/" + group, null).json().get("USERGROUP").get(0);
		assertEquals(5, read.get("Permission").asLong());

		// put changes the read node itself and returns it, so the whole record goes back with only
		// Name and Permission altered.
		ObjectNode changed = ((ObjectNode) read).put("Name", name + "x").put("Permission", 7);
		assertEquals(200, admin.call("PUT", "/V1/Domain/UserGroup/" + group, wrap("USERGROUP", changed)).status);
		read = admin.call("GET", "/V1/Domain/UserGroup/" + group, null).json().get("USERGROUP").get(0);
		assertEquals(name + "x", read.get("Name").asText());
		assertEquals(7, read.get("Permission").asLong());

		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("DELETE", "/V1/Domain/UserGroup/" + group, null).status);
			// Deletion notices carry CRUDOperation 4, against 1 for the create above.
			assertNotNull(t.next("\"UpdatedUnit\":\"" + group + "\"", "\"CRUDOperation\":4"));
		}
		assertEquals("DB_SELECT_FAIL", admin.call("GET", "/V1/Domain/UserGroup/" + group, null).json()
				.get("Description").asText());
	}

	@Test
	public void groupGetsPermissionsOnlyForChannelsInASite() throws Exception {
		Client admin = admin();
		String group = createGroup(admin, unique("g"), 5);
		// channel is put into the site below and loose is not, so the permission call can tell
		// them apart.
		String channel = createChannel(admin), loose = createChannel(admin);
		String site = uid(admin.call("POST", "/V1/Domain/Site", wrap("SITE", JSON.createObjectNode()
				.put("Name", unique("s")).put("Type", 1))));
		assertEquals(200, admin.call("PUT", "/V1/Domain/Site/" + site + "/Channels", "[\"" + channel + "\"]").status);
		assertTrue(admin.call("GET", "/V1/Domain/Permission?size=100000", null).body.contains(channel));

		String path = "/V1/Domain/UserGroup/" + group + "/Permission";
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			// Both channels are sent and the call answers 200, yet the read below keeps only the
			// channel that is in a site.
			assertEquals(200, admin.call("PUT", path, "[\"" + channel + "\",\"" + loose + "\"]").status);
			assertNotNull(t.next("DBUpdateMsgMapping", channel, "\"CRUDOperation\":1"));
		}
		// Each entry pairs a channelGuid with the siteGuid of its site.
		JsonNode mapped = admin.call("GET", path, null).json();
		assertEquals(1, mapped.size());
		assertEquals(channel, mapped.get(0).get("channelGuid").asText());
		assertEquals(site, mapped.get(0).get("siteGuid").asText());
		assertEquals(1, admin.call("GET", path + "?siteGuid=" + site, null).json().size());
		// A site id that was never created filters to an empty list, not an error.
		assertEquals(0, admin.call("GET", path + "?siteGuid=" + unique("s"), null).json().size());

		// DELETE takes the channels to unmap in its body.
		assertEquals(200, admin.call("DELETE", path, "[\"" + channel + "\"]").status);
		assertEquals(0, admin.call("GET", path, null).json().size());
		// A group id that was never created is refused with 400, even with an empty list.
		assertEquals(400, admin.call("PUT", "/V1/Domain/UserGroup/" + unique("g") + "/Permission", "[]").status);
	}

	@Test
	public void layoutsAreAssignedToAGroupAndRemoved() throws Exception {
		Client admin = admin();
		String group = createGroup(admin, unique("g"), 5);
		ObjectNode info = JSON.createObjectNode();
		info.putObject("LAYOUT").put("Name", unique("l")).put("ParentUID", DOMAIN).put("LayoutType", 1);
		// The layout is made under DOMAIN through the management API. The group then maps it in
		// one JSON object from layout id to DOMAIN.
		String layout = uid(admin.call("POST", "/V1/Management/Preference/Layout", wrap("LAYOUTINFO", info)));

		String path = "/V1/Domain/UserGroup/" + group + "/Layouts";
		assertEquals(200, admin.call("PUT", path, "{\"" + layout + "\":\"" + DOMAIN + "\"}").status);
		assertEquals(DOMAIN, admin.call("GET", path, null).json().get(layout).asText());
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("DELETE", path, "[\"" + layout + "\"]").status);
			// Unmapping a layout sends a DBUpdateMsgNew message, not the DBUpdateMsgMapping seen
			// for permissions.
			assertNotNull(t.next("DBUpdateMsgNew", layout, "\"CRUDOperation\":4"));
		}
		assertFalse(admin.call("GET", path, null).json().has(layout));
	}
}
