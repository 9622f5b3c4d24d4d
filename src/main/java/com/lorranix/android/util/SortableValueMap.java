/*
 * LinkedHashMap whose iteration order can be rebuilt from its values. When the constructor flag is
 * false, sortByValue does nothing.
 */
package com.lorranix.android.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps insertion order; sortByValue reorders it by value when made with byValue true.
 */
public class SortableValueMap<K, V extends Comparable<V>> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;
	private final boolean byValue;

	public SortableValueMap(boolean byValue) {
		this.byValue = byValue;
	}

	public void sortByValue() {
		if (!byValue) {
			return;
		}
		// The entries are copied first because clear() empties the live entry set. Reinserting
		// them sets the new order: {a=3, b=1, c=2} becomes b, c, a.
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> a, Map.Entry<K, V> b) {
				// Ascending order. Values must be non-null. Equal values keep their earlier
				// relative order because Collections.sort is stable.
				return a.getValue().compareTo(b.getValue());
			}
		});
		clear();
		for (Map.Entry<K, V> e : entries) {
			put(e.getKey(), e.getValue());
		}
	}
}
