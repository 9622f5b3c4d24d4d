package com.lorranix.android.mapper;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.lorranix.android.util.GPSManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the map following the device: every DELAY ms it checks the GPS fix and pans back when the
 * device has left the visible map.
 */
public class LocationListener {
    private Timer _locationRefresh;
    private SearchMapper _mapHandle;
    private double _prevLat, _prevLon;
    private final int DELAY = 15000;
    boolean following;

    // would like to give the class a reference to the mapper, so it can
    // modify the mapper as needed
    protected LocationListener(SearchMapper map) {
        _mapHandle = map;

        //setup the timer to auto-refresh the updatelistener in DELAY milliseconds.
        _locationRefresh = new Timer();
        // First check runs DELAY ms (15 s) after construction, then every 15 s on the Timer's own
        // thread until stop().
        _locationRefresh.schedule(new mapRefresh(map.getApplicationContext()), DELAY, DELAY);
        following = true;
        // Seeds the previous position with the current map centre so it holds a value before the
        // first timer tick.
        updateLocation();
    }

    // have the timer & updatelistener relinquish their resources
    protected void stop() {
        following = false;
        // A cancelled java.util.Timer cannot be rescheduled, so following cannot be resumed on
        // this instance; build a new listener instead.
        _locationRefresh.cancel();
        return;
    }

    public boolean isFollowing() {
        return following;
    }

    // update the built in prev location holder
    private void updateLocation() {
        GeoPoint thispt = _mapHandle._mapper.getProjection().fromPixels(
                _mapHandle._mapper.getWidth() / 2, _mapHandle._mapper.getHeight() / 2);
        // Converts microdegrees back to degrees, e.g. 37422006 / 1E6 = 37.422006.
        _prevLat = thispt.getLatitudeE6() / 1E6;
        _prevLon = thispt.getLongitudeE6() / 1E6;
        return;
    }

    // deduce if it is in our view nor not
    private boolean isCurrentLocationVisible(Location location) {
        Rect currentMapBoundsRect = new Rect();
        Point currentDevicePosition = new Point();
        // Degrees to microdegrees; the int cast truncates toward zero.
        GeoPoint deviceLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        SearchMapper._mapper.getProjection().toPixels(deviceLocation, currentDevicePosition);
        SearchMapper._mapper.getDrawingRect(currentMapBoundsRect);
        // Rect.contains includes the left and top edges and excludes the right and bottom edges.
        return currentMapBoundsRect.contains(currentDevicePosition.x, currentDevicePosition.y);
    }

    // run the refresher
    private class mapRefresh extends TimerTask {
        final Context c;

        public mapRefresh(Context applicationContext) {
            c = applicationContext;
        }

        public void run() {
            Location ourloc = GPSManager.getCurrentLocation();
            // Without a fix the tick does nothing; the map only pans when the device is off
            // screen.
            if (ourloc != null) {
                if (!isCurrentLocationVisible(ourloc)) {
                    _mapHandle.panToLocation();
                    updateLocation();
                }
            }
        }
    }
}
