/*
 * Shows the user's saved properties or saved searches as a list grouped by listing category,
 * loading them from the server unless a cached response is passed in. onStart obtains the
 * Response, populateSavedFav flattens its saved data into header rows followed by item rows, and
 * setupList binds those rows to the SearchCollection adapter. Tapping a row reruns a saved search
 * or fetches a property's details, and the context menu deletes an entry on the server, prunes it
 * from the cached response and reloads. While the activity is in the foreground it also intercepts
 * push broadcasts and shows their message in a dialog.
 */
package com.lorranix.android.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SavedSearches;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Property;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class C21SavedSearchList extends ActivityCommon  implements
		AdapterView.OnItemClickListener{

	/**
	 * Server response holding the saved data, taken from DataDictionary or fetched in onStart;
	 * populateSavedFav reads it and the delete handler edits it, so it must be set before either
	 * runs.
	 */
	private Response responseObj =null;

	private ListView savedSearches;
	/**
	 * Flattened rows: type 2 is a group header, 0 a saved property and 1 a saved search; adapter
	 * positions and the context menu's info.position index straight into it.
	 */
	private List<SavedSearches>   savedFavlist;
	public static final String MODE_PARAM = "PULL_MODE"; 
	public static final int MODE_PROPERTY=0;	
	public static final int MODE_SEARCH=1;
	/**
	 * Stays -1 until onCreate reads the preference; it is handed to callSearchResults when a saved
	 * search is rerun.
	 */
	int defaultView = -1;

	/**
	 * Taken from the MODE_PARAM extra, defaulting to MODE_PROPERTY; it picks which saved list is
	 * read, the "P" or "S" request code and the screen labels.
	 */
	private int mode=MODE_PROPERTY;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent passed = getIntent();
		mode = passed.getIntExtra(MODE_PARAM, MODE_PROPERTY);
		defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new"); 
	}

	public void onStart(){
		super.onStart();		
		// When DataDictionary holds a Response under the "chacheParam" key the network request is
		// skipped.
		String key = getIntent().getStringExtra("chacheParam");
		DataDictionary dd= DataDictionary.getInstance();
		responseObj = (Response)dd.getData(key);	
		// doSearch performs the request and doneLoading builds the screen; with a cached response
		// doneLoading is called directly instead of through go().
		SearchRunnable getsaves = new SearchRunnable(this){
			protected void doSearch(){				
				 // The application is set to "ALL" before the request, while onItemClick later
				 // sets it to the chosen row's data type.
				 _server.setApplication("ALL");
				 responseObj = _server.getSavedSearchListNew(mode==MODE_PROPERTY?"P":"S");			
			}
			protected void doneLoading(){				
				prepareList();
				setupList();
			}
		};
		if(responseObj==null){
			String txt = (String) this.getResources().getText(R.string.splash_text);
			getsaves.setSplashText(txt);
			getsaves.go();
		} else {
			getsaves.doneLoading();
		}

	}
	private void prepareList(){
		// Rows are rebuilt only when the list is null or empty, so a later onStart reuses existing
		// rows; reload clears the list to force a rebuild from responseObj.
		savedFavlist = savedFavlist==null||savedFavlist.size()<1?populateSavedFav():savedFavlist;
	}
	private void setupList(){
		// The layout is replaced on each call, so every view below is looked up again rather than
		// reused.
		setContentView(R.layout.saved_list);
		TextView tv = (TextView) findViewById(R.id.infoText);
		if(mode == MODE_PROPERTY){
			tv.setText("Saved Properties"); 
		} else {
			tv.setText("Saved Searches"); 
		}
		this._brandConfig = DataProvider.getHomeBrand();
		this.addHeaderBar(false);
		RelativeLayout mainScreen = (RelativeLayout)findViewById(R.id.mainScreen);
		mainScreen.setBackgroundColor(_brandConfig != null? _brandConfig.getBackgroundColor(): getResources().getColor(R.color.app_background));
		tv.setTextColor(_brandConfig != null?_brandConfig.getTextColor():getResources().getColor(R.color.app_text_color));

		tv.setBackgroundColor(_brandConfig != null? _brandConfig.getBackgroundColor(): getResources().getColor(R.color.app_background));

		// The list is bound only when there is at least one row; otherwise the no-saves dialog is
		// shown instead.
		if(savedFavlist!=null && savedFavlist.size()>=1){ 
			savedSearches = (ListView) findViewById(R.id.SavedListView);
			savedSearches.setAdapter(new SearchCollection());
			savedSearches.setOnItemClickListener(this);
			// A transparent cache colour hint lets the custom background show through while the
			// list scrolls.
			savedSearches.setCacheColorHint(0);
			// Starts with the app background and is replaced by the branding's menu background
			// colour when one is present, parsed with Color.parseColor.
			int bgcolor=getResources().getColor(R.color.app_background);
			 if(_brandConfig!=null){
				 String menuBackgroundColor = null;
				BrandingInfo info = _brandConfig.getBrinfoXmlObject();
				if(info!=null) menuBackgroundColor=info.getMenuBackgroundColor();				 
				if(menuBackgroundColor!=null)
					bgcolor=Color.parseColor(menuBackgroundColor);
			}
			savedSearches.setBackgroundColor(bgcolor);
			// Enables the long-press menu built in onCreateContextMenu.
			registerForContextMenu(savedSearches);
		} else {
			doAlertDialog(getString(R.string.no_saves_error), true);
		}


	}	

	/**
	 * Groups the current mode's entries by application type in a HashMap, then emits for each
	 * group a header row followed by that group's rows, so group order follows map iteration. For
	 * example, two FOR_SALE properties and one FOR_RENT property give "For Sale", prop, prop, "For
	 * Rent", prop, with the two groups possibly in the other order. Only the list matching mode is
	 * read.
	 */
	private List<SavedSearches> populateSavedFav(){
		List<SavedSearches> returnList = new ArrayList<SavedSearches>();
		SavedData data = responseObj.getSaveddata();
		
		List<SavedProperty> proplist = data!=null?data.getPropertiesList():null;
		List<SavedSearch> searchList = data!=null?data.getSearchList():null;
		Map<String,List<Object>> datatypeGroups1 = new HashMap<String,List<Object>>();
		// The iterator is null for a missing or empty list, which keeps the do-while, which calls
		// next() before hasNext(), from running on zero elements.
		Iterator<SavedSearch> searchIt = (searchList!=null&&searchList.size()>0)?searchList.iterator():null;
		if(searchIt!=null&&mode==MODE_SEARCH) {
			do {				
				SavedSearch search = searchIt.next();
				String dataType = search.getApplicationType();
				List<Object> list= datatypeGroups1.get(dataType);
				// A group list is fetched or created, appended to, then put back; putting back an
				// existing list just replaces it with itself.
				if(list==null)list = new ArrayList<Object>();
				list.add(search);
				datatypeGroups1.put(dataType,list);
			} while(searchIt.hasNext());
		}
		Iterator<SavedProperty> proptIt = (proplist!=null&&proplist.size()>0)?proplist.iterator():null;
		if(proptIt!=null&&mode==MODE_PROPERTY) { 
			do {
				SavedProperty search = proptIt.next();
				String dataType = search.getApplicationType();
				List<Object> list= datatypeGroups1.get(dataType);
				if(list==null)list = new ArrayList<Object>();
				list.add(search);
				datatypeGroups1.put(dataType,list);
			} while(proptIt.hasNext());
		}
		if(datatypeGroups1!=null&&!datatypeGroups1.isEmpty()){
			Set<Map.Entry<String,List<Object>>> types  = datatypeGroups1.entrySet();  
			Iterator<Map.Entry<String, List<Object>>> typesIter = types.iterator();
			// The do-while is entered only for a non-empty map, and each group holds at least one
			// element because groups are created only when something is added.
			do {
				  Map.Entry<String, List<Object>> item = typesIter.next();
				  String dataType = item.getKey();
				  List<Object> objects = item.getValue();
				  // type 2: group header row
				  SavedSearches headerItem = new SavedSearches(getLabel(dataType), 2, dataType);
				  returnList.add(headerItem);
				  Iterator<Object> savedIter = objects.iterator();
				  do {
					Object elem = savedIter.next();
					if(this.mode==MODE_PROPERTY){
						SavedProperty saved = (SavedProperty)elem;
					    // Property rows carry the saved image as icon and the nested Property's
					    // id, or a null id when there is no nested Property.
					    SavedSearches searchItem = new SavedSearches(saved.getName(), 0,
								saved.getApplicationType());    					
						searchItem.setIcon((saved.getImage()));
						Property p = saved.getProp();
						searchItem.setId(p!=null?p.getPropId():null);
						returnList.add(searchItem);
					}else {
						SavedSearch searchItem = (SavedSearch)elem;
					    // Search rows have no icon or id; their name and data type are what
					    // onItemClick uses to rerun the search.
					    SavedSearches saved = new SavedSearches(searchItem.getName(),1, searchItem.getApplicationType());
						returnList.add(saved);
					}
					  
				  } while(savedIter.hasNext());
			} while(typesIter.hasNext());
		}
		
		return returnList;
	}

	/**
	 * Known types map to fixed labels; any other value, including null, gives "Unknown", e.g.
	 * "FOR_RENT" gives "For Rent".
	 */
	private String getLabel(String dataType) {
		 
		return "FOR_SALE".equals(dataType)?"For Sale":
			("FOR_RENT".equals(dataType)?"For Rent":
				("SHOWCASE".equals(dataType)?"Featured Homes":"Unknown"));
	}

	
	/**
	 * Reads savedFavlist directly and uses the position as item id; getView builds a fresh row on
	 * every call and does not reuse convertView.
	 */
	public class SearchCollection extends BaseAdapter{
		@Override
		public Object getItem(int i) {					
			return savedFavlist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getCount() {
			return savedFavlist.size(); 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap bmp = null;
			SavedSearches search=(SavedSearches)savedFavlist.get(position);
			LinearLayout layout= new LinearLayout(parent.getContext());
			layout.setGravity(Gravity.CENTER_VERTICAL);
			String viewtxt=search.getSearchName();
			ImageView iv= new ImageView(parent.getContext());
			// The icon is 80 by 80 pixels.
			final LinearLayout.LayoutParams parms= new LinearLayout.LayoutParams(80,80);
			// Header rows get no icon, so only item rows have the icon as child 0 and the text as
			// child 1, which onCreateContextMenu relies on.
			if(search.getType()!=2){
			Image i = search!=null?search.getIcon():null;
			bmp = i!=null?i.getImageBitMap():null;
			// A stored bitmap wins; otherwise property rows get the no-icon placeholder and search
			// rows the saved-search image.
			if(bmp!=null)
				iv.setImageBitmap(bmp);
			else if(search.getType()==0)
				iv.setImageResource(R.drawable.saved_prop_no_icon);
			else
				iv.setImageResource(R.drawable.savedsearch);
			layout.addView(iv,parms);
			}
			layout.setBackgroundColor(_brandConfig != null?_brandConfig.getBackgroundColor():getResources().getColor(R.color.app_background));
			LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(parent.getContext());
			tv.setText(viewtxt);
			tv.setTextColor(_brandConfig != null?_brandConfig.getTextColor():getResources().getColor(R.color.app_text_color));
			tv.setPadding(15,11,0,11);
			// Headers use 20sp text and item rows 15sp.
			if(search.getType()!=2)
				tv.setTextSize(15f);
			else
				tv.setTextSize(20f);
			layout.addView(tv,parms1);
			// The row object is stored as the tag so the click and context-menu handlers read it
			// from the view instead of by position.
			layout.setTag(search);			
			return layout;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {						

		// Header rows (type 2) match neither branch, so tapping them does nothing.
		final SavedSearches   selected = (SavedSearches) view.getTag();
		if(selected.getType()==1){
			// The saved search is rerun by putting its name and data type on _server before
			// opening the results with SEARCH_SAVED.
			_server.setSavedSearchName(selected.getSearchName());
			_server.setApplication(selected.getDataType());
			ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_SAVED,this.defaultView);

		} else if(selected.getType()==0){
	    // A model Property carrying only the saved id is filled by selfGetData in the background
	    // and then shown by showResults.
	    final com.lorranix.android.model.Property pinfo = new com.lorranix.android.model.Property(false);
		pinfo.setId(selected.getId());	
	    _server.setApplication(selected.getDataType());
		SearchRunnable sr = new SearchRunnable(this,
				1,
				"Retrieveing details..." ) { 						
			protected void doSearch(){						
				pinfo.selfGetData();
			}
			protected void doneLoading() {

				showResults(pinfo);

			}		};
			sr.go();
		}


	}

	/**
	 * Wraps the single property in a PlaceResults stored under "searchresults", then opens
	 * ResultDetail with "chacheParam" pointing to that key and issaved set to true.
	 */
	protected void showResults(com.lorranix.android.model.Property pinfo) {

		PlaceResults c = new PlaceResults();
		c.init(1, 1, 7, 1);
		c.addPlace(pinfo);
		DataDictionary dd=DataDictionary.getInstance();
		dd.putData("searchresults", c);
		Map<String,Object>	 parms= new HashMap<String,Object>();
		parms.put("searchtype", 7);
		parms.put("chacheParam", "searchresults");
		parms.put("issaved", Boolean.TRUE);
		ProjectUtil.sendIntentWithFilters(this, "ResultDetail",parms, false);		

	}

	/**
	 * Only non-header rows get a menu: its title is the row text from child 1 and it has one
	 * Delete item with id 10 (i + 10 with i = 0).
	 */
	@Override 
	public void onCreateContextMenu(ContextMenu menu, 
			View v, ContextMenu.ContextMenuInfo menuInfo) {        

		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout lv = (LinearLayout)info.targetView;
		TextView tv = (TextView)lv.getChildAt(1);
		final    SavedSearches   selected = (SavedSearches) info.targetView.getTag();
		if(selected.getType()!=2){

			menu.setHeaderTitle(tv.getText());
			final String[] menuItems = new String[1];
			menuItems[0] = getString(R.string.delete);

			for (int i = 0; i<menuItems.length; i++) {
				menu.add(Menu.NONE, i+10, i, menuItems[i]);
			} 
		}

	}
	@Override 
	public boolean onContextItemSelected(MenuItem item) { 
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
		// The row is captured by info.position when the runnable is built; doSearch sends the
		// delete and keeps the server's reply in op, which doneLoading shows, and pressing the
		// dialog button prunes the cache and reloads.
		SearchRunnable sr = new SearchRunnable(this,
				1,
				"Deleting..." ) {
			final  SavedSearches searchItem = savedFavlist.get(info.position);
			String    op=null;
			protected void doneLoading() {
				doAlertDialog("Conformation", op, new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						removedSearchItemFromCache(searchItem);
						reload();
					}

					//need to update the cache after deletion
					private void removedSearchItemFromCache(SavedSearches searchItem) {
						SavedData data = responseObj.getSaveddata();
						List<SavedProperty> proplist = data!=null?data.getPropertiesList():null;
						List<SavedSearch> searchList = data!=null?data.getSearchList():null;
						if(mode==MODE_SEARCH){
							Iterator<SavedSearch> searchIt = (searchList!=null&&searchList.size()>0)?searchList.iterator():null;
							if(searchIt!=null){
								do{
									SavedSearch elem = searchIt.next();
									if(elem.getName().equals(searchItem.getSearchName())){
										searchList.remove(elem);
										break;
									}
								}while(searchIt.hasNext());
							}
						} else {
							Iterator<SavedProperty> searchIt = (proplist!=null&&proplist.size()>0)?proplist.iterator():null;
							if(searchIt!=null){
								do{
									SavedProperty elem = searchIt.next();
									if(elem.getName().equals(searchItem.getSearchName())){
										proplist.remove(elem);
										break;
									}
								}while(searchIt.hasNext());
							}
						}
						
					}				});
			}
			protected void doSearch() {								
				op = _server.deleteFav(searchItem);
			}
		};
		sr.go(); 
		return true; 

	} 

	/**
	 * Registering here and unregistering in onPause keeps the receiver active only while in the
	 * foreground; the two calls must stay paired.
	 */
	@Override
	public void onResume(){
		super.onResume();
		registerReceiver();
	}
	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver();
	}
	private void unregisterReceiver(){
		Log.i("NotificationService", "Un Registering Receiver");
		unregisterReceiver(mReceivedPushReceiver);
	}
	private void registerReceiver(){
		Log.i("NotificationService", "Registering Receiver");
		// Matches the push receive and registration actions for this package's category, and
		// priority 10 places this receiver ahead of lower-priority ones in the ordered broadcast.
		IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
		filter.addAction("com.google.android.c2dm.intent.REGISTRATION");
		filter.addCategory(this.getPackageName());
		
		filter.setPriority(10);

		registerReceiver(mReceivedPushReceiver, filter);
	}
	private final BroadcastReceiver mReceivedPushReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Logs every extra, shows a non-empty "message" in a Notification dialog, then aborts
			// the ordered broadcast so lower-priority receivers do not get it.
			if(intent!= null)
			{
				String msgRcvd = null;

				Bundle extras = intent.getExtras();
				
				msgRcvd = extras.getString("message");
				
				for (String key : extras.keySet()) 
				{
					Log.i("NotificationService", "App reveiver:"+key+"="+extras.getString(key)+"\n");
				}

				if (msgRcvd != null && msgRcvd.length() > 0)
				{
					ProjectUtil.doAlertDialog(msgRcvd, "Notification", C21SavedSearchList.this, false);
				}

				abortBroadcast();
			}
		}
	};
	
	/**
	 * doSearch clears savedFavlist so prepareList rebuilds it from the already-pruned responseObj,
	 * with no server call; doneLoading calls populateSavedFav again only to test for rows, then
	 * shows the list or, e.g., "There are no more Properties."
	 */
	public void reload(){
		
		SearchRunnable sr = new SearchRunnable(this,
				1,
				"Refreshing..." ) { 
			@Override
			protected void doneLoading() {
				List<SavedSearches> searches = populateSavedFav();					
				if (searches != null && searches.size() >= 1) {
					setupList();
				} else {
					String s="";
					if(mode==MODE_PROPERTY){
						s = "Properties.";
					}else {
						s="Searches.";
					}
					doAlertDialog("There are no more " + s,
							true);
	
				}
			}

			@Override
			protected void doSearch() {
				savedFavlist = null;
				prepareList();					
			}
		};
		sr.go();
	
	}
}
