package com.lorranix.android.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import com.lorranix.android.AppHost;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.enhancedui.AdvancedUIPropertyList;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultDetailTest {
	/** "Homes Near Me" at the given place: the list tab of the combined result screen. */
	static ListView nearMe(double lat, double lon) throws Exception {
		AppHost.reset(lat, lon);
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Homes Near Me").performClick();
		CombinedResultScreen c = AppHost.follow(CombinedResultScreen.class, 20000);
		return (ListView) c.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ResultList);
	}

	static <T extends Activity> T open(ListView list, int row, Class<T> screen) throws Exception {
		list.performItemClick(null, row, 0);
		Intent i = AppHost.nextStarted(10000);
		return screen.cast(AppHost.launch(AppHost.resolve(i), i));
	}

	static ResultDetail shown(ResultDetail d, String street) {
		assertTrue(AppHost.idleUntil(() -> street.equals(d._currentProperty.getStreet()) && d._catlist != null, 10000));
		return d;
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** A result opened from the list shows its facts and photos; a photo opens the photo show, similar sold homes load, directions go to navigation. */
	@Test
	public void resultOpensToDetailWithPhotos() throws Exception {
		ResultDetail d = shown(open(nearMe(32.84, -117.27), 0, ResultDetail.class), "7861 Eads Ave");
		List<String> texts = AppHost.texts(d);
		assertTrue(texts.containsAll(List.of("$2,150,000", "Property Information", "Listing Number", "SD24001", "Year Built", "1962")));
		assertTrue(AppHost.idleUntil(() -> d._displayImgs.size() == 4, 10000));
		for (int i = 0; i < 4; i++) {
			String file = d._currentProperty.getImageUrl(i).replaceAll(".*/img/([^?]*)\\?.*", "$1");
			assertTrue(d._displayImgs.get(i).sameAs(BitmapFactory.decodeFile("stubs/server/data/img/" + file)));
		}

		Gallery g = (Gallery) ((ViewGroup) d._catlist.getAdapter().getView(1, null, d._catlist)).getChildAt(0);
		assertEquals(4, g.getCount());
		g.performItemClick(null, 2, 2);
		Intent photos = AppHost.nextStarted(5000);
		assertEquals(PhotoShow.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, photos.getIntExtra("position", -1));

		d._catlist.performItemClick(null, 5, 5);
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(d._catlist.getAdapter().getView(5, null, d._catlist)).containsAll(
				List.of("Similar Sold Homes", "2412 Torrey Pines Rd\nSan Diego, CA 92037", "SD24004")), 10000));

		d.findViewById(R.id.navigationButton).performClick();
		assertEquals("google.navigation:q=32.842,-117.274", AppHost.nextStarted(5000).getDataString());
	}

	/** Rules: a location opens its units; previous and next are hidden at the ends; a property without photos has none to load. */
	@Test
	public void unitsEndsAndPropertyWithoutPhotos() throws Exception {
		ListView list = nearMe(32.71, -117.17);
		PlaceResults r = CombinedResultScreen.searchResults;
		assertTrue(r.getPlace(0) instanceof Location);
		AdvancedUIPropertyList units = open(list, 0, AdvancedUIPropertyList.class);
		ListView unitList = (ListView) units.findViewById(R.id.ResultList);
		assertTrue(AppHost.idleUntil(() -> r.getPlace(0).placeCount() == 10, 10000));
		assertEquals(11, r.getPlace(0).getTotalPlaces());
		assertTrue(AppHost.texts(units).contains("Unit 101"));
		assertTrue(AppHost.server.requests.contains("Location"));
		ResultDetail first = shown(open(unitList, 0, ResultDetail.class), "500 W Harbor Dr");
		assertEquals("101", first._currentProperty.getUnit());
		assertEquals(View.INVISIBLE, visibility(first, R.id.PrevProperty));
		assertEquals(View.VISIBLE, visibility(first, R.id.NextProperty));

		int last = r.placeCount() - 1;
		ResultDetail end = shown(open(list, last, ResultDetail.class), r.getPlace(last).getStreet());
		assertEquals(View.INVISIBLE, visibility(end, R.id.NextProperty));
		end.findViewById(R.id.PrevProperty).performClick();
		shown(end, r.getPlace(last - 1).getStreet());
		assertEquals(View.VISIBLE, visibility(end, R.id.NextProperty));

		int india = 0;
		while (!"1240 India St".equals(r.getPlace(india).getStreet()))
			india++;
		ResultDetail bare = shown(open(list, india, ResultDetail.class), "1240 India St");
		AppHost.idleUntil(() -> false, 500);
		assertEquals(0, bare._currentProperty.getImageCount());
		assertTrue(bare._displayImgs.isEmpty());
		assertEquals(0, ((Gallery) ((ViewGroup) bare._catlist.getAdapter().getView(1, null, bare._catlist)).getChildAt(0)).getCount());
	}
}
