/*
 * Shows a branded contact form, pre-fills it from an Email fetched through the search provider,
 * and submits the entries as a lead. onCreate reads the "propid", "to" and "requestType" extras
 * and calls getBodyText, whose SearchRunnable loads the Email and hands it to fillData. onSend
 * runs validForm and then submitForm, which calls trackLead and then onCancel. onCancel folds the
 * entries into the Email body with collectUserInput and passes that Email to the SendEmail screen.
 * Subclasses swap the layout through VIEW_ID and override validation, filling and submission.
 */
package com.lorranix.android.search.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;

/**
 * Provides ability for user to submit an Form
 * 
 */
public class ContactForm extends AppActivity {
	/**
	 * Recipient taken from the "to" extra and forwarded unchanged to SendEmail.
	 */
	protected String emailTo;
	/**
	 * Query text appended after "form=true&". It is never null once onCreate has run, because a
	 * missing extra becomes "".
	 */
	protected String requestType;
	/**
	 * Property id from the "propid" extra; it may stay null.
	 */
	protected String propId;
	/**
	 * Null until getBodyText's load returns a Response, and it stays null if none comes back. It
	 * is shared by fillData, the tracking params sent to trackLead, collectUserInput and the
	 * SendEmail intent.
	 */
	protected Email email;
	protected SearchProvider searchprovider;
	protected BrandingInformation brandConfig;
	protected ClearEditText clear = new ClearEditText();
	/**
	 * Layout inflated in onCreate. Subclass constructors reassign it, and this works because the
	 * constructor runs before onCreate.
	 */
	protected int VIEW_ID = R.layout.contact_form;


	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When isAppKilled is true, nothing is set up and every field stays null.
		if (!ProjectUtil.isAppKilled(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(VIEW_ID);
			brandConfig = SearchProvider.getHomeBrand();
			// Without a home brand, the view is shown unstyled and no fetch starts, so
			// searchprovider, propId and emailTo stay null.
			if (brandConfig != null) {
				addHeaderBar();
				Button send = (Button) findViewById(R.id.send);
				Button cancel = (Button) findViewById(R.id.cancel);
				TextView textView1 = (TextView) findViewById(R.id.textView1);
				
				findViewById(R.id.screen).setBackgroundColor(brandConfig.getBackgroundColor2());
				textView1.setTextColor(brandConfig.getTextColor2());

				// Color.parseColor throws IllegalArgumentException if a brand header color string
				// is not a valid color.
				send.setBackgroundColor(Color.parseColor(brandConfig.getBrinfoXmlObject().getHeaderColor()));
				cancel.setBackgroundColor(Color.parseColor(brandConfig.getBrinfoXmlObject().getHeaderColor()));
				send.setTextColor(Color.parseColor(brandConfig.getBrinfoXmlObject().getHeaderTextColor()));
				cancel.setTextColor(Color.parseColor(brandConfig.getBrinfoXmlObject().getHeaderTextColor()));

				searchprovider = SearchProvider.getInstance();
				// Falls back to the context-based factory when no instance exists yet.
				if(searchprovider == null)
					searchprovider = SearchProvider.getInstance(getApplicationContext());
				

				propId = getIntent().getStringExtra("propid");
				emailTo = getIntent().getStringExtra("to");
				requestType = getIntent().getStringExtra("requestType");
				if (requestType == null)
					requestType = "";


				getBodyText();
			}
		}

	}

	/**
	 * Fetches the Email only when the field is still null; otherwise the form is refilled from the
	 * copy already held.
	 */
	private void getBodyText() {
		SearchRunnable doemail = new SearchRunnable(this) {
			protected void doSearch() {
				Response res = null;
				// A propId longer than two characters asks for that property's broker email;
				// otherwise the general broker listing is used. Both send "form=true&" plus
				// requestType, so an empty type yields "form=true&".
				if (propId != null && propId.length() > 2)
					res = searchprovider.getBrokerEmailListing(propId, "form=true&" + requestType);
				else
					res = searchprovider.getBrokerListing("form=true&" + requestType);
				if (res != null)
					email = res.getEmail();
			}
			protected void doneLoading() {
				fillData(email);
			}
		};
		if (email == null) {
			doemail.go();
		} else {
			fillData(email);
		}
	}
	/**
	 * A missing name becomes "". A missing phone falls back to the device phone number, and a
	 * missing reply-to falls back to the device email, each then to "". The reply-to fills both
	 * the email and confirm fields, so a pre-filled pair passes the match check in validForm.
	 */
	protected void fillData(Email email) {
		if (email == null)
			return;
		EditText editNotes = (EditText) findViewById(R.id.editNotes);
		EditText name = (EditText) findViewById(R.id.name);
		EditText emailid = (EditText) findViewById(R.id.email);
		EditText cemailid = (EditText) findViewById(R.id.cemail);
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
		cemailid.setText(pemailId);

	}

	/**
	 * Tints the header with the brand color and shows the brand header image, or the bundled
	 * login_header graphic when the brand has none. The image view is sized to half the drawable's
	 * intrinsic size, so 400x120 becomes 200x60.
	 */
	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if (hdr != null) {
			
			brandConfig = SearchProvider.getHomeBrand();
			
			if (brandConfig != null) {
				hdr.setBackgroundColor(brandConfig.getHeaderColor());
				BitmapDrawable drawable = null;
				Bitmap bmdtemp = brandConfig.getHeaderImage();
				if (bmdtemp != null)
					drawable = new BitmapDrawable(getResources(),bmdtemp);
				else
					drawable = null;
				// No brand header image, fall back to the bundled graphic
				if (drawable == null)
					drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				if (drawable != null) {
					ImageView iv = (ImageView) hdr.findViewById(R.id.ImageView01);
					iv.getLayoutParams().height = drawable.getIntrinsicHeight() / 2;
					iv.getLayoutParams().width = drawable.getIntrinsicWidth() / 2;

					iv.setImageDrawable(drawable);
				}
			}
		}
	}
	public void onSend(View v) {
		// Nothing is read or sent unless validForm passes; on failure validForm shows its own
		// field error.
		if (validForm()) {
			EditText email = (EditText) findViewById(R.id.email);
			EditText firstName = (EditText) findViewById(R.id.name);
			EditText phone = (EditText) findViewById(R.id.phone);
			EditText editNotes = (EditText) findViewById(R.id.editNotes);
			String firstNameStr = ProjectUtil.textFromEntry(firstName);
			String phoneStr = ProjectUtil.textFromEntry(phone);
			String emailStr = ProjectUtil.textFromEntry(email);
			String notes = ProjectUtil.textFromEntry(editNotes);
			submitForm(firstNameStr, phoneStr, emailStr, notes);

		}
	}


	/**
	 * Each field is sent as "key=value" only when non-empty, otherwise as "": a blank phone sends
	 * "" rather than "phone=". The trackLead result is not checked, and doneLoading always
	 * continues to onCancel.
	 */
	protected void submitForm(final String firstNameStr, final String phoneStr, final String emailStr, final String notes) {
		SearchRunnable sr = new SearchRunnable(this , 1 , "Submitting form....") {
			@Override
			protected void doneLoading() {
				if (email != null)
					email.setBody(notes);
				onCancel(null);
			}
			@Override
			protected void doSearch() {
				searchprovider.trackLead(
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

	/**
	 * Checks stop at the first failure, which gets focus and an error, in this order: empty email,
	 * invalid email, confirm mismatch, then phone. Phone is optional, and only a non-empty value
	 * is validated. Touch listeners are attached on each call so that touching a flagged field
	 * clears its error.
	 */
	protected boolean validForm() {
		boolean valid = false;
		EditText email = (EditText) findViewById(R.id.email);
		EditText cemail= (EditText) findViewById(R.id.cemail);
		EditText phone = (EditText) findViewById(R.id.phone);

		email.setOnTouchListener(clear);
		cemail.setOnTouchListener(clear);
		phone.setOnTouchListener(clear);

		String phoneStr = ProjectUtil.textFromEntry(phone);
		String emailStr = ProjectUtil.textFromEntry(email);
		String cemailStr = ProjectUtil.textFromEntry(cemail);

		if(emailStr == null || emailStr.length() < 1) {
			email.requestFocus();
			email.setError("E-mail cannot be empty.");
		} else if (!ProjectUtil.isValidEmail(emailStr)) {
			email.requestFocus();
			email.setError("E-mail is not valid.");
		} else if (!emailStr.equals(cemailStr)) {
			cemail.requestFocus();
			cemail.setError("Confirm E-mail is not matching.");
		}
		else if (phoneStr != null && phoneStr.length() > 0 && !ProjectUtil.isValidPhone(phoneStr)) {
			phone.requestFocus();
			phone.setError("Phone number is not valid.");
		}
		else
			valid = true;
		return valid;
	}

	/**
	 * Hands off to the SendEmail screen. The Email carries the body built by collectUserInput,
	 * together with the original "to", "requestType" and, when present, "propid".
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SendEmail in the task, and
	 * finish closes this form.
	 */
	public void onCancel(View v) {
		collectUserInput();
		Intent rentInt = new Intent();
		rentInt.setClassName(this, "com.lorranix.android.util.SendEmail");
		rentInt.putExtra("to",emailTo);
		rentInt.putExtra("requestType",requestType);
		rentInt.putExtra("email", email);
		if(propId!=null)
			rentInt.putExtra("propid",propId);
		rentInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(rentInt);

		finish();
	}

	protected void collectUserInput() {
		EditText emailFld = (EditText) findViewById(R.id.email);
		EditText firstName = (EditText) findViewById(R.id.name);
		EditText phone = (EditText) findViewById(R.id.phone);
		EditText editNotes = (EditText) findViewById(R.id.editNotes);
		String firstNameStr = ProjectUtil.textFromEntry(firstName);
		String phoneStr = ProjectUtil.textFromEntry(phone);
		String emailStr = ProjectUtil.textFromEntry(emailFld);
		String notes = ProjectUtil.textFromEntry(editNotes);
		StringBuilder sb = new StringBuilder();
		sb.append("\n").append("Name:").append(firstNameStr);
		sb.append("\n").append("email:").append(emailStr);
		sb.append("\n").append("Phone:").append(phoneStr).append("\n\n");
		sb.append(notes);
		if (email != null)
			email.setBody(sb.toString());
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session started here is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS);
	}

	@Override
	public void onStop() {
		super.onStop(); 
		FlurryAgent.onEndSession(this);
	}


	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clears a field's error when the field is touched. Returning false leaves the touch to the
	 * view's normal handling, so focus and the cursor still work.
	 */
	class ClearEditText implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent m) {
			// Clear error on Touch
			if (v instanceof TextView) { 
				((TextView) v).setError(null); 
			}
			return false;
		}
	}

}
