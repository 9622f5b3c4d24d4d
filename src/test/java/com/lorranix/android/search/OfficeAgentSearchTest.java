/*
 * Robolectric tests of the agent and office search screen, run through AppHost against the local
 * server. Each test opens the screen from a home menu entry, fills fields and clicks. It then
 * follows the activity the app starts and checks both the screen and the action names the server
 * logged, in order. The static helpers home(), dialog() and count() are also used by the other
 * search tests. count() reads the server request log, and home() clears that log once the home
 * screen has loaded, so counts here cover only what the test itself caused.
 */
package com.lorranix.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.OfficeAgentSearchResult;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfficeAgentSearchTest {
	/**
	 * Set anew by setUp before every test; open() looks up menu entries in this screen's decor
	 * view.
	 */
	HomeScreen2 home;

	@Before
	public void setUp() throws Exception {
		// Resetting first means the home screen built next, and the request log, carry nothing
		// over from an earlier test.
		AppHost.reset(32.84, -117.27);
		home = home();
	}

	/** Home reached from the launcher, its nearby strip touched (which stops its auto-scroll), the server log cleared. */
	public static HomeScreen2 home() throws Exception {
		HomeScreen2 home = AppHost.home();
		// Waits up to 10 s until the placeholder layout is gone, so the touch below reaches the
		// loaded gallery and not the placeholder.
		AppHost.idleUntil(() -> home.findViewById(R.id.placeHolderLayout).getVisibility() == View.GONE, 10000);
		home.findViewById(R.id.propGallery).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Cleared last, so anything the home screen fetched while loading is not counted by a
		// test.
		AppHost.server.requests.clear();
		return home;
	}

	/**
	 * Clicks the home menu view labelled menu, then waits up to 10 s for the search screen to
	 * start; all three agent/office labels used below lead to this same screen.
	 */
	DynamicOfficeAgentSearch open(String menu) throws Exception {
		AppHost.menuView(home.getWindow().getDecorView(), menu).performClick();
		return AppHost.follow(DynamicOfficeAgentSearch.class, 10000);
	}

	/**
	 * The field must be an EditText inside tab; any other view throws ClassCastException.
	 */
	static void type(View tab, int field, String text) {
		((EditText) tab.findViewById(field)).setText(text);
	}

	/** The showing dialog of the given title. */
	public static AlertDialog dialog(String title) {
		// Polls for up to 5 s. If the wait runs out, the latest dialog is returned whatever its
		// title, so the caller's next assertion is what fails.
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& AppHost.texts(ShadowAlertDialog.getLatestDialog()).get(0).equals(title), 5000);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Counts entries equal to action, e.g. 1 for "AgentSearch" after the log holds
	 * OfficeAgentRefine, AgentSearch.
	 */
	static long count(String action) {
		return AppHost.server.requests.stream().filter(action::equals).count();
	}

	@Test
	public void agentFoundByNameOpensTheAgentPage() throws Exception {
		DynamicOfficeAgentSearch s = open("Find an Agent");
		assertTrue(AppHost.texts(s).containsAll(List.of("Agent", "Office", "Find an Agent", "State")));
		View agentTab = s.findViewById(R.id.tab1);
		type(agentTab, R.id.lName, "Lopez");
		s.findViewById(R.id.agentSearch).performClick();
		SAWebView page = AppHost.follow(SAWebView.class, 10000);
		// The page URL is built on the local server's port, and A1 is the agent the server returns
		// for this last name.
		assertEquals("http://localhost:" + AppHost.server.port() + "/rest/AgentPage.action?agentId=A1", page.getIntent().getStringExtra("url"));
		// Order matters: the refine lookup made when the screen opens comes before the search
		// itself.
		assertEquals(List.of("OfficeAgentRefine", "AgentSearch"), AppHost.server.requests.subList(0, 2));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Calls the page's WebViewClient directly with a tel: link; the started intent must be
		// ACTION_DIAL, so phone links leave the web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:(619) 555-0111");
		assertEquals(Intent.ACTION_DIAL, AppHost.nextStarted(1000).getAction());

		page.finish();
		s.finish();
		// Finished activities are popped, and the 500 ms wait with a never-true condition lets
		// pending work settle before the screen opens again.
		AppHost.popFinished();
		AppHost.idleUntil(() -> false, 500);
		open("Find an Office");
		// Still 1 after a second open: the refine data from the first open is reused rather than
		// fetched again.
		assertEquals(1, count("OfficeAgentRefine"));
		// The office entry opens the screen on tab index 1 instead of the agent tab.
		assertEquals(1, ((android.widget.TabHost) AppHost.top().findViewById(R.id.tabhost1)).getCurrentTab());
	}

	@Test
	public void emptyFormAndAmbiguousAddress() throws Exception {
		DynamicOfficeAgentSearch s = open("Find an Agent or Office");
		// With every field empty the click only shows the Error dialog, whose second text is the
		// message; no search is sent.
		s.findViewById(R.id.agentSearch).performClick();
		assertEquals("Please enter, First name or Last name or the address.", AppHost.texts(dialog("Error")).get(1));
		assertEquals(0, count("AgentSearch"));

		// The text "Current Location" typed without using the locator is refused just like an
		// empty form.
		type(s.findViewById(R.id.tab1), R.id.AddrField, "Current Location");
		s.findViewById(R.id.agentSearch).performClick();
		assertEquals("Please enter, First name or Last name or the address.", AppHost.texts(dialog("Error")).get(1));

		type(s.findViewById(R.id.tab1), R.id.AddrField, "Main St");
		s.findViewById(R.id.agentSearch).performClick();
		AlertDialog choice = dialog("Select your address");
		// "Main St" matches two addresses, so a chooser lists both, followed by Cancel.
		assertEquals(List.of("Select your address", "100 Main St, San Diego CA", "1600 Main St, Denver CO", "Cancel"), AppHost.texts(choice));
		ListView addresses = (ListView) choice.findViewById(R.id.addressList);
		// Position 1 is the second address; picking it runs the search, which lands on agent A5.
		addresses.performItemClick(addresses.getChildAt(1), 1, 1);
		SAWebView page = AppHost.follow(SAWebView.class, 10000);
		assertTrue(page.getIntent().getStringExtra("url").endsWith("AgentPage.action?agentId=A5"));
		// The count was 0 after the empty click, so the later clicks and the address pick added
		// two searches between them.
		assertEquals(2, count("AgentSearch"));
	}

	@Test
	public void nearbyAgentsWithPhotosDistanceAndNextPage() throws Exception {
		DynamicOfficeAgentSearch s = open("Find an Agent");
		// The locator fills the address field asynchronously, hence the wait for "Current
		// Location" before searching.
		s.findViewById(R.id.tab1).findViewById(R.id.GPSLocator).performClick();
		AppHost.idleUntil(() -> "Current Location".equals(((EditText) s.findViewById(R.id.tab1).findViewById(R.id.AddrField)).getText().toString()), 5000);
		s.findViewById(R.id.agentSearch).performClick();
		OfficeAgentSearchResult r = AppHost.follow(OfficeAgentSearchResult.class, 10000);
		AppHost.idleUntil(() -> r.findViewById(R.id.resultList) != null, 5000);
		ListView list = (ListView) r.findViewById(R.id.resultList);
		// The first row's progress layout is hidden once that row is filled in, so its texts can
		// be read after this.
		assertTrue(AppHost.idleUntil(() -> list.getChildAt(0).findViewById(R.id.progressBarLayout).getVisibility() == View.GONE, 5000));
		List<String> row = AppHost.texts(r).subList(0, 5);
		// The first three texts are the first row's name, office and address; the fourth is a
		// distance ending in " mi".
		assertEquals(List.of("Maria Lopez", "Harbor Realty", "100 Main St, San Diego CA"), row.subList(0, 3));
		assertTrue(row.get(3).endsWith(" mi"));
		Button next = r.findViewById(R.id.nextPageButton);
		// 11 agents in all with 10 shown, so one more remains to load; the label starts with a
		// space.
		assertEquals(" Load 1 More...", next.getText().toString());
		// Positions 0–9 are agents, so position 10 is the extra non-agent row at the end, and
		// clicking it starts nothing.
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 0);
		assertNull(shadowOf(r).peekNextStartedActivity());
		assertEquals("Viewing 10 of 11", ((android.widget.TextView) r.findViewById(R.id.countText)).getText().toString());

		next.performClick();
		AppHost.idleUntil(() -> r.findViewById(R.id.nextPageButton).getVisibility() == View.GONE, 5000);
		assertEquals("Viewing 11 of 11", ((android.widget.TextView) r.findViewById(R.id.countText)).getText().toString());
		// 12 = the 11 agents plus that one extra row.
		assertEquals(12, ((ListView) r.findViewById(R.id.resultList)).getAdapter().getCount());

		ListView again = (ListView) r.findViewById(R.id.resultList);
		// Position 1 is the second agent, whose page is A2.
		again.performItemClick(again.getAdapter().getView(1, null, again), 1, 0);
		Intent open = AppHost.nextStarted(1000);
		assertTrue(open.getStringExtra("url").endsWith("AgentPage.action?agentId=A2"));
	}
}
