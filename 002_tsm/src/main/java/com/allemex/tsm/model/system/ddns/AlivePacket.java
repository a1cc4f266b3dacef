/*
 * Sends one keep-alive message over TCP and parses the reply into a DdnsResponse. A Builder
 * collects the id, address and port into final fields. sendAlivePacket formats them with
 * getAlivePacketToByte, writes them, reads one reply and passes it to
 * DdnsResponse.parsingRegisterResponse.
 */
package com.allemex.tsm.model.system.ddns;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlivePacket {
	private static final Logger logger = LoggerFactory.getLogger(AlivePacket.class.getPackage().getName());
	private final String id;
	private final String address;
	private final String port;
	private final String platform;

	private AlivePacket(Builder builder) {
		this.id = builder.id;
		this.address = builder.address;
		this.port = builder.port;
		this.platform = builder.platform;
	}

	/**
	 * Only the id is required; address and port default to empty strings, and the platform has no
	 * setter, so it keeps its default.
	 */
	public static class Builder {
		protected final String id;
		private String address = "";
		private String port = "";
		private String platform = "SSM-SystemManager";

		public Builder(String id) {
			this.id = id;
		}

		public Builder address(String val) {
			this.address = val;
			return this;
		}

		public Builder port(String val) {
			this.port = val;
			return this;
		}

		public AlivePacket build() {
			return new AlivePacket(this);
		}
	}

	/**
	 * Uses the arguments, not the fields; each line ends in CRLF, a blank line closes the message,
	 * and the text is encoded as UTF-8.
	 */
	public byte[] getAlivePacketToByte(String id, String address, String port, String platform) throws UnsupportedEncodingException {
		String message;
		message = "DIRALIVE" + " " + "BMSP/0.3" + "\r\n" +
				"ID: " + id + "\r\n" +
				"IP: " + address + "\r\n" +
				"HTTP_PORT: " + port + "\r\n" +
				"PLATFORM: " + platform + "\r\n\r\n";

		return message.getBytes("UTF-8");
	}

	public DdnsResponse sendAlivePacket() {
		DdnsResponse response = new DdnsResponse();
		Socket socket = null;
		InputStream is = null;
		OutputStream os = null;
		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;

		byte[] buffer = new byte[1024];
		String result;
		int recvLen;

		try {
			// The host comes from a system property with a default, and the 10 second timeout
			// bounds the wait in the read below.
			socket = new Socket(System.getProperty("tsm.ddns.alive.host", "alive-server.example"), 7016);
			socket.setSoTimeout(10000);
			is = socket.getInputStream();
			reader = new BufferedInputStream(is);
			os = socket.getOutputStream();
			writer = new BufferedOutputStream(os);
			byte[] packet = this.getAlivePacketToByte(this.id, this.address, this.port, this.platform);
			writer.write(packet);
			writer.flush();

			// One read of at most 1024 bytes; if the server closes first, read returns -1, the
			// String constructor throws, and the catch returns the response with both fields still
			// 0.
			recvLen = reader.read(buffer);
			result = new String(buffer, 0, recvLen, "UTF-8");
			response.parsingRegisterResponse(result);
			Date date = new Date();
			logger.debug("[ALIVE] RESCODE({}), REFRESH INTERVAL({}), SEND TIME({})", response.getResCode(), response.getRefreshInterval(), date.toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (reader != null)
					reader.close();
				if (is != null)
					is.close();
				if (writer != null)
					writer.close();
				if (os != null)
					os.close();
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
}
