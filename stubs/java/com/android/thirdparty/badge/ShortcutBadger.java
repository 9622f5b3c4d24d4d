// Stand-in for ShortcutBadger (launcher icon badge, a device feature): keeps the last count.
package com.android.thirdparty.badge;

import android.content.Context;

/**
 * Only stores the count, where the real library puts it on the launcher icon badge.
 */
public class ShortcutBadger {

	public static int badgeCount;

	public static ShortcutBadger with(Context context) {
		return new ShortcutBadger();
	}

	public void count(int badgeCount) {
		ShortcutBadger.badgeCount = badgeCount;
	}
}
