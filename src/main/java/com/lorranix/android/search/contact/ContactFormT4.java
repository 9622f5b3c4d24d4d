/*
 * Variant on the same contact_form_2 layout as ContactFormT2, with the same required name, email
 * and phone checks. It differs after submission: a successful trackLead reply builds the body and
 * opens SendEmail, while a failure shows an error dialog. Filling and cancel are inherited from
 * ContactFormT2.
 */
package com.lorranix.android.search.contact;

import android.content.Intent;
import android.widget.EditText;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

public class ContactFormT4 extends ContactFormT2 {


	public ContactFormT4() {
		VIEW_ID = R.layout.contact_form_2;
	}

	/**
	 * Applies the same order and rules as ContactFormT2.validForm, giving focus and the error to
	 * the first failing field among name, email and phone.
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

		String phoneStr = ProjectUtil.textFromEntry(phone);
		String emailStr = ProjectUtil.textFromEntry(email);
		String nameStr = ProjectUtil.textFromEntry(name);

		if (nameStr == null || nameStr.length() < 1) {
			name.requestFocus();
			name.setError("Name cannot be empty.");
		} else if (!ProjectUtil.isValidName(nameStr)) {
			name.requestFocus();
			name.setError("Please enter your name as \"FirstName LastName\".");
		}

		else if (emailStr == null || emailStr.length() < 1) {
			email.requestFocus();
			email.setError("E-mail cannot be empty.");
		} else if (!ProjectUtil.isValidEmail(emailStr)) {
			email.requestFocus();
			email.setError("E-mail is not valid.");
		} else if (phoneStr == null || phoneStr.length() < 1) {
			phone.requestFocus();
			phone.setError("Phone number cannot be empty.");
		} else if (!ProjectUtil.isValidPhone(phoneStr)) {
			phone.requestFocus();
			phone.setError("Phone number is not valid.");
		} else
			valid = true;
		return valid;
	}

	@Override
	protected void submitForm(final String firstNameStr, final String phoneStr, final String emailStr,
			final String notes) {

		SearchRunnable sr = new SearchRunnable(this, 1,
				"Submitting form....") {
			// Holds the trackLead reply between doSearch and doneLoading. It stays null if the
			// call returns nothing, and that counts as a failure.
			Response r = null;

			@Override
			protected void doneLoading() {
				// On success, collectUserInput overwrites this body straight away, so the raw
				// notes remain as the body only after a failed send.
				if (email != null)
					email.setBody(notes);
				// Only a "Successful" reply moves on to the email screen, opened as
				// ContactForm.onCancel opens it; ContactFormT2's onCancel only closes the form.
				if (r != null && "Successful".equalsIgnoreCase(r.getMessage())) {
					collectUserInput();
					Intent rentInt = new Intent();
					rentInt.setClassName(ContactFormT4.this, "com.lorranix.android.util.SendEmail");
					rentInt.putExtra("to", emailTo);
					rentInt.putExtra("requestType", requestType);
					rentInt.putExtra("email", email);
					if (propId != null)
						rentInt.putExtra("propid", propId);
					rentInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(rentInt);
					finish();
				} else
					ProjectUtil.doAlertDialog("Error in sending, Please try again!",
							ContactFormT4.this, false);
			}

			@Override
			protected void doSearch() {
				// Each non-empty field goes as "key=value" and each empty field as ""; propId is
				// sent only when non-null and non-empty.
				r = searchprovider.trackLead((firstNameStr.length() > 0 ? "name=" + firstNameStr : "")
								,(phoneStr.length() > 0 ? "phone=" + phoneStr : "")
								,(emailStr.length() > 0 ? "email=" + emailStr : "")
								,(notes.length() > 0 ? "message=" + notes : "")
								,(propId != null && propId.length() > 0? "propId=" + propId : "")
								,email != null ? email.getTrackingParams() : null);
			}
		};
		sr.go();

	}

}
