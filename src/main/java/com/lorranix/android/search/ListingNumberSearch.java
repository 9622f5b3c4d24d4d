/*
 * Dialog-style screen for searching by listing number. Unless ProjectUtil reports the app as
 * killed, onCreate sizes the layout to 85% of the device width and wires two buttons. Go validates
 * the typed number, resets the SearchProvider singleton's advanced parameters, sets the number,
 * logs a Flurry event and opens the results; Cancel just closes the screen. onStart and onStop
 * open and close the Flurry session around the visible lifetime.
 */
package com.lorranix.android.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

/**
 * This class will be used for sending listing number to server 
 *
 */
public class ListingNumberSearch   extends AppActivity  {

	/**
	 * Stays -1 until it is read from the "default_view_new" preference; it is passed on to
	 * callSearchResults.
	 */
	private int defaultView = -1;
	protected SearchProvider _server;
	
	public void onLowMemory(){
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}
	public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this,getString(R.string.flurry_key));
        FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS);
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
	
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        _server = SearchProvider.getInstance();
        // When the app is reported killed, no content view or listeners are set up.
        if(!ProjectUtil.isAppKilled(this)) {
			setContentView(R.layout.listing_search_new);
			defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
			
			// Set the width of the dialog
			View listingLayout = findViewById(R.id.listingLayout);
			// For example, a 720 px wide device gives 612 px; the cast truncates any fraction.
			listingLayout.getLayoutParams().width = (int) (ProjectUtil.DEVICE_WIDTH * .85);
	        
			final EditText listingNumber = (EditText)findViewById(R.id.listingNumberField);
	        View searchGo = findViewById(R.id.listingSearchGo);
	        searchGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String lno = ProjectUtil.textFromEntry(listingNumber);
					
					// A null or empty entry shows an alert and leaves the screen open for another
					// try.
					if (lno != null && lno.length() > 0) {
						// _server is the process-wide SearchProvider instance, so earlier
						// advanced-search parameters are cleared before the number is set.
						_server.clearAdvancedSearchParams();
						_server.setApplication("");
						_server.setListingNumber(lno);
						FlurryLogger.logFlurryEvent("01-Advanced Search",
								"Search Performed",
								"Listing number search");
						ProjectUtil.callSearchResults(
								ListingNumberSearch.this,
								6,
								defaultView);
						// Finishing after the launch means going back from the results skips this
						// dialog.
						ListingNumberSearch.this.finish();
					} else {
						DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// OK only dismisses the alert; the entry field keeps its text.
								dialog.cancel();
							}
						};
						
						ProjectUtil.doAlertDialog(
								"Lisitng number please!!!.", 
								ListingNumberSearch.this, 
								okListener);
					}
				}
			});
	        View cacncelSearch = findViewById(R.id.listingSearchCancel);
	        cacncelSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ListingNumberSearch.this.finish();
				}
			});
        }
    }
}
