// Stand-in for Maps v2's Projection: linear between screen pixels and degrees for one camera and view size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final LatLng target;
	private final double dpp;
	private final int w, h;

	Projection(LatLng target, float zoom, int w, int h) {
		this.target = target;
		dpp = 360 / (256 * Math.pow(2, zoom));
		this.w = w;
		this.h = h;
	}

	/**
	 * Latitude maps linearly here, where Maps uses a Mercator projection.
	 */
	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(w / 2.0 + (p.longitude - target.longitude) / dpp),
				(int) Math.round(h / 2.0 - (p.latitude - target.latitude) / dpp));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(target.latitude + (h / 2.0 - p.y) * dpp, target.longitude + (p.x - w / 2.0) * dpp);
	}
}
