/*
 * Two shared string constants naming an activity and a login handler.
 */
package com.lorranix.android.util;

public final class SAActivityConstants {

	public static final String POPUP_REFINE_ACTIVITY="PopupRefineActivity";	
	public static final String USER_LOGIN_HANDLER_NAME="ProAuthenticate";	
}
