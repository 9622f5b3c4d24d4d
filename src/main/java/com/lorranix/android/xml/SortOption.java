/*
 * Reads one sort choice: a label, a value, and whether it is the current sort. Setters allow each
 * of these to be changed after parsing.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SortOption implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Comes from the isCurrentSort attribute, and stays false when that attribute is absent.
	 */
	@Attribute(name = "isCurrentSort", required = false)
	protected boolean correntSort;
	@Element(name = "label", required = false)
	protected String label;
	@Element(name = "value", required = false)
	protected String value;

	public boolean isCorrentSort() {
		return correntSort;
	}

	public void setCorrentSort(boolean correntSort) {
		this.correntSort = correntSort;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
