/*
 * Reads one listing from XML: its id, price, address parts and distance as plain text, plus
 * optional nested courtesy, detail, display-attribute and indicator objects. Values are exposed
 * through getters only. Any element that is absent leaves its field null.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "propId", required = false)
	protected String propId;
	/**
	 * Price and distance stay text exactly as sent, since nothing here parses them into numbers.
	 */
	@Element(name = "listPrice", required = false)
	protected String listPrice;
	@Element(name = "street", required = false)
	protected String street;
	@Element(name = "city", required = false)
	protected String city;
	@Element(name = "state", required = false)
	protected String state;
	@Element(name = "zip", required = false)
	protected String zip;
	@Element(name = "distance", required = false)
	protected String distance;
	@Element(name = "courtesy", required = false)
	protected Courtesy courtesy;
	/**
	 * The propertyDetail element fills the field named details, which getDetails returns.
	 */
	@Element(name = "propertyDetail", required = false)
	protected PropertyDetail details;
	@Element(name = "displayAttributes", required = false)
	protected DisplayAttributes displayAttributes;
	@Element(name = "indicators", required = false)
	protected Indicators indicators;

	public String getPropId() {
		return propId;
	}

	public String getListPrice() {
		return listPrice;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getDistance() {
		return distance;
	}

	public Courtesy getCourtesy() {
		return courtesy;
	}

	public PropertyDetail getDetails() {
		return details;
	}

	public DisplayAttributes getDisplayAttributes() {
		return displayAttributes;
	}

	public Indicators getIndicators() {
		return indicators;
	}
}
