// Stand-in for Maps v2's PolygonOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	public final List<LatLng> points = new ArrayList<LatLng>();
	public int fillColor, strokeColor = 0xFF000000;
	public float strokeWidth = 10;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points)
			this.points.add(p);
		return this;
	}

	/**
	 * Ignores the flag, unlike the Maps library, which draws the edges along great circles when it
	 * is set.
	 */
	public PolygonOptions geodesic(boolean geodesic) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
