/*
 * Drives the neighbourhood-by-letter step of the community search. When an entry is picked, every
 * neighbourhood filed under that entry's first character is looked up in the inherited _lettermap.
 * That list is forwarded, with the featured-listings flag, to HoodList.
 */
package com.lorranix.android.search;

import android.widget.TextView;

import java.util.List;

public class HoodLetterList extends CommunityCityList {

	private String[] _letterlist;
	

	@Override
	protected void setSuffix() {
		_suffix = "Neighborhoods";
	}
	
	@Override
	protected void setTitle(TextView v) {
		v.setText("Neighborhoods in " + _city);
	}
	
	@Override
	protected void nextScreen() {
		int featuredListings = getIntent().getIntExtra("featuredListings", 0);
		sendIntent("com.lorranix.android.search.HoodList", "results", _letterlist, "featuredListings", featuredListings);
	}

	@Override
	protected void getServerString(String raw) {
		// Only the first character picks the map entry; for example "Oak Park" looks up 'O'.
		Character c = raw.charAt(0);
		List<String> letters = _lettermap.get(c); 
		// Copied into an array because HoodList, a ListSelectionAction, reads its rows back from
		// the "results" string-array extra.
		_letterlist = new String[letters.size()];
		letters.toArray(_letterlist);
	}
}
