/*
 * Holds one open-house entry read from XML by the Simple framework, with five optional text
 * elements mapped onto string fields that each have a getter and a setter. Because strict is
 * false, unknown elements are skipped rather than failing the parse. A missing element leaves its
 * field null. Start and end times stay raw text and are never parsed or checked.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class OpenHouseSchedules implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "startTime", required = false)
	protected String startTime;
	@Element(name = "endTime", required = false)
	protected String endTime;
	@Element(name = "remarks", required = false)
	protected String remarks;
	@Element(name = "type", required = false)
	protected String type;
	@Element(name = "display", required = false)
	protected String display;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
