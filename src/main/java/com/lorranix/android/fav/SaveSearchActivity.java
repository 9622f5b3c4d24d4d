/*
 * Saves the query behind the current search results as a favorite, with optional alert settings.
 * onCreate finishes setup only while the app state is intact. onResume and cancelEditName fill the
 * name field through fillSaveSearchData, which prefers saveNameStr and otherwise builds a
 * suggestion from the first result's address and the search type. saveAsFavorite either posts a
 * saved_search subscription that carries every search parameter to notification/subscription, or,
 * when NOTIFICATIONS_ENABLED is not "true", saves the current search through the search provider
 * in the background.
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
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes save_search_screen to the base constructor, which is the layout cancelEditName reloads
 * through SCREEN_XML_LAYOUT.
 */
public class SaveSearchActivity extends SaveFavoriteActivity {

	private static final String TAG = SaveSearchActivity.class.getName();

	public SaveSearchActivity() {
		super(R.layout.save_search_screen);
	}




	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!ProjectUtil.isAppKilled(this)){ // Only continue while the app state is still intact
			onCreateDone();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		fillSaveSearchData();
	}

	@Override
	protected void saveAsFavorite() {
		final TextView saveName = (TextView) findViewById(R.id.saveName);
		boolean notificationFlag = ((ToggleButton) findViewById(R.id.notification_on_off)).isChecked();
		boolean notificationsAllowed = ("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED")));

		//Check for savename
		String txt = saveName.getText() + "";
		if(txt != null && txt.length() >= 1){
			if(notificationsAllowed){
				String guid = ProjectUtil.getGuid(this);

				boolean instant = false, daily = false, weekly = false, 
						email = false, push = false, text = false;	// notification frequencies and platforms

				// With the toggle off, all six flags stay false in the request.
				if(notificationFlag){
					instant = ((CheckBox) findViewById(R.id.instantCheckBox)).isChecked();
					daily = ((CheckBox) findViewById(R.id.dailyCheckBox)).isChecked();
					weekly = ((CheckBox) findViewById(R.id.weeklyCheckBox)).isChecked();
					email = ((CheckBox) findViewById(R.id.emailCheckBox)).isChecked();
					push = ((CheckBox) findViewById(R.id.pushCheckBox)).isChecked();
					text = ((CheckBox) findViewById(R.id.textCheckBox)).isChecked();
				}

				JSONObject requestData = new JSONObject();

				try {	
					requestData.putOpt("application_snowflake", getString(R.string.app_id));
					requestData.putOpt("user_guid", guid);
					requestData.putOpt("frequency_instant", instant);
					requestData.putOpt("frequency_daily", daily);
					requestData.putOpt("frequency_weekly", weekly);
					requestData.putOpt("email", email);
					requestData.putOpt("push", push);
					requestData.putOpt("text", text);

					// Each search parameter becomes a top-level field, so a parameter named like a
					// fixed key would overwrite it. subscription_name is set after the loop, so
					// the entered name always wins.
					Map<String, String> searchParameter = results.getSearchParameters();
					if(searchParameter != null && searchParameter.size() > 0){
						for (Map.Entry<String, String> entry : searchParameter.entrySet()) {
							requestData.putOpt(entry.getKey(), entry.getValue());
						}
					}

					requestData.putOpt("subscription_name", txt);

					// Saved searches always send an empty trigger list; only the property screen
					// fills it from check boxes.
					JSONArray notificationMethods = new JSONArray();
					requestData.put("notification_method", notificationMethods);
					requestData.put("notification_type", "saved_search");

					requestData.putOpt("applicationType", SearchProvider.getInstance().getApplication());

					ProgressDialog dialog = new ProgressDialog(this);
					dialog.setIndeterminate(true);
					dialog.setCancelable(false);
					dialog.setInverseBackgroundForced(false);
					dialog.setCanceledOnTouchOutside(false);

					AQuery aq = new AQuery(this);
					String saveAndSubscribeForNotification = ProjectUtil.getAPIServiceURL(this)	+ "notification/subscription";


					Log.i("URL", saveAndSubscribeForNotification);
					Log.i("URL parameters", requestData.toString());

					AjaxCallback <JSONObject> cb;
					cb= new AjaxCallback<JSONObject>() {					
						@Override
						public void callback(String url, JSONObject json, AjaxStatus status) {
							SaveSearchActivity.this.showSubscriptionResponse(json, status); 						
						}
					};
					cb.header("X-LORRANIX-API-KEY", getString(R.string.sa_api_key));
					cb.header("X-LORRANIX-TGT", ProjectUtil.readPrefStringParam(ProjectUtil.appContext, "tgt"));
					aq.progress(dialog).post(saveAndSubscribeForNotification, requestData, JSONObject.class, cb);
				} catch (JSONException jse) {
					Log.i(TAG, " JSON Exception ", jse);
				}
			} else { // If notifications are NOT allowed


				// In the background, the current search is saved under the entered name.
				SearchRunnable saveThread = new SearchRunnable(this,1, "Saving as your favorite search."){
					String result = null;
					@Override
					protected void doSearch() {
						result = SaveSearchActivity.this.searchprovider.saveCurrentSearch(txt);
					}

					@Override
					protected void doneLoading() {
						// A non-empty result is success; otherwise the last DataProvider error is
						// shown, or a generic message when that is empty.
						if(result != null && result.length() > 0){
							ProjectUtil.doAlertDialog(result, SaveSearchActivity.this, true);
						}else{
							String error = DataProvider.getLastError();
							if(error == null || error.length() <= 0){
								error = "There was some problem saving your favorite search, Please try again!.";
							}
							ProjectUtil.doAlertDialog(error, SaveSearchActivity.this, false);
						}
					}
				};
				saveThread.go();
			}
		}else{
			ProjectUtil.doAlertDialog(getString(R.string.no_savename_error), this, false);
		}


	}
	@Override
	protected void cancelEditName() {
		// Rebuilding the layout discards the edit views, so the name and notification section must
		// be filled again.
		setContentView(SCREEN_XML_LAYOUT);
		fillSaveSearchData();
	}

	protected void fillSaveSearchData(){
		TextView saveName = (TextView) findViewById(R.id.saveName);
		String nameSuggestion = getNameSuggestion();
		// A name the user already entered wins over the generated suggestion.
		saveName.setText(saveNameStr != null ? saveNameStr : nameSuggestion);

		// Show the notification settings only if notifications are enabled
		if(!("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED")))){
			findViewById(R.id.notificationLayout).setVisibility(View.GONE);
		}
		else {				
			findViewById(R.id.notificationLayout).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns null when there are no results, and otherwise needs at least one place at index 0.
	 * For a GPS search whose first address is "1 Main St\nTown", it gives "GPS search around: 1
	 * Main St Town"; other search types get "Around :" followed by the address.
	 */
	private String getNameSuggestion(){

		String name = null;
		if(results != null){
			String suggestion = results.getPlace(0).getAddress();
			if(suggestion != null){ 
				suggestion = suggestion.replaceAll("\\n", " ");
			}

			int searchType = results.getSearchType();
			switch (searchType) {
			case SearchProvider.SEARCH_GPS:
			case SearchProvider.HOME_SCR_SEARCH:
				name = "GPS search around: " + suggestion; break;
			case SearchProvider.SEARCH_ZIPCODE:
				name = "Zip search around: " + suggestion; break;
			default:
				name = "Around :" + suggestion; break;
			}
		}

		return name;
	}
}
