/*
 * Robolectric tests of the property detail screen reached from Homes Near Me: facts, photos,
 * comps, navigation and map links, and previous or next stepping through the results, including a
 * building whose units load a page at a time. nearMe resets the stub server at a location and
 * returns the list tab's ListView. open clicks a row and launches whatever the click started, cast
 * to the expected screen. shown waits until both the detail's current property and its address
 * text show the given street, and the tests read the shared CombinedResultScreen.searchResults to
 * pick rows and count loaded units.
 */
package com.lorranix.android.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import com.lorranix.android.AppHost;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.activities.SearchResultUnitListV2;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultDetailTest {
	/** "Homes Near Me" at the given place: the list tab of the combined result screen. */
	static ListView nearMe(double lat, double lon) throws Exception {
		AppHost.reset(lat, lon);
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Homes Near Me").performClick();
		CombinedResultScreen c = AppHost.follow(CombinedResultScreen.class, 20000);
		// The combined screen hosts its tabs as local activities, and the list tab is the current
		// one here.
		return (ListView) c.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ResultList);
	}

	static <T extends Activity> T open(ListView list, int row, Class<T> screen) throws Exception {
		list.performItemClick(null, row, 0);
		// The click only asks for a screen; it is launched here from the next started intent, and
		// the cast fails if a different screen was chosen.
		Intent i = AppHost.nextStarted(10000);
		return screen.cast(AppHost.launch(AppHost.resolve(i), i));
	}

	/** The detail screen once it shows the property of the given street. */
	static ResultDetailNew shown(ResultDetailNew d, String street) {
		// Both the model and the address text must match, since the text can lag behind a property
		// switch.
		assertTrue(AppHost.idleUntil(() -> street.equals(d._currentProperty.getStreet())
				&& ((TextView) d.findViewById(R.id.address)).getText().toString().startsWith(street), 10000));
		return d;
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The detail screen's section under the given header. */
	static ViewGroup section(ResultDetailNew d, String header) {
		ViewGroup sections = d.findViewById(R.id.dynamicDetailLayout);
		for (int i = 0; i < sections.getChildCount(); i++) {
			// Each child of dynamicDetailLayout is taken as a section group, and the first whose
			// header text matches is returned.
			ViewGroup s = (ViewGroup) sections.getChildAt(i);
			TextView h = s.findViewById(R.id.header);
			if (h != null && header.equals(h.getText().toString()))
				return s;
		}
		throw new AssertionError("no section " + header);
	}

	/** A result opened from the list shows its facts and photos; a photo opens the photo show, similar sold homes load, directions go to navigation, Map View opens the map tab. */
	@Test
	public void resultOpensToDetailWithPhotos() throws Exception {
		ResultDetailNew d = shown(open(nearMe(32.84, -117.27), 0, ResultDetailNew.class), "7861 Eads Ave");
		assertEquals("$2,150,000", ((TextView) d.findViewById(R.id.price)).getText().toString().trim());
		assertTrue(AppHost.texts(section(d, "Property Information")).containsAll(List.of("Listing Number", "SD24001", "Year Built", "1962")));
		assertTrue(AppHost.idleUntil(() -> d._displayImgs.size() == 4, 10000));
		for (int i = 0; i < 4; i++) {
			// Keeps the file name between /img/ and the query, e.g. .../img/a.jpg?w=1 gives a.jpg,
			// which is then compared with the stub server's file.
			String file = d._currentProperty.getImageUrl(i).replaceAll(".*/img/([^?]*)\\?.*", "$1");
			assertTrue(d._displayImgs.get(i).sameAs(BitmapFactory.decodeFile("stubs/server/data/img/" + file)));
		}

		Gallery g = d.findViewById(R.id.photos);
		assertEquals(4, g.getCount());
		// Photo index 2 must reach PhotoShow with the same position extra.
		g.performItemClick(null, 2, 2);
		Intent photos = AppHost.nextStarted(5000);
		// The default category is added so the intent resolves as an implicit start would.
		assertEquals(PhotoShow.class, AppHost.resolve(photos.addCategory(Intent.CATEGORY_DEFAULT)));
		assertEquals(2, photos.getIntExtra("position", -1));

		ViewGroup sold = section(d, "Similar Sold Homes");
		// The comps load only after the section header is tapped, through GetCompsForProperty.
		sold.findViewById(R.id.headerLayout).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(sold).containsAll(
				List.of("2412 Torrey Pines Rd\nSan Diego, CA 92037", "SD24004")), 10000));
		assertTrue(AppHost.server.requests.contains("GetCompsForProperty"));

		d.findViewById(R.id.navigationButton).performClick();
		assertEquals("google.navigation:q=32.842,-117.274", AppHost.nextStarted(5000).getDataString());

		// Map View is picked as the first entry of this menu item's dialog.
		shadowOf(d).clickMenuItem(Menu.FIRST + 5);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent map = AppHost.nextStarted(5000);
		assertEquals("CombinedResultScreen", map.getAction());
		assertEquals(2, map.getIntExtra("defaultView", -1));
	}

	/** Rules: a location opens its units; previous and next are hidden at the ends; a property without photos has none to load. */
	@Test
	public void unitsEndsAndPropertyWithoutPhotos() throws Exception {
		// At this location the first result is a building (Location) rather than a single
		// property.
		ListView list = nearMe(32.71, -117.17);
		PlaceResults r = CombinedResultScreen.searchResults;
		assertTrue(r.getPlace(0) instanceof Location);
		SearchResultUnitListV2 units = open(list, 0, SearchResultUnitListV2.class);
		// Opening the building loads its first ten units, while its total is 11.
		assertTrue(AppHost.idleUntil(() -> r.getPlace(0).placeCount() == 10 && units.findViewById(R.id.ResultList) != null, 10000));
		ListView unitList = (ListView) units.findViewById(R.id.ResultList);
		assertEquals(11, r.getPlace(0).getTotalPlaces());
		assertTrue(AppHost.texts(units).contains("Unit 101, 500 W Harbor Dr"));
		assertTrue(AppHost.server.requests.contains("Location"));
		ResultDetailNew first = shown(open(unitList, 0, ResultDetailNew.class), "500 W Harbor Dr");
		assertEquals("101", first._currentProperty.getUnit());
		assertEquals("500 W Harbor Dr 101", ((TextView) first.findViewById(R.id.address)).getText().toString().trim());
		// The building's first unit is the first entry overall, so previous is hidden and next is
		// shown.
		assertEquals(View.INVISIBLE, visibility(first, R.id.preiousPropertyLayout));
		assertEquals(View.VISIBLE, visibility(first, R.id.nextPropertyLayout));

		// The last overall result hides next; one step back shows the result before it and makes
		// next visible again.
		int last = r.placeCount() - 1;
		ResultDetailNew end = shown(open(list, last, ResultDetailNew.class), r.getPlace(last).getStreet());
		assertEquals(View.INVISIBLE, visibility(end, R.id.nextPropertyLayout));
		end.findViewById(R.id.preiousPropertyLayout).performClick();
		shown(end, r.getPlace(last - 1).getStreet());
		assertEquals(View.VISIBLE, visibility(end, R.id.nextPropertyLayout));

		// The photo-less property is found by street, since its row position is not fixed.
		int india = 0;
		while (!"1240 India St".equals(r.getPlace(india).getStreet()))
			india++;
		ResultDetailNew bare = shown(open(list, india, ResultDetailNew.class), "1240 India St");
		// The condition is never true, so this waits the full 500 ms and a late image load would
		// show up below.
		AppHost.idleUntil(() -> false, 500);
		assertEquals(0, bare._currentProperty.getImageCount());
		assertTrue(bare._displayImgs.isEmpty());
		assertEquals(0, ((Gallery) bare.findViewById(R.id.photos)).getCount());
	}

	/** Next from a building's tenth unit fetches its second page: the eleventh unit, back again, each unit listed once. */
	@Test
	public void nextPastTheTenthUnitLoadsTheNextPage() throws Exception {
		ListView list = nearMe(32.71, -117.17);
		Location building = (Location) CombinedResultScreen.searchResults.getPlace(0);
		SearchResultUnitListV2 units = open(list, 0, SearchResultUnitListV2.class);
		assertTrue(AppHost.idleUntil(() -> building.placeCount() == 10, 10000));
		// Row 9 is the tenth and last loaded unit of the first page.
		ResultDetailNew d = shown(open((ListView) units.findViewById(R.id.ResultList), 9, ResultDetailNew.class), "500 W Harbor Dr");
		assertEquals("1104", d._currentProperty.getUnit());
		d.findViewById(R.id.nextPropertyLayout).performClick();
		assertTrue(AppHost.idleUntil(() -> "1205".equals(d._currentProperty.getUnit()), 10000));
		d.findViewById(R.id.preiousPropertyLayout).performClick();
		assertTrue(AppHost.idleUntil(() -> "1104".equals(d._currentProperty.getUnit()), 10000));
		// The second page is appended once: 11 units with 11 distinct unit numbers, so stepping
		// back and forth added no duplicates.
		assertEquals(11, building.placeCount());
		assertEquals(11, IntStream.range(0, 11).mapToObj(i -> building.getPlace(i).getUnit()).distinct().count());
	}

	/** Previous from the result after a building enters it at its last unit, fetching that unit's page, whether the building's first page was loaded or none. */
	@Test
	public void previousEntersABuildingAtItsLastUnit() throws Exception {
		// nearMe resets the server and state on each pass, so the case with the first page loaded
		// does not leak into the other.
		for (boolean firstPageLoaded : new boolean[] {false, true}) {
			ListView list = nearMe(32.71, -117.17);
			Location building = (Location) CombinedResultScreen.searchResults.getPlace(0);
			if (firstPageLoaded) {
				open(list, 0, SearchResultUnitListV2.class);
				assertTrue(AppHost.idleUntil(() -> building.placeCount() == 10, 10000));
			}
			// Row 1 is the result right after the building at row 0; previous from it must fetch
			// the page holding the building's last unit, whether or not page one is loaded.
			ResultDetailNew d = shown(open(list, 1, ResultDetailNew.class), CombinedResultScreen.searchResults.getPlace(1).getStreet());
			d.findViewById(R.id.preiousPropertyLayout).performClick();
			assertTrue(AppHost.idleUntil(() -> "1205".equals(d._currentProperty.getUnit()), 10000));
			shown(d, "500 W Harbor Dr");
		}
	}
}
