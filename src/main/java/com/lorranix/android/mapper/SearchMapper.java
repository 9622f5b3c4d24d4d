/*
 * Shows search results as place markers on a map and lets the user search again by typed or spoken
 * address, by device location, or for the visible area after panning or zooming. Results arrive
 * through the static hand-off setResultSet before the activity starts; when none were handed over,
 * a background SearchRunnable fills _mapResults and then builds the map in setupMapper. Each later
 * search (doReSearch, searchGPS) replaces _mapResults, and reFreshResults swaps in a new results
 * overlay and recenters. The map view, branding and pending hand-off are static, so they are
 * shared across instances, and _mapResults must be set before setupMapper runs because setupMapper
 * reads its search type.
 */
package com.lorranix.android.mapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.lorranix.android.ActivityCommon;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.ISearchResultsMap;
import com.lorranix.android.results.PhotoView;
import com.lorranix.android.results.ResultDetail;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.search.AddressList;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.Address;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMapper extends MapActivity implements ISearchResultsMap,
		GPSCallback, View.OnClickListener {

	/**
	 * Static, so a newly built instance replaces the map view of any earlier one. Every projection
	 * and controller call in the class goes through it, so setupMapper must have created it before
	 * those calls run.
	 */
	protected static MapView _mapper;

	/**
	 * Results currently drawn on the map. Each search assigns a new PlaceResults here instead of
	 * editing the old one, so overlays built from the old object keep showing it until
	 * reFreshResults replaces them.
	 */
	protected PlaceResults _mapResults;

	/**
	 * Used as the right-hand pixel edge when doReSearch reads the upper-right corner of the
	 * visible area.
	 */
	protected static final int SCREEN_WIDTH = ProjectUtil.DEVICE_WIDTH;

	/**
	 * Fraction of the device width, in pixels, that the map center must move before the re-search
	 * bar appears; a 480-pixel-wide device gives a threshold of 96 pixels.
	 */
	static final float MIN_RESEARCH_DISTANCE_PERCENT = 0.2f;

	/**
	 * Pixel inset from each map edge; a location nearer the edge than this counts as not visible
	 * in isCurrentLocationVisible.
	 */
	static final int MAP_BOUNDARY = 18;


	/**
	 * Scale between degrees and the microdegree integers that GeoPoint takes; 37.5 degrees becomes
	 * 37500000.
	 */
	protected static final int FLOAT_MULTIPLIER = 1000000;

	/**
	 * Static branding used by the header bar and the contact dialogs; addHeaderBar overwrites it
	 * from the current results and falls back to the home brand.
	 */
	protected static BrandingInformation _brandConfig;

	private int _orientation;

	private final static int MENU_LIST = 0;
	private final static int MENU_SAVE = 1;
	private final static int MENU_REFINE = 2;
	private EditText _addressField;

	private View _callButton;





	/**
	 * Request code for the voice activity; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int VOICE_RECO_REQUEST_CODE = 0;

	protected final static int MENU_ADDR_SRCH = 3;

	protected final static int MENU_VIEW = 7;

	private final static int MENU_HOME = 8;

	private final static int MENU_PHOTO = 6;

	private final static int MENU_CALL = 10;

	private final static int MENU_AREA = 5;

	/**
	 * Hand-off slot filled by setResultSet before the activity starts and cleared by doCreate once
	 * taken, so a later start without a new hand-off runs a fresh search instead of reusing old
	 * results.
	 */
	private static PlaceResults _temp;




	/**
	 * Companion to _temp; doCreate moves it into prop and clears it.
	 */
	private static Property tProp;
	/**
	 * Property the map was opened for; while set, the list menu item opens that property's detail
	 * rather than the results list. Address searches clear it.
	 */
	private Property prop;



	public static final int MAP_VIEW_ID = 2;

	public static final String MAP_VIEW_LABEL = "Map";

	protected SearchProvider server = null;



	/**
	 * Set once Enter starts an address search so that repeated Enter key events start no more;
	 * onRestart clears it.
	 */
	private boolean _lockoutEnter;

	protected MyLocationOverlay mlo;

	private ImageButton currentLocationBtn;

	private ImageButton mapLayerBtn;

	private ImageButton voiceBtn;

	private ImageButton searchBtn;

	private ViewGroup searchLayout;
	private ViewGroup researchLayout;
	private Button reSearchBtn;


	private final static String MAP_LAYERS_SAT = "layerssat";
	private final static String MAP_LAYERS_TRA = "layerstra";
	/**
	 * Values of locationResearchMode: manual asks the user on each qualifying location update,
	 * stop never re-searches, auto re-searches without asking.
	 */
	protected static final int MODE_LOC_RS_MANUAL = -1;
	protected static final int MODE_LOC_RS_STOP = 0;
	protected static final int MODE_LOC_RS_AUTO = 1;

	private int _mapLat;
	private int _mapLon;
	/**
	 * Seeded from GPSManager's last location and replaced by onGPSUpdate, panToLocation and
	 * listenGPS; autoSearchResult centers the map on whatever this holds.
	 */
	private Location curentLocation = GPSManager.getCurrentLocation();
	protected GPSManager gpsManager = null;


	/**
	 * Search type passed to SearchProvider.searchAll. It is read from the "searchtype" intent
	 * extra and changed by re-search, GPS search and the Yes button of the three-label alert.
	 */
	public int searchtype = SearchProvider.SEARCH_MAP;

	/**
	 * Starts manual. The research alert buttons store auto or stop only when "Remember my Action"
	 * is ticked; otherwise the mode stays manual and the user is asked again.
	 */
	int locationResearchMode = MODE_LOC_RS_MANUAL;

	boolean rememberAction = false;

	/**
	 * True while a research alert is queued or showing, so a second location update cannot queue
	 * another.
	 */
	boolean isAlertShown = false;

	/**
	 * Keeps auto mode from starting a second re-search while one runs; doReSearch clears it when
	 * loading ends.
	 */
	public boolean isSearching = false;
	
	/**
	 * Set by a user-started re-search and cleared by searchGPS; while set, location updates
	 * neither ask nor re-search.
	 */
	boolean isReSearched=false;
	
	boolean dontFollow=true;

	/**
	 * Center recorded by updateMapCenter. pixelsToLocation, getPixalDistance and the distance
	 * helpers measure from it, so it must be recorded before they run.
	 */
	GeoPoint mapCenter = null;

	protected ZoomButtonsController zoomControls = null;

	protected ShakeReader _shakeReset;
	
	boolean voiceAvailable=false;
	
	protected static final int MAP_TOAST_CUTOFF = 3;
	/**
	 * Static, so the first pause of any instance clears it for all later ones.
	 */
	protected static boolean isFirsttime = true;
	
	/**
	 * Default view read from preferences; when it equals MAP_VIEW_ID, zooming in only zooms and
	 * does not re-search.
	 */
	int defaultView=-1;

	/**
	 * Last center seen by the polling refreshMapPosition; when the current center equals it, the
	 * map has stopped moving.
	 */
	GeoPoint previousCenter=null;

	/**
	 * Hand-off with no property; same as passing null for the property.
	 */
	public static void setResultSet(PlaceResults r) {
		setResultSet(r, null);
	}
	
	/**
	 * Stores both values statically for the next doCreate to pick up. Call it before starting the
	 * activity, because doCreate reads and clears them only once.
	 */
	public static void setResultSet(PlaceResults r, Property prop) {
		_temp = r;
		tProp = prop;
	}
	



	/**
	 * Sets up GPS, the search type and voice availability before doCreate builds the screen. Any
	 * exception from doCreate is logged, reported and shown in an alert whose OK finishes the
	 * activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		
		gpsManager = new GPSManager();
		
		searchtype = getIntent().getIntExtra("searchtype", SearchProvider.SEARCH_MAP);

		server = SearchProvider.getInstance();
		
		// Voice search is offered only when at least one activity handles the speech recognition
		// intent; the flag decides whether an empty, focused address field shows the voice button
		// or the search button.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			voiceAvailable = true;
		}else{
			voiceAvailable = false;
		}
		defaultView= ProjectUtil.readPrefIntParam(this, "default_view_new");
		try {
			doCreate();
		} catch (Exception e) {
			Log.e("Search Mapper", "Exception in Search Mapper", e);
			CrashReporter.Log("Exception in Search Mapper "
					+ CrashReporter.getStackTrace(e));
			doAlert(getString(R.string.general_exception_error));

		}

	}
	
	


	/**
	 * Restarts GPS listening and the location overlay that onPause stopped, then hides any open
	 * bubble and redraws the results with the current _mapResults.
	 */
	@Override
	public void onResume() {
		super.onResume();

		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);
		if(mlo!=null && !mlo.isMyLocationEnabled()){
			mlo.enableMyLocation();
		}
		hidePropBubble();	
		reFreshResults(false);
	}

	/**
	 * The window feature must be requested before setContentView, which runs in setupMapper. When
	 * ProjectUtil.isAppKilled reports true, nothing is built or searched.
	 */
	protected void doCreate() {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!ProjectUtil.isAppKilled(this)){
		if (_temp != null) {
			_mapResults = _temp;
			_temp = null;

		}
		
		if (tProp != null) {
			prop = tProp;
			tProp = null;

		}
		// With no handed-over results, the map is not built yet: doMapSearch fetches first, and
		// its doneLoading calls setupMapper once results exist.
		if (_mapResults == null) {

			doMapSearch();

		} else {
			setupMapper();

		}
		
		CrashReporter.Log("Mapper Activity");
		}
	}

	/**
	 * Records the current center as the reference point for the pixel-distance checks that decide
	 * when to offer a re-search.
	 */
	public void updateMapCenter() {
		mapCenter = _mapper.getMapCenter();
	}

	/**
	 * doSearch fills a fresh PlaceResults for the current search type; doneLoading then builds the
	 * map, so setupMapper always finds _mapResults assigned.
	 */
	protected void doMapSearch() {

		SearchRunnable mapget = new SearchRunnable(this, 2, "Searching....") {

			@Override
			protected void doSearch() {
				_mapResults = new PlaceResults();
				server.searchAll(searchtype, _mapResults);

			}

			@Override
			protected void doneLoading() {

				hidePropBubble();
				setupMapper();

			}
		};

		mapget.go();
	}

	/**
	 * Three listeners keep the button row in step with the address field. An empty, focused field
	 * shows the voice button (or search when voice is unavailable), any text shows search, and
	 * leaving an empty field restores the location and layer buttons. The field is looked up only
	 * if initControls has not already found it.
	 */
	protected void setupAddresField() {
		if(_addressField==null){
			_addressField = (EditText) findViewById(R.id.AddressField);
		}
		// Returns false so the touch still reaches the field for its normal focus and cursor
		// handling; the button changes apply only when the field already has focus.
		_addressField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hidePropBubble();
				if (v.isFocused()) {
					String address = ProjectUtil
							.textFromEntry(((EditText) v));
					if (address == null || address.length() < 1) {
						currentLocationBtn.setVisibility(View.GONE);
						mapLayerBtn.setVisibility(View.GONE);
						if (voiceAvailable) {
							voiceBtn.setVisibility(View.VISIBLE);
							searchBtn.setVisibility(View.GONE);
						} else {
							voiceBtn.setVisibility(View.GONE);
							searchBtn.setVisibility(View.VISIBLE);
						}
					} else {
						currentLocationBtn.setVisibility(View.GONE);
						mapLayerBtn.setVisibility(View.GONE);
						voiceBtn.setVisibility(View.GONE);
						searchBtn.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
		_addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					currentLocationBtn.setVisibility(View.GONE);
					mapLayerBtn.setVisibility(View.GONE);
					if (voiceAvailable) {
						voiceBtn.setVisibility(View.VISIBLE);
						searchBtn.setVisibility(View.GONE);
					} else {
						voiceBtn.setVisibility(View.GONE);
						searchBtn.setVisibility(View.VISIBLE);
					}
				} else {
					// Leaving the field with text in it keeps the search button, so the typed
					// address can still be submitted.
					EditText tv = (EditText) v;
					String address = ProjectUtil.textFromEntry(tv);
					if (address == null || address.length() < 1) {
						currentLocationBtn.setVisibility(View.VISIBLE);
						mapLayerBtn.setVisibility(View.VISIBLE);
						voiceBtn.setVisibility(View.GONE);
						searchBtn.setVisibility(View.GONE);
					}
					// Hides the soft keyboard whenever focus leaves the field, whether or not it
					// holds text.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_addressField.getWindowToken(),
							0);
				}
			}
		});
		_addressField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Runs on every edit, so clearing the last character switches back to the voice or
			// search button immediately.
			public void afterTextChanged(Editable s) {
				if (s == null || s.length() < 1) {
					currentLocationBtn.setVisibility(View.GONE);
					mapLayerBtn.setVisibility(View.GONE);
					if (voiceAvailable) {
						voiceBtn.setVisibility(View.VISIBLE);
						searchBtn.setVisibility(View.GONE);
					} else {
						voiceBtn.setVisibility(View.GONE);
						searchBtn.setVisibility(View.VISIBLE);
					}
				} else {
					currentLocationBtn.setVisibility(View.GONE);
					mapLayerBtn.setVisibility(View.GONE);
					voiceBtn.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
				}
			}
		});
}


	/**
	 * Order matters: the layout must be inflated before initControls and setupAddresField look up
	 * views; overlays must be added before setZoomLevel, which takes its zoom span from the
	 * results overlay; and updateMapCenter runs last so the recorded center reflects the final
	 * zoom and position.
	 */
	protected void setupMapper() {
		setContentView(R.layout.results_map);
		initControls();
		
		setupAddresField();
		addHeaderBar(true);

		checkError();
		
		
		// The map view is built in code with the key from resources and then placed inside the
		// layout's map container.
		_mapper = new MapView(this, getString(R.string.map_key));
		
		_mapper.setFocusable(true);
		_mapper.setFocusableInTouchMode(true);

		updateMapModes();
		
		LinearLayout  mapLayout = (LinearLayout) findViewById(R.id.mapView);
		mapLayout.addView(_mapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		_mapper.setBuiltInZoomControls(true);
		// Stretches the built-in zoom controls across the full width.
		FrameLayout.LayoutParams zoomParams= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ZoomControls controlls = (ZoomControls) _mapper
				.getZoomButtonsController().getZoomControls();
		controlls.setLayoutParams(zoomParams);
		zoomControls = _mapper.getZoomButtonsController();

		setupZoomControlls(zoomControls);
		_mapper.setClickable(true);

		_mapper.getZoomButtonsController().setAutoDismissed(true);
			

		addOverlays(_mapper);
		// Shake reset is set up only for map and GPS search types.
		int searchtype = _mapResults.getSearchType();
		if (searchtype == SearchProvider.SEARCH_MAP || searchtype == SearchProvider.SEARCH_GPS) {
			_shakeReset = new ShakeReader(this);
		}
		
		// The hint toast shows only while the login count is below MAP_TOAST_CUTOFF, that is for
		// counts 0, 1 and 2.
		if (ActivityCommon.getLoginCount() < MAP_TOAST_CUTOFF){
			String txt=getResources().getString(R.string.menu_prompt);
			Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
		}
		
		setZoomLevel();
		updateMapCenter();
		

	}

	/**
	 * The wait flag drops zoom taps while a zoom is pending. Zooming in with a default view of
	 * MAP_VIEW_ID only zooms. Every other case (zooming out, or any other default view) waits 800
	 * ms for the map to settle, logs the event and calls onZoomControllClick, which re-searches
	 * the newly visible area and then accepts taps again.
	 */
	protected void setupZoomControlls(ZoomButtonsController zoomControl) {

		zoomControl.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			volatile boolean wait=false;
			public void onVisibilityChanged(boolean visible) {
			}

			public void onZoom(boolean zoomIn) {
				if (!wait) {
					wait = true;
					if (zoomIn) {
						_mapper.getController().zoomIn();
					} else {
						_mapper.getController().zoomOut();
					}
					if (zoomIn && defaultView==MAP_VIEW_ID)

					{
						wait = false;
					} else {
						_mapper.postDelayed(new Runnable() {
							public void run() {
								FlurryLogger.logFlurryEvent(
										"01-Search Results Map View",
										"Selected",
										zoomIn ? "Zoom-in" : "Zoom-out");
								onZoomControllClick();
								wait = false;
							}
						}, 800);
					}
				}
			}
		});

	}

	/**
	 * A provider error takes precedence. One status code gets a Yes/No alert whose Yes
	 * re-searches; any other error gets an OK-only alert. Missing, failed or empty results get a
	 * generic alert. Both failure cases open the search bar, and only usable results with no
	 * provider error return true.
	 */
	protected boolean checkError() {
		boolean hasResults=false;
		String err = DataProvider.getLastError();
		String errorcode = DataProvider.getLastStatusCode();
		if (err != null && !err.equals("")) {
			if ("01006".equals(errorcode)) {
				doAlert(err, "Yes", "No");
			} else {
				doAlert(err, false);
			}
			toggleSearchBar();
		} else {
			if (_mapResults == null || _mapResults.isError()
					|| _mapResults.isEmpty()) {
				doAlert(getString(R.string.no_results_error), false);
				toggleSearchBar();
			} else {
				hasResults=true;
			}
		}
		return hasResults;

	}

	/**
	 * Both the re-search bar and the search bar start hidden, and every button routes its clicks
	 * to onClick.
	 */
	protected void initControls() {
		_addressField = (EditText) this.findViewById(R.id.AddressField);
		researchLayout = (ViewGroup) this.findViewById(R.id.reSearchLayout);
		if (researchLayout != null)
			researchLayout.setVisibility(View.GONE);

		searchLayout = (ViewGroup) this.findViewById(R.id.SearchBar);
		if (searchLayout != null)
			searchLayout.setVisibility(View.GONE);

		currentLocationBtn = (ImageButton) findViewById(R.id.GPSLocator);
		currentLocationBtn.setOnClickListener(this);

		mapLayerBtn = (ImageButton) findViewById(R.id.layersButton);
		mapLayerBtn.setOnClickListener(this);

		voiceBtn = (ImageButton) findViewById(R.id.voiceReco);
		voiceBtn.setOnClickListener(this);

		searchBtn = (ImageButton) findViewById(R.id.search);
		searchBtn.setOnClickListener(this);

		reSearchBtn = (Button) findViewById(R.id.reSearch);
		reSearchBtn.setOnClickListener(this);

	}

	protected PlaceResults getResultSet() {
		return _mapResults;
	}

	protected int getOrientation() {
		return _orientation;
	}

	/**
	 * Flips the search bar between visible and gone. Showing it also hides the re-search bar so
	 * the two bars never show together.
	 */
	protected void toggleSearchBar() {
		if (searchLayout == null)
			searchLayout = (ViewGroup) this.findViewById(R.id.SearchBar);
		searchLayout
				.setVisibility((searchLayout.getVisibility() == View.VISIBLE) ? View.GONE
						: View.VISIBLE);
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.requestFocus();
			hideResearchLayout();
		}
	}

	/**
	 * Returning to the map re-enables location tracking and resets each results overlay with the
	 * current results. It also clears the Enter lockout so the address field can start another
	 * search.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (_mapResults == null || _mapResults.isError()
				|| _mapResults.isEmpty()) {
			doAlert(getString(R.string.no_results_error), false);
		} else {

			
			if(mlo!=null && !mlo.isMyLocationEnabled()){
				mlo.enableMyLocation();
			}
			List<Overlay> overlays = _mapper.getOverlays();
			for (int i=0;i<overlays.size();++i){
				if(overlays.get(i) instanceof PropertyOverlayNew){
					((PropertyOverlayNew)overlays.get(i)).reset(_mapResults);
				}
			}
			
		
		}

		_lockoutEnter = false;
	}

	/**
	 * Turns off location tracking before the activity goes away, then stops the shake listener.
	 */
	@Override
	public void onDestroy() {
		if (mlo != null)
			mlo.disableMyLocation();
		super.onDestroy();
		stopListeners();


	}

	/**
	 * Counterpart of onResume: stops location tracking, GPS updates and the shake listener, and
	 * drops the GPS callback so no update reaches a paused activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mlo != null)
			mlo.disableMyLocation();
		isFirsttime = false;
		gpsManager.stopListening();
		gpsManager.setGPSCallback(null);
		stopListeners();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private void stopListeners() {
		if (_shakeReset != null)
			_shakeReset.stop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the Enter key so the field receives no newline. Only the first
		// Enter event, normally the key-down, starts the search; its key-up and any later events
		// go to default dispatch until the lockout is cleared.
		boolean handled = true;
		// Enter in the address field starts an address search once until the activity restarts
		if ((getCurrentFocus() == _addressField)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				&& !_lockoutEnter) {
			Class<AddressList> c = AddressList.class;
			String rawaddr = ProjectUtil.textFromEntry(_addressField);
			sendIntent(c, "addresshack", true, "address", rawaddr,"gomap", true);
			_lockoutEnter = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;

	}

	/**
	 * Clearing focus fires the address field's focus listener, which hides the keyboard and
	 * restores the location and layer buttons when the field is empty.
	 */
	protected void userPanned() {
		View searchBar = findViewById(R.id.AddressField);
		searchBar.clearFocus();
	}

	/**
	 * Not cancelable, so the user must choose. Yes switches the search type and re-searches the
	 * visible map area; No only closes the dialog.
	 */
	private void doAlert(String msg, String oklabel, String cancelLabel) {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				searchtype = SearchProvider.SEARCH_REPEATSEARCHASBROKERSHOWCASE;
				doReSearch();
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
				.setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle(getString(R.string.error_title));
		winAlert.setMessage(msg);
		winAlert.setNeutralButton(oklabel, okListener);
		winAlert.setNegativeButton(cancelLabel, cancelListener);
		winAlert.create().show();
	}

	/**
	 * Single-argument form: OK also finishes the activity.
	 */
	private void doAlert(String msg) {
		doAlert(msg, true);
	}

	/**
	 * When finish is true, OK closes the activity as well as the dialog; callers pass false for
	 * errors the user can correct on this screen.
	 */
	private void doAlert(String msg, final boolean finish) {
		final SearchMapper mapper = this;
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (finish) {
					((Activity) mapper).finish();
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
	 * Brand comes from the results, falling back to the home brand. The header image is drawn at
	 * half its intrinsic size, and the bar is sized to the drawable's minimum height plus 10
	 * pixels; a 200-pixel-tall image gives a 100-pixel image view and a 210-pixel bar. Making the
	 * call button invisible rather than gone keeps its space in the layout.
	 */
	protected void addHeaderBar(boolean showCallButton) {
		ViewGroup _headerBar = (ViewGroup) findViewById(R.id.HeaderBar);
		_brandConfig = _mapResults != null ? _mapResults.getBrand() : null;
		if (_brandConfig == null && _mapResults == null) {
			SearchProvider.getInstance();
			_brandConfig = SearchProvider.getHomeBrand();
		}
		if (_brandConfig == null) {
			_brandConfig = SearchProvider.getHomeBrand();
		}
		if (_brandConfig != null && _headerBar != null) {
			if (_headerBar != null) {
				_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());
			}
			_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());
			Bitmap bmdtemp = _brandConfig.getHeaderImage();
			// When the brand has no header image, the bundled header drawable is used instead.
			BitmapDrawable drawable1 = (bmdtemp != null) ? new BitmapDrawable(
					getResources(), bmdtemp) : null;
			if (drawable1 == null) {
				drawable1 = new BitmapDrawable(getResources(),
						BitmapFactory.decodeResource(getResources(),
								R.drawable.login_header));
			}
			if (drawable1 != null) {
				ImageView iv = (ImageView) findViewById(R.id.ImageView01);
				iv.getLayoutParams().height = drawable1.getIntrinsicHeight() / 2;
				iv.getLayoutParams().width = drawable1.getIntrinsicWidth() / 2;
				iv.setImageDrawable(drawable1);
			}
			RelativeLayout.LayoutParams headerLayoutParms = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					drawable1.getMinimumHeight() + 10);
			_headerBar.setLayoutParams(headerLayoutParms);
		}
		_callButton = findViewById(R.id.TopBarCall);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (_callButton != null) {
			_callButton.setOnClickListener(this);
			if (showCallButton) {
				_callButton.setVisibility(View.VISIBLE);
			} else {
				_callButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	public static void setBrandConfig(BrandingInformation bd) {
		_brandConfig = bd;
	}

	/**
	 * Adds two overlays in order: a location overlay that stops tracking once the device leaves
	 * the visible area, then the results overlay, which is added later and so draws above it.
	 */
	protected void addOverlays(MapView mv) {



		mlo = new MyLocationOverlay(this, mv) { 
			@Override
			public boolean draw(android.graphics.Canvas canvas, MapView mapView,
					boolean shadow, long when) {
				boolean isDrawn=false;
				try {
					isDrawn=super.draw(canvas, mapView, shadow, when);
				}
				catch (Exception e) {
				}
				return isDrawn;
				

			}

			@Override
			public void onLocationChanged(Location location) {
				if (isCurrentLocationVisible(location)) {
					super.onLocationChanged(location);
				} else {
					disableMyLocation();
				}
			}
			

			// True when the location lies in the MAP_BOUNDARY-wide strip along the map's edges
			private boolean isLocationInBounds(Location location) {
				// Converts the location to screen pixels, then checks it against the full drawing
				// rectangle and a rectangle inset by MAP_BOUNDARY. On a map 480 pixels wide, x =
				// 10 counts as in bounds and x = 100 does not. A null location gives false.
				boolean inBounds = false;
				if (location != null) {
					Rect currentMapRect = new Rect();
					Rect currentMapEdgeRect = new Rect();
					Point currentDevicePosition = new Point();

					GeoPoint deviceLocation = new GeoPoint(
							(int) (location.getLatitude() * FLOAT_MULTIPLIER),
							(int) (location.getLongitude() * FLOAT_MULTIPLIER));

					_mapper.getProjection().toPixels(deviceLocation,
							currentDevicePosition);
					_mapper.getDrawingRect(currentMapRect);
					currentMapEdgeRect.left = currentMapRect.left
							+ MAP_BOUNDARY;
					currentMapEdgeRect.top = currentMapRect.top + MAP_BOUNDARY;
					currentMapEdgeRect.bottom = currentMapRect.bottom
							- MAP_BOUNDARY;
					currentMapEdgeRect.right = currentMapRect.right
							- MAP_BOUNDARY;
					if ((currentMapRect.contains(currentDevicePosition.x,
							currentDevicePosition.y))
							&& !(currentMapEdgeRect.contains(
									currentDevicePosition.x,
									currentDevicePosition.y)))

						inBounds = true;
				}

				return inBounds;
			}

			// Manual mode asks the user, with one prompt at a time; auto mode re-searches directly
			// unless a search is already running. In either mode, a user-started re-search
			// suppresses both.
			private void updateMap(final Location location) {
				if (locationResearchMode == MODE_LOC_RS_MANUAL
						&& !isAlertShown && !isReSearched) {
					showResearchAlert(location);
				} else if (locationResearchMode == MODE_LOC_RS_AUTO
						&& !isSearching && !isReSearched
						) {

					isSearching = true;
					dontFollow=false;
					autoSearchResult(location);

				}
			}

			// Yes centers on the current location and re-searches, and No turns tracking off; each
			// stores its choice as the mode only when the checkbox is ticked. isAlertShown is set
			// before the dialog is posted to the map's queue, so another update arriving in
			// between cannot queue a second dialog.
			private void showResearchAlert(final Location location) {
				AlertDialog.Builder winAlert = new AlertDialog.Builder(
						SearchMapper.this).setCancelable(false);

				winAlert.setIcon(R.drawable.icon);
				winAlert.setTitle("Information");
				winAlert.setMessage(getString(R.string.map_research_msg));
				CheckBox cb = new CheckBox(SearchMapper.this);
				cb.setText("Remember my Action");
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						rememberAction = isChecked;
					}
				});

				winAlert.setView(cb);

				winAlert.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								locationResearchMode = (rememberAction) ? MODE_LOC_RS_AUTO
										: MODE_LOC_RS_MANUAL;
								dialog.cancel();
								autoSearchResult(location);
								isAlertShown = false;
								dontFollow =false;
							}
						});

				winAlert.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								locationResearchMode = (rememberAction) ? MODE_LOC_RS_STOP
										: MODE_LOC_RS_MANUAL;
								isAlertShown = false;
								dontFollow=false;
								disableMyLocation();
							}
						});


				isAlertShown = true;
				_mapper.post(new Runnable() {
					public void run() {
						winAlert.create().show();
					}
				});
			}


		};
		mlo.enableMyLocation();
		List<Overlay> olist = mv.getOverlays();
		olist.add(mlo);

		// The results overlay takes the results object current at setup; later searches replace it
		// through reFreshResults rather than updating this instance.
		PropertyOverlayNew overlay = new PropertyOverlayNew(_mapResults, this);
		olist.add(overlay);

		// Posted to the map view's queue so the check runs after setupMapper has finished,
		// including the centering and zoom done by setZoomLevel.
		_mapper.post(new Runnable() {
			public void run() {

				Location l = GPSManager.getCurrentLocation();
				if (!isCurrentLocationVisible(l) || mlo == null)

					mlo.disableMyLocation();
			}
		});
	}

	// True when the location is on screen, at least MAP_BOUNDARY pixels away from the map's edges
	private boolean isCurrentLocationVisible(Location location) {
		// The drawing rectangle shrinks by MAP_BOUNDARY on every side before the contains test. A
		// 480 by 800 view becomes 18 to 462 across and 18 to 782 down, so a device at x = 10 is
		// not visible. A null location gives false.
		boolean visible = false;

		if (location == null) {
			visible = false;
		} else {

			Rect currentMapBoundsRect = new Rect();
			Point currentDevicePosition = new Point();

			// Degrees become microdegrees so the projection can turn the point into screen pixels.
			GeoPoint deviceLocation = new GeoPoint(
					(int) (location.getLatitude() * FLOAT_MULTIPLIER),
					(int) (location.getLongitude() * FLOAT_MULTIPLIER));

			_mapper.getProjection().toPixels(deviceLocation,
					currentDevicePosition);
			_mapper.getDrawingRect(currentMapBoundsRect);

			currentMapBoundsRect.left = currentMapBoundsRect.left + MAP_BOUNDARY;
			currentMapBoundsRect.top = currentMapBoundsRect.top + MAP_BOUNDARY;
			currentMapBoundsRect.bottom = currentMapBoundsRect.bottom
					- MAP_BOUNDARY;
			currentMapBoundsRect.right = currentMapBoundsRect.right
					- MAP_BOUNDARY;

			visible = currentMapBoundsRect.contains(currentDevicePosition.x,
					currentDevicePosition.y);

		}

		return visible;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (_mapResults != null && !_mapResults.isEmpty()
				&& !_mapResults.isError()) {
			menu.removeItem(MENU_CALL);
			menu.add(0, MENU_CALL, 1, "Contact").setIcon(
					R.drawable.menu_call);
			if (menu.findItem(MENU_REFINE) == null)
				menu.add(0, MENU_REFINE, 3, "Refine").setIcon(
						R.drawable.menu_refine);
			if (menu.findItem(MENU_VIEW) == null)
				menu.add(0, MENU_VIEW, 2, "View").setIcon(
						R.drawable.menu_view);

			if (ProjectUtil.isSaveEnabled(SearchProvider.getInstance()
					.getApplication())) {
				if (menu.findItem(MENU_SAVE) == null)
					menu.add(0, MENU_SAVE, 5, "Save").setIcon(
							R.drawable.menu_save);
			} else {
				menu.removeItem(MENU_SAVE);
			}

		} else {
			menu.removeItem(MENU_REFINE);
			menu.removeItem(MENU_VIEW);
			menu.removeItem(MENU_SAVE);
			menu.removeItem(MENU_CALL);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false while a server call is active keeps the menu from showing. The Area item
		// appears only when the build flag string parses as true, and its hint toast shows only
		// while the rating login count is below 3.
		boolean shown = false;
		if (!SearchRunnable.isServerCallActive) {
			
			if(Boolean.parseBoolean(getString(R.string.is_c21_build))){				
				menu.add(0, MENU_AREA, 1, "Area").setIcon(R.drawable.area);
				if (RatingAppUtil.getLoginCount(this) < 3){
					String txt=getResources().getString(R.string.area_toast_prompt);
					Toast t= Toast.makeText(this, txt, Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
			
			menu.add(0, MENU_ADDR_SRCH, 4, "Address Search").setIcon(
					R.drawable.menu_address_search);

			
			
			menu.add(0, MENU_HOME, 6, "Home")
			.setIcon(R.drawable.menu_home);

			shown = true;
		}
		return shown;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItemSelection(item.getItemId());
	}



    @Override
    public void onBackPressed() {
        // Logs the back selection after the default back handling has run.
        super.onBackPressed();
        FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Back");
    }

	/**
	 * Also called from the view-type dialog with MENU_LIST and MENU_PHOTO, which are never added
	 * to the options menu. Unknown ids return false so the framework can handle them.
	 */
	protected boolean handleOptionsItemSelection(int itemId) {
		boolean handled = true;

		switch (itemId) {
		case MENU_LIST:
			this.goToList();
			break;
		case MENU_REFINE:
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Refine");
			onRefine();
			break;
		case MENU_SAVE:
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Save");
			FlurryLogger.logFlurryEvent("01-Saved Favorites by Screen", "Save Search","Search Results Map");
			String brandName = _brandConfig != null ? _brandConfig
					.getBrandName() : null;
			if (brandName != null) {
				FlurryLogger.logFlurryEvent(
						"01-Saved Favorites by Summary",
						"Saved Search", brandName);
			}
			SaveSearch.setSaveName(_mapResults, null);
			sendIntent(SaveSearch.class, "savetype", SaveSearch.SAVE_SEARCH);
			break;
		case MENU_VIEW:
			// The dialog lists List, Photo and Map; choosing Map (index 2) reaches the empty
			// default because the map is already showing.
			ProjectUtil.displayViewTypes("Search Result View As", 2, this,
					new String[] { "List", "Photo", "Map" }, new int[] {
							R.drawable.menu_list, R.drawable.photo_view,
							R.drawable.menu_map },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: {
								handleOptionsItemSelection(MENU_LIST);
								break;
							}

							case 1: {
								handleOptionsItemSelection(MENU_PHOTO);
								break;
							}
							default: {
							}
							}

						}

					});

			break;
		case MENU_ADDR_SRCH:
			hidePropBubble();
			toggleSearchBar();
			break;
		case MENU_HOME:
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Home");
			ProjectUtil.goHome(this);
			break;

		case MENU_PHOTO:
			this.switchToPhoto();
			break;

		case MENU_CALL: {
			FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Contact");
			
			// Contact acts on the place at CombinedResultScreen.currentLocationIndex. A place that
			// still needs data is filled by forwardFill first, and the dialog opens once loading
			// ends. In both branches the place's own brand overrides the results brand when
			// present.
			PlaceResults setResultSet = _mapResults;
			AbstractPlace ap = setResultSet.getPlace(CombinedResultScreen.currentLocationIndex);
			
			if(ap.needsData()){
				SearchRunnable sr = new SearchRunnable(this, 1, "Fetching Property information...") {
					
					@Override
					protected void doneLoading() {
						
						BrandingInformation br = _mapResults.getBrand();
						BrandingInformation temp=ap.getBrand();
						if (temp!=null){
							br=temp;
						}
						ProjectUtil.displayContactDialog(SearchMapper.this, br, ap);
						
					}
					@Override
					protected void doSearch() {
						ap.forwardFill();						
					}
				};
				sr.go();
			}else{
				BrandingInformation br = _mapResults.getBrand();
				BrandingInformation temp=ap.getBrand();
				if (temp!=null){
					br=temp;
				}
				ProjectUtil.displayContactDialog(this,br, ap);
			}
			
			break;
		}
		// Stores the location parameters first, so the area dialog opens for the current results
		// or map center.
		case MENU_AREA: {
			this.setLocationParams();
			ProjectUtil.setAreaViewDataType(SearchProvider.getInstance()
					.getApplication());
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected",
					"Area");
			ProjectUtil.displayAreaViewDialog(this, ProjectUtil
					.getAreaViewDataType(), 2);
			break;

		}
		default: {
			handled = false;
		}
		}

		return handled;
	}

	/**
	 * Fetches refine settings in the runnable, then launches the refine screen with request code
	 * 101. The settings travel through DataDictionary under the key named by the "chacheParam"
	 * extra rather than inside the intent.
	 */
	protected void onRefine() {
		FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Refine");
		SearchRunnable refineopts = new SearchRunnable(this){
			RefineSettings refineSettings=null;
		@Override
		protected void doSearch() {
			refineSettings = server.getRefineSettings();
		}

		@Override
		protected void doneLoading() {
			Intent refineIntent = new Intent();
			refineIntent.setClassName(SearchMapper.this, "com.lorranix.android.search.RefineSearch");
			refineIntent.putExtra("searchtype", _mapResults.getSearchType());
			refineIntent.putExtra("defaultView", MAP_VIEW_ID);
			refineIntent.putExtra("chacheParam", "refineParams");
			DataDictionary.getInstance().putData("refineParams",refineSettings);
			startActivityForResult(refineIntent, 101);
			}

		};
		refineopts.go();

	}


	/**
	 * The device search key toggles this screen's address bar instead of starting the system
	 * search; returning true marks the request as handled.
	 */
	@Override
	public boolean onSearchRequested() {
		toggleSearchBar();
		hidePropBubble();
		return true;
	}

	/**
	 * Hides the bubble on every results overlay; does nothing before the map has been created.
	 */
	public void hidePropBubble() {
		List<Overlay> overlays =null;
		if(_mapper!=null)overlays=_mapper.getOverlays();
		if (overlays != null) {
			for (int i = 0; i < overlays.size(); ++i) {
				if (overlays.get(i) instanceof PropertyOverlayNew) {
					((PropertyOverlayNew) overlays.get(i)).hide();
				}
			}
		}
	}

	/**
	 * Hides any open bubble first, then taps the overlay at the given result position so that
	 * result's bubble opens.
	 */
	public void showPropBubble(int position) {
		FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","View Basic Info Bubble");
		List<Overlay> overlays=null;
		if(_mapper!=null)overlays=_mapper.getOverlays();
		if (overlays != null) {
			for (int i = 0; i < overlays.size(); ++i) {
				if (overlays.get(i) instanceof PropertyOverlayNew) {
					((PropertyOverlayNew) overlays.get(i)).hide();
					((PropertyOverlayNew) overlays.get(i)).onTap(position);
				}
			}
		}
	}

	/**
	 * Hands results, property and brand to PhotoView through its static setters, then finishes so
	 * this map does not stay on the back stack.
	 */
	private void switchToPhoto() {
		PhotoView.setResultSet(_mapResults,prop);
		PhotoView.setBrandConfig(_brandConfig);
		ProjectUtil.sendIntent(this, "com.lorranix.android.results.PhotoView",
				"searchtype", _mapResults.getSearchType());
		finish();
	}

	/**
	 * With a property set, opens that property's detail; otherwise hands the results to the list
	 * screen. Either way this activity finishes.
	 */
	private void goToList() {
		if (prop != null) {
			ResultDetail.setProperty(prop);
			ProjectUtil.sendIntent(this, "com.lorranix.android.results.ResultDetail");
		} else {
			SearchResults.setResults(_mapResults);
			sendIntent(SearchResults.class);
		}
		finish();
	}



	protected synchronized void doReSearch() {
		FlurryLogger.logFlurryEvent("01-Search Results Map View","Selected","Research");
		// The visible area is read before the search starts. The upper-right corner comes from
		// pixel (SCREEN_WIDTH, 0) and the lower-left from (0, map height), and microdegrees are
		// divided by 1E6 to get degrees, so 37500000 becomes 37.5. The center is saved so the map
		// can return to it after the results redraw.
		final GeoPoint currentCenter = _mapper.getMapCenter();
		GeoPoint thispt = _mapper.getProjection().fromPixels(SCREEN_WIDTH, 0);
		final double upperRightLat = thispt.getLatitudeE6()
		/ 1E6f;
		final double upperRightLon = thispt.getLongitudeE6()
		/ 1E6f;
		thispt = _mapper.getProjection().fromPixels(0, _mapper.getHeight());
		final double lowerLeftLat = thispt.getLatitudeE6()
		/ 1E6f;
		final double lowerLeftLon = thispt.getLongitudeE6()
		/ 1E6f;
		SearchRunnable mapget = new SearchRunnable(this, 2,
				"Loading Properties...") {

			@Override
			protected void doSearch() {
				showProgresBar();
				_mapResults = new PlaceResults();
				SearchProvider server = SearchProvider.getInstance();
				server.setResearchCoords(upperRightLat, upperRightLon,
						lowerLeftLat, lowerLeftLon);
				server.searchAll(searchtype, _mapResults);
			}

			// Refreshes the overlay, zooms only for the repeat-as-showcase search type, animates
			// back to the pre-search center and clears isSearching, which lets auto mode start
			// another re-search.
			@Override
			protected void doneLoading() {
				hideProgressBar();
				hidePropBubble();
				reFreshResults(false);
				if (searchtype == SearchProvider.SEARCH_REPEATSEARCHASBROKERSHOWCASE) setZoomLevel();
				recenterMap(currentCenter);
				isSearching = false;
			}
		};
		mapget.go();

	}

	public void recenterMap(GeoPoint currentCenter) {
		_mapper.getController().animateTo(currentCenter);
	}

	/**
	 * Rebuilds the header, hides the re-search bar and replaces the results overlay with a new one
	 * for the current _mapResults. The loop breaks right after changing the overlay list it is
	 * iterating. postInvalidate is used when called off the UI thread and invalidate otherwise.
	 */
	public void reFreshResults(boolean isBackground) {
		addHeaderBar(true);
		hideResearchLayout();
		
		if(_mapper!=null){
			List<Overlay>overlays =_mapper.getOverlays();
			for (Overlay overlay : overlays) {
				if (overlay instanceof PropertyOverlayNew) {
					
						overlays.remove(overlay);
						overlays.add(new PropertyOverlayNew(_mapResults,this));
						if (isBackground) {
						_mapper.postInvalidate();
						} else {
						_mapper.invalidate();
						}
					break;
				}
			}
			Location l = GPSManager.getCurrentLocation();
			// Location tracking comes back on only while the device is visible on the map.
			if (isCurrentLocationVisible(l) && (mlo != null))
				mlo.enableMyLocation();
				
				

			// A map re-search keeps the user's zoom; every other search type re-centers and zooms
			// to fit the results.
			if (searchtype != SearchProvider.SEARCH_MAP_RESEARCH) setZoomLevel();
			
			if (_mapResults == null || _mapResults.isEmpty() ||	_mapResults.isError()){
				String txt =getString( R.string.no_results_error);

				// A provider error is shown once and then cleared. One status code gets the Yes/No
				// re-search alert, and any other error becomes a toast. When no provider error is
				// pending, empty results produce no message here.
				String err = DataProvider.getLastError();
				String errorcode = DataProvider.getLastStatusCode();
				if (err != null && !err.equals("")) {
					DataProvider.clearError();
					if ("01006".equals(errorcode)) {
						doAlert(err, "Yes", "No");
					} else {
							err=(err!=null && err.length()>0)?err:txt;
							Toast.makeText(this, err, Toast.LENGTH_LONG).show();
						}
					toggleSearchBar();
				}
			} else {
				// The map animates to the results center only when both coordinates are positive,
				// so a longitude of -122.4 leaves the map where it is.
				double lat = _mapResults.getLatitude();
				double lon = _mapResults.getLongitude();
				if (lat > 0 && lon > 0) {
					GeoPoint gp = new GeoPoint((int) (FLOAT_MULTIPLIER * lat),
							(int) (FLOAT_MULTIPLIER * lon));
					_mapper.getController().animateTo(gp);
				}


			}
		}
	}

	/**
	 * Centers at once, without animation, on the best last known location; with no known location
	 * the map stays put.
	 */
	protected void panToLocation() {

		curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());

		if (curentLocation != null) {
			_mapLat = (int) (curentLocation.getLatitude() * FLOAT_MULTIPLIER);
			_mapLon = (int) (curentLocation.getLongitude() * FLOAT_MULTIPLIER);
			GeoPoint mapCenter = new GeoPoint(_mapLat, _mapLon);
			_mapper.getController().setCenter(mapCenter);
		}

	}
	

	/**
	 * Centers on curentLocation as last stored by onGPSUpdate, panToLocation or listenGPS. The
	 * re-search is posted to the map's queue so it runs after the new center takes effect and
	 * reads the newly visible area.
	 */
	protected void autoSearchResult(Location location) {

		int mapLat = (int) (curentLocation.getLatitude() * FLOAT_MULTIPLIER);
		int _mapLon = (int) (curentLocation.getLongitude() * FLOAT_MULTIPLIER);
		GeoPoint mapCenter = new GeoPoint(mapLat, _mapLon);
		_mapper.getController().setCenter(mapCenter);

		_mapper.post(new Runnable() {
			public void run() {
				doReSearch();
			}
		});

	}

	/**
	 * Returns early when there are no usable results. Map and GPS searches center on the results'
	 * own coordinates, and other types center on the first place. The zoom then fits the span
	 * reported by the first results overlay; without one, only the center changes.
	 */
	protected void setZoomLevel() {
		if (_mapResults == null || _mapResults.isEmpty() || _mapResults.isError()) {
			return;
		}
		if (_mapResults.getSearchType() == SearchProvider.SEARCH_GPS
				|| _mapResults.getSearchType() == SearchProvider.SEARCH_MAP) {
			_mapLat = (int) (_mapResults.getLatitude() * FLOAT_MULTIPLIER);
			_mapLon = (int) (_mapResults.getLongitude() * FLOAT_MULTIPLIER);

		} else {
			_mapLat = (int) (_mapResults.getPlace(0).getLatitude() * FLOAT_MULTIPLIER);
			_mapLon = (int) (_mapResults.getPlace(0).getLongitude() * FLOAT_MULTIPLIER);

		}
		GeoPoint mapCenter = new GeoPoint(_mapLat, _mapLon);
		_mapper.getController().setCenter(mapCenter);
		
		List<Overlay>overlays =_mapper.getOverlays();
		for (Overlay overlay : overlays) {
			if (overlay instanceof PropertyOverlayNew) {
				PropertyOverlayNew pon = (PropertyOverlayNew) overlay;
				_mapper.getController().zoomToSpan(pon.getLatSpanE6(), pon.getLonSpanE6());
				break;
			}
		}

	}

	/**
	 * extralist holds alternating keys and values, so callers must pass an even number of items.
	 * Pairs whose key is not a String are skipped, and values of other types add no extra. For
	 * example, ("addresshack", true, "address", text, "gomap", true) puts two boolean extras and
	 * one string extra.
	 */
	protected void sendIntent(Class<?> target, Object... extralist) {
		Intent nextAction = new Intent();
		nextAction.setClass(this, target);



		// extralist holds key/value pairs
		for (int i = 0; i < extralist.length; i = i + 2) {


			if (extralist[i] instanceof String) {
				String key = (String) extralist[i];
				if (extralist[i + 1] instanceof Double) {
					Double d = (Double) (extralist[i + 1]);
					nextAction.putExtra(key, d.doubleValue());
				}
				if (extralist[i + 1] instanceof Integer) {
					Integer in = (Integer) extralist[i + 1];
					nextAction.putExtra(key, in.intValue());
				}
				if (extralist[i + 1] instanceof String) {
					String s = (String) extralist[i + 1];
					nextAction.putExtra(key, s);
				}


				if (extralist[i + 1] instanceof Boolean) {
					Boolean b = (Boolean) extralist[i + 1];
					nextAction.putExtra(key, b.booleanValue());
				}
				if (extralist[i + 1] instanceof Float) {
					Float f = (Float) extralist[i + 1];
					nextAction.putExtra(key, f.floatValue());
				}
				if (extralist[i + 1] instanceof String[]) {
					String[] arr = (String[]) extralist[i + 1];
					nextAction.putExtra(key, arr);
				}
			}
		}
		startActivity(nextAction);
	}

	/**
	 * Clears the stored location parameters, then fills them from the first place's street, zip,
	 * city and state. With no places, the map center is stored instead, as degree strings such as
	 * "37.5".
	 */
	public void setLocationParams(){
		if (_mapper!=null){
			ProjectUtil.clearSALocationParams();
			AbstractPlace p =null;
			if (_mapResults != null && _mapResults.placeCount()>0){
			 p = _mapResults.getPlace(0);
			}
			if(p!=null){
				ProjectUtil.clearSALocationParams();
				ProjectUtil.saLocation.setStreet(p.getStreet());
				ProjectUtil.saLocation.setZip(p.getZip());
				ProjectUtil.saLocation.setCity(p.getCity());
				ProjectUtil.saLocation.setState(p.getState());
			}else{
				GeoPoint gp = _mapper.getMapCenter();
				double lat = gp.getLatitudeE6()
				/ 1E6f;
				double lon = gp.getLongitudeE6()
				/ 1E6f;
				ProjectUtil.saLocation.setLat(""+lat);
				ProjectUtil.saLocation.setLon(""+lon);	
				
			}
		}
		
	}

	/**
	 * Only stores the fix; nothing on the map changes until autoSearchResult or another caller
	 * reads it.
	 */
	public void onGPSUpdate(Location location) {
		curentLocation=location;
	}

	public void onClick(View v) {

		// Every click closes the open bubble first and then routes by view id. The header call
		// button shows contact details for the first place, or for no place when there are no
		// results.
		hidePropBubble();
		int id = v.getId();
		if (id == R.id.voiceReco) {
			listenVoice(v);

		} else if (id == R.id.GPSLocator) {
			listenGPS(v);

		} else if (id == R.id.layersButton) {
			setLayers();
		} else if (id == R.id.TopBarCall) {
				ProjectUtil.displayContactDialog(this,_mapResults.getBrand(),
												_mapResults!=null && _mapResults.placeCount()>0? _mapResults.getPlace(0):null);
		}

		else if (id == R.id.search) {
			searchAddress(v);
		} else if (id == R.id.reSearch) {
			reSearch(v);
		}
	}

	/**
	 * Marks this as a user re-search, which stops location updates from prompting, and uses the
	 * map research type so reFreshResults keeps the current zoom.
	 */
	public void reSearch(View v) {
		hideResearchLayout();
		isReSearched = true;
		searchtype = SearchProvider.SEARCH_MAP_RESEARCH;
		updateMapCenter();
		hidePropBubble();
		doReSearch();
	}

	public void showResearchLayout() {
		if (researchLayout != null)
			researchLayout.setVisibility(View.VISIBLE);
	}

	public void hideResearchLayout() {
		if (researchLayout != null)
			researchLayout.setVisibility(View.GONE);
	}

	/**
	 * Checkbox states start from the saved preferences. Each toggle is saved at once and applied
	 * through updateMapModes, so the dialog needs no OK button: index 0 saves the satellite
	 * setting and index 1 the traffic setting.
	 */
	protected void setLayers() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false);
		builder.setTitle("Layers");
		builder.setInverseBackgroundForced(true);

		boolean sat = ProjectUtil.readPrefBoolParam(this, MAP_LAYERS_SAT);
		boolean tra = ProjectUtil.readPrefBoolParam(this, MAP_LAYERS_TRA);

		builder = builder.setMultiChoiceItems(R.array.mapModeLabels, new boolean[] {
				sat, tra }, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected",
						"Layers");
				switch (which) {
				case 0: {
					ProjectUtil.updatePrefBoolParam(SearchMapper.this, MAP_LAYERS_SAT, isChecked);
					break;
				}
				case 1: {
					ProjectUtil.updatePrefBoolParam(SearchMapper.this, MAP_LAYERS_TRA, isChecked);
					break;
				}
				default: {
				}
				}
				updateMapModes();
			}
		});
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Logs which layers are on, with nothing logged when both are off, then applies both
	 * preferences to the map.
	 */
	protected void updateMapModes() {
		boolean sat = ProjectUtil.readPrefBoolParam(this, MAP_LAYERS_SAT);
		boolean tra = ProjectUtil.readPrefBoolParam(this, MAP_LAYERS_TRA);
		if (sat && tra) {
			FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers",
					"Satellite & Traffic");
		} else {
			if (sat) {
				FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers",
						"Satellite");
			}
			if (tra) {
				FlurryLogger.logFlurryEvent("01-Search Results Map View", "Layers",
						"Traffic");
			}
		}
		_mapper.setSatellite(sat);
		_mapper.setTraffic(tra);
	}

	/**
	 * Whitespace-only text gets an alert that leaves the activity open. A real address clears
	 * prop, so a later list selection shows the results list rather than the old property.
	 */
	public void searchAddress(View v) {
		String rawaddr = ProjectUtil.textFromEntry(_addressField);
		if (rawaddr != null && rawaddr.trim().length() > 0) {
			sendIntent(AddressList.class, "addresshack", true, "address",
					rawaddr,"gomap", true);
			prop = null;
		}

		else {
			doAlert(this.getString(R.string.address_entry_error), false);
		}
	}

	/**
	 * Toggles the search bar, then centers on the best last known location and runs a GPS search.
	 * With no known location, no search starts, but location tracking is still turned on.
	 */
	public void listenGPS(View v) {
		toggleSearchBar();
		curentLocation = gpsManager.getBestLastKnownLocation(this);
		if (curentLocation != null) {
			_mapLat = (int) (curentLocation.getLatitude() * FLOAT_MULTIPLIER);
			_mapLon = (int) (curentLocation.getLongitude() * FLOAT_MULTIPLIER);
			GeoPoint mapCenter = new GeoPoint(_mapLat, _mapLon);
			_mapper.getController().animateTo(mapCenter);
			searchGPS();
		}
		if(mlo!=null){
			mlo.enableMyLocation();	
		}
		

	}

	/**
	 * Switches the search type to GPS before searching, so reFreshResults and setZoomLevel fit the
	 * new results. Clearing isReSearched lets location updates prompt or re-search again.
	 */
	public void searchGPS() {


		SearchRunnable mapget = new SearchRunnable(this, 2,
				"Loading Properties...") {

			@Override
			protected void doSearch() {
				showProgresBar();
				_mapResults = new PlaceResults();
				searchtype = SearchProvider.SEARCH_GPS;
				SearchProvider server = SearchProvider.getInstance();
				server.searchAll(searchtype, _mapResults);

			}

			@Override
			protected void doneLoading() {
				hidePropBubble();
				reFreshResults(false);
				setZoomLevel();
				updateMapCenter();
				isReSearched = false;
				hideProgressBar();

			}
		};
		mapget.go();

	}

	public void showProgresBar() {

		// Posted to the map view so the zoom controls and progress bar change on the UI thread
		// even when called from doSearch.
		_mapper.post(new Runnable() {
			public void run() {
				if (zoomControls != null)
					zoomControls.setVisible(false);
				findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
			}

		});

	}

	/**
	 * Restores the zoom controls hidden by showProgresBar and turns the built-in zoom back on once
	 * the progress bar is gone.
	 */
	public void hideProgressBar() {
		if (zoomControls != null) 	
			zoomControls.setVisible(true);
		_mapper.post(new Runnable(){

			public void run() {
				findViewById(R.id.progressBarLayout)
				.setVisibility(View.GONE);		
				_mapper.setBuiltInZoomControls(true);
				
			}
			
		});
		

	}

	/**
	 * Clears the field, then starts the voice activity for a result, matched later by
	 * VOICE_RECO_REQUEST_CODE.
	 */
	public void listenVoice(View v) {
		EditText addr = (EditText) this.findViewById(R.id.AddressField);
		addr.setText("");

		Intent sideIndex = new Intent();
		sideIndex.setClassName(this,
				"com.lorranix.android.util.VoiceRecognitionActivity");

		startActivityForResult(sideIndex, VOICE_RECO_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful voice result is handled. The returned Address is written into the
		// field and sent as text to the address list; a null address puts an empty field but sends
		// a null address extra.
		if (requestCode == VOICE_RECO_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			Address address = (Address) data.getSerializableExtra("RETPARAM");

			EditText addr = (EditText) this.findViewById(R.id.AddressField);
			addr.setText((address != null) ? address.toString() : "");
			// The address is passed as its text, as for a typed address.
			sendIntent(AddressList.class, "addresshack", true, "address",
					(address != null) ? address.toString() : null,"gomap", true);
			prop = null;

		}
	}

	/**
	 * Show the details of the selected property.
	 */
	public void handleLocationSelection(final int position, final AbstractPlace location) {
		// A place that still needs data is filled by forwardFill first. If the provider then
		// reports one particular error code, the user is sent to the login screen instead of the
		// details. A null place does nothing.
		FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected", "Details");
		if (location != null && location.needsData()) {
			
			final SearchRunnable sr = new SearchRunnable(this, 1,"Retrieving property information" )
			{
				protected void doneLoading() {
					if("03002".equals(DataProvider.getLastErrorCode())){

						FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "SearchResultsMap- Restore Session");
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("message","Your Pro login session is expired. Please login to continue search");
						ProjectUtil.sendIntentWithFilters(SearchMapper.this, "ProAuthenticate",data, false);
					}else{
					performSelection(position, location);
					}
				}
				protected void doSearch()
				{
					location.forwardFill();
				}
			};
			sr.go();
		}
		else if(location != null) {
			
			performSelection(position, location);
		}

	}

	/**
	 * A Property sends the whole result set, stored under "searchresults", with its position to
	 * the detail screen; any other place sends the place itself, stored under "locationlist". The
	 * target reads the storage key from the "chacheParam" entry.
	 */
	public void performSelection(final int position, final AbstractPlace location) {
		//This is property.
		if (location instanceof Property)
		{
			DataDictionary.getInstance().putData("searchresults", _mapResults);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("searchpos", position);
			data.put("chacheParam","searchresults");
			ProjectUtil.sendIntentWithFilters(SearchMapper.this, "ResultDetail", data, false);
		}
		//This is not property.
		else
		{
			DataDictionary.getInstance().putData("locationlist", location);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("searchpos", position);
			data.put("chacheParam","locationlist");
			ProjectUtil.sendIntentWithFilters(SearchMapper.this, "AdvancedUIPropertyList", data, false);
		}
	}

	public Point getPixalDistance(GeoPoint p) {

		// Returns the recorded center minus the point, in pixels, so a positive x means the point
		// lies left of the center. mapCenter must already be recorded.
		Point newPoint = new Point();
		Projection proj = _mapper.getProjection();
		Point center = new Point();
		proj.toPixels(mapCenter, center);
		proj.toPixels(p, newPoint);

		return new Point(center.x - newPoint.x, center.y - newPoint.y);
	}

	/**
	 * Straight-line distance in meters from the recorded center, with microdegrees divided back
	 * into degrees; returns 0 if no result is filled in.
	 */
	float distanceToLocation(Location l) {
		float[] distance = new float[1];

		Location.distanceBetween(Double.valueOf(mapCenter.getLatitudeE6())
                /FLOAT_MULTIPLIER,Double.valueOf( mapCenter.getLongitudeE6())
                /FLOAT_MULTIPLIER, l.getLatitude(),l.getLongitude(),distance );
		return (distance!=null && distance.length>0)?distance[0]:0;
	}
	
	/**
	 * Converts the point to a Location so the same distance calculation applies.
	 */
	float distanceToLocation(GeoPoint gp){
		Location l = new Location("User Location");
		l.setLatitude(Double.valueOf(gp.getLatitudeE6())
                /FLOAT_MULTIPLIER);
		l.setLongitude(Double.valueOf(gp.getLongitudeE6())
                /FLOAT_MULTIPLIER);
		return distanceToLocation(l);
		
	}

	/**
	 * Shows the re-search bar when the location is more than MIN_RESEARCH_DISTANCE_PERCENT of the
	 * device width, in pixels, from the recorded center.
	 */
	void refreshMapPosition(Location l) {

		GeoPoint gp = new GeoPoint((int) (l.getLatitude() * FLOAT_MULTIPLIER),
				(int) (l.getLongitude() * FLOAT_MULTIPLIER));
		int pixels = (int) pixelsToLocation(gp);
		int minPix = (int) (ProjectUtil.DEVICE_WIDTH * MIN_RESEARCH_DISTANCE_PERCENT);
		if (pixels > minPix)
			showResearchLayout();
	}
	
	
	// Polls until the map center stops moving, then offers a re-search if it moved far enough
	boolean refreshMapPosition(){
		// Polls every 10 ms. The first call always schedules another, because previousCenter
		// differs from the current center. Once two reads match, the pan distance from the
		// recorded center is checked; on a 480-pixel device, a 120-pixel pan exceeds the 96-pixel
		// threshold and shows the bar. Only that final call can return true; values from the
		// scheduled calls are discarded.
		boolean canResearch=false;
		GeoPoint currentMapCenter=_mapper.getMapCenter();
		if (previousCenter!=null && previousCenter.equals(currentMapCenter))
		{
			GeoPoint gp = _mapper.getMapCenter();
			int pixels = (int) pixelsToLocation(gp);
			int minPix = (int) (ProjectUtil.DEVICE_WIDTH * MIN_RESEARCH_DISTANCE_PERCENT);
			if (pixels > minPix){
				FlurryLogger.logFlurryEvent("01-Search Results Map View", "Selected",
						"Map Panning");
				showResearchLayout();
				canResearch =true;
			}
		}else{
			previousCenter = currentMapCenter;
			_mapper.postDelayed(new Runnable() {
				public void run() {
					refreshMapPosition();
				}
			}, 10);
		}
		return canResearch;
	}

	

			


	/**
	 * Re-searches the area now visible after a zoom, using the map research type so the new zoom
	 * is kept.
	 */
	public boolean onZoomControllClick() {

		searchtype = SearchProvider.SEARCH_MAP_RESEARCH;

		updateMapCenter();
		hidePropBubble();
		doReSearch();
		return true;

	}
	
	/**
	 * Pixel distance from the recorded center to the point under the current projection.
	 */
	public double pixelsToLocation(GeoPoint gp) {

		Projection proj = _mapper.getProjection();
		Point point1 = new Point();
		Point point2 = new Point();
		proj.toPixels(mapCenter, point1);
		proj.toPixels(gp, point2);
		return distance(point1, point2);
	}
	
	/**
	 * Euclidean distance; (0, 0) to (3, 4) gives 5.
	 */
	public double distance(Point p, Point q) {
		double dx = p.x - q.x;
		double dy = p.y - q.y;
		double dist = Math.sqrt(dx * dx + dy * dy);
		return dist;
	}

	/**
	 * Pixel distance between two points under the current projection; 0 when either point is null.
	 */
	public double distanceinPixel(GeoPoint startPoint, GeoPoint gp) {

		double distance = 0;
		if (startPoint != null && gp != null) {
			Projection proj = _mapper.getProjection();
			Point point1 = new Point();
			Point point2 = new Point();
			proj.toPixels(startPoint, point1);
			proj.toPixels(gp, point2);
			distance =distance(point1, point2);
		}
		return distance;
	}

}
