// Stand-in for the Crashlytics core kit (crash service SDK): logs go to logcat.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

	public void log(String msg) {
		Log.i("Crashlytics", msg);
	}

	public void logException(Throwable t) {
		Log.w("Crashlytics", t);
	}
}
