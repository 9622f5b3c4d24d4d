/*
 * Static front over a single SearchProvider, which setDataObj must set before any other call, used
 * to load location pages, single properties and further search pages.
 */
package com.lorranix.android.model;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;

public class DataFacade {
	private static SearchProvider _sobj;
	public static void setDataObj(SearchProvider s) {
		_sobj = s;
	}
	
	/**
	 * Hands the page and the location index to the provider in the opposite order from this
	 * method's parameters.
	 */
	protected static Property[] getLocationProperties(AbstractPlace ap, int locpage, int locationindex, int resultType) {
		return _sobj.getLocationView(ap, locationindex, locpage, resultType);
	}
	
	protected static Property getOneProperty(String id, int resultType) {
		return _sobj.getPropertyInformation(id, resultType);
	}
	
	/**
	 * Asks only while pages remain, and the provider writes into resultSet.
	 */
	protected static void nextSearchPage(PlaceResults resultSet) {
		if ( resultSet.getCurrentPage() < resultSet.getLastPage() ) {
			_sobj.search(resultSet.getSearchType(), resultSet.getCurrentPage() + 1, resultSet);
		}
	}
	
	protected static boolean error() {
		return !"".equals(DataProvider.getLastError());
	}

}
