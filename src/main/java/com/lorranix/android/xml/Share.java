/*
 * Reads a share entry with an optional message and URL, both plain text exposed through getters
 * only.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Share implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "message", required = false)
	protected String message;
	@Element(name = "url", required = false)
	protected String url;

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}
}
