/*
 * Listens on a UDP port for auto-scan broadcast requests and answers each matching one by
 * broadcasting the server's addresses. run unpacks each datagram into AutoScanPacket. When the
 * byte-swapped UnitType is 0x1000, broadcastSMNetworkInfo sends one reply per IPv4 address of each
 * up, non-virtual, non-loopback interface with a six-byte MAC. The constructor opens both sockets,
 * setRunnable(false) stops the loop and closeSocket releases the sockets.
 */
package com.allemex.tsm.service.system;

import com.allemex.tsm.model.exception.TSMException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import struct.JavaStruct;

/**
 * SSM의 Auto-Scan 요청을 수신하여
 * SSM device에 서버 정보를 통지하는 역할을 한다.
 * 
 */

class ReplySMServerNetworkInfoSSMAutoScan extends Thread {

	private static final Logger logger = LoggerFactory.getLogger("sm.system.autoscan");
	
	/**
	 * Integer.getInteger reads the tsm.autoscan.port system property, falling back to 9055 when it
	 * is unset or not a number.
	 */
	private static final int BROADCAST_LISTENING_PORT = Integer.getInteger("tsm.autoscan.port", 9055);
	private static final String BROADCAST_LISTENING_IP = "0.0.0.0"; // any ip
	
	private static final int BROADCAST_SEND_PORT = 9065;
	private static final String BROADCAST_SEND_IP = System.getProperty("tsm.autoscan.address", "255.255.255.255"); // broadcast ip
	
	/**
	 * volatile so that a stop requested from another thread is seen by the loop in run.
	 */
	private volatile boolean runnable = true;

	private byte [] buffer;
	private DatagramSocket receiveSock;
	private DatagramSocket sendSock;
	private int serverPort;
	
	ReplySMServerNetworkInfoSSMAutoScan(int serverPort) throws UnknownHostException, SocketException {
		buffer = new byte[114];
		sendSock = new DatagramSocket();
		this.serverPort = serverPort;
		try {
			receiveSock = new DatagramSocket(BROADCAST_LISTENING_PORT, InetAddress.getByName(BROADCAST_LISTENING_IP));
		} catch (SocketException | UnknownHostException e) {
			// If binding the receive socket fails, the already open send socket is closed before
			// the exception is rethrown.
			sendSock.close();
			sendSock = null;
			throw e;
		}
		receiveSock.setBroadcast(true);
		sendSock.setBroadcast(true);
		logger.info("SM server Auto-Scan Listening from {}:{}", BROADCAST_LISTENING_IP, BROADCAST_LISTENING_PORT);
	}

	@Override
	public void run() {
		final DatagramPacket packet  = new DatagramPacket(buffer, buffer.length);
		while(runnable) {
			try {
				// Blocks until a datagram arrives; closing the socket from another thread makes
				// this throw SocketException, after which the loop re-checks runnable.
				receiveSock.receive(packet);
				final AutoScanPacket autoScanPacket = new AutoScanPacket();
				JavaStruct.unpack(autoScanPacket, buffer, ByteOrder.LITTLE_ENDIAN);
				// swap reverses the four bytes, undoing the little-endian unpack: wire bytes 00 00
				// 10 00 unpack as 0x00100000 and swap to 0x1000.
				if(swap(autoScanPacket.UnitType) == 0x1000) {
					broadcastSMNetworkInfo();
				}
				logger.info("Success to send SM server network information for auto-scan");
			} catch (SocketException e) {
				logger.error("Fail to read a auto-scan request - {}", e.getMessage());
				e.printStackTrace();
			} catch (Exception e1) {
				logger.error("Fail to unpack the auto-scan request - {}", e1.getMessage());
				e1.printStackTrace();
			}
        }
	}
	void setRunnable(boolean runnable) {
		this.runnable = runnable;
	}
	void closeSocket() {
		if(receiveSock != null) {
			receiveSock.close();
			receiveSock = null;
		}
		if(sendSock != null) {
			sendSock.close();
			sendSock = null;
		}
	}

	private void sendBroadCast(String serverIp, String serverMac) {
		logger.debug("Send auto-scan reply {}@{}", serverIp, serverMac);
		final AutoScanPacket autoScan = new AutoScanPacket();
		// Packed little-endian, so the reply carries 0x1000 as bytes 00 10 00 00.
		autoScan.setUnitType(0x1000);
		for(int i = 0 ; i < autoScan.ParentUuid.length ; i++) {
			autoScan.ParentUuid[i] = 0;
		}
		for(int i = 0 ; i < autoScan.Uuid.length ; i++) {
			autoScan.Uuid[i] = 0;
		}
		for(int i = 0 ; i < autoScan.Gateway.length; i++) {
			autoScan.Gateway[i] = 0;
		}
		for(int i = 0 ; i < autoScan.SubNet.length; i++) {
			autoScan.SubNet[i] = 0;
		}
		
		autoScan.Port = serverPort;
		autoScan.Reserved1 = 0;
		autoScan.Reserved2  = 0;
		
		try {
			// Text is copied byte by byte into the fixed arrays; a string longer than its array
			// throws ArrayIndexOutOfBoundsException, which the catch below logs, and no reply is
			// sent.
			for(int i = 0 ; i  < serverMac.getBytes("UTF-8").length ; i++) {
				autoScan.MacAddress[i] = serverMac.getBytes("UTF-8")[i];
			}
					
			for(int i = 0  ; i < serverIp.getBytes("UTF-8").length ; i++) {
				autoScan.Address[i] = serverIp.getBytes("UTF-8")[i];
			}
			final byte[] sendBuffer = JavaStruct.pack(autoScan, ByteOrder.LITTLE_ENDIAN);
			DatagramPacket packet = new DatagramPacket(sendBuffer, 
											sendBuffer.length, 
											InetAddress.getByName(BROADCAST_SEND_IP), 
											BROADCAST_SEND_PORT);
			sendSock.send(packet);
			logger.info("Success to send(broadcast) a auto-scan replay : Server({}:{}), MacAddress({})", serverIp, serverPort, serverMac);
		} catch (Exception e) {
			logger.error("Fail to send(broadcast) a auto-scan replay - {}", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * x << 8 moves the low byte up, x >> 8 & 0xFF moves the high byte down, and the cast drops the
	 * rest; 0x0010 becomes 0x1000.
	 */
	private short swap(short x) { return (short) (x << 8 | x >> 8 & 0xFF); }
	/**
	 * Swaps each 16-bit half and exchanges the halves, since << binds tighter than & and & tighter
	 * than |; 0x00100000 gives low half 0 and high half 0x0010, hence 0x1000.
	 */
	private int swap(int x) { return (swap((short) x) << 16 | swap((short)(x >> 16)) & 0xffff); }
	
	private void broadcastSMNetworkInfo() {
		final Enumeration<NetworkInterface> networkInterfaces = getNetworkInterfaces();
		final Set<String> macAddresses = new HashSet<>();
		while (networkInterfaces.hasMoreElements()) {
			final NetworkInterface networkInterface = networkInterfaces.nextElement();
			try {
				// A null hardware address makes the length check throw; the catch below logs it
				// and moves on to the next interface.
				if(networkInterface.isUp() && !networkInterface.isVirtual() && !networkInterface.isLoopback() && networkInterface.getHardwareAddress().length == 6) {
					// parsing mac address
					final byte[] mac = networkInterface.getHardwareAddress();
					final StringBuilder macId = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						// Formats each byte as two uppercase hex digits joined by colons, so bytes
						// 0A 1B 2C 3D 4E 5F become 0A:1B:2C:3D:4E:5F.
						macId.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
					}
	
					// Only the first interface seen with a given MAC gets replies.
					if(macAddresses.contains(macId.toString())) continue;
					macAddresses.add(macId.toString());
					logger.debug("SM network interface : {}", macId);
					networkInterface.getInterfaceAddresses().forEach(a ->{
						logger.debug(a.getAddress().getHostAddress());
					});
					// Only dotted IPv4 text passes the pattern, so IPv6 addresses get no reply;
					// each remaining address yields its own broadcast.
					networkInterface.getInterfaceAddresses()
						.stream()
						.filter(n -> Pattern.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}", n.getAddress().getHostAddress()))
						.forEach(a-> sendBroadCast(a.getAddress().getHostAddress(), macId.toString()));	
				}
			} catch (Exception e) {
				logger.debug("Fail to load network interface information");
			}
		}
	}
	
	private Enumeration<NetworkInterface> getNetworkInterfaces() {
		final Enumeration<NetworkInterface> networkInterfaces;
		try {
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			// The failure surfaces as a TSMException, which the general handler in run catches.
			throw new TSMException("No network interface");
		}
		if (networkInterfaces == null) throw new TSMException("No network interface");
		return networkInterfaces;
	}
}
