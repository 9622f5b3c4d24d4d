/*
 * Edits a saved search. It takes the entry from the "editSaveSearch" intent extra, prefills its
 * name and notification settings, and PUTs the changed subscription to the server. The flow
 * matches the property editor, but there are no event-type boxes and the body carries no
 * notification_method. Without stored settings the parent's defaults and save are used.
 */
package com.lorranix.android.fav;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.thirdparty.androidquery.AQuery;
import com.android.thirdparty.androidquery.callback.AjaxCallback;
import com.android.thirdparty.androidquery.callback.AjaxStatus;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.NotificationSettings;
import com.lorranix.android.xml.SavedSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI to edit a search saved to your favorites.
 */
public class EditSaveSearchActivity extends SaveSearchActivity {

	/**
	 * Class.toString prefixes the name with "class ", so log lines carry that prefix.
	 */
	private static final String TAG = EditSaveSearchActivity.class.toString();

	/**
	 * The search being edited; it stays null until onCreate reads the extra, and stays null for
	 * good if the app is reported killed.
	 */
	SavedSearch savedSearch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!ProjectUtil.isAppKilled(this)){
			savedSearch = (SavedSearch)this.getIntent().getSerializableExtra("editSaveSearch");
			((TextView)findViewById(R.id.title)).setText("Edit Saved Search");	
			onCreateDone();
		}
	}

	@Override
	protected void fillSaveSearchData() {
		TextView saveName = (TextView)this.findViewById(R.id.saveName);
		String savedName = savedSearch !=null ? savedSearch.getName() : "";
		// A name already held in saveNameStr takes precedence over the stored one; with no entry
		// the field falls back to an empty string.
		saveName.setText(saveNameStr != null ? saveNameStr : savedName);
		// equalsIgnoreCase accepts "true" in any case; a missing or other value hides the
		// notification section.
		if("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED"))){
			findViewById(R.id.notificationLayout).setVisibility(View.VISIBLE);	
		}else{
			findViewById(R.id.notificationLayout).setVisibility(View.GONE);	
		}
	}

	@Override
	protected void applyNotificationDefaults() {
		// Either a missing entry or missing settings leads to the parent's defaults with the
		// options panel hidden.
		NotificationSettings ns = savedSearch!= null ? savedSearch.getNotificationSettings() : null;
		if(ns != null){
			CheckBox instantCheckBox = (CheckBox)findViewById(R.id.instantCheckBox);
			CheckBox dailyCheckBox = (CheckBox)findViewById(R.id.dailyCheckBox);
			CheckBox weeklyCheckBox = (CheckBox)findViewById(R.id.weeklyCheckBox);
			CheckBox emailCheckBox = (CheckBox)findViewById(R.id.emailCheckBox);
			CheckBox pushCheckBox = (CheckBox)findViewById(R.id.pushCheckBox);
			CheckBox textCheckBox = (CheckBox)findViewById(R.id.textCheckBox);

			instantCheckBox.setChecked(ns.isInstant());
			dailyCheckBox.setChecked(ns.isDaily());
			weeklyCheckBox.setChecked(ns.isWeekly());
			emailCheckBox.setChecked(ns.getDelivery().contains("email"));
			pushCheckBox.setChecked(ns.getDelivery().contains("push"));
			// The stored delivery value "sms" checks the text box, which is sent back as "text".
			textCheckBox.setChecked(ns.getDelivery().contains("sms"));
			((ToggleButton)findViewById(R.id.notification_on_off)).setChecked(ns.isActive());
			// The checkbox states above are set even when inactive, so they are ready if the user
			// turns the toggle on.
			if(ns.isActive()){
				findViewById(R.id.notificationOptionsLayout).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.notificationOptionsLayout).setVisibility(View.GONE);
			}
		}else{
			super.applyNotificationDefaults();
			findViewById(R.id.notificationOptionsLayout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void saveAsFavorite() {
		// Takes the subscription to update; when it is null the parent's save is used instead.
		NotificationSettings ns =savedSearch.getNotificationSettings();
		TextView saveName =(TextView) this.findViewById(R.id.saveName);
		boolean notificationFLag = ((ToggleButton)this.findViewById(R.id.notification_on_off)).isChecked();
		String txt = ""+saveName.getText();
		if(ns != null){
			ProjectUtil.getGuid(this);

			boolean instant = ((CheckBox)this.findViewById(R.id.instantCheckBox)).isChecked();
			boolean daily = ((CheckBox)this.findViewById(R.id.dailyCheckBox)).isChecked();
			boolean weekly = ((CheckBox)this.findViewById(R.id.weeklyCheckBox)).isChecked();
			boolean email = ((CheckBox)this.findViewById(R.id.emailCheckBox)).isChecked();
			boolean push = ((CheckBox)this.findViewById(R.id.pushCheckBox)).isChecked();
			boolean text = ((CheckBox)this.findViewById(R.id.textCheckBox)).isChecked();

			JSONObject params = new JSONObject();

			try {
				params.putOpt("application_snowflake", getString(R.string.app_id));
				params.putOpt("notification_subscription_snowflake", ns.getNotificationSubscriptionSnowflake());
				params.putOpt("frequency_instant", instant);
				params.putOpt("frequency_daily", daily);
				params.putOpt("frequency_weekly", weekly);
				params.putOpt("email", email);
				params.putOpt("push", push);
				params.putOpt("text", text);
				// The toggle's state is sent as the subscription's active flag, together with the
				// current name from the field.
				params.putOpt("active", notificationFLag);
				params.putOpt("subscription_name", txt);
				params.putOpt("applicationType",SearchProvider.getInstance().getApplication());

				ProgressDialog pd = new ProgressDialog(this);
				pd.setIndeterminate(true);
				pd.setCancelable(false);
				pd.setInverseBackgroundForced(false);
				pd.setCanceledOnTouchOutside(false);
				AQuery aq = new AQuery(this);
				String url = ProjectUtil.getAPIServiceURL(this)+"notification/subscription";
				Log.i("URL", url);
				Log.i("URL parameters", params.toString());
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						showSubscriptionResponse(json, status);
					}
				};
				cb.header("X-LORRANIX-API-KEY", getString(R.string.sa_api_key));
				cb.header("X-LORRANIX-TGT",ProjectUtil.readPrefStringParam(ProjectUtil.appContext, "tgt"));

				// The request runs asynchronously behind a dialog that cannot be cancelled; the
				// response goes to showSubscriptionResponse.
				aq.progress(pd).put(url,params, JSONObject.class, cb);	

			} catch (JSONException jse) {
				// A JSON error is only logged, and nothing is sent.
				Log.i(TAG, " JSON Exception ", jse);
			}			
		}else{
			super.saveAsFavorite();
		}
	}

}
