/*
 * Describes one refine filter group read from XML: its input kind, label, name and type, plus the
 * list of options to choose from. Lookups find an option either by its selected flag or by
 * matching its value against a key ignoring case, each as an index or as the option itself. Every
 * lookup scans the list in order and returns the first match, with -1 or null when the list is
 * absent or nothing matches.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RefineOptions implements Serializable {

	private static final long serialVersionUID = 1L;
	@Attribute(name = "input", required = false)
	private String inputType;
	@Attribute(name = "label", required = false)
	private String label;
	@Attribute(name = "name", required = false)
	private String name;
	@Attribute(name = "type", required = false)
	private String type;
	/**
	 * Inline, so the refineOption elements appear directly under this element; with none present
	 * the list stays null rather than empty.
	 */
	@ElementList(name = "refineOption",  inline = true, required = false)
	private List<RefineOption> refineOptionList;
	
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<RefineOption> getRefineOptionList() {
		return refineOptionList;
	}
	public void setRefineOptionList(List<RefineOption> refineOptionList) {
		this.refineOptionList = refineOptionList;
	}

	// index of the selected refine option, -1 if none
	public int getSelectedIndex() {
		// If several options are flagged selected, the lowest index wins; an empty list falls
		// through the loop to -1.
		if(refineOptionList == null) return -1;
		int i = 0;
		int size = refineOptionList.size();
		for(i=0;i<size;i++) {
			RefineOption rfo = refineOptionList.get(i);
			if(rfo.isSelected()) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same scan as getSelectedIndex, but yields the option itself, or null when the list is null
	 * or nothing is selected.
	 */
	public RefineOption getSelectedRefineValue() {
		if(refineOptionList == null) return null;
		int i = 0;
		int size = refineOptionList.size();
		for(i=0;i<size;i++) {
			RefineOption rfo = refineOptionList.get(i);
			if(rfo.isSelected()) {
				return rfo;
			}
		}
		return null;
	}
		
	// index of the refine option whose value matches the key, -1 if none
	public int getIndexForKey(String key) {
		if(refineOptionList == null) return -1;
		// A null or empty key returns -1 before scanning, so an option whose value is the empty
		// string can never be found here.
		if(key == null || key.length() < 1) return -1;
		int i = 0;
		int size = refineOptionList.size();
		for(i=0;i<size;i++) {
			RefineOption rfo = refineOptionList.get(i);
			// An option whose value is null never matches, since equalsIgnoreCase returns false
			// for null; "PRICE" matches a value of "price".
			if(key.equalsIgnoreCase(rfo.getValue())) {
				return i;
			}
		}
		return -1;
	}
			
	/**
	 * Matches on value, not on the selected flag; it is the object form of getIndexForKey.
	 */
	public RefineOption getSelectedRefineForKey(String key) {
		if(refineOptionList == null) return null;
		if(key == null || key.length() < 1) return null;
		int i = 0;
		int size = refineOptionList.size();
		for(i=0;i<size;i++) {
			RefineOption rfo = refineOptionList.get(i);
			if(key.equalsIgnoreCase(rfo.getValue())) {
				return rfo;
			}
		}
		return null;
	}
	
	
}
