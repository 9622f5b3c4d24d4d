/*
 * Represents one listing indicator parsed from XML: a required type attribute, optional short and
 * long messages, an optional price change and an optional list of open house schedules. Only the
 * type is fixed at construction; the parser or callers fill in the rest through plain setters.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Indicator implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A required attribute, and final, so Simple fills it through the annotated constructor
	 * parameter rather than by assigning the field.
	 */
	@Attribute(name = "type")
	private final String type;

	@Element(required = false, name = "message")
	private String message;

	@Element(required = false, name = "longMessage")
	private String longMessage;

	@Element(required = false, name = "priceChange")
	private PriceChange pchange;

	/**
	 * Read from an openHouses wrapper holding openHouse entries; stays null when the wrapper is
	 * absent.
	 */
	@ElementList(required = false, name = "openHouses", entry = "openHouse")
	private List<OpenHouseSchedules> schedules;

	public String getLongMessage() {
		return longMessage;
	}

	public void setLongMessage(String longMessage) {
		this.longMessage = longMessage;
	}

	public Indicator(@Attribute(name = "type") String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PriceChange getPchange() {
		return pchange;
	}

	public void setPchange(PriceChange pchange) {
		this.pchange = pchange;
	}

	public List<OpenHouseSchedules> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<OpenHouseSchedules> schedules) {
		this.schedules = schedules;
	}

}
