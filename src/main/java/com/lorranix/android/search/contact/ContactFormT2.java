/*
 * Variant contact form on contact_form_2 that requires a name, email and phone, fills a single
 * email field, and reports the lead result in a dialog. The onCreate, getBodyText and onSend flow
 * is inherited unchanged from ContactForm. Cancel only closes the form instead of opening
 * SendEmail.
 */
package com.lorranix.android.search.contact;

import android.view.View;
import android.widget.EditText;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;

public class ContactFormT2 extends ContactForm {

	/**
	 * Assigned before onCreate runs, so the base class inflates contact_form_2.
	 */
	public ContactFormT2() {
		VIEW_ID = R.layout.contact_form_2;
	}

	/**
	 * Stops at the first failure, in this order: empty name, name rejected by isValidName, empty
	 * or invalid email, empty or invalid phone. Unlike the base form, phone is required and no
	 * confirmation email is compared.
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

		if(nameStr == null || nameStr.length() < 1) {
			name.requestFocus();
			name.setError("Name cannot be empty.");
		} else if (!ProjectUtil.isValidName(nameStr)) {
			name.requestFocus();
			name.setError("Please enter your name as \"FirstName LastName\".");
		}

		else if(emailStr == null || emailStr.length() < 1){
			email.requestFocus();
			email.setError("E-mail cannot be empty.");
		}else if (!ProjectUtil.isValidEmail(emailStr)) {
			email.requestFocus();
			email.setError("E-mail is not valid.");
		} else if(phoneStr == null || phoneStr.length() < 1){
			phone.requestFocus();
			phone.setError("Phone number cannot be empty.");
		}	
		else if (!ProjectUtil.isValidPhone(phoneStr)) {
			phone.requestFocus();
			phone.setError("Phone number is not valid.");
		}
		else
			valid = true;
		return valid;
	}

	/**
	 * Only closes the form; no email screen is opened.
	 */
	@Override
	public void onCancel(View v) {
		finish();
	}
	/**
	 * Uses the same defaults and device fallbacks as ContactForm.fillData, but fills no confirm
	 * field.
	 */
	@Override
	protected void fillData(Email email) {
		if (email == null)
			return;
		EditText editNotes = (EditText) findViewById(R.id.editNotes);
		EditText name = (EditText) findViewById(R.id.name);
		EditText emailid = (EditText) findViewById(R.id.email);
		EditText phone = (EditText) findViewById(R.id.phone);
		String pName = email.getName();
		String pPhone = email.getPhone();
		String pemailId = email.getReplyTo();
		if (pName == null)
			pName = "";
		if (pPhone == null)
			pPhone = ProjectUtil.getDevicePhoneNumber(this);
		if (pemailId == null)
			pemailId = ProjectUtil.getDeviceEmail(this);
		if (pPhone == null)
			pPhone = "";
		phone.setText(pPhone);
		if (pName == null)
			pName = "";
		name.setText(pName);
		editNotes.setText(email.getBody());
		if (pemailId == null)
			pemailId = "";
		emailid.setText(pemailId);

	}

	@Override
	protected void submitForm(final String firstNameStr, final String phoneStr, final String emailStr, final String notes) {
		
		SearchRunnable sr = new SearchRunnable(this , 1 , "Submitting form....") {
			// Keeps the trackLead Response so doneLoading can report it. A message equal to
			// "Successful", ignoring case, shows "Message sent."; anything else, including a null
			// Response, shows the retry message.
			Response r = null;
			@Override
			protected void doneLoading() {
				if (email != null)
					email.setBody(notes);
				if(r!=null && "Successful".equalsIgnoreCase(r.getMessage()))
					ProjectUtil.doAlertDialog("Message sent.", ContactFormT2.this, true);
				else
				ProjectUtil.doAlertDialog("Error in sending, Please try again!",ContactFormT2.this,false);	
				}
			
			@Override
			protected void doSearch() {
				 // Uses the same "key=value" encoding as ContactForm.submitForm, with "" for empty
				 // fields and null tracking params when there is no Email.
				 r = searchprovider.trackLead(
						(firstNameStr.length() > 0 ? "name=" + firstNameStr : "")
						, (phoneStr.length() > 0 ? "phone=" + phoneStr : "")
						, (emailStr.length() > 0 ? "email=" + emailStr : "")
						, (notes.length() > 0 ? "message=" + notes : "")
						, (propId != null && propId.length() > 0 ? "propId=" + propId : "")
						, email != null ? email.getTrackingParams() : null);
			
			}
		};
		sr.go();

	}

}
