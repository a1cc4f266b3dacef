/*
 * Checks event types through the v2 configuration and V1 endpoints. A type is read back after
 * create and update, and no longer found after delete. The update and delete must each send a
 * DBUPDATE_TOPIC notice naming the type. notice runs the given call and answers the matching
 * message. The second test checks that a passed type is listed as interesting, and becomes an
 * event source once it is its own source. createType is also used by EventSearchApiTest to make a
 * fresh type for each test.
 */
package com.allemex.tsm.web.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Test;

/** Event types read, create, update and delete with their DB-update notices; sources; interesting events. */
public class EventTypeApiTest extends ServiceTestBase {

	/** Creates a custom event type named after its description (priority 9: High; always passed); answers its id. */
	static int createType(Client c, String name) throws Exception {
		// The name is sent as both name and description; filter 1 and priority 9 are the passed
		// and High settings named above.
		Answer a = c.call("POST", "/v2/event-config/types", "{\"EventType\":[{\"name\":\"" + name + "\",\"description\":\""
				+ name + "\",\"filter\":1,\"MetaInfo\":{\"priority\":9}}]}");
		assertEquals(200, a.status);
		// The new type's id is the value of the first type in the answer.
		return a.json().get("EventType").get(0).get("value").asInt();
	}

	private JsonNode read(Client c, int id) throws Exception {
		return c.call("GET", "/V1/event/types?value=" + id, null).json().get("EventType");
	}

	@Test
	public void typeLivesFromCreateToDelete() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		String name = "type-" + UUID.randomUUID();
		int id = createType(c, name);
		// Custom types get ids above 10000.
		assertTrue(id > 10000);
		JsonNode type = read(c, id).get(0);
		// The description is read back as explanation, and the extkey is the id as text.
		assertEquals(name, type.get("explanation").asText());
		assertEquals(String.valueOf(id), type.get("extkey").asText());
		assertEquals(1, type.get("type").asInt());
		assertTrue(c.call("GET", "/v2/event-config/types", null).body.contains(name));

		// update_type=one changes the single type given by value.
		String update = "{\"EventType\":[{\"value\":" + id + ",\"name\":\"renamed\",\"explanation\":\"renamed\",\"filter\":1}]}";
		notice("DBUPDATE_TOPIC", "\"UpdatedUnit\":\"" + id + "\"",
				() -> assertEquals(200, c.call("PUT", "/v2/event-config/types?update_type=one", update).status));
		assertEquals("renamed", read(c, id).get(0).get("name").asText());

		String notice = notice("DBUPDATE_TOPIC", "\"UpdatedUnit\":\"" + id + "\"",
				() -> assertEquals(200, c.call("DELETE", "/V1/event/types?value=" + id + ",x", null).status));
		// CRUDOperation 4 marks the notice as a delete.
		assertTrue(notice.contains("\"CRUDOperation\":4"));
		assertEquals(0, read(c, id).size());
	}

	@Test
	public void typeOfItsOwnSourceIsASourceAndPassedTypesAreInteresting() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		String name = "source-" + UUID.randomUUID();
		int id = createType(c, name);
		// A type made with filter 1 is listed as interesting with Source PASS.
		String passed = "{\"Type\":" + id + ",\"Source\":\"PASS\"}";
		assertTrue(c.call("GET", "/v2/event-config/interesting", null).body.contains(passed));
		// The type is not a source until the update below makes it its own source.
		assertTrue(!c.call("GET", "/V1/event/source", null).body.contains(name));

		String update = "{\"EventType\":[{\"value\":" + id + ",\"source\":" + id + ",\"explanation\":\"" + name + "\"}]}";
		assertEquals(200, c.call("PUT", "/V1/event/types?update_type=all", update).status);
		assertTrue(c.call("GET", "/v2/event-config/source", null).body.contains(name));
		assertEquals(200, c.call("DELETE", "/V1/event/types?value=" + id, null).status);
	}

	@Test
	public void updateNeedsTypes() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		// An empty EventType list is refused with 400.
		assertEquals(400, c.call("PUT", "/V1/event/types?update_type=one", "{\"EventType\":[]}").status);
	}
}
