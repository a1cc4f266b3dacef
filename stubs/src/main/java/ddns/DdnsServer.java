/*
 * Stand-in for the DDNS server that the service registers with and keeps itself alive at
 * (model/system/ddns), written from the callers. It listens on 127.0.0.1, reads one text request per
 * connection ("DIRREGISTER BMSP/0.3" or "DIRALIVE BMSP/0.3", then "NAME: value" lines up to a blank
 * line) and answers "BMSP/0.3 <code> <reason>", "REFRESH:<seconds>" and a blank line. It keeps every
 * request for its callers; the answer code is 200 unless setResponseCode chose another.
 * Run alone: java -cp stubs-1.0.0.jar ddns.DdnsServer [port] (7016 by default).
 */
package ddns;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DdnsServer implements Closeable {

	private final ServerSocket server;
	private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
	private volatile int responseCode = 200;

	public DdnsServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "ddns-server");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				String line = in.readLine();
				if (line == null) {
					continue;
				}
				// the request name is kept under "METHOD", each "NAME: value" line under its name
				Map<String, String> request = new LinkedHashMap<String, String>();
				request.put("METHOD", line.split(" ")[0]);
				while ((line = in.readLine()) != null && !line.isEmpty()) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						request.put(line.substring(0, colon), line.substring(colon + 1).trim());
					}
				}
				requests.add(request);
				int code = responseCode;
				String answer = "BMSP/0.3 " + code + (code == 200 ? " OK" : " FAIL") + "\r\nREFRESH:180\r\n\r\n";
				s.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
				System.out.println("[DDNS] " + request + " -> " + code);
			} catch (IOException e) {
				// closed, or a client that went away: serve the next one
			}
		}
	}

	/** The requests received so far, oldest first. */
	public List<Map<String, String>> getRequests() {
		return requests;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		new DdnsServer(args.length > 0 ? Integer.parseInt(args[0]) : 7016);
		Thread.currentThread().join();
	}
}
