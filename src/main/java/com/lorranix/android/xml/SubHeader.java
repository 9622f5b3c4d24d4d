/*
 * Sub-header of a content section read from XML: a type attribute, an optional action item, an
 * expanded flag, a required action, a display name and the list of content headers beneath it.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * No Root annotation, so it is mapped through a field annotation on the parent object rather than
 * parsed as a document root.
 */
public class SubHeader implements Serializable {
	private static final long serialVersionUID = -2295701389737157583L;
	@Element(name="actionItem",required=false)
	private ActionItem actionItem;
	@Attribute(name="type",required=false)
	private String type;
	/**
	 * A primitive, so an absent expanded element leaves it false.
	 */
	@Element(name="expanded",required=false)
	private boolean expanded;
	@Element(name="requiredaction",required=false)
	private String requiredaction;
	@Element(name="displayname",required=false)
	private String displayName;
	/**
	 * Marked required, so Simple treats missing entries as an error, unlike the optional members;
	 * parsing replaces the initial null, and entries sit inline with no wrapper.
	 */
	@ElementList(name="contentheaderlist", required=true, inline=true)
	private List<ContentHeader> contentHeader = null;

	public ActionItem getActionItem() {
		return actionItem;
	}

	public void setActionItem(ActionItem actionItem) {
		this.actionItem = actionItem;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<ContentHeader> getContentHeader() {
		return contentHeader;
	}

	public void setContentHeader(List<ContentHeader> contentHeader) {
		this.contentHeader = contentHeader;
	}
}
