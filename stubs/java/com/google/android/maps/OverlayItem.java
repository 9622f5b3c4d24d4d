// Stand-in for the Maps v1 add-on's OverlayItem: a point with a title, a snippet and a marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;

	/**
	 * The snippet is dropped here, while the Maps add-on keeps it for getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public Drawable getMarker(int stateBitset) {
		return null;
	}
}
