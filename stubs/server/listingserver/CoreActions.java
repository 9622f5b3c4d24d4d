// Part of the replacement for the app's listing server: identity, brand, menu, favourites, sharing, offices and agents.
package listingserver;

import java.io.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import java.util.stream.*;
import listingserver.ListingServer.Fail;

final class CoreActions {
	static final String MODIFIED = "2024-01-01T00:00:00", APP_URL = "https://play.google.com/store/apps/details?id=com.lorranix.android.era";
	static final String PASSWORD_RULE = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[^A-Za-z0-9]).{8,}$";
	static final List<String> PLACE = List.of("address", "number", "street", "neighborhood", "city", "state", "zip", "country", "listingNumber"),
			PAGING = List.of("page", "resultsPerPage", "returnAll", "sortType", "schemaVersion", "deviceLat", "deviceLon", "guid", "name");
	/** JSON subscription fields -> NotificationSettings element names (kept in saved items as "n." + name). */
	static final String[] NOTIFY = {"application_snowflake", "applicationSnowflake", "frequency_instant", "frequencyInstant",
			"frequency_daily", "frequencyDaily", "frequency_weekly", "frequencyWeekly", "notification_method", "notificationMethod",
			"notification_type", "notificationType", "subscribe_for_id", "subscribeForId", "subscription_name", "subscriptionName",
			"user_guid", "userGuid", "active", "active"};
	private static final Map<String, List<Map<String, String>>> TABLES = new ConcurrentHashMap<>();
	private static final AtomicLong SNOWFLAKE = new AtomicLong(4200000000000L);

	static String text(String file) {
		try {
			return ListingServer.read(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Rows of a data file as maps; the first '#' line names the columns. */
	static List<Map<String, String>> table(String file) {
		return TABLES.computeIfAbsent(file, f -> {
			List<Map<String, String>> l = new ArrayList<>();
			String[] cols = null;
			for (String s : text(f).split("\n"))
				if (cols == null && s.startsWith("#"))
					cols = s.substring(1).trim().split("\\|");
				else if (!s.isBlank() && !s.startsWith("#")) {
					String[] v = s.trim().split("\\|", -1);
					Map<String, String> m = new LinkedHashMap<>();
					for (int i = 0; i < cols.length; i++)
						m.put(cols[i], i < v.length ? v[i] : "");
					l.add(m);
				}
			return l;
		});
	}

	static Map<String, String> find(String file, String col, String val) {
		return table(file).stream().filter(m -> m.get(col).equalsIgnoreCase(val)).findFirst().orElse(null);
	}

	static boolean blank(String s) {
		return s == null || s.isBlank() || s.equals("null");
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String sha(String v) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	static String page(String title, String body) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + Xml.esc(title) + "</title></head><body><h2>"
				+ Xml.esc(title) + "</h2>" + body + "</body></html>";
	}

	/** The agent the user is bound to, or null. */
	static Map<String, String> agent(Req r) {
		User u = r.user();
		return u == null || u.agentId == null ? null : find("agents.txt", "id", u.agentId);
	}

	static Map<String, String> brand(Map<String, String> agent) {
		return find("brands.txt", "id", agent == null ? "default" : agent.get("officeId"));
	}

	static Map<String, String> office(String id) {
		return find("offices.txt", "id", id);
	}

	static Map<String, String> agentByCode(String code) {
		return table("agents.txt").stream().filter(a -> a.get("textCode").equalsIgnoreCase(code) || a.get("id").equalsIgnoreCase(code))
				.findFirst().orElse(null);
	}

	static User requireUser(Req r) {
		r.requireSession();
		return r.user();
	}

	/** The brandingInfo element (Response and DOM shape) of the user's brand and agent. */
	static String brandingInfo(Req r) {
		Map<String, String> a = agent(r), b = brand(a);
		Xml x = new Xml("brandingInfo").els("name", b.get("name"), "displayName", b.get("displayName"),
				"phone", a != null ? a.get("mobile") : b.get("phone"), "email", a != null ? a.get("email") : b.get("email"), "brandLevel", b.get("brandLevel"));
		b.forEach((k, v) -> {
			if (k.toLowerCase().contains("color"))
				x.el(k, v);
		});
		for (String e : new String[] {"masterImage", "image", "splashImage"})
			x.open(e).el("imageUrl", r.img(b.get("logo") + ".png")).el("lastModified", MODIFIED).end();
		if (a != null)
			x.open("contactInfo").els("name", a.get("name"), "phone", a.get("mobile"), "email", a.get("email"), "leadFormType", b.get("leadFormType"))
					.open("image").el("imageUrl", r.img("agent-" + a.get("id") + ".png")).el("lastModified", MODIFIED).end().end();
		return x.toString();
	}

	static String menu(Req r) {
		String icon = "<imageUrl>{base}img/icon-$1.png?v=1</imageUrl><lastModified>" + MODIFIED + "</lastModified>";
		return Xml.compact(text("menu.xml").replaceAll("(?s)<!--.*?-->", "")
				.replaceAll("\\{icon:([\\w-]+)\\}", "<icon>" + icon + "</icon><image>" + icon + "</image>").replace("{base}", r.base()));
	}

	static String appConfig(Req r) {
		Map<String, String> c = new LinkedHashMap<>();
		for (String l : text("appconfig.txt").split("\n"))
			if (l.indexOf('=') > 0)
				c.put(l.substring(0, l.indexOf('=')).trim(), l.substring(l.indexOf('=') + 1).trim());
		c.putAll(r.server.config);
		Xml x = new Xml("appConfig");
		c.forEach((k, v) -> x.open("entry", "key", k).raw(Xml.esc(v)).end());
		return x.toString();
	}

	/** The full login answer: message, brand, menu, app config and the authentication actions of the brand. */
	static String loginResponse(Req r, String message) {
		Map<String, String> b = brand(agent(r));
		Session s = r.session();
		boolean web = b.get("authType").equals("WEB_VIEW");
		return Xml.response().el("message", message).raw(brandingInfo(r)).raw(menu(r)).raw(appConfig(r))
				.open("authentication", "authenticated", "" + (s != null && s.secure)).open("AuthenticationAction")
				.els("userType", b.get("authUser"), "type", b.get("authType"), "template", b.get("authTemplate")).open("actionList")
				.open("action").els("URL", web ? r.base() + "rest/LoginPage.action" : "AppLogin.action", "parameters", web ? "protocol={protocol}" : "mode=login",
						"type", "AUTHENTICATE", "help", "Sign in with your user ID and password.").end()
				.open("action").els("URL", "AppRegister.action", "parameters", "mode=signup", "type", "CREATE", "passwordRegx", PASSWORD_RULE).end()
				.toString();
	}

	static void remember(User u, Req r) {
		for (String k : new String[] {"phone", "emailAddress", "userName", "deviceId", "sigapp", "modelName", "os", "clientVersion"})
			if (!blank(r.param(k)))
				u.info.put(k, r.param(k));
	}

	/** Binds the user to the agent named by textCode, textcode or bcode; null when none matches. */
	static Map<String, String> rebrand(Req r) {
		String code = r.param("textCode", r.param("textcode", r.param("bcode", null)));
		Map<String, String> a = code == null ? null : agentByCode(code);
		if (a != null && r.user() != null)
			r.user().agentId = a.get("id");
		return a;
	}

	static String signIn(Req r, String userid, String message) {
		Session s = r.requireSession();
		User u = r.user();
		s.secure = true;
		u.userid = userid;
		Map<String, String> a = find("agents.txt", "userid", userid);
		if (a != null)
			u.agentId = a.get("id");
		return loginResponse(r, message);
	}

	static void register(ListingServer s) {
		for (Map<String, String> a : table("agents.txt"))
			s.accounts.put(a.get("userid").toLowerCase(), a.get("password"));
		s.action("GetGuid", r -> {
			String g = UUID.randomUUID().toString();
			r.params.put("guid", g);
			remember(r.user(), r);
			rebrand(r);
			return Xml.response().el("guid", g).toString();
		});
		Action login = r -> {
			boolean reg = r.name.equals("Register");
			String key = r.param("guid", r.param("phone", r.param("emailAddress", null)));
			if (key == null)
				throw new Fail("Please enter your phone number or e-mail address.", "03001");
			if (!reg && !r.server.users.containsKey(key))
				throw new Fail("We could not find an account for " + key + ".", "03001");
			r.params.put("guid", key);
			User u = r.user();
			remember(u, r);
			r.newSession().secure = u.userid != null;
			return loginResponse(r, reg ? text("terms.txt").trim() : null);
		};
		s.action("Login", login);
		s.action("Register", login);
		s.action("RebrandUser", r -> {
			if (r.user() == null)
				throw new Fail("Unknown device, please restart the app.", "02001");
			Map<String, String> a = rebrand(r);
			if (a == null)
				throw new Fail("The agent code " + r.param("textCode", "") + " is not valid.", "04001");
			return loginResponse(r, "Linked successfully to " + a.get("name") + " of " + brand(a).get("name") + "!");
		});
		s.action("MRISAuthenticate", r -> {
			r.requireSession();
			String id = r.param("a", ""), pwd = r.server.accounts.get(id.toLowerCase());
			if (pwd == null || !sha(pwd.toLowerCase() + ":" + r.param("b", "") + ":" + pwd.toUpperCase()).equalsIgnoreCase(r.param("c", "")))
				throw new Fail("Invalid user name or password.", "03003");
			return signIn(r, id, "Welcome back, " + id + ".");
		});
		s.action("AppLogin", r -> {
			r.requireSession();
			String id = r.param("userid", "");
			if (!r.param("password", "").equals(r.server.accounts.get(id.toLowerCase())))
				throw new Fail("Invalid user ID or password.", "03003");
			return signIn(r, id, "Welcome back, " + id + ".");
		});
		s.action("AppRegister", r -> {
			r.requireSession();
			String id = r.param("userid", ""), pwd = r.param("password", "");
			if (blank(id) || !pwd.matches(PASSWORD_RULE))
				throw new Fail("Please choose a user ID and a password of 8 or more characters with upper and lower case letters, a digit and a symbol.", "03004");
			if (r.server.accounts.putIfAbsent(id.toLowerCase(), pwd) != null)
				throw new Fail("The user ID " + id + " is already taken.", "03004");
			for (String k : new String[] {"firstName", "lastName", "phone", "email"})
				if (!blank(r.param(k)))
					r.user().info.put(k, r.param(k));
			return Xml.message("Your account " + id + " has been created. Please sign in.");
		});
		s.action("WAP/Registration", r -> {
			Map<String, String> b = brand(agent(r));
			String p = r.param("protocol", "com.lorranix.android.era") + "://registration?", ok = p + "status=C&bgColor=" + b.get("color").substring(1)
					+ "&fColor=" + b.get("headerTextColor").substring(1) + "&sbgColor=" + b.get("splashBackgroundColor").substring(1)
					+ "&brandLevel=" + b.get("brandLevel") + "&name=" + enc(b.get("name"));
			r.contentType("text/html; charset=UTF-8");
			return page(b.get("name"), "<p>" + Xml.esc(text("terms.txt")) + "</p><p><a href=\"" + Xml.esc(ok) + "\">Accept</a> &nbsp; <a href=\""
					+ p + "status=NA\">Decline</a></p>");
		});
		s.action("GetLeadInfo", r -> {
			Map<String, String> a = agent(r);
			if (a == null)
				a = agents(r, offices(r, null)).get(0);
			r.contentType("application/json; charset=UTF-8");
			return "{\"brandingInfo\":{\"name\":" + q(a.get("name")) + ",\"phone\":" + q(a.get("mobile")) + ",\"email\":" + q(a.get("email"))
					+ ",\"iconImage\":{\"imageUrl\":" + q(r.img("agent-" + a.get("id") + ".png")) + "}}}";
		});
		favourites(s);
		sharing(s);
		offices(s);
		for (String t : new String[] {"TrackAdvertisementView", "TrackAdvertisementClick", "TrackPropertyCall", "TrackSupportCall"})
			s.action(t, r -> {
				r.server.tracked.add(r.name + "?" + r.params);
				return Xml.response().toString();
			});
		s.action("PropertyImage", r -> {
			r.bytes(Files.readAllBytes(ListingServer.DATA.resolve("img/noimage.png")), "image/png");
			return null;
		});
	}

	// ---- favourites and the notification API

	static void favourites(ListingServer s) {
		s.action("SaveListing", r -> {
			User u = requireUser(r);
			String name = r.param("name", null);
			Map<String, String> l = Listings.byId(r.param("propId"));
			if (name == null)
				throw new Fail("Please enter a name for this listing.", "04002");
			if (l == null)
				throw new Fail("This listing is no longer available.", "04003");
			u.savedListings.put(name, subscription(new LinkedHashMap<>(Map.of("propId", l.get("propId"), "applicationType", l.get("applicationType"))), "false"));
			return Xml.message("Saved " + name + " to your favorites.");
		});
		s.action("SaveSearch", r -> {
			User u = requireUser(r);
			Session ses = r.session();
			String name = r.param("name", null);
			if (name == null)
				throw new Fail("Please enter a name for this search.", "04002");
			if (ses.lastAction == null)
				throw new Fail("Please run a search before saving it.", "04005");
			u.savedSearches.put(name, subscription(criteria(ses, r.param("applicationType", "FOR_SALE")), "false"));
			return Xml.message("Saved search " + name + ".");
		});
		for (String t : new String[] {"DeleteListing", "DeleteSearch"})
			s.action(t, r -> {
				User u = requireUser(r);
				String name = r.param("name", "");
				if ((r.name.equals("DeleteListing") ? u.savedListings : u.savedSearches).remove(name) == null)
					throw new Fail("There is no saved item named " + name + ".", "04006");
				return Xml.message("Deleted " + name + ".");
			});
		s.action("SavedFavorites", r -> {
			User u = requireUser(r);
			String ft = r.param("favType", "A"), at = r.param("applicationType", "ALL");
			Xml x = Xml.response().open("saved");
			if (!ft.equals("S"))
				u.savedListings.forEach((n, m) -> {
					Map<String, String> l = Listings.byId(m.get("propId"));
					if (l != null && (at.equals("ALL") || at.equals(m.get("applicationType"))))
						savedProperty(x, r, n, m, l);
				});
			if (!ft.equals("P"))
				u.savedSearches.forEach((n, m) -> {
					if (at.equals("ALL") || at.equals(m.get("applicationType")))
						notify(x.open("savedSearch").els("name", n, "applicationType", m.get("applicationType"), "area", area(m), "searchInfo", info(m)), m).end();
				});
			return x.toString();
		});
		s.action("PerformSavedSearch", r -> {
			Map<String, String> c = requireUser(r).savedSearches.get(r.param("name", ""));
			Action a = c == null ? null : r.server.actions.get(c.get("action"));
			if (a == null)
				throw new Fail("There is no saved search named " + r.param("name", "") + ".", "04006");
			c.forEach((k, v) -> {
				if (!k.startsWith("n.") && !k.equals("action") && !PAGING.contains(k))
					r.params.put(k, v);
			});
			r.name = c.get("action");
			return a.handle(r);
		});
		s.action("api/notification/register", r -> {
			Map<String, String> j = json(r);
			if (j == null)
				return "{\"message\":\"Invalid API key\"}";
			r.server.users.computeIfAbsent(j.getOrDefault("user_guid", ""), User::new).info.put("device_token", j.getOrDefault("device_token", ""));
			return "{\"status\":\"accepted\",\"message\":\"Device registered\"}";
		});
		s.action("api/notification/subscription", r -> {
			Map<String, String> j = json(r), item = null;
			if (j == null)
				return "{\"message\":\"Invalid API key\"}";
			String name = j.getOrDefault("subscription_name", ""), id = j.get("notification_subscription_snowflake");
			if (r.method.equals("PUT")) {
				for (User u : r.server.users.values())
					for (Map<String, Map<String, String>> saved : List.of(u.savedListings, u.savedSearches))
						for (Map.Entry<String, Map<String, String>> e : saved.entrySet())
							if (id != null && id.equals(e.getValue().get("n.notificationSubscriptionSnowflake")) && item == null) {
								item = e.getValue();
								if (!name.isEmpty() && !name.equals(e.getKey()))
									saved.put(name, saved.remove(e.getKey()));
								break;
							}
				if (item == null) {
					r.status(404);
					return "{\"message\":\"Subscription not found\"}";
				}
			} else {
				User u = r.server.users.computeIfAbsent(j.getOrDefault("user_guid", ""), User::new);
				if (name.isEmpty()) {
					r.status(400);
					return "{\"message\":\"Please enter a name\"}";
				}
				boolean prop = "saved_property".equals(j.get("notification_type"));
				Session ses = r.server.sessions.values().stream().filter(x -> u.guid.equals(x.guid) && x.lastAction != null)
						.max(Comparator.comparingLong(x -> x.used)).orElse(null);
				if (prop)
					item = new LinkedHashMap<>(Map.of("propId", j.getOrDefault("subscribe_for_id", "")));
				else if (ses != null)
					item = criteria(ses, null);
				else {
					item = new LinkedHashMap<>(j);
					item.keySet().removeIf(k -> k.contains("_") || k.equals("active"));
					item.put("action", "AddressSearch");
				}
				item.put("applicationType", j.getOrDefault("applicationType", "FOR_SALE"));
				subscription(item, "true");
				(prop ? u.savedListings : u.savedSearches).put(name, item);
			}
			for (int i = 0; i < NOTIFY.length; i += 2)
				if (!blank(j.get(NOTIFY[i])))
					item.put("n." + NOTIFY[i + 1], j.get(NOTIFY[i]));
			String d = Stream.of("email", "push", "text").filter(k -> "true".equals(j.get(k))).map(k -> k.equals("text") ? "sms" : k).collect(Collectors.joining(","));
			if (j.containsKey("email"))
				item.put("n.delivery", d.isEmpty() ? "none" : d);
			item.put("n.lastUpdate", LocalDateTime.now().withNano(0).toString());
			return "{\"message\":\"Your subscription " + name.replace("\"", "'") + " was saved.\",\"notification_subscription_snowflake\":\""
					+ item.get("n.notificationSubscriptionSnowflake") + "\"}";
		});
	}

	/** The JSON body as flat key -> value (arrays joined by commas); null (and status 401) when the API key is wrong. */
	static Map<String, String> json(Req r) throws IOException {
		r.contentType("application/json; charset=UTF-8");
		if (!text("api-key.txt").trim().equals(r.requestHeader("X-LORRANIX-API-KEY"))) {
			r.status(401);
			return null;
		}
		Map<String, String> m = new LinkedHashMap<>();
		Matcher x = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\[([^\\]]*)\\]|[^,}\\s]+)").matcher(r.body);
		while (x.find())
			m.put(x.group(1), x.group(3) != null ? x.group(3) : x.group(4) != null ? x.group(4).replaceAll("[\"\\s]", "") : x.group(2));
		return m;
	}

	/** The session's last search as saved criteria. */
	static Map<String, String> criteria(Session ses, String applicationType) {
		Map<String, String> c = new LinkedHashMap<>();
		ses.lastSearch.forEach((k, v) -> {
			if (!PAGING.contains(k) && !blank(v))
				c.put(k, v);
		});
		c.put("action", ses.lastAction);
		if (applicationType != null)
			c.putIfAbsent("applicationType", applicationType);
		return c;
	}

	static String area(Map<String, String> m) {
		String a = PLACE.stream().map(m::get).filter(v -> !blank(v)).collect(Collectors.joining(" "));
		return !a.isEmpty() ? a : m.containsKey("ordinates") ? "Drawn area" : m.containsKey("northEastLatitude") ? "Map area"
				: !blank(m.get("latitude")) ? "Near " + m.get("latitude") + ", " + m.get("longitude") : "Current location";
	}

	static String info(Map<String, String> m) {
		String i = m.entrySet().stream().filter(e -> !PLACE.contains(e.getKey()) && !e.getKey().startsWith("n.")
				&& !List.of("action", "applicationType", "latitude", "longitude", "ordinates").contains(e.getKey()) && !e.getKey().contains("Latitude")
				&& !e.getKey().contains("Longitude")).map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining(", "));
		return i.isEmpty() ? "All homes" : i;
	}

	/** Gives a saved item its subscription, with no alert type and no delivery channel ("none" for an empty list). */
	static Map<String, String> subscription(Map<String, String> item, String active) {
		item.putAll(Map.of("n.notificationSubscriptionSnowflake", "" + SNOWFLAKE.incrementAndGet(), "n.active", active, "n.notificationMethod", "none", "n.delivery", "none"));
		return item;
	}

	static Xml notify(Xml x, Map<String, String> m) {
		if (m.containsKey("n.notificationSubscriptionSnowflake")) {
			x.open("notificationSettings");
			m.forEach((k, v) -> {
				if (k.startsWith("n."))
					x.el(k.substring(2), v);
			});
			x.end();
		}
		return x;
	}

	static String address(Map<String, String> l) {
		return l.get("street") + (blank(l.get("unit")) ? "" : " #" + l.get("unit")) + ", " + l.get("city") + ", " + l.get("state") + " " + l.get("zip");
	}

	static void savedProperty(Xml x, Req r, String name, Map<String, String> m, Map<String, String> l) {
		Map<String, String> a = find("agents.txt", "id", l.get("agentId"));
		x.open("savedProperty").els("name", name, "applicationType", m.get("applicationType")).open("image").el("imageUrl", r.img(l.get("photo"))).end()
				.open("property").els("propId", l.get("propId"), "listPrice", l.get("price"), "street", l.get("street") + (blank(l.get("unit")) ? "" : " #" + l.get("unit")),
						"city", l.get("city"), "state", l.get("state"), "zip", l.get("zip"))
				.open("courtesy").els("label", "Listed by", "value", a == null ? "" : a.get("name") + ", " + office(a.get("officeId")).get("name")).end()
				.open("displayAttributes").open("listingid", "label", "MLS #").raw(Xml.esc(l.get("listingNumber"))).end()
				.els("beds", l.get("beds"), "baths", l.get("baths"), "sqft", l.get("sqft"), "listingstatus", l.get("status"), "displayPrice", l.get("displayPrice"))
				.end().end();
		notify(x, m).end();
	}

	// ---- sharing and contact

	static Map<String, String> listing(Req r) {
		Map<String, String> l = Listings.byId(r.param("propId"));
		if (l == null)
			throw new Fail("This listing is no longer available.", "04003");
		return l;
	}

	/** The agent to contact about a listing: the user's own agent, else the listing agent. */
	static Map<String, String> contact(Req r, Map<String, String> l) {
		Map<String, String> a = agent(r);
		return a != null ? a : find("agents.txt", "id", l.get("agentId"));
	}

	static String url(Req r, Map<String, String> l) {
		return r.base() + "rest/ListingPage.action?propId=" + l.get("propId");
	}

	static String email(String to, String cc, String subject, String body, User u, String tracking, String sms) {
		Map<String, String> i = u == null ? Map.of() : u.info;
		return Xml.response().open("email").els("to", to, "cc", cc, "subject", subject, "body", body, "name", i.get("userName"), "phone", i.get("phone"),
				"replyTo", i.get("emailAddress"), "trackingParams", tracking).end().el("message", sms).toString();
	}

	static void sharing(ListingServer s) {
		s.action("GetTextListingBody", r -> {
			Map<String, String> l = listing(r), a = contact(r, l);
			return Xml.message("T".equals(r.param("shareType")) ? l.get("displayPrice") + " " + l.get("beds") + "bd/" + l.get("baths") + "ba " + address(l) + " " + url(r, l)
					: address(l) + ": " + l.get("displayPrice") + ", " + l.get("beds") + " beds, " + l.get("baths") + " baths. " + url(r, l) + " - "
							+ a.get("name") + " " + a.get("mobile"));
		});
		s.action("GetEmailListingBody", r -> {
			Map<String, String> l = listing(r), a = contact(r, l);
			String msg = "Take a look at this home: " + address(l) + " - " + l.get("displayPrice") + ", " + l.get("beds") + " beds, " + l.get("baths")
					+ " baths. Listed with " + a.get("name") + ".";
			if ("O".equals(r.param("shareType"))) {
				if (blank(l.get("openHouse")))
					throw new Fail("This listing has no open house scheduled.", "04007");
				msg = "Open house " + l.get("openHouse") + " at " + address(l) + " (" + l.get("displayPrice") + "). Hosted by " + a.get("name") + ".";
			}
			return Xml.response().open("share").els("message", msg, "url", url(r, l)).toString();
		});
		s.action("GetEmailListingFriend", r -> {
			Map<String, String> l = listing(r), a = contact(r, l);
			return email(null, null, "Take a look at " + address(l), "I found this home and thought of you:\n" + address(l) + "\n" + l.get("displayPrice") + ", "
					+ l.get("beds") + " beds, " + l.get("baths") + " baths, " + l.get("sqft") + " sq ft\n" + l.getOrDefault("description", "") + "\n" + url(r, l)
					+ "\n\n" + a.get("name") + ", " + brand(a).get("name") + " " + a.get("mobile"), null, null, null);
		});
		s.action("GetEmailListingBroker", r -> {
			Map<String, String> l = listing(r), a = contact(r, l);
			String what = address(l) + " (MLS # " + l.get("listingNumber") + ")";
			return email(a.get("email"), office(a.get("officeId")).get("email"), "Inquiry about " + address(l), "I would like more information about "
					+ what + ", listed at " + l.get("displayPrice") + ".", r.user(), "leadType=" + ("true".equals(r.param("form")) ? "FORM" : "EMAIL")
					+ "&agentId=" + a.get("id") + "&propId=" + l.get("propId") + (blank(r.param("etype")) ? "" : "&etype=" + r.param("etype")),
					"Hi " + a.get("name").split(" ")[0] + ", I am interested in " + what + ". Please contact me.");
		});
		s.action("GetEmailBroker", r -> {
			Map<String, String> a = agent(r), b = brand(a);
			String to = a != null ? a.get("email") : b.get("email"), name = a != null ? a.get("name") : b.get("name");
			return email(to, a != null ? office(a.get("officeId")).get("email") : null, "I".equals(r.param("etype")) ? "Request for information" : "Question for " + name,
					"Hello " + name + ", please contact me about buying or selling a home.", r.user(), "leadType=GENERAL&etype=" + r.param("etype", "")
					+ (a != null ? "&agentId=" + a.get("id") : ""), "Hello " + name + ", please contact me about buying or selling a home.");
		});
		s.action("ShareApp", r -> {
			String t = r.param("shareType", ""), app = brand(agent(r)).get("name");
			String msg = "I use the " + app + " app to find homes for sale and rent.";
			if (t.equals("E"))
				return email(null, null, "Try the " + app + " app", msg + " Get it here: " + APP_URL, null, null, null);
			if (!List.of("T", "F", "W").contains(t))
				throw new Fail("Unknown share type " + t + ".", "04008");
			return Xml.response().open("share").els("message", t.equals("W") ? "Finding homes with the " + app + " app" : msg + (t.equals("T") ? " " + APP_URL : ""), "url", APP_URL).toString();
		});
		s.action("TrackLead", r -> {
			if (blank(r.param("email")) && blank(r.param("phone")))
				throw new Fail("Please enter an e-mail address or a phone number.", "04009");
			Map<String, String> lead = new LinkedHashMap<>(r.params);
			lead.put("guid", r.guid());
			r.server.leads.add(lead);
			User u = r.user();
			if (u != null)
				for (String[] k : new String[][] {{"name", "userName"}, {"phone", "phone"}, {"email", "emailAddress"}})
					if (!blank(r.param(k[0])))
						u.info.put(k[1], r.param(k[0]));
			return Xml.message("Successful");
		});
		s.action("ListingPage", r -> {
			Map<String, String> l = listing(r), a = contact(r, l);
			r.contentType("text/html; charset=UTF-8");
			return page(address(l), "<img src=\"" + r.img(l.get("photo")) + "\" width=\"100%\"><p><b>" + l.get("displayPrice") + "</b> " + l.get("beds") + " beds, "
					+ l.get("baths") + " baths, " + l.get("sqft") + " sq ft. MLS # " + l.get("listingNumber") + "</p><p>" + Xml.esc(l.getOrDefault("description", ""))
					+ "</p><p>" + person(a) + "</p>");
		});
	}

	static String person(Map<String, String> a) {
		return Xml.esc(a.get("name")) + "<br><a href=\"tel:" + a.get("mobile") + "\">" + a.get("mobile") + "</a><br><a href=\"mailto:" + a.get("email") + "\">"
				+ a.get("email") + "</a>";
	}

	// ---- offices, agents, lenders and realtors

	/** Offices matching the request's office/place filters, nearest first when latitude/longitude are given, with "distance". */
	static List<Map<String, String>> offices(Req r, String[] tokens) {
		String lat = r.param("latitude", null), lon = r.param("longitude", null);
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : table("offices.txt")) {
			Map<String, String> m = new LinkedHashMap<>(o);
			String full = (o.get("street") + " " + o.get("city") + " " + o.get("state") + " " + o.get("zip")).toLowerCase();
			String country = PlaceActions.countryOf(o.get("state"));
			m.put("country", country.isEmpty() ? "US" : country);
			if (tokens != null && !Arrays.stream(tokens).allMatch(full::contains) || !blank(r.param("officename"))
					&& !o.get("name").toLowerCase().contains(r.param("officename").toLowerCase()))
				continue;
			if (Stream.of("city", "state", "country").anyMatch(k -> !blank(r.param(k)) && !r.param(k).equalsIgnoreCase(m.get(k)))
					|| !blank(r.param("zip")) && !o.get("zip").startsWith(r.param("zip")) || !blank(r.param("street")) && !full.contains(r.param("street").toLowerCase()))
				continue;
			if (lat != null && lon != null)
				m.put("distance", String.format(Locale.US, "%.1f", Listings.miles(Double.parseDouble(lat), Double.parseDouble(lon),
						Double.parseDouble(o.get("latitude")), Double.parseDouble(o.get("longitude")))));
			l.add(m);
		}
		l.sort(Comparator.comparingDouble(m -> Double.parseDouble(m.getOrDefault("distance", "0"))));
		return l;
	}

	/** Agents of the given offices matching fName/lName, each with its office's fields. */
	static List<Map<String, String>> agents(Req r, List<Map<String, String>> offices) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : offices)
			for (Map<String, String> a : table("agents.txt")) {
				String[] n = a.get("name").toLowerCase().split(" ");
				if (a.get("officeId").equals(o.get("id")) && (blank(r.param("fName")) || n[0].startsWith(r.param("fName").toLowerCase()))
						&& (blank(r.param("lName")) || n[n.length - 1].startsWith(r.param("lName").toLowerCase()))) {
					Map<String, String> m = new LinkedHashMap<>(o);
					m.putAll(a);
					l.add(m);
				}
			}
		return l;
	}

	static Xml addressXml(Xml x, Map<String, String> o) {
		return x.open("address").els("street", o.get("street"), "city", o.get("city"), "state", o.get("state"), "zip", o.get("zip"),
				"latitude", o.get("latitude"), "longitude", o.get("longitude"), "displayAddress", o.get("street") + ", " + o.get("city") + " " + o.get("state")).end();
	}

	static void offices(ListingServer s) {
		s.action("OfficeAgentRefine", r -> {
			Xml x = Xml.response().open("officeagentRefines");
			for (String[] t : new String[][] {{"officeSearch", "Office"}, {"agentSearch", "Agent"}}) {
				x.open(t[0], "title", t[1]).open("countryList");
				for (String[] c : Listings.places("country")) {
					x.open("country").els("code", c[1], "name", c[2]).open("cityList");
					table("offices.txt").stream().filter(o -> PlaceActions.countryOf(o.get("state")).equals(c[1]))
							.forEach(o -> x.el("city", o.get("city")));
					x.end().end();
				}
				x.end().open("refineOptionsList").open("refineOptions", "type", "STATE", "name", "state", "label", "State", "input", "SINGLE-SELECT")
						.open("refineOption", "selected", "true").els("value", "", "displayValue", "Any").end();
				for (String[] p : Listings.places("state"))
					if (table("offices.txt").stream().anyMatch(o -> o.get("state").equals(p[2])))
						x.open("refineOption").els("value", p[2], "displayValue", p[3]).end();
				x.end().end().end();
			}
			return x.toString();
		});
		Action search = r -> {
			boolean agents = r.name.equals("AgentSearch");
			String ad = r.param("address", null);
			List<Map<String, String>> os = offices(r, ad == null ? null : ad.toLowerCase().split("[\\s,]+"));
			if (ad != null && os.stream().map(o -> o.get("city") + o.get("state")).distinct().count() > 1) {
				Xml x = Xml.response().open("addresses");
				os.forEach(o -> addressXml(x, o));
				return x.toString();
			}
			List<Map<String, String>> l = agents ? agents(r, os) : os;
			int sort = Integer.parseInt(r.param("sortType", "0")), start = Integer.parseInt(r.param("startindex", "1")), size = Integer.parseInt(r.param("resultsize", "10"));
			if (sort == 1 || sort == 2) {
				l.sort(Comparator.comparing(m -> agents ? m.get("name").replaceAll(".* ", "") : m.get("name")));
				if (sort == 2)
					Collections.reverse(l);
			}
			if (l.isEmpty())
				throw new Fail("No " + (agents ? "agents" : "offices") + " matched your search.", "05001");
			String tag = agents ? "agent" : "office";
			Xml x = Xml.response().open(tag + "s").els("count", "" + Math.max(0, Math.min(size, l.size() - start + 1)), "totalcount", "" + l.size()).open(tag + "list");
			for (Map<String, String> m : l.subList(Math.min(l.size(), start - 1), Math.min(l.size(), start - 1 + size))) {
				String oid = agents ? m.get("officeId") : m.get("id");
				x.open(tag);
				if (agents)
					x.els("agentId", m.get("id"), "agentName", m.get("name"), "agentEmail", m.get("email"), "agentMobilePhone", m.get("mobile"),
							"agentOfficePhone", m.get("officePhone"), "detailView", r.base() + "rest/AgentPage.action?agentId=" + m.get("id"), "officeId", oid,
							"officeName", office(oid).get("name"), "distance", m.get("distance"));
				else
					x.els("officeId", oid, "officeName", m.get("name"), "officeEmail", m.get("email"), "officePhone", m.get("phone"), "distance", m.get("distance"),
							"detailView", r.base() + "rest/OfficePage.action?officeId=" + oid);
				addressXml(x, office(oid)).open("images").el("imageUrl", r.img(agents ? "agent-" + m.get("id") + ".png" : "office.png")).end().end();
			}
			return x.toString();
		};
		s.action("OfficeSearch", search);
		s.action("AgentSearch", search);
		s.action("AgentPage", r -> {
			Map<String, String> a = find("agents.txt", "id", r.param("agentId", "")), o = a == null ? null : office(a.get("officeId"));
			if (a == null)
				throw new Fail("Unknown agent.", "05002");
			r.contentType("text/html; charset=UTF-8");
			return page(a.get("name"), "<img src=\"" + r.img("agent-" + a.get("id") + ".png") + "\" width=\"120\"><p>" + person(a) + "</p><p>"
					+ Xml.esc(o.get("name") + ", " + o.get("street") + ", " + o.get("city") + " " + o.get("state")) + "</p><p><a href=\"" + Xml.esc(r.param("protocol",
					"com.lorranix.android.era") + "://Rebrand?action=RebrandUser.action&textCode=" + a.get("textCode")) + "\">Work with " + Xml.esc(a.get("name")) + "</a></p>");
		});
		s.action("LoginPage", r -> {
			r.contentType("text/html; charset=UTF-8");
			return page("Sign in", "<form action=\"" + Xml.esc(r.param("protocol", "com.lorranix.android.era")) + "://Authenticate\"><input type=\"hidden\" name=\"action\" "
					+ "value=\"AppLogin.action\"><p>User ID <input name=\"userid\"></p><p>Password <input type=\"password\" name=\"password\"></p><input type=\"submit\" value=\"Log in\"></form>");
		});
		s.action("OfficePage", r -> {
			Map<String, String> o = office(r.param("officeId", ""));
			if (o == null)
				throw new Fail("Unknown office.", "05002");
			r.contentType("text/html; charset=UTF-8");
			return page(o.get("name"), "<p>" + Xml.esc(o.get("street") + ", " + o.get("city") + " " + o.get("state") + " " + o.get("zip")) + "<br><a href=\"tel:"
					+ o.get("phone") + "\">" + o.get("phone") + "</a></p>" + table("agents.txt").stream().filter(a -> a.get("officeId").equals(o.get("id")))
							.map(a -> "<p><a href=\"AgentPage.action?agentId=" + a.get("id") + "\">" + Xml.esc(a.get("name")) + "</a></p>").collect(Collectors.joining()));
		});
		s.action("FindLenders", r -> near(r, "lender", table("lenders.txt")));
		s.action("FindRealtors", r -> near(r, "realtor", table("offices.txt").stream().map(o -> {
			Map<String, String> m = new LinkedHashMap<>(o);
			m.put("description", "Real estate office with " + agents(r, List.of(o)).size() + " agents.");
			return m;
		}).collect(Collectors.toList())));
	}

	/** Lenders or realtors in the request's state, those in its city first. */
	static String near(Req r, String tag, List<Map<String, String>> rows) {
		String city = r.param("city", ""), state = r.param("state", "");
		Xml x = Xml.response();
		rows.stream().filter(m -> m.get("state").equalsIgnoreCase(state)).sorted(Comparator.comparing(m -> !m.get("city").equalsIgnoreCase(city)))
				.forEach(m -> x.open(tag).els("name", m.get("name"), "street", m.get("street"), "city", m.get("city"), "state", m.get("state"), "zip", m.get("zip"),
						"description", m.get("description"), "phone", m.get("phone")).end());
		return x.toString();
	}
}
