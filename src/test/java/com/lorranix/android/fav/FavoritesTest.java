/*
 * End-to-end Robolectric tests of saving, listing, rerunning, editing and deleting favourites,
 * driven through the AppHost harness against its stub server. Each test starts at the home screen
 * at a fixed location, opens Homes Near Me and saves a listing or a search from one of the result
 * tabs. It then checks both the favourites screen and the records the server holds under the
 * device's guid. The helpers share the home field, which must be set before nearMe, favorites or
 * saved run, and the fav field, which edit uses to finish the previous favourites screen before
 * opening a fresh one.
 */
package com.lorranix.android.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.ResultDetailNew;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.results.enhancedui.SearchResultsMapV2;
import com.lorranix.android.search.ErrorAction;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	HomeScreen2 home;
	SavedFavoritesV2 fav;

	@Before
	public void setUp() throws Exception {
		// Clearing the recorded requests makes the contains checks and the SaveSearch count below
		// see only the current test's traffic.
		AppHost.reset(32.84, -117.27);
		AppHost.server.requests.clear();
	}

	/** Home, then the first nearby listing's detail (which leaves the home results in the DataDictionary). */
	ResultDetailNew detail() throws Exception {
		home = AppHost.home();
		return AppHost.detail(home);
	}

	/** "Homes Near Me" from the home menu: the combined result screen. */
	CombinedResultScreen nearMe() throws Exception {
		AppHost.menuView(home.getWindow().getDecorView(), "Homes Near Me").performClick();
		return AppHost.follow(CombinedResultScreen.class, 20000);
	}

	/** The result screen's tab of the given button, shown. */
	static Activity tab(CombinedResultScreen results, int button) {
		results.findViewById(button).performClick();
		return results.getLocalActivityManager().getCurrentActivity();
	}

	static boolean dialogSays(String text) {
		return AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.texts(ShadowDialog.getLatestDialog()).contains(text), 10000);
	}

	Map<String, Map<String, String>> saved(boolean listings) {
		// Looks the user up by the home screen's guid, so home must be set; true gives saved
		// listings, false gives saved searches.
		return listings ? AppHost.server.users.get(ProjectUtil.getGuid(home)).savedListings
				: AppHost.server.users.get(ProjectUtil.getGuid(home)).savedSearches;
	}

	/** The favourites screen, opened from the home menu. */
	SavedFavoritesV2 favorites() throws Exception {
		AppHost.menuView(home.getWindow().getDecorView(), "My Favorites").performClick();
		return AppHost.follow(SavedFavoritesV2.class, 10000);
	}

	/** The row of the favourites list showing an item of the given class, once laid out. */
	static View row(SavedFavoritesV2 f, Class<?> c) {
		ExpandableListView lv = f.findViewById(R.id.favList);
		// A one-slot array carries the match out of the polling lambda; it stays null if no row
		// with a matching tag appears within 5000 ms.
		View[] v = new View[1];
		AppHost.idleUntil(() -> {
			// Rows are told apart by the class of their tag, which separates a property row from a
			// search row.
			for (int i = 0; i < lv.getChildCount(); i++)
				if (c.isInstance(lv.getChildAt(i).getTag()))
					return (v[0] = lv.getChildAt(i)) != null;
			return false;
		}, 5000);
		return v[0];
	}

	static void tap(View row) {
		ExpandableListView lv = (ExpandableListView) row.getParent();
		// The position comes from the row's place in the list, so the click reaches the item that
		// row shows.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
	}

	/** A property saved from the photo tab and a search saved from the list tab (once, though Save is tapped twice, after Enter on an empty name was refused) are listed on My Favorites; the search reruns, the property opens, and deleting removes it from the server. */
	@Test
	public void saveListRerunOpenAndDelete() throws Exception {
		home = AppHost.home();
		CombinedResultScreen results = nearMe();
		// Saving from the photo tab gives a saved property under the name typed next.
		shadowOf(tab(results, R.id.photoButton)).clickMenuItem(1);
		SaveSearch ss = AppHost.follow(SaveSearch.class, 10000);
		((EditText) ss.findViewById(R.id.EditSearchName)).setText("Eads");
		ss.findViewById(R.id.SaveButton).performClick();
		AppHost.follow(ErrorAction.class, 10000);
		assertTrue(dialogSays("Saved Eads to your favorites."));

		shadowOf(tab(results, R.id.listButton)).clickMenuItem(1);
		ss = AppHost.follow(SaveSearch.class, 10000);
		// The default name is kept so it can be restored after the empty-name attempt and used
		// later to find the search.
		String search = ((EditText) ss.findViewById(R.id.EditSearchName)).getText().toString();
		((EditText) ss.findViewById(R.id.EditSearchName)).setText("");
		// Enter goes as a down and up pair, so the empty name is submitted through the key path
		// rather than the button.
		ss.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ss.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(dialogSays(home.getString(R.string.no_savename_error)));
		AppHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		((EditText) ss.findViewById(R.id.EditSearchName)).setText(search);
		// Counting before the double tap lets the later assertion prove that the two taps sent
		// exactly one SaveSearch request.
		long saves = AppHost.server.requests.stream().filter("SaveSearch"::equals).count();
		ss.findViewById(R.id.SaveButton).performClick();
		ss.findViewById(R.id.SaveButton).performClick();
		AppHost.follow(ErrorAction.class, 10000);
		assertTrue(dialogSays("Saved search " + search + "."));
		assertEquals(saves + 1, AppHost.server.requests.stream().filter("SaveSearch"::equals).count());
		SavedFavoritesV2 f = favorites();
		assertTrue(AppHost.texts(f).containsAll(List.of("Saved Properties", "Eads", "Saved Searches", search)));
		tap(row(f, SavedSearch.class));
		CombinedResultScreen rerun = AppHost.follow(CombinedResultScreen.class, 20000);
		assertTrue(AppHost.server.requests.contains("PerformSavedSearch"));
		// Rerunning asks the server for PerformSavedSearch and lists the saved property's street
		// again.
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rerun).toString().contains("7861 Eads Ave"), 10000));
		rerun.finish();
		// Finishing and popping returns to the same favourites screen f, whose rows are looked up
		// again.
		AppHost.popFinished();

		tap(row(f, SavedProperty.class));
		ResultDetailNew d = AppHost.follow(ResultDetailNew.class, 20000);
		assertEquals("7861 Eads Ave", ((TextView) d.findViewById(R.id.address)).getText().toString().trim());
		assertTrue(AppHost.texts(d).contains("SD24001"));
		d.finish();
		AppHost.popFinished();

		row(f, SavedProperty.class).performLongClick();
		// The first entry of the long-press dialog deletes, as the message asserted next shows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(dialogSays("Deleted Eads."));
		// Only the listing goes; the search saved earlier remains on the server.
		assertTrue(saved(true).isEmpty());
		assertEquals(1, saved(false).size());
	}

	/** An empty save name is refused by the list tab's save (SaveSearch) and by the save of a detail opened from the list (SavePropertyActivity). */
	@Test
	public void emptyNameIsRefused() throws Exception {
		home = AppHost.home();
		Activity list = tab(nearMe(), R.id.listButton);
		shadowOf(list).clickMenuItem(1);
		SaveSearch ss = AppHost.follow(SaveSearch.class, 10000);
		((EditText) ss.findViewById(R.id.EditSearchName)).setText("");
		ss.findViewById(R.id.SaveButton).performClick();
		assertTrue(dialogSays(home.getString(R.string.no_savename_error)));
		AppHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ss.finish();
		AppHost.popFinished();

		((ListView) list.findViewById(R.id.ResultList)).performItemClick(null, 0, 0);
		// Row 0 of the list tab opens a detail, whose Save leads to SavePropertyActivity.
		AppHost.follow(ResultDetailNew.class, 20000).findViewById(R.id.saveButton).performClick();
		SavePropertyActivity sp = AppHost.follow(SavePropertyActivity.class, 10000);
		// The name is changed through editText after a tap on saveName, as in the edit test below.
		sp.findViewById(R.id.saveName).performClick();
		((EditText) sp.findViewById(R.id.editText)).setText("");
		sp.findViewById(R.id.buttonSave).performClick();
		// Two taps with an empty name still only bring the error, and the last check proves
		// neither save reached the server.
		sp.findViewById(R.id.buttonSave).performClick();
		assertTrue(dialogSays(home.getString(R.string.no_savename_error)));
		assertTrue(saved(true).isEmpty() && saved(false).isEmpty());
	}

	/** With alerts on: the detail's Save opens SavePropertyActivity and the map tab's Save opens SaveSearchActivity; both subscriptions reach the API and show on My Favorites. */
	@Test
	public void notificationsGoToTheSubscriptionApi() throws Exception {
		// These switches go into the server config before detail() opens the home screen and the
		// first listing.
		for (String k : new String[] {"NOTIFICATIONS_ENABLED", "NOTIFICATIONS_DEFAULT", "NOTIFICATION_FREQUENCY_DAILY",
				"NOTIFICATION_DELIVERY_EMAIL", "NOTIFICATION_ALERT_PRICE"})
			AppHost.server.config.put(k, "true");
		detail().findViewById(R.id.saveButton).performClick();
		SavePropertyActivity sp = AppHost.follow(SavePropertyActivity.class, 10000);
		assertTrue(((CompoundButton) sp.findViewById(R.id.priceChangeCheckBox)).isChecked());
		assertFalse(((CompoundButton) sp.findViewById(R.id.openHouseCheckBox)).isChecked());
		String name = ((TextView) sp.findViewById(R.id.saveName)).getText().toString();
		sp.findViewById(R.id.buttonSave).performClick();
		assertTrue(dialogSays("Your subscription " + name + " was saved."));
		// The server keeps the subscription under its name among the guid's saved listings, with
		// the alert choices stored as n.-prefixed parameters.
		Map<String, String> sub = saved(true).get(name);
		assertEquals("1001", sub.get("propId"));
		assertEquals("price_change", sub.get("n.notificationMethod"));
		assertEquals("true", sub.get("n.frequencyDaily"));
		assertEquals("email", sub.get("n.delivery"));
		AppHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		CombinedResultScreen results = nearMe();
		Activity map = tab(results, R.id.mapButton);
		assertTrue(map instanceof SearchResultsMapV2);
		// The menu is used only once the map view has a width, that is, once it is laid out.
		assertTrue(AppHost.idleUntil(() -> map.findViewById(R.id.map).getWidth() > 0, 5000));
		shadowOf(map).clickMenuItem(4);
		SaveSearchActivity sa = AppHost.follow(SaveSearchActivity.class, 10000);
		String search = ((TextView) sa.findViewById(R.id.saveName)).getText().toString();
		sa.findViewById(R.id.buttonSave).performClick();
		assertTrue(dialogSays("Your subscription " + search + " was saved."));
		assertEquals("saved_search", saved(false).get(search).get("n.notificationType"));
		AppHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHost.texts(favorites()).containsAll(List.of("Saved Properties", name, "Saved Searches", search)));
	}

	/** Items saved without alerts from the results screen's list and photo tabs: name, alerts and the listing's alert type edited from My Favorites. */
	@Test
	public void editNameAndAlertsFromFavorites() throws Exception {
		// Only the master switch is on, so items saved through SaveSearch start with alerts off,
		// as the loop asserts.
		AppHost.server.config.put("NOTIFICATIONS_ENABLED", "true");
		home = AppHost.home();
		CombinedResultScreen results = nearMe();
		// Each tab saves under its default name: the list tab gives a search and the photo tab a
		// property, one of each for the loop.
		for (int button : new int[] {R.id.listButton, R.id.photoButton}) {
			shadowOf(tab(results, button)).clickMenuItem(1);
			AppHost.follow(SaveSearch.class, 10000).findViewById(R.id.SaveButton).performClick();
			AppHost.follow(ErrorAction.class, 10000);
		}
		for (Class<?> c : List.of(SavedProperty.class, SavedSearch.class)) {
			String name = "Edited " + c.getSimpleName();
			SaveFavoriteActivity e = edit(c);
			// True selects saved listings for the property and false saved searches for the
			// search; the shown name must be a key there.
			assertTrue(saved(c == SavedProperty.class).containsKey(((TextView) e.findViewById(R.id.saveName)).getText().toString()));
			assertFalse(((CompoundButton) e.findViewById(R.id.notification_on_off)).isChecked());
			e.findViewById(R.id.saveName).performClick();
			((EditText) e.findViewById(R.id.editText)).setText(name);
			// The first Save follows the name edit and the second follows switching alerts on
			// (plus open-house for the property); only then is the saved dialog expected.
			e.findViewById(R.id.buttonSave).performClick();
			e.findViewById(R.id.notification_on_off).performClick();
			if (c == SavedProperty.class)
				e.findViewById(R.id.openHouseCheckBox).performClick();
			e.findViewById(R.id.buttonSave).performClick();
			assertTrue(dialogSays("Your subscription " + name + " was saved."));
			if (c == SavedProperty.class)
				assertTrue(saved(true).get(name).get("n.notificationMethod").contains("open_house"));
			AppHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			// Reopening through edit builds a fresh favourites screen and edit screen, so the
			// switch and the new name are checked on new views, not on the ones just used.
			e = edit(c);
			assertTrue(((CompoundButton) e.findViewById(R.id.notification_on_off)).isChecked());
			assertTrue(AppHost.texts(fav).contains(name));
			e.finish();
		}
	}

	/** My Favorites opened anew from the home menu, and the edit screen of its item of the given class. */
	SaveFavoriteActivity edit(Class<?> c) throws Exception {
		// The previous favourites screen is finished and popped so that follow picks up the newly
		// opened one.
		if (fav != null)
			fav.finish();
		AppHost.popFinished();
		row(fav = favorites(), c).findViewById(R.id.editNotification).performClick();
		return AppHost.follow(SaveFavoriteActivity.class, 10000);
	}
}
