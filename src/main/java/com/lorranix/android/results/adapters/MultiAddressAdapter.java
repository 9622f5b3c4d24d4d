/*
 * Backs the address choice list with the given List as it is. Each row is the platform's one-line
 * text item showing the Address's toString(), and each row id is simply its position.
 */
package com.lorranix.android.results.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.android.xml.Address;

import java.util.List;

/**
 * Rows of the address choice dialog, one address a row.
 */
public class MultiAddressAdapter extends BaseAdapter {

	private List<Address> addresses;

	public MultiAddressAdapter(List<Address> addresses) {
		this.addresses = addresses;
	}

	public int getCount() {
		return addresses.size();
	}

	public Object getItem(int position) {
		return addresses.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a missing one is inflated. The TextView cast holds
		// because simple_list_item_1's root is a TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(addresses.get(position).toString());
		return convertView;
	}
}
