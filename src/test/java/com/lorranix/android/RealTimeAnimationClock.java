package com.lorranix.android;

import android.view.animation.AnimationUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's animation clock runs in real time, as on a device: a scroller or fling that posts
 * itself again (a Gallery sliding on) reaches its end while the test's looper clock stands still.
 */
@Implements(AnimationUtils.class)
public class RealTimeAnimationClock {
	@Implementation
	protected static long currentAnimationTimeMillis() {
		// nanoTime is monotonic but has no fixed origin; only differences between readings mean
		// anything.
		return System.nanoTime() / 1000000L;
	}
}
