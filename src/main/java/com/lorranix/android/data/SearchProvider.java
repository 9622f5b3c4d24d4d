/*
 * Builds request URLs for a remote server's actions and turns the replies into search results,
 * properties, settings and messages, all through one shared instance. Search state sits in fields
 * that the setters fill and doSearch later reads: address and community fields, map bounds, geo
 * points, a static map of advanced parameters and the chosen sort. loginActionNew opens a session
 * and caches the login URL under LOGIN_TAG. doSearch caches its first-page URL under SEARCH_TAG.
 * When a reply carries status 02001, the ensure* helpers and the property and location lookups
 * replay those cached URLs with the new _jsessionid and then retry.
 */
package com.lorranix.android.data;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.android.thirdparty.androidquery.AQuery;
import com.android.thirdparty.androidquery.callback.AjaxCallback;
import com.google.android.gms.maps.model.LatLng;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Addresses;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SortOption;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SearchProvider extends DataProvider {
	protected static final String TAG = SearchProvider.class.getSimpleName();
	/**
	 * Created lazily by getInstance(Context) and replaced outright by reloadLocationServices;
	 * until one of them runs, getInstance() returns null.
	 */
	private static SearchProvider _instance;
	/**
	 * The constructor's resetRefineParameters call sets every one of these to an empty string
	 * except searchCountry, which stays null until an address or community setter runs; city,
	 * street, neighborhood and country are stored after encodeString.
	 */
	private String searchState;
	private String searchCity;
	private String searchZip;
	private String searchHouseNumber;
	private String searchStreet;
	private String searchNeighborhood;
	private String searchCountry;
	private String listingNumber;
	/**
	 * Null until doSearch parses page 0; each page-0 search then replaces it with a new map that
	 * the parser fills, so getSortOptions returns an empty array before the first search.
	 */
	private Map<String, SortOption> _sortOptions;
	private String _savedSearchName;
	/**
	 * Corners of the map box, set by setResearchCoords and read only by the SEARCH_MAP_RESEARCH
	 * case; they stay 0.0 until set.
	 */
	protected double _neLat, _neLon, _swLat, _swLon;
	/**
	 * Cache key under which a replayed search URL is stored when that replay comes back with
	 * status 03002.
	 */
	final public static String LAST_SEARCH_ACTION = "lastServerAction";
	/**
	 * Search type codes that doSearch switches on; HOME_SCR_SEARCH is also checked by
	 * getPropertyInformation.
	 */
	public final static int SEARCH_GPS = 0;
	public final static int SEARCH_MAP = 1;
	public final static int SEARCH_ADDRESS = 2;
	public final static int SEARCH_COMMUNITY = 3;
	public final static int SEARCH_HOTPICKS = 4;
	public final static int SEARCH_ZIPCODE = 5;
	public final static int SEARCH_NUMBER = 6;
	public final static int SEARCH_SAVED = 7;
	public final static int SEARCH_MAP_RESEARCH = 8;
	public final static int SEARCH_REPEATSEARCHASBROKERSHOWCASE = 9;
	public final static int SEARCH_ADVANCED_GPS = 10;
	public final static int SEARCH_CUSTOM_LOCATION = 11;
	public final static int SEARCH_MAP_ADDRESS = 12;
	public final static int SEARCH_MAP_POINT = 13;
	public final static int SEARCH_MAP_DRAW = 14;
	public final static int IMMEDIATE_SEARCH = 15;
	public final static int HOME_SCR_SEARCH = 16;
	/**
	 * Static, so every instance shares it, yet each constructor call swaps in a new empty map, so
	 * reloadLocationServices drops all advanced parameters; entries are appended to URLs as
	 * key=value without encoding.
	 */
	public static Map<String, String> _searchParams;
	/**
	 * Keys for ServerCache: the login URL is stored under LOGIN_TAG and the first-page search URL
	 * under SEARCH_TAG.
	 */
	public static final String SEARCH_TAG = "Search";
	public static final String LOGIN_TAG = "Login";
	/**
	 * Values sent as listType by getCommunityList.
	 */
	public static final int AJAX_CITYLIST = 0;
	public static final int AJAX_STATELIST = 1;
	public static final int AJAX_HOODLIST = 2;
	public static final int AJAX_DISTRICTLIST = 3;
	/**
	 * Milliseconds, so 60000 is one minute.
	 */
	public static final int LOCATION_UPDATE_INTERVAL = 60000;// 1 minute
	public static final int LOCATION_UPDATE_MIN_DIST = 0;
	private boolean featuredListings = false;
	private Map<String, Property> _savedProps = new HashMap<String, Property>();
	/**
	 * The SEARCH_MAP_POINT case uses only the first point, and SEARCH_MAP_DRAW sends every point
	 * through getOrdinals.
	 */
	private List<LatLng> geoPoints = null;

	/**
	 * Fallback coordinates that doSearch stores on results when the chosen search type read no
	 * device fix.
	 */
	protected static double _latitude;
	protected static double _longitude;
	/**
	 * Last login or registration reply, set by loginActionNew and returned by getLoginServerResp.
	 */
	private Response serverResp;

	public List<LatLng> getGeoPoints() {
		return geoPoints;
	}

	public void setGeoPoints(List<LatLng> geoPoints) {
		this.geoPoints = geoPoints;
	}

	public Response getLoginServerResp() {
		return serverResp;
	}

	public void setServerResp(Response serverResp) {
		this.serverResp = serverResp;
	}

	/**
	 * Private so instances come only from the static factories; it replaces the shared
	 * advanced-parameter map and blanks the refine fields.
	 */
	private SearchProvider(Context ctx) {
		super(ctx);
		_searchParams = new HashMap<String, String>();
		resetRefineParameters();
	}

	/**
	 * The singleton is built on the first call and reused afterwards, so advanced parameters set
	 * earlier are kept. The data provider
	 * is initialised only once, while _baseUrl is null.
	 */
	public static synchronized SearchProvider getInstance(Context c) {

		if (_instance == null) {
			_instance = new SearchProvider(c);
		}
		if (_baseUrl == null) {
			initDataProvider(c);
		}
		return _instance;

	}

	/**
	 * Unlike getInstance, it always builds a new instance, which discards all stored search
	 * fields, the sort options and the shared advanced parameters.
	 */
	public static synchronized SearchProvider reloadLocationServices(Context c) {
		_instance = new SearchProvider(c);
		if (_baseUrl == null) {
			initDataProvider(c);
		}
		return _instance;

	}
	
	public static synchronized SearchProvider getInstance() {
		return _instance;
	}

	/**
	 * Sends the e-mail stored in the "sauseremail" preference, while loginNew sends none; both
	 * pass an empty guid and name.
	 */
	public Response registerNew(String number, String version, String deviceid, int height, int width) {
		String userEmail = ProjectUtil.readPrefStringParam(appContext, "sauseremail");
		return loginActionNew("Register.action", number, version, deviceid, height, width, userEmail);
	}

	public Response loginNew(String number, String version, String deviceid, int height, int width) {
		return loginActionNew("Login.action", number, version, deviceid, height, width, null);
	}

	private Response loginActionNew(String action, String number, String version, String deviceid, int height, int width, String userEmail) {
		return loginActionNew(action, "", number, "", userEmail, version, deviceid, height, width);
	}

	/**
	 * Opens a session. It clears session, error, channel and ad state, sends the device and user
	 * details, caches a replayable login URL, loads the splash images, and records branding from
	 * the reply.
	 */
	public Response loginActionNew(String action, String guid, String phone, String name, String email, String version, String deviceid, int height, int width) {
		// Reset before the request, so that nothing from an earlier session or error survives the
		// login and the application code starts as FOR_SALE.
		_jsessionid = "";
		_lastErrorMsg = "";
		_applicationCode = "FOR_SALE";
		ChannelProvider.getInstance().reset();
		AdProvider.cleanAds();
		Image loginSplash;
		Location l = GPSManager.getCurrentLocation();
		// Each non-empty field ends with "&", so the fixed parameters follow directly, e.g. email
		// "a@b" and device id "d1" give
		// "?emailAddress=a@b&deviceId=d1&os=...&deviceType=Android&clientVersion=..."; values are
		// appended as given.
		StringBuilder regparams = new StringBuilder("?");
		if ((email != null) && (email.length() > 0)) {
			regparams.append("emailAddress=").append(email).append("&");
		}

		if ((guid != null) && (guid.length() > 0)) {
			regparams.append("guid=").append(guid).append("&");
		}
		if ((phone != null) && (phone.length() > 0)) {
			regparams.append("phone=").append(phone).append("&");
		}
		if ((name != null) && (name.length() > 0)) {
			regparams.append("userName=").append(name).append("&");
		}
		if ((deviceid != null) && (deviceid.length() > 0)) {
			regparams.append("deviceId=").append(deviceid).append("&");
		}
		regparams.append("os=").append(android.os.Build.VERSION.RELEASE).append("&");
		regparams.append("deviceType=Android").append("&");
		// Latitude and longitude go as empty values when GPSManager has no fix.
		Response loginResult = this.getServerResponseNew(action, regparams, "clientVersion=", version, "&carrier=", android.os.Build.BRAND, "&height=", height, "&width=", width,
			"&modelName=", android.os.Build.MODEL, "&sigapp=", ProjectUtil.getSignatureAppId(null),
			"&latitude=", (l != null) ? l.getLatitude() : "", "&longitude=", (l != null) ? l.getLongitude() : "");

		// This is the URL that later re-login replays take from ServerCache under LOGIN_TAG; it
		// always names Login.action, even after registration, lists every field even when it is
		// empty, and leaves out deviceId, os and deviceType.
		this.cashServerURL(LOGIN_TAG, "Login.action",
			"?emailAddress=", email,
			"&guid=", guid,
			"&phone=", phone,
			"&userName=", name,
			"&clientVersion=", version,
			"&carrier=", android.os.Build.BRAND,
			"&height=", height,
			"&width=", width,
			"&modelName=", android.os.Build.MODEL,
			"&sigapp=", ProjectUtil.getSignatureAppId(null),
			"&latitude=", (l != null) ? l.getLatitude() : "",
			"&longitude=", (l != null) ? l.getLongitude() : "");

		serverResp = loginResult;
		// Both splash images come from the reply's main menu, and both are null when the reply or
		// its menu is missing.
		MainMenu mm = (loginResult != null) ? loginResult.getMainMenu() : null;

		splashImage = (mm != null) ? mm.getInterstitialSplashImage() : null;
		loginSplash = (mm != null) ? mm.getLoginSplashImage() : null;
		if (loginSplash != null) {
			loginSplash.getImageBitMap();
		}
		// The empty finally catches nothing, so an exception from DBhelper propagates out of the
		// login.
		if (splashImage == null) {
			try {
				splashImage = DBhelper.getDefaultInstace().getCachedImage(12);
			} finally {
			}
		}

		if (splashImage != null) {
			splashImage.getImageBitMap();
		}
		ProjectUtil.rePhraceResponse(loginResult);
		// Branding is replaced only when a reply came back, so a failed login keeps the previous
		// _homeBrand.
		if (loginResult != null) {
			_homeBrand = new BrandingInformation(loginResult.getBrinfo());
		}
		return loginResult;
	}

	/**
	 * Stores the map box that the SEARCH_MAP_RESEARCH case sends as north-east and south-west
	 * corners.
	 */
	public void setResearchCoords(double nelat, double nelon, double swlat, double swlon) {
		_neLat = nelat;
		_neLon = nelon;
		_swLat = swlat;
		_swLon = swlon;
	}

	/**
	 * Null arguments become empty strings; only city, street and country pass through
	 * encodeString, while state, zip and house number are stored as given and searchNeighborhood
	 * is left unchanged.
	 */
	public void setAddressInformation(String state, String city, String street, String number, String zip, String country) {
		if (country == null)
			country = "";
		if (state == null)
			state = "";
		if (zip == null)
			zip = "";
		if (number == null)
			number = "";
		if (city == null)
			city = "";
		if (street == null)
			street = "";

		searchCountry = country;
		searchState = state;
		searchZip = zip;
		searchHouseNumber = number;
		searchCity = encodeString(city);
		searchStreet = encodeString(street);
		searchCountry = encodeString(searchCountry);
	}

	/**
	 * All of these operate on the static map shared by every instance and appended to each search
	 * and settings request.
	 */
	public void setAdvancedSearchParams(String name, String val) {
		_searchParams.put(name, val);
	}

	public String removeAdvancedSearchParams(String name) {
		return _searchParams.remove(name);
	}

	public Map<String, String> getSearchParams() {
		return _searchParams;
	}

	public void clearAdvancedSearchParams() {
		_searchParams.clear();
	}

	/**
	 * Replaces the shared map with the caller's own map, so later puts, removes and clears change
	 * that map.
	 */
	public void setSearchParams(Map<String, String> list) {
		_searchParams = list;
	}

	public String getAdvancedSearchParams(String name) {
		return _searchParams.get(name);
	}

	/**
	 * Leaves zip, street and house number as they were, so an earlier zip still affects
	 * makeAddressParams.
	 */
	public void setCommunityInformation(String state, String city, String neighborhood, String country) {
		if (state == null)
			state = "";
		if (city == null)
			city = "";
		if (neighborhood == null)
			neighborhood = "";
		if (country == null)
			country = "";

		searchState = state;
		searchCity = encodeString(city);
		searchNeighborhood = encodeString(neighborhood);
		searchCountry = encodeString(country);
	}

	public void setFeaturedListings(boolean flag) {
		featuredListings = flag;
	}

	public void setListingNumber(String num) {
		if (num == null)
			num = "";
		listingNumber = num;
	}

	public void setSavedSearchName(String name) {
		if (name == null) {
			name = "";
		}
		_savedSearchName = name;
	}

	public String getSavedSearchName() {
		return _savedSearchName;
	}

	/**
	 * Final because the constructor calls it; it does not touch searchCountry, the saved-search
	 * name, the sort or the advanced parameters.
	 */
	public final void resetRefineParameters() {

		searchState = "";
		searchCity = "";
		searchZip = "";
		searchStreet = "";
		searchHouseNumber = "";
		searchNeighborhood = "";
		listingNumber = "";
	}

	/**
	 * A zip takes precedence over state and city: zip "12345" gives "&zip=12345", while an empty
	 * zip with state "CA" and city "X" gives "&state=CA&city=X".
	 */
	private String makeAddressParams() {
		StringBuilder b = new StringBuilder();
		if (searchZip.length() > 0) {
			b.append("&zip=").append(searchZip);
		} else {
			b.append("&state=").append(searchState);
			b.append("&city=").append(searchCity);
		}
		return b.toString();
	}

	/**
	 * Keys come from a HashMap, so their order is unspecified and need not match the order the
	 * server sent.
	 */
	public String[] getSortOptions() {
		if (_sortOptions == null) {
			return new String[0];
		}
		Set<String> keys = _sortOptions.keySet();
		Object[] temp = keys.toArray();
		String[] rval = new String[temp.length];
		for (int i = 0; i < temp.length; i++) {
			rval[i] = (String) temp[i];
		}
		return rval;
	}

	/**
	 * An unknown option, or a call before any search, leaves _currentSort as it was.
	 */
	public void setSortOption(String option) {
		if ((_sortOptions != null) && (_sortOptions.containsKey(option))) {
			SortOption so = _sortOptions.get(option);
			_currentSort = so;
		}
	}

	/**
	 * Reads _currentSort not at all: it returns the first option, in map iteration order, whose
	 * isCorrentSort is true, and null when no search has filled the map.
	 */
	public SortOption getCurrentSortOption() {
		if (_sortOptions != null) {
			Iterator<Map.Entry<String, SortOption>> iterator = _sortOptions.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, SortOption> entry = iterator.next();
				SortOption value = entry.getValue();
				if (value.isCorrentSort()) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Both lookups send the stored city and state, whatever search type set them.
	 */
	public Map<String, String[]> doMortgageSearch() {
		Document d = getServerResponse("FindLenders.action;jsessionid=", _jsessionid, "?city=", searchCity, "&state=", searchState);
		return _serverParser.parseMortgageList(d);
	}

	public Map<String, String[]> doBrokerSearch() {
		Document d = getServerResponse("FindRealtors.action;jsessionid=", _jsessionid, "?city=", searchCity, "&state=", searchState);
		return _serverParser.parseBrokerList(d);
	}

	/**
	 * A maxperPage of 0 adds no resultsPerPage unless rs has its own size, and searchAll's -1 asks
	 * the server for all results instead.
	 */
	public void search(int searchType, int page, PlaceResults rs) {
		search(searchType, page, rs, 0);
	}

	public void search(int searchType, int page, PlaceResults rs, int maxperPage) {
		doSearch(searchType, page, rs, maxperPage);
	}

	public void searchAll(int searchType, PlaceResults rs) {
		doSearch(searchType, 0, rs, -1);
	}

	/**
	 * Builds the action part of the URL for searchType, then appends advanced parameters, paging
	 * and sort, runs it through ensureSessionSearch and fills rs from the parsed document.
	 */
	private void doSearch(int searchType, int page, PlaceResults rs, int numberOfResults) {
		StringBuilder url = new StringBuilder();
		Location l = null;
		switch (searchType) {
		// No break, so SEARCH_HOTPICKS falls through and sends the same GpsSearch request as
		// SEARCH_GPS and SEARCH_MAP.
		case SEARCH_HOTPICKS:

		case SEARCH_GPS:
		case SEARCH_MAP:
			// Like SEARCH_ADVANCED_GPS, these cases send empty coordinates when there is no fix.
			l = GPSManager.getCurrentLocation();
			url.append("GpsSearch.action;jsessionid=").append(_jsessionid);
			url.append("?latitude=").append((l != null) ? l.getLatitude() : "");
			url.append("&longitude=").append((l != null) ? l.getLongitude() : "");
			break;
		// Carries no parameters of its own; the query consists only of the advanced parameters and
		// paging added below.
		case IMMEDIATE_SEARCH:
			url.append("ImmediateSearch.action;jsessionid=").append(_jsessionid).append("?");
			break;
		case HOME_SCR_SEARCH:
			l = GPSManager.getCurrentLocation();
			url.append("MainMenuSearch.action;jsessionid=").append(_jsessionid);
			url.append("?latitude=").append((l != null) ? l.getLatitude() : "");
			url.append("&longitude=").append((l != null) ? l.getLongitude() : "");
			break;
		 // With both custom coordinates present it runs a GpsSearch and removes these address keys
		 // from the shared map before they are appended; otherwise it falls back to an
		 // AddressSearch built from the advanced parameters.
		 case SEARCH_CUSTOM_LOCATION:
			String custlat = ProjectUtil.saLocation.getLat();
			String custlong = ProjectUtil.saLocation.getLon();
			if (custlat != null && custlat.length() > 0 && custlong != null && custlong.length() > 0) {
				url.append("GpsSearch.action;jsessionid=").append(_jsessionid);
				url.append("?latitude=").append(custlat);
				url.append("&longitude=").append(custlong);
				
				this.removeAdvancedSearchParams("fullAddress");
				this.removeAdvancedSearchParams("address");
				this.removeAdvancedSearchParams("&city");
				this.removeAdvancedSearchParams("&state");
				this.removeAdvancedSearchParams("&zip");
				
				break;
			}
			url.append("AddressSearch.action;jsessionid=").append(_jsessionid).append("?");
			break;
		// Sends the drawn shape as a flat comma list of coordinates from getOrdinals.
		case SEARCH_MAP_DRAW:
			url.append("MapDrawSearch.action;jsessionid=").append(_jsessionid).append("?");
			String ordinals = getOrdinals();
			url.append("ordinates=").append(ordinals);
			break;
		// Uses only the first geo point; with no points, latitude and longitude go out empty.
		case SEARCH_MAP_POINT:
			url.append("MapPointSearch.action;jsessionid=").append(_jsessionid).append("?");
			LatLng point;
			if (geoPoints != null && geoPoints.size() > 0){
				point = geoPoints.get(0);
			} else {
				point = null;
			}
			url.append("latitude=").append((point != null) ? point.latitude : "").append("&");
			url.append("longitude=").append((point != null) ? point.longitude : "");
			break;
		// House number and street come first, then either zip or state and city as
		// makeAddressParams decides.
		case SEARCH_MAP_ADDRESS:
			url.append("AddressSearch.action;jsessionid=").append(_jsessionid);
			url.append("?number=").append(searchHouseNumber);
			url.append("&street=").append(searchStreet);
			url.append(makeAddressParams());
			break;
		case SEARCH_ADVANCED_GPS:
			l = GPSManager.getCurrentLocation();
			url.append("GpsSearch.action;jsessionid=").append(_jsessionid);
			url.append("?latitude=").append((l != null) ? l.getLatitude() : "");
			url.append("&longitude=").append((l != null) ? l.getLongitude() : "");
			break;
		// Sends the box last stored by setResearchCoords.
		case SEARCH_MAP_RESEARCH:
			url.append("MapSearch.action;jsessionid=").append(_jsessionid);
			url.append("?northEastLatitude=").append(_neLat);
			url.append("&northEastLongitude=").append(_neLon);
			url.append("&southWestLatitude=").append(_swLat);
			url.append("&southWestLongitude=").append(_swLon);
			break;
		case SEARCH_ADDRESS:
			url.append("AddressSearch.action;jsessionid=").append(_jsessionid).append("?");
			break;
		case SEARCH_REPEATSEARCHASBROKERSHOWCASE:
			url.append("RepeatSearchAsBrokerShowcase.action;jsessionid=").append(_jsessionid).append("?");
			break;

		// The neighborhood parameter is added only when setCommunityInformation stored a non-empty
		// value.
		case SEARCH_COMMUNITY:
			url.append("CommunitySearch.action;jsessionid=").append(_jsessionid);
			url.append("?");
			url.append("&featuredListings=");
			url.append(Boolean.toString(searchType == SEARCH_HOTPICKS));
			url.append("&state=").append(searchState).append("&city=").append(searchCity);
			if (searchNeighborhood.length() > 0) {
				url.append("&neighborhood=");
				url.append(searchNeighborhood);
			}
			break;
		case SEARCH_ZIPCODE:
			url.append("ZipSearch.action;jsessionid=").append(_jsessionid);
			url.append("?");
			break;
		case SEARCH_NUMBER:
			url.append("ListingNumberSearch.action;jsessionid=").append(_jsessionid);
			url.append("?listingNumber=").append(listingNumber);
			break;
		case SEARCH_SAVED:
			url.append("PerformSavedSearch.action;jsessionid=").append(_jsessionid);
			url.append("?name=").append(_savedSearchName);
			break;
		// An unknown type leaves the action empty, so the URL starts with the advanced parameters.
		default:
			break;
		}
		// Every advanced parameter is appended in map iteration order, without encoding.
		Iterator<String> iterator = _searchParams.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			url.append("&");
			url.append(key);
			url.append("=");
			url.append(_searchParams.get(key));
		}
		// Page size is chosen in order: rs's own size if it is positive, else a positive
		// numberOfResults, else returnAll for -1; e.g. rs size 0 and numberOfResults 25 give
		// "&resultsPerPage=25", while 0 adds nothing.
		url.append("&page=");
		url.append(page);
		if ((rs != null) && (rs.getResultSize() > 0)) {
			url.append("&resultsPerPage=" + rs.getResultSize());
		} else if (numberOfResults > 0) {
			url.append("&resultsPerPage=" + numberOfResults);
		} else if (numberOfResults == -1) {
			url.append("&returnAll=true");
		}
		if (_currentSort != null) {
			url.append("&sortType=");
			url.append(_currentSort.getValue());
		}
		// Cleared so a status from an earlier call is not read as this request's status by the
		// checks in ensureSessionSearch.
		_lastErrorMsg = "";
		_lastStatusCode = "";
		Document d = ensureSessionSearch(page, url.toString());
		// Only first-page URLs are cached, and the session-recovery path replays this cached
		// search before fetching later pages.
		if (page < 1) {
			this.cashServerURL(SEARCH_TAG, url.toString());
		}
		if (d == null) {
			rs.setError();
		} else {
			rs.setError(false);
			// Page 0 starts a fresh sort-option map, and later pages are parsed into the existing
			// one; a negative page keeps the old map.
			if (page == 0) {
				_sortOptions = new HashMap<String, SortOption>();
			}
			_serverParser.parseSearch(d, rs, page, searchType, _sortOptions);
			rs.setCurrentPage(page);
			// The device fix applies only to types that read GPSManager above; other searches,
			// such as address or map searches, get the static _latitude and _longitude.
			rs.setPlaceCoordinates((l != null ? l.getLatitude() : _latitude), (l != null ? l.getLongitude() : _longitude));
			rs.setBrand(_serverParser.parseBrandingInfo(d));
			// Each successful search builds a new AdProvider from the same reply document and
			// pushes it onto the shared ad list.
			AdProvider ad = new AdProvider(this.appContext);
			ad.parseAd(d);
			AdProvider.pushAd(ad);
		}
	}
	
	/**
	 * Appends applicationType, the device position when known, and schemaVersion to the caller's
	 * StringBuilder, which it changes in place. It logs the encoded URL, encodes it a second time
	 * for the request, and starts an asynchronous AQuery call whose result goes to callBackMethod.
	 */
	public void doAQGet(AppActivity ac,StringBuilder url,Class classType,AjaxCallback callBackMethod) {
		if ((_applicationCode != null) && (_applicationCode.trim().length() > 0)) {
			url.append("&applicationType=");
			url.append(_applicationCode);
		}
		Location l = GPSManager.getCurrentLocation();
		if (l != null) {
			url.append("&deviceLat=").append(l.getLatitude());
			url.append("&deviceLon=").append(l.getLongitude());
		}
		url.append("&schemaVersion=").append(ProjectUtil.SCHEMA_VERSION);
		String encurl = ProjectUtil.encode(url.toString());
		CrashReporter.logCrashLyticsLog("Network Activity");
		CrashReporter.logCrashLyticsLog(encurl);
		Log.i("URL", encurl);
		String service = ProjectUtil.encode(encurl);
	// Headers are set on the callback before ajax is called, so the API key and the stored "tgt"
	// preference go out with this request.
	callBackMethod.header("X-LORRANIX-API-KEY",  ac.getString(R.string.sa_api_key));
	callBackMethod.header("X-LORRANIX-TGT",  ProjectUtil.readPrefStringParam(ProjectUtil.appContext,"tgt"));
	
	AQuery aq = new AQuery(ac);
	aq.ajax(service, classType, callBackMethod);
	
	}
	
	/**
	 * Flattens the points as "lat,lon,lat,lon". The trailing comma is cut off, e.g. two points
	 * give "1.0,2.0,3.0,4.0". An empty or null list gives an empty string.
	 */
	private String getOrdinals() {
		StringBuilder sb = new StringBuilder();
		if (geoPoints == null || geoPoints.isEmpty()) {
			return "";
		}
		for (LatLng point : geoPoints) {
			sb.append(point.latitude).append(",").append(point.longitude).append(",");
		}
		return sb.subSequence(0, sb.length() - 1).toString();
	}
	
	protected Response ensureSessionSearchNew(Object... pieces) {
		return null;
	}

	/**
	 * Joins the pieces into one URL and fetches it. Status 03002 gives a null document. Status
	 * 02001 replays the cached login and, for later pages, the cached first-page search, then
	 * retries with the URL's session id replaced by the new one.
	 */
	protected Document ensureSessionSearch(int page, Object... Pieces) {
		StringBuilder url = new StringBuilder();
		for (Object current : Pieces) {
			url.append(current);
		}
		Document d = super.getServerResponse(url.toString());
		if ("03002".equals(_lastStatusCode)) {
			d = null;
		} else if ((_lastStatusCode != null) && (_lastStatusCode.equals("02001"))) {
			// On the first page only the login is replayed, since the retried request is itself
			// the first-page search.
			if (page < 1) {
				if (reExecute(ServerCache.getCachedURL(SearchProvider.LOGIN_TAG))) {
					// Rewrites the session id in place, e.g.
					// "GpsSearch.action;jsessionid=OLD?latitude=1" with new id NEW becomes
					// "GpsSearch.action;jsessionid=NEW?latitude=1"; when the marker is absent or
					// at index 0, the URL is retried unchanged.
					int sessionIdStartIndex = url.indexOf("jsessionid"); // get
																		// the
																		// position
																		// of
																		// the
																		// "jsessionid"
																		// string
					if (sessionIdStartIndex > 0) {
						StringBuilder noSessionURL = new StringBuilder();
						noSessionURL.append(url.substring(0, sessionIdStartIndex));
						noSessionURL.append("jsessionid=").append(_jsessionid);
						noSessionURL.append(url.substring(url.indexOf("?", sessionIdStartIndex)));
						url = noSessionURL;
					}
					d = ensureSessionSearch(page, url.toString());
				}
			} else if (reExecute(ServerCache.getCachedURL(SearchProvider.LOGIN_TAG))) {
				String searchurl = ServerCache.getCachedURL(SearchProvider.SEARCH_TAG);
				reExecute(searchurl.replace("<SESSIONID>", "jsessionid=" + _jsessionid));
				// When the replayed search comes back with 03002, its URL is kept under
				// LAST_SEARCH_ACTION and the caller gets a null document instead of a retry.
				if ("03002".equals(_lastStatusCode)) {
					ServerCache.cacheServerURL(SearchProvider.LAST_SEARCH_ACTION, searchurl);
					d = null;
				} else {
					int sessionIdStartIndex = url.indexOf("jsessionid"); // get
																		// the
																		// position
																		// of
																		// the
																		// "jsessionid"
																		// string
					if (sessionIdStartIndex > 0) {
						StringBuilder noSessionURL = new StringBuilder();
						noSessionURL.append(url.substring(0, sessionIdStartIndex));
						noSessionURL.append("jsessionid=").append(_jsessionid);
						noSessionURL.append(url.substring(url.indexOf("?", sessionIdStartIndex)));
						url = noSessionURL;
					}
					d = ensureSessionSearch(page, url.toString());
				}
			}
		}

		return d;
	}

	/**
	 * Encodes the address before sending it and returns an empty array rather than null when no
	 * document comes back.
	 */
	public String[] getAddressMatches(String matchaddr) {
		String inaddr = encodeString(matchaddr);
		Document d = getServerResponse("StandardizeAddress.action;jsessionid=", _jsessionid, "?address=", inaddr);
		if (d == null) {
			return new String[0];
		}
		return _serverParser.parseAddressList(d);
	}
	
	/**
	 * The rows of a community pick list (AJAX_STATELIST, AJAX_CITYLIST, AJAX_HOODLIST or
	 * AJAX_DISTRICTLIST) for the state and city set by setCommunityInformation.
	 */
	public String[] getCommunityList(int listType) {
		Document d = getServerResponse("CommunityList.action;jsessionid=", _jsessionid, "?listType=", listType, "&state=", searchState, "&city=", searchCity);
		if (d == null) {
			return null;
		}
		NodeList items = d.getElementsByTagName("item");
		String[] rval = new String[items.getLength()];
		for (int i = 0; i < rval.length; i++) {
			rval[i] = items.item(i).getTextContent();
		}
		return rval;
	}

	/**
	 * Unlike getAddressMatches, it sends the address as given and returns null when there is no
	 * reply or the reply has no address block.
	 */
	public List<com.lorranix.android.xml.Address> getAddressMatchesNew(String matchaddr) {
		List<com.lorranix.android.xml.Address> list = null;
		Response res = getServerResponseNew("StandardizeAddress.action;jsessionid=", _jsessionid, "?address=", matchaddr);
		if(res!=null){
			Addresses addresses = res.getAddresses();
			if(addresses!=null){
			  list = addresses.getAddressList();
			}
		}
		return list;
	}

	/**
	 * Sends the device position when known, plus any non-empty state, city and zip; with no fix
	 * the query begins "?&state=...".
	 */
	public RefineSettings getRefineSettings() {

		StringBuilder params = new StringBuilder("?");
		Location l = GPSManager.getCurrentLocation();
		if (l != null) {
			params.append("latitude=");
			params.append(l.getLatitude());
			params.append("&longitude=");
			params.append(l.getLongitude());
		}
		if ((searchState != null) && (searchState.length() > 0)) {
			params.append("&state=");
			params.append(searchState);
		}
		if ((searchCity != null) && (searchCity.length() > 0)) {
			params.append("&city=");
			params.append(searchCity);
		}
		if ((searchZip != null) && (searchZip.length() > 0)) {
			params.append("&zip=");
			params.append(searchZip);
		}
		Document d = ensureLoginAndSearch("RefineSettings.action;", params.toString());
		return _serverParser.parseRefineOptions(d);
	}

	/**
	 * On status 02001 it replays the login and then the cached search, and recurses only when that
	 * search did not return 03002. The recursion rebuilds the URL from action and params, so it
	 * picks up the new _jsessionid without any string rewriting.
	 */
	private Document ensureLoginAndSearch(String action, String params) {
		StringBuilder url = new StringBuilder(action);
		url.append("jsessionid=").append(_jsessionid).append(params);
		Document d = super.getServerResponse(url.toString());
		if ((_lastStatusCode != null) && (_lastStatusCode.equals("02001"))) {
			if (reExecute(ServerCache.getCachedURL(SearchProvider.LOGIN_TAG))) {
				String searchurl = ServerCache.getCachedURL(SearchProvider.SEARCH_TAG);
				reExecute(searchurl.replace("<SESSIONID>", "jsessionid=" + _jsessionid));
				if ("03002".equals(_lastStatusCode)) {
					ServerCache.cacheServerURL(SearchProvider.LAST_SEARCH_ACTION, searchurl);
					d = null;
				} else {
					d = ensureLoginAndSearch(action, params);
				}
			}
		}

		return d;
	}

	/**
	 * Sends only the advanced parameters, and recovers through ensureLoginAction, which replays
	 * the login but not the cached search.
	 */
	public RefineSettings getAdvancedSettings() {
		StringBuilder params = new StringBuilder("?");
		Iterator<String> iterator = _searchParams.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			params.append("&");
			params.append(key);
			params.append("=");
			params.append(_searchParams.get(key));
		}
		Document d = ensureLoginAction("RefineSettings.action;", params.toString());
		return _serverParser.parseRefineOptions(d);
	}

	/**
	 * The query always starts with countryList=INTERNATIONAL, followed by the optional caller
	 * parameter and then the advanced parameters, and the reply is returned as a Response instead
	 * of being parsed into RefineSettings.
	 */
	public Response getAdvancedSettingsWithCountryList(String param) {
		StringBuilder params = new StringBuilder("?countryList=INTERNATIONAL").append((param != null ? "&" + param : ""));
		Iterator<String> iterator = _searchParams.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			params.append("&");
			params.append(key);
			params.append("=");
			params.append(_searchParams.get(key));
		}
		return ensureLoginActionNew("RefineSettings.action;", params.toString());
	}

	public RefineSettings getAdvancedSettingsWithoutParams() {
		StringBuilder params = new StringBuilder("?");
		Document d = ensureLoginAction("RefineSettings.action;", params.toString());
		return _serverParser.parseRefineOptions(d);
	}

	/**
	 * On status 02001 it replays the cached login and retries once per successful replay; if the
	 * replay fails, the first reply is returned.
	 */
	private Response ensureLoginActionNew(String action, String params) {
		StringBuilder url = new StringBuilder(action);
		url.append("jsessionid=").append(_jsessionid).append(params);
		Response res = super.getServerResponseNew(url.toString());
		if ((_lastStatusCode != null) && (_lastStatusCode.equals("02001"))) {
			if (reExecute(ServerCache.getCachedURL(SearchProvider.LOGIN_TAG))) {
				res = ensureLoginActionNew(action, params);
			}
		}
		return res;
	}

	/**
	 * Works like ensureLoginActionNew but returns a DOM Document for the caller to parse.
	 */
	private Document ensureLoginAction(String action, String params) {
		StringBuilder url = new StringBuilder(action);
		url.append("jsessionid=").append(_jsessionid).append(params);
		Document d = super.getServerResponse(url.toString());
		if ((_lastStatusCode != null) && (_lastStatusCode.equals("02001"))) {
			if (reExecute(ServerCache.getCachedURL(SearchProvider.LOGIN_TAG))) {
				d = ensureLoginAction(action, params);
			}
		}
		return d;
	}

	/**
	 * Double.parseDouble throws NumberFormatException for text that is not a number and
	 * NullPointerException for null, before any request is made.
	 */
	public com.lorranix.android.xml.Address getAddressByLocInfo(String lat, String longi) {
		double la = Double.parseDouble(lat);
		double lo = Double.parseDouble(longi);
		return getAddressByLocInfo(la, lo);
	}

	/**
	 * Longitude is placed before latitude in the query, and the result is null when no reply
	 * arrives.
	 */
	public com.lorranix.android.xml.Address getAddressByLocInfo(double lat, double longi) {
		String params = "?longitude=" + longi + "&latitude=" + lat;
		Response r = this.getServerResponseNew("ReverseGeocode.action;jsessionid=", _jsessionid, params);
		return (r != null ? r.getAddr() : null);
	}

	/**
	 * A null document yields an empty PlaceResults rather than null, and the brand is set from the
	 * document in both cases.
	 */
	public PlaceResults getCompList(String propid) {
		Document d = getServerResponse("GetCompsForProperty.action;jsessionid=", _jsessionid, "?propId=", propid);
		PlaceResults rs;
		_lastErrorMsg = "";
		_lastStatusCode = "";
		if (d == null) {
			rs = new PlaceResults();
		} else {
			rs = _serverParser.parseComps(d);
			rs.setCurrentPage(0);
		}
		rs.setBrand(_serverParser.parseBrandingInfo(d));
		return rs;
	}

	/**
	 * Builds one multi-line text per comparable, e.g. street "1 Main", unit "2", city "X", state
	 * "CA", zip "9", price "100" gives "1 Main Unit 2\nX CA 9\nSale Price 100"; sale date, type,
	 * year built and distance lines follow only when those keys exist.
	 */
	public String[] getCompProperties(String propid) {
		PlaceResults rs = getCompList(propid);
		String[] rval = new String[rs.placeCount()];
		Property prop;
		String temp;
		for (int i = 0; i < rs.placeCount(); i++) {
			prop = (Property) rs.getPlace(i);
			StringBuilder compinfo = new StringBuilder(prop.getStreet());
			if (prop.getUnit().length() > 0) {
				compinfo.append(" Unit ").append(prop.getUnit());
			}
			compinfo.append("\n");
			compinfo.append(prop.getCity()).append(" ").append(prop.getState());
			compinfo.append(" ").append(prop.getZip());
			if (prop.getPrice() != null) {
				compinfo.append("\nSale Price ").append(prop.getPrice());
			}
			temp = prop.findValueFromKey("Sale Date");
			if (temp != null) {
				compinfo.append("\nSold ").append(temp);
			}
			temp = prop.findValueFromKey("Type");
			if (temp != null) {
				compinfo.append("\n").append(temp);
			}
			temp = prop.findValueFromKey("Year Built");
			if (temp != null) {
				compinfo.append("\nYear Built ").append(temp);
			}
			temp = prop.findValueFromKey("Distance");
			if (temp != null) {
				compinfo.append("\nDistance ").append(temp);
			}
			rval[i] = compinfo.toString();
		}
		return rval;
	}

	/**
	 * HOME_SCR_SEARCH adds searchOrigin=MAIN. Status 02001 replays the login and cached search and
	 * then calls this method again. A reply otherwise yields the first property element parsed
	 * with its branding, and null is returned when recovery ends in 03002 or fails.
	 */
	public Property getPropertyInformation(String propid, int resultType) {
		Property prop = null;
		StringBuilder url = new StringBuilder("PropertySearch.action;jsessionid=");
		url.append(_jsessionid).append("?propId=").append(propid);

		if (resultType == HOME_SCR_SEARCH) {
			url.append("&searchOrigin=MAIN");
		}
		Document d = super.getServerResponse(url.toString());
		if ((_lastStatusCode != null) && (_lastStatusCode.equals("02001"))) {
			if (reExecute(ServerCache.getCachedURL(SearchProvider.LOGIN_TAG))) {
				String searchurl = ServerCache.getCachedURL(SearchProvider.SEARCH_TAG);
				reExecute(searchurl.replace("<SESSIONID>", "jsessionid=" + _jsessionid));
				if ("03002".equals(_lastStatusCode)) {
					ServerCache.cacheServerURL(SearchProvider.LAST_SEARCH_ACTION, searchurl);
				} else {
					prop = getPropertyInformation(propid, resultType);
				}
			}
		} else if (d != null) {
			NodeList t = d.getElementsByTagName("property");
			prop = _serverParser.parsePropertyInformation(t.item(0), propid);
			prop.setBrand(_serverParser.parseBrandingInfo(d));
		}
		return prop;
	}

	/**
	 * Returns the properties at the location the user selected.
	 * 
	 * @param ap
	 *            The AbstractPlace object that represents the location the user selected
	 * @param index
	 *            the place in the list of locations that the user selected to get more information about
	 * @param page
	 *            The page of properties to retrieve.
	 * @param resultType
	 *            the search type the location came from
	 * @return An array of properties, or null if the session could not be restored.
	 */
	public Property[] getLocationView(AbstractPlace ap, int index, int page, int resultType) {
		Property[] rval = null;

		int count = 0;
		// The location is addressed by its index and page, so the server must still hold the
		// search it came from; the 02001 branch below restores that search before retrying.
		Document d = getServerResponse("Location.action;jsessionid=", _jsessionid, "?locationIndex=", index, "&page=", page);
		if ((_lastStatusCode != null) && (_lastStatusCode.equals("02001"))) {
			if (reExecute(ServerCache.getCachedURL(SearchProvider.LOGIN_TAG))) {
				String searchurl = ServerCache.getCachedURL(SearchProvider.SEARCH_TAG);
				reExecute(searchurl.replace("<SESSIONID>", "jsessionid=" + _jsessionid));
				if ("03002".equals(_lastStatusCode)) {
					ServerCache.cacheServerURL(SearchProvider.LAST_SEARCH_ACTION, searchurl);
				} else {
					rval = getLocationView(ap, index, page, resultType);
				}
			}
		} else {
			
			Log.i("PHONE NUMBER", ap.getAddress());
			
			
			ap.setBrand(_serverParser.parseBrandingInfo(d));
			// A null document leaves count at 0, so the caller gets an empty array, not null.
			NodeList t = ((d != null) ? d.getElementsByTagName("property") : null);
			if (t != null) {
				count = t.getLength();
			}
			String propid;
			rval = new Property[count];
			for (int i = 0; i < count; i++) {
				rval[i] = _serverParser.parsePropertyInformation(t.item(i), "");
				// With more than one property at the location, each summary is replaced by a full
				// getPropertyInformation lookup by its id; a single property keeps the summary
				// parse.
				if (t.getLength() > 1) {
					propid = rval[i].getPropertyId();
					rval[i] = getPropertyInformation(propid, resultType);
				}
			}
		}
		return rval;
	}

	/**
	 * Both save calls return whatever message the parser finds in the reply.
	 */
	public String saveProperty(String id, String name) {
		String res;
		Document d;
		d = getServerResponse("SaveListing.action;jsessionid=", _jsessionid, "?name=", name, "&propId=", id);
		res = _serverParser.getMessage(d);
		return res;
	}

	public String saveCurrentSearch(String name) {
		String res;
		Document d = getServerResponse("SaveSearch.action;jsessionid=", _jsessionid, "?name=", name);
		res = _serverParser.getMessage(d);
		return res;
	}

	/**
	 * Type 1 deletes a saved search and type 0 a saved listing; any other type returns a message
	 * without calling the server, and the application is switched to the entry's data type first.
	 */
	public String deleteFav(SavedSearches selSearch) {
		StringBuffer url = new StringBuffer();
		if (selSearch == null) { return "Problem in Deleting Saved search"; }

		if(selSearch.getType() == 1) {
			url.append("DeleteSearch.action;");
		} else if(selSearch.getType() == 0) {
			url.append("DeleteListing.action;");
		} else {
			return "Unable to determine the action";
		}

		url.append("jsessionid=").append(_jsessionid).append("?name=").append(selSearch.getSearchName());
		setApplication(selSearch.getDataType());
		Document d = getServerResponse(url);
		return _serverParser.getMessage(d);
	}

	/**
	 * A null name or data type returns a message string instead of sending a request.
	 */
	public String deleteListing(String name, String dataType) {
		StringBuffer url = new StringBuffer();
		if ((name == null) || (dataType == null)) { return "Problem in Deleting Saved Listing"; }
		url.append("DeleteListing.action;");
		url.append("jsessionid=").append(_jsessionid).append("?name=").append(name);
		setApplication(dataType);
		Document d = getServerResponse(url);
		return _serverParser.getMessage(d);
	}

	public String deleteSearch(String name, String dataType) {
		StringBuffer url = new StringBuffer();
		if ((name == null) || (dataType == null)) { return "Problem in Deleting Saved search"; }
		url.append("DeleteSearch.action;");
		url.append("jsessionid=").append(_jsessionid).append("?name=").append(name);
		setApplication(dataType);
		Document d = getServerResponse(url);
		return _serverParser.getMessage(d);
	}

	public Response getSavedSearchListNew() {
	
		return this.getServerResponseNew("SavedFavorites.action;jsessionid=", _jsessionid, "?applicationType=ALL");
	}

	/**
	 * Filters favourites by the given type, while the no-argument form asks for
	 * applicationType=ALL.
	 */
	public Response getSavedSearchListNew(String type) {
		
		return this.getServerResponseNew("SavedFavorites.action;jsessionid=", _jsessionid, "?favType=" + type,"&showJSON=false");
	}

	/**
	 * Returns null when no property is stored under that name.
	 */
	public Property getSavedProperty(String name) {
		if (_savedProps.containsKey(name)) { return _savedProps.get(name); }
		return null;
	}

	/**
	 * A non-empty last error message takes precedence; otherwise the text of the first message
	 * element is returned, or an empty string when there is none.
	 */
	public String getSmsMsg(String propid, String tonum) {
		Document d = getServerResponse("GetTextListingBody.action;jsessionid=", _jsessionid,"?propId=", propid,"&toPhone=", tonum);
		
		String s;
		if ((_lastErrorMsg != null) && (_lastErrorMsg.length() > 0)) {
			s = _lastErrorMsg;
		} else {
			NodeList l = d.getElementsByTagName("message");
			s = (l.getLength() > 0) && (l.item(0) != null) ? getNodeValue(l.item(0)) : "";
		}
		return s;
	}

	/**
	 * The query is built from ProjectUtil.saLocation's URL form plus the device width and height.
	 */
	public Response doLocationAction(String type) {
		Response r = getServerResponseNew("LocationSearch.action;jsessionid=", _jsessionid,"?"+ ProjectUtil.saLocation.toURLString()+"&width="+ ProjectUtil.DEVICE_WIDTH+"&height="+ ProjectUtil.DEVICE_HEIGHT);	
		
		return r;
	}
	
	
	
	
	public Response getFriendEmailListing(String propId) {
		return getServerResponseNew("GetEmailListingFriend.action;jsessionid=", _jsessionid, "?propId=" + propId);
	}
	
	/**
	 * Sends the same GetEmailListingBody request as getSharingData.
	 */
	public Response getEmailSharingData(String propId,String shareType) {
		return getServerResponseNew("GetEmailListingBody.action;jsessionid=", _jsessionid, "?propId=" + propId +"&shareType="+ shareType);
	}
	
	public Response getSharingData(String propId,String shareType) {
		return getServerResponseNew("GetEmailListingBody.action;jsessionid=", _jsessionid, "?propId=" + propId +"&shareType="+ shareType);
	}
	
	public Response getSMSSharingData(String propId,String shareType) {
		return getServerResponseNew("GetTextListingBody.action;jsessionid=", _jsessionid, "?propId=" + propId +"&shareType="+ shareType);
	}
	
	public Response getAppSharingData(String guid,String shareType) {
		return getServerResponseNew("ShareApp.action;jsessionid=", _jsessionid, "?guid=" + guid +"&shareType="+ shareType);
	}
	
	public Response  getBrokerEmailListing(String propId) {
		return getBrokerEmailListing(propId,null);
	}
	
    /**
     * The extra parameter, when given, is appended after an "&".
     */
    public Response  getBrokerEmailListing(String propId,String additionalParam) {
		return getServerResponseNew("GetEmailListingBroker.action;jsessionid=", _jsessionid, "?propId=" + propId,(additionalParam!=null)? "&"+additionalParam:"");
	}
    
    /**
     * Non-empty e-mail, phone and device id each end with "&", and the referrer text is appended
     * raw as a ready-made query fragment before clientVersion.
     */
    public Response  getRequestGUID(String phone,String email,String deviceid,String clientVersion, String reffer) {
    	StringBuilder regparams = new StringBuilder("?");
		if ((email != null) && (email.length() > 0)) {
			regparams.append("emailAddress=").append(email).append("&");
		}
		if ((phone != null) && (phone.length() > 0)) {
			regparams.append("phone=").append(phone).append("&");
		}
		if ((deviceid != null) && (deviceid.length() > 0)) {
			regparams.append("deviceId=").append(deviceid).append("&");
		}
		if ((reffer != null) && (reffer.length() > 0)) {
			regparams.append(reffer).append("&");
		}
		return this.getServerResponseNew("GetGuid.action", regparams, "clientVersion=" + clientVersion, "&sigapp=" + ProjectUtil.getSignatureAppId(null));
	}
	
	/**
	 * The request type is appended directly after "?", so it must already be in key=value form.
	 */
	public Response  getBrokerListing(String  requestType) {
		return getServerResponseNew("GetEmailBroker.action;jsessionid=", _jsessionid, "?",requestType);
	}

	/**
	 * Non-empty pieces are joined with "&", and substring(1) drops the leading one: ("a=1", null,
	 * "b=2") gives "?a=1&b=2". With no pieces the URL ends in "?".
	 */
	public Response trackLead(String... params) {
		StringBuilder url = new StringBuilder("TrackLead.action;jsessionid=");
		url.append(_jsessionid).append("?");
		StringBuilder additionalparams = new StringBuilder();
		for (String string : params) {
			if ((string != null) && (string.length() > 0)) {
				additionalparams.append("&").append(string);
			}
		}
		if (additionalparams.length() > 0) {
			url.append(additionalparams.substring(1));
		}
		return getServerResponseNew(url.toString());
	}

	/**
	 * User name, salt and hashed password go out as parameters a, b and c, and the reply passes
	 * through rePhraceResponse as the login reply does.
	 */
	public Response priorityLogin(String salt, String userName, String hashedPass) {
		Response loginResult = (Response) this.getServerResponseNew("MRISAuthenticate.action;jsessionid=", _jsessionid, "?", "a=" + userName, "&b=" + salt, "&c=" + hashedPass);
		ProjectUtil.rePhraceResponse(loginResult);
		return loginResult;
	}

	/**
	 * Parses only the document's first child node as the property.
	 */
	public Property parseProperty(Document dom, String id) {
		return _serverParser.parsePropertyInformation(dom.getChildNodes().item(0), id);
	}

	/**
	 * Unlike the other calls, it builds an absolute URL from _baseUrl. Each caller parameter and
	 * then each advanced parameter is written as key=value followed by "&", then SERVER_PARAMS
	 * when set, then schemaVersion.
	 */
	public Response getOfficeAgentList(String action, Map<String, Object> params) {
		StringBuilder urlString = new StringBuilder(_baseUrl).append(action).append(";jsessionid=").append(_jsessionid).append("?");
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			urlString.append(key).append("=").append(params.get(key)).append("&");
		}
		iterator = _searchParams.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			urlString.append(key).append("=").append(_searchParams.get(key)).append("&");
		}
		if ((SERVER_PARAMS != null) && (SERVER_PARAMS.trim().length() > 0)) {
			urlString.append(SERVER_PARAMS);
		}
		urlString.append("&schemaVersion=").append(ProjectUtil.SCHEMA_VERSION);

		Response r = getServerResponseNew(urlString);

		// A null reply becomes an empty Response, so callers always get an object, carrying the
		// last error when there is one.
		if (r == null) {
			r = new Response();
		}
		if ((_lastErrorMsg != null) && (_lastErrorMsg.length() > 0)) {
			com.lorranix.android.xml.Error e = new com.lorranix.android.xml.Error();
			e.setErrorMessage(_lastErrorMsg);
			e.setStatusCode(_lastStatusCode);
			r.setError(e);
		}
		return r;
	}
	
	/**
	 * The passthrough text follows "?" unchanged, and map entries are added as "&key=value" only
	 * when both key and value are non-empty.
	 */
	public Response initiateServerActionWithPassthrough(String actionName,String passThrough,Map<String, String> params) {
		StringBuilder url = new StringBuilder(actionName).append(";jsessionid=").append(_jsessionid).append("?").append(passThrough);
		
		for (Map.Entry<String, String> item : params.entrySet()) {
			String key = item.getKey();
			String value = item.getValue();
			if(key!=null && key.length()>0 && value!=null && value.length()>0){
				url.append("&").append(key).append("=").append(value);
			}
		}
		return getServerResponseNew(url.toString());
	}
	
	/**
	 * Sends guid, text code, signature id, device id and screen size with the current session.
	 */
	public Response  brandUser(String textCode, String deviceId, String guid, int sigId) {
		return this.getServerResponseNew("RebrandUser.action;jsessionid=", _jsessionid, "?guid=", guid,"&textCode="+textCode,"&sigapp="+sigId,"&deviceId="+deviceId,"&height="+ ProjectUtil.DEVICE_HEIGHT,"&width="+ProjectUtil.DEVICE_WIDTH);
	}
	/**
	 * No session id is sent here; the echo text is joined to the guid with "&" and passed through
	 * unchanged.
	 */
	public Response  reBrandUserWithEchoParams(String echo, String deviceId, String guid, int sigId) {
		return this.getServerResponseNew("RebrandUser.action?","guid=", guid+"&"+echo,"&sigapp="+sigId,"&deviceId="+deviceId,"&height="+ ProjectUtil.DEVICE_HEIGHT,"&width="+ProjectUtil.DEVICE_WIDTH);
	}
	
	/**
	 * The caller supplies both the action and the raw parameter string, which follows "?"
	 * unchanged.
	 */
	public Response webAuthenticateConform(String actionUrl,String parms) {
		return this.getServerResponseNew(actionUrl+";jsessionid=", _jsessionid, "?",parms);
	}
	
	/**
	 * Sends guid and signature id to the OfficeAgentRefine action with the current session.
	 */
	public Response  reterivingOfficeAgentSearchScreen(String guid, int sigId) {
		return this.getServerResponseNew("OfficeAgentRefine.action;jsessionid=", _jsessionid, "?guid=", guid,"&sigapp="+sigId);
	}
	
}
