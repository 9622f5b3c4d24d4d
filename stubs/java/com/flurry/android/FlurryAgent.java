// Stand-in for the Flurry analytics SDK: calls are accepted and do nothing.
package com.flurry.android;

import java.util.Map;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setContinueSessionMillis(long millis) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}
}
