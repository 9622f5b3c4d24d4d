/*
 * Reads one refine choice, made up of a value, its display text and a selected flag taken from an
 * attribute.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RefineOption implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * An absent selected attribute leaves this primitive at false.
	 */
	@Attribute(name = "selected", required = false)
	protected boolean selected;
	@Element(name = "value", required = false)
	protected String value;
	@Element(name = "displayValue", required = false)
	protected String displayValue;

	public boolean isSelected() {
		return selected;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	/**
	 * Returns only displayValue, which is null when that element was missing.
	 */
	@Override
	public String toString() {
		return displayValue;
	}
}
