/*
 * Stand-in for the company's image and video server (the stonecraft.example and media.example
 * addresses in General and Video), which can't be had here. It serves the real files under a
 * folder (stubs/files) by request path and answers 404 for a file it lacks. The app's URLs stay as
 * they are: start() points the JVM's http.proxyHost and http.proxyPort at this server, which then
 * receives absolute-form requests such as GET http://stonecraft.example/android/gallery/...
 */
package mediaserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class MediaServer {

	/** The folder it serves, relative to the project. */
	public static final File FILES = new File("stubs/files");

	private MediaServer() {
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(FILES, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
