package com.lorranix.android.util;

import android.location.Location;

/**
 * Notifies GPS position changes.
 */
public interface GPSCallback {
    /**
     * Called for each location update delivered while a callback is registered.
     */
    public abstract void onGPSUpdate(Location location);
}
