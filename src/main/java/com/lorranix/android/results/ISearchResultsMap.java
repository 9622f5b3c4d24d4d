package com.lorranix.android.results;

/**
 * Adds a layers entry right after home, giving it id 6.
 */
public interface 
ISearchResultsMap extends ISearchResults {

	/*
	 * fly out menu
	 */
	final int FLY_MENU_LAYERS 	= FLY_MENU_HOME + 1;

	/*
	 * map layers
	 */
	final String SELECTED_MAP_LAYER = "maplayer";
	
}
