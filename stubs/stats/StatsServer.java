/*
 * Stand-in for the usage-statistics server that AppUtils.fireUserStats and AppUtils.fireEvent
 * report to, which can't be had here. A small server on this machine's loopback that the tests set
 * as the JVM's proxy. A CONNECT to the stats host is answered with TLS under a certificate for that
 * host, made by keytool at start, and the ping or event inside it gets 200; a plain HTTP request is
 * answered too but kept apart, as it crossed the wire in the clear. AppUtils' URLs stay as they are.
 */
package stats;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StatsServer implements AutoCloseable {

	private static final char[] PASSWORD = "stats-stub".toCharArray();

	/** The answer to every ping and event, in the clear or inside the tunnel. */
	private static final String ANSWER = "HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";

	private final SSLContext tls;
	private final ServerSocket socket;
	private final List<URI> requests = new CopyOnWriteArrayList<URI>();
	private final List<URI> clearRequests = new CopyOnWriteArrayList<URI>();

	public StatsServer(String host) throws Exception {
		Path dir = Files.createTempDirectory("stats");
		Path store = dir.resolve("stats.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "stats", "-keyalg", "EC", "-dname", "CN=" + host,
				"-ext", "san=dns:" + host, "-storetype", "PKCS12", "-keystore", store.toString(),
				"-storepass", new String(PASSWORD)).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, PASSWORD);
		}
		Files.delete(store);
		Files.delete(dir);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

		socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		Thread serving = new Thread(this::serve, "stats-stub");
		serving.setDaemon(true);
		serving.start();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				String[] head = readRequestLine(client.getInputStream());
				if (head[0].equals("CONNECT")) {
					send(client.getOutputStream(), "HTTP/1.1 200 Connection established\r\n\r\n");
					try (SSLSocket inside = (SSLSocket) tls.getSocketFactory().createSocket(client, null,
							client.getPort(), false)) {
						inside.setUseClientMode(false);
						requests.add(URI.create(readRequestLine(inside.getInputStream())[1]));
						send(inside.getOutputStream(), ANSWER);
					}
				} else {
					clearRequests.add(URI.create(head[1]));
					send(client.getOutputStream(), ANSWER);
				}
			} catch (IOException | RuntimeException e) {
				// A broken or refused exchange ends that connection only.
			}
		}
	}

	/** Reads a request's head up to its blank line and returns its first line's words. */
	private static String[] readRequestLine(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n") < 0) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("request cut short");
			}
			head.append((char) b);
		}
		return head.substring(0, head.indexOf("\r\n")).split(" ");
	}

	private static void send(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** A socket factory for clients that trusts this server's certificate. */
	public SSLSocketFactory clientSocketFactory() {
		return tls.getSocketFactory();
	}

	/** The requests received over TLS so far, as sent inside the tunnel (path and query). */
	public List<URI> requests() {
		return requests;
	}

	/** The requests received in plain HTTP so far, as the client sent them through the proxy. */
	public List<URI> clearRequests() {
		return clearRequests;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
