/*
 * Lists the cities for one letter, where each raw entry is a city name optionally followed by a
 * comma and a flag string; picking one records the city and its option flags for
 * CommunityInterstitial.
 */
package com.lorranix.android.search;

import android.widget.TextView;

public class CommunityLetterList extends ListSelectionAction
{
	@Override
	protected void setTitle(TextView v)
	{
		v.setText("Select A City in " + _stateFull);
	}
	
	@Override
	protected void getServerString(String raw)
	{
		//pass the city from this view 
		int comma = raw.indexOf(',');
		if(comma < 0)
		{
			// no attributes follow the city
			_city = raw;
			CommunityInterstitial.setOptions(false, false);
			return;
		}
		_city = raw.substring(0, comma);
		
		//pass the attributes for that city up
		processCityOptions(raw.substring(comma + 1));
	}
	
	@Override
	protected String getViewString(String raw)
	{
		// Shows the text before the comma; an entry with no comma is shown as an empty string.
		return raw.indexOf(',') >= 0 ? raw.substring(0, raw.indexOf(',')) : "";
	}

	@Override
	protected void nextScreen()
	{
		int featuredListings = getIntent().getIntExtra("featuredListings", 0);
		sendIntent("com.lorranix.android.search.CommunityInterstitial",
				   "results", new String[1], 
				   "featuredListings", featuredListings);
	}
	
	private void processCityOptions(String opstring)
	{
		boolean neighborhoods = false, districts = false;
		// Reads the flag string by position: character 0 set to '1' enables districts and
		// character 2 set to '1' enables neighborhoods, e.g. "1,0" enables districts only.
		if(opstring.charAt(0) == '1')
			districts = true;
		if(opstring.charAt(2) == '1')
			neighborhoods = true;
		
		CommunityInterstitial.setOptions(neighborhoods, districts);
	}
}
