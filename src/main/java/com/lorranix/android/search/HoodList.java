/*
 * Lists neighbourhood names exactly as received. The picked name is stored in the shared static
 * _neighborhood, which ListSelectionAction.onItemClick then passes to the server. After that,
 * search results open as a community search.
 */
package com.lorranix.android.search;

import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;

public class HoodList extends ListSelectionAction {
	
	@Override
	protected void getServerString(String raw) {
		_neighborhood = raw;
	}

	@Override
	protected void nextScreen() {
		int featuredListings = getIntent().getIntExtra("featuredListings", 0);
		sendIntent("com.lorranix.android.results.SearchResults", "searchtype", SearchProvider.SEARCH_COMMUNITY, "featuredListings", featuredListings);
	}

	@Override
	protected String getViewString(String raw) {
		return raw;
	}
	
	@Override
	protected void setTitle(TextView v) {
	}
}
