package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.ServiceTestBase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.springframework.util.StreamUtils;

/** Signed binary downloads and multipart uploads of files, and the DB update notices of the management calls. */
public abstract class MgmtApiTestBase extends ServiceTestBase {

	/** Sends a signed call with an optional file part "file"; the answer body is kept as bytes in {@link #bytes}. */
	protected Answer file(Client c, String method, String path, byte[] upload) throws Exception {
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
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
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

	protected byte[] bytes;

	/** Runs the call and returns the first DBUPDATE_TOPIC message that contains the given text (null if none). */
	protected String dbUpdateNotice(String contains, Call call) throws Exception {
		Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
		try {
			connection.start();
			Session s = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = s.createConsumer(s.createTopic("DBUPDATE_TOPIC"));
			call.run();
			for (TextMessage m; (m = (TextMessage) consumer.receive(10000)) != null;) {
				if (m.getText().contains(contains)) {
					return m.getText();
				}
			}
			return null;
		} finally {
			connection.close();
		}
	}

	protected interface Call {
		void run() throws Exception;
	}
}
