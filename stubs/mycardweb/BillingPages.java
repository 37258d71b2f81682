// Stand-in for the game's two billing pages, served by the game's own server: java stubs/mycardweb/BillingPages.java PORT (0 for a free one).
package mycardweb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingPages {
	public static HttpServer start(int port) throws IOException {
		Map<String, String> trades = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			query = query == null ? "" : query;
			String answer = "0";
			if (path.endsWith("/getauthcode.aspx") && !query.isEmpty()) {
				answer = UUID.randomUUID().toString();
				trades.put(answer, query);
			} else if (path.endsWith("/addpoint.aspx")) {
				answer = trades.getOrDefault(query.replaceFirst("^authcode=", ""), "0");
			}
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	// The base URL of the pages that server serves.
	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mycardweb/";
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Billing pages on " + url(start(Integer.parseInt(args[0]))));
	}
}
