// Stand-in for the Maps v1 add-on's MyLocationOverlay: while enabled it listens to GPS_PROVIDER, keeps the last location and draws it as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final MapView mapView;
	private final LocationManager locationManager;
	private boolean enabled;
	private Location location;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		enabled = true;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		// Always true in this stub, whereas the Maps add-on returns false when no location
		// provider could be enabled.
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
		locationManager.removeUpdates(this);
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		mapView.postInvalidate();
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (enabled && location != null && !shadow) {
			Point p = mapView.getProjection().toPixels(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF3070F0);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
		return false;
	}
}
