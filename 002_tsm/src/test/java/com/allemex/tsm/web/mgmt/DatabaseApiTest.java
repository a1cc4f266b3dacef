/*
 * Drives the database management endpoints of the running service and of further service processes
 * that this test starts in the same working folder. Each test saves config/application.properties
 * first and writes it back afterwards, because restore and reset requests are recorded there. That
 * cleanup also kills every process in started and deletes backup zips. The long test chains
 * backup, restore at a second start, a reset request and a restart, then a third start whose reset
 * is checked through this test's own service on the same datasource url. The second test feeds
 * hand-built zips to the restore upload.
 */
package com.allemex.tsm.web.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.TsmApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.SocketUtils;

/**
 * Backup download, restore upload carried out at the next start, reset carried out at the next start, and
 * restart (the service ends itself through taskkill, here the stand-in in stubs/bin). The next starts are further
 * runs of the service in the same working folder, whose config/application.properties carries the request.
 */
public class DatabaseApiTest extends ServiceTestBase {

	private static final String DB = "/V1/Management/Database";
	private static final File SETTINGS = new File("config/application.properties");

	@Value("${spring.datasource.url}")
	private String dbUrl;

	private byte[] settings;
	/**
	 * Every process nextStart launches, so that putBackSettings can kill them even when an
	 * assertion fails midway.
	 */
	private final List<Process> started = new ArrayList<>();

	@Before
	public void keepSettings() throws IOException {
		settings = Files.readAllBytes(SETTINGS.toPath());
	}

	@After
	public void putBackSettings() throws Exception {
		for (Process p : started) {
			p.destroyForcibly().waitFor();
		}
		Files.write(SETTINGS.toPath(), settings);
		// Only files whose names start with cms_database_ and end in .zip are removed from the
		// working folder.
		for (File f : new File(".").listFiles((d, n) -> n.startsWith("cms_database_") && n.endsWith(".zip"))) {
			f.delete();
		}
	}

	private String settings() throws IOException {
		return new String(Files.readAllBytes(SETTINGS.toPath()), "UTF-8");
	}

	/** Stores a fresh e-mail setting as a mark of the database's state and returns its uid. */
	private String mark(Client admin) throws Exception {
		// A random UID makes the mark unique, so a later read of the e-mail list shows which
		// database state it comes from.
		String uid = UUID.randomUUID().toString();
		String body = JSON.createObjectNode().set("EMAIL", JSON.createArrayNode().add(JSON.createObjectNode()
				.put("UID", uid).put("SenderServer", "127.0.0.1"))).toString();
		assertEquals(200, admin.call("POST", "/V1/Management/Email", body).status);
		return uid;
	}

	/** Starts the service again in this working folder, on ports of its own, with the taskkill stand-in on PATH. */
	private Process nextStart(int httpPort) throws IOException {
		// The child JVM gets this test's class path and datasource url, so it works on the same
		// database, and fresh free ports for HTTP, Hazelcast and autoscan, so it does not clash
		// with the running service.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens",
				"java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.io=ALL-UNNAMED",
				"-Dspring.datasource.url=" + dbUrl, "-Duser.home=" + System.getProperty("user.home"),
				"-Dserver.port=" + httpPort, "-Dserver.http.port=" + SocketUtils.findAvailableTcpPort(),
				"-Dtsm.hazelcast.port=" + SocketUtils.findAvailableTcpPort(),
				"-Dtsm.autoscan.port=" + SocketUtils.findAvailableUdpPort(), "-Dtsm.autoscan.address=127.0.0.1",
				"-cp", System.getProperty("java.class.path"), TsmApplication.class.getName());
		// stubs/bin goes in front of the inherited PATH, joined with a colon as on Unix, so the
		// child finds the taskkill there before any other.
		pb.environment().put("PATH", new File("../stubs/bin").getCanonicalPath() + ":" + System.getenv("PATH"));
		pb.redirectErrorStream(true).redirectOutput(new File("target/next-start-" + httpPort + ".log"));
		Process p = pb.start();
		started.add(p);
		return p;
	}

	private void waitFor(String what, Process p, Check check) throws Exception {
		// Polls once a second for up to 240000 ms (four minutes); the assertion fails as soon as
		// the process has ended or time is up, and its message says which.
		for (long end = System.currentTimeMillis() + 240000; !check.ok(); Thread.sleep(1000)) {
			assertTrue(what + " (service ended: " + !p.isAlive() + ")", p.isAlive() && System.currentTimeMillis() < end);
		}
	}

	private interface Check {
		boolean ok() throws Exception;
	}

	@Test
	public void backupRestoresAtTheNextStartRestartEndsTheServiceAndResetEmptiesTheDatabase() throws Exception {
		// The base class's port is repointed at the new process so login and loggedIn reach it;
		// the original is kept to switch back.
		int testPort = port;
		Client admin = loggedIn("admin", "admin", 3);
		String kept = mark(admin);
		// a media gateway without network information does not stop the backup
		String mg = UUID.randomUUID().toString();
		assertEquals(200, send("POST", "/v3/servers", JSON.createObjectNode().put("guid", mg).put("oid", mg)
				.put("type", 4097).put("name", "mg").toString(), null, null).status);
		assertEquals(200, file(admin, "GET", DB, null, null).status);
		byte[] backup = bytes;
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backup));
		assertTrue(zip.getNextEntry().getName().endsWith(".backup"));
		// Stored after the backup was taken, so a correct restore must drop it.
		String lost = mark(admin);

		// CRUDOperation 16 in the DBUPDATE_TOPIC notice marks the restore request; notice gives
		// null if none arrives.
		String notice = notice("DBUPDATE_TOPIC", "\"CRUDOperation\":16",
				() -> assertEquals(200, file(admin, "POST", DB, "f", backup).status));
		assertNotNull(notice);
		assertTrue(settings().contains("server.import = true"));

		int s1 = SocketUtils.findAvailableTcpPort();
		Process first = nextStart(s1);
		port = s1;
		waitFor("restarted service answers", first, () -> {
			try {
				// Until the new process listens, connecting fails, which counts as not ready yet.
				return login("/v2/session", "admin", "admin", 3).status == 200;
			} catch (IOException e) {
				return false;
			}
		});
		Client again = loggedIn("admin", "admin", 3);
		// The import flag back at false shows the second start carried out the restore.
		assertTrue(settings().contains("server.import = false"));
		String emails = again.call("GET", "/V1/Management/Email", null).body;
		assertTrue(emails.contains(kept));
		assertFalse(emails.contains(lost));

		notice = notice("DBUPDATE_TOPIC", "\"CRUDOperation\":8",
				() -> assertEquals(200, again.call("DELETE", DB, null).status));
		assertNotNull(notice);
		assertTrue(settings().contains("server.initialize = true"));
		try {
			again.call("PUT", DB + "/restart", null);
		} catch (IOException ended) {
			// the service ends before it answers
		}
		assertTrue(first.waitFor(30, TimeUnit.SECONDS));
		assertEquals(137, first.exitValue());

		// The third start keeps its own port; checks go to this test's service, which sees the
		// same database.
		port = testPort;
		Process second = nextStart(SocketUtils.findAvailableTcpPort());
		waitFor("reset at the next start", second, () -> settings().contains("server.initialize = false"));
		waitFor("reset database", second, () -> {
			Answer a = loggedIn("admin", "admin", 3).call("GET", "/V1/Management/Email", null);
			return a.status == 200 && !a.body.contains(kept);
		});
	}

	/**
	 * Builds a backup zip: an entry cms_database.backup whose entry comment carries the given MAC
	 * and, when mapFile is not null, a MapFile.zip entry that is itself a zip holding one small
	 * file under that name.
	 */
	private static byte[] zip(String mac, String mapFile) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			ZipEntry backup = new ZipEntry("cms_database.backup");
			backup.setComment(mac);
			z.putNextEntry(backup);
			z.write(new byte[] { 'P', 'G', 'D', 'M', 'P' });
			if (mapFile != null) {
				z.putNextEntry(new ZipEntry("MapFile.zip"));
				ByteArrayOutputStream maps = new ByteArrayOutputStream();
				try (ZipOutputStream m = new ZipOutputStream(maps)) {
					m.putNextEntry(new ZipEntry(mapFile));
					m.write(new byte[] { 1, 2, 3 });
				}
				z.write(maps.toByteArray());
			}
		}
		return out.toByteArray();
	}

	@Test
	public void restoreTellsABackupOfThisSystemFromAnOtherAndPlacesItsMapFiles() throws Exception {
		String mac = null;
		// Takes the first interface in enumeration order with a six-byte hardware address, written
		// as upper-case hex pairs joined by colons; with none, mac stays null.
		for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] a = i.getHardwareAddress();
			if (a != null && a.length == 6 && mac == null) {
				mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", a[0], a[1], a[2], a[3], a[4], a[5]);
			}
		}
		File maps = Files.createTempDirectory("maps").toFile();
		// The restore places map files in this temporary folder; the finally block clears the
		// property so later tests don't use it.
		System.setProperty("tsm.mapfile.dir", maps.getPath());
		Client admin = loggedIn("admin", "admin", 3);
		try {
			assertEquals(200, file(admin, "POST", DB, "f", zip(mac, "floor-1.png")).status);
			// Code 1 answers a backup whose MAC is this machine's.
			assertEquals(1, JSON.readTree(bytes).get("Code").asInt());
			assertEquals(Arrays.asList("floor-1.png"), Arrays.asList(maps.list()));

			file(admin, "POST", DB, "f", zip("00:00:5E:00:53:01", null));
			// A backup carrying a MAC not of this machine is answered with Code 2.
			assertEquals(2, JSON.readTree(bytes).get("Code").asInt());
		} finally {
			System.clearProperty("tsm.mapfile.dir");
		}
	}
}
