/*
 * Reads one saved search: its name, application type, area, search-info text and notification
 * settings. All are optional and exposed through getters only.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SavedSearch implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "name", required = false)
	protected String name;
	@Element(name = "applicationType", required = false)
	protected String applicationType;
	@Element(name = "area", required = false)
	protected String area;
	@Element(name = "searchInfo", required = false)
	protected String searchInfo;
	@Element(name = "notificationSettings", required = false)
	protected NotificationSettings notificationSettings;

	public String getName() {
		return name;
	}

	public String getApplicationType() {
		return applicationType;
	}

	/**
	 * Returns the area element under the name getAreaInfo.
	 */
	public String getAreaInfo() {
		return area;
	}

	public String getSearchInfo() {
		return searchInfo;
	}

	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}

	/**
	 * Area and upper-cased type, the fields RecentSearch.equals compares.
	 */
	@Override
	public String toString() {
		// String.valueOf stops a null type from throwing and turns it into "NULL", while a null
		// area prints as "null". For area "San Diego" and type "for_sale", the result is "San
		// Diego FOR_SALE".
		return area + " " + String.valueOf(applicationType).toUpperCase();
	}
}
