/*
 * Parsed listing id: a label attribute plus the id as the element's text. An element with
 * label="ID" and text 12345 gives label ID and value 12345. Both stay null when absent.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class ListingId implements Serializable {

	private static final long serialVersionUID = 1L;
	@Attribute(name = "label", required = false)
	protected String label;
	@Text(required = false)
	protected String value;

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
