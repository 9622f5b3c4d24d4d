/*
 * Shows a list of refine values (countries, states or cities) with an alphabetical index strip
 * beside it, and sends the chosen value back to the advanced search screen. onCreate reads the
 * RefineOption from the "REFINEOPT" extra and fills the list. onWindowFocusChanged groups the
 * labels by first letter with createIndex and draws as many letters as fit in the strip. Strip
 * touches and scrolls from the gesture detector update the shared coordinates and call
 * displayListItem, which maps the vertical position to a list row.
 */
package com.lorranix.android.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineOption;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

import java.util.ArrayList;

/**
 * SideIndex class implements side index control for refine option screen 
 */
public class SideIndex extends ActivityCommon implements AdapterView.OnItemClickListener {
		
	/**
	 * One entry per run of first letters, holding {letter, first list index, last list index};
	 * createIndex builds it from labels.
	 */
	private ArrayList<java.lang.Object[]>indexList = null;
	
	/**
	 * Static: the last touch point on the index strip. onScroll moves it by the scroll distance,
	 * and displayListItem reads only the Y value.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	/**
	 * Strip height in pixels, read in onWindowFocusChanged; displayListItem divides it equally
	 * among the indexList entries.
	 */
	private int sideIndexHeight;
	private int indexListSize;
	private String[] labels=null;
	private String type=null;
	
	private GestureDetector mGestureDetector;	
	private int bgColor;
	private int textColor;
	private RefineOption opt;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.index_layout);
        
        Intent prevIntent = getIntent();
        BrandingInformation br = DataProvider.getHomeBrand();
        
        bgColor=br!=null?br.getBackgroundColor():getResources().getColor(R.color.app_background);
        textColor=br!=null?br.getTextColor():getResources().getColor(R.color.app_text_color);
        
        opt =(RefineOption) prevIntent.getSerializableExtra("REFINEOPT");
    	type=opt.type;
    	
    	
    	// The placeholder entry whose value is "Select" is removed before the labels are built, so
    	// list positions match the remaining entries that getValue and getKey read in onItemClick.
    	String k=opt.getKeyByVal("Select");
    	opt.delete(k);
    	
    	
    	ArrayList<String> tval=opt.getValues();
    	
    	/**
    	 * Convert refine value list to array
    	 */
    	labels=(String[])tval.toArray(new String[tval.size()]);
    	
    	ListView lv1 = (ListView) findViewById(R.id.ListView01);
    	
        // A transparent cache color hint, so scrolling does not paint a solid block over the
        // layout background.
        lv1.setCacheColorHint(0);
        lv1.setAdapter(new ArrayAdapter<Object>(this,
    		        android.R.layout.simple_list_item_1, labels));
        
        lv1.setOnItemClickListener(this);
        
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
        
    }
    
    /**
     * Touches that no view consumed reach this method, including those the strip listener returns
     * false for; they feed the gesture detector that drives onScroll.
     */
    public boolean onTouchEvent(MotionEvent event){
    	return mGestureDetector.onTouchEvent(event);
    }
    
    /**
     * item click handler
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		// Each type follows the same pattern. A changed selection clears the server parameters,
		// restores the levels above it and resets the levels below to "Select"; picking the
		// current value changes nothing. Either way, AdvancedSearch restarts with the package and
		// template categories and FLAG_ACTIVITY_CLEAR_TOP, and this screen finishes. Other types
		// do nothing.
		if("COUNTRY".equals(type)){
			// Compared ignoring case, so re-picking the same country keeps the existing state and
			// city; selCountry must not be null here.
			if(!AdvancedSearch.selCountry.equalsIgnoreCase(opt.getValue(position))){
				//reset state and city value in case country is different
				_server.clearAdvancedSearchParams();
				AdvancedSearch.selCountry = opt.getValue(position);
				AdvancedSearch.selCountryKey = opt.getKey(position);
				AdvancedSearch.selState = "Select";
				AdvancedSearch.selStateKey = "";
				AdvancedSearch.selCity = "Select";
				AdvancedSearch.selCityKey = "";
				AdvancedSearch.cleanBeforeCallingIntent();
				_server.setAdvancedSearchParams(opt.getName(), opt.getKey(position));
			}

			Intent restart = ProjectUtil.getIntentForFilterString(
					SideIndex.this, "AdvancedSearch", null);
			restart.addCategory(getPackageName());
			//screen template category, "0" if not configured
			String value=ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
			if(value==null)
				value="0";
			restart.addCategory(value);
			restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
			startActivity(restart);
			finish();
	
		}else if("STATE".equals(type)){
			if(!AdvancedSearch.selState.equalsIgnoreCase(opt.getValue(position))){
				//if state is changed reset city back to select
				String cp=_server.getAdvancedSearchParams("country");
				_server.clearAdvancedSearchParams();
				if(cp!=null)
					_server.setAdvancedSearchParams("country", cp);
				AdvancedSearch.selState = opt.getValue(position);
				AdvancedSearch.selStateKey = opt.getKey(position);
				AdvancedSearch.selCity = "Select";
				AdvancedSearch.selCityKey = "";
				//this check if the previous call was with gps, in that case don't clear
				//so auto location fetch happen only when user selects and not as passive
				// (redoing location call because of state change on prev screen)
				if(AdvancedSearch.isLastCallGPS){
					AdvancedSearch.inputZip = "";
					AdvancedSearch.inputAddr = "";
					AdvancedSearch.isLastCallGPS = false;
				}else
					AdvancedSearch.cleanBeforeCallingIntent();
				AdvancedSearch.advSettings=null;
				_server.setAdvancedSearchParams(opt.getName(), opt.getKey(position));
			}
			
			Intent restart = ProjectUtil.getIntentForFilterString(
					SideIndex.this, "AdvancedSearch", null);
			restart.addCategory(getPackageName());
			//screen template category, "0" if not configured
			String value=ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
			if(value==null)
				value="0";
			restart.addCategory(value);
			restart.putExtra("loadingString", "Loading Cities...");
			restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
			startActivity(restart);
			finish();
			
		}else if("CITY".equals(type)){
			if(!AdvancedSearch.selCity.equalsIgnoreCase(opt.getValue(position))){
				//on city change clean up location info
				String cp=_server.getAdvancedSearchParams("country");
				String sp=_server.getAdvancedSearchParams("state");
				_server.clearAdvancedSearchParams();
				if(cp!=null)
					_server.setAdvancedSearchParams("country", cp);
				if(sp!=null)
					_server.setAdvancedSearchParams("state", sp);
				AdvancedSearch.selCity = opt.getValue(position);
				AdvancedSearch.selCityKey = opt.getKey(position);
				// Location fields are cleaned on a city change only when the selected country key
				// is "US"; for other countries they are left as entered.
				if("US".equalsIgnoreCase(AdvancedSearch.selCountryKey))
					AdvancedSearch.cleanBeforeCallingIntent();
				_server.setAdvancedSearchParams(opt.getName(), opt.getKey(position));
			}
			
			Intent restart = ProjectUtil.getIntentForFilterString(
					SideIndex.this, "AdvancedSearch", null);
			restart.addCategory(getPackageName());
			//screen template category, "0" if not configured
			String value=ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
			if(value==null)
				value="0";
			restart.addCategory(value);
			restart.putExtra("loadingString", "Loading refine settings...");
			restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
			startActivity(restart);
			finish();
			
		}
	}

    /**
     * This method is used to generate list for side index so ui could be generated dynamically
     */
    private ArrayList<java.lang.Object[]> createIndex(String[] strArr) {
		// Walks the labels and starts a new entry whenever the first letter changes, closing the
		// previous entry at j - 1. Example: {"Alabama","Alaska","Boston"} gives ["",-1,-1] at j =
		// 0 and ["A",0,1] at j = 2, then ["B",2,2] after the loop. Labels must be non-empty, and
		// unsorted labels repeat a letter across entries.
		ArrayList<java.lang.Object[]> tmpIndexList = new ArrayList<java.lang.Object[]>();
		java.lang.Object[] tmpIndexItem = null;
		int tmpPos = 0;
		String tmpLetter = "";
		String currentLetter;
		
		for (int j = 0; j < strArr.length; j++) {			
			currentLetter = strArr[j].substring(0, 1);

			// Index
			if (!currentLetter.equals(tmpLetter)) {
				
				tmpIndexItem = new java.lang.Object[3];
				tmpIndexItem[0] = tmpLetter;
				tmpIndexItem[1] = tmpPos-1;
				tmpIndexItem[2] = j-1;
				
				tmpLetter = currentLetter;
				tmpPos = j + 1;
				tmpIndexList.add(tmpIndexItem);
			}
		}

		// Add last item
		tmpIndexItem = new java.lang.Object[3];
		tmpIndexItem[0] = tmpLetter;
		tmpIndexItem[1] = tmpPos-1;
		tmpIndexItem[2] = strArr.length - 1;
		
		tmpIndexList.add(tmpIndexItem);
		
		// The first entry is always the placeholder for the empty starting letter, since no first
		// letter equals ""; an empty array therefore leaves an empty list.
		if ((tmpIndexList != null) && (tmpIndexList.size() > 0)) {
			tmpIndexList.remove(0);
		}		
		return tmpIndexList;
	}

	/**
	 * Builds the side index letters and attaches the touch handler
	 */
    @Override public void onWindowFocusChanged(boolean hasFocus) {         
    	
    	super.onWindowFocusChanged(hasFocus);
    	
    	LinearLayout sideIndex = (LinearLayout)findViewById(R.id.sideIndex);
    	// Read here rather than in onCreate because the strip has a height only once the window is
    	// shown; the strip is rebuilt on every focus change.
    	sideIndexHeight = sideIndex.getHeight();
    	sideIndex.removeAllViews();
    	
    	indexList = createIndex(labels);
    	indexListSize = indexList.size();
    	
    	/**
    	 * indexMaxSize = screen size in pixels / height of each view in side index
    	 * (20 in our case)
    	 */
    	int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
    	
    	// Halves the letter count until it fits. Example: a 400 px strip fits 20 letters; 26
    	// entries halve to 13, delta = 26 / 13 = 2, and the loop shows entries 1, 3, ... 25. A
    	// strip of height 0 drives the count to 0, which is raised to 1, so only the first letter
    	// is shown.
    	int tmpIndexListSize = indexListSize;
    	while (tmpIndexListSize > indexMaxSize) {
    		tmpIndexListSize /= 2;
    	}
    	
    	if (tmpIndexListSize < 1) {
    		tmpIndexListSize = 1;
    	}
    	int delta = indexListSize / tmpIndexListSize;
    	
    	for (double i = 1; i <= indexListSize; i = i + delta) {
    				
			String tmpLetter = indexList.get((int) i - 1)[0].toString();
			TextView tmpTV = new TextView(this);
			
			tmpTV.setText(tmpLetter);
			tmpTV.setGravity(Gravity.CENTER);
			tmpTV.setTextSize(15);
			showTextView(sideIndex, tmpTV);			
    	}
    	
    	sideIndex.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			sideIndexX = event.getX();
    			sideIndexY = event.getY();
    			displayListItem();    			
    			// Returning false leaves the touch unconsumed, so it can reach the activity's
    			// onTouchEvent and the gesture detector.
    			return false;
    		}
    	});
    	
    }    
    
    /**
     * Arrange Text View for side index
     */
    private void showTextView(LinearLayout sideIndex, TextView txv) {
		// A weight of 1.0 shares the strip's height equally among the letters shown.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    	txv.setLayoutParams(params);
    	sideIndex.addView(txv);
    }
    
    /**
     * display items when user scrolls 
     */
    public void displayListItem() {
    	
    	// Nothing to select before the index is built or when the list is empty.
    	if (indexListSize < 1) return;
    	
    	// Each entry owns an equal band of the strip, and the offset within the band picks a row
    	// in that letter's range. Example: 400 px and 20 entries give 20 px per band, so Y = 130
    	// hits entry 6, whose band starts at 120. If that entry spans rows 40 to 49, each row gets
    	// 20 / 9 px, and row 40 + 10 / 2.22, truncated to 44, is selected.
    	double pixelPerIndexItem = ((double) sideIndexHeight / indexListSize);
    	
    	// Compute index item position based on touch position
    	int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
    	int minPosition = (int) (itemPosition * pixelPerIndexItem);
    	
    	// Only the upper end is clamped, so a Y past the bottom of the strip maps to the last
    	// entry.
    	if (itemPosition > indexListSize - 1) itemPosition = indexListSize - 1;
    	
    	Object[] indexItem = indexList.get(itemPosition);
		int indexMin = Integer.parseInt(indexItem[1].toString());
		// At least 1, so a letter with a single row does not divide by zero.
		int indexDelta = Math.max(1,Integer.parseInt(indexItem[2].toString()) - indexMin);
		double pixelPerSubitem = pixelPerIndexItem / indexDelta;
		int subitemPosition = (int) (indexMin + ((sideIndexY - minPosition) / pixelPerSubitem));
		
		ListView listView = (ListView) findViewById(R.id.ListView01);
		listView.setSelection(subitemPosition);    	
    }

    /**
     * Overriding side index GestureListener
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The distances are the previous position minus the current one, so subtracting them moves
         * the stored point along with the finger; a negative coordinate is stored but does not
         * move the list.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	sideIndexX = sideIndexX - distanceX;
        	sideIndexY = sideIndexY - distanceY;
        	if (sideIndexX >= 0 && sideIndexY >= 0) {
        		displayListItem();
        	}
        	return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    
 
    
  
}
