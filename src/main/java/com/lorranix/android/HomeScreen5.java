/*
 * Builds a home screen with a side drawer menu, a six-cell icon grid, a branded header and a
 * gallery of nearby places that scrolls by itself. continueBuildingUI calls setupScreen, which
 * applies brand colors and fills both menus from the same menu list through showMenuItems.
 * onResume and onGPSUpdate call getNextPage while no results are held, and its doneLoading
 * callback fills the gallery and starts the scroll timer. The fields results, ga and scroll tie
 * these paths together: results is filled by the background search and read by the gallery, the
 * item handlers and the map and list buttons. scroll is created by setupScroll and cleared by
 * stopScroll on touch, pause or a detail view, while drawer icons that are not yet loaded are
 * fetched by one worker thread fed from imageDownloadQueue.
 */
package com.lorranix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.thirdparty.androidquery.AQuery;
import com.android.thirdparty.androidquery.callback.AjaxCallback;
import com.android.thirdparty.androidquery.callback.AjaxStatus;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.results.SearchResultsBase;
import com.lorranix.android.results.adapters.SAListingsAdapter;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.ContactInfo;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members that are not declared here: _brandConfig, _server, curentLocation,
 * gpsManager, resultsPerPage, TAG, onSearch and onClickActionWithoutLog.
 */
public class HomeScreen5 extends HomeActivity {
    /**
     * Null until the first search runs; doSearch creates it and passes it to _server.search, and
     * the gallery adapters, scroll task and navigation handlers all read this same object.
     */
    PlaceResults results = null;
    /**
     * Created once by getNextPage and then reused; later calls only restart it when it is not
     * running, so a GPS update arriving during a resume does not start a second search.
     */
    SearchRunnable searchThread = null;
    /**
     * Non-null only while an auto-scroll timer is scheduled; setupScroll checks it to avoid a
     * second timer and stopScroll cancels and clears it.
     */
    Timer scroll = null;
    /**
     * True between onResume and onPause; doneLoading reads it so that a search finishing while the
     * screen is paused does not start scrolling.
     */
    private boolean screenActive = false;
    Map<Integer, byte[]> images = new HashMap();
    int backgroundColor;
    int textColor;
    /**
     * Gallery adapter, replaced with a new instance each time onResume or doneLoading shows
     * results.
     */
    SAListingsAdapter ga = null;
    AQuery listAQ;
    /**
     * Worker that drains imageDownloadQueue; downloadCurrentImage starts a new one only when this
     * is null or no longer alive.
     */
    private Thread largeImageDownloadThread = null;
    /**
     * A concurrent queue, because the UI thread offers images while the worker thread removes
     * them.
     */
    private Queue<Image> imageDownloadQueue = new ConcurrentLinkedQueue();
    /**
     * Set by showMenuItems before buildListMenu attaches it to the drawer list, so that order has
     * to be kept.
     */
    MenuAction actionListener = null;
    /**
     * Handlers that use it check for null, which covers calls made before setupScreen has run.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * AQuery and the home brand are set before setupScreen, because its color, header and menu
     * code reads _brandConfig throughout.
     */
    @Override
    protected void continueBuildingUI()
    {
        listAQ = new AQuery(this);
        _brandConfig = SearchProvider.getHomeBrand();
        setupScreen();
    }

    /**
     * Inflates the layout, applies brand colors and separator sizes, builds the header and both
     * menus, and wires the search field and the map and list buttons.
     */
    public void setupScreen()
    {
        setContentView(R.layout.home_layout_5);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The background shade is shared by the screen area and the drawer screen, and the line
        // shade by every separator; both come from brand colors passed through
        // ProjectUtil.adjustAlpha.
        int screenBgColor = ProjectUtil.adjustAlpha(_brandConfig.getBackgroundColor(),34F);
        int lineColor = ProjectUtil.adjustAlpha(_brandConfig.getHeaderTextColor(),221F);
        findViewById(R.id.screenArea).setBackgroundColor(screenBgColor);
        findViewById(R.id.homeHeaderLayout).setBackgroundColor(_brandConfig.getHeaderColor());
        findViewById(R.id.leftDrawerScreen).setBackgroundColor(screenBgColor);
        findViewById(R.id.line1).setBackgroundColor(lineColor);
        findViewById(R.id.line2).setBackgroundColor(lineColor);
        findViewById(R.id.line3).setBackgroundColor(lineColor);
        findViewById(R.id.line4).setBackgroundColor(lineColor);
        findViewById(R.id.line5).setBackgroundColor(lineColor);
        findViewById(R.id.line6).setBackgroundColor(lineColor);
        findViewById(R.id.line7).setBackgroundColor(lineColor);
        findViewById(R.id.line8).setBackgroundColor(lineColor);
        findViewById(R.id.bottomLine).setBackgroundColor(lineColor);
        // These three separators get a fifth of the device width, so on a 1080-pixel-wide device
        // each is 216 pixels, the same size populateMenuItem gives each grid icon.
        findViewById(R.id.line2).getLayoutParams().width = ProjectUtil.DEVICE_WIDTH/5;
        findViewById(R.id.line4).getLayoutParams().width = ProjectUtil.DEVICE_WIDTH/5;
        findViewById(R.id.line6).getLayoutParams().width = ProjectUtil.DEVICE_WIDTH/5;
        // addHeaderBar is this class's override, so the header shows the brand image and opens the
        // contact dialog when tapped.
        addHeaderBar();
        showMenuItems();
        ((TextView)findViewById(R.id.closestPropertyLabel)).setTextColor(_brandConfig.getTextColor());
        EditText textInput = (EditText)findViewById(R.id.addressField);
        textInput.setOnEditorActionListener(new OnEditorActionListener() {

            // Returns false in both cases, so the key or action is still passed on to the default
            // handling after the search starts.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search on the "enter" key or the keyboard's search action
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    onSearch(null);
                }
                return false;
            }
        });
        // Both buttons stay hidden until onResume or doneLoading finds at least one place.
        findViewById(R.id.showInMap).setVisibility(View.GONE);
        findViewById(R.id.showInList).setVisibility(View.GONE);
        findViewById(R.id.showInMap).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery reports -1 when nothing is selected, and that value skips the
                // action; otherwise showInMap opens the combined results screen at that index.
                Gallery g  = (Gallery)findViewById(R.id.propGallery);
                int selectedItemPosition = -1;
                if (g != null)
                {
                    selectedItemPosition = g.getSelectedItemPosition();
                }
                final int pos = selectedItemPosition;
                if (pos != -1)
                {
                    showInMap(pos);
                }
            }
        });
        findViewById(R.id.showInList).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same lookup as the map button; a valid position opens the combined results
                // screen in list view instead.
                Gallery g  = (Gallery)findViewById(R.id.propGallery);
                int selectedItemPosition = -1;
                if (g != null)
                {
                    selectedItemPosition = g.getSelectedItemPosition();
                }
                final int pos = selectedItemPosition;
                if (pos != -1)
                {
                    showInList(pos);
                }
            }
        });
    }

    /**
     * Handles three cases: no results yet starts the search, results with no places show the
     * placeholder, and otherwise a new adapter is set, the earlier selection is restored and
     * auto-scroll starts after 5 seconds.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Set before any search starts, so that its doneLoading can start scrolling.
        screenActive = true;
        Gallery g  = (Gallery)findViewById(R.id.propGallery);
        if (results == null) {
            getNextPage();
        } else if (results.getTotalPlaces() < 1) {
            findViewById(R.id.propGalleryLayout).setBackgroundResource(R.drawable.home_listings_placeholder);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        } else if (g != null) {
            findViewById(R.id.showInMap).setVisibility(View.VISIBLE);
            findViewById(R.id.showInList).setVisibility(View.VISIBLE);
            // Read before the new adapter is set, so that setSelection below can return the
            // gallery to the item it showed before the pause.
            int currentpos = g.getSelectedItemPosition();
	        // This subclass hides the open-house and courtesy areas and forces the thumbnail
	        // height for this screen's compact item layout; getNextPage builds the same adapter.
	        ga = new SAListingsAdapter(results, _brandConfig, this, R.layout.home_location_item_v2){
	        	protected void populateLayout(int position, View convertView, AQuery aq)
	        	{
	        		super.populateLayout(position, convertView, aq);
                    View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
                    View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);
                    // getDimension returns the size in pixels as a float, and the cast drops the
                    // fraction.
                    convertView.findViewById(R.id.ResultThumbnail).getLayoutParams().height = (int)HomeScreen5.this.getResources().getDimension(R.dimen.home_search_list_thumb_height);
                    openHouseLayout.setVisibility(View.GONE);
                    courtesyLayout.setVisibility(View.GONE);
	        	}
	        };
	        g.setAdapter(ga);            
	        g.setOnItemClickListener(new OnItemClickListener(){
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                handleItemSelect(position);
	            }
	        });

        g.invalidate();
        g.setSelection(currentpos);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
        g.setVisibility(View.VISIBLE);
        // Nothing is scheduled if a timer already exists, so repeated resumes do not stack timers;
        // onPause cancels it.
        setupScroll(5000);
	    // Any touch stops the auto-scroll until the next resume or search result; returning false
	    // lets the gallery still handle the touch normally.
	    g.setOnTouchListener(new OnTouchListener() {
	    	  public boolean onTouch(View v, MotionEvent event) {
	    	    stopScroll();
	    	        	    	    
	    		return false;
	    	  }
	    	});
        }
    }

	/**
	 * Back first closes an open drawer; only when no drawer is open does it leave the screen.
	 */
	public void onBackPressed() {
        if ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
		super.onBackPressed();
    }
    }

    /**
     * Walks from the login response to its main menu, then to the first item's submenu and that
     * submenu's items. It stops at the first null it checks, leaving menuItems null so both
     * builders show empty menus; the one list feeds both the drawer and the grid.
     */
    private void showMenuItems() {
        Menu mainmenu = null;
        Response loginResponse = _server.getLoginServerResp();
        List<MenuItem> mainMenuitemList = null;
        if (loginResponse != null) {
            mainmenu = loginResponse.getMainMenu().getMenu();
        }
        if (mainmenu != null) {
            mainMenuitemList = mainmenu.getMenuItems();
        }
        Menu menu = null;
        if (mainMenuitemList != null && mainMenuitemList.size() > 0) {
            menu = mainMenuitemList.get(0).getMenu();
        }
        List<MenuItem> menuItems = null;
        if (menu != null) {
             menuItems = menu.getMenuItems();
        }

        // Created here, before buildListMenu reads the field to set the drawer list's click
        // listener.
        actionListener  = new MenuAction();

        buildListMenu(menuItems);
        buildHomeScreenMenuItems(menuItems);
    }

    /**
     * Fills a 2x3 grid in row order with the first six items. With four items, for example, r1c1
     * to r2c1 get items 0 to 3, while r2c2 and r2c3 get null and are made invisible; items after
     * the sixth appear only in the drawer list.
     */
    private void buildHomeScreenMenuItems(List<MenuItem> menuItems) {
        View r1c1 = findViewById(R.id.r1c1);
        View r1c2 = findViewById(R.id.r1c2);
        View r1c3 = findViewById(R.id.r1c3);
        View r2c1 = findViewById(R.id.r2c1);
        View r2c2 = findViewById(R.id.r2c2);
        View r2c3 = findViewById(R.id.r2c3);

        // Replaces tableRow2's layout params with full width and a height of
        // ProjectUtil.getPixels(1).
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ProjectUtil.getPixels(1));
        findViewById(R.id.tableRow2).setLayoutParams(lp);

        MenuItem menu_item_r1c1 = null;
        MenuItem menu_item_r1c2 = null;
        MenuItem menu_item_r1c3 = null;
        MenuItem menu_item_r2c1 = null;
        MenuItem menu_item_r2c2 = null;
        MenuItem menu_item_r2c3 = null;

        int index = 0;
        // A null list counts as zero, so every cell falls through to null.
        int count = menuItems != null ? menuItems.size() : 0;
        if (index < count)
        {
            menu_item_r1c1 = menuItems.get(index++);
        }
        if (index < count)
        {
            menu_item_r1c2 = menuItems.get(index++);
        }
        if (index < count)
        {
            menu_item_r1c3 = menuItems.get(index++);
        }
        if (index < count)
        {
            menu_item_r2c1 = menuItems.get(index++);
        }
        if (index < count)
        {
            menu_item_r2c2 = menuItems.get(index++);
        }
        if (index < count)
        {
            menu_item_r2c3 = menuItems.get(index++);
        }
        populateMenuItem(r1c1, menu_item_r1c1);
        populateMenuItem(r1c2, menu_item_r1c2);
        populateMenuItem(r1c3, menu_item_r1c3);
        populateMenuItem(r2c1, menu_item_r2c1);
        populateMenuItem(r2c2, menu_item_r2c2);
        populateMenuItem(r2c3, menu_item_r2c3);
    }

    /**
     * A cell is shown only when it has both an item and an icon URL; otherwise it is made
     * INVISIBLE, which keeps its space so the other cells do not shift.
     */
    private void populateMenuItem(View menuUI, final MenuItem menuData) {
        if (menuData != null)
        {
            menuUI.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    String menuLabel = menuData.getName();
                    // Logs an analytics event and a crash-report note with the item's name before
                    // running the shared menu action.
                    FlurryLogger.logFlurryEvent("01-Grid Menu", "Menu Items", menuLabel);
                    CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
                    onClickActionWithoutLog(menuData, menuLabel);
                }
            });
            AQuery aq = new AQuery(menuUI);

            // The icon is a square a fifth of the device width, requested at twice that size; on a
            // 720-pixel-wide device it is shown at 144 pixels and requested at 288.
            int imageSize = ProjectUtil.DEVICE_WIDTH/5;
            menuUI.findViewById(R.id.menuImage).getLayoutParams().width = imageSize;
            menuUI.findViewById(R.id.menuImage).getLayoutParams().height = imageSize;

            String url = null;
            IconImage image = menuData.getIcon();
            if (image != null)
            {
                url = image.getImageURL();
            }
            if (url != null)
            {
                // The t parameter carries the icon's last-modified value, so a changed icon
                // produces a different URL and is fetched again rather than taken from the image
                // cache.
                url +="&height="+ 2*imageSize + "&width="+ 2*imageSize+"&t=" + image.getLastModifed();
            }
            Log.i("Image Download", ""+url);
            if (url != null)
            {
                ((AQuery)aq.id(R.id.menuImage).progress(R.id.progressBarLayout)).image(url, true, true);
                menuUI.setVisibility(View.VISIBLE);
            }
            else
            {
                menuUI.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            menuUI.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the drawer: a menu list with a brand-image footer, and a header with contact details.
     * The header comes from contactInfo when present; otherwise brand level 1 requests lead info
     * near the current location, and other levels show just the brand name.
     */
    private void buildListMenu(List<MenuItem> menuItems) {
        String  url = null;
        ListView lv = (ListView)findViewById( R.id.menuList );
        lv.setAdapter(new MenuAdapter(menuItems));
        lv.setOnItemClickListener(actionListener);
        lv.setBackgroundColor(_brandConfig.getBackgroundColor2());

        ContactInfo contactInfo = _brandConfig.getContactInfo();
        int height = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_height);
        int width = getResources().getDimensionPixelSize(R.dimen.home_scr_flyout_header_width);

        //InflateFooter
        View footer = View.inflate(this, R.layout.header_bar, null);
        footer.setBackgroundColor(_brandConfig.getHeaderColor());

        url = _brandConfig.getBrinfoXmlObject().getMasterImage().getImageURL();
        // Requests the image at twice the drawer header dimensions and shows it at those
        // dimensions, so a 200x100-pixel slot requests a 400x200 image.
        url +="&width="+ (2*width) + "&height="+ (2*height);
        Log.i("Image Download", url);
        ((AQuery)new AQuery(footer).id(R.id.ImageView01)).image(url, true, true);
        footer.findViewById(R.id.ImageView01).getLayoutParams().width = width ;
        footer.findViewById(R.id.ImageView01).getLayoutParams().height = height ;
        // Added as not selectable, so taps on it never reach MenuAction, which expects a MenuItem
        // tag on the row.
        lv.addFooterView(footer, null, false);
        
        // Final so the lead-info callback below can fill the same header view once the reply
        // arrives.
        final View v = findViewById(R.id.home_left_drawer_header);
        v.setBackgroundColor(_brandConfig.getBackgroundColor2());

        TextView agentNameTV = (TextView)v.findViewById(R.id.agentName);
        ImageView agentPhoto = (ImageView)v.findViewById(R.id.agentPhoto);
        Button contactBtn = (Button)v.findViewById(R.id.contact);
        Button emailBtn = (Button)v.findViewById(R.id.email);
        Button textBtn = (Button)v.findViewById(R.id.text);

        contactBtn.setTextColor(_brandConfig.getTextColor2());
        emailBtn.setTextColor(_brandConfig.getTextColor2());
        textBtn.setTextColor(_brandConfig.getTextColor2());
        agentNameTV.setTextColor(_brandConfig.getTextColor2());

        // The text button row is shown only at brand level 4.
        findViewById(R.id.textLayout).setVisibility(View.GONE);
        if (_brandConfig.getBrandLevel() == 4) {
            findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
        }

        if (contactInfo != null)
        {
        	agentNameTV.setText(contactInfo.getName());
            url = null;
            if (contactInfo.getAgentPhoto() != null)
            {
                url = contactInfo.getAgentPhoto().getImageURL();
            }
            if (url != null && url.length() > 0)
            {
            	// The photo is requested at getPixels(180) and shown at getPixels(90), twice the
            	// display size.
            	String agentPhotoURL = url+"&width="+ProjectUtil.getPixels(180)+"&height="+ProjectUtil.getPixels(180);
            	Log.i("Image Download", agentPhotoURL);
                ((AQuery)new AQuery(v).id(R.id.agentPhoto)).image(agentPhotoURL, true, false);
                v.findViewById(R.id.agentPhoto).getLayoutParams().width = ProjectUtil.getPixels(90);
                v.findViewById(R.id.agentPhoto).getLayoutParams().height = ProjectUtil.getPixels(90);
            }
        }
        else if (_brandConfig.getBrandLevel() == 1)
        {
        	// At brand level 1 with no contact info, the header is cleared and filled later by
        	// processGetLeadInfoResponse; with no location no request is made and the header stays
        	// empty.
        	agentPhoto.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        	agentNameTV.setText("");
        	
        	if (this.curentLocation != null)
        	{
        		AQuery aq = new AQuery(this);
        		 // Builds the lead-info query from the base URL, device guid, signature app id and
        		 // the current latitude and longitude, asking for JSON output.
        		 StringBuilder sb = new StringBuilder(DataProvider._baseUrl);
                 sb.append("GetLeadInfo.action?").append("outputType=LESS").append("&guid=")
                 .append(ProjectUtil.getGuid(this)).append("&sigapp=").append(ProjectUtil.getSignatureAppId(this));
                 sb.append("&origin=MAIN").append("&showJSON=true");
                 sb.append("&latitude=").append(curentLocation.getLatitude()).append("&longitude=").append(curentLocation.getLongitude());
                 
                 AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>()
        		    {
	                        public void callback(String url, JSONObject json, AjaxStatus status)
	                        {
	                            processGetLeadInfoResponse(json, status, v);
	                        }
        		    };
        		    _server.doAQGet(this, sb, JSONObject.class, cb);
        	}
        }
        else
        {
        	agentNameTV.setText(_brandConfig.getBrandName());
        }
    }
    
    /**
     * Copies non-empty phone, email and name from brandingInfo into _brandConfig, so onContact
     * later uses them, and updates the header name and photo. All four keys are read before any
     * value is set, so a JSONException from a missing key leaves the brand unchanged.
     */
    private void processGetLeadInfoResponse(JSONObject json, AjaxStatus status, View view){
        if (json == null) {
            return;
        }
        try {
            JSONObject brandingInfo = json.getJSONObject("brandingInfo");
            String phone = brandingInfo.getString("phone");
            String email = brandingInfo.getString("email");
            String name = brandingInfo.getString("name");
            JSONObject image = brandingInfo.getJSONObject("iconImage");

            // Empty values are ignored, so the brand's existing values are kept.
            if (phone != null && phone.length()>0)
            {
                _brandConfig.setBrandPhone(phone);
            }
            if (email != null && email.length()>0)
            {
                _brandConfig.setEmail(email);
            }
            if (name != null && name.length()>0) {
                _brandConfig.setBrandName(name);

                TextView agentNameTV = (TextView)view.findViewById(R.id.agentName);
                agentNameTV.setText(name);
            }
            if (image != null)
            {
                String imageUrl = image.getString("imageUrl");
                if (imageUrl != null){
                     String agentPhotoURL = imageUrl+"&width="+ProjectUtil.getPixels(180)+"&height="+ProjectUtil.getPixels(180);
	            	 Log.i("Image Download", agentPhotoURL);
	                ((AQuery)new AQuery(view).id(R.id.agentPhoto)).image(agentPhotoURL, true, true);
                }
            }
        }catch(JSONException e){
        	Log.i(TAG, e.toString());
        }
        // This runs after the catch. A null json on a failed request has already returned above.
        Log.i(TAG, json.toString()+ status.toString());
    }

    /**
     * Chooses the action by the tapped view's id: call, email or text. Any other view, including
     * the header and a null view, opens the contact dialog.
     */
    public void onContact(View v)
    {
        int viewId = -1;
        if (v != null)
        {
            viewId = v.getId();
        }
        if (viewId == R.id.contact)
        {
            ProjectUtil.doPhoneCall(_brandConfig.getBrandNumber(), null, this, _brandConfig);
        }
        else if (viewId == R.id.email)
        {
            ProjectUtil.emailRealtor(this, null, "etype=I", _brandConfig.getEmail(), "0", _brandConfig);
        }
        else if (viewId == R.id.text)
        {
            ProjectUtil.textRealtor(this, "etype=I", null, _brandConfig);
        }
        else
        {
           ProjectUtil.displayContactDialog(this, _brandConfig, null, "etype=I");
        }
    }

    /**
     * Synchronized with downloadInNewThread, so two calls cannot both see no live worker and start
     * two threads. With a worker alive the image only joins the queue; otherwise it is queued and
     * a new worker starts on it.
     */
    private synchronized void downloadCurrentImage(final MenuAdapter adapter, final Image img)
    {
        if (largeImageDownloadThread != null && largeImageDownloadThread.isAlive())
        {
            imageDownloadQueue.offer(img);
        }
        else
        {
            imageDownloadQueue.offer(img);
            downloadInNewThread(adapter);
        }
    }

    private synchronized void downloadInNewThread(final MenuAdapter adapter)
    {
        largeImageDownloadThread = new Thread(new Runnable(){

            @Override
            public void run() {
                // The loop runs until the queue is empty. Each image is taken off the queue
                // before it is fetched, so an image whose bitmap comes back null is dropped.
                while(imageDownloadQueue.size() > 0)
                {
                    Image img = imageDownloadQueue.peek();
                    imageDownloadQueue.remove(img);
                    // A non-null bitmap triggers notifyDataSetChanged on the UI thread, so getView
                    // runs again for the visible rows and can show the icon.
                    Bitmap bmp = img.getImageBitMap(true);
                    if (bmp != null)
                    {
                        runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();

                            }

                        });
                    }
                }
            }

        });
        largeImageDownloadThread.start();
    }

    /**
     * After the initial delay, every 3 seconds the UI thread moves the gallery one item right. At
     * the last place it first jumps to 0 and then moves right, so with 4 places the positions run
     * 1, 2, 3 and then 1 again.
     */
    private void setupScroll(int initialdelay) {
        TimerTask tt = new TimerTask() {
          public void run() {
            runOnUiThread(new Runnable(){
              @Override
              public void run() {
                Gallery g = (Gallery)findViewById(R.id.propGallery);
                int pos = g.getSelectedItemPosition();
                // With no results the limit is -1, so any position is reset to 0 before the move.
                if (pos >= (results!=null?results.getTotalPlaces():0) - 1)
                {
                  g.setSelection(0);
                }
                g.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
              }});
          }
        };
        
        // Only one timer runs at a time; while one exists, the task built above is never
        // scheduled.
        if (scroll == null)
        {
	        scroll = new Timer();
	        scroll.scheduleAtFixedRate(tt,initialdelay, 3000);
        }
    }
    
    /**
     * Cancelling stops all future runs, and clearing the field lets setupScroll create a new timer
     * later.
     */
    private void stopScroll()
    {
    	if (scroll != null)
    	{
    		scroll.cancel();
    		scroll = null;
    	}
    }
    
    /**
     * Click handler that closes any open drawer.
     */
    public void closeMenu(View v)
    {
        if (mDrawerLayout != null)
        {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Gallery button handler: stops auto-scroll so the selection cannot move, then opens the
     * selected place.
     */
    public void showDetails(View v) 
    {
	    stopScroll();
	    Gallery gal = (Gallery)findViewById(R.id.propGallery);
	    handleItemSelect(gal.getSelectedItemPosition());
    }
    
    
    /**
     * Click handler that opens the left drawer.
     */
    public void openMenu(View v) {
        if (mDrawerLayout != null)
        {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * A place that needs more data is filled by forwardFill inside a SearchRunnable before
     * showDetails runs from its doneLoading; any other place opens at once.
     */
    protected void handleItemSelect(int position) {
        // Missing results or a position outside the places, such as -1 from an empty gallery,
        // open nothing.
        if (results != null && position >= 0 && position < results.getTotalPlaces()) {
            final AbstractPlace p = results.getPlace(position);
            CrashReporter.logCrashLyticsLog("Details : Selected Listing:" + (p != null ? p.getAddress() : null));
            if (p!= null && p.needsData()) {
                final int pos = position;
                SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving information...") {

                    @Override
                    protected void doneLoading() {
                        showDetails(pos, p);
                    }

                    @Override
                    protected void doSearch() {
                        p.forwardFill();
                    }

                };
                sr.go();
            }
            else if (p!= null)
            {
                showDetails(position, p);
            }
        }
    }

    /**
     * Passes data through the DataDictionary singleton under the key named in chacheParam, so the
     * next screen can look it up. A Property opens ResultDetail with the full results at its
     * position, and any other place opens AdvancedUIPropertyList with just that place.
     */
    public void showDetails(int position, AbstractPlace p)
    {
        FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Details");

        if (p instanceof Property) {
            DataDictionary.getInstance().putData("searchresults", results);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);
            extras.put("chacheParam", "searchresults");
            ProjectUtil.sendIntentWithFilters(HomeScreen5.this, "ResultDetail", extras, false);

        } else {
            DataDictionary.getInstance().putData("locationlist", p);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);
            extras.put("chacheParam", "locationlist");
            ProjectUtil.sendIntentWithFilters(HomeScreen5.this, "AdvancedUIPropertyList", extras, false);
        }
    }

    /**
     * Tapping the header calls onContact with the header view, whose id is none of the contact,
     * email or text buttons, so the contact dialog opens.
     */
    @Override
    protected void addHeaderBar() {
        ViewGroup hdr = (ViewGroup)findViewById(R.id.homeHeader);

        setHeaderImage(hdr);

        hdr.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
             onContact(v);
            }});
    }

    /**
     * Uses the brand's header bitmap, falling back to the bundled login_header image, and sizes
     * the view to half the drawable's intrinsic size, so a 600x120 drawable is shown at 300x60.
     */
    protected void setHeaderImage(ViewGroup hdr)
    {
        if (hdr != null && _brandConfig != null)
        {
            final Bitmap headerBitmap = _brandConfig.getHeaderImage();
            BitmapDrawable headerDrawable = null;
            if (headerBitmap != null)
            {
                headerDrawable = new BitmapDrawable(getResources(), headerBitmap);
            }

            if (headerDrawable == null)
            {
                headerDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
            }

            // if we were unable to obtain any image for the header, don't do
            // anything and keep the header blank.
            if (headerDrawable != null)
            {
                ImageView iv = (ImageView)hdr.findViewById(R.id.headerimage);
                iv.getLayoutParams().height = headerDrawable.getIntrinsicHeight()/2;
                iv.getLayoutParams().width = headerDrawable.getIntrinsicWidth()/2;
                iv.setImageDrawable(headerDrawable);
            }
        }
    }

    /**
     * Creates the search once. doSearch fetches the next page into results when a location is
     * known, and doneLoading then either shows the gallery and both buttons or hides them.
     */
    private void getNextPage() {
        if (searchThread == null) {
            searchThread = new SearchRunnable(this, 2, "", false) {
                @Override
                protected void doneLoading() {
                    // An error result or one with no places takes the else branch, which hides the
                    // gallery and both buttons.
                    if (HomeScreen5.this.results != null && !HomeScreen5.this.results.isError() && HomeScreen5.this.results.getTotalPlaces() > 0)
                    {
                        Gallery gal = (Gallery)findViewById(R.id.propGallery);
                        int currentPos = gal.getSelectedItemPosition();
                        findViewById(R.id.showInMap).setVisibility(View.VISIBLE);
                        findViewById(R.id.showInList).setVisibility(View.VISIBLE);
                        ga = new SAListingsAdapter(results, _brandConfig, HomeScreen5.this,
                                R.layout.home_location_item_v2) {
                        	protected void populateLayout(int position, View convertView, AQuery aq)
                        	{
                        		super.populateLayout(position, convertView, aq);
                                View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
                                View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);
                                convertView.findViewById(R.id.ResultThumbnail).getLayoutParams().height = (int)HomeScreen5.this.getResources().getDimension(R.dimen.home_search_list_thumb_height);
                                openHouseLayout.setVisibility(View.GONE);
                                courtesyLayout.setVisibility(View.GONE);
                        	}
                        };
                        gal.setAdapter(ga);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        gal.setVisibility(View.VISIBLE);
                        findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
                        // Only a positive saved position is restored; -1 means nothing was
                        // selected.
                        if (currentPos  > 0) {
                            gal.setSelection(currentPos);
                        }
                    if (screenActive) {
                        setupScroll(5000);
                    }
                    gal.setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            stopScroll();
                            return false;
                        }
                    });
                    }
                    else
                    {
                        findViewById(R.id.showInMap).setVisibility(View.GONE);
                        findViewById(R.id.showInList).setVisibility(View.GONE);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                protected void doSearch() {
                	// Falls back to the best last known location when no GPS update has arrived.
                	// Without any location no search runs, results stays null and the gallery is
                	// hidden, so a later onGPSUpdate can try again.
                	if (curentLocation == null && gpsManager != null)
                	{
                		curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen5.this);
                	}
                    if (curentLocation != null)
                    {
                        // The first call starts at page 0 with a new PlaceResults; later calls ask
                        // for the page after results.getCurrentPage(), passing the same object to
                        // _server.search.
                        int page = 0;
                        if (results == null) {
                            results = new PlaceResults();
                        } else {
                            page = results.getCurrentPage();
                            page++;
                        }
                        HomeScreen5.this._server.search(SearchProvider.HOME_SCR_SEARCH, page, HomeScreen5.this.results, HomeScreen5.this.resultsPerPage);
                    }
                }
            };
        }
        // isRunning keeps a second go() from starting while a search is still active.
        if (searchThread != null && !searchThread.isRunning()) {
            searchThread.go();
        }
    }

    /**
     * Stores results in DataDictionary and opens the combined results screen in list view at
     * initialPos. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that screen in the task
     * forward and clears the activities above it.
     */
    protected void showInList(int initialPos) {
        if (results != null)
        {
            final AbstractPlace p = results.getPlace(initialPos);
            CrashReporter.logCrashLyticsLog("Map : Selected Listing:" + p.getAddress());

            DataDictionary.getInstance().putData("searchresults", results);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("defaultView", SearchResults.LIST_VIEW_ID);
            extras.put("searchtype", SearchProvider.SEARCH_GPS);
            extras.put("position", initialPos);
            extras.put("chacheParam", "searchresults");
            Intent nextAction = ProjectUtil.getIntentForFilterString(this,
                    "CombinedResultScreen", extras);
            nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextAction);
        }
    }

    /**
     * Same as showInList, but opens the combined results screen in map view.
     */
    protected void showInMap(int initialPos){
        if (results != null)
        {
            final AbstractPlace p = results.getPlace(initialPos);
            CrashReporter.logCrashLyticsLog("Map : Selected Listing:" + p.getAddress());

            DataDictionary.getInstance().putData("searchresults", results);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("defaultView", SearchResultsBase.MAP_VIEW_ID);
            extras.put("searchtype", SearchProvider.SEARCH_GPS);
            extras.put("position", initialPos);
            extras.put("chacheParam", "searchresults");
            Intent nextAction = ProjectUtil.getIntentForFilterString(this,
                    "CombinedResultScreen", extras);
            nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextAction);
        }
    }

    /**
     * Stops the timer so it no longer posts gallery moves while the screen is hidden; onResume
     * starts a new one when results exist.
     */
    @Override
    public void onPause(){
        super.onPause();
        screenActive = false;
        stopScroll();
    }

    /**
     * Drawer list adapter; downloadToken holds the positions whose icon download is queued, so
     * repeated getView calls for the same row queue it only once.
     */
    class MenuAdapter extends BaseAdapter
    {
        List<MenuItem> menuItems = null;
        private Set<Integer> downloadToken = null;
        public MenuAdapter(List<MenuItem> menuItems) {
            this.menuItems = menuItems;
            downloadToken = new HashSet<Integer>();
        }

        @Override
        public int getCount() {
            return menuItems != null?menuItems.size():0;
        }

        @Override
        public Object getItem(int position) {
            return menuItems!=null?menuItems.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
            {
                convertView = View.inflate(HomeScreen5.this, R.layout.home_menu_list_item, null);
            }

            MenuItem item = (MenuItem)getItem(position);
            TextView menuLabel = (TextView)convertView.findViewById(R.id.menuItem);
            ImageView iv = (ImageView)convertView.findViewById(R.id.menuIcon);
            View progressLayout = convertView.findViewById(R.id.progressLayout);

            menuLabel.setText(item.getName());
            menuLabel.setTextColor(_brandConfig.getTextColor2());

            Image bimg = null;
            if (item != null){
                bimg = item.getImage();
            }

            // MenuAction reads this tag to learn which item was tapped.
            convertView.setTag(item);

            // Reset first because rows are recycled; a reused row would otherwise keep the
            // previous item's icon.
            iv.setVisibility(View.INVISIBLE);
            if (bimg != null) {
                Bitmap bm = null;
                if (bimg != null)
                {
                    bm = bimg.getImageBitMap(false);
                }
                if (bm != null)
                {
                    iv.getLayoutParams().width = HomeScreen5.this.getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_width);
                    iv.getLayoutParams().height = HomeScreen5.this.getResources().getDimensionPixelSize(R.dimen.flyout_home_screen_menu_item_image_height);
                    iv.setImageBitmap(bm);
                    // Clearing the token lets this position queue a new download if its bitmap is
                    // missing again later.
                    downloadToken.remove(position);
                    iv.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                }
                else if (!downloadToken.contains(position) && bimg!=null)
                {
                    downloadToken.add(position);
                    downloadCurrentImage(this, bimg);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                progressLayout.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
            }

            // Each row gets a new state drawable, and pressed rows take the brand header color.
            StateListDrawable sdl = new StateListDrawable();
            sdl.addState(new int[]{android.R.attr.stateNotNeeded}, new ColorDrawable(0xEEEEEE));
            sdl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(_brandConfig.getHeaderColor()));
            convertView.setBackgroundDrawable(sdl);
            return convertView;
        }

    }

    /**
     * Reads the MenuItem from the row tag set in getView and runs the same action path as the
     * grid, logged under the drawer menu's event name.
     */
    class MenuAction implements OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final MenuItem menuData = (MenuItem)view.getTag();
            String menuLabel = menuData.getName();
            FlurryLogger.logFlurryEvent("01-Hamburger Menu", "Menu Items", menuLabel);
            CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
            onClickActionWithoutLog(menuData, menuLabel);

        }

    }

    /**
     * Only the first location update with no results yet starts a search; once results exist,
     * later updates do not refresh the gallery.
     */
    @Override
    public void onGPSUpdate(Location location){
        super.onGPSUpdate(location);
        if (results == null) {
            getNextPage();
        }
    }

    /**
     * Adds nothing to the parent's teardown; the scroll timer is already stopped in onPause.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        
    }
}
