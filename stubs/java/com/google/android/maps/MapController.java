// Stand-in for the Maps v1 add-on's MapController: moves and zooms its MapView at once.
package com.google.android.maps;

public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/**
	 * Moves at once in this stub, where the Maps add-on animates the map over to the point.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.requestLayout();
		map.invalidate();
	}

	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(21, zoomLevel));
		setCenter(map.center);
		return map.zoom;
	}

	public boolean zoomIn() {
		int z = map.zoom;
		return setZoom(z + 1) != z;
	}

	public boolean zoomOut() {
		int z = map.zoom;
		return setZoom(z - 1) != z;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int z = 21;
		while (z > 1 && (latSpanE6 / 1E6 > map.h() * MapView.degreesPerPixel(z) || lonSpanE6 / 1E6 > map.w() * MapView.degreesPerPixel(z)))
			z--;
		setZoom(z);
	}
}
