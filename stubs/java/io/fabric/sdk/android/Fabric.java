// Stand-in for the Fabric crash service SDK: with() only records that it was initialised.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private static boolean initialized;

	public static void with(Context context, Kit... kits) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
