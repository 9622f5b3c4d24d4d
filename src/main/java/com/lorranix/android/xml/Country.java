/*
 * Parsed country: its code and name, the city names as plain strings from city entries inside
 * cityList, and a nested ProvinceStateList. Each part is optional and stays null when absent, so
 * callers must check it before use.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Country implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "code", required = false)
	protected String code;
	@Element(name = "name", required = false)
	protected String name;
	@ElementList(name = "cityList", entry = "city", required = false)
	protected List<String> cityList;
	@Element(name = "provinceStateList", required = false)
	protected ProvinceStateList provinceStateList;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public List<String> getCityList() {
		return cityList;
	}

	public ProvinceStateList getProvinceStateList() {
		return provinceStateList;
	}
}
