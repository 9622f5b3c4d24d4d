// Part of the replacement for the app's listing server: state kept per jsessionid.
package listingserver;

import java.util.*;

public final class Session {
	public final String id;
	public String guid;
	public boolean secure;
	public long used;
	public String lastAction;
	public Map<String, String> lastSearch;
	public List<List<Listings.Listing>> lastLocations = new ArrayList<>();

	Session(String id, String guid) {
		this.id = id;
		this.guid = guid;
	}
}
