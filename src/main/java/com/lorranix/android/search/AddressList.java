/*
 * Shows the addresses that match the text passed in the "address" extra. A SearchRunnable asks
 * _server for matches and turns each match into a display string. When exactly one match comes
 * back, the list is skipped and that match's parts go straight to _server. Otherwise setupScreen
 * lists the strings, and the chosen one is parsed back into parts by getServerString. nextScreen
 * then opens either the map or the results screen, chosen by the "gomap" extra.
 */
package com.lorranix.android.search;

import android.content.Intent;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.xml.Address;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * List all the locations that match the entered address. 
 * 
 *
 */
public class AddressList extends ListSelectionAction{

	private boolean _goMap;
	protected void doSearch() {
		// Read before the search starts because nextScreen, reached from either path, depends on
		// it.
		_goMap = this.getIntent().getBooleanExtra("gomap", false);	
		SearchRunnable r = new SearchRunnable(this)  {
			List<Address> addressList=null;
			protected void doSearch() {
				
				
				String address = getIntent().getStringExtra("address");

				addressList = _server.getAddressMatchesNew(address);
				
				_ajaxResults = wrapResult(addressList);
			}
			
			// A null or empty list yields a null array. Otherwise the array is sized to the list
			// on the first element and filled in order.
			private String[] wrapResult(List<Address> addressList2) {
				String[] results = null;
				if(addressList2!=null && addressList2.size()>0){
					int idx=0;				
					for (Iterator<Address> iterator = addressList2.iterator(); iterator.hasNext();) {
						Address addressObj = iterator.next();
						if(null==results){
							results = new String[addressList2.size()];
						}
						results[idx++]=addressObj.toString();
					}
				}
				return results;				
			}
			
			protected void doneLoading() {
				// A single match needs no choice, so the list screen is never shown.
				if(addressList!=null && addressList.size()==1){
					skipStandardize(addressList.get(0));	
				}else{
					setupScreen();	
				}
				
			}
		};

		r.go();
	}

	protected void setTitle(TextView v) {
		v.setText(getString(R.string.address_list_title));	
	}

	/**
	 * Expects "number street, city state". For example, "123 Main St, Springfield IL" gives number
	 * "123", street "Main St", city "Springfield" and state "IL".
	 */
	protected void getServerString(String result) {
		// we need to parse the individual items from the address string sent back

		String startNum = result.substring(0, result.indexOf(' '));
		String street = result.substring(result.indexOf(' ') + 1, result.indexOf(','));
		_state = result.substring(result.lastIndexOf(' ') + 1);
		_city = result.substring(result.indexOf(',') + 2, result.lastIndexOf(' '));
		_server.setAddressInformation(_state, _city, street, startNum, null, null);
	}

	protected String getViewString(String result) {
		return result;
	}

	protected void nextScreen() {
		Intent nextAction = new Intent();
		// Both targets get the same search type and clear the stack above them; only the target
		// class differs.
		if(_goMap){
			nextAction.setClassName(this,"com.lorranix.android.mapper.SearchMapper");
			nextAction.putExtra("searchtype", SearchProvider.SEARCH_MAP_ADDRESS);
			nextAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			nextAction.setClassName(this,"com.lorranix.android.results.SearchResults");
			nextAction.putExtra("searchtype", SearchProvider.SEARCH_MAP_ADDRESS);
			nextAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(nextAction);
		finish();
	}
	
	private void skipStandardize(Address address){
		// A direct match supplies zip and county but no street number, so null is passed for it.
		_server.setAddressInformation(address.getState(), address.getCity(), address.getStreet(), null,address.getZip(),address.getCounty());
		nextScreen();
		finish();
	}	

}
