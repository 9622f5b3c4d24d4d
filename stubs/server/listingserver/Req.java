// Part of the replacement for the app's listing server: one request with its parameters, session and user.
package listingserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class Req {
	public final ListingServer server;
	public final String method, body;
	public String name;
	public final Map<String, String> params = new LinkedHashMap<>();
	final Map<String, String> headers, out = new LinkedHashMap<>();
	String jsid, type = "text/xml; charset=UTF-8";
	int status = 200;
	byte[] bytes;

	Req(ListingServer server, String method, String name, String query, Map<String, String> headers, String body) {
		this.server = server;
		this.method = method;
		this.name = name;
		this.headers = headers;
		this.body = body;
		parse(query, params);
	}

	/**
	 * Tolerant query parsing: raw characters, '%' without hex, empty pairs; '+' is a space. A piece
	 * without '=' is a raw '&' inside the previous value (the app sends names and texts unescaped).
	 */
	private static void parse(String q, Map<String, String> into) {
		String k = null;
		if (q != null)
			for (String p : q.split("&")) {
				int i = p.indexOf('=');
				if (i < 0 && k != null && !p.isEmpty())
					into.put(k, into.get(k) + "&" + decode(p));
				else if (i > 0)
					into.put(k = decode(p.substring(0, i)), decode(p.substring(i + 1)));
			}
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < in.length; i++) {
			int h = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1, l = h < 0 ? -1 : Character.digit(in[i + 2], 16);
			if (in[i] == '%' && l >= 0) {
				b.write(h * 16 + l);
				i += 2;
			} else
				b.write(in[i] == '+' ? ' ' : in[i]);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** The parameter, or null when absent. */
	public String param(String n) {
		return params.get(n);
	}

	/** The parameter, or def when absent, empty or "null". */
	public String param(String n, String def) {
		String v = params.get(n);
		return v == null || v.isEmpty() || v.equals("null") ? def : v;
	}

	public String requestHeader(String n) {
		return headers.get(n.toLowerCase());
	}

	public Session session() {
		return jsid == null ? null : server.sessions.get(jsid);
	}

	/** The session, or a 02001 error when the jsessionid is unknown. */
	public Session requireSession() {
		Session s = session();
		if (s == null)
			throw new ListingServer.Fail("Your session has expired. Please try again.", "02001");
		return s;
	}

	/** Starts a session for guid() and sends its id in the jsessionid header. */
	public Session newSession() {
		Session s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase(), guid());
		server.sessions.put(s.id, s);
		header("jsessionid", jsid = s.id);
		return s;
	}

	/** guid parameter, else the guid of the session. */
	public String guid() {
		String g = param("guid", null);
		return g != null || session() == null ? g : session().guid;
	}

	/** The user of guid() (created on first use), or null without guid. */
	public User user() {
		String g = guid();
		return g == null ? null : server.users.computeIfAbsent(g, User::new);
	}

	public void header(String k, String v) {
		out.put(k, v);
	}

	public void contentType(String t) {
		type = t;
	}

	public void status(int s) {
		status = s;
	}

	/** Sends raw bytes instead of the returned text. */
	public void bytes(byte[] b, String contentType) {
		bytes = b;
		type = contentType;
	}

	/** http://host:port/ as the client addressed the server. */
	public String base() {
		return "http://" + Objects.requireNonNullElse(requestHeader("host"), "localhost:" + server.port()) + "/";
	}

	/** The URL of a placeholder image data/img/<file> (always carries a '?'). */
	public String img(String file) {
		return base() + "img/" + file + "?v=1";
	}
}
