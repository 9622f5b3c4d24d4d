package com.lorranix.android.widget;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window, which the map shows as a picture:
 * MapWrapperLayout routes the touches here, a press inside the button confirms the click.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View view;
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view) {
		this.view = view;
	}

	/**
	 * Must be set before the first touch, because setPressed shows this marker's info window.
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are in the button's own frame.
		boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
				&& event.getY() >= 0 && event.getY() <= view.getHeight();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && inside) {
			setPressed(true);
		} else if (pressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || !inside)) {
			setPressed(false);
			if (action == MotionEvent.ACTION_UP && inside) {
				onClickConfirmed(view, marker);
			}
		}
		return false;
	}

	private void setPressed(boolean p) {
		pressed = p;
		// Each press change redraws the window, which costs one showInfoWindow call.
		view.setPressed(p);
		// the info window is a snapshot: showing it again redraws the button state
		marker.showInfoWindow();
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
