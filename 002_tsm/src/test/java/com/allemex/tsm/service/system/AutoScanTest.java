/*
 * Plays a device on loopback UDP port 9065 and sends auto-scan requests to the server's port, read
 * from the system property tsm.autoscan.port with 9055 as the default. The reply is unpacked
 * little-endian into an AutoScanPacket, whose unit type, server port, MAC text and IPv4 text are
 * checked. A request of another unit type must first go unanswered for two seconds before the
 * matching request is sent.
 */
package com.allemex.tsm.service.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.configuration.ConfigShareService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import struct.JavaStruct;

/** An auto-scan request of unit type 0x1000 is answered with the server's address (tsm.autoscan.address:9065). */
public class AutoScanTest extends ServiceTestBase {

	@Autowired
	private ConfigShareService config;

	@Test
	public void requestOfUnitType0x1000GetsTheServerAddress() throws Exception {
		try (DatagramSocket device = new DatagramSocket(9065, InetAddress.getLoopbackAddress())) {
			// another unit type gets no answer
			device.setSoTimeout(2000);
			// The first request has to time out. An answer would throw the AssertionError, which
			// escapes because only SocketTimeoutException is caught.
			try {
				ask(device, 0x20);
				throw new AssertionError("answered unit type 0x2000");
			} catch (SocketTimeoutException expected) {
			}

			device.setSoTimeout(5000);
			AutoScanPacket reply = new AutoScanPacket();
			JavaStruct.unpack(reply, ask(device, 0x10), ByteOrder.LITTLE_ENDIAN);
			assertEquals(0x1000, reply.getUnitType());
			assertEquals(config.getConfigInt("server.port"), reply.getPort());
			assertTrue(text(reply.getMacAddress()).matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
			assertTrue(text(reply.getAddress()).matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+"));
		}
	}

	/** Sends a request with the unit type 0x??00 (big-endian on the wire) and returns the first reply. */
	private static byte[] ask(DatagramSocket device, int unitTypeHigh) throws Exception {
		// The request is 114 zero bytes. Byte 2 is the high byte of the big-endian unit type, so
		// 0x10 there gives 0x1000 and 0x20 gives 0x2000.
		byte[] request = new byte[114];
		request[2] = (byte) unitTypeHigh;
		device.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(),
				Integer.getInteger("tsm.autoscan.port", 9055)));
		// A longer reply is cut at 114 bytes, and getData returns the whole buffer even when the
		// reply is shorter.
		DatagramPacket reply = new DatagramPacket(new byte[114], 114);
		device.receive(reply);
		return reply.getData();
	}

	private static String text(byte[] b) {
		// The text fields are NUL-padded, so the NULs are dropped before the pattern match.
		return new String(b, StandardCharsets.UTF_8).replace("\0", "");
	}
}
