/*
 * Builds the home screen. It applies brand colors, fills the header, and wires the search bar and
 * a paged grid of menu icons. initScreen resolves curMenu from the login response when needed,
 * then sets up the search bar and the icon pager. ImageAdapter flattens the menu into pages of
 * NUMBER_OF_ITEMS_INPAGE cells and hands missing icons to one background worker, which refreshes
 * the adapter as bitmaps arrive. For countries other than US, a chain of dialogs (country,
 * province, city) writes into the shared serverInputs map, which onSearch checks and copies into
 * the server's advanced search parameters. The citySpinner's tag records which dialog the next
 * touch reopens.
 */
package com.lorranix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.SearchableAdapter;
import com.lorranix.android.widget.pagescroll.CircleFlowIndicator;
import com.lorranix.android.widget.pagescroll.ViewFlow;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.Country;
import com.lorranix.android.xml.CountryList;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.MenuImage;
import com.lorranix.android.xml.ProvienceState;
import com.lorranix.android.xml.ProvinceStateList;
import com.lorranix.android.xml.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HomeScreen1 extends HomeActivity{

	/**
	 * Read once, when the class loads, from ProjectUtil's menu font height.
	 */
	public final static int LIST_FONT_SIZE = ProjectUtil.getMenuFontHeight();
	public final static int LIST_FONT_PADDING = 11;
	/**
	 * The single worker that drains imageDownloadQueue. It is read and replaced only inside the
	 * synchronized download methods, so a new worker starts only when none is alive.
	 */
	private Thread largeImageDownloadThread = null;
	/**
	 * A concurrent queue, because the UI thread offers images while the worker thread peeks at and
	 * removes them.
	 */
	private Queue<Image> imageDownloadQueue = new ConcurrentLinkedQueue<Image>();
	/**
	 * NUMBER_OF_ITEMS_INPAGE must equal the number of image cells in VIEW_TEMPLATE. getView walks
	 * the template's rows and columns and offsets each page by NUMBER_OF_ITEMS_INPAGE, so a
	 * mismatch would skip or repeat menu items.
	 */
	int NUMBER_OF_ITEMS_INPAGE=9, VIEW_TEMPLATE=R.layout.menu_items3x3, HOME_TEMPLATE=R.layout.home_layout_1;
	/**
	 * The layout is set before initScreen so that every findViewById there finds its view.
	 */
	protected void continueBuildingUI(){
		setContentView(HOME_TEMPLATE);
		initScreen();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void initScreen(){

				_brandConfig = SearchProvider.getHomeBrand();
				ViewGroup homeLayout = (ViewGroup)findViewById(R.id.screen);
				// Without a brand config, the layout keeps its default colors. With one, colors
				// from the branding XML win when present; they are parsed by Color.parseColor,
				// which throws IllegalArgumentException on an unparsable string.
				if(_brandConfig!=null){
					homeLayout.setBackgroundColor(_brandConfig.getBackgroundColor());
					BrandingInfo br = _brandConfig.getBrinfoXmlObject();
					findViewById(R.id.iconMenuLayout).setBackgroundColor((br!=null)?(Color.parseColor(br.getGridBackgroundColor())):(_brandConfig.getBackgroundColor2()));
					findViewById(R.id.searchBarLayout).setBackgroundColor((br!=null)?(Color.parseColor(br.getMenuBackgroundColor())):(_brandConfig.getBackgroundColor()));
				}
				addHeaderBar();
				// With neither a menu nor a server there is nothing to build, so only an error
				// alert appears and the search bar and grid stay unwired.
				if(curMenu==null && _server==null){
					ProjectUtil.doAlertDialog(getString(R.string.general_exception_error), HomeScreen1.this, false);
				}else{

					// The menu is taken from the login response. Type 1 is reorganized first and
					// type 0 is used as it is. A missing menu or any other type shows the session
					// error, which leads to the login activity class, and returns before anything
					// is wired.
					if(curMenu==null && _server!=null){
						Response res = _server.getLoginServerResp();
						MainMenu mm = (res!=null)?(res.getMainMenu()):(null);
						curMenu = (mm!=null)?(mm.getMenu()):null;
						if(curMenu!=null && curMenu.getMenuType()==1){
							ProjectUtil.reOrganizeMenu(curMenu);
						}else if(curMenu==null || curMenu.getMenuType()!=0){
							showErrorDialog(getString(R.string.session_error), ProjectUtil.getLoginActionClass(getApplicationContext()));
							return;
						}
					}
					// Every path that reaches here has a non-null curMenu, which the ImageAdapter
					// constructor dereferences.
					initiateSearchBar((ViewGroup)findViewById(R.id.searchBarLayout));
					initiateIconView();
				}
	}

	/**
	 * Each adapter position is one page of icons. The dot indicator is shown only for more than
	 * one page: 7 items give one page and hide it, while 10 items give two pages and show it.
	 */
	public void initiateIconView(){

		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		BaseAdapter ba = new ImageAdapter(this, curMenu);
		viewFlow.setAdapter(ba, 0);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		if(ba.getCount()>1){
			indic.setVisibility(View.VISIBLE);
			viewFlow.setFlowIndicator(indic);
		}else{
			indic.setVisibility(View.GONE);
		}

	}

	/**
	 * Wires the search bar: button backgrounds, the optional country selector, the choice between
	 * voice and typed search, the GPS button, and a text watcher that swaps the mic and search
	 * buttons.
	 */
	private void initiateSearchBar(ViewGroup searchLayout){

		final View voiceReco = searchLayout.findViewById(R.id.voiceReco);
		final View search = searchLayout.findViewById(R.id.search);
		final EditText searchText = (EditText)searchLayout.findViewById(R.id.addressField);
		final View gps = searchLayout.findViewById(R.id.GPSLocator);
		final View internationl = searchLayout.findViewById(R.id.countrySelect);
		gps.setBackgroundDrawable(ProjectUtil.getButtonDrawable(_brandConfig));
		voiceReco.setBackgroundDrawable(ProjectUtil.getButtonDrawable(_brandConfig));
		search.setBackgroundDrawable(ProjectUtil.getButtonDrawable(_brandConfig));

		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other
		// config value hides the country selector and skips the country lookup.
		boolean isInterational = Boolean.parseBoolean(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"));
		final boolean isVoiceAvailable = ProjectUtil.isVoiceDectationAvailable(this);
		internationl.setVisibility(isInterational?(View.VISIBLE):(View.GONE));
		if(isInterational){

			// doSearch takes the best last known location, derives a country code from it, and
			// fetches the country list only for countries other than US. doneLoading then
			// preselects that country: it stores the code in serverInputs, shows the flag, and
			// replaces the address field with the province and city spinner.
			SearchRunnable sr = new SearchRunnable(HomeScreen1.this, 2, "", false){
				@Override
				protected void doneLoading() {
					Country country = null;
					// A null or US country code leaves the plain address search untouched.
					if(countryCode!=null && !"US".equalsIgnoreCase(countryCode)){
						CountryList countryList = (refineSettings!=null)?(refineSettings.getCountryList()):(null);
						country =  (countryList!=null)?(countryList.getCountryByCode(countryCode)):(null);
						if(country!=null){
							serverInputs.put(countryList.getName(), countryCode);
							ImageView iv = (ImageView) findViewById(R.id.countrySelect);
							// Flags are asset files named by the lower-cased country code under
							// flags/; for example, code FR loads flags/fr.png. A missing file
							// keeps the current image.
							String flagFile = countryCode + ".png";
					        Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
					        if(bmp!=null){
					        	iv.setImageBitmap(bmp);
					        }
				        	findViewById(R.id.addressField).setVisibility(View.GONE);
				        	Spinner spinner = (Spinner)findViewById(R.id.citySpinner);

				        	// The spinner holds only this prompt entry. The real choices come from
				        	// the dialogs that SpinnerClicked opens on touch.
				        	spinner.setAdapter(new ArrayAdapter(HomeScreen1.this, R.layout.simple_text_item, new String[]{"Tap to select Province and City"}));
				        	spinner.setVisibility(View.VISIBLE);
				        	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
									// The first child is the view showing the current selection,
									// recolored here with the brand text color.
									TextView selectedText = (TextView)parent.getChildAt(0);
									if (selectedText != null) {
										selectedText.setTextColor(_brandConfig.getTextColor());
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {

								}
				        	});
				        	spinner.setSelection(0);
				        	// A country without a province list leaves provinceParam null.
				        	provinceParam = (country.getProvinceStateList()!=null)?(country.getProvinceStateList().getName()):(null);
				        	// With the province list as the tag, a touch opens the province
				        	// dialog. A null tag, for a country without provinces, makes
				        	// SpinnerClicked open the country dialog instead.
				        	spinner.setOnTouchListener(new SpinnerClicked());
				        	spinner.setTag(country.getProvinceStateList());
				        	// In country mode the explicit search button stays visible and voice
				        	// input is hidden, because there is no typed address to dictate.
				        	findViewById(R.id.search).setVisibility(View.VISIBLE);
							findViewById(R.id.voiceReco).setVisibility(View.GONE);
						}
					}
				}
				@Override
				protected void doSearch() {
					curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());
		    		countryCode = ProjectUtil.getDeviceCountryCode(HomeScreen1.this, curentLocation);
		    		if(countryCode!=null && !"US".equalsIgnoreCase(countryCode)){
		    			Response r = _server.getAdvancedSettingsWithCountryList(null);
		    			refineSettings = r.getRefineSettings();
		    		}
				}

			};
			sr.go();
		}
		// Without voice dictation the mic is hidden and the search button shown for good; the
		// watcher below never brings the mic back in that case.
		if(isVoiceAvailable){
			voiceReco.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CrashReporter.logCrashLyticsLog("Mic button Clicked");
	                listenVoice(v);
				}
			});
		}else{
			voiceReco.setVisibility(View.GONE);
			search.setVisibility(View.VISIBLE);
		}
		search.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onSearch(v);
            }
        });

		gps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	listenGPS(v);
            }
        });

		// An empty field shows the mic (when voice is available) and an entered text shows the
		// search button. The watcher acts only while the field is visible, so buttons set up for
		// country mode, where the field is GONE, stay as they are.
		searchText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,int count)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
				if(searchText.getVisibility()==View.VISIBLE){
					if(s == null || s.length()<1){
						if(isVoiceAvailable){
							voiceReco.setVisibility(View.VISIBLE);
							search.setVisibility(View.GONE);
						}
					}else{
						voiceReco.setVisibility(View.GONE);
						search.setVisibility(View.VISIBLE);
					}
					searchText.requestFocus();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The order values place Settings (1) above Exit (2) in the options menu.
		menu.add(Menu.NONE, APP_EXIT, 2, "Exit").setIcon(R.drawable.exit);
		menu.add(Menu.NONE, APP_SETTINGS, 1, "Settings").setIcon(R.drawable.settings);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case APP_EXIT:
				CrashReporter.logCrashLyticsLog("App Exit");
				finish();
				return true;
			case APP_SETTINGS:
				CrashReporter.logCrashLyticsLog("Settings Selected");
				final Intent submenuInt = new Intent();
				// The target is named by a string, so renaming that activity class would not be
				// caught at compile time.
				submenuInt.setClassName(this, "com.lorranix.android.login.SettingsActivity");
				startActivity(submenuInt);
				return true;
			default:
				return false;
		}
	}

	/**
	 * Both download methods synchronize on the activity. An image is always queued, and a worker
	 * is started only when none is running; a running worker picks up the new entry in its loop.
	 */
	private synchronized void downloadCurrentImage(final BaseAdapter adapter, Image img){
		if (largeImageDownloadThread != null && largeImageDownloadThread.isAlive()) {
			imageDownloadQueue.offer(img);
		}else{
			imageDownloadQueue.offer(img);
			downloadInNewThread(adapter);
		}
	}

	/**
	 * The worker runs until the queue is empty and then ends. The next image offered through
	 * downloadCurrentImage starts a fresh one.
	 */
	private synchronized void downloadInNewThread(final BaseAdapter adapter){
		largeImageDownloadThread = new Thread(new Runnable() {

			public void run() {
				// The worker peeks rather than polls, and removes the head image once its load
				// has been tried, so a failing image does not hold up the ones behind it.
				while(imageDownloadQueue.size()>0){
					Image img = imageDownloadQueue.peek();
					// getView calls getImageBitMap(false) and queues the image here when that
					// returns null. The worker calls it with true and refreshes the grid only when
					// a bitmap comes back.
					Bitmap bmp = img.getImageBitMap(true);
					imageDownloadQueue.remove(img);
					if(bmp!=null){
						// The adapter refresh is posted to the UI thread because views may only
						// be touched there.
						runOnUiThread(new Runnable(){
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		});
        largeImageDownloadThread.start();
	}

	/**
	 * Reads the menu item that getView stored as the image view's tag and passes it to
	 * onClickAction.
	 */
	public void handleAction(View view){
		com.lorranix.android.xml.MenuItem selectedItem = (com.lorranix.android.xml.MenuItem)view.getTag();
		onClickAction(selectedItem);
	}

	/**
	 * Positions are pages, not items: getCount returns the page count, getItem returns null, and
	 * getView fills a whole grid page from the flattened item list.
	 */
	public class ImageAdapter extends BaseAdapter {

    	private LayoutInflater mInflater;
    	private List<com.lorranix.android.xml.MenuItem> res;
    	/**
    	 * Holds page positions that have a queued download. In one getView pass, only the first
    	 * cell on a page without a bitmap is queued. After the worker refreshes the adapter, that
    	 * cell finds its bitmap and clears the token, and the next missing cell on the page is
    	 * queued, so a page's icons arrive one after another.
    	 */
    	private Set<Integer> downloadToken = null;
    	Bitmap downloading = null;
        public ImageAdapter(Context context, com.lorranix.android.xml.Menu res){
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            downloadToken = new HashSet<Integer>();
            // Groups are flattened once here; the rest of the adapter indexes only this list.
            this.res = removeGroups(res.getMenuItems());
            downloading = Bitmap.createScaledBitmap(ProjectUtil.RES_DOWNLOADING, ProjectUtil.getMenuIconSize(), ProjectUtil.getMenuIconSize(), false);
        }

        /**
         * Ceiling division. 20 items give 20/9 = 2 with remainder 2, so 3 pages; 18 items give
         * exactly 2; an empty menu gives 0 pages.
         */
        public int getCount() {
        	int totalitems = res.size();
			int con = totalitems/NUMBER_OF_ITEMS_INPAGE;
			int remainder = totalitems%NUMBER_OF_ITEMS_INPAGE;
			int retrun = con+(remainder>0?1:0);
        	return retrun;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Drops every item of type MENU_GROUP (any letter case) together with its children. Items
         * with a submenu are replaced by that submenu's flattened items, and leaf items are kept
         * in order. For example, [A, B(submenu C, D), G(MENU_GROUP)] becomes [A, C, D].
         */
        private List<com.lorranix.android.xml.MenuItem> removeGroups(List<com.lorranix.android.xml.MenuItem> menuItems){
        	List<com.lorranix.android.xml.MenuItem> items = new ArrayList<com.lorranix.android.xml.MenuItem>();
        	for (com.lorranix.android.xml.MenuItem menuItem : menuItems) {
        		if(!"MENU_GROUP".equalsIgnoreCase(menuItem.getMenuType())){
        			com.lorranix.android.xml.Menu m = menuItem.getMenu();
        			if(m==null){
        				items.add(menuItem);
        			}else{
        				items.addAll(removeGroups(m.getMenuItems()));
        			}
        		}
			}
        	return items;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Recycled page views are reused. A new one is inflated without a parent, so its cells
        	// are refilled in full below.
        	if(convertView==null)convertView=mInflater.inflate(VIEW_TEMPLATE, null);
        	ViewGroup v = (ViewGroup)convertView.findViewById(R.id.table);
        	int numOfRows = v.getChildCount();
        	for (int i = 0; i < numOfRows; i++) {
        		// Each child of the table wraps its row of cells in its first child. This lookup
        		// depends on that nesting in VIEW_TEMPLATE.
        		ViewGroup row = (ViewGroup)((ViewGroup)v.getChildAt(i)).getChildAt(0);
				int numColumnViews = row.getChildCount();
				for (int j = 0; j < numColumnViews; j++) {
					ImageView iv = (ImageView) row.getChildAt(j).findViewById(R.id.imageView);
					View progresspar = row.getChildAt(j).findViewById(R.id.progressBarLayout);
					// The item index combines the cell and the page. With 3 columns, page 1, row
					// 2, column 0 gives 2*3 + 0 + 9*1 = 15.
					int index = (i*numColumnViews)+j+(NUMBER_OF_ITEMS_INPAGE*position);
					if(index<res.size()){
						com.lorranix.android.xml.MenuItem item = res.get(index);
						Image bimg = (item!=null)?item.getImage():null;
						Bitmap bm = (bimg!=null)?bimg.getImageBitMap(false):null;
						// The cast requires every item image that yields a bitmap to be a
						// MenuImage, whose glow bitmap becomes the pressed state.
						Bitmap glowBmp = (bm!=null)?((MenuImage)bimg).getGlowBitmap():null;
						if(bm!=null){
							StateListDrawable sld = new StateListDrawable();
		                    BitmapDrawable unselected = new BitmapDrawable(getResources(), bm);
		                    BitmapDrawable selected = new BitmapDrawable(getResources(), glowBmp);
		                    // The pressed state must be added first, because StateListDrawable
		                    // uses the first matching entry and the empty state set matches
		                    // everything.
		                    sld.addState(new int[] {android.R.attr.state_pressed}, selected);
		                    sld.addState(new int[] {}, unselected);
		                    // The cell is sized to half the drawable's minimum width and height.
		                    iv.getLayoutParams().height = sld.getMinimumHeight()/2;
		                    iv.getLayoutParams().width = sld.getMinimumWidth()/2;
							iv.setImageDrawable(sld);
							progresspar.setVisibility(View.GONE);
							downloadToken.remove(position);
						}else if(!downloadToken.contains(position) && bimg!=null){
							// queue each page's image only once until it arrives
							downloadToken.add(position);
							progresspar.setVisibility(View.VISIBLE);
		        			downloadCurrentImage(this, bimg);
						}
						iv.setVisibility(View.VISIBLE);
						iv.setTag(item);
					}else{
						// Cells past the last item keep a width of the device width divided by the
						// column count, minus ProjectUtil.getPixels(10). They are made INVISIBLE
						// rather than GONE so the last page's grid stays aligned.
						iv.getLayoutParams().width =  ProjectUtil.DEVICE_WIDTH/numColumnViews-ProjectUtil.getPixels(10);
						iv.setVisibility(View.INVISIBLE);
						progresspar.setVisibility(View.GONE);
					}
				}
			}
            return convertView;
        }
    }

	/**
	 * Has two modes. For a country other than US, it checks the province and city in serverInputs
	 * and runs a community search. Otherwise it needs a typed address and runs an address search.
	 */
	public void onSearch(View v){
		CrashReporter.logCrashLyticsLog("Go button Clicked");
		int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
		FlurryLogger.logFlurryEvent("01-Single line entry", "Where Used", "Home Screen");
    	FlurryLogger.logFlurryEvent("01-Search By Country", "Where Used", "Home Screen");
    	// A null country code is logged as US, matching the address path taken below.
    	FlurryLogger.logFlurryEvent("01-Search By Country", "Selected Country ", (countryCode!=null)?(countryCode):("US"));
		final EditText searchText = (EditText)((EditText)((ViewGroup)findViewById(R.id.searchBarLayout))
				.findViewById(R.id.addressField));

    	String address = ProjectUtil.textFromEntry(searchText);
    	// At this point serverInputs holds the country list name mapped to the country code, the
    	// province list name mapped to the province code, and "city" mapped to the chosen city.
    	if(countryCode!=null && !"US".equalsIgnoreCase(countryCode)){
    		_server.clearAdvancedSearchParams();
    		if(provinceParam!=null){
	    		// Looked up under provinceParam, the province list's name, which is the key
	    		// showProvinceList uses when it stores the chosen code.
	    		String pcode = serverInputs.get(provinceParam);
	    		if(pcode==null || pcode.length()<1){
	    			ProjectUtil.doAlertDialog("Please select a province and city", this, false);
	            	return;
	    		}
    		}
    		String city = serverInputs.get("city");
    		if(city==null || city.length()<1){
    			ProjectUtil.doAlertDialog("Please select a city", this, false);
            	return;
    		}
    		// Every entry is copied, including the country entry, after the previous parameters
    		// were cleared above.
    		for (Iterator<Map.Entry<String, String>> i = serverInputs.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, String> ent = i.next();
				_server.setAdvancedSearchParams(ent.getKey(), ent.getValue());
			}

    		ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_COMMUNITY, defaultView,resultsPerPage);
    		return;
    	}else if(address==null || address.length()<1){
        	// An empty address only shows an alert whose button cancels it; no search is started.
        	ProjectUtil.doAlertDialog("Address Please!!.", this,  new DialogInterface.OnClickListener() {
		        	        public void onClick(DialogInterface dialog, int which) {
		        	        	dialog.cancel();
		        	        }
		        	    }
		        	);
        }else{
        	// An address of exactly "CRASH" throws a RuntimeException instead of searching.
        	boolean crashTest = "CRASH".equals(address);
        	if(crashTest){
        		throw new RuntimeException("You ask me to crash");
        	}else{
        		FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", "Single Line Entry");
        		FlurryLogger.logFlurryEvent("01-Single line entry","What was Used", "Keyboard");
        		// Clearing first keeps earlier country, province or city parameters out of an
        		// address search.
        		_server.clearAdvancedSearchParams();
        		_server.setApplication("FOR_SALE");
            	_server.setAdvancedSearchParams("address", address);
            	ProjectUtil.hideKayboard(this, searchText);
            	storeUserInput(address);
            	ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_ADDRESS, defaultView,resultsPerPage);
        	}
        }
    }

	/**
	 * The country list is fetched only while refineSettings is null, so later taps open the dialog
	 * without a request. On failure, the server's error message is shown if the response carries
	 * one, and the general error otherwise.
	 */
	public void onCountryClick(View v){

		SearchRunnable sr = new SearchRunnable(HomeScreen1.this, 1, "Loading Countries...", false){
			Response r = null;
			@Override
			protected void doneLoading() {
				if(refineSettings!=null){
					setupCountrySelection();
				}else{
					com.lorranix.android.xml.Error er = (r!=null)?(r.getError()):(null);
		        	if(er!=null){
		        		ProjectUtil.doAlertDialog(er.getErrorMessage(), HomeScreen1.this, false);
		        	}else if(r==null){
		        		ProjectUtil.doAlertDialog(getString(R.string.general_exception_error), HomeScreen1.this, false);
		        	}else{
		        		if(er==null && r!=null){
		        			refineSettings = r.getRefineSettings();
		        			if(refineSettings!=null){
		        				setupCountrySelection();
		        			}else{
		        				ProjectUtil.doAlertDialog(getString(R.string.general_exception_error), HomeScreen1.this, false);
		        			}
		        		}else{
		        			ProjectUtil.doAlertDialog(getString(R.string.general_exception_error), HomeScreen1.this, false);
		        		}
		        	}
				}
			}
			@Override
			protected void doSearch() {
				if(refineSettings==null){
    				r = _server.getAdvancedSettingsWithCountryList(null);
    			}
			}
		};
		sr.go();

	}

	/**
	 * resources is assigned here because the country dialog's row adapter reads
	 * resources.getDisplayMetrics().
	 */
	protected void setupCountrySelection() {
		resources = getResources();
		if(refineSettings!=null){
			CountryList cl = refineSettings.getCountryList();
			List<Country> countryList = (cl!=null)?(cl.getCountryList()):(null);
			if(countryList!=null){
				final Spinner provinceSpinner = (Spinner)findViewById(R.id.citySpinner);
	        	provinceSpinner.setOnTouchListener(new SpinnerClicked());
	        	displayCountrySelection("Select " + refineSettings.getCountryList().getLabel(), countryList);
			}
		}
	}
	/**
	 * Returns null when the asset cannot be opened; the IOException is only printed, and each
	 * caller then keeps its current image.
	 */
	private Bitmap getBitmapFromAsset(String strName)
	{
	    AssetManager assetManager = getAssets();

	    InputStream istr;
	    Bitmap bitmap = null;
	    try {
	        istr = assetManager.open("flags/"+strName);
	        bitmap = BitmapFactory.decodeStream(istr);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return bitmap;
	}
	/**
	 * Shows a non-cancelable country list with a flag beside each name. Picking a country resets
	 * serverInputs to that country alone and switches the search bar between province-and-city
	 * mode and address mode.
	 */
	public void displayCountrySelection(String title, final List<Country> data){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
   	 	builder.setTitle(title);
   	 	builder.setInverseBackgroundForced(true);
	    builder.setNegativeButton("Cancel",null);
	    ArrayAdapter<Country>arrayAdapter = new ArrayAdapter<Country>(this,
		        android.R.layout.select_dialog_item, android.R.id.text1, data){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
		        tv.setText(data.get(position).getName());
		        String flagFile = data.get(position).getCode() + ".png";
		        Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
		        if(bmp!=null){
		        	tv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),  bmp), null, null, null);
		        }
		        // Converts 25 dp to pixels with rounding: at density 2.0, 25*2.0 + 0.5 = 50.5
		        // truncates to 50.
		        int dp5 = (int) (25 * resources.getDisplayMetrics().density + 0.5f);
		        tv.setCompoundDrawablePadding(dp5);
		        return v;
			}

	    };
   	 	builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	countryCode = data.get(which).getCode();
            	// Clearing drops the province and city of the previously chosen country, so
            	// onSearch asks for them again.
            	serverInputs.clear();
            	serverInputs.put(refineSettings.getCountryList().getName(), countryCode);
            	ImageView iv = (ImageView) findViewById(R.id.countrySelect);
            	String flagFile = data.get(which).getCode() + ".png";
		        Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
		        if(bmp!=null){
		        	iv.setImageBitmap(bmp);
		        }
	            dialog.dismiss();
	            if(countryCode!=null && !"US".equals(countryCode)){
	            	// showProvinceList runs before the spinner is shown. A country without
	            	// provinces leaves the spinner with a null adapter and a null tag, so the next
	            	// touch reopens the country dialog.
	            	ProvinceStateList provinceList = data.get(which).getProvinceStateList();
	            	provinceParam = (provinceList!=null)?(provinceList.getName()):(null);
	            	showProvinceList(provinceList);
		            findViewById(R.id.addressField).setVisibility(View.GONE);
	            	View spinner = findViewById(R.id.citySpinner);
	            	spinner.setVisibility(View.VISIBLE);
	            	spinner.setTag(data.get(which).getProvinceStateList());
	            	findViewById(R.id.search).setVisibility(View.VISIBLE);
					findViewById(R.id.voiceReco).setVisibility(View.GONE);
					Log.i(TAG, "Provience code:"+provinceParam);
	            }else{
		            // The address mode is restored with an empty field, so the watcher's rule
		            // applies: the mic shows and the search button stays hidden until text is
		            // typed.
		            TextView tv = (TextView) findViewById(R.id.addressField);
					tv.setText("");
					tv.setVisibility(View.VISIBLE);
					findViewById(R.id.citySpinner).setVisibility(View.GONE);
					findViewById(R.id.search).setVisibility(View.GONE);
					findViewById(R.id.voiceReco).setVisibility(View.VISIBLE);
	            }
            }
    });
   	 	AlertDialog alert = builder.create();

	    alert.show();
	}
	/**
	 * A null list clears the spinner's adapter and returns. Otherwise a non-cancelable dialog
	 * lists the provinces; picking one stores its code under the list's name and opens that
	 * province's city dialog. Cancel re-enables the spinner and shows a "Select Province"
	 * placeholder.
	 */
	protected void showProvinceList(final ProvinceStateList provinceStateList) {
		if(provinceStateList==null){
			((Spinner)findViewById(R.id.citySpinner)).setAdapter(null);
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Select " + provinceStateList.getLabel());
		final Spinner citySpinner = (Spinner)findViewById(R.id.citySpinner);
		builder.setInverseBackgroundForced(true);
	    builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				citySpinner.setEnabled(true);
				List<String> l = new ArrayList<String>();
				l.add("Select Province");
				SearchableAdapter ad = new SearchableAdapter(HomeScreen1.this, l);
				citySpinner.setAdapter(ad);
			}
		});

		final List<ProvienceState> data = provinceStateList.getProvienceList();
		ArrayAdapter<ProvienceState>arrayAdapter = new ArrayAdapter<ProvienceState>(this,
		        android.R.layout.select_dialog_item, android.R.id.text1, data){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
		        tv.setText(data.get(position).getName());
		        return v;
			}
	    };

	    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	serverInputs.put(provinceStateList.getName(), data.get(which).getCode());
	        	dialog.dismiss();
	        	callCityList(data.get(which).getCityList());
	        }
	    });
		 AlertDialog alert = builder.create();
		 alert.show();
		}
	/**
	 * On ACTION_DOWN the spinner's tag decides the dialog: a ProvinceStateList opens the province
	 * dialog, a List opens the city dialog, and null opens the country dialog. In those cases the
	 * down event is consumed. Any other tag, and any other action, returns false.
	 */
	public class SpinnerClicked implements View.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {
			boolean returnVal = true;
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Object tag = v.getTag();
				if(tag instanceof ProvinceStateList){
					showProvinceList((ProvinceStateList)tag);
				}else if(tag instanceof List<?>){
					callCityList((List<String>)tag);
				}else if(tag==null){
					onCountryClick(null);
				}else{
					Log.i(TAG, "Un expected Data " + tag);
					returnVal = false;
				}
			}else{
				returnVal = false;
			}
			return returnVal;
		}
	}

	/**
	 * A null city list does nothing. Otherwise a filterable city dialog opens. The list is copied
	 * with "Select City" inserted at index 0, so the caller's list is left unchanged.
	 */
	protected void callCityList(final List<String> cityList) {
		if(cityList!=null){
			final AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
			View v = View.inflate(this, R.layout.city_list_dialague, null);
			ListView lv = (ListView) v.findViewById(R.id.list);
			v.findViewById(R.id.list).setBackgroundColor(_brandConfig.getBackgroundColor());
			((TextView)v.findViewById(R.id.searchBox)).setHintTextColor(_brandConfig.getHeaderColor());
			v.findViewById(R.id.titleLayout).setBackgroundColor(-6381922);
			((TextView)v.findViewById(R.id.title)).setTextColor(_brandConfig.getHeaderTextColor());
			((TextView)v.findViewById(R.id.title)).setTypeface(null, Typeface.BOLD);
			ArrayList<String> l = new ArrayList<String>(cityList);
			l.add(0,"Select City");
			// The spinner and the dialog's list share this adapter, so a position clicked in the
			// dialog selects the same entry in the spinner.
			final SearchableAdapter adapter = new SearchableAdapter(this, l);
			EditText ac = (EditText) v.findViewById(R.id.searchBox);
			ac.addTextChangedListener(new TextWatcher(){
				public void afterTextChanged(Editable s) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The typed query is upper-cased before it is handed to the adapter's filter.
					adapter.getFilter().filter(s.toString().toUpperCase());
				}
	        });
			ac.setSingleLine();
			ac.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			final Spinner citySpinner = (Spinner)findViewById(R.id.citySpinner);
			builder.setInverseBackgroundForced(true);

		    builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					citySpinner.setEnabled(true);
				}
			});
		    citySpinner.setAdapter(adapter);
		    // Tagging the spinner with the city list makes the next touch reopen this city dialog
		    // rather than the province dialog.
		    citySpinner.setTag(cityList);
		    lv.setAdapter(adapter);
		    builder.setView(v);
		    final AlertDialog alert = builder.create();
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
					alert.dismiss();
					// Selecting the placeholder stores nothing, so onSearch keeps asking for a
					// city until a real one is picked.
					citySpinner.setSelection(which);
					String selectedCity = citySpinner.getSelectedItem().toString();
					if(!"Select City".equals(selectedCity)){
						serverInputs.put("city", citySpinner.getSelectedItem().toString());
					}
				}
    		});
		    alert.show();
		    // Clearing these window flags after show lets the dialog's search box receive the soft
		    // keyboard, and the soft input mode asks for the keyboard to be shown.
		    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        	alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		}
}
