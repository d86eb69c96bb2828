package com.valnenix;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the course server stand-in (stubs/server/server.js) once per test run on a free port and points the
 * ebook.server setting at it, before the app's Define reads it.
 */
public class TestServer {
	public static String start() throws Exception {
		// Locking on the system properties lets only one test thread start the server in this JVM;
		// later calls get the URL it saved.
		synchronized (System.getProperties()) {
			String url = System.getProperty("ebook.testserver");
			if (url != null) {
				return url;
			}
			int port;
			// The OS picks a free port; the socket is closed so that node can bind the port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			final Process node = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(port))
					.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
			// Ends the node process when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
			// 100 tries, 100 ms apart: about 10 seconds for node to start listening.
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					url = "http://127.0.0.1:" + port + "/";
					// The properties are set only once a connection succeeds, so a later call
					// never gets a server that does not answer.
					System.setProperty("ebook.server", url);
					System.setProperty("ebook.testserver", url);
					return url;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			throw new IllegalStateException("course server did not start, see target/server.log");
		}
	}
}
