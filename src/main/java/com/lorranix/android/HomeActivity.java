/*
 * Abstract base for the app's home screen. On creation it reads the login response held by the
 * shared SearchProvider to show a server-sent dialog or the terms of use, and parses deep-link
 * query parameters. It hands off to subclasses through continueBuildingUI only when a login
 * response exists. Menu clicks flow through onClickAction, onClickActionWithoutLog and
 * handleActions, which turns the item's menu-type string into an action constant and then launches
 * searches, web views, authentication or sharing. Slow work runs in SearchRunnable subclasses,
 * whose doSearch fills fields that doneLoading then reads. GPS listening runs between onResume and
 * onPause, and the search box keeps a newest-first history of up to 25 entries in preferences for
 * its autocomplete list.
 */
package com.lorranix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thirdparty.androidquery.AQuery;
import com.android.thirdparty.androidquery.callback.AjaxCallback;
import com.android.thirdparty.androidquery.callback.AjaxStatus;
import com.android.thirdparty.androidquery.util.AQUtility;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.AdvancedSearch;
import com.lorranix.android.search.ErrorAction;
import com.lorranix.android.search.NeighborhoodSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.ActionDialog;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.ButtonAction;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.RefineSettings;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;
import com.lorranix.android.xml.Share;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeActivity extends AppActivity implements GPSCallback {

	/**
	 * Set in onCreate from SearchProvider.getInstance(). It carries the login response, the
	 * application type and the advanced search parameters that every search launched from this
	 * screen uses.
	 */
	protected SearchProvider _server;
	
	/**
	 * Static, so it is shared by every HomeActivity instance. It is set just before a submenu
	 * screen is started, so the next home screen can pick the submenu up, and it is cleared after
	 * a successful first authentication and in onDestroy.
	 */
	public static Menu curMenu = null;
	
	/**
	 * Attached to the header bar in addHeaderBar, so every tenth press on the header opens the
	 * developer password dialog.
	 */
	protected DevHack devh = new DevHack();
	
	/**
	 * Runtime simple class name, so subclasses log under their own name in addHeaderBar.
	 */
	String TAG = this.getClass().getSimpleName();
	
	/**
	 * Branding for the header bar and the autocomplete separators. It is re-read from
	 * SearchProvider.getHomeBrand() in onCreate, onStart, onRestart and addHeaderBar, so a rebrand
	 * shows up when the screen comes back.
	 */
	protected BrandingInformation _brandConfig = null;
	
	/**
	 * Seeded from GPSManager's cached location when the object is built. It is later replaced by
	 * onGPSUpdate and by getBestLastKnownLocation in the GPS search paths.
	 */
	Location curentLocation = GPSManager.getCurrentLocation();
	
	GPSManager gpsManager = null;
	
	/**
	 * A null value or "US" makes onSearch run a free-text address search. Any other value switches
	 * onSearch to the province and city search built from serverInputs, and the Flurry event
	 * records "US" when this is null.
	 */
	protected String countryCode;
	
	/**
	 * Key into serverInputs for the province. When it is non-null, onSearch refuses to search
	 * until that key has a non-empty value.
	 */
	protected String provinceParam;
	
	protected Resources resources;
	
	/**
	 * Default page size. onCreate overwrites it from the results_per_page string resource and
	 * keeps 10 when that string is not an integer.
	 */
	protected int resultsPerPage = 10;
	
	/**
	 * Only read here, by onSearch in non-US mode. It must hold a non-empty "city", and every entry
	 * is copied into the advanced search parameters before the community search.
	 */
	protected Map<String, String> serverInputs = new HashMap<String, String>();
	
	protected RefineSettings refineSettings;
	public static final String DEEP_LINK_LISTING_DETAIL_TYPE = "LISTING_DETAILS";
	public static final String DEEP_LINK_SEARCH_TYPE = "";
	public static final String DEEP_LINK_LOGIN_TYPE = "LOGIN";
	public static final String DEEP_LINK_REGISTER_TYPE = "REGISTER";
	public static final String DEEP_LINK_BRANDING_TYPE = "";
	public static final String DEEP_LINK_AGENT_BIO_TYPE = "";
	public static final String DEEP_LINK_SEARCH_OFFICE_AGENT_TYPE = "SEARCH_OFFICE_AGENT";
	/**
	 * Query parameters taken from the launching intent's data URI or, failing that, the
	 * "deeplinkparams" extra. They are processed at once in onCreate, or only after the user
	 * accepts the terms of use.
	 */
	private Map<String, String> mParameterMap;
	
	@Override
	public void onGPSUpdate(Location location) {
		// Called only while listening between onResume and onPause, so the location stays current
		// while the screen is visible.
		curentLocation = location;
	}
	
	/**
	 * Counts ACTION_DOWN events on the header bar. The four corner flags are not read anywhere in
	 * this class.
	 */
	class DevHack implements View.OnTouchListener {
		
		boolean topcorner = false;
		
		boolean bottomcorner = false;
		
		boolean leftcorner = false;
		
		boolean rightcorner = false;
		
		int downtimes = 0;
		
		public boolean onTouch (View v, MotionEvent event){
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				downtimes++;
				// Fires on every multiple of ten: the 10th, 20th and 30th presses open the dialog,
				// and presses 11 to 19 do nothing.
				if(downtimes%10 == 0) {
					showDebugScreen();
				}
				
			}
			// Returning false leaves the touch unconsumed, so the header's other touch handling
			// still runs.
			return false;
		}
	}
	
	/**
	 * Request code for the AUTHENTICATE menu action. onActivityResult goes home only when this
	 * request returns RESULT_OK.
	 */
	protected static final int FIRST_AUTHENTICATE_ACTION = 1;
	/**
	 * Request code for the voice recognition screen. Its RESULT_OK result fills the address field.
	 */
	protected static final int VOICE_RECO_REQUEST_CODE = 0;
	/**
	 * Cap on how many search entries storeUserInput writes to preferences.
	 */
	private static final int MAX_USER_INPUT_COUNT = 25;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must be set before processActionMessage and showTermsOfUse, because both read the login
		// response from it.
		_server = SearchProvider.getInstance();
		gpsManager = new GPSManager();
		// The page size is configurable per build through a string resource; a non-numeric value
		// falls back to 10.
		String resultsPerPageStr = getString(R.string.results_per_page);
		try {
			resultsPerPage = Integer.parseInt(resultsPerPageStr);
		}catch(NumberFormatException nfe) {
			resultsPerPage = 10;
		}
		// Shows the server's action dialog, if the login response carries one, before any terms or
		// deep-link handling.
		processActionMessage();
		boolean termsNeedToCheck =  getIntent().getBooleanExtra("termsflag", false);
		final Uri data = getIntent().getData();
		String querystr = null;
		if(data != null){ 
			querystr = Uri.decode(data.getQuery());
		}
		// Falls back to the extra when there is no data URI or the URI has no query.
		if(querystr == null) querystr = getIntent().getStringExtra("deeplinkparams");
	    mParameterMap = ProjectUtil.getQueryMap(querystr);
		_brandConfig = SearchProvider.getHomeBrand();
		// When the terms flag is set, deep-link processing is postponed until the Accept button,
		// which passes a null query string and only the parsed map.
		if(termsNeedToCheck) {
			showTermsOfUse();
		} else {
			ProjectUtil.processExtraData(data != null?data.getQuery():null,mParameterMap, this);
		}
		
		// Push registration, crash report offer or rating prompt run on every creation, before the
		// subclass builds its UI.
		onLoadScreenFinish();
		// The subclass hook runs only when a login response is present; without one, onCreate ends
		// with no subclass UI built.
		if(_server.getLoginServerResp() != null) {
			continueBuildingUI();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Starts location updates and registers this screen as the receiver; onPause undoes both
        // in the same pair.
        gpsManager.startListening(getApplicationContext());
        gpsManager.setGPSCallback(this);
        
        // Resets the static server parameters that menu actions set, so each return to this screen
        // starts without them.
        DataProvider.SERVER_PARAMS = "";
        // Reloads the search history on every resume, which also rebuilds the adapter with entries
        // saved by storeUserInput.
        setUpSuggestions();
        
	}
	
	
	/**
	 * Brings up a dialog box for the terms of use and stores the user's acceptance.
	 * 
	 */
	private void showTermsOfUse() {
		// With no login response, no dialog appears and the deep-link parameters are never
		// processed on this path.
		Response r = _server != null ? _server.getLoginServerResp() : null;
		if(r != null) {
			// Not cancelable, so the user must either accept or decline.
			AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
				.setCancelable(false);
			winAlert.setTitle("Terms of Use");
			winAlert.setMessage(_server.getLoginServerResp().getMessage());
			winAlert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// Records the acceptance in preferences as "terms" = true, then runs the
		        	// postponed deep-link processing with a null query string.
		        	ProjectUtil.updatePrefBoolParam(HomeActivity.this, "terms", true);
		        	ProjectUtil.processExtraData(null, mParameterMap, HomeActivity.this);
		        }
		    });
		
		winAlert.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Declining closes the home screen.
	        	finish();
	        }
	    });
		winAlert.show();
		}
	}
	
	/**
	 * Displays a message dialog if one is sent by the server in the login response,
	 * with up to three buttons taken from the dialog's actions.
	 * 
	 */
	protected void processActionMessage() {
		// Buttons are mapped by position: the first goes to the positive slot, the second to the
		// negative and the third to the neutral. Any further buttons in the list are ignored.
		ActionDialog ad;
		Response r;
		r = _server != null ? _server.getLoginServerResp() : null;
		ad = r != null ? r.getDialog() : null;
		if(ad != null) {
			AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
				.setCancelable(false);
			winAlert.setTitle(ad.getTitle());
			winAlert.setMessage(ad.getMessage());
			final List<ButtonAction> actionList = ad.getButtonList();
			final int numberOfButtons = actionList.size();
			ButtonAction firstAction = null;
			if(numberOfButtons > 0) {
				firstAction = actionList.get(0);
			}
			ButtonAction secondAction = null;
			if(numberOfButtons>1) {
				secondAction = actionList.get(1);
			}
			ButtonAction thirdAction = null;
			if(numberOfButtons > 2) {
				thirdAction = actionList.get(2);
			}
			if(firstAction != null) {
				// A final copy is needed because the anonymous listener can capture only final or
				// effectively final locals, and firstAction is assigned twice.
				final ButtonAction action1 = firstAction;
				winAlert.setPositiveButton(firstAction.getText(), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	processActionButtonPress(dialog, action1);
			        	
			        }
			    });
			}
			if(secondAction!=null) {
				final ButtonAction action1 = secondAction;
				winAlert.setNegativeButton(secondAction.getText(), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	processActionButtonPress(dialog, action1);
			        }
			    });
			}
			if(thirdAction!=null) {
				final ButtonAction action1 = thirdAction;
				winAlert.setNeutralButton(thirdAction.getText(), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	processActionButtonPress(dialog, action1);
			        }
			    });
			}
			winAlert.show();
		}		
	}
	
	/**
	 * Based on the type of the button, performs actions
	 *  UPDATE --> opens a browser with a given url.
	 *  WEB_VIEW --> open a web view with a given url.
	 *  BROWSER --> open a browser with the given url.
	 * 
	 */
	protected void processActionButtonPress(DialogInterface dialog, ButtonAction b) {
		String action = b.getType();
		// The dialog is dismissed first for every type. A type that matches none of the three
		// strings does nothing more.
		dialog.dismiss();
		// Comparison is case-insensitive. UPDATE passes true to showIntentOptions and then
		// finishes this activity, while BROWSER passes false and leaves the home screen open.
		if("UPDATE".equalsIgnoreCase(action)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(b.getUrl()));
        	ProjectUtil.showIntentOptions(this, "Chose browser", intent, true);
        	this.finish();
		} else if("BROWSER".equalsIgnoreCase(action)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(b.getUrl()));
        	ProjectUtil.showIntentOptions(this, "Chose browser", intent, false);
		} else if("WEB_VIEW".equalsIgnoreCase(action)) {
			// Opens the URL inside the app's web view screen instead of an external browser.
			ProjectUtil.sendIntent(this, "com.lorranix.android.search.SAWebView", "url", b.getUrl());
		}
	}
	
	/**
	 * Asks for a password and opens the hidden developer screen when it matches.
	 * 
	 */
	protected void showDebugScreen() {
		AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
			.setCancelable(false);
		winAlert.setTitle("Developer Access");
		final EditText tx = new EditText(this);
		// Masks the typed characters.
		tx.setTransformationMethod(PasswordTransformationMethod.getInstance());
		tx.setHint("Password");
		winAlert.setView(tx);
		winAlert.setNeutralButton("Enter", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	String pass = ProjectUtil.textFromEntry(tx);
	        	dialog.cancel();
	        	// Compared case-insensitively with the devPassword string resource. A wrong
	        	// password just closes the dialog without any message.
	        	if(pass.equalsIgnoreCase(getString(R.string.devPassword))) {
	        		ProjectUtil.sendIntent(HomeActivity.this, "com.lorranix.android.DevHackActivity");
	        	}
	        }
	    });
		winAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.cancel();
	        	
	        }
	    });
		winAlert.show();
	}
	
	/**
	 * Builds an error intent for the given message; the intent is not started.
	 * 
	 */
	protected void showErrorDialog(String msg, String nextact) {
		Intent error = new Intent();
		Log.d("AppActivity", "Error in HomeActivity"); 
    	error.setClass(this, ErrorAction.class);
    	error.putExtra("message", msg);
    	// The "next" extra is added only when a next action is given.
    	if(nextact != null) {
    		error.putExtra("next", nextact);
    	}
	}
	
	/**
	 * 
	 * Asks whether the report of an earlier crash on the phone should be sent as an email.
	 * 
	 * @param error
	 */
	protected void showCrashSend(final String error) {
		AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
			.setCancelable(false);
		winAlert.setTitle("App Failure");
		TextView tx = new TextView(this);
		tx.setText("There was a app failure. Do you want to send the log to a trained monkey?.");
		winAlert.setView(tx);
		winAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// The stored report is cleared before the send chooser opens, so it is not offered
	        	// again even if the user abandons the email.
	        	ProjectUtil.updatePrefStringParam(getApplicationContext(), "CRASHREPORT", null);
	        	Intent msg = new Intent(Intent.ACTION_SEND); 
	        	// The crash text travels as the body text, with a generic binary MIME type so that
	        	// email clients appear in the chooser.
	        	msg.setType("application/octet-stream");
	        	msg.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[] {"crashreport@mail.example"});
	        	msg.putExtra(android.content.Intent.EXTRA_TEXT, error);
	        	msg.putExtra(Intent.EXTRA_SUBJECT, "Device CrashReport");
	        	ProjectUtil.showEmailClientOptions(HomeActivity.this, msg, false);
	        }
	    });
		// "Later" leaves the CRASHREPORT preference untouched, so the next onLoadScreenFinish
		// offers the report again.
		winAlert.setNeutralButton("Later", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.cancel();
	        	
	        }
	    });
		winAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.cancel();
	        	// "No" discards the stored report for good.
	        	ProjectUtil.updatePrefStringParam(getApplicationContext(), "CRASHREPORT", null);
	        	
	        }
	    });
		winAlert.show();
	}
	
	/**
	 * Registers for push notifications when they are enabled, then offers to send a pending
	 * crash report or starts the app rating process.
	 * 
	 */
	protected void onLoadScreenFinish() {
		// The app configuration flag is compared case-insensitively with "true"; a missing value
		// skips push registration.
		final String enabledFlag = ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED");
		if("true".equalsIgnoreCase(enabledFlag)){
			checkAndRegisterForPushNotification();
		}
		String error = ProjectUtil.readPrefStringParam(getApplicationContext(), "CRASHREPORT");
		// A pending crash report takes precedence, so at most one of the crash dialog and the
		// rating prompt appears per call.
		if(error != null && error.length() > 0) {
			showCrashSend(error);
		} else if(RatingAppUtil.isRatingAvailable(this) && !ProjectUtil.isRateDialogueShown){
			// The static flag is set before the rating process starts, so later home screens in
			// the same process skip the prompt.
			ProjectUtil.isRateDialogueShown = true;
		    RatingAppUtil rUtil = new RatingAppUtil(this);
		    rUtil.handleRatingProcess();
		}
	}
	

	/**
	 * Initiates a search around the current GPS location.
	 * 
	 */
	public void listenGPS(View v) {
		CrashReporter.logCrashLyticsLog("GPS button Clicked");
		final int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
		// doSearch fetches the best last known location, and doneLoading starts the GPS search
		// only when one was found. When none is found, nothing is shown.
		SearchRunnable sr = new SearchRunnable(this, 1,"Locating...") {
			protected void doneLoading() {
				if(curentLocation != null) { 
					FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", "GPS Search");
					FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Location");
					// Old advanced parameters are cleared and the application is forced to
					// "FOR_SALE", so the GPS search does not inherit a previous menu item's
					// filters.
					_server.clearAdvancedSearchParams();
					_server.setApplication("FOR_SALE");
					ProjectUtil.callSearchResults(HomeActivity.this, SearchProvider.SEARCH_GPS, defaultView, resultsPerPage);
				}
			}

			@Override
			protected void doSearch() {
				curentLocation = gpsManager.getBestLastKnownLocation(HomeActivity.this);
			}
		};
		sr.go();
	}
	
	/**
	 * Initiates a search using Voice recognition and 
	 * retrieves voice text from the android
	 * 
	 */
	public void listenVoice(View v) {
		Intent voiceListen = new Intent();  
		voiceListen.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
		this.startActivityForResult(voiceListen, VOICE_RECO_REQUEST_CODE);						
	}
	
	/**
	 * Puts the address returned by the voice recognizer into the address field,
	 * or goes home after the first authentication succeeded.
	 * 
	 */
	protected void onActivityResult(int requestCode,  
	         int resultCode, Intent data)  
	 {  
	  // The recognizer returns an Address under "RETPARAM", and only its display text is put into
	  // the field. No search starts until the user presses go.
	  if (requestCode == VOICE_RECO_REQUEST_CODE && resultCode == RESULT_OK) {  
	   Address address = (Address) data.getSerializableExtra("RETPARAM");
	   
	   EditText text = (EditText)findViewById(R.id.addressField);
	   text.setText(address.getDisplayAddress());
	   
	  FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", "Voice Search");
	  FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used","Voice");	
	  } else if(resultCode == RESULT_OK && requestCode == FIRST_AUTHENTICATE_ACTION) {  
		  // Cleared so that the home screen started by goHome shows the top-level menu instead of
		  // a stale submenu.
		  curMenu = null;
		  ProjectUtil.goHome(this);
		  HomeActivity.this.finish();
	  }
	 } 
	
	/**
	 * Function called on press of the go button to initiate a search on a free form text.
	 * If the text is blank then a GPS search is invoked.
	 * 
	 */
	public void onSearch(View v) {
		CrashReporter.logCrashLyticsLog("Go button Clicked");
		final int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
		FlurryLogger.logFlurryEvent("01-Single line entry", "Where Used","Home Screen");
		FlurryLogger.logFlurryEvent("01-Search By Country", "Where Used","Home Screen");
		FlurryLogger.logFlurryEvent("01-Search By Country", "Selected Country ", countryCode != null ? countryCode : "US");
		// The address field is looked up inside searchBarLayout, so subclasses must provide both
		// IDs in their layout.
		ViewGroup vg = (ViewGroup)findViewById(R.id.searchBarLayout);
		 EditText searchText = ((EditText)vg.findViewById(R.id.addressField));
		String address = ProjectUtil.textFromEntry(searchText);
		// Outside the US the typed text is ignored, and the search is built only from the province
		// and city choices in serverInputs.
		if(countryCode != null && !"US".equalsIgnoreCase(countryCode)) {
			_server.clearAdvancedSearchParams();
			
			if(provinceParam != null) {
				String pcode = serverInputs.get(provinceParam);
				// Example: provinceParam "province" with serverInputs lacking that key, or holding
				// "", shows the alert and returns without searching.
				if(pcode == null || pcode.length() < 1) {
					ProjectUtil.doAlertDialog("Please select a province and city", HomeActivity.this, false);
					return;
				}
			}
			
			String city = serverInputs.get("city");
			if(city != null && city.length() >= 1) {
				// Every selected key/value pair, including city and province, becomes an advanced
				// search parameter for SEARCH_COMMUNITY.
				for(Map.Entry<String, String> entry: serverInputs.entrySet()) {
					_server.setAdvancedSearchParams(entry.getKey(), entry.getValue());
				}
				ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_COMMUNITY, defaultView, resultsPerPage);
			} else {
				ProjectUtil.doAlertDialog("Please select a city", HomeActivity.this, false);
			}
		} else if(address != null && address.length() >= 1) {
			// The exact, case-sensitive text "CRASH" throws an unchecked exception from the click
			// handler, while "debug" in any case opens the developer dialog instead of searching.
			if("CRASH".equals(address)) {
				throw new RuntimeException("You ask me to crash");
			}
			if(address.equalsIgnoreCase("debug")) {
				showDebugScreen();
			}else {
				FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", "Single Line Entry");
				FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Keyboard");
				_server.clearAdvancedSearchParams();
				_server.setApplication("FOR_SALE");
				_server.setAdvancedSearchParams("address", address);
				// The keyboard is hidden and the entry is saved to history before the results
				// screen starts.
				ProjectUtil.hideKayboard(this, searchText);
				storeUserInput(address);
				ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_ADDRESS, defaultView, resultsPerPage);
			}
		} else {
			// An empty field in US mode falls back to a GPS search from the current location.
			listenGPS(v);
		}
	}
	
	/**
	 * Function to request for a Push Notification. If there is already a pre-existing acceptance then doesn't request
	 * 
	 */
	private void checkAndRegisterForPushNotification() {
		// The device token is cached in preferences, so the messaging service is asked for one
		// only while no token has been stored.
		String deviceToken = ProjectUtil.readPrefStringParam(getApplicationContext(), "device_token");
		if(deviceToken == null) {
			//If there is no token then request for a device token which will later be used to initiate request. 
			SearchRunnable sr = new SearchRunnable(this, 2) {
				
				private String token;

				@Override
				protected void doneLoading() {
					if(token != null) {
						// Registration continues only when a token was obtained. After an
						// IOException or a null token, nothing happens until the next screen
						// creation tries again.
						continueToRegistration(token);
					}
				}

				@Override
				protected void doSearch() {
					final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					try {
						// The sender ID comes from the project_number string resource. A returned
						// token is stored at once so later launches skip this call.
						token = gcm.register(getString(R.string.project_number));
						if(token != null) {
							Log.i("NotificationService", token);
							ProjectUtil.updatePrefStringParam(getApplicationContext(), "device_token", token);
						} else {
							Log.i("NotificationService", "Failed to get the device token for push notification");
						}
						
					} catch (IOException e) {
						Log.i("NotificationService", "Failed to get the device token for push notification ", e);
					} 
				}
			};
			sr.go();
		} else {
			continueToRegistration(deviceToken);
		}
	}
	
	/**
	 * Based on the token information it will continue to register for a push notification
	 * 
	 */
	private void continueToRegistration(final String deviceToken) {
		final String regStatus = ProjectUtil.readPrefStringParam(getApplicationContext(), "reg_status");
		// The server call is skipped only when reg_status is exactly "accepted"; null or
		// "notaccepted" leads to another attempt.
		if(!"accepted".equals(regStatus)) {
			if(deviceToken != null) {
				Log.i("NotificationService", "Registering to notification service");
				registerForSANotifications(deviceToken);
			} else {
				Log.i("NotificationService", "Device token is null exiting Register notification service");
			}
		} else {
			Log.i("NotificationService", "Already registered to notification service");
		}
	}
	
	/**
	 * Single call to the server to obtain a registration to the Push notification.
	 * 
	 */
	private void registerForSANotifications (String deviceToken) {
		 // The user GUID and the signature app ID identify this install to the notification
		 // endpoint.
		 final String guid =  ProjectUtil.getGuid(this);
		 AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		 StringBuilder sb = new StringBuilder();
		 // AQuery's weakHandler calls processPushRegistrationResponse by name through reflection,
		 // so renaming that method breaks the callback without a compile error.
		 cb.url(ProjectUtil.getAPIServiceURL(getApplicationContext()) + "notification/register").type(JSONObject.class).weakHandler(HomeActivity.this, "processPushRegistrationResponse");
		 cb.header("content-type", "application/json;charset=utf-8");
		 cb.header("Accept", "application/json");
		 // the API key is masked because this text is only written to the log
		 sb.append("?;X-LORRANIX-API-KEY=").append("***");
		 sb.append("\napp_id:").append(getString(R.string.app_id));
		 sb.append("\ndevice_token:").append(deviceToken);
		 sb.append("\nuser_guid:").append(guid);
		 sb.append("\nsig_id:").append(ProjectUtil.getSignatureAppId(null));
		 cb.header("X-LORRANIX-API-KEY", getString(R.string.sa_api_key));
		 // The JSON body carries the same four fields that are logged.
		 JSONObject input = new JSONObject();
		 try {
			 input.putOpt("app_id", getString(R.string.app_id));
			 input.putOpt("device_token", deviceToken);
			 input.putOpt("user_guid", guid);
			 input.putOpt("sig_id", ProjectUtil.getSignatureAppId(null));
			 Log.i("NotificationService","URL:" + cb.getUrl() + "\nParams:"+ sb.toString());
			 Log.i("URL",cb.getUrl());
			 AQuery aq = new AQuery(getApplicationContext());
			 // The post is asynchronous. The result arrives later in
			 // processPushRegistrationResponse.
			 aq.post(cb.getUrl(), input, JSONObject.class, cb);
		 }catch(JSONException je) {
			 Log.i("NotificationService", "Exception while subscribing ", je);
		 }
	}
	
	
	/**
	 * Callback from the service to indicate that the registration succeeded.
	 * 
	 */
	public void processPushRegistrationResponse(String url, JSONObject json, AjaxStatus status) {
		Log.d("NotificationService", "processing push registration response"); 
		// Only HTTP 200 with a non-null JSON body counts as accepted. Any other outcome stores
		// "notaccepted", which makes continueToRegistration try again on a later launch.
		if(status.getCode() == 200) {
			if(json != null) {
				Log.i("NotificationService", "push registration accepted");
				Log.i("NotificationService", json.toString());
				ProjectUtil.updatePrefStringParam(getApplicationContext(), "reg_status", "accepted");
			}else {
				Log.i("NotificationService", "push registration NOT accepted");
				ProjectUtil.updatePrefStringParam(getApplicationContext(), "reg_status", "notaccepted");
			}
			
		} else {
			Log.i("NotificationService", "push registration NOT accepted Http status code:" + status.getCode() + " Error message: " + status.getMessage());
			ProjectUtil.updatePrefStringParam(getApplicationContext(), "reg_status", "notaccepted");
		}
	}
	
	
	
	/**
	 * A callback from the UI on click of the menu. 
	 * 
	 */
	protected void onClickAction (MenuItem selectedItem) {
		// Logs the tap with the item's name and then runs the action.
		String menuLabel = selectedItem.getName();
		FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", menuLabel);
		CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
		onClickActionWithoutLog(selectedItem, menuLabel);
	}
	
	protected void onClickActionWithoutLog (MenuItem selectedItem, String menuLabel) {
		boolean authenticate = selectedItem.isAuthenticate();
		// Authentication is required when the item is flagged and the session ID is null or
		// differs, ignoring case, from SECURE_LOGIN_SESSION_ID.
		if(authenticate && (DataProvider._jsessionid == null || !(DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)))) {
			String dataType = selectedItem.getDataType();
			// The item's parameters and application type are set before the login screen opens. It
			// is started without a request code, so onActivityResult does not send the user home
			// afterwards.
			DataProvider.SERVER_PARAMS = selectedItem.getParameters();
			if(_server != null) {
				_server.setApplication(dataType);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("from", selectedItem.getName());
			Intent i = ProjectUtil.getIntentForFilterString(this, "ProAuthenticate", params);
			FlurryLogger.logFlurryEvent("01- Login to User Account", "Where Used", menuLabel);
			CrashReporter.logCrashLyticsLog("Authenticating.");
			startActivity(i);
		} else {
			Menu submenu = selectedItem.getMenu();
			// A submenu with at least one item opens a new Home screen under the home_template
			// category, and curMenu carries the submenu to it. An empty submenu falls through to
			// handleActions.
			if(submenu != null && submenu.getMenuItems().size() > 0) {
				Intent submenuInt = ProjectUtil.getIntentForFilterString(this, "Home",  null);
				submenuInt.addCategory(getString(R.string.home_template));
				curMenu = submenu;
				startActivity(submenuInt);
			} else {
				handleActions(selectedItem);
			}
			
		}
	}

	protected int getActionType(String action) {
    	int TYPE = 0;
    	 // Matching is case-insensitive, so "zip_search" maps to ZIP_SEARCH_ACTION. A null or
    	 // unknown string makes every equalsIgnoreCase false and yields 0.
    	 TYPE = 
    	    	"AUTHENTICATE".equalsIgnoreCase(action) ? AUTHENTICATE :
    	    	"GPS_SEARCH".equalsIgnoreCase(action) ? GPS_SEARCH_ACTION :
    	    	"ADVANCED_SEARCH".equalsIgnoreCase(action) ? ADVANCE_SEARCH_ACTION :
    	    	"LOCATION_SEARCH".equalsIgnoreCase(action) ?  LOCATION_SEARCH_ACTION :
    	    	"WEB_VIEW".equalsIgnoreCase(action) ? WEB_VIEW_ACTION :
    	    	"FAVORITES".equalsIgnoreCase(action) ? SAVED_FAVORITES_ACTION :
    	    	"CALL".equalsIgnoreCase(action) ? CALL_ACTION :
    	    	"SETTINGS".equalsIgnoreCase(action) ? SETTINGS_ACTION :
	    		"MAP_SEARCH".equalsIgnoreCase(action) ? MAP_SEARCH_ACTION :
	    		"ADDRESS_SEARCH".equalsIgnoreCase(action) ? ADDRESS_SEARCH_ACTION :
	    		"COMMUNITY_SEARCH".equalsIgnoreCase(action) ? COMMUNITY_SEARCH_ACTION :
	    		"ZIP_SEARCH".equalsIgnoreCase(action) ? ZIP_SEARCH_ACTION : 
	    		"LISTING_NUMBER_SEARCH".equalsIgnoreCase(action) ? LISTING_NUMBER_SEARCH_ACTION :
	    		"HOT_PICKS".equalsIgnoreCase(action) ? HOT_PICKS_ACTION : 
	    		"FEEDBACK".equalsIgnoreCase(action) ? FEEDBACK_ACTION :
	    		"OFFICE_SEARCH".equalsIgnoreCase(action) ?  OFFICE_SEARCH :
	    		"AGENT_ONLY_SEARCH".equalsIgnoreCase(action) ? AGENT_ONLY_SEARCH :
	    		"OFFICE_ONLY_SEARCH".equalsIgnoreCase(action) ? OFFICE_ONLY_SEARCH :
	    		"BROWSER".equalsIgnoreCase(action) ? EXTERNAL_WEB_VIEW :
	    		"REBRAND".equalsIgnoreCase(action) ? REBRAND :
	    		"IMMEDIATE_SEARCH".equalsIgnoreCase(action) ? IMMEDIATE_SEARCH :
	    			"WEB_VIEW_NO_HEADER".equalsIgnoreCase(action) ? WEB_VIEW_NO_HEADER : 
	    			"SHARE_APP".equalsIgnoreCase(action)? APP_SHARE: 0;
		return TYPE;
    }
	/**
	 * Performs the action of a menu item according to its action type.
	 * 
	 */
    protected void handleActions(MenuItem selectedItem) {
    	String action = selectedItem.getMenuType();
    	int TYPE = getActionType(action);
    	
    	// AUTHENTICATE uses startActivityForResult with FIRST_AUTHENTICATE_ACTION, so a successful
    	// login sends the user home through onActivityResult.
    	if(TYPE == AUTHENTICATE) {
    		String dataType = selectedItem.getDataType();
    		CrashReporter.logCrashLyticsLog("Authentication.");
    		DataProvider.SERVER_PARAMS = selectedItem.getParameters();
    		if(_server != null) {
    			_server.setApplication(dataType);
    		}
    		Map<String, Object> params = new HashMap<String, Object>();
			params.put("from", selectedItem.getName());
			Intent i = ProjectUtil.getIntentForFilterString(this, "ProAuthenticate", params);
    		FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "All Status request- Home Screen");
    		startActivityForResult(i, FIRST_AUTHENTICATE_ACTION);
    	} else 	if(selectedItem.getRefineSettings() != null){
    		Map<String, Object> extras = new HashMap<String, Object>();
    		extras.put("data", selectedItem);
    		ProjectUtil.sendIntentWithFilters(this, "PopupRefineActivity", extras, false);
    	} else {
    		String dataType = selectedItem.getDataType();
    		String menuLabel = selectedItem.getName();
    		// Every remaining action starts from a clean state: the item's server parameters are
    		// set, the application type is switched, and advanced, refine and retained search
    		// values are cleared.
    		DataProvider.SERVER_PARAMS = selectedItem.getParameters();
    		FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", menuLabel);
			if(_server != null) {
    			_server.setApplication(dataType);
				_server.clearAdvancedSearchParams();
			    _server.resetRefineParameters();
    		}
			AdvancedSearch.cleanBeforeCallingIntent();
	    	switch(TYPE) {
	    	case GPS_SEARCH_ACTION: // GPS search
	    	case HOT_PICKS_ACTION: // hot picks
	    		// GPS and hot-picks searches need GPS enabled and a last known location. Otherwise
	    		// they show an alert and return before any search.
	    		if(!GPSManager.isGPSEnabled(getApplicationContext())) {
	    			GPSManager.buildAlertMessageNoGps(this);
	    			return ;
	    		}
	    		curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());
	    		if(curentLocation == null) {
	    			ProjectUtil.doAlertDialog(getString(R.string.gps_error_text), this, false);
	    			return ;
	    		}
		    	final int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
		    	ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_GPS, defaultView, resultsPerPage);
	    		break;
	    	case ADVANCE_SEARCH_ACTION: // advanced search
	    	case ADDRESS_SEARCH_ACTION: // address search
	    		AdvancedSearch.cleanRetainedValues();
	    	    List<String> categoryList = new ArrayList<String>();
	    		final String packageName = getPackageName();
	    		categoryList.add(packageName);
	    		// The category list carries the package name and the configured screen template,
	    		// with "0" when the configuration has no value.
	    		String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
	    		if(value == null) {
	    			value = "0";
	    		}
	    		categoryList.add(value);
	    		ProjectUtil.sendIntentWithFiltersAndCategory(this, "AdvancedSearch", null, null, categoryList, false);
	    	break;
	    	case WEB_VIEW_ACTION: // web view
	    	case WEB_VIEW_NO_HEADER: // web view without header
	    		String url = selectedItem.getWebView();
	    		//we have to check a null URL server end cases so not to crash
	    		if(url != null && url.trim().length() > 0) {
		    		Intent webview = new Intent();
		    		webview.setClassName(this,ProjectUtil.getWebViewActivityClass());
		    	    webview.putExtra("url", url);
		    	    webview.putExtra("popup", "true");
		    	    webview.putExtra("area", false);
		    	    // The header is shown only for WEB_VIEW; WEB_VIEW_NO_HEADER opens the same
		    	    // screen without it.
		    	    webview.putExtra("header", TYPE == WEB_VIEW_ACTION);
		    	    // CLEAR_TOP removes any activities above an existing web view instance.
		    	    webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	    startActivity(webview);
	    		}else {
	    			ProjectUtil.doAlertDialog(this.getString(R.string.general_exception_error), this, false);
	    		}
			break;
	    	case SAVED_FAVORITES_ACTION: // favorites
	    		handleSavedSearch();
	    	break;
	    	case CALL_ACTION: // call
	    		ProjectUtil.displayContactDialog(this, _brandConfig, null, "etype=I");
	    	break;
	    	case LISTING_NUMBER_SEARCH_ACTION: // listing number search
	    		ProjectUtil.sendIntent(this, "com.lorranix.android.search.ListingSearch");
	    	break;
	    	case COMMUNITY_SEARCH_ACTION: // community search
	    		ProjectUtil.sendIntent(this, "com.lorranix.android.search.CommunitySearch", "searchtype", SearchProvider.AJAX_STATELIST);
	    	break;
	    	case ZIP_SEARCH_ACTION: // zip search
	    		ProjectUtil.sendIntent(this, "com.lorranix.android.search.ZipSearch");
	    	break;
	    	case MAP_SEARCH_ACTION: // map search
	    		if(!GPSManager.isGPSEnabled(getApplicationContext())) {
	    			GPSManager.buildAlertMessageNoGps(this);
	    			return ;
	    		}
	    		curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());
	    		if(curentLocation == null) {
	    			ProjectUtil.doAlertDialog(getString(R.string.gps_error_text), this, false);
	    			return ;
	    		}
	    		
	    		ProjectUtil.sendIntent(this, "com.lorranix.android.mapper.SearchMapper", "searchtype", SearchProvider.SEARCH_MAP);
	    	break;
	    	case SETTINGS_ACTION: { // settings
	    		// Settings opens the login screen with the item's type and parameters, but without
	    		// a request code, unlike AUTHENTICATE.
	    		dataType = selectedItem.getDataType();
	    		DataProvider.SERVER_PARAMS = selectedItem.getParameters();
	    		if(_server != null) {
	    			_server.setApplication(dataType);
	    		}
	    		_server.setApplication(dataType);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("from", selectedItem.getName());
				Intent i = ProjectUtil.getIntentForFilterString(this, "ProAuthenticate", params);
				startActivity(i);
	    	break;
	    	}
	    	case FEEDBACK_ACTION: // feedback
	    		ProjectUtil.sendEmail(this, _brandConfig);
	    	break;
	    	case LOCATION_SEARCH_ACTION: // location search
	    		NeighborhoodSearch.cleanRetainedValues();
	    		NeighborhoodSearch.cleanBeforeCallingIntent();
	    		// Location search clears the application type and passes the item's data type to
	    		// the neighborhood screen as "searchType".
	    		_server.setApplication("");
	    		ProjectUtil.sendIntent(this, "com.lorranix.android.search.NeighborhoodSearch", "searchType", dataType);
	    	break;
            case AGENT_ONLY_SEARCH: // agent only search
            case OFFICE_SEARCH: // office search
            case OFFICE_ONLY_SEARCH: // office only search
            	Map<String, Object> params = new HashMap<String, Object>();
            	// OFFICE_ONLY_SEARCH sends mode 1, while AGENT_ONLY_SEARCH and OFFICE_SEARCH both
            	// send mode 0.
            	if(TYPE==OFFICE_ONLY_SEARCH) {
            		params.put("mode", 1);
            	} else {
            		params.put("mode", 0);
            	}
            	invokeOfficeAgentSearch(params);
            break;
                case EXTERNAL_WEB_VIEW: // external browser
        		url = selectedItem.getWebView();
        		//In new AppMode, the agent view URL has variables to be removed before
        		//sending user to the browser.
        		if(url != null && url.trim().length() > 0) {
	        		// Client placeholders in the URL are replaced before the URL leaves the app
	        		// for an external browser.
	        		url = ProjectUtil.replaceclientVaiables(url);
	        		Log.i("URL",""+url);
	        		ProjectUtil.openInExternalBrowser(this, url);
        		} else {
        			ProjectUtil.doAlertDialog(this.getString(R.string.general_exception_error), this, false);
        		}
        	break; 
            case REBRAND: // rebrand user
            	Map<String, Object> inputParams = new HashMap<String, Object>();
            	inputParams.put("from", "From Home");
            	// The "restartapp" flag is sent with the rebrand request.
            	inputParams.put("restartapp", true);
            	ProjectUtil.sendIntentWithFilters(this, "BrandUser", inputParams, false);
            break;
            case IMMEDIATE_SEARCH: // immediate search
	    		if(!GPSManager.isGPSEnabled(getApplicationContext())) {
	    			GPSManager.buildAlertMessageNoGps(this);
	    			return ;
	    		}
	    		curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());
	    		if(curentLocation == null) {
	    			ProjectUtil.doAlertDialog(getString(R.string.gps_error_text), this, false);
	    			return ;
	    		}
		    	final int defaultView1 = ProjectUtil.readPrefIntParam(this, "default_view_new");
		    	// Uses the three-argument callSearchResults, without the configured page size.
		    	ProjectUtil.callSearchResults(this, SearchProvider.IMMEDIATE_SEARCH, defaultView1);
	    	break;
            case APP_SHARE: // share app
            	handleAppShare();
            break;
            	
	    	}
    	}
    }
    
    private void handleSavedSearch() {
    	SearchRunnable getsaves = new SearchRunnable(this, 1, "Retrieving Favorites...") {
    		// Filled by doSearch and read by doneLoading after loading finishes.
    		Response responseObj = null;
			@Override
			protected void doSearch() {
				responseObj = _server.getSavedSearchListNew();
			}

			@Override
			protected void doneLoading() {
				// When the response is missing or holds no saved properties and no saved searches,
				// the user sees the "no saves" alert.
				if (getFavCount(responseObj) < 1) {
					ProjectUtil.doAlertDialog(getString(R.string.no_saves_error), HomeActivity.this, false);
				} else {
					// The response is stored in DataDictionary under "favResults", and only that
					// key travels in the intent as "chacheParam".
					DataDictionary.getInstance().putData("favResults", responseObj);
					HashMap<String, Object> searchParams = new HashMap<String, Object>();
					searchParams.put("chacheParam", "favResults");
					Intent results = ProjectUtil.getIntentForFilterString(HomeActivity.this, "SavedSearchList", searchParams);
					startActivity(results);
				}
			}
		};
		getsaves.go();
    }
    
    /**
     * Null-safe at every level. Example: 2 saved properties and 3 saved searches give 5, and a
     * null response or missing data gives 0.
     */
    private int getFavCount (Response responseObj){
		SavedData data = responseObj != null ? responseObj.getSaveddata() : null;
		List<SavedProperty> propList = data != null ? data.getPropertiesList() : null;
		List<SavedSearch> searchList = data != null ? data.getSearchList() : null;
		int count = 0;
		int propertyCount = propList != null ? propList.size() : 0;
		int searchCount = searchList != null ? searchList.size() : 0;
		count = propertyCount + searchCount;
		return count;
	}
    
    private void handleAppShare() {
    	final List<String> items = new ArrayList<String>();
    	new ProjectUtil();
    	// "Text Message" is offered only when the device can place calls, so the list has three or
    	// four entries.
    	boolean callFlag = ProjectUtil.isCallAvailable(getApplicationContext());
    	items.add("Facebook");
    	items.add("Twitter");
    	if(callFlag)
    	items.add("Text Message");
    	items.add("Email");

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Share This App");
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("Cancel", null);
		// The tapped index is turned back into a label through the same list, which stays correct
		// whether or not "Text Message" is present.
		builder.setItems(items.toArray(new String[0]),new  DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int item) {
				 dialog.cancel();
				 String label = items.get(item);
				 getShareMessageAndPost(label);
			    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private void getShareMessageAndPost(String label) {
    	CrashReporter.logCrashLyticsLog("Share app via " + label);
    	String guid = ProjectUtil.getGuid(this);
    	SearchRunnable sr = new SearchRunnable(this, 1, "Loading...") {
    		Email 	email = null;
    		Share	share = null;
			@Override
			protected void doneLoading() {
				// When the server returned neither an email nor a share message, the last
				// SearchProvider error is shown.
				if(email == null && share == null) {
					String error = SearchProvider.getLastError();
                    ProjectUtil.doAlertDialog(error, HomeActivity.this, false);
				} else if("Text Message".equals(label)) {
					FlurryLogger.logFlurryEvent("01- Share App", "Share", "Text Message");
					shareViaSMS(share);
				} else if("Email".equals(label)) {
					FlurryLogger.logFlurryEvent("01- Share App", "Share", "Email");
					shareViaEmail(email);
				} else if("Facebook".equals(label)) {
					FlurryLogger.logFlurryEvent("01- Share App", "Share", "Facebook");
					shareViaFacebook(share);
				} else if("Twitter".equals(label)) {
					FlurryLogger.logFlurryEvent("01- Share App", "Share", "Twitter");
					shareViaTwitter(share);
				}
			}

			@Override
			protected void doSearch() {
				// Each label maps to a one-letter share type sent to the server: T, E, F or W. An
				// unknown label sends an empty type.
				String shareType = "";
				if("Text Message".equals(label)) {
					shareType = "T";
				} else if("Email".equals(label)) {
					shareType = "E";
				} else if("Facebook".equals(label)) {
					shareType = "F";
				} else if("Twitter".equals(label)) {
					shareType = "W";
				}
				// A null response leaves both email and share null, which doneLoading reports as
				// an error.
				Response res = _server.getAppSharingData(guid, shareType);
				email = res != null ? res.getEmail() : null;
				share = res != null ? res.getShare() : null;
			}
		};
		sr.go();
    }
    
    private void shareViaSMS(Share share) {
    	CrashReporter.logCrashLyticsLog("Share app via Text");
    	// A missing or empty message makes this a silent no-op; the same holds for Twitter and
    	// Facebook.
    	String message = share != null ? share.getMessage() : null;
    	if(message!= null && message.length() > 0)
    	ProjectUtil.sendSMS(this, message);
    }
    
    private void shareViaTwitter(Share share) {
    	CrashReporter.logCrashLyticsLog("Share app via Twitter");
    	String message = share != null ? share.getMessage() : null;
    	if(message!= null && message.length() > 0)
    	ProjectUtil.postToTwitter(this, message);
    }
    
    private void shareViaFacebook(Share share) {
    	CrashReporter.logCrashLyticsLog("Share app via facebook");
    	String message = share != null ? share.getMessage() : null;
    	if(message!= null && message.length() > 0)
    	ProjectUtil.postToFacebook(this, message, share.getUrl());
    }
    
    private void shareViaEmail(Email email) {
    	CrashReporter.logCrashLyticsLog("Share app via Email");
    	// Builds a send intent from the server-provided recipient, subject and body; nothing
    	// happens if no email came back.
    	if(email != null) {
    		Intent msg = new Intent(Intent.ACTION_SEND); 
        	msg.setType("application/octet-stream");
        	msg.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[] {email.getTo()});
        	msg.putExtra(android.content.Intent.EXTRA_TEXT, email.getBody());
        	msg.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
        	ProjectUtil.showEmailClientOptions(HomeActivity.this, msg, false);
    	}
    }
    
    private void invokeOfficeAgentSearch (final Map<String, Object> params) {
    	final SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving Search Settings...", false) {
			Response r = null;
			@Override
			protected void doneLoading() {
				// A null response shows a server-problem alert. A response with an error still
				// opens the office and agent search, but without the cached screen data.
				if(r!=null) {
					com.lorranix.android.xml.Error err = r.getError();
					if(err == null) {
						// On success the response is cached in DataDictionary, and the caller's
						// params map gains the "chacheParam" key that points at it.
						DataDictionary.getInstance().putData("officeagentScreenXML", r);
						
						params.put("chacheParam", "officeagentScreenXML");
						ProjectUtil.sendIntentWithFilters(HomeActivity.this, "OfficeAgentSearch", params, false);
					} else {
						ProjectUtil.sendIntentWithFilters(HomeActivity.this, "OfficeAgentSearch", params, false);
					}
				} else {
					ProjectUtil.doAlertDialog("Sorry, we are having some temporary server issue, Please try again later.", HomeActivity.this, false);
				}
				
			}
			
			@Override
			protected void doSearch() {
				// The search screen settings are requested for this install's GUID and signature
				// app ID.
				final String guid =  ProjectUtil.getGuid(HomeActivity.this);
	            final int sigId = ProjectUtil.getSignatureAppId(HomeActivity.this);
	            r = _server.reterivingOfficeAgentSearchScreen(guid, sigId);
			}
		};
		sr.go();
    }
    
    protected void addHeaderBar() {
    	
		ViewGroup hdr = (ViewGroup)findViewById(R.id.HeaderBar);
		// Does nothing when the layout has no HeaderBar view.
		if (hdr != null) {
			// Hooks up the developer tap counter.
			hdr.setOnTouchListener(devh);
			String tag = (String)hdr.getTag();
			Log.i(TAG,"Tag"+tag);
			
			_brandConfig = SearchProvider.getHomeBrand();
			if (_brandConfig != null) {
				hdr.setBackgroundColor(_brandConfig.getHeaderColor());
				
				// Prefers the brand's header image and falls back to the bundled login_header
				// drawable when the brand has none.
				Bitmap bmdtemp = _brandConfig.getHeaderImage();
				BitmapDrawable drawable1 = null;
				
				if(bmdtemp != null){
					drawable1 = new BitmapDrawable(getResources(), bmdtemp);
				}
				
				if(drawable1 == null){ 
					drawable1 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				}
				if(drawable1 == null){
					drawable1 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				}
				if(drawable1 != null){
					ImageView iv = (ImageView)hdr.findViewById(R.id.ImageView01);
					// The image is shown at half its intrinsic size; for example, a 400 by 120
					// bitmap is laid out at 200 by 60.
					iv.getLayoutParams().height = drawable1.getIntrinsicHeight()/2;
					iv.getLayoutParams().width = drawable1.getIntrinsicWidth()/2;
					iv.setImageDrawable(drawable1);
				}
			}
		}
		
	} 
    
    @Override
    public void onStart() {
        super.onStart();
        // Starts the Flurry session that onStop ends, using the flurry_key string resource.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS);
        if (_server != null) {
        	// Branding may have changed while stopped, for example after a rebrand, so it is
        	// refreshed on every start.
        	_brandConfig = SearchProvider.getHomeBrand();
		}
    }
    
   
    /**
     * Newest-first search history. It is loaded by setUpSuggestions in onResume and must be loaded
     * before storeUserInput runs.
     */
    List<String> storedUserInputs;
    
    protected List<String> readUserInputHistory() {
    	final String data = ProjectUtil.readPrefStringParam(this, "userdata");
    	List<String> list;
		// A stored string of one character or less, or a missing one, gives an empty list.
		if(data != null && data.length() > 1) {
			Collection<String> col = ProjectUtil.getCollectionRepresentation(data);
			// A List is used as returned; any other collection is copied into a new ArrayList.
			list = col instanceof List ? (List<String>)col :new ArrayList<String>(col);
		}else {
			list = new ArrayList<String>();
		}
		return list;
	}
	
	protected void storeUserInput(String address) {
		// Removing before inserting keeps entries unique and moves a repeat to the front. Example:
		// storing B into [A, B, C] gives [B, A, C].
		storedUserInputs.remove(address);
		storedUserInputs.add(0, address);
		final int size = storedUserInputs.size();
		// Only the newest 25 entries are persisted. Example: 26 entries in memory write the first
		// 25, and the 26th is gone after the next reload.
		final int count = size <= MAX_USER_INPUT_COUNT?size : MAX_USER_INPUT_COUNT ;
		ProjectUtil.updatePrefStringParam(this, "userdata",ProjectUtil.getStringRepresentation( storedUserInputs.subList(0, count)));
	}
	
	protected void setUpSuggestions() {
		storedUserInputs = readUserInputHistory();
		final AutoCompleteTextView text  = (AutoCompleteTextView)findViewById(R.id.addressField);
		ArrayAdapter<String> suggestions =  new MyArrayAdapter<String>(this, R.layout.custom_single_item, R.id.autoCompleteItem, storedUserInputs);
		if(text != null) {
			text.setAdapter(suggestions);
			// The history is offered as soon as the field is touched rather than after typing.
			text.setThreshold(0);
			text.setOnTouchListener(new View.OnTouchListener() {
				
				// Opens the drop-down on any touch when history exists. Returning false lets the
				// field still take focus and place the cursor.
				public boolean onTouch(View v, MotionEvent event) {
					if(storedUserInputs.size() > 0){
						text.showDropDown();
					}
					return false;
				}
			});
		}
	}
    
    /**
     * Colors each suggestion row's separator line with the brand's highlighted color.
     */
    class MyArrayAdapter<T> extends ArrayAdapter<T> {

		public MyArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		public MyArrayAdapter(HomeActivity homeScreen, int custom_single_item, int autoCompleteItem, List<T> storedUserInputs) {
			super(homeScreen, custom_single_item, autoCompleteItem, storedUserInputs);
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        View v = super.getView(position, convertView, parent);
	        BrandingInfo brinfo = _brandConfig != null? _brandConfig.getBrinfoXmlObject(): null;
	        // Falls back to black when there is no branding. Color.parseColor throws
	        // IllegalArgumentException for a string it cannot parse.
	        final int color = Color.parseColor(brinfo != null? brinfo.getHighlightedColor(): "#000000");
	        View  seperator = v != null?v.findViewById(R.id.lineSeperator): null;
	        if(seperator != null){
	        	seperator.setBackgroundColor(color);
           }
	        return v;
        }
	}
	
    @Override
	public void onPause() {
		super.onPause();
		// Stops location updates and drops the callback, so onGPSUpdate does not fire while the
		// screen is hidden.
		gpsManager.stopListening();
		gpsManager.setGPSCallback(null);
	}
	
	@Override
    public void onStop() {
       super.onStop();
       // Ends the Flurry session begun in onStart.
       FlurryAgent.onEndSession(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		// Clears the static submenu so that no later home screen reuses it.
		curMenu = null;
		// The AQuery image cache is cleaned only when this activity is the root of its task.
		if(isTaskRoot()) {
			//always called to clear the image cache
			AQUtility.cleanCacheAsync(this);
		}
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Refreshes branding after the screen returns from being stopped.
		_brandConfig = SearchProvider.getHomeBrand();
		
	}
	
	/**
	 * Subclass hook that builds the actual home UI. It is called from onCreate only when the login
	 * response is present.
	 */
	protected abstract void continueBuildingUI();
}
