/*
 * Collects a five-digit ZIP code and starts a ZIP search. onCreate wires the submit button to
 * onClick and sets the field to numeric input. dispatchKeyEvent routes the Enter key in that field
 * to the same onClick. onClick either stores the ZIP in the shared _server search state and opens
 * the results screen, or shows a length error.
 */
package com.lorranix.android.search;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

public class ZipSearch extends ActivityCommon implements View.OnClickListener {
	private EditText _zip;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zip_search);
		addHeaderBar(false);
		Button btnSearch = (Button) this.findViewById(R.id.SubmitButton);
		btnSearch.setOnClickListener(this);

		_zip = (EditText) this.findViewById(R.id.SearchZip);
		_zip.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		// Enter in the ZIP field is consumed on both key down and key up, so it never reaches
		// default handling. Only the up event submits, which gives one search per press.
		if (this.getCurrentFocus() == _zip && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onClick(null);
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	public void onClick(View v) {
		String s = ProjectUtil.textFromEntry(_zip);

		// The entry must be exactly five characters, all digits: "02139" passes, while "2139" or
		// "0213a" shows the error. Character.isDigit also accepts non-ASCII Unicode digits.
		if (s.length() == 5 && isNumber(s)) {
			_server.setAddressInformation(null, null, null, null, s, null);
			_server.setAdvancedSearchParams("zip", s);
			sendIntent("com.lorranix.android.results.SearchResults", "searchtype", SearchProvider.SEARCH_ZIPCODE);
		} else {
			doAlertDialog(getString(R.string.zipcode_len_error), false);
		}

	}

	/**
	 * Check for digits requirement
	 * @param string The string to check
	 * @return If all characters are digits
	 */
	private boolean isNumber(String string) {
		char digit[] = string.toCharArray();
		for(int i = 0; i < string.length(); i++) {
			if (!Character.isDigit(digit[i])) {
				return false;
			}
		}
		return true;
	}

}
