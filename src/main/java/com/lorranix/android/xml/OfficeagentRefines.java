/*
 * Pair of refine specifications, one for office searches and one for agent searches, both of the
 * same AgentOfficeRefines type and read from optional XML elements.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Refine specifications for office or agent searches.
 *
 */
@Root(strict = false)
public class OfficeagentRefines implements Serializable {
	private static final long serialVersionUID = 2253522426760350774L;
	/**
	 * Null when its element is absent from the XML.
	 */
	@Element(required = false, name = "officeSearch")
	private AgentOfficeRefines officeSearch;
	@Element(required = false, name = "agentSearch")
	private AgentOfficeRefines agentSearch;
	public AgentOfficeRefines getOfficeSearch() {
		return officeSearch;
	}
	public void setOfficeSearch(AgentOfficeRefines officeSearch) {
		this.officeSearch = officeSearch;
	}
	public AgentOfficeRefines getAgentSearch() {
		return agentSearch;
	}
	public void setAgentSearch(AgentOfficeRefines agentSearch) {
		this.agentSearch = agentSearch;
	}
}
