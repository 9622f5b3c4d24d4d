// Stand-in for Google Cloud Messaging (push service): register returns a token made from the sender ids.
package com.google.android.gms.gcm;

import java.io.IOException;

import android.content.Context;

public class GoogleCloudMessaging {

	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return INSTANCE;
	}

	public String register(String... senderIds) throws IOException {
		return "gcm-token-" + String.join("-", senderIds);
	}
}
