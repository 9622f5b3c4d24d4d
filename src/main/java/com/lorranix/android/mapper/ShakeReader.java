/*
 * Pans the map to the current location when the device is shaken hard enough. The constructor
 * registers a listener on the first accelerometer found, at the game delay rate, and registers
 * nothing if the device has none. stop() unregisters that listener.
 */
package com.lorranix.android.mapper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeReader {
    private SensorManager _phoneSensors;
    private shakelisten _listener;
    private Sensor _shakeSensor;
    private SearchMapper _mapHandle;

    public ShakeReader(SearchMapper c) {
        _phoneSensors = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> hits = _phoneSensors.getSensorList(Sensor.TYPE_ACCELEROMETER);
        _listener = new shakelisten();
        if (hits.size() > 0) {
            _shakeSensor = hits.get(0);
            _phoneSensors.registerListener(_listener, _shakeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        _mapHandle = c;
    }

    protected void stop() {
        _phoneSensors.unregisterListener(_listener);
    }

    private class shakelisten implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Values are acceleration in m/s² along x and y; a reading above 20, about twice
            // gravity, on either axis triggers a pan, while negative readings of any size do not.
            if (event.values[0]>20 || event.values[1]>20) {
                _mapHandle.panToLocation();
            }
        }

    }
}
