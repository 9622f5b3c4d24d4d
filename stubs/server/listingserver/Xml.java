// Part of the replacement for the app's listing server: compact XML writing (no whitespace between elements).
package listingserver;

import java.util.*;

public final class Xml {
	private final StringBuilder b = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();

	public Xml(String root, String... attrs) {
		open(root, attrs);
	}

	public static Xml response() {
		return new Xml("response");
	}

	/** Opens an element; attrs are name,value pairs (null values skipped). */
	public Xml open(String name, String... attrs) {
		b.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2)
			if (attrs[i + 1] != null)
				b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
		b.append('>');
		open.push(name);
		return this;
	}

	public Xml end() {
		b.append("</").append(open.pop()).append('>');
		return this;
	}

	/** A text element; skipped when text is null. */
	public Xml el(String name, Object text) {
		if (text != null)
			b.append('<').append(name).append('>').append(esc(text.toString())).append("</").append(name).append('>');
		return this;
	}

	/** Elements for each key,value pair. */
	public Xml els(String... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2)
			el(kv[i], kv[i + 1]);
		return this;
	}

	public Xml raw(String xml) {
		b.append(xml);
		return this;
	}

	/** Closes all open elements and returns the document. */
	@Override
	public String toString() {
		while (!open.isEmpty())
			end();
		return b.toString();
	}

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Removes whitespace between elements (for fragments kept as files). */
	public static String compact(String s) {
		return s.replaceAll(">\\s+<", "><").trim();
	}

	public static String error(String msg, String code) {
		return response().open("error").el("errorMessage", msg).el("statusCode", code).toString();
	}

	public static String message(String msg) {
		return response().el("message", msg).toString();
	}
}
