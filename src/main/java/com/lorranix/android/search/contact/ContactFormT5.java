/*
 * Contact screen that reuses ContactFormT2 with its own layout. validForm checks name, e-mail and
 * phone in a fixed order. submitForm sends the lead through the search provider on a
 * SearchRunnable and then shows a success or error dialog. The inherited propId and email fields
 * add a property id and tracking parameters to the request.
 */
package com.lorranix.android.search.contact;

import android.view.View;
import android.widget.EditText;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

public class ContactFormT5 extends ContactFormT2 {
	
	
	public ContactFormT5()
	{
		VIEW_ID =R.layout.contact_form_5;
	}
	
	/**************************************************************************************************************************************
	 * ****************************** Over ridden functions start from here
	 **************************************************************************************************************************************/
	/**
	 * Checks name, e-mail and the optional phone number, marking the first invalid field.
	 */
	@Override
	protected boolean validForm()
	{
		// The checks form one else-if chain, so only the first failing field gets focus and an
		// error, and later fields go unchecked until it passes.
		boolean isValid = true;
		EditText emailField = (EditText) findViewById(R.id.email);
		EditText nameField = (EditText) findViewById(R.id.name);
		EditText phoneField = (EditText) findViewById(R.id.phone);
		
		// These listeners are attached again on every validation call, not once at setup.
		emailField.setOnTouchListener(clear);
		nameField.setOnTouchListener(clear);
		phoneField.setOnTouchListener(clear);
		
		String phoneStr = ProjectUtil.textFromEntry(phoneField);
		String emailStr = ProjectUtil.textFromEntry(emailField);
		String nameStr = ProjectUtil.textFromEntry(nameField);
		if (nameStr == null || nameStr.length() < 1){
			isValid = false;
			nameField.requestFocus();
			nameField.setError("Name cannot be empty.");
		}else if(!ProjectUtil.isValidName(nameStr)){
			isValid = false;
			nameField.requestFocus();
			nameField.setError("Please enter your first and last name.");
		}else if (emailStr == null || emailStr.length() < 1){
			isValid = false;
			emailField.requestFocus();
			emailField.setError("E-mail cannot be empty.");
		}else if (!ProjectUtil.isValidEmail(emailStr)){
			isValid =false;
			emailField.requestFocus();
			emailField.setError("E-mail is not valid.");
		}else if(phoneStr!=null && phoneStr.length()>1 && !ProjectUtil.isValidData(phoneStr,"\\d{10}")){
			isValid =false;
			phoneField.requestFocus();
			phoneField.setError("Please enter a valid 10 digit phone number.");
		}
		
		return isValid;
	}
	
	@Override
	public void onCancel(View v){
		finish();
	}
	

	/**
	 * Sends the lead and reports the result in a dialog.
	 */
	@Override
	protected void submitForm(String firstNameStr, String phoneStr,
			String emailStr, String notes) {
		SearchRunnable sr = new SearchRunnable(ContactFormT5.this, 1, "Submitting form....") {
			
			Response response = null;

			@Override
			protected void doneLoading() {
				if (email != null)
					email.setBody(notes);
				// Only a response whose message is Successful, ignoring case, counts as sent; a
				// null response also shows the error dialog.
				if (response != null && "Successful".equalsIgnoreCase(response.getMessage())) {

					ProjectUtil.doAlertDialog("Message sent.", ContactFormT5.this, true);
				} else {
					ProjectUtil.doAlertDialog("Error in sending, Please try again!", ContactFormT5.this, false);
				}

			}

			@Override
			protected void doSearch() {
				// Each value becomes a key=value string, or an empty string when blank, so a name
				// of Ann gives name=Ann. propId is sent only when non-null and non-empty, and the
				// tracking parameters are null when there is no email object.
				response = searchprovider.trackLead(firstNameStr.length() > 0 ? "name=" + firstNameStr : "", phoneStr.length() > 0 ? "phone=" + phoneStr : "",
						emailStr.length() > 0 ? "email=" + emailStr : "", notes.length() > 0 ? "message=" + notes : "", propId != null && propId.length() > 0 ? "propId=" + propId : "", email != null ? email.getTrackingParams() : null);

			}
		};
		sr.go();
	}
	/**************************************************************************************************************************************
	 * ****************************** Over ridden functions end from here
	 **************************************************************************************************************************************/


	
}
