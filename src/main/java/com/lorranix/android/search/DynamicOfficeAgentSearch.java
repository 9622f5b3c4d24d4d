/*
 * Runs a two-tab screen for finding agents (tab 0) or offices (tab 1), building each tab's
 * optional filters, country picker and titles from a screen Response cached in DataDictionary
 * under the key passed in the "chacheParam" extra. The address can be typed, filled by voice
 * recognition, set to "Current Location" from the GPSManager fix, or replaced by a city picked
 * from a country's city list. onSearch checks the inputs and turns them into a parameter map, and
 * fetchServerData sends it to AgentSearch.action or OfficeSearch.action depending on the current
 * tab. If the reply lists several candidate addresses, the user picks one and the search runs
 * again with that address. Otherwise the reply is cached and the results activity is started.
 */
package com.lorranix.android.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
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
import com.lorranix.android.widget.SingleSelect;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Addresses;
import com.lorranix.android.xml.AgentOfficeRefines;
import com.lorranix.android.xml.Country;
import com.lorranix.android.xml.OfficeagentRefines;
import com.lorranix.android.xml.RefineOptions;
import com.lorranix.android.xml.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicOfficeAgentSearch extends Activity implements
		GPSCallback, TabHost.OnTabChangeListener,
		View.OnClickListener {

	/**
	 * Request code that links listenVoice to the matching branch in onActivityResult.
	 */
	private static final int VOICE_RECO_REQUEST_CODE = 0;
	/**
	 * Brand background and text colours, read once in onCreate. The address fields use txtColor
	 * again when a city fills them.
	 */
	int bgColor,  txtColor;
	/**
	 * Created in onCreate. It listens for location only between onResume and onPause, and its
	 * callback is this activity during that time.
	 */
	private GPSManager gpsManager = null;
	/**
	 * Latest fix, set by onGPSUpdate or by the last-known lookup in listenGPS. onSearch reads it
	 * when the address field says "Current Location".
	 */
	private Location curentLocation = null;
	/**
	 * Always points at the address field of the visible tab. onTabChanged repoints it, and
	 * onSearch, voice input and listenGPS all read or write this field.
	 */
	private EditText addressField = null;
	private BrandingInformation brandConfig;
	/**
	 * Button colours passed to ProjectUtil.getButtonDrawable for the GPS, voice and search buttons
	 * on both tabs.
	 */
	private int highLitedColor, overlayColor;
	
	protected SearchProvider server = null;
	/**
	 * Holds the address-selection dialog so that the list item handler can cancel it after a pick.
	 */
	protected AlertDialog dialog = null;
	
	
	TabHost tabHost = null;
	
	/**
	 * Index of the tab to open, taken from the "mode" intent extra: 0 is agent, 1 is office.
	 */
	private int mode = 0;
	/**
	 * Sent as "resultsize" with each search. Each search also sends "startindex" "1".
	 */
	private int resultSize = 10;
	/**
	 * Cached screen definition. When it is null, the filters and country pickers are hidden and
	 * both tabs show with default titles.
	 */
	Response officeAgentScr = null;
	/**
	 * SingleSelect widgets per tab under the keys "agent" and "office". onSearch reads them to add
	 * each widget's selected value to the request.
	 */
	Map<String,List<SingleSelect>> refineParams = new HashMap<String,List<SingleSelect>>();

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}

	// ===========================================================
	// Overridden Super class methods
	// ===========================================================

	@Override
	public void onStart() {
		super.onStart();
		// Flurry sessions are opened here and closed in onStop, so the events logged in onClick
		// and onSearch fall inside a session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(FlurryLogger.FLURRY_MILLIS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts on resume and stops in onPause, so location updates reach onGPSUpdate
		// only while the screen is in the foreground.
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
		// Overwrites any earlier fix. The newest reported location is the one a later search uses.
		curentLocation = location;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The extra's key name is read as-is. Its value is the DataDictionary key under which the
	    // calling screen stored the Response.
	    String key = getIntent().getStringExtra("chacheParam");
		officeAgentScr = (Response) DataDictionary.getInstance().getData(key);
		
		// skip the screen setup when the app process was killed
		if(ProjectUtil.isAppKilled(this)){
			return;
		}
		
		setContentView(R.layout.dyn_agent_office_home);
		brandConfig = SearchProvider.getHomeBrand();
		
		bgColor = brandConfig.getBackgroundColor();
		txtColor = brandConfig.getTextColor();
		
		// The fallbacks to app resources apply only when no brand is returned.
		overlayColor = brandConfig != null? brandConfig.getButtonsColor():getResources().getColor(R.color.app_header_background);
		highLitedColor = brandConfig != null? Color.parseColor(brandConfig.getBrinfoXmlObject().getHighlightedColor()):getResources().getColor(R.color.app_text_color);
		
		findViewById(R.id.linearLayout1).setBackgroundColor(brandConfig.getBackgroundColor2());
		findViewById(R.id.segmentTitleLayout).setBackgroundColor(brandConfig.getBackgroundColor2());
		findViewById(R.id.segmentTitleLayout1).setBackgroundColor(brandConfig.getBackgroundColor2());
		findViewById(R.id.screenArea).setBackgroundColor(brandConfig.getBackgroundColor2());
		
		((TextView)findViewById(R.id.locationLabel)).setTextColor(brandConfig.getTextColor2());
		((TextView)findViewById(R.id.locationLabel2)).setTextColor(brandConfig.getTextColor2());
		
		
		server = SearchProvider.getInstance();
		gpsManager = new GPSManager();
		tabHost = (TabHost) findViewById(R.id.tabhost1);
		
		//set button background
		findViewById(R.id.tab1).findViewById(R.id.GPSLocator).setOnClickListener(this);
		findViewById(R.id.tab2).findViewById(R.id.GPSLocator).setOnClickListener(this);
		
		findViewById(R.id.tab1).findViewById(R.id.GPSLocator).setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
		findViewById(R.id.tab2).findViewById(R.id.GPSLocator).setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
		
		Button agentSearch = (Button)findViewById(R.id.tab1).findViewById(R.id.agentSearch);
		agentSearch.setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
		agentSearch.setTextColor(brandConfig.getButtonsTextColor());
		
		Button officeSearch = (Button)findViewById(R.id.tab2).findViewById(R.id.officeSearch);
		officeSearch.setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
		officeSearch.setTextColor(brandConfig.getButtonsTextColor());
		
		
		findViewById(R.id.agentSearch).setOnClickListener(this);
		findViewById(R.id.officeSearch).setOnClickListener(this);
		findViewById(R.id.tab1).findViewById(R.id.voiceReco).setOnClickListener(this);
		findViewById(R.id.tab2).findViewById(R.id.voiceReco).setOnClickListener(this);
		
		findViewById(R.id.tab1).findViewById(R.id.voiceReco).setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
		findViewById(R.id.tab2).findViewById(R.id.voiceReco).setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
		addressField = (EditText) findViewById(R.id.AddrField);
		findViewById(R.id.linearLayout2).setBackgroundColor(bgColor);
		// Filters and the country picker are built before the tabs are added, so the refineParams
		// map is filled before any search can run.
		addDynAgentFilters((ViewGroup)findViewById(R.id.tab1).findViewById(R.id.agentDynFilters));
		addDynOfficeFilters((ViewGroup)findViewById(R.id.tab2).findViewById(R.id.officeDynFilters));
		setupCountrySelection();
		
		tabHost.setup();
		
		boolean hideagent = false;
		boolean hideOffice = false;
		OfficeagentRefines oar = null;
		AgentOfficeRefines as = null;
		AgentOfficeRefines os = null;
		String agentTitle = "Agent";
		String officeTitle = "Office";
		// With a screen Response, a tab stays visible only if its refine block exists, and that
		// block supplies the tab's title. Without one, both tabs keep "Agent" and "Office".
		if(officeAgentScr!=null) {
			hideagent = true; 
			hideOffice = true;
			oar = officeAgentScr != null? officeAgentScr.getOfficeagentRefines():null;
			as = oar != null? oar.getAgentSearch():null;
			os = oar != null? oar.getOfficeSearch():null;
			
			if(as !=null) {
				agentTitle = as.getTitle(); 
				hideagent = false;
			}
			if(os != null) {
				officeTitle = os.getTitle();
				hideOffice = false;
			}
		}
		
		// Tabs are added agent first, then office. Every tab index check in this class (mode,
		// doSearch, onSearch) relies on this order.
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("AGENT").setIndicator(getLayout(agentTitle)).setContent(R.id.tab1);
		tabHost.addTab(tabSpec1);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("OFFICE").setIndicator(getLayout(officeTitle)).setContent(R.id.tab2);
		tabHost.addTab(tabSpec2);
		TextView agentLabel = (TextView)findViewById(R.id.tab1).findViewById(R.id.agentLabel);
		agentLabel.setText("Find an " + agentTitle);
		agentLabel.setTextColor(brandConfig.getTextColor2());
		
		TextView officeLabel = (TextView)findViewById(R.id.tab2).findViewById(R.id.officeLabel);
		officeLabel.setText("Find an " + officeTitle);
		officeLabel.setTextColor(brandConfig.getTextColor2());
		
		tabHost.getTabWidget().getChildAt(0).setVisibility(hideagent?View.GONE:View.VISIBLE);
		tabHost.getTabWidget().getChildAt(1).setVisibility(hideOffice?View.GONE:View.VISIBLE);
		
		// getLayout inflates indicators with R.id.title, so the lookup of android.R.id.title may
		// find nothing. The null check skips the bold and size changes in that case.
		TabWidget tw = (TabWidget)tabHost.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			View tabView = tw.getChildAt(i);
			TextView tv = (TextView)tabView.findViewById(android.R.id.title);
			if(tv != null) {
			tv.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			tv.setTextSize(25);
			}
		}
		tabHost.setOnTabChangedListener(this);

		mode = getIntent().getIntExtra("mode", 0);
		int tabCount = tabHost.getTabWidget().getTabCount();
		// A requested mode larger than the tab count falls back to the agent tab. For example,
		// mode 5 with 2 tabs becomes 0.
		mode = tabCount >= mode?mode:0;
		// When only the office tab is visible, a default mode of 0 is moved to 1 so that the
		// hidden agent tab is not opened.
		if (hideagent && !hideOffice && mode == 0) {
			mode = 1;
		}
		tabHost.setCurrentTab(mode);
		setTabColor();
		
		addHeaderBar();
		
		
	}
	
	/**
	 * Without a screen Response, the country picker is hidden on both tabs. Otherwise each tab's
	 * picker opens the country list from its own refine block (agent or office).
	 */
	private void setupCountrySelection() {
		if(officeAgentScr == null) {
			findViewById(R.id.tab1).findViewById(R.id.countrySelect).setVisibility(View.GONE);
			findViewById(R.id.tab2).findViewById(R.id.countrySelect).setVisibility(View.GONE);
		} else { 
			final OfficeagentRefines officeAgentSearch = officeAgentScr.getOfficeagentRefines();
			findViewById(R.id.tab1).findViewById(R.id.countrySelect).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AgentOfficeRefines refines = officeAgentSearch != null?officeAgentSearch.getAgentSearch():null;
							setupCountryRefines(refines);
						}
					});
			
			findViewById(R.id.tab2).findViewById(R.id.countrySelect).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AgentOfficeRefines refines = officeAgentSearch != null?officeAgentSearch.getOfficeSearch():null;
							setupCountryRefines(refines);
						}
					});
			
		}
	}

	/**
	 * Builds one DataHolder per country, with the code as the value and the display name. A null
	 * refine block or a null country list shows no dialog.
	 */
	private void setupCountryRefines(AgentOfficeRefines as) {
		List<Country> colist = as != null?as.getCountryList():null;
		if(colist != null) {
			ArrayList<DataHolder> contriesFlags = new ArrayList<DynamicOfficeAgentSearch.DataHolder>();
			for (Country country : colist) {
				String name = country.getName();
				String code = country.getCode();
				DataHolder dh = new DataHolder(code, name);
				contriesFlags.add(dh);
				
			}
			displayCountrySelection(as, contriesFlags, "Select Country");
		}
	}
	/**
	 * Shows a list of countries with their flags. A non-US pick leads on to the city list. A US or
	 * null pick sets the flag and clears and re-enables the address fields on both tabs.
	 */
	public void displayCountrySelection(final AgentOfficeRefines as,final ArrayList<DataHolder> contriesFlags, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle(title);
		builder.setInverseBackgroundForced(true);

		builder.setNegativeButton("Cancel", null);
		ArrayAdapter<DataHolder> adapter = new ArrayAdapter<DataHolder>(this,
				android.R.layout.select_dialog_item, android.R.id.text1,
				contriesFlags) {

			// Each row loads its flag from assets as the lowercased "<code>.png". When no flag
			// file is found, the row shows the name alone.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// User super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				tv.setText(contriesFlags.get(position).getName());
				String flagFile = contriesFlags.get(position).getValue() + ".png"; 
				Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
				if (bmp!=null) {
					tv.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(getResources(), bmp), null, null,
							null);
				}
				// Converts 25 dp to pixels, rounded. For example, at density 2.0 it gives (int)(50
				// + 0.5) = 50 px.
				int dp5 = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};

		builder.setAdapter(adapter,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DataHolder ih = contriesFlags.get(which);
						String countryCode = ih.getValue();
						boolean enableCity = true;
						// Any code other than "US" hands off to the city picker, which fills the
						// address fields itself. The else branch also runs for a null code.
						if(countryCode!=null && !"US".equals(countryCode)) {
							enableCity = false;
							callCityList(as.getCountryByCode(countryCode));
						} else {
							// Stores the code in the picker tags. onSearch reads the tag later to
							// choose between the address parameter and the city and country
							// parameters.
							setCountryFlag(countryCode);
							EditText tv = (EditText) findViewById(R.id.tab1).findViewById(R.id.AddrField);
							EditText tv1 = (EditText) findViewById(R.id.tab2).findViewById(R.id.AddrField);
							
							View gpsLocator = findViewById(R.id.tab1).findViewById(R.id.GPSLocator);
							View gpsLocator1 = findViewById(R.id.tab2).findViewById(R.id.GPSLocator);
							
							tv.setText("");
							tv1.setText("");
							tv.setEnabled(enableCity);
							tv1.setEnabled(enableCity);
							
							// Black text here marks the field as editable, unlike the txtColor
							// used when a city locks the fields.
							tv.setTextColor(Color.BLACK);
							tv1.setTextColor(Color.BLACK);

							// The GPS buttons come back here because a city pick hides them.
							gpsLocator.setVisibility(View.VISIBLE);
							gpsLocator1.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					}

				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Lists the country's cities. A pick locks both tabs' address fields to that city and hides
	 * GPS, so onSearch later sends the text as "city" together with this country's code.
	 */
	private void callCityList(final Country country) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Select City");
		builder.setInverseBackgroundForced(true);

		builder.setNegativeButton("Cancel", null);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, android.R.id.text1,
				country.getCityList()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// User super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// The text is set again from the city list by position, and a single line with an
				// end ellipsis keeps long names to one row.
				tv.setText(country.getCityList().get(position));
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setTextSize(20);
				return v;
			}
		};

		builder.setAdapter(adapter,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						EditText addr = (EditText) findViewById(R.id.tab1).findViewById(R.id.AddrField);
						EditText addr1 = (EditText) findViewById(R.id.tab2).findViewById(R.id.AddrField);
						View gpsLocator = findViewById(R.id.tab1).findViewById(R.id.GPSLocator);
						View gpsLocator1 = findViewById(R.id.tab2).findViewById(R.id.GPSLocator);
						
						// The fields are disabled so that the chosen city cannot be edited into
						// free text. onTabChanged carries this disabled state across to the other
						// tab.
						addr.setEnabled(false);
						addr1.setEnabled(false);
						
						gpsLocator.setVisibility(View.GONE);
						gpsLocator1.setVisibility(View.GONE);
						
						addr.setTextColor(txtColor);
						addr1.setTextColor(txtColor);
						
						addr.setText(country.getCityList().get(which));
						addr1.setText(country.getCityList().get(which));
						
						String countryCode = country.getCode();
						setCountryFlag(countryCode);
						
						dialog.dismiss();
					}

				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Creates one SingleSelect per refine option from the office refine block inside tab 2's
	 * filter area. The list is stored under "office" for onSearch, and the area is hidden when
	 * there is no screen Response.
	 */
	private void addDynOfficeFilters(ViewGroup viewGroup) {

		if (officeAgentScr == null) {
			findViewById(R.id.tab2).findViewById(R.id.officeFiltersLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tab2).findViewById(R.id.officeFiltersLayout).setVisibility(View.VISIBLE);
			List<RefineOptions> rlist = null;
			OfficeagentRefines officeAgentSearch = officeAgentScr.getOfficeagentRefines();
			AgentOfficeRefines as = officeAgentSearch != null?officeAgentSearch.getOfficeSearch():null;
			rlist = as!=null?as.getRefineOptionsList():null;
			if (rlist != null) {
				List<SingleSelect> list = new ArrayList<SingleSelect>();
				// Clears the container before adding widgets, so calling this again replaces the
				// filters instead of stacking them.
				viewGroup.removeAllViews();
				for (RefineOptions refineOptions : rlist) {
					SingleSelect ll = new SingleSelect(this, refineOptions,
							txtColor);
					viewGroup.addView(ll);
					list.add(ll);
				}
				refineParams.put("office", list);
			}

		}

	}

	/**
	 * Same as addDynOfficeFilters, but for the agent refine block in tab 1, stored under "agent".
	 */
	private void addDynAgentFilters(ViewGroup viewGroup) {

		if (officeAgentScr == null) {
			findViewById(R.id.tab1).findViewById(R.id.agentFiltersLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tab1).findViewById(R.id.agentFiltersLayout).setVisibility(View.VISIBLE);
			List<RefineOptions> rlist = null;
			OfficeagentRefines officeAgentSearch = officeAgentScr.getOfficeagentRefines();
			AgentOfficeRefines as = officeAgentSearch != null?officeAgentSearch.getAgentSearch():null;
			rlist = as!=null?as.getRefineOptionsList():null;
			if (rlist != null) {
				List<SingleSelect> list = new ArrayList<SingleSelect>();
				viewGroup.removeAllViews();
				for (RefineOptions refineOptions : rlist) {
					SingleSelect ll = new SingleSelect(this, refineOptions,
							txtColor);
					viewGroup.addView(ll);
					list.add(ll);
				}
				refineParams.put("agent", list);
			}

		}

	}

	/**
	 * Inflates a custom tab indicator whose title is in R.id.title. setTabColor relies on that id.
	 */
	private View getLayout(String title) {
		View v = View.inflate(this, R.layout.tabs_header, null);
		TextView tv = (TextView) v.findViewById(R.id.title);
		tv.setText(title);
		return v;
	}

	/**
	 * Makes the selected tab bold with the select background and gives the other tabs normal type
	 * with the unselect background. It runs at setup and on every tab change.
	 */
	private void setTabColor() {
		if (tabHost != null) {
			int count = tabHost.getTabWidget().getTabCount();
			TabWidget tw = (TabWidget)tabHost.findViewById(android.R.id.tabs);
			for (int i = 0; i < count; i++) {
				View tabView = tw.getChildAt(i);
				TextView tv = (TextView) tabView.findViewById(R.id.title);
				if (i == tabHost.getCurrentTab()) {
					tv.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
					tv.setTextColor(Color.BLACK);
					tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_select);
				} else {
					tv.setTypeface(android.graphics.Typeface.DEFAULT);
					tv.setTextColor(Color.BLACK);
					tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_style_unselect);
				}
			}
		}
	}

	/**
	 * Colours the header bar and shows the brand header image, or the login_header resource if the
	 * brand has none.
	 */
	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup)findViewById(R.id.HeaderBar);
		if (hdr!=null && this.brandConfig!=null) {
			hdr.setBackgroundColor(brandConfig.getHeaderColor());

			Bitmap bmdtemp = this.brandConfig.getHeaderImage();
			BitmapDrawable drawable1= bmdtemp != null?new BitmapDrawable(getResources(), bmdtemp) : null;
			if (drawable1 == null) {
				drawable1 = new BitmapDrawable(getResources(), BitmapFactory
						.decodeResource(getResources(),
								R.drawable.login_header));
			}
			if (drawable1 != null){
				ImageView iv = (ImageView)hdr.findViewById(R.id.ImageView01);
				// The image is shown at half its intrinsic size. For example, a 400x100 image gets
				// a 200x50 view.
				iv.getLayoutParams().height = drawable1.getIntrinsicHeight()/2;
				iv.getLayoutParams().width = drawable1.getIntrinsicWidth()/2;
				iv.setImageDrawable(drawable1);
			}

		}

	}

	@Override
	public void onClick(View view) {
		// The ids are shared by both tabs, so one id check handles the button on either tab.
		int id = view.getId();
		if (id == R.id.voiceReco) {
			FlurryLogger.logFlurryEvent("01-Single line entry","What was Used", "Voice");
			listenVoice(view);
		} else if (id == R.id.GPSLocator) {
			FlurryLogger.logFlurryEvent("01-Single line entry","What was Used", "Location");
			listenGPS(view);
		} else if (id == R.id.agentSearch || id == R.id.officeSearch) {
			onSearch(view);
		}
	}

	/**
	 * Runs the search with SearchRunnable. doSearch picks the action from the current tab, and
	 * doneLoading acts on the reply. An error message is shown as an alert, a list of addresses
	 * opens the picker, and any other reply is cached and opens the results screen.
	 */
	protected void fetchServerData(final Map<String, Object> searchParams) {

		SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving...", false) {
			// Filled by doSearch and read by doneLoading. It stays null if doSearch never assigns
			// it, and then doneLoading does nothing.
			Response serverResponse = null;

			@Override
			protected void doneLoading() {
				if (null != serverResponse) {
					String error = serverResponse.getError()!=null ? serverResponse.getError().getErrorMessage():null;
					if (null != error && error.length() > 0) {
						showError(error);
					} else {
						// check if multiple addresses are found for the given location
						Addresses addressList = null;
						if(serverResponse != null) {
							addressList = serverResponse.getAddresses();
						}
						
						// Without candidate addresses, the reply is cached under
						// "agentofficeResults" and that key is passed as "chacheParam". The
						// results screen then reads the reply from DataDictionary the same way
						// onCreate reads its own.
						if (addressList ==null) {
							int tabindex = tabHost.getCurrentTab();
							// The current tab index goes along as "mode", so the results screen
							// knows whether it is showing agents or offices.
							searchParams.put("mode", tabindex);
							searchParams.put("chacheParam", "agentofficeResults");
							Intent results = ProjectUtil.getIntentForFilterString(DynamicOfficeAgentSearch.this,"OfficeAgentSearchResult", searchParams);
							DataDictionary.getInstance().putData("agentofficeResults", serverResponse);
							startActivity(results);
						} else {
							setupaaAddressSelectionScreen(addressList, searchParams);
						}
					}
				}
			}
			
			@Override
			protected void doSearch() {
				// tab 1 is the office tab
				if(tabHost.getCurrentTab() == 1) {
					serverResponse = server.getOfficeAgentList("OfficeSearch.action", searchParams);
				} else {
					serverResponse = server.getOfficeAgentList("AgentSearch.action", searchParams);
				}
			}
		};
		sr.go();
	}
	
	protected void showError(String error) {
		ProjectUtil.doAlertDialog(error, this, false);
	}

	/**
	 * Shows a dialog with candidate addresses when the list is not empty. Picking one swaps the
	 * free-form address or coordinates for structured fields and calls fetchServerData again with
	 * the same map.
	 */
	private void setupaaAddressSelectionScreen(Addresses addressList, final Map<String, Object> searchParams) {
		List<Address> list = addressList!=null?addressList.getAddressList():null;
		int size = list != null? list.size() : 0;
		if (size > 0) {
			final List<Address> li = list;
			View v = View.inflate(this, R.layout.address_selection_screen, null);
			ListView lv = (ListView) v.findViewById(R.id.addressList);
			lv.setAdapter(new MultiAddressAdapter(li));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Address addressObj = (Address) parent.getItemAtPosition(position);
					dialog.cancel();
					// These keys are removed so the repeated search uses only the picked address
					// parts and not the text or coordinates that were ambiguous.
					searchParams.remove("latitude");
					searchParams.remove("longitude");
					searchParams.remove("address");
					
					String addr = addressObj.getStreet();
					String zip = addressObj.getZip();
					String city = addressObj.getCity();
					String state = addressObj.getState();
					StringBuilder sb = new StringBuilder();
					sb.append(addr).append(", ")
							.append(city).append(",")
							.append(state).append(" ")
							.append(zip);
						
					// Splits the street on spaces. A leading all-digit token becomes the number.
					// For example, "12 Oak Ave" gives number "12" and street "Oak Ave", while "Oak
					// Ave" gives number "0" and the whole text.
					String[] addrArray = (addr != null && addr.trim().length() > 0) ? addr.split(" "): null;
					String number = null, street = null ;
					if(addrArray != null && addrArray.length > 0) {
						number = (addrArray[0].matches("^\\d+$") ? addrArray[0]:"0");
						street =(addrArray[0].matches("^\\d+$") ? addr.replace(addrArray[0],""):addr).trim(); 
					}
					
					if (number != null && number.length() > 0) {
						searchParams.put("number",number);
					} else {
						searchParams.remove("number");
					}

					if ((street != null && street.length() > 0) || (addr != null && addr.length() > 0)) {
						// The stripped street is sent only when the number is "0". So "12 Oak Ave"
						// sends street "12 Oak Ave" with number "12", and "Oak Ave" sends street
						// "Oak Ave" with number "0".
						searchParams.put("street",("0".equalsIgnoreCase(number) ? street : addr) );
					} else {
						searchParams.remove("street");
					}
					
					// Empty parts are removed instead of sent, so values left in the map from an
					// earlier pick do not carry over.
					if (zip != null && zip.length() > 0) {
						searchParams.put("zip", zip);
					} else {
						searchParams.remove("zip");
					}
					
					if (city != null && city.length() > 0) {
						searchParams.put("city", city);
					} else {
						searchParams.remove("city");
					}
					
					if (state != null && state.length() > 0) {
						searchParams.put("state", state);
					} else {
						searchParams.remove("state");
					}  
					
					fetchServerData(searchParams);
				}
			});
			AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
			winAlert.setIcon(R.drawable.icon);
			winAlert.setTitle("Select your address");
			winAlert.setView(v);
			winAlert.setCancelable(false);
			winAlert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// Stored in the field so that the item click handler above can cancel this dialog
			// before searching again.
			dialog = winAlert.create();
			dialog.show();
		}
	}

	/**
	 * Collects the current tab's inputs and checks that at least one search criterion is present.
	 * It then adds filters, location, paging and the country rule to a new map, and either
	 * searches or shows the first error found.
	 */
	private void onSearch(View arg0) {
		FlurryLogger.logFlurryEvent("01-Single line entry","Where Used", "Office Agent Search");
		if (tabHost != null) {
			String error = null;
			StringBuilder params = null;
			Map<String, Object> searchParams = new HashMap<String, Object>();
			int tabindex = tabHost.getCurrentTab();
			String address =  ProjectUtil.textFromEntry(addressField);
			ImageView iv = (ImageView) findViewById(R.id.countrySelect);
			// Reads the country code that setCountryFlag stored on the picker. It stays null until
			// a country has been chosen.
			String selectedCountry = (String)iv.getTag();
			
			String latitude = "", longitude = "";
			// The GPS button fills the address field with this literal text, so it is swapped back
			// into coordinates here. Without a fix yet, an alert is shown instead.
			if("Current Location".equalsIgnoreCase(address)){
				if (curentLocation != null) {
					latitude = curentLocation.getLatitude() + "";
					longitude = curentLocation.getLongitude() + "";
				} else {
					error = "Current location is not available.";
				}
				address = "";
			}
			
			if (tabindex == 0) {
				View tab1 = findViewById(R.id.tab1);
				EditText fName = (EditText) tab1.findViewById(R.id.fName);
				EditText lName = (EditText) tab1.findViewById(R.id.lName);
				String firstName = ProjectUtil.textFromEntry(fName);
				String lastName = ProjectUtil.textFromEntry(lName);
				if (firstName != null && firstName.length() > 0) { searchParams.put("fName", firstName); }
				if (lastName != null && lastName.length() > 0) { searchParams.put("lName", lastName); }
				
				params = new StringBuilder();
				// The agent search needs at least one of latitude, longitude, address, first name
				// or last name. For example, "Smith" alone in the last name passes.
				if ((latitude != null && latitude.length() >= 1) || 
						(longitude != null && longitude.length() >= 1) ||	
							(address != null && address.length() >= 1) || 
								(firstName != null && firstName.length() >= 1) ||
									(lastName != null && lastName.length() >= 1) ) {
					// Builds a list of the supplied inputs and drops the trailing comma. First
					// name and address give "First Name, Address".
					if (firstName != null && firstName.length() > 0) { params.append("First Name,"); }
					if (lastName != null && lastName.length() > 0) { params.append(" Last Name,"); }
					if (address != null && address.length() > 0) { params.append(" Address,"); }
					if (latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0) { params.append(" Location,"); }
					if(params.length() > 0) {
						params.deleteCharAt(params.length()-1);
					}
				} else {
					error = "Please enter, First name or Last name or the address.";
				}
				// Filter values are added before the address and location keys, so those later
				// puts win over a filter that uses the same parameter name.
				if(refineParams != null) {
					List<SingleSelect> refineSelects = refineParams.get("agent");
					updateDynamicRefines(refineSelects, searchParams);
				}
				
			} else {
				View tab2 = findViewById(R.id.tab2);
				EditText oName = (EditText) tab2.findViewById(R.id.officeName);
				String officeName = ProjectUtil.textFromEntry(oName);
				if (officeName != null && officeName.length() > 0) { searchParams.put("officename", officeName); }
				// The office search needs an office name, an address or coordinates.
				if ((latitude != null && latitude.length() >= 1)|| (address != null && address.length() >= 1)
						 || (longitude != null && longitude.length() >= 1) || (officeName != null && officeName.length() >= 1)) {
					params = new StringBuilder();
					if (officeName != null && officeName.length() > 0) { params.append("Office Name,"); }
					if (address != null && address.length() > 0) { params.append(" Address,"); }
					if (latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0) { params.append(" Location,"); }
					if(params.length() > 0) {
						params.deleteCharAt(params.length()-1);
					}
				} else {
					error = "Please enter the Office Name or the address.";
				}
				
				if(refineParams != null) {
					List<SingleSelect> refineSelects = refineParams.get("office");
					updateDynamicRefines(refineSelects, searchParams);
				}
			}
			
			if (address != null && address.length() > 0) {
				// With no country or "US", the text goes out as "address". For any other country
				// it goes out as "city" together with "country", matching the city picked in
				// callCityList.
				if(selectedCountry==null || "US".equalsIgnoreCase(selectedCountry)){
					searchParams.put("address", address);
				} else {
					searchParams.put("city", address);
					searchParams.put("country",selectedCountry);
				}
			}
			if (latitude != null && latitude.length() > 0) { searchParams.put("latitude", latitude); }
			if (longitude != null && longitude.length() > 0) { searchParams.put("longitude", longitude); }

			searchParams.put("resultsize", resultSize);
			searchParams.put("startindex", "1");
			searchParams.put("showJSON", false);
			
			// Only the last error set is shown. For example, a missing fix with empty name fields
			// shows the "Please enter" message and not the location message.
			if (error == null) {
				fetchServerData(searchParams);
			} else {
				ProjectUtil.doAlertDialog(error, this, false);
			}
		}
	}

	/**
	 * Adds each widget's selected value under its server parameter name. A null list, which means
	 * the tab has no filters, adds nothing.
	 */
	private void updateDynamicRefines(List<SingleSelect> refineSelects, Map<String, Object> searchParams) {
		if(refineSelects != null) {
			for (SingleSelect singleSelect : refineSelects) {
				searchParams.put(singleSelect.getserverParameter(), singleSelect.getSelected().getValue());
			}
		}
	}

	public void listenVoice(View v) {
		Intent intent = new Intent();
		intent.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(intent, VOICE_RECO_REQUEST_CODE);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The voice activity returns an Address under "RETPARAM", and its display text goes into
        // the current tab's field. Results with any other code are ignored.
        if(requestCode==VOICE_RECO_REQUEST_CODE && resultCode == RESULT_OK){
			Address address = (Address) data.getSerializableExtra("RETPARAM");
			addressField.setText(address.getDisplayAddress());
		}
    }
    
	/**
	 * If no fix has arrived yet, falls back to the best last-known location. When a location
	 * exists, the address field is set to the marker text that onSearch turns back into
	 * coordinates. Without one, the field is left as it was.
	 */
	public void listenGPS(View v) {
		SearchRunnable sr = new SearchRunnable(this, 1, "Locating...", false) {
			@Override
			protected void doSearch() {
				if(curentLocation == null){
					curentLocation = gpsManager.getBestLastKnownLocation(DynamicOfficeAgentSearch.this);
				}
			}
			
			@Override
			protected void doneLoading() {
				if(curentLocation != null) {
					// The text change is posted to the UI thread because the view may only be
					// changed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addressField.setText("Current Location");
						}
					});
				}

			}
		};
		sr.go();
	}

	// ===========================================================
	// Overridden Methods
	// ===========================================================

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA window surface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Copies the address text and its enabled state from the tab being left to the tab being
		// shown and repoints addressField. This way a typed or picked address, or a locked city,
		// carries across tabs.
		setTabColor();
		
		boolean editable;
		String currentAddress;
		if ("AGENT".equalsIgnoreCase(tabId)) {
			currentAddress = ProjectUtil.textFromEntry((EditText) findViewById(R.id.tab2).findViewById(R.id.AddrField));
			editable = ((EditText) findViewById(R.id.tab2).findViewById(R.id.AddrField)).isEnabled();
			addressField = (EditText) findViewById(R.id.tab1).findViewById(R.id.AddrField);
			addressField.setText(currentAddress);
			addressField.setEnabled(editable);
		} else if ("OFFICE".equalsIgnoreCase(tabId)) {
			currentAddress = ProjectUtil.textFromEntry((EditText) findViewById(R.id.tab1).findViewById(R.id.AddrField));
			editable = ((EditText) findViewById(R.id.tab1).findViewById(R.id.AddrField)).isEnabled();
			addressField = (EditText) findViewById(R.id.tab2).findViewById(R.id.AddrField);
			addressField.setText(currentAddress);
			addressField.setEnabled(editable);
		}
		
	}
	
	/**
	 * Opens "flags/<fileName>" from the app assets. Returns null when the file cannot be opened,
	 * and callers then skip the image.
	 */
	private Bitmap getBitmapFromAsset(String fileName) {
		AssetManager assetManager = getAssets();

		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = assetManager.open("flags/"+fileName);
			bitmap = BitmapFactory.decodeStream(is);

		} catch (final IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * A country entry for the picker list. value holds the code and name the display text, and
	 * toString returns the name so the adapter shows it.
	 */
	class DataHolder {

		String name = "";
		String value = "";

		public DataHolder(String value, String name) {
			this.value = value;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String toString() {
			return this.name;
		}

	}
	
	/**
	 * Tags both tabs' pickers with the code and shows its flag. If no flag file is found, the tags
	 * change but the old image stays.
	 */
	private void setCountryFlag(String country) {
		ImageView iv = (ImageView) findViewById(R.id.tab1).findViewById(R.id.countrySelect);
		ImageView iv1 = (ImageView) findViewById(R.id.tab2).findViewById(R.id.countrySelect);
		iv.setTag(country);
		iv1.setTag(country);
		// A null code shows the US flag, matching how onSearch treats an unset country.
		String flagFile = (country != null ? country : "US").toLowerCase() + ".png"; 
		Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
		if(bmp != null) {
			iv.setImageBitmap(bmp);
			iv1.setImageBitmap(bmp);
		}
		
	}
	
}
