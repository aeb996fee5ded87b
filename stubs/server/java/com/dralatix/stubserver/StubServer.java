/*
 * A local stand-in for the conference server, for running and testing the app on this machine.
 * It listens on 127.0.0.1 only and answers the app's JSON-RPC calls and its plain downloads
 * (the conference database, the event's application.xml, files) from its own data, which starts
 * from stubs/server/seed.json. Start it with its main method (see the README) or, in a test,
 * with StubServer.start(0) and getPort().
 */
package com.dralatix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {

	public static final int DEFAULT_PORT = 8765;

	private final HttpServer mServer;
	private final ConferenceData mData;
	private final TwitterStandIn mTwitter;
	private final File mRoot;

	private StubServer(int port, File projectRoot) throws IOException {
		mRoot = projectRoot;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mData = new ConferenceData(projectRoot, this);
		mTwitter = new TwitterStandIn(projectRoot);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
	}

	/**
	 * Starts a server on 127.0.0.1; port 0 takes any free port (see getPort). The project root
	 * is the working directory.
	 */
	public static StubServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("user.dir")));
	}

	public static StubServer start(int port, File projectRoot) throws IOException {
		StubServer server = new StubServer(port, projectRoot);
		server.mServer.start();
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", without a trailing slash. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The value for application.xml's baseURL. */
	public String getRpcUrl() {
		return getBaseUrl() + "/rpc";
	}

	/** The server's state: what tests read back and change. */
	public ConferenceData getData() {
		return mData;
	}

	/** The Twitter stand-in's state. */
	public TwitterStandIn getTwitter() {
		return mTwitter;
	}

	/**
	 * /db/appId/locale/ConferenceDB.db, /xml/appId/application.xml and /files/name are downloads;
	 * /twitter/... goes to the Twitter stand-in; every other path is a JSON-RPC call whose
	 * context id is the second-last path segment.
	 */
	private void route(HttpExchange exchange) throws IOException, JSONException {
		String[] segments = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
		String first = segments[0];
		if ("db".equals(first) && segments.length >= 3) {
			byte[] db = mData.buildDatabase(segments[1], segments[2]);
			send(exchange, 200, "application/octet-stream", db);
		} else if ("xml".equals(first) && segments.length >= 2) {
			send(exchange, 200, "text/xml; charset=utf-8", mData.getApplicationXml(segments[1]).getBytes(StandardCharsets.UTF_8));
		} else if ("files".equals(first) && segments.length == 2) {
			File file = new File(new File(mRoot, "stubs/server/files"), segments[1]);
			if (!file.isFile() || segments[1].startsWith(".")) {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
			}
		} else if ("twitter".equals(first)) {
			mTwitter.handle(exchange, segments);
		} else {
			String context = segments.length >= 2 ? segments[segments.length - 2] : "";
			byte[] reply = rpc(readBody(exchange.getRequestBody()), context).toString().getBytes(StandardCharsets.UTF_8);
			send(exchange, 200, "application/json; charset=utf-8", reply);
		}
	}

	private JSONObject rpc(String body, String context) throws JSONException {
		JSONObject request = new JSONObject(body.trim());
		JSONObject reply = new JSONObject().put("id", request.get("id"));
		try {
			reply.put("result", mData.call(request.getString("method"), request.getJSONArray("params"), context));
		} catch (ConferenceData.RpcError e) {
			reply.put("error", error(e.code, e.getMessage()));
		}
		return reply;
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".pdf")) {
			return "application/pdf";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/octet-stream";
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Port from the first argument, else 8765. */
	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Local conference server on " + server.getRpcUrl() + " (Ctrl-C stops it)");
	}
}
