// Stand-in for Maps v2's LatLngBounds: the box around the points given to its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest, northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {

		private double south = 90, west = 180, north = -90, east = -180;

		public Builder include(LatLng p) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			// Takes a plain min and max of longitude, unlike the Maps library, whose builder may
			// span the 180° meridian when that gives the narrower box.
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
