/*
 * Lets the user enter an agent code to link the device, checks the code, and sends it with device
 * identifiers to the server in a background job. onCreate sets up a title-less window only as tall
 * as its content and reads the from and restartapp extras. onOk validates the code and
 * submitRequest posts it. doneLoading then shows one of three dialogs: no response, success, or a
 * server error.
 */
package com.lorranix.android.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

public class BrandUserActivity extends AppActivity {

	ClearEditText clearError = new ClearEditText();

	protected SearchProvider server = null;
	String from = null;
	boolean restartapp = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before the layout is set when isAppKilled reports true, leaving server, from and
		// restartapp at their defaults.
		if (ProjectUtil.isAppKilled(this))
			return;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_user_screen);
		// Width fills the screen while height wraps the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		server = SearchProvider.getInstance();
		from = getIntent().getStringExtra("from");
		restartapp = getIntent().getBooleanExtra("restartapp", false);
		if (from != null && from.length() > 0)
			FlurryLogger.logFlurryEvent("01- Manual Branding", "Where Used", from);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// 1,800,000 ms is 30 minutes (30 × 60 × 1000).
		FlurryAgent.setContinueSessionMillis(1800000);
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

	public void onCancel(View v) {
		finish();
	}

	public void onOk(View v) {
		EditText textCode = (EditText) findViewById(R.id.textCode);
		textCode.setOnTouchListener(clearError);
		String textCodeStr = ProjectUtil.textFromEntry(textCode);
		// One-character codes are rejected. Length is checked on the text as read, while the
		// trimmed code is what gets sent.
		if ((textCodeStr == null || textCodeStr.length() < 1)) {
			textCode.requestFocus();
			textCode.setError("Agent Code can not be empty.");
		} else if (textCodeStr.length() < 2) {
			textCode.requestFocus();
			textCode.setError("Agent Code cannot be less then two characters long.");
		} else {
			submitRequest(textCodeStr.trim());
		}
	}

	private void submitRequest(final String textCode) {
		FlurryLogger.logFlurryEvent("01- Manual Branding", "TextCode", textCode);
		SearchRunnable sr = new SearchRunnable(BrandUserActivity.this, 1, "Verifying....") {
			Response res = null;

			@Override
			protected void doneLoading() {
				com.lorranix.android.xml.Error er = res != null ? res.getError() : null;
				String message = res != null ? res.getMessage() : null;
				// A null res gets a generic retry message; otherwise a missing Error means the
				// link succeeded.
				if (res == null) {

					ProjectUtil.doAlertDialog("Could not connect to server, Please try again later.",
							BrandUserActivity.this, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
				} else if (er == null) {
					// Falls back to a default text when the server sent no message.
					if (message == null)
						message = "Linked successfully!";

					ProjectUtil.doAlertDialog(message, BrandUserActivity.this, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Returns RESULT_OK to the caller and closes; with restartapp set, it
							// also sends the LoginShim intent.
							dialog.cancel();
							Intent intent = new Intent();
							BrandUserActivity.this.setResult(Activity.RESULT_OK, intent);
							BrandUserActivity.this.finish();
							if (restartapp)
								ProjectUtil.sendIntentWithFilters(BrandUserActivity.this, "LoginShim", null, true);
						}
					});
				} else if (er != null) {
					FlurryLogger.logFlurryEvent("01- Manual Branding", "Error", textCode + " - "
							+ er.getErrorMessage());
					ProjectUtil.doAlertDialog(er.getErrorMessage(), BrandUserActivity.this,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
				}
			}

			@Override
			protected void doSearch() {
				// Device id, guid and signature app id are gathered inside doSearch and sent with
				// the code.
				String deviceId = ProjectUtil.getDeviceID(BrandUserActivity.this);
				String guid = ProjectUtil.getGuid(BrandUserActivity.this);
				int sigId = ProjectUtil.getSignatureAppId(BrandUserActivity.this);
				res = server.brandUser(textCode, deviceId, guid, sigId);
			}
		};
		sr.go();
	}

	/**
	 * Clears any error shown on a touched TextView (EditText included). Returning false leaves the
	 * touch unconsumed, so focus and typing still work.
	 */
	class ClearEditText implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (v instanceof TextView) {
				TextView t = (TextView) v;
				t.setError(null);
			}
			return false;
		}
	}

}
