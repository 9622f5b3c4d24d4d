/*
 * Lets the user narrow a search with one drop-down per refine option, then starts the search again
 * with those filters. Refine settings come from the DataDictionary cache under the key passed in
 * the intent, or are fetched in the background through a SearchRunnable; only once they exist does
 * setupRefineScreen build the rows. Each spinner change records the option's chosen key in
 * selectedValues. On submit the price range is checked, each recorded choice is written to or
 * removed from the server's advanced search parameters, and an intent is sent carrying the search
 * type and default view.
 */
package com.lorranix.android.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.RefineOption;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RefineSearch extends ActivityCommon implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	public RefineSettings refineSettings;
	private Button _submit;
	/**
	 * defaultView uses -1 to mean that the intent did not supply a value.
	 */
	private int defaultView= -1,searchtype;
	/**
	 * Stays null until the first spinner selection, so every reader checks for null before using
	 * it.
	 */
	private Map<String,String> selectedValues=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultView = getIntent().getIntExtra("defaultView", -1);
		if(defaultView == -1){
			defaultView = ProjectUtil.readPrefIntParam(RefineSearch.this, "default_view_new");
		}
		// If the intent has no search type, the current type from SearchResults is used.
		searchtype = getIntent().getIntExtra("searchtype", SearchResults.getSearchType());
		final String key =getIntent().getStringExtra("chacheParam");
		// A cache miss leaves refineSettings null, which sends the screen down the
		// background-loading path below.
		refineSettings = (RefineSettings)  DataDictionary.getInstance().getData(key);
		SearchRunnable refineLoader = new SearchRunnable(this){
			@Override
			protected void doSearch() {
				refineSettings = _server.getRefineSettings();
			}
			@Override
			protected void doneLoading() {
				setupRefineScreen();
			}
		};

		// On a cache hit, doneLoading is called directly, so the screen is built at once with no
		// loading splash.
		if(refineSettings == null){
			refineLoader.setSplashText("Loading Refine Options...");
			refineLoader.go();
		}else{
			refineLoader.doneLoading();
		}
	}
	/**
	 * Returns early if the layout has no header bar or there is no home brand, which leaves
	 * _brandConfig null for the check in setupRefineScreen.
	 */
	protected void addHeaderBar() {
		ViewGroup headerBar = (ViewGroup)findViewById(R.id.HeaderBar);
		if(headerBar==null){
			return;
		}
		
		_brandConfig = SearchProvider.getHomeBrand();
		if(_brandConfig==null){
			return;
		}
		int backgroundColor= _brandConfig.getHeaderColor();
		headerBar.setBackgroundColor(backgroundColor);
		Bitmap headerBitmap = _brandConfig.getHeaderImage();
		BitmapDrawable  bd = headerBitmap!=null?(new BitmapDrawable(getResources(), headerBitmap)):null;
		if(bd==null){
			// Falls back to the bundled login header when the brand supplies no header image.
			bd = (new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header)));
		}
		if(bd!=null){
			ImageView iv = (ImageView)headerBar.findViewById(R.id.ImageView01);
			// The image is shown at half its intrinsic size; for example, a 400x120 drawable is
			// laid out at 200x60.
			iv.getLayoutParams().height = bd.getIntrinsicHeight()/2;
			iv.getLayoutParams().width = bd.getIntrinsicWidth()/2;
			iv.setImageDrawable(bd);
		}

	}
	private void setupRefineScreen() {
		setContentView(R.layout.search_refine);
		addHeaderBar();
		// This relies on addHeaderBar having run first, because that call is what sets
		// _brandConfig.
		if(_brandConfig!=null)
			findViewById(R.id.RefineLayout).setBackgroundColor(_brandConfig.getBackgroundColor2());
		Map<String,String> filters = _server.getSearchParams();
		TableLayout filtersTable = (TableLayout) findViewById(R.id.filterssegment);
		for(RefineOption opt: refineSettings.getRefineOptions()){
			// location and data type options are not offered for refinement
			if(opt==null || opt != null && (opt.type.equalsIgnoreCase("COUNTRY") || opt.type.equalsIgnoreCase("DATA_TYPE")|| opt.type.equalsIgnoreCase("CITY") || opt.type.equalsIgnoreCase("STATE")))
				continue;
			// The spinner starts on the first entry unless the server already holds a value for
			// this option, which getValueIndex turns into a position.
			int position = 0;
			Spinner spinner = new Spinner(this);
			String val = filters.get(opt.name);
			if (val != null && val.length() > 0){
				position = opt.getValueIndex(val);
			}
			CustomAdapter  adapter = new CustomAdapter(this,opt);
			spinner.setAdapter(adapter);
			spinner.setSelection(position);
			spinner.setOnItemSelectedListener(this);
			TableLayout.LayoutParams prms = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			
			TableRow row = new TableRow(this);
			TextView text = new TextView(this);
			text.setText(opt.getLabel());
			text.setTextSize(15);
			if(_brandConfig!=null)
				text.setTextColor(_brandConfig.getTextColor2());
			row.addView(text,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
			row.addView(spinner,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
			row.setGravity(Gravity.CENTER);
			filtersTable.addView(row, prms);

		}
		_submit = (Button)findViewById(R.id.submit);
		_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.submit ){
			// Validation runs before any parameter is changed, so an invalid price range leaves
			// the server's filters untouched.
			if(!validateAddressSearchParams())
				return;
			if(selectedValues!=null){
				Iterator<Map.Entry<String, String>> iterator = selectedValues.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String,String> filter = iterator.next();
					String key  =  filter.getKey();
					String value = filter.getValue();
					// default selections clear the filter instead of setting it
					if("0".endsWith(value) || "Any".equals(value) || "99999999".equals(value)){
						_server.removeAdvancedSearchParams(key);
					}else{
						_server.setAdvancedSearchParams(key, value);
						FlurryLogger.logFlurryEvent("01-Refine Results",key, value);
						FlurryLogger.logFlurryEvent("01-Refine Results","Summary", key);
					}
				}
			}
			Map<String,Object> extras = new HashMap<String, Object>();
			extras.put("searchtype", searchtype);
			extras.put("defaultView", defaultView);
			ProjectUtil.sendIntentWithFilters(this, "AddressValidateAndSearch", extras, true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position,
			long arg3) {
		// The position is read back from the spinner, and the adapter turns it into the option's
		// key and variable name.
		int selectedPosition = adapter.getSelectedItemPosition();
		CustomAdapter  customAdapter = ((CustomAdapter)adapter.getAdapter());
		String selectedString = customAdapter.getSelectedKey(selectedPosition);
		if(selectedValues==null)
			selectedValues = new HashMap<String, String>();
		// Entries are keyed by variable name, so changing one spinner several times keeps only its
		// latest choice.
		selectedValues.put(customAdapter.getSelectedVariableName(), selectedString);
		
	}
	
	/**
	 * A missing minimum counts as "0" and a missing maximum as "99999999". For example, a minimum
	 * of 500000 with a maximum of 300000 shows an alert and returns false, while equal values
	 * pass.
	 */
	public boolean validateAddressSearchParams() {
		String minPrice = null,maxPrice = null;
		if(selectedValues!=null){
			minPrice = selectedValues.get("minPrice");
		}
		if(selectedValues!=null){
			maxPrice = selectedValues.get("maxPrice");
		}
		if(minPrice == null){
			minPrice = "0";
		}
		if(maxPrice == null){
			maxPrice = "99999999";
		}
		int minval = Integer.parseInt(minPrice);
		int maxval = Integer.parseInt(maxPrice);
		if (minval > maxval ) {
			doAlertDialog("Max. Price should be greater than or equal to Min. Price", false);
			return false;
		}
		return true;
	}

}
