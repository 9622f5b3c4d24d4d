/*
 * Runs a search through a SearchRunnable when the activity is created, using the search type, view
 * and page size passed in the intent. When the results carry candidate addresses, a dialog lists
 * them; picking one writes that address's parts into the search provider's advanced parameters and
 * searches again. Otherwise the results are stored in the shared DataDictionary and a results
 * screen is started, and this activity finishes. The _placeResults field carries each search's
 * output to setupScreen and showResults, while cancel, set by the back key, keeps a finished
 * search from building the screen.
 */
package com.lorranix.android.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.PhotoView;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.results.SearchResultsBase;
import com.lorranix.android.results.adapters.MultiAddressAdapter;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Addresses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressValidateAndSearch extends AppActivity
implements AdapterView.OnItemClickListener{

	protected PlaceResults _placeResults = null;
	protected AlertDialog dialog = null;
	protected boolean cancel = false;
    
    public AddressValidateAndSearch() {
        includeInCrash = false;
    }
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts the Flurry session that onStop ends, so each visible period of the activity is
		// one session.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	@Override
	public void onRestart() {
	    super.onRestart();
	}
	
	protected SearchProvider _server;
	protected int defaultView;
	int resultsPerPage;
	protected int searchType;
	@Override
	public void onCreate(Bundle onSaveBundle) {
		super.onCreate(onSaveBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_server = SearchProvider.getInstance();
		// Missing extras fall back to 0 for the search type and -1 for the others; a defaultView
		// of -1 is then replaced by the stored preference, while a resultsPerPage of -1 means no
		// page size was asked for.
		searchType = getIntent().getIntExtra("searchtype", 0);
		defaultView = getIntent().getIntExtra("defaultView", -1);
		resultsPerPage = getIntent().getIntExtra("resultsPerPage", -1);
		if (defaultView == -1)
			defaultView = ProjectUtil.readPrefIntParam(this,
					"default_view_new");
		
		doSearching();
	}
	
	private void doSearching(){
		// doSearch fills a fresh PlaceResults each time, so a repeated search never mixes in the
		// previous results; doneLoading builds the screen only if back was not pressed.
		SearchRunnable search = new SearchRunnable(this, 1, "Searching....") {
            protected void doSearch() {
                _placeResults = new PlaceResults();                
                // A positive page size asks for that many results from offset 0; without one, the
                // map view loads everything and the other views use the provider's default page.
                if (resultsPerPage > 0) {
                    _server.search(searchType, 0, _placeResults, resultsPerPage);
                } else {
                    // map view loads all results at once
                    if (defaultView == SearchResultsBase.MAP_VIEW_ID) {
                        _server.searchAll(searchType, _placeResults);
                    } else {
                        _server.search(searchType, 0, _placeResults);
                    }
                }
            }

            protected void doneLoading() {
                if (!cancel) {
                    setupScreen();
                }
            }
        };
        search.go();

	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked by doneLoading, so a search finishing after the user left shows no dialog and
        // starts no results screen.
        cancel = true;
    }
    private void setupScreen(){

		// Any missing level (results, addresses or list) leaves addrSize at 0 and takes the
		// results path below.
		Addresses addr = null;
		if(_placeResults != null)
			addr = _placeResults.getAddresses();
		List<Address> addressList = null;
		if(addr != null)
			addressList = addr.getAddressList();
		int addrSize = 0;
		if(addressList != null)
			addrSize = addressList.size();
		if(addrSize > 0){
			View view = View.inflate(this, R.layout.address_selection_screen, null);	
			ListView lv = (ListView)view.findViewById(R.id.addressList);
			lv.setAdapter(new MultiAddressAdapter(addressList));
			lv.setOnItemClickListener(this);

			// Not cancelable, so the dialog closes only when the user picks an address or presses
			// Cancel, which also finishes the activity.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setCancelable(false);

			dialogBuilder.setIcon(R.drawable.icon);
			dialogBuilder.setTitle("Select your address");
			dialogBuilder.setView(view);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					AddressValidateAndSearch.this.finish();
				}
			});
			dialog = dialogBuilder.create();
			dialog.show();
		}else{

			// The error check only decides whether address search parameters are stored;
			// showResults runs either way, even on error or empty results.
			if (!checkErrorConditions(_placeResults)) {
                if (searchType == SearchProvider.SEARCH_ADDRESS) {
                    collectAndStoreSearchParams();
                }
            }
			showResults();
		}
	}
	
	protected void showResults(){

		String uimode = getString(R.string.default_ui);

		// The next screen finds the results under the key "searchresults", whose name it gets in
		// the "chacheParam" extra.
		DataDictionary.getInstance().putData("searchresults", _placeResults);
		Intent i;
		// UI mode "1" opens the combined screen; otherwise the activity is picked by defaultView,
		// and an unknown value falls back to the list screen.
		if ("1".equals(uimode)) {
			//combined layout
			Map<String,Object> intentParams = new HashMap<String,Object>();
			intentParams.put("defaultView",defaultView);
			intentParams.put("searchtype",searchType);
			intentParams.put("chacheParam", "searchresults");
			
			i = ProjectUtil.getIntentForFilterString(this, "CombinedResultScreen", intentParams);
		}else{
			i = new Intent();

			switch(defaultView){
			case SearchResults.LIST_VIEW_ID: 
				i.setClassName(this, "com.lorranix.android.results.SearchResults");
				break;
				
			case PhotoView.PHOTO_VIEW_ID: 
				i.setClassName(this, "com.lorranix.android.results.PhotoView");
				break;
	
			case SearchResultsBase.MAP_VIEW_ID: 
				i.setClassName(this, "com.lorranix.android.mapper.SearchMapper");
				break;
	
			default:
				i.setClassName(this, "com.lorranix.android.results.SearchResults");
			}
		
			i.putExtra("searchtype",searchType);
			i.putExtra("chacheParam", "searchresults");
		}
		
		// CLEAR_TOP removes activities above an existing instance of the target, and finish drops
		// this screen from the back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

    /**
     * Returns true when the results are null or flagged as errors and the provider's last error
     * message is longer than one character; otherwise true when the results are null, flagged as
     * errors or empty. A successful search with no places therefore counts as an error.
     */
    private boolean checkErrorConditions(PlaceResults results) {
        boolean error = false;
        String errmsg = DataProvider.getLastError();
        if ((results == null || results.isError()) && errmsg != null
                && errmsg.length() > 1) {
            error = true;
        } else {
            if (_placeResults == null || _placeResults.isError()) {
                error = true;
            } else if (_placeResults.isEmpty()) {
                error = true;
            }
        }
        return error;
    }
	
	/**
	 * Empty hook that subclasses can override; it is called only for address searches whose
	 * results passed the error check.
	 */
	protected void collectAndStoreSearchParams (){
		
	}

	/**
	 * Turns the chosen address into separate number, street, zip, city and state search
	 * parameters, then searches again with them.
	 */
	public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
		dialog.cancel();
		Address sel = (Address)av.getItemAtPosition(pos);
		String addr = sel.getStreet();
		String zip = sel.getZip();
		String city = sel.getCity();
		String state = sel.getState();
		StringBuilder sb = new StringBuilder();
		sb.append(addr);
		sb.append(", ");
		sb.append(city);
		sb.append(",");
		sb.append(state);
		sb.append(" ");
		sb.append(zip);
		
		String streetdata[] = null;
		if(addr != null && addr.trim().length() > 0){
			streetdata = addr.split(" ");
		}
		
		String number = null;
		String street = null;
		
		// The combined address parameter is dropped so only the split parts below describe the
		// chosen address.
		_server.removeAdvancedSearchParams("address");
		// a leading numeric token is the house number; otherwise number is "0" and the whole address is the street
		if(streetdata != null && streetdata.length > 0){
			if(streetdata[0].matches("^\\d+$")){
				number = streetdata[0];
			}else{
				number = "0";
			}
			if(streetdata[0].matches("^\\d+$")){
				// Only the leading house number is cut off, e.g. "12 12th St" gives "12th St" once
				// trimmed.
				street = addr.substring(streetdata[0].length());
			}else{
				street = addr;
			}
			street = street.trim();
		}
		
		
		// Example: "742 Elm St" sets number "742", while "Elm St" sets number "0"; a blank street
		// leaves number null, and the parameter is removed.
		if(number != null && number.length() > 0){
			_server.setAdvancedSearchParams("number", number);
		}else{
			_server.removeAdvancedSearchParams("number");
		}
		
		// Example: a street of only "742" leaves an empty street after trimming, so "742" itself
		// is sent as the street.
		if((street != null && street.length() >0) || (addr != null && addr.length() > 0)){
			// The street without the house number is sent; the full address is sent only when no
			// street is left.
			_server.setAdvancedSearchParams("street",(street != null && street.length() > 0)?street:addr);
		}else{
			_server.removeAdvancedSearchParams("street");
		}
		if(zip != null && zip.length() > 0){
			_server.setAdvancedSearchParams("zip",zip);
		}else{
			_server.removeAdvancedSearchParams("zip");
		}
		
		if(city != null && city.length() > 0){
			_server.setAdvancedSearchParams("city",city);
		}else{
			_server.removeAdvancedSearchParams("city");
		}
		
		if(state != null && state.length() > 0){
			_server.setAdvancedSearchParams("state",state);
		}else{
			_server.setAdvancedSearchParams("state",(state));
		}
		
		// Repeats the search with the new parameters; its results go through setupScreen again and
		// may open a new dialog.
		doSearching();
	}

}
