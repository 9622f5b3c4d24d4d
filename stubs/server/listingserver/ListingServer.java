// Part of the replacement for the app's listing server: start, HTTP transport and routing.
// A small HTTP/1.1 server on a plain socket: com.sun.net.httpserver answers 400 to the raw query
// characters the app sends (%, |, ", {, non-ASCII), so the request line is parsed here.
package listingserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public final class ListingServer {
	public static final Path DATA = Paths.get(System.getProperty("listingserver.data", "stubs/server/data"));
	public final Map<String, Session> sessions = new ConcurrentHashMap<>();
	public final Map<String, User> users = new ConcurrentHashMap<>();
	/** Sign-in accounts (user id, lower case -> password), leads sent by TrackLead, tracking calls ("Action?params"), names of all requests but images. */
	public final Map<String, String> accounts = new ConcurrentHashMap<>();
	public final List<Map<String, String>> leads = new CopyOnWriteArrayList<>();
	public final List<String> tracked = new CopyOnWriteArrayList<>(), requests = new CopyOnWriteArrayList<>();
	/** App config entries that override data/appconfig.txt. */
	public final Map<String, String> config = new ConcurrentHashMap<>();
	final Map<String, Action> actions = new ConcurrentHashMap<>();
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "listing-server");
		t.setDaemon(true);
		return t;
	});

	/** An application error: answered as HTTP 200 with the error element. */
	public static final class Fail extends RuntimeException {
		public final String code;

		public Fail(String msg, String code) {
			super(msg);
			this.code = code;
		}
	}

	public static void main(String[] a) throws Exception {
		System.out.println("Listing server on port " + start(a.length > 0 ? Integer.parseInt(a[0]) : 8321).port());
		Thread.currentThread().join();
	}

	/** Starts a server on port (0 = a free port). */
	public static ListingServer start(int port) throws IOException {
		ListingServer s = new ListingServer(port);
		CoreActions.register(s);
		SearchActions.register(s);
		s.pool.execute(s::accept);
		return s;
	}

	private ListingServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	/** Registers a handler: "Login" for /rest/Login.action, "WAP/Registration", "api/notification/register", "Wiki.jsp". */
	public void action(String name, Action a) {
		actions.put(name, a);
	}

	public static String read(String file) throws IOException {
		return Files.readString(DATA.resolve(file));
	}

	private void accept() {
		while (!socket.isClosed())
			try {
				Socket c = socket.accept();
				pool.execute(() -> serve(c));
			} catch (IOException e) {
			}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; )
			if (c < 0)
				return null;
			else if (c != '\r')
				b.write(c);
		return b.toString(StandardCharsets.UTF_8);
	}

	private void serve(Socket c) {
		try (c) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] rl = Objects.requireNonNullElse(line(in), "").split(" ");
			if (rl.length < 2)
				return;
			Map<String, String> h = new HashMap<>();
			for (String l; (l = line(in)) != null && !l.isEmpty(); )
				if (l.indexOf(':') > 0)
					h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
			byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
			String target = String.join(" ", Arrays.copyOfRange(rl, 1, rl.length - (rl.length > 2 ? 1 : 0)));
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q), jsid = null;
			for (String p : path.split("/"))
				for (String pp : p.split(";"))
					if (pp.toLowerCase().startsWith("jsessionid="))
						jsid = pp.substring(11);
			path = path.replaceAll(";[^/]*", "").replaceAll("/+", "/");
			Req r = new Req(this, rl[0], path.replaceFirst("^/(rest/)?", "").replaceFirst("\\.action$", ""),
					q < 0 ? null : target.substring(q + 1), h, new String(body, StandardCharsets.UTF_8));
			r.jsid = jsid;
			byte[] out = handle(r);
			StringBuilder sb = new StringBuilder("HTTP/1.1 " + r.status + " OK\r\nContent-Type: " + r.type
					+ "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n");
			r.out.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
			OutputStream os = c.getOutputStream();
			os.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] handle(Req r) throws IOException {
		String text;
		try {
			if (r.name.startsWith("img/")) {
				r.bytes(Files.readAllBytes(DATA.resolve(r.name)), "image/png");
				return r.bytes;
			}
			requests.add(r.name);
			if (r.session() != null)
				r.session().used = System.nanoTime();
			Action a = actions.get(r.name);
			if (a == null)
				throw new Fail("Unknown action " + r.name, "00404");
			text = a.handle(r);
		} catch (Fail f) {
			text = Xml.error(f.getMessage(), f.code);
		} catch (Exception e) {
			e.printStackTrace();
			text = Xml.error("Sorry, the server failed: " + e, "00500");
		}
		return r.bytes != null ? r.bytes : Objects.requireNonNullElse(text, "").getBytes(StandardCharsets.UTF_8);
	}
}
