/*
 * Lists the properties at one location and lets the user page through them, open a listing, or
 * switch to the photo or map view from the options menu. doOnCreate takes the Location from
 * DataDictionary under the "chacheParam" key. If it still needs data, a ListGetter search fills it
 * first; either way setupPropertyList builds the list, the header bar, the call button and a
 * background thumbnail loader. A row click either loads the next page into the same Location or
 * opens a listing's details. The Location is shared by the list adapter, the search and the
 * thumbnail thread.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.PropertyListAdapter;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This class displays the Listings at a location. A user can refine the
 * search from the options menu.
 * 
 */
public class PropertyList extends ActivityCommon implements ISearchResultsList, AdapterView.OnItemClickListener {
	/**
	 * MENU_MAP and MENU_PHOTO are never added to the menu; they are reached only through the View
	 * dialog.
	 */
	private static final int MENU_SAVE = 1, MENU_HOME = 4, MENU_AREA = 5;
	protected static final int MENU_REFINE = 2, MENU_VIEW = 6;
	private static final int MENU_MAP = 0, MENU_PHOTO = 7;
	/**
	 * This location's index in the search results, from "searchpos" (-1 when absent). It is sent
	 * to the server with each page request.
	 */
	private int _searchpos;
	/**
	 * Page number sent with each search; onItemClick increments it before fetching more.
	 */
	protected int _searchpage;
	protected Location _currentLocation;
	protected View _callButton;
	protected ListView _lv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ProjectUtil.isAppKilled(this))
			return;

	}

	/**
	 * Nothing is shown when DataDictionary holds no Location for the key. A Location that already
	 * has data gets its list built at once, with no search.
	 */
	public void doOnCreate() {
		_searchpos = getIntent().getIntExtra("searchpos", -1);
		_searchpage = getIntent().getIntExtra("proppage", 0);
		String key = getIntent().getStringExtra("chacheParam");
		_currentLocation = (Location) DataDictionary.getInstance().getData(key);

		ListGetter proplist = new ListGetter(this);
		if (_currentLocation != null) {
			if (_currentLocation.needsData())
				proplist.go();
			else
				setupPropertyList();
		}
	}

	/**
	 * Rebuilds the whole content view each time, including after every page load. A null Location
	 * shows an error dialog instead of the list.
	 */
	protected void setupPropertyList() {
		setContentView(R.layout.results);
		if (_currentLocation == null) {
			doAlertDialog(getString(R.string.proplist_error), true);
		} else {
			_brandConfig = _currentLocation.getBrand();

			_lv = (ListView) findViewById(R.id.ResultList);
			_lv.setAdapter(new PropertyListAdapter(_currentLocation, _brandConfig));
			_lv.setOnItemClickListener(this);
			// take off the scrollbar on the listview
			_lv.setVerticalScrollBarEnabled(false);
			_lv.setVerticalFadingEdgeEnabled(false);
			_lv.setCacheColorHint(Color.TRANSPARENT);

			_lv.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : Color.BLACK);
			// Create header bar
			addHeaderBar(true);
			// addHeaderBar inflates the header that holds TopBarCall, so this lookup must come
			// after it. The button stays null when no header was added, and setupButtonListeners
			// checks for that.
			_callButton = findViewById(R.id.TopBarCall);

			backgroundThumbGet(this);
			setupButtonListeners();
		}
	}

	/**
	 * The map receives a single-place result set from getPlaceResults, handed over through static
	 * setters on SearchMapper before the intent starts it.
	 */
	private void doMapView() {

		PlaceResults p = getPlaceResults();

		CrashReporter.logCrashLyticsLog("Show Listing on Map:");
		SearchMapper.setResultSet(p); // Static Product's result set
		SearchMapper.setBrandConfig(_brandConfig);

		sendIntent("com.lorranix.android.mapper.SearchMapper", "searchtype", SearchResults.getSearchType());

	}

	/**
	 * Copies the current Location into a new one sized to its place count, then wraps the copy as
	 * the only place in a PlaceResults centred on its coordinates.
	 */
	private PlaceResults getPlaceResults() {
		Location temp = new Location(_currentLocation.placeCount());
		temp.copyFrom(_currentLocation);

		PlaceResults p = new PlaceResults();
		p.init(1, 1, 1, 1);
		p.setPlaceCoordinates(temp.getLatitude(), temp.getLongitude());
		p.addPlace(temp);

		return p;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// While a server call is running, no items are added and false is returned, so no menu
		// appears.
		if (!SearchRunnable.isServerCallActive) {

			Boolean isc21 = Boolean.parseBoolean(getString(R.string.is_c21_build));

			// The order arguments arrange the items as Area 1, View 2, Refine 3, Save 5, Home 6.
			// Area also shows a hint toast while getLoginCount is 0, 1 or 2.
			if (isc21) {
				menu.add(Menu.NONE, MENU_AREA, 1, "Area").setIcon(R.drawable.area);
				if (getLoginCount() < 3) {
					String txt = getResources().getString(R.string.area_toast_prompt);
					Toast t = Toast.makeText(this, txt, Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}

			menu.add(Menu.NONE, MENU_REFINE, 3, "Refine").setIcon(R.drawable.menu_refine);

			String app = SearchProvider.getInstance().getApplication();
			if (ProjectUtil.isSaveEnabled(app)) {
				menu.add(Menu.NONE, MENU_SAVE, 5, "Save").setIcon(R.drawable.menu_save);
			}
			menu.add(Menu.NONE, MENU_VIEW, 2, "View").setIcon(R.drawable.menu_view);
			menu.add(Menu.NONE, MENU_HOME, 6, "Home").setIcon(R.drawable.menu_home);

			result = true;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItemSelection(item.getItemId());
	}

	private boolean handleOptionsItemSelection(int itemId) {
		boolean result = false;

		switch (itemId) {

		case MENU_MAP: // Map View
			result = true;
			doMapView();
			break;

		case MENU_SAVE: // Save search
			result = true;
			onSave();
			break;

		case MENU_REFINE: // Refine search
			result = true;
			CrashReporter.logCrashLyticsLog("Refine List");
			sendIntent("com.lorranix.android.search.RefineSearch", "searchtype",
					SearchResults.getSearchType());
			break;

		case MENU_HOME: // To Home page
			result = true;
			ProjectUtil.goHome(this);
			break;

		case MENU_AREA:
			// Area button option added only in C21 build
			result = true;
			// Copies the address fields into ProjectUtil.saLocation before the area dialog reads
			// them.
			setLocationParams();
			ProjectUtil.setAreaViewDataType(_server.getApplication());
			FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Area");
			ProjectUtil.displayAreaViewDialog(this, ProjectUtil.getAreaViewDataType(), 0);
			break;
		case MENU_VIEW:
			result = true;
			// Choice 0 (List) matches no case and stays on this screen; 1 opens the photo view and
			// 2 the map.
			ProjectUtil.displayViewTypes("Search Result View As", SearchResults.LIST_VIEW_ID, this, new String[] { "List", "Photo", "Map" }, new int[] { R.drawable.menu_list,
					R.drawable.photo_view, R.drawable.menu_map }, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 1:
						handleOptionsItemSelection(MENU_PHOTO);
						break;
					case 2:
						handleOptionsItemSelection(MENU_MAP);
						break;
					}
				}
			});

			break;
		case MENU_PHOTO: // Photo View
			result = true;
			switchToPhoto();
			break;
		}
		return result;
	}

	/**
	 * Saves the first place of the Location, so at least one place must be loaded. The brand goes
	 * into the static _savedBrand for the save screen.
	 */
	protected void onSave() {

		Property p = (Property) _currentLocation.getPlace(0);
		CrashReporter.logCrashLyticsLog("Save Listing:" + p.getAddress());
		SaveSearch.setSaveName(null, p);
		_savedBrand = _brandConfig; // static saveinfo
		sendIntent("com.lorranix.android.search.SaveSearch", "savetype", SaveSearch.SAVE_PROPERTY, "saveid",
				p.getPropertyId());
	}

	protected void setupButtonListeners() {
		if (_callButton != null) {
			final PropertyList list = this;
			_callButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The contact dialog gets the first place when one is loaded, otherwise null.
					ProjectUtil.displayContactDialog(list, _currentLocation.getBrand(), (_currentLocation != null && _currentLocation.placeCount() > 0) ? _currentLocation.getPlace(0) : null);
				}
			});
		}
	}

	/**
	 * Copies places 0 to getTotalPlaces()-1 into a result set for PhotoView. The disclaimer and
	 * its logo URL come from the first place only.
	 */
	private void switchToPhoto() {
		CrashReporter.logCrashLyticsLog("Switch to Photo View");

		PlaceResults p = new PlaceResults();
		int totalPlaces = _currentLocation.getTotalPlaces();
		p.init(totalPlaces, totalPlaces, 2, 1);
		p.setPlaceCoordinates(_currentLocation.getLatitude(), _currentLocation.getLongitude());

		for (int i = 0; i < totalPlaces; i++) {
			p.addPlace(_currentLocation.getPlace(i));
			if (i == 0) {
				p.setDisclaimerLogo(_currentLocation.getPlace(i).getDisclaimerLogoURL());
				p.setDisclaimer(_currentLocation.getPlace(i).getDisclaimer());
			}
		}

		PhotoView.setResultSet(p); // Static Product's result set
		PhotoView.setBrandConfig(_brandConfig);

		ProjectUtil.sendIntent(this, "com.lorranix.android.results.PhotoView", "searchtype",
				SearchResults.getSearchType());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Restores the area data type and the call listener after returning from another screen.
		ProjectUtil.setAreaViewDataType(_server.getApplication());
		setupButtonListeners();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int ignoreindex = _currentLocation.placeCount();
		int total = _currentLocation.getTotalPlaces();
		int nextpage = -1;
		// the row after the loaded places loads the next page
		if (total > 10 && ignoreindex < total) {
			nextpage = ignoreindex;
			ignoreindex++;
		}

		if (position < ignoreindex) {
			if (position == nextpage) {
				_searchpage++;
				ListGetter list = new ListGetter(this);
				list.go();
			} else {
				showDetails(position);
			}
		}
	}

	/**
	 * Search job used for the first load and for each later page. doSearch appends the results to
	 * the shared Location, and doneLoading redraws the list.
	 */
	public class ListGetter extends SearchRunnable {
		public ListGetter(ActivityCommon p) {
			super(p);
		}

		protected void doSearch() {
			PlaceResults pr = ProjectUtil.getSearchPlaceResults(_currentLocation);
			// The search type comes from the location's search results, or -1 when there are none.
			// A null array adds no places.
			Property[] proparr = _server.getLocationView(_currentLocation, _searchpos, _searchpage,
					pr != null ? pr.getSearchType() : -1);
			if (proparr != null) {
				for (Property p : proparr) {
					_currentLocation.addPlace(p);
				}
			}
		}

		protected void doneLoading() {
			setupPropertyList();
		}
	}

	/**
	 * Follows _parent links recursively and returns the top ancestor. A place with no parent
	 * returns itself, and null returns null.
	 */
	private AbstractPlace getParent(AbstractPlace current) {
		if (current != null) {
			if (current._parent != null)
				current = getParent(current._parent);
		} else
			current = null;
		return current;
	}

	protected void showDetails(int position) {
		CrashReporter.logCrashLyticsLog("Selected Listing Index " + position);

		// The root is cast to the PlaceResults of the whole search and stored under
		// "searchresults". That key goes out as "chacheParam", along with this location's index
		// and the clicked row.
		PlaceResults results = (PlaceResults) getParent(_currentLocation);
		DataDictionary.getInstance().putData("searchresults", results);

		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("searchpos", _currentLocation._myIndex);
		extras.put("unitpos", position);
		extras.put("chacheParam", "searchresults");
		ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);

	}

	/**
	 * Downloads thumbnails one place at a time on a worker thread. After each one it posts
	 * notifyDataSetChanged to the UI thread, since adapter updates must happen there. placeCount
	 * is read on every pass, so places appended by a page load during the run are included.
	 */
	protected void backgroundThumbGet(Activity parent) {
		final Runnable update = new Runnable() {
			public void run() {
				PropertyListAdapter adapter = (PropertyListAdapter) _lv.getAdapter();
				adapter.notifyDataSetChanged();
			}
		};

		Thread thumbs = new Thread() {
			public void run() {
				for (int i = 0; i < _currentLocation.placeCount(); i++) {
					_currentLocation.getPlace(i).downloadThumbnail();
					parent.runOnUiThread(update);
				}
			}
		};

		thumbs.start();
	}

	public void setLocationParams() {
		if (_currentLocation != null) {
			// Clears the shared location first, so no fields remain from an earlier location.
			ProjectUtil.clearSALocationParams();
			ProjectUtil.saLocation.setStreet(_currentLocation.getStreet());
			ProjectUtil.saLocation.setZip(_currentLocation.getZip());
			ProjectUtil.saLocation.setCity(_currentLocation.getCity());
			ProjectUtil.saLocation.setState(_currentLocation.getState());
		}
	}

	// Sets the branding on the header bar.
	public void addHeaderBar(boolean showCallButton) {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);

		// Does nothing when the layout has no HeaderBar container. The brand falls back to the
		// home brand when the location has none.
		if (hdr != null) {
			_showCallButton = showCallButton;
			_headerBar = (RelativeLayout) View.inflate(this, R.layout.header_bar, null);
			_headerBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			_brandConfig = _currentLocation != null ? _currentLocation.getBrand() : null;
			if (_brandConfig == null) {
				_brandConfig = SearchProvider.getHomeBrand();
			}
			if (_brandConfig == null) {
				_brandConfig = SearchProvider.getHomeBrand();
			}

			BitmapDrawable drawable;
			ImageView iv;
			iv = (ImageView) _headerBar.findViewById(R.id.ImageView01);

			if (_brandConfig != null && _headerBar != null) {

				_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());

				Bitmap bmdtemp;
				bmdtemp = _brandConfig.getHeaderImage();
				// Uses the brand's header image, or else the built-in login_header resource, shown
				// at half its intrinsic size: 400x120 becomes 200x60. The container's height is
				// the drawable's minimum height plus 10, e.g. 130.
				drawable = bmdtemp != null ? new BitmapDrawable(getResources(), bmdtemp) : null;
				if (drawable == null) {
					drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				}

				if (drawable != null) {

					iv.getLayoutParams().height = drawable.getIntrinsicHeight() / 2;
					iv.getLayoutParams().width = drawable.getIntrinsicWidth() / 2;
					iv.setImageDrawable(drawable);

				}

				RelativeLayout.LayoutParams headerLayoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawable.getMinimumHeight() + 10);

				hdr.addView(_headerBar, headerLayoutParms);

			}

			View callButton = _headerBar.findViewById(R.id.TopBarCall);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			if (callButton != null) {
				// Showing the call button also aligns the logo to the right edge. Hiding it with
				// INVISIBLE keeps its space in the layout.
				if (showCallButton) {
					callButton.setVisibility(View.VISIBLE);
					((RelativeLayout.LayoutParams) iv.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				} else {
					callButton.setVisibility(View.INVISIBLE);

				}
			}
		}

	}
}
