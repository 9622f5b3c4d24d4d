/*
 * Runs a screen where the user picks a state and city or types a zip code, optionally fills those
 * values from a GPS fix or a voice result, then runs a location search and opens a result screen.
 * onCreate builds the views and calls onMyStart. onMyStart applies any state or city choice
 * returned through intent extras, loads the advanced settings from the server through a
 * SearchRunnable, and then calls setupNeighborhoodSearchScreen to fill the widgets. The choices
 * and the cached settings live in public static fields, which are shared by every instance of this
 * activity and reset by cleanRetainedValues and cleanBeforeCallingIntent. Submit validates the
 * input, copies it into ProjectUtil.saLocation, calls doLocationAction and hands off to
 * showNextScreen.
 */
package com.lorranix.android.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineOption;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.IndexWrapper;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.WebView;

import java.util.List;

public class NeighborhoodSearch extends AppActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, GPSCallback {

	/**
	 * Refine settings cached from the server; null makes onMyStart reload them, so the GPS, voice,
	 * new-state and cleanBeforeCallingIntent paths set it to null to force a fresh load.
	 */
	public static RefineSettings advSettings;

	private ImageButton voiceReco;

	private static final int VOICE_RECO_REQUEST_CODE = 0;

	/**
	 * Set by loadGPS and read by doSearch, which clears it once a location is available and the
	 * address lookup has been attempted.
	 */
	private static boolean doGPS;

	public static boolean isLastCallGPS;

	/**
	 * Retained zip, address and selection keys or labels; for GPS and voice results the city and
	 * state names serve as both key and label.
	 */
	public static String inputZip;
	public static String inputAddr;
	public static String selCountryKey;
	public static String selStateKey;
	public static String selState;
	public static String selCityKey;
	public static String selCity;


	private static boolean doVoice;

	/**
	 * Location returned by the voice activity; only its latitude and longitude are used, for the
	 * reverse lookup in doSearch.
	 */
	private Address address;

	private BrandingInformation _brandConfig = null;

	/**
	 * Static so the static cleanBeforeCallingIntent can read the zip typed into the current
	 * screen.
	 */
	private static EditText _zipField;

	private ImageButton _gpsLocator;

	private TextView _state;

	private TextView _city;

	/**
	 * Last search type; onCreate keeps it when the launching intent carries no "searchType" extra.
	 */
	private static String searchType;

	protected SearchProvider _server;

	private Button _submit;

	private Spinner _searchType;

	/**
	 * Starts from GPSManager's current location at construction and is replaced by each
	 * onGPSUpdate call.
	 */
	private Location curentLocation = GPSManager.getCurrentLocation();

	private GPSManager gpsManager = null;



	/*
	 * set resources for title bar.
	 */
	protected void addHeaderBar() {

		// Returns quietly when the layout has no header bar or no home brand is configured.
		ViewGroup hdr = (ViewGroup)findViewById(R.id.HeaderBar);		
		if (null == hdr ) return;

		_brandConfig = SearchProvider.getHomeBrand();

		if(_brandConfig == null)return;

		hdr.setBackgroundColor(_brandConfig.getHeaderColor());

		Bitmap bmdtemp = _brandConfig.getHeaderImage();

		Drawable headerDrawable = null;
		headerDrawable = bmdtemp != null 
		? new BitmapDrawable(getResources(),bmdtemp) 
		: null;

		if(headerDrawable == null) //header image not found
		{
			// Falls back to the bundled login_header image when the brand supplies no header
			// bitmap.
			headerDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
		}

		if(headerDrawable != null) {
			ImageView iv = (ImageView) hdr.findViewById(R.id.ImageView01);
			// The image is shown at half its intrinsic size, e.g. a 480x120 drawable is laid out
			// as 240x60.
			iv.getLayoutParams().height = headerDrawable.getIntrinsicHeight() / 2;
        	iv.getLayoutParams().width = headerDrawable.getIntrinsicWidth() / 2;
			iv.setImageDrawable(headerDrawable);
		}

	}

	@Override
	public void onLowMemory(){  
		super.onLowMemory(); 

		CrashReporter.Log("LOW MEMORY CALLED"); 
	}


	@Override
	//Start the FlurryAgent session.
	public void onStart() { 
		super.onStart();  
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

		// keep the session alive for 30min
		FlurryAgent.setContinueSessionMillis(1800000);  

		if(_server != null) _brandConfig = SearchProvider.getHomeBrand();

	}


	@Override
	//End the FlurryAgent session.
	public void onStop() {  
		super.onStop();  
		FlurryAgent.onEndSession(this);
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Listening starts here and stops in onPause, so GPS updates reach onGPSUpdate only while
		// the screen is in the foreground; gpsManager must already exist from onCreate.
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		gpsManager = null;
		finish();
	}


	@Override
	public void onRestart() {  
		super.onRestart();  	

		_brandConfig = SearchProvider.getHomeBrand();
	} 
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		gpsManager.stopListening();
		gpsManager.setGPSCallback(null);
	}


	/*
	 * (non-Javadoc)
	 * @see com.lorranix.android.AppActivity#onCreate(android.os.Bundle)
	 */
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		gpsManager = new GPSManager();

		_server = SearchProvider.getInstance();

		setContentView(R.layout.neighborhood_search);

		addHeaderBar(); //add title bar


		// The intent extra wins; without it the previous static value is reused and stored back.
		String searchType = getIntent().getStringExtra("searchType");
		if (null == searchType) searchType = 
			NeighborhoodSearch.searchType; 
		NeighborhoodSearch.searchType = searchType;

		_zipField = (EditText) findViewById(R.id.ZipEntry);

		_gpsLocator = (ImageButton) findViewById(R.id.GPSLocator);

		voiceReco = (ImageButton) findViewById(R.id.voiceReco);

		_city = (TextView) findViewById(R.id.citySpinner);

		_submit = (Button)findViewById(R.id.submit);

		_submit.setOnClickListener(this);

		onMyStart();

		// The voice button is shown only when at least one installed activity handles
		// ACTION_RECOGNIZE_SPEECH.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0
		);
		if (activities.size() != 0) {
			voiceReco.setVisibility(View.VISIBLE);
		} else {
			voiceReco.setVisibility(View.GONE);
		}
	}


	/**
	 * Reads the ID, KEY and VAL extras of the intent that started this activity; choosing a
	 * different state clears the city, zip, address, cached settings and server search params,
	 * then seeds the state param, while choosing a different city clears only the zip. Repeating
	 * the current key changes nothing.
	 */
	public void handleIndexListSelections(){

		String id = "", key = "", val = "";
		Bundle b =getIntent().getExtras();
		if(b != null){
			id = b.getString("ID");
			key = b.getString("KEY");
			val = b.getString("VAL");
		}

		if ("STATE".equals(id)){
			//if state is selected again for a different value reset all the other params
			if (!selStateKey.equalsIgnoreCase(key)){
				selStateKey = key;
				selState = val;
				selCityKey = "";
				selCity = "";
				inputZip = "";
				inputAddr = "";
				advSettings = null;
				_server.clearAdvancedSearchParams();
				_server.setAdvancedSearchParams("state", selStateKey);
			}
		} else if ("CITY".equals(id)){
			if (!selCityKey.equalsIgnoreCase(key)){
				selCityKey = key;
				selCity = val;
				inputZip = "";
			}
		}
	}

	/**
	 * The chosen address comes back through onActivityResult under VOICE_RECO_REQUEST_CODE.
	 */
	public void listenVoice(View v) {

		Intent intent = new Intent();
		intent.setClassName(this,"com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(intent, VOICE_RECO_REQUEST_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results are ignored; on success the cache is dropped so onMyStart
		// reloads settings around the voice location.
		if (requestCode == VOICE_RECO_REQUEST_CODE && resultCode == RESULT_OK) {

			address = (Address) data.getSerializableExtra("RETPARAM");
			this.doVoice = true;
			this.advSettings = null;
			this.onMyStart();
		}
	}

	/**
	 * Calls AppActivity's onStart directly, which skips this class's override and so does not open
	 * another Flurry session.
	 */
	public void onMyStart(){

		super.onStart();

		addHeaderBar();
		handleIndexListSelections();

		//Load advanced search settings from server
		SearchRunnable advOpts = new SearchRunnable(this, 1, "Loading Cities...") {
			@Override
			protected void doSearch() {

				// The GPS path takes precedence over the voice path when both flags are set.
				if(doGPS)
				{
					isLastCallGPS = true;
					// The location pushed by onGPSUpdate is used first; the last known fix is the
					// fallback. With neither, advSettings is loaded and the method returns without
					// changing the location.
					curentLocation = curentLocation == null ? gpsManager.getBestLastKnownLocation(getApplicationContext()) : curentLocation;
					if(curentLocation == null){
						advSettings = _server.getAdvancedSettings();
						return;
					}

					// Reverse-geocodes the fix; a null address leaves the retained fields
					// unchanged but still clears doGPS.
					Address adr =  _server.getAddressByLocInfo(curentLocation.getLatitude(), curentLocation.getLongitude());

					if(adr != null){
						inputAddr = adr.getStreet();
						inputZip = adr.getZip();
						selCity = selCityKey = adr.getCity();
						selStateKey = selState = adr.getState();

						// Only the state param is set here, whereas the voice path also sets the
						// city param.
						_server.setAdvancedSearchParams("state", adr.getState());

					}
					doGPS = false;
				}

				else if (doVoice){
					Address adr =  _server.getAddressByLocInfo(address.getLat(), address.getLon());
					if (adr != null){
						inputAddr = adr.getStreet();
						inputZip = adr.getZip();
						selCity = selCityKey = adr.getCity();
						selStateKey = selState = adr.getState();

						_server.setAdvancedSearchParams("state", adr.getState());
						_server.setAdvancedSearchParams("city", adr.getCity());
					}
					doVoice = false;
				}

				// Reached after either lookup path and when neither flag is set, so every
				// completed load refreshes the settings.
				advSettings = _server.getAdvancedSettings();
			}

			@Override
			protected void doneLoading() {
				setupNeighborhoodSearchScreen();

			}};

			// With cached settings the server call is skipped and doneLoading runs directly to
			// redraw the screen.
			if (advSettings == null) {
				advOpts.setCancelable(false);
				advOpts.go(); 
			} else{
				advOpts.doneLoading();
			}
	}


	/**
	 * When the last server error is non-empty only an alert is shown and none of the widgets are
	 * filled or wired.
	 */
	private void setupNeighborhoodSearchScreen() {

		//check for any errors from search
		String err = DataProvider.getLastError();
		if((err != null) && !err.equals("")){
			ProjectUtil.doAlertDialog(err, this, true);
		}else { 

			//handle State Option
			_state = (TextView) findViewById(R.id.stateSpinner);
			if (_state != null){

				// A selected key in the STATE option overrides the retained state label with that
				// option's value.
				RefineOption optn = advSettings.getRefineOption("STATE");
				if(optn != null){
					String k = optn.getSelectedItemKey();
					if(k != null && k.length() > 0){
						selState = optn.getValue(k);
					}
				}
				// "Select" is the placeholder label that validateInputParams treats as no choice.
				if (selState == null || "".equals(selState)){
					selState = "Select";
					selStateKey = "";
				}
				_state.setText(selState);
				_state.setOnClickListener(this);
			}

			//handle City option
			_city = (TextView) findViewById(R.id.citySpinner);
			if (_city != null ){
				if (selCity == null || "".equals(selCity) ){
					selCity = "Select";
					selCityKey = "";
				}
				_city.setText(selCity);
				_city.setOnClickListener(this);
			}


			final Drawable closeDrawable = this.getResources().getDrawable(R.drawable.close);
			// setCompoundDrawables does not size its drawables, so bounds must be set first or the
			// icon is not drawn.
			closeDrawable.setBounds(0, 0, closeDrawable.getIntrinsicWidth(), closeDrawable.getIntrinsicHeight());

			if(_zipField != null) {
                _zipField.setText(inputZip);
            }
			_zipField.setRawInputType(Configuration.KEYBOARD_12KEY);
			_zipField.setCompoundDrawables(null, null, closeDrawable, null);

			ImageView crossImageView = new ImageView(this);
			crossImageView.setImageDrawable(closeDrawable);
			crossImageView.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View view) {
	            	_zipField.setText("");
	            }
	        });

			//for a click handler on the main area as well
			_zipField.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	_zipField.setText("");
	            }
	        });;

			if(_gpsLocator != null) {
                _gpsLocator.setOnClickListener(this);
            }

			if(voiceReco != null) {
                voiceReco.setOnClickListener(this);
            }

			//handle searchTypeSpinner
			_searchType = (Spinner) findViewById(R.id.searchTypeSpinner);
			// The adapter's selected index preselects the search type the server marked as
			// selected.
			if (_searchType != null && advSettings != null) {
				RefineOption option = advSettings.getRefineOption("DATA_TYPE");
				if (null != option) {
					CustomAdapter adapter = new CustomAdapter(this, option);
					_searchType.setPrompt("Select Search Type");
					_searchType.setAdapter(adapter);
					_searchType.setSelection(adapter.getSelectedItemIndex());
					_searchType.setOnItemSelectedListener(this);
				}
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back; with goBack the OK button also finishes this
	 * activity.
	 */
	protected void doAlertDialog(String msg, final boolean goBack){
		final NeighborhoodSearch search = this;
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(goBack){                 
					search.finish();
				}
			}
		};

		AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle(getString(R.string.error_title));
		winAlert.setMessage(msg);
		winAlert.setNeutralButton("OK",okListener);                              
		winAlert.create().show();
	}


	/**
	 * Dispatches by view id; the state and city views open IndexedList with the option map, its
	 * type as ID and this activity's class name, and the chosen entry later arrives as extras read
	 * by handleIndexListSelections.
	 */
	@Override
	public void onClick(View v){

		int viewId = v.getId();
		Intent intent;

		if(viewId == R.id.stateSpinner){

			RefineOption stateOpt = advSettings.getRefineOption("STATE");

			if (stateOpt != null && stateOpt.getSize() > 0){

				intent = new Intent();
				IndexWrapper iw = new IndexWrapper(stateOpt.getMap());

				intent.setClassName(this, "com.lorranix.android.search.IndexedList");


				Bundle b = new Bundle();

				b.putSerializable("IW", iw);

				b.putString("ID", stateOpt.type);

				b.putString("CLASS", "com.lorranix.android.search.NeighborhoodSearch");

				intent.putExtras(b);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				doAlertDialog("No state list is available. Please try again", false);
			}
		} else if (viewId == R.id.citySpinner) {

			RefineOption cityOpt = advSettings.getRefineOption("CITY");

			if (cityOpt != null && cityOpt.getSize() > 0){ 

				intent = new Intent();
				IndexWrapper iw = new IndexWrapper(cityOpt.getMap());

				intent.setClassName(this, "com.lorranix.android.search.IndexedList");


				Bundle b = new Bundle();

				b.putSerializable("IW", iw);

				b.putString("ID", cityOpt.type);

				b.putString("CLASS", "com.lorranix.android.search.NeighborhoodSearch");

				intent.putExtras(b);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				// Without a city list no picker opens.
				doAlertDialog("Please select a State before selecting a city", false);
				return;
			}
		} else if(viewId == R.id.GPSLocator){
			loadGPS();
		} else if(viewId == R.id.voiceReco){
			listenVoice(v);
		} else if(viewId == R.id.submit){
			handleSearchActions();
		}
	}

	/**
	 * Drops the cache and reruns onMyStart so doSearch takes the GPS path.
	 */
	private void loadGPS(){

		this.doGPS = true;
		this.advSettings = null;
		this.onMyStart();
	}

	/**
	 * Uses the labels shown in the views; once validated, the state sent is replaced by the STATE
	 * option's selected key when there is one.
	 */
	public void handleSearchActions(){

		String zip = ProjectUtil.textFromEntry(_zipField);

		// Appending "" turns the view's CharSequence into a String and yields "null" rather than
		// null for missing text.
		String city = _city.getText() + "";

		String state = _state.getText()+ "";

		if(!validateInputParams(zip, city, state)) return;

		//clean SA Location object
		ProjectUtil.clearSALocationParams();

		//set parameters in SA Location
		ProjectUtil.saLocation.setZip(zip);
		ProjectUtil.saLocation.setCity(city);
		ProjectUtil.saLocation.setState(state);



		RefineOption optn = advSettings.getRefineOption("STATE");
		if(optn != null){
			String k = optn.getSelectedItemKey();
			if(k != null && k.length() > 0){
				ProjectUtil.saLocation.setState(k);
			}
		}

		// url only marks success; error keeps its default until doSearch overwrites it.
		SearchRunnable sr = new SearchRunnable(this, 1, "Loading") {
			String url = null;
			String error = "Invalid address";


			@Override
			protected void doneLoading() {
				ProjectUtil.setAreaViewDataType(searchType);
                if (url != null)
					showNextScreen(searchType);
				else
					Toast.makeText(NeighborhoodSearch.this, error, Toast.LENGTH_LONG).show();
			}

			@Override
			protected void doSearch() {
				Response r = _server.doLocationAction(searchType);
				WebView wv = r != null ? r.getWebView() : null;
				url = wv != null ? wv.getURL() : null;
				com.lorranix.android.xml.Error err = r != null ? r.getError() : null;
				// Without a server error object the message falls back to the fixed wiki text,
				// even when a URL was found.
				error = err != null ? err.getErrorMessage() : "Couldn't get the wiki page";
			}
		};
		sr.go();
	}


	/**
	 * Show next screen after location action
	 */
	protected void showNextScreen(String searchType) {

		// PANORAMIO and every type other than STATS open the web view on a server page; for a wiki
		// search the URL is the base URL plus "Wiki.jsp;jsessionid=<id>?", the location params and
		// e.g. "&width=480&height=800", encoded before use.
		StringBuilder finURL = new StringBuilder(DataProvider.getBaseURL());

		ProjectUtil.setAreaViewDataType(searchType);

		Intent nextscreen = new Intent();

		if ("PANORAMIO".equalsIgnoreCase(searchType)) {

			finURL.append("Panoramio.jsp;jsessionid=").append(DataProvider._jsessionid).append("?").
			append(ProjectUtil.saLocation.toURLString()).append("&width=").append(
					ProjectUtil.DEVICE_WIDTH).append("&height=").append(ProjectUtil.DEVICE_HEIGHT);

			nextscreen.setClassName(this, ProjectUtil.getWebViewActivityClass());
			nextscreen.putExtra("url", ProjectUtil.encode(finURL+""));
			nextscreen.putExtra("popup", "true");
			nextscreen.putExtra("area", true);
			nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		}else if ("STATS".equalsIgnoreCase(searchType)) {

			// STATS opens the group menu without building a URL.
			nextscreen.setClassName(this, "com.lorranix.android.results.GroupMenu");
			nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		}else{

			finURL.append("Wiki.jsp;jsessionid=").append(DataProvider._jsessionid).append("?").
			append(ProjectUtil.saLocation.toURLString()).append("&width=").append(
					ProjectUtil.DEVICE_WIDTH).append("&height=").append(ProjectUtil.DEVICE_HEIGHT);

			nextscreen.setClassName(this, ProjectUtil.getWebViewActivityClass());
			nextscreen.putExtra("url", ProjectUtil.encode(finURL+""));
			nextscreen.putExtra("popup", "true");
			nextscreen.putExtra("area", true);
			nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		startActivity(nextscreen);
	}

	/**
	 * A non-blank zip must be exactly five digits, so "02139" passes while "2139" and "02139-1234"
	 * fail; with a zip the state and city are not checked. Without one, both state and city must
	 * be non-blank and not the "Select" placeholder, state being checked first.
	 */
	private boolean validateInputParams(String zip, String city, String state) {

		boolean valid = false;

		if (zip != null && zip.trim().length() > 0){

			if (!zip.matches("\\d{5}")){

				doAlertDialog("Please enter valid zip.", false);
				return valid;
			}
		} else if(state == null || state.trim().length() == 0 || "Select".equals(state)){


			doAlertDialog("Please select State and City or enter zip." , false);
			return valid;

		} else if(city == null || city.trim().length() == 0 || "Select".equals(city)){

			doAlertDialog("Please select City or enter zip.", false);
			return valid;

		}

		//finally if control comes here we are valid
		valid = true;

		return valid;
	}


	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Resets only the retained inputs; advSettings is left as is.
	 */
	public static void cleanRetainedValues(){
		inputZip = "";
		inputAddr = "";
		selCountryKey = "";
		selCity = "";
		selCityKey = "";
		selState = "";
		selStateKey = "";
	}

	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

	}


	/**
	 * Saves the zip currently typed and drops the cached settings so the next onMyStart reloads
	 * them.
	 */
	public static void cleanBeforeCallingIntent(){
		if(_zipField != null){
		inputZip = ProjectUtil.textFromEntry(_zipField);
		}
		advSettings = null;
	}

	/**
	 * Stores the newest fix; doSearch uses it before the last known location.
	 */
	public void onGPSUpdate(Location location) {
		curentLocation=location;
	}

}
