/*
 * Shows search results as a scrolling list, one page of PAGE_SIZE places at a time, and routes the
 * user to detail, map, photo, refine, sort, save and contact screens. doOnCreate either takes a
 * result set handed over through the static setResults or creates an empty PlaceResults and has a
 * SearchRunnable fill it; doSearch fetches and doneLoading then calls setupResultsList, which
 * builds the list, header bar and call button. Menu choices and the View dialog both go through
 * handleOptionsItemSelection, and other screens get their data through static setters or
 * DataDictionary keys named in intent extras. The static temp and _searchTypeFlag carry state
 * between instances.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.SearchResultsAdapter;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchResults extends ActivityCommon implements ISearchResultsList, AdapterView.OnItemClickListener {

	/**
	 * Item ids passed to Menu.add and matched in handleOptionsItemSelection; MENU_MAP and
	 * MENU_PHOTO are never added to the menu and are reached only through the View dialog.
	 */
	private static final int MENU_MAP = 0;
	protected static final int MENU_SAVE = 1;
	private static final int MENU_REFINE = 2;
	private static final int MENU_SORT = 3;
	private static final int MENU_HOME = 4;
	private static final int MENU_AREA = 5;
	private static final int MENU_PHOTO = 6;
	protected static final int MENU_VIEW = 7;
	private static final int MENU_CALL = 8;

	/**
	 * Converts a page number into a list row: page 2 selects row 20 and opens the photo view at
	 * position 20.
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * Static copy of the search type so getSearchType works without an instance; it keeps the
	 * intent's value even when doOnCreate later switches _searchType to hot picks.
	 */
	protected static int _searchTypeFlag;

	protected PlaceResults results = null;
	protected int _currentPage;
	protected SearchResultsAdapter adapter = null;

	protected ListView _lv;

	protected int _searchType;
	private int featuredListings;


	/**
	 * One-shot hand-off slot filled by setResults before this screen starts; doOnCreate takes it
	 * and clears it.
	 */
	private static PlaceResults temp = null;

	/**
	 * Passed to displayViewTypes as the current choice and matches index 0 of the labels, so
	 * picking List in the View dialog does nothing.
	 */
	public static final int LIST_VIEW_ID = 0;
	public static final String LIST_VIEW_LABEL = "List";

	@Override
	public void doOnCreate() {
		
		// Nothing to do if the app was killed.
		if (ProjectUtil.isAppKilled(this)) 
        	return ;
		
		// Both extras default to 0 when missing, meaning the first page.
		_currentPage = getIntent().getIntExtra("searchpage", 0);
		_searchType = getIntent().getIntExtra("searchtype", 0);
		_searchTypeFlag = _searchType;

		// Built before the hand-off check but only run when no result set was supplied.
		SearchRunnable search = new SearchRunnable(this) {
			@Override
			protected void doSearch() {
				_server.search(_searchType, _currentPage, results);
			}

			@Override
			protected void doneLoading() {
				setupResultsList();
				showToast();
			}
		};
		
		// Clearing temp stops a later instance from reusing the same hand-off.
		if (temp != null) {
			results = temp;
			temp = null;
		}

		if (results == null)
		{
			featuredListings = getIntent().getIntExtra("featuredListings", 0);
			// A featured-listings flag of 1 turns a community search into a hot-picks search; only
			// _searchType changes, not _searchTypeFlag.
			if(featuredListings == 1 && _searchType == SearchProvider.SEARCH_COMMUNITY){
				_searchType = SearchProvider.SEARCH_HOTPICKS;
			}
			results = new PlaceResults();
			search.go();
		} else {
			// With supplied results no server call is needed, so the list is built at once.
			setupResultsList();
			showToast();
		}
	}

	/**
	 * Called on first load and again after each extra page; the layout is set every time so the
	 * list is rebuilt from scratch.
	 */
	protected void setupResultsList() {
		// setup the result listing
		setContentView(R.layout.results);
		
		// On error a dialog is shown and the list stays empty on the fresh layout.
		if (checkErrorConditions(results)) return;

		_brandConfig = results != null ? results.getBrand() : null;
		if (_brandConfig == null)
		{
			_brandConfig = SearchProvider.getHomeBrand();
			
		}
		// The adapter is kept across pages and only given the updated result set.
		if (adapter == null)
			adapter = new SearchResultsAdapter(this, results, _brandConfig);
		else
			adapter.setPlaceResults(results);
		

		_lv = (ListView)findViewById(R.id.ResultList);
		_lv.setOnItemClickListener(this);
		_lv.setVerticalScrollBarEnabled(false);
		_lv.setVerticalFadingEdgeEnabled(false);
		_lv.setAdapter(adapter);
		// Scrolls to the first row of the current page, e.g. page 1 selects row 10.
		_lv.setSelection(_currentPage * PAGE_SIZE);
		_lv.setCacheColorHint(0);
		

		// Must come before initButtons, which finds the call button inside the header bar created
		// here.
		addHeaderBar(true);

		// Change color of ListView background from brand.
		_lv.setBackgroundColor(_brandConfig.getBackgroundColor());

		initButtons(this);
		onOrientationChanged();
		
	}
	
	protected void showToast(){
		if(getLoginCount()<3){ // Toast string will show only 1st 3 times user login after app installed.
			String txt = getResources().getString(R.string.menu_prompt);
			android.widget.Toast.makeText(SearchResults.this, txt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true when a dialog was shown. The server's last error message wins when the checked
	 * set is null or failed and the message has more than one character; status "01006" gets the
	 * special dialog. Later branches test the results field, not the argument: with a valid
	 * argument but an empty field the no-results dialog shows.
	 */
	protected boolean checkErrorConditions(PlaceResults check)
	{
		boolean hasError = true;
		String errmsg = DataProvider.getLastError();
		String statusCode=DataProvider.getLastStatusCode();
		if ( (check == null || check.isError()) && errmsg != null && errmsg.length() > 1) {
			if("01006".equals(statusCode)){
				doAlertDialogSplMsg(errmsg, true);
			}
			else{
			doAlertDialog(errmsg, true);
			}
		} else if (results == null || results.isError()) {
			doAlertDialog(getString(R.string.general_search_error), true);
		} else if (results.isEmpty()) {
			doAlertDialog(getString(R.string.no_results_error), true);
		} else
		{
			hasError = false;
		}
		return hasError;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu hidden while a server call runs.
		if (SearchRunnable.isServerCallActive)
			return false;

		// parseBoolean yields true only for "true" in any case; any other string leaves the Area
		// item out.
		String buildCheck = getString (R.string.is_c21_build);
		boolean is_c21 = Boolean.parseBoolean(buildCheck);
	
		if(is_c21){
			MenuItem mi;
			mi = menu.add(Menu.NONE, MENU_AREA, 1, "Area");
				mi.setIcon(R.drawable.area);
				if(getLoginCount()<3){ // Toast string will show only first 3 times user login after app installed.
					String txt = getResources().getString(R.string.area_toast_prompt);
					Toast toast = android.widget.Toast.makeText(SearchResults.this, txt, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);// show the area prompt in the middle of the screen
					toast.show();
				}
		}

		MenuItem mi;
		// Menu position follows the order argument, not add order: Contact and Area 1, View 2,
		// Refine 3, Save 4, Sort 5, Home 6.
		mi = menu.add(Menu.NONE, MENU_CALL, 1, "Contact");
			mi.setIcon(R.drawable.menu_call);

		mi = menu.add(Menu.NONE, MENU_REFINE, 3, "Refine");
			mi.setIcon(R.drawable.menu_refine);
			
		if (ProjectUtil.isSaveEnabled(SearchProvider.getInstance().getApplication()))
		{
			mi = menu.add(Menu.NONE, MENU_SAVE, 4, "Save");			
			mi.setIcon(R.drawable.menu_save);
		}
		
		mi = menu.add(Menu.NONE, MENU_VIEW, 2, "View");			
			mi.setIcon(R.drawable.menu_view);
			
		mi = menu.add(Menu.NONE, MENU_SORT, 5, "Sort results");
			mi.setIcon(R.drawable.menu_sort);
			
		mi = menu.add(Menu.NONE, MENU_HOME, 6, "Home");
			mi.setIcon(R.drawable.menu_home);
			

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItemSelection(item.getItemId());
	}

	/**
	 * Shared by the options menu and the View dialog, which calls back in with MENU_PHOTO or
	 * MENU_MAP; unknown ids return false so the framework can handle them.
	 */
	protected boolean handleOptionsItemSelection(int id) {
		AbstractPlace item=null;
		switch (id) {
		case MENU_MAP:
			switchToMap();
			return true;
		case MENU_SAVE:
			FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Save");
			FlurryLogger.logFlurryEvent("01-Saved Favorites by Screen", "Save Search", "Search Results List");
			    String brandNameForEvent = null;
			    if(this._brandConfig != null){
			    	brandNameForEvent = _brandConfig.getBrandName();
			    }
			    if(brandNameForEvent!=null){
			    	FlurryLogger.logFlurryEvent("01-Saved Favorites by Summary", "Saved Search", brandNameForEvent);
			    }
			// The save name and _savedBrand are set before SaveSearch starts so that screen can
			// read them.
			SaveSearch.setSaveName(results, null);
			_savedBrand = this._brandConfig;
			sendIntent("com.lorranix.android.search.SaveSearch", "savetype", SaveSearch.SAVE_SEARCH);
			return true;
		case MENU_REFINE:
			onRefine();
			return true;
		case MENU_SORT:
			showSortDialog();
			return true;
		case MENU_HOME:
			ProjectUtil.goHome(this);
			FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Home");
			return true;
		case MENU_AREA:
			// Fills the area location from the first result before the area dialog opens.
			setLocationParams();
			ProjectUtil.setAreaViewDataType( _server.getApplication());
			FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Area");
			ProjectUtil.displayAreaViewDialog(this, ProjectUtil.getAreaViewDataType(), 0);
			return true;
		case MENU_PHOTO:
			switchToPhoto();
			return true;
		case MENU_VIEW:
		{
			ProjectUtil.displayViewTypes("Search Result View As", LIST_VIEW_ID, this,
					new String[]{LIST_VIEW_LABEL, "Photo", "Map"},
					new int[]{R.drawable.menu_list, R.drawable.photo_view, R.drawable.menu_map},
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which 0 is List, the current view, so it falls through with no action.
					switch( which )
					{
					case 1:
						handleOptionsItemSelection(MENU_PHOTO);
						break;
					case 2:
						handleOptionsItemSelection(MENU_MAP);
					}
				}
			});
			return true;
		}
		case MENU_CALL:
			// The contact target comes from the index held by CombinedResultScreen. If there is no
			// place there or it still needs data, the first place in the results is used with the
			// results' brand.
			AbstractPlace ap=results.getPlace(CombinedResultScreen.currentLocationIndex);
			FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Contact");
				if(ap != null && !ap.needsData())
					ProjectUtil.displayContactDialog(this, ap.getBrand(), ap);
				else
					ProjectUtil.displayContactDialog(this, results.getBrand(), results!=null && results.placeCount()>0 ? results.getPlace(0) : item);	
				return true;
		}
		return false;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Back");
	}
	

	/**
	 * Fetches refine settings, then passes them to RefineSearch under the DataDictionary key
	 * "refineParams", whose name travels in the "chacheParam" extra; request code 101 tags the
	 * result.
	 */
	protected void onRefine() {
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Refine");

		SearchRunnable refineopts = new SearchRunnable(this) {
			RefineSettings refineSettings=null;
			@Override
			protected void doSearch() {
				refineSettings = _server.getRefineSettings();
			}

			@Override
			protected void doneLoading() {
				Intent refineIntent = new Intent();
				refineIntent.setClassName(SearchResults.this,
				"com.lorranix.android.search.RefineSearch");
				refineIntent.putExtra("searchtype", results.getSearchType());
				refineIntent.putExtra("defaultView", 0);
				refineIntent.putExtra("chacheParam", "refineParams");
				DataDictionary.getInstance().putData("refineParams", refineSettings);
				startActivityForResult(refineIntent, 101);
			}
		};

		refineopts.go();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending thumbnail downloads while the screen is hidden.
		if(adapter != null)
			adapter.interruptImgDownloadThread();
	}

	@Override
	public void onRestart() {
		// Re-applies the area data type, rewires the call button and refreshes rows; any
		// exception, including from super.onRestart, is logged through CrashReporter and not
		// rethrown.
		try{
		super.onRestart();
		ProjectUtil.setAreaViewDataType( _server.getApplication());
		initButtons(this);
		if(adapter != null)
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			CrashReporter.Log("Exception in Search Result"+ CrashReporter.getStackTrace(e));
		}
	}

	/**
	 * Results and brand go to SearchMapper through static setters before the intent; finish closes
	 * this list so the map takes its place.
	 */
	private void switchToMap() {
		SearchMapper.setResultSet(results);
		SearchMapper.setBrandConfig(_brandConfig);
		sendIntent("com.lorranix.android.mapper.SearchMapper",
				"searchtype", _searchType);

		finish();
	}

	private void switchToPhoto() {
		PhotoView.setResultSet(results);
		PhotoView.setBrandConfig(_brandConfig);
		// Opens the photo view at the first item of the current page, e.g. page 3 gives position
		// 30.
		sendIntent("com.lorranix.android.results.PhotoView",
				"searchtype", _searchType, "position", PAGE_SIZE * _currentPage);

		finish();
	}

	private void showSortDialog()
	{
		// Picking an option stores it on the server and reruns the search from page 0;
		// setCancelable(false) leaves only a choice or Cancel to close the dialog.
		final String[] items = _server.getSortOptions();
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Sort results");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        _server.setSortOption(items[item]);
		        FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Sort");
		        FlurryLogger.logFlurryEvent("01-Search Results List View", "Sort", items[item]);
		        ProjectUtil.callSearchResults(SearchResults.this, results.getSearchType(), 0);				
		    }
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	    }
	});
		AlertDialog alert = builder.create();
		alert.show(); 	
	}
	
	/**
	 * Does nothing until addHeaderBar has created _headerBar; the button always offers the first
	 * place of the results.
	 */
	protected void initButtons(final Activity parent) {
		View call = _headerBar != null ? _headerBar.findViewById(R.id.TopBarCall) : null;
		if (call != null) {
			call.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ProjectUtil.displayContactDialog(parent, results.getBrand(), 
							results!=null && results.placeCount()>0 ? results.getPlace(0) : null);
				}
			});
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		handleItemSelect(position);
	}

	/**
	 * Positions at or past placeCount are ignored. A place that still needs data is filled first,
	 * and details open only after that load ends.
	 */
	protected void handleItemSelect(final int position) {

		if( position < results.placeCount() )
		{
			AbstractPlace p = results.getPlace(position);
			CrashReporter.Log("selected item "+p.getStreet());

			// Fill in the place details first if they are not loaded yet.

			if (p != null && p.needsData())
			{
				// Final copy so the anonymous SearchRunnable can use the place.
				final AbstractPlace p1 = p;

				SearchRunnable sr = new SearchRunnable(this, 1,
						"Retrieving information...") {
					@Override
					protected void doneLoading() {
						// Error code "03002" sends the user to ProAuthenticate with a
						// session-expired message instead of opening details.
						if("03002".equals(DataProvider.getLastErrorCode())) {
							FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "SearchResultList- Restore Session");
                 			Map<String, Object> data = new HashMap<String, Object>();
                 			data.put("message", "Your Pro login session is expired. Please login to continue search");
                 			ProjectUtil.sendIntentWithFilters(SearchResults.this,"ProAuthenticate",data,false);
                		}
						else
						{
							showDetails(position, p1);
						}
					}

					@Override
					protected void doSearch() {
						p1.forwardFill();
					}
				};
				sr.go();
			}
			else if (p != null)
				showDetails(position, p);
		}
	}

	/**
	 * A Property opens ResultDetail with the whole result set under "searchresults"; any other
	 * place opens AdvancedUIPropertyList with just that place under "locationlist". The key name
	 * goes in the "chacheParam" extra so the target can read DataDictionary.
	 */
	public void showDetails(int position, AbstractPlace p)
	{
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Details");
		if ( p instanceof Property )
		{
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);
            extras.put("chacheParam", "searchresults");
            ProjectUtil.sendIntentWithFilters(SearchResults.this,"ResultDetail",extras,false);
		}
		else
		{
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);
            extras.put("chacheParam", "locationlist");
            ProjectUtil.sendIntentWithFilters(SearchResults.this,"AdvancedUIPropertyList",extras,false);
		}
	}

	/**
	 * Asks the result set to forwardFill, then moves to the next page and rebuilds the list so it
	 * scrolls to that page's first row; the load cannot be cancelled.
	 */
	protected void nextPage() {
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "More Results");
		SearchRunnable search = new SearchRunnable(this, 1,
				"Loading more properties...") {
			@Override
			protected void doSearch() {
				results.forwardFill();
			}

			@Override
			protected void doneLoading() {
				// Same expired-session handling as item selection; the page count is not advanced
				// in that case.
				if("03002".equals(DataProvider.getLastErrorCode())) {
					FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "SearchResult List- Restore Session");
					Map<String, Object> data = new HashMap<String, Object>();
         			data.put("message", "Your Pro login session is expired. Please login to continue search");
         			ProjectUtil.sendIntentWithFilters(SearchResults.this,"ProAuthenticate",data,false);
        		}
				else
				{
					++_currentPage;
					setupResultsList();
				}
			}
		};
		
		search.setCancelable(false);
		search.go();
	}

	public static int getSearchType() {
		return _searchTypeFlag;
	}

	public static void setResults(PlaceResults p) {
		temp = p;
	}
	
	/**
	 * Clears the shared area location and copies the first result's street, zip, city and state
	 * into it; nothing is copied when there are no results.
	 */
	public void setLocationParams(){
		AbstractPlace item=null;
		if(results!=null)
            item = results.getPlace(0);
			if(item!=null){
					ProjectUtil.clearSALocationParams();
					ProjectUtil.saLocation.setStreet(item.getStreet());
					ProjectUtil.saLocation.setZip(item.getZip());
					ProjectUtil.saLocation.setCity(item.getCity());
					ProjectUtil.saLocation.setState(item.getState());
			}
	}

	/**
	 * Inflates header_bar into the layout's HeaderBar container, if there is one, coloured from
	 * the results' brand or the home brand. The image comes from the brand or else the
	 * login_header resource and is shown at half size; e.g. an image of intrinsic height 80 is
	 * drawn 40 high in a header 90 high.
	 */
	@Override
	public void addHeaderBar(boolean showCallButton) {
		RelativeLayout hdr = (RelativeLayout)findViewById(R.id.HeaderBar);

		// Add header bar programmatically to prevent having to add it in
		// layout.xml files.
		if (hdr != null) {
			_showCallButton = showCallButton;
			///////////////////////////////////////////////////////////////////////////////
			// Create the header_bar object and add it to the header layout.
			//////////////////////////////////////////////////////////////////////////////
			_headerBar = (RelativeLayout)
				android.view.View.inflate(this, R.layout.header_bar, null);
			_headerBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT));

			// Get Brand Configuration Settings.
			_brandConfig = results != null ? results.getBrand() : null;
			if (_brandConfig == null)
				_brandConfig = SearchProvider.getHomeBrand();
			if ( _brandConfig == null )
				_brandConfig = SearchProvider.getHomeBrand();

			ImageView iv = (ImageView)_headerBar.findViewById(R.id.ImageView01);
			if ( _brandConfig != null && _headerBar != null ) {
				// Set the Header bar background color.
				_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());

				BitmapDrawable bdd = null;

				// Set the drawable to the header image if found.
	            // Will use default image if not found in else below.
				Bitmap bmdtemp = _brandConfig.getHeaderImage();
	            if (bmdtemp != null ) {
	            	bdd = new BitmapDrawable(getResources(), bmdtemp);
				}

				if ( bdd == null ) {
	            	BitmapDrawable bd = new BitmapDrawable(getResources(),
										BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
					if (bd != null) {
						bdd = bd;
					}
				}

				if(bdd != null) {
					iv.getLayoutParams().height = 
							bdd.getIntrinsicHeight() / 2;
					iv.getLayoutParams().width = 
							bdd.getIntrinsicWidth() / 2;
					iv.setImageDrawable(bdd);
				}

				RelativeLayout.LayoutParams headerlayoutparms = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, bdd.getMinimumHeight()+10);
				hdr.addView(_headerBar, headerlayoutparms);
			}

			View b = _headerBar.findViewById(R.id.TopBarCall);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			if ( b != null ) {
				// With the call button shown, the header image is aligned to the parent's right
				// edge; otherwise the button is hidden but still takes space.
				if (showCallButton) {
					b.setVisibility(View.VISIBLE);
					
					//align the header image to the right edge
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)iv.getLayoutParams();
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					b.setVisibility(View.INVISIBLE);
					
				}
			}
		}
	}
}
