/*
 * Drives the home screen against the in-process server and checks where each menu action leads.
 * Every test starts from a fresh app state at the same device location and reaches HomeScreen2
 * through AppHost. Interactions are made by clicking views or calling onClickAction directly. The
 * resulting intents are taken from Robolectric's started-activity queue and resolved to class
 * names, and dialogs are read through their visible texts. The helpers item, find and started are
 * static, so other tests can reuse them.
 */
package com.lorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.lorranix.android.lib.R;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
	/**
	 * The home screen reached in setUp, on which each test acts.
	 */
	HomeScreen2 home;

	/**
	 * Resets the server config, preferences, static state and location before each test, then
	 * follows the launcher to the home screen.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
		home = AppHost.home();
	}

	/** Waits until the nearby-listings strip of the screen is filled. */
	static void strip(Activity a) {
		AdapterView<?> g = a.findViewById(R.id.propGallery);
		assertTrue(AppHost.idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0, 10000));
	}

	/**
	 * Looks up an item by name in HomeActivity.curMenu, so it needs the home screen to have built
	 * its menu. When no item matches, it fails with an AssertionError that carries the name.
	 */
	public static MenuItem item(String name) {
		for (MenuItem m : HomeActivity.curMenu.getMenuItems()) {
			if (name.equals(m.getName())) {
				return m;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Searches depth-first and returns the first view that matches, checking the parent before its
	 * children. A predicate that is always false visits every view, which
	 * submenuSignInGateAndRefineItem uses to collect cells.
	 */
	public static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** What a menu item leads to: the screens (or outside actions) it starts, or the dialog it shows. */
	String run(MenuItem m) {
		// Remembers the current dialog so that a stale alert from an earlier item is not taken as
		// this item's result.
		Dialog before = ShadowDialog.getLatestDialog();
		home.onClickAction(m);
		// Waits until either an intent is queued or a different alert shows, because some actions
		// start a screen and others open a dialog.
		AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| AppHost.alert() != null && AppHost.alert() != before, 10000);
		String out = "";
		Intent i;
		// Drains every queued intent and joins the targets with "+", so an item that starts two
		// screens reports both.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Intent c = new Intent(i);
			// Implicit intents get the DEFAULT category so that resolution matches what
			// startActivity does.
			if (c.getComponent() == null) {
				c.addCategory(Intent.CATEGORY_DEFAULT);
			}
			String target;
			try {
				target = AppHost.resolve(c).getSimpleName();
			} catch (AssertionError | ClassNotFoundException e) {
				// Intents that no activity resolves fall back to their action, which is how
				// BROWSER maps to android.intent.action.VIEW.
				target = i.getAction();
			}
			// A mode extra is appended, so that for example office and office-only searches show
			// as mode 0 and mode 1.
			out += (out.isEmpty() ? "" : "+") + target + (i.hasExtra("mode") ? " mode " + i.getIntExtra("mode", -1) : "");
		}
		// A dialog counts only when nothing was started, and it is dismissed so that the next
		// item's wait sees a new one.
		if (out.isEmpty() && AppHost.alert() != null) {
			out = "dialog " + AppHost.texts(AppHost.alert());
			AppHost.alert().dismiss();
		}
		return out;
	}

	@Test
	public void menuCellOpensItsScreen() throws Exception {
		// Finds the grid cell by the MenuItem stored in its tag, so the click goes through the
		// real view rather than onClickAction.
		View cell = find(home.getWindow().getDecorView(), v -> v.getTag() instanceof MenuItem
				&& "Advanced Search".equals(((MenuItem) v.getTag()).getName()));
		cell.performClick();
		AppHost.follow(com.lorranix.android.search.AdvancedSearch.class, 10000);
	}

	@Test
	public void everyMenuTypeOpensItsScreen() throws Exception {
		// A TreeMap keys results by menu type in sorted order, which fixes the order of the
		// expected string. If two items share a type, the later one wins.
		Map<String, String> got = new TreeMap<>();
		for (MenuItem m : HomeActivity.curMenu.getMenuItems()) {
			// Items that require sign-in, items with refine settings, and groups are skipped,
			// because they open gates or submenus that submenuSignInGateAndRefineItem checks.
			if (!m.isAuthenticate() && m.getRefineSettings() == null && !"MENU_GROUP".equals(m.getMenuType())) {
				got.put(m.getMenuType(), run(m));
			}
		}
		assertEquals("{ADDRESS_SEARCH=AdvancedSearch, ADVANCED_SEARCH=AdvancedSearch, AGENT_ONLY_SEARCH=DynamicOfficeAgentSearch mode 0, "
				+ "AUTHENTICATE=ProAuthHandlerActivity, BROWSER=android.intent.action.VIEW, "
				+ "CALL=dialog [Lorranix Homes, Call to See, Email for Info, Cancel], COMMUNITY_SEARCH=CommunitySearch, "
				+ "FAVORITES=dialog [Error, You have no saved items yet., OK], FEEDBACK=android.intent.action.SEND, GPS_SEARCH=AddressValidateAndSearch, "
				+ "HOT_PICKS=AddressValidateAndSearch, IMMEDIATE_SEARCH=AddressValidateAndSearch, LISTING_NUMBER_SEARCH=ListingSearch, "
				+ "LOCATION_SEARCH=NeighborhoodSearch, MAP_SEARCH=SearchMapper, OFFICE_ONLY_SEARCH=DynamicOfficeAgentSearch mode 1, "
				+ "OFFICE_SEARCH=DynamicOfficeAgentSearch mode 0, REBRAND=BrandUserActivity, SETTINGS=ProAuthHandlerActivity, "
				+ "SHARE_APP=dialog [Share This App, Facebook, Twitter, Email, Cancel], WEB_VIEW=SAWebView, WEB_VIEW_NO_HEADER=SAWebView, "
				+ "ZIP_SEARCH=ZipSearch}", got.toString());
	}

	/**
	 * Returns the next started intent, or null after the wait. Implicit intents are given the
	 * DEFAULT category so that AppHost.resolve can find their activity.
	 */
	static Intent started(long ms) {
		Intent i = AppHost.nextStarted(ms);
		if (i != null && i.getComponent() == null) {
			i.addCategory(Intent.CATEGORY_DEFAULT);
		}
		return i;
	}

	@Test
	public void submenuSignInGateAndRefineItem() throws Exception {
		// Fetches the items before any click, since item reads curMenu.
		MenuItem sold = item("Recently Sold"), byType = item("Homes by Type");
		// Builds a group item by hand whose submenu holds two existing items, so the submenu's
		// contents are known.
		Menu sub = new Menu();
		sub.setMenuItems(List.of(item("Zip Code Search"), item("City Search")));
		MenuItem group = new MenuItem();
		group.setMenu(sub);
		home.onClickAction(group);
		Intent i = started(2000);
		assertEquals(HomeScreen2.class, AppHost.resolve(i));
		HomeScreen2 again = AppHost.launch(HomeScreen2.class, i);
		List<String> cells = new ArrayList<>();
		// add returns true, so the predicate is always false and find walks the whole tree,
		// recording shown menu cells in view order.
		find(again.getWindow().getDecorView(), v -> v.getTag() instanceof MenuItem && v.isShown() && !cells.add(((MenuItem) v.getTag()).getName()));
		assertEquals(List.of("Zip Code Search", "City Search"), cells);

		// An item that needs sign-in goes to the login handler, with the item's name passed in the
		// from extra.
		home.onClickAction(sold);
		i = started(2000);
		assertEquals(com.lorranix.android.login.ProAuthHandlerActivity.class, AppHost.resolve(i));
		assertEquals("Recently Sold", i.getStringExtra("from"));

		// An item with refine settings opens the refine popup and passes the item itself,
		// serialized, as data.
		home.onClickAction(byType);
		i = started(2000);
		assertEquals(com.lorranix.android.search.PopupRefineActivity.class, AppHost.resolve(i));
		assertEquals(byType.getName(), ((MenuItem) i.getSerializableExtra("data")).getName());
	}

	@Test
	public void searchBarAndDefaultViewFromSettings() throws Exception {
		TextView field = home.findViewById(R.id.addressField);
		field.setText("5520 La Jolla Blvd, San Diego");
		home.findViewById(R.id.search).performClick();
		Intent i = started(2000);
		assertEquals(com.lorranix.android.search.AddressValidateAndSearch.class, AppHost.resolve(i));
		// A typed address search starts with searchtype 2 and, before any setting is changed,
		// defaultView 0.
		assertEquals(2, i.getIntExtra("searchtype", -1));
		assertEquals(0, i.getIntExtra("defaultView", -1));

		// Options item 2 opens the settings screen.
		shadowOf(home).clickMenuItem(2);
		Activity settings = AppHost.follow(com.lorranix.android.login.SettingsActivity.class, 2000);
		settings.findViewById(R.id.viewSelectSpinner).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		settings.finish();
		// Pops the finished settings screen so that home restarts and resumes, picking up the new
		// setting.
		AppHost.popFinished();
		// The address typed earlier has become the first suggestion in the field.
		assertEquals("5520 La Jolla Blvd, San Diego", ((android.widget.AutoCompleteTextView) field).getAdapter().getItem(0));
		home.findViewById(R.id.GPSLocator).performClick();
		i = started(5000);
		// The locator search uses searchtype 0 and carries the view chosen in settings.
		assertEquals(0, i.getIntExtra("searchtype", -1));
		assertEquals(2, i.getIntExtra("defaultView", -1));
	}

	@Test
	public void nearbyStripOpensDetailsAndMap() throws Exception {
		strip(home);
		// The strip is filled by a MainMenuSearch call, which the server records.
		assertTrue(AppHost.server.requests.contains("MainMenuSearch"));
		View details = find(home.findViewById(R.id.propGallery), v -> v.getId() == R.id.goDetails);
		details.performClick();
		Intent i = started(5000);
		assertEquals("ResultDetail", i.getAction());
		find(home.findViewById(R.id.propGallery), v -> v.getId() == R.id.goMap).performClick();
		i = started(5000);
		assertEquals(com.lorranix.android.results.enhancedui.CombinedResultScreen.class, AppHost.resolve(i));
		assertEquals(2, i.getIntExtra("defaultView", -1));
	}

	@Test
	public void developerSettingsChangeTheServer() throws Exception {
		View header = home.findViewById(R.id.HeaderBar);
		// Ten touch-downs on the header bring up the password prompt.
		for (int n = 0; n < 10; n++) {
			header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		AlertDialog prompt = AppHost.alert();
		((TextView) shadowOf(prompt).getView()).setText(home.getString(R.string.devPassword));
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent i = started(2000);
		AppHost.launch(AppHost.resolve(i), i);
		// A second server on another port shows whether the app really switched, because only it
		// can receive the later calls.
		listingserver.ListingServer other = listingserver.ListingServer.start(0);
		try {
			((TextView) AppHost.alert().findViewById(R.id.serverURL)).setText("http://localhost:" + other.port() + "/rest/");
			AppHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			i = started(2000);
			assertEquals(AppLauncher.class, AppHost.resolve(i));
			AppHost.launch(AppLauncher.class, i);
			// followNew finishes the open home screen first, because the relaunch clears to the
			// top. The strip filling then proves that searches reach the new server.
			strip(AppHost.followNew(HomeScreen2.class, 20000));
			// Registration and the menu search both go to the changed server.
			assertTrue(other.requests.containsAll(List.of("Register", "MainMenuSearch")));
		} finally {
			// Stops the second server even if an assertion fails.
			other.stop();
		}
	}

	@Test
	public void otherHomeTemplatesBuildTheirMenus() throws Exception {
		AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		Intent h;
		// Skips the intents started before the one with the Home action, which is the intent the
		// other templates are derived from.
		while (!"Home".equals((h = AppHost.nextStarted(20000)).getAction())) {
		}
		Menu main = com.lorranix.android.data.SearchProvider.getInstance().getLoginServerResp().getMainMenu().getMenu();
		// The number of items in the first main-menu entry's submenu, which templates 4 and 5 are
		// expected to list in their drawer.
		int firstGroup = main.getMenuItems().get(0).getMenu().getMenuItems().size();
		for (String t : new String[] {"4", "5", "0", "1"}) {
			Intent i = new Intent(h);
			// Swaps the template category on the Home intent, so each category resolves to its own
			// HomeActivity class.
			i.removeCategory("2");
			i.addCategory(t);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Cleared so that each template builds its menu again rather than reusing the previous
			// one.
			HomeActivity.curMenu = null;
			HomeActivity a = (HomeActivity) AppHost.launch(AppHost.resolve(i), i);
			if (t.equals("4") || t.equals("5")) {
				strip(a);
				android.widget.ListView drawer = a.findViewById(R.id.menuList);
				// Footer views are subtracted so that only menu rows are counted against the first
				// group.
				assertEquals(firstGroup, drawer.getCount() - drawer.getFooterViewsCount());
				((TextView) a.findViewById(R.id.addressField)).setText("debug");
				// Searching for "debug" opens the Developer Access dialog instead of a search.
				a.onSearch(null);
				assertEquals("Developer Access", shadowOf(AppHost.alert()).getTitle());
				AppHost.alert().dismiss();
			} else if (t.equals("0")) {
				assertEquals(main.getMenuItems().size(), ((AdapterView<?>) a.findViewById(R.id.listView)).getAdapter().getCount());
			} else {
				// Template 1 pages its menu through a ViewFlow holding three pages.
				assertEquals(3, ((com.lorranix.android.widget.pagescroll.ViewFlow) a.findViewById(R.id.viewflow)).getAdapter().getCount());
			}
			// Pauses the template just checked before the next one launches over it.
			AppHost.stack.get(AppHost.stack.size() - 1).pause();
		}
	}
}
