/*
 * Robolectric tests of the map searches: the MapView of the Map Search screen and the GoogleMap of
 * the map tab in the result screen. Touches are sent straight to the views, and the main looper
 * clock is advanced by hand where a step waits for time. The server session's lastAction and
 * lastSearch show which search ran and with what parameters; the pins are then checked against the
 * results and the searched area. The map tab's tests reach it through mapTab, which opens Homes
 * Near Me, switches to the map tab and waits until the map has a size.
 */
package com.lorranix.android.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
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
import com.lorranix.android.results.ResultDetailNew;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.results.enhancedui.SearchResultsMapV2;
import com.lorranix.android.util.ProjectUtil;
import java.time.Duration;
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
		// There is no session before the first server call, and then this returns false.
		return s != null && action.equals(s.lastAction);
	}

	static void touch(View v, int action, float x, float y) {
		// Every event gets down time and event time 0 and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void later(long ms) {
		// Moves the main looper's clock forward by ms and runs every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static PropertyOverlayNew overlay(MapView mv) {
		// Returns the first overlay that is a PropertyOverlayNew, or null if there is none.
		for (Object o : mv.getOverlays())
			if (o instanceof PropertyOverlayNew)
				return (PropertyOverlayNew) o;
		return null;
	}

	/** Menu "Map Search": pins of the results, a tap shows the bubble, a pan offers "search here" for the shown box, a shake goes back. */
	@Test
	public void mapSearchShowsPinsAndSearchesTheShownArea() throws Exception {
		// The accelerometer is added before the map opens, so the screen can listen for shakes.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Map Search").performClick();
		SearchMapper map = AppHost.follow(SearchMapper.class, 20000);
		// _mapper is static, so the test also waits until it belongs to this activity and not to
		// an earlier one.
		assertTrue(AppHost.idleUntil(() -> map.getResultSet() != null && SearchMapper._mapper != null
				&& SearchMapper._mapper.getContext() == map, 10000));
		MapView mv = SearchMapper._mapper;
		// The map opens with a GpsSearch and draws one pin per place found.
		assertEquals("GpsSearch", AppHost.session().lastAction);
		int before = map.getResultSet().placeCount();
		assertEquals(before, overlay(mv).size());

		AbstractPlace first = map.getResultSet().getPlace(0);
		Point p = mv.getProjection().toPixels(overlay(mv).getItem(0).getPoint(), null);
		// A tap 4 pixels above pin 0's projected point opens its bubble, which shows place 0's
		// price and street.
		touch(mv, MotionEvent.ACTION_DOWN, p.x, p.y - 4);
		touch(mv, MotionEvent.ACTION_UP, p.x, p.y - 4);
		assertEquals(first.getDisplayAttr().getDisplayPrice(), ((TextView) mv.findViewById(R.id.priceLine)).getText().toString());
		assertEquals(first.getStreet(), ((TextView) mv.findViewById(R.id.addressLine)).getText().toString());
		// Moves the clock 1100 ms past the tap before the pan starts.
		later(1100);

		// Dragging the map 100 pixels up shows the re-search bar within 100 ms.
		touch(mv, MotionEvent.ACTION_DOWN, 160, 370);
		touch(mv, MotionEvent.ACTION_MOVE, 160, 270);
		touch(mv, MotionEvent.ACTION_UP, 160, 270);
		later(100);
		assertEquals(View.VISIBLE, map.findViewById(R.id.reSearchLayout).getVisibility());
		// The shown overlay object is kept, because a new search replaces it with a new one.
		PropertyOverlayNew shown = overlay(mv);
		int zoom = mv.getZoomLevel();
		map.findViewById(R.id.reSearch).performClick();
		// Waits up to 10 s for the overlay to be replaced; the search is a MapSearch at the same
		// zoom and finds more places than the first search.
		assertTrue(AppHost.idleUntil(() -> overlay(mv) != shown, 10000));
		assertEquals("MapSearch", AppHost.session().lastAction);
		assertEquals(zoom, mv.getZoomLevel());
		assertTrue(map.getResultSet().placeCount() > before);
		Map<String, String> box = AppHost.session().lastSearch;
		// The box sent with the search holds the corners of the area the map showed.
		double n = Double.parseDouble(box.get("northEastLatitude")), e = Double.parseDouble(box.get("northEastLongitude"));
		double s = Double.parseDouble(box.get("southWestLatitude")), w = Double.parseDouble(box.get("southWestLongitude"));
		assertEquals(map.getResultSet().placeCount(), overlay(mv).size());
		for (int i = 0; i < overlay(mv).size(); i++) {
			GeoPoint g = overlay(mv).getItem(i).getPoint();
			// Points are kept in millionths of a degree, so 32840000 / 1E6 gives 32.84; every pin
			// must lie inside the sent box.
			assertTrue(g.getLatitudeE6() / 1E6 <= n && g.getLatitudeE6() / 1E6 >= s && g.getLongitudeE6() / 1E6 <= e && g.getLongitudeE6() / 1E6 >= w);
		}

		// A shake on the accelerometer moves the map back to the reset location, 32.84 and
		// -117.27.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {25, 0, 9}).build());
		assertEquals(new GeoPoint(32840000, -117270000), mv.getMapCenter());

		map.findViewById(R.id.layersButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertTrue(ProjectUtil.readPrefBoolParam(map, "layerssat"));
	}

	/** Menu "Map Search": a pin's bubble details open that listing's detail screen. */
	@Test
	public void mapSearchPinOpensItsListing() throws Exception {
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Map Search").performClick();
		SearchMapper map = AppHost.follow(SearchMapper.class, 20000);
		assertTrue(AppHost.idleUntil(() -> map.getResultSet() != null && SearchMapper._mapper != null
				&& SearchMapper._mapper.getContext() == map, 10000));
		MapView mv = SearchMapper._mapper;
		// A tap on pin 1 opens its bubble; its details button opens the listing screen, whose
		// address starts with place 1's street.
		Point p = mv.getProjection().toPixels(overlay(mv).getItem(1).getPoint(), null);
		touch(mv, MotionEvent.ACTION_DOWN, p.x, p.y - 4);
		touch(mv, MotionEvent.ACTION_UP, p.x, p.y - 4);
		mv.findViewById(R.id.details).performClick();
		assertTrue(address(AppHost.follow(ResultDetailNew.class, 20000)).startsWith(map.getResultSet().getPlace(1).getStreet()));
	}

	static String address(ResultDetailNew d) {
		return ((TextView) d.findViewById(R.id.address)).getText().toString();
	}

	/** The map tab of "Homes Near Me", laid out. */
	static SearchResultsMapV2 mapTab() throws Exception {
		// Homes Near Me opens the result screen, whose map button shows the map tab.
		AppHost.menuView(AppHost.home().getWindow().getDecorView(), "Homes Near Me").performClick();
		CombinedResultScreen c = AppHost.follow(CombinedResultScreen.class, 20000);
		c.findViewById(R.id.mapButton).performClick();
		// The tab's activity comes from the result screen's LocalActivityManager.
		SearchResultsMapV2 a = (SearchResultsMapV2) c.getLocalActivityManager().getCurrentActivity();
		// Waits up to 5 s for the map to be laid out, so screen positions can be turned into
		// coordinates.
		assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.map).getWidth() > 0, 5000));
		return a;
	}

	static GoogleMap map(FragmentActivity a) {
		// The GoogleMap of the support map fragment in the map view.
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Map tab: markers of the results, an info window opens the listing's detail, and after it a pan offers "search here" for the shown area. */
	@Test
	public void mapTabOpensDetailAndSearchesTheShownAreaAfterIt() throws Exception {
		SearchResultsMapV2 a = mapTab();
		GoogleMap gm = map(a);
		PlaceResults r = CombinedResultScreen.searchResults;
		// The map tab shows one marker per result.
		assertEquals(r.placeCount(), gm.getMarkers().size());
		Marker m = gm.getMarkers().get(1);
		// The marker click listener returns true for a result's marker; an info window click then
		// opens that listing's detail screen.
		assertTrue(gm.getOnMarkerClickListener().onMarkerClick(m));
		gm.getOnInfoWindowClickListener().onInfoWindowClick(m);
		ResultDetailNew d = AppHost.follow(ResultDetailNew.class, 20000);
		assertTrue(address(d).startsWith(r.getPlace(1).getStreet()));
		d.finish();
		// The finished detail screen is removed so the map tab is on top again.
		AppHost.popFinished();

		View mv = a.findViewById(R.id.map);
		// A tap at (10, 360), then a drag from (160, 100) to (60, 300) in two moves with one
		// AppHost.step between them.
		touch(mv, MotionEvent.ACTION_DOWN, 10, 360);
		touch(mv, MotionEvent.ACTION_UP, 10, 360);
		touch(mv, MotionEvent.ACTION_DOWN, 160, 100);
		touch(mv, MotionEvent.ACTION_MOVE, 110, 200);
		AppHost.step();
		touch(mv, MotionEvent.ACTION_MOVE, 60, 300);
		touch(mv, MotionEvent.ACTION_UP, 60, 300);
		// Waits up to 5 s for the re-search bar after the drag.
		assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.reSearchLayout).getVisibility() == View.VISIBLE, 5000));
		a.findViewById(R.id.reSearchLayout).performClick();
		// Waits for a MapSearch whose results replace the ones the tab had before.
		assertTrue(AppHost.idleUntil(() -> searched("MapSearch") && CombinedResultScreen.searchResults != r, 10000));
		Map<String, String> box = AppHost.session().lastSearch;
		LatLng c = gm.getCameraPosition().target;
		// The searched box must contain the camera's target on both axes.
		assertTrue(Double.parseDouble(box.get("northEastLatitude")) > c.latitude && Double.parseDouble(box.get("southWestLatitude")) < c.latitude);
		assertTrue(Double.parseDouble(box.get("northEastLongitude")) > c.longitude && Double.parseDouble(box.get("southWestLongitude")) < c.longitude);
		// The markers are redrawn, one per new result.
		assertEquals(CombinedResultScreen.searchResults.placeCount(), gm.getMarkers().size());
	}

	/** Map tab's draw: one tap searches near the point, a drawn shape inside it, each shape corner sent. */
	@Test
	public void pointAndDrawnShapeSearch() throws Exception {
		SearchResultsMapV2 a = mapTab();
		GoogleMap gm = map(a);
		a.findViewById(R.id.drawButton).performClick();
		View draw = a.findViewById(R.id.drawView);
		// The point is converted before the tap, with the same projection the tap uses.
		LatLng at = gm.getProjection().fromScreenLocation(new Point(100, 150));
		touch(draw, MotionEvent.ACTION_DOWN, 100, 150);
		touch(draw, MotionEvent.ACTION_UP, 100, 150);
		// One tap in draw mode runs a MapPointSearch; the sent latitude and longitude match the
		// tapped point within 1e-9.
		assertTrue(AppHost.idleUntil(() -> searched("MapPointSearch") && gm.getMarkers().size() > 1, 10000));
		assertEquals(at.latitude, Double.parseDouble(AppHost.session().lastSearch.get("latitude")), 1e-9);
		assertEquals(at.longitude, Double.parseDouble(AppHost.session().lastSearch.get("longitude")), 1e-9);
		// The tapped point gets a marker of its own, so there is one marker more than results.
		assertEquals(CombinedResultScreen.searchResults.placeCount() + 1, gm.getMarkers().size());

		AbstractPlace first = CombinedResultScreen.searchResults.getPlace(0);
		// The shape is drawn around place 0's screen position: down at (-60, -120), then to (+120,
		// -120), (+120, +60) and (-60, +60), and up at (-60, +50).
		Point p = gm.getProjection().toScreenLocation(new LatLng(first.getLatitude(), first.getLongitude()));
		a.findViewById(R.id.drawButton).performClick();
		touch(draw, MotionEvent.ACTION_DOWN, p.x - 60, p.y - 120);
		touch(draw, MotionEvent.ACTION_MOVE, p.x + 120, p.y - 120);
		touch(draw, MotionEvent.ACTION_MOVE, p.x + 120, p.y + 60);
		touch(draw, MotionEvent.ACTION_MOVE, p.x - 60, p.y + 60);
		touch(draw, MotionEvent.ACTION_UP, p.x - 60, p.y + 50);
		// Waits for a MapDrawSearch that leaves at least one marker.
		assertTrue(AppHost.idleUntil(() -> searched("MapDrawSearch") && !gm.getMarkers().isEmpty(), 10000));
		String[] o = AppHost.session().lastSearch.get("ordinates").split(",");
		// The ordinates are 12 numbers read as latitude and longitude pairs; pair 0 is the
		// north-west corner and pair 2 the south-east corner.
		assertEquals(12, o.length);
		// After a drawn search there is no extra point marker: one marker per result.
		assertEquals(CombinedResultScreen.searchResults.placeCount(), gm.getMarkers().size());
		LatLng nw = new LatLng(Double.parseDouble(o[0]), Double.parseDouble(o[1])), se = new LatLng(Double.parseDouble(o[4]), Double.parseDouble(o[5]));
		// Every marker must lie inside the box of the drawn corners.
		for (Marker m : gm.getMarkers())
			assertTrue(m.getPosition().latitude <= nw.latitude && m.getPosition().latitude >= se.latitude
					&& m.getPosition().longitude >= nw.longitude && m.getPosition().longitude <= se.longitude);
	}
}
