/*
 * A group of properties whose child slots are loaded from the search provider ten at a time:
 * forward by appending, backward by placing a page into its slots.
 */
package com.lorranix.android.model;

import com.lorranix.android.util.ProjectUtil;

public class Location extends AbstractPlace {

	public Location(int len) {
		setMax(len);
		myCurrentCounter = myCountIndex;
	}

	@Override
	public boolean needsData() {
		return placeCount() == 0;
	}

	public boolean isSingleProperty() {
		return _maxCapacity == 1;
	}

	@Override
	public void forwardFill() {
		PlaceResults pr = ProjectUtil.getSearchPlaceResults(this);
		// The page after the units already loaded, ten to a page as in reverseFill.
		int page = _lastIndex / 10;
		Property[] locprops = DataFacade.getLocationProperties(this, page,
				_myIndex, (pr != null ? pr.getSearchType() : -1));
		if (locprops != null && locprops.length > 0) {
			for (Property p : locprops) {
				addPlace(p);
			}
		}
	}

	@Override
	public void reverseFill() {
		int DEFAULT_PAGE_SIZE = 10;
		// Finds the last page that holds slots: capacity 25 gives page 2, and capacity 30 also
		// gives page 2. Each filled page end met while walking back moves the fetch one page
		// earlier, and the fetched page lands at page times ten.
		int page = ((_maxCapacity / DEFAULT_PAGE_SIZE));
		if (_maxCapacity % DEFAULT_PAGE_SIZE == 0) {
			page--;
		}
		for (int i = _maxCapacity - 1; i > 0; i -= DEFAULT_PAGE_SIZE) {
			if (getPlace(i) != null) {
				page--;
			} else {
				break;
			}
		}
		PlaceResults pr = ProjectUtil.getSearchPlaceResults(this);
		Property[] locprops = DataFacade.getLocationProperties(this, page,
				_myIndex, (pr != null ? pr.getSearchType() : -1));
		if (locprops != null && locprops.length > 0) {
			int index = page * DEFAULT_PAGE_SIZE;
			for (Property p : locprops) {
				replace(index, p);
				index += 1;
			}
		}
	}

}
