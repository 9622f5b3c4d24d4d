/*
 * Parsed advertisement: text fields plus one nested Image. strict = false skips unknown elements,
 * and required = false leaves absent ones null. There are no setters, so values come only from
 * parsing.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Advertisement implements Serializable {

	/**
	 * Fixed serial version, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	@Element(name = "id", required = false)
	protected String id;
	@Element(name = "name", required = false)
	protected String name;
	@Element(name = "phoneNumber", required = false)
	protected String phoneNumber;
	@Element(name = "text", required = false)
	protected String text;
	@Element(name = "contentUrl", required = false)
	protected String contentUrl;
	@Element(name = "contentHtml", required = false)
	protected String contentHtml;
	@Element(name = "link", required = false)
	protected String link;
	/**
	 * The timer is kept as raw text; no number is parsed here.
	 */
	@Element(name = "timer", required = false)
	protected String timer;
	@Element(name = "image", required = false)
	protected Image image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getText() {
		return text;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public String getLink() {
		return link;
	}

	public String getTimer() {
		return timer;
	}

	public Image getImage() {
		return image;
	}
}
