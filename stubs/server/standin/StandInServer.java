// Stand-in for the device-control, upgrade and install-report servers (not served by any registry); written from this project's callers.
// Runs on the JDK alone: java stubs/server/standin/StandInServer.java PORT FOLDER [INTERVAL_MS]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Answers the app's registerDevice / deviceShake, checkupdate and install-report requests from what it is
 * sent and what its folder holds, and serves any other GET as a file under that folder.
 */
public class StandInServer {
	private final File folder;
	private final int intervalMs;
	private final List<String> requests = new ArrayList<>();
	private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	private final List<String> reports = new ArrayList<>();
	private int deviceCount;
	private HttpServer server;
	private ExecutorService pool;

	public StandInServer(File folder, int intervalMs) {
		this.folder = folder;
		this.intervalMs = intervalMs;
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: java StandInServer.java PORT FOLDER [INTERVAL_MS]");
			System.exit(2);
		}
		File folder = new File(args[1]);
		StandInServer standIn = new StandInServer(folder, args.length > 2 ? Integer.parseInt(args[2]) : 60000);
		int port = standIn.start(Integer.parseInt(args[0]));
		System.out.println("StandInServer listening on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
	}

	/** Starts listening on 127.0.0.1:port (0 = any free port) and returns the bound port. */
	public int start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Every request received, as "METHOD path?query", in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** Registered device id -> the query parameters sent with its registration. */
	public synchronized Map<String, Map<String, String>> devices() {
		return new LinkedHashMap<>(devices);
	}

	/** Drops a registered id, as a server that lost it. */
	public synchronized void forget(String id) {
		devices.remove(id);
	}

	/** Bodies of the install reports received, in order. */
	public synchronized List<String> reports() {
		return new ArrayList<>(reports);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			URI uri = exchange.getRequestURI();
			String path = uri.getPath();
			synchronized (this) {
				requests.add(method + " " + uri);
			}
			Map<String, String> query = parseQuery(uri.getRawQuery());
			if ("POST".equals(method) && "/report/install".equals(path)) {
				report(exchange);
			} else if (!"GET".equals(method)) {
				reply(exchange, 405, "text/plain; charset=utf-8", "method not allowed");
			} else if ("/fbsapi/api/jk/registerDevice".equals(path)) {
				json(exchange, "{\"id\":\"" + register(query) + "\",\"interval\":" + intervalMs + "}");
			} else if ("/fbsapi/api/jk/deviceShake".equals(path)) {
				json(exchange, isRegistered(query.get("id")) ? "{\"success\":1,\"interval\":" + intervalMs + "}" : "{\"success\":0}");
			} else if ("/fbsapi/api/update/checkupdate".equals(path)) {
				json(exchange, checkUpdate(query.get("type")));
			} else {
				serveFile(exchange, path);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain; charset=utf-8", e.toString());
		} finally {
			exchange.close();
		}
	}

	private synchronized String register(Map<String, String> query) {
		String id = "dev" + (++deviceCount);
		devices.put(id, Collections.unmodifiableMap(query));
		return id;
	}

	private synchronized boolean isRegistered(String id) {
		return id != null && devices.containsKey(id);
	}

	private String checkUpdate(String type) {
		File[] packages = type == null || type.isEmpty() || type.contains("/") || type.contains("\\") || type.contains("..")
				? null : new File(folder, "xfolder" + File.separator + type).listFiles();
		int best = -1;
		for (File dir : packages == null ? new File[0] : packages) {
			try {
				int code = Integer.parseInt(dir.getName());
				if (code > best && new File(dir, "configuration.xml").isFile()) {
					best = code;
				}
			} catch (NumberFormatException notAPackage) {
				// not a package folder
			}
		}
		if (best < 0) {
			return "{\"list\":[]}";
		}
		String version = versionOf(new File(folder, "xfolder/" + type + "/" + best + "/configuration.xml"), best);
		return "{\"list\":[{\"packageCode\":" + best + ",\"isPub\":1,\"forceUpdate\":0,\"filePath\":\""
				+ jsonEscape("/" + type + "/" + best + "/configuration.xml") + "\",\"packageVersion\":\""
				+ jsonEscape(version) + "\"}]}";
	}

	private static String versionOf(File configuration, int code) {
		try {
			NodeList versions = newBuilder().parse(configuration).getElementsByTagName("version");
			if (versions.getLength() > 0 && !versions.item(0).getTextContent().trim().isEmpty()) {
				return versions.item(0).getTextContent().trim();
			}
		} catch (IOException | SAXException e) {
			// unreadable configuration: fall back to the code
		}
		return String.valueOf(code);
	}

	private void report(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		int n;
		synchronized (this) {
			reports.add(new String(body, StandardCharsets.UTF_8));
			n = reports.size();
		}
		File dir = new File(folder, "reports");
		Files.createDirectories(dir.toPath());
		Files.write(new File(dir, n + ".xml").toPath(), body);
		String errorId = "0";
		String errorMess = "ok";
		try {
			newBuilder().parse(new ByteArrayInputStream(body));
		} catch (SAXException e) {
			errorId = "1";
			errorMess = String.valueOf(e.getMessage());
		}
		reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><errorId>"
				+ errorId + "</errorId><errorMess>" + xmlEscape(errorMess) + "</errorMess></response>");
	}

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		File file = path.contains("..") ? null : new File(folder, path);
		if (file == null || !file.isFile()) {
			reply(exchange, 404, "text/plain; charset=utf-8", "not found: " + path);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type",
				file.getName().endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream");
		long length = file.length();
		exchange.sendResponseHeaders(200, length == 0 ? -1 : length); // 0 would mean chunked
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
			return builder;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		reply(exchange, 200, "application/json; charset=utf-8", body);
	}

	private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String jsonEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String xmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
