/*
 * Reports user activity in two ways. LogPhoneCall and LogSupportCall send call-tracking requests
 * through the inherited getServerResponse, using the inherited _jsessionid. The static
 * LogFlurryEvent1 records named analytics events with FlurryAgent. The public string constants
 * hold event labels whose text is recorded as-is when passed as the Event argument. The instance
 * methods need a Context for the parent constructor; the static method needs no instance.
 */
package com.lorranix.android.data;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class LogProvider extends DataProvider {
	private static final String TAG = "LogProvider";
	/**
	 * Label text is what FlurryAgent receives, so editing a value changes the reported event name,
	 * not just the constant.
	 */
	public static final String EVENT_APP_CLICK = "Application Click";
	public static final String EVENT_LOCATION = "Location Click";
	public static final String EVENT_PROPERTY = "Property Click";
	public static final String EVENT_CALL_CLICK = "Call Button Click";
	public static final String EVENT_CALL_CONFIRM = "Call Confirm";
	public static final String EVENT_CALL_DECLINE = "Call Decline";
	public static final String EVENT_SAVE_FAV = "Saved Favorites";
	public static final String EVENT_AREA_BUTTON = "Area Button";

	public static final String EVENT_LIST_VIEW = "List View";
	public static final String EVENT_MAP_VIEW = "Map View";
	public static final String EVENT_PHOTO_VIEW = "Photo View Click";
	public static final String EVENT_PHOTO_BIG_VIEW = "Big picture View Click";

	public static final String EVENT_SEARCH_CLICK = "Search Click";
	public static final String EVENT_AREA_STATS = "Area Stats Menu";
	public static final String EXPLORE_AREA_VIEW = "Explore Area From Main Menu Display";
	public static final String SAVE_PROP_VIEW = "Save Listings Clicked";
	public static final String SAVE_SEARCHES_VIEW = "Save Searches Clicked";
	public static final String EVENT_HOME_BUTTON = "Home Button Click";

	public static final String EVENT_SORT_CLICK = "Sort Result Click";
	public static final String EVENT_REFINE_BUTTON = "Refine Button Click";
	public static final String EVENT_ADVANCE_SEARCH = "Advanced Search";
	public static final String EVENT_CHAN_CLICK = "Channel Click";

	public static final String EVENT_REFINE_EXEC = "Refine Execution";
	public static final String EVENT_SEARCH_EXEC = "Search Execution";

	public static final String EVENT_PROP_DETAIL = "Property Detail Display";
	public static final String EVENT_MORE_PROPS = "Load More Properties";
	public static final String EVENT_MORE_RESULTS = "Load More Locations";

	public static final String EVENT_NEXT_PROP = "Next Property Click";
	public static final String EVENT_NEXT_PROP_DONE = "Next Property Loaded";
	public static final String EVENT_PREV_PROP_DONE = "Previous Property Loaded";
	public static final String EVENT_PREV_PROP = "Previous Property Click";

	public static final String EVENT_SAVE_LISTING_EXEC = "Save Listing Execution";
	public static final String EVENT_SAVE_LISTING_CLICK = "Save Listing";
	public static final String EVENT_SAVE_SEARCH_EXEC = "Save Search Execution";
	public static final String EVENT_SAVE_SEARCH_CLICK = "Save Search";
	public static final String EVENT_SEARCH_AREA = "Search Area";

	public static final String EVENT_TEXT_PROP = "Text Listing Clicked";
	public static final String EVENT_TEXT_PROP_DONE = "Text Listing Executed";

	public static final String EVENT_ADDITIONAL_FEATURES_CLICK = "Additional Features Click";
	public static final String EVENT_COMPARE_PROPS_CLICK = "Similarly Sold Homes Click";
	public static final String EVENT_EMAIL_CONFIRM = "Email confirm";
	public static final String EVENT_SPLASH_DISPLAY = "Interstitial Splash Display";
	public static final String EVENT_SPLASH_CLICK = "Interstitial Splash Click";
	public static final String EVENT_WEBVIEW_DISPLAY = "Interstitial Web View Display";
	public static final String EVENT_WEBVIEW_CLICK = "Interstitial Web View Click";

	public LogProvider(Context mContext) {
		super(mContext);
	}

	public void LogCrashReport(String devicestatus, String systemstatus,
			String errorMessage) {
		return;
	}

	/**
	 * Arguments go to getServerResponse as ordered fragments: the action path, the inherited
	 * session id, then name/value pieces for phone number, property id and call type, with the
	 * values passed exactly as given.
	 */
	public void LogPhoneCall(String phoneNumber, String propId, String callType) {
		getServerResponse("TrackPropertyCall.action;jsessionid=", _jsessionid,
				"?phoneNumber=", phoneNumber, "&propId=", propId, "&callType=",
				callType);

	}

	/**
	 * Same pattern as LogPhoneCall, but with no property id and the call type fixed to S inside
	 * the last literal fragment.
	 */
	public void LogSupportCall(String phoneNumber) {
		getServerResponse("TrackSupportCall.action;jsessionid=", _jsessionid,
				"?phoneNumber=", phoneNumber, "&callType=S");

	}

	// vars holds alternating parameter names and values
	public static void LogFlurryEvent1(String Event, Object... vars) {
		// Pairs are read two at a time: vars[i] is the name and vars[i+1] its value, both cast to
		// String. An odd count throws ArrayIndexOutOfBoundsException, a non-String throws
		// ClassCastException, and a repeated name keeps its last value. Example:
		// (EVENT_CALL_CLICK, "propId", "42", "callType", "P") builds {propId=42, callType=P}.
		Map<String, String> pmap = new HashMap<String, String>();
		for (int i = 0; i < vars.length; i = i + 2) {
			pmap.put((String) vars[i], (String) vars[i + 1]);
		}
		// With no vars the map stays empty and the event is sent without parameters.
		if (pmap.isEmpty()) {

			FlurryAgent.onEvent(Event);
		} else {

			FlurryAgent.onEvent(Event, pmap);
		}
	}
}
