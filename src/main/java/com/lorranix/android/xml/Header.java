/*
 * Parsed expandable header: a display name, an expanded flag, a required action string and
 * subheaders from subheader entries inside subheaderlist. Every field has a setter, so headers can
 * be built or changed in code.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Header implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * XML names are lower case and differ from the field names, so renaming a field does not
	 * change what is read.
	 */
	@Element(name = "displayname", required = false)
	protected String displayName;
	/**
	 * A primitive boolean, so an absent expanded element reads as false, not null.
	 */
	@Element(name = "expanded", required = false)
	protected boolean expanded;
	@Element(name = "requiredaction", required = false)
	protected String requiredaction;
	@ElementList(name = "subheaderlist", entry = "subheader", required = false)
	protected List<SubHeader> subHeaders;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getRequiredaction() {
		return requiredaction;
	}

	public void setRequiredaction(String requiredaction) {
		this.requiredaction = requiredaction;
	}

	public List<SubHeader> getSubHeaders() {
		return subHeaders;
	}

	public void setSubHeaders(List<SubHeader> subHeaders) {
		this.subHeaders = subHeaders;
	}
}
