package com.lorranix.android.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorranix.android.lib.R;

import java.util.List;

/**
 * Spinner and list adapter of plain strings, narrowed by getFilter() to the entries with a word
 * starting with the typed text.
 */
public class SearchableAdapter extends ArrayAdapter<String> {

	public SearchableAdapter(Context context, List<String> items) {
		// ArrayAdapter needs simple_text_item to have a TextView at its root.
		super(context, R.layout.simple_text_item, items);
	}
}
