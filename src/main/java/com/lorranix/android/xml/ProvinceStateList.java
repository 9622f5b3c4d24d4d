/*
 * Holds a labelled, named list of province or state entries read from XML by Simple XML, and looks
 * up one entry by its code ignoring case. Because the root is not strict, unknown attributes and
 * elements in the input are skipped instead of failing the parse.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ProvinceStateList implements Serializable {

	private static final long serialVersionUID = 1L;
	@Attribute(name = "label", required = false)
	protected String label;
	@Attribute(name = "name", required = false)
	protected String name;
	/**
	 * Inline, so the provinceState elements sit directly under this element with no wrapper; the
	 * field stays null when none are present.
	 */
	@ElementList(name = "provinceState", entry = "provinceState", inline=true, required = false)
	protected List<ProvienceState> provienceList;
		
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<ProvienceState> getProvienceList() {
		return provienceList;
	}
	public void setProvienceList(List<ProvienceState> provienceList) {
		this.provienceList = provienceList;
	}
	
	/**
	 * Linear scan that returns the first entry whose code matches, so with duplicate codes the
	 * earlier one wins; for example "on" matches an entry coded "ON", while null is returned when
	 * nothing matches.
	 */
	public ProvienceState getProvienceByCode(String key) {
		if(provienceList == null  || key == null || key.length() < 2) return null;//Codes shorter than two characters are rejected.
		for(ProvienceState obj: provienceList) {
			if(key.equalsIgnoreCase(obj.getCode()))
				return obj;
		}
		return null;
	}
	
}
