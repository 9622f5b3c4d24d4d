/*
 * Shows a page of place search results as price markers on a Google Map. Each marker gets a custom
 * info bubble with navigation and Street View buttons, and the map also offers layer choice,
 * draw-to-search, point search, re-search of the visible area and paging. continueBuildingUI
 * checks Play services, inflates the layout, builds the shared popup and its button listeners,
 * configures the map and then calls drawResults(true). Markers are added in the order of results,
 * so a marker's index in markerList is the index into results used for bubbles, selection, buttons
 * and details. Searches and data fills go through SearchRunnable: doSearch does the work and
 * doneLoading updates the screen.
 */
package com.lorranix.android.results.enhancedui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.ISearchResultsMap;
import com.lorranix.android.results.SearchResultsBase;
import com.lorranix.android.search.SaveSearch;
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

public class SearchResultsMapV2 extends SearchResultsBase implements ISearchResultsMap{
	protected static final String TAG = "SearchResultsMapNew";
	 /**
	  * Compared in the pan listener against the screen distance, in pixels, between the previous
	  * and new camera targets; a larger distance shows the re-search button.
	  */
	 static final float MIN_RESEARCH_DISTANCE_PERCENT = 0.20f;
	 private static final int MENU_HOME = 0;
	 private static final int MENU_SAVE = 1;
	 private static final int MENU_REFINE = 2;
	 protected static final int MENU_ADDR_SRCH = 3;
	 protected static final int MENU_VIEW = 7;
	 private static final int MENU_LAYERS = 9;
	 private static final int MENU_CALL = 10;
	 /**
	  * onDrawEnd keeps compressing a drawn outline until it has at most this many points, before
	  * the closing point is appended.
	  */
	 protected static final int MAP_MAX_POINTS = 50;
	 /**
	  * Preference key holding the map-type index chosen in setLayers: 0 normal, 1 hybrid, 2
	  * terrain.
	  */
	 private static final String SELECTED_MAP_LAYER = "maplayer";
	 
	 
	 
	 /**
	  * Stays null until continueBuildingUI gets it from the map fragment; nothing else is built
	  * when that fails.
	  */
	 public GoogleMap mapper;
	 /**
	  * Kept parallel to results: entry i is the marker for results.getPlace(i), so indexOf(marker)
	  * yields the place index. A marker not in the list gives -1.
	  */
	 List<Marker> markerList = new ArrayList<Marker>();
	 /**
	  * A single bubble view, inflated once in continueBuildingUI, reused and refilled by fillPopup
	  * for every marker.
	  */
	 View popup = null;

	 
	 /**
	  * Both listeners are told the current marker in getInfoWindow, so a confirmed button click
	  * can map back to its place.
	  */
	 OnInfoWindowElemTouchListener navTuchListener = null;
	 OnInfoWindowElemTouchListener streetViewTuchListener = null;
	 MapWrapperLayout mapWrapperLayout = null;
	 private PropertyBubbleAdapter infoAdapter;
	 /**
	  * Camera target that later pans are measured from. It is reset to null after re-search,
	  * paging and draw search, and follows the camera while a bubble is open.
	  */
	 LatLng prevCenter = null;
	 protected static final int FLOAT_MULTIPLIER = 1000000;
	/**
	 * Set by addPointMarker; this marker is never added to markerList.
	 */
	Marker pinMarker = null;
	 /**
	  * Map coordinates of the outline being drawn; replaced on each touch move and when the
	  * drawing ends.
	  */
	 List<LatLng> drawPoints = new ArrayList<LatLng>();
	/**
	 * Brand highlight color, or the app header color, set in continueBuildingUI; adjustAlpha
	 * derives the button gradient, line and polygon colors from it.
	 */
	int		overlayColor = 0;	

	 /**
	  * Camera bounds waiting to be applied. The first camera-change listener or a non-first
	  * drawResults call uses them once and then sets them to null.
	  */
	 private LatLngBounds.Builder bounds;


	 
	/**
	 * Sets the view id and analytics tag kept in the base class for this map screen.
	 */
	public SearchResultsMapV2(){
			super();
			CURRENT_VIEW = 2;
			FLURRY_LOG_TAG = "01-Search Results Map View";
	}
	
	/**
	 * Returns true only when Play services report SUCCESS. Otherwise it shows the platform error
	 * dialog, which cannot be cancelled and finishes the activity when dismissed, and returns
	 * false so continueBuildingUI builds nothing. If no dialog is offered for the code, false is
	 * returned with nothing shown.
	 */
	public boolean isGooglePlayServicesAvailable(){
		
		boolean available = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog dialog =	GooglePlayServicesUtil.getErrorDialog(resultCode,this, 69); // REQUEST_CODE
			if(dialog != null) {
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
			}
			
		} 
		else {
			Log.d("GoogleServices Error Code", ":" + resultCode);
			available = true;
		    
		}
		
		return available;
	}


	

	/**
	 * currentPosition is a markerList index, with -1 meaning nothing selected. The chosen marker's
	 * bubble is opened and the camera is animated to center on it; drawResults calls this after
	 * the first camera fit.
	 */
	private void selectMarker() {
		if( currentPosition != -1 ) {
			 Marker m = markerList.get(currentPosition);
			 m.showInfoWindow();
			 mapper.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
			
		}
	}


	 /**
	  * Loads HTML from R.string.html_streetview, formatted with the place's latitude and
	  * longitude, into an invisible WebView with JavaScript on. Script in the page can call the
	  * JavascriptCheck methods through the name "Android", and these either open Street View or
	  * show a toast.
	  */
	 protected void initiateStreetView (final AbstractPlace place){
		 WebView webView = null;
		 if( webView == null ) {
			 webView= new WebView(this);
			 webView.setVisibility(View.INVISIBLE);
			 webView.getSettings().setJavaScriptEnabled(true);
	

			webView.addJavascriptInterface(new JavascriptCheck(this, place),
						"Android");
			// A load error shows the same loading toast and then falls through to the default
			// handling.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Toast.makeText(SearchResultsMapV2.this,
				 			"Loading StreetView", Toast.LENGTH_SHORT).show();
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
		
		 }
		 FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Street View");
		Toast.makeText(SearchResultsMapV2.this,
			 			"Loading StreetView", Toast.LENGTH_SHORT).show();	
		// The same string is passed as both base URL and history URL; the page content itself
		// comes from the string resource.
		String baseurl = "www.mapviewer.example";
		webView.loadDataWithBaseURL(baseurl, this.getString(R.string.html_streetview, place.getLatitude(), place.getLongitude()), "text/html", "UTF-8", baseurl);
	}
	
	private void initiateNavigation(final AbstractPlace place){
		FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Directions/Navigation");
		ProjectUtil.triggerNavigation(this, place);
	}
	
	
	
	 /**
	  * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
	  * pixel: 20 dp at density 2.625 gives 52.5 + 0.5 = 53 px, and at density 1.5 gives 30 + 0.5,
	  * truncated to 30.
	  */
	 public static int getPixelsFromDp(Context context, float dp) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dp * scale + 0.5f);
	    }

	
	/**
	 * Allows zoom, scroll and tilt gestures but not rotation, and hides the built-in location and
	 * zoom buttons while keeping the my-location layer on. It then installs the click listeners
	 * and the custom bubble adapter. A bubble tap opens details for the marker's index in
	 * markerList.
	 */
	private void setupMap(){
		
		
		mapper.getUiSettings().setZoomGesturesEnabled	(true);
		mapper.getUiSettings().setScrollGesturesEnabled(true);
		mapper.getUiSettings().setTiltGesturesEnabled(true);
		mapper.getUiSettings().setMyLocationButtonEnabled(false);
		mapper.getUiSettings().setZoomControlsEnabled(false);
		mapper.getUiSettings().setRotateGesturesEnabled(false);
		
		mapper.setMyLocationEnabled(true);	
		mapper.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {

				handleItemSelect(markerList.indexOf(marker));
			}
		});
		
		mapper.setOnMarkerClickListener(new MarkerClickListener());
		
		
		infoAdapter = new PropertyBubbleAdapter(this);
		mapper.setInfoWindowAdapter(infoAdapter);
	}
	
	/**
	 * Handles taps on price markers itself: it opens the bubble, centers the camera and records
	 * the index both as currentPosition and in CombinedResultScreen.currentLocationIndex, which
	 * the Contact menu reads. Returning false for markers not in markerList leaves them to the
	 * map's default click behaviour.
	 */
	class MarkerClickListener implements GoogleMap.OnMarkerClickListener{

		@Override
		public boolean onMarkerClick(Marker marker) {
			int i = markerList.indexOf(marker);
			boolean status = false;
			if( i >= 0 ) {
				marker.showInfoWindow();
				mapper.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				CombinedResultScreen.currentLocationIndex = i;
				currentPosition = i;
				status= true;
			}
			return status;
		}
		
	}
	
	
	 /**
	  * Supplies the marker bubble. Because getInfoWindow returns the complete view, the map uses
	  * it for the whole window; when both methods return null, as for markers outside markerList,
	  * the map falls back to its default window.
	  */
	 class PropertyBubbleAdapter implements GoogleMap.InfoWindowAdapter{
		Activity parent = null;
		Marker lastMarker = null;
		
		/**
		 * Placeholder thumbnail sized from the property icon size: an icon size of 100 gives 130
		 * px wide and 97 px tall, since 97.5 is truncated.
		 */
		private Bitmap _downloadingImg;
		
		
		
		public PropertyBubbleAdapter(Activity act){
			parent = act;
			double size = ProjectUtil.getPropertyIconSize() * 1.3;
			_downloadingImg = Bitmap.createScaledBitmap(ProjectUtil.RES_DOWNLOADING, (int) size, (int) (size * 0.75) , true);
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		/**
		 * Only tracks the last marker passed to getInfoWindow. The pan listener uses it so that
		 * camera moves made while a bubble is open do not count as panning.
		 */
		public boolean isInfoWindowShown(){
			return ((lastMarker != null) && lastMarker.isInfoWindowShown());
		}
		/**
		 * The map draws the returned view as a snapshot, so later changes to popup only appear
		 * when showInfoWindow is called again. The button listeners and the wrapper layout are
		 * first given this marker so that touches on the bubble's buttons can reach the right
		 * place.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			View view = null;
			Integer i = markerList.indexOf(marker);
			if (i < 0) {
				return view;
			}
			
			lastMarker = marker;
			navTuchListener.setMarker(marker);
			streetViewTuchListener.setMarker(marker);
			fillPopup(marker, i, results.getPlace(i));
			mapWrapperLayout.setMarkerWithInfoWindow(marker, popup);
			return popup;
			
		}

		/**
		 * Refills the shared popup for one place. Font sizes are relative to the list font height:
		 * with 16, price is 16, street 15 and the other lines and buttons 14. Lines with no data
		 * are hidden; the beds line can instead show the description's text up to "Listing" or
		 * "MLS #".
		 */
		private void fillPopup(final Marker m, int i, AbstractPlace place) {
			   FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "View Basic Info Bubble");
				if( place != null ) {
					final int textSize = ProjectUtil.getPropertyListFontHeight();
					TextView price = (TextView) popup.findViewById(R.id.price);
					TextView street = (TextView) popup.findViewById(R.id.street);
					TextView listingId = (TextView) popup.findViewById(R.id.listingId);
					TextView beds = (TextView) popup.findViewById(R.id.beds);
					TextView baths = (TextView) popup.findViewById(R.id.baths);
					TextView sqft = (TextView) popup.findViewById(R.id.sqft);
					TextView lister = (TextView) popup.findViewById(R.id.ResultLister);
					ImageView br = (ImageView)popup.findViewById(R.id.ResultBRLogo);
					Button navigateBtn = (Button) popup.findViewById( R.id.navigateBtn);
					Button streetView = (Button) popup.findViewById( R.id.streetView);

					View ivNl = popup.findViewById(R.id.newlisting);
					View openHouse = popup.findViewById(R.id.openHouse); 
	                  // Both indicator views are reset first because popup still shows whatever
	                  // the previous marker set.
	                  ivNl.setVisibility(View.GONE);
	                  openHouse.setVisibility(View.GONE);
	                  
	                  
						price.setTextSize(textSize);
						street.setTextSize(textSize -1);
						listingId.setTextSize(textSize -2);
						beds.setTextSize(textSize -2);
						baths.setTextSize(textSize -2);
						sqft.setTextSize(textSize -2);
						lister.setTextSize(textSize - 2);
						
						streetView.setTextSize(textSize - 2);
						navigateBtn.setTextSize(textSize - 2);
						
						street.setText(place.getStreet() + " ");
						Indicators indicators = place.getShortIndicators();
						// A missing indicator set is treated like an empty one, which leaves both
						// indicator views hidden.
						Collection<Indicator> listIndicators = indicators!=null?indicators.getIndicators():null;
						if( listIndicators!= null&& listIndicators.size() > 0 ) {
	                      
							for (Indicator indicator : listIndicators) {
								
	                          // Type matching ignores case: "NL" shows the new-listing view, and
	                          // "OH" shows the open-house view with the indicator's message when
	                          // that view is a TextView.
	                          if("NL".equalsIgnoreCase(indicator.getType())) {
	                          ivNl.setVisibility(View.VISIBLE);
	                          } else if("OH".equalsIgnoreCase(indicator.getType()))  {
	                              openHouse.setVisibility(View.VISIBLE);
	                              if( openHouse instanceof TextView) {
	                                  ((TextView) openHouse).setText(indicator.getMessage());
	                              }
	                          }
	                      }
	                  }
						

						
						DisplayAttributes d = place.getDisplayAttr();
						price.setText(d!=null?d.getDisplayPrice():"");
						
	
						ListingId li = d!=null?d.getListingid():null;
						String bedsStr = d!=null?d.getBeds():null;
						String bathsStr = d!=null?d.getBaths():null;
						String sqftStr = d!= null?d.getSqft():null;
						String multiUnits = place!=null?place.getDescription():null;
						if( multiUnits != null ) {
							// Cuts the description at the first "Listing" and then at the first
							// "MLS #": "2 units Listing courtesy" becomes "2 units ".
							int pos = multiUnits.indexOf("Listing");
							if( pos > -1 ) {
								multiUnits = multiUnits.substring(0,pos);
							}
							pos = multiUnits.indexOf("MLS #");
							if( pos > -1 ) {
								multiUnits = multiUnits.substring(0,pos);
							}
						}
						if( li != null ) {
							String label = li.getLabel();
							// A label "MLS#" with value 123 gives "MLS# 123  "; a null or empty
							// label gives "Listing ID: 123  ". The view stays visible even when
							// emptied, so it keeps its space in the bubble.
							listingId.setText((label!=null && label.length() > 0 ? label + " " : "Listing ID: ") + li.getValue() + "  ");
							listingId.setVisibility(View.VISIBLE);
						} else {
							listingId.setText("");
							listingId.setVisibility(View.VISIBLE);
						}
						if (bedsStr != null) {
							beds.setText(bedsStr != null?bedsStr + " bedrooms. ":"");
							beds.setVisibility(View.VISIBLE);
						} else {
							beds.setVisibility(View.GONE);
						}
	
						if (bathsStr != null) {
							baths.setText(bathsStr + " baths. ");
							baths.setVisibility(View.VISIBLE);
						} else {
							baths.setVisibility(View.GONE);
						}
						if (sqftStr != null) {
							sqft.setText(sqftStr + " Sq.ft. ");
							sqft.setVisibility(View.VISIBLE);
						} else {
							sqft.setVisibility(View.GONE);
						}
						// Uses the beds line for the trimmed description only when both beds and
						// baths are missing and the trimmed text is not empty.
						if (bedsStr == null && bathsStr == null && multiUnits != null && multiUnits.length() > 0) {
							beds.setText(multiUnits + " ");
							beds.setVisibility(View.VISIBLE);
						}
						
						
						DisplayAttributes da = place!=null?place.getDisplayAttr():null;
						
						String s = da !=null?da.getListingstatus():null;
						// A listing status wins over the lister: status "Active" shows "Status:
						// Active ", and only without a status is the lister shown.
						String status = s!=null?("Status: " + s):null;
						String listerStr = status!= null?status:place.getLister();
						if(listerStr != null){
							lister.setText(listerStr + " ");
							lister.setVisibility(View.VISIBLE);
						}
						else{
							lister.setVisibility(View.GONE);
						}
						

						// The disclaimer logo is shown only when the place asks for it in search
						// and actually has a logo bitmap.
						if( place.isShowDisclimerInSearch() && place.getDisclaimerLogo()!=null ) {
							br.setImageBitmap(place.getDisclaimerLogo());
							br.setVisibility(View.VISIBLE);
						} else{
							br.setVisibility(View.GONE);
						} 
						
						
						streetView.setVisibility(View.VISIBLE);
						// The Street View button is always shown; the navigate button depends on
						// whether turn-by-turn navigation is available.
						boolean isNavAvailable = ProjectUtil.isTurnByTurnNavAvailable(getParent());
						if( isNavAvailable ) {
							navigateBtn.setVisibility(View.VISIBLE);
						} else {
							navigateBtn.setVisibility(View.GONE);
						}
						
	
						// With a thumbnail already present, it is scaled to a square of 1.4 times
						// the icon size (100 gives 140 by 140) and the progress layout is hidden.
						// Without one, the placeholder and progress are shown and a download
						// starts.
						final ImageView iv = (ImageView) popup.findViewById(R.id.thumb);
						final ViewGroup layout = (ViewGroup) popup.findViewById(R.id.progressBarLayout);
						Bitmap bmp = place.getThumbnail();
						int size = (int) (ProjectUtil.getPropertyIconSize()*1.4);
						if (bmp != null) {
							iv.setVisibility(View.VISIBLE);
							layout.setVisibility(View.GONE);
							bmp = Bitmap.createScaledBitmap(bmp, size, size, false);
							iv.setImageBitmap(bmp);
						} else {
							iv.setImageBitmap(_downloadingImg);
							layout.setVisibility(View.VISIBLE);
							fetchThumbnail(m, place);
						}
				}
		
		}

		
		/**
		 * Starts a new thread each time it is called, and the download runs off the UI thread.
		 * Only a non-null bitmap after download leads to a redraw; otherwise the placeholder and
		 * progress stay in the bubble.
		 */
		protected void fetchThumbnail(final Marker m, final AbstractPlace place) {

			Thread fetcher = new Thread () {
				
				@Override
				public void run () {
					if (place != null) {
						int size = (int) (ProjectUtil.getPropertyIconSize()*1.4);
						place.downloadThumbnail(size, size);
						final Bitmap bmp = place.getThumbnail();
						if( bmp != null ) {
							SearchResultsMapV2.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Showing the window again makes the map call getInfoWindow,
									// which draws the thumbnail that has now downloaded; this must
									// run on the UI thread. A window closed meanwhile, as when
									// another marker was tapped, stays closed.
									if (m.isInfoWindowShown())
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
	 * Ignores positions at or beyond placeCount. A place that still needs data is filled through
	 * SearchRunnable first, so showDetails receives a filled place; other places open at once.
	 */
	protected void handleItemSelect(final int position) {

		if (position < results.placeCount()){
			AbstractPlace p;
			if(results != null)
				p = results.getPlace(position);
			else{
				p = null;
			}
			if(p != null && p.needsData()){
				CrashReporter.Log("selected item " +p.getStreet());
				final AbstractPlace place = p;
				SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving information..."){
					@Override
					protected void doneLoading() {
						showDetails(position, place);
					}

					@Override
					protected void doSearch() {
						place.forwardFill();
					}};
				sr.go();
			}
			else if (p != null){
				CrashReporter.Log("selected item " +p.getStreet());
				showDetails(position, p);
			}
		}
	
	
	}
	/**
	 * Hands data to the next screen through DataDictionary, with the key named in the
	 * "chacheParam" extra. A Property stores the whole result set under "searchresults" and opens
	 * ResultDetail at the position; any other place stores itself under "locationlist" and opens
	 * AdvancedUIPropertyList.
	 */
	public void showDetails(int position, AbstractPlace p){

		FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Details");
		if (p instanceof Property) {
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
		} else {
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
		}
	
	}
	/**
	 * Runs the same re-search as the click listener that initButtons puts on reSearchLayout.
	 */
	public void reSearch(View v){
		doReSearch();
	}

	private void initButtons () {
		findViewById( R.id.reSearchLayout).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doReSearch();
			}
		});
	}



		

	/**
	 * Hides the re-search button.
	 */
	private void hideResearch () {
		View v = findViewById( R.id.reSearchLayout);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Called by the pan listener once the camera has moved far enough; drawResults hides the
	 * button again after each redraw.
	 */
	private void showResearch() {
		View v = findViewById( R.id.reSearchLayout);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds items only when they are not already present, so repeated calls do not duplicate them.
	 * With null, empty or error results it removes Refine, Save and Contact, leaving any Layers or
	 * Home item added earlier. The order values put Contact first and Home last.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (results == null || results.isEmpty() || results.isError()){
			menu.removeItem(MENU_REFINE);
			menu.removeItem(MENU_SAVE);
			menu.removeItem(MENU_CALL);
		}
		else{
			if(menu.findItem(MENU_CALL) == null )
			{
				menu.add(Menu.NONE, MENU_CALL, 1, "Contact").setIcon(R.drawable.menu_call);
			}

			if(menu.findItem(MENU_REFINE) == null){ 
				menu.add(Menu.NONE, MENU_REFINE, 3, "Refine").setIcon(R.drawable.menu_refine);
			}
			

			if(menu.findItem(MENU_LAYERS) == null){
				menu.add(Menu.NONE, MENU_LAYERS, 5, "Layers").setIcon(R.drawable.menu_layers);
			}

			// Save follows the app-wide setting and is removed again if that setting turns off.
			if(ProjectUtil.isSaveEnabled(SearchProvider.getInstance().getApplication())){
				if(menu.findItem(MENU_SAVE) == null ) {
					menu.add(Menu.NONE, MENU_SAVE, 5, "Save").setIcon(R.drawable.menu_save);
				}
			}
			else{
				menu.removeItem(MENU_SAVE);
			}
			
			if(menu.findItem(MENU_HOME) == null ) {
				menu.add(Menu.NONE, MENU_HOME, 6, "Home").setIcon(R.drawable.menu_home);
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItemSelection(item.getItemId());
	}
	

	/**
	 * Shows a single-choice list from R.array.mapModeLabels, preselected from the stored index.
	 * Picking an entry stores its index, applies it through updateMapModes and closes the dialog,
	 * so label order must match the indexes handled there.
	 */
	protected void setLayers (){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		 builder.setTitle("Layers");
         builder.setInverseBackgroundForced(true);
         int selectedLayer = ProjectUtil.readPrefIntParam(this, SELECTED_MAP_LAYER, 0);
         builder = builder.setSingleChoiceItems(getResources().getTextArray(R.array.mapModeLabels), selectedLayer, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 ProjectUtil.updatePrefIntParam(SearchResultsMapV2.this, SELECTED_MAP_LAYER, which);
                 updateMapModes();
                 dialog.cancel();
             }
         });
         builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 dialog.cancel();
             }
         });
         AlertDialog alert = builder.create();
         alert.show();
	}
	
	/**
	 * Maps 0 to normal, 1 to hybrid (logged as "Satellite") and 2 to terrain; any other stored
	 * value leaves the map type unchanged.
	 */
	protected void updateMapModes (){
		int selectedLayer = ProjectUtil.readPrefIntParam(this, SELECTED_MAP_LAYER, 0);
		if (selectedLayer == 0) {
            mapper.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers", "Normal");
		}
			
		else if (selectedLayer == 1) {
			mapper.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers", "Satellite");
				
		}
		else if (selectedLayer == 2) {
			mapper.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers", "Terrain");
		}
	}
	/**
	 * Returns true for the ids handled here; any other id goes to the superclass, whose answer is
	 * returned.
	 */
	@Override
	protected boolean handleOptionsItemSelection(int item) {
		boolean status = true;

		BrandingInformation temp = null;
	
		switch (item) {
			case MENU_HOME:
				FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Home");

				ProjectUtil.goHome(this);
				break;

			case MENU_SAVE:
				FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Save");
				FlurryLogger.logFlurryEvent("01-Saved Favorites by Screen", "Save Search", "Search Results Map");
				BrandingInformation brandConfig;
				// The brand is only used for the analytics event: the result set's brand, or the
				// home brand when there are no results.
				if(this.results != null)
					brandConfig = results.getBrand();
				else{
					brandConfig = SearchProvider.getHomeBrand();
				}
				String brandName = null;
				if(brandConfig != null){
					brandName = brandConfig.getBrandName();
				}
				if(brandName != null){
					FlurryLogger.logFlurryEvent("01-Saved Favorites by Summary", "Saved Search", brandName);
				}
				// The save name is set from the current results before SaveSearch starts, so that
				// screen can use it.
				SaveSearch.setSaveName(results, null);
				Intent saveIntent = new Intent(this, SaveSearch.class);
				saveIntent.putExtra("savetype", SaveSearch.SAVE_SEARCH );
				this.startActivity(saveIntent);
				break;

			case MENU_REFINE:
				FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Refine");
				onRefine();
				break;
			case MENU_LAYERS:
				setLayers();
				break;
			
			case MENU_CALL:
                 FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Contact");
				 int fallbackIndex = 0;
	             // Contacts about the place last picked by a marker tap, or place 0 when the
	             // stored index is -1. A brand on the place overrides the result set's brand.
	             final AbstractPlace ap = results.getPlace(CombinedResultScreen.currentLocationIndex != -1? CombinedResultScreen.currentLocationIndex:fallbackIndex);
				// A place that still needs data is filled before the dialog opens, so the contact
				// dialog sees the filled place.
				if(ap != null && ap.needsData()) {
					SearchRunnable sr = new SearchRunnable(this, 1, "Fetching Property information...") {

						@Override
						protected void doneLoading() {
							 BrandingInformation br = results.getBrand();
				              BrandingInformation temp = ap.getBrand();
				              if (temp != null) {
				                  br = temp;
				              }
				              ProjectUtil.displayContactDialog(SearchResultsMapV2.this, br, ap);
						}

						@Override
						protected void doSearch() {
							ap.forwardFill();
							
						}
					};
					sr.go();
				} else {

					BrandingInformation br = results.getBrand();
					if (ap != null) {
						 temp = ap.getBrand();
					}
					if(temp!=null){
						br = temp;
					}
					ProjectUtil.displayContactDialog(this, br, ap);
				}
				break;
            
			default:
				status = super.handleOptionsItemSelection(item);
				break;
	}
	return status; 
}

	/**
	 * Fetches refine settings in doSearch, passes them through DataDictionary under "refineParams"
	 * and starts RefineSearch for a result with request code 101, with the map as the default
	 * view.
	 */
	@Override
	protected void onRefine() {
		FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Refine");

			SearchRunnable refineopts = new SearchRunnable(this)
			{
				

				RefineSettings refineSettings = null;
				@Override
				protected void doSearch() {

					refineSettings = searchprovider.getRefineSettings();
					
				}

				@Override
				protected void doneLoading() {
					Intent refineIntent = new Intent();

					refineIntent.setClassName(SearchResultsMapV2.this, "com.lorranix.android.search.RefineSearch");
					refineIntent.putExtra("searchtype",results.getSearchType());
					refineIntent.putExtra("defaultView",MAP_VIEW_ID);
					refineIntent.putExtra("chacheParam","refineParams");
					DataDictionary.getInstance().putData("refineParams", refineSettings);
	                
					startActivityForResult(refineIntent,  101);
				}
				
			};
		refineopts.go();
	}


	
	/**
	 * Does nothing beyond isErrorResults' alert when results are null, empty or in error.
	 * Otherwise it publishes results to CombinedResultScreen, adds price markers and works out
	 * camera bounds: the drawn outline for a draw search, or all places on the first call. On the
	 * first call the fit is done in the first camera-change callback; later calls fit at once when
	 * bounds exist.
	 */
	private void drawResults(boolean isFirst){
		if( !isErrorResults(results)) {
			CombinedResultScreen.searchResults = results;
			
			hideResearch();
			addPriceMarkers(results);

			if( results.getSearchType() == SearchProvider.SEARCH_MAP_DRAW ){
				List<LatLng> points = searchprovider.getGeoPoints();
				drawPolygon(points);

				// For a draw search the bounds come from the outline points rather than from the
				// places, so the whole drawn area is framed.
				bounds = new LatLngBounds.Builder();
				for (LatLng latLng : points) {
					bounds.include(latLng);
				}
			} else if( isFirst ) {
				bounds = getPropertyBounds(results);
			}
			if(isFirst){
				// This first listener runs once: it fits the bounds with 30 px padding, drops
				// them, selects the current marker and then replaces itself with the pan listener.
				mapper.setOnCameraChangeListener( new GoogleMap.OnCameraChangeListener() {
					
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						mapper.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build() , 30));
						bounds = null;
						selectMarker();
						mapper.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
							
							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								// While no bubble is open, pans are measured from prevCenter in
								// screen pixels, and the first move only records a start point.
								// While a bubble is open, prevCenter follows the camera, so the
								// move made by centering on a marker does not show the re-search
								// button.
								if( infoAdapter != null && !infoAdapter.isInfoWindowShown()){
									if( prevCenter == null ) {
										prevCenter = cameraPosition.target;
									} else {
							        	Point oldPosition =  mapper.getProjection().toScreenLocation(prevCenter);
							        	Point newPosition =  mapper.getProjection().toScreenLocation(cameraPosition.target);
							        	double distance = distance(oldPosition, newPosition);
							        	if( distance > MIN_RESEARCH_DISTANCE_PERCENT ) {
							        		showResearch();
							        		FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Map Panning");
										}

									}
								} else {
									prevCenter = cameraPosition.target;
								}
							}
						});
					}
				});
			} else {
				// On non-first calls bounds are set only by a draw search, so other redraws keep
				// the current camera.
				if(bounds != null ) {
					mapper.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 30));
				}
				bounds = null;
			}	

			// The count shows the new page size and total; the re-search button is hidden again
			// after the redraw.
			updateCount();
			hideResearch();
		}
	}
	
	/**
	 * Drops a red pin at the chosen point. It is not in markerList, so tapping it gets default
	 * handling and the default bubble.
	 */
	private void addPointMarker (LatLng position) {
		BitmapDescriptor markerPin = BitmapDescriptorFactory.fromResource(R.drawable.mark_red);
		MarkerOptions mo = new MarkerOptions();
		mo.icon(markerPin);
		mo.position(position);
		pinMarker = mapper.addMarker(mo);
	}

	/**
	 * Adds one marker per place, in result order, so markerList indexes match results. The icon is
	 * the place's map bitmap, anchored at 20% across and 70% down the image.
	 */
	private void addPriceMarkers(PlaceResults results) {
		if (!checkErrorConditions()) {
			int size = results.placeCount();
			for (int i = 0; i < size; i++) {
				AbstractPlace place = results.getPlace(i);
				BitmapDrawable drawable = new BitmapDrawable(this.getResources(), results.getPlace(i).getMapIcon());
				drawable.setBounds(-drawable.getIntrinsicWidth()/2, -drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth()/2,0);
				BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(drawable.getBitmap());
				MarkerOptions mo = new MarkerOptions();
				mo.icon(marker);
				LatLng l = new LatLng(place.getLatitude(), place.getLongitude());
				mo.position(l);
				mo.anchor(.20f , .70f);
				Marker m = mapper.addMarker(mo);
				markerList.add(m);
			}
		}
	}

		/**
		 * Returns null when there are no places; otherwise a builder holding every place position.
		 * The local variable shadows the field of the same name.
		 */
		private LatLngBounds.Builder getPropertyBounds(PlaceResults results) {
			LatLngBounds.Builder bounds = null;

			int size = results != null?results.placeCount():0;
			if( size > 0 ){
				bounds = new LatLngBounds.Builder();
				for( int i = 0; i < size; i++ ){
					AbstractPlace place = results.getPlace(i);
					LatLng l = new LatLng(place.getLatitude(), place.getLongitude());
					bounds.include(l);
				}
				
			}
			
			return bounds;
			
		}

	
	
	/**
	 * Plain Euclidean distance in pixels: points (0,0) and (3,4) give sqrt(9 + 16) = 5.0.
	 */
	public double distance(Point p, Point q) {
		  double dx = p.x - q.x;
		  double dy = p.y - q.y;
		  double dist = Math.sqrt(dx*dx + dy*dy);
		  return dist;
		}

	/**
	 * Returns true for null, error or empty results and shows the no-results alert at the same
	 * time, so each caller that skips its update has already told the user.
	 */
	public boolean isErrorResults( PlaceResults checkRes ) {
		boolean z = false;
		if( checkRes == null || checkRes.isError() || checkRes.isEmpty() ) {
			ProjectUtil.doAlertDialog(getString(R.string.no_results_error), this, false);
			z = true;
		}
		return z;
	}
	
	/**
	 * Shows text such as "Showing 25 of 120 Properties." and shows the next-page view only while
	 * fewer places are loaded than the total.
	 */
	public void updateCount() {
		TextView count = (TextView) findViewById(R.id.count);
		View nextPage = findViewById(R.id.nextPage);
		count.setText("Showing " + results.placeCount() + " of " + results.getTotalPlaces() + " Properties.");
		if (results != null &&  results.placeCount() < results.getTotalPlaces()) {
			nextPage.setVisibility(View.VISIBLE);
		} else {
			nextPage.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the map and leaves draw mode, then forward-fills the current results and redraws them
	 * without a first-time camera fit. The dialog cannot be cancelled, and prevCenter is reset so
	 * panning is measured afresh.
	 */
	public void nextPage (View v){
		clearMap();
		stopListeningToDraw();
		stopListeningToPoint();
		findViewById(R.id.drawButton).setSelected(false);
		findViewById(R.id.drawView).setVisibility(View.INVISIBLE);
		FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "More Results");
		SearchRunnable search = new SearchRunnable(this, 1, "Loading more....") {

			@Override
			protected void doSearch() {
				results.forwardFill();
			}

			@Override
			protected void doneLoading() {
				drawResults(false);
			}
		};
		search.setCancelable(false);
		prevCenter = null;
		search.go();
	}

	/**
	 * Clears the map and markerList together, which keeps marker indexes in step with results.
	 */
	private void clearMap() {
		 mapper.clear();
		 markerList.clear();
		 
		 
	}

	/**
	 * Turns the screen's top-right corner (device width, 0) and bottom-left corner (0, map height)
	 * into coordinates and searches within that box, passing the coordinates to the provider
	 * before the search. The method is synchronized on the activity.
	 */
	protected synchronized void doReSearch() {
		FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Research");
		stopListeningToPoint();
		stopListeningToDraw();
		LatLng thisPt = mapper.getProjection()
				.fromScreenLocation(new Point(ProjectUtil.DEVICE_WIDTH, 0));
		final double upperRightLat = thisPt.latitude;
		final double upperRightLon = thisPt.longitude;
		thisPt = mapper.getProjection()
				.fromScreenLocation(
						new Point(0, ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getView().getMeasuredHeight()));
		final double lowerLeftLat = thisPt.latitude;
		final double lowerLeftLon = thisPt.longitude;
		

		
		SearchRunnable mapget = new SearchRunnable(this,  
				 			1, 
				 			"Searching...") {
			 PlaceResults mapResults = null;
						
				@Override
				protected void doSearch() {
					mapResults = new PlaceResults();
					// set search params before search;
					searchprovider.setResearchCoords(upperRightLat, upperRightLon, lowerLeftLat, lowerLeftLon);
					searchprovider.search(
							8,
							0,
							mapResults, RESULT_SIZE);
				}
			
				@Override
				protected void doneLoading() {
					// On error or empty results the existing results and markers are kept.
					if( !isErrorResults(mapResults) ) {
						results = mapResults;
						prevCenter = null;
						CombinedResultScreen.currentLocationIndex = 0;
						currentPosition = -1;
						// Markers are removed only when the new results replace the old ones, so
						// indexes in markerList always match results.
						clearMap();
						mapper.clear();
						drawResults( false);
					}
				}
			};
			mapget.go();
	
	}

	/**
	 * Hides the drawing overlay and unselects the draw button; the overlay's touch listener stays
	 * attached but gets no touches while hidden.
	 */
	private void stopListeningToDraw() {
		findViewById(R.id.drawView).setVisibility(View.INVISIBLE);
		findViewById(R.id.drawButton).setSelected(false);
	}

	/**
	 * Wraps one tapped point in a list, which makes initiateSearch choose a point search.
	 */
	private void initiateSearch(final LatLng touchPoint) {
		List<LatLng> list = new ArrayList<LatLng>();
		list.add(touchPoint);
		initiateSearch(list);
    }

	
	/**
	 * Stores the points on the provider, drops any "address" parameter and picks the search type
	 * from the count. More than 3 points is a draw search and 1 to 3 is a point search; with no
	 * points no search runs. Results replace the current ones only when isErrorResults passes.
	 */
	private void initiateSearch(final List<LatLng> points) {
		
		SearchRunnable sr = new SearchRunnable(this, 1, "Searching..."){
		    PlaceResults searchResult = null;
			@Override
			protected void doSearch() {
				searchprovider.setGeoPoints(points);
				searchResult = new PlaceResults();
				int size =  points != null ? points.size() : 0;
				searchprovider.removeAdvancedSearchParams("address");
				if( size > 0 ) {
					searchprovider.search(size > 3 ? SearchProvider.SEARCH_MAP_DRAW : SearchProvider.SEARCH_MAP_POINT, 0, searchResult, RESULT_SIZE);
				}
			}

			@Override
			protected void doneLoading() {
				if( !isErrorResults(searchResult) ) {
					results = searchResult;
					drawResults(false);
				}
			}};
			sr.go();
	}
	
	/**
	 * Makes the next map tap start a point search; onClick removes this listener again on any
	 * button click.
	 */
	private void userPointSearch() {
		
		mapper.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				drawPointAndSearch(point);
			}
		});
	}
	
	/**
	 * Searches whether the centering animation finishes or is cancelled, so a second gesture
	 * cannot stop the search. The pin is added at once, before the animation ends.
	 */
	private void drawPointAndSearch(final LatLng point) {

		stopListeningToPoint();
		mapper.animateCamera(CameraUpdateFactory.newLatLng(point), new GoogleMap.CancelableCallback() {
			
			@Override
			public void onFinish() {
				initiateSearch (point);
			}
			
			@Override
			public void onCancel() {
				initiateSearch (point);
			}
		});
	    addPointMarker(point);
	}

	private void stopListeningToPoint() {
		// No point listener is kept, so there is nothing to remove.
	}


	/**
	 * Repeats the last search type from the first page with the provider's current parameters.
	 */
	private void searchAgain (){
		SearchRunnable sr = new SearchRunnable(this, 1, "Searching..."){
			PlaceResults searchResult =null;
			@Override
			protected void doSearch() {
				searchResult = new PlaceResults();
				int lastSearch = results.getSearchType();
				searchprovider.search(lastSearch, 0, searchResult, RESULT_SIZE);
			
			}

			@Override
			protected void doneLoading() {
				if( !isErrorResults(searchResult) ) {
					results = searchResult;
					drawResults(false);
				}
			}};
			sr.go();
	}
	
	
	/**
	 * Order matters: popup and both touch listeners must exist before setupMap installs the bubble
	 * adapter, because getInfoWindow uses all three. drawResults comes last, once the map is
	 * configured. Brand colors go through Color.parseColor, which throws on a string it cannot
	 * parse.
	 */
	@Override
	protected void continueBuildingUI() {
		if(isGooglePlayServicesAvailable()){
		setContentView(R.layout.advanced_ui_results_map_v2);
		
		BrandingInformation homeBrand = SearchProvider.getHomeBrand();
		overlayColor = homeBrand != null? Color.parseColor(homeBrand.getBrinfoXmlObject().getHighlightedColor()):
				getResources().getColor( R.color.app_header_background);
		int textColor;
		if(homeBrand !=null){
			textColor = Color.parseColor(homeBrand.getBrinfoXmlObject().getHighlightedTextColor());
		}
		else{
			textColor =getResources().getColor(R.color.app_text_color);
		}
		
		mapWrapperLayout = (MapWrapperLayout)findViewById(R.id.mapView);
		
		mapper = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		if (mapper == null) {
			ProjectUtil.doAlertDialog("Failed to initialize the Map", this, false);
		} else {
		// The wrapper receives the map and 20 dp converted to pixels.
		mapWrapperLayout.init(mapper, getPixelsFromDp(this, 20));
		
		popup = (ViewGroup)getLayoutInflater().inflate(R.layout.map_prop_bubble_new_v2, null);
		Button streetView = (Button) popup.findViewById( R.id.streetView);
		Button navigateBtn = (Button) popup.findViewById( R.id.navigateBtn);
		// The gradient goes from the overlay color with alpha scaled by 170 at the bottom to alpha
		// scaled by 119 at the top, with a black 1 px border and 5 px corners.
		GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {adjustAlpha(overlayColor,170), adjustAlpha(overlayColor,119)});
		gd.setStroke(1, Color.BLACK);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(5f);
          
        // One drawable instance serves as the background of both buttons.
        navigateBtn.setBackgroundDrawable(gd);
        streetView.setBackgroundDrawable(gd);
		

		navigateBtn.setTextColor(textColor);
		streetView.setTextColor(textColor);
		
		// The marker that getInfoWindow last gave this listener is turned back into a place
		// through its markerList index.
		navTuchListener = new OnInfoWindowElemTouchListener(navigateBtn) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				int i = markerList.indexOf(marker);
				initiateNavigation(results.getPlace(i));
			}
			
		};

		streetViewTuchListener = new OnInfoWindowElemTouchListener(streetView) {

			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				Integer i = markerList.indexOf(marker);

				initiateStreetView (results.getPlace(i));
			
			}
			
		};
		
		navigateBtn.setOnTouchListener(navTuchListener);
		streetView.setOnTouchListener(streetViewTuchListener);
		
		
		
		initButtons();
		
		addHeaderBar();
		setupMap();
		drawResults(true);
		}
		}
	}

	/**
	 * Hides the shared header bar on this map screen.
	 */
	protected void addHeaderBar() {
		findViewById(R.id.HeaderBar).setVisibility(View.GONE);
	}

	/**
	 * Every click first removes any map-tap search listener and unselects draw. The draw button
	 * clears the map and markers and starts drawing; other views go to the superclass.
	 */
	@Override
	public void onClick(View v) {
		mapper.setOnMapClickListener(null);
		int viewId = v.getId();
		findViewById(R.id.drawButton).setSelected(false);
		if(viewId == R.id.drawButton) {
			clearMap();
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Draw");
			findViewById(R.id.drawButton).setSelected(true);
			stopListeningToPoint();
			startMapDraw();
		} else {
			super.onClick(v);
		}
		
	}
	/**
	 * Records the finger path in screen pixels, with a new press starting a fresh path and a
	 * repeated point skipped. size is the count before the current event, so a tap down and up at
	 * (10,10) ends with one point, which becomes a point search. While moving with more than 2
	 * earlier points, the path is converted and redrawn as a line.
	 */
	private void startMapDraw() {
		final View drawView = findViewById(R.id.drawView);
		drawView.setVisibility(View.VISIBLE);
		drawView.setOnTouchListener(new  View.OnTouchListener() {
			
			List<Point> points = new ArrayList<Point>();

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					points.clear();
				}
				Point p = new Point((int) e.getX(), (int) e.getY());
				int size = points.size();
				if (size == 0 ||  !points.get(size - 1).equals(p)) {
					points.add(p);
				}
				if (e.getAction() == MotionEvent.ACTION_UP && size > 0) {
					onDrawEnd(drawView, points);
				} else {
					if( size > 2 ) {
						drawPoints = getLatLonPoints(points);
					    drawPolyLine();
					}
				}

				return true;
			}
			
		});
	}

	/**
	 * Clears the whole map before adding the line, so only the current stroke is visible while
	 * drawing.
	 */
	protected void drawPolyLine() {
		mapper.clear();
		PolylineOptions polygon = new PolylineOptions();
		polygon.addAll(drawPoints);
		
		polygon.color(adjustAlpha(overlayColor,119));
		polygon.width(5f);
		mapper.addPolyline(polygon);
		
	}

	/**
	 * More than 2 points are compressed with an epsilon that grows 10% per pass (0.001, 0.0011,
	 * 0.00121 and so on) until at most MAP_MAX_POINTS remain; the shape is closed and searched.
	 * One point becomes a point search; two points show the draw-again alert.
	 */
	private void onDrawEnd(View drawView, final List<Point> points) {
		drawView.setVisibility(View.INVISIBLE);
		findViewById(R.id.drawButton).setSelected(false);
		findViewById(R.id.map).setVisibility(View.VISIBLE);
		int geoPoints =  points != null ? points.size() : 0;
		if( geoPoints > 2) {
			List<Point> points1 = points;
			double epsilon = 0.001;
			int size;				
			do {
				points1 =  ProjectUtil.compressPoints(points1, epsilon);
				size = points1.size();
				Log.i(TAG, "Compression Size:" + size + " epsilon:" + epsilon);
				epsilon *= 1.1;
			} while( size > MAP_MAX_POINTS );
			// Repeating the first point closes the ring, which is what makes drawPolygon fill the
			// shape.
			points1.add(points1.get(0));
			drawPoints = getLatLonPoints(points1);
			drawPolygonAndSearch();
		} else if( geoPoints == 1 ) {
			LatLng pointLatLng = mapper.getProjection().fromScreenLocation(points.get(0));
			drawPointAndSearch(pointLatLng );
		} else {
			ProjectUtil.doAlertDialog("Please draw a \"closed\" shape. Select Draw and try again.", this, false);
		}
	}

	/**
	 * Converts with the current map projection, so points must be converted before the camera
	 * moves; a null list gives null.
	 */
	private List<LatLng> getLatLonPoints(List<Point> points) {
		List<LatLng> returnPoints = null;
		
		if( points != null ) {
			returnPoints = new ArrayList<LatLng>();
			for (Point p : points) {
				returnPoints.add(mapper.getProjection().fromScreenLocation(p));
			}
		}
		
		return returnPoints;
	}



	/**
	 * Clears the map and prevCenter, outlines the drawn shape, then searches inside it.
	 */
	private void drawPolygonAndSearch() {
		

		mapper.clear();
		prevCenter = null;
		drawPolygon(drawPoints);
		initiateSearch(drawPoints);
	}





	
	/**
	 * Draws geodesic edges with a stroke always, and adds the fill only when the ring is closed:
	 * more than 2 points and the first equal to the last.
	 */
	private void drawPolygon(List<LatLng> drawPoints) {
		PolygonOptions polygon = new PolygonOptions();
		polygon.geodesic(true);
		polygon.addAll(drawPoints);
		if(  drawPoints.size() > 2 && drawPoints.get(0).equals(drawPoints.get(drawPoints.size() - 1 )))
		{
			polygon.fillColor(adjustAlpha(overlayColor,170));
		}
		polygon.strokeColor(adjustAlpha(overlayColor,119));
		polygon.strokeWidth(5f);
		mapper.addPolygon(polygon);
	}

	/**
	 * Multiplies the color's alpha by factor and rounds, keeping red, green and blue: alpha 255
	 * with factor 0.5 gives round(127.5) = 128.
	 */
	public int adjustAlpha(int color, float factor) {
	    final int alpha = Math.round(Color.alpha(color) * factor);
	    final int red = Color.red(color);
	    final int green = Color.green(color);
	    final int blue = Color.blue(color);
	    return Color.argb( alpha, red, green, blue);
	}

	  /**
	   * Methods here are reached from page script through the name "Android". The page reports
	   * whether Street View exists, and pushStreetviewState either opens it or tells the user it
	   * is missing.
	   */
	  public class JavascriptCheck {
			private final Context context;
			private final AbstractPlace place;

			
			public JavascriptCheck (final Context context, final AbstractPlace place) {
				this.context = context;
				this.place=place;
			}
			
			public void echo () {
				Log.d("Streetview Checker", "javascript called");
			}
			public void hasStreetview () {
					pushStreetviewState (true);
				
			}
			
			public void hasNotStreetview () {
				pushStreetviewState (false);
			}
			private void pushStreetviewState (final boolean hasStreetview) {
				Log.d("Streetview Checker", "is Available: " + hasStreetview);
				if( hasStreetview) {
					// Latitude 40.5 and longitude -73.2 give "google.streetview:cbll=40.5,-73.2"
					// followed by fixed camera and zoom parameters, opened with ACTION_VIEW.
					String uri="google.streetview:cbll="+place.getLatitude()+","+place.getLongitude()+"&cbp=1,99.56,,1,-5.27&mz=21";
					Log.i("URL", uri);
					final Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					context.startActivity(streetView);
				}
				else {
					Toast.makeText(context, "Sorry Streetview not available for this address", Toast.LENGTH_LONG).show();
				}
			}
		}
}
