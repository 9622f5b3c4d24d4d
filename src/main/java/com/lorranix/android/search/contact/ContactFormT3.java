/*
 * Variant on contact_form_3 that keeps ContactFormT2's filling, cancel and submit behaviour but
 * requires only a valid email.
 */
package com.lorranix.android.search.contact;

import android.widget.EditText;

import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

public class ContactFormT3 extends ContactFormT2 {
	public ContactFormT3(){
		VIEW_ID =R.layout.contact_form_3;
	}
	/**
	 * Name and phone get the error-clearing touch listener but are never checked, so either may be
	 * empty or malformed.
	 */
	@Override
	protected boolean validForm() {
		boolean valid = false;
		EditText email = (EditText) findViewById(R.id.email);
		EditText name = (EditText) findViewById(R.id.name);
		EditText phone = (EditText) findViewById(R.id.phone);

		email.setOnTouchListener(clear);
		name.setOnTouchListener(clear);
		phone.setOnTouchListener(clear);

		String emailStr = ProjectUtil.textFromEntry(email);

		if(emailStr == null || emailStr.length() < 1){
			email.requestFocus();
			email.setError("E-mail cannot be empty.");
		}else if (!ProjectUtil.isValidEmail(emailStr)) {
			email.requestFocus();
			email.setError("E-mail is not valid.");
		}
		else
			valid = true;
		return valid;
	}

}
