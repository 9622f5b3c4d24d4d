/*
 * Parsed command from a Message's commandList: a label, an action string and a url. Each stays
 * null when its element is missing, and other elements are ignored.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Command implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "label", required = false)
	protected String label;
	@Element(name = "action", required = false)
	protected String action;
	@Element(name = "url", required = false)
	protected String url;

	public String getLabel() {
		return label;
	}

	public String getAction() {
		return action;
	}

	public String getUrl() {
		return url;
	}
}
