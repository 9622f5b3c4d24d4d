// Stand-in for Maps v2's UiSettings: keeps the scroll gestures switch; the other switches are accepted and ignored.
package com.google.android.gms.maps;

public final class UiSettings {

	boolean scrollGestures = true;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean on) {
	}

	public void setScrollGesturesEnabled(boolean on) {
		scrollGestures = on;
	}

	public void setTiltGesturesEnabled(boolean on) {
	}

	public void setRotateGesturesEnabled(boolean on) {
	}

	public void setMyLocationButtonEnabled(boolean on) {
	}

	public void setZoomControlsEnabled(boolean on) {
	}
}
