/*
 * Runs the search once when the screen is created and lists what it finds. doOnCreate gives
 * search() to a SearchRunnable: its doSearch stores the map in found, and its doneLoading calls
 * showResults. showResults sorts the keys into names, and both the row adapter and the click
 * handler look up rows by position in it, so names and found must change together. Subclasses
 * change only what search() returns.
 */
package com.lorranix.android.results;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Lenders found for the city and state chosen on the standardize screen; a row offers a call or
 * an e-mail.
 */
public class MortgageResults extends ActivityCommon implements AdapterView.OnItemClickListener {

	private Map<String, String[]> found;
	private String[] names;

	/**
	 * Overridable search step. BrokerResults returns the broker search here and keeps everything
	 * after it.
	 */
	protected Map<String, String[]> search() {
		return _server.doMortgageSearch();
	}

	@Override
	protected void doOnCreate() {
		new SearchRunnable(this) {
			protected void doSearch() {
				found = search();
			}

			protected void doneLoading() {
				showResults();
			}
		}.go();
	}

	private void showResults() {
		// Null or empty results show the no-results alert instead of a list. Nothing below runs,
		// so names stays null.
		if (found == null || found.isEmpty()) {
			doAlertDialog(getString(R.string.no_results_error), true);
			return;
		}
		// Keys are sorted alphabetically, so list row i is always names[i].
		names = found.keySet().toArray(new String[found.size()]);
		Arrays.sort(names);
		setContentView(R.layout.office_agent_list);
		ListView list = (ListView) findViewById(R.id.resultList);
		list.setCacheColorHint(0);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.office_agent_list_item, R.id.title1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// the key reads "name - street, city, state zip", the value {description, phone}
				String key = names[position];
				String[] info = found.get(key);
				// Without " - " the whole key is the title and the address is blank. "Lender - 1
				// Main St, Town, ST 12345" splits into "Lender" and "1 Main St, Town, ST 12345",
				// because dash + 3 skips the separator.
				int dash = key.indexOf(" - ");
				((TextView) v.findViewById(R.id.title1)).setText(dash < 0 ? key : key.substring(0, dash));
				((TextView) v.findViewById(R.id.title2)).setText(info[0]);
				((TextView) v.findViewById(R.id.address)).setText(dash < 0 ? "" : key.substring(dash + 3));
				((TextView) v.findViewById(R.id.distance)).setText(info[1]);
				// The item layout's photo and progress areas stay hidden for these rows.
				v.findViewById(R.id.photo).setVisibility(View.GONE);
				v.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
				return v;
			}
		});
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String key = names[position];
		final String[] info = found.get(key);
		new AlertDialog.Builder(this).setTitle(key)
				.setItems(new String[] { "Call " + info[1], "Email" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 is the call entry and any other is e-mail. Each value must hold
						// at least two strings: the description, then the phone.
						if (which == 0) {
							ProjectUtil.doPhoneCall(info[1], null, MortgageResults.this, _brandConfig);
						} else {
							Intent mail = new Intent(Intent.ACTION_SEND);
							mail.setType("text/plain");
							mail.putExtra(Intent.EXTRA_SUBJECT, key);
							mail.putExtra(Intent.EXTRA_TEXT, key + "\n" + info[0] + "\n" + info[1]);
							ProjectUtil.showEmailClientOptions(MortgageResults.this, mail, false);
						}
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
