// Part of the replacement for the app's listing server: refine options, address look-ups and the area
// pages (Wiki, Panoramio, Stats*, Schools), computed from the listings catalogue and its places.
package listingserver;

import static listingserver.Listings.*;

import java.util.*;
import listingserver.Listings.Listing;

final class PlaceActions {
	static final String[] PAGES = {"Wiki", "Panoramio", "StatsPopulation", "StatsIncome", "StatsEthnicity", "StatsSoldHomes", "StatsEducation", "Schools"};

	static void register(ListingServer s) {
		s.action("RefineSettings", PlaceActions::refine);
		s.action("StandardizeAddress", r -> {
			SearchActions.Query q = new SearchActions.Query();
			Map<String, String> seen = new LinkedHashMap<>();
			Xml x = Xml.response().open("addresses");
			if (SearchActions.text(q, Map.of("address", r.param("address", ""))))
				for (Listing l : ALL)
					if (q.where.test(l) && seen.put(l.building(), "") == null && seen.size() <= 10)
						SearchActions.address(x, l);
			return x.toString();
		});
		s.action("CommunityList", r -> {
			String state = r.param("state", ""), city = r.param("city", ""), type = r.param("listType", "1");
			Xml x = Xml.response().open("items");
			for (String[] p : places(type.equals("1") ? "state" : type.equals("0") ? "city" : "hood"))
				if (type.equals("1"))
					x.el("item", p[2] + "," + p[3]);
				else if (type.equals("0") && SearchActions.same(state, p[1]))
					x.el("item", p[2] + ",0," + (places("hood").stream().anyMatch(h -> h[2].equals(p[2])) ? 1 : 0));
				else if (type.equals("2") && SearchActions.same(city, p[2]))
					x.el("item", p[3]);
			return x.toString();
		});
		s.action("ReverseGeocode", r -> {
			double[] p = SearchActions.point(r.params, "latitude", "longitude");
			if (p == null)
				throw new ListingServer.Fail("No address was found for this location.", "01005");
			Xml x = Xml.response();
			SearchActions.address(x, ALL.stream().min(Comparator.comparingDouble(l -> miles(p[0], p[1], l.lat, l.lon))).get());
			return x.toString();
		});
		s.action("LocationSearch", r -> {
			String[] c = city(r.params);
			if (c == null)
				throw new ListingServer.Fail("No area information is available for this place.", "01005");
			return Xml.response().open("webView").el("URL", r.base() + "rest/Wiki.jsp?city=" + c[2].replace(" ", "%20") + "&state=" + c[1]).toString();
		});
		for (String p : PAGES)
			s.action(p + ".jsp", r -> page(r, p));
	}

	/** The city row (city|state|name|...) the parameters name: zip, else city, else nearest to latitude/longitude. */
	static String[] city(Map<String, String> p) {
		String city = p.getOrDefault("city", ""), state = p.getOrDefault("state", ""), zip = p.getOrDefault("zip", "");
		double[] pt = SearchActions.point(p, "latitude", "longitude");
		if (pt == null)
			pt = SearchActions.point(p, "lat", "lon");
		for (Listing l : ALL)
			if (!zip.isBlank() && SearchActions.same(zip, l.zip)) {
				city = l.city;
				state = l.state;
			}
		for (String[] c : places("city"))
			if (c[2].equalsIgnoreCase(city.trim()) && (state.isBlank() || SearchActions.same(state, c[1])
					|| SearchActions.same(state, SearchActions.name("state", c[1]))))
				return c;
		double[] q = pt;
		return q == null ? null : places("city").stream().min(Comparator.comparingDouble(c -> miles(q[0], q[1], Double.parseDouble(c[3]), Double.parseDouble(c[4])))).get();
	}

	/** RefineSettings.action: the options for the place asked, and the country list when countryList=INTERNATIONAL. */
	static String refine(Req r) {
		Map<String, String> p = r.params;
		String type = p.getOrDefault("applicationType", ""), country = p.getOrDefault("country", "US");
		type = type.isEmpty() ? "FOR_SALE" : type;
		String[] near = p.containsKey("city") || p.containsKey("zip") || p.containsKey("latitude") ? city(p) : null;
		String state = p.getOrDefault("state", p.getOrDefault("province", near != null ? near[1] : "")), city = p.getOrDefault("city", near != null ? near[2] : "");
		Xml x = Xml.response().open("refineSettings", "title", "Refine Search", "international", "" + !country.equalsIgnoreCase("US"));
		List<String[]> o = new ArrayList<>();
		for (String[] c : places("country"))
			o.add(new String[] {c[1], c[2]});
		options(x, "COUNTRY", "country", "Country", country, o);
		o.clear();
		boolean us = country.equalsIgnoreCase("US");
		if (us)
			o.add(new String[] {"", "Select"});
		String code = "";
		for (String[] c : places("state"))
			if (c[1].equalsIgnoreCase(country)) {
				o.add(new String[] {c[2], c[3]});
				code = SearchActions.same(state, c[2]) || SearchActions.same(state, c[3]) ? c[2] : code;
			}
		options(x, "STATE", us ? "state" : "province", us ? "State" : "Province", code, o);
		o.clear();
		if (us)
			o.add(new String[] {"", "Select"});
		for (String[] c : places("city"))
			if (code.isEmpty() ? !us && country.equalsIgnoreCase(countryOf(c[1])) : c[1].equals(code))
				o.add(new String[] {c[2], c[2]});
		options(x, "CITY", "city", "City", city, o);
		for (String[] f : REFINE)
			if (f[4].equals("*") || List.of(f[4].split(",")).contains(type)) {
				o.clear();
				for (String kv : f[6].split(","))
					o.add(kv.split(":", 2));
				x.open("refineOptions", "type", f[0], "label", f[2], "name", f[1], "input", f[3]);
				String sel = f[0].equals("DATA_TYPE") ? type : p.getOrDefault(f[1], f[5]);
				for (String[] v : o)
					x.open("refineOption", "selected", v[0].equalsIgnoreCase(sel) ? "true" : null).el("value", v[0]).el("displayValue", v[1]).end();
				x.end();
			}
		if ("INTERNATIONAL".equalsIgnoreCase(p.get("countryList"))) {
			x.open("countryList", "name", "country", "label", "Country");
			for (String[] c : places("country")) {
				x.open("country").els("name", c[2], "code", c[1]).open("provinceStateList", "name", c[3], "label", c[4]);
				for (String[] st : places("state"))
					if (st[1].equals(c[1])) {
						x.open("provinceState").els("name", st[3], "code", st[2]).open("cityList");
						for (String[] ci : places("city"))
							if (ci[1].equals(st[2]))
								x.el("city", ci[2]);
						x.end().end();
					}
				x.end().open("cityList");
				for (String[] ci : places("city"))
					if (c[1].equalsIgnoreCase(countryOf(ci[1])))
						x.el("city", ci[2]);
				x.end().end();
			}
			x.end();
		}
		return x.toString();
	}

	static String countryOf(String state) {
		return places("state").stream().filter(s -> s[2].equals(state)).map(s -> s[1]).findFirst().orElse("");
	}

	static void options(Xml x, String type, String name, String label, String sel, List<String[]> o) {
		x.open("refineOptions", "type", type, "label", label, "name", name, "input", "SINGLE-SELECT");
		for (String[] v : o)
			x.open("refineOption", "selected", !v[0].isEmpty() && v[0].equalsIgnoreCase(sel) ? "true" : null).el("value", v[0])
					.el("displayValue", v[1]).end();
		x.end();
	}

	/** An area page in plain HTML for the city the parameters name. */
	static String page(Req r, String kind) {
		r.contentType("text/html; charset=UTF-8");
		String[] c = city(r.params);
		if (c == null)
			return CoreActions.page("Area", "<p>No information is available for this place.</p>");
		List<Listing> here = new ArrayList<>();
		for (Listing l : ALL)
			if (l.city.equals(c[2]) && l.state.equals(c[1]))
				here.add(l);
		StringBuilder b = new StringBuilder();
		switch (kind) {
			case "Wiki" -> {
				b.append("<p>").append(Xml.esc(c[11])).append("</p><p>Neighborhoods:</p><ul>");
				for (String[] h : places("hood"))
					if (h[2].equals(c[2]))
						b.append("<li>").append(Xml.esc(h[3])).append("</li>");
				b.append("</ul><p>").append(here.stream().filter(l -> l.kind.equals("S")).count()).append(" homes for sale, ")
						.append(here.stream().filter(l -> l.kind.equals("R")).count()).append(" for rent.</p>");
			}
			case "Panoramio" -> {
				for (Listing l : here)
					b.append("<p><img src=\"").append(Xml.esc(SearchActions.photo(r, l, 0))).append("\" width=\"160\"><br>")
							.append(Xml.esc(l.street + ", " + l.hood)).append("</p>");
			}
			case "StatsPopulation" -> row(row(row(b.append("<table>"), "Population", String.format(Locale.US, "%,d", num(c[5]))), "Households",
					String.format(Locale.US, "%,d", num(c[6]))), "Median age", c[7]).append("</table>");
			case "StatsIncome" -> row(row(b.append("<table>"), "Median household income", money(num(c[8]))), "Median list price for sale",
					money(median(here, "S"))).append("</table>");
			case "StatsEthnicity", "StatsEducation" -> {
				b.append("<table>");
				for (String e : c[kind.equals("StatsEthnicity") ? 9 : 10].split(","))
					row(b, e.substring(0, e.lastIndexOf(' ')), e.substring(e.lastIndexOf(' ') + 1) + "%");
				b.append("</table>");
			}
			case "StatsSoldHomes" -> {
				b.append("<table>");
				for (Listing l : here)
					if (l.kind.equals("D"))
						row(b, l.street + " (" + l.date(l.days) + ")", money(l.price));
				b.append("</table><p>Median sale price: ").append(money(median(here, "D"))).append("</p>");
			}
			default -> {
				String level = r.param("level", "Elementary");
				b.append("<h3>").append(Xml.esc(level)).append(" schools</h3><table>");
				for (String[] s : places("school"))
					if (s[2].equals(c[2]) && s[3].equalsIgnoreCase(level))
						row(b, s[4] + " (grades " + s[6] + ")", "Rating " + s[5] + "/10");
				b.append("</table>");
			}
		}
		return CoreActions.page(c[2] + ", " + c[1], b.toString());
	}

	static StringBuilder row(StringBuilder b, String k, String v) {
		return b.append("<tr><td>").append(Xml.esc(k)).append("</td><td>").append(Xml.esc(v)).append("</td></tr>");
	}

	static int median(List<Listing> l, String kind) {
		int[] p = l.stream().filter(x -> x.kind.equals(kind)).mapToInt(x -> x.price).sorted().toArray();
		return p.length == 0 ? 0 : p[p.length / 2];
	}
}
