/*
 * Top-level refine settings read from XML: an international flag, a title, the refine option
 * groups and an optional country list. getRefineOption picks one group by its type ignoring case.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RefineSettings implements Serializable {

	private static final long serialVersionUID = 1L;
	@Attribute(name = "international", required = false)
	protected boolean international;
	@Attribute(name="title" , required=false)
	protected String title;
	
	/**
	 * Unlike the other members this list keeps the annotation's default of required, so Simple
	 * treats missing refineOptions entries as an error.
	 */
	@ElementList(name="refineOptions", inline=true)
	protected List<RefineOptions> refineOptions;
	
	/**
	 * Optional and private; null when the countryList element is absent.
	 */
	@Element(name = "countryList", required = false)
	private CountryList countryList;
	
	
	public boolean isInternational() {
		return international;
	}
	public void setInternational(boolean international) {
		this.international = international;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<RefineOptions> getRefineOptions() {
		return refineOptions;
	}
	public void setRefineOptions(List<RefineOptions> refineOptions) {
		this.refineOptions = refineOptions;
	}
	public CountryList getCountryList() {
		return countryList;
	}
	public void setCountryList(CountryList countryList) {
		this.countryList = countryList;
	}
	
	/**
	 * Returns the first group whose type matches ignoring case; a null list, null type or empty
	 * type gives null without scanning.
	 */
	public RefineOptions getRefineOption(String type) {
		if(refineOptions == null) return null;
		if(type == null || type.length() < 1) return null;
		for(RefineOptions option: refineOptions) {
			if(type.equalsIgnoreCase(option.getType()))
				return option;
		}
		return null;
	}
	
}
