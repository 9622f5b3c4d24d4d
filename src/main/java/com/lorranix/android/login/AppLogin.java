package com.lorranix.android.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorranix.android.AppActivity;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Action;
import com.lorranix.android.xml.Authenticate;
import com.lorranix.android.xml.AuthenticationAction;
import com.lorranix.android.xml.Response;

/**
 * Login and sign-up screen of an INTERNAL authentication action: the login response's
 * AuthenticationAction whose template this screen was started with names the server actions,
 * type AUTHENTICATE to sign in and CREATE to sign up. Subclasses set the layouts and read the forms.
 */
public abstract class AppLogin extends AppActivity {

	/**
	 * Subclasses assign both before AppLogin.onCreate runs, which passes one of them to
	 * setContentView.
	 */
	protected int LOGIN_LAYOUT;
	protected int SIGNUP_LAYOUT;
	protected String from;
	protected SearchProvider server;

	protected View.OnTouchListener clearError = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			((TextView) v).setError(null);
			// Returning false leaves the touch unconsumed, so the field still handles it after the
			// error is cleared.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		server = SearchProvider.getInstance();
		from = getIntent().getStringExtra("from");
		// a REGISTER deep link opens the sign-up form
		setContentView(getIntent().getIntExtra("opento", 0) == 1 ? SIGNUP_LAYOUT : LOGIN_LAYOUT);
	}

	public abstract void onLogin(View v);

	public abstract void onSignup(View v);

	public void showSignup(View v) {
		setContentView(SIGNUP_LAYOUT);
	}

	public void showLogin(View v) {
		setContentView(LOGIN_LAYOUT);
	}

	protected Action getAuthAction() {
		return getAction("AUTHENTICATE");
	}

	protected Action getCreateAction() {
		return getAction("CREATE");
	}

	/**
	 * Only an AuthenticationAction whose template is a category of the starting intent counts, and
	 * the first action of the given type wins. Returns null without a stored login response, an
	 * authenticate block or a match.
	 */
	private Action getAction(String type) {
		Response res = server.getLoginServerResp();
		Authenticate aut = res != null ? res.getAuthenticate() : null;
		if (aut != null && aut.getAuthenticationActionList() != null) {
			for (AuthenticationAction aa : aut.getAuthenticationActionList()) {
				if (aa.getActionList() != null && getIntent().hasCategory(aa.getTemplate())) {
					for (Action action : aa.getActionList()) {
						if (type.equals(action.getType())) {
							return action;
						}
					}
				}
			}
		}
		return null;
	}

	// Shows the server's error, or a general one without an answer; true when there was one.
	private boolean showError(Response res) {
		// Fully qualified so that it is not taken for java.lang.Error.
		com.lorranix.android.xml.Error e = res != null ? res.getError() : null;
		if (res == null || e != null) {
			ProjectUtil.doAlertDialog(e != null ? e.getErrorMessage() : getString(R.string.general_exception_error), this, false);
			return true;
		}
		return false;
	}

	protected void processRegisterResponse(Response res) {
		// On success the server's message, or a default one, is shown, and its button returns to
		// the login form.
		if (!showError(res)) {
			String message = res.getMessage();
			ProjectUtil.doAlertDialog(message != null ? message : "Registration Successful.", this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							setContentView(LOGIN_LAYOUT);
						}
					});
		}
	}

	protected void processLoginResponse(Response res) {
		if (!showError(res)) {
			// a new main menu replaces the stored one; the session becomes the secure session
			if (res.getMainMenu() != null) {
				server.setServerResp(res);
			}
			DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
			ProjectUtil.updatePrefStringParam(this, "SECURE_SESSION", DataProvider._jsessionid);
			ProjectUtil.doAlertDialog("Login Successful.", this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// The caller gets RESULT_OK only after the success dialog is dismissed.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}
}
