/*
 * Offers the choices for one city without a server request: search the whole city, neighborhoods
 * or school districts when the static flags allow, and an advanced refine. CommunityLetterList
 * sets those flags through setOptions before this screen starts, and nextScreen routes on the
 * chosen text.
 */
package com.lorranix.android.search;

import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.results.SearchResults;

public class CommunityInterstitial extends ListSelectionAction
{
	private static final String NEIGHBORHOOD_OPTION = "Neighborhoods";
	private static final String DISTRICT_OPTION = "School Districts";
	private static final String REFINE_OPTION = "Advanced (Refine)";
	
	private String _option;
	private static boolean _hasNeighborhoods, _hasDistricts;
	
	@Override
	protected void skipToNext()
	{
		// Builds the options locally and draws the screen instead of waiting for results.
		processResults();
		setupScreen();
	}
	
	protected static void setOptions(boolean neighborhoods, boolean districts)
	{
		_hasNeighborhoods = neighborhoods;
		_hasDistricts = districts;
	}
	
	@Override
	protected void setTitle(TextView v)
	{
		v.setText(_city + ", " + _stateFull);
	}
	
	@Override
	protected void processResults()
	{
		// Two fixed entries plus one per flag; with both flags set the rows are "Search all of
		// <city>", Neighborhoods, School Districts and Advanced (Refine).
		int size = 2;
		if(_hasNeighborhoods)
			size++;
		if(_hasDistricts)
			size++;
		
		_ajaxResults = new String[size];
		_ajaxResults[0] = "Search all of " + _city;
		int pos = 1;
		if(_hasNeighborhoods)
			_ajaxResults[pos++] = NEIGHBORHOOD_OPTION;
		if(_hasDistricts)
			_ajaxResults[pos++] = DISTRICT_OPTION;
		_ajaxResults[pos] = REFINE_OPTION;
	}
	
	@Override
	protected void getServerString(String raw) 
	{
		_option = raw;
	}
	
	@Override
	protected String getViewString(String raw)
	{
		return raw;
	}
	
	@Override
	protected void nextScreen()
	{
		int featuredListings = getIntent().getIntExtra("featuredListings", 0);
		
		// The first option is compared against _ajaxResults[0] because its text includes the city
		// name.
		if(_option.equals(_ajaxResults[0]))
			sendIntent("com.lorranix.android.results.SearchResults","searchtype", SearchProvider.SEARCH_COMMUNITY, "featuredListings", featuredListings);
		
		if(_option.equals(NEIGHBORHOOD_OPTION))
		{
			sendIntent("com.lorranix.android.search.HoodLetterList", "searchtype", SearchProvider.AJAX_HOODLIST, "featuredListings", featuredListings);
		}
		
		if(_option.equals(DISTRICT_OPTION))
			sendIntent("com.lorranix.android.search.HoodList","searchtype", SearchProvider.AJAX_DISTRICTLIST, "featuredListings", featuredListings);
		
		if(_option.equals(REFINE_OPTION))
			sendIntent("com.lorranix.android.search.RefineSearch", "searchtype", SearchResults.getSearchType());
	}
}
