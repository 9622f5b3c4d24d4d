/*
 * Validates the sign-up and sign-in forms on the t3 screens and, once the fields pass, sends them
 * to the server in a background job. The constructor points the inherited layout fields at this
 * variant's screens. onSignup and onLogin read the EditText widgets and stop at the first failing
 * check by focusing that field and setting its error; otherwise they hand the strings to
 * doRegister or doLogin. Each of those builds a SearchRunnable whose doSearch fills a parameter
 * map and calls the shared server, and whose doneLoading passes the Response to the parent's
 * handler.
 */
package com.lorranix.android.login;

import android.view.View;
import android.widget.EditText;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Action;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class helps to Login and Register employees/agent into the system.
 * 
 * 
 */
public class AppLoginT3 extends AppLogin {

	/**
	 * Instantiates a new app login t3.
	 */
	public AppLoginT3() {
		// Replaces the inherited layout ids so this class uses the t3 login and registration
		// layouts.
		LOGIN_LAYOUT = R.layout.app_login_t3;
		SIGNUP_LAYOUT = R.layout.app_register_t3;
	}

	/**
	 * Initiates when user performs signup action.
	 * 
	 * @param v
	 *            the v
	 */
	@Override
	public void onSignup(View v) {
		EditText email = (EditText) findViewById(R.id.email);
		EditText cemail = (EditText) findViewById(R.id.cemail);
		final EditText password = (EditText) findViewById(R.id.password);
		EditText cpassword = (EditText) findViewById(R.id.cpassword);
		EditText firstName = (EditText) findViewById(R.id.firstName);
		EditText lastName = (EditText) findViewById(R.id.lastName);
		EditText phone = (EditText) findViewById(R.id.phone);
		EditText username = (EditText) findViewById(R.id.username);
		// Listeners are attached again on every signup tap, and setOnTouchListener keeps only the
		// latest one per view.
		email.setOnTouchListener(clearError);
		cemail.setOnTouchListener(clearError);
		password.setOnTouchListener(clearError);
		// While the password field has focus, its error bubble shows the password rules as a hint;
		// losing focus removes the bubble.
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password.setError("Password should be of \n At least 8 or more characters."
							+ "\n At least one special character."
							+ "\n At least one upper case character."
							+ "\n At least one lower case character."
							+ "\n At least one numeric character.");
				} else {
					password.setError(null);

				}

			}
		});
		cpassword.setOnTouchListener(clearError);
		firstName.setOnTouchListener(clearError);
		lastName.setOnTouchListener(clearError);
		phone.setOnTouchListener(clearError);
		username.setOnTouchListener(clearError);
		String firstNameStr = ProjectUtil.textFromEntry(firstName);
		String lastNameStr = ProjectUtil.textFromEntry(lastName);
		String phoneStr = ProjectUtil.textFromEntry(phone);
		String emailStr = ProjectUtil.textFromEntry(email);
		String cemailStr = ProjectUtil.textFromEntry(cemail);
		String passwordStr = ProjectUtil.textFromEntry(password);
		String cpasswordStr = ProjectUtil.textFromEntry(cpassword);
		String useridStr = ProjectUtil.textFromEntry(username);
		// Taken from the create action when one exists; with no action or no pattern, the password
		// format check below is skipped.
		String passwordRegx = getCreateAction() != null ? getCreateAction().getPasswordRegx() : null;
		// The chain stops at the first failure, so each tap shows one error. Checks run in form
		// order: names, phone, e-mail, username, password. For example, a first name of "A" passes
		// the empty check but fails the two-character check.
		if ((firstNameStr == null || firstNameStr.length() < 1)) {
			firstName.requestFocus();
			firstName.setError("First name cannot be empty.");
		} else if (firstNameStr.length() < 2) {
			firstName.requestFocus();
			firstName.setError("First name cannot be less then two characters long.");
		} else if ((lastNameStr == null || lastNameStr.length() < 1)) {
			lastName.requestFocus();
			lastName.setError("Last name cannot be empty.");
		} else if (lastNameStr.length() < 2) {
			lastName.requestFocus();
			lastName.setError("Last name cannot be less then two characters long.");
		} else if ((phoneStr != null && phoneStr.length() > 0) && !ProjectUtil.isValidPhone(phoneStr)) {
			phone.requestFocus();
			phone.setError("Phone number is not valid.");
		} else if ((emailStr == null || emailStr.length() < 1)) {
			email.requestFocus();
			email.setError("E-mail cannot be empty.");
		} else if (!ProjectUtil.isValidEmail(emailStr)) {
			email.requestFocus();
			email.setError("E-mail is not valid.");
		} else if (!emailStr.equals(cemailStr)) {
			cemail.requestFocus();
			cemail.setError("Confirm E-mail is not matching.");
		} else if (!emailStr.equals(cemailStr)) {
			cemail.requestFocus();
			cemail.setError("Confirm E-mail is not matching.");
		}

		else if ((useridStr == null || useridStr.length() < 1)) {
			username.requestFocus();
			username.setError("Username cannot be empty.");
		} else if (passwordRegx != null && !Pattern.matches(passwordRegx, passwordStr)) {
			password.requestFocus();
			password.setError("Password should be of \n At least 8 or more characters."
					+ "\n At least one special character."
					+ "\n At least one upper case character."
					+ "\n At least one lower case character."
					+ "\n At least one numeric character.");
		} else if (!passwordStr.equals(cpasswordStr)) {
			cpassword.requestFocus();
			cpassword.setError("Confirm Password is not matching.");
		} else {
			// The analytics event is logged only when a source screen is known.
			if (from != null)
				FlurryLogger.logFlurryEvent("01- Create User Account", "Where Used", from);
			doRegister(firstNameStr, lastNameStr, phoneStr, emailStr, passwordStr, useridStr);
		}
	}

	/**
	 * Registers the agent/employee data with the server.
	 * 
	 * @param firstNameStr
	 *            the first name str
	 * @param lastNameStr
	 *            the last name str
	 * @param phoneStr
	 *            the phone str
	 * @param emailStr
	 *            the email str
	 * @param passwordStr
	 *            the password str
	 * @param useridStr
	 *            the userid str
	 */
	private void doRegister(final String firstNameStr, final String lastNameStr, final String phoneStr,
			final String emailStr, final String passwordStr, final String useridStr) {
		// The anonymous class's res field carries the server reply from doSearch to doneLoading.
		SearchRunnable sr = new SearchRunnable(this, 1, "Registering....") {

			Response res = null;

			@Override
			protected void doneLoading() {
				processRegisterResponse(res);
			}

			@Override
			protected void doSearch() {

				Action createAction = getCreateAction();
				// With no create action, res stays null and processRegisterResponse receives null.
				if (createAction != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("firstName", firstNameStr);
					params.put("lastName", lastNameStr);
					params.put("phone", phoneStr);
					params.put("email", emailStr);
					params.put("password", passwordStr);
					params.put("password", passwordStr);
					params.put("userid", useridStr);

					// The form values go in the passthrough map alongside the action's configured
					// parameters.
					res = server.initiateServerActionWithPassthrough(createAction.getUrl(), createAction.getParameters(),
							params);
				}
			}
		};
		sr.go();
	}

	/**
	 * Initiates when user performs a login action.
	 * 
	 * @param v
	 *            the v
	 */
	@Override
	public void onLogin(View v) {
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		password.setOnTouchListener(clearError);
		username.setOnTouchListener(clearError);
		final String usernameText = ProjectUtil.textFromEntry(username);
		final String passwordText = ProjectUtil.textFromEntry(password);
		// A blank user id, one under three characters, or a blank password stops here with an
		// error on that field. The user id label is read from string resources so the message uses
		// the screen's wording.
		if ((usernameText == null || usernameText.length() < 1)) {
			username.requestFocus();
			username.setError(getString(R.string.app_login_user_id_label) + " cannot be empty.");
		} else if (username.length() < 3) {
			username.requestFocus();
			username.setError(getString(R.string.app_login_user_id_label) + " is not valid.");
		} else if ((passwordText == null || passwordText.length() < 1)) {
			password.requestFocus();
			password.setError("Password cannot be empty.");
		} else {

			doLogin(usernameText, passwordText);
		}
	}

	/**
	 * Authentication operation with the server.
	 * 
	 * @param useridText
	 *            the userid text
	 * @param passwordText
	 *            the password text
	 */
	private void doLogin(final String useridText, final String passwordText) {

		// processLoginResponse receives res afterwards; res is null if there is no auth action or
		// the server call returned null.
		SearchRunnable sr = new SearchRunnable(this, 1, "Authenticating....") {
			Response res = null;

			@Override
			protected void doneLoading() {
				processLoginResponse(res);
			}

			@Override
			protected void doSearch() {
				Action createAction = getAuthAction();
				if (createAction != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", useridText);
					params.put("password", passwordText);
					res = server.initiateServerActionWithPassthrough(createAction.getUrl(),
							createAction.getParameters(), params);
					// Login counts as successful only when a response arrived with no Error
					// object.
					com.lorranix.android.xml.Error e = res != null ? res.getError() : null;
					if (res != null && e == null) {
						// After a successful login, a URL cached under lastServerAction is
						// replayed with its <SESSIONID> placeholder replaced by "jsessionid=" plus
						// the current session id. The cache entry is then cleared so the same
						// action is not replayed on a later login.
						String url = ServerCache.getCachedURL("lastServerAction");
						// Re-execute last action.
						if (url != null)
							server.reExecute(url.replace("<SESSIONID>", "jsessionid=" + DataProvider._jsessionid));
						ServerCache.cacheServerURL("lastServerAction", null);
					}
				}

			}
		};
		sr.go();

	}

}
