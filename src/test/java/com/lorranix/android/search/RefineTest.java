/*
 * Robolectric tests of refining, sorting, paging and advanced search, each ending on the combined
 * results screen. The helpers list(), choose(), pickSide(), ready() and restarted() drive forms by
 * visible labels rather than by positions. Results and server session criteria are read through
 * SearchTest's helpers, and request counts through OfficeAgentSearchTest.count. These tests start
 * from AppHost.home() without clearing the request log, so count checks compare against a value
 * taken before the step under test.
 */
package com.lorranix.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Advanced search, refine, sort and paging. */
@RunWith(RobolectricTestRunner.class)
public class RefineTest {
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
	}

	/** The list tab of the results screen. */
	static Activity list() {
		// The results screen hosts its list tab as a child activity; the cast fails if the top
		// activity is not a CombinedResultScreen.
		return ((CombinedResultScreen) AppHost.top()).getLocalActivityManager().getCurrentActivity();
	}

	/** Picks the entry shown as value in the spinner labelled label of a refine form. */
	static void choose(Activity form, String label, String value) {
		// Every row is expected to hold a label TextView at child 0 and a Spinner at child 1; any
		// other row shape throws ClassCastException.
		android.widget.TableLayout t = form.findViewById(R.id.filterssegment);
		for (int i = 0; i < t.getChildCount(); i++) {
			TableRow r = (TableRow) t.getChildAt(i);
			Spinner sp = (Spinner) r.getChildAt(1);
			// The label check sits in the loop condition, so rows with another label are skipped
			// and only a matching row's entries are tried; the first entry equal to value wins.
			for (int j = 0; label.equals(((TextView) r.getChildAt(0)).getText().toString()) && j < sp.getCount(); j++) {
				if (value.equals(sp.getAdapter().getItem(j).toString())) {
					sp.setSelection(j);
					// The short idle lets the spinner's selection listener run before the caller
					// submits.
					AppHost.idleUntil(() -> false, 200);
					return;
				}
			}
		}
		// Reached only when no row has both the label and the value; the message lists the form's
		// texts to help find the cause.
		throw new AssertionError(label + " " + value + " not in " + AppHost.texts(form));
	}

	@Test
	public void refineThenSortShowsFewerHomesInTheChosenOrder() throws Exception {
		HomeScreen2 home = AppHost.home();
		SearchTest.tap(home, "Homes Near Me");
		assertEquals(3, SearchTest.results().placeCount());
		// Menu item 2 of the list tab opens the refine form.
		shadowOf(list()).clickMenuItem(2);
		RefineSearch refine = AppHost.follow(RefineSearch.class, 10000);
		choose(refine, "Beds", "3+");
		refine.findViewById(R.id.submit).performClick();
		// Three beds or more narrows the three nearby homes to two.
		assertEquals(List.of("7861 Eads Ave, San Diego", "5520 La Jolla Blvd, San Diego"), SearchTest.streets(SearchTest.results()));
		Map<String, String> sent = SearchTest.lastSearch();
		assertEquals("3", sent.get("beds"));
		// Filters left untouched are missing from the sent criteria altogether, not sent as empty
		// values.
		for (String notChosen : new String[] {"minPrice", "maxPrice", "baths", "minSqft", "lotSize", "distance", "propertyType"}) {
			assertFalse(notChosen, sent.containsKey(notChosen));
		}
		shadowOf(list()).clickMenuItem(3);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// The sort item is found by its label, so the order of the dialog's items does not matter.
		shadowOf(sort).clickOnItem(Arrays.asList(shadowOf(sort).getItems()).indexOf("Price (low-high)"));
		assertEquals(List.of("5520 La Jolla Blvd, San Diego", "7861 Eads Ave, San Diego"), SearchTest.streets(SearchTest.results()));
		// The chosen sort is also kept on the SearchProvider singleton.
		assertEquals("PRICE_ASC", SearchProvider.getInstance().getCurrentSortOption().getValue());
	}

	@Test
	public void refineSettingsComeFromTheCacheTheSecondTime() throws Exception {
		SearchTest.tap(AppHost.home(), "Homes Near Me");
		SearchTest.results();
		// Read after the results are shown, so requests made by the home screen and the search are
		// left out of the comparison.
		long before = OfficeAgentSearchTest.count("RefineSettings");
		shadowOf(list()).clickMenuItem(2);
		AppHost.follow(RefineSearch.class, 10000).finish();
		// The first open of the refine form fetches its settings exactly once.
		assertEquals(before + 1, OfficeAgentSearchTest.count("RefineSettings"));
		// The finished form is popped before the menu is used again.
		AppHost.popFinished();
		shadowOf(list()).clickMenuItem(2);
		RefineSearch again = AppHost.follow(RefineSearch.class, 10000);
		assertTrue(AppHost.texts(again).contains("Beds"));
		// No new request on the second open, though the form still shows its Beds field.
		assertEquals(before + 1, OfficeAgentSearchTest.count("RefineSettings"));
	}

	@Test
	public void pagingLoadsTheNextPageUntilTheLast() throws Exception {
		SearchTest.homeSearch(AppHost.home(), "United States");
		long before = OfficeAgentSearchTest.count("AddressSearch");
		PlaceResults r = SearchTest.results();
		assertEquals("27 homes for sale in US", r.getSummaryText());
		assertEquals(10, r.placeCount());
		Button more = list().findViewById(R.id.nextPageButton);
		// 10 of the 27 are listed; one click loads 6 more, giving 10 + 6 = 16.
		assertEquals("Load 6 More...", more.getText().toString());
		more.performClick();
		assertTrue(AppHost.idleUntil(() -> more.getVisibility() == View.GONE, 10000));
		assertEquals(16, r.placeCount());
		// Two AddressSearch requests follow the count taken right after the click: one for the
		// first page and one for the next.
		assertEquals(before + 2, OfficeAgentSearchTest.count("AddressSearch"));
	}

	@Test
	public void advancedSearchSendsTheChosenOptions() throws Exception {
		SearchTest.tap(AppHost.home(), "Advanced Search");
		AdvancedSearch adv = ready(AppHost.follow(AdvancedSearch.class, 10000));
		// Each spinner opens a side index; picking a row starts AdvancedSearch again, so
		// restarted() is used to get the new instance.
		adv.findViewById(R.id.stateSpinner).performClick();
		pickSide(AppHost.follow(SideIndex.class, 10000), "Texas");
		AdvancedSearch state = restarted();
		state.findViewById(R.id.citySpinner).performClick();
		pickSide(AppHost.follow(SideIndex.class, 10000), "Austin");
		AdvancedSearch city = restarted();
		assertTrue(AppHost.texts(city).containsAll(List.of("Texas", "Austin")));
		// The advanced form has the same filters table, so choose() works on it too.
		choose(city, "Beds", "3+");
		city.findViewById(R.id.submit).performClick();
		assertEquals(List.of("4410 Avenue D, Austin", "1204 Elm St, Austin", "200 Congress Ave, Austin"),
				SearchTest.streets(SearchTest.results()));
		assertEquals("Austin", SearchTest.lastSearch().get("city"));
		assertEquals("3", SearchTest.lastSearch().get("beds"));
	}

	/**
	 * Needs an exact match of the row text; the click is sent with a null view and an id equal to
	 * the position.
	 */
	static void pickSide(SideIndex side, String row) {
		ListView lv = side.findViewById(R.id.ListView01);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (row.equals(lv.getAdapter().getItem(i).toString())) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(row + " not in " + AppHost.texts(side));
	}

	/** The advanced search screen started again (with CLEAR_TOP) once its settings are loaded. */
	static AdvancedSearch restarted() throws Exception {
		// followNew waits for a fresh instance instead of the one already followed.
		return ready(AppHost.followNew(AdvancedSearch.class, 10000));
	}

	/** The advanced search screen once its loaded settings are set up (the city box no longer shows the layout's "City"). */
	static AdvancedSearch ready(AdvancedSearch a) {
		// The submit button must be visible, and the city box must show something other than the
		// layout's "City", before the screen counts as ready.
		AppHost.idleUntil(() -> a.findViewById(R.id.submit).isShown()
				&& !"City".equals(((TextView) a.findViewById(R.id.citySpinner)).getText().toString()), 10000);
		return a;
	}

	@Test
	public void advanceFilterSearchRunsItsModes() throws Exception {
		// Set before the home screen is built, so that "Advanced Search" leads to
		// AdvanceFilterSearch.
		AppHost.server.config.put("ADVANCED_SEARCH_SCREEN_TEMPLATE", "1");
		HomeScreen2 home = AppHost.home();
		SearchTest.tap(home, "Advanced Search");
		AdvanceFilterSearch filter = AppHost.follow(AdvanceFilterSearch.class, 10000);
		AppHost.idleUntil(() -> filter.findViewById(R.id.screenArea).isShown(), 10000);
		((SeekBar) filter.findViewById(R.id.bedSeekLayout).findViewById(R.id.seek)).setProgress(3000);
		filter.findViewById(R.id.checkBoxSingle).performClick();
		// Called directly, with a null view.
		filter.onSearch(null);
		assertEquals(2, SearchTest.results().placeCount());
		assertEquals("GpsSearch", SearchTest.lastAction());
		// The single-family checkbox is sent as propertyType SFR.
		assertEquals("SFR", SearchTest.lastSearch().get("propertyType"));
		// Four corners built from two latitudes and two longitudes are set on the provider before
		// the map-draw screen is launched.
		SearchProvider.getInstance().setGeoPoints(List.of(new LatLng(32.76, -117.14), new LatLng(32.76, -117.12),
				new LatLng(32.74, -117.12), new LatLng(32.74, -117.14)));
		// Launches the filter screen directly with the drawn area; its address field then reads
		// "Map Draw".
		Intent draw = new Intent("AdvancedSearch").addCategory(home.getPackageName()).addCategory("1").putExtra("searchType", 14);
		AdvanceFilterSearch drawn = AppHost.launch(AdvanceFilterSearch.class, draw);
		AppHost.idleUntil(() -> drawn.findViewById(R.id.screenArea).isShown(), 10000);
		assertEquals("Map Draw", ((EditText) drawn.findViewById(R.id.addressField)).getText().toString());
		drawn.onSearch(null);
		assertEquals(List.of("3015 Upas St, San Diego"), SearchTest.streets(SearchTest.results()));
		assertEquals("MapDrawSearch", SearchTest.lastAction());
	}

	@Test
	public void menuItemWithRefineSettingsSearchesTheChosenTypes() throws Exception {
		SearchTest.tap(AppHost.home(), "Homes by Type");
		PopupRefineActivity popup = AppHost.follow(PopupRefineActivity.class, 10000);
		ListView types = popup.findViewById(R.id.refinelist);
		popup.findViewById(R.id.search).performClick();
		// Searching with no type checked is refused with this message.
		assertEquals("Please select at least one Property Type to perform search.", SearchTest.dialogMessage());
		// Checking position 2 selects the type sent as TOWN.
		types.setItemChecked(2, true);
		((EditText) popup.findViewById(R.id.AddrField)).setText("92104");
		popup.findViewById(R.id.search).performClick();
		assertEquals(List.of("3500 30th St, San Diego"), SearchTest.streets(SearchTest.results()));
		assertEquals("TOWN", SearchTest.lastSearch().get("propertyType"));
	}
}
