/*
 * Shows the user's saved searches and saved properties as one list and lets them open or delete an
 * entry. onStart takes the server's Response from the DataDictionary cache under the "chacheParam"
 * key, or fetches it in a SearchRunnable when the cache has none. populateSavedFav turns that
 * response into savedFavlist, which the adapter renders and which clicks and deletes index into.
 * Opening a search hands its name to the server and shows saved-search results, while opening a
 * property loads it in the background and shows its detail. Deleting asks the server, then after
 * the user confirms removes the entry from responseObj and rebuilds the list from it.
 */
package com.lorranix.android.search;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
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

public class SavedSearchList extends ActivityCommon 
  implements AdapterView.OnItemClickListener
{
  private ListView savedSearches;
	/**
	 * Searches first, then properties, in the order populateSavedFav built them; adapter and
	 * context-menu positions index into it.
	 */
	private List<SavedSearches> savedFavlist;
	/**
	 * The parsed server answer, from the cache or the fetch in onStart; deletions edit its lists
	 * in place and reload rebuilds from it.
	 */
	private Response responseObj;
	
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // A null result here, for any reason, makes onStart fetch the list from the server below.
    String key = this.getIntent().getStringExtra("chacheParam");
    responseObj = (Response)DataDictionary.getInstance().getData(key);
    SearchRunnable getsaves = new SearchRunnable(this) {
      protected void doSearch() {
        responseObj = _server.getSavedSearchListNew();
      }

      protected void doneLoading() {
        prepareList();
        setupList();
      }
    };
    if(responseObj==null){
    	String txt = (String)getResources().getText(R.string.splash_text);
    	getsaves.setSplashText(txt);
    	getsaves.go();
    }else{
    	// With a cached answer no thread starts: doneLoading runs right here on the calling
    	// thread.
    	getsaves.doneLoading();
    }
  }

  private void prepareList()
  {
	  // A non-empty list is kept as it is, so a later onStart does not rebuild it from a new
	  // responseObj; reload sets savedFavlist to null first to force populateSavedFav.
	  savedFavlist = (savedFavlist == null || savedFavlist.size() < 1)? populateSavedFav(): savedFavlist;
  }
  
  /**
   * Same header setup as SaveSearch: the brand colour plus the brand header image or the bundled
   * login_header at half its intrinsic width and height, with _brandConfig replaced by the home
   * brand.
   */
  protected void addHeaderBar() {
	    BitmapDrawable drawable;
	    ViewGroup hdr = (ViewGroup)findViewById(R.id.HeaderBar);
	    drawable = null;
	    if (hdr != null) {
	      _brandConfig = SearchProvider.getHomeBrand();

	      if (_brandConfig != null) {
	        hdr.setBackgroundColor(_brandConfig.getHeaderColor());
	        Bitmap bmdtemp = _brandConfig.getHeaderImage();
	        
	        if (bmdtemp != null) {
	          BitmapDrawable d = new BitmapDrawable(this.getResources(), bmdtemp);
	          drawable = d;
	        }

	        if (drawable == null) {
	          BitmapDrawable d = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
	          drawable = d;
	        }

	        if (drawable != null) {
	          ImageView iv = (ImageView )hdr.findViewById(R.id.ImageView01);
	          iv.getLayoutParams().height = (drawable.getIntrinsicHeight() / 2);
	          iv.getLayoutParams().width = (drawable.getIntrinsicWidth() / 2);
	          iv.setImageDrawable(drawable);
	        }
	      }
	    }
	  }

  
  private void setupList()
  {
	    // The layout is set on every call, so reload rebuilds the whole screen, and addHeaderBar
	    // must run before the _brandConfig reads below.
	    this.setContentView(R.layout.saved_list);
	    addHeaderBar();
    RelativeLayout mainScreen = (RelativeLayout)this.findViewById(R.id.mainScreen);
    mainScreen.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : getResources().getColor(R.color.app_background));
    
    TextView tv = (TextView)findViewById(R.id.infoText);
    tv.setText("Saved Favorites");
    tv.setTextColor(_brandConfig != null ? _brandConfig.getTextColor() : getResources().getColor(R.color.app_text_color));
    tv.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : getResources().getColor(R.color.app_background));
    
    // An empty list shows the no-saves alert instead of filling the list view.
    if (savedFavlist == null || savedFavlist.size() < 1) {
      doAlertDialog(getString(R.string.no_saves_error), true);
    } else {
      savedSearches = (ListView)findViewById(R.id.SavedListView);
      savedSearches.setAdapter(new SearchCollection());
      savedSearches.setOnItemClickListener(this);
      // A zero cache colour hint stops the list from painting a solid colour over its background
      // while scrolling.
      savedSearches.setCacheColorHint(0);
      
      // Default list colour, used unless the brand's branding info gives a menu background colour.
      int bgcolor = Color.parseColor("#202F87");
      if(_brandConfig != null)
      {
        BrandingInfo info = _brandConfig.getBrinfoXmlObject();
        String menuBackgroundColor = info != null ? info.getMenuBackgroundColor() : null;
        if(menuBackgroundColor != null)
          bgcolor = Color.parseColor(menuBackgroundColor);
      }
      
      savedSearches.setBackgroundColor(bgcolor);
      this.registerForContextMenu(savedSearches);
    }
  }

  /**
   * Builds a new list, never null: one type 1 entry per saved search, then one type 0 entry per
   * saved property with its property id (null without a property) and icon. The codes equal
   * SaveSearch's SAVE_SEARCH and SAVE_PROPERTY values; with no response or no saved data the list
   * is empty.
   */
  private List<SavedSearches> populateSavedFav()
  {
  	SavedData data = responseObj != null ? responseObj.getSaveddata() : null;
  	List<com.lorranix.android.xml.SavedProperty> propList  = data != null ? data.getPropertiesList() : null;
  	List<com.lorranix.android.xml.SavedSearch> searchList =  data != null ? data.getSearchList() : null;

    List<SavedSearches> returnList = new ArrayList<SavedSearches>();
    Iterator<com.lorranix.android.xml.SavedSearch> itr = searchList != null && searchList.size() > 0 ? (Iterator)searchList.iterator() :null;
    if (itr != null) {
      while (itr.hasNext()) {
        SavedSearch search = (SavedSearch)itr.next();
        SavedSearches item = new SavedSearches(search.getName(), 1, search.getApplicationType());
        returnList.add(item);
      }

    }

    Iterator<SavedProperty> propItr = propList != null && propList.size() > 0 ? (Iterator)propList.iterator() : null;
    if (propItr != null) {
      while (propItr.hasNext()) {
    	SavedProperty search = (SavedProperty)propItr.next();
        SavedSearches item = new SavedSearches(search.getName(), 0, search.getApplicationType());
        Property p = search.getProp();
        item.setId(p != null ? p.getPropId() : null);
        item.setIcon(search.getImage());
        returnList.add(item);
      }

    }

    return returnList;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
        // The entry comes from the row's tag set in getView, not from position.
        SavedSearches selected = (SavedSearches)view.getTag();
        if(selected.getType() == 1)
        {
	        // For a search the server is told its name and application type, then results open as
	        // a SEARCH_SAVED search in the view stored under the "default_view_new" preference.
	        _server.setSavedSearchName(selected.getSearchName());
	        _server.setApplication(selected.getDataType());
	        int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
	    	ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_SAVED, defaultView);
        }
        else
        {
            // A property is rebuilt from its id alone; forwardFill in doSearch loads the rest off
            // the UI thread.
            com.lorranix.android.model.Property pinfo = new com.lorranix.android.model.Property(false);
    	    pinfo.setId(selected.getId());
            SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving Property...")
            {
              PlaceResults results = null;

              protected void doneLoading()
              {
                if (results != null)
                {
                  // The one-place results are cached under "searchresults" and ResultDetail opens
                  // at position 0 with that key, the same cache handoff onStart reads through
                  // "chacheParam".
                  DataDictionary.getInstance().putData("searchresults", results);
                  Map<String, Object> extras = new HashMap<String, Object>();
                  extras.put("searchpos", 0);
                  extras.put("chacheParam", "searchresults");
                  ProjectUtil.sendIntentWithFilters(SavedSearchList.this, "ResultDetail", extras, false);
                }

              }

              protected void doSearch()
              {
                pinfo.forwardFill();

                results = new PlaceResults();
                results.init(1, 1, 7, 1);
                results.setTotalProperties(1);
                int images = pinfo.getImageCount();
                // The first image, when there is one, becomes the thumbnail.
                pinfo.setThumbnail((images > 0) ? pinfo.getImageUrl(0) : null);
                results.setBrand(pinfo.getBrand());
                results.addPlace(pinfo);
              }
            };
            sr.go();
          }
	}

//Context menu options
 @Override
 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
 {
   // Child 1 of the row is the TextView getView adds after the icon, so the menu header shows the
   // entry's name.
   AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
   LinearLayout lv = (LinearLayout)info.targetView;
   TextView tv = (TextView)lv.getChildAt(1);
   menu.setHeaderTitle(tv.getText());
   String[] menuItems = { getString(R.string.delete)};
   for (int i = 0; i < menuItems.length; i++) {
     // Item ids start at 10; with one entry the only id is 10.
     menu.add(0, i + 10, i, menuItems[i]);
   }
 }

  public boolean onContextItemSelected(MenuItem item)
  {
    // Every selection starts a delete of the long-pressed entry, since Delete is the only item
    // added.
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

    SearchRunnable sr = new SearchRunnable(this, 1, "Deleting...") {
      // Looked up by list position when the runnable is created, before the server call runs.
      final SavedSearches searchItem = (SavedSearches)SavedSearchList.this.savedFavlist.get(info.position);

      String op = null;
      protected void doneLoading()
      {
        // The dialog shows the server's answer from deleteFav; the cache is edited and the list
        // reloaded only when the user presses its button.
        SavedSearchList.this.doAlertDialog("Confirmation", op, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				removedSearchItemFromCache(searchItem);
	            SavedSearchList.this.reload();
			}

			// Removes the first saved search whose name equals the entry's name and stops; only
			// when no search matches is the first property with that name removed. Returning or
			// breaking right after remove keeps the iterator from advancing over a changed list,
			// which would throw ConcurrentModificationException.
			private void removedSearchItemFromCache(SavedSearches searchItem) {
				SavedData data = responseObj != null ? responseObj.getSaveddata() :null;

				List<SavedProperty> propList = data != null ? data.getPropertiesList() : null;
				List<SavedSearch> searchList = data != null ? data.getSearchList(): null;
			 
			    Iterator<SavedSearch> itr = searchList != null && searchList.size() > 0 ? (Iterator)searchList.iterator() : null;
			    if (itr != null) {
			      while (itr.hasNext()) {
			    	SavedSearch search = (SavedSearch)itr.next();
			    	if(search.getName().equals(searchItem.getSearchName()))
			    	{
			    		searchList.remove(search);
			    		return;
			    	}
			      }
			    }

			    Iterator<SavedProperty> propItr = propList != null && propList.size() > 0 ? (Iterator)propList.iterator() : null;
			    if (propItr != null) {
			      while (propItr.hasNext()) {
			    	  SavedProperty search = (SavedProperty)propItr.next();
			    	if(search.getName().equals(searchItem.getSearchName()))
			    	{
			    		propList.remove(search);
			    		break;
			    	}
			      }
			    }
			}
          }
        );
      }
      protected void doSearch()
      {
        op = SavedSearchList.this._server.deleteFav(searchItem);
      }
    };
    sr.go();
    // True marks the menu selection as handled.
    return true;
  }

  /**
   * Rebuilds the list from the edited responseObj without asking the server again.
   */
  public void reload()
  {
    SearchRunnable sr = new SearchRunnable(this, 1, "Refreshing...") {
      protected void doneLoading()
      {
        // populateSavedFav runs again here only to test for an empty result; setupList renders
        // savedFavlist as doSearch rebuilt it.
        List<SavedSearches> searches = populateSavedFav();
        if (searches == null || searches.size() < 1) {
          SavedSearchList.this.doAlertDialog("There are no more Searches or Properties.", true);
        } else {
          setupList();
        }
      }

      protected void doSearch() {
        // Clearing first makes prepareList call populateSavedFav instead of keeping the old list.
        savedFavlist = null;
        prepareList();
      }
    };
    sr.go();
  }

  /**
   * Adapter over savedFavlist; item ids are simply the positions.
   */
  public class SearchCollection extends BaseAdapter
  {
    public Object getItem(int i)
    {
      return savedFavlist.get(i);
    }

    public long getItemId(int i)
    {
      return i;
    }

    public int getCount()
    {
      return savedFavlist.size();
    }

    /**
     * Builds a new row on every call: an icon sized by ProjectUtil.getPixels(80) in both
     * directions, then the name. The stored image is used when it yields a bitmap, otherwise a
     * default icon for a property (type 0) or for a search.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      Bitmap bmp = null;
      Image i=null;

      SavedSearches search = (SavedSearches)savedFavlist.get(position);
      LinearLayout layout = new LinearLayout(parent.getContext());
      // Centres children vertically.
      layout.setGravity(Gravity.CENTER_VERTICAL);
      String viewtxt = search.getSearchName();
      i = search != null ? search.getIcon() : null;
      if(i != null)
      {
    	  bmp = i.getImageBitMap();
      }
    
      ImageView iv = new ImageView(parent.getContext());
      LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ProjectUtil.getPixels(80.0F), ProjectUtil.getPixels(80.0F));
      
      if(bmp != null)
      {
        iv.setImageBitmap(bmp);
      }
      else
      {
    	if(search.getType()==0)
  	  	{
        	iv.setImageResource(R.drawable.saved_prop_no_icon);
  	  	}
        else 
        {
        	iv.setImageResource(R.drawable.savedsearch);
        }
      }
      
      layout.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : SavedSearchList.this.getResources().getColor(R.color.app_background));
        layout.addView(iv, parms);
      

      // -2 is LayoutParams.WRAP_CONTENT for both width and height.
      LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(-2, -2);

      TextView tv = new TextView(parent.getContext());
      tv.setText(viewtxt);
      tv.setTextColor(_brandConfig != null ? _brandConfig.getTextColor() : SavedSearchList.this.getResources().getColor(R.color.app_text_color));
      tv.setPadding(15, 11, 0, 11);
      tv.setTextSize(20.0F);
      layout.addView(tv, parms1);
      // onItemClick reads the entry back from this tag.
      layout.setTag(search);
      return layout;
    }
  }
}
