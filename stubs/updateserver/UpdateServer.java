/*
 * Stand-in for the game's update server (the real one is not rebuilt here). It answers the update
 * URL (url_update: localhost, port 18080) with one item: the newest version, the status it was
 * started with and a description. Start it with:
 *   java stubs/updateserver/UpdateServer.java STATUS [VERSION]
 * Status 0: no update; 1: an update the player may skip; any other: an update to take.
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	public static void main(String[] args) throws IOException {
		start(18080, args[0], args.length > 1 ? args[1] : "2.0");
		System.out.println("update server on http://localhost:18080/unblock/update, status " + args[0]);
	}

	public static HttpServer start(int iPort, String sStatus, String sVersion) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", iPort), 0);
		server.createContext("/unblock/update", exchange -> {
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss><channel><item>"
					+ "<nowVersionNumber>" + sVersion + "</nowVersionNumber>"
					+ "<status>" + sStatus + "</status>"
					+ "<description>Version " + sVersion + " is out.</description>"
					+ "</item></channel></rss>\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
