/*
 * Base for the community-search list screens. onCreate takes the "results" array from the intent,
 * or fetches a community list from the server when none was passed. A single result skips the
 * list; otherwise setupScreen shows the results through StateCollection in branding colours. A tap
 * goes through onItemClick: the subclass's getServerString stores the choice, the static state,
 * city and neighbourhood go to the server with the featured flag, and nextScreen opens the next
 * activity. Because _city, _state, _stateFull, _neighborhood and _conf are static, a choice made
 * on one screen stays visible to later screens.
 */
package com.lorranix.android.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.xml.BrandingInfo;

public abstract class ListSelectionAction extends ActivityCommon implements
		AdapterView.OnItemClickListener {

	protected static BrandingInformation _conf; 
	protected static String _city;
	protected static String _state;
	protected static String _stateFull;

	/**
	 * Raw strings, indexed like the list rows. Subclasses turn them into display text via
	 * getViewString and into stored choices via getServerString.
	 */
	protected String[] _ajaxResults;
	
	protected ListView _stateList;
	
	protected static String _neighborhood;
	
	/**
	 * Rows whose display text is shorter than this get a fixed height in StateCollection.getView.
	 */
	protected static final int CUTOFF = 22;

	/**
	 * Simulates a tap on row 0 with null parent and view. finish() then drops this screen, so
	 * going back skips it.
	 */
	protected void skipToNext() {
		processResults();
		onItemClick(null, null, 0, 0);
		finish();
	}
	
	protected void doSearch() {
		
		SearchRunnable r = new SearchRunnable(this) {

			@Override
			protected void doSearch() {
				// The request type comes from the "searchtype" extra (0 if absent); the featured
				// flag is true only when the extra equals 1.
				_ajaxResults = _server.getCommunityList(getIntent().getIntExtra("searchtype", 0));
				int featuredListings = getIntent().getIntExtra("featuredListings", 0);
				_server.setFeaturedListings(featuredListings == 1);
			}

			@Override
			protected void doneLoading() {
				// A single result that is empty or "-1" means no results. A single real result
				// skips ahead. Any other count goes to setupScreen, which shows the same
				// no-results alert for null or zero results.
				if (_ajaxResults != null && _ajaxResults.length == 1) {
					if (_ajaxResults[0].length() == 0 || _ajaxResults[0].equals("-1")) {
						doAlertDialog(
								getString(R.string.no_results_error), true);
					}  else {
						skipToNext();
					}
				} else {
					setupScreen();
				}				
			}

		};
		r.go();
	}

	protected void processResults() {	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_ajaxResults = getIntent().getStringArrayExtra("results");
		
		// A passed-in single element skips ahead without the empty or "-1" check that doneLoading
		// applies.
		if  (_ajaxResults == null) {
			doSearch();
			
		} else if (_ajaxResults.length == 1) {
			skipToNext();
			
		} else {
			setupScreen();
		}
	}

	protected void setupScreen() {
		setContentView(R.layout.community_search_state);
		
		addHeaderBar(false);

		if (_ajaxResults == null || _ajaxResults.length == 0) {
			doAlertDialog(
					getString(R.string.no_results_error), true);
			
		} else {
			
			RelativeLayout mainScreen = (RelativeLayout) findViewById(R.id.mainScreen); 
			// Branding colours fall back to app resources when _brandConfig is null; the same
			// pattern repeats below.
			mainScreen.setBackgroundColor((_brandConfig != null) ? _brandConfig.getBackgroundColor() : getResources().getColor(R.color.app_background));
	
			// Hook called before the adapter reads _ajaxResults; the base version does nothing.
			processResults();
			ListView lv = (ListView) findViewById(R.id.StateListView);
			lv.setAdapter(new StateCollection());
			lv.setOnItemClickListener(this);	
	
	
			// Refers to the same StateListView as lv.
			_stateList = (ListView) findViewById(R.id.StateListView);
			_stateList.setOnItemClickListener(this);	
	        // A zero cache colour hint keeps the custom background visible while the list scrolls.
	        _stateList.setCacheColorHint(0);

	        // hard coded default list background color
	        int bgcolor = Color.parseColor("#202F87");
	        
	        if (_brandConfig != null) {
	        	BrandingInfo info = _brandConfig.getBrinfoXmlObject();
	        	String menuBackgroundColor = (info != null) ? info.getMenuBackgroundColor() : null;
	         	
	        	if (menuBackgroundColor != null) {
	        		// The branding string must be in a format Color.parseColor accepts, or it
	        		// throws IllegalArgumentException.
	        		bgcolor = Color.parseColor(menuBackgroundColor);
	        	}
	        }
	        _stateList.setBackgroundColor(bgcolor);
	        
	        
	        TextView header = (TextView) findViewById(R.id.TextView01); 
	        
	        header.setTextSize(20);
	        header.setPadding(10, 0, 0, 0); 
	        header.setTextColor((_brandConfig != null) ? _brandConfig.getTextColor() : getResources().getColor(R.color.app_text_color));
	        header.setBackgroundColor((_brandConfig != null) ? _brandConfig.getBackgroundColor() : getResources().getColor(R.color.app_background));
	        
	        // The subclass fills the header text; createDone is a hook that runs once the screen
	        // is built.
	        setTitle(header);
			
	        createDone();
		} 
	}

	protected void createDone() {
	}

	protected abstract void setTitle(TextView tv);

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Any exception from a bad position, the subclass hooks, the server update or launching
		// the next screen becomes a general search error alert.
		try {
		
			CrashReporter.Log("list select : " + _ajaxResults[position]);
			getServerString(_ajaxResults[position]);
			// Sends all three static location fields, one of which the subclass has just updated
			// in getServerString.
			_server.setCommunityInformation(_state, _city, _neighborhood, null);
			int featuredListings = getIntent().getIntExtra("featuredListings", 0);
			_server.setFeaturedListings(featuredListings == 1);
			nextScreen();
		} catch(Exception e) {
			doAlertDialog(getString(R.string.general_search_error), false);
		}
	}
	
	protected abstract String getViewString(String raw);
	protected abstract void getServerString(String selected);
	
	protected abstract void nextScreen();

	/**
	 * A new TextView is built for each row, ignoring convertView.
	 */
	public class StateCollection extends BaseAdapter  {

		public Object getItem(int i) {
			return _ajaxResults[i];
		}
		public long getItemId(int i) {
			return i;
		}
		public int getCount() {
			return (_ajaxResults == null) ? 0 : _ajaxResults.length;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			String viewtxt = getViewString(_ajaxResults[position]);
			TextView tv = new TextView(parent.getContext());
			tv.setText(viewtxt);
			tv.setTextSize(20);
			tv.setPadding(10, 11, 0, 11);
			tv.setWidth(420);
			tv.setBackgroundColor((_brandConfig != null) ? _brandConfig.getBackgroundColor() : getResources().getColor(R.color.app_background));
			// For example, an 11-character name gets a fixed 55 px height, while a 30-character
			// name keeps its natural wrapped height.
			if (viewtxt.length() < CUTOFF) {
				tv.setHeight(55);
			}
			return tv;
		}
	}


	
}
