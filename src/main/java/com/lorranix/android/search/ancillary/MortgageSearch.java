/*
 * Reuses the address search screen with a mortgage prompt. A non-empty address is passed as the
 * "address" extra to MortgageStandardize; an empty one shows an error instead.
 */
package com.lorranix.android.search.ancillary;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.AddressSearch;
import com.lorranix.android.util.ProjectUtil;

/**
 * Provides ability for user to search Mortgage information by Street Address 
 *
 */
public class MortgageSearch extends AddressSearch {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = (TextView) this.findViewById(R.id.SearchPrompt);
		tv.setText(this.getResources().getString(R.string.mortgage_title));
	}
	
	public void onClick(View v) {
		String rawaddr = ProjectUtil.textFromEntry(_addressBox);
		// Length is the only check made here, and the text goes on exactly as typed.
		if (rawaddr.length() == 0) {
			//nothing to validate
			doAlertDialog(getString(R.string.address_entry_error), false);
		} else {
			//send to validation
			sendIntent("com.lorranix.android.search.ancillary.MortgageStandardize","address", rawaddr);
		}
	}
}
