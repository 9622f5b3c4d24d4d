/*
 * Adapts a RefineOptions object to a spinner: the count and items come from its option list rather
 * than from the adapter's own array. The closed spinner uses simple_spinner_item, and the
 * drop-down uses the given layout, which defaults to a single-choice row. The helper methods read
 * entries from the list or from the selection that RefineOptions tracks.
 */
package com.lorranix.android.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lorranix.android.xml.RefineOption;
import com.lorranix.android.xml.RefineOptions;

public class XMLCustomAdapter extends ArrayAdapter {

	/**
	 * Every method except getNameParam, which returns "" in that case, needs this to be non-null.
	 */
	private RefineOptions refineOption;
	
	public XMLCustomAdapter(Context context, RefineOptions opt) {
		this(context, opt, android.R.layout.select_dialog_singlechoice);
	}

	public XMLCustomAdapter(Context context, RefineOptions opt, int resourceId) {
		super(context, android.R.layout.simple_spinner_item);
		refineOption = opt;
		setDropDownViewResource(resourceId);
	}

	

	@Override
	public int getCount() {
		return refineOption.getRefineOptionList().size();
	}

	/**
	 * An index at or past the list size gives null instead of an item.
	 */
	@Override
	public Object getItem(int i) {
		return refineOption.getRefineOptionList().size() > i ? refineOption
				.getRefineOptionList().get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public String getSelectedKey(int pos) {
		RefineOption ro = (RefineOption) refineOption.getRefineOptionList().get(pos);
		return ro.getValue();
	}

	public String getSelectedValue(int pos) {
		RefineOption ro = (RefineOption) refineOption.getRefineOptionList().get(pos);
		return ro.getValue();
	}

	public String getSelectedVariableName() {
		return refineOption.getName();
	}

	public String getNameParam() {
		return refineOption != null ? refineOption.getName() : "";
	}

	public int getSelectedItemIndex() {
		return refineOption.getSelectedIndex();
	}

	public String getSelectedItemKey() {
		RefineOption ref = refineOption.getSelectedRefineValue();
		return ref.getValue();
	}

	public RefineOption getSelected() {
		return refineOption.getSelectedRefineValue();
	}

	/**
	 * ArrayAdapter's view sets the row text from getItem(position).toString(), so each row shows
	 * the RefineOption's string form.
	 */
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		return super.getView(position, arg1, arg2);
	}


}
