package com.lorranix.android.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lorranix.android.AppHost;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.results.enhancedui.SearchResultsMap;
import com.lorranix.android.results.enhancedui.SearchResultsMapV2;
import com.lorranix.android.results.map.SearchResultsMapNew;
import com.lorranix.android.search.AdvanceFilterSearch;
import com.lorranix.android.util.ProjectUtil;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import listingserver.Session;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
	@Before
	public void setUp() throws Exception {
		AppHost.reset(32.84, -117.27);
	}

	static boolean searched(String action) {
		Session s = AppHost.session();
		return s != null && action.equals(s.lastAction);
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static PropertyOverlayNew overlay(MapView mv) {
		for (Object o : mv.getOverlays())
			if (o instanceof PropertyOverlayNew)
				return (PropertyOverlayNew) o;
		return null;
	}

	/** Menu "Map Search": pins of the results, a tap shows the bubble, a pan offers "search here" for the shown box, a shake goes back. */
	@Test
	public void mapSearchShowsPinsAndSearchesTheShownArea() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Map Search").performClick();
		SearchMapper map = AppHost.follow(SearchMapper.class, 20000);
		assertTrue(AppHost.idleUntil(() -> map.getResultSet() != null && SearchMapper._mapper != null
				&& SearchMapper._mapper.getContext() == map, 10000));
		MapView mv = SearchMapper._mapper;
		assertEquals("GpsSearch", AppHost.session().lastAction);
		int before = map.getResultSet().placeCount();
		assertEquals(before, overlay(mv).size());

		AbstractPlace first = map.getResultSet().getPlace(0);
		Point p = mv.getProjection().toPixels(overlay(mv).getItem(0).getPoint(), null);
		touch(mv, MotionEvent.ACTION_DOWN, p.x, p.y - 4);
		touch(mv, MotionEvent.ACTION_UP, p.x, p.y - 4);
		assertEquals(first.getDisplayAttr().getDisplayPrice(), ((TextView) mv.findViewById(R.id.priceLine)).getText().toString());
		assertEquals(first.getStreet(), ((TextView) mv.findViewById(R.id.addressLine)).getText().toString());
		later(1100);

		touch(mv, MotionEvent.ACTION_DOWN, 160, 370);
		touch(mv, MotionEvent.ACTION_MOVE, 160, 270);
		touch(mv, MotionEvent.ACTION_UP, 160, 270);
		later(100);
		assertEquals(View.VISIBLE, map.findViewById(R.id.reSearchLayout).getVisibility());
		PropertyOverlayNew shown = overlay(mv);
		map.findViewById(R.id.reSearch).performClick();
		assertTrue(AppHost.idleUntil(() -> overlay(mv) != shown, 10000));
		assertEquals("MapSearch", AppHost.session().lastAction);
		assertTrue(map.getResultSet().placeCount() > before);
		Map<String, String> box = AppHost.session().lastSearch;
		double n = Double.parseDouble(box.get("northEastLatitude")), e = Double.parseDouble(box.get("northEastLongitude"));
		double s = Double.parseDouble(box.get("southWestLatitude")), w = Double.parseDouble(box.get("southWestLongitude"));
		assertEquals(map.getResultSet().placeCount(), overlay(mv).size());
		for (int i = 0; i < overlay(mv).size(); i++) {
			GeoPoint g = overlay(mv).getItem(i).getPoint();
			assertTrue(g.getLatitudeE6() / 1E6 <= n && g.getLatitudeE6() / 1E6 >= s && g.getLongitudeE6() / 1E6 <= e && g.getLongitudeE6() / 1E6 >= w);
		}

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {25, 0, 9}).build());
		assertEquals(new GeoPoint(32840000, -117270000), mv.getMapCenter());

		map.findViewById(R.id.layersButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertTrue(ProjectUtil.readPrefBoolParam(map, "layerssat"));
	}

	/** A Maps v2 screen as the combined result screen starts its map (the manifest gives that action to the Maps v1 map). */
	static <T extends FragmentActivity> T mapOfResults(Class<T> c) throws Exception {
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Homes Near Me").performClick();
		AppHost.follow(CombinedResultScreen.class, 20000);
		Intent i = new Intent("SearchResultsMap").putExtra("searchtype", 0).putExtra("position", 0);
		return AppHost.launch(c, i);
	}

	static GoogleMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Maps v2: a point set on the map in draw mode searches near it; a marker's info window opens the detail. */
	@Test
	public void pointOnTheMapSearchesNearItAndInfoWindowOpensDetail() throws Exception {
		SearchResultsMapV2 a = mapOfResults(SearchResultsMapV2.class);
		GoogleMap gm = map(a);
		a.findViewById(R.id.drawButton).performClick();
		View draw = a.findViewById(R.id.drawView);
		LatLng at = gm.getProjection().fromScreenLocation(new Point(100, 150));
		touch(draw, MotionEvent.ACTION_DOWN, 100, 150);
		touch(draw, MotionEvent.ACTION_UP, 100, 150);
		assertTrue(AppHost.idleUntil(() -> searched("MapPointSearch") && gm.getMarkers().size() > 1, 10000));
		assertEquals(at.latitude, Double.parseDouble(AppHost.session().lastSearch.get("latitude")), 1e-9);
		assertEquals(at.longitude, Double.parseDouble(AppHost.session().lastSearch.get("longitude")), 1e-9);
		PlaceResults found = CombinedResultScreen.searchResults;
		assertEquals(found.placeCount() + 1, gm.getMarkers().size());

		Marker m = gm.getMarkers().get(1);
		assertTrue(gm.getOnMarkerClickListener().onMarkerClick(m));
		assertTrue(m.isInfoWindowShown());
		gm.getOnInfoWindowClickListener().onInfoWindowClick(m);
		Intent detail = AppHost.nextStarted(5000);
		assertEquals("ResultDetail", detail.getAction());
		assertEquals(0, detail.getIntExtra("searchpos", -1));
	}

	/** Maps v2: a drawn shape searches inside it and the camera fits it; refining in the filter screen keeps the shape. */
	@Test
	public void drawnShapeSearchesInsideItAndRefineKeepsIt() throws Exception {
		AppHost.server.config.put("ADVANCED_SEARCH_SCREEN_TEMPLATE", "1");
		SearchResultsMapNew a = mapOfResults(SearchResultsMapNew.class);
		GoogleMap gm = map(a);
		AbstractPlace first = CombinedResultScreen.searchResults.getPlace(0);
		Point p = gm.getProjection().toScreenLocation(new LatLng(first.getLatitude(), first.getLongitude()));
		a.findViewById(R.id.drawButton).performClick();
		View draw = a.findViewById(R.id.drawView);
		touch(draw, MotionEvent.ACTION_DOWN, p.x - 60, p.y - 120);
		touch(draw, MotionEvent.ACTION_MOVE, p.x + 120, p.y - 120);
		touch(draw, MotionEvent.ACTION_MOVE, p.x + 120, p.y + 60);
		touch(draw, MotionEvent.ACTION_MOVE, p.x - 60, p.y + 60);
		touch(draw, MotionEvent.ACTION_UP, p.x - 60, p.y + 50);
		assertTrue(AppHost.idleUntil(() -> searched("MapDrawSearch") && !gm.getMarkers().isEmpty(), 10000));
		String shape = AppHost.session().lastSearch.get("ordinates");
		String[] o = shape.split(",");
		assertEquals(8, o.length);
		View mv = a.findViewById(R.id.map);
		for (int k = 0; k < o.length; k += 2) {
			Point q = gm.getProjection().toScreenLocation(new LatLng(Double.parseDouble(o[k]), Double.parseDouble(o[k + 1])));
			assertTrue(q.x >= 0 && q.y >= 0 && q.x <= mv.getWidth() && q.y <= mv.getHeight());
		}
		int inside = gm.getMarkers().size();

		a.findViewById(R.id.refineButton).performClick();
		Intent refine = AppHost.nextStarted(5000);
		AdvanceFilterSearch filter = (AdvanceFilterSearch) AppHost.launch(AppHost.resolve(refine), refine);
		assertEquals("Map Draw", ((TextView) filter.findViewById(R.id.addressField)).getText().toString());
		int draws = Collections.frequency(AppHost.server.requests, "MapDrawSearch");
		filter.onSearch(null);
		CombinedResultScreen c = AppHost.follow(CombinedResultScreen.class, 20000);
		assertEquals(draws + 1, Collections.frequency(AppHost.server.requests, "MapDrawSearch"));
		assertEquals(shape, AppHost.session().lastSearch.get("ordinates"));
		assertTrue(c.getLocalActivityManager().getCurrentActivity() instanceof SearchResultsMap);
		assertEquals(inside, CombinedResultScreen.searchResults.placeCount());

		MapView tab = SearchMapper._mapper;
		Point pin = tab.getProjection().toPixels(overlay(tab).getItem(0).getPoint(), null);
		touch(tab, MotionEvent.ACTION_DOWN, pin.x, pin.y - 4);
		touch(tab, MotionEvent.ACTION_UP, pin.x, pin.y - 4);
		tab.findViewById(R.id.details).performClick();
		Intent detail = AppHost.nextStarted(10000);
		assertEquals("ResultDetail", detail.getAction());
		assertEquals(0, detail.getIntExtra("searchpos", -1));
	}
}
