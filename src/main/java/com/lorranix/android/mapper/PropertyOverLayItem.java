/*
 * A map overlay item that draws one drawable for its point: the given actual marker when it is not
 * null, otherwise the default one. Its title and snippet are empty strings.
 */
package com.lorranix.android.mapper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

class PropertyOverLayItem extends OverlayItem {
    Drawable marker = null;
    SearchMapper mapperActivity = null;
    BitmapDrawable bm = null;
    Bitmap bitmapf = null;

    PropertyOverLayItem(GeoPoint pt, Drawable defaultMarker, Drawable actualMarker, SearchMapper map) {
        super(pt, "", "");
        if (actualMarker != null) {
            marker = actualMarker;
        } else {
            marker = defaultMarker;
        }
        mapperActivity = map;
    }

    public Drawable getMyMarker() {
        return marker;
    }

    public void setMyMarker(BitmapDrawable marker) {
        this.marker = marker;
    }

    /**
     * Ignores stateBitSet, so the same drawable is used whether the item is normal, focused or
     * pressed.
     */
    public Drawable getMarker(int stateBitSet) {
        return marker;
    }
}
