/*
 * Edits a property already saved as a favorite. The saved entry arrives as a Serializable intent
 * extra and is drawn into the parent screen's views. Its notification subscription is written back
 * to the server with an HTTP PUT. onCreate reads the extra and then calls onCreateDone;
 * applyNotificationDefaults and applySavedData fill the form from the stored entry, and
 * saveAsFavorite reads the same widgets back into a JSON body. When the entry has no notification
 * settings, both the form defaults and the save fall back to the parent's behavior.
 */
package com.lorranix.android.fav;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.thirdparty.androidquery.AQuery;
import com.android.thirdparty.androidquery.callback.AjaxCallback;
import com.android.thirdparty.androidquery.callback.AjaxStatus;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.NotificationSettings;
import com.lorranix.android.xml.Property;
import com.lorranix.android.xml.SavedProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI to edit a property saved to your favorites.
 */
public class EditSavePropertyActivity extends SavePropertyActivity {

	private static final String TAG = EditSavePropertyActivity.class.getName();

	/**
	 * The favorite being edited, read from the "editSavedListing" extra; it stays null until
	 * onCreate assigns it after super.onCreate, and stays null for good when the app is reported
	 * killed.
	 */
	SavedProperty savedProperty = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When ProjectUtil.isAppKilled reports true, no extra is read and onCreateDone is not
		// called.
		if(!ProjectUtil.isAppKilled(this)){
			savedProperty = (SavedProperty)this.getIntent().getSerializableExtra("editSavedListing");
			((TextView)findViewById(R.id.title)).setText("Edit Saved Property");	
			onCreateDone();
		}
	}

	@Override
	protected void applyNotificationDefaults() {	
		// Null when either the saved entry or its settings are missing; both cases take the
		// parent's defaults in the else branch.
		NotificationSettings ns = savedProperty !=null ? savedProperty.getNotificationSettings() : null;
		if(ns != null){
			CheckBox instantCheckBox = (CheckBox)findViewById(R.id.instantCheckBox);
			CheckBox dailyCheckBox = (CheckBox)findViewById(R.id.dailyCheckBox);
			CheckBox weeklyCheckBox = (CheckBox)findViewById(R.id.weeklyCheckBox);
			CheckBox emailCheckBox = (CheckBox)findViewById(R.id.emailCheckBox);
			CheckBox pushCheckBox = (CheckBox)findViewById(R.id.pushCheckBox);
			CheckBox textCheckBox = (CheckBox)findViewById(R.id.textCheckBox);		
			CheckBox priceChangeCheckBox = (CheckBox)findViewById(R.id.priceChangeCheckBox);
			CheckBox ohCheckBox = (CheckBox)findViewById(R.id.openHouseCheckBox);	
			CheckBox omCheckBox = (CheckBox)findViewById(R.id.offMarketCheckBox);	
			
			priceChangeCheckBox.setChecked(ns.getNotificationMethod().contains("price_change"));
			ohCheckBox.setChecked(ns.getNotificationMethod().contains("open_house"));
			omCheckBox.setChecked(ns.getNotificationMethod().contains("off_market"));
			
			instantCheckBox.setChecked(ns.isInstant());
			dailyCheckBox.setChecked(ns.isDaily());
			weeklyCheckBox.setChecked(ns.isWeekly());
			// The stored delivery value "sms" maps to the text box, which saveAsFavorite sends
			// back under the key "text".
			emailCheckBox.setChecked(ns.getDelivery().contains("email"));
			pushCheckBox.setChecked(ns.getDelivery().contains("push"));
			textCheckBox.setChecked(ns.getDelivery().contains("sms"));
			// The toggle follows the subscription and the options panel is shown only for an
			// active one. The checkbox states above are set either way, so they are kept if the
			// user turns it on.
			((ToggleButton)findViewById(R.id.notification_on_off)).setChecked(ns.isActive());
			if(ns.isActive()){
				findViewById(R.id.notificationOptionsLayout).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.notificationOptionsLayout).setVisibility(View.GONE);
			}
		}else{
			// The options panel is hidden after the parent applies its defaults, so a favorite
			// with no subscription starts with notifications collapsed.
			super.applyNotificationDefaults();
			findViewById(R.id.notificationOptionsLayout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void fillPropertyData() {
		applySavedData(savedProperty);		
	}

	/**
	 * Fills the summary views from the saved entry. It draws nothing when the entry is null, and
	 * draws only the name when the entry has no property. Each text field is either set and shown,
	 * or hidden; beds, baths and size instead show "--" and stay visible.
	 */
	protected  void applySavedData(SavedProperty savedProperty){
		TextView price =(TextView) this.findViewById(R.id.price);
		TextView pricePercentage =(TextView) this.findViewById(R.id.pricePercentage);
		View pricePercentageLayout	= this.findViewById(R.id.pricePercentageLayout);
		CustomTextView priceReduced =(CustomTextView) this.findViewById(R.id.priceReduced);
		TextView street =(TextView) this.findViewById(R.id.street);
		TextView cityState =(TextView) this.findViewById(R.id.cityState);
		TextView listingId =(TextView) this.findViewById(R.id.listingId);
		TextView homeSize =(TextView) this.findViewById(R.id.homeSize);
		TextView beds =(TextView) this.findViewById(R.id.beds);
		TextView baths =(TextView) this.findViewById(R.id.baths);
		TextView lotSize =(TextView) this.findViewById(R.id.lotSize);
		TextView saveName =(TextView) this.findViewById(R.id.saveName);
		View lotSizeLayout	= this.findViewById(R.id.lotSizeLayout);	


		if(savedProperty != null){
			saveName.setText(savedProperty.getName());
			Property prop = savedProperty.getProp();
			TextView distance =(TextView) this.findViewById(R.id.distance);
			TextView propertyStatus =(TextView) this.findViewById(R.id.propertyStatus);
			View distanceLayout = this.findViewById(R.id.distanceLayout);
			View openHouseLayout = this.findViewById(R.id.openHouseLayout);
			TextView openHouseText =(TextView) this.findViewById(R.id.openHouseText);
			TextView newListingText =(TextView)this.findViewById(R.id.newListingText);
			View courtesyLayout= this.findViewById(R.id.courtesyLayout);
			TextView ResultLister = (TextView) this.findViewById(R.id.ResultLister);
			ImageView ResultBRLogo = (ImageView)this.findViewById(R.id.ResultBRLogo);   
			// These badges are hidden on every call and nothing below shows them again, so an
			// edited favorite never displays them.
			newListingText.setVisibility(View.GONE);
			openHouseLayout.setVisibility(View.GONE);
			priceReduced.setVisibility(View.GONE);
			pricePercentageLayout.setVisibility(View.GONE);
			String priceStr = null;
			String bedsStr = null;
			String bathsStr = null;
			String homeSizeStr = null;
			String lotSizeStr = null;
			String listingStatusStr = null;
			String streetStr = null ;
			String cityStateStr = null;
			String listingIdStr = null ;
			ListingId listingIdentifier = null;
			DisplayAttributes da = null ;
			if(prop!=null){
				AQuery imgQuery = new AQuery(this);
				Image image = savedProperty.getImage();
				if(image != null){
					String imageURL = image.getImageURL();
					// The parameters are joined with "&", so the stored image URL must already
					// carry a query string; with DEVICE_WIDTH 720 this adds
					// "&width=1440&quality=0.9".
					imageURL+="&width="+(ProjectUtil.DEVICE_WIDTH*2) + "&quality=0.9";
					Log.i("Image Download", imageURL);
					// AQuery loads the image asynchronously into the thumbnail and uses the
					// progress layout while it downloads.
					imgQuery.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(imageURL, true,true);

				}
				da = prop.getDisplayAttributes();
				// Every display attribute falls back to null when DisplayAttributes is missing,
				// which routes each view to its hidden or "--" branch below.
				priceStr = da !=null ?  da.getDisplayPrice() : null ;
				bedsStr = da !=null ?  da.getBeds() : null ;
				bathsStr = da !=null ? da.getBaths(): null  ;
				homeSizeStr = da !=null ? da.getSqft(): null  ;
				lotSizeStr = da !=null ? da.getAcres(): null ;
				listingStatusStr = da !=null ?  da.getListingstatus() : null ;
				listingIdentifier = da !=null ? da.getListingid() : null ;

				prop.getDistance();
				streetStr = prop.getStreet() ;
				cityStateStr = prop.getCity() + ", "+prop.getState();


				// Label and value are joined with spaces and a trailing space: label "ID" and
				// value "42" give "ID 42 ".
				listingIdStr = listingIdentifier !=null ?  listingIdentifier.getLabel() + " " +listingIdentifier.getValue()+ " " : null ;

				if(streetStr != null){
					street.setText(streetStr);
					street.setVisibility(View.VISIBLE);
				}else{
					street.setVisibility(View.GONE);
				}
				if(cityStateStr != null){
					cityState.setText(cityStateStr);
					cityState.setVisibility(View.VISIBLE);
				}else{
					cityState.setVisibility(View.GONE);
				}
				if(priceStr != null){
					price.setText(priceStr);
					price.setVisibility(View.VISIBLE);
				}else{
					price.setVisibility(View.GONE);
				}
				if(listingIdStr != null){
					listingId.setText(listingIdStr);
					listingId.setVisibility(View.VISIBLE);
				}else{
					listingId.setVisibility(View.GONE);
				}
				if(bedsStr != null){
					beds.setText(bedsStr);
				}else{
					beds.setText("--");
				}
				if(bathsStr != null){
					baths.setText(bathsStr);
				}else{
					baths.setText("--");
				}
				if(homeSizeStr != null){
					homeSize.setText(homeSizeStr);
				}else{
					homeSize.setText("--");
				}
				if(lotSizeStr != null){
					// The unit is appended here, so acres "0.25" shows as "0.25 ac"; a null value
					// hides the whole lot-size row.
					lotSize.setText(lotSizeStr + " ac");
					lotSizeLayout.setVisibility(View.VISIBLE);
				}else{
					lotSizeLayout.setVisibility(View.GONE);
				}

				if(listingStatusStr!=null){
					propertyStatus.setText(listingStatusStr);
					propertyStatus.setVisibility(View.VISIBLE);
				}else{
					propertyStatus.setVisibility(View.GONE);
				}
				// Distance and courtesy rows are always hidden for a saved property, whatever the
				// property holds.
				distanceLayout.setVisibility(View.GONE);
				courtesyLayout.setVisibility(View.GONE);
			}
			return;
		}
		return ;
	}

	
	@Override
	protected void saveAsFavorite() {
		// Reads the subscription of the entry being edited; with no settings the save is left to
		// the parent.
		NotificationSettings ns =savedProperty.getNotificationSettings();
		TextView saveName =(TextView) this.findViewById(R.id.saveName);
		boolean notificationFLag = ((ToggleButton)this.findViewById(R.id.notification_on_off)).isChecked();
		// Concatenation turns the CharSequence from the field into a String for the JSON body.
		String txt = ""+saveName.getText();
		if(ns != null){
			ProjectUtil.getGuid(this);

			boolean instant = ((CheckBox)this.findViewById(R.id.instantCheckBox)).isChecked();
			boolean daily = ((CheckBox)this.findViewById(R.id.dailyCheckBox)).isChecked();
			boolean weekly = ((CheckBox)this.findViewById(R.id.weeklyCheckBox)).isChecked();
			boolean email = ((CheckBox)this.findViewById(R.id.emailCheckBox)).isChecked();
			boolean push = ((CheckBox)this.findViewById(R.id.pushCheckBox)).isChecked();
			boolean text = ((CheckBox)this.findViewById(R.id.textCheckBox)).isChecked();
			boolean price = ((CheckBox)this.findViewById(R.id.priceChangeCheckBox)).isChecked();
			boolean openHouse = ((CheckBox)this.findViewById(R.id.openHouseCheckBox)).isChecked();
			boolean offMarket = ((CheckBox)this.findViewById(R.id.offMarketCheckBox)).isChecked();


			JSONObject params = new JSONObject();

			try {
				params.putOpt("application_snowflake", getString(R.string.app_id));
				// putOpt skips a null value, so a missing snowflake leaves the key out of the
				// body.
				params.putOpt("notification_subscription_snowflake", ns.getNotificationSubscriptionSnowflake());
				params.putOpt("frequency_instant", instant);
				params.putOpt("frequency_daily", daily);
				params.putOpt("frequency_weekly", weekly);
				params.putOpt("email", email);
				params.putOpt("push", push);
				params.putOpt("text", text);
				// The event types are sent as the parent's save sends them, from the three boxes.
				JSONArray notificationMethods = new JSONArray();
				if (price) {notificationMethods.put("price_change");}
				if (openHouse) {notificationMethods.put("open_house");}
				if (offMarket) {notificationMethods.put("off_market");}
				// The key is always sent, as an empty array when none of the three boxes is
				// checked.
				params.put("notification_method", notificationMethods);
				// The toggle's state is sent even when it is off, so turning it off keeps the
				// other settings but marks the subscription inactive.
				params.putOpt("active", notificationFLag);
				params.putOpt("subscription_name", txt);
				params.putOpt("applicationType",SearchProvider.getInstance().getApplication());

				// The dialog cannot be dismissed by back or an outside touch, so it stays up until
				// AQuery ends the request.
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

				// The PUT runs asynchronously; this method returns at once and the result reaches
				// showSubscriptionResponse through the callback.
				aq.progress(pd).put(url,params, JSONObject.class, cb);	

			} catch (JSONException jse) {
				// A JSON error is only logged; no request is sent and the user sees no message.
				Log.i(TAG, " JSON Exception ", jse);
			}			
		}else{
			super.saveAsFavorite();
		}
	}



}
