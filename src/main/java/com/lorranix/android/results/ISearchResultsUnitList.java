/*
 * Adds no members; it only inherits the fly-out menu ids of ISearchResults.
 */
package com.lorranix.android.results;

public interface
ISearchResultsUnitList extends ISearchResults {
		
}
