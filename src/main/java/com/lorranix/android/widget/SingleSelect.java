/*
 * Builds a vertical label-over-spinner pair from one RefineOptions group. Callers read back the
 * group's name as the server parameter and the chosen RefineOption.
 */
package com.lorranix.android.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorranix.android.search.XMLCustomAdapter;
import com.lorranix.android.xml.RefineOption;
import com.lorranix.android.xml.RefineOptions;

/**
 * One refine filter: its label over a spinner of the group's choices, preset to the selected one.
 */
public class SingleSelect extends LinearLayout {

	private RefineOptions options;
	private Spinner spinner;

	public SingleSelect(Context context, RefineOptions options, int textColor) {
		super(context);
		this.options = options;
		setOrientation(VERTICAL);
		TextView label = new TextView(context);
		label.setText(options.getLabel());
		label.setTextColor(textColor);
		addView(label);
		spinner = new Spinner(context);
		spinner.setAdapter(new XMLCustomAdapter(context, options));
		// A selected index below zero, such as -1 when nothing is chosen, falls back to the first
		// choice.
		spinner.setSelection(Math.max(options.getSelectedIndex(), 0));
		addView(spinner);
	}

	public String getserverParameter() {
		return options.getName();
	}

	public RefineOption getSelected() {
		// The cast holds only while the adapter's items are RefineOption objects. The result is
		// null when the spinner has no selection.
		return (RefineOption) spinner.getSelectedItem();
	}
}
