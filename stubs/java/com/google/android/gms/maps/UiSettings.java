// Stand-in for Maps v2's UiSettings: keeps the switches it is given.
package com.google.android.gms.maps;

public final class UiSettings {

	boolean zoomGestures = true, scrollGestures = true, tiltGestures = true, rotateGestures = true, myLocationButton = true, zoomControls = true;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean on) {
		zoomGestures = on;
	}

	public void setScrollGesturesEnabled(boolean on) {
		scrollGestures = on;
	}

	public void setTiltGesturesEnabled(boolean on) {
		tiltGestures = on;
	}

	public void setRotateGesturesEnabled(boolean on) {
		rotateGestures = on;
	}

	public void setMyLocationButtonEnabled(boolean on) {
		myLocationButton = on;
	}

	public void setZoomControlsEnabled(boolean on) {
		zoomControls = on;
	}
}
