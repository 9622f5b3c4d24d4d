/*
 * Drives an advanced property-search screen. It fetches refine settings from SearchProvider and
 * builds the search-type spinner, range seek bars, property-type checkboxes and filter toggles
 * from them, then turns the user's choices into advanced search parameters and opens the results.
 * Settings load through loadSearchParams, and the screen area stays hidden until that load
 * succeeds and setupControlls runs. Three location routes share the addressField, citySpinner,
 * countryCode and serverInputs state: a typed or spoken address, a GPS "Current Location", or a
 * country, province and city picked from dialogs. onSearch rebuilds the provider's parameters from
 * the widgets and picks a search mode, while a listing number in the MLS field goes straight to a
 * number search.
 */
package com.lorranix.android.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.SearchableAdapter;
import com.lorranix.android.xml.Country;
import com.lorranix.android.xml.CountryList;
import com.lorranix.android.xml.ProvienceState;
import com.lorranix.android.xml.ProvinceStateList;
import com.lorranix.android.xml.RefineOption;
import com.lorranix.android.xml.RefineOptions;
import com.lorranix.android.xml.RefineSettings;
import com.lorranix.android.xml.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Implements GPSCallback so GPSManager can push new fixes into curentLocation while the activity
 * is registered between onResume and onPause.
 */
public class AdvanceFilterSearch extends AppActivity implements GPSCallback{

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop, so every event logged from
		// this screen falls inside it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Seeded from GPSManager's static current location when the activity is constructed. It is
	 * later replaced by onGPSUpdate, listenGPS and the country-detection lookup in
	 * setupAddressEntry.
	 */
	private Location curentLocation=GPSManager.getCurrentLocation();
	/**
	 * Created in onCreate; onResume and onPause dereference it, so they depend on onCreate having
	 * run first.
	 */
	private GPSManager gpsManager=null;
	private static final int VOICE_RECO_REQUEST_CODE = 0;
	/**
	 * Page size passed to every callSearchResults call except the listing-number search.
	 */
	private static final int RESULTS_PER_PAGE = 25;
	/**
	 * Marks a launch without a "searchType" extra; only in that case does setupAddressEntry try to
	 * detect and preselect the device's country.
	 */
	private static final int SEARCH_TYPE_NONE = -1;
	/**
	 * Filled by loadSearchParams. The setup and clear methods read their RefineOptions from it, so
	 * they must only run once it is non-null.
	 */
	private RefineSettings refineValues = null;
	protected SearchProvider server = null;
	private int searchType = SEARCH_TYPE_NONE;
	/**
	 * Key under which the chosen province code sits in serverInputs. It is null when the chosen
	 * country has no province list, so onSearch then checks only for a city.
	 */
	protected String provinceParam;
	/**
	 * Country, province and city codes for international searches, keyed by the list names that
	 * come with the settings. onSearch copies every entry into the provider's advanced parameters.
	 */
	protected Map<String, String> serverInputs = new HashMap<>();
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops listening and drops the callback so no fixes arrive while paused; onResume
		// registers both again.
		gpsManager.stopListening();
		gpsManager.setGPSCallback(null);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		gpsManager =null;
		finish();
	}
	
	@Override
	public void onRestart() 
	{
		super.onRestart();
	}
	
	
	/**
	 * Property-type boxes in display order. Index 0 is the "All" box, which onCheck,
	 * getUpdatedText and onSearch treat specially, and box i is bound to refine option i by
	 * setupPropertyTypes.
	 */
	CheckBox[] propTypes=null;
	private int defaultView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advanced_search_new);
		propTypes = new CheckBox[] { (CheckBox) findViewById(R.id.checkBoxAll),
				(CheckBox) findViewById(R.id.checkBoxSingle),
				(CheckBox) findViewById(R.id.checkBoxtownHouse),
				(CheckBox) findViewById(R.id.checkBoxMulti),
				(CheckBox) findViewById(R.id.checkBoxcoop),
				(CheckBox) findViewById(R.id.checkBoxComm),
				(CheckBox) findViewById(R.id.checkBoxlot),
				(CheckBox) findViewById(R.id.checkBoxFarmsRanch) };

		// A saved preference supplies the default results view, and a "defaultView" intent extra
		// overrides it when present.
		defaultView = ProjectUtil.readPrefIntParam(this,
				"default_view_new");
		defaultView = getIntent().getIntExtra("defaultView", defaultView);
		searchType = getIntent().getIntExtra("searchType", SEARCH_TYPE_NONE);
		
		gpsManager = new GPSManager();
		server=SearchProvider.getInstance();
		// Order matters: listeners are wired first, then the settings fetch starts, and the
		// controls are only built once that fetch finishes.
		initButtons();
		loadSearchParams();
		addHeaderBar();
		
	}
	
	/**
	 * Resets the address, the seek bars, the property types and the filter toggles. The MLS field,
	 * the country choice and serverInputs are left untouched.
	 */
	public void onClear(View v){
		
		clearAddressField();
		clearSeekControlls();
		clearPropertyTypes();
		clearAdditionalFilters();
	}

	private void clearAdditionalFilters() {
		
		CheckBox openHouseCheckBox  =(CheckBox) findViewById(R.id.openHouseToggle);
		CheckBox priceReductionCheckBox =(CheckBox) findViewById(R.id.priceReductionToggle);
		CheckBox newinMarketCheckBox =(CheckBox) findViewById(R.id.newinMarketToggle);
		
		openHouseCheckBox.setChecked(false);
		priceReductionCheckBox.setChecked(false);
		newinMarketCheckBox.setChecked(false);
				
	}
	private void clearPropertyTypes() {
		
		// Unchecks hidden boxes too, then blanks the summary text that onCheck maintains.
		for (CheckBox  checkBox : propTypes) {
			checkBox.setChecked(false);
		}
		TextView view=(TextView) findViewById(R.id.propertyType);
		view.setText("");
		
	}
	
	private void clearAddressField() {
		
		EditText addrField = (EditText) findViewById(R.id.addressField);
		addrField.setText("");
		
	}
	
	private void clearMLSField() {
		
		EditText mlsField = (EditText) findViewById(R.id.mlsNumber);
		mlsField.setText("");
		
	}
	
	/**
	 * Needs refineValues loaded. Each bar goes back to its first option through clearSeekControll,
	 * which skips a layout when its option set is missing.
	 */
	protected void clearSeekControlls(){
		
		ViewGroup minLayout = (ViewGroup)findViewById(R.id.minSeekLayout);
		ViewGroup maxLayout = (ViewGroup)findViewById(R.id.maxSeekLayout);
		ViewGroup bedsLayout = (ViewGroup)findViewById(R.id.bedSeekLayout);
		ViewGroup bathLayout = (ViewGroup)findViewById(R.id.bathSeekLayout);
		ViewGroup homesizeLayout = (ViewGroup)findViewById(R.id.homeSeekLayout);
		ViewGroup lotLayout = (ViewGroup)findViewById(R.id.lotSeekLayout);
		ViewGroup radiusLayout = (ViewGroup)findViewById(R.id.radiusSeekLayout);
		
		
		 
		RefineOptions minRO = refineValues.getRefineOption("MIN_PRICE");
		RefineOptions maxRO = refineValues.getRefineOption("MAX_PRICE");
		RefineOptions bedsRO = refineValues.getRefineOption("BEDS");
		RefineOptions bathRO = refineValues.getRefineOption("BATHS");
		RefineOptions homeRO = refineValues.getRefineOption("HOME_SIZE");
		RefineOptions lotRO = refineValues.getRefineOption("LOT_SIZE");
		RefineOptions radiusRO = refineValues.getRefineOption("SEARCH_DISTANCE");
		
		clearSeekControll(minLayout, minRO );
		clearSeekControll(maxLayout, maxRO );
		clearSeekControll(bedsLayout, bedsRO );
		clearSeekControll(bathLayout, bathRO );
		clearSeekControll(homesizeLayout, homeRO );
		clearSeekControll(lotLayout, lotRO );
		clearSeekControll(radiusLayout, radiusRO );
	}
	/**
	 * Puts the bar at 0 and shows the label and the first option's display value in normal weight,
	 * matching how setupSeekControll shows an unset parameter.
	 */
	protected void clearSeekControll(ViewGroup layout,
			RefineOptions refineData){
		if(layout !=null && refineData !=null){
			TextView label =  (TextView) layout.findViewById(R.id.label);
			TextView status =  (TextView) layout.findViewById(R.id.status);
			SeekBar seek  = (SeekBar) layout.findViewById(R.id.seek);
			seek.setProgress(0);
			label.setText(refineData.getLabel());
			// Progress 0 divided by SEEK_SMOOTH_FACTOR is index 0, so the option shown here is
			// always the list's first.
			RefineOption ro = refineData.getRefineOptionList().get(seek.getProgress()/SEEK_SMOOTH_FACTOR);
			String key = ro.getValue();
			status.setTypeface(Typeface.DEFAULT);
			status.setText(ro.getDisplayValue());

			if (key==null) {
				ro= refineData.getRefineOptionList().get(0);
				key= ro.getValue();
				status.setText(ro.getDisplayValue());
			}

			
		}
		
	}
	
	
	// seek bar steps per refine option, so the thumb moves smoothly
	private static final int SEEK_SMOOTH_FACTOR = 1000;
	/**
	 * Placeholder texts that setupAddressEntry and listenGPS write into addressField. onSearch
	 * compares the field to them, ignoring case, to choose a GPS, map-draw, map-point or
	 * map-research search instead of an address search.
	 */
	private static final String MAP_STR="Map Search";
	private static final String CURRENT_LOC_STR="Current Location";
	private static final String MAP_DRAW_STR="Map Draw";
	private static final String MAP_POINT_STR="Map Point";

    public void onSearch(View v)
	{
		// Parameters are rebuilt from scratch on every search, so anything not set again below is
		// dropped. The getSelectedSeekValue calls further down also write into the provider.
		server.clearAdvancedSearchParams();
		EditText addrField = (EditText)findViewById(R.id.addressField);
		EditText mlsField = (EditText)findViewById(R.id.mlsNumber);


    Log.i(TAG,""+countryCode);

		Spinner searchTypeSpinner= (Spinner)findViewById(R.id.searchTypeSpinner);
		// Value of the selected search-type option; a null value stops the search with a prompt.
		String dataType =  ( (XMLCustomAdapter) searchTypeSpinner.getAdapter()).getSelected().getValue();

		ProjectUtil.hideKayboard(this,addrField);



		if(dataType==null){
			doAlertDialog("Please select the type of search you want to perform.", false);
		}else{
			String address = ProjectUtil.textFromEntry(addrField);
			String mlsNumber = ProjectUtil.textFromEntry(mlsField);
			// A non-empty listing number takes priority over everything else on the form and goes
			// straight to onMLSSearch.
			if(mlsNumber!=null && mlsNumber.length()>0){
				onMLSSearch(mlsNumber);
				return;
			}

      // With a US or unset country, an address under five characters, such as "" or "abc", is
      // treated as a current-location search.
      if((countryCode==null || "US".equalsIgnoreCase(countryCode)) && address.length()<5)
			  address = CURRENT_LOC_STR;



	        ViewGroup minLayout = (ViewGroup)findViewById(R.id.minSeekLayout);
	        ViewGroup maxLayout = (ViewGroup)findViewById(R.id.maxSeekLayout);
			ViewGroup bedsLayout = (ViewGroup)findViewById(R.id.bedSeekLayout);
			ViewGroup bathLayout = (ViewGroup)findViewById(R.id.bathSeekLayout);
			ViewGroup homesizeLayout = (ViewGroup)findViewById(R.id.homeSeekLayout);
			ViewGroup lotLayout = (ViewGroup)findViewById(R.id.lotSeekLayout);
			ViewGroup radiusLayout = (ViewGroup)findViewById(R.id.radiusSeekLayout);

		// getSelectedSeekValue returns the option value and also stores it as a parameter unless
		// it is a no-limit value. A missing control counts as 0 here.
		String minPrice = getSelectedSeekValue(minLayout);
		int minprice;
		if(minPrice!=null) minprice= Integer.parseInt(minPrice); else minprice = 0;
		String maxPrice = getSelectedSeekValue(maxLayout);
		int maxprice;
		if(maxPrice!=null) maxprice= Integer.parseInt(maxPrice); else maxprice = 0;
		// The comparison uses the raw option values, so a max of "999999999" passes any min. A min
		// above max ends in an alert after the price parameters were already written.
		if( minprice <= maxprice) {
			// Return values are ignored; these calls run only so each selected option gets stored
			// in the provider.
			getSelectedSeekValue(bedsLayout);
			getSelectedSeekValue(bathLayout);
			getSelectedSeekValue(homesizeLayout);
			getSelectedSeekValue(lotLayout);
			getSelectedSeekValue(radiusLayout);

		server.setApplication(dataType);
		FlurryLogger.logFlurryEvent("01-Advanced Search","Search Type",dataType);
		
		CheckBox openHouseCheckBox  =(CheckBox) findViewById(R.id.openHouseToggle);
		CheckBox priceReductionCheckBox =(CheckBox) findViewById(R.id.priceReductionToggle);
		CheckBox newinMarketCheckBox =(CheckBox) findViewById(R.id.newinMarketToggle);
		
		
		// Each filter counts only when its toggle is both shown (per the resource flags read in
		// setupFilterControlls) and checked. The values "A", "D" and "true" are the ones
		// setupFilterControlls reads back to restore the toggles.
		if(openHouseCheckBox.getVisibility()==View.VISIBLE == true && openHouseCheckBox.isChecked()){
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","OpenHouse");
			server.setAdvancedSearchParams("openHouses", "A");
		}
		if(priceReductionCheckBox.getVisibility()==View.VISIBLE  == true && priceReductionCheckBox.isChecked()){
			
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","Price Reduction");
			server.setAdvancedSearchParams("priceChanges", "D");
		}
		if(newinMarketCheckBox.getVisibility()==View.VISIBLE  == true && newinMarketCheckBox.isChecked()){
			
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","New to Market");
			server.setAdvancedSearchParams("newListings", "true");
		}
		
		// Collects the server values of the checked boxes as "v1,v2,". Values are looked up in the
		// label-to-value Properties tag that setupPropertyTypes set, so an untagged box adds
		// nothing.
		StringBuilder sb=new StringBuilder();
		String value=null;
		for (CheckBox  checkBox : propTypes)
		{
			if(checkBox.isChecked())
			{
				Properties tag = (Properties) checkBox.getTag();
				String value1=null;
			
				
				if(tag !=null){
					value1 = tag.getProperty(checkBox.getText().toString());
				}
				sb.append(value1!=null?value1+",":"");
				FlurryLogger.logFlurryEvent("01-Advanced Search","Property Type",""+checkBox.getText().toString());
				
				// "All" replaces any individually selected types
				if(checkBox.getId()==R.id.checkBoxAll){
					// Because "All" is the first box, reaching it restarts the list with only its
					// own value and ends the loop, so the result is that single value plus a
					// comma.
					value=value1;
					sb=new StringBuilder();
					sb.append(value!=null?value+",":"");
					
					FlurryLogger.logFlurryEvent("01-Advanced Search","Property Type",""+checkBox.getText().toString());
					break;
				}
				
			}
		}
		
		
		
		
		
		// Drops the trailing comma, turning "3,5," into "3,5"; an empty builder sends no
		// propertyType at all.
		if(sb.length()>1) server.setAdvancedSearchParams("propertyType",
				sb.substring(0, sb.length() - 1));
		// The placeholder modes apply only while addressField is visible; a hidden field means the
		// province/city spinner is in use instead.
		if(CURRENT_LOC_STR.equalsIgnoreCase(address) && addrField.getVisibility()==View.VISIBLE ) {
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","Current Location Search/Refine");
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_ADVANCED_GPS, defaultView,RESULTS_PER_PAGE);
		} else if(MAP_DRAW_STR.equalsIgnoreCase(address) && addrField.getVisibility()==View.VISIBLE ) {
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","Draw Refine");
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_MAP_DRAW, defaultView,RESULTS_PER_PAGE);
		} else if(MAP_POINT_STR.equalsIgnoreCase(address) && addrField.getVisibility()==View.VISIBLE ) {
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","Point Refine");
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_MAP_POINT, defaultView,RESULTS_PER_PAGE);
		} else if(MAP_STR.equalsIgnoreCase(address) && addrField.getVisibility()==View.VISIBLE ) {
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","Map Search Refine");
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_MAP_RESEARCH, defaultView,RESULTS_PER_PAGE);
		} else if (countryCode!=null && !"US".equalsIgnoreCase(countryCode)){

      // For a non-US country, a province code is required when the country has a province list,
      // and a city is always required, before a community search runs.
      if(provinceParam!=null) {
        String pcode = serverInputs.get(provinceParam);
        if (pcode == null || pcode.length() < 1) {
          ProjectUtil.doAlertDialog("Please select a province and city", this, false);
          return;
        }
      }
        String city = serverInputs.get("city");
        if (city == null || city.length() < 1) {
          ProjectUtil.doAlertDialog("Please select a city", this, false);
          return;
        }
				FlurryLogger.logFlurryEvent("01-Search By Country","Where Used","Advance Search");
				FlurryLogger.logFlurryEvent("01-Search By Country","Selected Country ",countryCode);

			// Copies the country, province and city codes into the provider, under the names taken
			// from the settings.
			Set<Map.Entry<String, String>> entrySet = serverInputs.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				server.setAdvancedSearchParams(entry.getKey(), entry.getValue());
			}
			FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","International Search");
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_COMMUNITY, defaultView,RESULTS_PER_PAGE);

		}else{
			FlurryLogger.logFlurryEvent("01-Search By Country","Where Used","Advance Search");
			FlurryLogger.logFlurryEvent("01-Search By Country","Selected Country ","US");
			FlurryLogger.logFlurryEvent("01-Advanced Search","Search Performed","Single Line Entry");
			FlurryLogger.logFlurryEvent("01-Single line entry","Where Used","Advance Search");

			// US or unset country with a real address: the whole text is sent as the "address"
			// parameter.
			server.setAdvancedSearchParams("address", address);
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_ADDRESS, defaultView,RESULTS_PER_PAGE);
		}
	}	
		else{

		doAlertDialog("Max price should be greater than Min price.",false);
		}
		}
		}
	/**
	 * Reads the option under the seek bar's thumb; for example, progress 3000 gives index 3. The
	 * layout's tag holds the RefineOptions set by setupSeekControll, and a null tag (control
	 * hidden) returns null.
	 */
	private String getSelectedSeekValue(ViewGroup layout)
	{
		String value=null;
        RefineOptions ro = (RefineOptions)layout.getTag();
        if(ro !=null){
	        SeekBar seek = (SeekBar)layout.findViewById(R.id.seek);
	        int selection = (seek.getProgress()/SEEK_SMOOTH_FACTOR);
	        if(selection <=ro.getRefineOptionList().size()){
	        	value = ro.getRefineOptionList().get(selection).getValue();
                // "no limit" values are not sent to the server
                if ("0".equals(value)||"Any".equals(value) ||
                        "999999999".equals(value) || "99999999".equals(value)
                        ) {
                } else {
                    // The option is logged and stored under the RefineOptions name, which is also
                    // the parameter key that setupSeekControll reads back to restore the bar.
                    FlurryLogger.logFlurryEvent("01-Advanced Search", "Summary", ro.getName());
                    FlurryLogger.logFlurryEvent("01-Advanced Search", ro.getName(), value);
                    server.setAdvancedSearchParams(ro.getName(), value);
                }
	        	
        	}
        }
		// The raw value is returned even for skipped no-limit values, so onSearch's min/max check
		// still sees them.
		return value;
        
	}

	protected static final String TAG="AdvanceFilterSearch";
	/**
	 * Null or "US" means an address or GPS search. Any other code sends onSearch down the
	 * community-search path using serverInputs.
	 */
	protected String countryCode;
	/**
	 * Hides the screen area and fetches settings for the current application type. On success the
	 * controls are rebuilt; on failure an alert is shown.
	 */
	private void loadSearchParams(){
		SearchRunnable sr = new SearchRunnable(this, 1, "Loading please wait...") {
		
			
			// attempt counts the failed fetches of this load. r keeps the last response so
			// doneLoading can show its error message.
			int attempt = 0;
			Response r =null;
			@Override
			protected void doneLoading() {
				// Falls through in order: loaded settings, then the response's error message, then
				// the settings taken from the response itself, and finally the generic error text.
				if(refineValues!=null){
					setupControlls();
				}else{
					com.lorranix.android.xml.Error er = null;
					if(r!=null)er=r.getError();
					
					if(er!=null){
						doAlertDialog(er.getErrorMessage(),true);
					}else if(r==null){
						doAlertDialog(getString(R.string.general_exception_error),true);
					}else if(er==null && r!=null){
						refineValues =r.getRefineSettings();
						if(refineValues!=null){
							setupControlls();
						}else{
							doAlertDialog(getString(R.string.general_exception_error),true);
						}
					}else{
						doAlertDialog(getString(R.string.general_exception_error),true);
					}
					
				}
			}
			@Override
			protected void doSearch() {
				// Bounds the recursion. attempt is 0, 1 and 2 before each of three fetches; a
				// third failure makes it 3, so the next call returns at once.
				if(attempt>2)return;
				try{
					String dataType = server.getApplication();
					
					String params = null;
					if(dataType !=null){
						// Sends "applicationType=<value>" when the application type is known;
						// otherwise params stays null.
						params = "applicationType="+dataType;
					}
					// Cleared before the fetch so that a failure, including a swallowed exception,
					// leaves it null and triggers the retry below.
					refineValues = null;
					r = server.getAdvancedSettingsWithCountryList(params);
					refineValues = r.getRefineSettings();
				}catch (Exception e) {
					
				}
				
				// retry with a fresh session
				if(refineValues == null){
					// Each failed attempt clears the old session in the local database before
					// trying again.
					DBhelper db = DBhelper.getDefaultInstace();
					db.clearOldSession();
					attempt++;
					doSearch();
					return;
				}
			}
		};
		// Stays hidden until setupControlls makes it visible after a successful load.
		View sa = findViewById(R.id.screenArea);
		sa.setVisibility(View.GONE);
		sr.go();
		
	}

	protected void doAlertDialog(String errorMessage,boolean b) {
		ProjectUtil.doAlertDialog(errorMessage, this, b);
	}
	
	/**
	 * Builds every control from refineValues and then reveals the screen; it is only called once
	 * refineValues is non-null.
	 */
	protected void setupControlls() {
		setupDataTypeControll();
        setupAddressEntry();
		setupSeekControlls();
		setupPropertyTypes();
		setupFilterControlls();
		setupMLSSearchControl();
		View sa = findViewById(R.id.screenArea);
		sa.setVisibility(View.VISIBLE);
	}

	private  void setupMLSSearchControl(){
		View mlsLayout = findViewById(R.id.mlsNumberLayout);
		TextView view1 = (TextView)mlsLayout.findViewById(R.id.mlsTitle);
		EditText mlsNumber = (EditText)mlsLayout.findViewById(R.id.mlsNumber);


		// Focusing the MLS field clears the address, and setupAddressEntry does the reverse, so at
		// most one of the two holds text when a search runs.
		mlsNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					clearAddressField();
				}
			}
		});
		
		mlsNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean retValue = false;
				// Enter's key-up comes here too after a handled key-down; only the key-down searches.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					ProjectUtil.hideKayboard(AdvanceFilterSearch.this, v);
					onMLSSearch(v);
					retValue = true;
				}

				return retValue;
			}
		});

			
		
		
	}

	/**
	 * Wires the address field, sets up the country flag and device-country detection, then
	 * restores the location part of the form from the provider's stored parameters according to
	 * searchType.
	 */
	private void setupAddressEntry() {

		
		final EditText addressField= (EditText)findViewById(R.id.addressField);

		addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					clearMLSField();
				}
			}
		});
		
		addressField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		       {   
		           boolean retValue = false;
		           // Enter or the search action only hides the keyboard and consumes the event;
		           // the search itself runs from onSearch.
		           if((event !=null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		                   || actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	   ProjectUtil.hideKayboard(AdvanceFilterSearch.this, v);
		               retValue=true;
		           }

		           return retValue; 
		       }});
		
		CountryList clis=null;
		
		if(refineValues!=null)clis = refineValues.getCountryList();
        List<Country> countryList  = null;
        if( clis != null) countryList = clis.getCountryList();
        final Spinner spinner = (Spinner) findViewById(R.id.citySpinner);

        // Country features appear only when the settings carry a country list; otherwise the flag
        // button is hidden.
        if(countryList !=null){
        	spinner.setOnTouchListener(new SpinnerClicked());
        	// The flag button shows only when the app config's INTERNATIONAL_APP value parses as
        	// true, and tapping it opens the country picker.
        	final boolean isInterational = Boolean.parseBoolean(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"));
			View internationFlag = findViewById(R.id.countrySelect);
        	if(isInterational){
        		internationFlag.setVisibility(View.VISIBLE);
        		internationFlag.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
						setupCountrySelection();
        				
        			}
        		});
        	}else{
        		internationFlag.setVisibility(View.GONE);
        	}
        	
        	// detect the device country and preselect it
        	SearchRunnable sr = new SearchRunnable(this, 2,"",false) {
				// Shadows the activity's countryCode; the detected code is copied over only when
				// the province/city spinner gets set up.
				String countryCode = null;
				protected void doneLoading() {
					Country c = null;
					// Only a non-US code found in the country list changes the form; US or an
					// unknown code leaves the address field as it is.
					if (countryCode != null && !"US".equalsIgnoreCase(countryCode)) {
						CountryList countryList = null;
						if (refineValues != null)countryList = refineValues.getCountryList();

						if (countryList != null)c = countryList.getCountryByCode(countryCode);
						if (c != null) {
							// Stores the detected country under the country list's name and shows
							// its flag from assets/flags/<code>.png in lower case, so "CA" loads
							// "ca.png".
							serverInputs.put(countryList.getName(), countryCode);
							ImageView iv = (ImageView) findViewById(R.id.countrySelect);
							String flagFile = countryCode + ".png";
							Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
							if (bmp != null) iv.setImageBitmap(bmp);
							Log.i(TAG, "SearchTYpe:" + searchType + " countryCode:" + countryCode);
							if (searchType == SEARCH_TYPE_NONE) {
								AdvanceFilterSearch.this.countryCode = countryCode;
								// Swaps the address field for a spinner holding a single prompt
								// item. Its tag becomes the province list, so a touch opens the
								// province picker through SpinnerClicked.
								addressField.setVisibility(View.GONE);
								spinner.setVisibility(View.VISIBLE);
								spinner.setAdapter(new ArrayAdapter<String>(AdvanceFilterSearch.this,
										R.layout.simple_text_item, new String[]{"Tap to select Province and City"}));
								spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view,
															   int pos, long id) {
										// Shows the selected prompt text in black.
										TextView selectedText = (TextView) parent.getChildAt(0);
										if (selectedText != null) {
											selectedText.setTextColor(Color.BLACK);
										}
									}

									@Override
									public void onNothingSelected(AdapterView<?> arg0) {
									}
								});
								spinner.setSelection(0);
								// Null when the country has no province list, which makes onSearch
								// ask only for a city.
								provinceParam = c.getProvinceStateList() != null ? c.getProvinceStateList().getName() : null;
								spinner.setEnabled(true);
								spinner.setOnTouchListener(new SpinnerClicked());
								spinner.setTag(c.getProvinceStateList());
							}
						}
					}
				}

				protected void doSearch() {
					// Best last-known location first, then the device country code derived from
					// it.
					curentLocation=gpsManager.getBestLastKnownLocation(getApplicationContext());
					countryCode = ProjectUtil.getDeviceCountryCode(AdvanceFilterSearch.this, curentLocation);
				}
			};

			// Detection runs only when no explicit searchType was passed.
			if (searchType == SEARCH_TYPE_NONE) {

				sr.go();
			}

        }else{
        	findViewById(R.id.countrySelect).setVisibility(View.GONE);
        }
        
		
		// When the screen is opened for GPS or map searches, the field shows the matching
		// placeholder, so onSearch routes back to that same kind of search.
		if ((searchType==SearchProvider.SEARCH_ADVANCED_GPS||searchType==SearchProvider.SEARCH_GPS)){
			addressField.setText(CURRENT_LOC_STR);
			addressField.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			
		}else if(searchType== SearchProvider.SEARCH_MAP_DRAW){
			addressField.setText(MAP_DRAW_STR);
			addressField.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			
		}else if(searchType== SearchProvider.SEARCH_MAP_POINT){
			addressField.setText(MAP_POINT_STR);
			addressField.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			
		}else if(searchType==SearchProvider.SEARCH_MAP_RESEARCH){
			addressField.setText(MAP_STR);
			addressField.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			
		}else{
			// Otherwise restores the last search: a stored non-US country with its province and
			// city, a single-line address, or an address assembled from separate number, street,
			// city, state and zip parameters.
			String address  = server.getAdvancedSearchParams("address");
			String country = server.getAdvancedSearchParams("country");
			if(country!=null && !"US".equals(country)){
				// Rebuilds serverInputs and the flag from the stored country, then the province
				// code. If the province is found, it also sets up a city spinner positioned at the
				// stored city.
				serverInputs.put(clis.getName(), country);
				countryCode = country;
				ImageView iv = (ImageView) findViewById(R.id.countrySelect);
				String flagFile = countryCode + ".png";
				Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
				if(bmp !=null)iv.setImageBitmap(bmp);
				Country c = clis.getCountryByCode(country);
				ProvinceStateList provinceStateList = null;
				if(c !=null)provinceStateList = c.getProvinceStateList();
				if(provinceStateList !=null){
					String provienceCode = server.getAdvancedSearchParams(provinceStateList.getName());
					serverInputs.put(provinceStateList.getName(), provienceCode);
					ProvienceState ps = provinceStateList.getProvienceByCode(provienceCode);
					addressField.setVisibility(View.GONE);
					if(ps !=null){
						String cityCode = server.getAdvancedSearchParams("city");
						serverInputs.put("city", cityCode);
						SearchableAdapter adapter =new SearchableAdapter(this, ps.getCityList());
						spinner.setTag(ps.getCityList());
						spinner.setVisibility(View.VISIBLE);
						spinner.setAdapter(adapter);
						spinner.setSelection(adapter.getPosition(cityCode));
					}
				}

			}else if(address!=null && address.length()>0){
				addressField.setText(address);
				addressField.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
			}else{
				addressField.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
				String number  = server.getAdvancedSearchParams("number");
				String street  = server.getAdvancedSearchParams("street");
				String city  = server.getAdvancedSearchParams("city");
				String state  = server.getAdvancedSearchParams("state");
				String zip  = server.getAdvancedSearchParams("zip");
				
				// Joins the present parts with spaces and drops the last space, so "12 Main St
				// 98101 " becomes "12 Main St 98101".
				StringBuilder addressBuffer = new StringBuilder();
				if(number!=null)addressBuffer.append(number).append(" ");
				if(street!=null)addressBuffer.append(street).append(" ");
				if(city!=null)addressBuffer.append(city).append(" ");
				if(state!=null)addressBuffer.append(state).append(" ");
				if(zip!=null)addressBuffer.append(zip).append(" ");
				if(addressBuffer.length()>0)addressField.setText(addressBuffer.substring(0, addressBuffer.length()-1));
			}
		}


        Log.i(TAG, "" + countryCode);

	}

	private Resources resources;
	/**
	 * Opens the country picker, titled "Select <label>", when the settings have a country list. It
	 * also caches the Resources used for row padding.
	 */
	protected void setupCountrySelection() {
	    resources = getResources();
		if(refineValues!=null){

			CountryList cl = refineValues.getCountryList();
			List<Country> countryList =null;
			if( cl !=null) countryList = cl.getCountryList();
			if(countryList !=null)
				displayCountrySelection("Select " + refineValues.getCountryList()
						.getLabel(), countryList);
        }
	}

    /**
     * Loads a flag from assets/flags. A missing file is caught and yields null, and every caller
     * then keeps the current image.
     */
    private Bitmap getBitmapFromAsset(String strName)
	{
		AssetManager assetManager = getAssets();
		Bitmap bitmap = null;

		try
		{
			InputStream istr = assetManager.open("flags/"+strName);
			bitmap = BitmapFactory.decodeStream(istr);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}


	/**
	 * Shows a non-cancelable list of countries, each row with its name and flag. A pick resets
	 * serverInputs to that country alone, then shows the address field for US or the province/city
	 * spinner for any other country.
	 */
	public void displayCountrySelection( String title,final List<Country> data){
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
			builder.setTitle(title);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("Cancel", null);
			ArrayAdapter<Country> adapter=new ArrayAdapter<Country>(this, android.R.layout.select_dialog_item,android.R.id.text1, data){

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v=super.getView(position, convertView, parent);
					TextView tv=(TextView)v.findViewById(android.R.id.text1);
					tv.setText(data.get(position).getName());
					String flagFile = data.get(position).getCode() + ".png";
					Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
					if(bmp !=null){
						tv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bmp), null, null, null);
					}

					// Converts 25 dp to pixels with rounding; density 2.0 gives 50.5, which
					// truncates to 50.
					int dp5 = (int) (25 * resources.getDisplayMetrics().density + 0.5f);
					tv.setCompoundDrawablePadding(dp5);
				    return(v);
				}

			};
			builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
						countryCode = data.get(which).getCode();

						// Clearing drops any earlier province and city, so codes from a previously
						// chosen country cannot be sent.
						serverInputs.clear();
						serverInputs.put(refineValues.getCountryList().getName(), countryCode);
						ImageView iv = (ImageView) findViewById(R.id.countrySelect);
						String flagFile = data.get(which).getCode() + ".png";
						Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
						if(bmp !=null)iv.setImageBitmap(bmp);
						dialog.dismiss();																					
						if(countryCode!=null && !"US".equals(countryCode)){
							// A non-US pick opens the province picker at once and tags the spinner
							// with the list, so later touches reopen it.
							ProvinceStateList provinceList = data.get(which).getProvinceStateList();
							provinceParam=provinceList!=null?provinceList.getName():null;
							showProvinceList(provinceList);
							TextView tv = (TextView) findViewById(R.id.addressField);
							tv.setVisibility(View.GONE);
							View spinner = findViewById(R.id.citySpinner);
							spinner.setVisibility(View.VISIBLE);
							spinner.setTag(data.get(which).getProvinceStateList());
						}										
					else{
							// A US pick brings back an empty, visible address field and hides the
							// spinner.
							TextView tv = (TextView) findViewById(R.id.addressField);
							tv.setText("");
							tv.setVisibility(View.VISIBLE);
							findViewById(R.id.citySpinner).setVisibility(View.GONE);
						}
				}
		});		        
			AlertDialog alert = builder.create();       
			alert.show();
		}
	/**
	 * A null list empties the city spinner. Otherwise a non-cancelable province picker stores the
	 * chosen code under the list's name and leads straight into the city picker.
	 */
	protected void showProvinceList(final ProvinceStateList provinceStateList) {
		
		if(provinceStateList==null){
			
			Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
			citySpinner.setAdapter(null);
	        
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Select " + provinceStateList.getLabel());
		final Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel leaves a one-item "Select Province" adapter in the spinner.
				citySpinner.setEnabled(true);
				List<String> l = new ArrayList<String>();
				l.add("Select Province");
				SearchableAdapter ad=new SearchableAdapter( AdvanceFilterSearch.this,l);
				citySpinner.setAdapter(ad);
			}
		});
		final List<ProvienceState>  data = provinceStateList.getProvienceList();
		ArrayAdapter<ProvienceState> adapter=new ArrayAdapter<ProvienceState>(this, android.R.layout.select_dialog_item,android.R.id.text1, data){

			
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v=super.getView(position, convertView, parent);
				TextView tv=(TextView)v.findViewById(android.R.id.text1);
				tv.setText(data.get(position).getName());
			    return(v);
			}

		};
		builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
					String provinceCode = data.get(which).getCode();
					serverInputs.put(provinceStateList.getName(), provinceCode);
					dialog.dismiss();
					callCityList(data.get(which).getCityList());

			}
		});		        
		AlertDialog alert = builder.create();       
		alert.show();
		
	}
	/**
	 * Builds a filterable city dialog; a null list does nothing. The same adapter, with "Select
	 * City" added at position 0, backs both the dialog list and citySpinner, so a tapped list
	 * position is also the spinner position.
	 */
	protected void callCityList(final List<String> cityList) {
		if(cityList!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);

			View v = View.inflate(this, R.layout.city_list_dialague, null);
			final ListView lv = (ListView) v.findViewById(R.id.list);
			v.findViewById(R.id.titleLayout).setBackgroundColor(SearchProvider.getHomeBrand().getHeaderColor());
			((TextView) v.findViewById(R.id.title)).setTextColor(SearchProvider.getHomeBrand().getHeaderTextColor());
			ArrayList<String> l=new ArrayList<String>(cityList);
			l.add(0,"Select City");
			final SearchableAdapter adapter =new SearchableAdapter(this, l );
			EditText ac = (EditText) v.findViewById(R.id.searchBox);
			ac.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The filter receives the typed text in upper case.
						adapter.getFilter().filter(s.toString().toUpperCase());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			ac.setSingleLine();
			ac.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

			final Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					citySpinner.setEnabled(true);
				}
			});
			citySpinner.setAdapter(adapter);
			// Tagging the spinner with the city list makes the next touch reopen this dialog
			// through SpinnerClicked.
			citySpinner.setTag(cityList);
			lv.setAdapter(adapter);
			builder.setView(v);
			final AlertDialog alert = builder.create();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,int which, long arg3) {
                    alert.dismiss();
                    citySpinner.setSelection(which);
                    String selectedCity = citySpinner.getSelectedItem().toString();
                    // The "Select City" prompt is never stored, so onSearch still asks for a city.
                    if(!"Select City".equals(selectedCity)) serverInputs.put("city", citySpinner.getSelectedItem().toString());

                }
            });
            alert.show();
            // let the search box inside the dialog bring up the keyboard
            alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    }		
	}

	/**
	 * Colours the header from the home brand and shows its image at half its intrinsic size; a
	 * 400×120 image shows as 200×60. It falls back to the login_header drawable when the brand has
	 * no image, and without a brand only the visibility changes.
	 */
	protected void addHeaderBar() 
	{
		ViewGroup hdr=(ViewGroup) findViewById(R.id.HeaderBar);
		if(hdr != null){
			BrandingInformation brandConfig = SearchProvider.getHomeBrand();
			if(brandConfig != null){


				hdr.setBackgroundColor(brandConfig.getHeaderColor());
				BitmapDrawable drawable1 =null;
				Bitmap bmdtemp= SearchProvider.getHomeBrand().getHeaderImage();
				if(bmdtemp!=null)
					
					drawable1 = new BitmapDrawable(getResources(), bmdtemp);
				

				if(drawable1==null){
					drawable1 =new BitmapDrawable(getResources(),
							BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				}
				if (drawable1!=null){
					ImageView iv = (ImageView)hdr.findViewById(R.id.ImageView01);

					if(iv!=null){	
						iv.getLayoutParams().height=drawable1.getIntrinsicHeight()/2;
						iv.getLayoutParams().width = drawable1.getIntrinsicWidth()/2;
						iv.setImageDrawable(drawable1);
					}
				}
			}
			
			hdr.setVisibility(View.VISIBLE);
		}		
	}
	
	
	
	
	/**
	 * Binds box i to option i, using the label as text and a label-to-value Properties as tag.
	 * Boxes beyond the option count are hidden and untagged, the section is hidden without a
	 * PROPERTY_TYPE option, and the list starts collapsed.
	 */
	private void setupPropertyTypes() {
		
		RefineOptions propTypeRO = refineValues.getRefineOption("PROPERTY_TYPE");
		View propertyTypesLayout = findViewById(R.id.propertyTypesLayout_ref);
		propertyTypesLayout.setVisibility(propTypeRO==null?View.GONE:View.VISIBLE);
		
		String types  = server.getAdvancedSearchParams("propertyType");
		
		TextView view=(TextView)propertyTypesLayout.findViewById(R.id.propertyTypeLabel);
		
		view=(TextView)propertyTypesLayout.findViewById(R.id.propertyType);
		if(propTypeRO!=null)
		for (int i = 0; i < propTypes.length; i++) {
			
				if(i<propTypeRO.getRefineOptionList().size()){
					RefineOption ro = propTypeRO.getRefineOptionList().get(i);
					String label = ro.getDisplayValue();
					String value = ro.getValue();
					// A box is prechecked when its value occurs in the stored comma-separated
					// propertyType string; onCheck then refreshes the summary text.
					if(types!=null && types.contains(value)){
						propTypes[i].setChecked(true);
						onCheck(propTypes[i]);
					}
					propTypes[i].setText(label);
					Properties p=new Properties();
					
					p.put(label, value);
					
					propTypes[i].setTag(p);
					propTypes[i].setVisibility(View.VISIBLE);
				}else{
					propTypes[i].setVisibility(View.GONE);
					propTypes[i].setTag(null);
				}
			}
		
		hidePropertyTypes();
	}
		
	
	private void setupFilterControlls() {
		
		
		
		// Toggle visibility comes from boolean string resources. Checked state is restored from
		// the stored parameters, using the same values onSearch writes.
		final boolean newToMarket=Boolean.parseBoolean(getString(R.string.new_listing));
		final boolean openHouse = Boolean.parseBoolean(getString(R.string.open_house));
		final boolean priceReductions=Boolean.parseBoolean(getString(R.string.price_reductions));

		CheckBox openHouseToggle  =(CheckBox) findViewById(R.id.openHouseToggle);
		CheckBox priceReductionToggle =(CheckBox) findViewById(R.id.priceReductionToggle);
		CheckBox newinMarketToggle =(CheckBox) findViewById(R.id.newinMarketToggle);
		
		
		
		String openhouse  = server.getAdvancedSearchParams("openHouses");
		String priceChange  = server.getAdvancedSearchParams("priceChanges");
		String newListing  = server.getAdvancedSearchParams("newListings");
		
		if("A".equalsIgnoreCase(openhouse)){
			openHouseToggle.setChecked(true);
		}
		
		if("D".equalsIgnoreCase(priceChange)){
			priceReductionToggle.setChecked(true);
		}
		
		
		if("true".equalsIgnoreCase(newListing)){
			newinMarketToggle.setChecked(true);
		}
		
		
		openHouseToggle.setVisibility(openHouse?View.VISIBLE:View.GONE);
		priceReductionToggle.setVisibility(priceReductions?View.VISIBLE:View.GONE);
		newinMarketToggle.setVisibility(newToMarket?View.VISIBLE:View.GONE);
			
	}
	/**
	 * Needs refineValues loaded. Layouts whose option set is missing are hidden by
	 * setupSeekControll.
	 */
	private void setupSeekControlls() {
		ViewGroup minLayout = (ViewGroup)findViewById(R.id.minSeekLayout);
        ViewGroup maxLayout = (ViewGroup)findViewById(R.id.maxSeekLayout);
		ViewGroup bedsLayout = (ViewGroup)findViewById(R.id.bedSeekLayout);
		ViewGroup bathLayout = (ViewGroup)findViewById(R.id.bathSeekLayout);
		ViewGroup homesizeLayout = (ViewGroup)findViewById(R.id.homeSeekLayout);
		ViewGroup lotLayout = (ViewGroup)findViewById(R.id.lotSeekLayout);
		ViewGroup radiusLayout = (ViewGroup)findViewById(R.id.radiusSeekLayout);
	
        
		RefineOptions minRO = refineValues.getRefineOption("MIN_PRICE");
		RefineOptions maxRO = refineValues.getRefineOption("MAX_PRICE");
		RefineOptions bedsRO = refineValues.getRefineOption("BEDS");
		RefineOptions bathRO = refineValues.getRefineOption("BATHS");
		RefineOptions homeRO = refineValues.getRefineOption("HOME_SIZE");
		RefineOptions lotRO = refineValues.getRefineOption("LOT_SIZE");
		RefineOptions radiusRO = refineValues.getRefineOption("SEARCH_DISTANCE");
		
		
		setupSeekControll(minLayout, minRO );
		setupSeekControll(maxLayout, maxRO );
		setupSeekControll(bedsLayout, bedsRO );
		setupSeekControll(bathLayout, bathRO );
		setupSeekControll(homesizeLayout, homeRO );
		setupSeekControll(lotLayout, lotRO );
		setupSeekControll(radiusLayout, radiusRO );
		
	}

	/**
	 * Fills the search-type spinner from the DATA_TYPE options and preselects the index given by
	 * the settings.
	 */
	private void setupDataTypeControll() {
		if(refineValues!=null){

			TextView view1 = (TextView)findViewById(R.id.searchTypeLabel);
			RefineOptions ro = refineValues.getRefineOption("DATA_TYPE");

			Spinner searchTypeSpinner= (Spinner)findViewById(R.id.searchTypeSpinner);
			Log.i(TAG, "Selected Index:"+ro.getSelectedIndex());
			XMLCustomAdapter hl = new XMLCustomAdapter(this, ro);
			searchTypeSpinner.setPrompt("Select Search Type");
			searchTypeSpinner.setAdapter(hl);
			searchTypeSpinner.setSelection(ro.getSelectedIndex());
			searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {

					XMLCustomAdapter adapter = ((XMLCustomAdapter) parent.getAdapter());
					RefineOption ro = (RefineOption)adapter.getItem(position);
					// Only a value different from the provider's current application reloads the
					// settings. A selection equal to the current one, such as the preselection
					// made just above, changes nothing.
					if (!ro.getValue().equalsIgnoreCase(
							server.getApplication())) {
						server.setApplication(ro.getValue());
						FlurryLogger.logFlurryEvent("01-Advanced Search", "Summary", "Search Type Value");
						loadSearchParams();

					}
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});


		}		
	}

	
	public void onMLSSearch(View v){
		EditText mlsField = (EditText)findViewById(R.id.mlsNumber);
		String lnum = ProjectUtil.textFromEntry(mlsField);
		onMLSSearch(lnum);
	}
	
	/**
	 * A null or empty number shows an alert. Otherwise the advanced parameters are cleared, the
	 * listing number is set and results open without the page-size argument.
	 */
	public void onMLSSearch(String lnum){

		if(lnum!=null && lnum.length()>0){
			server.clearAdvancedSearchParams();
			server.setListingNumber(lnum);
			FlurryLogger.logFlurryEvent("01-Advanced Search","Search Performed ","Listing Number Search");
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_NUMBER, defaultView);
		}else{
			ProjectUtil.doAlertDialog("Please enter valid MLS number", this, false);
		}
		
		
	}
	
	
	/**
	 * Tags the layout with its options so getSelectedSeekValue can read them. A stored parameter
	 * value moves the bar to its option in bold; otherwise the bar sits at the first option in
	 * normal weight.
	 */
	protected void setupSeekControll(ViewGroup layout ,final RefineOptions refineData) {
		if(layout !=null){
			if(refineData==null){
				layout.setVisibility(View.GONE);
				layout.setTag(null);
			}else{
				layout.setTag(refineData);
				layout.setVisibility(View.VISIBLE);
				TextView label =  (TextView) layout.findViewById(R.id.label);
				final TextView status =  (TextView) layout.findViewById(R.id.status);
				SeekBar seek  = (SeekBar) layout.findViewById(R.id.seek);


            
				int size=  refineData.getRefineOptionList().size();

                // One SEEK_SMOOTH_FACTOR per step: 5 options give a max of 4000, with positions 0,
                // 1000 and so on up to 4000.
                seek.setMax((size-1)*SEEK_SMOOTH_FACTOR);
				String paramName = refineData.getName();
				String value = server.getAdvancedSearchParams(paramName);
				if(value!=null){
					int x = refineData.getIndexForKey(value);
					// A stored value not found among the options (negative index) falls back to
					// position 0.
					seek.setProgress(x>=0?(x*SEEK_SMOOTH_FACTOR):0);
					status.setTypeface(Typeface.DEFAULT_BOLD);
				}else{
					seek.setProgress(0);
					status.setTypeface(Typeface.DEFAULT);
				}


				
				label.setText(refineData.getLabel());
				RefineOption rfo = refineData.getRefineOptionList().get(seek.getProgress()/SEEK_SMOOTH_FACTOR);
				if(rfo==null){
					rfo = refineData.getRefineOptionList().get(0);
				}
				
				status.setText(rfo.getDisplayValue());
				
				seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					// snap to the nearest option when the user lets go
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Adds half a step and divides, rounding to the nearest option: 2600
						// becomes 3100/1000 = 3, so 3000; 2400 becomes 2, so 2000.
						seekBar.setProgress(Math.round((seekBar.getProgress()+SEEK_SMOOTH_FACTOR/2)/SEEK_SMOOTH_FACTOR)*SEEK_SMOOTH_FACTOR);
					}
					
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Integer division truncates while dragging, so 2600 shows option 2 until
						// the snap. Bold marks any option past the first.
						int round = Math.round(progress/SEEK_SMOOTH_FACTOR);
						RefineOption rfo = refineData.getRefineOptionList().get(round);
						status.setText(rfo.getDisplayValue());
						if(round>0){
							status.setTypeface(Typeface.DEFAULT_BOLD);
						}else{
							status.setTypeface(Typeface.DEFAULT);
						}
					}
				});
			}
		}
	}
	
	
	
	
	
	/**
	 * The voice button shows only when dictation is available. The GPS locator and the
	 * property-type heading get click handlers.
	 */
	private void initButtons() {
		View voice = findViewById(R.id.voiceReco);
		if (!ProjectUtil.isVoiceDectationAvailable(this))
			voice.setVisibility(View.GONE);
		else
			voice.setVisibility(View.VISIBLE);
		
		View v =findViewById(R.id.GPSLocator);
		v.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				listenGPS(v);
				
			}
		});
		
		findViewById(R.id.layoutHeadding).setOnClickListener(
				new View.OnClickListener() {
					
					
					public void onClick(View v) {
						togglePropertyTypes();
						
					}
				});
	}

	/**
	 * Hiding and showing both set the same point_right indicator image.
	 */
	private void hidePropertyTypes() {
		findViewById(R.id.propertyTypesLayout).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.indicationImage)).setImageResource(R.drawable.point_right);
	}
	private void showPropertyTypes() {
		findViewById(R.id.propertyTypesLayout).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.indicationImage)).setImageResource(R.drawable.point_right);
	}
	
	
	private void togglePropertyTypes() {
		
		View view =findViewById(R.id.propertyTypesLayout);
		if(view.getVisibility()==View.VISIBLE){
			hidePropertyTypes();
		}else{
			showPropertyTypes();
		}
	}



	/**
	 * Receives the latest fix from GPSManager while this activity is registered as its callback.
	 */
	public void onGPSUpdate(Location location) {
		curentLocation = location;
		
	}
	
	
	/**
	 * "All" copies its checked state to every visible box, and any other box unchecks "All". The
	 * summary text is refreshed afterwards.
	 */
	public void onCheck(View v) {

		CheckBox cb = (CheckBox) v;
		if (v.getId() == R.id.checkBoxAll) {
			for (CheckBox checkBox : propTypes) {
				if(checkBox.getVisibility()==View.VISIBLE)checkBox.setChecked(cb.isChecked());
				
			}
		} else {

			propTypes[0].setChecked(false);

		}
		String text = getUpdatedText(propTypes);
		TextView tv = (TextView) findViewById(R.id.propertyType);
		tv.setText(text);

	}

	/**
	 * Returns "All" when that box is checked and visible; otherwise the checked visible labels
	 * joined by ", ", such as "Single, Condo", or an empty string when none are checked.
	 */
	private String getUpdatedText(CheckBox[] group) {

		StringBuffer sb = new StringBuffer();

		for (CheckBox checkBox : group) {
			if (checkBox.isChecked()&&checkBox.getVisibility()==View.VISIBLE) 
			{
				if (checkBox.getId() == R.id.checkBoxAll){
					return "All";
				}
				else
				{
					sb.append(checkBox.getText().toString()).append(", ");
				}
			}

		}
		return sb.length() > 0 ? sb.substring(0, sb.length() - 2) : "";
	}
	
	
	/**
	 * Falls back to the best last-known location. Disabled GPS brings up the enable prompt, and no
	 * location shows an error. Otherwise it switches to "Current Location" and clears countryCode
	 * so onSearch runs a GPS search.
	 */
	public void listenGPS(View v) 
	{
		Log.i(TAG, "ListenGPS");
		final EditText addressField= (EditText)findViewById(R.id.addressField);
		
		if(curentLocation==null){
			curentLocation=gpsManager.getBestLastKnownLocation(this);;
		}
		if(GPSManager.isGPSEnabled(getApplicationContext())==false)
		{
			
			GPSManager.buildAlertMessageNoGps(this);
			
		}
		
		else if(curentLocation==null)
		{
			doAlertDialog(getString(R.string.gps_error_text),false);
		}
		else
		{
			
			countryCode = null;
			addressField.setText(CURRENT_LOC_STR);
			addressField.setVisibility(View.VISIBLE);
      findViewById(R.id.citySpinner).setVisibility(View.GONE);
			Log.i(TAG, ""+countryCode);
		}
	}
	
	/**
	 * Starts the voice recognition activity by class name; its answer comes back through
	 * onActivityResult.
	 */
	public void listenVoice(View v)
	{
		FlurryLogger.logFlurryEvent("01-Advanced Search","Summary","Voice input");
		Intent sideIndex = new Intent();
		sideIndex.setClassName(this,"com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(sideIndex, VOICE_RECO_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == VOICE_RECO_REQUEST_CODE && resultCode == RESULT_OK) 
		{
			EditText addrField = (EditText)findViewById(R.id.addressField);
			// The recognised text arrives as the "RETPARAM" extra; a missing extra blanks the
			// field.
			Serializable addr = data.getSerializableExtra("RETPARAM");

			addrField.setText(addr != null ? addr.toString() : "");
		}
	}
	// opens the country, province or city picker depending on the spinner's tag
	public class SpinnerClicked implements View.OnTouchListener {

		/**
		 * Acts only on ACTION_DOWN and returns true to consume that touch. A ProvinceStateList tag
		 * is checked before a List tag, a null tag opens the country picker, and any other tag is
		 * logged and the touch is passed on.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				Object o = v.getTag();

				if (o instanceof ProvinceStateList) {
					showProvinceList((ProvinceStateList) o);
				} else if (o instanceof List) {

					callCityList((List) o);
				}else if(o==null){
					setupCountrySelection();
				}else {
					Log.i(TAG, "Un expected Data " + o);
					return false;
				}
				return true;
			}

			return false;
		}

	}
	
}
