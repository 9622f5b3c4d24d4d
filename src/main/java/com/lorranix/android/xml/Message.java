/*
 * Parsed server message: a title, the message text and commands read from command entries inside
 * commandList. Any part may be missing and then stays null, so a message can arrive with no
 * commands at all.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "title", required = false)
	protected String title;
	@Element(name = "message", required = false)
	protected String message;
	@ElementList(name = "commandList", entry = "command", required = false)
	protected List<Command> commandList;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public List<Command> getCommandList() {
		return commandList;
	}
}
