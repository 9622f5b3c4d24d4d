// Stand-in for the Maps v1 add-on's GeoPoint: a point in microdegrees.
package com.google.android.maps;

public class GeoPoint {

	private final int lat, lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}

	public int getLatitudeE6() {
		return lat;
	}

	public int getLongitudeE6() {
		return lon;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).lat == lat && ((GeoPoint) o).lon == lon;
	}

	@Override
	public int hashCode() {
		return lat * 31 + lon;
	}

	@Override
	public String toString() {
		return lat + "," + lon;
	}
}
