/*
 * Adapts a RefineOption to ArrayAdapter so a spinner or single-choice dialog can show its entries.
 * The item count comes from the option's keys, each row shows the value at the same position, and
 * the getSelected helpers read keys, values, name and current selection straight from that
 * RefineOption. ArrayAdapter builds the rows itself from getItem, using the closed and drop-down
 * layouts set in the constructor.
 */
package com.lorranix.android.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lorranix.android.data.RefineOption;

public class CustomAdapter extends ArrayAdapter {
	private RefineOption refineOption ;
	
	public CustomAdapter(Context context, RefineOption opt) {
		// Defaults the drop-down rows to the platform single-choice dialog row.
		this(context, opt, android.R.layout.select_dialog_singlechoice);
		
	}

	public CustomAdapter(Context context, RefineOption opt, int resourceId) {
		// No list is handed to ArrayAdapter, so its own storage stays empty and every count and
		// item comes from the overrides below.
		super(context, android.R.layout.simple_spinner_item);
		this.refineOption = opt;
		setDropDownViewResource(resourceId);
	}

	public int getCount() {
		return refineOption.getKeys().size();
	}

	/**
	 * The bound is checked against the keys but the value list is read, so both lists need the
	 * same length; a position at or past the key count yields null.
	 */
	public Object getItem(int position) {
		return (refineOption.getKeys().size() > position) 
			? refineOption.getValues().get(position)
			: null;
	}

	public long getItemId(int position) {
		return position;
	}

	public String getSelectedKey(int pos) {
		return refineOption.getKey(pos);
	}

	public String getSelectedValue(int pos) {
		return refineOption.getValue(pos);
	}

	public String getSelectedVariableName() {
		return refineOption.getName();
	}

	public String getNameParam() {
		// Returns an empty string when the adapter was given no option.
		return refineOption != null ? refineOption.getName() : "";
	}

	public int getSelectedItemIndex() {
		return refineOption.getSelectedIndex();
	}

	public String getSelectedItemKey() {
		return refineOption.getSelectedItemKey();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		return super.getView(position, convertView, parent);
	}
}
