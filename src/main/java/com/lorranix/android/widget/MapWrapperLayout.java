package com.lorranix.android.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map that hands touches over the shown info window to the window's view,
 * so that buttons inside it get them (the map itself only shows the window as a picture).
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this before setMarkerWithInfoWindow, because dispatchTouchEvent reads the map's
	 * projection.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && marker.isInfoWindowShown()) {
			// the window stands centred above the marker, its bottom bottomOffsetPixels over it
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			// The event is copied so the map still receives the original coordinates. The copy is
			// recycled after use.
			MotionEvent copy = MotionEvent.obtain(ev);
			// For a marker at (300, 500), a 200×100 window and an offset of 20, a touch at (250,
			// 400) reaches the window as (50, 20).
			copy.offsetLocation(-point.x + infoWindow.getWidth() / 2f,
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copy);
			copy.recycle();
		}
		// The map gets the touch only when the window's view did not consume it.
		return ret || super.dispatchTouchEvent(ev);
	}
}
