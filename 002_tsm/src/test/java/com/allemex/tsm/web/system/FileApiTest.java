package com.allemex.tsm.web.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;

/** T17: file upload, re-upload (revision), download by index and by mapping id, file infos. */
public class FileApiTest extends ServiceTestBase {

	private final String mapping = "map-" + UUID.randomUUID();
	private final String name = "fw-" + System.nanoTime() + ".cab";
	private Client admin;

	@Before
	public void login() throws Exception {
		admin = loggedIn("admin", "admin", 3);
	}

	@Test
	public void uploadedFileIsAnnouncedRevisedAndReadBack() throws Exception {
		Connection mq = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
		try {
			mq.start();
			Session s = mq.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = s.createConsumer(s.createTopic("DBUPDATE_TOPIC"));

			JsonNode up = upload("/v1/system/fileupload?mapping_id=" + mapping, "first").json();
			assertEquals(0, up.get("revision").asInt());
			TextMessage m;
			do {
				m = (TextMessage) consumer.receive(10000);
				assertNotNull(m);
			} while (!m.getText().contains(mapping));
			long index = up.get("Index").asLong();

			assertEquals(200, upload("/v1/system/fileupload/" + index, "second").status);
			Answer byIndex = admin.call("GET", "/v1/system/filedownload/" + index, null);
			assertEquals("second", byIndex.body);
			assertEquals(name, byIndex.connection.getHeaderField("FileName"));
			assertEquals("second", admin.call("GET", "/v1/system/filedownload?file_index=" + index, null).body);
			assertEquals("second", admin.call("GET", "/v1/system/filedownload?mapping_id=" + mapping, null).body);

			JsonNode info = admin.call("GET", "/v1/system/fileinfos/" + index, null).json();
			assertEquals(1, info.get("revision").asInt());
			assertEquals(6, info.get("FileSize").asInt());
			// ".cab" names are answered in JSON (WebServiceConfig)
			assertEquals(index, admin.call("GET", "/v1/system/fileinfos/name/" + name, null).json().get("Index").asLong());
		} finally {
			mq.close();
		}
	}

	@Test
	public void aMappingIdKeepsOnlyItsLastFile() throws Exception {
		upload("/v1/system/fileupload?mapping_id=" + mapping, "old");
		upload("/v1/system/fileupload?mapping_id=" + mapping, "newer");
		JsonNode files = admin.call("GET", "/v1/system/fileinfos?mapping_id=" + mapping, null).json().get("FileInfo");
		assertEquals(1, files.size());
		assertEquals(5, files.get(0).get("FileSize").asInt());
		assertEquals(200, admin.call("GET", "/v1/system/fileinfos", null).status);
	}

	@Test
	public void downloadNeedsExactlyOneOfIndexAndMappingId() throws Exception {
		assertEquals(400, admin.call("GET", "/v1/system/filedownload", null).status);
		assertEquals(400, admin.call("GET", "/v1/system/filedownload?file_index=1&mapping_id=" + mapping, null).status);
	}

	/** A signed multipart upload of one file part. */
	private Answer upload(String path, String content) throws Exception {
		String date = String.valueOf(System.currentTimeMillis() / 1000);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Authorization", "TSM " + admin.authorization(path + ":" + date));
		c.setRequestProperty("x-ssm-Date", date);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b7");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--b7\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--b7--\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		Answer a = new Answer();
		a.status = c.getResponseCode();
		a.body = IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8);
		return a;
	}
}
