/*
 * Records a recent search off the caller's thread, since IntentService runs onHandleIntent on a
 * worker thread. It reads a serialized RecentSearch from the recent extra and checks it against
 * the shared Recent Searches list in ProjectUtil.searches. It then either updates the stored row
 * or inserts a new one, keeping that list in step. The database helper is opened in onCreate.
 */
package com.lorranix.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorranix.android.db.DBhelper;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.RecentSearch;

import java.util.List;

/**
 * This Service inserts the data into the DB without delaying the process
 */
public class StorageService extends IntentService {
	DBhelper db = null;
	
	public static final String RECENTSEARCH_STRING_PARAM_KEY= "recent";
	
	public StorageService() {
		super("StorageService");
	}
	
	public StorageService(String name) {
		super(name);
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		db = DBhelper.getNewInstace(this);
	}
	
	@Override
	public void onDestroy(){
		db = null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		RecentSearch recentSearch = (RecentSearch) intent.getExtras().getSerializable(RECENTSEARCH_STRING_PARAM_KEY); 
		try {
			List<RecentSearch> recent = (List<RecentSearch>) ProjectUtil.searches.get("Recent Searches");
			// An equal past search lends its dBID, so the update targets the existing row rather
			// than adding a duplicate. A new search is inserted and also appended to the in-memory
			// list. Any failure, such as a missing extra or list, is only logged.
			if (recent.contains(recentSearch)) {
				for (RecentSearch pastSearch : recent) {
					if (pastSearch.equals(recentSearch)) {
						recentSearch.setdBID(pastSearch.getdBID());
						break;
					}
				}
				db.updateSearch(recentSearch);
			} else {
				db.insertSearch(recentSearch);
				recent.add(recentSearch);
			}

		} catch (Exception e) {
			Log.i("AddressValidateAndSearch", "Fail to insert the RecentSearch", e);
		}
	}

}
