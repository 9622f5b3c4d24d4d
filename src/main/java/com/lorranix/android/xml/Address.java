/*
 * XML model of a postal address with coordinates, mapped by Simple XML: every element is optional,
 * so a missing one leaves its field null, and strict = false lets unknown elements pass. Besides
 * plain accessors it renders itself as a URL query and as a one-line display string, both treating
 * null fields as empty.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.net.URLEncoder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "street", required = false)
	protected String street;
	@Element(name = "city", required = false)
	protected String city;
	@Element(name = "county", required = false)
	protected String county;
	@Element(name = "state", required = false)
	protected String state;
	@Element(name = "zip", required = false)
	protected String zip;
	@Element(name = "latitude", required = false)
	protected String lat;
	@Element(name = "longitude", required = false)
	protected String lon;
	@Element(name = "displayAddress", required = false)
	protected String displayAddress;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}

	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
	}

	/**
	 * Null becomes empty, so neither rendering prints the word null.
	 */
	private static String v(String s) {
		return s != null ? s : "";
	}

	/**
	 * Query pairs with no leading '&' and each value URL-encoded, e.g.
	 * "street=1+Main+St&city=Austin&state=TX&zip=&latitude=&longitude=".
	 */
	public String toURLString() {
		// County and displayAddress are left out; the pairs always come in this fixed order, even
		// when a value is empty.
		return "street=" + q(street) + "&city=" + q(city) + "&state=" + q(state) + "&zip=" + q(zip)
				+ "&latitude=" + q(lat) + "&longitude=" + q(lon);
	}

	private static String q(String s) {
		// Uses the default-charset overload of URLEncoder.encode, which turns spaces into '+'.
		return URLEncoder.encode(v(s));
	}

	/**
	 * "<number street>, <city> <state>", the form AddressList.getServerString reads back.
	 */
	@Override
	public String toString() {
		// The separators are always added, so with every field null the result is a comma followed
		// by two spaces.
		return v(street) + ", " + v(city) + " " + v(state);
	}
}
