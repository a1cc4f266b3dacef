/*
 * Sends one registration message over TCP and parses the reply into a DdnsResponse. A Builder
 * takes the id plus optional ip, HTTP port and MAC, and the private constructor copies all nine
 * values into final fields. sendRegisterPacket writes the bytes from getRegisterPacketToByte,
 * reads one reply and hands it to DdnsResponse.parsingRegisterResponse.
 */
package com.allemex.tsm.model.system.ddns;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterPacket {
	private static final Logger logger = LoggerFactory.getLogger(RegisterPacket.class.getPackage().getName());
	/**
	 * Read once when the class is initialized, from a system property with a default, so changing
	 * the property later does not change the host used.
	 */
	public static final String WWW_DDNS_IP_ADDRESS = System.getProperty("tsm.ddns.register.host", "register-server.example");

	private final String id;
	private final String password;
	private final String ip;
	private final String netType;
	private final String httpPort;
	private final String streamPort;
	private final String platform;
	private final String mac;
	private final String devName;

	private RegisterPacket(Builder builder) {
		this.id = builder.id;
		this.password = builder.password;
		this.ip = builder.ip;
		this.netType = builder.netType;
		this.httpPort = builder.httpPort;
		this.streamPort = builder.streamPort;
		this.platform = builder.platform;
		this.mac = builder.mac;
		this.devName = builder.devName;
	}

	/**
	 * Only id, ip, httpPort and mac can be set; the other five fields always carry the defaults
	 * below, for example stream port 0.
	 */
	public static class Builder {
		protected final String id;
		private String password = "";
		private String ip = "";
		private String netType = "NET";
		private String httpPort = "";
		private String streamPort = "0";
		private String platform = "SSM-SystemManager";
		private String mac = "";
		private String devName = "SERVER";

		public Builder(String id) {
			this.id = id;
		}

		public Builder ip(String val) {
			this.ip = val;
			return this;
		}

		public Builder httpPort(String val) {
			this.httpPort = val;
			return this;
		}

		public Builder mac(String val) {
			this.mac = val;
			return this;
		}

		public RegisterPacket build() {
			return new RegisterPacket(this);
		}
	}

	/**
	 * After the request line, writes one header line per field in a fixed order, each ended by
	 * CRLF, with a blank line marking the end; the text is encoded as UTF-8.
	 */
	public byte[] getRegisterPacketToByte() throws UnsupportedEncodingException {
		String message = "DIRREGISTER BMSP/0.3\r\n" +
				"ID: " + this.id + "\r\n" +
				"PASSWORD: " + this.password + "\r\n" +
				"IP: " + this.ip + "\r\n" +
				"NETTYPE: " + this.netType + "\r\n" +
				"HTTP_PORT: " + this.httpPort + "\r\n" +
				"STREAM_PORT: " + this.streamPort + "\r\n" +
				"PLATFORM: " + this.platform + "\r\n" +
				"MAC: " + this.mac + "\r\n" +
				"DEVNAME: " + this.devName + "\r\n\r\n";
		return message.getBytes("UTF-8");
	}

	public DdnsResponse sendRegisterPacket() {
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
			// Connects on port 7016; with the 10 second read timeout, a silent server makes the
			// read below throw, and the catch then returns a response with zero fields.
			socket = new Socket(WWW_DDNS_IP_ADDRESS, 7016);
			socket.setSoTimeout(10000);
			is = socket.getInputStream();
			reader = new BufferedInputStream(is);
			os = socket.getOutputStream();
			writer = new BufferedOutputStream(os);

			byte[] packet = this.getRegisterPacketToByte();
			writer.write(packet);
			writer.flush();

			// Only the bytes returned by this one read, up to 1024, are parsed; any exception from
			// reading or parsing is caught, so fields not yet set stay 0.
			recvLen = reader.read(buffer);
			result = new String(buffer, 0, recvLen, "UTF-8");
			response.parsingRegisterResponse(result);
			logger.debug("[REGISTER] RESCODE({}), REFRESH INTERVAL({})", response.getResCode(), response.getRefreshInterval());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the buffered wrappers before the raw streams and the socket; the null checks
			// skip any not opened before an exception.
			try {
				if (reader != null)
					reader.close();
				if (is != null)
					is.close();
				if (writer != null)
					writer.close();
				if (os != null)
					os.close();
				if(socket != null)
					socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
}
