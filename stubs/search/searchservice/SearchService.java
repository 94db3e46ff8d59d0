/*
 * A small working replacement for the web shopping-search service, which these machines cannot
 * reach. It serves on localhost:
 *   GET /search?key&query&display&start&target=shop&sort  the RSS answer: rss/channel/item, each
 *       with title, link, image and lprice, for the catalogue items whose title contains the
 *       query (ignoring case), in catalogue order, `display` of them from the 1-based `start`;
 *   GET /image  the one plain placeholder image that every item's image URL names.
 * The items come from catalogue.tsv beside this folder (title, lowest price, link; tab-separated).
 * Start it from the project root: java stubs/search/searchservice/SearchService.java [port]
 */
package searchservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class SearchService {

	public static HttpServer start(int port) throws IOException {
		Path dir = Paths.get("stubs", "search");
		List<String[]> catalogue = Files.readAllLines(dir.resolve("catalogue.tsv"), StandardCharsets.UTF_8)
				.stream().filter(line -> !line.isEmpty()).map(line -> line.split("\t"))
				.collect(Collectors.toList());
		byte[] image = Files.readAllBytes(dir.resolve("item.png"));

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/search", exchange -> {
			Map<String, String> params = query(exchange);
			String keyword = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
			int display = Integer.parseInt(params.getOrDefault("display", "10"));
			int start = Integer.parseInt(params.getOrDefault("start", "1"));
			List<String[]> found = catalogue.stream()
					.filter(item -> item[0].toLowerCase(Locale.ROOT).contains(keyword))
					.collect(Collectors.toList());
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");

			StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
					.append("<title>Search result</title><link>").append(base).append("/search</link>")
					.append("<total>").append(found.size()).append("</total><start>").append(start)
					.append("</start><display>").append(display).append("</display>");
			for (int i = start - 1; i >= 0 && i < found.size() && i < start - 1 + display; i++) {
				String[] item = found.get(i);
				rss.append("<item><title>").append(escape(item[0])).append("</title><link>")
						.append(escape(item[2])).append("</link><image>").append(base).append("/image</image><lprice>")
						.append(item[1]).append("</lprice><hprice>0</hprice></item>");
			}
			rss.append("</channel></rss>");
			send(exchange, "text/xml; charset=UTF-8", rss.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/image", exchange -> send(exchange, "image/png", image));
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Search service on http://localhost:" + server.getAddress().getPort() + "/");
	}
}
