/*
 * Shows the values of a serialized map as a list with an alphabetical side index, and returns the
 * chosen entry to a calling activity. onCreate reads the map, an identifier and the caller's class
 * name from the extras. Once the layout has a height, onWindowFocusChanged groups the labels by
 * first letter with createIndex and fills the side strip with letter views. Touches on the strip,
 * and scrolls fed through the activity's onTouchEvent, update the static sideIndexX/Y, which
 * displayListItem maps to a list row. Tapping a row sends ID, KEY and VAL back to the caller and
 * closes this screen.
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

import com.lorranix.android.AppActivity;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.IndexWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class IndexedList    extends AppActivity 
    implements AdapterView.OnItemClickListener {

	/**
	 * Row i shows the i-th value in this map's iteration order, and onItemClick finds row i by
	 * walking entrySet. This depends on values() and entrySet() iterating in the same order.
	 */
	Map<String, String> map ;

	/**
	 * Static so that the strip's touch listener and the gesture listener share the last touch
	 * point.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	private String identifier;
	private Intent prevIntent, parentIntent;
	/**
	 * Each entry is {first letter, first row index, last row index} as built by createIndex.
	 */
	private ArrayList<Object[]> indexList = null;
	private String[] labels = null;
	private int indexListSize;
	private GestureDetector mGestureDetector;
	/**
	 * The strip's pixel height, which displayListItem divides evenly among the index sections.
	 */
	private int sideIndexHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  // Setup the window
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.index_layout);
		// Get Map data
		prevIntent = getIntent();
		Bundle b = prevIntent.getExtras();

		if (b != null) {
			IndexWrapper iw = (IndexWrapper) b.getSerializable("IW");
			map = iw.getMap();
			map.remove("");
			identifier = b.getString("ID");
			String cl = b.getString("CLASS");
			// Without a CLASS extra parentIntent stays null, and row taps then do nothing.
			if (cl != null) {
				parentIntent = new Intent();
				parentIntent.setClassName(this, cl);
			}
		}
		
		if (map != null) {
			Collection<String> tval = map.values();
			// Labels follow map order; createIndex groups consecutive labels sharing a first
			// letter, so a letter that reappears later gets a second section.
			labels = (String[]) tval.toArray(new String[tval.size()]); 
		}
		
		// Fill out the listview
		ListView lv1 = (ListView) findViewById(R.id.ListView01);
		lv1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, labels));
		lv1.setOnItemClickListener(this);
		
		mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
	}
	
	public boolean onTouchEvent(MotionEvent event)
    {
        // Feeds activity-level touches to the detector so that SideIndexGestureListener.onScroll
        // sees drags.
        return mGestureDetector.onTouchEvent(event);
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Bundle b = new Bundle();
		b.putString("ID", identifier);
		String key = "";
		String value = "";
		
		// A Map has no positional access, so entries are walked up to the tapped position; key and
		// value stay empty if the position is past the end.
		int i = 0;           
		for(Map.Entry<String, String> entry : map.entrySet()) {
			if (i == position) {
				key = entry.getKey();
				value = entry.getValue();
				break;
			}
			i++;           
		}       
		
		b.putString("KEY", key);
		b.putString("VAL", value);
		if (parentIntent != null) {
			parentIntent.putExtras(b);
			// CLEAR_TOP brings an existing instance of the caller forward, dropping activities
			// above it, and that instance receives the extras.
			parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentIntent);
			finish();
		}
	}
	
	/**
	 * Example: ["Apple","Avocado","Banana"] first adds a placeholder {"",-1,-1} at j=0, then
	 * {"A",0,1} at j=2, and after the loop {"B",2,2}. Each entry's start is tmpPos-1 and its end
	 * is j-1, giving inclusive row ranges.
	 */
	private ArrayList<Object[]> createIndex(String[] strArr) {
        ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
        Object[] tmpIndexItem = null;
        
        int tmpPos = 0;
        String tmpLetter = "";
        String currentLetter;        
        
        // loop through the array of sorted names
        for (int j = 0; j < strArr.length ; j++) {
        	currentLetter = strArr[j].substring(0, 1);
    
        	// new letter
        	if (!currentLetter.equals(tmpLetter) ) {
        		// add new section to the list (not the first time)
        		tmpIndexItem = new Object[3];
        		tmpIndexItem[0] = tmpLetter; // letter
        		tmpIndexItem[1] = tmpPos - 1; // start position in the list
        		tmpIndexItem[2] = j-1 ; // end position
        		
        		tmpLetter = currentLetter;
        		tmpPos=j+1;
        		tmpIndexList.add(tmpIndexItem);
        	}
        }
        
        // add last section (content from tmpPos to the last item)
        tmpIndexItem = new Object[3];
        tmpIndexItem[0]=tmpLetter;
        tmpIndexItem[1]=tmpPos - 1;
		tmpIndexItem[2]=strArr.length -1;
        tmpIndexList.add(tmpIndexItem);
      
        // The first entry is always the placeholder for the empty starting letter, so it is
        // dropped; an empty input therefore returns an empty list.
        if ((tmpIndexList != null )&&(tmpIndexList.size() > 0)){
           tmpIndexList.remove(0);
        }
        
        return tmpIndexList;
	}
	
	
	
	/**
	 * The strip is rebuilt from scratch on every focus change, after layout, where getHeight
	 * reports its real size.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		LinearLayout sideIndex = (LinearLayout)findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
		
		sideIndex.removeAllViews();
		
		indexList = createIndex(labels);
        indexListSize = indexList.size();
        
        // The number of 20-pixel letter slots that fit; for example, a 400 px strip gives 20.
        int indexMaxSize = (int)Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        
        // Halves the shown count until it fits. For example, 26 sections with 10 slots go 26→13→6,
        // and the integer delta 26/6=4 shows sections 1, 5, 9, … 25.
        while (tmpIndexListSize > indexMaxSize) {
           tmpIndexListSize = tmpIndexListSize / 2;
        }
        
        double delta;
        
        // The clamp to 1 keeps the division below defined when the strip is under 20 px or there
        // are no sections.
        if (tmpIndexListSize < 1) {
           tmpIndexListSize = 1;
        }
        delta = indexListSize / tmpIndexListSize;
        
        TextView tmpTV;
        String tmpLetter;
        // Each letter has weight 1, so the shown letters spread evenly over the strip.
        // displayListItem still maps y across all sections, not just the shown ones.
        for (double i = 1; i<=indexListSize; i=i+delta) {
           tmpLetter=indexList.get((int)i-1)[0].toString();
           tmpTV = new TextView(this);
           tmpTV.setText(tmpLetter);
           tmpTV.setGravity(Gravity.CENTER);
           tmpTV.setTextSize(15);
           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
           tmpTV.setLayoutParams(params);            
           sideIndex.addView(tmpTV);
        }
        
		sideIndex.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				IndexedList.sideIndexX = event.getX();
				IndexedList.sideIndexY = event.getY();
				displayListItem();
				// Returning false leaves the event unconsumed by this listener.
				return false;
			}
		});
	}
	
	
	/**
	 * Example: a 400 px strip with 4 sections gives 100 px each. y=250 picks section 2 (min y
	 * 200); if that section spans rows 10–14, each row gets 25 px, so the list selects row
	 * 10+50/25=12.
	 */
	public void displayListItem() {
         if (indexListSize >= 1) {
            // compute number of pixels for every side index item
            double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
            
            // compute the item index for given event position belongs to
            int itemPosition = (int)(sideIndexY / pixelPerIndexItem);
            
			// The value of the first y that is still within this block
            int minPosition = (int)(itemPosition * pixelPerIndexItem);
            
            // A y below the strip's bottom clamps to the last section.
            if (itemPosition > indexListSize-1) {
            	itemPosition = indexListSize-1;
            }
            
            // get the item (we can do it since we know item index)
            Object[] indexItem = indexList.get(itemPosition);
            
            int indexMin = Integer.parseInt(indexItem[1].toString());
            int indexDelta = Integer.parseInt(indexItem[2].toString()) - indexMin;
            // Kept at least 1 so that a one-row section (start equals end) does not divide by
            // zero.
            indexDelta = Math.max(1, indexDelta);
            double pixelPerSubitem = pixelPerIndexItem / indexDelta;
            int subitemPosition = (int)(indexMin + (sideIndexY - minPosition) / pixelPerSubitem);
            
            
            ListView listView = (ListView)findViewById(R.id.ListView01);
            listView.setSelection(subitemPosition);
         }
	}
	
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// onScroll distances are previous minus current position, so subtracting moves the
			// stored point with the finger.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;
			
			if ((sideIndexX >= 0) && (sideIndexY >= 0)) {
				displayListItem();
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
      
    }
}
