/*
 * Stand-in for a network siren-light device (no package registry serves one), written from its caller in the
 * service (service/action/binary/SirenLightController). It listens on TCP and answers every 10-byte request
 * (0x57 'W', type, red, yellow, green, blue, white, sound, spare, spare; 0x10 leaves a value as it is) with a
 * 10-byte status (0x52 'R', type, then the lamps and the sound it now has, spare, spare).
 * Run by hand: java -cp stubs-1.0.0.jar device.SirenLightDevice PORT
 */
package device;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SirenLightDevice implements AutoCloseable {

	/** Byte values of a request that leave the lamp or the sound as it is. */
	private static final byte KEEP = 0x10;

	private final ServerSocket server;
	/** red, yellow, green, blue, white, sound */
	private final byte[] state = new byte[6];
	private int requests;

	/** Starts the device on the loopback address at the given port (0: any free port). */
	public SirenLightDevice(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "siren-light-device");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized byte getGreen() {
		return state[2];
	}

	public synchronized byte getSound() {
		return state[5];
	}

	public synchronized int getRequests() {
		return requests;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				byte[] request = new byte[10];
				while (true) {
					in.readFully(request);
					out.write(answer(request));
					out.flush();
				}
			} catch (IOException e) {
				// the caller closed the connection, or the device was closed
			}
		}
	}

	private synchronized byte[] answer(byte[] request) {
		requests++;
		for (int i = 0; i < state.length; i++) {
			if (request[i + 2] != KEEP) {
				state[i] = request[i + 2];
			}
		}
		byte[] reply = new byte[10];
		reply[0] = 0x52;
		reply[1] = request[1];
		System.arraycopy(state, 0, reply, 2, state.length);
		return reply;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		SirenLightDevice device = new SirenLightDevice(Integer.parseInt(args[0]));
		System.out.println("siren-light device on 127.0.0.1:" + device.getPort());
		Thread.currentThread().join();
	}
}
