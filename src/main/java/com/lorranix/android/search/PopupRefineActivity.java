/*
 * Shows a refine-search popup built from the RefineSettings of the MenuItem passed in the "data"
 * extra, with an optional location bar and one choice list. On search it gathers the checked
 * option values and writes them, with address or country and city, into the shared SearchProvider
 * before starting results. The country button loads settings in the background and shows a flag
 * dialog. Picking a non-US country loads a city dialog whose choice is stored as the address
 * field's tag, which searchClick later reads. The refineSettings, cities and countryCode fields
 * carry this state between the steps.
 */
package com.lorranix.android.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.RefineOption;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.RefineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@SuppressWarnings("unchecked")
public class PopupRefineActivity extends AppActivity {

    /**
     * Shared SearchProvider singleton where every search parameter builds up, so this screen
     * clears, sets or removes entries before calling callSearchResults.
     */
    private SearchProvider _server;
    private MenuItem mi;
    /**
     * Country settings, cached after the first successful fetch; while null, each country click
     * fetches again.
     */
    private RefineSettings refineSettings = null;
    /**
     * City settings; callCityList is only called with changed=true here, so they are refetched on
     * every country pick.
     */
    private RefineSettings cities = null;
    private Resources resources;
    /**
     * Static, and rebuilt on every country dialog; its order must match the array given to
     * displayCountrySelection, because the click handler indexes it with the dialog's position.
     */
    private static List<DataHolder> contriesFlags = null;
    /**
     * Stays -1 until onResume reads the preference; passed on to callSearchResults as the results
     * view.
     */
    private int defaultView = -1;
    /**
     * Sentinel text in the address field meaning "search by GPS"; compared case-insensitively in
     * searchClick.
     */
    private static final String CURRENT_LOCATION = "[CurrentLocation]";
    private static final int VOICE_RECO_REQUEST_CODE = 0;
    /**
     * Null until a country is picked; searchClick treats null the same as "US".
     */
    protected String countryCode;
    private BrandingInformation brandConfig;
    private int overlayColor;
    private int highLitedColor;

    @Override
    public void onLowMemory() {
	super.onLowMemory();
	CrashReporter.Log("LOW MEMORY CALLED");
    }

    @Override
    public void onStart() {
	super.onStart();
	// Paired with onEndSession in onStop; 1800000 ms is 30 minutes, the gap within which a restart
	// continues the same session.
	FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	FlurryAgent.setContinueSessionMillis(1800000);
    }

    @Override
    public void onResume() {
	// Read on every resume, so a preference changed elsewhere is used by the next search.
	defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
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
	finish();
    }

    @Override
    public void onRestart() {
	super.onRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must run before setContentView or the window feature request fails.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// When isAppKilled reports true, no layout is set and every field keeps its default.
	if (!ProjectUtil.isAppKilled(this)) {
	    _server = SearchProvider.getInstance();
	    brandConfig = SearchProvider.getHomeBrand();
	    // Brand colors win when a home brand exists; otherwise app resources supply both colors.
	    // Color.parseColor throws on a highlight string it cannot parse.
	    overlayColor = (brandConfig != null) ? brandConfig.getButtonsColor() : getResources().getColor(R.color.app_header_background);
	    highLitedColor = (brandConfig != null) ? Color.parseColor(brandConfig.getBrinfoXmlObject().getHighlightedColor()) : getResources().getColor(R.color.app_text_color);

	    setContentView(R.layout.menu_refine_src);
	    if (brandConfig != null) {
		findViewById(R.id.popup_refine_screen_area).setBackgroundColor(brandConfig.getBackgroundColor2());
		findViewById(R.id.selectionHeader).setBackgroundColor(brandConfig.getButtonsColor());
	    }
	    findViewById(R.id.countrySelect).setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
	    findViewById(R.id.GPSLocator).setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
	    findViewById(R.id.voiceReco).setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));

	    // CLOSE BUTTON
	    Button close = (Button) findViewById(R.id.close);
	    if (brandConfig != null) {
		close.setBackgroundColor(brandConfig.getButtonsColor());
		close.setTextColor(brandConfig.getButtonsTextColor());
	    }

	    // SEARCH BUTTON
	    Button search = (Button) findViewById(R.id.search);
	    if (brandConfig != null) {
		search.setBackgroundColor(brandConfig.getButtonsColor());
		search.setTextColor(brandConfig.getButtonsTextColor());

		((TextView) findViewById(R.id.textTitle)).setTextColor(brandConfig.getTextColor2());
	    }

	    // The launching intent must carry a MenuItem under "data", or the next line fails.
	    mi = (MenuItem) getIntent().getSerializableExtra("data");
	    com.lorranix.android.xml.RefineSettings rs = mi.getRefineSettings();
	    buildscreen(rs);
	    ((EditText) findViewById(R.id.AddrField)).setText(CURRENT_LOCATION);
	    
	}
    }

    /**
     * Every refine option writes to the same refinelist view, so when several select-type options
     * exist, the last one's tag, mode and adapter remain.
     */
    private void buildscreen(com.lorranix.android.xml.RefineSettings rs) {
	((TextView) findViewById(R.id.textTitle)).setText(rs.getTitle());
	// Hide the Search bar until you need to show it.
	findViewById(R.id.searchBar).setVisibility(View.GONE);
	for (RefineOptions ro : rs.getRefineOptions()) {
	    // LOCATION shows the search bar and wires the GPS button; the country button is wired only
	    // when the INTERNATIONAL_APP config value parses as true.
	    if ("LOCATION".equalsIgnoreCase(ro.getInputType())) {
		// need to display the location options..GPS,text box and
		// countries if International.
		findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
		findViewById(R.id.GPSLocator).setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			PopupRefineActivity.this.onClick(v);
		    }
		});
		if (Boolean.parseBoolean(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"))) {
		    findViewById(R.id.countrySelect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    onCountryClick(v);
			}
		    });
		}
	    } else if ("MULTI-SELECT".equalsIgnoreCase(ro.getInputType())) {
		((TextView) findViewById(R.id.selectionHeader)).setText(ro.getLabel());
		ListView lv = (ListView) findViewById(R.id.refinelist);
		// The option name kept as the tag becomes the server parameter key in searchClick.
		lv.setTag(ro.getName());
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// A transparent cache hint keeps scrolling from painting a solid color over the branded
		// background.
		lv.setCacheColorHint(0);
		lv.setAdapter(new RefineAdapter(this, ro, android.R.layout.simple_list_item_multiple_choice));
	    } else if ("SINGLE-SELECT".equalsIgnoreCase(ro.getInputType())) {
		((TextView) findViewById(R.id.selectionHeader)).setText(ro.getLabel());
		ListView lv = (ListView) findViewById(R.id.refinelist);
		lv.setTag(ro.getName());
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setCacheColorHint(0);
		final RefineAdapter ra = new RefineAdapter(this, ro, android.R.layout.simple_list_item_single_choice);
		// Row 0 is preselected both in the adapter and in the list; getSelectedValues reads the
		// adapter's selectedIndex, so the listener below keeps it in step with taps.
		ra.setSelectedIndex(0);
		lv.setAdapter(ra);
		lv.setItemChecked(0, true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(android.widget.AdapterView<?> av, View arg1, int arg2, long arg3) {
			ra.setSelectedIndex(arg2);
		    }
		});
	    }
	}
    }

    private void onCountryClick(View v) {
	// doSearch fetches country settings only when none are cached, and doneLoading turns them into
	// the dialog.
	SearchRunnable sr = new SearchRunnable(PopupRefineActivity.this, 1, "Loading Countries...") {
	    @Override
	    protected void doneLoading() {
		setupCountrySelection();
	    }

	    @Override
	    protected void doSearch() {
		if (refineSettings == null) {
		    refineSettings = _server.getAdvancedSettingsWithoutParams();
		}
	    }
	};

	// With settings already cached, the dialog opens at once and no background load runs.
	if (refineSettings == null) {
	    sr.go();
	} else {
	    setupCountrySelection();
	}

    }

    /**
     * Turns the COUNTRY option map into DataHolders (value = country code, name = country name) in
     * the map's iteration order; nothing is shown if the settings or the option are missing.
     */
    private void setupCountrySelection() {
	resources = PopupRefineActivity.this.getResources();
	if (refineSettings != null) {
	    RefineOption optn = refineSettings.getRefineOption("COUNTRY");
	    if (optn != null) {
		Map<String,String> countries = optn.getMap();
		PopupRefineActivity.contriesFlags = new ArrayList<DataHolder>();
		Iterator<Entry<String, String>> iter = countries.entrySet().iterator();
		while (iter.hasNext()) {
		    Entry<String, String> ent = iter.next();
		    String countryCode = ent.getKey();
		    String countryName = ent.getValue();
		    DataHolder i = new DataHolder(countryCode, countryName);
		    PopupRefineActivity.contriesFlags.add(i);
		}

		// The array copy keeps the list's order, which the dialog click handler relies on.
		DataHolder[] list = new DataHolder[PopupRefineActivity.contriesFlags.size()];
		PopupRefineActivity.contriesFlags.toArray(list);
		displayCountrySelection("Select Country", list);
	    }
	}
    }

    public void displayCountrySelection(final String title, final DataHolder[] views) {
	AlertDialog.Builder builder = new AlertDialog.Builder(PopupRefineActivity.this).setCancelable(false);
	builder.setTitle(title);
	builder.setInverseBackgroundForced(true);
	builder.setNegativeButton("Cancel", null);
	ArrayAdapter<DataHolder> adapter = new ArrayAdapter<DataHolder>(PopupRefineActivity.this, android.R.layout.select_dialog_item, android.R.id.text1, views) {
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(views[position].getName());
		// The flag asset name is the code plus ".png", lowercased, so "FR" gives "fr.png" under
		// flags/; a missing file leaves the row without an icon.
		String flagFile = views[position].getValue() + ".png";
		Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
		if (bmp != null) {
		    tv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bmp), null, null, null);
		}

		// add some cushioning between text and image
		int dp5 = (int) (25 * resources.getDisplayMetrics().density + 0.5f);
		tv.setCompoundDrawablePadding(dp5);

		return v;

	    }
	};
	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		// The position indexes the static list, which has the same order as views.
		DataHolder ih = PopupRefineActivity.contriesFlags.get(which);
		countryCode = ih.getValue();
		// All advanced parameters are cleared first, so options set for an earlier search do not
		// carry into this country.
		_server.clearAdvancedSearchParams();
		_server.setAdvancedSearchParams("country", countryCode);
		ImageView iv = (ImageView) findViewById(R.id.countrySelect);
		String flagFile = views[which].getValue() + ".png";
		Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
		if (bmp != null) {
		    iv.setImageBitmap(bmp);
		}

		dialog.dismiss();
		EditText tv = ((EditText) findViewById(R.id.AddrField));
		View voiceReco = findViewById(R.id.voiceReco);
		// A non-US country goes to the city list and hides voice entry; for US the field is
		// emptied, so the GPS sentinel is gone and an address must be typed.
		if (countryCode != null && !"US".equals(countryCode)) {
		    callCityList(true);
		    voiceReco.setVisibility(View.GONE);
		} else {
		    voiceReco.setVisibility(View.VISIBLE);
		    tv.setText("");
		}
	    }
	});
	AlertDialog alert = builder.create();
	alert.show();
    }

    private void callCityList(final boolean changed) {
	// doneLoading alerts instead of showing a dialog when the fetch left cities null.
	SearchRunnable sr = new SearchRunnable(PopupRefineActivity.this, 1, "Loading cities...") {
	    @Override
	    protected void doneLoading() {
		if (cities != null) {
		    prepareCitySelection(cities);
		} else {
		    ProjectUtil.doAlertDialog("There was a problem while loading cities, Please try again..", PopupRefineActivity.this, false);
		}
	    }

	    @Override
	    protected void doSearch() {
		// changed forces a refetch even when cities are cached.
		if (changed || cities == null) {
		    cities = _server.getAdvancedSettings();
		}
	    }
	};
	sr.go();
    }

    /**
     * The CITY map is read the other way round from the country map: key becomes the display name
     * and value the code, so the entry "Paris"->"75" gives name Paris, value 75.
     */
    private void prepareCitySelection(RefineSettings cities) {
	Map<String,String> citiesMap = null;
	RefineOption cityOptions = null;
	if (cities != null) {
	    cityOptions = cities.getRefineOption("CITY");
	}
	if (cityOptions != null) {
	    citiesMap = cityOptions.getMap();
	}
	int size = 0;
	if (citiesMap != null) {
	    size = citiesMap.keySet().size();
	}
	// A missing option, null map or empty map all end in the same alert.
	if (citiesMap == null || citiesMap.keySet().size() < 1) {
	    ProjectUtil.doAlertDialog("There are no cities available at this time, please try again.", this, false);
	} else {
	    DataHolder[] data = new DataHolder[size];
	    Iterator<Entry<String, String>> iter = citiesMap.entrySet().iterator();
	    int i = 0;
	    while (iter.hasNext()) {
		Entry<String, String> ent = iter.next();
		data[i++] = new DataHolder(ent.getValue(), ent.getKey());
	    }
	    displayCitySelection("Select City", data);
	}
    }

    /**
     * Both the pick and Cancel store a DataHolder as the address field's tag; searchClick takes
     * the city code from that tag.
     */
    public void displayCitySelection(final String title, final DataHolder[] views) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
	builder.setTitle(title);
	builder.setInverseBackgroundForced(true);
	final ArrayAdapter<DataHolder> adapter = new ArrayAdapter<DataHolder>(this, android.R.layout.select_dialog_item, android.R.id.text1, views) {
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(views[position].getName());
		// Long city names are kept to one ellipsized line at 20 sp.
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextSize(20);
		return v;
	    }
	};

	// Cancel still picks the first city, so after this dialog the field always holds a city.
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
		TextView tv = (TextView) findViewById(R.id.AddrField);
		DataHolder dh = adapter.getItem(0);
		tv.setText(dh.getName());
		tv.setTag(dh);
	    }
	});

	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		TextView tv = (TextView) findViewById(R.id.AddrField);
		DataHolder dh = adapter.getItem(which);
		tv.setText(dh.getName());
		tv.setTag(dh);
	    }
	});
	AlertDialog alert = builder.create();
	alert.show();
    }

    /**
     * Returns null when the asset cannot be opened; the IOException is only printed.
     */
    private Bitmap getBitmapFromAsset(String strName) {
	AssetManager assetManager = getAssets();
	InputStream istr;
	Bitmap bitmap = null;
	try {
	    istr = assetManager.open("flags/" + strName);
	    bitmap = BitmapFactory.decodeStream(istr);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return bitmap;
    }

    /**
     * Starts the voice screen by class name; its result arrives in onActivityResult under request
     * code 0.
     */
    public void listenVoice(View v) {
	Intent voiceListen = new Intent();
	voiceListen.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
	startActivityForResult(voiceListen, PopupRefineActivity.VOICE_RECO_REQUEST_CODE);
    }

    /**
     * Only an OK result is used, and it must carry an Address under "RETPARAM"; cancelling leaves
     * the field as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == PopupRefineActivity.VOICE_RECO_REQUEST_CODE && resultCode == RESULT_OK) {
	    Address address = (Address) data.getSerializableExtra("RETPARAM");
	    ((EditText) findViewById(R.id.AddrField)).setText(address.getDisplayAddress());
	    FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Voice");
	}
    }

    /**
     * The GPS button only resets the field to the sentinel; the search itself waits for the search
     * button.
     */
    public void onClick(View v) {
	int id = v.getId();
	if (id == R.id.close) {
	    finish();
	} else if (id == R.id.search) {
	    searchClick(v);
	} else if (id == R.id.GPSLocator) {
	    ((EditText) findViewById(R.id.AddrField)).setText(CURRENT_LOCATION);
	}
    }

    /**
     * Requires a non-empty selection, then picks the search type: GPS for the sentinel, address
     * search for US or no country, and community search by country and city otherwise.
     */
    public void searchClick(View v) {
	FlurryLogger.logFlurryEvent("01-Single line entry", "Where Used", "01- Popup Refine");
	EditText searchText = (EditText) findViewById(R.id.AddrField);
	ListView lv = (ListView) findViewById(R.id.refinelist);
	String selectedValues = getSelectedValues(lv);
	String serverParam = (String) lv.getTag();
	String address = ProjectUtil.textFromEntry(searchText);
	// A hidden search bar means no LOCATION option, so the search always runs by GPS.
	if (findViewById(R.id.searchBar).getVisibility() != View.VISIBLE) {
	    address = CURRENT_LOCATION;
	}
	if (selectedValues.length() > 0) {
	    // US or unset country needs typed text; an empty field shows an alert and nothing is sent.
	    if ("US".equals(countryCode) || countryCode == null) {
		if (address == null || address.length() < 1) {
		    ProjectUtil.doAlertDialog("Address Please!!.", this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    dialog.cancel();
			}
		    });
		} else {
		    FlurryLogger.logFlurryEvent("01- Popup Refine", "Menu Items", "Single Line Entry");
		    _server.setApplication("FOR_SALE");
		    if (selectedValues.length() > 0) {
			_server.setAdvancedSearchParams(serverParam, selectedValues);
		    }

		    // For a GPS search the address parameter is removed so a stale address does not go to
		    // the server.
		    if (CURRENT_LOCATION.equalsIgnoreCase(address)) {
			_server.removeAdvancedSearchParams("address");
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_GPS, defaultView);
		    } else {
			_server.setAdvancedSearchParams("address", address);
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_ADDRESS, defaultView);
		    }
		}
	    } else {
		// Outside the US the typed text is not sent; the city must come from the tag set by the
		// city dialog.
		if (CURRENT_LOCATION.equalsIgnoreCase(address)) {
		    _server.removeAdvancedSearchParams("address");
		    ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_GPS, defaultView);
		} else {

		    DataHolder ih = (DataHolder) findViewById(R.id.AddrField).getTag();
		    if (ih == null) {
			ProjectUtil.doAlertDialog("Please select a city to perform search.", this, false);
			return;
		    }
		    String cityCode = ih.getValue();
		    // Rewrites the field with the chosen city's name, replacing any text typed after the
		    // pick.
		    searchText.setText(ih.getName());
		    FlurryLogger.logFlurryEvent("01- Popup Refine", "County, City", countryCode + "," + cityCode);
		    _server.setApplication("FOR_SALE");
		    if (selectedValues.length() > 0) {
			_server.setAdvancedSearchParams(serverParam, selectedValues);
		    }
		    _server.setAdvancedSearchParams("country", countryCode);
		    _server.setAdvancedSearchParams("city", cityCode);
		    ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_COMMUNITY, defaultView);
		}
	    }
	} else {
	    String text = "";
	    // The message wording follows the list's choice mode; it names the header label.
	    if (lv.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
		text = "Please select at least one " + ((TextView) findViewById(R.id.selectionHeader)).getText() + " to perform search.";
	    } else {
		text = "Please select one of the " + ((TextView) findViewById(R.id.selectionHeader)).getText() + " to perform search.";
	    }
	    ProjectUtil.doAlertDialog(text, this, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    dialog.cancel();
		}
	    });
	}
    }

    /**
     * Multi-select joins the checked values in list order with commas, so with rows 0 and 2
     * checked and values "a" and "c" the result is "a,c". Single-select reads the adapter's
     * selectedIndex, and an index out of range yields "".
     */
    private String getSelectedValues(ListView lv) {
	int chmode = lv.getChoiceMode();
	int len = lv.getCount();
	StringBuilder sb = new StringBuilder();
	com.lorranix.android.xml.RefineOption ro = null;
	if (chmode == ListView.CHOICE_MODE_MULTIPLE) {
	    SparseBooleanArray checked = lv.getCheckedItemPositions();
	    ListAdapter ba = lv.getAdapter();

	    for (int i = 0; i < len; i++) {
		if (checked.get(i)) {
		    ro = (com.lorranix.android.xml.RefineOption) ba.getItem(i);
		    if (sb.length() > 0) {
			sb.append(",");
		    }
		    sb.append(ro.getValue());
		}
	    }
	} else {
	    RefineAdapter ra = (RefineAdapter) lv.getAdapter();
	    ro = (com.lorranix.android.xml.RefineOption) ra.getItem(ra.selectedIndex);
	    sb.append(ro != null ? ro.getValue() : "");
	}
	return sb.toString();
    }

    /**
     * Built with no backing items; getCount and getItem read the option list instead.
     * ArrayAdapter's getView then labels each row with the item's toString.
     */
    class RefineAdapter extends ArrayAdapter {
	RefineOptions opt = null;
	/**
	 * -1 means nothing selected; only the single-select path reads this.
	 */
	int selectedIndex = -1;

	public RefineAdapter(Context context, RefineOptions opt, int resourceId) {
	    super(context, resourceId);
	    this.setDropDownViewResource(resourceId);
	    this.opt = opt;
	}

	@Override
	public int getCount() {
	    return opt.getRefineOptionList().size();
	}

	public void setSelectedIndex(int index) {
	    selectedIndex = index;
	}

	@Override
	public Object getItem(int i) {
	    // Out-of-range positions, including -1, return null rather than throwing.
	    return ((opt.getRefineOptionList().size() > i) && i >= 0) ? opt.getRefineOptionList().get(i) : null;
	}

	public View getView(int position, View arg1, ViewGroup arg2) {
	    View v = super.getView(position, arg1, arg2);
	    TextView tv = (TextView) v.findViewById(android.R.id.text1);
	    if (brandConfig != null) {
		tv.setTextColor(brandConfig.getTextColor2());
	    }
	    return v;
	}
    }

    /**
     * A code and display-name pair for the dialogs; toString returns the name, so ArrayAdapter
     * shows the name as well.
     */
    class DataHolder {
	String name = "";
	String value = "";

	/**
	 * The constructor takes the code first and the name second; both callers follow that order.
	 */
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

	@Override
	public String toString() {
	    return name;
	}
    }
}
