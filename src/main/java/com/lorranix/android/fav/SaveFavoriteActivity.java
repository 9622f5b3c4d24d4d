/*
 * Base screen for saving a favorite with notification settings, which a subclass binds to its own
 * layout. onCreate reads the search position, unit position, search type, a cached PlaceResults
 * and an optional name from the launching intent, but it never calls onCreateDone, which paints
 * brand colors and presets the checkboxes from app config. Layout click handlers send Save to the
 * abstract saveAsFavorite, and the name editor swaps in edit_save_name and back through the
 * abstract cancelEditName, repainting each time. onCheckboxClicked keeps at least one frequency
 * and one delivery method ticked, and showSubscriptionResponse turns a server reply into an alert.
 */
package com.lorranix.android.fav;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.thirdparty.androidquery.callback.AjaxStatus;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SaveFavoriteActivity extends AppActivity {
    protected BrandingInformation brandingInformation;
    protected SearchProvider searchprovider;
	/**
	 * Filled in onCreate; propertyIndex and unitIndex stay -1 and searchType becomes 0 when the
	 * intent lacks those extras.
	 */
	protected PlaceResults results = null;
	protected int propertyIndex = -1,
    unitIndex = -1,searchType;
    
    protected String saveNameStr = null;
	/**
	 * Layout id given by the subclass constructor and inflated in onCreate.
	 */
	protected final int SCREEN_XML_LAYOUT;
	public SaveFavoriteActivity(int layout) {
		SCREEN_XML_LAYOUT = layout;
	}

	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // When the app is reported killed, the whole setup is skipped and every field keeps
	        // its default, including a null brandingInformation.
	        if(!ProjectUtil.isAppKilled(this)){
	            // Android requires window features to be requested before setContentView, so this
	            // order must stay.
	            requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        setContentView(SCREEN_XML_LAYOUT);
	        propertyIndex = getIntent().getIntExtra("searchpos", -1);
	        unitIndex = getIntent().getIntExtra("unitpos", -1);
	        searchType = getIntent().getIntExtra("searchtype", 0);
	        String key = getIntent().getStringExtra("chacheParam");
	        results = (PlaceResults) DataDictionary.getInstance().getData(key);
	        saveNameStr = getIntent().getStringExtra("saveSearchName");
	        // A provider already assigned before onCreate is kept; otherwise the shared instance
	        // is used.
	        if(searchprovider ==null) {
	            searchprovider = SearchProvider.getInstance();
	        }
	        // Every color method below reads this, so it must be set before onCreateDone or
	        // applyCheckBoxBackground run.
	        brandingInformation =SearchProvider.getHomeBrand();
	        }
	
	    }

	protected abstract void saveAsFavorite();
	protected void onCreateDone() {
		// Colors go first; applyNotificationDefaults ends in applyCheckBoxBackground, which also
		// needs brandingInformation.
		applyBrandColors();
		applyNotificationDefaults();
	}

	protected  void applyNotificationDefaults() {
		CheckBox instantCB = (CheckBox) findViewById(R.id.instantCheckBox);
	 	CheckBox dailyCB = (CheckBox) findViewById(R.id.dailyCheckBox);
		CheckBox weeklyCB = (CheckBox) findViewById(R.id.weeklyCheckBox);
		CheckBox emailCB = (CheckBox) findViewById(R.id.emailCheckBox);
	 	CheckBox pushCB = (CheckBox) findViewById(R.id.pushCheckBox);
		CheckBox textCB = (CheckBox) findViewById(R.id.textCheckBox);
		// A box is ticked only when its config value equals "true" in any case, so "TRUE" ticks
		// it, while null or any other text leaves it clear.
		instantCB.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATION_FREQUENCY_INSTANT")));
		dailyCB.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATION_FREQUENCY_DAILY")));
		weeklyCB.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATION_FREQUENCY_WEEKLY")));
		emailCB.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATION_DELIVERY_EMAIL")));
		pushCB.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATION_DELIVERY_PUSH")));
		textCB.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATION_DELIVERY_TEXT")));
		ToggleButton notificationBtn = (ToggleButton) findViewById(R.id.notification_on_off);
		notificationBtn.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_DEFAULT")));
		applyCheckBoxBackground();
	}
	
	protected void applyCheckBoxBackground() {
		CheckBox instantCB = (CheckBox) findViewById(R.id.instantCheckBox);
	 	CheckBox dailyCB = (CheckBox) findViewById(R.id.dailyCheckBox);
		CheckBox weeklyCB = (CheckBox) findViewById(R.id.weeklyCheckBox);
		CheckBox emailCB = (CheckBox) findViewById(R.id.emailCheckBox);
	 	CheckBox pushCB = (CheckBox) findViewById(R.id.pushCheckBox);
		CheckBox textCB = (CheckBox) findViewById(R.id.textCheckBox);
		// Ticked boxes take the header color and clear ones darker_gray, so this must rerun
		// whenever a checked state changes.
		instantCB.setBackgroundColor(instantCB.isChecked()?brandingInformation.getHeaderColor():getResources().getColor(android.R.color.darker_gray));
		dailyCB.setBackgroundColor(dailyCB.isChecked()? brandingInformation.getHeaderColor():getResources().getColor(android.R.color.darker_gray));
		weeklyCB.setBackgroundColor(weeklyCB.isChecked()? brandingInformation.getHeaderColor():getResources().getColor(android.R.color.darker_gray));
		emailCB.setBackgroundColor(emailCB.isChecked()? brandingInformation.getHeaderColor():getResources().getColor(android.R.color.darker_gray));
		pushCB.setBackgroundColor(pushCB.isChecked()? brandingInformation.getHeaderColor():getResources().getColor(android.R.color.darker_gray));
		textCB.setBackgroundColor(textCB.isChecked()? brandingInformation.getHeaderColor():getResources().getColor(android.R.color.darker_gray));
	}

	private void applyBrandColors() {
		findViewById(R.id.headerLayout).setBackgroundColor(brandingInformation.getHeaderColor());
		findViewById(R.id.button).setBackgroundColor(brandingInformation.getHeaderColor());
		((TextView) findViewById(R.id.title)).setTextColor(brandingInformation.getHeaderTextColor());
		((Button) findViewById(R.id.buttonSave)).setTextColor(brandingInformation.getHeaderTextColor());
		((Button) findViewById(R.id.button)).setTextColor(brandingInformation.getHeaderTextColor());
	}

	public void onBackPressed(View source) {
		super.onBackPressed();
	}
	
	public void onSave(View view) {
		saveAsFavorite();
	}
	
	public void onSaveEditName(View view){
		saveEditName();
	}
	
	public void onCancelEditName(View view){
		// Subclasses restore the normal layout in cancelEditName(), so the brand colors and the
		// notification choices must be reapplied to the freshly inflated views.
		cancelEditName();
		onCreateDone();
	}
	
	public void editSaveName(View view){
		editFavoriteName();
	}
	
	protected void saveEditName() {
		// The typed name must be read before cancelEditName, because swapping the layout removes
		// editText.
		saveNameStr = ProjectUtil.textFromEntry((EditText) findViewById(R.id.editText));
		cancelEditName();
		// The restored layout holds fresh views, so colors and notification defaults are applied
		// again, which also resets any boxes the user had changed.
		onCreateDone();
		TextView saveName = (TextView) findViewById(R.id.saveName);
		// The restored layout may not contain saveName, so the new name is shown only when the
		// view exists.
		if (saveName != null) {
			saveName.setText(saveNameStr);
		}
	}
	
	public void editFavoriteName(){
		// Looked up before setContentView replaces the hierarchy; afterwards this view would no
		// longer be found.
		TextView saveName = (TextView)findViewById(R.id.saveName);
		setContentView(R.layout.edit_save_name);
		// The screen text is used only when no name was set yet; "" + getText() turns the
		// CharSequence into a String.
		saveNameStr = saveNameStr==null?""+saveName.getText():saveNameStr;
		((EditText)findViewById(R.id.editText)).setText(saveNameStr);
		// The edit layout must supply the headerLayout, button, title and buttonSave ids that
		// applyBrandColors looks up.
		applyBrandColors();
	}
	
	protected abstract void cancelEditName();

	public void toggleNotification(View view) {
		View layout = findViewById(R.id.notificationOptionsLayout);
		// Only GONE becomes VISIBLE; VISIBLE or INVISIBLE both become GONE.
		layout.setVisibility(layout.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	}
	
	public void onCheckboxClicked(View view) {
	    // Library resource ids are not constants, so they are compared with if/else
	    int id = view.getId();
	    // Frequency rule: if this click cleared the last ticked box, for example unticking daily
	    // while instant and weekly are clear, an alert shows and daily is ticked again.
	    if (id == R.id.instantCheckBox || id == R.id.dailyCheckBox || id == R.id.weeklyCheckBox) {
	        	boolean instant = ((CheckBox) findViewById(R.id.instantCheckBox)).isChecked();
	        	boolean daily = ((CheckBox) findViewById(R.id.dailyCheckBox)).isChecked();
	        	boolean weekly = ((CheckBox) findViewById(R.id.weeklyCheckBox)).isChecked();
	        	if (!instant && !daily && !weekly) {
	        		ProjectUtil.doAlertDialog("You have to select at least one frequency you want be notified.", this, false);
	        		((CheckBox)view).setChecked(true);
	        	}
	    } else if (id == R.id.emailCheckBox || id == R.id.pushCheckBox || id == R.id.textCheckBox) {
	        	boolean email = ((CheckBox) findViewById(R.id.emailCheckBox)).isChecked();
	        	boolean push = ((CheckBox) findViewById(R.id.pushCheckBox)).isChecked();
	        	boolean text = ((CheckBox) findViewById(R.id.textCheckBox)).isChecked();
	        	if (!email && !push && !text) {
	        		ProjectUtil.doAlertDialog("You have to select at least one delivery method.", this, false);
	        		((CheckBox)view).setChecked(true);
	        	}
	    }
	    // Recolors after every click, including a box that was just re-ticked.
	    applyCheckBoxBackground();
	}
	
	protected void showSubscriptionResponse(JSONObject data, AjaxStatus status) {
		 // Default text shown when the call fails or the reply has no readable "message".
		 String responseStr = "Unable to save the subscription".toString();
         int statusCode = status.getCode();
         Log.i("URL",statusCode+":"+status.getError()+":"+status.getMessage());
         // Success needs a non-null body and status 200 or 201; a missing "message" key keeps the
         // default text but still uses the success-flagged alert.
         if(data != null && (statusCode == 201 || statusCode == 200)){
             try {
            	 responseStr = data.getString("message");
             } catch (JSONException e) {
                 e.printStackTrace();
             }
            ProjectUtil.doAlertDialog(responseStr, this, true);
         } else if (statusCode == 401 || statusCode == 403) {
        	 // On 401 or 403 the user is told to log in, and pressing OK sends an intent with the
        	 // "ProAuthenticate" filter.
        	 ProjectUtil.doAlertDialog("You need to login before you can save. Please Press OK to login.",this, new DialogInterface.OnClickListener(){
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                 	ProjectUtil.sendIntentWithFilters(SaveFavoriteActivity.this,"ProAuthenticate",null, false);
                 }
             });
         } else {
        	 // Any other status, and a success status with a null body, shows the default text
        	 // with the flag false.
        	 ProjectUtil.doAlertDialog(responseStr, this, false);
         }
	}

}
