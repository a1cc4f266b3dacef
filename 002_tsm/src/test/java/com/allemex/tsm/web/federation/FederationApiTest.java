/*
 * Federates a second instance of the service, the child, with this one, the parent. The child runs
 * in its own JVM, started once before the tests and stopped after them. Tests talk to both through
 * Clients: the parent's from loggedIn, the child's from childAdmin, aimed at childBase. Sync and
 * the Quartz jobs act later, so until polls for results, and site reads the parent's view of the
 * child site at a given status. Each test that federates deletes the child site before it starts
 * and again in finally, so a failed or interrupted run leaves no site behind.
 */
package com.allemex.tsm.web.federation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.TopicRecorder;
import com.allemex.tsm.TsmApplication;
import com.allemex.tsm.service.common.Cryptography;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This service (the parent) federates a second instance of itself, started here as its own process on
 * 127.0.0.2 with its own database, the broker on 127.0.0.2:61616, and ports of its own (README).
 */
public class FederationApiTest extends ServiceTestBase {

	/**
	 * The guid the parent reports for itself in its federation data.
	 */
	static final String PARENT = "c0000000-0000-0000-0000-000000000001";
	/**
	 * The guid the child site gets once added to the parent.
	 */
	static final String CHILD = "c0000000-0000-0000-0000-000000000002";
	/**
	 * Set by startChild and shared by every test; childBase holds the child's address and port.
	 */
	static Process child;
	static String childBase;

	@Autowired
	private Scheduler quartz;

	/** Starts the child on a fresh database named after this service's database plus "C". */
	@BeforeClass
	public static void startChild() throws Exception {
		// Without the property the default URL is used; the database is reached with fixed
		// credentials.
		String url = System.getProperty("spring.datasource.url", "jdbc:postgresql://localhost:5432/CMS_DB_BRANDNEW");
		// The child's database name is the last path segment plus C, so the default URL gives
		// CMS_DB_BRANDNEWC.
		String childDb = url.substring(url.lastIndexOf('/') + 1) + "C";
		try (Connection db = DriverManager.getConnection(url, "postgres", "postgres");
				Statement sql = db.createStatement()) {
			// Dropped and made again, so each run's child starts from an empty database; the
			// quotes keep the name's case.
			sql.execute("DROP DATABASE IF EXISTS \"" + childDb + "\"");
			sql.execute("CREATE DATABASE \"" + childDb + "\"");
		}
		int port = freePort();
		childBase = "http://127.0.0.2:" + port;
		File home = Files.createTempDirectory("tsm-child").toFile();
		child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.io=ALL-UNNAMED",
				"-Duser.home=" + home, "-Dtsm.autoscan.port=" + freePort(), "-Dtsm.autoscan.address=127.0.0.1",
				"-Dtsm.ddns.register.host=127.0.0.1", "-Dtsm.ddns.alive.host=127.0.0.1",
				"-cp", System.getProperty("java.class.path"), TsmApplication.class.getName(),
				"--server.address=127.0.0.2", "--server.port=" + port, "--server.http.port=" + freePort(),
				"--tsm.hazelcast.port=" + freePort(), "--tsm.mq.brokerurl=127.0.0.2:61616",
				"--spring.datasource.url=" + url.substring(0, url.lastIndexOf('/') + 1) + childDb,
				"--spring.datasource.schema=classpath:schema.sql,classpath:second-instance.sql")
				.redirectErrorStream(true).redirectOutput(new File(home, "child.log")).start();
	}

	@AfterClass
	public static void stopChild() throws Exception {
		// Asks the process to stop; if it is still alive after 30 seconds it is killed and waited
		// for.
		child.destroy();
		if (!child.waitFor(30, TimeUnit.SECONDS)) {
			child.destroyForcibly().waitFor();
		}
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, and the socket is closed again so the child can
		// bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The child's administrator, once the child answers. */
	Client childAdmin() throws Exception {
		// The password is sent encrypted with Cryptography, as for the site bodies below.
		String body = JSON.createObjectNode().put("ID", "admin").put("Password", new Cryptography().encrypt("admin"))
				.put("Service", 3).toString();
		// The child gets up to 180 seconds to start.
		long end = System.currentTimeMillis() + 180000;
		while (true) {
			try {
				// Any failure, such as a refused connection or an answer without SessionId, means
				// the child is not ready. It retries each second, and the assertion fails once the
				// child has died or the deadline has passed.
				Answer a = send(childBase, "POST", "/v2/session", body, null, null);
				Client c = new Client(a.json().get("SessionId").asText(), "admin");
				c.base = childBase;
				return c;
			} catch (Exception notYet) {
				assertTrue("the child starts", child.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(1000);
			}
		}
	}

	/** What found gives once it is neither null nor false, waiting at most the given seconds. */
	static <T> T until(int seconds, Callable<T> found) throws Exception {
		// Calls found, then sleeps 500 ms, until it answers neither null nor false, so both object
		// and boolean checks work; 30 seconds allow about 60 calls.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(500)) {
			T n = found.call();
			if (n != null && !Boolean.FALSE.equals(n)) {
				return n;
			}
		}
		throw new AssertionError("not within " + seconds + " s");
	}

	/** The site as the parent lists it, if its status is the one given. */
	static JsonNode site(Client parent, long status) throws Exception {
		Answer a = parent.call("GET", "/v2/federation/sites/" + CHILD, null);
		// Null unless the read succeeds with the wanted status, which lets until wait for a status
		// change.
		return a.status == 200 && a.json().path("status").asLong() == status ? a.json() : null;
	}

	static String siteBody(String name, boolean withAdmin) {
		return "{\"ip\":\"127.0.0.2\",\"port\":\"" + childBase.substring(childBase.lastIndexOf(':') + 1)
				+ "\",\"siteName\":\"" + name + "\"" + (withAdmin ? ",\"userName\":\"admin\",\"password\":\""
				+ new Cryptography().encrypt("admin") + "\"" : "") + "}";
	}

	static String childSite(Client child) throws Exception {
		// Makes a site on the child and answers its UID.
		Answer a = child.call("POST", "/V1/Domain/Site", "{\"SITE\":[{\"Name\":\"s-" + UUID.randomUUID() + "\",\"Type\":1}]}");
		return a.json().get("UID").get(0).asText();
	}

	@Test
	public void federatesChildSyncsUpdatesAndDeletes() throws Exception {
		Client parent = loggedIn("admin", "admin", 3);
		parent.call("DELETE", "/v2/federation/sites/" + CHILD, null); // left by an interrupted run, if any
		try {
			federates(parent);
		} finally {
			parent.call("DELETE", "/v2/federation/sites/" + CHILD, null);
		}
	}

	@Test
	public void forwardsEnabledEventTypesToParent() throws Exception {
		// The test is skipped when the rule template is not on the class path.
		Assume.assumeTrue("the rule templates ship", getClass().getResource("/rules/DefaultFilterRuleTemplate.drt") != null);
		Client parent = loggedIn("admin", "admin", 3);
		parent.call("DELETE", "/v2/federation/sites/" + CHILD, null);
		try {
			Client child = childAdmin();
			String server = child.call("POST", "/v3/servers", "{\"name\":\"srv\",\"type\":4}").json().get("guid").asText();
			String camera = child.call("POST", "/v3/servers/" + server + "/components", "{\"name\":\"cam\",\"type\":16}")
					.json().get("guid").asText();
			// Status 1: with the child's admin, the site is approved at once.
			assertEquals(1, parent.call("POST", "/v2/federation/sites", siteBody("child", true)).json().get("status").asLong());
			// Waits until the camera has synced to the parent before the event type is made and
			// forwarded.
			until(30, () -> parent.call("GET", "/v3/components/" + camera, null).body.contains(camera));
			int type = child.call("POST", "/v2/event-config/types", "{\"EventType\":[{\"name\":\"fed-" + UUID.randomUUID()
					+ "\",\"source\":1,\"description\":\"d\"}]}").json().get("EventType").get(0).get("value").asInt();
			// Tells the child to forward this type to PARENT, with Status 1.
			assertEquals(200, child.call("POST", "/v2/federation/event-config/types",
					"[{\"EventCode\":" + type + ",\"SystemUuid\":\"" + PARENT + "\",\"Status\":1}]").status);
			// from is taken before the event is posted, so the parent's log query window holds it.
			String from = URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()), "UTF-8");
			// Listens on the child's broker before posting, and try-with-resources closes the
			// recorder.
			try (TopicRecorder forwarded = new TopicRecorder("tcp://127.0.0.2:61616", "FEDERATION_TOPIC")) {
				// Here the event id is Message with its slashes removed.
				String id = child.call("POST", "/v2/events", "{\"Sender\":\"" + camera + "\",\"Sent\":\""
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()) + "\",\"Event\":[{\"EventCode\":\""
						+ type + "\"}]}").json().get("Message").asText().replace("/", "");
				assertNotNull(forwarded.await(20, id));
				String to = URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date(System.currentTimeMillis() + 60000)), "UTF-8");
				// Waits for the forwarded event to appear among the parent's logs.
				until(30, () -> parent.call("GET", "/v3/logs?startTime=" + from + "&endTime=" + to, null).body.contains(id));
			}
		} finally {
			parent.call("DELETE", "/v2/federation/sites/" + CHILD, null);
		}
	}

	@Test
	public void refusesWhatCannotBeFederated() throws Exception {
		Client parent = loggedIn("admin", "admin", 3);
		// The parent refuses to federate its own address, to delete itself, and to update a site
		// that is not its child.
		assertTrue(parent.call("POST", "/v2/federation/sites", "{\"ip\":\"127.0.0.1\",\"port\":\"1\"}").body
				.contains("FEDERATION_CURRENT_SYSTEM_IP"));
		assertTrue(parent.call("DELETE", "/v2/federation/sites/" + PARENT, null).body.contains("FEDERATION_NOT_DIRECTLY_FEDERATED"));
		assertTrue(parent.call("PUT", "/v2/federation/sites/" + UUID.randomUUID(), "{\"siteName\":\"x\"}").body
				.contains("FEDERATION_INVALID_CHILD_UPADTE"));
		// An inquiry with id -1, sent without a session, is refused.
		assertEquals(400, send("GET", "/v2/federation/inquiry?id=-1", null, null, null).status);
		assertEquals(400, parent.call("GET", "/v2/federation/data/yesterday", null).status);
		// Federation data as of now lists the parent itself first.
		JsonNode data = parent.call("GET", "/v2/federation/data/" + System.currentTimeMillis(), null).json();
		assertEquals(PARENT, data.get("fedSystemList").get(0).get("guid").asText());
		// the local site shows the address it is reached at
		assertTrue(parent.call("GET", "/v2/federation/sites/" + PARENT, null).json().get("mqInfo").asText().endsWith(":61616"));
	}

	void federates(Client parent) throws Exception {
		Client child = childAdmin();
		String site = childSite(child);
		String server = child.call("POST", "/v3/servers", "{\"name\":\"srv\",\"type\":4}").json().get("guid").asText();
		String component = child.call("POST", "/v3/servers/" + server + "/components", "{\"name\":\"cam\",\"type\":16}")
				.json().get("guid").asText();
		String channel = child.call("POST", "/v3/components/" + component + "/channels", "[{\"name\":\"ch\",\"type\":256}]")
				.json().get(0).get("guid").asText();

		// with the child's administrator: approved at once, then the first sync brings the child's units
		Answer added = parent.call("POST", "/v2/federation/sites", siteBody("child", true));
		assertEquals(added.body, 200, added.status);
		assertEquals(CHILD, added.json().get("guid").asText());
		assertEquals(1, added.json().get("status").asLong());
		// Waits for the channel, then checks that the site, server and component came too; each
		// unit's id is the last segment of its path.
		until(30, () -> parent.call("GET", "/v3/channels/" + channel, null).body.contains(channel));
		for (String unit : Arrays.asList("/V1/Domain/Site/" + site, "/v3/servers/" + server, "/v3/components/" + component)) {
			assertTrue(unit, parent.call("GET", unit, null).body.contains(unit.substring(unit.lastIndexOf('/') + 1)));
		}
		// Adding the same child again is refused.
		assertTrue(parent.call("POST", "/v2/federation/sites", siteBody("again", true)).body.contains("FEDERATION_DUPLICATE_SITE"));
		String stranger = "{\"uuid\":\"" + UUID.randomUUID() + "\",\"ip\":\"127.0.0.3:1\"}";
		// An unknown system's inquiry, sent straight to the child, is refused as already federated
		// but still gets a request id.
		JsonNode refused = send(childBase, "POST", "/v2/federation/inquiry", stranger, null, null).json();
		assertEquals("FEDERATION_ALREADY_FEDERATED", refused.get("note").asText());
		// deleting the refused request leaves the child federated
		assertEquals(200, child.call("DELETE", "/v2/federation/requests/" + refused.get("requestId").asLong(), null).status);
		assertEquals("FEDERATION_ALREADY_FEDERATED", send(childBase, "POST", "/v2/federation/inquiry", stranger, null, null)
				.json().get("note").asText());

		// the periodic sync job (every tsm.job.syncinterval minutes), run now, and the manual sync bring later sites; the sync sends its notice
		String later = childSite(child);
		// The job is keyed by the child's guid.
		quartz.triggerJob(new JobKey(CHILD, "JOB_GROUP_FEDERATION"));
		until(30, () -> parent.call("GET", "/V1/Domain/Site/" + later, null).status == 200);
		String last = childSite(child);
		// Listens on the parent's own broker for the sync notice.
		try (TopicRecorder dbUpdates = new TopicRecorder("tcp://localhost:61616", "DBUPDATE_TOPIC")) {
			assertEquals(200, parent.call("POST", "/v2/federation/sites/sync", "{\"UID\":\"" + CHILD + "\"}").status);
			// The manual sync has finished by the time it answers, so the last site is read at
			// once, without until.
			assertEquals(200, parent.call("GET", "/V1/Domain/Site/" + last, null).status);
			assertNotNull(dbUpdates.await(10, CHILD, "\"CRUDOperation\":12800"));
		}

		// update the child site's name and description
		assertEquals(200, parent.call("PUT", "/v2/federation/sites/" + CHILD,
				"{\"ip\":\"127.0.0.2\",\"port\":\"" + added.json().get("port").asText()
						+ "\",\"siteName\":\"renamed\",\"description\":\"d\"}").status);
		// The renamed site keeps status 1.
		assertEquals("renamed", site(parent, 1).get("siteName").asText());

		// delete: the child's request is deleted too
		long request = added.json().get("requestid").asLong();
		assertEquals("Success", parent.call("DELETE", "/v2/federation/sites/" + CHILD, null).body);
		assertFalse(parent.call("GET", "/v2/federation/sites", null).body.contains(CHILD));
		// The child's request gets status -1.
		until(30, () -> child.call("GET", "/v2/federation/requests/" + request, null).json().path("status").asInt() == -1);

		// after the reset, without the administrator: an inquiry, approved on the child, found by the polling job
		Answer inquired = parent.call("POST", "/v2/federation/sites", siteBody("child", false));
		// Without the admin the site is only inquired: status 0 on the parent, and a pending
		// request with status 0 on the child.
		assertEquals(0, inquired.json().get("status").asLong());
		long inquiry = inquired.json().get("requestid").asLong();
		assertEquals(0, child.call("GET", "/v2/federation/requests/" + inquiry, null).json().get("status").asInt());
		assertEquals(200, child.call("PUT", "/v2/federation/requests/" + inquiry, "{\"status\":1}").status);
		// the polling job (every tsm.addsitejob.interval minutes), run now
		quartz.triggerJob(new JobKey(CHILD, "JOB_GROUP_FEDERATION"));
		// Once approved and polled, the site reaches status 1 with its mqInfo set.
		assertNotNull(until(30, () -> site(parent, 1)).get("mqInfo"));

		// the child withdraws: the parent's next sync fails to log in, answers, and defederates the site
		assertEquals(200, child.call("DELETE", "/v2/federation/requests/" + inquiry, null).status);
		// The sync still answers 200 even though its login to the child fails; the site then drops
		// to status -1.
		assertEquals(200, parent.call("POST", "/v2/federation/sites/sync", "{\"UID\":\"" + CHILD + "\"}").status);
		until(30, () -> site(parent, -1));
		// The defederated site can still be deleted.
		assertEquals(200, parent.call("DELETE", "/v2/federation/sites/" + CHILD, null).status);
	}
}
