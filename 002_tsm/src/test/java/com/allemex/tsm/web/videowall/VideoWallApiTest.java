/*
 * Exercises the video-wall layouts, sequences and spots of a component through create, list, read,
 * replace and delete. Each test instance has a random component id and user-group id. Items are
 * tied to the group by a usergroup_id entry in their AdditionalInfo key/value list, and the
 * listings filter on it. create checks the create notice, replace sends a renamed item with an
 * empty list and reads it back, and each test ends by deleting the item it made.
 */
package com.allemex.tsm.web.videowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.web.component.DeviceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Test;

/** Video-wall layouts, sequences and spots of a component, listed by user group, type and component. */
public class VideoWallApiTest extends DeviceTestBase {

	private final String component = UUID.randomUUID().toString();
	private final String group = UUID.randomUUID().toString();

	/**
	 * Turns key/value pairs into a JSON array: info("row", "2") gives [{"Key":"row","Value":"2"}].
	 * An odd count throws ArrayIndexOutOfBoundsException at the last key.
	 */
	private String info(String... keyValues) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < keyValues.length; i += 2) {
			b.append(i == 0 ? "" : ",").append("{\"Key\":\"").append(keyValues[i]).append("\",\"Value\":\"")
					.append(keyValues[i + 1]).append("\"}");
		}
		return b.append("]").toString();
	}

	/** Creates the item, checking its create notice, and gives its UID. */
	private String create(String kind, String body) throws Exception {
		String[] uid = new String[1];
		// The notice is watched for the component id, then must also hold the new UID and
		// CRUDOperation 1.
		String m = notice("DBUPDATE_TOPIC", component, () -> uid[0] = JSON.readTree(
				ok("POST", "/v2/components/" + component + "/" + kind, body)).get("UID").asText());
		assertTrue(m.contains(uid[0]));
		assertTrue(m.contains("\"CRUDOperation\":1"));
		return uid[0];
	}

	/** Replaces the item by one with the name and an empty list, and reads it back. */
	private JsonNode replace(String path, long type, String name, String list) throws Exception {
		// Type is sent again with the replacement. AdditionalInfo goes empty, yet the layout test
		// shows earlier entries survive.
		ok("PUT", path, "{\"Type\":" + type + ",\"Name\":\"" + name + "\",\"" + list + "\":[],\"AdditionalInfo\":[]}");
		JsonNode item = get(path + "?depth=none");
		assertEquals(name, item.get("Name").asText());
		assertEquals(0, item.get(list).size());
		return item;
	}

	@Test
	public void layoutsOfAUserGroup() throws Exception {
		String uid = create("layouts", "{\"Type\":268439554,\"ParentUID\":\"" + component + "\",\"Name\":\"L1\",\"LayoutType\":1,"
				+ "\"LayoutItem\":[{\"ItemIndex\":0,\"ItemType\":1,\"SpotID\":\"s\"}],\"AdditionalInfo\":"
				+ info("usergroup_id", group, "row", "2", "column", "3") + "}");
		String path = "/v2/components/" + component + "/layouts/" + uid;
		JsonNode layout = get(path + "?depth=deep");
		assertEquals("s", layout.get("LayoutItem").get(0).get("SpotID").asText());
		assertTrue(layout.get("AdditionalInfo").toString().contains("{\"Key\":\"column\",\"Value\":\"3\"}"));
		// a second device's layout for the group: a named component lists its own only, no component both
		String other = UUID.randomUUID().toString();
		// This layout on a second component, in the same group, is made with ok directly, so its
		// notice is not checked.
		String otherUid = JSON.readTree(ok("POST", "/v2/components/" + other + "/layouts", "{\"Type\":268439554,\"ParentUID\":\""
				+ other + "\",\"Name\":\"O1\",\"LayoutItem\":[],\"AdditionalInfo\":" + info("usergroup_id", group) + "}")).get("UID").asText();
		String list = "/v2/components/layouts?usergroup=" + group;
		// Without a component the group lists both layouts. With component set, it lists only that
		// component's own layout at both depths.
		assertEquals(2, get(list + "&depth=deep").get("Layout").size());
		for (String depth : new String[] { "deep", "none" }) {
			JsonNode own = get(list + "&depth=" + depth + "&component=" + component).get("Layout");
			assertEquals(1, own.size());
			assertEquals(uid, own.get(0).get("UID").asText());
		}
		// Removed here so that the final group listing counts only the first layout.
		ok("DELETE", "/v2/components/" + other + "/layouts/" + otherUid, null);

		layout = replace(path, 268439554L, "L2", "LayoutItem");
		// additional values not sent are kept
		assertTrue(layout.get("AdditionalInfo").toString().contains(group));

		String m = notice("DBUPDATE_TOPIC", uid, () -> ok("DELETE", path, null));
		assertTrue(m.contains("\"CRUDOperation\":4"));
		// Both layouts are gone now, so the group lists none.
		assertEquals(0, get("/v2/components/layouts?usergroup=" + group + "&depth=none").get("Layout").size());
	}

	@Test
	public void sequencesByTypeComponentAndUserGroup() throws Exception {
		String uid = create("sequences", "{\"Type\":268439553,\"ParentUID\":\"" + component + "\",\"Name\":\"S1\","
				+ "\"SequenceItem\":[{\"Order\":1,\"Duration\":5,\"WallLayoutID\":\"w\"}],\"AdditionalInfo\":"
				+ info("usergroup_id", group) + "}");
		String list = "/v2/components/sequences?usergroup=" + group + "&depth=none&component=" + component;
		JsonNode walls = get(list + "&sequence_type=wall").get("Sequence");
		assertEquals(1, walls.size());
		assertEquals(5, walls.get(0).get("SequenceItem").get(0).get("Duration").asInt());
		assertEquals(0, get(list + "&sequence_type=monitor").get("Sequence").size());
		// Only wall and monitor are accepted here; tile is refused with 400.
		assertEquals(400, admin.call("GET", list + "&sequence_type=tile", null).status);

		String path = "/v2/components/" + component + "/sequences/" + uid;
		replace(path, 268439553L, "S2", "SequenceItem");

		ok("DELETE", path, null);
		assertEquals(0, get(list + "&sequence_type=wall").get("Sequence").size());
	}

	@Test
	public void spotsByTypeComponentAndUserGroup() throws Exception {
		String uid = create("spots", "{\"Type\":268439554,\"ParentUID\":\"" + component + "\",\"Name\":\"P1\","
				+ "\"SpotEvent\":[{\"SenderID\":\"cam\",\"SenderType\":1,\"EventFlag\":\"f\"}],\"AdditionalInfo\":"
				+ info("usergroup_id", group, "reset_time", "30", "tile_pattern_id", "4") + "}");
		String list = "/v2/components/spots?spot_type=wall&usergroup=" + group;
		for (String depth : new String[] { "deep", "none" }) {
			JsonNode spots = get(list + "&depth=" + depth + "&component=" + component).get("Spot");
			assertEquals(1, spots.size());
			assertEquals("cam", spots.get(0).get("SpotEvent").get(0).get("SenderID").asText());
		}
		// Compared as exact text. The entries come back in key order (reset_time, tile_pattern_id,
		// usergroup_id), not in the order sent.
		assertEquals(info("reset_time", "30", "tile_pattern_id", "4", "usergroup_id", group),
				get("/v2/components/" + component + "/spots/" + uid + "?depth=deep").get("AdditionalInfo").toString());

		String path = "/v2/components/" + component + "/spots/" + uid;
		replace(path, 268439554L, "P2", "SpotEvent");

		ok("DELETE", path, null);
		// After the delete, a read of the spot gives an empty body rather than an error status.
		assertEquals("", ok("GET", path + "?depth=none", null));
	}
}
