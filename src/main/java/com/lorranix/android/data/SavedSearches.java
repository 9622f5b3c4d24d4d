package com.lorranix.android.data;

import com.lorranix.android.xml.Image;

/**
 * One row of the saved list: type 0 a saved listing, 1 a saved search, 2 a header.
 */
public class SavedSearches {

	private String searchName;
	private int type;
	private String dataType;
	private String id;
	private Image icon;

	/**
	 * Leaves id and icon null; they are set afterwards through setId and setIcon.
	 */
	public SavedSearches(String searchName, int type, String dataType) {
		this.searchName = searchName;
		this.type = type;
		this.dataType = dataType;
	}

	public String getSearchName() {
		return searchName;
	}

	public int getType() {
		return type;
	}

	public String getDataType() {
		return dataType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}
}
