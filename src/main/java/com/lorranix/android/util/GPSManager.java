/*
 * Tracks device location through static state shared by every instance: one location manager, one
 * listener, one callback and the last chosen fix. startListening registers the shared listener
 * with the best fine-accuracy provider, or with every enabled provider when there is no best one.
 * Fixes then go to the callback and into currentLocation. getBestLastKnownLocation merges cached
 * fixes from enabled providers into currentLocation using getBetterLocation. stopListening removes
 * the updates. Static helpers show a no-GPS dialog that can open the location settings.
 */
package com.lorranix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lorranix.android.lib.R;

import java.util.ArrayList;
import java.util.List;

public class GPSManager{
	private static LocationManager locationManager = null;
	private static LocationListener locationListener = null;
	private static GPSCallback gpsCallback = null;
	/**
	 * Written by the listener, only while a callback is set, and by getBestLastKnownLocation. It
	 * stays null until one of them stores a fix.
	 */
	public static Location currentLocation = null;

	/**
	 * Updates are requested at most every 500 ms, and a minimum distance of 0 means a device that
	 * has not moved still gets them.
	 */
	private static final int gpsMinTime = 500;
	private static final int gpsMinDistance = 0;

	public GPSManager() {

		// The shared listener is created once and reused by every instance, so stopListening
		// can always remove the updates registered under it.
		if (locationListener == null)
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// Without a callback, fixes are dropped and currentLocation is not updated. The
				// callback runs before the assignment, so during it getCurrentLocation still
				// returns the previous fix.
				if (gpsCallback != null) {
					location.getTime();
					gpsCallback.onGPSUpdate(location);
					currentLocation = location;
				}
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

	}

	public static Location getCurrentLocation() {
		return currentLocation;
		
	}

	

	public Location getBestLastKnownLocation(Context applicationContext) {
		LocationManager lm = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		List<Location> knownLocations = new ArrayList<Location>();
		for (String provider : providers) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null) {
				knownLocations.add(l);
			}
		}
		updateBestLocation(knownLocations);

		// The result may be an older stored fix if that fix beats all cached ones, and it is null
		// when no fix is stored and no provider has one.
		return currentLocation;
	}

	private void updateBestLocation(List<Location> knownLocations) {
		if (knownLocations != null && knownLocations.size() > 0) {
			for (int i = 0; i < knownLocations.size(); i++) {
				Location cur = knownLocations.get(i);
				// The stored best competes with every cached fix, so each pass keeps whichever
				// getBetterLocation prefers.
				currentLocation = getBetterLocation(cur, currentLocation);
			}
		}
	}

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * A fix more than two minutes (120,000 ms) newer always wins and one more than two minutes
	 * older always loses. Within that window, better accuracy (a smaller radius) wins, then newer
	 * and not less accurate, then newer from the same provider and no more than 200 worse. For
	 * example, a fix 30 s newer with accuracy 250 against 20 gives a delta of 230, which is over
	 * 200, so the current best stays. With no current best, the new fix wins.
	 */
	protected Location getBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation != null) {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;
			if (isSignificantlyNewer) {
				return location;
			} else if (isSignificantlyOlder) {
				return currentBestLocation;
			}
			// The cast truncates, so a difference of 0.7 becomes 0 and counts as equal accuracy.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
			if (isMoreAccurate) {
				return location;
			} else if (isNewer && !isLessAccurate) {
				return location;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return location;
			}
			return currentBestLocation;
		}
		return location;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public GPSCallback getGPSCallback() {
		return gpsCallback;
	}

	public void setGPSCallback(GPSCallback gpsCallback) {
		// This writes the static field, so setting the callback through any instance replaces it
		// for all instances.
		GPSManager.gpsCallback = gpsCallback;
	}

	public static boolean isGPSEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getBestProvider is asked only for enabled providers, so this is false when no enabled
		// provider matches the fine criteria.
		String bestProvider = lm.getBestProvider(createFineCriteria(), true);
		return bestProvider != null ? lm.isProviderEnabled(bestProvider) : false;
	}

	private static Criteria createFineCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(true);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	public void startListening(Context context) {

	    if (locationManager == null) // keep an existing location manager
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = createFineCriteria();
		String bestProvider = locationManager.getBestProvider(criteria, true);
		// The fallback registers the same listener with each enabled provider, and stopListening's
		// single removeUpdates call unregisters all of them.
		if (bestProvider != null && bestProvider.length() > 0) {
			locationManager.requestLocationUpdates(bestProvider, gpsMinTime, gpsMinDistance, locationListener);
		} else {
			List<String> providers = locationManager.getProviders(true);
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, gpsMinTime, gpsMinDistance, locationListener);
			}
		}

	}

	public void stopListening() {

		try {
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}

			// Clearing the manager makes the next startListening fetch it again from the context.
			// Exceptions during removal are ignored.
			locationManager = null;

		} catch (Exception ex) {
		}
	}
	
	/**
	 * In the default dialog, No cancels it and Yes opens the system location settings.
	 */
	public static void buildAlertMessageNoGps(final Activity handle) {
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();

            }
        };

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                GPSManager.launchGPSOptions(handle);

            }
        };

        buildAlertMessageNoGps(handle, noListener, okListener);
    }
	
    public static void buildAlertMessageNoGps(final Activity handle,
            final DialogInterface.OnClickListener noListener, final DialogInterface.OnClickListener okListener) {
        // The dialog cannot be dismissed with back, so the user has to press Yes or No.
        AlertDialog.Builder builder = new AlertDialog.Builder(handle).setCancelable(false);
        builder.setMessage(R.string.no_gps).setCancelable(false).setPositiveButton("Yes", okListener).setNegativeButton("No", noListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void launchGPSOptions(final Activity handle) {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        handle.startActivity(intent);
    }

}
