/*
 * One search parameter read from XML: a type attribute and an optional refineOption element.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SearchParams implements Serializable {
	
	private static final long serialVersionUID = -3259094053667884702L;
	
	@Element(name="refineOption", required = false)
	protected RefineOption refineOption;
	
	@Attribute(name="type", required = false)
	protected String type;

	
	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}

	
	public RefineOption getRefineOption() {
		return refineOption;
	}

	public void setRefineOption(RefineOption refineOption) {
		this.refineOption = refineOption;
	}


	@Override
	public int hashCode() {
		// The hash depends only on type, 0 when it is null, so instances that differ only in
		// refineOption share a hash code.
		return  type!=null?type.hashCode():0;
	}

}
