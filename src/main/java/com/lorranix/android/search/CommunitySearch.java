/*
 * Lets the user pick a state; each raw entry is "code,full name", e.g. "CA,California", which is
 * displayed as "California" and stored in _state and _stateFull.
 */
package com.lorranix.android.search;

import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;

public class CommunitySearch extends ListSelectionAction
{
	@Override
	protected void setTitle(TextView v)
	{
		v.setText(this.getString(R.string.state_select_title));
	}
	
	@Override
	protected void nextScreen()
	{
		// Clearing the city and neighborhood keeps choices from an earlier pass from carrying into
		// the new state's search.
		_city = null;
		_neighborhood = null;
		int featuredListings = getIntent().getIntExtra("featuredListings", 0);
		sendIntent("com.lorranix.android.search.CommunityCityList", "searchtype", SearchProvider.AJAX_CITYLIST, "featuredListings", featuredListings);
	}
	
	@Override
	protected String getViewString(String raw) 
	{
		return raw.substring(raw.indexOf(',') + 1);
	}
	
	@Override
	protected void getServerString(String raw) 
	{
		// text before the comma goes to _state, text after it to _stateFull
		_state = raw.substring(0, raw.indexOf(','));
		_stateFull = raw.substring(raw.indexOf(',') + 1);
	}
}
