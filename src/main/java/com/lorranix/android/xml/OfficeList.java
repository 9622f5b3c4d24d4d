/*
 * Wrapper for a page of offices parsed by Simple, with count and totalcount next to the list.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Represents a list of offices
 *
 */
@Root(strict = false)
public class OfficeList implements Serializable {
	private static final long serialVersionUID = 4285024733499823849L;
	/**
	 * Not annotated itself: Simple binds it through the annotated getter and setter pair, and that
	 * list element is required by default.
	 */
	private List<Office> officelist;
	/**
	 * Primitive ints, so missing counts read as 0.
	 */
	@Element(required = false, name = "count")
	private int count;
	@Element(required = false, name = "totalcount")
	private int totalCount;
	
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	@ElementList(entry="office" ,name="officelist")
    public List<Office> getOfficeList() {
		return officelist;
	}
	@ElementList(entry="office" ,name="officelist")
    public void setOfficeList(List<Office> officelist) {
		this.officelist = officelist;
	}
}
