/*
 * Shows the user's saved properties and saved searches as a two-group expandable list, and lets
 * each entry be opened or deleted. onCreate takes a cached Response from DataDictionary when the
 * intent's "chacheParam" key finds one; otherwise it fetches one through a SearchRunnable. Either
 * way, continuBuilding runs prepareList and then setupList. prepareList puts the lists into the
 * shared content map, and every adapter method reads that map by position. Each child row carries
 * its SavedProperty or SavedSearch as its view tag, and the click handler, the context menu and
 * the delete handlers all work from that tag. A delete first calls the server, then removes the
 * entry from content and refreshes the adapter.
 */
package com.lorranix.android.fav;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thirdparty.androidquery.AQuery;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.Courtesy;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.PropertyDetail;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The Class SavedFavoritesNew.
 */
public class SavedFavoritesNew extends AppActivity 
{
	
	
	/** The _brand config. */
	protected BrandingInformation  _brandConfig;
	
	/** The server. */
	protected SearchProvider _server;
	
	/** The content. */
	protected Map<String, List<?>> content;
	
	/** The lv. */
	private ExpandableListView lv;
	
	/** The Constant PROPERTIES. */
	protected static final String PROPERTIES = "properties";
	
	/** The Constant SEARCHES. */
	protected static final String SEARCHES = "searches";
	
	/** The list aq. */
	protected AQuery listAQ;
	
	/** The response obj. */
	private Response responseObj;
	/* (non-Javadoc)
	 * @see com.lorranix.android.AppActivity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
			
		// The superclass must run first, because AppActivity setup may be needed by everything
		// below, including isAppKilled.
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this stays above the layout
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When ProjectUtil.isAppKilled returns true, the activity gets no layout, no data and no
		// list.
		if(!ProjectUtil.isAppKilled(this)){
			setContentView(R.layout.saved_fav_new);
			_server = SearchProvider.getInstance();
			// Reads the same "chacheParam" extra convention that handlePropertySelection uses when
			// it launches ResultDetail. A missing key or a non-cached entry leaves responseObj
			// null, which triggers the network fetch below.
			String key = getIntent().getStringExtra("chacheParam");
			responseObj = (Response)DataDictionary.getInstance().getData(key);
			// The home brand may be null; then the header bar, background colour and branded
			// divider are all skipped.
			_brandConfig = SearchProvider.getHomeBrand();
			if (_brandConfig != null)
			{
				addHeaderBar();
				findViewById(R.id.screen).setBackgroundColor(_brandConfig.getBackgroundColor2());
			}
			// Used by populateSavedProperty, which recycles it per row to load thumbnails and
			// logos.
			listAQ = new AQuery(this);
			
			// doSearch replaces responseObj with the server's saved list, and doneLoading builds
			// the list from whatever was stored.
			SearchRunnable getsaves = new SearchRunnable(this)
			{
	
				protected void doSearch()
				{
					
					responseObj = _server.getSavedSearchListNew();
				}
	
				protected void doneLoading()
				{
					continuBuilding();
				}
			};
			
			// Fetches only when nothing was cached; a cached response builds the list at once,
			// with no splash.
			if(responseObj == null){
				String txt = (String)getResources().getText(R.string.splash_text);
				getsaves.setSplashText(txt);
				getsaves.go();	
			}else{
				continuBuilding();
			}
		}
		
	}

	/**
	 * Continu building.
	 */
	private void continuBuilding() {
		// Order matters: the adapter created in setupList reads content, which prepareList fills.
		// With content still null, getGroupCount returns 0 and nothing would be expanded.
		prepareList();		
		setupList();
	}

	/**
	 * On back pressed.
	 *
	 * @param v the v
	 */
	public void onBackPressed(View v)
	{
		// Takes a View so it fits the signature of a layout click handler, and hands off to the
		// activity's normal back handling.
		onBackPressed();
	}
	
	/**
	 * Setup list.
	 */
	private void setupList()
	{
		// Runs once, after content is prepared; the adapter keeps no copy and reads the live
		// content map.
		lv = (ExpandableListView) findViewById(R.id.favList);
		SavedFavoriteAdapter sfa = new SavedFavoriteAdapter();
		// _brandConfig is checked for null here, as in onCreate.
		if (_brandConfig != null)
			lv.setChildDivider(new ColorDrawable(_brandConfig.getBackgroundColor2()));
		
		lv.setAdapter(sfa);
		// Returning true consumes the group click, so the list never gets to collapse a group.
		lv.setOnGroupClickListener(new OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// groups stay expanded
				return true;
			}});
			// Each group is expanded once after the adapter is attached. With content null the
			// count is 0 and the loop does nothing.
			for(int i =0; i < sfa.getGroupCount();i++) 
			{
				lv.expandGroup(i);
			}
		
		// Returning false leaves the list's default child-click handling in place after the
		// selection is dispatched.
		lv.setOnChildClickListener(new OnChildClickListener()
		{

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// The tag was set by populateSavedProperty or populateSavedSearch, so it is the
				// model object behind the tapped row.
				Object o = v.getTag();
				handleDetailsSelection(o);
				return false;
			}
		});

		// long press on a list item opens the delete/details menu
		registerForContextMenu(lv);
	}
	
	/**
	 * Handle details selection.
	 *
	 * @param o the o
	 */
	protected void handleDetailsSelection(Object o)
	{
		// A null tag, or one of another type such as from a group header, is ignored.
		if (o != null)
		{
			if (o instanceof SavedProperty)
				handlePropertySelection((SavedProperty) o);
			else if (o instanceof SavedSearch)
			{
				handleSearchSelection((SavedSearch) o);
			}
		}

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{

		// The cast holds because the only view registered for a context menu is the
		// ExpandableListView.
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		menu.setHeaderTitle("Choose your option");
		menu.setHeaderIcon(R.drawable.icon);
		// Delete has order 0 and the second item has order 1; onContextItemSelected switches on
		// these orders, not on the ids 10 and 11. A group header has no tag, so it gets only
		// Delete.
		menu.add(0, 10, 0, getString(R.string.delete));
		Object o = info.targetView.getTag();
		if (o instanceof SavedProperty)
			menu.add(0, 11, 1, getString(R.string.details));
		else if (o instanceof SavedSearch)
		{
			menu.add(0, 11, 1, getString(R.string.re_search));
		}
		
	}
	
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean b = false;
		// Same target view as in onCreateContextMenu, so its tag decides which delete method runs.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		Object o;
		switch (item.getOrder())
		{
		// Order 0 is Delete. b becomes true only when the tag is a known model type. On a header
		// row nothing happens and false is returned.
		case 0:
			o = info.targetView.getTag();
			if (o instanceof SavedProperty)
			{
				deleteFavproperty(((SavedProperty) o));
				b = true;
			}
			else if (o instanceof SavedSearch)
			{
				deleteFavSearch(((SavedSearch) o));
				b = true;
			}
			break;
		// Order 1 opens details for a property or re-runs a search, and reports the item as
		// handled even if the tag matched neither type.
		case 1:
			o = info.targetView.getTag();
			handleDetailsSelection(o);
			b = true;
			break;
		}
		return b;
	}
	
	/**
	 * Delete fav search.
	 *
	 * @param o the o
	 */
	private void deleteFavSearch(final SavedSearch o)
	{
		// The server delete runs in doSearch. The returned text is shown in an alert, and the
		// local list changes only when that alert's button is clicked.
		SearchRunnable sr = new SearchRunnable(this, 1, "Deleting...")
		{
			String response;

			@Override
			protected void doSearch()
			{
				response = _server.deleteSearch(o.getName(), o.getApplicationType());
			}

			@Override
			protected void doneLoading()
			{
				 ProjectUtil.doAlertDialog(response, SavedFavoritesNew.this, new OnClickListener(){

						public void onClick(DialogInterface dialog, int which) {
							// Walks both groups. List.remove(Object) drops the first element equal
							// to o, and the loop stops at the first list that held it. An emptied
							// group stays in content, so its header remains with no children.
							Iterator<Entry<String, List<?>>> listIt = content.entrySet().iterator();
							Map.Entry<String, List<?>> mapcontent;
							while(listIt.hasNext())
							{
								 mapcontent = listIt.next();
								 if(mapcontent.getValue().remove(o)){
									 break;
								 }
								
							}
								((BaseExpandableListAdapter)lv.getExpandableListAdapter()).notifyDataSetChanged();
							
							
							
						}});
				
	         
	
	        
		}
		};
		// Starts the runnable; nothing in content changes until the dialog callback above runs.
		sr.go();		
	}
	
	/**
	 * Delete listing.
	 *
	 * @param v the v
	 */
	public void deleteListing(View v)
	{
		// Meant for a button inside a row: the row itself, the button's parent, holds the
		// SavedProperty tag.
		if (v != null)
		{
			View parent = (View) v.getParent();
			Object  o = parent.getTag();
			if (o != null) deleteFavproperty((SavedProperty) o);
		}
	}
	
	/**
	 * Delete search.
	 *
	 * @param v the v
	 */
	public void deleteSearch(View v)
	{
		if (v != null)
		{
			// Same parent-tag lookup as deleteListing, but the tag is taken to be a SavedSearch.
			View parent = (View) v.getParent();
			Object o = parent.getTag();
			if (o != null) deleteFavSearch((SavedSearch) o);
		}
	}
	
	/**
	 * Delete favproperty.
	 *
	 * @param o the o
	 */
	private void deleteFavproperty(final SavedProperty o)
	{
		// Mirrors deleteFavSearch but calls deleteListing on the server. The response text is
		// shown and not inspected, and the row is removed when the dialog is clicked.
		SearchRunnable sr = new SearchRunnable(this, 1, "Deleting...")
		{
			String response;

			@Override
			protected void doSearch()
			{
				response = _server.deleteListing(o.getName(), o.getApplicationType());
			}

			@Override
			protected void doneLoading()
			{
				 ProjectUtil.doAlertDialog(response, SavedFavoritesNew.this, new OnClickListener(){

						public void onClick(DialogInterface dialog, int which) 
						{
							
							Iterator<Entry<String, List<?>>> listIt = content.entrySet().iterator();
							Map.Entry<String, List<?>> mapcontent;
							while(listIt.hasNext())
							{
								 mapcontent = listIt.next();
								 if(mapcontent.getValue().remove(o)){
									 break;
								 }
								
							}
								((BaseExpandableListAdapter)lv.getExpandableListAdapter()).notifyDataSetChanged();
						}});
			}
		};
		sr.go();	
	}

	/**
	 * Handle property selection.
	 *
	 * @param o the o
	 */
	protected void handlePropertySelection(SavedProperty o)
	{
		// Builds a one-property result set from the saved entry's property id, so ResultDetail can
		// open it like an ordinary search hit.
		final Property pinfo = new Property(false);

		pinfo.setId(o.getProp().getPropId());

		final SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving Property...")
		{
			// results stays null unless doSearch reached its assignment, and doneLoading then
			// opens nothing.
			PlaceResults results = null;
			protected void doneLoading()
			{
				if (results != null)
				{
					// The results go into DataDictionary under "searchresults", and the extras
					// point ResultDetail at that key and at position 0, the only property added.
					DataDictionary.getInstance().putData("searchresults", results);
					Map<String, Object> extras = new HashMap<String, Object>();
					extras.put("searchpos", 0);
					extras.put("chacheParam","searchresults");
					ProjectUtil.sendIntentWithFilters(SavedFavoritesNew.this, "ResultDetail", extras,false);
				}
			}
			protected void doSearch()
			{
				// forwardFill runs before the images are counted, so the thumbnail is read from
				// the filled-in property. With zero images the thumbnail is null.
				pinfo.forwardFill();
				results = new PlaceResults();
				results.init(1, 1, 7, 1);
				results.setTotalProperties(1);
				int images = pinfo.getImageCount();
				pinfo.setThumbnail(images>0?pinfo.getImageUrl(0):null);
				results.setBrand(pinfo.getBrand());
				results.addPlace(pinfo);
			
			}
		};
		sr.go();
	}
	
	/**
	 * Handle search selection.
	 *
	 * @param o the o
	 */
	private void handleSearchSelection(SavedSearch o)
	{
		// Puts the saved search's application type and name on the shared SearchProvider instance,
		// then opens results in SEARCH_SAVED mode. The view mode comes from the "default_view_new"
		// preference.
		_server.setApplication(o.getApplicationType());
		_server.setSavedSearchName(o.getName());
		_server.setApplication(o.getApplicationType());
		int defaultView = ProjectUtil.readPrefIntParam(this,"default_view_new");
		ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_SAVED, defaultView);
	}
	
	/**
	 * Prepare list.
	 */
	private void prepareList()
	{
		// Each level may be null. content is created only when at least one list exists; otherwise
		// it keeps its previous value, which is null on first use.
		SavedData data = null;
		if(responseObj != null){
			data = responseObj.getSaveddata();
		}
		List<SavedProperty> propertiesList = null;
		if(data != null){
			propertiesList = data.getPropertiesList();
		}
		List<SavedSearch> searchList = null;
		if(data != null)
		searchList =  data.getSearchList();
		if(propertiesList != null || searchList != null){
			// Group order on screen follows HashMap iteration order over these two keys, not the
			// order of the put calls below.
			content = new HashMap<String, List<?>>();
			if(searchList != null){
				content.put(SEARCHES,searchList);
			}
			if(propertiesList != null){
				content.put(PROPERTIES, propertiesList);
			}
		}
		
		
	}
	
	
	/**
	 * The Class SavedFavoriteAdapter.
	 */
	class SavedFavoriteAdapter extends BaseExpandableListAdapter {

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		
		public int getGroupCount() {
			// A null content gives zero groups, so the position lookups below are reached only
			// when content exists.
			return content!=null?content.size():0;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
		 */
		
		public int getChildrenCount(int groupPosition) {
			// A position maps to a key by indexing keySet().toArray(). This relies on iteration
			// order staying the same between calls, which holds while no keys are added or
			// removed.
			String key = (String) content.keySet().toArray()[groupPosition];
			return content.get(key).size();
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroup(int)
		 */
		
		public Object getGroup(int groupPosition) {
			String key = (String) content.keySet().toArray()[groupPosition];
			return content.get(key);
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChild(int, int)
		 */
		
		public Object getChild(int groupPosition, int childPosition) {
			String key = (String) content.keySet().toArray()[groupPosition];
			List<?> l = content.get(key);
			return l.get(childPosition);
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupId(int)
		 */
		
		public long getGroupId(int groupPosition) {
			// Ids are plain positions. hasStableIds returns false to match, since a delete shifts
			// the positions of later children.
			return groupPosition;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
		 */
		
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#hasStableIds()
		 */
		
		public boolean hasStableIds() {
			return false;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return getHeaderView(groupPosition, convertView);
		}
		
		 /**
		  * content holds at most two keys, so groupPosition is 0 or 1 and this always returns 0. A
		  * recycled child view may therefore come from the other layout, which is why getView
		  * checks for a layout-specific id.
		  */
		 public int getChildType(int groupPosition, int childPosition) {
			 if(groupPosition>1){
				 return 1;
			 }else{
		          return 0;
			 }
		     }
		
		 public int getChildTypeCount() {
		        return 2;
		    }

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
		 */
		
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Delegates to the activity's getView, which picks the layout from the group's key.
			return getView(groupPosition,childPosition,convertView,parent);
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
		 */
		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the child click listener in setupList to fire.
			return true;
		}

	}
	
	/**
	 * Adds the header bar.
	 */
	protected void addHeaderBar()
	{
		// Does nothing unless both the header bar view and a brand are present.
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);

		if (hdr != null && _brandConfig != null)
		{
			hdr.setBackgroundColor(_brandConfig.getHeaderColor());
			Bitmap bmdtemp = _brandConfig.getHeaderImage();
			// Falls back to the bundled login_header image when the brand has no header bitmap.
			BitmapDrawable drawable1 = bmdtemp!=null?new BitmapDrawable(getResources(), bmdtemp):null;

			if (drawable1 == null)	drawable1 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));

			if (drawable1 != null)
			{
				ImageView iv = (ImageView) hdr.findViewById(R.id.headerImage);
				// The image is shown at half its intrinsic size; for example, a 400 by 120
				// drawable gets a 200 by 60 view.
				iv.getLayoutParams().height = drawable1.getIntrinsicHeight()/2;
				iv.getLayoutParams().width = drawable1.getIntrinsicWidth()/2;
				iv.setImageDrawable(drawable1);
			}
		}
	}
	
	/**
	 * Gets the header view.
	 *
	 * @param groupPosition the group position
	 * @param convertView the convert view
	 * @return the header view
	 */
	@NonNull
	protected View getHeaderView(int groupPosition, View convertView)
	{
		// A new header is inflated only when the list passes no view to reuse; the colour and
		// title are reapplied either way.
		if (convertView == null)	
			convertView = View.inflate(this,R.layout.saved_fav_new_grp_header,null);
		if (_brandConfig != null)
			convertView.setBackgroundColor(_brandConfig.getHeaderColor());
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		// The identity comparison works because the map's keys are the same constant String
		// objects passed to put. Any key other than PROPERTIES is labelled "Saved Searches".
		if((String) content.keySet().toArray()[groupPosition] == PROPERTIES){
			tv.setText("Saved Properties");
		}else{
			tv.setText("Saved Searches");
		}
		
		
		return convertView;
	}
	
	/**
	 * Gets the view.
	 *
	 * @param groupPosition the group position
	 * @param childPosition the child position
	 * @param convertView the convert view
	 * @param parent the parent
	 * @return the view
	 */
	protected View getView(int groupPosition, int childPosition, View convertView, ViewGroup parent)
	{
		// Uses the same positional key lookup as the adapter, so it picks the same list the
		// adapter counted.
		String key = content.keySet().toArray()[groupPosition].toString();
		
		List<?> propList = content.get(key);
		// Identity comparison against the PROPERTIES constant, for the same reason as in
		// getHeaderView.
		if(key == PROPERTIES){
			// A recycled view is reused only if it holds the property layout's root id; otherwise
			// a new location_item is inflated.
			if (convertView == null || convertView.findViewById(R.id.locationItemLayout) == null)
				convertView = View.inflate(this,R.layout.location_item,null);
			
			populateSavedProperty( convertView, (SavedProperty)propList.get(childPosition));
		}else{
			if (convertView == null || convertView.findViewById(R.id.savedSearchLayout) == null)
			{
				// Each time a new search row is inflated, the list's child divider becomes gray,
				// replacing the brand colour set in setupList.
				ExpandableListView lv = (ExpandableListView)parent;
				lv.setChildDivider(new ColorDrawable(Color.GRAY));
				convertView = View.inflate(this,R.layout.saved_searches_item,null);
				convertView.setBackgroundColor(Color.WHITE);
			}
			populateSavedSearch(convertView, (SavedSearch)propList.get(childPosition));
		}
		
		return convertView;
	}

	/**
	 * Populate saved property.
	 *
	 * @param adapterView the adapter view
	 * @param listing the listing
	 */
	private void populateSavedProperty(View adapterView, SavedProperty listing)
	{
		// The tag is set first, because clicks, the context menu and deleteListing all read the
		// model back from it.
		adapterView.setTag(listing);
		ImageView img = (ImageView)adapterView.findViewById(R.id.ResultThumbnail);
		TextView price = (TextView)adapterView.findViewById(R.id.price);
		TextView indicatorText = (TextView)adapterView.findViewById(R.id.indicatorText);
		CustomTextView oldPrice = (CustomTextView)adapterView.findViewById(R.id.priceReduced);

		TextView address = (TextView)adapterView.findViewById(R.id.address);
		TextView bedBaths = (TextView)adapterView.findViewById(R.id.bedBath);
		TextView brText = (TextView)adapterView.findViewById(R.id.ResultLister);
		ImageView brLogo = (ImageView)adapterView.findViewById(R.id.ResultBRLogo);
		TextView propertyType = (TextView)adapterView.findViewById(R.id.propertyType);
		
		
		com.lorranix.android.xml.Property p = listing.getProp(); 
		
		// recycle binds the shared AQuery to this row, so the image loads below target this row's
		// views.
		AQuery aq = listAQ.recycle(adapterView);
		price.setText(ProjectUtil.formatePrice(p.getListPrice())+" ");
		// The address is built as "street, city, state".
		StringBuilder addressStr = new StringBuilder(p.getStreet());
		addressStr.append(", ").append(p.getCity()).append(", ").append(p.getState());
		address.setText(addressStr.toString());
		propertyType.setText(listing.getApplicationType());
		propertyType.setVisibility(View.VISIBLE);
		
		Courtesy c = p.getCourtesy();
		StringBuilder listerStr = null;
		// Without a courtesy the lister text is hidden; with one it reads label, a space, then
		// value.
		if(c != null){
			listerStr = new StringBuilder(c.getLabel()).append(" ").append(c.getValue());
		}
		if(listerStr != null){
			brText.setText(listerStr.toString());
			brText.setVisibility(View.VISIBLE);
		}else{
			brText.setVisibility(View.GONE);
		}
		
		PropertyDetail pd = p!=null?p.getDetails():null;
		Disclaimer d = pd!=null?pd.getDisclaimer():null;
		Image i = d!=null?d.getLogo():null;
		// The logo shows only when the disclaimer allows it in search results and a logo image
		// exists. Its URL gets ProjectUtil's logo-size suffix.
		boolean logoinSearch = d!=null?d.isLogoInSearchResult():false; 
		if(logoinSearch && i != null){ 
						String brUrl = i.getImageURL()+ProjectUtil.getBRLogoSize();
						Log.i("Image Download",brUrl);
						aq.id(R.id.ResultBRLogo).image(brUrl,true,true);
						brLogo.setVisibility(View.VISIBLE);
					}else{
						 aq.id(R.id.ResultBRLogo).gone();
					}
		 
		
		com.lorranix.android.xml.Image listingImage = listing.getImage();
		if(listingImage != null){
			// Multiplication binds before concatenation, so with DEVICE_WIDTH 540 the suffix is
			// "&width=1080&quality=0.8", not "5402".
			String url = listingImage.getImageURL()+"&width="+ProjectUtil.DEVICE_WIDTH * 2+"&quality=0.8";
			Log.i("Image Download",url);
			img.getLayoutParams().height = (int)getResources().getDimension(R.dimen.search_list_thumb_height);
			aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url,true,true);
		}
		

		DisplayAttributes da = p.getDisplayAttributes() ;
		String beds = da.getBeds();
		String baths = da.getBaths();
		StringBuilder sb = new StringBuilder();
		// Empty or null parts are skipped: beds "3" and baths "2" give "3 bd 2 ba ", and no values
		// give an empty string.
		if(beds!= null && beds.length() > 0){
			sb.append(beds).append(" bd ");
		}
		if(baths!= null && baths.length() > 0){
			sb.append(baths).append(" ba ");
		}

		bedBaths.setText(sb.toString());
		// Both indicator views are reset to hidden first, because a recycled row may still show a
		// previous listing's indicators.
		indicatorText.setVisibility(View.GONE);
		oldPrice.setVisibility(View.GONE);
		
		Indicators indicators = p.getIndicators();
		Collection<Indicator> listIndicators = indicators!=null?indicators.getIndicators():null;
		if(listIndicators != null && listIndicators.size() >0){
			// NL shows the indicator's message, and PR shows the previous price with a
			// strike-through. If several NL entries exist, the last one's message is the one
			// shown.
			for(Indicator indicator : listIndicators){
				String indType = indicator.getType();
				if("NL".equalsIgnoreCase(indType)){
					indicatorText.setText(indicator.getMessage());
					indicatorText.setVisibility(View.VISIBLE);
				}else if("PR".equalsIgnoreCase(indType)){
					oldPrice.setVisibility(View.VISIBLE);
					oldPrice.addStrike = true;
					PriceChange pc = indicator.getPchange();
					String prevPrice = pc.getPreviousPrice();
					oldPrice.setText(ProjectUtil.formatePrice(prevPrice)+" ");
					oldPrice.invalidate();
				}
			}
			
		}
		
		
	}
	
	/**
	 * Populate saved search.
	 *
	 * @param adapterView the adapter view
	 * @param savedSearch the saved search
	 */
	public void populateSavedSearch(View adapterView, SavedSearch savedSearch)
	{
		// The search is stored as the tag for the click, context menu and deleteSearch handlers.
		adapterView.setTag(savedSearch);

		TextView searchParamDisplay1 = (TextView)adapterView.findViewById(R.id.searchParamDisplay1);
		TextView searchParamDisplay2 = (TextView)adapterView.findViewById(R.id.searchParamDisplay2);
		TextView searchParamDisplay3 = (TextView)adapterView.findViewById(R.id.searchParamDisplay3);
		TextView searchType = (TextView)adapterView.findViewById(R.id.searchType);
		
		searchType.setText(savedSearch.getApplicationType());
		searchType.setVisibility(View.VISIBLE);
		String name = savedSearch.getName();
		String area = savedSearch.getAreaInfo();
		String refines = savedSearch.getSearchInfo();
		
			// Each of the three text lines is hidden when its value is null; an empty string still
			// leaves the line visible.
			if(name != null){
				searchParamDisplay1.setText(name);
				searchParamDisplay1.setVisibility(View.VISIBLE);
			}else{
				searchParamDisplay1.setVisibility(View.GONE);
			}
			if(area != null){
				searchParamDisplay2.setText(area);
				searchParamDisplay2.setVisibility(View.VISIBLE);
			}else{
				searchParamDisplay2.setVisibility(View.GONE);
			}
		
		if(refines != null){
			searchParamDisplay3.setText(refines);
			searchParamDisplay3.setVisibility(View.VISIBLE);
		}else{
			searchParamDisplay3.setVisibility(View.GONE);
		}
	}
	
	
	
	
	
	
	
}
