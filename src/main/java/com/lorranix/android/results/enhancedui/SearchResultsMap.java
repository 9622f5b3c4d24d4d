/*
 * Shows search results as markers on a Google map. It takes its results from
 * CombinedResultScreen.searchResults when available and runs a map search otherwise. doCreate
 * picks between searching and building the UI in setupMapper, which creates the MapView, zoom
 * controls, overlays and, for some search types, a shake reader. doReSearch turns the visible
 * screen corners into a latitude/longitude box and searches it in the background. Good results are
 * published back to CombinedResultScreen so the list view shares them. getFilterText turns the
 * provider's search parameters into a comma-separated summary.
 */
package com.lorranix.android.results.enhancedui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.mapper.ShakeReader;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a map for selecting a listing
 */
 public class SearchResultsMap extends SearchMapper {
	
	/**
	 * The menu id for the Layers item that onPrepareOptionsMenu adds and onOptionsItemSelected
	 * handles.
	 */
	private static final int MENU_LAYERS = 9;

	protected void doCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		server=SearchProvider.getInstance();
		// Nothing is set up when ProjectUtil.isAppKilled reports the app was killed.
		if (!ProjectUtil.isAppKilled(this)) {
            if(CombinedResultScreen.searchResults != null)
            {
                _mapResults  = CombinedResultScreen.searchResults;
            }
            // Shared results take precedence, and a map search runs only when neither shared nor
            // existing results are available.
            if (_mapResults == null) {
                doMapSearch();
            } else {
            	setupMapper();
			}
        }
	}

     /**
     * callback when this activity comes to the foreground.
     */
	@Override
	public void onResume() {
		super.onResume();
        // Current results are replaced by the shared ones only when they are missing, failed or
        // empty, so a successful map search is not overwritten.
        if((_mapResults==null || _mapResults.isError() || _mapResults.isEmpty()) && CombinedResultScreen.searchResults != null)
        {
            _mapResults  = CombinedResultScreen.searchResults;
        }
        reFreshResults(false);
        // After the first showing, the bubble reopens on the shared currentLocationIndex so the
        // selection stays in step with the list.
        if(!isFirsttime)
        {
            showPropBubble(CombinedResultScreen.currentLocationIndex);
        }
	}
    /**
     * perform a search in the map area
     */
    @Override
    protected synchronized void doReSearch()
	{
        // The center is captured before searching so the map can be moved back to it after the new
        // markers are drawn.
        final GeoPoint currentCenter = _mapper.getMapCenter();

        // Pixel (SCREEN_WIDTH, 0) is the top-right corner and (0, map height) is the bottom-left
        // corner. E6 microdegrees are divided by one million, so 37774900 becomes 37.7749.
        GeoPoint thispt = _mapper.getProjection().fromPixels(SCREEN_WIDTH, 0);
        final double upperRightLat = (thispt.getLatitudeE6() / 1000000f);
        final double upperRightLon = (thispt.getLongitudeE6() / 1000000f);
        thispt = _mapper.getProjection().fromPixels(0, _mapper.getHeight());
        final double lowerLeftLat = (thispt.getLatitudeE6() / 1000000f);
        final double lowerLeftLon = (thispt.getLongitudeE6() / 1000000f);


        SearchRunnable mapget = new SearchRunnable(this, 2,"Loading Properties..." )
        {
            protected void doSearch()
            {
                showProgresBar();
                // A fresh PlaceResults is assigned before searching, and the address parameter is
                // cleared before the box coordinates are set.
                _mapResults = new PlaceResults();
                server.removeAdvancedSearchParams("address");
                server.setResearchCoords(upperRightLat, upperRightLon, lowerLeftLat, lowerLeftLon);
                server.searchAll(searchtype, _mapResults);
            }

                    protected void doneLoading()
                    {
                        // On an expired session the user is sent to login and the progress bar,
                        // bubble and search flag are reset without refreshing the results.
                        if("03002".equals(DataProvider.getLastErrorCode())){

                            FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "SearchResultsMap- Restore Session");
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("message","Your Pro login session is expired. Please login to continue search");
                            ProjectUtil.sendIntentWithFilters(SearchResultsMap.this, "ProAuthenticate",data, false);
                            hideProgressBar();
                            hidePropBubble();
                            showResearchLayout();
                            isSearching = false;
                        }
                        else{
                        hideProgressBar();
                        hidePropBubble();
                        reFreshResults(false);
                        // Only search type 9 resets the zoom level after a search.
                        if(searchtype == 9)
                        {
                            setZoomLevel();
                        }

                    // Only error-free, non-empty results are published to the combined screen, and
                    // the index resets to 0 so the selection starts at the first place.
                    if (checkError())
                    {
                        CombinedResultScreen.searchResults = _mapResults;
                        CombinedResultScreen.currentLocationIndex = 0;
                    }
                    recenterMap(currentCenter);
                    isSearching = false;
                }
                    }
                    };
mapget.go();
}
	
	
	/**
	 * Returns true on success: only when there is no last error text and the results exist and are
	 * neither an error nor empty.
	 */
	protected boolean checkError()
	{
		String err= DataProvider.getLastError();
		return (err==null || err.equals("")) && _mapResults!=null && !_mapResults.isError() && !_mapResults.isEmpty();
	}
	
    /**
     * Search key presses are consumed without opening the system search UI.
     */
    @Override
	public boolean onSearchRequested()
	{
		return true;
	}
	
	/**
	 * Creates and sets up all the UI elements 
	 */
	protected void setupMapper() {

		setContentView(R.layout.advanced_ui_results_map);

        // The brand falls back to the home brand when the results carry none, because the controls
        // set up below use it.
        _brandConfig=_mapResults!=null ? _mapResults.getBrand():null;
        if (_brandConfig==null)
        {
            SearchProvider server= SearchProvider.getInstance();
            _brandConfig= server.getHomeBrand();
        }

        initControls();
        setupAddresField();

		addHeaderBar(true);
	
		//see if error happened
		checkError();

		this.updateFilterText();

		_mapper = new MapView(this, getString(R.string.map_key));
		_mapper.setFocusable(true);		
		_mapper.setFocusableInTouchMode(true);

		updateMapModes();
	

		LinearLayout mapLayout = (LinearLayout) findViewById(R.id.mapView);
		mapLayout.addView(_mapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		_mapper.setBuiltInZoomControls(true);

		// The built-in zoom controls are stretched to the full width of the map frame.
		FrameLayout.LayoutParams zoomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);	
		ZoomControls controlls = (ZoomControls) _mapper.getZoomButtonsController().getZoomControls();
		controlls.setLayoutParams(zoomParams);
		
		zoomControls = _mapper.getZoomButtonsController();
		setupZoomControlls(zoomControls);
		
		_mapper.setClickable(true);
		_mapper.getZoomButtonsController().setAutoDismissed(true);

		addOverlays(_mapper);

		// setupMapper requires non-null _mapResults, which doCreate ensures before calling it. A
		// shake reader is created only for search types 0 and 1.
		int searchtype = _mapResults.getSearchType();
		if (searchtype == 1 || searchtype == 0)
			_shakeReset = new ShakeReader(this);

		// The menu prompt toast appears only while the login count is below 3.
		if(ActivityCommon.getLoginCount()<3)
		{
			String txt=getResources().getString(R.string.menu_prompt);
			Toast.makeText(this,txt,Toast.LENGTH_LONG).show();
		}
		
		// The zoom is set before centering the map.
		setZoomLevel();
		
		updateMapCenter();
	}
	
		
		
	protected void updateFilterText()
	{	
		// Going to put modifications to the header bar controls here
	}
	
	
	/**
	 * For example, beds "3", baths "0", minPrice "0" and maxPrice "500000" produce "3Beds, Any
	 * Baths, Up to " followed by the converted price and ", ". A SHOWCASE application adds "C21
	 * Listings only," with no space after the comma, and the trailing separator is left in place.
	 */
	public String getFilterText()
	{
		SearchProvider server = SearchProvider.getInstance();
		
		Map<String, String> filters = null;
		if (server!=null)
			filters = server.getSearchParams();
		StringBuilder sb = new StringBuilder();
	
		if (filters != null)
		{
			String beds = filters.get("beds");
			String dataType = server.getApplication();
			String type = filters.get("propertyType");
			String baths = filters.get("baths");
			String minPrice = filters.get("minPrice");
			String maxPrice = filters.get("maxPrice");
            String openHouses  = filters.get("openHouses");
            String newListings  = filters.get("newListings");
			String priceChanges  = filters.get("priceChanges");
			
			if("A".equalsIgnoreCase(openHouses))
			{
				sb.append("Open Houses only") .append(", ");
			}

            if("D".equalsIgnoreCase(priceChanges))
			{
				sb.append("Price Reductions only") .append(", ");
			}

			if(Boolean.parseBoolean(newListings))
			{
				sb.append("New Listings only") .append(", ");
			}

            if("SHOWCASE".equalsIgnoreCase(dataType))
            {
                sb.append("C21 Listings only").append(",");
            }

			
			
			if (beds != null && beds.length() > 0)
			{
				if ("0".equals(beds))
					beds="Any ";
				sb.append(beds + "Beds").append(", ");
			}
			if (baths != null && baths.length() > 0)
			{
				if ("0".equals(baths))
					baths="Any ";
				sb.append(baths + "Baths").append(", ");
			}
			if (type != null && type.length() > 0 && !"Any".equalsIgnoreCase(type))
			{
				sb.append(type).append(", ");
			}
			if (minPrice != null && minPrice.length() > 0)
			{
				// A minPrice of "0" adds nothing. With no upper bound ("99999999" or null) the
				// text is "From X"; otherwise it is "X - " and the maxPrice branch completes the
				// range.
				sb.append("0".equals(minPrice)? "":(((maxPrice==null || "99999999".equals(maxPrice))? "From ":"") + ProjectUtil.convertPrice(minPrice) + ((maxPrice==null || "99999999".equals(maxPrice))? "":" - ")));
			}
			if (maxPrice != null && maxPrice.length() > 0)
			{
				// A maxPrice of "99999999" adds only the separator. "Up to" appears only when
				// there is no lower bound.
				sb.append(("99999999".equals(maxPrice))? "":(((minPrice==null || "0".equals(minPrice))? "Up to " :"") + ProjectUtil.convertPrice(maxPrice)) ).append(", ");
			}			
			
		}
		
		return sb==null?null:sb.toString();
	}

	// Hide the header bar
	@Override
	protected void addHeaderBar(boolean useBgText)
	{
		// The header bar is hidden whenever the layout contains one.
		ViewGroup _headerBar  = (ViewGroup) this.findViewById(R.id.HeaderBar);
		if(null!=_headerBar){
			_headerBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void toggleSearchBar()
	{
		//not in use
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
        // Layers is removed before being added again, so preparing the menu repeatedly never
        // leaves duplicate Layers items. The view and address-search items are dropped.
        boolean flg=super.onPrepareOptionsMenu(menu);
        menu.removeItem(MENU_VIEW);
        menu.removeItem(MENU_ADDR_SRCH);
        menu.removeItem(MENU_LAYERS);
        menu.add(0,MENU_LAYERS, 5, "Layers").setIcon(R.drawable.menu_layers);
        return flg;
	}
	
	/**
	 * Overrides this method to handle and perform the menu selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isHandled;
		int id = item.getItemId();
		// Layers is handled here, and every other item is passed to handleOptionsItemSelection.
		if(id == MENU_LAYERS)
		{
			setLayers();
			isHandled = true;
		}
		else
		{
			isHandled=handleOptionsItemSelection(id);
		}
		return isHandled;	
	}
	
	
	
	
	@Override
    protected void onRefine()
    {
        SearchRunnable refineopts=new SearchRunnable(this)
        {
            RefineSettings refineSettings=null;

            protected void doSearch() 
			{	
                refineSettings = server.getRefineSettings();
            }

            @Override
            protected void doneLoading()
            {
				// An expired session (error code 03002) sends the user to login instead of opening
				// RefineSearch.
				if("03002".equals(DataProvider.getLastErrorCode())){

    				FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "SearchResultsMap- Restore Session");
    				Map<String, Object> data = new HashMap<String, Object>();
                    data.put("message","Your Pro login session is expired. Please login to continue search");
                    ProjectUtil.sendIntentWithFilters(SearchResultsMap.this, "ProAuthenticate",data, false);
    		   }else{

                Intent refineIntent = new Intent();
                refineIntent.setClassName(SearchResultsMap.this, "com.lorranix.android.search.RefineSearch");
                refineIntent.putExtra("searchtype", _mapResults.getSearchType());
                refineIntent.putExtra("chacheParam","refineParams");
                DataDictionary.getInstance().putData("refineParams",refineSettings);
                SearchResultsMap.this.startActivityForResult(refineIntent, CombinedResultScreen.REFINE_SETTINGS_FROM_RESULTS_REQUEST_CODE);
				}
			}
        };
        refineopts.go();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When refine succeeds, a SHOWCASE application becomes FOR_SALE and the stored location
        // parameters are cleared before the search reruns with 2 as the last argument.
        if(requestCode == CombinedResultScreen.REFINE_SETTINGS_FROM_RESULTS_REQUEST_CODE && resultCode == RESULT_OK) {

             String dataType = server.getApplication();
             if ("SHOWCASE".equalsIgnoreCase(dataType))
             {
                 dataType = "FOR_SALE";
                 server.setApplication(dataType);
             }

            ProjectUtil.clearSALocationParams();
            ProjectUtil.callSearchResults(this, searchtype, 2);
        }
    }

}
