/*
 * Holds one inflated popup view that is pinned to a map point and removed again on demand. show()
 * adds the view to the map at a GeoPoint, pans the map toward it and, one second later, asks the
 * SearchMapper to update its centre. hide() removes the view, and a tap on the popup itself also
 * calls hide(). isVisible tracks whether the view is currently added to the map.
 */
package com.lorranix.android.mapper;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.lorranix.android.util.ProjectUtil;

class PropertyBubble {
    View popup;
    MapView parent;
    SearchMapper c;

    PropertyBubble(int layout, MapView target, SearchMapper act) {
        parent = target;
        c = act;
        // Inflated without attaching to the map, so show() can add it later with map layout params
        // tied to a point.
        popup = c.getLayoutInflater().inflate(layout, target, false);

        popup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });
    }

    View getView() {
        return (popup);
    }

    boolean isVisible = false;

    void show(GeoPoint p) {
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                p, MapView.LayoutParams.BOTTOM_CENTER);
        // MODE_MAP keeps the popup fixed to the geographic point while the map moves, with its
        // bottom centre on that point.
        params.mode = MapView.LayoutParams.MODE_MAP;

        //hide the bubble to prevent this bubble view from being used by
        // two annotations at once, just in case
        popup.setVisibility(View.VISIBLE);
        // hide() runs before addView, so a popup still attached from an earlier show is removed
        // first; a view that already has a parent cannot be added again.
        hide();
        parent.addView(popup, params);

        final Projection proj = SearchMapper._mapper.getProjection();
        final Point screenPts = new Point();
        // Pans by screen pixels: a point at pixel (200, 400) with a header height of 50 pans to
        // the map position under (200, 350).
        proj.toPixels(p, screenPts);
        //after displaying the bubble, center the map just above the point
        parent.getController().animateTo(proj.fromPixels(screenPts.x, screenPts.y - ProjectUtil.getHeaderHeight()));
        parent.postDelayed(new Runnable() {

            @Override
            public void run() {
                c.updateMapCenter();

            }

        }, 1000);

        // Set only after addView succeeds; hide() uses it to decide whether there is anything to
        // remove.
        isVisible = true;
    }

    void hide() {
        if (isVisible) {
            isVisible = false;
            parent.removeView(popup);
        }
    }

}
