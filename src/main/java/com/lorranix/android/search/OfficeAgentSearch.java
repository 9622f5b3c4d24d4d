/*
 * Runs a two-tab search screen for agents and offices: the user fills in names, an office name or
 * an address (typed, spoken or taken from the current location), and onSearch turns them into a
 * parameter map. fetchServerData sends the map through SearchProvider on a SearchRunnable. A plain
 * result opens the results activity, with the response left in DataDictionary. A response that
 * carries a list of addresses opens a picker, and the chosen address is sent back through
 * fetchServerData. The location is kept current by GPSManager callbacks between onResume and
 * onPause, and addressField is repointed at the active tab's field on each tab change.
 */
package com.lorranix.android.search;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.adapters.MultiAddressAdapter;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Addresses;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfficeAgentSearch extends AppActivity implements GPSCallback,TabHost.OnTabChangeListener,View.OnClickListener{

	/**
	 * Request code for the voice activity; onActivityResult acts only on a result carrying this
	 * code.
	 */
	private static final int VOICE_RECO_REQUEST_CODE = 0;
	private GPSManager gpsManager=null;
	/**
	 * Latest known position, written by onGPSUpdate and by listenGPS's fallback, and read by
	 * onSearch when the address reads "Current Location".
	 */
	private Location curentLocation=null;
	/**
	 * Points at the address field of whichever tab is showing; onTabChanged swaps it and copies
	 * the text across.
	 */
	private EditText addressField=null;
	protected SearchProvider server=null;
    /**
     * Kept as a field so the address picker's item listener can cancel the dialog that holds it.
     */
    protected AlertDialog dialog = null;
	TabHost tabHost=null;
    /**
     * Tab to open at start, read from the "mode" intent extra: 0 selects the agent tab and 1 the
     * office tab.
     */
    private int mode = 0;

	/**
	 * Sent with every search as "resultsize", together with a "startindex" of "1", so each search
	 * asks for the first page.
	 */
	private int resultSize = 10; // default page size.

	@Override
	public void onLowMemory() {
	
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");  
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts an analytics session tied to this activity; onStop ends it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS); // 30 min
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Location updates run only while the activity is in front; onPause stops them and clears
		// the callback so no update reaches a paused screen.
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		gpsManager.stopListening();
		gpsManager.setGPSCallback(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();		
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onGPSUpdate(Location location) {
		// Only stores the fix; nothing reacts until a search or listenGPS reads it.
		curentLocation=location;		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When the app is flagged as killed, setup stops here and none of the views or helpers
		// below are created.
		if (ProjectUtil.isAppKilled(this))
			return;

		setContentView(R.layout.agent_office_home);
		server=SearchProvider.getInstance();
		gpsManager=new GPSManager();
		tabHost=(TabHost) findViewById(R.id.tabhost1);
		findViewById(R.id.tab1).findViewById(R.id.GPSLocator).setOnClickListener(this);
		findViewById(R.id.tab2).findViewById(R.id.GPSLocator).setOnClickListener(this);
		findViewById(R.id.agentSearch).setOnClickListener(this);
		findViewById(R.id.officeSearch).setOnClickListener(this);
		findViewById(R.id.tab1).findViewById(R.id.voiceReco).setOnClickListener(this);
		findViewById(R.id.tab2).findViewById(R.id.voiceReco).setOnClickListener(this);
		addressField=(EditText) findViewById(R.id.AddrField);
		tabHost.setup();
		// The tag strings "AGENT" and "OFFICE" are the ids that onTabChanged compares against.
		TabSpec tab1spec=tabHost.newTabSpec("AGENT").setIndicator(getLayout("Agent")).setContent(R.id.tab1);
		TabSpec tab2spec=tabHost.newTabSpec("OFFICE").setIndicator(getLayout("Office")).setContent(R.id.tab2);
		tabHost.addTab(tab1spec);
		tabHost.addTab(tab2spec);
		
		
		// for changing the width of the tabs so that they fit the screen
		TabWidget tw = (TabWidget)tabHost.findViewById(android.R.id.tabs);
		// Both tabs are sized to wrap their content, and a tab's title is only restyled when its
		// indicator holds a text view with the platform title id; the null check skips it
		// otherwise.
		for(int i = 0; i < 2;i++)          //for 2 == tabcount
		{
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			
			TextView tv = (TextView) tw.getChildAt(i).findViewById(android.R.id.title);
			if (tv != null) {
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(25.0f);
			}
		}
		
		
		// The listener is set before the tab is selected, so a mode of 1 changes tabs and runs
		// onTabChanged("OFFICE") during creation, which can open the results screen at once. A
		// mode of 0 leaves the first tab selected and fires no change.
		tabHost.setOnTabChangedListener(this);
		mode = getIntent().getIntExtra("mode", 0);
		tabHost.setCurrentTab(mode);
		setTabColor();
		addHeaderBar();
	}

	/**
	 * Inflates the custom tab indicator and sets its label; the label view uses the app's own
	 * title id, which setTabColor later looks up.
	 */
	private View getLayout(String label)
	{
		View v =  View.inflate(this,R.layout.tabs_header,null);
		TextView tv=(TextView) v.findViewById(R.id.title);
		tv.setText(label);
		return v;
	}
	
	/**
	 * Restyles every tab on each call: the current tab gets bold text and the selected background,
	 * and all others get normal text and the unselected background.
	 */
	@SuppressWarnings("deprecation")
	private void setTabColor()
	{
		if (tabHost != null)
		{
			int count = tabHost.getTabWidget().getChildCount();

			TabWidget tw = (TabWidget)tabHost.findViewById(android.R.id.tabs);
			for (int i = 0; i < count; i++)
			{
				View tabView = tw.getChildAt(i);
				TextView tv = (TextView) tabView.findViewById(R.id.title);

				if(i==tabHost.getCurrentTab())
				{
					tv.setTypeface(Typeface.DEFAULT_BOLD);
					tv.setTextColor(Color.BLACK);
					tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_select);
				}
				else
				{
					tv.setTypeface(Typeface.DEFAULT);
					tv.setTextColor(Color.BLACK);
					tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_unselect);
				}

			}
		}
	}
	/**
	 * Brands the header bar from the home brand: its colour, plus its image or the bundled login
	 * header when the brand has none. The image view is set to half the drawable's intrinsic size,
	 * so a 400 by 100 drawable shows at 200 by 50.
	 */
	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if (hdr != null) {
			BrandingInformation _brandConfig = SearchProvider.getHomeBrand();
			if (_brandConfig != null) {
				hdr.setBackgroundColor(_brandConfig.getHeaderColor());
				Bitmap bmdtemp = _brandConfig.getHeaderImage();
				BitmapDrawable drawable1 = null;
				if (bmdtemp != null) {
					drawable1 = new BitmapDrawable(getResources(), bmdtemp);
				}
				if (drawable1 == null) {
					drawable1 = new BitmapDrawable(getResources(),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.login_header));
				}

				if (drawable1 != null) {
					ImageView iv = (ImageView) hdr
							.findViewById(R.id.ImageView01);
					iv.getLayoutParams().height = drawable1
							.getIntrinsicHeight() / 2;
					iv.getLayoutParams().width = drawable1.getIntrinsicWidth() / 2;
					iv.setImageDrawable(drawable1);
				}

			}
		}
	}
	
	
	/**
	 * Both tabs carry their own voice and location buttons with the same ids, so one branch serves
	 * either tab.
	 */
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.voiceReco)
		{
			FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Voice");
			listenVoice(view);
		}
		else if (id == R.id.GPSLocator)
		{
			FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Location");
			listenGPS(view);
		}
		else if (id == R.id.agentSearch || id == R.id.officeSearch)
		{
			onSearch(view);
		}
	}


	/**
	 * The map passed in is also written to on the success path (mode and cache key) and, through
	 * the address picker, reused for a repeat search.
	 */
	protected void fetchServerData(final Map<String, Object> searchParams) {
			  
			   // doneLoading reads the serverResponse field that doSearch stores, so the response
			   // travels between the two overrides through that field.
			   final SearchRunnable sr =   new SearchRunnable(this, 1,"Retrieving...") {
			     	Response serverResponse=null;
			        protected void doneLoading () {
				      	Addresses addressList = null;
				      	String error = null;
						// When the response is null, none of the branches run and nothing is
						// shown.
						if (serverResponse != null) 
						{
							// Handle the Error in case returned from server
							com.lorranix.android.xml.Error e = serverResponse.getError();       
							if (e != null) {
					        	error = e.getErrorMessage();
					        }
					        // A non-empty server error message is shown in an alert and stops
					        // handling there, even if addresses came back as well.
					        if (error != null && error.length() > 0) {
					        	showError (error);
					        }else{
								  if (serverResponse != null) {
									  	 addressList = serverResponse.getAddresses();
								   }

								  // No address list means a direct result: the tab index and the
								  // cache key "agentofficeResults" go into the params, and the
								  // response is stored in DataDictionary under that same key
								  // before the results activity starts.
								  if(addressList == null){
									    int tabindex=tabHost.getCurrentTab();
										searchParams.put("mode",tabindex); 
										searchParams.put("chacheParam", "agentofficeResults");
					            	    Intent results = ProjectUtil.getIntentForFilterString(OfficeAgentSearch.this,"OfficeAgentSearchResult", searchParams);					    					    	   
										DataDictionary.getInstance().putData("agentofficeResults", serverResponse);
										startActivity(results);
								  }else{
									 setupaaAddressSelectionScreen(addressList, searchParams); 
								  }
					        }
			       }
			  }

			  protected void doSearch () 
			  {		  	
							
				  // Tab index 1 is the office tab and uses the office action; any other index uses
				  // the agent action.
				  if(tabHost.getCurrentTab() == 1){
					  serverResponse=	server.getOfficeAgentList("OfficeSearch.action", searchParams);
				  }
				  else{
					  serverResponse=	server.getOfficeAgentList("AgentSearch.action", searchParams);
				  }
			  }
	  };
	
	  sr.go();
	}

	
	/** String to show an error alert.
	 */
	protected void showError (String error)
	{
		ProjectUtil.doAlertDialog(error,this, false);

	}

	   /**
	    * Does nothing when the list is null or empty. Otherwise it shows a non-cancelable picker,
	    * and choosing an entry rebuilds the params from that address and searches again.
	    */
	   private void setupaaAddressSelectionScreen(Addresses addressList, final Map<String, Object> searchParams)
	   {
		   
		   List<Address> list = null;

		   if (addressList != null) {
			   list = addressList.getAddressList();
		   }

		   int listsize = list != null ? list.size() : 0;
		   if (listsize > 0) {			  
			   // Bring up 'choose an address' dialog
			   final View v =  View.inflate(this,R.layout.address_selection_screen,null);
			   ListView lv = (ListView)v.findViewById(R.id.addressList);
			   final MultiAddressAdapter aa = new MultiAddressAdapter(list);
			   lv.setAdapter(aa);
			   lv.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
				{	
					Address addressObj = (Address) arg0.getItemAtPosition(pos);
					dialog.cancel();
					String[] addrTemp;
					// Free text and coordinates are dropped so that the repeat search uses only
					// the structured fields of the chosen address.
					searchParams.remove("latitude") ;
					searchParams.remove("longitude");
					searchParams.remove("address");
					String number=null;
					String street=null;
					String zip=null;
					String addr=addressObj.getStreet();
					zip=addressObj.getZip();
					String city=addressObj.getCity();
					String state=addressObj .getState();
					StringBuilder sb=new StringBuilder();
					sb.append(addr).append(", ").append(city).append(",").append(state).append(" ").append(zip);
					
					if(addr != null && addr.trim().length() > 0 ) {
							 addrTemp =  addr.split(" ");
					}else {
						addrTemp = null;
					}
				
					if(addrTemp != null && addrTemp.length> 0 ) {
						
						 // A leading all-digit word counts as the street number. For "123 Main
						 // St", number becomes "123" and street becomes "Main St". For "Main St",
						 // number becomes "0" and street stays "Main St".
						 if(addrTemp[0].matches("^\\d+$")){
							 number = addrTemp[0];    // IS Street Number Defined 
						 }else {
							 number = "0"; 
						 }
						
						 if(addrTemp[0].matches("^\\d+$")) {
								street = addr.replace(addrTemp[0],""); // Truncated Street Number,if defined.
						  }else {
								street = addr;
						  }
						 
						 street = street.trim();
					}
				
					
					if(number!= null && number.length() > 0){
						searchParams.put("number",number);
					} else {
						searchParams.remove("number");
					}
					
					// The stripped street is sent only when number is "0"; otherwise the full
					// street line goes out. For "123 Main St" that means street = "123 Main St"
					// alongside number = "123".
					if((street!= null && street.length() > 0) || ( addr!= null && addr.length() > 0)) {
						searchParams.put("street",("0".equalsIgnoreCase(number)) ? street : addr);
					} else {
					   searchParams.remove("street");
					}
					
					if(zip!= null && zip.length() > 0){
						searchParams.put("zip",zip);
					} else {
						searchParams.remove("zip");
					}
					
					
					if(city!= null && city.length() > 0){
						searchParams.put("city",city);
					} else {
						searchParams.remove("city");
					}
					
					if(state!= null && state.length() > 0){
						searchParams.put("state",state);
					} else {
						searchParams.remove("state");
					}
					// Repeats the search with the same map, which now holds the chosen address
					// parts.
					fetchServerData(searchParams);
				}
			});
			   Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
			   winAlert.setIcon(R.drawable.icon);
			   winAlert.setTitle("Select your address");
			   winAlert.setView(v);
			   winAlert.setCancelable(false);
			   winAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			   {			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			   });
			   
			   dialog = winAlert.create();
			   dialog.show();
		   }
	   }
	
	/**
	 * Builds a new parameter map for each press and checks that the current tab has at least one
	 * criterion before anything is sent.
	 */
	private void onSearch(View view) {
		
		FlurryLogger.logFlurryEvent("01-Single line entry", "Where Used", "Office Agent Search");
		if(tabHost != null) 
		{
			  String error= null;
			  Map<String, Object> searchParams=new HashMap<String, Object>();
			  int tabindex=tabHost.getCurrentTab();
			  
			  
			  String address=ProjectUtil.textFromEntry(addressField);
			  String latitude="";
			  String longitude="";
			  
			  
			  
			  // The literal text "Current Location" is what listenGPS writes into the field, so it
			  // is swapped for coordinates here. Without a fix yet, an alert is shown instead.
			  if("Current Location".equalsIgnoreCase(address)){
				  if(curentLocation != null){
					  latitude=""+curentLocation.getLatitude();
					  longitude=""+curentLocation.getLongitude();
				  }else{
					  error = "Current location is not available.";
				  }
				  address="";
			  }
			  // Tab 0 is the agent tab: first and last names are added only when they are
			  // non-empty. At least one name, the address or the coordinates must be present, or
			  // the error is set.
			  if(tabindex==0){
				  View tab1 = findViewById(R.id.tab1);
				  EditText fName=(EditText)tab1.findViewById(R.id.fName);
				  EditText lName=(EditText)tab1.findViewById(R.id.lName);
				  
				  String firstName=ProjectUtil.textFromEntry(fName);
				  String lastName=ProjectUtil.textFromEntry(lName);
                  
				  
				  if(firstName!=  null && firstName.length() > 0)
                        searchParams.put("fName", firstName);
                  
				  if(lastName != null &&lastName.length() > 0)
                        searchParams.put("lName", lastName);
				  
				  StringBuilder params = new StringBuilder(); 
				  if((latitude == null || latitude.length() < 1) && (longitude == null || longitude.length() < 1) && (address == null || address.length() < 1) && (firstName== null || firstName.length() < 1) && (lastName == null || lastName.length() < 1))
		        	{
	            		error = "Please enter, First name or Last name or the address.";
	        		}
	            	else
	            	{
	            		if(firstName != null && firstName.length() > 0)
	            			params.append("First Name,");
	            		
	            		if(lastName != null && lastName.length() > 0)
	            			params.append(" Last Name,");
	            			
	            		if(address != null && address.length() > 0)
	            			params.append(" Address,");
	            		
	            		if(latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0)
	            			params.append(" Location,");
	            		
	            		if(params.length() > 0)
	        			{
	        				params.deleteCharAt(params.length() - 1);
	        			}
	            	}
			  }
			  else{
				  View tab2 = findViewById(R.id.tab2);
				  EditText oName=(EditText)tab2.findViewById(R.id.officeName);
				  String officeName=ProjectUtil.textFromEntry(oName);
				  if(officeName!=  null && officeName.length() > 0)
					  searchParams.put("officename", officeName);
				  
				  StringBuilder params = new StringBuilder(); 
				  
				  // On the office tab, the office name, the address or the coordinates must be
				  // present. A "Current location is not available." error set earlier stays in
				  // place when another criterion is filled in.
				  if((latitude == null || latitude.length() < 1) && (address == null || address.length() < 1)&& (longitude == null || longitude.length() < 1) && (officeName == null || officeName.length() < 1))
		        	{
	            		error = "Please enter the Office Name or the address.";
	        		}
	            	else
	            	{
	            		if(officeName != null && officeName.length() > 0)
	            			params.append("Office Name,");
	            		
	            		if(address != null && address.length() > 0)
	            			params.append(" Address,");
	            		
	            		if(latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0)
	            			params.append(" Location,");
	            		
	            		if(params.length() > 0)
	        			{
	        				params.deleteCharAt(params.length() - 1);
	        			}
            }
			  }
			  if(address != null && address.length() > 0)
				  searchParams.put("address", address);
			  if(latitude != null && latitude.length() > 0)
				  searchParams.put("latitude", latitude);
			  if(longitude != null && longitude.length() > 0)
				  searchParams.put("longitude", longitude);
			  
				// Paging and format values are added on every search, whether or not validation
				// passed.
				searchParams.put("resultsize", resultSize);
				searchParams.put("startindex", "1");
				searchParams.put("showJSON" ,false);
			  // Any error, from validation or from a missing location, shows an alert instead of
			  // searching.
			  if(error== null)				
				  fetchServerData(searchParams);
			  else  
				   ProjectUtil.doAlertDialog(error, this, false);
			   
		  }			
	}
	
	public void listenVoice(View view)
	{
		// Starts the voice activity by class name; its reply comes back to onActivityResult.
		Intent sideIndex=new Intent();
		sideIndex.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(sideIndex, VOICE_RECO_REQUEST_CODE);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == VOICE_RECO_REQUEST_CODE && resultCode == RESULT_OK) 
		{
			// The reply is expected to carry a serializable Address under "RETPARAM". Its display
			// text goes into the field of whichever tab is active now.
			Address address=(Address) data.getSerializableExtra("RETPARAM");
			addressField.setText(address.getDisplayAddress());
		}
	}
	
	
	/**
	 * Locating is done in two steps: doSearch falls back to the best last known location when no
	 * update has arrived yet, and doneLoading writes the marker text only when a location was
	 * found.
	 */
	public void listenGPS(View view)
	{
		SearchRunnable sr =new SearchRunnable(this, 1,"Locating...") {

            @Override
			protected void doneLoading () {
                if (curentLocation != null)
                {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // This literal is the marker that onSearch swaps for latitude and
                            // longitude, so the two strings must match.
                            addressField.setText("Current Location");
                        }
                    });
                }
            }

            @Override
			protected void doSearch () {
                if (curentLocation == null) {
                    curentLocation = gpsManager.getBestLastKnownLocation(OfficeAgentSearch.this);
                }
            }
        };
		sr.go();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Asks for a 32-bit RGBA surface for this window.
		window.setFormat(PixelFormat.RGBA_8888);		
	}

	/**
	 * Restyles the tabs, then moves the typed address into the newly shown tab's field and points
	 * addressField at it, so the text follows the user across tabs.
	 */
	public void onTabChanged(String tabId) 
	{
		setTabColor();
		if("AGENT".equalsIgnoreCase(tabId)){			
			String currentAddress=ProjectUtil.textFromEntry((EditText)findViewById(R.id.tab2).findViewById(R.id.AddrField));
			addressField=(EditText)findViewById(R.id.tab1).findViewById(R.id.AddrField);
			addressField.setText(currentAddress);
		}
		else if("OFFICE".equalsIgnoreCase(tabId))
		{                 
			BrandingInformation brinfo = SearchProvider.getHomeBrand();
			int brandLevel = 0;
			if(brinfo != null){
				brandLevel = brinfo.getBrandLevel();
			}

     		//Brand level 2 or 3, only load Office layout
			if(brandLevel == 2 || brandLevel ==3 ){	
				findViewById(R.id.tab2).setVisibility(View.GONE);
				Intent results = ProjectUtil.getIntentForFilterString(this, "OfficeAgentSearchResult", null);
				results.putExtra("mode", 1);
				startActivity(results);
			}
			else
			{
				String currentAddress=ProjectUtil.textFromEntry((EditText)findViewById(R.id.tab1).findViewById(R.id.AddrField));
				addressField=(EditText)findViewById(R.id.tab2).findViewById(R.id.AddrField);
				addressField.setText(currentAddress);
			}
		}
		
	}
}
