/*
 * Shows a paged list of real-estate offices or agents, chosen by the "mode" extra, and fetches
 * each page from SearchProvider through a SearchRunnable. onCreate either reuses a Response cached
 * in DataDictionary or calls fetchServerData, whose result goes to setupScreen or, when the server
 * returns candidate addresses, to an address-picker dialog that refetches. setupScreen opens a web
 * view directly for a single hit, and otherwise builds the list, its footer and
 * OfficeAgentsAdapter and starts a background thread that loads row photos. nextPage appends later
 * pages into the shared pageData and rebuilds the screen, while the sort dialog restarts the
 * search at the first page.
 */
package com.lorranix.android.results;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.adapters.MultiAddressAdapter;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Addresses;
import com.lorranix.android.xml.Agent;
import com.lorranix.android.xml.AgentsList;
import com.lorranix.android.xml.Office;
import com.lorranix.android.xml.OfficeList;
import com.lorranix.android.xml.PropImagesPot;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class OfficeAgentSearchResult extends AppActivity implements View.OnClickListener{
	
	/**
	 * Values of the "mode" extra; every branch below tests only for RESULTS_MODE_OFFICE, so any
	 * other value behaves as agent mode.
	 */
	public static final int RESULTS_MODE_AGENT = 0;
	public static final int RESULTS_MODE_OFFICE = 1;
	
	/**
	 * Menu item ids matched in handleOptionsItemSelection.
	 */
	private static final int MENU_SORT = 3;
	private static final int MENU_HOME = 4;
	
	/**
	 * Current results; nextPage merges later pages into it, and the adapter, footer and photo
	 * loader all read it.
	 */
	private Response pageData = null;
	protected SearchProvider server = null;
	/**
	 * 1-based index of the first result of the current page, sent as "startindex"; it grows by
	 * resultSize after each page loaded.
	 */
	private int startIndex = 1;
	/**
	 * Sent as "sortType" only when positive, so until the sort dialog sets 1, 2 or 3 the server's
	 * own order applies.
	 */
	private int sortType = -1; //DEFAULT value
	/**
	 * Page size sent as "resultsize" and used for the footer's "Load N More" text.
	 */
	private int resultSize = 10;
	
	/**
	 * Search criteria taken from the intent; getSearchParams sends only the non-empty ones.
	 */
	String officeName = "";
	String address = "";
	String latitude = "";
	String longitude = "";
	String fName = "";
	String lName = "";
	String street = "";
	String zip = "";
	String city = "";
	String state = "";
	String number = "";
	
	
	ListView list = null;
	int mode = RESULTS_MODE_AGENT;
	OfficeAgentsAdapter adapter = null;
	/**
	 * Address-picker dialog, kept so its row click handler can close it.
	 */
	protected AlertDialog dialog = null;
	
	/**
	 * Inflated once in onCreate and re-attached to each new list that setupScreen builds.
	 */
	View footer = null;
	TextView countText = null;
	Button nextPageButton = null;
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    // Flurry session opened here and closed in onStop; 1800000 ms is 30 minutes of continued
	    // session.
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	    FlurryAgent.setContinueSessionMillis(1800000);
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
		// Calls finish as part of teardown.
		finish();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	
	/**
	 * Image pots waiting for download; being a stack, the last rows pushed are fetched first.
	 */
	private Stack<PropImagesPot> imageDownloadRequest = new Stack<PropImagesPot>();
	Thread imageDownloader = null;
	
	/**
	 * Pushes the PropImagesPot of every office or agent in pageData that has one, then starts one
	 * worker thread if anything was queued.
	 */
	private void initiatePhotoDownload() {		
		
		if(mode == RESULTS_MODE_OFFICE) {
			OfficeList oList = null;
			if(pageData != null) oList = pageData.getOffices();
			List<Office> officeList = null;
			if(oList != null) officeList = oList.getOfficeList();
			if (officeList != null) {
				for(Office office: officeList) {
					PropImagesPot images = office.getOfficeImages(); 
					if(images != null) {
						imageDownloadRequest.push(images);
					}
				}
			}
		}
		else {
			AgentsList agents = null;
			if(pageData != null) agents = pageData.getAgents();
			List<Agent> list = null;
			if(agents != null) list = agents.getList();
			if(list != null) {
				for(Agent office: list) {
					PropImagesPot images = office.getAgentImages(); 
					if(images != null) {
						imageDownloadRequest.push(images);
					}
				}
			}
		}
		if(!imageDownloadRequest.empty()) {
			downloadInNewThread();
		}
	}
	/**
	 * Worker thread pops pots one at a time and asks each for its first image at 170dp; each
	 * non-null bitmap triggers notifyDataSetChanged on the UI thread, so visible rows rebuild and
	 * fillView asks the pots again.
	 */
	private synchronized void downloadInNewThread() {
		
		imageDownloader = new Thread(new Runnable() {
			public void run() {
				int size = ProjectUtil.getPixels(170.0f);
				while(imageDownloadRequest.size()>0) {
					PropImagesPot pImages;
					synchronized(imageDownloadRequest) {
						// The size check above happens outside the lock, so emptiness is checked
						// again here before popping.
						if(imageDownloadRequest.empty()) break;
						pImages = imageDownloadRequest.pop();
					}
					Bitmap b = pImages.getImageAt(0, size);
					if(b != null) {
						runOnUiThread( new Runnable() {
							public void run() {
									adapter.notifyDataSetChanged();
								}
							
						});
					}
				}
			}
		});
		imageDownloader.start();
}
	
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		boolean result = false;
		if(!SearchRunnable.isServerCallActive){
			menu.add(0, MENU_SORT, 4, "Sort results").setIcon(R.drawable.menu_sort);
			menu.add(0, MENU_HOME, 6, "Home").setIcon(R.drawable.menu_home);
			result = true;
		}
		return result;	
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		 return handleOptionsItemSelection (item.getItemId());
	}

	/**
	 * Returns true only for the sort and home ids, so any other id is reported as not handled.
	 */
	protected boolean handleOptionsItemSelection (int itemId) {
		boolean result = true;
		switch (itemId) {
			case MENU_SORT:
				showSortDialog();
				break;
			case MENU_HOME:
				ProjectUtil.goHome(this);
				break;
			default:
				result = false;
				break;
		}
		return result;
	}
	
	/**
	 * Builds sort choices whose labels map to server codes, for example office mode "Office
	 * Name[Z-A]" gives sortType 2; "Distance" (3) is offered only when both latitude and longitude
	 * are non-empty.
	 */
	private void showSortDialog () {
		String label = (mode == RESULTS_MODE_OFFICE) ? "Office" : "Last";

		
		final HashMap<String, Integer> ids = new HashMap<String, Integer>();
		ids.put(label+" Name[A-Z]", 1);
		ids.put(label+" Name[Z-A]", 2);
		final String[] items;
		if (latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0) {
			items = new String[] {label+" Name[A-Z]", label+" Name[Z-A]", "Distance"};
			ids.put("Distance", 3);
		}
		else {
			items = new String[] {label+" Name[A-Z]", label+" Name[Z-A]"};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Sort results");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        dialog.cancel();
		        // The label is looked up by the tapped index, so items and ids must use identical
		        // strings.
		        sortType = ids.get(items[item]);
		        // sorted results start again from the first page
		        startIndex = 1;
		        Map<String, Object> searchParams = getSearchParams();
				// Already 1 from startIndex above; set again so the request cannot carry a later
				// page index.
				searchParams.put("startindex", Integer.valueOf(1));
				fetchServerData(searchParams);
		    }
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		   
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Shared SearchProvider used by both fetchServerData and nextPage.
		server = SearchProvider.getInstance();
		
		// Any extra missing from the bundle becomes null here, which getSearchParams treats the
		// same as empty.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			mode = b.getInt("mode");
			latitude = b.getString("latitude");
			longitude = b.getString("longitude");
			officeName = b.getString("officename");
			address = b.getString("address");
			fName = b.getString("fName");
			lName = b.getString("lName");
			street = b.getString("street");
			zip = b.getString("zip");
			city = b.getString("city");
			state = b.getString("state");
			number = b.getString("number");
		}
		
		footer = View.inflate(this, R.layout.search_list_footer, null);
		countText = (TextView) footer.findViewById(R.id.countText);
		nextPageButton = (Button) footer.findViewById(R.id.nextPageButton);
		nextPageButton.setOnClickListener(this);
		// The footer's disclaimer logo and courtesy text stay hidden on this screen.
		footer.findViewById(R.id.disclimerLogo).setVisibility(View.INVISIBLE);
		footer.findViewById(R.id.courtesyText).setVisibility(View.INVISIBLE);
		// Key under which the launching screen may have stored a Response in DataDictionary; a
		// cached response skips the first network call.
		String key = getIntent().getStringExtra("chacheParam");
		pageData = (Response) DataDictionary.getInstance().getData(key);
		// When ProjectUtil.isAppKilled reports true, neither a fetch nor setupScreen runs.
		if(!ProjectUtil.isAppKilled(this)) {
			Map<String, Object> searchParams = getSearchParams();
			if(pageData == null){
				fetchServerData(searchParams);
			}
			else {
				setupScreen();
			}
		}
	}
	
	/**
	 * Runs the search for the current mode; doSearch stores the server response and doneLoading
	 * reads it afterwards. A null response does nothing, an error message is shown via showError,
	 * and otherwise the response replaces pageData and goes either to setupScreen or to the
	 * address picker if it carries an address list.
	 */
	protected void fetchServerData(final Map<String, Object> searchParams) {
		SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving...") {
			Response serverResponse = null;
			@Override
			protected void doneLoading() {
				Addresses addressList = null;
				if(serverResponse != null){
					com.lorranix.android.xml.Error e =serverResponse.getError();
					String error = null;
					if(e != null) error = e.getErrorMessage();
					if (error != null && error.length() > 0) {
						showError(error);
					}
					else {
						pageData = serverResponse;
						if(pageData != null)addressList = pageData.getAddresses();
						if(addressList == null)
							setupScreen();
						else
							setupaaAddressSelectionScreen(addressList);
						
					}
				}

			}

			@Override
			protected void doSearch() {
				if (mode == RESULTS_MODE_OFFICE) {
					// The endpoint depends on mode: OfficeSearch.action for offices,
					// AgentSearch.action for agents.
					serverResponse = server.getOfficeAgentList("OfficeSearch.action", searchParams);
				}
				else {
					serverResponse = server.getOfficeAgentList("AgentSearch.action", searchParams);
				}
			}
		};
		sr.go();
	}
	
	/**
	 * Shows a non-cancelable list of candidate addresses; an empty or null list shows nothing.
	 */
	private void setupaaAddressSelectionScreen(Addresses addressList){
		List<Address> list = null;
		if(addressList != null) list = addressList.getAddressList(); 
		int size = 0;
		if(list != null) size = list.size();
		if(size > 0) {
			View v = View.inflate(this, R.layout.address_selection_screen, null);
			ListView lv = (ListView)v.findViewById(R.id.addressList);
			lv.setAdapter(new MultiAddressAdapter(list));
			lv.setOnItemClickListener(
					  new AdapterView.OnItemClickListener() {
						  public void onItemClick(AdapterView <?> parent, View view,
				                                  int position, long id) {
					    	// Picking an address clears the coordinates and searches again by that
					    	// address text alone, so a distance sort is no longer offered.
					    	Address addressObj = (Address) parent.getItemAtPosition(position);
					    	dialog.cancel();
					    	latitude = "";
							longitude = "";
							address = addressObj.toString();
					    	fetchServerData(getSearchParams());
					      
						  }	
					  });
			AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
			winAlert.setIcon(R.drawable.icon);
			winAlert.setTitle("Select your address");
			winAlert.setView(v);
			winAlert.setCancelable(false);
			winAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			        // Cancelling the address choice closes the whole results screen.
			        finish();
				}
			});
			dialog = winAlert.create();
			dialog.show();
		}
		
	}
	
	/**
	 * Builds a new map on each call from the current fields, so changes to latitude, address,
	 * sortType or startIndex show in the next request; names go as "officename" in office mode or
	 * "fName"/"lName" in agent mode, never both.
	 */
	protected Map<String, Object> getSearchParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		if (latitude != null && latitude.length() > 0) {
			params.put("latitude", latitude);
		}

		if (longitude != null && longitude.length() > 0) {
			params.put("longitude", longitude);
		}

		if (mode == RESULTS_MODE_OFFICE) {
			if (officeName != null && officeName.length() > 0) {
				params.put("officename", officeName);
			}
		}
		else {
			if (fName != null && fName.length() > 0) {
				params.put("fName", fName);
			}
			if (lName != null && lName.length() > 0) {
				params.put("lName", lName);
			}
		}		
		
		if (address != null && address.length() > 0) {
			params.put("address", address);
		}
		
		if (number != null && number.length() > 0) {
			params.put("number", number);
		}
		if (street != null && street.length() > 0) {
			params.put("street", street);
		}
		if (zip != null && zip.length() > 0) {
			params.put("zip", zip);
		}
		if (city != null && city.length() > 0) {
			params.put("city", city);
		}
		if (state != null && state.length() > 0) {
			params.put("state", state);
		}
		
		
		params.put("resultsize", resultSize);
		params.put("startindex", startIndex);
		if (sortType > 0) {
			params.put("sortType", sortType);
		}
		// Asks the server for the non-JSON response that Response is parsed from.
		params.put("showJSON", false);
		return params;
	}
	
	/**
	 * When a page is already shown, the error is only a toast so the list stays; with no data yet
	 * it becomes an alert dialog.
	 */
	protected void showError(String error) {
		if (pageData != null) {
			Toast t = Toast.makeText(this, error, Toast.LENGTH_LONG);
			t.show();
		}
		else {
			ProjectUtil.doAlertDialog(error, this, true);
		}
	}
	
	/**
	 * Counts the results for the current mode and picks a screen: zero gives a "No Results Found."
	 * alert, exactly one opens that item's web page and finishes this activity, and more build the
	 * list.
	 */
	private void setupScreen() {
		int size=0;
		
		if (mode == RESULTS_MODE_OFFICE) {
			OfficeList o = null;
			if(pageData != null) o = pageData.getOffices();
			List<Office> ofList = null;
			if(o != null) ofList = o.getOfficeList();
			if(ofList != null) size = ofList.size();
		}
		else {
			AgentsList o = null;
			if(pageData != null) o = pageData.getAgents();
			List<Agent> ofList = null;
			if(o != null) ofList = o.getList();
			if(ofList != null) size = ofList.size();
		}
		
		if (size == 0) {
			ProjectUtil.doAlertDialog("No Results Found.", this, true);
		}
		else if(size==1){
			String webURL = null;
			if(mode == RESULTS_MODE_OFFICE) {
				OfficeList oList = null;
				if(pageData != null) oList = pageData.getOffices();
				// The list cannot be null here because size 1 was read from it above.
				Office office = oList.getOfficeList().get(0);
				webURL = office.getWebURL();
				
			} else {
				AgentsList aList = null;
				if(pageData != null) aList = pageData.getAgents();
				Agent agent = aList.getList().get(0);
				webURL = agent.getWebURL();
			}
			if (webURL != null) {
				Intent webview = new Intent();
				webview.setClassName(OfficeAgentSearchResult.this, ProjectUtil.getWebViewActivityClass());
				webview.putExtra("url", webURL);
				webview.putExtra("popup", "true");
				webview.putExtra("area", false);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing web view activity in the task instead
				// of stacking another.
				webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(webview);
				finish();
			}
		}
		else {
			// Runs again after every nextPage, so the layout, list and adapter are rebuilt each
			// time from pageData.
			setContentView(R.layout.office_agent_list);
			list = (ListView)findViewById(R.id.resultList);
			adapter = new OfficeAgentsAdapter(mode);
			updateFooter();
			// The footer is still a child of the previous list after a rebuild; it must be
			// detached or addFooterView would add a view that already has a parent.
			if (footer.getParent() instanceof ViewGroup) ((ViewGroup) footer.getParent()).removeViewInLayout(footer);
			// Footer is added before setAdapter, which older ListView versions require.
			list.addFooterView(footer);
			list.setAdapter(adapter);
			// A transparent cache hint keeps the list background visible while scrolling.
			list.setCacheColorHint(0);
			list.setOnItemClickListener(new OfficeAgentItemListener());
			
			initiatePhotoDownload();
		}

	}
	
	/**
	 * Shows the next-page button only while count is below totalCount and caps its number at
	 * resultSize, for example count 10 of 25 gives "Load 10 More..." and count 20 of 25 gives
	 * "Load 5 More...".
	 */
	protected void updateFooter() {
		int count = 0;
		int totalCount = 0;
		if (mode == RESULTS_MODE_OFFICE) {
			OfficeList ol = null;
			if(pageData != null) ol = pageData.getOffices();
			if(ol != null) count = ol.getCount();
			if(ol != null) totalCount = ol.getTotalCount();
		}
		else {
			AgentsList al = null;
			if(pageData != null) al = pageData.getAgents();
			if(al != null) count = al.getCount();
			if(al != null) totalCount = al.getTotalCount();
		}
		if (count<totalCount) {
			nextPageButton.setVisibility(View.VISIBLE);
			String text = null;
			if (totalCount-count > resultSize) {
				text = " Load " + resultSize + " More...";
			}
			else {
				text = " Load " + (totalCount-count) + " More...";
			}
			nextPageButton.setText(text);
		}
		else {
			nextPageButton.setVisibility(View.GONE);
		}
		if (count > 0) {
			countText.setText("Viewing " + count + " of " + totalCount);
			countText.setVisibility(View.VISIBLE);
		}
		else {
			countText.setVisibility(View.GONE);
		}
	}
	
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.nextPageButton) {
			nextPage();
		}
	}

	/**
	 * Requests the page after the current one, for example startIndex 1 with resultSize 10
	 * requests startindex 11, then appends the new items to pageData's lists and raises their
	 * count by the page's count.
	 */
	private void nextPage () {
		final Map<String, Object> searchParams = getSearchParams();
		searchParams.put("startindex", Integer.valueOf(startIndex+resultSize));
		
		SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving...") {
			Response serverResponse = null;
			@Override
			protected void doneLoading() {
				OfficeList list =null;
				AgentsList  list1=null;
				if(serverResponse != null){
					com.lorranix.android.xml.Error e =serverResponse.getError();
					String error = null;
					if(e != null) error = e.getErrorMessage();
					if (error != null && error.length() > 0) {
						showError(error);
					}
					else {
						if (mode == RESULTS_MODE_OFFICE) {
							if(serverResponse != null) list = serverResponse.getOffices();
							if (list != null) {
								OfficeList oldList = pageData.getOffices();
								oldList.setCount(oldList.getCount()+list.getCount());
								List<Office> oldOffices = oldList.getOfficeList();
								List<Office> newOffices = list.getOfficeList();
								if (newOffices != null) {
									oldOffices.addAll(newOffices);
								}
								list.setOfficeList(oldOffices);
								adapter.notifyDataSetChanged();
							}
						}
						else {
							if(serverResponse != null) list1 = serverResponse.getAgents();
							if (list1 != null) {
								AgentsList oldList = pageData.getAgents();
								oldList.setCount(oldList.getCount()+list1.getCount());
								List<Agent> oldAgents = oldList.getList();
								List<Agent> newAgents = list1.getList();
								if (newAgents != null) {
									oldAgents.addAll(newAgents);
								}
								list1.setList(oldAgents);
								adapter.notifyDataSetChanged();
							}
						}
						// startIndex advances only after a successful page, so a failed request
						// can be retried from the same place.
						startIndex = startIndex+resultSize;
						setupScreen();
						// Scrolls to position startIndex, for example 11 after the second page,
						// which keeps the reader near where the new rows begin.
						OfficeAgentSearchResult.this.list.setSelection(startIndex);
					}
				}

			}

			@Override
			protected void doSearch() {
				if (mode == RESULTS_MODE_OFFICE) {
					serverResponse = server.getOfficeAgentList("OfficeSearch.action", searchParams);
				}
				else {
					serverResponse = server.getOfficeAgentList("AgentSearch.action", searchParams);
				}
			}
		};
		sr.go();
	}
	
	/**
	 * Opens the tapped item's web page; the item comes from the row's tag set in fillView, since
	 * the adapter's getItem always returns null.
	 */
	class OfficeAgentItemListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			String webUrl = null;
			
			if (mode == RESULTS_MODE_OFFICE) {
				Office o = (Office) view.getTag();
				if(o != null) webUrl = o.getWebURL();
			}
			else {
				Agent a = (Agent) view.getTag();
				if(a != null) webUrl = a.getWebURL();
			}
			if (webUrl != null) {
				Intent webview = new Intent();
				webview.setClassName(OfficeAgentSearchResult.this, ProjectUtil.getWebViewActivityClass());
				webview.putExtra("url", webUrl);
				webview.putExtra("popup", "true");
				webview.putExtra("area", false);
				webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(webview);
			}
		}
	}
	
	
	

	
	/**
	 * Reads the office or agent list from pageData once, when built, and shows a bundled
	 * placeholder bitmap for items that have no images.
	 */
	class OfficeAgentsAdapter extends BaseAdapter {
		OfficeAgentsAdapter(int mode) {
			this.mode = mode;
			if (mode == RESULTS_MODE_OFFICE) {
				ofList = null;
				if(pageData != null) ofList = pageData.getOffices();
				if(ofList != null) officeList = ofList.getOfficeList();
				noOfficePhoto = BitmapFactory.decodeResource(getResources(), R.drawable.no_office_photo);
			}
			else {
				aList = null;
				if(pageData != null) aList = pageData.getAgents();
				if(aList != null) agentList = aList.getList();
				noAgentPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.no_agent_photo);
			}
		}
		
		int mode = RESULTS_MODE_AGENT;
		Bitmap noAgentPhoto = null;
		Bitmap noOfficePhoto = null;
		OfficeList ofList = null;
		AgentsList aList = null;
		List<Office> officeList = null;
		List<Agent> agentList = null;
		
		/**
		 * Uses the count reported in the response rather than the list size; nextPage raises that
		 * count as it appends, keeping both in step.
		 */
		public int getCount() {
			int size;
			if (mode == RESULTS_MODE_OFFICE) {
				size = (ofList!=null)?ofList.getCount():0;
			}
			else {
				size = (aList!=null)?aList.getCount():0;
			}
				
			return size;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles row views when ListView supplies one and inflates a new row only otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.office_agent_list_item, null);
			}
			fillView(position, convertView);
			return convertView;
		}

		/**
		 * Fills one row from the item at position and tags the row with that item for the click
		 * listener.
		 */
		private void fillView(int position, View convertView) {
		      ImageView photo = (ImageView)convertView.findViewById(R.id.photo);
				TextView distance = (TextView) convertView.findViewById(R.id.distance);
				TextView title1 = (TextView) convertView.findViewById(R.id.title1);
				TextView title2 = (TextView) convertView.findViewById(R.id.title2);
				TextView address = (TextView) convertView.findViewById(R.id.address);
				if (mode == RESULTS_MODE_OFFICE) {
					title2.setVisibility(View.GONE);
					Office o = officeList.get(position);
					PropImagesPot images = null;
					if(o != null) images = o.getOfficeImages();
					Bitmap b = null;
					// Asks for a 65dp copy of the first image; a null result with images present
					// means it is not loaded yet.
					if(images != null) b = images.getImageAt(0, false, ProjectUtil.getPixels(65.0f));
					// An item with no image pot at all gets the placeholder instead of a spinner.
					if (images==null) b=noOfficePhoto;
					if (b != null) {
						convertView.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
						photo.setImageBitmap(b);
					}
					else {
						// Shows a downloading image and progress bar until the photo thread loads
						// the image and refreshes the list.
						photo.setImageResource(R.drawable.downloading_new);
						convertView.findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
					}
					
					String dis = null;
					if(o != null) dis = o.getDistance();
					if( dis != null && dis.length() > 0) {
						distance.setText(dis);
						distance.setVisibility(View.VISIBLE);
					}
					else {
						distance.setVisibility(View.GONE);
					}
					
					title1.setText((o != null)?o.getOfficeName():"");
					Address a = null;
					if(o != null) a = o.getAddress();
					address.setText((a != null)?a.toString():"");
					convertView.setTag(o);
				}
				else {
					title2.setVisibility(View.VISIBLE);
					Agent a = agentList.get(position);
					PropImagesPot images = null;
					if(a != null) images = a.getAgentImages();
					Bitmap b = null;
					if(images != null) b = images.getImageAt(0, false, ProjectUtil.getPixels(65.0f));
					// Same rule as offices: no image pot means the agent placeholder, a null
					// bitmap means still loading.
					if(images == null) b = noAgentPhoto;
					if (b != null) {
						convertView.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
						photo.setImageBitmap(b);
					}
					else {
						photo.setImageResource(R.drawable.downloading_new);
						convertView.findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
					}
					String dis = null;
					if(a != null) dis = a.getDistance();
					if( dis != null && dis.length() > 0) {
						distance.setText(dis);
						distance.setVisibility(View.VISIBLE);
					}
					else {
						distance.setVisibility(View.GONE);
					}
					
					title1.setText((a != null)?a.getAgentName():"");
					// Only agent rows use the second title line, for the agent's office name.
					title2.setText((a != null)?a.getOfficeName():"");
					Address addr = null;
					if(a != null) addr = a.getAddress();
					address.setText((addr != null)?addr.toString():"");
					convertView.setTag(a);
				}
		}
	}
	
}
