/*
 * Robolectric tests of the app's start: the first start registers and shows the terms, declined
 * terms, no network, an unknown account, a launch link that rebrands, and an expired session
 * during a search. The order of calls the server saw shows which path the start took. The static
 * helpers here are shared with other tests: actions filters the server's request log, click
 * answers a dialog and lets the looper run, headerColor reads the brand color, and installed
 * brings the app to an installed state with the terms accepted.
 */
package com.lorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.AddressValidateAndSearch;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.MenuItem;
import java.util.ArrayList;
import java.util.List;
import listingserver.ListingServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
		AppHost.server.requests.clear();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.newProcess();
	}

	/** The app's server calls since the last clear, without tracking and push registration. */
	static List<String> actions() {
		// Removes tracking and push-registration calls from the server's own list and returns that
		// same list, so clearing the result (as the session test does) empties the server's log.
		AppHost.server.requests.removeIf(n -> n.startsWith("Track") || n.startsWith("api/"));
		return AppHost.server.requests;
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// The condition never becomes true, so this always idles 200 ms, letting the click's
		// handlers and anything they post run.
		AppHost.idleUntil(() -> false, 200);
	}

	static int headerColor(Activity home) {
		// The header bar's background must be a ColorDrawable; any other drawable makes the cast
		// throw.
		return ((ColorDrawable) home.findViewById(R.id.HeaderBar).getBackground()).getColor();
	}

	/** Names of the menu items the home grid shows as icons. */
	static List<String> menuShown(View v) {
		List<String> out = new ArrayList<>();
		// Only views whose tag is a MenuItem are counted, and only while they themselves are
		// visible.
		if (v.getTag() instanceof MenuItem && v.getVisibility() == View.VISIBLE) {
			out.add(((MenuItem) v.getTag()).getName());
		}
		// Walks the view tree depth first; for a view that is not a ViewGroup the loop runs zero
		// times.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(menuShown(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** First start with the terms accepted, then a new process. */
	static void installed() throws Exception {
		// The first start shows the terms, and they are accepted here before the new process
		// starts.
		AppHost.home();
		click(AppHost.alert(), DialogInterface.BUTTON_POSITIVE);
		AppHost.restart();
	}

	@Test
	public void firstStartThenNextStartReachHome() throws Exception {
		HomeScreen2 home = AppHost.home();
		// A first start asks for a guid and then registers it; tracking and push calls are left
		// out by actions.
		assertEquals(List.of("GetGuid", "Register"), actions().subList(0, 2));
		assertTrue(AppHost.server.users.containsKey(ProjectUtil.getGuid(home)));
		AlertDialog terms = AppHost.alert();
		// The terms alert shows the server's terms.txt without leading or trailing white space.
		assertEquals(ListingServer.read("terms.txt").trim(), AppHost.message(terms));
		click(terms, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ProjectUtil.readPrefBoolParam(home, "terms"));

		AppHost.restart();
		home = AppHost.home();
		// With the guid and terms kept, the next start begins with Login and shows no alert.
		assertEquals("Login", actions().get(0));
		assertNull(AppHost.alert());
		// Header color and logo come from the brand data the server serves.
		assertEquals(Color.parseColor("#1F3A5F"), headerColor(home));
		Bitmap logo = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.ImageView01)).getDrawable()).getBitmap();
		// The logo is compared only by width with the server's stub image file.
		assertEquals(BitmapFactory.decodeFile("stubs/server/data/img/logo.png").getWidth(), logo.getWidth());
		assertTrue(menuShown(home.getWindow().getDecorView()).containsAll(List.of("Homes Near Me", "My Favorites")));
		assertEquals("Find an agent or office", ProjectUtil.APP_CONFIG.getValue("AGENT_OFFICE_LINK"));
	}

	@Test
	public void declinedTermsCloseHomeAndAreAskedAgain() throws Exception {
		// The guid assigned on this first start is kept to check that it survives the refusal.
		HomeScreen2 home = AppHost.home();
		String guid = ProjectUtil.getGuid(home);
		// Refusing the terms finishes the home screen and leaves the terms setting false.
		click(AppHost.alert(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		assertFalse(ProjectUtil.readPrefBoolParam(home, "terms"));

		AppHost.restart();
		home = AppHost.home();
		// The next start skips GetGuid because a guid is kept, registers it again and asks for the
		// terms again.
		assertEquals("Register", actions().get(0));
		assertEquals(guid, ProjectUtil.getGuid(home));
		assertEquals("Accept", AppHost.alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void noNetworkOrLoginErrorStopAtDialog() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the launcher shows the no_connection alert and makes no server
		// call; its neutral button finishes the launcher.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppLauncher launcher = AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		AppHost.idleUntil(() -> false, 1000);
		assertEquals(app.getString(R.string.no_connection), AppHost.message(AppHost.alert()));
		assertEquals(List.of(), actions());
		click(AppHost.alert(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(launcher.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(network);
		AppHost.restart();
		// A guid the server does not know, with the terms marked as accepted, is written straight
		// into "saprefs", so this start goes directly to Login.
		app.getSharedPreferences("saprefs", Context.MODE_PRIVATE).edit().putString("guid", "unknown-device").putBoolean("terms", true).commit();
		AppHost.launch(AppLauncher.class, new Intent(Intent.ACTION_MAIN));
		// Waits up to 10 s for the account error alert; after it only Login was sent and no
		// activity is started within 500 ms.
		assertTrue(AppHost.idleUntil(() -> AppHost.alert() != null, 10000));
		assertEquals("We could not find an account for unknown-device.", AppHost.message(AppHost.alert()));
		assertEquals(List.of("Login"), actions());
		assertNull(AppHost.nextStarted(500));
	}

	@Test
	public void launchLinkRebrandsBeforeLogin() throws Exception {
		installed();
		// A VIEW link of type re_brand with a text code makes the start send RebrandUser before
		// Login and gives the header that brand's color.
		HomeScreen2 home = AppHost.home(new Intent(Intent.ACTION_VIEW, Uri.parse("com.lorranix.android.era://open?type=re_brand&textcode=MARIA1")));
		assertEquals(List.of("RebrandUser", "Login"), actions().subList(0, 2));
		assertEquals(Color.parseColor("#117A65"), headerColor(home));
	}

	@Test
	public void expiredSessionLogsInAgainAndRepeatsTheSearch() throws Exception {
		installed();
		HomeScreen2 home = AppHost.home();
		// Waits up to 10 s for the home screen to hide its placeholder.
		AppHost.idleUntil(() -> home.findViewById(R.id.placeHolderLayout).getVisibility() == View.GONE, 10000);
		// Dropping all server sessions makes the next search fail with an expired session.
		AppHost.server.sessions.clear();
		actions().clear();
		home.listenGPS(null);
		// The intent that listenGPS starts is launched here as an AddressValidateAndSearch
		// activity.
		AppHost.launch(AddressValidateAndSearch.class, AppHost.nextStarted(10000));
		Intent results = AppHost.nextStarted(10000);
		assertEquals("CombinedResultScreen", results.getAction());
		// The failed GpsSearch is followed by a Login and the same GpsSearch again, which then
		// opens the result screen.
		assertEquals(List.of("GpsSearch", "Login", "GpsSearch"), actions().subList(0, 3));
		// The search results are kept in the DataDictionary under "searchresults".
		PlaceResults pr = (PlaceResults) DataDictionary.getInstance().getData("searchresults");
		assertTrue(pr.placeCount() > 0);
	}
}
