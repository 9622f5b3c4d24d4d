/*
 * Shows a non-cancelable developer-settings dialog prefilled with the server URLs, signature app
 * id, user id and crash-report toggle. The Save button runs saveData, which writes each valid
 * field to preferences and to static fields. On success it sends a "LoginShim" intent. On failure
 * it opens a second dialog whose Close button finishes the activity. Cancel simply finishes the
 * activity.
 */
package com.lorranix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

public class DevHackActivity extends AppActivity {

	private static final String TAG = DevHackActivity.class.getName();
	AlertDialog.Builder winAlert = null;
	EditText url = null;
	EditText api_url = null;
	EditText sigId = null;
	EditText userId = null;
	ToggleButton enableCrashLog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Not cancelable, so the dialog can only be dismissed through its buttons.
		winAlert = new AlertDialog.Builder(this).setCancelable(false);

		// Inflated without a parent because it becomes the dialog's content view further down.
		View v = View.inflate(this, R.layout.devhack, null);

		url = (EditText) v.findViewById(R.id.serverURL);
		api_url = (EditText) v.findViewById(R.id.apiServerURL);
		enableCrashLog = (ToggleButton) v.findViewById(R.id.enableCrashLoging);
		url.setText(DataProvider._baseUrl);
		api_url.setText(DataProvider.api_server_url);
		sigId = (EditText) v.findViewById(R.id.sigId);
		userId = (EditText) v.findViewById(R.id.loginID);

		String uid = ProjectUtil.readPrefStringParam(getApplicationContext(),
				"sausernum");
		String guid = ProjectUtil.getGuid(this);

		// Favor user number if it's available, otherwise use the guid.
		userId.setText((uid != null && uid.length() > 0 ? uid : guid));
		// Concatenating with an empty string turns the int id into text for the field.
		sigId.setText("" + ProjectUtil.signatureAppId);
		// The toggle mirrors the same preference the crash handler checks before storing a report.
		enableCrashLog.setChecked(ProjectUtil.readPrefBoolParam(
				getApplicationContext(), CrashReporter.LOG_EMAIL_ENABLED));

		TextView details = (TextView) v.findViewById(R.id.details);

		details.setText(getAdditionalInfo());

		winAlert.setTitle("Developer Settings");
		winAlert.setNeutralButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Fields that passed their check are already saved even when this returns false.
				if (saveData()) {
					dialog.cancel();
					ProjectUtil.sendIntentWithFilters(DevHackActivity.this,
							"LoginShim", null, true);
				} else {
					// This local builder shadows the activity's winAlert field.
					AlertDialog.Builder winAlert = new AlertDialog.Builder(
							DevHackActivity.this).setCancelable(false);
					winAlert.setIcon(R.drawable.icon);
					winAlert.setTitle("Validation");
					winAlert.setMessage("Validation check failed");
					winAlert.setNeutralButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Closing the failure dialog also finishes the activity, so
									// retrying means opening the screen again.
									DevHackActivity.this.finish();
								}
							});
					winAlert.create().show();
				}
			}
		});
		winAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				DevHackActivity.this.finish();
			}
		});
		winAlert.setView(v);
		winAlert.show();
	}

	/**
	 * Read-only summary built from string resources and one app config value; nothing here is
	 * editable.
	 */
	private CharSequence getAdditionalInfo()
    {
		StringBuilder sb = new StringBuilder();
		sb.append("Additional settings:");

		sb.append("\n\t DB Version: ");
		sb.append(getString(R.string.db_version_number));

		sb.append("\n\t App Name: ");
		sb.append(getString(R.string.app_name));

		sb.append("\n\t Flurry Key: ");
		sb.append(getString(R.string.flurry_key));

		sb.append("\n\t Build: ");
		sb.append(getString(R.string.build));

		sb.append("\n\t Has International Support: ");
		sb.append(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"));

		return sb.toString();
    }

	/**
	 * Each field is checked on its own and saved as soon as it passes. The method returns true
	 * only when the user id, signature id, server URL and API URL all passed. The crash toggle is
	 * saved regardless and plays no part in the result.
	 */
	private boolean saveData() {
		boolean urlflag = false;
		boolean apiUrlflag = false;
		boolean sigflag = false;
		boolean userflag = false;
		String s = null;

		// Check the server url
		if (url != null) {
			s = ProjectUtil.textFromEntry(url);
			if (s != null && s.length() > 0) {
				DataProvider._baseUrl = s.trim();
				ProjectUtil.updatePrefStringParam(this,	"base_url", DataProvider._baseUrl);
				urlflag = true;
			}
		}

		// Check the api server url
		if (api_url != null) {
			s = ProjectUtil.textFromEntry(api_url);
			if (s != null && s.length() > 0) {
				DataProvider.api_server_url = s.trim();
				ProjectUtil.updatePrefStringParam(this,
						"api_base_url", DataProvider.api_server_url);
				apiUrlflag = true;

				// Changing the API server removes the stored reg_status preference.
				Log.i(TAG, "Removing Device id from PUSH");
				ProjectUtil.removePrefParam(getApplicationContext(),
						"reg_status");
			}
		}

		if (sigId != null) {
			s = ProjectUtil.textFromEntry(sigId);
			if (s != null && s.length() > 0) {
				// A value that is not a number is not saved and fails the validation check.
				try {
					// If parsing fails, neither the static field nor the preference is changed.
					ProjectUtil.signatureAppId = Integer.parseInt(s);
					ProjectUtil.updatePrefIntParam(this, "sig_appid",
							ProjectUtil.signatureAppId);
					sigflag = true;
				} catch (NumberFormatException e) {
					Log.w(TAG, "Signature id is not a number: " + s);
				}
			}
		}
		//Save crash email setting.
		if (enableCrashLog != null) {
			// Stored whatever the outcome of the other checks.
			ProjectUtil.updatePrefBoolParam(getApplicationContext(),
					CrashReporter.LOG_EMAIL_ENABLED,
					enableCrashLog.isChecked());
		}

		// Check the user id
		if (userId != null) {
			s = ProjectUtil.textFromEntry(userId);
			if (s != null)
				if (s.length() > 25) {
					ProjectUtil.updatePrefStringParam(getApplicationContext(),
							"guid", s);
					userflag = true;
				} else if (s.length() > 0) {
					ProjectUtil.updatePrefStringParam(
							getApplicationContext(),
							"sausernum", s);
					userflag = true;
				}
		}

		return (userflag && sigflag && urlflag && apiUrlflag);

	}
}
