/*
 * Exercises the preference layout endpoints as admin: createLayout posts a one-layout LAYOUTINFO
 * list and returns the UID from the answer, and the tests then read, update, assign, upload to and
 * delete that layout. Updates send the same LAYOUTINFO shape with the layout's UID inside LAYOUT,
 * and the DBUPDATE_TOPIC notices show CRUDOperation 2 for an update and 4 for a delete. Map image
 * and configuration files travel through file, whose downloaded body lands in bytes. Type
 * configuration uses a random type number per run and is keyed by each entry's Value.
 */
package com.allemex.tsm.web.mgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

import org.junit.Test;

/** Preference layouts with maps and panoramas, per user group, map files, type configuration. */
public class PreferenceApiTest extends ServiceTestBase {

	/**
	 * The user group the tests expect as owner of admin's layouts, and the one they assign layouts
	 * to.
	 */
	private static final String ADMIN_GROUP = "a0000000-0000-0000-0000-000000000001";
	private static final String LAYOUT = "/V1/Management/Preference/Layout";

	private String createLayout(Client admin, String name) throws Exception {
		ObjectNode list = JSON.createObjectNode();
		list.withArray("LAYOUTINFO").addObject().putObject("LAYOUT").put("Name", name).put("ScreenMode", 4);
		Answer a = admin.call("POST", LAYOUT, list.toString());
		assertEquals(a.body, 200, a.status);
		// The first entry of the answer's UID list is the new layout's guid.
		return a.json().get("UID").get(0).asText();
	}

	@Test
	public void layoutIsCreatedReadUpdatedWithMapAndPanoramaAndDeleted() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String name = "layout-" + UUID.randomUUID();
		String guid = createLayout(admin, name);
		JsonNode layout = admin.call("GET", LAYOUT + "/" + guid, null).json().get("LAYOUTINFO").get(0).get("LAYOUT");
		assertEquals(name, layout.get("Name").asText());
		// without an owner the layout belongs to the requester's group
		assertEquals(ADMIN_GROUP, layout.get("OwnerShip").asText());
		assertTrue(admin.call("GET", LAYOUT, null).body.contains(guid));

		ObjectNode list = JSON.createObjectNode();
		ObjectNode info = list.withArray("LAYOUTINFO").addObject();
		// The UID inside LAYOUT selects the layout to update; the same list node is reused for the
		// second update.
		info.putObject("LAYOUT").put("UID", guid).put("Name", name + "-2");
		info.withArray("MAP").addObject().put("Name", "floor 1").withArray("MAPENTRY").addObject().put("UID", "cam-1");
		info.withArray("Panorama").addObject().put("CameraUID", "cam-1").put("EndPanAngle", 90);
		String notice = notice("DBUPDATE_TOPIC", guid,
				() -> assertEquals(200, admin.call("PUT", LAYOUT, list.toString()).status));
		assertTrue(notice, notice.contains("\"CRUDOperation\":2"));

		JsonNode map = admin.call("GET", LAYOUT + "/" + guid + "/Map", null).json().get("LAYOUTINFO").get(0);
		assertEquals(name + "-2", map.get("LAYOUT").get("Name").asText());
		assertEquals("cam-1", map.get("MAP").get(0).get("MAPENTRY").get(0).get("UID").asText());
		JsonNode panorama = admin.call("GET", LAYOUT + "/" + guid + "/Panorama", null).json().get("LAYOUTINFO").get(0);
		assertEquals(90, panorama.get("Panorama").get(0).get("EndPanAngle").asInt());
		// the next update's panoramas take the place of the stored ones
		info.withArray("Panorama").removeAll().addObject().put("CameraUID", "cam-2");
		assertEquals(200, admin.call("PUT", LAYOUT, list.toString()).status);
		panorama = admin.call("GET", LAYOUT + "/" + guid + "/Panorama", null).json().get("LAYOUTINFO").get(0);
		assertEquals(1, panorama.get("Panorama").size());
		assertEquals("cam-2", panorama.get("Panorama").get(0).get("CameraUID").asText());

		notice = notice("DBUPDATE_TOPIC", guid,
				() -> assertEquals(200, admin.call("DELETE", LAYOUT + "/" + guid, null).status));
		assertTrue(notice, notice.contains("\"CRUDOperation\":4"));
		assertFalse(admin.call("GET", LAYOUT, null).body.contains(guid));
		// Reading a deleted layout must fail with a status of 400 or above.
		assertTrue(admin.call("GET", LAYOUT + "/" + guid, null).status >= 400);
	}

	@Test
	public void layoutsOfAUserGroupAreTheAssignedOnes() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String assigned = createLayout(admin, "assigned-" + UUID.randomUUID());
		String other = createLayout(admin, "other-" + UUID.randomUUID());
		// The body maps each assigned layout's UID to an empty string; other is left out.
		String body = JSON.createObjectNode().put(assigned, "").toString();
		assertEquals(200, admin.call("PUT", "/V1/Domain/UserGroup/" + ADMIN_GROUP + "/Layouts", body).status);

		String layouts = admin.call("GET", LAYOUT + "/UserGroup/" + ADMIN_GROUP, null).body;
		assertTrue(layouts, layouts.contains(assigned));
		// Only assigned layouts are listed, though admin created both.
		assertFalse(layouts.contains(other));
	}

	@Test
	public void mapImageAndConfigurationAreUploadedAndDownloaded() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String guid = createLayout(admin, "map-" + UUID.randomUUID());
		// Bytes 0x89 and 0xff lie outside ASCII, so the round trip checks that the file is passed
		// byte for byte.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };
		byte[] configuration = "<map scale=\"2\"/>".getBytes("UTF-8");

		assertEquals(200, file(admin, "POST", LAYOUT + "/" + guid + "/Map/Image", "f", image).status);
		assertEquals(200, file(admin, "POST", LAYOUT + "/" + guid + "/Map/Configuration", "f", configuration).status);
		assertEquals(200, file(admin, "GET", LAYOUT + "/" + guid + "/Map/Image", null, null).status);
		assertArrayEquals(image, bytes);
		file(admin, "GET", LAYOUT + "/" + guid + "/Map/Configuration", null, null);
		assertArrayEquals(configuration, bytes);

		// a new upload replaces the stored file
		file(admin, "POST", LAYOUT + "/" + guid + "/Map/Image", "f", configuration);
		file(admin, "GET", LAYOUT + "/" + guid + "/Map/Image", null, null);
		assertArrayEquals(configuration, bytes);
	}

	@Test
	public void typeConfigurationIsReadAndUpdated() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		// Math.random() × 1000000 truncates to 0..999999, so type lies in 100000..1099999, which
		// keeps each run on a type earlier runs are unlikely to have used.
		long type = 100000 + (long) (Math.random() * 1000000);
		String value = UUID.randomUUID().toString();
		ObjectNode list = JSON.createObjectNode();
		list.withArray("Type").addObject().put("Name", "first").put("Value", value);
		String path = "/V1/Management/Preference/TypeConfig/" + type;
		// The notice is picked by UpdatedUnit holding the type as a string.
		String notice = notice("DBUPDATE_TOPIC", "\"UpdatedUnit\":\"" + type + "\"",
				() -> assertEquals(200, admin.call("PUT", path, list.toString()).status));
		assertNotNull(notice);
		assertTrue(notice.contains("\"Type\":1280"));

		// the value keys an entry: the same value renames it
		((ObjectNode) list.get("Type").get(0)).put("Name", "renamed");
		admin.call("PUT", path, list.toString());
		JsonNode types = admin.call("GET", path, null).json().get("Type");
		// Still one entry after the second PUT: the same Value updated the existing entry instead
		// of adding one.
		assertEquals(1, types.size());
		assertEquals("renamed", types.get(0).get("Name").asText());
		assertEquals(value, types.get(0).get("Value").asText());
	}
}
