/*
 * Deprecated checked exception that carries only a detail message.
 */
package com.android.thirdparty.badge;

@Deprecated
public class ShortcutBadgeException extends Exception {

	public ShortcutBadgeException(String detailMessage) {
		super(detailMessage);
	}
}
