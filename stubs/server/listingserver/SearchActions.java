// Part of the replacement for the app's listing server: the property searches, their result documents,
// listing details, units of a location and comparables, computed from the listings catalogue.
package listingserver;

import static listingserver.Listings.*;

import java.time.LocalDate;
import java.util.*;
import java.util.function.*;
import listingserver.Listings.Listing;

final class SearchActions {
	static final List<String> SEARCHES = List.of("GpsSearch", "ImmediateSearch", "MainMenuSearch", "AddressSearch", "ZipSearch",
			"CommunitySearch", "ListingNumberSearch", "MapSearch", "MapPointSearch", "MapDrawSearch");
	static final Set<String> NOISE = Set.of("page", "resultsPerPage", "returnAll", "sortType", "schemaVersion", "deviceLat", "deviceLon", "action");
	static final Set<String> REFINE = Set.of("minPrice", "maxPrice", "beds", "baths", "minSqft", "lotSize", "propertyType", "openHouses",
			"priceChanges", "newListings", "featured");
	static final Set<String> APP_TYPES = Set.of("FOR_SALE", "FOR_RENT", "RECENTLY_SOLD", "SHOWCASE");
	static final String[][] SORTS = {{"DISTANCE", "Distance"}, {"PRICE_ASC", "Price (low-high)"}, {"PRICE_DESC", "Price (high-low)"},
			{"NEWEST", "Newest"}, {"BEDS_DESC", "Beds (most)"}, {"SQFT_DESC", "Size (largest)"}};
	static final Map<String, String> ABBREV = Map.ofEntries(Map.entry("street", "st"), Map.entry("avenue", "ave"), Map.entry("av", "ave"),
			Map.entry("boulevard", "blvd"), Map.entry("drive", "dr"), Map.entry("lane", "ln"), Map.entry("road", "rd"), Map.entry("west", "w"),
			Map.entry("east", "e"), Map.entry("north", "n"), Map.entry("south", "s"), Map.entry("place", "pl"), Map.entry("court", "ct"));
	static final Set<String> STOP = Set.of("homes", "home", "houses", "in", "near", "for", "sale", "rent", "usa", "us");
	static final String DISCLAIMER = "Listing information is deemed reliable but not guaranteed.";

	static void register(ListingServer s) {
		for (String a : SEARCHES)
			s.action(a, r -> search(r, a));
		s.action("RepeatSearchAsBrokerShowcase", SearchActions::showcase);
		s.action("PropertySearch", r -> {
			Xml x = Xml.response();
			property(x, r, listing(r.param("propId")), point(r.params, "deviceLat", "deviceLon"));
			return x.raw(CoreActions.brandingInfo(r)).toString();
		});
		s.action("Location", SearchActions::units);
		s.action("GetCompsForProperty", r -> {
			Listing l = listing(r.param("propId"));
			Xml x = Xml.response().el("totalPages", 1);
			for (Listing c : comps(l))
				property(x, r, c, new double[] {l.lat, l.lon});
			return x.raw(CoreActions.brandingInfo(r)).toString();
		});
		PlaceActions.register(s);
	}

	/** The place part of a search: which listings, the point distances are measured from, a description, ambiguous addresses. */
	static final class Query {
		Predicate<Listing> where = l -> false;
		double[] centre;
		String place = "";
		List<Listing> ambiguous;
	}

	static String search(Req r, String kind) {
		Session s = r.requireSession();
		if ("RECENTLY_SOLD".equalsIgnoreCase(r.param("applicationType", "")) && !s.secure)
			throw new ListingServer.Fail("Please sign in to see recently sold homes.", "03002");
		Map<String, String> p = r.params;
		Query q = place(kind, p);
		Predicate<Listing> f = kind.equals("ListingNumberSearch") ? q.where : q.where.and(refine(p));
		double[] from = q.centre != null ? q.centre : point(p, "deviceLat", "deviceLon");
		Map<String, List<Listing>> groups = new LinkedHashMap<>();
		for (Listing l : ALL)
			if (q.ambiguous == null && f.test(l))
				groups.computeIfAbsent(l.building(), k -> new ArrayList<>()).add(l);
		List<List<Listing>> locs = new ArrayList<>(groups.values());
		String asked = p.getOrDefault("sortType", ""), sort = Arrays.stream(SORTS).anyMatch(o -> o[0].equals(asked))
				&& (from != null || !asked.equals("DISTANCE")) ? asked : q.centre != null ? "DISTANCE" : "PRICE_ASC";
		locs.forEach(g -> g.sort(Comparator.comparingInt(l -> l.price)));
		locs.sort(order(sort, from).thenComparing(g -> g.get(0).id));
		Map<String, String> crit = new LinkedHashMap<>();
		p.forEach((k, v) -> {
			if (!NOISE.contains(k) && !v.isEmpty())
				crit.put(k, v);
		});
		s.lastAction = kind;
		s.lastSearch = crit;
		s.lastLocations = new ArrayList<>(locs);
		int count = locs.size(), homes = locs.stream().mapToInt(List::size).sum(), page = Math.max(0, intParam(p, "page", 0));
		boolean all = "true".equalsIgnoreCase(p.get("returnAll"));
		int size = all ? Math.max(count, 10) : Math.max(1, intParam(p, "resultsPerPage", 10));
		String type = kind.equals("ListingNumberSearch") ? "" : p.getOrDefault("applicationType", "");
		Xml x = Xml.response().open("locations").open("disclaimer", "logoInSearchResult", "false").el("text", DISCLAIMER).end()
				.el("count", count).el("totalCount", homes).el("totalPages", (count + size - 1) / size).el("pageSize", size)
				.el("summary", homes + (homes == 1 ? " home" : " homes") + (type.equals("FOR_RENT") ? " for rent" : type.equals("RECENTLY_SOLD")
						? " recently sold" : type.equals("SHOWCASE") ? " in the showcase" : type.equals("FOR_SALE") ? " for sale" : "") + q.place)
				.open("sortOptions");
		for (String[] o : SORTS)
			if (from != null || !o[0].equals("DISTANCE"))
				x.open("sortOption", "isCurrentSort", "" + o[0].equals(sort)).el("label", o[1]).el("value", o[0]).end();
		x.end().open("searchParameters");
		crit.forEach((k, v) -> x.open("parameter", "key", k).raw(Xml.esc(v)).end());
		x.end();
		for (List<Listing> g : locs.subList(Math.min(count, page * size), Math.min(count, page * size + size)))
			location(x, r, g, from);
		x.end();
		if (q.ambiguous != null) {
			x.open("addresses");
			q.ambiguous.forEach(l -> address(x, l));
			x.end();
		}
		return x.raw(CoreActions.brandingInfo(r)).toString();
	}

	/** The session's last search again, limited to the broker's showcase listings. */
	static String showcase(Req r) {
		Session s = r.requireSession();
		Map<String, String> p = new LinkedHashMap<>(s.lastSearch != null ? s.lastSearch : Map.of());
		r.params.forEach((k, v) -> {
			if (!v.isEmpty())
				p.put(k, v);
		});
		p.keySet().removeAll(REFINE);
		p.put("applicationType", "SHOWCASE");
		r.params.clear();
		r.params.putAll(p);
		return search(r, SEARCHES.contains(s.lastAction) ? s.lastAction : "AddressSearch");
	}

	static Query place(String kind, Map<String, String> p) {
		Query q = new Query();
		double[] pt = point(p, "latitude", "longitude");
		if (kind.equals("ListingNumberSearch")) {
			String n = p.getOrDefault("listingNumber", "").trim();
			Listing l = n.isEmpty() ? null : get(n);
			if (l == null)
				throw new ListingServer.Fail("No listing was found with the listing number " + n + ".", "01002");
			q.where = x -> x == l;
			q.place = " with listing number " + l.mls;
		} else if (kind.equals("MapSearch")) {
			double n = dbl(p, "northEastLatitude"), e = dbl(p, "northEastLongitude"), s = dbl(p, "southWestLatitude"), w = dbl(p, "southWestLongitude");
			q.where = l -> l.lat <= n && l.lat >= s && (w <= e ? l.lon >= w && l.lon <= e : l.lon >= w || l.lon <= e);
			q.centre = Double.isNaN(n + e + s + w) ? null : new double[] {(n + s) / 2, (e + w) / 2};
			q.place = " in the map area";
		} else if (kind.equals("MapDrawSearch")) {
			double[] poly = Arrays.stream(p.getOrDefault("ordinates", "").split(",")).filter(v -> v.trim().matches("-?[\\d.]+"))
					.mapToDouble(v -> Double.parseDouble(v.trim())).toArray();
			if (poly.length >= 6 && poly.length % 2 == 0) {
				q.where = l -> inside(l.lat, l.lon, poly);
				q.centre = new double[] {0, 0};
				for (int i = 0; i < poly.length; i++)
					q.centre[i % 2] += poly[i] * 2 / poly.length;
			}
			q.place = " in the drawn area";
			// point searches; the text searches (and ImmediateSearch without a point) take text(), ImmediateSearch falls back to the device
		} else if (kind.matches("GpsSearch|MainMenuSearch|MapPointSearch") || pt != null && kind.equals("ImmediateSearch") || !text(q, p)
				&& kind.equals("ImmediateSearch")) {
			double[] c = pt != null ? pt : point(p, "deviceLat", "deviceLon");
			double d = dbl(p, "distance");
			double radius = d > 0 && d < 99999999 ? d : 10;
			q.where = c != null ? l -> miles(c[0], c[1], l.lat, l.lon) <= radius : l -> kind.equals("ImmediateSearch");
			q.centre = c;
			q.place = kind.equals("MapPointSearch") ? " near the chosen point" : " near your location";
		}
		return q;
	}

	/** Address, zip, city, state, neighborhood and country criteria, from fields or from the free-text address. */
	static boolean text(Query q, Map<String, String> p) {
		Map<String, String> c = new LinkedHashMap<>();
		for (String k : new String[] {"number", "street", "neighborhood", "city", "state", "province", "zip", "country"}) {
			String v = p.get(k);
			if (v != null && !v.isBlank() && !v.trim().equals("0"))
				c.put(k.equals("province") ? "state" : k, v.trim());
		}
		String a = p.getOrDefault("address", p.get("fullAddress"));
		if (a != null && !a.isBlank())
			parse(a, c);
		if (c.isEmpty())
			return false;
		List<String> words = new ArrayList<>(List.of(norm(c.getOrDefault("street", "")).split(" ")));
		words.remove("");
		String num = c.get("number");
		if (!words.isEmpty() && words.get(0).matches("\\d+") && (num == null || num.equals(words.get(0))))
			num = words.remove(0);
		String number = num;
		boolean street = number != null || !words.isEmpty();
		q.where = l -> same(c.get("zip"), l.zip) && (same(c.get("state"), l.state) || same(c.get("state"), name("state", l.state)))
				&& same(c.get("city"), l.city) && same(c.get("neighborhood"), l.hood)
				&& (same(c.get("country"), l.country) || same(c.get("country"), name("country", l.country)))
				&& (number == null || number.equals(l.number())) && List.of(norm(l.street).split(" ")).containsAll(words);
		Map<String, Listing> found = new LinkedHashMap<>();
		for (Listing l : ALL)
			if (street && q.where.test(l))
				found.putIfAbsent(l.building(), l);
		if (found.values().stream().map(l -> l.city + l.state).distinct().count() > 1)
			q.ambiguous = new ArrayList<>(found.values());
		else if (number != null && found.size() == 1) {
			Listing l = found.values().iterator().next();
			double d = dbl(p, "distance");
			q.centre = new double[] {l.lat, l.lon};
			if (d > 0)
				q.where = o -> miles(l.lat, l.lon, o.lat, o.lon) <= d;
		}
		c.put("street", ((number != null ? number + " " : "") + c.getOrDefault("street", "").replaceFirst("^\\d+\\s*", "")).trim());
		StringJoiner j = new StringJoiner(", ", " in ", "");
		for (String k : new String[] {"street", "neighborhood", "city", "state", "zip", "country"})
			if (!c.getOrDefault(k, "").isEmpty())
				j.add(c.get(k));
		q.place = j.toString();
		return true;
	}

	/** Fills c with what the free text names: zip, city, neighborhood, state, country; the rest is the street. */
	static void parse(String text, Map<String, String> c) {
		String s = " " + norm(text) + " ";
		for (Listing l : ALL)
			s = take(s, l.zip, "zip", l.zip, c);
		for (String[] r : places("city"))
			s = take(s, r[2], "city", r[2], c);
		for (String[] r : places("hood"))
			s = take(s, r[3], "neighborhood", r[3], c);
		for (String[] r : places("state"))
			s = take(s, r[3], "state", r[2], c);
		for (String[] r : places("country"))
			s = take(s, r[2], "country", r[1], c);
		List<String> t = new ArrayList<>(List.of(s.trim().split(" ")));
		t.remove("");
		if (t.size() > 1 && t.get(t.size() - 1).matches("\\d{5}") && !c.containsKey("zip"))
			c.put("zip", t.remove(t.size() - 1));
		if (!t.isEmpty() && !c.containsKey("state"))
			for (String[] r : places("state"))
				if (r[2].equalsIgnoreCase(t.get(t.size() - 1))) {
					c.put("state", r[2]);
					t.remove(t.size() - 1);
					break;
				}
		t.removeAll(STOP);
		t.replaceAll(w -> w.substring(0, 1).toUpperCase() + w.substring(1));
		if (!t.isEmpty())
			c.putIfAbsent("street", String.join(" ", t));
	}

	static String take(String s, String name, String key, String value, Map<String, String> c) {
		String n = " " + norm(name) + " ";
		if (c.containsKey(key) || !s.contains(n))
			return s;
		c.put(key, value);
		return s.replace(n, " ");
	}

	static String norm(String s) {
		StringBuilder b = new StringBuilder();
		for (String w : s.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim().split(" "))
			b.append(b.length() > 0 ? " " : "").append(ABBREV.getOrDefault(w, w));
		return b.toString();
	}

	static boolean same(String want, String have) {
		return want == null || want.replace(" ", "").equalsIgnoreCase(have.replace(" ", ""));
	}

	/** The name of a state or country code (listings-places.txt). */
	static String name(String kind, String code) {
		int c = kind.equals("state") ? 2 : 1;
		for (String[] r : places(kind))
			if (r[c].equalsIgnoreCase(code))
				return r[c + 1];
		return code;
	}

	/** The refine filters: applicationType, price, beds, baths, size, lot, property type, open houses, price changes, new listings, featured. */
	static Predicate<Listing> refine(Map<String, String> p) {
		String t = p.getOrDefault("applicationType", "").toUpperCase(), pt = p.getOrDefault("propertyType", "").toUpperCase();
		double min = dbl(p, "minPrice"), max = dbl(p, "maxPrice"), beds = dbl(p, "beds"), baths = dbl(p, "baths"), size = dbl(p, "minSqft"),
				lot = dbl(p, "lotSize");
		return l -> (!APP_TYPES.contains(t) || t.equals(l.appType()) || t.equals("SHOWCASE") && l.featured && !l.kind.equals("D"))
				&& !(l.price < min || l.price > max || l.beds < beds || l.full + l.half / 2.0 < baths || l.sqft < size || l.acres < lot)
				&& (pt.isEmpty() || pt.contains("ALL") || pt.contains("ANY") || List.of(pt.split(",")).contains(l.type))
				&& (!"A".equalsIgnoreCase(p.get("openHouses")) || !l.open.isEmpty())
				&& (!"D".equalsIgnoreCase(p.get("priceChanges")) || !l.prev.isEmpty())
				&& (!"true".equalsIgnoreCase(p.get("newListings")) || isNew(l)) && (!"true".equalsIgnoreCase(p.get("featured")) || l.featured);
	}

	static boolean isNew(Listing l) {
		return l.days <= 14 && !l.kind.equals("D");
	}

	static Comparator<List<Listing>> order(String sort, double[] from) {
		ToDoubleFunction<Listing> key = switch (sort) {
			case "DISTANCE" -> l -> miles(from[0], from[1], l.lat, l.lon);
			case "PRICE_DESC" -> l -> -l.price;
			case "NEWEST" -> l -> l.days;
			case "BEDS_DESC" -> l -> -l.beds;
			case "SQFT_DESC" -> l -> -l.sqft;
			default -> l -> l.price;
		};
		return Comparator.comparingDouble(g -> g.stream().mapToDouble(key).min().getAsDouble());
	}

	/** Number parameter, NaN when absent, not numeric, 0 or 99999999 (the app's "not set" values). */
	static double dbl(Map<String, String> p, String k) {
		try {
			double d = Double.parseDouble(p.getOrDefault(k, "").trim());
			return d == 0 || d >= 99999999 ? Double.NaN : d;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static int intParam(Map<String, String> p, String k, int def) {
		double d = dbl(p, k);
		return Double.isNaN(d) ? def : (int) d;
	}

	static double[] point(Map<String, String> p, String lat, String lon) {
		double a = dbl(p, lat), o = dbl(p, lon);
		return Double.isNaN(a + o) ? null : new double[] {a, o};
	}

	static Listing listing(String id) {
		Listing l = id == null ? null : get(id.trim());
		if (l == null)
			throw new ListingServer.Fail("This listing is no longer available.", "01002");
		return l;
	}

	/** The sold listings within 10 miles, nearest first. */
	static List<Listing> comps(Listing l) {
		List<Listing> c = new ArrayList<>();
		for (Listing o : ALL)
			if (o != l && o.kind.equals("D") && miles(l.lat, l.lon, o.lat, o.lon) <= 10)
				c.add(o);
		c.sort(Comparator.comparingDouble(o -> miles(l.lat, l.lon, o.lat, o.lon)));
		return c.subList(0, Math.min(10, c.size()));
	}

	static String photo(Req r, Listing l, int i) {
		return r.img(l.photo(i)) + "&p=" + l.id + "-" + i;
	}

	static void location(Xml x, Req r, List<Listing> g, double[] from) {
		Listing f = g.get(0), hi = g.get(g.size() - 1);
		x.open("location").el("propertyCount", g.size()).open("address").els("street", f.street, "city", f.city, "state", f.state, "zip", f.zip)
				.el("latitude", f.lat).el("longitude", f.lon);
		if (from != null)
			x.el("distance", String.format(Locale.US, "%.1f", miles(from[0], from[1], f.lat, f.lon)));
		if (g.size() == 1)
			x.el("propId", f.id);
		x.end().el("price", g.size() == 1 ? f.displayPrice() : money(f.price) + " - " + money(hi.price)).el("description", f.desc);
		courtesy(x, f);
		if (f.photos > 0)
			x.open("image").el("imageUrl", photo(r, f, 0)).end();
		x.open("mapIcon").el("image", r.img("pin.png")).end();
		attributes(x, g);
		if (g.size() == 1)
			indicators(x, f);
		x.end();
	}

	static void courtesy(Xml x, Listing l) {
		Map<String, String> a = CoreActions.find("agents.txt", "id", l.agent);
		x.open("courtesy").els("label", "Listed by", "value", a.get("name") + ", " + CoreActions.office(a.get("officeId")).get("name"), "requiredForPhoto", "false").end();
	}

	static String range(List<Listing> g, ToIntFunction<Listing> f, IntFunction<String> fmt) {
		IntSummaryStatistics s = g.stream().mapToInt(f).summaryStatistics();
		return s.getMin() == s.getMax() ? fmt.apply(s.getMin()) : fmt.apply(s.getMin()) + "-" + fmt.apply(s.getMax());
	}

	static void attributes(Xml x, List<Listing> g) {
		Listing f = g.get(0), hi = g.get(g.size() - 1);
		boolean one = g.size() == 1;
		x.open("displayAttributes");
		if (one)
			x.open("listingid", "label", "MLS #").raw(Xml.esc(f.mls)).end();
		x.els("beds", range(g, l -> l.beds, String::valueOf), "baths", one ? f.baths() : range(g, l -> l.full, String::valueOf),
				"fullbaths", range(g, l -> l.full, String::valueOf), "halfbaths", range(g, l -> l.half, String::valueOf),
				"sqft", range(g, l -> l.sqft, v -> String.format(Locale.US, "%,d", v)), "acres", one && f.acres > 0 ? "" + f.acres : null,
				"listingstatus", one ? f.status() : g.size() + " units", "displayPrice", one ? f.displayPrice() : money(f.price) + " - " + money(hi.price),
				"displayPriceShort", one ? shortMoney(f.price) : shortMoney(f.price) + "+").end();
	}

	static void indicators(Xml x, Listing l) {
		if (!isNew(l) && l.prev.isEmpty() && l.open.isEmpty())
			return;
		x.open("indicators");
		if (isNew(l))
			x.open("indicator", "type", "NL").el("message", "New Listing").end();
		if (!l.prev.isEmpty()) {
			int prev = num(l.prev);
			x.open("indicator", "type", "PR").el("message", "Price Reduced").open("priceChange").els("changeDate", l.date(l.days / 2),
					"changeDirection", prev > l.price ? "D" : "U", "previousPrice", l.prev, "currentPrice", "" + l.price,
					"percentChange", String.format(Locale.US, "%.1f", 100.0 * (l.price - prev) / prev)).end().end();
		}
		if (!l.open.isEmpty()) {
			x.open("indicator", "type", "OH").el("message", "Open House").open("openHouses");
			for (String o : l.open.split(";")) {
				String[] a = o.trim().split(" "), t = a[1].split("-");
				LocalDate d = LocalDate.now().plusDays(num(a[0]));
				x.open("openHouse").els("startTime", d + " " + t[0], "endTime", d + " " + t[1], "remarks", a.length > 2 ? "Broker open house"
						: "Open to the public", "type", a.length > 2 ? "B" : "P", "display", d.getDayOfWeek().toString().substring(0, 1)
						+ d.getDayOfWeek().toString().substring(1, 3).toLowerCase() + " " + hour(t[0]) + "-" + hour(t[1])).end();
			}
			x.end().end();
		}
		x.end();
	}

	static String hour(String hhmm) {
		int h = Integer.parseInt(hhmm.substring(0, 2)) % 12;
		return (h == 0 ? 12 : h) + (hhmm.endsWith(":00") ? "" : hhmm.substring(2));
	}

	static void address(Xml x, Listing l) {
		x.open("address").els("street", l.street, "city", l.city, "state", l.state, "zip", l.zip).el("latitude", l.lat).el("longitude", l.lon).end();
	}

	/** The full listing record of PropertySearch, Location and GetCompsForProperty. */
	static void property(Xml x, Req r, Listing l, double[] from) {
		x.open("property").els("propId", l.id, "street", l.street, "unit", l.unit, "city", l.city, "state", l.state, "zip", l.zip)
				.el("latitude", l.lat).el("longitude", l.lon).els("beds", "" + l.beds, "fullBaths", "" + l.full, "halfBaths", "" + l.half,
						"listPrice", "" + l.price, "phoneNumber", CoreActions.find("agents.txt", "id", l.agent).get("mobile"));
		courtesy(x, l);
		attributes(x, List.of(l));
		indicators(x, l);
		List<String> info = new ArrayList<>(List.of("Status", l.status(), "Type", Listings.TYPES.getOrDefault(l.type, l.type), "Listing Number",
				l.mls, "Year Built", "" + l.year, "Square Feet", String.format(Locale.US, "%,d", l.sqft), "Neighborhood", l.hood,
				l.kind.equals("D") ? "Sale Date" : "Listed", l.date(l.days)));
		if (l.acres > 0)
			info.addAll(List.of("Lot Size", l.acres + " acres"));
		if (from != null)
			info.addAll(List.of("Distance", String.format(Locale.US, "%.1f mi", miles(from[0], from[1], l.lat, l.lon))));
		x.open("propertyInfo", "display", "Property Information");
		for (int i = 0; i < info.size(); i += 2)
			x.open("item").els("label", info.get(i), "value", info.get(i + 1)).end();
		x.end().open("comparableProperties", "display", "Similar Sold Homes").raw("" + !comps(l).isEmpty()).end()
				.open("propertyDetail").open("description", "display", "Property Description").raw(Xml.esc(l.desc)).end().open("images");
		for (int i = 0; i < l.photos; i++)
			x.el("imageUrl", photo(r, l, i));
		x.end().open("disclaimer", "logoInSearchResult", "false").el("text", DISCLAIMER).end().open("featureCategory").el("name", "Features")
				.open("subCategory").els("name", "Interior", "item", l.beds + " bedrooms", "item", l.baths() + " bathrooms", "item",
						String.format(Locale.US, "%,d sq ft", l.sqft)).end()
				.open("subCategory").els("name", "Building", "item", Listings.TYPES.getOrDefault(l.type, l.type), "item", "Built in " + l.year).end()
				.end().end().end();
	}

	/** Location.action: the units of a location of the session's last search, 10 a page. */
	static String units(Req r) {
		Session s = r.requireSession();
		int i = intParam(r.params, "locationIndex", 0), page = Math.max(0, intParam(r.params, "page", 0));
		if (i < 0 || i >= s.lastLocations.size())
			throw new ListingServer.Fail("This location is no longer in your search results.", "01004");
		List<Listing> g = s.lastLocations.get(i);
		Xml x = Xml.response();
		for (Listing l : g.subList(Math.min(g.size(), page * 10), Math.min(g.size(), page * 10 + 10)))
			property(x, r, l, null);
		return x.raw(CoreActions.brandingInfo(r)).toString();
	}
}
