/*
 * Reads one URL element, spelled in upper case in the XML, and returns it through getURL. It is
 * null when absent.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class WebView implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "URL", required = false)
	protected String url;

	public String getURL() {
		return url;
	}
}
