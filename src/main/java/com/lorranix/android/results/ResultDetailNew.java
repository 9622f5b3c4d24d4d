/*
 * Shows one property from a cached search result set as a detail screen, then offers actions on
 * it. onCreate reads the result set and positions from the launching Intent, picks the property or
 * a unit inside a Location, and calls setupResultScreen to build the whole view tree. Gallery
 * thumbnails are filled by a background thread that writes into the shared _displayImgs map and
 * posts gallery refreshes to the UI thread. Share, SMS, email and next/previous navigation fetch
 * data through SearchRunnable and then call setupResultScreen again. Because of that, every
 * builder reads _currentProperty and the colour fields, which must be set first.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceIterator;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.ActionItem;
import com.lorranix.android.xml.ContentData;
import com.lorranix.android.xml.ContentHeader;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Header;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PropertyData;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;
import com.lorranix.android.xml.SubHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements AdapterView.OnItemClickListener with an empty onItemClick; taps on gallery photos are
 * handled by GalleryListener instead.
 */
public class ResultDetailNew extends ResultsActivity implements AdapterView.OnItemClickListener, IResultDetail {
	

    /**
     * Menu.FIRST is 1, so SAVE through PHOTO take the ids 1 to 7, MAP is 0, NAV 8 and CALL 9.
     * These are ten distinct values, so each case in handleOptionsItemSelection is reachable.
     */
    protected static final int MENU_SAVE = Menu.FIRST;
    protected static final int MENU_REFINE = Menu.FIRST+1;
    protected static final int MENU_SMS = Menu.FIRST+2;
    private static final int MENU_HOME = Menu.FIRST+3;
    private static final int MENU_AREA = Menu.FIRST+4;
    protected static final int MENU_VIEW = Menu.FIRST+5;
    private static final int MENU_PHOTO = Menu.FIRST+6;  
    private static final int MENU_MAP = 0;
    private static final int MENU_NAV = 8;
    private static final int MENU_CALL = 9;

    /**
     * Direction codes for IterateListener. NEXT is 5 and PREVIOUS is 6, which match the literals
     * passed to itNext and itPrevious below. They share values with MENU_AREA and MENU_VIEW but
     * are compared only inside IterateListener.
     */
    protected static final int PROPERTY_ITERATOR_NEXT = Menu.FIRST+4;
    protected static final int PROPERTY_ITERATOR_PREVIOUS = Menu.FIRST+5;
	
	
    public static final int EMAIL_THIS_PROPERTY = 0;
    public static final int TEXT_THIS_PROPERTY = 1;
    /**
     * Request code passed to startActivityForResult when a server-defined header needs a Pro login
     * before it can expand.
     */
    private static final int RE_AUTHENTICATE_ACTION = 2;
    private static final String TAG = ResultDetailNew.class.getName();

   
    /**
     * Result set looked up in DataDictionary under the Intent's "chacheParam" key. It is put back
     * under "searchresults" before the map and save screens are opened, so they read the same
     * object.
     */
    private PlaceResults results;
	
	  protected Button _nextProperty;
	    protected Button _prevProperty;

	    protected Button _goSaveView;
	    protected Button _goRefineView;
	    protected Button _goMapView;
	    /**
	     * Property on screen. It is replaced by IterateListener after a successful next/previous
	     * move. Most builders dereference it without a null check, so setupResultScreen runs only
	     * once it is set.
	     */
	    protected Property _currentProperty;
	 
	    protected SearchProvider _server;
	 
	    protected LinearLayout toggleLayout;

	    protected View _callButton;
	    
	    /**
	     * When true, onDestroy asks the property to release its images.
	     */
	    protected boolean _cleanupFlag = true;
	    
	    protected BrandingInformation _brandConfig = null;
	    
	    /**
	     * Thumbnail cache keyed by image index. The downloader thread writes it and the UI thread
	     * reads it through GalleryAdapter, so it is wrapped as a synchronized map. updatePictures
	     * hands this same map to the adapter.
	     */
	    final Map<Integer, Bitmap> _displayImgs = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());	

	    /**
	     * Marked volatile because the lifecycle methods on the UI thread check and replace the
	     * thread reference that the worker is started from.
	     */
	    volatile Thread imageDoanloader=null;
	    
	    /**
	     * Previous/next click handlers, attached only when the iterator is not at the matching end
	     * of the results.
	     */
	    IterateListener itPrevious = new IterateListener(6, this);
	    
	    IterateListener itNext = new IterateListener(5, this);
	
	    /**
	     * Reset to null each time a next/previous move is started.
	     */
	    PlaceResults soldNearBy;
	
        /**
         * Colours derived from branding in setupResultScreen and read by every section builder.
         * With no brand, the highlighted values are 0, the fully transparent colour int.
         */
        int backgroundColor;
        int textColor;
        int headerBackColor;
        int highlightedBG;
		int highlightedText;

		
          

    @Override 
    public void onCreate(Bundle savedInstanceState)
    {
		
		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before any content view is set, and setupResultScreen
		// is what sets it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	// When ProjectUtil reports the app as killed, nothing is read or built, and the activity
    	// stays without a content view.
    	if (! ProjectUtil.isAppKilled(this)) 
    	{
    		    		    		
    		// Both positions default to 0. unitpos is used only when the place at searchpos is a
    		// Location holding units.
    		int currentPosition = getIntent().getIntExtra("searchpos", 0);
    		int currentUnit = getIntent().getIntExtra("unitpos", 0);        		
    		
    		String key = getIntent().getStringExtra("chacheParam");
    		this.results = (PlaceResults) DataDictionary.getInstance().getData(key);
    		
    		_server = SearchProvider.getInstance();
   		
    		// A missing result set leaves ap null, so _currentProperty stays null and the early
    		// return below is taken.
    		AbstractPlace ap = results!=null?results.getPlace(currentPosition):null;
    		
    		// A Property is shown directly. For a Location, the unit at currentUnit is taken and
    		// cast to Property. Any other kind of place leaves _currentProperty null.
    		if(ap!=null && ap instanceof Property)
    			 _currentProperty = (Property) ap;
       		else if(ap!=null && ap instanceof Location)
       			 _currentProperty = (Property) ap.getPlace(currentUnit);
    		
    		// bail if we don't have a valid property
    		
    		if (_currentProperty == null)
    		{
    			// Returns before setupResultScreen, so no layout is inflated for a missing
    			// property.
    			return;
    		}
   
    		setupResultScreen();

    	}
    	    	
    }
    
    /**
     * Interrupting stops the thumbnail downloader at its next check. A download already in flight
     * finishes, but its bitmap is not stored. onRestart starts a new download pass.
     */
    @Override
    public void onPause() {
    	super.onPause();
       	if(imageDoanloader!=null && imageDoanloader.isAlive()){
       		imageDoanloader.interrupt();
    	}
    }
       
       
       /**
        * Checks run in a fixed order: the session-expired code first, then any non-empty last
        * error message, then a null or errored property. True means the caller must stop building
        * the screen. For the last two cases the alert finishes the activity on OK, and an errored
        * property has its error cleared and is marked incomplete. The parameter hides the field of
        * the same name.
        */
       protected boolean checkErrorConditions(Property _currentProperty) {
   		
   		 String errmsg = DataProvider.getLastError();

   		// This code is the one handled as a lapsed Pro session. It opens ProAuthenticate with a
   		// message instead of showing an error dialog.
   		if ("03002".equals(DataProvider.getLastErrorCode()))
   		{
   			FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "Property Details- Restore Session");
   			Map<String, Object> data = new HashMap<String, Object>();
   			data.put("message", "Your Pro login session is expired. Please login to continue search");
   			ProjectUtil.sendIntentWithFilters(this,"ProAuthenticate", data, false);
   			return true;
   		} 
   		else if (errmsg != null && errmsg.length() > 0) {
   			doAlertDialog(errmsg, true);
   			if(_currentProperty!=null && _currentProperty.dataError())
   			{
   				_currentProperty.clearError();
   				_currentProperty.setComplete(false);
   			}
   			return true;
   		} 
   		else if(_currentProperty==null || _currentProperty.dataError())
   		{
   			doAlertDialog("Could not fetch property information", true);
   			if(_currentProperty!=null && _currentProperty.dataError())
   			{
   				_currentProperty.clearError();
   			    _currentProperty.setComplete(false);
   			}
   			return true;
   		}
   		return false;
   	}

       
    /**
     * Rebuilds the whole screen for _currentProperty. It is called from onCreate and again after
     * sharing, SMS, email and iteration. setContentView replaces the entire view tree, so the
     * dynamic sections are never added twice. The colours are set before addHeaderBar and the
     * section builders because those read them. The error check runs after the header bar, so a
     * failing property still shows a branded header behind the alert.
     */
    protected void setupResultScreen() {

    	setContentView(R.layout.result_detail_new);
             
    	// The property's own brand wins, and the home brand is the fallback.
    	_brandConfig = _currentProperty!=null?_currentProperty.getBrand():null;
    	if(_brandConfig==null)
    		_brandConfig = SearchProvider.getHomeBrand();
    	
        // Brand background is used when available, otherwise the app_background colour resource.
        // The header colour uses the same fallback.
        backgroundColor = _brandConfig!=null? _brandConfig.getBackgroundColor2():getResources().getColor(R.color.app_background);
        textColor = Color.BLACK;
        headerBackColor = _brandConfig!=null? _brandConfig.getHeaderColor():getResources().getColor(R.color.app_background);
        highlightedBG = _brandConfig!=null?_brandConfig.getButtonsColor():0;
		highlightedText = _brandConfig!=null?_brandConfig.getButtonsTextColor():0;
        findViewById(R.id.commandLayout).setBackgroundColor(Color.BLACK);
        
    	addHeaderBar();
    	
    	if(checkErrorConditions(_currentProperty)){
    		return;
    	}
        
    	// Starts thumbnail downloads before the gallery adapter exists. Results reach the adapter
    	// through runOnUiThread, which queues them until this UI-thread method has returned, so by
    	// then updateImageGallery has created the new adapter.
    	backgroundImageGet(this);

    	   // setup header buttons and site icon (branding)
		initHeaderButtons(this);
        initNaviationButtons();
        updateBedsBath();
        // updateBedsBath runs before updatePropertyData because open-house handling appends to the
        // price text set here.
        updateImageGallery();
    	updatePropertyData();    	
    	
    }
    
    
    
    /**
     * Dispatches header and command-bar clicks by view id. Ids that are not listed are ignored.
     */
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.saveButton) {
			doSaveProp();
        } else if (id == R.id.navigationButton) {
        	navigate();
        } else if (id == R.id.shareButton) {
			shareProperty();
        } else if (id == R.id.refineButton) {
			FlurryLogger.logFlurryEvent("01-Property Details", "Selected", "Refine");
			onRefine();
        } else if (id == R.id.headerAction) {
        	switchToMap();
        } else if (id == R.id.moreButton) {
			// Instrumentation's synchronous key injection may not run on the main thread, so it
			// runs on a new thread. The injected MENU key opens the options menu built in
			// onCreateOptionsMenu.
			new Thread(new Runnable() {
				public void run() {
					Instrumentation mInst = new Instrumentation();
					mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
					}
			}).start();
        } else if (id == R.id.callButton) {
        	contactAgent();
        } 
    }


	/**
	 * Opens the combined results screen in map mode, positioned on the top-level place that
	 * contains this property. CLEAR_TOP plus finish() stops this detail screen from staying on the
	 * back stack.
	 */
	private void switchToMap() {
   	 FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Map");
   	 
   	 	// For a unit inside a Location, this is the Location's index in the results, not the
   	 	// unit's index.
   	 	int position = getParent(_currentProperty)._myIndex;
        
     	DataDictionary.getInstance().putData("searchresults", results);
   
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("defaultView", 2);
    	extras.put("searchtype", results.getSearchType());
    	extras.put("position", position);
    	extras.put("chacheParam","searchresults");
    	
    	Intent nextAction = ProjectUtil.getIntentForFilterString(this, "CombinedResultScreen", extras);

    	nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	startActivity(nextAction);
     	
      	finish();
    
	}
   
    /**
     * Walks up _parent links and returns the highest ancestor whose parent is null or the
     * PlaceResults itself. Example: a unit whose parent is a Location, whose parent is the
     * results, gives back the Location. A property directly in the results gives back itself, and
     * null gives null.
     */
    private AbstractPlace getParent(AbstractPlace property) {
    	if(property==null)
    		return property;
    		
    	AbstractPlace parent = (AbstractPlace)property._parent;
		
    	if(parent==null || parent instanceof PlaceResults )
			return property;
		else return getParent(parent);
    	
    }

	/**
	 * The call order sets the vertical order: server-defined headers, open house, listing details,
	 * description, additional features, nearby comparables, and the disclaimer last.
	 */
	private void updatePropertyData() {
 
		ViewGroup layout = (ViewGroup) findViewById(R.id.dynamicDetailLayout);
		
		updateHeadersData(layout);			
		
		updateOpenHouseData(layout);
		

		updateLagecyData(layout);
		
		updateDisclimer(layout);
		
	}


	private void updateDisclimer(ViewGroup layout) {
		layout.addView(getDisclaimerView(_currentProperty.getDisclaimer(), _currentProperty.getDisclaimerLogo()));
	}
	
	 /**
	  * A disclaimer shorter than 10 characters is treated as empty. Example: "N/A" (3 characters)
	  * becomes "". Longer text is trimmed and rendered as HTML with clickable links. The logo is
	  * shown only when one is supplied.
	  */
	 protected  ViewGroup getDisclaimerView (String disc, Bitmap logo){
    		
    		
			ViewGroup v = (ViewGroup) View.inflate(this, R.layout.disclimer_view, null);
    		String disclaimer = "";
    		if(disc!=null && disc.length()>=10)
    			disclaimer = disc.trim();	    
    		
			TextView tv = (TextView) v.findViewById(R.id.discText);
		    tv.setText(Html.fromHtml(disclaimer));
			tv.setTextColor(textColor);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			if(logo!=null){
				ImageView i = (ImageView) v.findViewById(R.id.brlogo);
				i.setImageBitmap(logo);
			
			}
		return v;

	 }

	private void updateLagecyData(ViewGroup layout) {	
		
		// Every section here starts expanded except comparables, which starts closed and fetches
		// its data only when the user expands it.
		updateListingDetails(layout, true);
		updateDiscription(layout, true);
		updateAdditionalInfo(layout, true);
		updateComparableProps(layout, false);
		
	}

	@Override
	public void onBackPressed() {
		// The analytics event is logged after super.onBackPressed(), which normally finishes the
		// activity.
		super.onBackPressed();
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected",  "Back");
	}


	/**
	 * Adds a "nearby comparables" section only when the property has a non-empty comparable name.
	 * The click listener keeps its own open flag and caches the fetched results. The first expand
	 * fetches through SearchRunnable, and later expands redraw from the cache. A null fetch result
	 * leaves the cache empty, so the next expand fetches again. Collapsing removes the rows.
	 */
	private void updateComparableProps(ViewGroup layout, boolean open) {
		
		String compare = _currentProperty.getCompName();
		
		if(compare!=null && compare.length()>0){
			ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
			ViewGroup headerLayout = ((ViewGroup)vg.findViewById(R.id.headerLayout));
			headerLayout.setBackgroundColor(highlightedBG);
			TextView tv = (TextView) vg.findViewById(R.id.header);
			tv.setTextColor(highlightedText);
			tv.setText(compare);
			tv.setTextSize(20);
			
			
			final ImageView iv = (ImageView) vg.findViewById(R.id.indicationImage);
			iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
			
			headerLayout.setOnClickListener(new View.OnClickListener() {
				boolean flag = open;
				PlaceResults compareProps = null;
				
				@Override
				public void onClick(View v) {
					flag = !flag;
					final ViewGroup dataLayout = ((ViewGroup)vg.findViewById(R.id.dataLayout));
					iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
					if(flag){
			    		FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Near by Sold");
			    		if(compareProps==null)
			    		{
			    			SearchRunnable sr = new SearchRunnable(ResultDetailNew.this, 1, "Searching....")
			    			{
								@Override
								protected void doneLoading() {
									 // Runs after doSearch has stored the list, so dataLayout is
									 // filled from the fetched results.
									 updateCompareProps(dataLayout, compareProps);
								}

								@Override
								protected void doSearch() {
									PlaceResults compList = _server.getCompList(_currentProperty.getPropertyId());
									compareProps = compList;
								}
			    				
			    			};
			    			sr.go();
			    		}
			    		else 
							updateCompareProps(dataLayout, compareProps);
					}
					else{
						dataLayout.removeAllViews();
					}
			
				}
			});

			layout.addView(vg);
				
		} 
		
	}
	
	private void updateCompareProps(ViewGroup dataLayout, PlaceResults compareProps) {
		// A null or empty result adds nothing, not even the logo row.
		int size = (compareProps!=null)?compareProps.getTotalPlaces():0;
		if(size>0)
		{
		TableLayout layout = new TableLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		layoutParms.setMargins(5,5, 0, 0);
		
		LinearLayout imageRow = new LinearLayout(this);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rowParams.gravity = Gravity.LEFT;
		imageRow.setGravity(Gravity.LEFT);
		// The logo row uses the first place's disclaimer logo, scaled to ProjectUtil.getPixels(60)
		// by getPixels(15) pixels. Without a logo, an empty ImageView still takes the row.
		Bitmap bmp = compareProps.getPlace(0).getDisclaimerLogo();
		ImageView iv = new ImageView(this);
		if(bmp!=null){
			bmp = Bitmap.createScaledBitmap(bmp, ProjectUtil.getPixels(60), ProjectUtil.getPixels(15), false);
			iv.setImageBitmap(bmp);
		}
		imageRow.addView(iv, rowParams);
		layout.addView(imageRow, layoutParms);
		
		
		// One table row per comparable, with each place cast to Property.
		for(int i=0; i<size; i++){
			TableRow row = new TableRow(this);
			Property p= (Property) compareProps.getPlace(i);
			View compare = getCompareProp(p);
			row.addView(compare);
			
			layout.addView(row, layoutParms); 
			
		}
		dataLayout.addView(layout); 
		}
		
	}
	

	/**
	 * Builds one comparable as a bold address followed by name/value rows. A property with no info
	 * pairs produces an empty table and no address line.
	 */
	private View getCompareProp(Property p) {
			
		TableLayout layout = new TableLayout(this);
		layout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		
		if(p!=null && p._propInfoPairs!=null && p._propInfoPairs.size()>0)
		{
		Iterator<String[]> detailsIt = p._propInfoPairs.iterator();
	
		TextView tv1 = new TextView(this);
		tv1.setText(p.getAddress());
		tv1.setTextSize(14);
		tv1.setTextColor(textColor);
		tv1.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
		tv1.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(tv1);
		
		while (detailsIt.hasNext()) {
			String[] namevalue = detailsIt.next();
			TableRow row = new TableRow(this);
			row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView name = new TextView(this);
			name.setGravity(Gravity.LEFT);
			name.setText(namevalue!=null && namevalue.length>0?namevalue[0]:"");
			name.setTextColor(textColor);
			name.setTextSize(14);
			// Name and value both get weight 1, so the two columns share the row width equally. A
			// missing array element shows as "".
			name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			name.setSingleLine(false);
			row.addView(name);
			TextView value = new TextView(this);
			value.setGravity(Gravity.LEFT);
			value.setText(namevalue!=null && namevalue.length>1? namevalue[1]:"");
			value.setTextColor(textColor);
			value.setTextSize(14);
			TableRow.LayoutParams valParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			valParams.leftMargin = 4;
			value.setLayoutParams(valParams);
			value.setSingleLine(false);
			row.addView(value);
			layout.addView(row);
		}
		}
		return layout;
	}

	/**
	 * Adds the "Additional Features" section only when the property has detail categories. Its
	 * open/closed state lives in the listener's own flag, so a rebuilt screen starts from the open
	 * argument again.
	 */
	private   void updateAdditionalInfo(ViewGroup layout, boolean open) {
		List<String[]> categories = _currentProperty._detailCategories;
		if(categories!=null && categories.size()>0)
		{
			final ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
			ViewGroup headerLayout = (ViewGroup) vg.findViewById(R.id.headerLayout);
			headerLayout.setBackgroundColor(highlightedBG);
			TextView tv = (TextView) vg.findViewById(R.id.header);
			tv.setTextColor(highlightedText);
			tv.setText("Additional Features");
			tv.setTextSize(20);
			
			final ImageView iv = (ImageView) vg.findViewById(R.id.indicationImage);
			final ViewGroup dataLayout = (ViewGroup) vg.findViewById(R.id.dataLayout);
			
			iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
			
			if(open)
				updateMultiParagraphDisplayStyle(dataLayout, categories);
			else
				dataLayout.removeAllViews();

			headerLayout.setOnClickListener(new  View.OnClickListener() {
				
				boolean flag = open;
				@Override
				public void onClick(View v) {
					flag = !flag;
					// Looks up the same dataLayout as the outer one, which is cleared or refilled
					// on each toggle.
					final ViewGroup dataLayout = ((ViewGroup)vg.findViewById(R.id.dataLayout));
					iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
					
					if(flag){
						updateMultiParagraphDisplayStyle(dataLayout, categories);
					}
					else{
						dataLayout.removeAllViews();
					}
				}
			});

			layout.addView(vg); 
			
		}
		
	}

	/**
	 * Each category array holds a title at index 0 and its lines after it. The lines are joined
	 * with newlines and the last newline is dropped. Example: {"Heating","Gas","Forced air"}
	 * becomes the header "Heating" with the text "Gas\nForced air". A title with no lines gets "".
	 * The "Property Description" category is skipped because updateDiscription shows it.
	 */
	private void updateMultiParagraphDisplayStyle(ViewGroup dataLayout,
			List<String[]> categories) {
		
		 if(categories!=null)
		 {
		   for (String[] category : categories) {
				if(!"Property Description".equals(category[0]))
			{
				final ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
				ViewGroup headerLayout = (ViewGroup) vg.findViewById(R.id.headerLayout);
				final TextView tv = (TextView) vg.findViewById(R.id.header);
				tv.setText(category[0]);
				tv.setTextColor(textColor);
                tv.setTextSize(18);				
				final ImageView iv = (ImageView) vg.findViewById(R.id.indicationImage);
				iv.setVisibility(View.GONE);
				final ViewGroup subDataLayout = (ViewGroup) vg.findViewById(R.id.dataLayout);
				// Edits the inflated layout's params object in place. The new margins take effect
				// when the view is added and laid out.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subDataLayout.getLayoutParams();
					params.bottomMargin = ProjectUtil.getPixels(10);
					params.leftMargin = ProjectUtil.getPixels(5);
				
				StringBuilder sb = new StringBuilder();
				for(int i=1; i<  category.length; i++)
					sb.append(category[i]).append("\n");
				updateParagraphDisplayStyle(subDataLayout, sb.length()>0?sb.substring(0, sb.length()-1):"");
								
				dataLayout.addView(vg); 
				}
		}
		 }
		
	}


	
	

	/**
	 * Uses only the first detail category as the description: element 0 is the header title and
	 * element 1 is the text. It needs at least two elements, so a title alone adds no section.
	 * _detailCategories must be non-null here because its size is read without a check.
	 */
	private void updateDiscription(ViewGroup layout, boolean open) {
		String []titleDetails = null;
		if(_currentProperty._detailCategories.size()>0)
			titleDetails = _currentProperty._detailCategories.get(0);
		if(titleDetails!=null && titleDetails.length>1){
			
			ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
			ViewGroup headerLayout = (ViewGroup) vg.findViewById(R.id.headerLayout);
			headerLayout.setBackgroundColor(highlightedBG);
			TextView tv = (TextView) vg.findViewById(R.id.header);
			tv.setText(titleDetails[0]);
			tv.setTextColor(highlightedText);
			tv.setTextSize(20);
			final ImageView iv = (ImageView) vg.findViewById(R.id.indicationImage);
			final ViewGroup dataLayout = (ViewGroup) vg.findViewById(R.id.dataLayout);
			
			iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataLayout.getLayoutParams();
				params.bottomMargin = ProjectUtil.getPixels(15);
			
			if(open)
				updateParagraphDisplayStyle(dataLayout,titleDetails[1]);
			else
				dataLayout.removeAllViews();

			// The array is copied into a final local so the click listener can read element 1 on
			// each expand.
			final String[] ss = titleDetails;
			headerLayout.setOnClickListener(new  View.OnClickListener() {
				boolean flag = open;
				@Override
				public void onClick(View v) {
					flag = !flag;
				
					iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
					
					if(flag){
						updateParagraphDisplayStyle(dataLayout, ss[1]);
					}
					else{
						dataLayout.removeAllViews();
					}
				}
			});

			layout.addView(vg); 
		}
		
		
	}

	/**
	 * Adds the text as one TextView with a left indent of getPixels(20).
	 */
	private void updateParagraphDisplayStyle(final ViewGroup dataLayout,
			String string) {

		TextView tv1 = new TextView(this);
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = ProjectUtil.getPixels(20);
		
		tv1.setLayoutParams(params);
		
		tv1.setTextColor(textColor);
		
		tv1.setText(string);
		tv1.setTextSize(14);
		
		dataLayout.addView(tv1);
	
	}


	/**
	 * The listing-details section is always added, even when there are no info pairs. The table is
	 * rebuilt from _propInfoPairs on every expand, so it follows any change to the current
	 * property's list.
	 */
	private void updateListingDetails(ViewGroup layout, boolean open) {
		
		final ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
		ViewGroup headerLayout = (ViewGroup) vg.findViewById(R.id.headerLayout);
		headerLayout.setBackgroundColor(highlightedBG);
		TextView tv = (TextView) vg.findViewById(R.id.header);
		tv.setTextColor(highlightedText);
		tv.setText(_currentProperty.getInfoHeader());
		tv.setTextSize(20);
		final ImageView iv = (ImageView) vg.findViewById(R.id.indicationImage);
		iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
		final ViewGroup dataLayout = (ViewGroup) vg.findViewById(R.id.dataLayout);
		((LinearLayout.LayoutParams)dataLayout.getLayoutParams()).leftMargin = ProjectUtil.getPixels(15);
			
		((LinearLayout.LayoutParams)dataLayout.getLayoutParams()).bottomMargin = ProjectUtil.getPixels(15);
		
		if(open)
			updateTableDisplayStyle(dataLayout, _currentProperty._propInfoPairs);
		else
			dataLayout.removeAllViews();

		headerLayout.setOnClickListener(new  View.OnClickListener() {
			boolean flag = open;
			@Override
			public void onClick(View v) {
				flag = !flag;
			
				iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
				
				if(flag){
					updateTableDisplayStyle(dataLayout, _currentProperty._propInfoPairs);
				}
				else{
					dataLayout.removeAllViews();
				}
			}
		});

		layout.addView(vg); 
	
}
	 /**
	  * A null list adds nothing. An empty list adds an empty table. The name column has no weight
	  * and the value column has weight 1, so values take the remaining width.
	  */
	 private void updateTableDisplayStyle (final ViewGroup dataLayout, List<String[]> _propInfoPairs)
	    { 
		    TableLayout layout = new TableLayout(this);
	        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
			if(_propInfoPairs!=null)
			{
				for(String[] keyValue: _propInfoPairs)
				{
				 // Each row gets fresh params with a 5-unit left and 2-unit top margin.
				 TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		 	     	 layoutParms.setMargins(5,2, 0, 0);
		
				  TableRow row = new TableRow(this);
				  row.setLayoutParams(layoutParms); 
		  
			      TextView name = new TextView(this);
		          name.setGravity(Gravity.LEFT);
		          name.setText(keyValue!=null && keyValue.length>0? keyValue[0]:""  );
				  name.setTextColor(textColor);
		          name.setTextSize(14);
		          name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		          name.setSingleLine(false);
		          row.addView(name); 
		  
			     TextView value = new TextView(this);
			     value.setGravity(Gravity.LEFT);
				 value.setTextSize(14);

				 value.setText( keyValue!=null && keyValue.length>1? keyValue[1]:""); 
			     value.setTextColor(textColor);
					
			     TableRow.LayoutParams valParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
			     valParams.leftMargin = 4;
			     value.setLayoutParams(valParams);
			     value.setSingleLine(false);
			     row.addView(value); 
					
			     layout.addView(row);
		
				}
				dataLayout.addView(layout);
			}

		 }

	/**
	 * Reads long indicators and falls back to short ones. "OH" adds an expanded Open House section
	 * per indicator, "PR" appends " Price Reduced" to the price, and "NL" shows the new-listing
	 * badge. getIndicators() must not return null, since it is iterated without a check.
	 */
	private void updateOpenHouseData(ViewGroup layout){
		    Indicators indi = _currentProperty.getLongIndicators();
			
			if(indi==null)
				indi = _currentProperty.getShortIndicators();
			
			final TextView price = (TextView) findViewById(R.id.price);
			
			View nlview = findViewById(R.id.newListingLayout);
			// The badge is hidden first, so a rebuilt screen shows it only if an "NL" indicator is
			// still present.
			nlview.setVisibility(View.GONE);
			
		    if(indi!=null)
		    	{
		    		Collection<Indicator> ind = indi.getIndicators();
		    		for(final Indicator in : ind){
		    		if( "OH".equals(in.getType())){
		    			
		    			final ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
		    			ViewGroup headerLayout = (ViewGroup) vg.findViewById(R.id.headerLayout);
		    			headerLayout.setBackgroundColor(highlightedBG);
		    			TextView tv = (TextView) vg.findViewById(R.id.header);
		    			tv.setTextColor(highlightedText);
		    			tv.setText("Open House");
		    			tv.setTextSize(20);
		    			
		    			final ImageView iv = (ImageView) vg.findViewById(R.id.indicationImage);
		    			iv.setImageDrawable(getResources().getDrawable(R.drawable.collapse));
		    			final ViewGroup dataLayout = (ViewGroup) vg.findViewById(R.id.dataLayout);
		    			pouplateOpenHouseTable(in, dataLayout);

		    			headerLayout.setOnClickListener(new  View.OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					// Open/closed is read from the current child count instead of a
		    					// flag. A section whose indicator has no schedules has no rows, so
		    					// every click takes the populate branch.
		    					if(dataLayout.getChildCount()>0){
		    						iv.setImageDrawable(getResources().getDrawable(R.drawable.expand));
		    						dataLayout.removeAllViews();
		    					}
		    					else {
		    						iv.setImageDrawable(getResources().getDrawable(R.drawable.collapse));
		    						pouplateOpenHouseTable(in, dataLayout);
		    					}
		    				}
		    			});

		    			layout.addView(vg);
		    		}
		    		else if("PR".equals(in.getType()) ){
		    			// Appends to the text that updateBedsBath already set. Example: "$300,000
		    			// " becomes "$300,000   Price Reduced".
		    			price.setText(price.getText() + " Price Reduced");
		    		}
		    		else if("NL".equals(in.getType()) ){
		    			nlview.setVisibility(View.VISIBLE);
		    		}
		    	}
		    }
		}
	
	 /**
	  * One tappable row per schedule, and tapping a row starts adding that schedule to the
	  * calendar. A null schedule list adds no rows. Every row but the last gets a separator in the
	  * text colour, and the last one's is transparent.
	  */
	 protected void pouplateOpenHouseTable(Indicator in, ViewGroup vg){
    	List<OpenHouseSchedules> scheduleList = in.getSchedules();
    	final String message = in.getMessage();
    	int size = scheduleList!=null?scheduleList.size():0;
    	
    	for(int i=0; i<size; i++)
    	{	
    		final OpenHouseSchedules openHouseSchedule = scheduleList.get(i);
    		View v= ViewGroup.inflate(this, R.layout.openhouse_row, null);
    		((TextView) v.findViewById(R.id.header)).setText(openHouseSchedule.getDisplay());
    		v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ResultDetailNew.this.getShareDataAndPosttoCalendar(_currentProperty, message, openHouseSchedule);
					
				}
			});
    		((TextView) v.findViewById(R.id.header)).setTextColor(textColor);
    		v.findViewById(R.id.header).setSelected(true);
    		if(i!=size-1)
    			v.findViewById(R.id.seperator).setBackgroundColor(textColor);
    		else
    			v.findViewById(R.id.seperator).setBackgroundColor(Color.TRANSPARENT);
    	   	vg.addView(v);
    	}
	}

	/**
	 * A null getSchedules() builds no rows. The dialog is only shown when at least one row was
	 * built.
	 */
	protected void handleAction(Indicator in) {
		
		FlurryLogger.logFlurryEvent("01-Property Details", "Selected", "Open House");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        builder.setTitle("Add to My Calendar");
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("Cancel", null);
        final String message = in.getMessage();
        final List<OpenHouseSchedules> scheduleList = in.getSchedules();
        int size = scheduleList!=null?scheduleList.size():0;
        
        int i = 0;
        final String openHouseSchedules[] = new String[size];
        if (scheduleList != null)
        for(OpenHouseSchedules openHouseSchedule: scheduleList){
        	// Start times are parsed as "yyyy-MM-dd HH:mm" and shown as weekday, month, day and
        	// 12-hour time. A broker-open schedule (type "B", any case) gets a "Broker Open -"
        	// prefix.
        	String start = openHouseSchedule.getStartTime();
        	SimpleDateFormat outFormat = new SimpleDateFormat("EEE, MMM d 'at' hh:mm aaa");
        	SimpleDateFormat informat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        	try{
        		openHouseSchedules[i++] = ("B".equalsIgnoreCase(openHouseSchedule.getType())?"Broker Open -":"")+ outFormat.format(informat.parse(start));
        	}catch(ParseException e){
        		Log.i(TAG, "Unable to parse:"+ start);
        		// An unparsable start is shown unchanged so the row still appears. i still
        		// advances, which keeps the dialog rows matched one-to-one with scheduleList.
        		openHouseSchedules[i++] = start;
        	}
        }
        
        if(i>0){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, openHouseSchedules){
        	
        	@Override
        	public View getView(int position, View convertView,ViewGroup parent) {
        		
        		
        		// Reuses a recycled row when one is given and inflates a new one otherwise. The
        		// text is then centred on a default button background.
        		if(convertView==null){
        			convertView = View.inflate(parent.getContext(), android.R.layout.select_dialog_item, null);
        		}
        			
        			TextView tv	= (TextView) convertView.findViewById(android.R.id.text1);
        			tv.setGravity(Gravity.CENTER_HORIZONTAL);
        			tv.setBackgroundResource(android.R.drawable.btn_default);
        			tv.setText(getItem(position));
        		
        		return convertView;
        	}
        };
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row index maps straight to scheduleList because the strings were built from
				// it in the same order.
				OpenHouseSchedules sch = scheduleList.get(which);
				getShareDataAndPosttoCalendar(_currentProperty, message, sch);
				
			}
		});
        AlertDialog alert = builder.create();
        alert.show();
        }
	}

	/**
	 * Fetches share data for the property in the background with code "O", then opens the calendar
	 * editor on the UI thread. A failed fetch still opens the editor, just without share text.
	 */
	private void getShareDataAndPosttoCalendar(final Property ap, final String title, final OpenHouseSchedules sch) 
	{
		SearchRunnable shareTweet = new SearchRunnable(this, 1,"Loading...") {
			 Share s=null;
			
			 @Override
			protected void doSearch() {
				Response res = _server.getEmailSharingData(ap.getPropertyId(), "O");
				s = res!=null?res.getShare(): null;
				
			}

			@Override
			protected void doneLoading() {
				addAndOpenCalender(ap, title, sch, s);
				
			}

		};
		shareTweet.go();
	}
	
	 /**
	  * Opens the calendar's event editor through ACTION_EDIT with the event MIME type. Begin and
	  * end times are epoch milliseconds parsed with the same pattern as the start-time strings. An
	  * unparsable start or end time aborts before startActivity, and the exception goes to
	  * CrashReporter.
	  */
	 private void addAndOpenCalender(Property ap, String title, OpenHouseSchedules sch, Share shareData) {
		 
		 try{
		 String note = null;
		 FlurryLogger.logFlurryEvent("01-Open House", "Where",  "Property Details");
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 Intent intent = new Intent(Intent.ACTION_EDIT);
		 intent.setType("vnd.android.cursor.item/event");
		 Log.i("Start Date",sch.getStartTime()+":"+ sdf.parse(sch.getStartTime()).toString());
		 // The start time is parsed a second time here, after the log line, and this value is the
		 // one passed as beginTime.
		 intent.putExtra("beginTime", sdf.parse(sch.getStartTime()).getTime());
		 intent.putExtra("allDay", false);
		 note = sch.getRemarks();
		 // Example: remarks "Bring ID" become "\n\nNote: Bring ID". Empty remarks stay "" and add
		 // nothing.
		 if(note!=null && note.length()>0)
			 note = "\n\nNote: "+note;
		 String shareMessage = shareData!=null?shareData.getMessage():null;
		 String url = shareData!=null?shareData.getUrl():null;
		 // The description is the share message, then the URL, then the note, with no separators
		 // between the first two. Example: message "See this home ", URL "u", no note gives "See
		 // this home u".
		 intent.putExtra("description",  new StringBuilder(shareMessage!=null?shareMessage:"").append("").append(url!=null?url:"").append((note!=null)?note:"").toString());
		 intent.putExtra("eventLocation", ap.getAddress());
		 Log.i("End Date",sch.getStartTime()+":"+ sdf.parse(sch.getEndTime()).toString());
		 intent.putExtra("endTime", sdf.parse(sch.getEndTime()).getTime());
		 intent.putExtra("title", title);
		 startActivity(intent);
		 
		 } catch(ParseException e){
			 CrashReporter.Log(CrashReporter.getStackTrace(e));
			
		 }		
	}





	/**
	 * Builds one collapsible section per server-defined header. The expanded state is stored on
	 * the Header object itself, so a screen rebuilt for the same property reopens the same
	 * sections. getHeaders() must not be null once data exists.
	 */
	private void updateHeadersData(ViewGroup layout) {
		
		PropertyData data = _currentProperty.getPropertyData();

		if(data!=null)
		{
			List<Header> headerList = data.getHeaders();
			for(final Header h : headerList)
			{
					final ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
					vg.setBackgroundColor(Color.WHITE);
					ViewGroup headerLayout = (ViewGroup) vg.findViewById(R.id.headerLayout);
					headerLayout.setBackgroundColor(highlightedBG);
					TextView tv = (TextView) vg.findViewById(R.id.header);
					tv.setTextColor(highlightedText);
					tv.setText(h.getDisplayName());
					tv.setTextSize(20);
					final ImageView iv = (ImageView) vg.findViewById(R.id.indicationImage);
					iv.setImageDrawable(getResources().getDrawable(h.isExpanded()?R.drawable.collapse:R.drawable.expand));
					
					if(h.isExpanded()){
							final ViewGroup dataLayout = (ViewGroup) vg.findViewById(R.id.dataLayout);
							updateSubHeaders(dataLayout, h.getSubHeaders());
					}
					
					headerLayout.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Pro Information");
							// A header that requires "AUTHENTICATE" opens the Pro login instead of
							// toggling unless the session id is the secure-login one. The
							// section's state is left unchanged.
							if ("AUTHENTICATE".equals(h.getRequiredaction()) && !DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)) 
							{
								final Intent i = ProjectUtil.getIntentForFilterString(ResultDetailNew.this, "ProAuthenticate", null);
								FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "Pro Info - Property Details");
								startActivityForResult(i, RE_AUTHENTICATE_ACTION);
								
							} 	
							else 
							{
								// Toggles the model first, then redraws the icon and content from
								// the new value.
								h.setExpanded(!h.isExpanded());
								
								ViewGroup dataLayout = ((ViewGroup)vg.findViewById(R.id.dataLayout));
								iv.setImageDrawable(getResources().getDrawable(h.isExpanded()?R.drawable.collapse:R.drawable.expand));
								if(h.isExpanded()){
									updateSubHeaders(dataLayout,h.getSubHeaders());
								}
								else{
									dataLayout.removeAllViews();
								}
							}
						}
 					});
					layout.addView(vg);
			}					
		}		
		
	}

	/**
	 * To populate data for sub-headers. contentHeaders and Action is used to populate data
	 */
	private void updateSubHeaders(ViewGroup vg, List<SubHeader> list) {
		
				if(list!=null)
					for(final SubHeader sh : list)
				{				
					
						// An "action" subheader shows only its image and hides the title and
						// expand icon. Any other type becomes a collapsible title whose content
						// headers are shown when expanded.
						if("action".equalsIgnoreCase(sh.getType()))
						{
							ViewGroup sv = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
							ViewGroup headerLayout = (ViewGroup) sv.findViewById(R.id.headerLayout);
							sv.findViewById(R.id.header).setVisibility(View.GONE);
							sv.findViewById(R.id.indicationImage).setVisibility(View.INVISIBLE);
							sv.findViewById(R.id.actionImageLayout).setVisibility(View.VISIBLE);
							final ImageView iv = (ImageView) sv.findViewById(R.id.actionImage);
							final ActionItem action = sh.getActionItem();
							final Image image = action!=null?action.getImage():null;
							Bitmap imageBitMap = image!=null?image.getImageBitMap():null;
							// An action subheader without an image bitmap keeps the layout's
							// default size and shows no image.
							if(imageBitMap!=null){
								iv.getLayoutParams().width = imageBitMap.getWidth();
								iv.getLayoutParams().height = imageBitMap.getHeight();
							}
							iv.setImageBitmap(imageBitMap);

							iv.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									
									final String actionType = action.getType();
									
									// WEBVIEW and WEB_VIEW_NO_HEADER both open the internal web
									// view, and the last argument is true only for WEBVIEW. Action
									// types that are not listed do nothing on click.
									if("WEBVIEW".equalsIgnoreCase(actionType) || "WEB_VIEW_NO_HEADER".equalsIgnoreCase(actionType))
									{
										final String url = action.getActionvalue();
					
										ProjectUtil.openInternalWebView(ResultDetailNew.this, url, false, "WEBVIEW".equalsIgnoreCase(actionType));
										
										
									} 
									else if("BROWSER".equalsIgnoreCase(actionType))
									{
										final String url = action.getActionvalue();
										ProjectUtil.openBrowser(ResultDetailNew.this, url);
									} 
									else if("PHONE".equalsIgnoreCase(actionType))
									{
										String phone = action.getActionvalue();
										
										// ACTION_CALL places the call directly instead of showing
										// the dialer. Android allows this only with the CALL_PHONE
										// permission.
										Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
										startActivity(dial);
									}
								}
							});
							vg.addView(sv);
						} 
						else 
						{	
							ViewGroup sv = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
							ViewGroup headerLayout = (ViewGroup) sv.findViewById(R.id.headerLayout);
							TextView tv = (TextView) sv.findViewById(R.id.header);
							tv.setTextColor(textColor);
							tv.setText(sh.getDisplayName());
							tv.setTextSize(18);
							final ImageView iv = (ImageView) sv.findViewById(R.id.indicationImage);
							iv.setImageDrawable(getResources().getDrawable(  sh.isExpanded()?R.drawable.collapse:R.drawable.expand));
							final ViewGroup dataLayout = (ViewGroup) sv.findViewById(R.id.dataLayout);
							((LinearLayout.LayoutParams)dataLayout.getLayoutParams()).leftMargin = ProjectUtil.getPixels(25);
							
							// The expanded state lives on the SubHeader, like the top-level
							// headers.
							if(sh.isExpanded())
								updateContentHeader(dataLayout, sh.getContentHeader());
							else
								dataLayout.removeAllViews();

							sv.findViewById(R.id.headerLayout).setOnClickListener(new  View.OnClickListener() {
								@Override
								public void onClick(View v) 
								{
									// The analytics label is the subheader's display name.
									FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected",  sh.getDisplayName());
									sh.setExpanded(!sh.isExpanded());
									iv.setImageDrawable(getResources().getDrawable(sh.isExpanded()?R.drawable.collapse:R.drawable.expand));

									if(sh.isExpanded())
									{
										updateContentHeader(dataLayout, sh.getContentHeader());
									} 
									else{ 
										dataLayout.removeAllViews();
									}
								}
							});
							vg.addView(sv);
						}
				}  
	}

	/**
	 * Each content header is drawn as a bold title with a blank indicator image of width
	 * getPixels(20). Its content is always shown, with no toggle. A null list adds nothing.
	 */
	private void updateContentHeader(ViewGroup v,	List<ContentHeader> contentHeadersList) {
				
				if(contentHeadersList!=null)
					for(ContentHeader ch: contentHeadersList)
						{
							ViewGroup sv = (ViewGroup) View.inflate(this, R.layout.details_headers, null);
							View header = sv.findViewById(R.id.headerLayout);
							header.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
							TextView tv = (TextView) sv.findViewById(R.id.header);
							tv.setText(ch.getDisplayName());
							tv.setTextSize(16);
							tv.setTextColor(textColor);
							tv.setTypeface(Typeface.DEFAULT_BOLD);
							ImageView iv = (ImageView) sv.findViewById(R.id.indicationImage);
							iv.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
							iv.getLayoutParams().width = ProjectUtil.getPixels(20);
							iv.setImageBitmap(null);
							
							ViewGroup dataLayout = (ViewGroup) sv.findViewById(R.id.dataLayout);
							
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataLayout.getLayoutParams();
								params.setMargins(ProjectUtil.getPixels(10), 0, 0, ProjectUtil.getPixels(15));

							// Content is rendered only for the "Indented List" style, so other
							// styles leave an empty block under the title.
							updateContent(dataLayout, ch.getCdata());
							v.addView(sv);
					}
	}

	private void updateContent(ViewGroup v, ContentData cdata) {
		// Any other display style, or null content data, adds nothing. For this style,
		// getContentData() must not be null.
		if(cdata!=null && "Indented List".equals(cdata.getDisplayStyle()))
		{

			List<String> delist = cdata.getContentData();
					for (String de : delist) 
					{
						TextView tv = new TextView(this);
						
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(ProjectUtil.getPixels(30), ProjectUtil.getPixels(2), 0, 0);

						tv.setLayoutParams(params);
						
						tv.setTextColor(textColor);
						tv.setTextSize(14);
						tv.setText(de);
						tv.setLinkTextColor(textColor);
						
						v.addView(tv);
					}				
		
		}
	}
	
	

	/**
	 * Recreated on each rebuild. updatePictures does nothing until it exists.
	 */
	private GalleryAdapter galleryAdapter;

	/**
	 * The adapter's count comes from the property's image count, not from what has been
	 * downloaded, so cells exist at once and show progress until their bitmap arrives.
	 */
	private void updateImageGallery() 
	{

		Gallery photos = (Gallery) findViewById(R.id.photos);
    	galleryAdapter = new GalleryAdapter();
    	photos.setAdapter(galleryAdapter);
		photos.setOnItemClickListener( new GalleryListener());
		int count = galleryAdapter.getCount();
    	// Starts on the second image when there are at least two. Example: 5 images selects index
    	// 1, while 1 or 0 images select index 0.
    	photos.setSelection(count>1?1:0, true);	
	}	
	
	/**
	 * Called on the UI thread by the downloader. It points the adapter at the shared cache and
	 * notifies it, and setBitmaps has already notified once.
	 */
	public void updatePictures(Map<Integer, Bitmap> _displayImgs) {
		if(galleryAdapter!=null)
    	{
			galleryAdapter.setBitmaps(_displayImgs);
    		galleryAdapter.notifyDataSetChanged();
    	}
		
		
	}

	private void updateBedsBath() {
		TextView address = (TextView) findViewById(R.id.address);
		TextView bedsBath = (TextView) findViewById(R.id.bedbath);
		TextView price = (TextView) findViewById(R.id.price);
		
		address.setTextColor(textColor);
		bedsBath.setTextColor(textColor);
		price.setTextColor(textColor);

		// The unit is appended only when it is non-null and at most 5 characters. Example: street
		// "12 Oak St" with unit "4B" gives "12 Oak St 4B". A 13-character unit is dropped and only
		// the street is shown.
		String addressStr = _currentProperty.getUnit()!=null && _currentProperty.getUnit().length()<=5?
				_currentProperty.getStreet() + " " +  _currentProperty.getUnit() : _currentProperty.getStreet();

		String priceStr = _currentProperty.getPrice();
		String bedsBathStr = _currentProperty.getBasicDisplay();

		// Each line ends in two spaces, and open-house "PR" handling later appends to the price
		// text built here.
		address.setText(addressStr + "  ");
		bedsBath.setText(bedsBathStr + "  ");
		price.setText(priceStr + "  ");
	
	}

	/**
	 * Rerun on every rebuild, so the buttons follow the iterator's new position after each move.
	 */
	private void initNaviationButtons() {
		
		View prevButton = findViewById(R.id.preiousPropertyLayout);
		View nextButton = findViewById(R.id.nextPropertyLayout);
		
		
	 // Hide the navigation buttons at either end of the search results.
    	if (_currentProperty.getIterator().isFirst()){
    		// INVISIBLE keeps the button's space in the layout, so the remaining button does not
    		// shift.
    		prevButton.setVisibility(View.INVISIBLE);
    	}
    	else{		
    		prevButton.setVisibility(View.VISIBLE);
    		prevButton.setOnClickListener(itPrevious);
    	}
    	
    	if (_currentProperty.getIterator().isLast()) {
    		nextButton.setVisibility(View.INVISIBLE);
    	}
    	else{
    		nextButton.setVisibility(View.VISIBLE);
    		nextButton.setOnClickListener(itNext);
    	
    	}
	}

	public static void setProperty(Property p) {

	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
       // Returning false keeps the menu from showing while any server call is running.
       if(SearchRunnable.isServerCallActive)
    	   return false;
       else return true;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
      	
		 // If a server call is active when the menu is first created, no items are added and the
		 // menu is not shown.
		 if(SearchRunnable.isServerCallActive)
    	   return false;
    	
    	
		// The third argument of menu.add is the sort order, so items appear by that value, not by
		// the order of these calls. Each icon is resized to 70 by 70 through ProjectUtil.
		menu.add(Menu.NONE, MENU_CALL, Menu.FIRST, "Contact").setIcon(ProjectUtil.resizeImage(getApplicationContext(), R.drawable.btn_contact_off, 70, 70));
		
		String areaSupport = getString(R.string.is_c21_build);
		// Boolean.parseBoolean is true only for "true" in any case. Any other string resource
		// value leaves Area out.
		if(Boolean.parseBoolean(areaSupport)){
			
			menu.add(Menu.NONE, MENU_AREA, Menu.FIRST, "Area").setIcon(ProjectUtil.resizeImage(getApplicationContext(), R.drawable.area, 70, 70));
			// Users with fewer than 3 logins get a toast about the Area option each time this menu
			// is created.
			if (RatingAppUtil.getLoginCount(this) < 3) {
	             String txt = getResources().getString(R.string.area_toast_prompt);
	             Toast t = Toast.makeText(this, txt, Toast.LENGTH_LONG);
	             t.setGravity(Gravity.CENTER, 0, 0);
	             t.show();
	          }
				}
    	
		menu.add(Menu.NONE, MENU_REFINE, Menu.FIRST+2, "Refine").setIcon(ProjectUtil.resizeImage(getApplicationContext(), R.drawable.btn_refine_off, 70, 70));

    	
    	// Save appears only when saving is enabled for the current application, and Navigate only
    	// when turn-by-turn navigation is available.
    	if(ProjectUtil.isSaveEnabled(SearchProvider.getInstance().getApplication()))
    		menu.add(Menu.NONE, MENU_SAVE, Menu.FIRST+3, "Save").setIcon(ProjectUtil.resizeImage(getApplicationContext(), R.drawable.btn_save_off,70,70));
    	
    	if(ProjectUtil.isTurnByTurnNavAvailable(this))
    		menu.add(Menu.NONE, MENU_NAV, Menu.FIRST+5, "Navigate").setIcon(ProjectUtil.resizeImage(getApplicationContext(), R.drawable.btn_nav_off,70,70));
    	
    	menu.add(Menu.NONE, MENU_SMS, Menu.FIRST +4, "Share").setIcon(ProjectUtil.resizeImage(getApplicationContext(), R.drawable.btn_share_off,70,70));
    	
    	menu.add(Menu.NONE, MENU_HOME, Menu.FIRST +6, "Home").setIcon(ProjectUtil.resizeImage(getApplicationContext(), R.drawable.btn_home_off,70,70));
    	 
       return true;
    }
    
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   	super.onConfigurationChanged(newConfig);
    	// Turning to landscape opens the full-screen photo show at the first image, but only for a
    	// property that has images.
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
    	{
    		doBigScreen(0);
    	}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
			return handleOptionsItemSelection(item.getItemId());
    }

	/**
	 * Returns false for ids that are not listed, so the framework can try other handlers. It is
	 * also called internally with MENU_MAP or MENU_PHOTO from the view-type dialog.
	 */
	protected boolean handleOptionsItemSelection(int id) {
		
		switch (id) {
			
			case MENU_SAVE:
				doSaveProp();
				break;
	
			case MENU_REFINE:
				FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Refine");
				onRefine();
				break;
	
			case MENU_SMS:
				shareProperty();
				break;
					
			case MENU_HOME:
				FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Home");
				ProjectUtil.goHome(this);
				break;
				
			case MENU_AREA:
			{
				setLocationParams();
				ProjectUtil.setAreaViewDataType(_server.getApplication());
				FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Area");
				ProjectUtil.displayAreaViewDialog(this, ProjectUtil.getAreaViewDataType(), 0);
			}
			break;
			
			case MENU_VIEW:
				String[] options = {"Map View","Photo View"};
				int [] optionsIconIds= {R.drawable.menu_map,R.drawable.photo_view};
				
				// Without images, only "Map View" is offered, so index 0 still means the map.
				if(_currentProperty.getImageCount()<1){
					options = new String[]{"Map View"};
					optionsIconIds = new int[]{R.drawable.menu_map};
				}
				
				ProjectUtil.displayViewTypes("Show Property In", -1, this,options,optionsIconIds
						, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Dialog positions are turned back into menu ids, and the menu dispatch
						// handles them.
						switch(which){
							case 0:
								handleOptionsItemSelection(MENU_MAP);
								break;
							case 1:
								handleOptionsItemSelection(MENU_PHOTO);
						}
					}
				});
				break;
		
			case MENU_MAP:
				switchToMap();
				break;

			case MENU_PHOTO:
				switchToPhoto();
				break;
		
			case MENU_NAV:
				navigate();
				break;
			
			case MENU_CALL:
				contactAgent();
				break;
				
			default:
				return false;
       }
		return true;
	}

	/**
     * Send information via various channels
     */
    public void shareProperty(){
    	
      	FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Share");
      	displaySendInfoDialog(this, _currentProperty.getBrand(), _currentProperty);
    }
    public void contactAgent(){
    	
      	FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Contact");
      	ProjectUtil.displayContactDialog(this, _currentProperty.getBrand(), _currentProperty);  	
     }
    
    
    public void navigate(){
    
      	FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Directions/Navigation");
      	ProjectUtil.triggerNavigation(this, _currentProperty);
    }
    
    /**
     * Opens advanced search only when the ADVANCED_SEARCH_SCREEN_TEMPLATE config value is present
     * and not "0". Any other value leaves the click with no effect beyond the log line.
     */
    private void onRefine() 
    {
    	CrashReporter.logCrashLyticsLog( "Clicked on refine.");
    	
		String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
	
    	if (value != null && !"0".equalsIgnoreCase(value)) 
    	{
			FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Refine");
			
			Set<Integer> flags = new HashSet<Integer>();
		
			flags.add(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("defaultView", -1);
		    params.put("searchType", results.getSearchType());
		    List<String> categoryList = new ArrayList<String>();
		    categoryList.add(getPackageName());
		    // The package name and the config value are both passed as Intent categories, so the
		    // value picks the advanced-search screen variant.
		    categoryList.add(value);
			ProjectUtil.sendIntentWithFiltersAndCategory(this, "AdvancedSearch", params, null,
					categoryList, false);
		}
    	
    }
    /**
     * Hands the property and brand to PhotoView through its static setters before sending the
     * Intent, then finishes this screen.
     */
    private void switchToPhoto() {
    	
    	PhotoView.setResultSet(_currentProperty);
		PhotoView.setBrandConfig(_brandConfig);
    	
		ProjectUtil.sendIntent(this, "com.lorranix.android.results.PhotoView", "searchtype", SearchResults.getSearchType());
		finish();
    
    }
    
    /**
     * Fetches SMS text for the property in the background, then rebuilds the screen and opens the
     * SMS composer with that text, which is "" if doSearch never set it.
     */
    void doSms() {    	
	
	    	 SearchRunnable dosms = new SearchRunnable(this)
	    	 	{
                    private String textMsg = "";
                    @Override
                    protected void doSearch()
                    {
                       	 textMsg = _server.getSmsMsg(_currentProperty.getPropertyId(), "1234567");
                    }

					@Override
                    protected void doneLoading() {
                    	setupResultScreen();
                		ProjectUtil.sendSMS(ResultDetailNew.this, textMsg);
                    }          
	  	    };
	  	    dosms.go();    	
	    }
    
      
    /**
     * If saving favourites needs a secure login and the session is not the secure-login one, the
     * Pro login opens instead. Otherwise the result set is republished and SaveProperty gets the
     * same position keys that onCreate reads.
     */
    private void doSaveProp() {

    	String brName = null;

    	boolean	flag = ProjectUtil.isSaveFavSecured(SearchProvider.getInstance().getLoginServerResp()); 
    	
		if(!DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID) && flag){
			
    		ProjectUtil.sendIntentWithFilters(this, "ProAuthenticate", null, false);
			
    	}
		else{
        	FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Save");
        	FlurryLogger.logFlurryEvent("01-Saved Favorites by Screen", "Save Property", "Property Details");

        	BrandingInformation br = _currentProperty !=null?_currentProperty.getBrand():null;
        	if(br!=null)
        		brName = br.getBrandName();
        	
        	if(brName!=null)
        		FlurryLogger.logFlurryEvent("01-Saved Favorites by Summary", "Save Property", brName);

        	DataDictionary.getInstance().putData("searchresults", results);
        	
    		Map<String, Object> extras = new HashMap<String, Object>();
    		// Example: the third unit of the fifth listing sends searchpos 4 and unitpos 2. A
    		// property directly in the results sends its own index and unitpos -1.
    		if(_currentProperty._parent instanceof Location)
    		{
    			extras.put("searchpos",_currentProperty._parent._myIndex);
    			 extras.put("unitpos",_currentProperty._myIndex);
    			
    		}
    		else
    		{
    			extras.put("searchpos", this._currentProperty._myIndex);
    			extras.put("unitpos", -1);
    		}
    		extras.put("chacheParam","searchresults");
     		ProjectUtil.sendIntentWithFilters(this, "SaveProperty", extras, false);
    		   		
		}
    }
    
    /**
     * Does nothing here. It is protected, so subclasses can add header buttons, and it runs on
     * every rebuild and restart.
     */
    protected void initHeaderButtons(Activity parent) { }
           


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}


	/**
	 * Opens the full-screen photo show at position, only for a property with images. The
	 * property's bitmap list is cleared first. The property is handed over both through
	 * PhotoShow's static setter and in DataDictionary under "details", and the position is sent as
	 * both "position" and "searchpos".
	 */
	protected void doBigScreen(int position) {
		
		if(_currentProperty.hasImages())
		{
	    	_currentProperty.clearBitmapList();
	    	PhotoShow.setProperty(_currentProperty);
			
					  
	    	Map<String, Object> params = new HashMap<String, Object>();
	 
	    	params.put("searchtype", SearchResults.getSearchType());
	    	params.put("position", position);
	    	
	    	DataDictionary.getInstance().putData("details", _currentProperty);
	    	params.put("searchpos", position);
	    	params.put("chacheParam","details");
	    	
  		
	       	ProjectUtil.sendIntentWithFilters(this, "PhotoShow", params, false);
		}	
		
	}
	


	 public class GalleryListener implements AdapterView.OnItemClickListener
	    {
	        public void onItemClick(AdapterView<?> av, View vv, int position, long id)
	        {
		        doBigScreen(position);
	        }
	    }
    
	/**
	 * Cells are drawn from the map set through setBitmaps, which starts as an empty private map
	 * and becomes the shared cache on the first updatePictures.
	 */
	private class GalleryAdapter extends BaseAdapter {
		
		private Map<Integer, Bitmap> _displayImgs = new HashMap<Integer, Bitmap>();
		
		GalleryAdapter() {
		}

		
		public void setBitmaps(Map<Integer,Bitmap> displays){
			_displayImgs = displays;
			notifyDataSetChanged();
		}
		public long getItemId(int i) {return i;}
		
	
		public int getCount() {
			return _currentProperty.getImageCount();
		}

	
		public Object getItem(int i) {return null;}

	
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Bitmap bm = null;
			if(convertView==null)
				convertView = View.inflate(parent.getContext(), R.layout.photo_downloading_layout, null);
			
			View progressbar = convertView.findViewById(R.id.progressBarLayout);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
			TextView count = (TextView) convertView.findViewById(R.id.imageCount);
			// Example: the first cell of 6 images reads "1 of 6".
			count.setText(position+1 + " of " + getCount());
			 
			// A cell without a stored bitmap, including a null stored after a failed download,
			// keeps showing the progress layout.
			if(_displayImgs.size()>position)
				bm = _displayImgs.get(position);
			
			// Thumbnails are half the device width at a 4:3 ratio. Example: DEVICE_WIDTH 720 gives
			// 360 by 270, the same size the downloader asks for.
			thumb.getLayoutParams().width = ProjectUtil.DEVICE_WIDTH/2;
			thumb.getLayoutParams().height = (int) ((ProjectUtil.DEVICE_WIDTH/2)*0.75f);
		
			if(bm!=null)
			{
				thumb.setImageBitmap(bm);
				progressbar.setVisibility(View.GONE);

			} else{
				progressbar.setVisibility(View.VISIBLE);

			}
				
			return convertView;
		}
	}
	
	
	/**
	 * If a download thread is still alive, it is interrupted, the cache is cleared, and the method
	 * recurses. With the reference now null, the recursion starts a fresh thread. If no thread is
	 * alive, the cache is kept, so a restart after onPause downloads only the missing indexes.
	 */
	protected void backgroundImageGet(final Activity parent) {
		
		if(imageDoanloader!=null && imageDoanloader.isAlive())
        {
        	// restart the download with a fresh image cache
        	if(imageDoanloader!=null)
        	{
        		imageDoanloader.interrupt();
        	    imageDoanloader = null;
        	    _displayImgs.clear();
        	     backgroundImageGet(parent);
        	   }
        } 
        else
		{
        	
    		// Downloads each missing image in index order. A fresh interrupt is checked before
    		// each image and again before storing it.
    		imageDoanloader = new Thread()
    		{
    			public void run()
    			{ 
    				if (_currentProperty != null)
    				{
    					final int count = _currentProperty.getImageCount();
    					for(int i = 0; i<count;i++)
    					{
    						if(isInterrupted())
  							  return;
    						// Indexes that already hold a bitmap are skipped.
    						if (_displayImgs.size() <= i || _displayImgs.get(i) == null)
    						{
    							String baseURL = _currentProperty.getImageUrl(i);
    							if(baseURL!=null)
    							{
    								StringBuilder url = new StringBuilder(baseURL);
    								// Size and quality parameters are appended after '&'. Example:
    								// DEVICE_WIDTH 720 adds "&height=270&width=360&quality=0.8".
    								url.append("&height=").append(((int)(((ProjectUtil.DEVICE_WIDTH/2)*0.75f))));
    								url.append("&width=").append(ProjectUtil.DEVICE_WIDTH/2);
    								url.append("&quality=").append("0.8");
	
    								
    								Bitmap downloaded = DataProvider.downloadBitmap(url.toString());
    								// A failed download is replaced by the shared no-photo bitmap
    								// scaled to thumbnail size. If that bitmap is also null, null
    								// is stored and the cell keeps its progress display.
    								if(downloaded ==null && ProjectUtil.NO_PHOTO!=null)
    									downloaded = Bitmap.createScaledBitmap(ProjectUtil.NO_PHOTO, ProjectUtil.DEVICE_WIDTH/2, (int)((ProjectUtil.DEVICE_WIDTH/2)*0.75f), false);
   
    								// Skipping the store after an interrupt keeps a stopped thread
    								// from writing into a cache that was cleared for another pass
    								// or property.
    								if(!isInterrupted()){
	    								_displayImgs.put(i, downloaded);
	    								ResultDetailNew.this.runOnUiThread(new Runnable() {
	    								public void run() {
		    								 updatePictures(_displayImgs);
	    								}
	    							});
    								}
    							}
    						}
    					}

    					// One final refresh after the loop, so the gallery is redrawn even when
    					// every image was already cached.
    					if(!isInterrupted()){			
    						ResultDetailNew.this.runOnUiThread(new Runnable() {
	    						public void run() {
	    							if(_displayImgs!=null)
	    								updatePictures(_displayImgs);
	    						}
    						});
    					}
    				}
    			}
    		};
    		imageDoanloader.start();
        }
	}
	
	/**
	 * Shows a non-cancelable error alert with a single OK button. When goBack is true, OK also
	 * finishes the activity.
	 */
	protected void doAlertDialog(String msg, boolean goBack) {
		
		final Activity rdn = this;
	
		final boolean finish = goBack;
		
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(finish)
				rdn.finish();
			}
		};
		AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
		

		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle(getString(R.string.error_title));
		winAlert.setMessage(msg);
		winAlert.setNeutralButton("OK", okListener);
		winAlert.create().show();
	}

	/**
	 * Styles the header bar from the property's own brand only. Unlike setupResultScreen, it has
	 * no home-brand fallback, so with no property brand the bar is left unstyled and _brandConfig
	 * becomes null.
	 */
	protected void addHeaderBar() {

		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if (hdr != null)
		{
			_brandConfig = _currentProperty !=null?_currentProperty.getBrand():null;
			if (_brandConfig != null)
			{
				hdr.setBackgroundColor(_brandConfig.getHeaderColor());
				
				Bitmap bmdtemp = _brandConfig.getHeaderImage();
				BitmapDrawable drawable = null;
				if(bmdtemp!=null)
					drawable = new BitmapDrawable(getResources(), bmdtemp);
				
				// Without a brand header image, the bundled login_header image is used.
				if(drawable == null)
					drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				
				if (drawable != null) {
					ImageView iv =   ((ImageView) hdr.findViewById(R.id.ImageView01));
					// The image is shown at half its intrinsic size in each dimension.
					iv.getLayoutParams().height = drawable.getIntrinsicHeight()/2;
					iv.getLayoutParams().width = drawable.getIntrinsicWidth()/2;
					iv.setImageDrawable(drawable);
				}
				
				// On a light header colour, the map action switches to its dark icon.
				if(!ProjectUtil.isDarkColor(_brandConfig.getHeaderColor())){
					((ImageView)hdr.findViewById(R.id.headerAction)).setImageResource(R.drawable.map_dark);
				}
					
				View call = hdr.findViewById(R.id.call);
				
				if(call!=null)
				{
					call.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Contact");
				        	ProjectUtil.displayContactDialog(ResultDetailNew.this, _brandConfig, _currentProperty);
						}
					});
				}
			}
		}

	}
	
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}
	
	/**
	 * Starts the analytics session with the app's key and the shared continuation timeout. onStop
	 * ends it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Image cleanup runs only while the flag is set and a property was loaded.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_cleanupFlag && _currentProperty != null)
			_currentProperty.cleanupImages();
	}


	/**
	 * Restarts the downloader that onPause interrupted and reapplies the header. The detail
	 * sections are not rebuilt.
	 */
	@Override
	public void onRestart() {
		super.onRestart();


		backgroundImageGet(this);
		addHeaderBar();
		initHeaderButtons(this);

	}
	
	 /**
	  * Clears the shared location parameters, then copies this property's street, zip, city and
	  * state into them for the Area view.
	  */
	 public void setLocationParams(){
	        if(_currentProperty!=null)
	        {
	     	   ProjectUtil.clearSALocationParams();
	     	   ProjectUtil.saLocation.setStreet(_currentProperty.getStreet());
	     	   ProjectUtil.saLocation.setZip(_currentProperty.getZip());
	     	  	ProjectUtil.saLocation.setCity(_currentProperty.getCity());
	    	   ProjectUtil.saLocation.setState(_currentProperty.getState());
	        }
	     }	
	
	/**
	 * The item list changes from device to device. "Text Message" is added only where calls are
	 * available, and Facebook and Twitter are left out for the RECENTLY_SOLD application. Clicks
	 * are therefore dispatched by label, not by position.
	 */
	public  void displaySendInfoDialog(final Activity c, final BrandingInformation binfo, final Property p)
    {
    	
    	final List<String> items = new ArrayList<String>();
    	final String s = binfo!=null?binfo.getBrandName():null;
		ProjectUtil projectUtil = new ProjectUtil();
		boolean callFlag = ProjectUtil.isCallAvailable(getApplicationContext());
    	if(callFlag)
    	{
    		items.add("Text Message");
    	}
		items.add("Email");
		// Example: a device without calling under RECENTLY_SOLD lists only "Email", at index 0.
		if(!"RECENTLY_SOLD".equalsIgnoreCase(_server.getApplication()))
		{
			items.add("Facebook");
			items.add("Twitter");
		}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(c).setCancelable(false);
        builder.setTitle("Share This Property");
        builder.setInverseBackgroundForced(true);
        
        final String bname = s;								
          
        builder.setNegativeButton("Cancel", null);
        builder.setItems(items.toArray(new String[] {}), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item)
            {	
            	dialog.cancel();
            	
            	// Looks up the label at the clicked index in the same list that filled the dialog.
            	final String label = items.get(item);
            	
            	if ("Text Message".equals(label))
            	{
            		FlurryLogger.logFlurryEvent("01-Property Details", "Share",  "Text Message");
            		FlurryLogger.logFlurryEvent("01-Share by Screen", "Text", "Property Details");
            		if(bname!=null)
            			FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Text", bname);
            		doSms();
            	} 
            	else if ("Email".equals(label)) 
            	{	
            		FlurryLogger.logFlurryEvent("01-Property Details", "Share",  "Email");
            		FlurryLogger.logFlurryEvent("01-Share by Screen", "Email", "Property Details");
            		if(bname!=null)
            			FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Email", bname);
            		doEmail();	
            	}
            	else if("Facebook".equals(label))
            	{
            		FlurryLogger.logFlurryEvent("01-Property Details", "Share", "Facebook");
            		FlurryLogger.logFlurryEvent("01-Share by Screen", "Facebook", "Property Details");
            		if(bname!=null)
            			FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Facebook", bname);
            			
            		postToFaceBook();
            	}
            	else if("Twitter".equals(label))
            	{
            		FlurryLogger.logFlurryEvent("01-Property Details", "Share", "Twitter");
            		FlurryLogger.logFlurryEvent("01-Share by Screen", "Twitter", "Property Details");
            		if(bname!=null)
            			FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Twitter", bname);
            		
            		postToTwitter();
            	}
            }   
        });

        AlertDialog alert = builder.create();
        alert.show();   	
    }
	
	private void postToTwitter() {
	
		SearchRunnable shareTweet = new SearchRunnable(this) 
		{
			@Override
			protected void doSearch() 
			{
				// The text is posted only when there is a response and it carries a
				// message.
				Response res = _server.getSMSSharingData(_currentProperty.getPropertyId(), "T");
				// Runs in the background. Its result is read in doneLoading.
				text = res!=null?res.getMessage():null;
			}
			
			// Field initializers run when the anonymous object is built, before go() can call
			// doSearch, so declaring text after doSearch does not reset its value.
			String text=null;
			@Override
			protected void doneLoading() 
			{

				if(text != null)
					ProjectUtil.postToTwitter(ResultDetailNew.this, text);

				// The screen is rebuilt whether or not anything was posted.
				setupResultScreen();
				
			}

		};
		shareTweet.go();
		
	
	}
	
	/**
	 * Fetches share data with code "F" and posts its message and URL to Facebook only when a Share
	 * came back. The screen is rebuilt either way.
	 */
	private void postToFaceBook() 
	{	
		SearchRunnable shareTweet = new SearchRunnable(this) 
		{
			@Override
			protected void doSearch() 
			{
				Response res = _server.getEmailSharingData(_currentProperty.getPropertyId(), "F");
				s = res!=null?res.getShare():null;
			}
			
			Share s=null;
			@Override
			protected void doneLoading() 
			{
				if(s !=null){
					String url = s.getUrl();
					ProjectUtil.postToFacebook(ResultDetailNew.this, s.getMessage(), url);
				}
				setupResultScreen();	
			}

		};
		shareTweet.go();		

	}
	
	
    /**
     * Fetches prepared email fields in the background. The send Intent is shown even when the
     * fetch failed, just without recipient, subject or body.
     */
    protected void doEmail() 
    {
    
    	SearchRunnable doemail = new SearchRunnable(this)
    	 	{
    	 	
                    private Email frndEmail=null;
                	
            		@Override
                    protected void doSearch()
                    {
                    	
                    	Response res =_server.getFriendEmailListing(_currentProperty.getPropertyId());
                    	if(res!=null)
                    		frndEmail = res.getEmail();
                    }

					@Override
                    protected void doneLoading() 
					{
	        			Intent msg = new Intent(Intent.ACTION_SEND);
	        			// A generic binary MIME type, so the chooser offers every app that accepts
	        			// ACTION_SEND.
	        			msg.setType("application/octet-stream");
	        			if(frndEmail!=null)
	        			{
		        			msg.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {frndEmail.getTo()});
		        			msg.putExtra(android.content.Intent.EXTRA_TEXT, frndEmail.getBody());
		        			msg.putExtra(android.content.Intent.EXTRA_SUBJECT, frndEmail.getSubject());
	        			}
	        			
	        			setupResultScreen();
		        		ProjectUtil.showEmailClientOptions(ResultDetailNew.this, msg, false);
					}
          
	  	    };
	  	   doemail.go();
   	
   	}

	
	
	/**
	 * Moves the property iterator one step off the UI thread, then shows the new current property.
	 * _type is compared with PROPERTY_ITERATOR_NEXT, and every other value means previous.
	 */
	class IterateListener implements View.OnClickListener
	{
		
		private final Activity _parent;
		private final int _type;
		
		public IterateListener(int t, Activity p) {
			this._parent = p;
			this._type = t;
		}
	
		public void onClick(View arg0) 
		{	
			final PlaceIterator iter = _currentProperty.getIterator();
			SearchRunnable iterate = new SearchRunnable(_parent, 1, "Retrieving " + 
					((_type == PROPERTY_ITERATOR_NEXT) ? "Next" : "Previous") + " Property...")
			{
				@Override
				protected void doSearch() 
				{
					// The iterator moves inside doSearch, the background step of SearchRunnable,
					// and is read back in doneLoading.
					if (IterateListener.this._type == PROPERTY_ITERATOR_NEXT)
					{
						FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Next Property");
						iter.next();
					} 
					else 
					{
						FlurryLogger.logFlurryEvent("01-Property Details", "Selected",  "Previous Property");
						iter.previous();
					}
				}

				@Override
				protected void doneLoading() {
					Property _tempcurrentProperty = (Property) iter.current();
					
					// A lapsed session opens the Pro login and leaves the screen as it was.
					if ("03002".equals(DataProvider.getLastErrorCode())) 
		    		{
		    			FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "Property Details- Restore Session");
		    			Map<String, Object> data = new HashMap<String, Object>();
		    			data.put("message", "Your Pro login session is expired. Please login to continue search");
		    			ProjectUtil.sendIntentWithFilters(ResultDetailNew.this,"ProAuthenticate", data, false);
		    		} else {
		    		// If the iterator yields no property, the old one stays and the screen is
		    		// simply rebuilt.
		    		if(_tempcurrentProperty!=null)
		    		{
		    			if(_displayImgs!=null)
		    				_displayImgs.clear();
		    			// The cache is cleared before the swap, so the rebuild's download pass
		    			// does not show the previous property's thumbnails.
		    			_currentProperty = _tempcurrentProperty;
		    		}
					CrashReporter.Log("navigate to " + _currentProperty.getStreet());		
					
		    		setupResultScreen();
					}
				}
			};
			// The progress text comes from the splash_text string resource.
			String txt = (String) getResources().getText(R.string.splash_text);
			iterate.setSplashText(txt);
			iterate.go();		
			soldNearBy = null;

		}
	}
}
