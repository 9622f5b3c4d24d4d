/*
 * Robolectric tests that drive the app's result screens through the AppHost test host, from a
 * location or a search, and check which activity follows, which intents are started and how many
 * requests AppHost.server has recorded. The steps are clicks on views and menu items, followed by
 * picks in the newest dialog through choose. Waits use idleUntil, nextStarted or follow with
 * millisecond timeouts, so a screen that loads asynchronously is polled rather than read at once.
 * Request counts are taken before an action and compared after it, which shows whether switching
 * views or tabs sent a new search.
 */
package com.lorranix.android.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.lorranix.android.AppHost;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.results.enhancedui.SearchResultsGallery;
import com.lorranix.android.results.enhancedui.SearchResultsList;
import com.lorranix.android.results.enhancedui.SearchResultsMapV2;
import com.lorranix.android.search.NeighborhoodSearch;
import com.lorranix.android.search.SAWebView;
import com.lorranix.android.search.ZipSearch;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultViewsTest {
	/**
	 * Searches the tree depth-first, parent before children and children in index order, and
	 * returns the first TextView (a Button or EditText matches too) whose whole text equals text,
	 * or null if there is none; the instanceof test in the loop condition makes a plain View skip
	 * the loop.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Matches a substring of any text AppHost.texts reports for the activity, unlike withText,
	 * which needs exact equality.
	 */
	static boolean shows(Activity a, String text) {
		return AppHost.texts(a).stream().anyMatch(t -> t.contains(text));
	}

	/**
	 * Requires the newest dialog to be an AlertDialog with a list, or the cast fails. The item is
	 * passed as both position and id, and the dialog is returned so that the caller can count its
	 * entries.
	 */
	static AlertDialog choose(int item) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, item, item);
		return d;
	}

	/** The tabs of the combined screen show the same results; an open house of the photo tab goes to the calendar, also when it is a listing's only one. */
	@Test
	public void combinedTabsShareTheResultsAndOpenHouseGoesToCalendar() throws Exception {
		ResultDetailTest.nearMe(32.84, -117.27);
		CombinedResultScreen c = (CombinedResultScreen) AppHost.top();
		PlaceResults shown = CombinedResultScreen.searchResults;
		// Baseline: the equality check after the tab switches proves that map, photo and list
		// shared one result set and sent no new GpsSearch.
		int searches = Collections.frequency(AppHost.server.requests, "GpsSearch");
		c.findViewById(R.id.mapButton).performClick();
		assertTrue(c.getLocalActivityManager().getCurrentActivity() instanceof SearchResultsMapV2);
		c.findViewById(R.id.photoButton).performClick();
		Activity photos = c.getLocalActivityManager().getCurrentActivity();
		assertTrue(photos instanceof SearchResultsGallery);
		c.findViewById(R.id.listButton).performClick();
		assertTrue(c.getLocalActivityManager().getCurrentActivity() instanceof SearchResultsList);
		// assertSame checks identity, so an equal result set fetched again would still fail here.
		assertSame(shown, CombinedResultScreen.searchResults);
		assertEquals(searches, Collections.frequency(AppHost.server.requests, "GpsSearch"));

		c.findViewById(R.id.photoButton).performClick();
		// Waits up to 10 seconds for an "Open House" label; the click below goes to the label's
		// parent, not to the TextView itself.
		assertTrue(AppHost.idleUntil(() -> withText(photos.getWindow().getDecorView(), "Open House") != null, 10000));
		((View) withText(photos.getWindow().getDecorView(), "Open House").getParent()).performClick();
		// Picks the first entry and checks that the dialog listed two entries. The count is read
		// from the same dialog object after the click.
		assertEquals(2, choose(0).getListView().getCount());
		Intent event = AppHost.nextStarted(5000);
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertTrue(event.getStringExtra("eventLocation").startsWith("7861 Eads Ave"));
		// 3 * 3600000 ms is 10,800,000 ms, so the calendar event must last exactly three hours.
		assertEquals(3 * 3600000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
		assertTrue(event.getStringExtra("description").contains("ListingPage.action?propId=1001"));

		// A second location, whose listing has one open house; the dialog is still shown, with one
		// entry (checked below).
		ResultDetailTest.nearMe(30.306, -97.729);
		AppHost.top().findViewById(R.id.photoButton).performClick();
		Activity one = ((CombinedResultScreen) AppHost.top()).getLocalActivityManager().getCurrentActivity();
		assertTrue(AppHost.idleUntil(() -> withText(one.getWindow().getDecorView(), "Open House") != null, 10000));
		((View) withText(one.getWindow().getDecorView(), "Open House").getParent()).performClick();
		assertEquals(1, choose(0).getListView().getCount());
		assertTrue(AppHost.nextStarted(5000).getStringExtra("eventLocation").startsWith("4410 Avenue D"));
	}

	/** The view menu of the list, photo and map screens switches between them with the same results. */
	@Test
	public void viewMenuSwitchesViewsKeepingTheResults() throws Exception {
		AppHost.reset(32.84, -117.27);
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Zip Code Search").performClick();
		ZipSearch zip = AppHost.follow(ZipSearch.class, 10000);
		((EditText) zip.findViewById(R.id.SearchZip)).setText("92037");
		// Taken after the zip is typed and before submitting, so the final check expects exactly
		// one more ZipSearch: the three view switches send none.
		int searches = Collections.frequency(AppHost.server.requests, "ZipSearch");
		zip.findViewById(R.id.SubmitButton).performClick();
		SearchResults first = AppHost.follow(SearchResults.class, 10000);
		assertTrue(AppHost.idleUntil(() -> shows(first, "5520 La Jolla Blvd"), 10000));
		// Each menu click opens a dialog. Choosing 1, then 2, then 0 must lead to PhotoView,
		// SearchMapper and SearchResults in turn, or the matching follow call times out.
		// Menu.FIRST + 5 is 6.
		shadowOf(first).clickMenuItem(7);
		choose(1);
		shadowOf(AppHost.follow(PhotoView.class, 10000)).clickMenuItem(android.view.Menu.FIRST + 5);
		choose(2);
		shadowOf(AppHost.follow(SearchMapper.class, 10000)).clickMenuItem(7);
		choose(0);
		SearchResults list = AppHost.follow(SearchResults.class, 10000);
		assertTrue(AppHost.idleUntil(() -> shows(list, "5520 La Jolla Blvd"), 10000));
		assertEquals(searches + 1, Collections.frequency(AppHost.server.requests, "ZipSearch"));
	}

	/** Area information: a place's wiki page after LocationSearch, and the area overview and schools pages of the group menu. */
	@Test
	public void areaInformationPages() throws Exception {
		AppHost.reset(32.84, -117.27);
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Neighborhoods").performClick();
		NeighborhoodSearch place = AppHost.follow(NeighborhoodSearch.class, 10000);
		// Waits until the state spinner has a click listener before typing and submitting.
		assertTrue(AppHost.idleUntil(() -> place.findViewById(R.id.stateSpinner).hasOnClickListeners(), 10000));
		((EditText) place.findViewById(R.id.ZipEntry)).setText("92037");
		place.findViewById(R.id.submit).performClick();
		Intent wiki = AppHost.nextStarted(10000);
		assertEquals(SAWebView.class.getName(), wiki.getComponent().getClassName());
		// The URL must contain /rest/Wiki.jsp;jsessionid= with one or more word characters, then a
		// '?', and zip=92037 somewhere after it.
		assertTrue(wiki.getStringExtra("url").matches(".*/rest/Wiki.jsp;jsessionid=\\w+\\?.*zip=92037.*"));

		// Starts GroupMenu directly through an explicit intent in the app's package, without going
		// through another screen.
		GroupMenu menu = AppHost.launch(GroupMenu.class, new Intent().setClassName(place, GroupMenu.class.getName()));
		ListView items = (ListView) menu.findViewById(R.id.listView);
		for (String[] page : new String[][] {{"Population", "StatsPopulation.jsp?"}, {"Elementary Schools", "Schools.jsp?level=Elementary&"}}) {
			int at = 0;
			// Walks the rows of the list until one row's texts contain the label.
			while (!AppHost.texts(items.getChildAt(at)).contains(page[0]))
				at++;
			items.performItemClick(items.getChildAt(at), at, at);
			String url = AppHost.nextStarted(5000).getStringExtra("url");
			// The URL is the assertion message, so a failure shows it; both the page path (with
			// spaces as %20) and the zip must appear.
			assertTrue(url, url.contains("/rest/" + page[1].replace(" ", "%20")) && url.contains("zip=92037"));
		}
	}
}
