/*
 * Full-screen listing-number search. Submit reads the number field; if it is non-empty, the number
 * is stored on the inherited _server and search results open as a number search. An empty field
 * shows a length error instead.
 */
package com.lorranix.android.search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

/**
 * Searches on listing number to the server.
 */
public class ListingSearch extends ActivityCommon implements View.OnClickListener {

	private EditText _listing;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listing_search);
		
		addHeaderBar(false);
		
		Button b = (Button) findViewById(R.id.SubmitButton);
		b.setOnClickListener(this);
		_listing = (EditText) findViewById(R.id.SearchNumber);
	}

	public void onClick(View v) {
		String num = ProjectUtil.textFromEntry(_listing);
		// Only emptiness is checked; any non-empty text is sent as the listing number.
		if (num.length() == 0) {
			doAlertDialog(
					getString(R.string.listing_number_len_error), false);
		} else{
			// The number is stored first, and then the results screen is opened with searchtype
			// SEARCH_NUMBER.
			_server.setListingNumber(num);
			sendIntent("com.lorranix.android.results.SearchResults", 
					"searchtype", SearchProvider.SEARCH_NUMBER);
		}
	}
}
