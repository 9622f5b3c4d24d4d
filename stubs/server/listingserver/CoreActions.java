// Part of the replacement for the app's listing server: identity, brand, menu, favourites, sharing, offices and agents.
package listingserver;

final class CoreActions {
	static void register(ListingServer s) {
	}
}
