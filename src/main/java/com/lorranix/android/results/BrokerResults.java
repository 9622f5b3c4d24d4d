package com.lorranix.android.results;

import java.util.Map;

/**
 * Realtors found for the city and state chosen on the standardize screen.
 */
public class BrokerResults extends MortgageResults {

	/**
	 * Keeps the lender list and row dialog and changes only the search.
	 */
	@Override
	protected Map<String, String[]> search() {
		return _server.doBrokerSearch();
	}
}
