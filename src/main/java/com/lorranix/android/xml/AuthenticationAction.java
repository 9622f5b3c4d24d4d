/*
 * Parsed authentication choice from a login response. AppLogin matches template against its launch
 * intent's categories. It then scans actionList in order for the first Action whose type is
 * AUTHENTICATE or CREATE. A choice with no actionList is skipped.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AuthenticationAction implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "userType", required = false)
	protected String userType;
	@Element(name = "type", required = false)
	protected String type;
	@Element(name = "template", required = false)
	protected String template;
	@ElementList(name = "actionList", entry = "action", required = false)
	protected List<Action> actionList;

	public String getUserType() {
		return userType;
	}

	public String getType() {
		return type;
	}

	public String getTemplate() {
		return template;
	}

	public List<Action> getActionList() {
		return actionList;
	}
}
