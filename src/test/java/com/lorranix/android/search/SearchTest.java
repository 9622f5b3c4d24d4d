/*
 * Robolectric tests of the searches started from the home screen, checked against the local
 * server. A search is started by tap() or homeSearch(). Its outcome is then read with results()
 * for the combined results screen or listed() for the older SearchResults screen. Tests compare
 * the listed streets with what the server session recorded as the last search criteria and action.
 * RefineTest reuses these helpers, and pick() walks the state, city and neighbourhood lists by
 * text prefix.
 */
package com.lorranix.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.util.VoiceRecognitionActivity;
import com.lorranix.android.xml.Address;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.util.ReflectionHelpers;

/** The searches from the home screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
	}

	/** Taps the home grid icon of the server menu item with this name. */
	static void tap(Activity home, String name) {
		// Finds the view labelled name within the activity's whole decor view and clicks it.
		AppHost.menuView(home.getWindow().getDecorView(), name).performClick();
	}

	static void homeSearch(HomeScreen2 home, String text) {
		((EditText) home.findViewById(R.id.addressField)).setText(text);
		home.findViewById(R.id.search).performClick();
	}

	/** The results screen a search opens (CombinedResultScreen, default_ui "1"); returns what it lists. */
	static PlaceResults results() throws Exception {
		// Waits up to 20 s for a new results screen, then reads its static searchResults, which
		// holds whatever the most recent results screen stored.
		AppHost.followNew(CombinedResultScreen.class, 20000);
		return CombinedResultScreen.searchResults;
	}

	static List<String> streets(PlaceResults r) {
		List<String> s = new ArrayList<>();
		for (int i = 0; i < r.placeCount(); i++) {
			// Each entry is "street, city", e.g. "7861 Eads Ave, San Diego".
			s.add(r.getPlace(i).getStreet() + ", " + r.getPlace(i).getCity());
		}
		return s;
	}

	/** The criteria of the server session's last search. */
	static Map<String, String> lastSearch() {
		return AppHost.session().lastSearch;
	}

	static String lastAction() {
		return AppHost.session().lastAction;
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown; String.valueOf turns a missing message into "null".
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** What an older results screen (SearchResults) lists once its search has ended. */
	static PlaceResults listed(SearchResults s) {
		// The wait ends when the screen's private adapter is set, or when a showing alert that is
		// not a progress dialog appears (the error case). Either way the private results field is
		// read by reflection.
		AppHost.idleUntil(() -> ReflectionHelpers.getField(s, "adapter") != null || ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
		return ReflectionHelpers.getField(s, "results");
	}

	static void pick(ListSelectionAction list, String row) {
		// Rows are matched by prefix, so "CA," or "N (1" find the first row beginning with that
		// text.
		AppHost.idleUntil(() -> list.findViewById(R.id.StateListView) != null, 10000);
		ListView lv = list.findViewById(R.id.StateListView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i).toString().startsWith(row)) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(row + " not in " + AppHost.texts(list));
	}

	@Test
	public void nearMeSearchesListTheNearbyHomes() throws Exception {
		HomeScreen2 home = AppHost.home();
		tap(home, "Homes Near Me");
		PlaceResults r = results();
		assertEquals("3 homes for sale near your location", r.getSummaryText());
		assertEquals(List.of("7861 Eads Ave, San Diego", "5520 La Jolla Blvd, San Diego", "4140 Utah St, San Diego"), streets(r));
		// The list tab is a child activity; the wait below confirms its rows were drawn and not
		// only loaded.
		Activity list = ((CombinedResultScreen) AppHost.top()).getLocalActivityManager().getCurrentActivity();
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(list).toString().contains("7861 Eads Ave"), 5000));
		// Closing the results screen returns to home for the next tap.
		AppHost.top().finish();
		tap(home, "Rentals Near Me");
		assertEquals(List.of("1250 Prospect St, San Diego"), streets(results()));
		AppHost.top().finish();
		tap(home, "Quick Search");
		assertEquals(3, results().placeCount());
		// Quick Search is logged as an ImmediateSearch action.
		assertEquals("ImmediateSearch", lastAction());
	}

	@Test
	public void addressSearchAsksWhichAddressWhenSeveralMatch() throws Exception {
		HomeScreen2 home = AppHost.home();
		// A single match goes straight to the results.
		homeSearch(home, "5520 La Jolla Blvd");
		assertEquals(List.of("5520 La Jolla Blvd, San Diego"), streets(results()));
		AppHost.top().finish();
		homeSearch(home, "1204 Elm St");
		// Two matches send the search through AddressValidateAndSearch, which asks which address
		// is meant.
		AppHost.follow(AddressValidateAndSearch.class, 10000);
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Select your address".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select your address", String.valueOf(shadowOf(d).getTitle()));
		ListView lv = d.findViewById(R.id.addressList);
		assertEquals(2, lv.getAdapter().getCount());
		// The order of the two choices is not fixed, so the Denver index is looked up first.
		int denver = "Denver".equals(((Address) lv.getAdapter().getItem(0)).getCity()) ? 0 : 1;
		lv.performItemClick(null, denver, denver);
		assertEquals(List.of("1204 Elm St, Denver"), streets(results()));
		assertEquals("Denver", lastSearch().get("city"));
		assertEquals("80211", lastSearch().get("zip"));
		// House number and street are sent as separate criteria.
		assertEquals(List.of("1204", "Elm St"), List.of(lastSearch().get("number"), lastSearch().get("street")));
	}

	@Test
	public void zipSearchSendsTheTypedZip() throws Exception {
		HomeScreen2 home = AppHost.home();
		tap(home, "Zip Code Search");
		ZipSearch zip = AppHost.follow(ZipSearch.class, 10000);
		((EditText) zip.findViewById(R.id.SearchZip)).setText("92104");
		zip.findViewById(R.id.SubmitButton).performClick();
		// The zip search opens the older SearchResults screen rather than the combined one.
		PlaceResults r = listed(AppHost.follow(SearchResults.class, 10000));
		assertEquals("3 homes for sale in 92104", r.getSummaryText());
		assertEquals(List.of("3500 30th St, San Diego", "4140 Utah St, San Diego", "3015 Upas St, San Diego"), streets(r));
	}

	@Test
	public void zipIsCutAtTheDashAndAWrongLengthIsRefused() throws Exception {
		HomeScreen2 home = AppHost.home();
		tap(home, "Zip Code Search");
		ZipSearch zip = AppHost.follow(ZipSearch.class, 10000);
		((EditText) zip.findViewById(R.id.SearchZip)).setText("9210");
		zip.findViewById(R.id.SubmitButton).performClick();
		// Four digits fail the length check: the error is shown and nothing starts.
		assertEquals(zip.getString(R.string.zipcode_len_error), dialogMessage());
		assertNull(AppHost.nextStarted(500));
		AppHost.alert().dismiss();
		((EditText) zip.findViewById(R.id.SearchZip)).setText("92104");
		// Focus is put on the field so the Enter key events reach it; one down/up pair submits
		// once, as the second null check shows.
		shadowOf(zip).setCurrentFocus(zip.findViewById(R.id.SearchZip));
		zip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		zip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(SearchResults.class.getName(), AppHost.nextStarted(5000).getComponent().getClassName());
		assertNull(AppHost.nextStarted(500));
		zip.finish();
		tap(home, "Advanced Search");
		AdvancedSearch adv = RefineTest.ready(AppHost.follow(AdvancedSearch.class, 10000));
		((EditText) adv.findViewById(R.id.ZipEntry)).setText("92037-1234");
		adv.findViewById(R.id.submit).performClick();
		assertEquals(List.of("5520 La Jolla Blvd, San Diego", "7861 Eads Ave, San Diego"), streets(results()));
		assertEquals("92037", lastSearch().get("zip"));
	}

	@Test
	public void listingNumberSearchFindsTheListing() throws Exception {
		HomeScreen2 home = AppHost.home();
		tap(home, "Listing Number");
		ListingSearch ls = AppHost.follow(ListingSearch.class, 10000);
		ls.findViewById(R.id.SubmitButton).performClick();
		// An empty listing number is refused with the length error.
		assertEquals(ls.getString(R.string.listing_number_len_error), dialogMessage());
		((EditText) ls.findViewById(R.id.SearchNumber)).setText("AU24003");
		ls.findViewById(R.id.SubmitButton).performClick();
		SearchResults s = AppHost.follow(SearchResults.class, 10000);
		assertEquals(List.of("1204 Elm St, Austin"), streets(listed(s)));
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(s).toString().contains("1204 Elm St"), 5000));
		s.finish();
		((EditText) ls.findViewById(R.id.SearchNumber)).setText("XX000");
		ls.findViewById(R.id.SubmitButton).performClick();
		// An unknown number marks the results as an error, and the message names the number.
		assertTrue(listed(AppHost.follow(SearchResults.class, 10000)).isError());
		assertEquals("No listing was found with the listing number XX000.", dialogMessage());
	}

	@Test
	public void cityAndNeighbourhoodListsLeadToTheirHomes() throws Exception {
		HomeScreen2 home = AppHost.home();
		tap(home, "City Search");
		CommunitySearch states = AppHost.follow(CommunitySearch.class, 10000);
		pick(states, "CA,");
		// Picking a state keeps the states screen and its list, which the assertion reads.
		assertTrue(AppHost.texts(states).containsAll(List.of("California", "Texas", "Colorado")));
		CommunityInterstitial city = AppHost.follow(CommunityInterstitial.class, 10000);
		assertTrue(AppHost.texts(city).contains("San Diego, California"));
		pick(city, "Search all of San Diego");
		SearchResults all = AppHost.follow(SearchResults.class, 10000);
		assertEquals("17 homes for sale in San Diego, CA", listed(all).getSummaryText());
		all.finish();
		pick(city, "Neighborhoods");
		HoodLetterList letters = AppHost.follow(HoodLetterList.class, 10000);
		pick(letters, "N (1");
		PlaceResults r = listed(AppHost.follow(SearchResults.class, 10000));
		assertEquals("3 homes for sale in North Park, San Diego, CA", r.getSummaryText());
		assertEquals("North Park", lastSearch().get("neighborhood"));
	}

	@Test
	public void voiceFillsTheSearchField() throws Exception {
		// A resolver entry for speech recognition is registered so the app can find a recognizer
		// to start.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.speech";
		ri.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), ri);
		ShadowGeocoder.setIsPresent(false);
		HomeScreen2 home = AppHost.home();
		home.findViewById(R.id.voiceReco).performClick();
		VoiceRecognitionActivity voice = AppHost.follow(VoiceRecognitionActivity.class, 10000);
		Intent speech = AppHost.nextStarted(5000);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		ArrayList<String> said = new ArrayList<>(List.of("4410 Avenue D"));
		// Feeds the recognized phrase back as if the recognizer had returned it.
		shadowOf(voice).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		AppHost.idleUntil(voice::isFinishing, 10000);
		// The voice screen finishes once it has a result and is popped, so home is on top again
		// with its field filled.
		AppHost.popFinished();
		assertEquals("4410 Avenue D", ((EditText) home.findViewById(R.id.addressField)).getText().toString());
		home.findViewById(R.id.search).performClick();
		assertEquals(List.of("4410 Avenue D, Austin"), streets(results()));
	}

	@Test
	public void emptyInputAndNoResultsAreTold() throws Exception {
		HomeScreen2 home = AppHost.home();
		homeSearch(home, "");
		assertEquals("Address Please!!.", dialogMessage());
		// An empty search shows the message and starts nothing.
		assertNull(AppHost.nextStarted(500));
		homeSearch(home, "12 Nowhere Rd");
		// An address with no match still opens the results screen, with zero places and the
		// no-results error.
		CombinedResultScreen c = AppHost.followNew(CombinedResultScreen.class, 20000);
		assertEquals(0, CombinedResultScreen.searchResults.placeCount());
		assertEquals(c.getString(R.string.no_results_error), dialogMessage());
	}
}
