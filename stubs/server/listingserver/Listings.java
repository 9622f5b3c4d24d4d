// Part of the replacement for the app's listing server: the listings catalogue (data/listings*.txt) and its lookups.
package listingserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Listings {
	static final List<Listing> ALL = new ArrayList<>();
	static final List<String[]> PLACES = rows("listings-places.txt"), REFINE = rows("listings-refine.txt");
	static final Map<String, String> TYPES = Map.of("SFR", "Single Family", "CONDO", "Condo", "TOWN", "Townhouse");

	static {
		for (String[] f : rows("listings.txt"))
			ALL.add(new Listing(f));
	}

	static final class Listing {
		final String id, mls, kind, street, unit, city, state, zip, country, hood, type, prev, open, agent, desc;
		final double lat, lon, acres;
		final int price, beds, full, half, sqft, year, days, photos;
		final boolean featured;

		Listing(String[] f) {
			id = f[0]; mls = f[1]; kind = f[2]; street = f[3]; unit = f[4]; city = f[5]; state = f[6]; zip = f[7];
			country = f[8]; hood = f[9]; lat = Double.parseDouble(f[10]); lon = Double.parseDouble(f[11]);
			price = num(f[12]); beds = num(f[13]); full = num(f[14]); half = num(f[15]); sqft = num(f[16]);
			acres = f[17].isEmpty() ? 0 : Double.parseDouble(f[17]); year = num(f[18]); type = f[19]; days = num(f[20]);
			prev = f[21]; open = f[22]; photos = num(f[23]); featured = "Y".equals(f[24]); agent = f[25]; desc = f[26];
		}

		String appType() {
			return kind.equals("R") ? "FOR_RENT" : kind.equals("D") ? "RECENTLY_SOLD" : "FOR_SALE";
		}

		String status() {
			return kind.equals("R") ? "For Rent" : kind.equals("D") ? "Sold" : "Active";
		}

		String building() {
			return (street + "|" + city + "|" + state).toLowerCase();
		}

		String number() {
			return street.split(" ")[0];
		}

		String baths() {
			return half > 0 ? full + "." + 5 * half : "" + full;
		}

		String photo(int i) {
			return "home" + ((Integer.parseInt(id) + i) % 6 + 1) + ".png";
		}

		String date(int daysAgo) {
			return LocalDate.now().minusDays(daysAgo).toString();
		}

		/** The first open house as "Sat 1:00 PM - 4:00 PM", "" when none. */
		String nextOpen() {
			if (open.isEmpty())
				return "";
			String[] a = open.split(";")[0].split(" "), t = a[1].split("-");
			DateTimeFormatter d = DateTimeFormatter.ofPattern("EEE ", Locale.US), h = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
			return d.format(LocalDate.now().plusDays(num(a[0]))) + h.format(LocalTime.parse(t[0])) + " - " + h.format(LocalTime.parse(t[1]));
		}

		String displayPrice() {
			return money(price) + (kind.equals("R") ? "/mo" : "");
		}
	}

	static int num(String s) {
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	static List<String[]> rows(String file) {
		List<String[]> l = new ArrayList<>();
		try {
			for (String s : ListingServer.read(file).split("\n"))
				if (!s.isBlank() && !s.startsWith("#"))
					l.add(s.trim().split("\\|", -1));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return l;
	}

	/** Rows of listings-places.txt of one kind (country, state, city, hood, school). */
	static List<String[]> places(String kind) {
		List<String[]> l = new ArrayList<>();
		for (String[] p : PLACES)
			if (p[0].equals(kind))
				l.add(p);
		return l;
	}

	static Listing get(String id) {
		for (Listing l : ALL)
			if (l.id.equals(id) || l.mls.equalsIgnoreCase(id))
				return l;
		return null;
	}

	/** The listing as a flat map for favourites and sharing. */
	static Map<String, String> byId(String propId) {
		Listing l = get(propId == null ? "" : propId.trim());
		if (l == null)
			return null;
		Map<String, String> m = new LinkedHashMap<>();
		String[] kv = {"propId", l.id, "street", l.street, "unit", l.unit, "city", l.city, "state", l.state, "zip", l.zip,
				"latitude", "" + l.lat, "longitude", "" + l.lon, "price", "" + l.price, "displayPrice", l.displayPrice(),
				"beds", "" + l.beds, "baths", l.baths(), "sqft", "" + l.sqft, "listingNumber", l.mls, "status", l.status(),
				"applicationType", l.appType(), "photo", l.photo(0), "agentId", l.agent, "description", l.desc, "openHouse", l.nextOpen()};
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String money(long p) {
		return String.format(Locale.US, "$%,d", p);
	}

	static String shortMoney(int p) {
		return p >= 1000000 ? String.format(Locale.US, "$%.2fM", p / 1e6).replaceAll("\\.?0+M", "M") : p >= 10000 ? "$" + p / 1000 + "K" : money(p);
	}

	static double miles(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 7917.6 * Math.asin(Math.sqrt(a));
	}

	/** Whether the point is inside the polygon given as lat,lon,lat,lon,... (ray casting). */
	static boolean inside(double lat, double lon, double[] p) {
		boolean in = false;
		for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2)
			if ((p[i + 1] > lon) != (p[j + 1] > lon) && lat < (p[j] - p[i]) * (lon - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i])
				in = !in;
		return in;
	}
}
