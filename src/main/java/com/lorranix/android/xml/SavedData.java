/*
 * Container for a user's saved properties and saved searches, each an inline list of savedProperty
 * or savedSearch elements directly under this element. Either list stays null when its elements
 * are absent.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SavedData implements Serializable {

	private static final long serialVersionUID = -5193351296121926260L;

	@ElementList(name = "savedProperty", inline = true, required = false)
	protected List<SavedProperty> propertiesList;

	/**
	 * @return the propertiesList
	 */
	public List<SavedProperty> getPropertiesList() {
		return propertiesList;
	}

	/**
	 * @param propertiesList the propertiesList to set
	 */
	public void setPropertiesList(List<SavedProperty> propertiesList) {
		this.propertiesList = propertiesList;
	}

	/**
	 * Entries are built as the declared SavedSearch type, so the list holds SavedSearch rather
	 * than RecentSearch objects.
	 */
	@ElementList(name = "savedSearch", inline = true, required = false)
	protected List<SavedSearch> searchList;

	public List<SavedSearch> getSearchList() {
		return searchList;
	}

	public void setSearchList(List<SavedSearch> searchList) {
		this.searchList = searchList;
	}

}
