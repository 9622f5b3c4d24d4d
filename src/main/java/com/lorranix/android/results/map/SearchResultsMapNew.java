/*
 * Shows a page of place search results as price markers on a Google map and lets the user tap a
 * marker for a custom info bubble, open details, redraw results, search the visible area again, or
 * draw a shape to search inside it. continueBuildingUI sets the brand colors, the map, the shared
 * bubble view and its button listeners, and then calls drawResults. The invariant that ties the
 * parts together is that markerList.get(i) is the marker for results.getPlace(i). Click handlers,
 * the bubble adapter and the contact and navigation actions all turn a marker back into a place
 * with markerList.indexOf. Each new search or page runs through a SearchRunnable (doSearch, then
 * doneLoading), which clears the map and calls drawResults again.
 */
package com.lorranix.android.results.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.ISearchResultsMap;
import com.lorranix.android.results.SearchResultsBase;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.MapWrapperLayout;
import com.lorranix.android.widget.OnInfoWindowElemTouchListener;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity for the results map; the base class supplies results, searchprovider,
 * currentPosition and the menu and click handling that this class extends.
 */
public class SearchResultsMapNew extends SearchResultsBase implements ISearchResultsMap
{

	/**
	 * Upper bound on the vertices kept from a hand-drawn shape; onDrawEnd compresses the stroke
	 * until it has no more than this many.
	 */
	protected static final int MAP_MAX_POINTS = 50;
	protected static final int FLOAT_MULTIPLIER = 1000000;
	
	protected static final String TAG = "SearchResultsMapNew";
    /**
     * Marker i here belongs to results.getPlace(i), because addPriceMarkers adds them in order.
     * clearMap must empty this list whenever the map is cleared, or the indexes drift out of line.
     */
    protected List<Marker> markerList = new ArrayList<Marker>();
    
	/**
	 * Camera bounds for the latest draw: all price markers, or for a drawn-shape search, the
	 * shape's vertices.
	 */
	protected LatLngBounds.Builder	bounds;
	
	protected int textColor;
	protected int highLitedColor;
	
	/**
	 * Stays null until continueBuildingUI gets it from the map fragment; most methods below assume
	 * it is set.
	 */
	public GoogleMap mapper;
	
	/**
	 * One shared marker background made by initRes and passed to getMarker for every price marker.
	 */
	private GradientDrawable dynamic_btn_bg;
	protected PropertyBubbleAdapter	infoAdapter;
	
	/**
	 * A single inflated bubble view that the adapter refills for whichever marker is opened. Its
	 * measured height is also used to offset the camera when a marker is selected.
	 */
	View popup = null;
	OnInfoWindowElemTouchListener navTuchListener = null;
	OnInfoWindowElemTouchListener streetViewTuchListener = null;
	MapWrapperLayout mapWrapperLayout = null;
	/**
	 * Camera target that panning distance is measured from; hideResearch resets it to null, so the
	 * next camera change sets a new reference point.
	 */
	LatLng prevCenter = null;
	/**
	 * Red pin for a point search; it is not in markerList, so indexOf returns -1 for it and the
	 * click and bubble code ignore it.
	 */
	Marker pinMarker = null;
	/**
	 * Screen stroke turned into map coordinates, used for the live polyline while drawing and then
	 * for the closed polygon and the search.
	 */
	List<LatLng> drawPoints =  new ArrayList<LatLng>();
	/**
	 * Black by default; continueBuildingUI replaces it with the brand header color before initRes
	 * uses it.
	 */
	int overlayColor = 0x000000;
	
	/**
	 * Fraction of the device width, in pixels, that the map center must move before the re-search
	 * button shows; at 1080 px wide the threshold is 216 px.
	 */
	static final float MIN_RESEARCH_DISTANCE_PERCENT = .2F;
	public SearchResultsMapNew()
	{
		// Sets the base-class view id and analytics tag used by the shared screen code.
		CURRENT_VIEW = 2;
		FLURRY_LOG_TAG = "01-Search Results Map View";
	}

	/**
	 * Returns true when Play services reports SUCCESS. Otherwise it shows the library's error
	 * dialog when one is available. That dialog cannot be cancelled and its dismiss listener
	 * finishes the activity, so the map screen never opens without the services.
	 */
	public boolean isGooglePlayServicesAvailable()
	{
		boolean isAvailable = false;
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(status != ConnectionResult.SUCCESS)
		{
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 69);
			if(dialog != null)
			{
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						finish();
					}
				});
				dialog.show();
			}
			CrashReporter.logCrashLyticsLog("Google Play Service is not available.");
		}else{
			Log.d("GooglePlayServices","Result is: " + status);
			isAvailable = true;
		}
		return isAvailable;
	}
	
	
	/**
	 * Opens the contact dialog. Only when currentPosition is a valid marker whose bubble is
	 * showing does the dialog get that place; in every other case it shows only the results brand.
	 */
	@Override
	protected void handleCall(int currentPosition)
	{
		CrashReporter.logCrashLyticsLog("Contact Realter");
		FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG,"Selected","Contact");
		if(results != null)
		{
			// -1 when the list is null, so the bounds check below fails for any position.
			int size = markerList!=null? markerList.size():-1;
	    	if(currentPosition != -1 &&  currentPosition < size)
	    	{
	    		Marker m = markerList.get(currentPosition);
	    		if(m.isInfoWindowShown()) {
		    		AbstractPlace temp = results.getPlace(currentPosition);
		    		// Places that still need data are loaded in the background first. After
		    		// loading, the first sub-place is used when the place holds any, or else the
		    		// place itself.
		    		if(temp!= null && temp.needsData())
					{
						final AbstractPlace ap = temp;
						SearchRunnable sr = new SearchRunnable(this, 1,
								"Fetching Property information...")
						{
							@Override
							protected void doneLoading()
							{
								AbstractPlace place;
								if(ap.placeCount() > 0)
								{
									place = ap.getPlace(0);
								}else{
									place = ap;
								}
								// A brand on the place overrides the brand of the whole result
								// set.
								BrandingInformation br = results.getBrand();
								BrandingInformation temp = place.getBrand();
								if(temp != null ){
									br = temp;
								}
								ProjectUtil.displayContactDialog(SearchResultsMapNew.this, br, place);
							}

							@Override
							protected void doSearch()
							{
								ap.forwardFill();
							}
						};
						sr.go();
					}else{
						BrandingInformation br = results.getBrand();
						BrandingInformation placeBrand = temp != null ?temp.getBrand(): null;
						if(placeBrand != null ){
							br = placeBrand;
						}
						ProjectUtil.displayContactDialog(this, br, temp);
					}
	    		}else{
	    			ProjectUtil.displayContactDialog(this, results.getBrand(), null);
	    		}
			}else{
				ProjectUtil.displayContactDialog(this, results.getBrand(), null);
			}
		}
	}

	/**
	 * Builds the marker background from overlayColor at two alpha levels, with a 1 px
	 * highLitedColor border and 5 px corners. It must run after both colors are set and before
	 * addPriceMarkers.
	 */
	protected void initRes() {
		dynamic_btn_bg = new GradientDrawable
			    (GradientDrawable.Orientation.BOTTOM_TOP, 
			                    new int[] {ProjectUtil.adjustAlpha(overlayColor,17),ProjectUtil.adjustAlpha(overlayColor,85)});
			        dynamic_btn_bg.setStroke(1, highLitedColor);
			        dynamic_btn_bg.setShape(GradientDrawable.RECTANGLE);
			        dynamic_btn_bg.setCornerRadius(5);
	}

	/**
	 * Opens the bubble for currentPosition and pans the camera so the bubble fits. The marker's
	 * screen point is moved up by the popup height and made the new center. For example, a marker
	 * at y=800 with a 300 px popup centers the camera at y=500, leaving the marker 300 px below
	 * the middle.
	 */
	private void selectMarker() {
		
		int size = markerList!=null? markerList.size():-1;
    	if(currentPosition != -1 &&  currentPosition < size)
    	{
    		CrashReporter.logCrashLyticsLog("Marker Selected");
    		Marker m = markerList.get(currentPosition);
    		m.showInfoWindow();
    		LatLng mlatln= m.getPosition();
    		Projection pj = mapper.getProjection();
    		Point mpatlnPoint = pj.toScreenLocation(mlatln);
    		
    		
    		Point newPoint = new Point(mpatlnPoint.x, mpatlnPoint.y - popup.getMeasuredHeight());
			LatLng latln = pj.fromScreenLocation(newPoint);
			mapper.animateCamera(CameraUpdateFactory.newLatLng(latln));
    		
    	}
	}

	
	/**
	 * While a server call is running this returns false, so Android shows no options menu.
	 * Otherwise it adds the layers item only when it is not already present.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		boolean retVal = false;
		if(!SearchRunnable.isServerCallActive)
		{
			super.onCreateOptionsMenu(menu);
			if(menu.findItem(FLY_MENU_LAYERS) == null){
				menu.add(Menu.NONE, FLY_MENU_LAYERS, 6, "")
					.setIcon(R.drawable.menu_layers);
			}
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Returns true only for the layers item; other ids go to the base class, but this method still
	 * reports false for them.
	 */
	@Override
	protected boolean handleOptionsItemSelection(int itemId)
	{
		boolean retVal = true;
		switch (itemId) {
		case FLY_MENU_LAYERS:
			setLayers();
			break;
		default:
			retVal = false;
			super.handleOptionsItemSelection(itemId);
			break;
		}
		return retVal;
	}
	/**
	 * Configure the layer selection dialog
	 */
	protected void setLayers()
	{
		CrashReporter.logCrashLyticsLog("Map Layers");
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Layers");
		builder.setInverseBackgroundForced(true);//TODO CHECK FOR theme support !!!
		// The stored choice indexes R.array.mapModeLabels and picks the checked row; 0 is used
		// when nothing is stored.
		int selectedLayer = ProjectUtil.readPrefIntParam(this, "maplayer", 0);
		builder = builder.setSingleChoiceItems(getResources().getTextArray(R.array.mapModeLabels), 
				selectedLayer, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The choice is saved before updateMapModes runs, because that method reads it
				// back from preferences.
				ProjectUtil.updatePrefIntParam(SearchResultsMapNew.this, "maplayer", which);
				updateMapModes();
				dialog.cancel();
			}
		});
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Maps the stored layer 0, 1 or 2 to normal, hybrid or terrain and logs the choice; any other
	 * value leaves the map type as it is.
	 */
	protected void updateMapModes()
	{
		int selectedLayer = ProjectUtil.readPrefIntParam(this, "maplayer", 0);
		if(selectedLayer == 0)
		{
			mapper.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers","Normal");
		}else if(selectedLayer == 1){
			mapper.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers","Satellite");
		}else if(selectedLayer == 2){
			mapper.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers","Terrain");
		}
	}
  
  @SuppressWarnings("deprecation")
  protected void initiateStreetView(AbstractPlace place)
  {
	  // A hidden WebView loads an HTML page built from R.string.html_streetview with the place's
	  // coordinates. The page's script calls back through the "Android" interface
	  // (JavascriptCheck), which either opens the street view intent or shows a toast.
	  WebView webView = null;
	  {
		 if(webView==null)
		 {
		   webView = new WebView(this);
		  webView.setVisibility(View.INVISIBLE);
		  webView.getSettings().setJavaScriptEnabled(true);
		  webView.addJavascriptInterface(new JavascriptCheck(this,place), "Android");
		  webView.setWebViewClient(new WebViewClient() {
			  
			  @Override
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			  {
				 Toast.makeText(SearchResultsMapNew.this, "Loading StreetView", Toast.LENGTH_SHORT).show();
				  super.onReceivedError(view, errorCode, description, failingUrl);
			  }
		  });	  
		 }
		  FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Street View");
		  Toast.makeText(this, "Loading StreetView", Toast.LENGTH_SHORT).show();
		  
		  String baseurl = "www.app-host.example";
			  webView.loadDataWithBaseURL(baseurl,getString(R.string.html_streetview,place.getLatitude(),place.getLongitude()), "text/html", "UTF-8", baseurl);
	  }
   } 
    /**
     * Logs the address and hands the place to ProjectUtil to start turn-by-turn navigation.
     */
    private void initiateNavigation(AbstractPlace place)
    {
    	CrashReporter.logCrashLyticsLog("Navigate to: "+place.getAddress());
    	FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Directions/Navigation");
    	ProjectUtil.triggerNavigation(this, place);
    }
    
    /**
     * Rounds to the nearest pixel: 35 dp at density 2.0 gives 70.5, which truncates to 70.
     */
    public static int getPixelsFromDp(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
	/**
	 * Same as the three-argument form with no background drawable.
	 */
	public BitmapDescriptor getMarker(AbstractPlace p, ViewGroup pointerView){
		return getMarker(p,pointerView,null);	
	}
	
	
	/**
	 * Renders pointerView to a bitmap for use as a marker icon. It sets the short price text,
	 * measures with UNSPECIFIED so the view takes its natural size, lays it out at that size, and
	 * takes a copy of the drawing cache. Returns null when pointerView is null; a null place or
	 * missing display attributes give empty text.
	 */
	public BitmapDescriptor getMarker(AbstractPlace p, ViewGroup pointerView,GradientDrawable gd){
	
		BitmapDescriptor descriptor = null;
		if(pointerView!= null)
		{	
			
			TextView price = (TextView) pointerView.findViewById(R.id.text);
			price.setTextColor(textColor);
			if(gd!=null)
			price.setBackgroundDrawable(gd);
			
			DisplayAttributes da = p!=null?p.getDisplayAttr():null;
			
			price.setText(da!=null?da.getDisplayPriceShort() + " ":"");
			
		
			//ENABLE Drawing cache 
	        pointerView.setDrawingCacheEnabled(true);
	        pointerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	
	        // this is the important code :)  
	        // Without it the view will have a dimension of 0,0 and the bitmap will be null          
	        pointerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
	                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	
	        //LAYOUTING
	        pointerView.layout(0, 0, pointerView.getMeasuredWidth(), pointerView.getMeasuredHeight());
	
	        pointerView.buildDrawingCache(true);
	
	        BitmapDrawable drawable;
	        try 
	        	{ 
	        		// evaluate and get the contents of the view
		            Bitmap b = null;
		            if(pointerView.getDrawingCache() != null){ // Check b'cos android fails down
		            	// The cache is copied because the finally block turns the drawing cache
		            	// off right afterward.
		            	b = Bitmap.createBitmap( pointerView.getDrawingCache());
		            }
		            // wrap the snapshot in a drawable
		            drawable = new BitmapDrawable(getResources(), b);
	        	} finally {
	            pointerView.setDrawingCacheEnabled(false);  // clean up
	        }
	        // nail down the icon bounds. I think this is needed for this drawable
	        // to guarantee all the sizes defined are respected
	        drawable.setBounds(-drawable.getIntrinsicWidth()/2, -drawable.getIntrinsicHeight(),
					drawable.getIntrinsicWidth()/2, 0);
	
	        descriptor = BitmapDescriptorFactory.fromBitmap(drawable.getBitmap());
		}
        return descriptor;
	}
	
	/**
	 * Turns on zoom, scroll and tilt gestures; rotation ends up off because the later
	 * setRotateGesturesEnabled(false) wins. It also hides the built-in location and zoom buttons
	 * while keeping the my-location layer on, and installs the click, marker and bubble handlers.
	 */
	private void setupMap(){
		mapper.getUiSettings().setZoomGesturesEnabled(true);
		mapper.getUiSettings().setRotateGesturesEnabled(true);
		mapper.getUiSettings().setScrollGesturesEnabled(true);
		mapper.getUiSettings().setTiltGesturesEnabled(true);
		
		mapper.getUiSettings().setMyLocationButtonEnabled(false);
		mapper.getUiSettings().setZoomControlsEnabled(false);
		mapper.getUiSettings().setRotateGesturesEnabled(false);
		mapper.setMyLocationEnabled(true);
		
		// A tap on a bubble is converted to a result index via markerList and opens that listing's
		// details.
		mapper.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			Integer i;
			@Override
			public void onInfoWindowClick(Marker marker) {
				i = markerList.indexOf(marker);
				handleItemSelect(i);
			}
		});
		
		mapper.setOnMarkerClickListener(new MarkerClickListener());
		infoAdapter = new PropertyBubbleAdapter(this);
		mapper.setInfoWindowAdapter(infoAdapter);
	}
			
	/**
	 *  Process item selection from the map view
	 * @param position
	 */
	protected void handleItemSelect(final int position) {
		
		CrashReporter.logCrashLyticsLog("Select Listing Index:"+position);
		if(position < results.placeCount())
		{
			AbstractPlace p = null;
			if(results!= null){
				p = results.getPlace(position);
			}
			
			if(p!= null&&p.needsData()){
			   CrashReporter.Log("selected item "+p.getStreet());
			   
			   	final AbstractPlace place1 = p;
				SearchRunnable sr = new SearchRunnable(this, 1, 
						"Retrieving information...", false)
				{
					@Override
					protected void doneLoading()
					{
						showDetails(position,place1);
					}

					@Override
					protected void doSearch()
					{
						
						place1.forwardFill();
					}
				};
				sr.go();
			}else{
				if(p!=null){
					CrashReporter.Log("selected item "+p.getStreet());
					
					showDetails(position,p);
				}
			}				
		}
	}
	

	/**
	 * Hands data to the next screen through the DataDictionary cache under the key named in
	 * "chacheParam". A Property opens the detail screen over the whole result set at searchpos;
	 * any other place is treated as a group and opens the property list with just that place.
	 */
	public void showDetails(int position,AbstractPlace p){
		
		CrashReporter.logCrashLyticsLog("Select Listing: "+p.getAddress());
		FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Details");
		if (p instanceof Property){
			// Show single item
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String,Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam","searchresults");
			ProjectUtil.sendIntentWithFilters(this,"ResultDetail",extras,false);
			
		}else{
			// Show multi item
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String,Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam","locationlist");

			ProjectUtil.sendIntentWithFilters(this,"AdvancedUIPropertyList",extras,false);
			
		}
	}
	/**
	 * Wires the re-search button, which showResearch reveals after the user pans far enough.
	 */
	protected void initButtons() {
		findViewById(R.id.research).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReSearch();
			}
		});
	}

	/**
	 * Hides both badges first, because the popup view is reused and would otherwise keep the
	 * badges from the last listing. It then shows each badge whose indicator type matches "NL" or
	 * "OH", ignoring case.
	 */
	public void updateIndicators(View popup,Indicators indicators )
	{
		View ivNl = popup.findViewById(R.id.newlisting);
		View openHouse = popup.findViewById(R.id.openHouse);
		ivNl.setVisibility(View.GONE);
		openHouse.setVisibility(View.GONE);
		
		Collection<Indicator> listIndicators =  indicators!=null?indicators.getIndicators():null;
		if(listIndicators != null  && listIndicators.size() > 0)
		{
			for(Indicator indicator:listIndicators)
			{
				if("NL".equalsIgnoreCase(indicator.getType()))
				{
					ivNl.setVisibility(View.VISIBLE);
				}else if("OH".equalsIgnoreCase(indicator.getType()))
				{
					openHouse.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Resetting prevCenter makes the next camera change a new reference point, so the pan distance
	 * is counted from the freshly drawn results.
	 */
	protected void hideResearch()
	{
		prevCenter = null;
		View v =  findViewById(R.id.research);
		if(v!= null)
		{
			v.setVisibility(View.GONE);
		}
	}
	
	protected void showResearch()
	{
		View v =  findViewById(R.id.research);
		if(v!= null)
		{
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Redraws the markers for results and sets bounds. isFirst waits for the first camera change
	 * before fitting the camera; zoom fits right away. When neither is set the camera stays where
	 * it is, as after a re-search of the visible area. Error or empty results show an alert and
	 * leave the map untouched.
	 */
	protected void drawResults(boolean isFirst, boolean zoom)
	{
		if(!isErrorResults(results))
		{
			hideResearch();
		
			 addPriceMarkers(results);
			
			// For a drawn-shape search the bounds are rebuilt from the shape's vertices, so the
			// camera fits the drawn area instead of just the markers.
			if(results.getSearchType() == SearchProvider.SEARCH_MAP_DRAW){
				List<LatLng> points = searchprovider.getGeoPoints();
    			drawPolygon(points);
    			bounds = new LatLngBounds.Builder();
    			for(LatLng latLng:points){
    				bounds.include(latLng);
    			}	    			
			}else if (results.getSearchType() == SearchProvider.SEARCH_MAP_POINT){
				addPointMarker((LatLng) searchprovider.getGeoPoints().get(0));
			}
			
			if(isFirst)
			{
				// newLatLngBounds with padding needs the map to have been laid out, so the first
				// fit is deferred to the first camera change. That handler then replaces itself
				// with the panning watcher below.
				mapper.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
				{
					@Override
					public void onCameraChange(CameraPosition arg0) {
						mapper.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 30));
						selectMarker();
						mapper.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
						{
							@Override
							public void onCameraChange(CameraPosition arg0)
							{
								// A pan is only counted while no bubble is open. While a bubble is
								// open, the marker-centering animations just move prevCenter
								// along, so they never trigger the re-search button.
								if(infoAdapter != null && infoAdapter.isInfoWindowShown() == false){
									if(prevCenter == null){
											prevCenter = arg0.target;
									}else{
										Projection pj = mapper.getProjection();
										Point oldPosition = pj.toScreenLocation(prevCenter);  
										Point newPosition = pj.toScreenLocation(arg0.target);
										double dist = distance(oldPosition, newPosition);
										
										
										if(dist > (MIN_RESEARCH_DISTANCE_PERCENT * ProjectUtil.DEVICE_WIDTH ))
										{
											showResearch();
											FlurryLogger.logFlurryEvent("01-Search Results Map View"
													,"Selected","Map Panning");
										}
									}
								}else{
									prevCenter = arg0.target;						
								}
							}
						});
					}
				});
			}else if(zoom){
				mapper.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 30));
			}
			updateCount();
			
		}
	}


	/**
	 * Adds the red pin for a point search. pinMarker is kept outside markerList, so marker clicks
	 * and the bubble adapter ignore it.
	 */
	private void addPointMarker(LatLng position)
	{
		BitmapDescriptor markerPin = BitmapDescriptorFactory.fromResource(R.drawable.mark_red);  
		MarkerOptions mo = new MarkerOptions();
		mo.icon(markerPin);
		mo.position(position);
		pinMarker = mapper.addMarker(mo);
	    
	}
	
	

	/**
	 * Draw the map markers
	 * TODO Can be improved
	 * @param results 
	 */	
	protected void addPriceMarkers(PlaceResults results)
	{		
		// markerList is appended to here, not reset, so callers must clear the map and list first;
		// on the very first draw the list is still empty.
		if(!checkErrorConditions())
		{
			bounds = new LatLngBounds.Builder();
			int size = results.placeCount();
			for (int i = 0; i < size; i++)
			{
				// Each marker inflates its own layout, but they all share dynamic_btn_bg as the
				// price background.
				ViewGroup markerLayout = (ViewGroup) getLayoutInflater()
					.inflate(R.layout.map_marker, null);
				AbstractPlace place = results.getPlace(i);
				BitmapDescriptor marker = getMarker(place, markerLayout,dynamic_btn_bg);						
				MarkerOptions mo = new MarkerOptions();
				mo.icon(marker);
				LatLng l = new LatLng(place.getLatitude(), place.getLongitude());
				mo.position(l);
				// Anchor (0.5, 1) puts the bottom center of the icon on the place's coordinates.
				mo.anchor( 0.5f, 1F);
				bounds.include(l);
				Marker m= mapper.addMarker(mo);
				markerList.add(m);
			}
		}		
	}
	
	
	/**
	 * The order matters here. Colors come first because initRes and the bubble need them. The
	 * popup and its button listeners must exist before setupMap installs the adapter, since
	 * getInfoWindow uses them. drawResults runs last. Nothing is built when Play services are
	 * missing or results is null.
	 */
	@Override
	protected void continueBuildingUI()
	{
		if(isGooglePlayServicesAvailable())
		{	
			setContentView(R.layout.new_search_map);
			if(results != null){
				brandConfig = results != null? results.getBrand():null;
				
				if(brandConfig == null){
					brandConfig = SearchProvider.getHomeBrand();
				}
				
				 overlayColor = brandConfig != null?brandConfig.getHeaderColor(): getResources().getColor(R.color.app_header_background);
				 // Whenever a brand was found, the highlight color is read from the home brand's
				 // highlighted color string, not from brandConfig.
				 highLitedColor = brandConfig != null?Color.parseColor(SearchProvider.getHomeBrand().getBrinfoXmlObject().getHighlightedColor()): getResources().getColor(R.color.app_text_color);
				 textColor = brandConfig != null?brandConfig.getHeaderTextColor(): getResources().getColor(R.color.app_text_color);
				 initRes();				
				 mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.mapView);
				mapper = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
						.getMap();
				
				if(mapper == null) {
					ProjectUtil.doAlertDialog("Failed to initialize the Map", this, true);
				}else{
					 // The 35 dp value is converted to pixels before it is passed to the wrapper
					 // along with the map.
					 mapWrapperLayout.init(mapper, getPixelsFromDp(this, 35));
					 
					 popup = (ViewGroup) getLayoutInflater()
								.inflate(R.layout.map_prop_bubble_new_v2, null);
					 
					Button streetView = (Button) popup.findViewById(R.id.streetView);
						 
					Button navigateBtn = (Button) popup.findViewById(R.id.navigateBtn);
					navigateBtn.setTextColor(textColor);
					streetView.setTextColor(textColor);
					
					findViewById(R.id.commandBar).setBackgroundColor(Color.BLACK);
						 // Bubble buttons get touch listeners instead of click listeners. Each
						 // listener resolves its marker to a result index and starts navigation or
						 // street view for that place.
						 navTuchListener = new OnInfoWindowElemTouchListener(navigateBtn){
							@Override
							protected void onClickConfirmed(View v, Marker marker)
							{
								int i = markerList.indexOf(marker);		
								initiateNavigation(results.getPlace(i));							
							}
						};
						streetViewTuchListener = new OnInfoWindowElemTouchListener(streetView){
							
							@Override
							protected void onClickConfirmed(View v, Marker marker)
							{
								Integer i = markerList.indexOf(marker);
								initiateStreetView(results.getPlace(i));								
							}
						};
						
				 
					navigateBtn.setOnTouchListener(navTuchListener);
					streetView.setOnTouchListener(streetViewTuchListener);
					initButtons();
					addHeaderBar();
					setupMap();
					drawResults(true,true);
				}
			 }
		}
	}
	
	
	
	/**
	 * Leaves the screen at once, even when a bubble is open.
	 */
	@Override
	public void onBackPressed(View v)
	{
		super.onBackPressed();
	}

	
	/**
	 * Back first closes an open bubble; only a back press with no bubble open leaves the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if(infoAdapter!= null && infoAdapter.isInfoWindowShown())
		{
			infoAdapter.hideInfoWindow();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Euclidean distance in pixels, e.g. (0,0) to (3,4) is 5.
	 */
	public double distance(Point p, Point q) {
	    double dx = p.x - q.x;
	    double dy = p.y - q.y; 
	    double dist =  Math.sqrt(dx*dx + dy*dy);
	    return dist;
	}
	
	/**
	 * A null, failed or empty result counts as an error; it also shows the no-results alert before
	 * returning true.
	 */
	public boolean isErrorResults(PlaceResults checkRes)
	{
		boolean error = false;
		if(checkRes ==null  || checkRes.isError() || checkRes.isEmpty())
		{
			
			 ProjectUtil.doAlertDialog(getString(R.string.no_results_error), this, false);
			error = true;
		}
		return error;
	}

    /**
     * Shows "Showing n of total" and makes the next-page button visible only while fewer places
     * are loaded than the total.
     */
    public void updateCount() {
		    TextView count = (TextView)findViewById(R.id.count);
		    View nextPage = findViewById(R.id.nextPage);
		    count.setText("Showing " + results.placeCount() + " of " + results.getTotalPlaces() + " ");
		    if (results != null &&  results.placeCount() < results.getTotalPlaces()) {
		    	nextPage.setVisibility(View.VISIBLE);
		    } else {
		    	nextPage.setVisibility(View.GONE);
		    }
    }

    /**
     *  Load the next page of results
     * @param v
     */
	public void nextPage(View v) { 
		CrashReporter.logCrashLyticsLog("Load more results");
		clearMap();
		stopListeningToDraw();
		FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","More Results");
		SearchRunnable search = new SearchRunnable(this, 1, "Loading more....") {
			@Override
			protected void doSearch() {
				results.forwardFill();
			}
			@Override
			protected void doneLoading() {
				drawResults(false,true);
			}
		};
		search.setCancelable(false);
		search.go();
	}
	
	/**
	 * Clears the map and markerList together so indexes stay aligned; nothing happens before the
	 * map exists.
	 */
	protected void clearMap() {
		if(mapper!= null)
		{
			mapper.clear();
			markerList.clear();
		}

	}
	
	
	
    /**
     * Searches the area on screen. The projection turns the top-right corner (DEVICE_WIDTH, 0) and
     * the bottom-left corner (0, map view height) into coordinates. Address, zip, city and state
     * parameters are dropped so only the box limits the search.
     */
    protected synchronized void doReSearch()
    {
    	CrashReporter.logCrashLyticsLog("Map Research");
    	FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Research");
    	stopListeningToDraw();
    	Projection pj = mapper.getProjection();
    	LatLng thisPt = pj.fromScreenLocation(new Point(ProjectUtil.DEVICE_WIDTH, 0));
    	final double upperRightLat = thisPt.latitude;
    	final double upperRightLon = thisPt.longitude;
        
    	thisPt = pj.fromScreenLocation(new Point(0, findViewById(R.id.mapView).getMeasuredHeight()));
       	final double lowerLeftLat = thisPt.latitude;
    	final double lowerLeftLon = thisPt.longitude;
    	
    	// mapResults is set in doSearch and read in doneLoading; results is replaced only when the
    	// new search succeeded.
    	SearchRunnable mapget = new SearchRunnable(this, 1, "Searching...") {
    			PlaceResults mapResults = null;
				@Override
				protected void doSearch() {
					mapResults = new PlaceResults();
					searchprovider.removeAdvancedSearchParams("address");
					searchprovider.removeAdvancedSearchParams("zip");
					searchprovider.removeAdvancedSearchParams("city");
					searchprovider.removeAdvancedSearchParams("state");
					searchprovider.setResearchCoords(upperRightLat, upperRightLon, lowerLeftLat, lowerLeftLon);
					searchprovider.search(SearchProvider.SEARCH_MAP_RESEARCH, 0, mapResults, RESULT_SIZE);
				}
				@Override
				protected void doneLoading() {
					if(!isErrorResults(mapResults))
					{
						// Results and markers are replaced only when the new search succeeded, so a
						// failed search leaves the earlier results in place. clearMap already
						// clears the map when mapper is set; the second clear has no further effect.
						clearMap();
						mapper.clear();
						results = mapResults;	
						drawResults(false,false);
					}
				}
    	};
		mapget.go();
    }
      
	/**
	 * Leaves draw mode: hides the touch overlay and shows the Draw button again.
	 */
	private void stopListeningToDraw() {
		findViewById(R.id.drawView).setVisibility(View.INVISIBLE);
		findViewById(R.id.drawButton).setVisibility(View.VISIBLE);
		
	}
    
    /**
     * Searches within the drawn points. Search type 14 is used for more than three points and 13
     * otherwise, and no search runs for an empty list. results changes only on success.
     */
    private void initiateSearch( final List<LatLng> points){
    	SearchRunnable sr = new SearchRunnable(this, 1, "Searching...") {
			PlaceResults searchResult = null;
			
			@Override
			protected void doSearch() {
				searchprovider.setGeoPoints(points);
				searchResult = new PlaceResults();
				int size = points != null?points.size():0;
				searchprovider.removeAdvancedSearchParams("address");
				if(size > 0) {
					searchprovider.search(
							(size > 3)? 14:13, 0, searchResult, RESULT_SIZE);
				}
			}
			@Override
			protected void doneLoading() {
				if(!isErrorResults(searchResult))
				{
					results = searchResult;
					drawResults(false,true);
				}
			}
    	};
    	sr.go();
    }


	/**
	 * After the base header is built, sets the switch-to-list icon and uses the dark variant when
	 * the brand header color is not dark.
	 */
	@Override
	protected void addHeaderBar() {
		
		super.addHeaderBar();
		
		ViewGroup	hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if(hdr != null)
		{
			ImageView action = ((ImageView)hdr.findViewById(R.id.headerAction));
			action.setImageResource(R.drawable.list);
			
			BrandingInformation brand = results != null ?results.getBrand():null;
			if(brand != null && !ProjectUtil.isDarkColor(brand.getHeaderColor())){
				action.setImageResource(R.drawable.list_dark);
			}
		}
		
		
	}

	/**
	 * Clears any map click listener before dispatching on the view id. The Draw button clears the
	 * map and hides itself before entering draw mode; ids not handled here go to the base class.
	 */
	@Override
	public void onClick(View v)
	{
		mapper.setOnMapClickListener(null);
		int viewId = v.getId();
		if(viewId == R.id.headerAction)
		{
			switchToList();
		}else if(viewId == R.id.drawButton){
				clearMap();
				FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Draw");
				findViewById(R.id.drawButton).setVisibility(View.GONE);
				startMapDraw();
		}else if(viewId == R.id.mapLayers){
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Layers");
			setLayers();
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Shows the draw overlay and collects the touch stroke in screen pixels. A new touch clears
	 * the old stroke, and consecutive duplicate points are skipped.
	 */
	private void startMapDraw() {
		final View drawView = findViewById(R.id.drawView);
		drawView.setVisibility(View.VISIBLE);
		
		drawView.setOnTouchListener( new View.OnTouchListener() {
			List<Point> points = new ArrayList<Point>();
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(e.getAction() == MotionEvent.ACTION_DOWN){
					points.clear();
				}
				Point p = new Point( (int) e.getX(), (int) e.getY());			
				// size is the count before this event's point is added, so lifting the finger ends
				// the shape only if earlier points exist. The live polyline starts once three
				// earlier points are stored.
				int size = points.size();
				if(size == 0 || !(points.get(size-1).equals(p))) {
					points.add(p);
				}
				
				if(e.getAction() == MotionEvent.ACTION_UP && size > 0) {
					onDrawEnd(drawView, points);
				}else if(size > 2 ){
					drawPoints = getLatLonPoints(points);
					drawPolyLine();
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Redraws only the stroke in progress after clearing the map. Light overlay colors fall back
	 * to a fixed opaque color so the line stays visible.
	 */
	protected void drawPolyLine(){
		mapper.clear();
		
		int drawColor = overlayColor;
		if(!ProjectUtil.isDarkColor(drawColor))
		{
			drawColor = 0xFFB00000;
		}
		PolylineOptions polygon = new PolylineOptions();

		polygon.addAll(drawPoints);
		polygon.color(ProjectUtil.adjustAlpha(drawColor, 119f));		
		polygon.width(5);
		mapper.addPolyline(polygon);
	}
	/**
	 * Shapes with three points or fewer show an alert and are not searched.
	 */
	private void onDrawEnd(View drawView, List<Point> points) {
		drawView.setVisibility(View.INVISIBLE);
		findViewById(R.id.drawButton).setVisibility(View.VISIBLE);
		int geoPoints =  points != null?points.size():0;
		if(geoPoints > 2) {
			CrashReporter.logCrashLyticsLog("Map Draw");
			double epsilon = 1e-3;
			int size;
			// Each pass reruns compressPoints and then doubles epsilon, until the result has at
			// most MAP_MAX_POINTS (50) points.
			do {
				points = ProjectUtil.compressPoints(points,epsilon);
				size = points.size();
				Log.i("SearchResultsMapNew","Compression Size:"+size+" epsilon:"+epsilon);
				epsilon *= 2;
			} while(size > MAP_MAX_POINTS);
			// Appending the first point closes the ring; drawPolygon fills only when the first and
			// last points are equal.
			points.add(points.get(0));
			drawPoints = getLatLonPoints(points);
			drawPolygonAndSearch();
		}else{
			ProjectUtil.doAlertDialog("Please draw a \"closed\" shape. Select Draw and try again.", 
					this, false);
		}
	}
	
	
	
	
	/**
	 * Converts each screen point with the current projection, so it must be called before the
	 * camera moves; a null list returns null.
	 */
	protected List<LatLng> getLatLonPoints(List<Point> points) {
		List<LatLng> returnPoints =  null;
		if(points != null) {
			returnPoints = new ArrayList<LatLng>();
			for(Point p: points){
				returnPoints.add(mapper.getProjection().fromScreenLocation(p));
			}
		}
		return returnPoints;
	}
	
	/**
	 * Clears the live stroke, draws the closed polygon, and starts the search for its area.
	 */
	protected void drawPolygonAndSearch() {
		mapper.clear();
		drawPolygon(drawPoints);
		initiateSearch(drawPoints);
	}
	
	
	/**
	 * Draws a geodesic outline and fills it only when the list has more than two points and is
	 * closed, meaning its first and last points are equal.
	 */
	protected void drawPolygon(List<LatLng> drawPoints) {
		int drawColor = overlayColor;
		if(!ProjectUtil.isDarkColor(drawColor))
		{
			drawColor = 0xFFB00000;
		}
		PolygonOptions polygon = new PolygonOptions();
		polygon.geodesic(true);
		polygon.addAll(drawPoints);
		if(drawPoints.size() > 2 && (drawPoints.get(0)).equals(drawPoints.get(drawPoints.size() -1))) {
			polygon.fillColor(ProjectUtil.adjustAlpha(drawColor, 170f));
		}
		polygon.strokeColor(ProjectUtil.adjustAlpha(drawColor, 119f));		
		polygon.strokeWidth(5);
		mapper.addPolygon(polygon);
	}
	
	/**
	 * Stores results in DataDictionary under "searchresults" and opens the combined list screen at
	 * position 0. CLEAR_TOP is set and this activity finishes, so back does not return to the map.
	 */
	protected void switchToList()
	{
		if(results != null)
		{
			CrashReporter.logCrashLyticsLog("Switching to List");
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","List");
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Change in View","List");
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String,Object> extras = new HashMap<String, Object>();
			extras.put("defaultView",0);
			extras.put("searchtype", results.getSearchType());
			extras.put("position", 0);
			extras.put("chacheParam","searchresults");
			Intent nextAction = ProjectUtil.getIntentForFilterString(this,"CombinedResultScreen",extras);
			nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextAction);
			finish();
		}

	}
	
	
	
    /**
     * Marker Click listener
     * Sets the pop-up height on map center
     *
     */
	class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
		
		/**
		 * Only markers in markerList are handled. Returning true suppresses the map's default
		 * behavior, and the camera is instead centered above the marker by the popup height, as in
		 * selectMarker. currentPosition records the marker's index for handleCall.
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {
			int i = markerList.indexOf(marker);		
					
				if(i >= 0){
					marker.showInfoWindow();
					
					LatLng mlatln= marker.getPosition();
		    		Projection pj = mapper.getProjection();
		    		Point mpatlnPoint = pj.toScreenLocation(mlatln);
		    		
		    		
		    		Point newPoint = new Point(mpatlnPoint.x, mpatlnPoint.y - popup.getMeasuredHeight());
					LatLng latln = pj.fromScreenLocation(newPoint);
					mapper.animateCamera(CameraUpdateFactory.newLatLng(latln));
					
					currentPosition = i;
					return true;
				}
			
			return false;
		}
	}


	
	
	/**
	 * Supplies the shared popup as the bubble for result markers. lastMarker remembers the most
	 * recent marker so back handling can test and hide its bubble.
	 */
	class PropertyBubbleAdapter	implements GoogleMap.InfoWindowAdapter {
	    Activity parent = null;
	    Marker lastMarker = null;
		
	    /**
	     * Loading Icon 
	     */
		private Bitmap _downloadingImg;
		
		
		public PropertyBubbleAdapter(Activity act) {
			super();
			parent = act;
			
			// The loading image is scaled to 1.3 times the icon size wide and 0.75 of that high; a
			// 100 px icon gives 130 by 97 px. The decoded source is cached in
			// ProjectUtil.RES_DOWNLOADING so it is decoded once.
			double size = ProjectUtil.getPropertyIconSize() * 1.3;
			if (ProjectUtil.RES_DOWNLOADING == null) {
				ProjectUtil.RES_DOWNLOADING = BitmapFactory
						.decodeResource(getResources(),
								R.drawable.downloading_new);
			}
			if (ProjectUtil.RES_DOWNLOADING != null) {
				_downloadingImg = Bitmap.createScaledBitmap(
						ProjectUtil.RES_DOWNLOADING, (int) size,
						(int) (0.75 * size), true);
			}
		}
		
		/**
		 * Returning null here and null from getInfoWindow makes the map use its default bubble,
		 * which is what happens for the pin marker.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			
			return null;
		}
		
		public boolean isInfoWindowShown(){
			return lastMarker != null && lastMarker.isInfoWindowShown();
		}
		
		public void hideInfoWindow(){
			if(lastMarker != null ){
				lastMarker.hideInfoWindow();
			}
		}
		
		/**
		 * Points both button listeners at this marker and fills the popup for its place. It
		 * registers the marker and popup with mapWrapperLayout before returning the popup to the
		 * map.
		 */
		@Override
		public View getInfoWindow(Marker marker){
			Integer i = markerList.indexOf(marker);
			if(i < 0){ return null; } 
				lastMarker = marker;
				navTuchListener.setMarker(marker);
				streetViewTuchListener.setMarker(marker);
				fillPopup(marker, i, results.getPlace(i));
				mapWrapperLayout.setMarkerWithInfoWindow(marker, popup);
				return popup;
		}
		
		/**
		 * Fills the shared popup from place. Every field is set or hidden on each call so values
		 * from the previous listing do not carry over.
		 */
		private void fillPopup(Marker m, int i, AbstractPlace place)
		{
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","View Basic Info Bubble");
			if(place != null) {
				TextView price 		= (TextView) popup.findViewById(R.id.price);
				TextView street 	= (TextView) popup.findViewById(R.id.street);
				TextView listingId 	= (TextView) popup.findViewById(R.id.listingId);
				TextView beds 		= (TextView) popup.findViewById(R.id.beds);
				TextView baths 		= (TextView) popup.findViewById(R.id.baths);
				TextView sqft 		= (TextView) popup.findViewById(R.id.sqft);
				TextView lister 	= (TextView) popup.findViewById(R.id.ResultLister);
				ImageView br 	= (ImageView) popup.findViewById(R.id.ResultBRLogo);
				Button navigateBtn	= (Button) popup.findViewById(R.id.navigateBtn);
			 Button streetView	= (Button) popup.findViewById(R.id.streetView);
				
				
				street.setText(place.getStreet()+" ");
				
				GradientDrawable gd = new GradientDrawable
					    (GradientDrawable.Orientation.BOTTOM_TOP, 
					                    new int[] {ProjectUtil.adjustAlpha(overlayColor,17),ProjectUtil.adjustAlpha(overlayColor,17)});
				gd.setStroke(1, highLitedColor);
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setCornerRadius(5);
				
				navigateBtn.setBackgroundDrawable(gd);
				streetView.setBackgroundDrawable(gd);
				
				
				Indicators indicators= place.getShortIndicators();
				updateIndicators(popup, indicators);
				
				
				DisplayAttributes d = place.getDisplayAttr();
				price.setText(d!=null?d.getDisplayPrice() + "  ":"");
				
				ListingId li = d!= null?d.getListingid():null;
				String bedsStr = d!= null?d.getBeds():null;
				String bathsStr = d!= null?d.getBaths():null;
				String sqftStr = d!= null?d.getSqft():null;
				// Cuts the description at "Listing" and then at "MLS #", so "3 Units MLS # 12"
				// becomes "3 Units ". This text replaces the beds line only when both beds and
				// baths are missing.
				String multiUnits = place!= null?place.getDescription():null;
				if(multiUnits!=null){
					int pos=multiUnits.indexOf("Listing");
					if(pos>-1)
					{
						multiUnits=multiUnits.substring(0,pos);
					}
					pos=multiUnits.indexOf("MLS #");
					if(pos>-1)
					{
						multiUnits=multiUnits.substring(0,pos);
					}
				}
				if(li != null){
					String label = li.getLabel();
					// A non-empty label is used as the prefix; otherwise "Listing ID: " is used.
					listingId.setText((label != null && label.length() > 0?label + " ":"Listing ID: ") + li.getValue() + "  ");
					listingId.setVisibility(View.VISIBLE);
				}else{
					listingId.setText("");
					listingId.setVisibility(View.VISIBLE);
				}
				
				//Beds
				if(bedsStr != null){
					beds.setText(bedsStr != null?bedsStr + " Bed. ":"");
					beds.setVisibility(View.VISIBLE);
				}else{
					beds.setVisibility(View.GONE);
				}
				
				
				//Baths
				if(bathsStr != null){
					baths.setText(bathsStr + " Baths. ");
					baths.setVisibility(View.VISIBLE);
				}else{
					baths.setVisibility(View.GONE);
				}
				
				//Sqft
				if(sqftStr != null){
					sqft.setText(sqftStr + " Sq.ft. ");
					sqft.setVisibility(View.VISIBLE);
				}else{
					sqft.setVisibility(View.GONE);
				}
				
				
				if(bedsStr==null&&bathsStr==null&&multiUnits!=null&&multiUnits.length()>0)
				{
					beds.setText(multiUnits+" ");
					beds.setVisibility(View.VISIBLE);
				}
				
				//lister
				
				DisplayAttributes da = place!=null?place.getDisplayAttr():null;
				// A listing status, shown as "Status: x", takes precedence over the lister name.
				final String temp= da!=null?da.getListingstatus():null;
				String l = temp!=null?"Status: "+temp:null;
				
				l = l!=null?l:place.getLister();
				if(l != null){
					
					lister.setText(l + " ");
					lister.setVisibility(View.VISIBLE);
				}else{
					lister.setVisibility(View.GONE);
				}
				
				if(place.isShowDisclimerInSearch() && place.getDisclaimerLogo() != null){
					br.setImageBitmap(place.getDisclaimerLogo());
					br.setVisibility(View.VISIBLE);
				}else{
					br.setVisibility(View.GONE);
				}
				
				
				
				streetView.setVisibility(View.VISIBLE);
				// The navigate button is shown only when turn-by-turn navigation is available on
				// the device.
				if(ProjectUtil.isTurnByTurnNavAvailable(parent)){
					
					navigateBtn.setVisibility(View.VISIBLE);
				}else{
					navigateBtn.setVisibility(View.GONE);
				}
				
				//Empty Set Initially
				ImageView iv = (ImageView) popup.findViewById(R.id.thumb);
				ViewGroup progressLayout = (ViewGroup) popup.findViewById(R.id.progressBarLayout);
				Bitmap bmp = place.getThumbnail();
				// The thumbnail box is 1.4 times the icon size. When no thumbnail is cached, the
				// loading image and a progress bar are shown and a download starts.
				int size = (int)( ProjectUtil.getPropertyIconSize() * 1.4);
				if(bmp != null) {
					iv.setVisibility(View.VISIBLE);
					iv.getLayoutParams().width=size;
					iv.getLayoutParams().height= size;
					progressLayout.setVisibility(View.GONE);
					iv.setImageBitmap(bmp);
				}else{
					iv.getLayoutParams().width=size;
					iv.getLayoutParams().height= size;
					iv.setImageBitmap(_downloadingImg);
					progressLayout.setVisibility(View.VISIBLE);
					fetchThumbnail(m, place);
				}
			}
			
		}
		
		/**
		 * Downloads the thumbnail on a new thread at twice the box size. On success it reopens the
		 * bubble on the UI thread, which calls getInfoWindow again so the popup picks up the
		 * cached image.
		 */
		protected void fetchThumbnail(final Marker m, final AbstractPlace place)
		{
			Thread fetcher = new Thread()
			{
				
				@Override
				public void run()
				{
					if(place != null){
						int size = (int)( ProjectUtil.getPropertyIconSize() * 1.4);
						place.downloadThumbnail(size * 2, 0);
						final Bitmap bmp = place.getThumbnail();
						if(bmp != null) {
							parent.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// re-show the bubble so it picks up the downloaded thumbnail
									m.showInfoWindow();
								}
							});
						}
					}
					
				}
			};
			fetcher.start();
		}

		
	}
	
	/**
	 * Receives calls from the street view check page through the "Android" JavaScript interface.
	 * It opens a street view intent when the page reports coverage and shows a toast when it does
	 * not.
	 */
	public class JavascriptCheck {

	    private final Context context;
	    private final AbstractPlace place;

	    public JavascriptCheck(Context context, AbstractPlace place) 
	    {
	        this.context = context;
	        this.place = place;
	    }

	    public void echo()
	    {
	    	 Log.d("Streetview Checker", "javascript called");
	    }
	    
	    public void hasStreetview()
	    {
	        pushStreetviewState(true);
	    }

	    public void hasNotStreetview()
	    {
	        pushStreetviewState(false);
	    }

	    /**
	     * Opens a street view URI built from the place's coordinates, or shows a long toast when
	     * there is no coverage.
	     */
	    private void pushStreetviewState(final boolean hasStreetview)
	    {
	        Log.d("Streetview Checker", "is Available: "+hasStreetview);

	        if (hasStreetview)
	        {
	        	String uri = "google.streetview:cbll="
				        + place.getLatitude() 
				        + "," +place.getLongitude()
				        + "&cbp=1,99.56,,1,-5.27&mz=21";
				Log.i("URL",uri);
				Intent streetView = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri)); 
	            context.startActivity(streetView);
	        }
	        else{
	        	     	
	        	Toast.makeText(context, "Sorry Streetview not available for this address", Toast.LENGTH_LONG).show();
		
	        }
	        
	       
	    }
	}

	
}
