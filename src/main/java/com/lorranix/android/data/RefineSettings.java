/*
 * Keeps an ordered list of RefineOption objects plus an international-app flag, and finds options
 * by position or by type. Lookups return null instead of throwing when given a bad index or an
 * unknown type.
 */
package com.lorranix.android.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class RefineSettings {

	public boolean isInternationalApp;

	private ArrayList<RefineOption> refOptionsList;

	public RefineSettings() {

		refOptionsList = new ArrayList<RefineOption>();
	}

	public void setAppInternational(boolean isInter) {

		this.isInternationalApp = isInter;
	}

	public boolean isInternationalApp() {
		return this.isInternationalApp;
	}

	public void addRefineOption(RefineOption refOption) {

		this.refOptionsList.add(refOption);
	}

	public RefineOption getRefineOption(int index) {

		if ((index >= 0) && refOptionsList != null && index < refOptionsList.size()) {
			return refOptionsList.get(index);
		}
		return null;
	}

	public RefineOption getRefineOption(String type) {
		RefineOption r;
		if (type != null && type.length() > 0) {
			for (Iterator<RefineOption> iterator = refOptionsList.iterator(); iterator.hasNext();) {
				r = (RefineOption) iterator.next();
				// Type matching ignores case and the first match in list order wins; a null or
				// empty type yields null.
				if (r.type != null && r.type.equalsIgnoreCase(type)) {
					return r;
				}
			}
		}
		return null;
	}

	public String[] getReineOptionValuesArray(String type) {

		RefineOption opt = getRefineOption(type);
		String[] v = null;

		if (opt != null) {

			ArrayList<String> s = opt.getValues();
			// Values are copied and sorted in natural String order, which puts uppercase first,
			// e.g. b, A, a becomes A, a, b; the result is null when no option has this type.
			v = s.toArray(new String[s.size()]);
			Arrays.sort(v);
		}

		return v;
	}

	/**
	 * Returns the live list, so changes made by the caller alter these settings.
	 */
	public ArrayList<RefineOption> getRefineOptions() {

		return this.refOptionsList;
	}

	public void deleteRefineOptionByType(String typeToDelete) {
		RefineOption ref;
		if (refOptionsList != null && typeToDelete != null) {
			for (Iterator<RefineOption> iterator = refOptionsList.iterator(); iterator.hasNext();) {
				ref = (RefineOption) iterator.next();
				// Unlike getRefineOption this match is case-sensitive, and only the first option
				// found is removed. Breaking right after the remove keeps the iterator from
				// advancing over a modified list.
				if (ref.type.equals(typeToDelete)) {
					refOptionsList.remove(ref);
					break;
				}
			}
		}
	}

}
