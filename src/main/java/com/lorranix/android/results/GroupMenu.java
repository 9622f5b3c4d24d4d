/*
 * Shows a menu as a branded, full-screen list and lets the user drill into nested groups by
 * starting a new instance of this activity for each one. Leaf items of the web-view type open a
 * web page built from the item's path and the current location. onCreate takes its Menu from the
 * static curMenu, then the "submenu" intent extra, then one of two built-in XML menus chosen by
 * the "AREA_MENU_TYPE" extra. It flattens single-list menus and binds the result to
 * EfficientAdapter. Each row carries its MenuItem as its tag, so onItemClick passes that item to
 * onClickAction, which either opens a child screen or calls handleActions. Branding colors and the
 * header image come from the home brand of SearchProvider and DataProvider.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMenu extends AppActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Row layout values used by EfficientAdapter: text size in scaled pixels through setTextSize,
	 * vertical padding, text width in pixels, and the base height that group header rows shrink
	 * from.
	 */
	public static final int LIST_FONT_SIZE = 25;
	public static final int LIST_FONT_PADDING = 11;
	public static final int ITEM_WIDTH = 420;
	public static final int LIST_ITEM_HEIGHT = 55;
	/**
	 * Assigned in onCreate only after the killed-app check passes, so onStart skips its brand
	 * refresh on a screen whose onCreate returned early.
	 */
	protected SearchProvider _server;		
	/**
	 * Read again from SearchProvider in onCreate, onStart, onRestart and addHeaderBar; when it is
	 * null in onCreate, the screen gets no list at all.
	 */
	private BrandingInformation _brandConfig = null;
	/**
	 * Static so the next instance can read the submenu chosen in this one. It is cleared on stop
	 * and destroy, so onCreate then takes the submenu from its intent, or parses a built-in menu
	 * again.
	 */
	private static Menu curMenu = null;
	
	/* Options menu items */
	private static final int MENU_AREA = 1; 
	/**
	 * These ids, 1 and 2, are matched in handleOptionsItemSelection; any other id returns false,
	 * leaving it to default handling.
	 */
	private static final int MENU_HOME = MENU_AREA+1;
	
	/* Menu item action types */
	private static final int GPS_SEARCH_ACTION = 1;
	
	/**
	 * getActionType returns codes 1 to 13 for the matching type names, and 0 for a name it does
	 * not know.
	 */
	private static final int ADVANCE_SEARCH_ACTION = 2;
	
	private static final int WEB_VIEW_ACTION = 3;
	
	private static final int SAVED_FAVORITES_ACTION = 4;
	
	private static final int CALL_ACTION = 5;
	
	private static final int SETTINGS_ACTION = 6;
	
	private static final int MAP_SEARCH_ACTION = 7;
	
	private static final  int ADDRESS_SEARCH_ACTION = 8;
	
	private static final int COMMUNITY_SEARCH_ACTION = 9;
	
	private static final int ZIP_SEARCH_ACTION = 10;
	
	private static final int LISTING_NUMBER_SEARCH_ACTION = 11;
	
	private static final int HOT_PICKS_ACTION = 12;
	
	private static final int FEEDBACK_ACTION = 13;
	
	/*Flurry*/
	private static final int FLURRY_MILLIS = 30 * 60 * 1000;	
	
	/* Built-in area menus: overview and schools, or schools only */
	private static final String Area_Profile_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> <response xmlns=\"http://www.vendor.example/sa\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.vendor.example/sa sa.xsd \"><mainMenu><menu><menuItem><menuId>1</menuId><name>Area Overview</name><shortName>Overview</shortName><type>MENU_GROUP</type><menu><menuItem><menuId>2</menuId><name>Population</name><shortName>Population</shortName><type>WEB_VIEW</type><webView>StatsPopulation.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Annual Income</name><shortName>Annual Income</shortName><type>WEB_VIEW</type><webView>StatsIncome.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Ethnicity</name><shortName>Ethnicity</shortName><type>WEB_VIEW</type><webView>StatsEthnicity.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Recently Sold Homes</name><shortName>Recently Sold Homes</shortName><type>WEB_VIEW</type><webView>StatsSoldHomes.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Education</name><shortName>Education</shortName><type>WEB_VIEW</type><webView>StatsEducation.jsp?</webView></menuItem></menu></menuItem><menuItem><menuId>1</menuId><name>Area Schools</name><shortName>Area Schools</shortName><type>MENU_GROUP</type><menu><menuItem><menuId>2</menuId><name>Elementary Schools</name><shortName>Elementary Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Elementary&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>Middle Schools</name><shortName>Middle Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Junior High&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>High Schools</name><shortName>High Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=High School&amp;</webView></menuItem></menu> </menuItem></menu></mainMenu></response>";
	/**
	 * onCreate parses this one when the AREA_MENU_TYPE extra is nonzero; the default 0 picks
	 * Area_Profile_xml.
	 */
	private static final String Area_xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> <response xmlns=\"http://www.vendor.example/sa\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.vendor.example/sa sa.xsd \"><mainMenu><menu><menuItem><menuId>1</menuId><name>Area Schools</name><shortName>Area Schools</shortName><type>MENU_GROUP</type><menu><menuItem><menuId>2</menuId><name>Elementary Schools</name><shortName>Elementary Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Elementary&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>Middle Schools</name><shortName>Middle Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Junior High&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>High Schools</name><shortName>High Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=High School&amp;</webView></menuItem></menu> </menuItem></menu></mainMenu></response>";
	
	/**
	 * Does nothing when the layout has no HeaderBar view or there is no home brand. The brand's
	 * header bitmap is preferred, and the bundled login_header resource is decoded when the brand
	 * has none.
	 */
	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if (hdr != null) {
			_brandConfig = SearchProvider.getHomeBrand();
			if (_brandConfig != null) {				
				hdr.setBackgroundColor(_brandConfig.getHeaderColor());
				Bitmap headerBitmap = _brandConfig.getHeaderImage();
				BitmapDrawable headerDrawable = null;
				if(headerBitmap != null){
					headerDrawable = (BitmapDrawable) new BitmapDrawable(getResources(), headerBitmap);
				}
				if (headerDrawable == null) {
					headerDrawable = (BitmapDrawable) new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				}
				if (headerDrawable != null) {
					ImageView iv = (ImageView) hdr.findViewById(R.id.ImageView01);
					// The image view is sized to half of the drawable's intrinsic size; for
					// example, a 600x100 drawable shows at 300x50.
					iv.getLayoutParams().height = headerDrawable.getIntrinsicHeight()/2;
					iv.getLayoutParams().width = headerDrawable.getIntrinsicWidth()/2;
					iv.setImageDrawable(headerDrawable);
				}				
			}
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");		
	}
	
	/**
	 * Each started period is a Flurry session, paired with onEndSession in onStop; with a continue
	 * window of 30 minutes, a start within that time after an end resumes the same session.
	 */
	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.setContinueSessionMillis(FLURRY_MILLIS);
		if(_server != null){
			_brandConfig = SearchProvider.getHomeBrand();
		}
	}
	
	/**
	 * Android stops this screen only after a child it started has run onCreate, so clearing
	 * curMenu here does not take the submenu away from the child; a later onCreate then reads its
	 * intent or the built-in XML.
	 */
	@Override
	public void onStop() {
		super.onStop();		
		FlurryAgent.onEndSession(this);
		curMenu = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		curMenu = null;
		finish();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		_brandConfig = SearchProvider.getHomeBrand();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Returning here leaves the window without content, and _server stays null.
		if(ProjectUtil.isAppKilled(this)){
			return;
		}
		setContentView(R.layout.home_screen);
		_server = SearchProvider.getInstance();
		_brandConfig = SearchProvider.getHomeBrand();		
		// Without a home brand, the bare layout stays on screen with no list bound.
		if(_brandConfig != null){
			RelativeLayout homeLayour = (RelativeLayout)findViewById(R.id.homeScreenLayout);
			// Defaults to 0 when the extra is absent; only the built-in menu choice below uses it.
			int type = getIntent().getIntExtra("AREA_MENU_TYPE", 0);
			homeLayour.setBackgroundColor(_brandConfig.getBackgroundColor());
			addHeaderBar();
			// A non-null curMenu here is the submenu stored by the parent's onClickAction. A
			// recreated submenu screen finds it in its intent.
			if(curMenu == null){
				curMenu = (Menu) getIntent().getSerializableExtra("submenu");
			}
			if(curMenu == null){
				// Example: with no AREA_MENU_TYPE extra, type is 0 and the overview-plus-schools
				// menu is parsed; a value of 1 gives the schools-only menu.
				Response res = ProjectUtil.bypassServerAction(type == 0?Area_Profile_xml:Area_xml);
				MainMenu mainMenu = res!=null?res.getMainMenu():null;
				curMenu = mainMenu!=null?mainMenu.getMenu():null;  
			}
			if(curMenu == null){
				// Passing true makes OK finish this screen, since there is nothing to list.
				doAlertDialog(getString(R.string.general_exception_error), true);
				return;
			}
			// single-list menus show group headers and their items in one flat list
			if (curMenu.getMenuType() == 1) {
				reOrganizeMenu(curMenu);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ListView listView = ((ListView)findViewById(R.id.listView));
			// The adapter holds this same Menu object, so later assignments to the static field do
			// not change the list shown.
			listView.setAdapter(new EfficientAdapter(this,curMenu));
			listView.setOnItemClickListener(this);
			listView.setPadding(1,1,1,1);
			// A cache color hint of 0 is transparent, so the custom background below stays visible
			// while the list scrolls.
			listView.setCacheColorHint(0);
			// This is the fallback background; a branded menu color must be a string that
			// Color.parseColor accepts, or it throws IllegalArgumentException.
			int bgcolor =  Color.parseColor("#202F87");
			if(_brandConfig != null){
				BrandingInfo info = _brandConfig.getBrinfoXmlObject();
				String bgColor = null;	
				if(info != null){
					bgColor = info.getMenuBackgroundColor();
				}
				if(bgColor != null){
					bgcolor = Color.parseColor(bgColor);
				}
				String borderColor	= info != null ? info.getGridBorderColor() : null;
				ColorDrawable cd = null;
				// A missing or blank border color keeps the list's default divider; a given one
				// draws a 2-pixel divider in that color.
				if(borderColor != null && borderColor.trim().length() > 0){
					cd = new ColorDrawable(Color.parseColor(borderColor));
				}
				if(cd != null){
					listView.setDivider(cd);
					listView.setDividerHeight(2);
				}
			}
			listView.setBackgroundColor(bgcolor);
			listView.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Flattens one level: each top-level item, stripped of its submenu, is followed by that
	 * submenu's items. For example, groups A (a1, a2) and B (b1) become A, a1, a2, B, b1. Setting
	 * the reorganize flag makes a second call on the same Menu object do nothing, so the items are
	 * not flattened twice.
	 */
	private void reOrganizeMenu(Menu menu){
		List<MenuItem> newMenuItems = new ArrayList<MenuItem>();
		if(menu.getMenuType() == 1 && !menu.isReorganizeDone()){
			Iterator<MenuItem> menuItemIt = menu.getMenuItems().iterator();
			while(menuItemIt.hasNext()){
				MenuItem item = menuItemIt.next();
				Menu submenu = item.getMenu();
				// Detaching the submenu turns the header row into a leaf for onClickAction, so
				// tapping it goes to handleActions instead of opening a child screen.
				item.setMenu(null);
				newMenuItems.add(item);
				List<MenuItem> subMenuItem = submenu!=null?submenu.getMenuItems():null;
				Iterator<MenuItem> iterator = subMenuItem!=null?subMenuItem.iterator():null;
				if(iterator !=null){
					while(iterator.hasNext()){
						MenuItem submenuItem = iterator.next();
						newMenuItems.add(submenuItem);
					}
				}	
			}
			// When no items were collected, the original list is kept, but the flag is still set.
			if(newMenuItems != null && newMenuItems.size() > 0){
				menu.setMenuItems(newMenuItems);
			}
			menu.setReorganizeDone(true);
		}
	}
	
	/**
	 * A submenu with at least one item opens a new GroupMenu for it, passed both as the "submenu"
	 * extra and through the static curMenu. An absent or empty submenu makes the item a leaf.
	 */
	private void onClickAction(MenuItem selectedItem){
		Menu submenu = selectedItem.getMenu();
		if(submenu != null && submenu.getMenuItems().size() > 0){
			//Build and start activity.
			Intent submenuInt = new Intent();
			submenuInt.setClass(this, GroupMenu.class);
			submenuInt.putExtra("submenu", submenu);
			startActivity(submenuInt);
			// startActivity only queues the launch, so this assignment happens before the child's
			// onCreate reads curMenu on the main thread.
			curMenu = submenu;						
		}
		else{		
			//This is a end node. the type would show the action   
			handleActions(selectedItem);
		}
	}
	
	/**
	 * Serves the Menu's current item list by position, reading the list again on each call.
	 * getView builds a new row each time and tags it with its MenuItem, which onItemClick reads
	 * back.
	 */
	private static class EfficientAdapter extends BaseAdapter{
		
		private Context con;
		private Menu res;
		
		public EfficientAdapter(Context context,Menu res) {
			con = context;
			this.res = res;
		}
		
			
		public int getCount() {
			return res.getMenuItems().size();
		}

		public Object getItem(int position) {			
			return res.getMenuItems().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = new LinearLayout(con);
			TextView tv = new TextView(con);
			ImageView iv = new ImageView(con);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
			iv.setPadding(10, 0, 0, 0);
			MenuItem item = res.getMenuItems().get(position);
			tv.setText(item.getName());
			Bitmap imageBitMap = null;
			Image bimg =  item!=null?item.getImage():null;
			imageBitMap = bimg!=null?bimg.getImageBitMap():null;
			if(imageBitMap != null){
				iv.setImageBitmap(imageBitMap);
			}
			// DataProvider.getHomeBrand must return a brand whenever rows are drawn, because its
			// colors are read here without a null check.
			layout.setBackgroundColor(DataProvider.getHomeBrand().getBackgroundColor());
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// The text width is a fixed 420 pixels, set through setWidth.
			tv.setWidth(ITEM_WIDTH);
			tv.setPadding(10, LIST_FONT_PADDING, 0, LIST_FONT_PADDING);
			tv.setTextSize(LIST_FONT_SIZE);
			tv.setTextColor(DataProvider.getHomeBrand().getTextColor());
			// Group header rows use a gradient, smaller bold text and a short height of 55 - 31 =
			// 24. Their text color comes from the branding menu color when the branding gives
			// one; Color.parseColor still rejects a malformed one.
			if("MENU_GROUP".equalsIgnoreCase(item.getMenuType())){
				layout.setBackgroundResource(R.drawable.gradient);
				tv.setClickable(false);
				tv.setFocusable(false);
				tv.setFocusableInTouchMode(false);
				tv.setTextSize((LIST_FONT_SIZE - 7));
				BrandingInfo info = DataProvider.getHomeBrand().getBrinfoXmlObject();
				if(info != null && info.getMenuTextColor() != null){
					tv.setTextColor(Color.parseColor(info.getMenuTextColor()));
				}
				tv.setPadding(10, 0, 0, 0);
				tv.setGravity(Gravity.BOTTOM);
				tv.setHeight(LIST_ITEM_HEIGHT - 31);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
			}
			// The icon view is added only when the item has a bitmap, so text-only rows begin with
			// the text and its 10-pixel left padding.
			if(imageBitMap != null){
				iv.setPadding(10, 0, 0, 0);
				layout.addView(iv);
			}
			layout.addView(tv);
			// onItemClick casts this tag back to MenuItem, so the tag must stay the item.
			layout.setTag(item);			
			return layout;
		}
	}
	
	/**
	 * While a server call is active, nothing is added and false is returned, so no menu shows. The
	 * Area item is added only when the is_c21_build string parses as true. The toast shows only
	 * while the stored login count is 0, 1 or 2.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		boolean result = false;
		if (!SearchRunnable.isServerCallActive) {
			if (Boolean.parseBoolean(getString(R.string.is_c21_build))) {
				menu.add(0, MENU_AREA, 1, "Area").setIcon(R.drawable.area);
				if (RatingAppUtil.getLoginCount(this) < 3) {
					String txt = getResources().getString(R.string.area_toast_prompt);
					Toast t = Toast.makeText(this, txt, Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
			menu.add(0, MENU_HOME, 2, "Home").setIcon(R.drawable.menu_home);
			result = true;
		}
		return result;
	}
 
    @Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return handleOptionsItemSelection(item.getItemId());
	}

	private boolean handleOptionsItemSelection(int itemId) {
		boolean handled = true;
		switch (itemId) {
			case MENU_AREA:
				// The area dialog gets its data type back through getAreaViewDataType, so setting
				// it to STATS must come first.
				ProjectUtil.setAreaViewDataType("STATS");
				ProjectUtil.displayAreaViewDialog(this, ProjectUtil.getAreaViewDataType(), 0);
				break;
			case MENU_HOME:
				ProjectUtil.goHome(this);
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}
	
	/**
	 * Logs every leaf selection to Flurry under the item's name, then acts by the code that
	 * getActionType gives for the item's type.
	 */
	private void handleActions(MenuItem selectedItem){
		String action = selectedItem.getMenuType();
		String menuLabel = selectedItem.getName();
		int TYPE = getActionType(action);	
		FlurryLogger.logFlurryEvent("01-Area Stats", "Selected", menuLabel);
		 
		 switch (TYPE) {
		case WEB_VIEW_ACTION:
		{
			String extensionURL = selectedItem.getWebView();
			// The item's webView value is a relative path such as "Schools.jsp?level=Elementary&"
			// from the built-in menus; the location's URL string is appended straight after it
			// below.
			String base = DataProvider._baseUrl + extensionURL;
			String city = ProjectUtil.saLocation.getCity();
			String state = ProjectUtil.saLocation.getState();
			String zip = ProjectUtil.saLocation.getZip();
			// Joins the non-empty parts as "city,state zip"; for example, Town, ST and 12345 give
			// "Town,ST 12345", and a missing city gives "ST 12345".
			StringBuffer title = new StringBuffer();
			title.append( city!= null && !"".equals(city) ?  city+"," : "");
			title.append( state!= null  && !"".equals(state) ? state: "");
			title.append( zip!= null && !"".equals(zip)? " "+zip :"");
			if (base == null) {
				base = "";
			}
			StringBuffer url = new StringBuffer(base);
			if (url.length() > 0) {
				url.append(ProjectUtil.saLocation.toURLString());
				Intent webview = new Intent();
				webview.setClassName(this, ProjectUtil.getWebViewActivityClass());
				webview.putExtra("url", ProjectUtil.encode(url.toString()));
				webview.putExtra("popup", "true");
				webview.putExtra("area", true);
				webview.putExtra("title", title.toString());
				startActivity(webview);
			}
			else {
				// Passing false keeps this menu open after the error is dismissed.
				doAlertDialog(getString(R.string.general_exception_error), false);
			}
			
			break;
		}
		 }	
	}
	/**
	 * The mail body starts with four blank lines, followed by the user id from the "sausernum"
	 * preference, the app name, version and build. ProjectUtil then offers the email clients for
	 * the given activity.
	 */
	public void sendEmail(Activity activity) {
		Intent msg = new Intent(Intent.ACTION_SEND);
		String userid = ProjectUtil.readPrefStringParam(getApplicationContext(), "sausernum");			
		msg.setType("application/octet-stream");
		msg.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_email) });
		msg.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n"+"-- App Details User Id: "+ userid + ", Title: " + getString(R.string.app_name) + ", Version: "+ProjectUtil.getAppVersion(this)+", Build: " + getString(R.string.build));		
		msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));		
		ProjectUtil.showEmailClientOptions(activity, msg, false);
	}
 
	/**
	 * Matches the type name to an action code, ignoring case. A null or unknown name gives 0, and
	 * that includes MENU_GROUP, which is not in the chain.
	 */
	private int getActionType(String action){
		 return "GPS_SEARCH".equalsIgnoreCase(action) ? GPS_SEARCH_ACTION: "ADVANCED_SEARCH".equalsIgnoreCase(action)? ADVANCE_SEARCH_ACTION :  "WEB_VIEW".equalsIgnoreCase(action)?WEB_VIEW_ACTION: "FAVORITES".equalsIgnoreCase(action)? SAVED_FAVORITES_ACTION: "CALL".equalsIgnoreCase(action)? CALL_ACTION: "SETTINGS".equalsIgnoreCase(action)? SETTINGS_ACTION: "MAP_SEARCH".equalsIgnoreCase(action)? MAP_SEARCH_ACTION: "ADDRESS_SEARCH".equalsIgnoreCase(action)? ADDRESS_SEARCH_ACTION: "COMMUNITY_SEARCH".equalsIgnoreCase(action)? COMMUNITY_SEARCH_ACTION: "ZIP_SEARCH".equalsIgnoreCase(action)? ZIP_SEARCH_ACTION:"LISTING_NUMBER_SEARCH".equalsIgnoreCase(action)? LISTING_NUMBER_SEARCH_ACTION: "HOT_PICKS".equalsIgnoreCase(action)? HOT_PICKS_ACTION:"FEEDBACK".equalsIgnoreCase(action)? FEEDBACK_ACTION: 0; 
	 }
	
//Errors
	protected void doAlertDialog(String msg, final boolean goBack) {
		// Kept for the listener, whose own "this" is the listener object.
		final GroupMenu menu = this;
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (goBack) {
					menu.finish();
				}
			}
		};
		// Not cancelable, so OK is the only way to close it, and the goBack choice is always
		// carried out.
		AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle(this.getString(R.string.error_title));		
		winAlert.setMessage(msg);
		winAlert.setNeutralButton("OK", okListener);
		winAlert.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// The clicked item comes from the row's tag set in getView, not from the adapter by
		// position.
		onClickAction((MenuItem)view.getTag());		
	}

}
