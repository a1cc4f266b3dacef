/*
 * Sends a DB-update notice for a random unit to /v2/sendnoti/dbupdatemsg. A recorder on
 * DBUPDATE_TOPIC at localhost:61616 is opened before the PUT. It then waits, with a limit of 10,
 * for a DBUpdateMsg carrying the same unit and CRUDOperation 2.
 */
package com.allemex.tsm.web.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.TopicRecorder;

import java.util.UUID;

import org.junit.Test;

/** A client's DB-update notice is relayed on the DBUPDATE topic. */
public class SendNotiApiTest extends ServiceTestBase {

	@Test
	public void relaysDbUpdateMessage() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String unit = UUID.randomUUID().toString();
		try (TopicRecorder dbUpdates = new TopicRecorder("tcp://localhost:61616", "DBUPDATE_TOPIC")) {
			Answer a = admin.call("PUT", "/v2/sendnoti/dbupdatemsg",
					"{\"UpdatedUnit\":\"" + unit + "\",\"Type\":4096,\"CRUDOperation\":2}");
			assertEquals(200, a.status);
			assertNotNull(dbUpdates.await(10, "\"DBUpdateMsg\"", unit, "\"CRUDOperation\":2"));
		}
	}
}
