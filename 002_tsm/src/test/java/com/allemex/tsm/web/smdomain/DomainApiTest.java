/*
 * Checks the domain-wide settings over the REST API: the domain record with its log period, the
 * NTP settings, and the server certificate with the SSL switch. Each test reads or sets a value,
 * then checks where the change must land: the stored record, the shared configuration, Quartz
 * jobs, or a DBUPDATE_TOPIC notice. Settings are put back in finally blocks, so one test's values
 * do not stay for the next. The certificate test makes a real PKCS#12 keystore with the JDK's
 * keytool before uploading it.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.configuration.ConfigShareService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

/** Domain settings and NTP, certificate and SSL policy. */
public class DomainApiTest extends SmDomainTestBase {

	@Autowired
	private ConfigShareService config;

	@Autowired
	private Scheduler quartz;

	@Test
	public void domainUpdateIsStoredPushedIntoTheConfigurationAndNoticed() throws Exception {
		Client admin = admin();
		JsonNode before = admin.call("GET", "/V1/Domain", null).json();
		// One day more than stored guarantees the update changes something.
		int days = before.get("LogExpireDay").asInt() + 1;
		// deepCopy leaves before untouched, as it is sent back in finally to restore the domain.
		ObjectNode domain = ((ObjectNode) before.deepCopy()).put("LogExpireDay", days)
				.put("Description", unique("d"));
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("PUT", "/V1/Domain", domain.toString()).status);
			assertNotNull(t.next("\"UpdatedUnit\":\"" + DOMAIN + "\"", "\"CRUDOperation\":2"));
		}
		try {
			JsonNode after = admin.call("GET", "/V1/Domain", null).json();
			assertEquals(days, after.get("LogExpireDay").asInt());
			assertEquals(domain.get("Description"), after.get("Description"));
			// The new period must reach the shared configuration, and the event log expiry job
			// must still exist after rescheduling.
			assertEquals(days, config.getConfigInt("tsm.log.expire.period"));
			// the announcement expiry job is scheduled again with the new period
			assertEquals(days, quartz.getJobDetail(JobKey.jobKey("announcement", "JOB_GROUP_DELETE_EXPIRED_ANNOUNCE"))
					.getJobDataMap().get("tsm.log.expire.period"));
			assertNotNull(quartz.getJobDetail(JobKey.jobKey("LogExpiredJob", "JOB_GROUP_DELETE_EXPIRED_EVENT_LOG")));
		} finally {
			admin.call("PUT", "/V1/Domain", before.toString());
		}
	}

	@Test
	public void ntpSettingsAreStoredAndReadBack() throws Exception {
		Client admin = admin();
		String ntp = "{\"ntpEnabled\":true,\"ntpHostName\":\"127.0.0.1\",\"ntpServerEnabled\":true,\"ntpSyncInterval\":15}";
		try {
			assertEquals(200, admin.call("PUT", "/v3/ntp", ntp).status);
			JsonNode read = admin.call("GET", "/v3/ntp", null).json();
			assertTrue(read.get("ntpEnabled").asBoolean());
			assertTrue(read.get("ntpServerEnabled").asBoolean());
			assertEquals("127.0.0.1", read.get("ntpHostName").asText());
			assertEquals(15, read.get("ntpSyncInterval").asInt());
		} finally {
			// Turns NTP off again whatever the assertions did.
			admin.call("PUT", "/v3/ntp", "{\"ntpEnabled\":false,\"ntpServerEnabled\":false,\"ntpSyncInterval\":0}");
		}
		assertEquals(false, admin.call("GET", "/v3/ntp", null).json().get("ntpEnabled").asBoolean());
	}

	@Test
	public void certificateIsUploadedDownloadedAndTurnsSslOn() throws Exception {
		Client admin = admin();
		// createTempFile only reserves a unique name; the empty file is removed so keytool creates
		// the keystore there instead of trying to load an empty one.
		File p12 = File.createTempFile("tsm", ".p12");
		p12.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "tsm", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore",
				p12.getPath(), "-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
		// Exit code 0 means the keystore with an RSA key pair under alias tsm was written; its
		// bytes are kept and the file removed.
		assertEquals(0, keytool.waitFor());
		byte[] file = Files.readAllBytes(p12.toPath());
		p12.delete();

		// A wrong key password is refused with 422, and the right one stores the certificate.
		assertEquals(422, file(admin, "POST", "/V1/Domain/certificate?keypassword=wrong", "c.p12", file).status);
		assertEquals(200, file(admin, "POST", "/V1/Domain/certificate?keypassword=secret1", "c.p12", file).status);

		// the certificate comes back in a PKCS#12 file locked with the session's key
		assertEquals(200, file(admin, "GET", "/V1/Domain/certificate", null, null).status);
		KeyStore exported = KeyStore.getInstance("PKCS12");
		exported.load(new ByteArrayInputStream(bytes), admin.secretKey.toCharArray());
		// The first alias holds a certificate entry, not a private key.
		assertTrue(exported.isCertificateEntry(exported.aliases().nextElement()));

		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			// Enabling SSL raises a notice with its own operation code and the status then reads
			// 1; finally turns SSL off again whatever happened.
			assertEquals(200, admin.call("PUT", "/V1/Domain/certificate?enable=1", null).status);
			assertNotNull(t.next("\"CRUDOperation\":23334"));
			assertEquals("1", admin.call("GET", "/V1/Domain/certificate/status", null).body);
		} finally {
			admin.call("PUT", "/V1/Domain/certificate?enable=0", null);
		}
		assertEquals("0", admin.call("GET", "/V1/Domain/certificate/status", null).body);
	}

}
