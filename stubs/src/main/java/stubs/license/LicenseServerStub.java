/*
 * Stand-in for the outside licence servers, for local runs and tests only. It is not the real
 * service: it ALWAYS REFUSES, answering each endpoint the way the program reads a refusal, and
 * never issues an evaluation, activation, certificate or licence.
 *
 * The program reaches it through these system properties (with the application's prefix, e.g.
 * "norterex." in the application, "miratra." before a launcher has set it):
 *   licenseServerUrl     = http://127.0.0.1:PORT/api/licenses?requestLicense   (subscription updater)
 *   licenseServer.url    = http://127.0.0.1:PORT/v1/   (evaluate, evaluatePing, activate, register,
 *                                                       certifyPublicRepository)
 *   opLicenseServer.url  = http://127.0.0.1:PORT/      (on-premise server: v1/licenseOp, v1/healthz)
 *
 * Run alone: java -cp ... stubs.license.LicenseServerStub [port]
 */
package stubs.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LicenseServerStub implements AutoCloseable {

	private final HttpServer server;
	private final List<String> requests = new ArrayList<>();

	private LicenseServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static LicenseServerStub start(int port) throws IOException {
		return new LicenseServerStub(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** The value for the "licenseServerUrl" property (subscription licence updates). */
	public String getSubscriptionUrl() {
		return getBaseUrl() + "api/licenses?requestLicense&maxLicenseFormat=3&product=stub";
	}

	/** The value for the "licenseServer.url" property (evaluation, activation, registration). */
	public String getLicensingUrl() {
		return getBaseUrl() + "v1/";
	}

	/** "METHOD path" of every request received so far, in order. */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			try (InputStream in = exchange.getRequestBody()) {
				in.readAllBytes();
			}
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				requests.add(exchange.getRequestMethod() + " " + path);
			}

			if (path.startsWith("/api/licenses")) {
				// The subscription updater reads an empty reply as "the license server rejected
				// the request".
				send(exchange, 200, null);
			} else if (path.endsWith("/healthz")) {
				// The on-premise server check reads 401 as "not authorized".
				send(exchange, 401, null);
			} else if (path.endsWith("/evaluatePing")) {
				send(exchange, 403, null);
			} else {
				// evaluate, activate, register, certifyPublicRepository and licenseOp: 403 is a
				// denial; the error code tells which request was refused.
				String name = path.substring(path.lastIndexOf('/') + 1);
				send(exchange, 403, "{\"errorCode\":\"stub_refused_" + name + "\",\"message\":\"refused by the licence stand-in\"}");
			}
		}
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		LicenseServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Licence stand-in (always refuses) on " + stub.getBaseUrl());
		System.out.println("  -Dnorterex.licenseServerUrl=" + stub.getSubscriptionUrl());
		System.out.println("  -Dnorterex.licenseServer.url=" + stub.getLicensingUrl());
		System.out.println("  -Dnorterex.opLicenseServer.url=" + stub.getBaseUrl());
	}
}
