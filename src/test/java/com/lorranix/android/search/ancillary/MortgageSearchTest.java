/*
 * Robolectric tests that drive the mortgage and broker address searches against AppHost's fake
 * server. setUp resets AppHost and builds a home screen, search() starts a search activity and
 * submits an address, and results() waits for the result list to exist. The tests check the
 * address picker and the lender list, the order of server requests, the contact dialog's send
 * intent, and the error dialogs for an empty address or no lender.
 */
package com.lorranix.android.search.ancillary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.BrokerResults;
import com.lorranix.android.results.MortgageResults;
import com.lorranix.android.search.OfficeAgentSearchTest;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MortgageSearchTest {
	HomeScreen2 home;

	@Before
	public void setUp() throws Exception {
		// The exact request lists asserted below depend on the state set here before each test.
		AppHost.reset(32.84, -117.27);
		home = OfficeAgentSearchTest.home();
	}

	/** Starts the address screen as the platform would for an explicit intent, and submits the address typed. */
	<T extends Activity> T search(Class<T> c, String address) throws Exception {
		home.startActivity(new Intent(home, c));
		// Waits up to 5000 ms for the started activity of class c and returns it.
		T s = AppHost.follow(c, 5000);
		EditText box = (EditText) s.findViewById(R.id.SearchAddress);
		box.performClick();
		box.setText(address);
		s.findViewById(R.id.SubmitButton).performClick();
		return s;
	}

	/**
	 * Result lists appear only after the lookup completes, so this polls up to 5000 ms before
	 * reading the view.
	 */
	static ListView results(Activity a) {
		AppHost.idleUntil(() -> a.findViewById(R.id.resultList) != null, 5000);
		return (ListView) a.findViewById(R.id.resultList);
	}

	@Test
	public void addressToLendersAndRealtors() throws Exception {
		search(MortgageSearch.class, "1204 Elm St");
		MortgageStandardize pick = AppHost.follow(MortgageStandardize.class, 5000);
		AppHost.idleUntil(() -> pick.findViewById(R.id.StateListView) != null, 5000);
		ListView addresses = (ListView) pick.findViewById(R.id.StateListView);
		// An ambiguous street yields a picker, and the order of the two candidates is part of the
		// expectation.
		assertEquals(List.of("1204 Elm St, Austin TX", "1204 Elm St, Denver CO"), List.of(addresses.getAdapter().getItem(0), addresses.getAdapter().getItem(1)));
		// Clicks position 1, the Denver entry, passing no child view.
		addresses.performItemClick(null, 1, 1);
		MortgageResults lenders = AppHost.follow(MortgageResults.class, 5000);
		ListView list = results(lenders);
		assertEquals(List.of("Mile High Lending", "Jumbo loans and refinancing in the Denver metro area.", "1700 Lincoln St, Denver, CO 80203", "(303) 555-0193"),
				AppHost.texts(lenders));
		// Exactly two calls, in order: standardize the address, then look up lenders.
		assertEquals(List.of("StandardizeAddress", "FindLenders"), AppHost.server.requests);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The dialog is found by its title, lender name plus address, and item 1 leads to a send
		// intent whose text ends with the phone number.
		shadowOf(OfficeAgentSearchTest.dialog("Mile High Lending - 1700 Lincoln St, Denver, CO 80203")).clickOnItem(1);
		Intent mail = AppHost.nextStarted(1000);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("(303) 555-0193"));

		// The request log still holds the earlier calls, so only its last entry is checked after
		// this search.
		search(BrokerSearch.class, "7861 Eads Ave");
		BrokerResults realtors = AppHost.follow(BrokerResults.class, 5000);
		results(realtors);
		assertEquals("Harbor Realty", AppHost.texts(realtors).get(0));
		assertEquals("FindRealtors", AppHost.server.requests.get(AppHost.server.requests.size() - 1));
	}

	@Test
	public void emptyAddressOrNoLenderFound() throws Exception {
		// An empty address shows an error dialog and sends nothing to the server.
		MortgageSearch s = search(MortgageSearch.class, "");
		assertEquals(s.getString(R.string.address_entry_error), AppHost.texts(OfficeAgentSearchTest.dialog("Error")).get(1));
		assertEquals(List.of(), AppHost.server.requests);

		// This address goes straight to results with no picker, and the lender lookup finds
		// nothing.
		search(MortgageSearch.class, "42 Madison Ave");
		MortgageResults lenders = AppHost.follow(MortgageResults.class, 5000);
		AlertDialog none = OfficeAgentSearchTest.dialog("Error");
		assertEquals(s.getString(R.string.no_results_error), AppHost.texts(none).get(1));
		assertEquals(List.of("StandardizeAddress", "FindLenders"), AppHost.server.requests);
		// The neutral button dismisses the error and must also finish the results screen.
		none.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHost.idleUntil(lenders::isFinishing, 2000));
	}
}
