/*
 * Collects the header elements that sit directly under the root, because the list is inline and
 * has no wrapper element.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PropertyData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * When no header element appears, the list stays null rather than empty.
	 */
	@ElementList(entry = "header", inline = true, required = false)
	protected List<Header> headers;

	public List<Header> getHeaders() {
		return headers;
	}

	public void setHeaders(List<Header> headers) {
		this.headers = headers;
	}
}
