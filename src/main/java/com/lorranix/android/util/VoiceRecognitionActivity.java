/*
 * Works in two steps. onCreate launches the free-form recognizer. onActivityResult takes a match
 * and builds the address on a background thread, then sets the result and finishes on the UI
 * thread. A cancel, missing data or an empty match list ends with RESULT_CANCELED and no extra.
 */
package com.lorranix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.lorranix.android.xml.Address;

import java.util.List;

/**
 * Asks the platform's speech recognizer for an address and returns it as an xml.Address under
 * "RETPARAM": geocoded when the platform can, otherwise the spoken words as the street.
 */
public class VoiceRecognitionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start; after recreation the recognizer request is already out and its
		// result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say an address");
			// The request code is not checked on return, since this is the only request made.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<String> matches = data != null ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
		if (resultCode != RESULT_OK || matches == null || matches.isEmpty()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Only the first match is used; the recognizer lists its best guess first.
		final String words = matches.get(0);
		// the geocoder may go to the network, so it runs off the main thread
		new Thread() {
			public void run() {
				final Address address = toAddress(words);
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(RESULT_OK, new Intent().putExtra("RETPARAM", address));
						finish();
					}
				});
			}
		}.start();
	}

	private Address toAddress(String words) {
		// The spoken words are the fallback. The display address and street keep them when
		// geocoding finds nothing or fails.
		Address address = new Address();
		address.setDisplayAddress(words);
		address.setStreet(words);
		try {
			// Without a geocoder backend nothing is looked up. At most one match is asked for.
			List<android.location.Address> found = Geocoder.isPresent()
					? new Geocoder(this).getFromLocationName(words, 1) : null;
			if (found != null && !found.isEmpty()) {
				android.location.Address a = found.get(0);
				String number = a.getSubThoroughfare();
				if (a.getThoroughfare() != null) {
					// House number and street are joined when both exist, so "12" and "Oak Ave"
					// give "12 Oak Ave". Without a street name the spoken words stay as the
					// street.
					address.setStreet(number != null ? number + " " + a.getThoroughfare() : a.getThoroughfare());
				}
				address.setCity(a.getLocality());
				address.setState(a.getAdminArea());
				address.setZip(a.getPostalCode());
				// Coordinates are stored as strings, and only when both are known.
				if (a.hasLatitude() && a.hasLongitude()) {
					address.setLat(String.valueOf(a.getLatitude()));
					address.setLon(String.valueOf(a.getLongitude()));
				}
			}
		} catch (Exception e) {
			// A geocoder failure, such as a network error, is only logged, and the address built
			// so far is still returned.
			Log.e("VoiceRecognition", "Geocoder failed", e);
		}
		return address;
	}
}
