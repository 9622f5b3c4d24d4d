/*
 * Holds one page of location results parsed from XML: counts and page totals, sort options, a
 * disclaimer and the location entries listed inline. getPositionText combines the summed property
 * counts of this page's entries with totalCount to show how far through the results the page
 * reaches.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Locations implements Serializable {

	private static final long serialVersionUID = -7186256831492700650L;

	@Element(required = false, name = "count")
	private int count;


	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Element(required = false, name = "totalCount")
	private int totalCount;


	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Element(required = false, name = "totalPages")
	private int totalPages;

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	@Element(required = false, name = "sortOptions")
	private SortOptions sortOptions;

	public SortOptions getSortOptions() {
		return sortOptions;
	}

	public void setSortArray(SortOptions sortOptions) {
		this.sortOptions = sortOptions;
	}

	@Element(required = false, name = "disclaimer")
	private Disclaimer disc;

	public Disclaimer getDisc() {
		return disc;
	}

	public void setDisc(Disclaimer disc) {
		this.disc = disc;
	}


	/**
	 * No required flag, so Simple's default applies and a response without any location element
	 * fails to parse.
	 */
	@ElementList(name = "location", inline = true)
	protected List<Location> locationList;


	public List<Location> getLocationList() {
		return locationList;
	}

	public void setLocationList(List<Location> locationList) {
		this.locationList = locationList;
	}

	/**
	 * Example: two locations with propertyCount 3 and 2 and a totalCount of 40 give "View 5 of
	 * 40".
	 */
	public String getPositionText() {
		return "View " + placeCount() + " of " + getTotalCount();
	}
	/**
	 * Adds up propertyCount over every location; a null list gives 0.
	 */
	private int placeCount() {
		Iterator<Location> locationIt = null;
		if (locationList != null)
			locationIt = locationList.iterator();
		int sum = 0;
		if (locationIt != null) {
			while (locationIt.hasNext())
				sum = sum + locationIt.next().getPropertyCount();
		}
		return sum;
	}

}
