/*
 * Drives the site API with the admin client. The first test builds a parent and child site,
 * renames the child, and gives it an ordering row and a channel. It then deletes the parent and
 * checks that the child's data went with it. The second test puts a channel in a site and in a
 * group's permissions, then checks that taking it out of the site clears both.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

/** Sites, their ordering and their channels. */
public class SiteApiTest extends SmDomainTestBase {

	private String createSite(Client admin, String name, String parent) throws Exception {
		// A null parent is sent as a JSON null, which makes a top-level site.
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
			// A site created without a parent is announced with the domain as its ParentUID.
			assertNotNull(t.next("\"UpdatedUnit\":\"" + top + "\"", "\"ParentUID\":\"" + DOMAIN + "\""));
		}
		child = createSite(admin, name + "c", top);
		ObjectNode read = (ObjectNode) admin.call("GET", "/V1/Domain/Site/" + child, null).json().get("SITE").get(0);
		assertEquals(top, read.get("ParentUID").asText());
		assertEquals(200, admin.call("PUT", "/V1/Domain/Site/" + child, wrap("SITE", read.put("Name", name + "x")))
				.status);
		assertTrue(admin.call("GET", "/V1/Domain/Site", null).body.contains(name + "x"));

		// The ordering body is a raw JSON array with snake_case field names, here one row with
		// ordering_num 2.
		String ordering = "[{\"site_id\":\"" + child + "\",\"component_id\":\"c1\",\"ordering_num\":2}]";
		assertEquals(200, admin.call("PUT", "/V1/Domain/Site/" + child + "/ordering", ordering).status);
		assertEquals(2, admin.call("GET", "/V1/Domain/Site/" + child + "/ordering", null).json().get(0)
				.get("ordering_num").asInt());
		// A channel is attached so the deletion can be shown to clear the site's channel list too.
		admin.call("PUT", "/V1/Domain/Site/" + child + "/Channels", "[\"" + createChannel(admin) + "\"]");

		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("DELETE", "/V1/Domain/Site/" + top, null).status);
			// Only the notice for the deleted parent is awaited; the child's removal is checked by
			// the reads below.
			assertNotNull(t.next("\"UpdatedUnit\":\"" + top + "\"", "\"CRUDOperation\":4"));
		}
		String sites = admin.call("GET", "/V1/Domain/Site", null).body;
		assertFalse(sites.contains(top) || sites.contains(child));
		// The child's ordering and channel lists come back as empty arrays after its parent is
		// deleted.
		assertEquals(0, admin.call("GET", "/V1/Domain/Site/" + child + "/ordering", null).json().size());
		assertEquals(0, admin.call("GET", "/V1/Domain/Site/" + child + "/Channels", null).json().size());
	}

	@Test
	public void channelTakenOutOfASiteLeavesTheGroupsToo() throws Exception {
		Client admin = admin();
		String site = createSite(admin, unique("s"), null), channel = createChannel(admin);
		String group = createGroup(admin, unique("g"), 5);
		String path = "/V1/Domain/Site/" + site + "/Channels", permission = "/V1/Domain/UserGroup/" + group + "/Permission";
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("PUT", path, "[\"" + channel + "\"]").status);
			assertNotNull(t.next("\"UpdatedUnit\":\"" + site + "\"", "\"CRUDOperation\":2"));
		}
		assertEquals(channel, admin.call("GET", path, null).json().get(0).get("channelGuid").asText());
		// The group's permission list is given the same channel that the site holds.
		assertEquals(200, admin.call("PUT", permission, "[\"" + channel + "\"]").status);

		// The DELETE carries a body: the array of channel UIDs to take out of the site.
		assertEquals(200, admin.call("DELETE", path, "[\"" + channel + "\"]").status);
		assertEquals(0, admin.call("GET", path, null).json().size());
		// Removing the channel from the site also empties the group's permission list.
		assertEquals(0, admin.call("GET", permission, null).json().size());
	}
}
