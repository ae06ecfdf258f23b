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
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

public final class LicenseServerStub implements AutoCloseable {

	private final StubServer server;
	private final List<String> requests = new ArrayList<>();

	private LicenseServerStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static LicenseServerStub start(int port) throws IOException {
		return new LicenseServerStub(port);
	}

	public int getPort() {
		return server.getPort();
	}

	public String getBaseUrl() {
		return server.getUrl() + "/";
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
		server.close();
	}

	private void handle(HttpExchange exchange, String body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " " + path);
		}

		if (path.startsWith("/api/licenses")) {
			// The subscription updater reads an empty reply as "the license server rejected
			// the request".
			exchange.sendResponseHeaders(200, -1);
		} else if (path.endsWith("/healthz")) {
			// The on-premise server check reads 401 as "not authorized".
			exchange.sendResponseHeaders(401, -1);
		} else if (path.endsWith("/evaluatePing")) {
			exchange.sendResponseHeaders(403, -1);
		} else {
			// evaluate, activate, register, certifyPublicRepository and licenseOp: 403 is a
			// denial; the error code tells which request was refused.
			String name = path.substring(path.lastIndexOf('/') + 1);
			StubServer.send(exchange, 403, "application/json",
					"{\"errorCode\":\"stub_refused_" + name + "\",\"message\":\"refused by the licence stand-in\"}");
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
