// Part of the replacement for the app's listing server: state kept per guid.
package listingserver;

import java.util.*;

public final class User {
	public final String guid;
	public final Map<String, String> info = new HashMap<>();
	public String agentId, userid;
	public final Map<String, Map<String, String>> savedListings = new LinkedHashMap<>();
	public final Map<String, Map<String, String>> savedSearches = new LinkedHashMap<>();

	User(String guid) {
		this.guid = guid;
	}
}
