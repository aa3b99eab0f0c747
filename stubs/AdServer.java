package stubs;

// Stands in for the ad server that the ad library (com.zenretec.ads) talks to: a small HTTP
// server on 127.0.0.1 (free port) answering api/init, api/ads.json, api/events, api/install and
// the files its banners name. Point the library at it with PAAdServerAPI.setBaseUrl(start()).
// Banners are the *.json files of its folder, served in name order, cycling (204 when there are
// none); api/init answers with api/init.json of the folder ({} if missing). "{base}" in a served
// file becomes the server's base URL. It keeps one line per request it got.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AdServer {
	private final File folder;
	private final List<String> requests = new ArrayList<String>();
	private final LinkedList<Integer> nextStatuses = new LinkedList<Integer>();
	private HttpServer server;
	private String baseUrl;
	private int nextBanner;

	public AdServer(File folder) {
		this.folder = folder;
	}

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** One line per request: method, path, decoded query and body, e.g. "GET /api/events?type=imp&..." */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The next answer, whatever is asked, has this status (e.g. 500 or 204) and no body. */
	public synchronized void answerNext(int status) {
		nextStatuses.add(status);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
		Integer status;
		File file;
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : "")
					+ (body.length() > 0 ? " " + body : ""));
			status = nextStatuses.poll();
			file = (status == null) ? fileFor(path) : null;
		}
		if (status != null) {
			send(exchange, status, null, null);
		} else if (path.equals("/api/init")) {
			File init = new File(folder, "api/init.json");
			send(exchange, 200, "application/json", init.isFile() ? read(init) : "{}".getBytes("UTF-8"));
		} else if (path.equals("/api/ads.json")) {
			send(exchange, file != null ? 200 : 204, "application/json", file != null ? read(file) : null);
		} else if (path.equals("/api/events") || path.equals("/api/install")) {
			send(exchange, 200, "application/json", "{}".getBytes("UTF-8"));
		} else if (file != null) {
			send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html", read(file));
		} else {
			send(exchange, 404, null, null);
		}
	}

	/** The next banner for api/ads.json, else the folder's file that the path names, else null. */
	private File fileFor(String path) {
		if (path.equals("/api/ads.json")) {
			File[] banners = folder.listFiles((dir, name) -> name.endsWith(".json"));
			if (banners == null || banners.length == 0) {
				return null;
			}
			Arrays.sort(banners);
			return banners[nextBanner++ % banners.length];
		}
		File file = new File(folder, path.substring(1));
		return (path.length() > 1 && !path.contains("..") && file.isFile()) ? file : null;
	}

	private byte[] read(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		return text.replace("{base}", baseUrl).getBytes("ISO-8859-1");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		boolean empty = body == null || body.length == 0;
		exchange.sendResponseHeaders(status, empty ? -1 : body.length);
		if (!empty) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

}
