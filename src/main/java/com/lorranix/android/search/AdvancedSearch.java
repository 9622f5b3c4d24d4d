/*
 * An Android screen that collects advanced property-search criteria and hands them to the shared
 * SearchProvider. onCreate looks up views and calls onMyStart, which loads refine settings through
 * a SearchRunnable (or reuses retained ones) and then builds the form in
 * setupAdvancedSearchScreen. On submit, getSearchType classifies the input, and
 * handleSearchActions rewrites the provider's parameters and opens results. Selections live in
 * static fields so they survive restarts. GPS, voice input and a search-type change each null
 * advSettings and relaunch this screen, which makes the next onMyStart fetch fresh settings.
 */
package com.lorranix.android.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.RefineOption;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the click listener for the picker labels and buttons, the item listener for every
 * spinner it creates, and the GPS callback registered while resumed.
 */
public class AdvancedSearch extends AppActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, GPSCallback {

	/**
	 * A null value tells onMyStart to fetch settings through the runnable; a non-null value is
	 * reused as is. loadGPS, onActivityResult, onItemSelected and cleanBeforeCallingIntent reset
	 * it to force a reload.
	 */
	public static RefineSettings advSettings = null;
	/**
	 * Set to true only in the GPS branch of the settings load; nothing in this class sets it back.
	 */
	public static boolean isLastCallGPS = false;
	/**
	 * The inputs and sel* fields are static, so a relaunched instance can restore what the
	 * previous one held. cleanRetainedValues resets them to empty strings and zero.
	 */
	public static String inputGps;
	public static String inputZip;
	public static String inputAddr;
	public static String selCountry;
	public static String selCountryKey;
	public static String selCity;
	public static String selCityKey;
	public static String selState;
	public static String selStateKey;
	public static int selType = 0;
	public static int selTabIndex = 0;
	private ImageButton voiceReco;
	/**
	 * Feature flags parsed from string resources in setupAdvancedSearchScreen; they decide which
	 * filter toggles are shown.
	 */
	private boolean openHouse;
	private boolean newListing;
	private boolean priceChange;
	/**
	 * Last checked state of each filter toggle, kept static so a relaunched screen re-checks the
	 * same toggles.
	 */
	private static boolean openHouseToggle = false;
	private static boolean priceReductionToggle = false;
	private static boolean newinMarketToggle = false;
	/**
	 * Holds one of USA, INTERNATIONAL or USA_INTERNATIONAL; it picks both the visible sections and
	 * the branch taken in handleSearchActions.
	 */
	public int layoutType;
	// Search types
	public final static int USA = 0;
	public final static int INTERNATIONAL = 1;
	public final static int USA_INTERNATIONAL = 2;
	/**
	 * Static so that the static cleanBeforeCallingIntent can read the current zip and address
	 * text.
	 */
	private static EditText _zipField;
	private static EditText _addrField;
	/**
	 * Voice-recognition result, held statically until the relaunched instance copies it into the
	 * inputs.
	 */
	private static Address address;
	private static EditText _listing;
	private ImageButton _gpsLocator;
	private Spinner _searchType;
	/**
	 * One-shot flags read by the next settings load, which clears each flag once it has used it.
	 */
	private static boolean doGPS;
	private static boolean doVoice;
	/**
	 * Request code that onActivityResult matches to recognise the voice activity's reply.
	 */
	private static final int VOICE_RECO_REQUEST_CODE = 0;

	private TextView _state, _city, _country;

	protected SearchProvider _server;

	private BrandingInformation _brandConfig = null;
	private Button _submit;
	private Button _submit1;
	private Button _submit2;

	/**
	 * Layout sections whose visibility setLayoutVisibility switches per layout type; rl6 and slr3
	 * both point at the same button segment.
	 */
	RelativeLayout rl1 = null, rl2 = null, rl6 = null, rl4 = null, hrl = null,
			slr2 = null, slr3 = null, rfl = null;
	LinearLayout rl3 = null;
	TableLayout rl5 = null, flr = null;

	/**
	 * Maps refine variable names to selected keys. Spinner selections and filter toggles add
	 * entries, and handleSearchActions copies them into the provider.
	 */
	protected Map<String, String> selectedValues = null;

	/**
	 * Starts from GPSManager's stored location, which may be null; onGPSUpdate and loadGPS replace
	 * it later.
	 */
	private Location curentLocation = GPSManager.getCurrentLocation();
	private GPSManager gpsManager = null;
	/**
	 * Preference value passed unchanged to every callSearchResults call as the results view.
	 */
	private int defaultView = -1;

	/**
	 * Inflates the header bar into the HeaderBar container, but only when that container and a
	 * home brand exist. The brand's header image is used if present, otherwise the bundled
	 * login_header drawable.
	 */
	protected void addHeaderBar(boolean showCallButton) {
		BitmapDrawable bmd = null;
		RelativeLayout hdr = (RelativeLayout) findViewById(R.id.HeaderBar);
		if (hdr != null) {
			RelativeLayout _headerBar = (RelativeLayout) View.inflate(this,
					R.layout.header_bar, null);
			_headerBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));

			_brandConfig = SearchProvider.getHomeBrand();

			if (_brandConfig != null && _headerBar != null) {
				_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());
				Bitmap bmdtemp = _brandConfig.getHeaderImage();
				if (bmdtemp != null) {
					bmd = new BitmapDrawable(getResources(), bmdtemp);
				}
				if (bmd == null) {
					bmd = new BitmapDrawable(getResources(),
							BitmapFactory.decodeResource(this.getResources(),
									R.drawable.login_header));
				}
				if (bmd != null) {
					ImageView iv = (ImageView) _headerBar
							.findViewById(R.id.ImageView01);
					// The logo is shown at half its intrinsic size; a 400x120 image, for example,
					// is displayed at 200x60.
					iv.getLayoutParams().height = bmd.getIntrinsicHeight() / 2;
					iv.getLayoutParams().width = bmd.getIntrinsicWidth() / 2;
					iv.setImageDrawable(bmd);
				}
				// The header row's height is the drawable's minimum height plus 10, so a 120-pixel
				// image gives a 130-pixel row.
				RelativeLayout.LayoutParams headerLayoutParms = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, bmd.getMinimumHeight() + 10);
				hdr.addView(_headerBar, headerLayoutParms);
			}
		}
	}
	public void onLowMemory(){
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}

	public void onStart() {
		super.onStart();
		// Start user session with Flurry
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// configure session timeout
		FlurryAgent.setContinueSessionMillis(1800000);
		// Re-reads the brand on each start so that a changed home brand is picked up.
		if (_server != null){
			_brandConfig = SearchProvider.getHomeBrand();
		}
	}

	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
    /**
     * Stops location updates and detaches this activity while paused, so that onGPSUpdate only
     * runs between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        
        gpsManager.stopListening();
        gpsManager.setGPSCallback(null);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Listening uses the application context rather than the activity.
    	gpsManager.startListening(getApplicationContext());
    	gpsManager.setGPSCallback(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops the manager reference; onPause has already stopped its listening before
    	// destruction.
    	gpsManager = null;
        finish();
    }
    
    public void onRestart() {
    	super.onRestart();
		_brandConfig = SearchProvider.getHomeBrand();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        _server = SearchProvider.getInstance();
        
    	// The preference is read once per creation and reused by all result launches.
    	defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
        
		setContentView(R.layout.advanced_search);
		

		addHeaderBar(false);
		gpsManager = new GPSManager();
		selectedValues = new HashMap<String, String>();

		_country = (TextView) findViewById(R.id.CountrySpinner);
		_listing = (EditText) findViewById(R.id.listingNumberField);
		_zipField = (EditText) findViewById(R.id.ZipEntry);
		_addrField = (EditText) findViewById(R.id.AddrField);
		_gpsLocator = (ImageButton) findViewById(R.id.GPSLocator);
		voiceReco = (ImageButton) findViewById(R.id.voiceReco);
		_city = (TextView) findViewById(R.id.citySpinner);
		_submit1 = (Button) findViewById(R.id.submit1);
		_submit2 = (Button) findViewById(R.id.submit2);
		_submit = (Button) findViewById(R.id.submit);
		_addrField.setHint("# and Street Name");

		rl1= (RelativeLayout) findViewById(R.id.statelayout);
		rl2 = (RelativeLayout) findViewById(R.id.ziplayout);
		rl3 = (LinearLayout) findViewById(R.id.usaddrlayout);
		rl5 = (TableLayout) findViewById(R.id.tab3layout);
		rl6 = (RelativeLayout) findViewById(R.id.buttonsegment);
		rl4 = (RelativeLayout) findViewById(R.id.countrysegment);
		hrl= (RelativeLayout) findViewById(R.id.HeaderBar);
		flr = (TableLayout) findViewById(R.id.filterssegment);
		slr2 = (RelativeLayout) findViewById(R.id.submit2layout);
		// Shares the same id as rl6, so both fields refer to one view.
		slr3 = (RelativeLayout) findViewById(R.id.buttonsegment);
		rfl = (RelativeLayout) findViewById(R.id.refinesegment);

		// The voice button is shown only when dictation is available on the device.
		if (ProjectUtil.isVoiceDectationAvailable(this)) {
			voiceReco.setVisibility(Button.VISIBLE);
		} else {
			voiceReco.setVisibility(Button.GONE);
		}
		//Setup Toggle button listener/View
        ToggleButton oh = (ToggleButton) findViewById(R.id.openHouseToggle);
        ToggleButton pr = (ToggleButton) findViewById(R.id.priceReductionToggle);
        ToggleButton nl = (ToggleButton) findViewById(R.id.newinMarketToggle);
		// Each listener copies the checked state into its static, so the state survives a relaunch
		// before submit.
		oh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				openHouseToggle = isChecked;
			}
		});
		pr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				priceReductionToggle = isChecked;
			}
		});
		nl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				newinMarketToggle = isChecked;
			}
		});

		onMyStart();

	}
	
	/**
	 * Starts the voice activity by class name for a result. onActivityResult handles the reply
	 * under VOICE_RECO_REQUEST_CODE.
	 */
	public void listenVoice(View v){
        final Intent sideIndex = new Intent();
        FlurryLogger.logFlurryEvent("01-Advanced Search", "Summary", "Voice input");
		sideIndex.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(sideIndex, VOICE_RECO_REQUEST_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a RESULT_OK reply for the voice request is handled; other replies leave the screen
	    // unchanged.
	    if (requestCode == VOICE_RECO_REQUEST_CODE) {

	        if (resultCode == RESULT_OK) {
	        	// The recognised Address is stored statically and doVoice is set before
	        	// relaunching, so the new instance's load copies it into the fields.
	        	address = (Address) data.getSerializableExtra("RETPARAM");
	        	doVoice = true;
	        	advSettings = null;
				// Relaunches this screen with two categories: the package name and the configured
				// template value, which defaults to "0" when unset.
				Intent restart = ProjectUtil.getIntentForFilterString(this, "AdvancedSearch", null);
				restart.addCategory(getPackageName());
				String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
				if (value == null){
					value = "0";
				}
				restart.addCategory(value);
				this.startActivity(restart);
				this.finish();
	        }
	    }
	}
	
	/**
	 * Builds the screen from settings. The loading message comes from the launching intent's
	 * "loadingString" extra, or a default text when the extra is absent.
	 */
	public void onMyStart() {
		super.onStart();
		addHeaderBar(false);
		String loadingString = getIntent()
		.getStringExtra("loadingString");
		if (loadingString == null) {
			loadingString = "Loading refine settings...";
		}
		SearchRunnable advOpts = new SearchRunnable(this,
				1, loadingString) {
			protected void doSearch() {

				// GPS has priority over voice when both flags are set. The location is
				// reverse-geocoded, and street, zip, city and state are copied into the retained
				// fields and provider params.
				if (doGPS) {
					isLastCallGPS = true;
					if (curentLocation == null) {
						curentLocation = GPSManager.getCurrentLocation();
					}
					Address adr = _server.getAddressByLocInfo(
							curentLocation.getLatitude(),
							curentLocation.getLongitude());
					if (adr != null) {
						inputAddr = adr.getStreet();
						inputZip = adr.getZip();
						selCity = selCityKey = adr.getCity();
						selStateKey = selState = adr.getState();
						_server.setAdvancedSearchParams("state",adr.getState());
						_server.setAdvancedSearchParams("city",adr.getCity());
					}
					// Cleared here so that the next load does not repeat the lookup.
					doGPS = false;
				} else if (doVoice) {
					if(address != null){	
						inputAddr = address.getStreet();
						inputZip = address.getZip();
						selCity = selCityKey = address.getCity();
						selStateKey = selState = address.getState();
						_server.setAdvancedSearchParams("state",address.getState());
						_server.setAdvancedSearchParams("city",address.getCity());
						
						
					}
					doVoice = false;
				}
				// Runs after any state and city params are set, so the settings request is made
				// with them already on the provider.
				advSettings = _server
						.getAdvancedSettings();
			}

			protected void doneLoading() {

				// Setup the advanced search screen
				setupAdvancedSearchScreen();
			}
		};
		// Calling doneLoading directly builds the screen from the retained settings without
		// running doSearch.
		if (advSettings == null) {
			advOpts.go();
		} else {
			advOpts.doneLoading();
		}
	}

	/**
	 * Derives the layout type from the COUNTRY option and copies the selected state and city from
	 * the settings. It then fills the fields for that type and wires the listeners and filter
	 * toggles. If advSettings is null, type stays USA.
	 */
	protected void setupAdvancedSearchScreen(){
        int type=0;
		if (advSettings != null) {
			RefineOption optn = advSettings.getRefineOption("COUNTRY");
			if (optn != null){
				selCountryKey = optn.getSelectedItemKey();
				selCountry = optn.getValue(selCountryKey);
			} else {
				selCountryKey = "US";
				selCountry = "United States";
			}
			// With more than one country the layout type depends on the selected key. Options {US,
			// CA} with US selected give USA_INTERNATIONAL, and with CA selected give
			// INTERNATIONAL. A missing or single-entry option gives USA.
			if (optn != null && optn.getSize() > 1){
				if ("US".equalsIgnoreCase(selCountryKey)){
					type = USA_INTERNATIONAL;
				} else {
					type = INTERNATIONAL;
				}
			} else {
				type = USA;
			}
			optn = advSettings.getRefineOption("STATE");
			if (optn != null){
				selStateKey = optn.getSelectedItemKey();
				selState = optn.getValue(selStateKey);
				_server.setAdvancedSearchParams("state",selStateKey);
			} 
			optn = advSettings.getRefineOption("CITY");
			if (optn != null){
				// For INTERNATIONAL the retained city is kept, and selCityKey is still pushed to
				// the provider as it stands.
				if (type != INTERNATIONAL){
					selCityKey = optn.getSelectedItemKey();
					selCity = optn.getValue(selCityKey);
				}
				_server.setAdvancedSearchParams("city",selCityKey);
			} 
		} 
		if (_country != null){
			_country.setText(selCountry);
			_country.setOnClickListener(this);
		} 
		layoutType = type;
		switch(type){
		case USA:
		case USA_INTERNATIONAL:
			if (_zipField != null) {
				_zipField.setText(inputZip);
			}
			// Uses phone-style raw input so the zip field brings up a numeric keypad.
			_zipField.setRawInputType(InputType.TYPE_CLASS_PHONE);
			if (_addrField != null && inputAddr != null) {
				_addrField.setText(inputAddr);
			}
			if (_gpsLocator != null) {
				_gpsLocator.setOnClickListener(this);
			}
			if (voiceReco != null) {
				voiceReco.setOnClickListener(this);
			}

			setAddrTabContnent(selTabIndex);
			break;

		case INTERNATIONAL:

			if (_city != null) {
				// An empty, null or "Select" city becomes "Any" in both the label and the key.
				if (selCity == null || "".equals(selCity) || "Select".equals(selCity)){
					selCity = "Any";
					selCityKey = "Any";
				}
				_city.setText(selCity);
				_city.setOnClickListener(this);
			}
			break;
		default:
			break;
		}
		setLayoutVisibility(layoutType);
		setupOtherSegments();

		if (_submit1 != null)
			_submit1.setOnClickListener(this);
		if (_submit2 != null)
			_submit2.setOnClickListener(this);
		if (_submit != null)
			_submit.setOnClickListener(this);
		
		Resources res = getResources();
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other resource
		// text disables that filter.
		openHouse = Boolean.parseBoolean(res.getString(R.string.open_house));
		newListing = Boolean.parseBoolean(res.getString(R.string.new_listing));
		priceChange = Boolean.parseBoolean(res.getString(R.string.price_reductions));

        ToggleButton oh = (ToggleButton) findViewById(R.id.openHouseToggle);
        ToggleButton pr = (ToggleButton) findViewById(R.id.priceReductionToggle);
        ToggleButton nl = (ToggleButton) findViewById(R.id.newinMarketToggle);
		// The filters container is shown when at least one flag is on; each enabled toggle is
		// restored from its static state.
		if (openHouse || newListing || priceChange) {
			findViewById(R.id.filters).setVisibility(View.VISIBLE);

			if (openHouse) {
				oh.setVisibility(View.VISIBLE);
				oh.setChecked(openHouseToggle);
			}
			else {
				oh.setVisibility(View.GONE);
			}

			if (priceChange) {
				pr.setChecked(priceReductionToggle);
				pr.setVisibility(View.VISIBLE);
			}
			else {  
				pr.setVisibility(View.GONE);
			}

			if (newListing) {
				nl.setChecked(newinMarketToggle);
				nl.setVisibility(View.VISIBLE);
			}
			else {
				nl.setVisibility(View.GONE);
			}

		} else {
			findViewById(R.id.filters).setVisibility(View.GONE);
		}
	}
	/**
	 * USA shows every section except the country segment, INTERNATIONAL shows only the country
	 * segment, and USA_INTERNATIONAL shows all of them. Any other value changes nothing.
	 */
	public void setLayoutVisibility(int type){
		switch(type){
		case USA:
			rl1.setVisibility(View.VISIBLE);
			rl2.setVisibility(View.VISIBLE);
			rl3.setVisibility(View.VISIBLE);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.VISIBLE);
			rl4.setVisibility(View.GONE);
			flr.setVisibility(View.VISIBLE);
			slr2.setVisibility(View.VISIBLE);
			slr3.setVisibility(View.VISIBLE);
			rfl.setVisibility(View.VISIBLE);
			break;
		case INTERNATIONAL:
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.GONE);
			rl5.setVisibility(View.GONE);
			rl6.setVisibility(View.GONE);
			rl4.setVisibility(View.VISIBLE);
			flr.setVisibility(View.GONE);
			slr2.setVisibility(View.GONE);
			slr3.setVisibility(View.GONE);
			rfl.setVisibility(View.GONE);
			break;
		case USA_INTERNATIONAL:
			rl1.setVisibility(View.VISIBLE);
			rl2.setVisibility(View.VISIBLE);
			rl3.setVisibility(View.VISIBLE);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.VISIBLE);
			rl4.setVisibility(View.VISIBLE);
			flr.setVisibility(View.VISIBLE);
			slr2.setVisibility(View.VISIBLE);
			slr3.setVisibility(View.VISIBLE);
			rfl.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Sets the state and city labels from the settings' selected keys. When nothing usable is
	 * selected, the label becomes "Select" and the key empty, and getSearchType then treats the
	 * key as absent.
	 */
	public void setAddrTabContnent(int index){	

		_state = (TextView) findViewById(R.id.stateSpinner);
		if (_state != null){
			RefineOption optn = advSettings.getRefineOption("STATE");
			if (optn != null){
				String k = optn.getSelectedItemKey(); 
				// Only the label is refreshed here; selStateKey keeps the value set earlier by
				// setupAdvancedSearchScreen or a prior lookup.
				if (k != null && k.length() > 0 ){
					selState = optn.getValue(k);
				}
			}
			if (selState == null || "".equals(selState)){
				selState = "Select";
				selStateKey = "";
			}
			_state.setText(selState);
			_state.setOnClickListener(this);
		}
		_city = (TextView) findViewById(R.id.citySpinner);
		if (_city != null){
			RefineOption optn = advSettings.getRefineOption("CITY");
			if (optn != null){
				String k = optn.getSelectedItemKey(); 
				if (k != null && k.length() > 0 ){
					selCity = optn.getValue(k);
				}
			}
			if (selCity == null || "".equals(selCity)){
				selCity = "Select";
				selCityKey = "";
			}
			_city.setText(selCity);
			_city.setOnClickListener(this);
		} 
	}

	/**
	 * Fills the search-type spinner from the DATA_TYPE option, then appends one label-and-spinner
	 * row per remaining refine option. Every spinner reports to onItemSelected, which records its
	 * choice in selectedValues.
	 */
	public void setupOtherSegments(){
		_searchType = (Spinner)findViewById(R.id.searchTypeSpinner);
		if (_searchType != null && advSettings != null){
			findViewById(R.id.refinesegment).setVisibility(View.VISIBLE);
			RefineOption option = advSettings.getRefineOption("DATA_TYPE");
			// INTERNATIONAL layouts, and settings without DATA_TYPE, hide the refine segment and
			// reset selType to 0.
			if (option != null && layoutType != INTERNATIONAL) {
				CustomAdapter hl = new CustomAdapter(this, option);
				_searchType.setPrompt("Select Search Type");
				_searchType.setAdapter(hl);
				_searchType.setSelection(hl.getSelectedItemIndex());
				_searchType.setOnItemSelectedListener(this);

			} else {
				selType = 0;
				findViewById(R.id.refinesegment).setVisibility(View.GONE);
			}
		} 
		TableLayout rl = (TableLayout)findViewById(R.id.filterssegment);
		if (advSettings != null){
			for (RefineOption opt : advSettings.getRefineOptions()){
				// COUNTRY, DATA_TYPE, CITY and STATE are skipped because they have their own
				// controls above. The type comparison ignores case.
				if (opt != null 
						&& (!opt.type.equalsIgnoreCase("COUNTRY")) 
						&& (!opt.type.equalsIgnoreCase("DATA_TYPE"))
						&& (!opt.type.equalsIgnoreCase("CITY"))
						&& (!opt.type.equalsIgnoreCase("STATE"))){
					Spinner spinner = new Spinner(this);
					CustomAdapter hl = new CustomAdapter(this, opt);
					spinner.setPrompt("Select "+ opt.label);
					spinner.setAdapter(hl);
					// Starts at the option's own selectedItemPosition, so a relaunch shows the
					// same choice.
					spinner.setSelection(opt.selectedItemPosition);
					spinner.setOnItemSelectedListener(this);
					TableLayout.LayoutParams prms = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
					
					TableRow row = new TableRow(this);
					
					hl.notifyDataSetChanged();
					TextView text = new TextView(this);
					text.setText(opt.getLabel());
					text.setTextSize(18);
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					row.addView(text);
					// A weight of 1 lets the spinner take the width left over beside its label.
					TableRow.LayoutParams prmss = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
					row.addView(spinner, prmss);
					
					rl.addView(row, prms);

				}
			}
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled, with one OK button; goBack finishes the activity on
	 * OK. Every call in this class passes false.
	 */
	protected void doAlertDialog(String msg, final boolean goBack) {

		final AppActivity search = this;
		final android.content.DialogInterface.OnClickListener okListener = new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

				if (goBack) {
					search.finish();
				}
			}
		};

		AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
				.setCancelable(false);
		winAlert.setIcon(R.drawable.icon);

		winAlert.setTitle(getString(R.string.error_title));
		winAlert.setMessage(msg);
		winAlert.setNeutralButton("OK", okListener);

		winAlert.create().show();

	}

	/**
	 * Dispatches on view id. The picker labels open the SideIndex screen with the matching refine
	 * option, GPS and voice buttons start their flows, and all three submit buttons run the
	 * search.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.stateSpinner) {
			// Move the user to a state select screen 
			RefineOption stateOpt = advSettings.getRefineOption("STATE");
			// The picker opens only when there are at least two states. Otherwise the message
			// depends on whether a country option exists with no selected key.
			if (stateOpt != null && stateOpt.getSize() > 1 ){
				final Intent sideIndex = new Intent();
				sideIndex.setClassName(this,
				"com.lorranix.android.search.SideIndex");
				sideIndex.putExtra("REFINEOPT", stateOpt);
				sideIndex.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(sideIndex);


			} else {
				String sel = null;
				RefineOption countryOpt = advSettings.getRefineOption("COUNTRY");
				if (countryOpt != null){
					sel = countryOpt.getSelectedItemKey();
				}
				// For example, a country option of size 3 with an empty selected key shows the
				// "select a country" message. A missing country option shows the "no state list"
				// message.
				if (countryOpt != null && countryOpt.getSize() >= 1 && (sel == null || sel.length() < 1)){
					doAlertDialog("Select a country before selecting a state.",false);
				} else {
					doAlertDialog("No state list available at this time for your search type.",false);
				}
			}


		} else if (id == R.id.CountrySpinner) {
			// Move the user to a country select screen
			if (selCountry != null) {
				final Intent sideIndex = new Intent();
				sideIndex.setClassName(this,
				"com.lorranix.android.search.SideIndex");
				sideIndex.putExtra("REFINEOPT", advSettings.getRefineOption("COUNTRY"));
				sideIndex.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(sideIndex);
			}else {
				doAlertDialog("No data available at this time.",false);
			}
		} else if (id == R.id.citySpinner) {
			// Move the user to a city select screen
			RefineOption cityOpt = advSettings.getRefineOption("CITY");
			if (cityOpt != null && cityOpt.getSize() > 1) {
				final Intent sideIndex = new Intent();
				sideIndex.setClassName(this,
				"com.lorranix.android.search.SideIndex");
				sideIndex.putExtra("REFINEOPT", advSettings.getRefineOption("CITY"));
				sideIndex.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(sideIndex);
			}else if ("US".equalsIgnoreCase(selCountryKey)) {
				doAlertDialog("Please select a State before selecting a city",false);
			}
			else {
				doAlertDialog("No Cities available." ,false);
			}
		}else if (id == R.id.GPSLocator) {
			loadGPS();
		}else if (id == R.id.voiceReco) {
			listenVoice(v);
		} else if (id == R.id.submit ||id == R.id.submit1|| id == R.id.submit2) {
			int searchType = getSearchType();
			// A type of 0 means getSearchType found no usable combination of inputs.
			if (searchType != 0) {
				handleSearchActions(searchType);
			} else {
				doAlertDialog("Please Enter a valid address or search by listing number.",false);
			} 
		}
	}


	/**
	 * Copies an android.location.Address into the fields, but only when the address, city, state
	 * and zip views all exist. City and state keys are looked up by label through the refine
	 * options and stored under each option's name. Without a CITY option, the locality serves as
	 * both key and label.
	 */
	private void updateGPSData(android.location.Address ad){
		if (_addrField != null && _city != null && _state != null && _zipField != null){
			_addrField.setText(ad.getAddressLine(0));
			RefineOption optCity = advSettings.getRefineOption("CITY");
			if (optCity != null) {
				selCityKey = optCity.getKeyByVal(ad.getLocality());
				selCity = ad.getLocality();
				_server.setAdvancedSearchParams(optCity.getName(), selCityKey);
			} else {
				selCity = ad.getLocality();
				selCityKey = ad.getLocality();
			}
			_city.setText(selCity);
			RefineOption opt = advSettings.getRefineOption("STATE");
			if (opt != null) {
				selStateKey = opt.getKeyByVal(ad.getAdminArea());
				selState = ad.getAdminArea();
				_server.setAdvancedSearchParams(opt.getName(), selStateKey);
			}
			_state.setText(selState);
			_zipField.setText(ad.getPostalCode());
		}

	}
	/**
	 * Uses the current fix or, failing that, the best last-known location. A disabled GPS shows
	 * the system prompt, no location shows an error, and otherwise the screen is relaunched to
	 * apply the location.
	 */
	private void loadGPS() {
		FlurryLogger.logFlurryEvent("01-Advanced Search", "Search Performed ", "location");
		FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","Current location");
		
		curentLocation = (curentLocation == null) ? gpsManager.getBestLastKnownLocation(getApplicationContext()) : curentLocation;
		if (!GPSManager.isGPSEnabled(getApplicationContext())) {
			GPSManager.buildAlertMessageNoGps(this);
	    } else if (curentLocation == null) {
			doAlertDialog(getString(R.string.gps_error_text), false);
		} else {
			// Both statics must be set before the relaunch, because the new instance's onMyStart
			// reads them to run the GPS lookup and reload settings.
			doGPS = true;
			advSettings = null;
			Intent restart = ProjectUtil.getIntentForFilterString(AdvancedSearch.this, "AdvancedSearch", null);
			restart.addCategory(AdvancedSearch.this.getPackageName());
			String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
			if (value == null){
				value = "0";
			}
			restart.addCategory(value);
			AdvancedSearch.this.startActivity(restart);
			AdvancedSearch.this.finish();
		}
	}

	/**
	 * Rebuilds the provider's parameters from the toggles and refine selections, then applies the
	 * location fields for the layout type and search type and opens results. The mode numbers 2,
	 * 3, 5 and 6 passed to callSearchResults follow the search kind.
	 */
	public void handleSearchActions(int searchType) {
		String lnum;
		ToggleButton oh = (ToggleButton) findViewById(R.id.openHouseToggle);
		ToggleButton pr = (ToggleButton) findViewById(R.id.priceReductionToggle);
		ToggleButton nl = (ToggleButton) findViewById(R.id.newinMarketToggle);
		Object searchTypeObject = null;
		
		if(_searchType != null){
			searchTypeObject = _searchType.getSelectedItem();
		}
		
		FlurryLogger.logFlurryEvent("01-Advanced Search", "Summary", "Search Type Value");
		FlurryLogger.logFlurryEvent("01-Advanced Search", "Search Type Value ", (searchTypeObject != null)? searchTypeObject.toString() : "For Sale");
		// Reads the toggles at submit time and stores them in the statics. Their entries use the
		// literal values "A", "D" and "true".
		openHouseToggle = oh.isChecked();
		priceReductionToggle = pr.isChecked();
		newinMarketToggle = nl.isChecked();

		if (openHouseToggle) {
			selectedValues.put("openHouses", "A");			
			FlurryLogger.logFlurryEvent("01-Advanced Search", "Summary", "Open House");
		} else {
			selectedValues.remove("openHouses");
		}
		
		if (priceReductionToggle) {
			FlurryLogger.logFlurryEvent("01-Advanced Search", "Summary", "Price Reduction");
			selectedValues.put("priceChanges", "D");
		} else {
			selectedValues.remove("priceChanges");
		}

		if (newinMarketToggle) {
			FlurryLogger.logFlurryEvent("01-Advanced Search", "Summary", "New to Market");
			selectedValues.put("newListings", "true");
		} else {
			selectedValues.remove("newListings");
		}

		// Clear all advanced search parameters in SearchParams object
		_server.clearAdvancedSearchParams();

		Iterator<String> iterator = selectedValues.keySet().iterator();
		while (iterator.hasNext()) {
			String type = iterator.next();
			String value = selectedValues.get(type);
			// Set advanced search parameters based on user selected values
			if (!("0".endsWith(value) || "Any".equals(value) || "99999999".equals(value))) {
				_server.setAdvancedSearchParams(type, value);
				FlurryLogger.logFlurryEvent("01-Advanced Search Refine Values", type, value);
				FlurryLogger.logFlurryEvent("01-Advanced Search Refine Values", "Summary", type);
			} else {
				// Remove the advanced search parameters that are not set by the user
				_server.removeAdvancedSearchParams(type);
			}
		}
		
		switch(layoutType){
		case USA_INTERNATIONAL:
		case USA:
			String addr;
			String zip;
			// For USA_INTERNATIONAL the country is set before price validation, so it stays set
			// even when validation fails.
			if (layoutType == USA_INTERNATIONAL){
				if (selCountryKey != null && selCountryKey.trim().length() > 0){
					_server.setAdvancedSearchParams("country",selCountryKey);
				}
			}
			lnum = ProjectUtil.textFromEntry(_listing);
			// A min price above the max price stops the search here after the alert is shown.
			if (validateAddressSearchParams()) {
				if (selCountryKey != null && selCountryKey.trim().length() > 0){
					_server.setAdvancedSearchParams("country",selCountryKey);
				}
				addr = ProjectUtil.textFromEntry(_addrField);
				zip = ProjectUtil.textFromEntry(_zipField);
				if (searchType == 1) {
					if (selStateKey != null && selStateKey.trim().length() > 0){
						_server.setAdvancedSearchParams("state",selStateKey);
					}
					if (selCityKey != null && selCityKey.trim().length() > 0){
						_server.setAdvancedSearchParams("city",selCityKey);
					}
					
					if (addr != null && addr.trim().length() > 0) {
						String[] addrArray = (addr != null && addr.trim().length() > 0) ? addr.split(" "):null;
						String number = "";
						String street = "";
						
						if (addrArray != null && addrArray.length > 0) {
							// A leading all-digit token becomes the house number and the remainder
							// the street. "123 Main St" gives "123" and "Main St"; "Main St" gives
							// "0" and "Main St".
							number = (addrArray[0].matches("^\\d+$")) ? addrArray[0] : "0";
							street = (addrArray[0].matches("^\\d+$")) ? addr.replace(addrArray[0], "") : addr;
							street = street.trim();
						}
						_server.setAdvancedSearchParams("number",number);
						_server.setAdvancedSearchParams("street",street);
						
					} else {
						_server.setAdvancedSearchParams("street","");
						_server.setAdvancedSearchParams("number","");
					}
					if (zip != null && zip.trim().length() > 0){
						_server.setAdvancedSearchParams("zip",zip);
					}else {
						_server.setAdvancedSearchParams("zip","");
					}
					FlurryLogger.logFlurryEvent("01-Advanced Search", "Search Performed ", "Address Search");
					ProjectUtil.callSearchResults(this,
							2, defaultView);

				} else if (searchType == 2) {
					_server.setAdvancedSearchParams("state",selStateKey);
					_server.setAdvancedSearchParams("city",selCityKey);
					_server.setCommunityInformation(selStateKey,selCityKey,null,null);
					
					FlurryLogger.logFlurryEvent("01-Advanced Search", "Search Performed ", "City Search");
					ProjectUtil.callSearchResults(this,
							3, defaultView);
				} else if (searchType == 3) {
					_server.setAdvancedSearchParams("zip",zip);
					_server.setAddressInformation(null, null, null, null, zip, null);
					
					FlurryLogger.logFlurryEvent("01-Advanced Search", "Search Performed ", "Zip Search");
					ProjectUtil.callSearchResults(this,
							5, defaultView);
				} else if (searchType == 4) {
					// A listing-number search clears the params again, so the refine and location
					// values set above are not sent with it.
					_server.clearAdvancedSearchParams();
					_server.setListingNumber(lnum);
					FlurryLogger.logFlurryEvent("01-Advanced Search", "Search Performed ", "Listing Number Search");
					ProjectUtil.callSearchResults(this,
							6,  defaultView);
				} else {
					doAlertDialog("Please Enter a valid address or search by listing number.",false);
				}
			}
			break;
		// The international path skips price validation and always searches the FOR_SALE
		// application in mode 3.
		case INTERNATIONAL:
			if (selCountryKey != null && selCountryKey.trim().length() > 0){
				_server.setAdvancedSearchParams("country",selCountryKey);
			}
			_server.setAdvancedSearchParams("city",selCityKey);
			_server.setApplication("FOR_SALE");
			FlurryLogger.logFlurryEvent("01-Advanced Search", "Search Performed ", "International");
			ProjectUtil.callSearchResults(this,
					3, defaultView);
			break;

		default:
			break;
		}

	}
	/**
	 * The first matching rule wins. A listing number gives 4; state, city and address give 1;
	 * state, city and zip give 3; address and zip give 1; state and city give 2; zip alone gives
	 * 3; a non-US country gives 5; otherwise 0. For example, state "CA", city set and zip "94000"
	 * with no address gives 3.
	 */
	public int getSearchType() {
		int type = 0;

		// 1. Search by Address
		// 2. Search by City
		// 3. Search by Zip
		// 4. Search by Listing Number
		// 5. Search in a country other than the US
		String addr = ProjectUtil.textFromEntry(_addrField);
		String zip = ProjectUtil.textFromEntry(_zipField);
		String lnum = ProjectUtil.textFromEntry(_listing);
		if (lnum != null && lnum.trim().length() > 0) {
			type = 4;
		} else if((selStateKey != null && selStateKey.trim().length() > 0)
				&& (selCityKey != null && selCityKey.trim().length() > 0)
				&& (addr != null && addr.trim().length() > 0)
				&& (zip != null && zip.trim().length() > 0)){
		    type = 1;
		} else if((selStateKey != null && selStateKey.trim().length() > 0)
				&& (selCityKey != null && selCityKey.trim().length() > 0)
				&& (addr != null && addr.trim().length() > 0)){
		    type = 1;
		} else if((selStateKey != null && selStateKey.trim().length() > 0)
				&& (selCityKey != null && selCityKey.trim().length() > 0)
				&& (zip != null && zip.trim().length() > 0)){
		    type = 3;
		} else if((addr != null && addr.trim().length() > 0)
					&& (zip != null && zip.trim().length() > 0)){
			    type = 1;
		} else if((selStateKey != null && selStateKey.trim().length() > 0)
			&& (selCityKey != null && selCityKey.trim().length() > 0)){
		    type = 2;
		} else if (zip != null && zip.trim().length() > 0) {
			type = 3;
		} else if (selCountryKey != null && !"US".equals(selCountryKey.trim())){
			type = 5;
		}
		return type;
	}


	/**
	 * Checks only the price range. A missing minimum counts as "0" and a missing maximum as
	 * "99999999", so min 500000 with max 300000 fails and shows an alert.
	 */
	public boolean validateAddressSearchParams() {
		boolean z = false;
		String minPrice = _server.getAdvancedSearchParams("minPrice");
		String maxPrice = _server.getAdvancedSearchParams("maxPrice");

		minPrice = (minPrice != null) ? minPrice : "0";
		maxPrice = (maxPrice != null) ? maxPrice : "99999999";

		if (Integer.parseInt(minPrice) > Integer.parseInt(maxPrice)) {
			doAlertDialog("Max. Price should be greater than or equal to Min. Price", false);
		} else {
			z = true;
		}
		return z;
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Resets the retained inputs to empty strings rather than null. The next screen then shows
	 * "Select" labels, or "Any" for an international city.
	 */
	public static void cleanRetainedValues() {		
		inputGps = "";
		inputZip = "";
		inputAddr = "";

		selCountry = "";
		selCountryKey = "";
		AdvancedSearch.selCity = "";
		selCityKey = "";
		selState = "";
		selStateKey = "";

		selType = 0;
		selTabIndex = 0;
	}

	/**
	 * The search-type spinner switches the provider's application and relaunches the screen when
	 * the position differs from the adapter's stored index. That check keeps a repeat of the
	 * current selection from restarting the screen. Any other spinner stores its chosen key under
	 * the adapter's variable name.
	 */
	public void onItemSelected(AdapterView<?> av, View v, int i, long id) {
		String pkey = null;
		boolean isPositionChanged = false;
		if (av.equals(this._searchType)) {
			// This is the search type spinner
			CustomAdapter ca = (CustomAdapter) av.getAdapter();
			if(ca!= null){
				if (ca.getSelectedItemIndex() != i) {
					isPositionChanged = true;
					selType = ca.getSelectedItemIndex();
					_server.setApplication(ca.getSelectedKey(i));
				} else if (i == 0){
					_server.setApplication(ca.getSelectedKey(i));
				}
			}
			// User selected new search type spinner position
			// Update advanced search settings for new search type
			// Re-render advanced search screen with city/state and other related refine values for the new search type
			if (isPositionChanged) {
				// Saves the typed zip and address first so the relaunched instance can restore
				// them.
				if (_zipField != null) {
					inputZip = ProjectUtil.textFromEntry(_zipField);
				}
				if (_addrField != null) {
					inputAddr = ProjectUtil.textFromEntry(_addrField);
				}
				advSettings = null;
				Intent restart = ProjectUtil.getIntentForFilterString(AdvancedSearch.this, "AdvancedSearch", null);
				restart.addCategory(AdvancedSearch.this.getPackageName());
				String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
				if (value == null){
					value = "0";
				}
				restart.addCategory(value);
				AdvancedSearch.this.startActivity(restart);
				AdvancedSearch.this.finish();

			}

		} else {
			// This is a refine spinner
			// Save the user selection for the current refine variable
			CustomAdapter ad = (CustomAdapter) av.getAdapter();
			pkey = ad.getSelectedKey(i);
			selectedValues.put(ad.getSelectedVariableName(), pkey);
		}

	}

	/**
	 * Saves the zip and address text into the retained fields and drops the settings, so the next
	 * onMyStart reloads them.
	 */
	public static void cleanBeforeCallingIntent() {

		if (_zipField != null) {
			inputZip = ProjectUtil.textFromEntry(_zipField);
		}
		if (_addrField != null) {
			inputAddr = ProjectUtil.textFromEntry(_addrField);
		}

		advSettings = null;

	}

	/**
	 * Keeps the latest fix for loadGPS. A relaunched instance starts again from
	 * GPSManager.getCurrentLocation().
	 */
	public void onGPSUpdate(Location location) {
		curentLocation = location;
	}
}
