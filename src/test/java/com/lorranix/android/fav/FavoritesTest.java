package com.lorranix.android.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen2;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.ResultDetail;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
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
		AppHost.reset(32.84, -117.27);
		AppHost.server.requests.clear();
	}

	/** Home, then the first nearby listing's detail (which leaves the home results in the DataDictionary). */
	ResultDetail detail() throws Exception {
		home = AppHost.home();
		return AppHost.detail(home);
	}

	<T extends SaveFavoriteActivity> T open(Class<T> c, String action) throws Exception {
		home.startActivity(new Intent(action).addCategory(home.getPackageName()).putExtra("searchpos", 0).putExtra("unitpos", -1)
				.putExtra("chacheParam", "searchresults"));
		return AppHost.follow(c, 10000);
	}

	static boolean dialogSays(String text) {
		return AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppHost.texts(ShadowDialog.getLatestDialog()).contains(text), 10000);
	}

	Map<String, Map<String, String>> saved(boolean listings) {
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
		View[] v = new View[1];
		AppHost.idleUntil(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (c.isInstance(lv.getChildAt(i).getTag()))
					return (v[0] = lv.getChildAt(i)) != null;
			return false;
		}, 5000);
		return v[0];
	}

	static void tap(View row) {
		ExpandableListView lv = (ExpandableListView) row.getParent();
		lv.performItemClick(row, lv.getPositionForView(row), 0);
	}

	@Test
	public void saveListRerunOpenAndDelete() throws Exception {
		detail().findViewById(R.id.saveButton).performClick();
		SaveSearch ss = AppHost.follow(SaveSearch.class, 10000);
		((EditText) ss.findViewById(R.id.EditSearchName)).setText("Eads");
		ss.findViewById(R.id.SaveButton).performClick();
		AppHost.follow(ErrorAction.class, 10000);
		assertTrue(dialogSays("Saved Eads to your favorites."));

		AppHost.menuView(home.getWindow().getDecorView(), "Homes Near Me").performClick();
		CombinedResultScreen results = AppHost.follow(CombinedResultScreen.class, 20000);
		shadowOf(results.getLocalActivityManager().getCurrentActivity()).clickMenuItem(1);
		ss = AppHost.follow(SaveSearch.class, 10000);
		String search = ((EditText) ss.findViewById(R.id.EditSearchName)).getText().toString();
		ss.findViewById(R.id.SaveButton).performClick();
		AppHost.follow(ErrorAction.class, 10000);
		assertTrue(dialogSays("Saved search " + search + "."));
		SavedFavoritesV2 f = favorites();
		assertTrue(AppHost.texts(f).containsAll(List.of("Saved Properties", "Eads", "Saved Searches", search)));
		tap(row(f, SavedSearch.class));
		CombinedResultScreen rerun = AppHost.follow(CombinedResultScreen.class, 20000);
		assertTrue(AppHost.server.requests.contains("PerformSavedSearch"));
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rerun).toString().contains("7861 Eads Ave"), 10000));
		rerun.finish();
		AppHost.popFinished();

		tap(row(f, SavedProperty.class));
		ResultDetail d = AppHost.follow(ResultDetail.class, 20000);
		assertTrue(AppHost.texts(d).contains("SD24001"));
		d.finish();
		AppHost.popFinished();

		row(f, SavedProperty.class).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(dialogSays("Deleted Eads."));
		assertTrue(saved(true).isEmpty());
		assertEquals(1, saved(false).size());
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		detail().findViewById(R.id.saveButton).performClick();
		SaveSearch ss = AppHost.follow(SaveSearch.class, 10000);
		((EditText) ss.findViewById(R.id.EditSearchName)).setText("");
		ss.findViewById(R.id.SaveButton).performClick();
		assertTrue(dialogSays(home.getString(R.string.no_savename_error)));
		ss.finish();

		SaveSearchActivity sa = open(SaveSearchActivity.class, "SaveSearch");
		sa.findViewById(R.id.saveName).performClick();
		((EditText) sa.findViewById(R.id.editText)).setText("");
		sa.findViewById(R.id.buttonSave).performClick();
		sa.findViewById(R.id.buttonSave).performClick();
		assertTrue(dialogSays(home.getString(R.string.no_savename_error)));
		assertTrue(saved(true).isEmpty() && saved(false).isEmpty());
	}

	@Test
	public void notificationsGoToTheSubscriptionApi() throws Exception {
		for (String k : new String[] {"NOTIFICATIONS_ENABLED", "NOTIFICATIONS_DEFAULT", "NOTIFICATION_FREQUENCY_DAILY",
				"NOTIFICATION_DELIVERY_EMAIL", "NOTIFICATION_ALERT_PRICE"})
			AppHost.server.config.put(k, "true");
		detail();
		SavePropertyActivity sp = open(SavePropertyActivity.class, "SaveProperty");
		assertTrue(((CompoundButton) sp.findViewById(R.id.priceChangeCheckBox)).isChecked());
		assertFalse(((CompoundButton) sp.findViewById(R.id.openHouseCheckBox)).isChecked());
		String name = ((TextView) sp.findViewById(R.id.saveName)).getText().toString();
		sp.findViewById(R.id.buttonSave).performClick();
		assertTrue(dialogSays("Your subscription " + name + " was saved."));
		Map<String, String> sub = saved(true).get(name);
		assertEquals("price_change", sub.get("n.notificationMethod"));
		assertEquals("true", sub.get("n.frequencyDaily"));
		assertEquals("email", sub.get("n.delivery"));
		sp.finish();

		SaveSearchActivity sa = open(SaveSearchActivity.class, "SaveSearch");
		String search = ((TextView) sa.findViewById(R.id.saveName)).getText().toString();
		sa.findViewById(R.id.buttonSave).performClick();
		assertTrue(dialogSays("Your subscription " + search + " was saved."));
		assertEquals("saved_search", saved(false).get(search).get("n.notificationType"));
	}

	/** Items saved without alerts from the results screen's list and photo tabs: name and alerts edited from My Favorites. */
	@Test
	public void editNameAndAlertsFromFavorites() throws Exception {
		AppHost.server.config.put("NOTIFICATIONS_ENABLED", "true");
		home = AppHost.home();
		AppHost.menuView(home.getWindow().getDecorView(), "Homes Near Me").performClick();
		CombinedResultScreen results = AppHost.follow(CombinedResultScreen.class, 20000);
		for (int tab : new int[] {R.id.listButton, R.id.photoButton}) {
			results.findViewById(tab).performClick();
			shadowOf(results.getLocalActivityManager().getCurrentActivity()).clickMenuItem(1);
			AppHost.follow(SaveSearch.class, 10000).findViewById(R.id.SaveButton).performClick();
			AppHost.follow(ErrorAction.class, 10000);
		}
		for (Class<?> c : List.of(SavedProperty.class, SavedSearch.class)) {
			String name = "Edited " + c.getSimpleName();
			SaveFavoriteActivity e = edit(c);
			assertTrue(saved(c == SavedProperty.class).containsKey(((TextView) e.findViewById(R.id.saveName)).getText().toString()));
			assertFalse(((CompoundButton) e.findViewById(R.id.notification_on_off)).isChecked());
			e.findViewById(R.id.saveName).performClick();
			((EditText) e.findViewById(R.id.editText)).setText(name);
			e.findViewById(R.id.buttonSave).performClick();
			e.findViewById(R.id.notification_on_off).performClick();
			e.findViewById(R.id.buttonSave).performClick();
			assertTrue(dialogSays("Your subscription " + name + " was saved."));
			AppHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			e = edit(c);
			assertTrue(((CompoundButton) e.findViewById(R.id.notification_on_off)).isChecked());
			assertTrue(AppHost.texts(fav).contains(name));
			e.finish();
		}
	}

	/** My Favorites opened anew from the home menu, and the edit screen of its item of the given class. */
	SaveFavoriteActivity edit(Class<?> c) throws Exception {
		if (fav != null)
			fav.finish();
		AppHost.popFinished();
		row(fav = favorites(), c).findViewById(R.id.editNotification).performClick();
		return AppHost.follow(SaveFavoriteActivity.class, 10000);
	}
}
