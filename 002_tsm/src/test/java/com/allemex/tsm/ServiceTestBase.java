package com.allemex.tsm;

import com.allemex.tsm.service.common.Cryptography;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.shiro.codec.Hex;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.StreamUtils;

/**
 * Runs the whole service on a random port against the PostgreSQL and broker that .ci/run starts, and calls it
 * over HTTP as a client does: the login password AES-encrypted, every other call signed with the session's key.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = TsmApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTestBase {

	protected static final ObjectMapper JSON = new ObjectMapper();

	protected int port;

	@Autowired
	private EmbeddedWebApplicationContext context;

	/** local.server.port comes by an (asynchronous) application event, so the port is read off the server. */
	@Before
	public void readPort() {
		port = context.getEmbeddedServletContainer().getPort();
	}

	/** An HTTP answer: status, headers and body. */
	public static class Answer {
		public int status;
		public HttpURLConnection connection;
		public String body;

		public JsonNode json() throws Exception {
			return JSON.readTree(body);
		}
	}

	/** A logged-in client. */
	public class Client {
		public final String sessionId;
		public final String secretKey;
		/** Address of the instance this client calls; null calls this service. */
		public String base;

		public Client(String sessionId, String secretKey) {
			this.sessionId = sessionId;
			this.secretKey = secretKey;
		}

		public Answer call(String method, String path, String body) throws Exception {
			String date = String.valueOf(System.currentTimeMillis() / 1000);
			// the decoded path and query are signed
			String signed = URLDecoder.decode(path, "UTF-8") + ":" + date;
			return send(base, method, path, body, "TSM " + authorization(signed), date);
		}

		public String authorization(String signed) throws Exception {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String signature = Hex.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
			return Base64.getEncoder().encodeToString((sessionId + ":" + signature).getBytes(StandardCharsets.UTF_8));
		}
	}

	protected Answer login(String path, String id, String password, int service) throws Exception {
		String body = JSON.createObjectNode().put("ID", id).put("Password", new Cryptography().encrypt(password))
				.put("Service", service).toString();
		return send("POST", path, body, null, null);
	}

	protected Client loggedIn(String id, String password, int service) throws Exception {
		Answer a = login("/v2/session", id, password, service);
		if (a.status != 200) {
			throw new AssertionError("login " + id + ": " + a.status + " " + a.body);
		}
		return new Client(a.json().get("SessionId").asText(), password);
	}

	protected Answer send(String method, String path, String body, String authorization, String date)
			throws Exception {
		return send(null, method, path, body, authorization, date);
	}

	/** As send above, to the instance at base (e.g. http://127.0.0.2:PORT); null calls this service. */
	protected Answer send(String base, String method, String path, String body, String authorization, String date)
			throws Exception {
		if ("PATCH".equals(method)) {
			return patch(path, body, authorization, date);
		}
		String url = (base != null ? base : "http://127.0.0.1:" + port) + path;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Content-Type", "application/json");
		if (authorization != null) {
			c.setRequestProperty("Authorization", authorization);
			c.setRequestProperty("x-ssm-Date", date);
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		Answer a = new Answer();
		a.status = c.getResponseCode();
		a.connection = c;
		InputStream in = a.status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		a.body = buf.toString("UTF-8");
		return a;
	}

	/** The body of the last {@link #file} answer as it came. */
	protected byte[] bytes;

	/** A signed call with an optional multipart part "file" named filename; the answer body is kept in bytes. */
	protected Answer file(Client c, String method, String path, String filename, byte[] upload) throws Exception {
		String date = String.valueOf(System.currentTimeMillis() / 1000);
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		h.setRequestMethod(method);
		h.setRequestProperty("Authorization", "TSM " + c.authorization(path + ":" + date));
		h.setRequestProperty("x-ssm-Date", date);
		if (upload != null) {
			String boundary = "b" + System.nanoTime();
			h.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			h.setDoOutput(true);
			OutputStream out = h.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(upload);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		Answer a = new Answer();
		a.status = h.getResponseCode();
		a.connection = h;
		InputStream in = a.status < 400 ? h.getInputStream() : h.getErrorStream();
		bytes = in == null ? new byte[0] : StreamUtils.copyToByteArray(in);
		a.body = new String(bytes, StandardCharsets.UTF_8);
		return a;
	}

	/** Makes the call while listening on the topic; answers the first message there that holds the text. */
	protected static String notice(String topic, String text, Call call) throws Exception {
		Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
		try {
			connection.start();
			Session s = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = s.createConsumer(s.createTopic(topic));
			call.run();
			for (TextMessage m; (m = (TextMessage) consumer.receive(10000)) != null;) {
				if (m.getText().contains(text)) {
					return m.getText();
				}
			}
			throw new AssertionError("no message on " + topic + " with " + text);
		} finally {
			connection.close();
		}
	}

	protected interface Call {
		void run() throws Exception;
	}

	/** HttpURLConnection can't send PATCH: it goes as HTTP/1.0 over a socket (the answer has no connection). */
	protected Answer patch(String path, String body, String authorization, String date) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		try (Socket s = new Socket("127.0.0.1", port)) {
			String head = "PATCH " + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\nContent-Type: application/json\r\n"
					+ (authorization == null ? "" : "Authorization: " + authorization + "\r\nx-ssm-Date: " + date + "\r\n")
					+ "Content-Length: " + b.length + "\r\n\r\n";
			OutputStream out = s.getOutputStream();
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write(b);
			Scanner in = new Scanner(s.getInputStream(), "UTF-8").useDelimiter("\\A");
			String[] r = (in.hasNext() ? in.next() : "").split("\r\n\r\n", 2);
			Answer a = new Answer();
			a.status = Integer.parseInt(r[0].split(" ")[1]);
			a.body = r.length > 1 ? r[1] : "";
			return a;
		}
	}
}
