/*
 * Shows place search results as three tab-hosted screens (list, map and photo) under a branded
 * header, with a command bar of image buttons. onCreate looks up the results in DataDictionary
 * using a key from the intent and keeps them in static fields shared by every instance. It then
 * checks DataProvider's last error, and builds the tabs only when no error dialog or redirect was
 * issued. The command bar buttons switch tabs through onClick, and onTabChanged restyles the tabs,
 * swaps the button images and logs view changes to Flurry. The header slides open and shut through
 * toggleHeader, which also cancels any timed close set up by scheduleClose.
 */
package com.lorranix.android.results.enhancedui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.PhotoView;
import com.lorranix.android.results.SearchResultsBase;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CombinedResultScreen extends TabActivity implements OnTabChangeListener , OnClickListener{

	/**
	 * Static, so one value is shared by all instances; each onCreate overwrites it, and the call
	 * button reads it to pick a place and brand.
	 */
	public static PlaceResults searchResults = null;
	/**
	 * Index of the place used by the call button; in this class it is only read, starting at 0.
	 */
	public static int currentLocationIndex = 0;

	/**
	 * Comes from the "searchtype" extra (default 0) and is forwarded to every tab's intent.
	 */
	protected int searchType;

	/**
	 * Starting view; -1 means the intent had no "defaultView" extra, so the saved preference is
	 * used. setupTabs compares it with MAP_VIEW_ID and PHOTO_VIEW_ID.
	 */
	protected int defaultView;

	/**
	 * Null until setupTabs runs, which happens only when checkErrorConditions found no problem;
	 * setTabColor checks for null.
	 */
	private TabHost tabHost = null;
	
	protected SearchProvider _server;
	protected View _headerBar;
	private BrandingInformation _brandConfig = null;
	
	/**
	 * Passed to each tab's intent under the "position" key.
	 */
	private int initialPosition=0;
	
	public static final int REFINE_SETTINGS_FROM_RESULTS_REQUEST_CODE = 101;
	/**
	 * Timer and task for the delayed header close; scheduleClose creates them and toggleHeader
	 * cancels them and sets both to null.
	 */
	private Timer animationTimer;
	private TimerTask animationTask;
	
	public void onLowMemory()
	{
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
		
	}
	public void onStart()
	{
		super.onStart();
		// The Flurry session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS);
        // _server is set only when onCreate ran its setup, so the brand is resolved again only
        // then, falling back to the home brand when the results carry none.
        if(_server != null)
		{
				_brandConfig = (searchResults != null) ? searchResults.getBrand() : null;
				if(_brandConfig == null)
					_brandConfig = SearchProvider.getHomeBrand();
		}
	}
	public void onResume()
	{
		super.onResume();
		
	}
	public void onPause()
	{
		super.onPause();
		// A collapsed header is opened again before the screen pauses; passing true leaves it
		// visible with the hide image on the pull-down button.
		View tabPullDown =findViewById(R.id.tabPullDown);
		View header = findViewById(R.id.HeaderBar);
		if(header != null)
		{
			if(header.getVisibility() != View.VISIBLE) 
			{
				toggleHeader(tabPullDown,header, true);
			}
		}
		
	}
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	protected void onDestroy()
	{
		super.onDestroy();
		finish();
	}
	public void onRestart()
	{
		super.onRestart();
	}

	public void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the app is reported killed, the whole setup is skipped, leaving _server null and no
		// content view set.
		if(!ProjectUtil.isAppKilled(this)){
		_server= SearchProvider.getInstance();
		// The "chacheParam" extra is the key under which the caller stored the PlaceResults in
		// DataDictionary.
		String key = getIntent().getStringExtra("chacheParam");
		searchResults = (PlaceResults) DataDictionary.getInstance().getData(key);
		_brandConfig = (searchResults != null) ? searchResults.getBrand() : null;
		if(_brandConfig == null)
			_brandConfig = SearchProvider.getHomeBrand();
		
		searchType = getIntent().getIntExtra("searchtype", 0);
		defaultView = getIntent().getIntExtra("defaultView", -1);
		initialPosition = getIntent().getIntExtra("position", 0);
		// For example, an intent without "defaultView" yields -1, so the "default_view_new"
		// preference decides the view.
		if(defaultView == -1) {
			defaultView=ProjectUtil.readPrefIntParam(this, "default_view_new");
		}
		
		// The layout must exist before addHeaderBar and the findViewById calls below.
		setContentView(R.layout.enhanced_search_result_main);
		addHeaderBar();
		
		
		final int col = _brandConfig != null ? _brandConfig.getBackgroundColor() : getResources().getColor( R.color.app_background );
		final int headerBackColor = _brandConfig != null ? _brandConfig.getHeaderColor() : getResources().getColor( R.color.app_background );

		findViewById(R.id.activityScreen).setBackgroundColor(col);
		// The command bar uses the header colour only when isDarkColor says it is dark; otherwise
		// it is black.
		findViewById(R.id.commandBar).setBackgroundColor(ProjectUtil.isDarkColor(headerBackColor) ? headerBackColor : Color.BLACK);
		// A true result means a dialog or redirect has already been shown, so no tabs are built.
		if (!checkErrorConditions())
		{
			updateFiltersDisplay(defaultView == SearchResultsBase.MAP_VIEW_ID);

				setupTabs();
		}
		}
	}

/**
 * Shows the filter summary for map or non-map mode, and hides the text view when the summary is
 * null or empty.
 */
private void updateFiltersDisplay(boolean isMapView) {
	
	TextView tv = (TextView) findViewById(R.id.filterText);
	if(tv != null){
		String s = ProjectUtil.getFilterText(_server,isMapView);
		tv.setTextSize(14);
		if(s!=null && s.length()>0)
		{
		tv.setText(s);
		tv.setVisibility(View.VISIBLE);
		}
		else
			tv.setVisibility(View.GONE);
	}
}


	/**
	 * Checks in priority order: DataProvider's last error or status code (each must be longer than
	 * one character), then missing or failed results, then empty results. It returns true whenever
	 * it showed something, so the caller skips the tabs.
	 */
	protected boolean checkErrorConditions()
	{
		boolean result = true;

		String errmsg = DataProvider.getLastError();

		String statusCode = DataProvider.getLastStatusCode();
		
		if((errmsg != null && errmsg.length() > 1) || (statusCode != null && statusCode.length() > 1))
		{
			// "03002" shows no dialog; it opens the ProAuthenticate screen with a session-expired
			// message, and result stays true.
			if("03002".equals(statusCode))
			{
				FlurryLogger.logFlurryEvent( "01-Pro Login","Where Used", "Search Results- Restore Session");
				
				Map<String, Object> mHashMap=new HashMap<String, Object>();
				mHashMap.put("message", "Your Pro login session is expired. Please login to continue search");
				ProjectUtil.sendIntentWithFilters(CombinedResultScreen.this,"ProAuthenticate",mHashMap, true);
				
			}
			else if("01006".equals(statusCode)){
				
				// "01006" asks a Yes/No question; Yes repeats the search in a different mode.
				doAlertDialogSplMsg(errmsg, true);
			
			}
			else
			doAlertDialog(errmsg, true);
		}
		else if(searchResults == null || searchResults.isError())
		{
			doAlertDialog(getString(R.string.general_search_error), true);
		}
		else if(searchResults.isEmpty())
		{
			doAlertDialog(getString(R.string.no_results_error), true);
		}
		else
			result = false;
		return result;
	}
/**
 * Shows an error dialog; its OK button closes the dialog and, when goBack is set, finishes this
 * screen.
 */
protected void doAlertDialog(String msg, final boolean goBack)
{
	final Activity screen = this;
	DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
	{	
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
			if(goBack) screen.finish();
		}
	};
	
	doAlertDialog(getString(R.string.error_title), msg, okListener);
}

/**
 * Yes finishes this screen and starts the search again with SEARCH_REPEATSEARCHASBROKERSHOWCASE;
 * No only finishes it. Both do this only when goBack is set.
 */
protected void doAlertDialogSplMsg(String msg, final boolean goBack)
{
	final Activity screen = this;
	DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
	{	
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
			if(goBack) {
				// finish() does not return early, so the repeat search below still starts with
				// this activity as its context.
				screen.finish();
				ProjectUtil.callSearchResults(CombinedResultScreen.this, SearchProvider.SEARCH_REPEATSEARCHASBROKERSHOWCASE, -1);
			}
			
		}
	};
	
	
	DialogInterface.OnClickListener nokListener = new DialogInterface.OnClickListener()
	{	
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
			if(goBack) screen.finish();
		}
	};
	
	
	// Not cancelable, so Back cannot dismiss the dialog; the user must press Yes or No.
	AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
	winAlert.setIcon(R.drawable.icon);
	winAlert.setTitle(getString(R.string.error_title));
	winAlert.setMessage(msg);
	winAlert.setNeutralButton("Yes", okListener);
	winAlert.setNegativeButton("No", nokListener);
	winAlert.create().show();
}

/**
 * Shared dialog builder with a single neutral OK button; also not cancelable.
 */
protected void doAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener)
{
	AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
	winAlert.setIcon(R.drawable.icon);
	winAlert.setTitle(title);
	winAlert.setMessage(msg);
	winAlert.setNeutralButton("OK", okListener);
	winAlert.create().show();
}



/**
 * Brands the header only when the results carry a brand. It also reassigns _brandConfig from the
 * results, so with no result brand the field becomes null, and the colours in onCreate fall back
 * to app_background.
 */
protected void addHeaderBar()
	{
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if(hdr != null)
		{
			_brandConfig = (searchResults != null) ? searchResults.getBrand() : null;
			
			if(_brandConfig != null)
			{
				hdr.setBackgroundColor(_brandConfig.getHeaderColor());
				Drawable drawable = null;
				Bitmap bmdtemp =_brandConfig.getHeaderImage();
				if(bmdtemp != null)
				{
					drawable = new BitmapDrawable(getResources(), bmdtemp);
				}
				// Uses the bundled login_header image when the brand has no header image.
				if(drawable == null)
					drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),R.drawable.login_header));
				if(drawable != null)
				{
					ImageView iv = (ImageView) hdr.findViewById(R.id.ImageView01);
					// The image is shown at half its intrinsic size; for example, a 400x120 bitmap
					// gets 200x60 layout params.
					iv.getLayoutParams().height = drawable.getIntrinsicHeight()/2;
					iv.getLayoutParams().width = drawable.getIntrinsicWidth()/2;
	
					iv.setImageDrawable(drawable);
				}
			}
		}	
	}
	
public void onAttachedToWindow() {
	 super.onAttachedToWindow();
	 getWindow().setFormat(PixelFormat.RGBA_8888);
	}


	/**
	 * Builds list, map and photo intents from the same parameter map and adds them as tab1, tab2
	 * and tab3. Their indices 0, 1 and 2 are the ones onClick and the start-tab choice use.
	 */
	private void setupTabs() {
	    this.tabHost  = getTabHost();
	      
	    final TabHost tabHost = getTabHost();
	    tabHost.getTabWidget().setVisibility(View.VISIBLE);
	    
	    Map<String, Object> mHashMap = new HashMap<String, Object>();
	    mHashMap.put("searchtype", searchType);
	    mHashMap.put("position", initialPosition);
	    Intent list = ProjectUtil.getIntentForFilterString(CombinedResultScreen.this, "SearchResultsList", mHashMap);
	    Intent gallery = ProjectUtil.getIntentForFilterString(CombinedResultScreen.this, "SearchResultsGallery", mHashMap);
	    Intent map = ProjectUtil.getIntentForFilterString(CombinedResultScreen.this, "SearchResultsMap", mHashMap);
	    
	    TabSpec listspec =tabHost.newTabSpec("tab1").setIndicator(getLayout("List"))
	                      .setContent(list);
	    TabSpec mapspec = tabHost.newTabSpec("tab2").setIndicator(getLayout("Map"))
	                      .setContent(map);
	    TabSpec galleryspec = tabHost.newTabSpec("tab3").setIndicator(getLayout("Photo"))
	                      .setContent(gallery);
	    final TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);
	    // The standard tab strip is hidden; the command bar image buttons do the switching.
	    tw.setVisibility(View.GONE); 
	    // Adding all TabSpec to TabHost 
	    tabHost.addTab(listspec); // Adding list tab
	    tabHost.addTab(mapspec); // Adding map tab
	    tabHost.addTab(galleryspec); // Adding gallery tab

	    // Read after the three addTab calls, so the count covers every indicator.
	    final int numTabs = tw.getChildCount();
	    for(int i = 0; i < numTabs; i++)
	    {
	    	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=LayoutParams.WRAP_CONTENT;
	    	tabHost.getTabWidget().getChildAt(i).getLayoutParams().width=LayoutParams.WRAP_CONTENT;
	    	View tabView = tw.getChildAt(i);
	    	tabView.setVisibility(View.INVISIBLE);
	        final TextView tv = (TextView)tabView.findViewById(android.R.id.title);
	        if(tv != null)
	        {
	        	tv.setTypeface(Typeface.DEFAULT_BOLD);
	        	tv.setTextSize(15f);
	        }
	    }
	    tabHost.setOnTabChangedListener(this);
	    
        ImageView list_view = (ImageView)findViewById(R.id.listButton);
        ImageView map_view = (ImageView)findViewById(R.id.mapButton);
        ImageView photo_view = (ImageView)findViewById(R.id.photoButton);

        // Any other defaultView, such as 0 or an unset preference, opens the list tab.
        if(defaultView == SearchResultsBase.MAP_VIEW_ID)
	    {
	    	map_view.setImageResource(R.drawable.btn_map_on);
	    	tabHost.setCurrentTab(1);
	    }
	    else
	    	if(defaultView == PhotoView.PHOTO_VIEW_ID)
	    	{
	    		tabHost.setCurrentTab(2);
	    		photo_view.setImageResource(R.drawable.btn_photo_on);
	    	}
	    	else	//In all other case
	    	{
		        list_view.setImageResource(R.drawable.btn_list_on);
		   	    tabHost.setCurrentTab(0);
	    	}
	    //Code to set the styling of tabs
	    setTabColor();
	    //Code for adding PullDownMenu
		final View tabPullDown = findViewById(R.id.tabPullDown);
	    // Tapping the pull-down toggles the header; the flag is true when the header is currently
	    // hidden.
	    tabPullDown.setOnClickListener(new OnClickListener() {
			
	    		// The header view is looked up once, when the listener is created.
	    		final View header = findViewById(R.id.HeaderBar);
			public void onClick(View v) {
				toggleHeader(tabPullDown, header,header.getVisibility() != View.VISIBLE);
			}
		});


		}
    /*
     *  This method is used schedule close of the new header 
     * */
    private void scheduleClose() {
		// If the header is visible, hides the pull-down and, 3000 ms later, plays the close
		// animation, then restores the pull-down. If the header is hidden, it only shows the
		// pull-down.
		final View tabPullDown = findViewById(R.id.tabPullDown);
    	final View header = findViewById(R.id.HeaderBar);
		if(header.getVisibility() == View.VISIBLE){
 			tabPullDown.setVisibility(View.GONE);
   			//Add Timer thread.
			if(animationTask == null ){
				animationTask = new TimerTask() {
					public void run() {
						// TimerTask runs on the Timer's own thread, so the animation is posted to
						// the UI thread.
						runOnUiThread(new Runnable(){
							public void run() {
								AnimationListener listener = new AnimationListener()	{
									public void onAnimationStart(Animation anim) {
										//Nothing to do
									}
									public void onAnimationRepeat(Animation anim) {
										//Nothing to do.
									}
									public void onAnimationEnd(Animation animation) {
										header.setVisibility(View.GONE);
										tabPullDown.setVisibility(View.VISIBLE);
									}
								};
								animateView(header,listener,R.anim.animate_to_close);
							}
						});
					}
				};
			}
			// While a close is pending, the timer is not null, so repeated calls don't schedule a
			// second close.
			if(animationTimer == null) {
				animationTimer = new Timer();
				animationTimer.schedule(animationTask, 3000);
				tabPullDown.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						toggleHeader(tabPullDown, header,header.getVisibility() != View.VISIBLE);
					}
				});
			}
		}
		else {
			tabPullDown.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Inflates the custom tab indicator and sets its title.
	 */
	private View getLayout(String label) {
		final View v = View.inflate(this, R.layout.search_results_tabs_header, null);
		final TextView tv = (TextView)v.findViewById(R.id.title);
		tv.setText(label);
		return v;
	}

    /**
     * Loads the animation resource, starts it on the view and attaches the listener.
     */
    private void animateView(final View searchLayout, AnimationListener listener, int animation) {
		final Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, animation);
		searchLayout.startAnimation(hyperspaceJumpAnimation);
		hyperspaceJumpAnimation.setAnimationListener(listener);
    }

    /**
     * The selected tab gets bold text and the select background; the others get normal text and
     * the unselect background. An indicator without a title view is skipped, background included.
     */
    private void setTabColor(){
        if(tabHost != null){
        	 for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)     
        	    { 
        	        // Looks up the tab widget again on each pass; it is the same widget each time.
        	        final TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);
        	    	View tabView = tw.getChildAt(i);
	            	final TextView text =(TextView) tabView.findViewById(R.id.title);
        	        if(text != null)
		            if(i == tabHost.getCurrentTab())    
	            	{
	            		text.setTypeface(Typeface.DEFAULT_BOLD);
	            		text.setTextColor(Color.BLACK);
	            		//Style the selected tab.
	            		tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_select);
	            	}
		           else
		           	{  
		           		text.setTypeface(Typeface.DEFAULT);
		           		text.setTextColor(Color.BLACK);
		           		//Style the unselected tab.
		           		tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_unselect);
		        	}
        	    }
        }
    }
    /**
     * nextEventTAB names the view just selected. prevEventTAB holds the view being left, and is
     * logged on the next change; it starts empty, so the first change logs nothing.
     */
    private String nextEventTAB="";
    private String prevEventTAB="";
    /**
     * Turns all three buttons off, then turns on the one for the new tab. Only tab2 refreshes the
     * filters in map mode.
     */
    public void onTabChanged(String tabId) {
       
          setTabColor();
    
		  ImageView list_view = (ImageView)findViewById(R.id.listButton);
		  ImageView map_view = (ImageView)findViewById(R.id.mapButton);
		  ImageView photo_view = (ImageView)findViewById(R.id.photoButton);
		 
          list_view.setImageResource(R.drawable.btn_list_off);
          map_view.setImageResource(R.drawable.btn_map_off);
          photo_view.setImageResource(R.drawable.btn_photo_off);

          // An unknown tabId leaves tag empty and nextEventTAB unchanged. Example: going from list
          // to map logs the list-view event twice, the second time with tag "Map", and the
          // map-view name becomes the previous one.
          String tag="";
          if("tab1".equalsIgnoreCase(tabId)){
        	  
        	  tag="List";
        	  nextEventTAB="01-Search Results List View";
        	  
              list_view.setImageResource(R.drawable.btn_list_on);
              updateFiltersDisplay(false);
          }else if("tab2".equalsIgnoreCase(tabId)){
            	  tag="Map";
                  map_view.setImageResource(R.drawable.btn_map_on);
                  nextEventTAB="01-Search Results Map View";
                  updateFiltersDisplay(true);
                  
              
          }else if("tab3".equalsIgnoreCase(tabId)){
        	  
              updateFiltersDisplay(false);
        	  
              tag="Photo/Gallery";
        	  
        	  nextEventTAB="01-Search results Photo/Gallery View";
        	  
              photo_view.setImageResource(R.drawable.btn_photo_on);
          }

      	if(prevEventTAB!=null && prevEventTAB.length()>0)
      	{
      		FlurryLogger.logFlurryEvent(prevEventTAB, "Selected", "Change in View");
      		FlurryLogger.logFlurryEvent(prevEventTAB, "Change in View", tag);
      	}
      	prevEventTAB=nextEventTAB;
    }
    
	/**
	 * Button-to-tab indices match the order the tabs were added in setupTabs.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.listButton)
		{
			tabHost.setCurrentTab(0);
		}
		else if(id==R.id.mapButton)
		{ 
			 tabHost.setCurrentTab(1);
		}
		else if(id==R.id.photoButton)
		{ 
			tabHost.setCurrentTab(2);
		}
		else if(id == R.id.moreButton)
		{
			// Simulate a menu key press to open the options menu
			new Thread (new Runnable() {
	            // Instrumentation's synchronous key sending can't run on the main thread, so the
	            // menu key press is sent from a new thread.
	            public void run() {
	                Instrumentation m_Instrumentation = new Instrumentation();
	                m_Instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
	            }} ).start();
		}
		else if(id==R.id.callButton)
		{
			if(tabHost.getCurrentTab() == 0){
				// When the current tab is index 0, this uses the place at the shared
				// currentLocationIndex. If there is no place there or it still needs data, the dialog
				// falls back to the first result and the list's brand.
				AbstractPlace ap = searchResults.getPlace(currentLocationIndex);
				if(ap != null && !ap.needsData()){
					ProjectUtil.displayContactDialog(this,ap.getBrand(), ap);
				}
				else{
					ProjectUtil.displayContactDialog(this, searchResults.getBrand(), searchResults != null && searchResults.placeCount() > 0 ? searchResults.getPlace(0) : null);
				}
			}else{
				// On the map or photo tab, a place that still needs data is filled in by
				// forwardFill inside SearchRunnable, and the dialog opens in doneLoading. The
				// place's own brand is preferred over the results brand.
				final AbstractPlace ap = searchResults.getPlace(currentLocationIndex);
				if(ap != null && ap.needsData())
				{
					 SearchRunnable sr = new SearchRunnable(this, 1, "Fetching Property information...") {
						@Override
						protected void doneLoading()
						{
							BrandingInformation br = searchResults.getBrand();
							BrandingInformation temp = ap.getBrand();
							if(temp != null) br = temp;
							ProjectUtil.displayContactDialog(CombinedResultScreen.this,br, ap);
						}
						@Override
						protected void doSearch() {
							ap.forwardFill(); 
						}
					};

					sr.go();
				}
				else
				{
					// The place is ready or null: its brand is used when present, otherwise the
					// results brand.
					BrandingInformation br = searchResults.getBrand();
					BrandingInformation temp = ap != null ? ap.getBrand() : null;
					if(temp != null) br = temp;
					ProjectUtil.displayContactDialog(CombinedResultScreen.this,br, ap);
				}

			}
		}	
	}
	
	
    /**
     * Picks the open animation when the header is hidden and the close animation otherwise, and
     * makes the header visible as the animation starts. At the end, hide false sets the open image
     * and hides the header; hide true sets the hide image and leaves it shown.
     */
    protected void toggleHeader(final View tabPullDown, final View header, final boolean hide) 
    {
    	AnimationListener listener = new AnimationListener()
		{
			public void onAnimationStart(Animation anim) {
				if(header.getVisibility() != View.VISIBLE){
   					header.setVisibility(View.VISIBLE);
   				}
			}
			public void onAnimationRepeat(Animation anim) {
				//Nothing to do.
			}
			public void onAnimationEnd(Animation animation) {
				ImageView tabPullDownbtn =(ImageView) tabPullDown.findViewById(R.id.tabPullDownbtn);
				if(!hide){
					tabPullDownbtn.setBackgroundResource(R.drawable.open);
					//Close the Animation.
					header.setVisibility(View.GONE);
				}
				else 
				{
					tabPullDownbtn.setBackgroundResource(R.drawable.hide);
				}
			}
		};
		
   		animateView(header, listener, header.getVisibility() != View.VISIBLE ? R.anim.animate_to_open : R.anim.animate_to_close);
   		// A cancelled Timer cannot schedule again, so both fields are cleared; the next
   		// scheduleClose then creates a fresh task and timer.
   		if(animationTask != null) animationTask.cancel();
   		animationTask = null;
   		if(animationTimer != null) animationTimer.cancel();
   		animationTimer = null;
	}
}
