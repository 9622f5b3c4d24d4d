/*
 * After the inherited address list step, nextScreen opens the mortgage results screen.
 */
package com.lorranix.android.search.ancillary;

import com.lorranix.android.search.AddressList;

public class MortgageStandardize extends AddressList {

	protected void nextScreen() {
		sendIntent("com.lorranix.android.results.MortgageResults");
	}
}
