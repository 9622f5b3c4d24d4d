/*
 * Forwards to a results screen. On each resume it copies every intent extra into a map and starts
 * "SearchResultsMap" when the view choice is 2, otherwise "SearchResultsList", with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.lorranix.android.results;

import android.content.Intent;
import android.os.Bundle;

import com.lorranix.android.AppActivity;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** The rootscreen for displaying SearchResults */
public class ResultEntryScreen extends AppActivity {
	
	public ResultEntryScreen(){
		// Clears the inherited includeInCrash flag for this screen.
		includeInCrash = false;
	}

	@Override
	public void onResume(){
		super.onResume();
		Bundle data = this.getIntent().getExtras();
		// The launching intent must carry extras, since the bundle is used directly. An absent or
		// -1 "defaultView" falls back to the saved "default_view_new" preference.
		int defaultView = data.getInt("defaultView",-1);
		Map<String,Object> extras = new HashMap<String,Object>();
		Set<String> keys = data.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			extras.put(key, data.get(key));
		}

		if (defaultView == -1)
			defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");

		Set<Integer> flags = new HashSet<Integer>();
		flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (defaultView == 2)
			ProjectUtil.sendIntentWithFilters(this, "SearchResultsMap", extras,flags, true);
		else
			ProjectUtil.sendIntentWithFilters(this, "SearchResultsList", extras,flags, true);
	}
}
