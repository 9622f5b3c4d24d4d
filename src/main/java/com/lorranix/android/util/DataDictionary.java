/*
 * Process-wide store of arbitrary objects by string key, created lazily on first initiate or
 * getInstance call. The constants name the keys used with it. reset swaps in an empty map.
 */
package com.lorranix.android.util;

import java.util.HashMap;

public final class DataDictionary {

	static DataDictionary instance = null;

	public static final String PROP_DETAILS = "details";
	public static final String AGENT_OFFICE_LIST = "agentofficeResults";
	public static final String OFFICE_AGENT_SCREEN = "officeagentScreenXML";
    public static final String RESULT_LIST = "searchresults";
    public static final String LOCATION_LIST = "locationlist";
    public static final String REFINE_PARAMS = "refineParams";
	public static final String FAV_LIST = "favResults";
	public static final String PAGE_BRANDING = "branding";
	public static final String CACHE_PARAM_KEY =  "chacheParam";

	private HashMap<String, Object> data = null;

	private DataDictionary() {
		data = new HashMap<String, Object>();
	}

	public static void initiate() {
		instance = (instance != null) ? instance : new DataDictionary();
	}

	public static DataDictionary getInstance() {
		instance = (instance != null) ? instance : new DataDictionary();
		return instance;
	}

	public void reset() {
		data = new HashMap<String, Object>();
	}

	public boolean putData(String key, Object value) {
		// Returns true only when the key already held a non-null value, which the call has now
		// replaced.
		return (data.put(key, value) != null);
	}

	public Object getData(String key) {
		return data.get(key);
	}

}
