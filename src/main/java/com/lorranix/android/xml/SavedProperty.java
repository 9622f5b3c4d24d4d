/*
 * Reads one saved listing: its name, application type, thumbnail image, the full Property, and
 * notification settings. Each of these is optional and null when absent.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SavedProperty implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "name", required = false)
	protected String name;
	@Element(name = "applicationType", required = false)
	protected String applicationType;
	@Element(name = "image", required = false)
	protected SavedPropThumbImage image;
	@Element(name = "property", required = false)
	protected Property prop;
	@Element(name = "notificationSettings", required = false)
	protected NotificationSettings notificationSettings;

	public String getName() {
		return name;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public Property getProp() {
		return prop;
	}

	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}

	/**
	 * The thumbnail is parsed as SavedPropThumbImage but returned as the wider Image type, so
	 * callers see only Image's members.
	 */
	public Image getImage() {
		return image;
	}
}
