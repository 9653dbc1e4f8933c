/*
 * Stand-in for the usage-statistics server that AppUtils.fireUserStas and AppUtils.fireEvent
 * report to, which can't be had here. A small HTTP server on this machine's loopback that answers
 * the ping and event addresses with 200 and keeps each request that it got. Tests start it
 * themselves and point the JVM's HTTP proxy at it, so AppUtils' URLs stay as they are.
 */
package stats;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatsServer implements AutoCloseable {

	private final HttpServer server;
	private final List<URI> requests = new CopyOnWriteArrayList<URI>();

	public StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		HttpHandler keep = exchange -> {
			requests.add(exchange.getRequestURI());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		};
		server.createContext("/android/ping", keep);
		server.createContext("/android/event", keep);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The requests received so far, as the client sent them (absolute when sent through a proxy). */
	public List<URI> requests() {
		return requests;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
