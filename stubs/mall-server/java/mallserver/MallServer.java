/*
 * Stand-in for the shop's backend, which can't be reached from here. One small HTTP (port 80) and
 * HTTPS (port 443, self-signed certificate in mall.p12) server answers every host name the app
 * uses (stubs/hosts points them here): its endpoints over HTTPS only, its files (pictures, the
 * update) over both. It keeps its state in memory, seeded from seed.json, and answers each
 * endpoint the app calls in the shape its caller parses. Run standalone with main(), or
 * in-process by the tests through ensureRunning().
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MallServer {

	/** Answers one request; returns the reply. */
	public interface Route {
		Reply handle(Request request) throws Exception;
	}

	static final String DIR = System.getProperty("mall.dir", "stubs/mall-server");
	/** The address the host names point at (stubs/hosts). */
	static final String HOST = System.getProperty("mall.host", "127.0.0.1");
	private static final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private static final Map<String, Route> prefixRoutes = new LinkedHashMap<String, Route>();
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("mall server: http on 80, https on 443");
	}

	/** Starts the server here unless one already answers on port 80. */
	public static synchronized void ensureRunning() throws Exception {
		if (started) {
			return;
		}
		try (Socket socket = new Socket(HOST, 80)) {
			started = true;
			return;
		} catch (IOException nothingThere) {
			start();
		}
	}

	/** Starts the server here unless one already answers, and puts its state back as the seed file has it (sessions stay). */
	public static void reset() throws Exception {
		ensureRunning();
		load();
	}

	private static void load() throws Exception {
		Store.load(DIR + "/seed.json");
		AfterSaleApi.stampSeed();
	}

	static synchronized void start() throws Exception {
		load();
		StartApi.register();
		AccountApi.register();
		BrowseApi.register();
		OrderApi.register();
		WalletApi.register();
		AfterSaleApi.register();
		HttpHandler handler = MallServer::serve;
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "/mall.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** An endpoint at exactly this path, on any host. */
	static void route(String path, Route route) {
		routes.put(path, route);
	}

	/** An endpoint whose path starts with this prefix (the rest is an argument, e.g. /shop/home<id>). */
	static void prefix(String path, Route route) {
		prefixRoutes.put(path, route);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange, readAll(exchange.getRequestBody()));
			reply = exchange instanceof HttpsExchange ? dispatch(request) : file(request);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "server error: " + e);
		}
		if (reply.cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", reply.cookie + "; Path=/; Domain=.example");
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Reply dispatch(Request request) throws Exception {
		Route route = routes.get(request.path);
		if (route != null) {
			return route.handle(request);
		}
		for (Map.Entry<String, Route> entry : prefixRoutes.entrySet()) {
			if (request.path.startsWith(entry.getKey())) {
				request.rest = request.path.substring(entry.getKey().length());
				return entry.getValue().handle(request);
			}
		}
		return file(request);
	}

	private static Reply file(Request request) throws Exception {
		byte[] file = Store.file(request.path);
		if (file != null) {
			return new Reply(200, Store.contentType(request.path), file);
		}
		return Reply.text(404, "no such path: " + request.path);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
