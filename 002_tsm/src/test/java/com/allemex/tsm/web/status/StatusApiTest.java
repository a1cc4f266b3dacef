/*
 * Checks status intake and its reports. Before each test, it registers a server, a component under
 * it and one channel under that through the v3 API, then puts the channel into a new site. Tests
 * post statuses to /v2/status and read them back by component id, by component type and by site.
 * Intake does not show at once, so postUntil repeats the post until both entries carry the
 * expected status.
 */
package com.allemex.tsm.web.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Status intake and its three views; the trend series stays behind the licence gate. */
public class StatusApiTest extends ServiceTestBase {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own server, component and
	 * channel ids.
	 */
	private final String server = UUID.randomUUID().toString();
	private final String component = UUID.randomUUID().toString();
	private final String channel = UUID.randomUUID().toString();
	private Client admin;
	private String site;

	@Before
	public void recordingServerWithACameraInASite() throws Exception {
		admin = loggedIn("admin", "admin", 3);
		admin.call("POST", "/v3/servers", "{\"guid\":\"" + server + "\",\"oid\":\"o" + server + "\",\"type\":4097}");
		admin.call("POST", "/v3/servers/" + server + "/components",
				"{\"guid\":\"" + component + "\",\"type\":4104,\"name\":\"rs\",\"recorderType\":5}");
		admin.call("POST", "/v3/components/" + component + "/channels",
				"[{\"guid\":\"" + channel + "\",\"type\":8192,\"name\":\"cam\",\"capability\":0}]");
		site = admin.call("POST", "/V1/Domain/Site", "{\"SITE\":[{\"Name\":\"s" + server
				+ "\",\"ParentUID\":\"d0000000-0000-0000-0000-000000001000\",\"Type\":1}]}").json().get("UID").get(0).asText();
		// This assignment is what the camera's status later shows as SID.
		assertEquals(200, admin.call("PUT", "/V1/Domain/Site/" + site + "/Channels", "[\"" + channel + "\"]").status);
	}

	@After
	public void deleteTheChannel() throws Exception {
		// a live channel would go into the Hazelcast channel map at the next start
		admin.call("DELETE", "/v3/channels/" + channel, null);
	}

	@Test
	public void postedStatusesShowByIdTypeAndSite() throws Exception {
		JsonNode byId = connect();
		// With depth=deep, a read by component id lists the component first and its camera second,
		// so index 1 is the camera.
		JsonNode camera = byId.get("Status").get(1);
		assertEquals(channel, camera.get("ID").asText());
		assertEquals(site, camera.get("AdditionalProperties").get("SID").asText());

		assertTrue(admin.call("GET", "/v2/status/type?type=recordingserver&depth=deep", null).body.contains(channel));
		JsonNode bySite = admin.call("GET", "/v2/status/siteId?siteId=" + site + "&page=1&pageCount=10", null).json();
		// The site holds only the channel, so TotalCount is 1, yet device_name is "rs", the
		// component's name given at setup.
		assertEquals(1, bySite.get("TotalCount").asInt());
		assertEquals("rs", bySite.get("Status").get(0).get("AdditionalProperties").get("device_name").asText());
	}

	@Test
	public void aDisconnectedComponentDisconnectsItsChannels() throws Exception {
		connect();
		// Only the component is posted with STATUS 0, but postUntil waits until both entries read
		// 0, so the camera has to follow its component.
		JsonNode byId = postUntil("{\"ID\":\"" + component + "\",\"AdditionalProperties\":{\"STATUS\":\"0\"}}", "0");
		assertEquals(channel, byId.get("Status").get(1).get("ID").asText());
	}

	@Test
	public void trendSeriesStaysBehindTheLicenceGateAndUnknownSitesAreRefused() throws Exception {
		// no licence: nothing is read from Redis and the answer is empty
		Answer series = admin.call("GET", "/v2/status/" + component + "/series?filter=CPU_USE&interval=1minute&from=0&to="
				+ System.currentTimeMillis() / 1000, null);
		assertEquals(200, series.status);
		assertEquals("", series.body);

		Answer unknown = admin.call("GET", "/v2/status/siteId?siteId=" + UUID.randomUUID() + "&page=1&pageCount=10", null);
		// Unlike the empty list the user-group permission filter gives for an unknown site, this
		// view refuses it with 400.
		assertEquals(400, unknown.status);
		assertEquals("NOT_EXIST_UID_INFO", unknown.json().get("Description").asText());
	}

	private JsonNode connect() throws Exception {
		// Both statuses go in one request: the channel with its component as PID, and the
		// component with the server as PID.
		return postUntil("{\"ID\":\"" + channel + "\",\"PID\":\"" + component + "\",\"TYPE\":8192,\"AdditionalProperties\":{\"STATUS\":\"1\"}},"
				+ "{\"ID\":\"" + component + "\",\"PID\":\"" + server + "\",\"TYPE\":4104,\"AdditionalProperties\":{\"STATUS\":\"1\"}}", "1");
	}

	/** Posts the statuses until the component and its camera both show the status (intake runs in the background). */
	private JsonNode postUntil(String statuses, String status) throws Exception {
		JsonNode byId = null;
		// Up to 20 rounds of post, a 300 ms wait and a read, about 6 s plus call time. The last
		// answer read goes into the failure message.
		for (int i = 0; i < 20; i++) {
			assertEquals(200, admin.call("POST", "/v2/status", "{\"Status\":[" + statuses + "]}").status);
			Thread.sleep(300);
			byId = admin.call("GET", "/v2/status/id?id=" + component + "&depth=deep", null).json();
			// findValuesAsText gathers STATUS at every depth, so every entry must match, and
			// TotalCount must be exactly 2.
			if (byId.get("TotalCount").asInt() == 2 && byId.findValuesAsText("STATUS").stream().allMatch(status::equals)) {
				return byId;
			}
		}
		throw new AssertionError("statuses not shown: " + byId);
	}
}
