/*
 * Shows one listing from the shared search results, or one unit inside a multi-unit location, and
 * saves it as a favorite with optional change alerts. onCreate picks the place from the inherited
 * propertyIndex and unitIndex. onResume and cancelEditName redraw the summary through
 * fillPropertyData and applyData. saveAsFavorite checks the name field and then branches on the
 * NOTIFICATIONS_ENABLED config key. When it is enabled, a saved_property subscription is posted as
 * JSON to notification/subscription and the reply goes to showSubscriptionResponse; otherwise the
 * search provider saves the property on a SearchRunnable and the result appears in an alert.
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
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.ListingId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes save_property_screen to the base constructor, so the base class works with this layout
 * for the whole activity.
 */
public class SavePropertyActivity extends SaveFavoriteActivity {

	private static final String TAG = SavePropertyActivity.class.getName();
	/**
	 * The listing that is shown and saved. It stays null when both indexes are negative, and then
	 * applyData fills none of the listing fields.
	 */
	protected AbstractPlace place;

	public SavePropertyActivity() {
		super(R.layout.save_property_screen);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!ProjectUtil.isAppKilled(this)){ // Only continue while the app state is still intact
			// A non-negative unit index means the row at propertyIndex holds several units, so the
			// unit is taken from inside it. If that row is not a Location, the outer place is
			// kept.
			if(unitIndex >= 0){ // Getting Unit for multifamily property.
				place = results.getPlace(propertyIndex);
				if(place instanceof Location){ 
					place = place.getPlace(unitIndex);
				}
			}else if(propertyIndex >= 0){ // Getting property for the selected index.
				place = results.getPlace(propertyIndex);

			}
			// Reached only when the app state is intact, so a killed app never runs the base setup
			// that follows.
			onCreateDone();
		}
	}	

	@Override
	public void onResume(){
		super.onResume();
		// The views are filled on every resume, not in onCreate, so they are populated after
		// onCreateDone and again each time the activity returns to the foreground.
		fillPropertyData();
	}

	@Override
	protected void applyNotificationDefaults() {
		CheckBox priceChangeCheckBox = (CheckBox) findViewById(R.id.priceChangeCheckBox);
		CheckBox openHouseCheckBox = (CheckBox) findViewById(R.id.openHouseCheckBox);
		CheckBox offMarketCheckBox = (CheckBox) findViewById(R.id.offMarketCheckBox);

		// The three trigger boxes take their defaults from the alert config keys. Any value other
		// than "true", or a missing one, leaves the box unchecked.
		priceChangeCheckBox.setChecked(
				"true".equalsIgnoreCase(
						ProjectUtil.APP_CONFIG.getValue(
								"NOTIFICATION_ALERT_PRICE")));

		openHouseCheckBox.setChecked(
				"true".equalsIgnoreCase(
						ProjectUtil.APP_CONFIG.getValue(
								"NOTIFICATION_ALERT_OPENHOUSE")));

		offMarketCheckBox.setChecked(
				"true".equalsIgnoreCase(
						ProjectUtil.APP_CONFIG.getValue(
								"NOTIFICATION_ALERT_OFFMARKET")));

		// The three trigger boxes are set first, and then the base version runs for everything
		// else it handles.
		super.applyNotificationDefaults();

	}

	@Override
	protected void applyCheckBoxBackground() {
		CheckBox priceChangeCheckBox = (CheckBox) findViewById(R.id.priceChangeCheckBox);
		CheckBox openHouseCheckBox = (CheckBox) findViewById(R.id.openHouseCheckBox);
		CheckBox offMarketCheckBox = (CheckBox) findViewById(R.id.offMarketCheckBox);

		// A checked box takes the branding header color and an unchecked one dark gray, so the
		// color always mirrors the box state.
		priceChangeCheckBox.setBackgroundColor(priceChangeCheckBox.isChecked() ? brandingInformation.getHeaderColor() : getResources().getColor(android.R.color.darker_gray));
		openHouseCheckBox.setBackgroundColor(openHouseCheckBox.isChecked() ? brandingInformation.getHeaderColor() : getResources().getColor(android.R.color.darker_gray));
		offMarketCheckBox.setBackgroundColor(offMarketCheckBox.isChecked() ? brandingInformation.getHeaderColor() : getResources().getColor(android.R.color.darker_gray));

		super.applyCheckBoxBackground();
	}

	/**
	 * The single redraw entry point, used by onResume and showSaveScreen.
	 */
	protected void fillPropertyData() {
		applyData(place);		
	}

	protected void applyData(AbstractPlace listing) {
		TextView price, pricePercentage, street, cityState, listingId, homeSize, beds, baths, lotSize,
		saveName, distance, propertyStatus;
		View pricePercentageLayout;
		CustomTextView priceReduced;
		price = (TextView) findViewById(R.id.price);	
		pricePercentage = (TextView) findViewById(R.id.pricePercentage);	
		pricePercentageLayout = findViewById(R.id.pricePercentageLayout);	
		priceReduced = (CustomTextView) findViewById(R.id.priceReduced);	
		street = (TextView) findViewById(R.id.street);	
		cityState = (TextView) findViewById(R.id.cityState);	
		listingId = (TextView) findViewById(R.id.listingId);	
		homeSize = (TextView) findViewById(R.id.homeSize);	
		beds = (TextView) findViewById(R.id.beds);	
		baths = (TextView) findViewById(R.id.baths);	
		lotSize = (TextView) findViewById(R.id.lotSize);	
		saveName= (TextView) findViewById(R.id.saveName);	
		View lotSizeLayout = findViewById(R.id.lotSizeLayout); 

		String address = (listing != null) ? listing.getAddress() : null;
		if(address != null){ 
			// Line breaks become spaces so the address fits a one-line name field. For example,
			// "12 Oak St\nSpringfield" becomes "12 Oak St Springfield".
			address = address.replaceAll("\\n", " ");
		}
		if(saveName != null){
			// A name the user has already entered (saveNameStr) takes priority over the address
			// suggestion.
			if(saveNameStr != null){
				address = saveNameStr;
			}
			saveName.setText(address);
		}

		distance = 		(TextView)findViewById(R.id.distance);
		propertyStatus = (TextView) findViewById(R.id.propertyStatus);
		View distanceLayout = findViewById(R.id.distanceLayout);
		View openHouseLayout = findViewById(R.id.openHouseLayout);
		TextView newListingText = (TextView) findViewById(R.id.newListingText);
		newListingText.setVisibility(View.GONE);
		View courtesyLayout = findViewById(R.id.courtesyLayout);
		TextView resultLister = (TextView) findViewById(R.id.ResultLister);
		ImageView resultBrLogo = (ImageView) findViewById(R.id.ResultBRLogo);

		//Set invisible to remove the existing OpenHouse
		openHouseLayout.setVisibility(View.GONE);
		// Together with the open-house layout above, these are hidden outright, and nothing below
		// shows them again.
		priceReduced.setVisibility(View.GONE);
		pricePercentageLayout.setVisibility(View.GONE);

		if (listing != null) {       
			// Requests a thumbnail twice the device width; with DEVICE_WIDTH 720 the suffix is
			// "&width=1440&quality=0.9". The leading '&' expects the thumbnail URL to already
			// carry a query string.
			String url = listing.getThumbnailUrl() + "&width=" + (ProjectUtil.DEVICE_WIDTH * 2) + "&quality=0.9";   
			Log.i("Image Download",url );
			AQuery aq = new AQuery(this);

			// The progress layout is shown while the image loads, and the two true flags turn on
			// AQuery's memory and file caching.
			aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url, true, true);

			// Each display attribute falls back to null when the listing has none, which sends
			// that field to its hidden or "--" branch below.
			DisplayAttributes displayAttr = listing.getDisplayAttr();
			String priceStr = (displayAttr != null) ? displayAttr.getDisplayPrice() : null;
			String bedsStr = (displayAttr != null) ? displayAttr.getBeds() : null;
			String bathsStr = (displayAttr != null) ? displayAttr.getBaths() : null;
			String homeSizeStr = (displayAttr != null) ? displayAttr.getSqft() : null;
			String lotSizeStr = (displayAttr != null) ? displayAttr.getAcres() : null;
			String listingStatusStr = (displayAttr != null) ? displayAttr.getListingstatus() : null;
			ListingId listingIdentifier = (displayAttr != null) ? displayAttr.getListingid() : null;
			String distStr = listing.getDistance();
			String streetStr = listing.getStreet();
			String cityStateStr = listing.getCity() + ", " + listing.getState();
			// A label "MLS#" with value "123" gives "MLS# 123 ", including the trailing space.
			String listingIdStr = (listingIdentifier != null) ? (listingIdentifier.getLabel() + " " + listingIdentifier.getValue() + " ") : null;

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
				// Without a listing ID, the unit count is shown instead: 4 places give "4 Units",
				// and 0 hides the field.
				Integer unit = (listing != null ) ? listing.getTotalPlaces() : null;
				if(unit > 0){
					listingId.setText(unit + " Units");
					listingId.setVisibility(View.VISIBLE);
				}else{
					listingId.setVisibility(View.GONE);
				}

			}

			// Beds, baths and home size keep their slot and show "--" when missing, while lot
			// size, status and distance hide their whole layout.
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
				lotSize.setText(lotSizeStr + " ac");
				lotSizeLayout.setVisibility(View.VISIBLE);
			}else{
				lotSizeLayout.setVisibility(View.GONE);
			}

			if( listingStatusStr != null){
				propertyStatus.setText(listingStatusStr);
				propertyStatus.setVisibility(View.VISIBLE);
			}else{
				propertyStatus.setVisibility(View.GONE);
			}

			// An empty distance string counts as missing, so the distance row is hidden.
			if(distStr != null && distStr.length() > 0){
				distance.setText(distStr);
				distanceLayout.setVisibility(View.VISIBLE);
			}else{
				distanceLayout.setVisibility(View.GONE);
			}

			// The courtesy row is always hidden on this screen.
			courtesyLayout.setVisibility(View.GONE);

			// Show the notification settings only if notifications are enabled
			if(!("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED")))){
				findViewById(R.id.notificationLayout).setVisibility(View.GONE);
			}
			else {				
				findViewById(R.id.notificationLayout).setVisibility(View.VISIBLE);
			}


		}		
	}

	/**
	 * Checks the name, then either posts an alert subscription or, when notifications are disabled
	 * in config, saves in the background; both paths report back through dialogs.
	 */
	@Override
	protected void saveAsFavorite() {
		final TextView saveName = (TextView) findViewById(R.id.saveName);
		boolean notificationFLag = ((ToggleButton) findViewById(R.id.notification_on_off)).isChecked();
		boolean notificationsAllowed = ("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED")));

		//Check for savename
		String txt = saveName.getText() + "";
		// The + "" turns the CharSequence into a String. An empty name falls through to the
		// no_savename_error alert.
		if(txt != null && txt.length() >= 1){
			if(notificationsAllowed){
				String guid = ProjectUtil.getGuid(this);

				boolean price = false, openHouse = false, offMarket = false, // notification types
						instant = false, daily = false, weekly = false,		// frequencies at which push notifications are sent
						email = false, push = false, text = false;			// platforms from which push notifications can be sent

				// With the toggle off, all nine flags stay false, so the post still goes out but
				// with every frequency and channel false and an empty notification_method array.
				if(notificationFLag){
					price = ((CheckBox) findViewById(R.id.priceChangeCheckBox)).isChecked();
					openHouse = ((CheckBox) findViewById(R.id.openHouseCheckBox)).isChecked();
					offMarket = ((CheckBox) findViewById(R.id.offMarketCheckBox)).isChecked();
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
					requestData.putOpt("subscription_name", txt);

					JSONArray notificationMethods = new JSONArray();
					// Each checked trigger adds its name. For example, price and off-market
					// checked give ["price_change","off_market"].
					if (price) {notificationMethods.put("price_change");}
					if (openHouse) {notificationMethods.put("open_house");}
					if (offMarket) {notificationMethods.put("off_market");}

					requestData.put("notification_method", notificationMethods);
					requestData.put("notification_type", "saved_property");
					// The cast requires the shown place, including a unit taken from a Location,
					// to be a Property.
					requestData.put("subscribe_for_id", ((Property) place).getPropertyId());
					requestData.putOpt("applicationType", SearchProvider.getInstance().getApplication());

					// The dialog cannot be cancelled by back or by an outside touch, and it is
					// passed to AQuery's progress so it shows for the length of the post.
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
							// Runs when the post completes, handing the reply JSON and the status
							// to the base class's response handling.
							SavePropertyActivity.this.showSubscriptionResponse(json, status); 						
						}
					};
					// The request carries the app key from resources and the stored "tgt"
					// preference as headers.
					cb.header("X-LORRANIX-API-KEY", getString(R.string.sa_api_key));
					cb.header("X-LORRANIX-TGT", ProjectUtil.readPrefStringParam(ProjectUtil.appContext, "tgt"));
					aq.progress(dialog).post(saveAndSubscribeForNotification, requestData, JSONObject.class, cb);
				} catch (JSONException jse) {
					// A JSONException is only logged, so no request is sent and no dialog is
					// shown.
					Log.i(TAG, " JSON Exception ", jse);
				}
			} else { // If notifications are NOT allowed
				// doSearch runs the save in the background, and doneLoading then reports the
				// outcome on screen.
				SearchRunnable saveThread = new SearchRunnable(this,1, "Saving as your favorite Property."){
					String result = null;
					@Override
					protected void doSearch() {
						result = SavePropertyActivity.this.searchprovider.saveProperty(((Property) SavePropertyActivity.this.place).getPropertyId(), txt);
					}

					@Override
					protected void doneLoading() {
						// A non-empty result counts as success and is shown with the true flag.
						// Otherwise the last DataProvider error is shown, or a generic message
						// when there is none.
						if(result != null && result.length() > 0){
							ProjectUtil.doAlertDialog(result, SavePropertyActivity.this, true);
						}else{
							String error = DataProvider.getLastError();
							if(error == null || error.length() <= 0){
								error = "There was some problem saving your favorite property, Please try again!.";
							}
							ProjectUtil.doAlertDialog(error, SavePropertyActivity.this, false);
						}
					}
				};
				saveThread.go();
			}
		}else{
			ProjectUtil.doAlertDialog(getString(R.string.no_savename_error), this, false);
		}

	}

	/**
	 * Returns from name editing to the summary screen.
	 */
	@Override
	protected void cancelEditName() {
		showSaveScreen();
	}

	private void showSaveScreen() {
		// setContentView builds fresh views, so fillPropertyData must run again or the new screen
		// would stay blank.
		setContentView(R.layout.save_property_screen);
		fillPropertyData();
	}

	/**
	 * Boxes other than the three triggers go to the base handler. For the triggers, unchecking the
	 * last checked one re-checks the clicked box. For example, with only price checked, unchecking
	 * price makes all three false, so an alert appears and price is checked again.
	 */
	@Override
	public void onCheckboxClicked(View v) {
		int id = v.getId();
		// Library R ids are not constant, so no switch here
		if (id != R.id.priceChangeCheckBox && id != R.id.openHouseCheckBox && id != R.id.offMarketCheckBox) {
			super.onCheckboxClicked(v);
		} else {
			boolean price = ((CheckBox) findViewById(R.id.priceChangeCheckBox)).isChecked();
			boolean openHouse = ((CheckBox) findViewById(R.id.openHouseCheckBox)).isChecked();
			boolean offMarket = ((CheckBox) findViewById(R.id.offMarketCheckBox)).isChecked();
			if(!price && !openHouse && !offMarket){
				ProjectUtil.doAlertDialog("You have to select at least one notification trigger.", SavePropertyActivity.this, false);
				((CheckBox)v).setChecked(true);
			}
		}
		// Runs for every click, so the colors follow whatever state the handlers left.
		applyCheckBoxBackground();
	}
}
