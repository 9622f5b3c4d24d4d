/*
 * Static helpers shared by the app's screens cover screen-relative sizing, the private "saprefs"
 * SharedPreferences store, building and launching intents, contact, area and app-chooser dialogs,
 * deep-link dispatch, price and query-string formatting, hashing and polyline simplification.
 * Shared state lives in public static fields such as DEVICE_HEIGHT, SCALE, saLocation,
 * areaViewDataType and signatureAppId. initParams and other callers fill these fields and the
 * getters read them back, so sizing and URL helpers give minimum or default values until they are
 * set. initApp starts a process's setup: it turns on crash reporting, runs initParams to load
 * sizes, the signature app id, the search provider, the database and placeholder bitmaps, and then
 * records the application state. Contact flows start at displayContactDialog and go to
 * doPhoneCall, emailRealtor or textRealtor; each logs analytics events chosen by getEvent before
 * it starts an activity.
 */
package com.lorranix.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thirdparty.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.LogProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.lib.BuildConfig;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.DataFacade;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.IResultDetail;
import com.lorranix.android.results.ISearchResultsList;
import com.lorranix.android.results.ISearchResultsMap;
import com.lorranix.android.results.PhotoView;
import com.lorranix.android.search.ErrorAction;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.AgentPhoto;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.Command;
import com.lorranix.android.xml.ContactInfo;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Message;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedSearch;
import com.lorranix.android.xml.SortOption;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProjectUtil {
	public static final double BRLOGO_HEIGHT_PERCENT = 0.040;
	public static final double BRLOGO_WIDTH_PERCENT = 0.090;
	/**
	 * These two are not final because initilizeSize overwrites them for some home templates. Both
	 * are fractions of DEVICE_HEIGHT, turned into pixels by getHeaderHeight and getMenuIconSize.
	 */
	public static double HEADER_SIZE_PERCENT = 0.12;
	public static double MENU_ICON_SIZE = 0.20;
	public static final double SETTINGS_FONT_PERCENT = 0.027;
	public static final double MENU_LIST_FONT_PERCENT = 0.028;
	public static final double PROP_LIST_FONT_PERCENT = 0.020;
	public static final double PROP_ICON_SIZE = 0.17;
	/**
	 * Pixel floors for the size getters: when DEVICE_HEIGHT times the matching percentage is at or
	 * below the floor, the getter returns the floor instead.
	 */
	public static final int MENU_LIST_FONT_MIN_HEIGHT = 22;
	public static final int PROP_LIST_FONT_MIN_HEIGHT = 12;
	public static final int SETTINGS_FONT_MIN_HEIGHT = 18;
	public static final int PROP_LIST_ICON_MIN_HEIGHT = 85;
	public static final int MENU_ICON_MIN_SIZE = 40;
	public static final int HEADER_FONT_INDIP = 20;
	
	/**
	 * Screen size in pixels, 0 until assigned. At 0 every size getter returns its floor, for
	 * example getHeaderHeight gives HEADER_MIN_HEIGHT, and the area URLs carry width=0 and
	 * height=0.
	 */
	public static int DEVICE_HEIGHT = 0;
	public static int DEVICE_WIDTH = 0;
	
	/**
	 * These values, together with PANORAMIA_PICS, WIKIPEDIA and AREA_STATS below, number the area
	 * view types 0 to 4, the same order as the choices in displayAreaViewDialog.
	 */
	public static final int HOMES_FOR_SALE = 0;
	public static final int HOMES_FOR_RENT = 1;
	
	/**
	 * Not final because initilizeSize lowers it to 60 for templates "0" and "3".
	 */
	public static int HEADER_MIN_HEIGHT = 80;
	/**
	 * 0 means not loaded yet. getSignatureAppId uses that to trigger loadSigAppId lazily.
	 */
	public static int signatureAppId = 0;
	
	public static final int MAP_VIEW = 2;
	public static final int LIST_VIEW = 0;
	
	public static final int MENU_HOME = 1;
	public static final int MENU_AREA = 2;
	
	/**
	 * Placeholder bitmaps decoded from resources in initParams; they stay null before that.
	 */
	public static Bitmap RES_DOWNLOADING = null;
	public static Bitmap NO_PHOTO = null;
	/**
	 * The shared current search location. loadSearchParams and the area dialog URLs read it, and
	 * clearSALocationParams and copyToSALocationParams change this one object in place, so
	 * references to it stay valid.
	 */
	public static Address saLocation = new Address();
	 
	protected static final int DISCLAIMER_INIT_SCALE = 80;
	protected static final int DISCLAIMER_FONT_SIZE = 13;
	protected static final int LEFT_MARGIN = 5;
	 
	public static Map<String, List<? extends SavedSearch>> searches = new HashMap<String, List<? extends SavedSearch>>();
	public static boolean isRateDialogueShown = false;
	 
	public static final int AREA_OVER_VIEW_MENU = 0;
	public static final int AREA_SCHOOL_VIEW_MENU = 1;
	 
	public static final int PHOTO_VIEW = 1;
	public static final int PANORAMIA_PICS = 2;
	public static final int WIKIPEDIA = 3;
	public static final int AREA_STATS = 4;
	 
	public static final int AREA_TOAST_CUTOFF = 3;
	public static final int RESULTS_TOAST_CUTOFF = 3;
	/**
	 * Holds one of 0 to 4 (HOMES_FOR_SALE through AREA_STATS) or -1 for an unrecognised name
	 * passed to setAreaViewDataType.
	 */
	public static int areaViewDataType;
	
	public static final int CALL_REALTOR=0;
	public static final int EMAIL_REALTOR=1;
	 
	public static final String AGENT_ID = "agentid";
	public static Message upgradeMessage = null;
	
	/**
	 * Default value that initParams replaces with the schema string resource.
	 */
	public static String SCHEMA_VERSION = "1.17";
	
	/**
	 * Display density, 1 until initParams reads it from the resources; getPixels multiplies by it.
	 */
	public static float SCALE = 1f;
	/**
	 * Guard for reLaunchCheck. reLaunchCheck sets it to true and nothing in this class resets it,
	 * so the relaunch prompt starts at most once per process.
	 */
	public static boolean checkInProgress = false;
	/**
	 * Application context stored by initParams for helpers that have no Activity at hand.
	 */
	public static Context appContext= null;
	
	public static final int FLURRY_MILLIS = 30 * 60 * 1000; // 30 minutes.
	
	public static final String API_SERVER_BASE_URL_PARAM = "api_base_url";
	public static final String SIG_APPID_PARAM = "sig_appid";
	public static final String SPLASH_BG_PARAM = "splashbg";
	public static final String API_KEY_HEADER_PARAM = "X-LORRANIX-API-KEY";
	public static final String ST_HEADER_PARAM = "X-LORRANIX-ST";
	public static final String TGT_HEADER_PARAM = "X-LORRANIX-TGT";
	public static final String URL_SCHEM_NAME = "protocolstr";
	public static final String CONFIG_INTERNATIONAL_APP="INTERNATIONAL_APP";
	public static final String ADVANCED_SEARCH_SCREEN_TEMPLATE="ADVANCED_SEARCH_SCREEN_TEMPLATE";
	
	public static AppConfig APP_CONFIG=new AppConfig();
	
	public static final String SECURE_SESSION="SECURE_SESSION";
	
	public static double SCREE_SIZE_IN_INCHES=0;
	
	public static final String NOTIFICATION_ENABLE_PARAM="NOTIFICATIONS_ENABLED";
	public static final String NOTIFICATION_DELIVERY_EMAIL="NOTIFICATION_DELIVERY_EMAIL";
	public static final String NOTIFICATION_DELIVERY_TEXT="NOTIFICATION_DELIVERY_TEXT";
	public static final String NOTIFICATION_DELIVERY_PUSH="NOTIFICATION_DELIVERY_PUSH";
	public static final String NOTIFICATION_ALERT_PRICE="NOTIFICATION_ALERT_PRICE";
	public static final String NOTIFICATION_ALERT_OFFMARKET="NOTIFICATION_ALERT_OFFMARKET";
	public static final String NOTIFICATION_ALERT_OPENHOUSE="NOTIFICATION_ALERT_OPENHOUSE";
	public static final String NOTIFICATION_FREQUENCY_INSTANT="NOTIFICATION_FREQUENCY_INSTANT";
	public static final String NOTIFICATION_FREQUENCY_DAILY="NOTIFICATION_FREQUENCY_DAILY";
	public static final String NOTIFICATION_FREQUENCY_WEEKLY="NOTIFICATION_FREQUENCY_WEEKLY";
	public static final String NOTIFICATION_DEFAULT="NOTIFICATIONS_DEFAULT";
	
	
	public final static String ST="st";
	public final static String TGT="tgt";
	public final static String GUID_PARAM_NAME="guid";
	public final static String APP_CONST_ADDITIONAL_PARAMS="parameters";
	
	public final static String PHONE_PARAM_NAME="phone";
	public final static String EMAIL_PARAM_NAME="email";
	public final static String NAME_PARAM_NAME="name";
	public final static String REG_PARAM_NAME="registred";
	public static final String SERVER_BASEURL_PARAM="base_url";
	public static final String TERMS_ACCEPT_PARAM="terms";
	public static final String SHOW_TERMS_FLAG="termsflag";
	private static final String VERSION_CODE_PARAM = "versioncode";
	public static final String USER_INPUT_DATA="userdata";
	
	/**
	 * Name of the private SharedPreferences file. Every pref helper below declares a local
	 * constant with this same value.
	 */
	public static final String PREFSNAME = "saprefs";
	public static final String PREFUSERID = "sausernum";
	public static final String PREF_EMAIL_ID = "sauseremail";
	public static final String PREFDISABLENAG = "ratingdone";
	public static final String PREFLOGINCOUNT = "logincount";
	public static final String PREFRATED_VERSION = "rated_version";
	public static final String LOGIN_CNT_BEFORERATE = "login_count";
	
	public static final String SAVE = "Saved Searches";
	public static final String RECENT = "Recent Searches";
	
	/**
	 * Separator used by getStringRepresentation to join values and by getCollectionRepresentation
	 * to split them.
	 */
	private static final String STRING_SEPERATOR="#";
	private static final String HTTP="http://";
	private static final String HTTPS="https://";
	
	
	private static final String TAG="ProjectUtil";
	
	/**
	 * Cache filled by getGuid from the "guid" preference. It stays null, and is read again on the
	 * next call, while that preference is absent.
	 */
	private static String guid = null;
	public static final List<String> navigationStack = new ArrayList<String>();
	
	
	/**
	 * Local menu XML that bypassServerAction parses without a server call. It holds one top-level
	 * menu with two MENU_GROUP items: an overview group of five WEB_VIEW stats pages and a schools
	 * group of three. Each webView value ends in "?" or "&" so parameters appended after it form a
	 * valid query.
	 */
	public static final String areaOverviewMenu="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> <response xmlns=\"http://www.vendor.example/sa\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.vendor.example/sa sa.xsd \"><mainMenu><menu><menuItem><menuId>1</menuId><name>Area Overview</name><shortName>Overview</shortName><type>MENU_GROUP</type><menu><menuItem><menuId>2</menuId><name>Population</name><shortName>Population</shortName><type>WEB_VIEW</type><webView>StatsPopulation.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Annual Income</name><shortName>Annual Income</shortName><type>WEB_VIEW</type><webView>StatsIncome.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Ethnicity</name><shortName>Ethnicity</shortName><type>WEB_VIEW</type><webView>StatsEthnicity.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Recently Sold Homes</name><shortName>Recently Sold Homes</shortName><type>WEB_VIEW</type><webView>StatsSoldHomes.jsp?</webView></menuItem><menuItem><menuId>2</menuId><name>Education</name><shortName>Education</shortName><type>WEB_VIEW</type><webView>StatsEducation.jsp?</webView></menuItem></menu></menuItem><menuItem><menuId>1</menuId><name>Area Schools</name><shortName>Area Schools</shortName><type>MENU_GROUP</type><menu><menuItem><menuId>2</menuId><name>Elementary Schools</name><shortName>Elementary Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Elementary&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>Middle Schools</name><shortName>Middle Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Junior High&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>High Schools</name><shortName>High Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=High School&amp;</webView></menuItem></menu> </menuItem></menu></mainMenu></response>";
	/**
	 * Same format as areaOverviewMenu but holds only the schools group.
	 */
	public static final String areaschoolsMenu="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> <response xmlns=\"http://www.vendor.example/sa\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.vendor.example/sa sa.xsd \"><mainMenu><menu><menuItem><menuId>1</menuId><name>Area Schools</name><shortName>Area Schools</shortName><type>MENU_GROUP</type><menu><menuItem><menuId>2</menuId><name>Elementary Schools</name><shortName>Elementary Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Elementary&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>Middle Schools</name><shortName>Middle Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=Junior High&amp;</webView></menuItem><menuItem><menuId>2</menuId><name>High Schools</name><shortName>High Schools</shortName><type>WEB_VIEW</type><webView>Schools.jsp?level=High School&amp;</webView></menuItem></menu> </menuItem></menu></mainMenu></response>";
	
	/**
	 * Only templates "0" and "3" change the sizing. For any other value the static defaults stay.
	 * Example: with template "0" and DEVICE_HEIGHT 800, getHeaderHeight gives 800*0.15 = 120.
	 */
	public static void initilizeSize(String templateName){
		if("0".equals(templateName)){
			HEADER_SIZE_PERCENT=0.15;
			MENU_ICON_SIZE=0.07;
			HEADER_MIN_HEIGHT=60;
		}
		else if("3".equals(templateName)){
			HEADER_SIZE_PERCENT=0.10;
			MENU_ICON_SIZE=0.16;
			HEADER_MIN_HEIGHT=60;
		}
	}
	
	/**
	 * Starts the activity named by target and reads extralist as alternating key and value items.
	 * The array must have even length, or reading the value past the last key throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void sendIntent(Context c,String target,Object...extralist){
		Intent nextAction=new Intent();
		nextAction.setClassName(c,target);
		// The step of 2 keeps keys at even indexes. A pair whose key is not a String is skipped
		// entirely.
		for(int i=0;i<extralist.length;i+=2){
			
			if(!(extralist[i] instanceof String)){
				continue;
			}
			String key=(String)extralist[i];
			// Only Integer, String, Boolean, Float and String[] values become extras. Values of
			// any other type, and null values, are dropped without error, and the key is simply
			// missing.
			if((extralist[i+1] instanceof Integer)){
				Integer in=(Integer)extralist[i+1];
				nextAction.putExtra(key, in.intValue());
			}
			if((extralist[i+1] instanceof String)){
				String s=(String)extralist[i+1];
				nextAction.putExtra(key, s);
			}
			if((extralist[i+1] instanceof Boolean)){
				Boolean b=(Boolean)extralist[i+1];
				nextAction.putExtra(key, b.booleanValue());
			}
			if((extralist[i+1] instanceof Float)){
				Float f=(Float)extralist[i+1];
				nextAction.putExtra(key, f.floatValue());
			}
			if((extralist[i+1] instanceof String[])){
				String[] arr=(String[])extralist[i+1];
				nextAction.putExtra(key, arr);
			}
			
			
		}
		c.startActivity(nextAction);
		
	}
	/**
	 * Maps a server view name to the numeric code; getAreaView is its inverse. Any other name,
	 * null included, stores -1.
	 */
	public static void setAreaViewDataType(String msg){
		
		
		if("FOR_SALE".equals(msg)){
			areaViewDataType=ProjectUtil.HOMES_FOR_SALE;
		}
		else if("FOR_RENT".equals(msg)){
			areaViewDataType=ProjectUtil.HOMES_FOR_RENT;
		}
		else if("PANORAMIO".equals(msg)){
			areaViewDataType=ProjectUtil.PANORAMIA_PICS;
		}
		else if("WIKI".equals(msg)){
			areaViewDataType=ProjectUtil.WIKIPEDIA;
		}
		else if("STATS".equals(msg)){
			areaViewDataType=ProjectUtil.AREA_STATS;
		}else{
			areaViewDataType=-1;
		}
		
	}
	/**
	 * Unknown codes, including -1, give the empty string.
	 */
	public static String getAreaView(int areaViewDataType) {
		String s;
		switch (areaViewDataType) {
		case HOMES_FOR_SALE:
			s="FOR_SALE";
			break;
		case HOMES_FOR_RENT:
			s="FOR_RENT";
			break;
		case PANORAMIA_PICS:
			s="PANORAMIO";
			break;
		case WIKIPEDIA:
			s="WIKI";
			break;
		case AREA_STATS:
			s="STATS";
			break;
		default:
			s="";
			break;
		}
		return s;
	}
	
	public static int getAreaViewDataType(){
		return areaViewDataType;
	}
	
	/**
	 * Uses the application name currently set on the SearchProvider singleton.
	 */
	public static int getAppType(){
		return getAppType(SearchProvider.getInstance().getApplication());
	}
	/**
	 * FOR_SALE maps to 2, FOR_RENT to 1, RECENTLY_SOLD to 3, SHOWCASE to 4 and ALL to 5; any other
	 * value, null included, gives 6. This numbering differs from HOMES_FOR_SALE and
	 * HOMES_FOR_RENT.
	 */
	public static int getAppType(String application){
		return ("FOR_SALE".equals(application))?2:("FOR_RENT"
				.equals(application)?1:("RECENTLY_SOLD".equals(application)?3:("SHOWCASE".equals(application)?4:("ALL".equals(application)?5:6))));
	}
	
	/**
	 * Example: DEVICE_HEIGHT 1280 gives (int)(1280*0.12) = 153. DEVICE_HEIGHT 600 gives 72, which
	 * is at or below 80, so 80 is returned. The cast truncates rather than rounds.
	 */
	public static int getHeaderHeight() {
		int headerHeight = (int) (DEVICE_HEIGHT * HEADER_SIZE_PERCENT);
		if (headerHeight <= HEADER_MIN_HEIGHT)
			headerHeight = HEADER_MIN_HEIGHT;
		return headerHeight;
		
	}
	
	/**
	 * Example: 1280 * 0.20 = 256, or 89 after template "0" sets the fraction to 0.07. Results at
	 * or below 40 become 40.
	 */
	public static int getMenuIconSize() {
		int headerHeight = (int) (DEVICE_HEIGHT * MENU_ICON_SIZE);
		if (headerHeight <= MENU_ICON_MIN_SIZE)
			headerHeight = MENU_ICON_MIN_SIZE;
		return headerHeight;
	}
	
	/**
	 * Example: 1280 * 0.17 = 217.6, truncated to 217. The floor is 85.
	 */
	public static int getPropertyIconSize() {
		int height = (int) (DEVICE_HEIGHT * PROP_ICON_SIZE);
		if (height <= PROP_LIST_ICON_MIN_HEIGHT)
			height = PROP_LIST_ICON_MIN_HEIGHT;
		return height;
	}
	
	/**
	 * Example: 1280 * 0.028 = 35.84, giving 35. The floor is 22.
	 */
	public static int getMenuFontHeight() {
		int headerHeight = (int) (DEVICE_HEIGHT * MENU_LIST_FONT_PERCENT);
		if (headerHeight <= MENU_LIST_FONT_MIN_HEIGHT)
			headerHeight = MENU_LIST_FONT_MIN_HEIGHT;
		return headerHeight;
	}
	
	/**
	 * Example: 1280 * 0.027 = 34.56, giving 34. The floor is 18.
	 */
	public static int getSettingsFontHeight() {
		int headerHeight = (int) (DEVICE_HEIGHT * SETTINGS_FONT_PERCENT);
		if (headerHeight <= SETTINGS_FONT_MIN_HEIGHT)
			headerHeight = SETTINGS_FONT_MIN_HEIGHT;
		return headerHeight;
	}
	
	/**
	 * Example: 1280 * 0.020 = 25.6, giving 25. The floor is 12.
	 */
	public static int getPropertyListFontHeight() {
		int height = (int) (DEVICE_HEIGHT * PROP_LIST_FONT_PERCENT);
		if (height <= PROP_LIST_FONT_MIN_HEIGHT)
			height = PROP_LIST_FONT_MIN_HEIGHT;
		return height;
	}
	
	/**
	 * Integer division of percentage*100 by the header height. Example: percentage 30 and header
	 * 120 give 3000/120 = 25.
	 */
	public static int getHeaderSpan(int percentage){
		int headerHeight=getHeaderHeight();
		return ((percentage*100)/headerHeight);
	}
	
	/**
	 * Builds a query fragment sized by the property list font height, for example "&height=25"
	 * when DEVICE_HEIGHT is 1280.
	 */
	public static String getBRLogoSize() {
		return "&height=" + getPropertyListFontHeight();
	}
	
	public static boolean isSaveEnabled(String application) {
		return true;
	}
	
	/**
	 * Missing keys return defaultVal. A key stored with another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static int readPrefIntParam(Context act,String paramName,int defaultVal){
		final String PREFSNAME = "saprefs";
		
		SharedPreferences prefhandle=act.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		
		return prefhandle.getInt(paramName, defaultVal);
		
	}
	
	/**
	 * Shorthand that treats a missing key as 0. getSignatureAppId and getUserVersionCode rely on
	 * that 0 as "not set".
	 */
	public static int readPrefIntParam(Context act,String paramName){
		return readPrefIntParam(act, paramName, 0);
	}
	
	
	/**
	 * Missing keys read as false.
	 */
	public static boolean readPrefBoolParam(Context act,String paramName){
		final String PREFSNAME = "saprefs";
		
		SharedPreferences prefhandle=act.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		
		return prefhandle.getBoolean(paramName, false);
		
	}
	
	/**
	 * commit writes synchronously before returning. A null paramVal fails when it is unboxed for
	 * putBoolean.
	 */
	public static void updatePrefBoolParam(Context act,String paramName,Boolean paramVal){
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle=act.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=prefhandle.edit();
		ed.putBoolean(paramName, paramVal);
		ed.commit();
	}
	
	public static void updatePrefIntParam(Context act,String paramName,int paramVal){
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle=act.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=prefhandle.edit();
		ed.putInt(paramName, paramVal);
		ed.commit();
	}
	
	/**
	 * Removes one key from "saprefs", the same as removePrefParam.
	 */
	public static void clearPrefParam(Context ctx, String paramName) {
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle=ctx.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=prefhandle.edit();
		ed.remove(paramName);
		ed.commit();
	}
	
	/**
	 * Returns null when the key is absent. isRatingAvailable and getGuid pass that null along.
	 */
	public static String readPrefStringParam(Context act, String paramName) {
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		return prefhandle.getString(paramName, null);
	}
	
	public static void updatePrefStringParam(Context act, String paramName, String paramVal) {
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefhandle.edit();
		ed.putString(paramName, paramVal);
		ed.commit();
	}
	
	public static void removePrefParam(Context act, String paramName) {
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefhandle.edit();
		ed.remove(paramName);
		ed.commit();
	}
	
	/**
	 * Logs the call for analytics first, then builds the dialog message and title. From a screen
	 * implementing IResultDetail the call is tracked as "P"; from any other screen it is tracked
	 * as "L".
	 */
	public static void doPhoneCall(final String number, final String propid,final Activity parent,final BrandingInformation _brandConfig) {
		logCallRealtor(parent, _brandConfig!=null?_brandConfig.getBrandName():"");
		final String message=parent.getString(R.string.callout_text);
		String title="Call";
		if(_brandConfig!=null){
			title="Call "+_brandConfig.getBrandName()+"?";
		}
		String trackingType="L"; // for listing screens call tracking
		if(parent instanceof IResultDetail){
			trackingType="P"; // for Property details to trackcall.
		}
		
		
		doPhoneCall(number, propid, parent, _brandConfig, message, title, trackingType);
	}
	/**
	 * Records the call on a new thread through LogProvider, then either dials or shows the number,
	 * depending on isCallAvailable.
	 */
	public static void doPhoneCall(final String number, final String propid,final Activity parent,final BrandingInformation _brandConfig,final String message,String title,final String trackingType) {
		final LogProvider logger = new LogProvider(parent.getApplicationContext());
		
		// A null propid records a support call. Otherwise the call is logged against the property
		// with the tracking type.
		Thread loggerthread=new Thread() {
			@Override
			public void run() {
				
				if(propid==null)
				{
					logger.LogSupportCall(number);
				}else{
				logger.LogPhoneCall(number, propid,trackingType);
				}
				
			
			}};
			// The logging thread is started before dialing, so the log request is issued even when
			// the dial activity takes over the screen.
			if(loggerthread!=null && !loggerthread.isAlive()){	
				loggerthread.start();
				boolean callFlag=isCallAvailable(parent.getApplicationContext());
				if(callFlag){
					FlurryLogger.logFlurryEvent("01-Contact By Screen", "Call", "Call Accepted");
					// ACTION_CALL places the call without a confirmation screen, which Android
					// allows only with the CALL_PHONE permission.
					Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					parent.startActivity(dial);
				}else{
					showPhoneNumberDisplayDialog(number, parent);
				}
			}
		
	}
	
	/**
	 * Fallback when calling is not possible: a non-cancelable alert that shows the number so the
	 * user can dial it elsewhere.
	 */
	public static void showPhoneNumberDisplayDialog(String number, Activity parent) {
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		AlertDialog.Builder winAlert = new AlertDialog.Builder(parent).setCancelable(false);
		String tMsg=parent.getString(R.string.call_block_text);
		if(tMsg!=null && number!=null){
			// The string resource uses "#" as a placeholder. Every "#" is replaced by the number,
			// and the text is left as is when the number is null.
			tMsg=tMsg.replace("#", number);
		}
		winAlert.setMessage(tMsg);
		winAlert.setTitle("Make a phone call");
		winAlert.setNeutralButton("OK", cancelListener);
		winAlert.create().show();
	}
	
	public static boolean isRatingAvailable(Activity act) {
		String version = getAppVersion(act);
		String rversion = readPrefStringParam(act, PREFRATED_VERSION);
		if (version.equalsIgnoreCase(rversion)) {
			
			return false;
		}
		return false;
	}
	
	/**
	 * Reads the field's text, trims it and writes the trimmed text back into the field, so the
	 * caller and the screen see the same value. A null field gives "".
	 */
	public static String textFromEntry(EditText entry) {
		String s;
		if (entry == null) {
			s = "";
		} else {
			Editable e = entry.getText();
			int len = e.length();
			char[] t = new char[len];
			e.getChars(0, len, t, 0);
			s = new String(t).trim();
			entry.setText(s);
		}
		return s;
	}
	
	/**
	 * Removes only the stored user number (PREFUSERID) from "saprefs".
	 */
	public static void clearEnteredNumber(Activity parent) {
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle = parent.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefhandle.edit();
		ed.remove(PREFUSERID);
		ed.commit();
	}
	
	/**
	 * Copies saLocation into the search provider's advanced parameters. Each empty or null part is
	 * sent as "" so values from a previous search do not remain.
	 */
	public static void loadSearchParams(Context c) {
		SearchProvider _server=SearchProvider.getInstance();
		String state = saLocation.getState();
		if (state != null && state.length() > 0) {
			_server.setAdvancedSearchParams("state", state);
		} else {
			_server.setAdvancedSearchParams("state", "");
		}
		String city = saLocation.getCity();
		if (city != null && city.length() > 0) {
			_server.setAdvancedSearchParams("city", city);
		} else {
			_server.setAdvancedSearchParams("city", "");
		}
		
		String addr = saLocation.getStreet();
		
		if (addr != null && addr.trim().length() > 0) {
			String[] addrArray=null;
			if (addr != null && addr.trim().length() > 0) {
				addrArray = addr.split(" ");
			}
			String number = "";
			String street = "";
			if (addrArray != null && addrArray.length > 0) {
				
				// A purely numeric first token becomes the house number and is removed from the
				// street text. Example: "123 Main St" gives number "123" and street " Main St". A
				// street like "Main St" gives number "0" and the whole address as street.
				number = (addrArray[0].matches("^\\d+$")) ? addrArray[0] : "0";
				street = (addrArray[0].matches("^\\d+$")) ? addr.replace(addrArray[0], "") : addr;
			}
			_server.setAdvancedSearchParams("number", number);
			_server.setAdvancedSearchParams("street", street);
		} else {
			_server.setAdvancedSearchParams("street", "");
			_server.setAdvancedSearchParams("number", "");
		}
		String zip=saLocation.getZip();
		if(zip!=null && zip.trim().length()>0){
			_server.setAdvancedSearchParams("zip", zip);
		}else{
			_server.setAdvancedSearchParams("zip", "");
		}
	}
	
	/**
	 * Pairs text[i] with imageRes[i]. imageRes must be at least as long as text, or the loop
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void displayViewTypes(String title,int defaultView,Activity act,String[] text,final int[] imageRes,DialogInterface.OnClickListener listener){
		final PopupMenuItem[] items=new PopupMenuItem[text.length];
		for(int i=0;i<text.length;i++){
			items[i]=new PopupMenuItem(text[i], imageRes[i]);
		}
		displayViewTypes(title, defaultView, act, items, listener);
	}
	
	/**
	 * Shows a non-cancelable list dialog with an icon beside each row. The row whose position
	 * equals defaultView is bold, and listener gets the chosen position.
	 */
	public static void displayViewTypes(String title, final int defaultView, final Activity act, final PopupMenuItem[] views, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act).setCancelable(false);
		builder.setTitle(title);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("Cancel", null);
		
		ArrayAdapter<PopupMenuItem> adapter = new ArrayAdapter<PopupMenuItem>(act, android.R.layout.select_dialog_item, android.R.id.text1, views){
			 @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            //Use super class to create the View
		            View v = super.getView(position, convertView, parent);
		            TextView tv = (TextView)v.findViewById(android.R.id.text1);
		            // Adapters reuse row views, so each branch sets the typeface explicitly
		            // instead of relying on the recycled row's previous style.
		            if(position==defaultView){
		            	tv.setTypeface(Typeface.DEFAULT_BOLD);
		            }else{
		            	tv.setTypeface(Typeface.DEFAULT);
		            }
		            tv.setCompoundDrawablesWithIntrinsicBounds( views[position].icon, 0, 0, 0);
		         // Add margin between image and text (support various screen densities)
		            int dp5 = (int) (5 * act.getResources().getDisplayMetrics().density + 0.5f);
		            tv.setCompoundDrawablePadding(dp5);

		            return v;
		        }
		};
		builder.setAdapter(adapter, listener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static String getAPIServiceURL(Context c){
		
		return DataProvider.api_server_url;
	}
	
	/**
	 * Reads the preference only while the cache is null, so once a guid is found it is served from
	 * memory.
	 */
	public static String getGuid(AppActivity act) {
		if(guid==null){
			guid=readPrefStringParam(act.getApplicationContext(), "guid");
		}
		return guid;
	}
	
	/**
	 * Crashlytics is set up before initParams runs. The final state "INITIALIZED" overwrites the
	 * "RUNNING" value that initParams sets at its end.
	 */
	public static void initApp(AppActivity ac){
		initCrashLytics(ac);
		ProjectUtil.initParams(ac);
		DataProvider.APPLICATION_STATE="INITIALIZED";
		
	}
	
	/**
	 * Runs only when the build flag enables Crashlytics. Any exception is logged and the app
	 * carries on without it.
	 */
	public static void initCrashLytics(AppActivity ac) {
		try{
			if(BuildConfig.enableCrashlytics){
				Fabric.with(ac, new Crashlytics());
			}
		}catch(Exception e){
			Log.e("AppLauncher",e.getMessage(),e);
		}
	}
	
	/**
	 * The order matters. Sizes and the signature app id are loaded first. The SearchProvider
	 * singleton is created with the application context before DataFacade receives it. The
	 * database helper is created before isNewVersion can reset its cache.
	 */
	public static void initParams(AppActivity ac){
		
		initilizeSize(ac.getString(R.string.home_template));
		loadSigAppId(ac);
		
		Context appContext=ac.getApplicationContext();
		Resources res=ac.getResources();
		SearchProvider server = SearchProvider.getInstance(appContext);
		DataFacade.setDataObj(server);
		DataDictionary.initiate();
		
		
		// "{protocol}" placeholders in URLs resolve to this package name through
		// replaceclientVaiables.
		DataProvider.clientVariables.put("{protocol}", appContext.getPackageName());
		ServerCache.clearURLsCash();
		SCHEMA_VERSION=ac.getString(R.string.schema);
		ProjectUtil.appContext=appContext;
		SCALE=res.getDisplayMetrics().density;
		RES_DOWNLOADING = BitmapFactory.decodeResource(res, R.drawable.downloading_new);
		NO_PHOTO = BitmapFactory.decodeResource(res, R.drawable.no_photo);
		// On the first launch after an upgrade the SQL cache is reset. The stored version code is
		// then synced, so the reset runs only once per new version.
		DBhelper.instanciateDefaultInstace(ac);
		if(isNewVersion(appContext)){
			DBhelper.getDefaultInstace().resetSQLCache();
			syncVersionCode(ac);
		}
		// -1 is a sentinel for "never set": the default view is seeded once from the resource and
		// later user choices are kept. A non-numeric resource would throw NumberFormatException.
		int defaultView=readPrefIntParam(ac, "default_view_new",-1);
		if(defaultView==-1){
			updatePrefIntParam(ac, "default_view_new", Integer.parseInt(ac.getString(R.string.default_view)));
		}
		
		DataProvider.APPLICATION_STATE="RUNNING";
	
		String agentId=readPrefStringParam(ac, AGENT_ID);
		// When a stored agent id exists, "{AGENTID}" placeholders in URLs resolve to it.
		if(agentId!=null){
			DataProvider.clientVariables.put("{AGENTID}", agentId);
		}
		
		// Installed last, so it wraps whatever default handler is in place once Crashlytics has
		// been set up.
		startCrashLogging(ac);
	}
	
	/**
	 * CrashReporter receives the previous default handler and the connectivity manager. Installing
	 * it in place of that handler puts it in front of the previous handler.
	 */
	protected static void startCrashLogging(AppActivity ac){
		ConnectivityManager cm=(ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
		CrashReporter cr=new CrashReporter(Thread.getDefaultUncaughtExceptionHandler(),cm,ac.getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(cr);
	}
	
	/**
	 * Non-cancelable single-choice dialog for the area view. index preselects a row and viewId is
	 * passed on to callSearchResults. Choosing a row closes the dialog and, if the view changes,
	 * opens the matching screen and logs the choice.
	 */
	public static void displayAreaViewDialog(final Activity c,int index,final int viewId){
		final String[] items = {"Homes For Sale","Rentals","Pictures","Wikipedia","Stats"};
		AlertDialog.Builder builder = new AlertDialog.Builder(c).setCancelable(false);
		builder.setTitle("Area Overview");
		builder.setIcon(R.drawable.area);
		builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("Cancel", null);
        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				// Row positions 0 to 4 equal the codes HOMES_FOR_SALE through AREA_STATS, so
				// choosing the view already shown does nothing.
				if(ProjectUtil.areaViewDataType!=item){
					String serverURL = DataProvider.getBaseURL();
					StringBuilder finURL = new StringBuilder();
					SearchProvider _server=null;
					switch (item) {
						case 0:
							// Sale and rental rows push saLocation into the search parameters and
							// set the application on the provider before starting the search. That
							// way the search runs for the area's location with the new mode.
							_server=SearchProvider.getInstance();
							ProjectUtil.loadSearchParams(c);
							if(_server!=null)
							_server.setApplication("FOR_SALE");
							ProjectUtil.setAreaViewDataType("FOR_SALE");
							ProjectUtil.callSearchResults(c, SearchProvider.SEARCH_CUSTOM_LOCATION, viewId);
						break;
						case 1:
							_server=SearchProvider.getInstance();
							ProjectUtil.loadSearchParams(c);
							if(_server!=null)
							_server.setApplication("FOR_RENT");
							ProjectUtil.setAreaViewDataType("FOR_RENT");
							ProjectUtil.callSearchResults(c, SearchProvider.SEARCH_CUSTOM_LOCATION, viewId);
						break;
						case 2:
							ProjectUtil.setAreaViewDataType("PANORAMIO");
							// The URL is built from the base URL, the page, the session id as a
							// ";jsessionid=" path parameter, the location query and the screen
							// size. It is then escaped with encode.
							finURL.append(serverURL).append("Panoramio.jsp;jsessionid=").append(DataProvider._jsessionid).append("?").append(saLocation.toURLString())
									.append("&width=").append(DEVICE_WIDTH).append("&height=").append(DEVICE_HEIGHT);
							Intent webview = new Intent();
							webview.setClassName(c, getWebViewActivityClass());
							webview.putExtra("url", encode(finURL.toString()));
							webview.putExtra("popup", "true");
							webview.putExtra("area", true);
							webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							c.startActivity(webview);
						break;
						case 3:
							ProjectUtil.setAreaViewDataType("WIKI");
							finURL.append(serverURL).append("Wiki.jsp;jsessionid=").append(DataProvider._jsessionid).append("?").append(saLocation.toURLString())
									.append("&width=").append(DEVICE_WIDTH).append("&height=").append(DEVICE_HEIGHT);
							Intent webview2 = new Intent();
							webview2.setClassName(c, getWebViewActivityClass());
							webview2.putExtra("url", encode(finURL.toString()));
							webview2.putExtra("popup", "true");
							webview2.putExtra("area", true);
							webview2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							c.startActivity(webview2);
							break;
					
						case 4:
							ProjectUtil.setAreaViewDataType("STATS");
							Intent restart = new Intent();
							// The stats row opens GroupMenu by class name with CLEAR_TOP and
							// builds no URL.
							restart.setClassName(c, "com.lorranix.android.results.GroupMenu");
							restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							c.startActivity(restart);
							break;
					
						default:
							break;
					}
					logAreaFlurryEvent(c, items[item]);
				}
				
			}

			private void logAreaFlurryEvent(final Activity c, String item) {
				FlurryLogger.logFlurryEvent("01-Area", "Selected",item);
			}
		});
        AlertDialog alert = builder.create();
        alert.show();
	}

	/**
	 * Escapes only space, "[", "]", newline and "#"; every other character, "%" included, passes
	 * through. Example: "a b#c" becomes "a%20b%23c". null stays null.
	 */
	public static String encode(String url) {
		String s;
		if (url == null) {
			s = null;
		} else {
			s = url.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D").replace("\n", "%0A").replace("#", "%23");
		}
		return s;
	}
	/**
	 * A value of 0 means the id was never loaded, so it is read on demand. With a null context the
	 * 0 is returned unchanged.
	 */
	public static int getSignatureAppId(Context c){
		if (signatureAppId == 0) {
			if (c != null) {
				loadSigAppId(c);
			}
		}
		return signatureAppId;
	}
	
	/**
	 * The stored preference wins. Otherwise the resource value is parsed and saved, so later
	 * launches read it from preferences. A non-numeric resource throws NumberFormatException.
	 */
	public static void loadSigAppId(Context c){
		signatureAppId = readPrefIntParam(c, SIG_APPID_PARAM);
		if (signatureAppId == 0) {
			String sid = c.getString(R.string.signature_app_id);
			if (sid != null) {
				signatureAppId = Integer.parseInt(sid);
				updatePrefIntParam(c, SIG_APPID_PARAM,signatureAppId);
			}
		}
	}
	
	/**
	 * Parses a menu XML string, such as areaOverviewMenu, with Simple XML into a Response and
	 * marks its menu groups. Any parse error is logged and returns null.
	 */
	public static Response bypassServerAction(String menuString){
		InputStream serverResponse=new ByteArrayInputStream(menuString.getBytes());
		Response r;
		Serializer serializer = new Persister();
		try {
			r=serializer.read(Response.class, serverResponse);
			rePhraceResponse(r);
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			r=null;
		}
		return r;
	}
	
	/**
	 * A null response, main menu or menu leaves the response as it is.
	 */
	public static void rePhraceResponse(Response r){
		if(r!=null){
			Menu menu=null;
			MainMenu mm=r.getMainMenu();
			if(mm!=null){
				menu=mm.getMenu();
			}
			if(menu!=null){
				markMenuGroup(menu);
			}
		}
	}

	/**
	 * Sets menu type 1 on a menu that contains a MENU_GROUP item, matched case-insensitively,
	 * visiting submenus depth first. reOrganizeMenu later flattens only menus marked this way.
	 */
	public static void markMenuGroup(Menu menu) {
		if(menu!=null){
			List<MenuItem> items=menu.getMenuItems();
			if(items!=null){
				Iterator<MenuItem> it=items.iterator();
				while(it.hasNext()){
					MenuItem item=it.next();
					Menu m=item.getMenu();
					// Each item's submenu is marked before the item's own type is tested. The
					// return then ends the scan at the first MENU_GROUP item.
					markMenuGroup(m);
					if("MENU_GROUP".equalsIgnoreCase(item.getMenuType())){
						menu.setMenuType(1);
						return;
					}
				}
			}
		}
	}
	
	public static void doAlertDialog(String msg, Activity handle,boolean goBack) {
		doAlertDialog(msg, handle.getString(R.string.error_title), handle, goBack);
	}

	/**
	 * OK closes the dialog and, when goBack is true, also finishes the activity, which returns the
	 * user to the previous screen.
	 */
	public static void doAlertDialog(String msg, String title, final Activity handle, final boolean goBack) {
		
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (goBack) {
					handle.finish();
				}
			}
		};
		
		doAlertDialog(msg, title,handle, okListener);
	}
	
	public static void doAlertDialog(String msg, Activity handle, DialogInterface.OnClickListener okListener) {
		doAlertDialog(msg,handle.getString(R.string.error_title), handle,okListener);
	}
	
	/**
	 * Every doAlertDialog overload ends here: a non-cancelable alert with the app icon and a
	 * single OK button, so the user must press OK.
	 */
	public static void doAlertDialog(String msg, String title, Activity handle, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder winAlert = new AlertDialog.Builder(handle).setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle(title);
		winAlert.setMessage(msg);
		
		winAlert.setNeutralButton("OK", okListener);
		winAlert.setCancelable(false);
		winAlert.create().show();
		Log.i("App Status","Alert showed");
	}
	
	/**
	 * Blanks every field of the shared location in place instead of replacing the object.
	 */
	public static void clearSALocationParams(){
			saLocation.setLat("");
			saLocation.setLon("");
			saLocation.setCity("");
			saLocation.setStreet("");
			saLocation.setCity("");
			saLocation.setState("");
			saLocation.setZip("");
			saLocation.setDisplayAddress("");
	}
	/**
	 * Copies field values into the shared saLocation, so later changes to a are not seen through
	 * saLocation.
	 */
	public static void copyToSALocationParams(final Address a){
			saLocation.setLat(a.getLat());
			saLocation.setLon(a.getLon());
			saLocation.setCity(a.getCity());
			saLocation.setStreet(a.getStreet());
			saLocation.setCity(a.getCity());
			saLocation.setState(a.getState());
			saLocation.setZip(a.getZip());
			
			saLocation.setDisplayAddress(a.getDisplayAddress());
	}
	
	/**
	 * Returns "0" when the package lookup fails.
	 */
	public static String getAppVersion(Context ctx){
		
		PackageManager manager = ctx.getPackageManager();
		PackageInfo i;
		String strVersion="0";
		try {
			i = manager.getPackageInfo(ctx.getPackageName(),0);
			 strVersion=i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return strVersion;
		
	}
	
	/**
	 * Returns 0 when the package lookup fails, the same as getManifestVersionCode.
	 */
	public static int getAppVersionCode(Context appContext){
		int versionCode=0;
		PackageManager manager = appContext.getPackageManager();
		PackageInfo i;
		try {
			i = manager.getPackageInfo(appContext.getPackageName(),0);
			 versionCode=i.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return versionCode;
	}
	
	public static void openBrowser(Activity context, String url) {
		if(!(url.startsWith("http://") || url.startsWith("https://"))){
			url="http://"+url;
		}
		url=replaceclientVaiables(url);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		Log.i("URL", url);
		showIntentOptions(context, "Choose browser", intent, false);
	}
	
	public static void displayContactDialog(final Activity c,final BrandingInformation binfo,final AbstractPlace p) {
			displayContactDialog(c, binfo, p, null);
	}
	/**
	 * Works out a phone number and an email address from the branding and agent contact info, then
	 * offers both in a dialog, uses whichever one exists, or shows a notice when there are none.
	 */
	public static void displayContactDialog(final Activity c,final BrandingInformation binfo,final AbstractPlace p,final String requestType) {
		
		ContactInfo cinfo=(binfo!=null)?binfo.getContactInfo():null;
		
		String agentNumber=(cinfo!=null)?cinfo.getPhone():null;
		String agentEmail=(cinfo!=null)?cinfo.getEmail():null;
		
		String email = binfo != null ? binfo.getEmail() : null;
		String phone = binfo != null ? binfo.getBrandNumber() : null;
		// A non-empty agent phone replaces the brand number.
		if(agentNumber!=null && agentNumber.length()>0){
			phone=agentNumber;
		}
		String brname=binfo!=null?binfo.getBrandName():null;
		// The XML email is used only when the brand email is null, and the agent email replaces it
		// only inside this branch.
		if (email == null && binfo != null && binfo.getBrinfoXmlObject() != null) {
			email = binfo.getBrinfoXmlObject().getEmail();
			if(agentEmail!=null && agentEmail.length()>0){
				email=agentEmail;
			}
		}
		
		// Any place that is not a Property, and null, uses "0" as the property id.
		String propId=((p!=null)&&(p instanceof Property))?((Property)p).getPropertyId():"0";
		// Both channels present: a two-row dialog where row 0 calls and row 1 emails.
		if(email!=null && email.length()>0 && phone!=null && phone.length()>0){
			ArrayList<PopupMenuItem> contactOptions=new ArrayList<PopupMenuItem>();
			contactOptions.add(new PopupMenuItem("Call to See", R.drawable.call_broker));
			contactOptions.add(new PopupMenuItem("Email for Info", R.drawable.email_broker));
			final PopupMenuItem[] items=new PopupMenuItem[contactOptions.size()];
			contactOptions.toArray(items);
			AlertDialog.Builder builder = new AlertDialog.Builder(c).setCancelable(false);
			View titleView=View.inflate(c, R.layout.contact_title_view, null);
			Bitmap agentPhoto=null;
			String agentPhotoURL=null;
			String agentName=null;
			if(cinfo!=null){
				AgentPhoto photo=cinfo.getAgentPhoto();
				// A ready bitmap is shown first; otherwise the photo is loaded from its URL;
				// otherwise a placeholder image is used.
				agentPhoto=(photo!=null)?photo.getImageBitMap(false):null;
				agentPhotoURL=(photo!=null)?photo.getImageURL():null;
				agentName=cinfo.getName();
			}
			agentName=(agentName!=null)?agentName:brname;
			TextView title=(TextView)titleView.findViewById(R.id.agentName);
			ImageView agentImage=(ImageView)titleView.findViewById(R.id.agentPhoto);
			title.setText(agentName);
			
			if(agentPhoto!=null){
				agentImage.setImageBitmap(agentPhoto);
			}else if(agentPhotoURL!=null){
				AQuery aq=new AQuery(agentImage);
				// Asks the server for a 500dp square image in pixels. Example: at density 2.0 the
				// URL ends "?height=1000&width=1000".
				String url=agentPhotoURL+"?height="+getPixels(500)+"&width="+getPixels(500);
				Log.i("URL", url);
				aq.id(R.id.agentPhoto).image(url,true,true);
			}
			else{
				agentImage.setImageResource(R.drawable.no_agent_photo);
			}
			builder.setCustomTitle(titleView);
			builder.setTitle("Contact");
			builder.setInverseBackgroundForced(true);
	        builder.setNegativeButton("Cancel", null);
	        
	        ArrayAdapter<PopupMenuItem> adapter = new ArrayAdapter<PopupMenuItem>(c, android.R.layout.select_dialog_item, android.R.id.text1, items) {
				 @Override
			        public View getView(int position, View convertView, ViewGroup parent) {
			            //Use super class to create the View
			            View v = super.getView(position, convertView, parent);
			            TextView tv = (TextView)v.findViewById(android.R.id.text1);
			            tv.setCompoundDrawablesWithIntrinsicBounds( items[position].icon, 0, 0, 0);
			         // Add margin between image and text (support various screen densities)
			            int dp5 = (int) (5 * c.getResources().getDisplayMetrics().density + 0.5f);
			            tv.setCompoundDrawablePadding(dp5);

			            return v;
			        }
			};

	        // Copies into final locals so the click listener below can capture them.
	        final String s=propId;
	        final String callNumber=phone;
	        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
					switch (item) {
					case 0:
						doPhoneCall(callNumber, s, c, binfo);
						break;
					case 1: 
						// Works out the email again from the brand alone rather than reusing the
						// agent-adjusted value from above.
						String email=binfo!=null?binfo.getEmail():null;
						if(email==null){
							if (binfo.getBrinfoXmlObject() != null) {
								email = binfo.getBrinfoXmlObject().getEmail();
							}
						}
						emailRealtor(c, p, requestType, email, s, binfo);
						break;

					default:
						break;
					}
				}
			});
	        AlertDialog alert = builder.create();
	        alert.show();
		}
		
		else if(email!=null && email.length()>0){
			// Only an email exists, so the lead form opens at once without a dialog.
			emailRealtor(c, p, requestType, email, propId, binfo);
		}else if(phone!=null && phone.length()>0){
			doPhoneCall(phone, propId, c,binfo);
		}
		else{
			// Neither channel exists, so an information alert is shown instead of a contact
			// action.
			DialogInterface.OnClickListener okListener= new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};
			AlertDialog.Builder winAlert = new AlertDialog.Builder(c).setCancelable(false);
			winAlert.setIcon(R.drawable.icon);
			winAlert.setTitle("Information");
			winAlert.setMessage("No contact information available.");
			winAlert.setNeutralButton("OK", okListener);
			winAlert.create().show();
		}
	}

	/**
	 * Opens the "ContactForm" screen through an implicit intent whose categories select the lead
	 * form template and this package. If anything in that path throws, including a missing
	 * matching activity, the plain SendEmail screen opens instead.
	 */
	public static void emailRealtor(Activity c, final AbstractPlace p, String requestType, String email, String propId, final BrandingInformation binfo) {
		String brname;
		brname=binfo!=null?binfo.getBrandName():null;
		Intent contactIntent = getIntentForFilterString(c, "ContactForm", null);
		CrashReporter.logCrashLyticsLog("Email Realtor");
		try {
			Response res=SearchProvider.getInstance().getLoginServerResp();
			AppConfig ac=(res!=null)?res.getAppConfig():null;
			ContactInfo cinfo=(binfo!=null)?binfo.getContactInfo():null;
			String leadtFormTemplate=(cinfo!=null)?cinfo.getLeadFormType():null;
			// The template comes from the contact info; an empty value falls back to the app
			// config's LEAD_FORM_TYPE, or "0" when there is no config.
			if (leadtFormTemplate == null || leadtFormTemplate.length() < 1) {
				leadtFormTemplate=(ac!=null)?ac.getValue("LEAD_FORM_TYPE"):"0";
			}
			contactIntent.addCategory(leadtFormTemplate);
			contactIntent.addCategory(c.getPackageName());
			contactIntent.putExtra("to", email);
			contactIntent.putExtra("requestType", requestType);
			if (propId != null) {
				contactIntent.putExtra("propid", propId);
			}
			c.startActivity(contactIntent);
			logLeadForm(c, brname);
		} catch (Exception e) {
			openDefaultEmailClient(c, p, requestType, email, propId, brname);
		}
	}
	/**
	 * Fetches the SMS text from the server, by property id when one is given and otherwise by
	 * request type, then opens the SMS composer addressed to the brand number.
	 */
	public static void textRealtor(final Activity c,final  String requestType,final String propId,final BrandingInformation binfo){
		String brname= (binfo!=null)?binfo.getBrandName():null;
		CrashReporter.logCrashLyticsLog("Text Realtor");
		final SearchProvider server = SearchProvider.getInstance();
			if (server!= null) {
				final String brandName=brname;
				// doSearch stores the message text and doneLoading sends it. When the server
				// returns nothing, smsText stays "" and an empty composer opens.
				SearchRunnable smsContentThread=new SearchRunnable(c){
					String smsText = "";
					@Override
					protected void doSearch() {
						Response res=null;
						if(propId!=null && propId.length()>0){
							res=server.getBrokerEmailListing(propId);
							
						}else{
							res=server.getBrokerListing(requestType);
						}
						if (res != null) {
							smsText = res.getMessage();
							logTextRealtor(c, brandName);
						}
					}
					@Override
					protected void doneLoading() {
						sendSMS(c, smsText,binfo.getBrandNumber());
					}
				};
				smsContentThread.go();
			}
	}
	/**
	 * Fallback email screen opened by class name. It gets the recipient and request type, plus the
	 * property id when the place is known.
	 */
	private static void openDefaultEmailClient(Activity c, AbstractPlace p, String requestType, String email, String propId, String brname) {
		logEmailRealtor(c, brname);
	Intent rentInt=new Intent();
	rentInt.setClassName(c, "com.lorranix.android.util.SendEmail");
	rentInt.putExtra("to", email);
	rentInt.putExtra("requestType", requestType);
	// A property id of 2 characters or fewer, such as the "0" used for non-properties, is not
	// sent.
	if(p!=null && propId.length()>2){
		rentInt.putExtra("propid", propId);
	}
	rentInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	c.startActivity(rentInt);
}
	/**
	 * Like the other log* helpers, this sends four analytics events tagged with the screen name
	 * from getEvent, and sends nothing when the screen is not a recognised type.
	 */
	private static void logLeadForm(Activity c, String brname) {
		String eventStr=getEvent(c);
		if (eventStr != null) {
			FlurryLogger.logFlurryEvent(eventStr, "Contact Request Sent", "Agent/Broker Lead form");
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Agent/Broker Lead form", eventStr);
			FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Agent/Broker Lead form", brname);
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Agent/Broker Lead form");
		}
	}
	private static void logTextRealtor(Activity c, String brname) {
		String eventStr=getEvent(c);
		if(eventStr!=null){
			FlurryLogger.logFlurryEvent(eventStr, "Contact Request Sent", "Text");
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Text", eventStr);
			FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Text", brname);
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Text");
		}
	}
	private static void logEmailRealtor(Activity c, String brname) {
		String eventStr=getEvent(c);
		if(eventStr!=null){
			FlurryLogger.logFlurryEvent(eventStr, "Contact Request Sent", "Email");
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Email", eventStr);
			FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Email", brname);
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Email");
		}
	}
	private static void logCallRealtor(Activity c, String brname) {
		String eventStr = getEvent(c);
		CrashReporter.logCrashLyticsLog("Call Realtor");
		
		if (eventStr != null) {
			FlurryLogger.logFlurryEvent(eventStr, "Contact Request Sent", "Phone");
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Call", eventStr);
			FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Call", brname);
			FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Call");
		}
	}
	/**
	 * instanceof checks run in this order and the first match wins. A screen of any other type
	 * gives null, and the log* helpers then skip logging.
	 */
	private static String getEvent(Activity c) {
		String eventStr;
		if(c instanceof ISearchResultsList){
			eventStr="01-Search Results List View";
		}else if(c instanceof IResultDetail){
			eventStr="01-Property Details";
		}else if(c instanceof PhotoView){
			eventStr="01-Search results Photo/Gallery View";
		}else if(c instanceof ISearchResultsMap ){
			eventStr="01-Search Results Map View";
		}else{
			eventStr=null;
		}
		return eventStr;
	}
	
	public static boolean isTurnByTurnNavAvailable(Activity c)
	{
				Intent google;
				try{
					google = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="));
					return google!=null;
				}
				catch(Exception exc){
					Log.e("ResultDetail", "Turn by Turn Navigation Acquisition failed", exc);
					return false;
				}
	}
	
	/**
	 * Builds a "street+city+state+zip" destination, skipping null parts. Example: Main St,
	 * Springfield, IL, zip null gives "Main St+Springfield+IL+".
	 */
	public static void triggerNavigation(Activity act,AbstractPlace _currentProperty)
	{
					double lat=_currentProperty.getLatitude(),log=_currentProperty.getLongitude();
					
					StringBuilder address=new StringBuilder();
					String street=_currentProperty.getStreet();
					address.append(street!=null?(street+"+"):"");
					String city=_currentProperty.getCity();
					address.append(city!=null?(city+"+"):"");
					String state=_currentProperty.getState();
					address.append(state!=null?(state+"+"):"");
					String zip=_currentProperty.getZip();
					zip=zip!=null?zip:"";
					address.append(zip);
					
					
					String destString=address!=null?address.toString():null;
					
					showNavigation(act, lat, log, destString);
	}
	
	/**
	 * Opens turn-by-turn navigation with a "google.navigation:q=" URI. If no app handles it, a
	 * toast is shown instead of crashing.
	 */
	public static void showNavigation(Activity act,double lat,double log, String destString) {
		String tag="google.navigation:q=";
		StringBuilder sb=new StringBuilder();
		
		// Coordinates win when both are non-zero, for example "q=40.7,-74.0". Otherwise the
		// address text is used, and with neither the query is empty.
		if(lat!=0 && log!=0){
			sb.append(lat).append(",").append(log);
		}
		else if(destString!=null){
			sb.append(destString);
		}
		
		try{
			
			
			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(tag+sb.toString()));
			act.startActivity(i);
		}catch(ActivityNotFoundException aex){
			Log.e("ResultDetail", "Turn by Turn Navigation Launching failed", aex);
			Toast.makeText(act, "Navigation Not Available", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * synchronized so concurrent callers cannot both start the error screen. It returns false,
	 * doing nothing, when a check already ran or a session id exists. Otherwise it shows
	 * ErrorAction, which then leads on to the login screen.
	 */
	public static synchronized boolean reLaunchCheck(Context _parentHandle){
		Log.i("ProjectUtility","Relaunch Check "+ checkInProgress);
		// && binds tighter than ||, so this reads: check in progress OR (session id non-null AND
		// non-empty).
		if(checkInProgress  || DataProvider._jsessionid!=null && DataProvider._jsessionid.length()>=1){
			return false;
		}
		checkInProgress=true;
		Intent error=new Intent();
		error.setClass(_parentHandle,ErrorAction.class);
		error.putExtra("message", "We are sorry, but the application was terminated in the background by the system, press OK to relaunch the application");
		error.putExtra("next", getLoginActionClass(_parentHandle.getApplicationContext()));
		_parentHandle.startActivity(error);
		Log.i("ProjectUtility","Relaunch Check2 "+ checkInProgress);
		return true;
	}
	
	/**
	 * True while DataProvider.APPLICATION_STATE is null; initApp and initParams assign it a
	 * non-null value.
	 */
	public static boolean isAppDestroyed(){
		return DataProvider.APPLICATION_STATE==null;
	}
	
	public static boolean isAppKilled(final Activity currentScreen){
		
		if(isAppDestroyed()){
			final Intent chan=new Intent();
			chan.setClassName(currentScreen.getApplicationContext(), getLoginActionClass(currentScreen.getApplicationContext()));
			chan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DataProvider.APPLICATION_STATE="KILLED";
		}
		return false;
	}

	/**
	 * Removes the user number, the rating flag and the login count from "saprefs".
	 */
	public static void clearAllData(Activity parent) {
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle = parent.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefhandle.edit();
		ed.remove(PREFSNAME);
		ed.remove(PREFUSERID);
		ed.remove(PREFDISABLENAG);
		ed.remove(PREFLOGINCOUNT);
		ed.commit();
		
	}
	
	/**
	 * The SIM line number is dropped when longer than 11 characters. A missing or shorter number
	 * falls back to the stored user number or "". A leading "1" is then stripped. Example:
	 * "15551234567" becomes "5551234567"; "+15551234567" is longer than 11, so the stored number
	 * is used instead.
	 */
	public static String getDevicePhoneNumber(final Context c){
		TelephonyManager  tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		String devnum = tm.getLine1Number();
		if(devnum!=null && devnum.length()>11){
			devnum="";
		}
		if(devnum==null || devnum .length()<10){
			devnum= c.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE).getString(PREFUSERID, "");
		}
		if(devnum.startsWith("1")){
			devnum=devnum.substring(1);
		}
		return devnum;
	}
	public static String getDeviceID(final Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}
	/**
	 * Marks rating as done (PREFDISABLENAG) in "saprefs".
	 */
	public static void disableNagging(Activity parent) {
		final String PREFDISABLENAG = "ratingdone";
		final String PREFSNAME = "saprefs";
		SharedPreferences prefhandle = parent.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefhandle.edit();
		e.putBoolean(PREFDISABLENAG, true);
		e.commit();
	}
	
	/**
	 * Reads the login activity class name from resources; a null context gives "".
	 */
	public static String getLoginActionClass(Context appContext){
		return appContext!=null?appContext.getString(R.string.app_login_class):"";
	}

	/**
	 * Opens the login activity with CLEAR_TOP and finishes the current one.
	 */
	public static void relaunchApp(final AppActivity context) {
		
		final Intent chan=new Intent();
		chan.setClassName(context.getApplicationContext(), getLoginActionClass(context.getApplicationContext()));
		chan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(chan);
		context.finish();
	}
	
	/**
	 * Flattens one level of a group menu: each top item is followed by its submenu items, for
	 * example [Overview{Population, Income}, Schools{Elementary}] becomes [Overview, Population,
	 * Income, Schools, Elementary]. It only acts on menus marked with type 1 by markMenuGroup, and
	 * only once.
	 */
	public static void reOrganizeMenu(Menu menu){
		List<MenuItem> newMenuItems=new ArrayList<MenuItem>();
		if(menu.getMenuType()==1 && !menu.isReorganizeDone()){
	 		List<MenuItem> menuItems=menu.getMenuItems();
	 		Iterator<MenuItem> menuItemIt=menuItems.iterator();
	 		
	 		while(menuItemIt.hasNext()){
	 			MenuItem item=menuItemIt.next();
	 			Menu submenu=item.getMenu();
	 			// The submenu is detached so the flattened items are not also reachable through
	 			// their parent.
	 			item.setMenu(null);
	 			newMenuItems.add(item);
	 			List<MenuItem> subMenuItem=null;
	 			subMenuItem=(submenu!=null)?submenu.getMenuItems():null;
	 			Iterator<MenuItem> iterator=((subMenuItem!=null)?subMenuItem.iterator():null);
	 			if(iterator!=null){
		 			while(iterator.hasNext()){
		 				MenuItem submenuItem=iterator.next();
		 				newMenuItems.add(submenuItem);
		 			}
	 			}
	 		}
	 		if(newMenuItems!=null && newMenuItems.size()>0){
		 		menu.setMenuItems(newMenuItems);
	 		}
	 		// Set even when nothing was collected, so a later call does not process the menu
	 		// again.
	 		menu.setReorganizeDone(true);
	 	}
		
	}

	/**
	 * Opens the "Home" action matched by the template and package categories, then finishes the
	 * current screen.
	 */
	public static void goHome(Activity parent) {
		Intent goHome = new Intent("Home");
		goHome.addCategory(parent.getString(R.string.home_template));
		goHome.addCategory(parent.getPackageName());

		goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags replaces CLEAR_TOP rather than adding to it, so a screen opened through
		// ACTION_VIEW starts home in a new task.
		if (Intent.ACTION_VIEW.equalsIgnoreCase(parent.getIntent().getAction())) {
			goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		parent.startActivity(goHome);
		parent.finish();
	}
	
	public static void showHome(Activity parent,Uri uri) {
		showHomeWithTermsOfUse(parent, false, uri);
	}
	
	/**
	 * Same routing as goHome. It also passes the deep link's query string, when there is one, and
	 * the terms flag read by the home screen.
	 */
	public static void showHomeWithTermsOfUse(Activity parent,boolean showTerms,Uri uri) {
		Intent homeIntent = new Intent("Home");
		if(uri!=null){
			homeIntent.putExtra("deeplinkparams", uri.getQuery());
		}
		homeIntent.addCategory(parent.getString(R.string.home_template));
		homeIntent.addCategory(parent.getPackageName());
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (Intent.ACTION_VIEW.equalsIgnoreCase(parent.getIntent().getAction())) {
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		homeIntent.putExtra(ProjectUtil.SHOW_TERMS_FLAG, showTerms);
		parent.startActivity(homeIntent);
		parent.finish();
	}

	/**
	 * Returns the index of the first equal entry. No match, a null array or an empty array all
	 * give 0, the same as the first position. A null value with a non-empty array throws
	 * NullPointerException.
	 */
	public static int getValuePos(String value, String[] values) {
		if (values == null || values.length < 1) {
			return 0;
		}
		for (int i = 0; i < values.length; i++) {
			if (value.equals(values[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Prepares a support email whose body lists the app version, the stored identifiers and the
	 * device details. Identifiers whose preference is missing are left out, and the user picks the
	 * mail app.
	 */
	public static void sendEmail(final Activity activity, final BrandingInformation _brandConfig) {
		final Context c = activity.getApplicationContext();
		String guid = readPrefStringParam(c, "guid");
		String phone = readPrefStringParam(c, "phone");
		String email = readPrefStringParam(c, "email");
		String uid = readPrefStringParam(c, PREFUSERID);
		String ip = getLocalIpAddress();
		StringBuilder message = new StringBuilder();
		message.append("\n\n *** Technical Details ***").append("\n\n App Version: ").append(getAppVersion(c));
		if(guid!=null){
			message.append("\n GUID: ").append(guid);
		}
		if(phone!=null){
			message.append("\n Phone: ").append(phone);
		}
		if(email!=null){
			message.append("\n Email: ").append(email);
		}
		if(uid!=null){
			message.append("\n User Id: ").append(uid);
		}
		if(ip!=null){
			message.append("\n IP: ").append(ip);
		}
		message.append("\n Signature App Id: ").append(getSignatureAppId(c)).append("\n Title: ").append(activity.getString(R.string.app_name)).append("\n Build: ")
				.append(activity.getString(R.string.build)).append("\n Brand Name: ").append(_brandConfig != null ? _brandConfig.getBrandName() : "").append("\n Model: ").append(Build.MODEL)
				.append("\n SDK Version: ").append(Build.VERSION.SDK).append("\n Android Version: ").append(Build.VERSION.RELEASE);
		message.append("\n Screen Height: ").append(DEVICE_HEIGHT).append("\n Screen Width: ").append(DEVICE_WIDTH);
		Intent msg = new Intent(Intent.ACTION_SEND);
		// showIntentOptions queries the package manager with this type, so it decides which apps
		// are offered.
		msg.setType("application/octet-stream");
		msg.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.support_email) });
		msg.putExtra(Intent.EXTRA_TEXT, message.toString());
		msg.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_email_subject));
		showEmailClientOptions(activity, msg, false);
	}
	
	/**
	 * -1 means results per page is not specified.
	 */
	public static void callSearchResults(Activity c, int searchType, int displayView) {
		callSearchResults(c, searchType, displayView, -1);
	}
	
	/**
	 * Opens the "AddressValidateAndSearch" screen; the boxed Integer values become int extras in
	 * getIntentForFilterString.
	 */
	public static void callSearchResults(Activity c, int searchType, int displayView,int resultsPerPage) {
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("searchtype", searchType);
		extras.put("defaultView", displayView);
		extras.put("resultsPerPage", resultsPerPage);
		sendIntentWithFilters(c, "AddressValidateAndSearch", extras, false);
		
	}

	public static Intent getIntentForFilterString(Activity c, final String filterString, final Map<String, Object> extras) {
		return getIntentForFilterString(c, filterString, extras, null);
	}

	/**
	 * Builds an implicit intent whose action is filterString and whose category is this package,
	 * so only this app's activities match it.
	 */
	public static Intent getIntentForFilterString(Activity c, final String filterString, final Map<String, Object> extras, Set<Integer> flags) {
		Intent nextAction = new Intent(filterString);
		nextAction.addCategory(c.getPackageName());

		if (extras != null) {

			Iterator<Map.Entry<String, Object>> iterator = extras.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> extra = iterator.next();
				String param = extra.getKey();
				Object o = extra.getValue();
				if ((o instanceof Integer)) {
					Integer in = (Integer) o;
					nextAction.putExtra(param, in.intValue());
				} else if ((o instanceof String)) {
					String s = (String) o;
					nextAction.putExtra(param, s);
				} else if ((o instanceof Boolean)) {
					Boolean b = (Boolean) o;
					nextAction.putExtra(param, b.booleanValue());
				} else if ((o instanceof Float)) {
					Float f = (Float) o;
					nextAction.putExtra(param, f.floatValue());
				} else if ((o instanceof String[])) {
					String[] arr = (String[]) o;
					nextAction.putExtra(param, arr);
				} else if ((o instanceof Serializable)) {
					nextAction.putExtra(param, (Serializable) o);
				}
			}
		}
		if (flags != null && flags.size() > 0) {
			Iterator<Integer> iterator = flags.iterator();
			while (iterator.hasNext()) {
				int flag = iterator.next();
				nextAction.setFlags(flag);
			}
		}
		return nextAction;
	}

	public static void sendIntentWithFilters(Activity c, String filterString, Map<String, Object> extras, boolean clearThis) {
		sendIntentWithFilters(c, filterString, extras, null, clearThis);
	}

	/**
	 * Starts the intent and, when clearThis is true, finishes the calling screen.
	 */
	public static void sendIntentWithFilters(Activity c, String filterString, Map<String, Object> extras, Set<Integer> flags, boolean clearThis) {
		Intent nextAction = getIntentForFilterString(c, filterString, extras, flags);
		c.startActivity(nextAction);
		if (clearThis) {
			c.finish();
		}
	}

	/**
	 * Android matches an implicit intent only when every category it carries appears in the
	 * target's filter, so each extra category narrows the match.
	 */
	public static void sendIntentWithFiltersAndCategory(Activity c, String filterString, Map<String, Object> extras, Set<Integer> flags, List<String> category, boolean clearThis) {
		Intent nextAction = getIntentForFilterString(c, filterString, extras, flags);
		// The category
		if (category != null) {
			Iterator<String> cats = category.iterator();
			while (cats.hasNext()) {
				String item = cats.next();
				nextAction.addCategory(item);
			}
		}
		c.startActivity(nextAction);
		if (clearThis) {
			c.finish();
		}
	}
	
	/**
	 * Shows the message as a non-cancelable dialog with one button per command and returns true;
	 * with no message it returns false. "deeplink" opens the command's URL, "exit" finishes the
	 * activity, and other actions only close the dialog.
	 */
	public static boolean checkUpgradeAvailable(Message upgradeMessage,final Activity act){
		
		if(upgradeMessage!=null && upgradeMessage.getMessage()!=null){
			AlertDialog.Builder winAlert = new AlertDialog.Builder(act).setCancelable(false);
			winAlert.setIcon(R.drawable.icon);
			winAlert.setTitle(upgradeMessage.getTitle());
			winAlert.setMessage(upgradeMessage.getMessage());
			LinearLayout ll=new LinearLayout(act);
			ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			List<Command> commands=upgradeMessage.getCommandList();
			winAlert.setView(ll);
			final AlertDialog ad=winAlert.create();
			if(commands!=null){
				for(Command command:commands){
					Button b=new Button(act);
					b.setText(command.getLabel());
					b.setTag(command);
					// Every button has the same weight, so they share the row equally.
					b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5.0f));
					b.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ad.cancel();
							Command c=(Command)v.getTag();
							if("deeplink".equalsIgnoreCase(c.getAction())){
								Intent go=new Intent(Intent.ACTION_VIEW,Uri.parse(c.getUrl()));
								act.startActivity(go);
							}
							else if("exit".equalsIgnoreCase(c.getAction())){
								act.finish();
							}
						}
					});
					ll.addView(b);
				}
			}
			ad.show();
			return true;
			
		}
		return false;
	}

	/**
	 * Whole-currency formatting in the default locale, for example "250000" gives "$250,000" in a
	 * US locale. A non-numeric string throws NumberFormatException.
	 */
	public static String formatePrice(String priceStr) {
		NumberFormat nf=NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(0);
		return nf.format(Double.parseDouble(priceStr));
	}

	/**
	 * Joins the address lines with "," and no space. A null line contributes nothing and no comma.
	 * Example: "1 Main St" and "Springfield" give "1 Main St,Springfield".
	 */
	public static String getDisplayAddress(android.location.Address address) {
		StringBuilder sb = new StringBuilder();
		int maxLines = address.getMaxAddressLineIndex() + 1;
		for (int i = 0; i < maxLines; i++) {
			String addLine = address.getAddressLine(i);
			addLine = (addLine == null) ? "" : (addLine + (((i + 1) < maxLines) ? "," : ""));
			sb.append(addLine);
		}
		return sb.toString();
	}
	
	/**
	 * Hides the soft keyboard through the view's window token.
	 */
	public static void hideKayboard(Context context,View v){
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	/**
	 * Variant whose bar button opens displayContactDialog for this place and brand.
	 */
	public static void setupC21BrandLevel(View v, final Activity a, final AbstractPlace p, final BrandingInformation brInfo) {
		View.OnClickListener listner=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayContactDialog(a, brInfo, p);
			}
		};
		setupC21BrandLevel(v, a, brInfo, listner);
		
	}
	
	
	
	/**
	 * Brand level 2 or 3 shows "My Broker:", 4 shows "My Agent:", and 0, 1, any other level, or a
	 * null brand hide the bar. The display name falls back to the brand name. A null view does
	 * nothing.
	 */
	public static void setupC21BrandLevel(View v, final Activity a, final BrandingInformation brInfo,View.OnClickListener l) {
		TextView label, name;
		int brandingLevel=(brInfo!=null)?brInfo.getBrandLevel():1;
		if (v != null) {
			label = (TextView) v.findViewById(R.id.label);
			name = (TextView) v.findViewById(R.id.name);
			View button = v.findViewById(R.id.TopBarCall);
			String nameStr = (brInfo != null) ? brInfo.getDisplayName() : null;
			if (nameStr == null || nameStr.length() < 1) {
				nameStr = (brInfo != null) ? brInfo.getBrandName() : "";
			}
			switch (brandingLevel) {
			case 0:
				// Not Set
			case 1:
				v.setVisibility(View.GONE);
				break;
			case 2: // Brokers
			case 3: // Company
				v.setVisibility(View.VISIBLE);
				label.setText("My Broker:");
				name.setText(nameStr);
				button.setOnClickListener(l);
				break;
			case 4: // Agent
				v.setVisibility(View.VISIBLE);
				label.setText("My Agent:");
				name.setText(nameStr);
				button.setOnClickListener(l);
				
				break;
			default:
				v.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Example: 500dp at density 2.0 gives 1000px; before initParams SCALE is 1, so dips pass
	 * through unchanged.
	 */
	public static int getPixels(float dips){
		return Math.round(SCALE*dips);
	}
	
	/**
	 * A device with no phone radio is treated as a tablet.
	 */
	public static boolean isThisTablet(Context c){
		TelephonyManager manager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Parses the query part after the first "?", or the whole string when there is none, into a
	 * decoded map. Example: "a?city=New+York&zip=10001" gives city="New York" and zip="10001".
	 * Null or empty input gives null.
	 */
	public static Map<String,String> getQueryMap(String query)  
	{  
	    if(query!=null ){       
	    	if(query.contains("?")){
	    		query=query.substring(query.indexOf("?")+1);
	    	}
	    	
	    	String[] params = query!=null && query.length()>0 ? query.split("&") : null;
	    	if(params!=null){
		    	Map<String, String> map = new HashMap<String, String>();  
		    	int count=params.length;
		        for(int idx=0;idx<count; idx++)  
		        {  
		            // Pairs without "=" or with an empty value are skipped, and "k=a=b" keeps only
		            // "a".
		            String[] nameValue = params[idx].split("=");  
		            if(nameValue.length>1){
		            	String name = nameValue[0];  
			            String value = URLDecoder.decode(nameValue[1]);  
		            	
			            map.put(name, value);  
		            }
		            
		        }  
		        return map;  
	    	}
	    	
	    } 
	    return null;  
	}  
	
	
	/**
	 * Values are URL-encoded, with spaces becoming "+", but keys are not. The pair order follows
	 * the map's iteration order. A null map gives null.
	 */
	public static String mapToQueryString(Map<String,String> queryString) {
	    StringBuilder sb = new StringBuilder();
	    if(queryString!=null){
		    for (Map.Entry<String,String> e : queryString.entrySet()) {
		        if(sb.length() > 0){
		            sb.append('&');
		        }
		        sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue()));
		    }
	    }
	    return queryString!=null?sb.toString():null;
	}  
	
	public static  String getWebViewActivityClass(){
		return "com.lorranix.android.search.SAWebView";
	}
	
	/**
	 * Opens the in-app web view with the URL as given; closeMe finishes the caller afterwards.
	 */
	public static void openInternalWebView(Activity c, String webURL, boolean closeMe,boolean needHeader) {
		Intent webview = new Intent();
		webview.setClassName(c, ProjectUtil.getWebViewActivityClass());
		webview.putExtra("url", webURL);
		webview.putExtra("popup", "true");
		webview.putExtra("area", false);
		webview.putExtra("header",needHeader);
		webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(webview);
		if(closeMe){
			c.finish();
		}
	}
	
	/**
	 * Shortens a price to the default locale's currency with a k, m, b or t suffix. Example:
	 * "450000" gives "$450k" and "1250000" gives "$1.25m". Empty or null input is returned
	 * unchanged.
	 */
	public static String convertPrice(String price){
		if(price==null || price.length()<1){
			return price;
		}
		// A "-" after position 0 marks a range. Each part is converted separately, so
		// "100000-250000" gives "$100k-$250k".
		if(price.indexOf("-")>0){
			String[] priceParts=price.split("-");
			StringBuilder sb=new StringBuilder(convertPrice(priceParts[0]));
			for(int i=1;i<priceParts.length;i++){
				sb.append("-").append(convertPrice(priceParts[i]));
			}
			price=sb.toString();
			return price;
		}else{
			// Removes everything except digits and dots. If nothing remains, parseDouble throws
			// NumberFormatException.
			price=price.replaceAll("[^\\d.]", "");
			NumberFormat nf=NumberFormat.getCurrencyInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(0);
			double pricedouble=Double.parseDouble(price);
			if(pricedouble<1000){
				price=nf.format(pricedouble);
			}else if(pricedouble<1000000){
				double priceinkint=pricedouble/1000.0;
				// More than 100 units drops the decimals, so 450.5k shows as "$451k". Exactly 100
				// keeps up to two decimals.
				if(priceinkint>100){
					nf.setMaximumFractionDigits(0);
				}
				price=nf.format(priceinkint)+"k";
			}else if(pricedouble<1000000000){
				double priceinkint=pricedouble/1000000.0;
				if(priceinkint>100){
					nf.setMaximumFractionDigits(0);
				}
				price=nf.format(priceinkint)+"m";
			}else if(pricedouble<1000000000000L){
				double priceinkint=pricedouble/1000000000.0;
				if(priceinkint>100){
					nf.setMaximumFractionDigits(0);
				}
				price=nf.format(priceinkint)+"b";
			}
			else{
				double priceinkint=pricedouble/1000000000000.0;
				if(priceinkint>100){
					nf.setMaximumFractionDigits(0);
				}
				price=nf.format(priceinkint)+"t";
			}
			 
		}
		return price;
	}
	/**
	 * Fixed-rate loan payment with rate as an annual percent and terms in years. Example: 100000
	 * at 6 for 30 years gives a monthly rate of 0.005 over 360 months, about 599.55. A zero rate
	 * gives NaN because 1-pow is 0.
	 */
	public static double calculateMonthlyPayment(double principle,double rate,int terms){
		double mRate=(rate/12/100);
		int months=terms*12;
		double pow=1;
		
		for(int i=0;i<months;i++){
			pow*=(1+mRate);
		}
		
		// Rearranges to principle*mRate*pow/(pow-1), the usual annuity formula with
		// pow=(1+mRate)^months.
		return (1-(1/(1-pow)))*mRate*principle;
	}
	
	/**
	 * Solid fill, because both gradient stops use the same color, with a 1px border and 5px corner
	 * radius.
	 */
	public static Drawable getButtonDrawable( int borderColor, int buttonColor){
		GradientDrawable dynamic_btn_bg = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new 
				int[] {buttonColor, buttonColor});
		 dynamic_btn_bg.setStroke(1, borderColor);
		 dynamic_btn_bg.setShape(GradientDrawable.RECTANGLE);
		 dynamic_btn_bg.setCornerRadius(5f);
		 return dynamic_btn_bg;
	}
	public static void main(String[] args){
		
	}

	/**
	 * Summarises the active search filters as text. Example: beds 3, baths 2, minPrice 200000,
	 * maxPrice 99999999 and distance 5 give "3Bed(s), 2Bath(s), From $200k, with in 5 mi, ", and
	 * the sort label is appended unless nosort is true.
	 */
	public static String getFilterText(final SearchProvider _server, boolean nosort) {
		Map<String, String> filters=null;
		if (_server != null) {
			filters = _server.getSearchParams();
		}
		StringBuilder sb = new StringBuilder();
		if (filters != null) {
			String beds = filters.get("beds");
			String s=filters.get("propertyType");
			String baths = filters.get("baths");
			String minPrice = filters.get("minPrice");
			String maxPrice = filters.get("maxPrice");
			String distance = filters.get("distance");
			String openHouses = filters.get("openHouses");
			String newListings = filters.get("newListings");
			String priceChanges = filters.get("priceChanges");
			
			if ("A".equalsIgnoreCase(openHouses)) {
				sb.append("Open Houses only").append(", ");
			}
			if ("D".equalsIgnoreCase(priceChanges)) {
				sb.append("Price Reductions only").append(", ");
			}
			if (Boolean.parseBoolean(newListings)) {
				sb.append("New Listings only").append(", ");
			}
			
			SortOption so=null;
			if(_server!=null){
				so=_server.getCurrentSortOption();
				
			}
			
			
			if (beds != null && beds.length() > 0 && !("0".equals(beds))) {
				sb.append(beds).append("Bed(s), ");
			}
			if (baths != null && baths.length() > 0 && !("0").equals(baths)) {
				sb.append(baths).append("Bath(s), ");
			}
			
			if(minPrice!=null && minPrice.length()>0){
				// "0" means no minimum and maxPrice "99999999" means no maximum. With both bounds
				// this writes "$200k - " and the max branch completes it as "$200k - $400k".
				sb.append(("0".equals(minPrice))?"":(maxPrice != null && !"99999999".equals(maxPrice) ?(convertPrice(minPrice)+" - "):"From "+convertPrice(minPrice)));
			}
			if(maxPrice!=null && maxPrice.length()>0){
				// With no minimum this writes "Up to $400k". The comma is added even when the max
				// part is empty.
				sb.append(("99999999".equals(maxPrice)?"":((minPrice!=null && !("0".equals(minPrice)))?"":"Up to ")+convertPrice(maxPrice))).append(", ");
			}
			if (distance != null && distance.length() > 0 && !("" + 0).equals(distance)) {
				sb.append("with in ").append(distance + " mi, ");
			}
			if((so!=null) && !nosort){
				sb.append(" Sorted By ").append(so.getLabel());
			}
		}
		return sb.toString();
	}
	
	/**
	 * doPhoneCall uses this to choose between dialing and showing the number.
	 */
	public static boolean isCallAvailable(Context ctx){
		PackageManager pm = ctx.getPackageManager();
		
		TelephonyManager tm=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getSimState();
		return (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)) &&
				(state!=TelephonyManager.SIM_STATE_ABSENT || state!=TelephonyManager.SIM_STATE_READY);
	}
	
	public boolean isCallStackAvailable(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	/**
	 * Returns the SIM line number without a leading "1"; null when no telephony service or number
	 * is available.
	 */
	public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
       String line1Number=(tm!=null)?tm.getLine1Number():null;
       if(line1Number!=null && line1Number.startsWith("1")){
    	   line1Number=line1Number.substring(1);
       }
       return line1Number;
	}
	
	/**
	 * Name of the first Google account on the device, or null.
	 */
	public static String getDeviceEmail(Context context){
		AccountManager accountManager = AccountManager.get(context); 
		Account account = getAccount(accountManager);

		return (account == null) ? null : account.name;
	}
	
	/**
	 * Weighted luminance of the color on a scale of 0 to 1; below 0.5 counts as dark. Example:
	 * pure blue gives 0.114, so it is dark; pure green gives 0.587, so it is not; gray 128 gives
	 * about 0.502, so it is not.
	 */
	public static boolean isDarkColor(int c){
	      
	      float red=Color.red(c);
	      float green=Color.green(c);
	      float blue=Color.blue(c);
	      
	      // Counting the perceptive luminance - human eye favors green color... 
	      double a = 0.299f * red / 255f + 0.587f * green / 255f + 0.114 * blue / 255.0; 

	      return a < 0.5;
	}
	 
	 private static Account getAccount(AccountManager accountManager) {
		    Account[] accounts = accountManager.getAccountsByType("com.google");
		    Account account;
		    if (accounts.length > 0) {
		        account = accounts[0];
		    } else {
		        account = null;
		    }
		    return account;
		}
	 
	 public static boolean isValidEmail(String email){
		 String emailPattern = ".+@.+\\.[a-z]+";
		 return isValidData(email, emailPattern);
		 
	 }
	 
	 /**
	  * Two runs of 2 to 20 letters or spaces with a required space between them, for example "John
	  * Smith"; a single word fails.
	  */
	 public static boolean isValidName(String name){
		 String emailPattern = "^([a-zA-Z\\s]{2,20}) ?[ ]? ([a-zA-Z\\s]{2,20})$";
		 return isValidData(name, emailPattern);
		 
	 }
	 
	 /**
	  * Accepts 10 digits with optional parentheses, an optional leading digit and "-" or space
	  * separators, for example "(555) 123-4567" or "15551234567".
	  */
	 public static boolean isValidPhone(String phone){
		 String phonePattern = "^\\(?\\d{0,1}\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
		 return isValidData(phone, phonePattern);
		 
	 }
	 
	 /**
	  * Whole-string match, not a search. Either argument null gives false.
	  */
	 public static boolean isValidData(String data,String pattern){
		 boolean matches=false;
		 if(data!=null && pattern!=null){
			 Pattern p=Pattern.compile(pattern);
			 Matcher m = p.matcher(data);
			 
			 matches=m.matches();
		 }
		 return matches;
	 }
	 
	 /**
	  * Hashes "lower:salt:UPPER" of the password with SHA-256, so the result ignores the
	  * password's letter case. Example: "Pass" with salt s hashes "pass:s:PASS".
	  */
	 public static String getHash(String password, String salt) throws NoSuchAlgorithmException {
		 String hashKey=password.toLowerCase() + ":" + salt + ":" + password.toUpperCase();
		 return calctHash(hashKey);
		}

	 /**
	  * 32 random bytes, hex-encoded and then hashed, giving 64 hex characters.
	  */
	 public static String getSalt() throws NoSuchAlgorithmException {
		 byte[] seed=new byte[32];
		 new SecureRandom().nextBytes(seed);
		 return calctHash(byteArray2Hex(seed));
		}
	 
	 /**
	  * String bytes use the platform default charset before SHA-256; the 32-byte digest becomes 64
	  * lowercase hex characters.
	  */
	 public static String calctHash(String value)throws NoSuchAlgorithmException{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(value.getBytes());
			byte[] passHash = md.digest();
			return byteArray2Hex(passHash);
		 
	 }

    /**
     * Two lowercase hex digits per byte; negative bytes format as their unsigned value, so -1
     * gives "ff".
     */
    public static String byteArray2Hex(byte[] hash) {
        StringBuilder buffer = new StringBuilder();
        for (byte b: hash) {
            buffer.append(String.format("%02x", b));
        }
        return buffer.toString();
    }
    
	/**
	 * Opens the URL exactly as given, without the scheme prefix, variable filling or chooser that
	 * openBrowser applies.
	 */
	public static void openInExternalBrowser(Activity act,String url){
		
		Intent intent=new Intent(Intent.ACTION_VIEW);
		Uri data=Uri.parse(url);
		intent.setData(data);
		act.startActivity(intent);
	}
	
	/**
	 * True when any installed activity handles the speech-recognition action.
	 */
	public static boolean isVoiceDectationAvailable(Context c) {

		PackageManager pm = c.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
		
		if (activities.size() == 0)
		{
			return false;
		}
		return true;	
	}
	
	/**
	 * Replaces every client variable key, such as "{protocol}" or "{AGENTID}", and then
	 * "{latitude}" and "{longitude}" from the current GPS fix. Without a fix those two
	 * placeholders stay in the URL.
	 */
	public static String replaceclientVaiables(String url){
		if(url!=null && url.length()>0){
			Set<String> keys=DataProvider.clientVariables.keySet();
			for(String key:keys){
				url=url.replace(key, DataProvider.clientVariables.get(key));
			}
			
			if(url.contains("{latitude}") && GPSManager.currentLocation!=null){
				url=url.replace("{latitude}", ""+GPSManager.currentLocation.getLatitude());
			}
			if(url.contains("{longitude}") && GPSManager.currentLocation!=null){
				url=url.replace("{longitude}", ""+GPSManager.currentLocation.getLongitude());
			}
		}
		return url;
	}
	/**
	 * @param epsilon :The epsilon value is used to determine which points can be retained
	 * and which points should be eliminated
	 */
	public static List<Point> compressPoints(List<Point> points,double epsilon){
		// Simplifies a polyline with the Ramer-Douglas-Peucker method: find the inner point
		// farthest from the line between the first and last points, recurse on both halves when
		// that distance exceeds epsilon, and otherwise keep only the two ends.
		int size=points!=null?points.size():0;
		List<Point> returnList=points;
		double d=0,dmax=0;
		int index=0;
		Point p,lineA,LineB;
		lineA=null;
		LineB=null;
		// Lists with fewer than 3 points, and null, are returned as the same object.
		if (size>=3){
			for(int i=1;i<size-1;i++){
				p=points.get(i);
				lineA=points.get(0);
				LineB=points.get(size-1);
				d=perpendicularDistance(p, lineA, LineB);
				if(d>dmax){
					index=i;
					dmax=d;
				}
			}
			
			// The split point belongs to both sublists, which are views of the input list.
			if(dmax>epsilon){
				//Recursive Call
				List<Point> recResults1=compressPoints(points.subList(0, index+1), epsilon);
				List<Point> recResults2=compressPoints(points.subList(index, size), epsilon);
				
				// Drops the last point of the first half because it is the same point that starts
				// the second half.
				List<Point> tempList=new ArrayList<Point>(recResults1.subList(0, recResults1.size()-1));
				tempList.addAll(recResults2);
				returnList=tempList;
				
			}else{
				
				returnList=new ArrayList<Point>();
				returnList.add(points.get(0));
				returnList.add(points.get(size-1));
			}
		}
		return returnList;
	}
	
	
	/**
	 * Distance from p to the line through lineA and lineB, as |v2| times the sine of the angle
	 * between the vectors. Example: A(0,0), B(4,0), p(2,3) gives 3. A zero-length vector gives
	 * NaN, and NaN never becomes the split point.
	 */
	private static double perpendicularDistance(Point p,Point lineA,Point lineB){
		Point v1=new Point(lineB.x-lineA.x,lineB.y-lineA.y);
		Point v2=new Point(p.x-lineA.x,p.y-lineA.y);
		double lenV1=Math.sqrt(Math.pow(v1.x, 2)+Math.pow(v1.y, 2));
		double lenV2=Math.sqrt(Math.pow(v2.x, 2)+Math.pow(v2.y, 2));
		double angle=Math.acos((v1.x*v2.x+v1.y*v2.y)/(lenV1*lenV2));
		return Math.sin(angle)*lenV2;
	}
	
	/**
	 * Version code from the installed package, or 0 when the lookup fails.
	 */
	public static int getManifestVersionCode(Context context){
		int versionNumber = 0;
		try {
		    String pkg = context.getPackageName();
		    versionNumber = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionNumber;
	}
	
	/**
	 * Last version code saved by syncVersionCode; 0 when never saved.
	 */
	public static int getUserVersionCode(Context context){
		return ProjectUtil.readPrefIntParam(context, VERSION_CODE_PARAM);
	}
	
	public static void updateUserVersionCode(Context context,int code){
		ProjectUtil.updatePrefIntParam(context, VERSION_CODE_PARAM, code);
	}
	
	public static void syncVersionCode(Context ctx){
		updateUserVersionCode(ctx,getManifestVersionCode(ctx));
	}
	
	/**
	 * A stored value of 0 on first launch counts as a new version, so initParams also resets the
	 * cache then.
	 */
	public static boolean isNewVersion(Context ctx){
		return getUserVersionCode(ctx)<getManifestVersionCode(ctx);
	}
	
	/**
	 * Walks all network interfaces and returns the first non-loopback address found; null when
	 * there is none or on SocketException.
	 */
	public static String getLocalIpAddress(){
	    try {
	        for (Enumeration<NetworkInterface> en = java.net.NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    int ipi=inetAddress.hashCode();
	                    String ip=Formatter.formatIpAddress(ipi);
	                    Log.i(TAG, "***** IP="+ ip);
	                    return ip;
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        Log.e(TAG, ex.toString());
	    }
	    return null;
	}
	
	/**
	 * Splits on "#". StringTokenizer skips empty tokens, so "a##b" gives [a, b] and "#" gives an
	 * empty list. A string without "#" becomes a one-item list; null gives null.
	 */
	public static Collection<String> getCollectionRepresentation(String s){
		Collection<String> returnList=null;
		if(s!=null){
			returnList=new ArrayList<String>();
			if(s.contains(STRING_SEPERATOR)){
				StringTokenizer st=new StringTokenizer(s, STRING_SEPERATOR);
				while(st.hasMoreElements()){
					returnList.add((String)st.nextElement());
				}
				
			}else{
				returnList.add(s);
			}
		}
		return returnList;
	}
	
	/**
	 * Joins with "#" and writes null elements as nothing. An empty or null collection gives "",
	 * and a single element is returned as is, even when it is null.
	 */
	public static String getStringRepresentation(Collection<String> collection){
		String s="";
		int size=(collection!=null)?collection.size():0;
		
		if(size>0){
			Iterator<String> iterator=collection.iterator();
			if(!iterator.hasNext()){
				return "";
			}
			String first=iterator.next();
			if(!iterator.hasNext()){
				return first;
			}
			StringBuilder buf=new StringBuilder(256);
			if(first!=null){
				buf.append(first);
			}
			while(iterator.hasNext()){
				buf.append(STRING_SEPERATOR);
				Object obj=iterator.next();
				if(obj!=null){
					buf.append(obj);
				}
			}
			return buf.toString();
		}
		
		return s;
	}
	
	/**
	 * Opens the Facebook share page in a browser, with the URL as "u=" when present and the text
	 * as "t=". Empty or null text does nothing.
	 */
	public static void postToFacebook(final Activity c,String textMsg,String url){
		StringBuilder facebookUrl=new StringBuilder("http://m.facebook.com/sharer.php?");
		if(textMsg!=null && textMsg.length()>0){
			facebookUrl.append((url!=null && url.length()>0)?("u="+URLEncoder.encode(url)):"").append("&t=").append(URLEncoder.encode(textMsg));
			openBrowser(c, facebookUrl.toString());
		}
		
		
	}
	
	public static void sendSMS(Activity c,String text){
		sendSMS(c, text, "");
	}
	/**
	 * On KitKat and later the default SMS app, when there is one, handles the message. A recipient
	 * number switches to SENDTO, with the text in "sms_body".
	 */
	public static void sendSMS(Activity c,String text,String toNumber){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
		String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(c);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
	    if (toNumber != null && toNumber.length() > 0) {
	    	// Only SENDTO carries the recipient's number.
	    	sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + toNumber));
	    	sendIntent.putExtra("sms_body", text);
	    }
	    if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose
	                                      // any app that supports this intent.
	    {
	    	sendIntent.setPackage(defaultSmsPackageName);
	    }
	    c.startActivity(sendIntent);		
		
		}else{
		// Older versions use a VIEW intent on "sms:" plus the number; an empty number leaves the
		// recipient blank.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:"+toNumber));
		sendIntent.putExtra("sms_body", text);
		c.startActivity(sendIntent);
		}
	}
	/**
	 * Opens the tweet page with the URL-encoded text; null text does nothing.
	 */
	public static void postToTwitter(final Activity c,String textMsg){
		String tweetUrl = "https://twitter.com/intent/tweet?text=";
		if(textMsg!=null){
			tweetUrl+=URLEncoder.encode(textMsg);	
			openBrowser(c, tweetUrl);
		}
	}
	
	/**
	 * Reverse-geocodes one result and returns its country code. Null inputs, no result, or an
	 * IOException give null.
	 */
	public static String getDeviceCountryCode(Context c,Location l){
		if(c!=null && l!=null){
			Geocoder gc=new Geocoder(c);
			try {
				List<android.location.Address> address=gc.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
				if(address!=null && address.size()>0){
						android.location.Address ad=address.get(0);
						return ad.getCountryCode();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Scales only the alpha channel, with rounding. Example: alpha 255 with factor 0.5 gives 128.
	 */
	public static int adjustAlpha(int color, float factor) {
	    int alpha = Math.round(Color.alpha(color) * factor);
	    int red = Color.red(color);
	    int green = Color.green(color);
	    int blue = Color.blue(color);
	    return Color.argb(alpha, red, green, blue);
	}
	
	/**
	 * Pairs a label with a drawable for list rows.
	 */
	static class ViewHolder{
		CharSequence text="";
		Drawable image;
		public ViewHolder(CharSequence charSequence, Drawable image) {
			this.text = charSequence;
			this.image = image;
		}
		/**
		 * @return the text
		 */
		public CharSequence getText() {
			return text;
		}
		/**
		 * @param text the text to set
		 */
		public void setText(CharSequence text) {
			this.text = text;
		}
		/**
		 * @return the image
		 */
		public Drawable getImage() {
			return image;
		}
		/**
		 * @param image the image to set
		 */
		public void setImage(Drawable image) {
			this.image = image;
		}
		
		
	}
	
	/**
	 * Finds the FAVORITES menu item in the login response and reports whether it requires
	 * authentication; false when the item or any level above it is missing.
	 */
	public static boolean isSaveFavSecured(Response serverResp) {
			MainMenu mainMenu = (serverResp!=null)?serverResp.getMainMenu():null;
			Menu m = (mainMenu!=null)?mainMenu.getMenu():null;
			MenuItem favMenu = (m!=null)?getFavMenuItem(m):null;
			return (favMenu!=null)?favMenu.isAuthenticate():false;
	}

	/**
	 * Depth-first in list order: an item is checked before its submenu, and the first match at any
	 * depth is returned.
	 */
	private static MenuItem getFavMenuItem(Menu m) {
		List<MenuItem> menuItems=(m!=null)?m.getMenuItems():null;
		if(menuItems!=null && menuItems.size()>0){
			Iterator<MenuItem> menuIt=menuItems.iterator();
			while(menuIt.hasNext()){
				MenuItem fav=menuIt.next();
				String action=fav.getMenuType();
				Menu subMenu=fav.getMenu();
				if("FAVORITES".equalsIgnoreCase(action)){
					return fav;
				}
				if(subMenu!=null){
					fav=getFavMenuItem(subMenu);
					if(fav!=null){
						return fav;
					}
				}
			}
		}
		return null;
	}
	
	public static void showEmailClientOptions(final Activity act,Intent intent,boolean closeAfterDone){
		showIntentOptions(act, "Choose email application", intent, closeAfterDone);
	}

	/**
	 * One matching app is launched directly by component. Several apps go to a chooser dialog.
	 * With none, the intent is started anyway, which throws ActivityNotFoundException when nothing
	 * can handle it.
	 */
	public static void showIntentOptions(final Activity act, String title, final Intent intent,final boolean closeAfterDone) {
		final PackageManager pm=act.getPackageManager();
		final List<ResolveInfo> apps=pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
		int size=(apps!=null)?apps.size():0;
		if(size==1){
			String packageName=apps.get(0).activityInfo.packageName;
			String className=apps.get(0).activityInfo.name;
			if((packageName!=null & className!=null)){
				intent.setClassName(packageName, className);
				act.startActivity(intent);
			}
		}
		else if(size>1){
			final ResolveInfo[] appsDisplay=new ResolveInfo[size];
			apps.toArray(appsDisplay);
			
			// Returns here because the chooser finishes the activity itself after the user picks
			// or cancels.
			showAppChooser(act, title, intent, appsDisplay,pm,closeAfterDone);
			return;
		}
		else{
			act.startActivity(intent);
		}
		
		if(closeAfterDone){
			act.finish();
		}
	}

	/**
	 * Non-cancelable list of matching apps with label and icon. Cancel and a selection both honour
	 * closeAfterDone, and a selection sets the intent's component to the chosen app.
	 */
	private static void showAppChooser(final Activity act, String title, final Intent intent, final ResolveInfo[] appsDisplay, final PackageManager pm, final boolean closeAfterDone) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(act).setCancelable(false);
		builder.setTitle(title);
		builder.setInverseBackgroundForced(true);
		final ArrayAdapter<ResolveInfo> mArrayAdapter=new ArrayAdapter<ResolveInfo>(act, R.layout.simple_image_text_item,R.id.textView1, appsDisplay){
			 @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            //Use super class to create the View
				    View v = super.getView(position, convertView, parent);
		            TextView tv = (TextView)v.findViewById(R.id.textView1);
		            tv.setText(appsDisplay[position].activityInfo.applicationInfo.loadLabel(pm));
		            tv.setSingleLine();
		            tv.setEllipsize(TextUtils.TruncateAt.END);
		            Drawable bmp=appsDisplay[position].activityInfo.applicationInfo.loadIcon(pm);
		            if(bmp!=null){
			            ImageView iv = (ImageView)v.findViewById(R.id.imageView1);
			            iv.setImageDrawable(bmp );
		            }
		            v.setTag(appsDisplay[position]);
		            return v;
		        }
		};
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
					if(closeAfterDone){
						act.finish();
					}
					
				}
			});
	    builder.setAdapter(mArrayAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				ResolveInfo app = appsDisplay[which];
				intent.setClassName(app.activityInfo.packageName, 
							        app.activityInfo.name);
				
			    act.startActivity(intent);
			    if(closeAfterDone){
			    	act.finish();
			    }
			    
			}
		});
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Walks up the _parent chain until it reaches a PlaceResults; null when the chain ends first
	 * or property is null.
	 */
	public static PlaceResults getSearchPlaceResults(AbstractPlace property){
		if(property==null){
			return null;
		}
		AbstractPlace parent=property._parent;
		if(parent!=null){
			if(parent instanceof PlaceResults){
				return (PlaceResults)parent;
			}else{
				return getSearchPlaceResults(parent);
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Dialog row model: ArrayAdapter shows toString, which is the text, and the dialogs draw icon
	 * as a drawable resource to the left of it.
	 */
	public static class PopupMenuItem {
	    public final String text;
	    public final int icon;
	    /**
	     * icon is unboxed here, so a null Integer throws NullPointerException.
	     */
	    public PopupMenuItem(String text, Integer icon) {
	        this.text = text;
	        this.icon = icon;
	    }
	    @Override
	    public String toString() {
	        return text;
	    }
	}
	
	/**
	 * Loads a font from assets and installs it in place of the named static Typeface field.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
	    final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
	    replaceFont(staticTypefaceFieldName, regular);
	}

	/**
	 * Replaces the static Typeface field by reflection. A missing or inaccessible field only
	 * prints a stack trace, and the default font stays.
	 */
	protected static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
	    try {
	        final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
	        staticField.setAccessible(true);
	        staticField.set(null, newTypeface);
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Stretches the resource bitmap to exactly w by h pixels without keeping its aspect ratio.
	 * Example: 100x50 to 200x200 scales by 2 and 4.
	 */
	public static Drawable resizeImage(Context c,int resId,int w,int h) {
        // load the origial Bitmap
        Bitmap BitmapOrg = BitmapFactory.decodeResource(c.getResources(),
                                                        resId);
        
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();

        // calculate the scale
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap and set it back
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, 
                                                   width, height, matrix, true);


        return new BitmapDrawable(c.getResources(),resizedBitmap);
    }
	
	/**
	 * Rounded, bordered button background from the brand's header color with the home brand's
	 * highlighted color as the border; null when there is no brand config.
	 */
	public static Drawable getButtonDrawable(BrandingInformation brandConfig){
		if(brandConfig==null){
			return null;
		}
		int overlayColor = brandConfig.getHeaderColor();
        int highLitedColor = Color.parseColor(SearchProvider.getHomeBrand().getBrinfoXmlObject().getHighlightedColor());
        
       
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
	    			new int[] {ProjectUtil.adjustAlpha(overlayColor, 17.0f), ProjectUtil.adjustAlpha(overlayColor, 85.0f)});
	    gd.setStroke(1, highLitedColor);
	    gd.setShape(GradientDrawable.RECTANGLE);
	 	gd.setCornerRadius(5.0f);
	 	
	 	return gd;
	}
	
	/**
	 * Handles a deep link. Each comma-separated "type" value runs its own action in order. With no
	 * types and a URL containing "TGT", the st and tgt values are stored and the current session
	 * id is marked secure.
	 */
	public static void processExtraData(String url,Map<String,String> mParameterMap,final AppActivity ac){
		if(mParameterMap!=null){
			String type=mParameterMap.get("type");
			String[] types=(type!=null)?type.split(","):null;
			if(types!=null && types.length>0){
				for(int i=0;i<types.length;i++){
					if("LOGIN".equalsIgnoreCase(types[i])){
						// Login and register keep the whole parameter map, rebuilt as a query
						// string, for the server and open the authentication screen; register adds
						// opento=1.
						DataProvider.SERVER_PARAMS=mapToQueryString(mParameterMap);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("from", "Deep Linking");
						Intent intent=ProjectUtil.getIntentForFilterString(ac, "ProAuthenticate", params);
						ac.startActivity(intent);
					}else if("REGISTER".equalsIgnoreCase(types[i])){
						DataProvider.SERVER_PARAMS=mapToQueryString(mParameterMap);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("from", "Deep Linking");
						params.put("opento",1);
						Intent intent=ProjectUtil.getIntentForFilterString(ac, "ProAuthenticate", params);
						ac.startActivity(intent);
					}else if("LISTING_DETAILS".equalsIgnoreCase(types[i])){
						String propid=mParameterMap.get("propId");
						if(propid!=null && propid.length()>0){
							final Property pinfo=new Property(false);
							pinfo.setId(propid);
							// Loads the property and wraps it as a one-item result set under the
							// "searchresults" cache key, then opens the detail screen at position
							// 0.
							SearchRunnable sr =new SearchRunnable(ac, 1,"Retrieving Property...") {
								PlaceResults results=null;
								@Override
								protected void doneLoading() {
									if(results!=null){
										
										DataDictionary.getInstance().putData("searchresults", results);
										Map<String, Object> extras = new HashMap<String, Object>();
										extras.put("searchpos", 0);
										extras.put("chacheParam", "searchresults");
										ProjectUtil.sendIntentWithFilters(ac, "ResultDetail", extras, false);
									}
								}
								
								@Override
								protected void doSearch() {
									pinfo.forwardFill();
									results=new PlaceResults();
									results.init(1, 1, 7, 1);
									results.setTotalProperties(1);
									int images=pinfo.getImageCount();
									String thumbnail=(images>0)?pinfo.getImageUrl(0):null;
									pinfo.setThumbnail(thumbnail);
									results.setBrand(pinfo.getBrand());
									results.addPlace(pinfo);
									}
							};
							sr.go();
						}
					}else if("SEARCH_OFFICE_AGENT".equalsIgnoreCase(types[i])){
						// Fetches the office or agent search screen; the response is cached only
						// when it has no error, and a null response shows a server-error alert.
						SearchRunnable sr =new SearchRunnable(ac, 1,"Retrieving Search Settings...",false) {
							Response r=null;
							final Map<String,Object> params=new HashMap<String, Object>();
							@Override
							protected void doneLoading() {
								if(r!=null){
									com.lorranix.android.xml.Error err=r.getError();
									if(err==null){
										DataDictionary.getInstance().putData("officeagentScreenXML", r);
										params.put("chacheParam", "officeagentScreenXML");
										ProjectUtil.sendIntentWithFilters(ac, "OfficeAgentSearch", params, false);
									}else{
										ProjectUtil.sendIntentWithFilters(ac, "OfficeAgentSearch", params, false);
									}
								}else{
									ProjectUtil.doAlertDialog("Sorry, we are having some temporary server issue, Please try again later.",ac,false);
								}
							}
							
							@Override
							protected void doSearch() {
									String guid = ProjectUtil.getGuid(ac);
									int sigId=ProjectUtil.getSignatureAppId(ac);
									r = SearchProvider.getInstance().reterivingOfficeAgentSearchScreen(guid, sigId);
								}
						};
						sr.go();
						
						
					}else if("".equalsIgnoreCase(types[i])){
						
					}else if("".equalsIgnoreCase(types[i])){
						
					}
				}
			}else{
				// Without types, only a URL containing "TGT" changes anything; the stored tokens
				// come from the "st" and "tgt" parameters.
				if(url!=null && url.contains("TGT")){
					ProjectUtil.updatePrefStringParam(ac, ProjectUtil.ST, mParameterMap.get("st"));
					ProjectUtil.updatePrefStringParam(ac, ProjectUtil.TGT, mParameterMap.get("tgt"));
					DataProvider.SECURE_LOGIN_SESSION_ID=DataProvider._jsessionid;
				}
			}
		}
	}
	
	
	
}
