/*
 * Parsed server dialog: a title, a message and zero or more buttons, each read from a buttonAction
 * entry inside buttonList. Unknown elements are skipped, and a missing element leaves its field
 * null.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ActionDialog implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "title", required = false)
	protected String title;
	@Element(name = "message", required = false)
	protected String message;
	@ElementList(name = "buttonList", entry = "buttonAction", required = false)
	protected List<ButtonAction> buttonList;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public List<ButtonAction> getButtonList() {
		return buttonList;
	}
}
