/*
 * After the inherited address list step, nextScreen opens the broker results screen.
 */
package com.lorranix.android.search.ancillary;

import com.lorranix.android.search.AddressList;

public class BrokerStandardize extends AddressList {
	protected void nextScreen() {
		sendIntent("com.lorranix.android.results.BrokerResults");
	}
}
