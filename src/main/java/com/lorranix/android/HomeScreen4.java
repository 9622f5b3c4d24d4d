/*
 * Builds a home screen with a navigation drawer menu taken from the login response and a gallery
 * of nearby places that advances on its own. continueBuildingUI sets the layout, the header images
 * and the drawer menu. onResume or a GPS update then calls getNextPage, whose SearchRunnable
 * searches around the current location, fills the shared results and binds a PlaceAdapter to the
 * gallery before starting the scroll timer. PlaceAdapter asks for the next page when the last
 * loaded place is drawn. Menu icons that are not yet available are queued and loaded by one
 * background thread, which refreshes the menu list.
 */
package com.lorranix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.thirdparty.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HomeScreen4 extends HomeActivity {
    int backgroundColor;
    int textColor;
    AQuery listAQ;
    /**
     * Shared between the search worker, which creates and fills it, and the UI. Null means no page
     * has loaded yet, which onResume and onGPSUpdate test before starting a search.
     */
    PlaceResults results = null;
    /**
     * Built lazily once and reused for every page, so each page request goes through the same
     * runnable and its running state.
     */
    SearchRunnable searchThread = null;
    /**
     * Non-null only while the auto-advance timer runs. stopScroll sets it back to null because a
     * cancelled java.util.Timer cannot be scheduled again, so setupScroll has to make a new one.
     */
    Timer scroll = null;
    /**
     * True between onResume and onPause. A search that finishes while the screen is paused does
     * not start the timer.
     */
    private boolean screenActive = false;
    Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();
    /**
     * Rebuilt each time results are bound to the gallery. The search callback uses it to refresh
     * the list when the search returns no usable places.
     */
    PlaceAdapter ga = null;
    /**
     * Worker that drains imageDownloadQueue. A new one is started only when none is alive.
     */
    private Thread largeImageDownloadThread = null;
    /**
     * Concurrent because the UI thread offers images while the worker peeks at them and removes
     * them.
     */
    private Queue<Image> imageDownloadQueue = new ConcurrentLinkedQueue<>();

    private DrawerLayout mDrawerLayout;

    /**
     * Created in showMenuItems before buildListMenu installs it as the list's click listener, so
     * that order is needed.
     */
    MenuAction actionListener = null;

    @Override
    protected void continueBuildingUI() {

        listAQ = new AQuery(this);

        // Set before addHeaderBar and the menu adapter, which read the header image, text color
        // and header color from it.
        _brandConfig = SearchProvider.getHomeBrand();

        // The layout must be inflated before any findViewById below. Without it the drawer, header
        // and menu list would be null.
        setContentView(R.layout.home_layout_4);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        addHeaderBar();
        showMenuItems();
    }

    /**
     * On the first resume with no results, this starts the first search. Otherwise it binds a
     * fresh adapter to the existing results, restores the selection and restarts the auto-scroll
     * after 5 s, because onPause stopped it.
     */
    @Override
    public void onResume() {
        super.onResume();
        screenActive = true;

        Gallery g = (Gallery) findViewById(R.id.propGallery);
        if (results == null) {
            getNextPage();
        } else if (results != null && g != null) {
            // The position is read before setAdapter, because setting an adapter resets the
            // gallery's selection.
            int currentpos = g.getSelectedItemPosition();
            ga = new PlaceAdapter(results);
            g.setAdapter(ga);
            g.invalidate();
            g.setSelection(currentpos);
            setupScroll(5000);
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Walks from the login response to its main menu, then to the first item's nested menu, then
     * to that menu's items. Any missing link leaves menuItems null, and the list is then shown
     * with zero rows.
     */
    private void showMenuItems() {

        Menu mainmenu;
        List<MenuItem> mainMenuitemList;
        List<MenuItem> menuItems = null;
        Response loginResponse = _server.getLoginServerResp();

        if (loginResponse != null) {
            mainmenu = loginResponse.getMainMenu().getMenu();
        } else {
            mainmenu = null;
        }

        if (mainmenu != null) {
            mainMenuitemList = mainmenu.getMenuItems();
        } else {
            mainMenuitemList = null;
        }

        Menu menu;

        // Only the first entry of the main menu is used. Its nested menu holds the items shown in
        // the drawer.
        if (mainMenuitemList != null && mainMenuitemList.size() > 0) {
            menu = mainMenuitemList.get(0).getMenu();
        } else {
            menu = null;
        }

        if (menu != null) {
            menuItems = menu.getMenuItems();
        }

        actionListener = new MenuAction();
        buildListMenu(menuItems);
    }

    private void buildListMenu(List<MenuItem> menuItems) {
        ListView lv = (ListView) findViewById(R.id.menuList);
        lv.setAdapter(new MenuAdapter(menuItems));
        lv.setOnItemClickListener(actionListener);
    }

    /**
     * Depends on MenuAdapter.getView storing each row's MenuItem as the view tag.
     */
    class MenuAction implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            onClickAction((MenuItem) view.getTag());

        }

    }

    /**
     * Each row shows an item's name and icon. An icon that is not yet available starts a
     * background load once per position, and downloadToken records which positions are waiting.
     */
    class MenuAdapter extends BaseAdapter {

        List<MenuItem> menuItems = null;

        public MenuAdapter(List<MenuItem> menuItems) {
            this.menuItems = menuItems;
            downloadToken = new HashSet<Integer>();
        }

        public int getCount() {

            return menuItems != null ? menuItems.size() : 0;

        }

        public Object getItem(int position) {
            return menuItems != null ? menuItems.get(position) : null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Positions whose icon load is queued. This stops getView from queueing the same image
         * again on every redraw while the load is pending.
         */
        private Set<Integer> downloadToken = null;

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = View.inflate(HomeScreen4.this, R.layout.home_menu_list_item, null);

            }

            MenuItem item = (MenuItem) getItem(position);

            TextView menuLabel = (TextView) convertView.findViewById(R.id.menuItem);
            ImageView iv = (ImageView) convertView.findViewById(R.id.menuIcon);
            View progressLayout = convertView.findViewById(R.id.progressLayout);

            menuLabel.setText(item.getName());
            menuLabel.setTextColor(_brandConfig.getTextColor());
            Image bimg;

            if (item != null) {
                bimg = item.getImage();
            } else {
                bimg = null;
            }

            // MenuAction reads this tag to find the clicked item.
            convertView.setTag(item);

            // The icon stays hidden until a bitmap is present. The progress layout is shown
            // meanwhile.
            iv.setVisibility(View.INVISIBLE);

            if (bimg != null) {

                Bitmap bm;
                if (bimg != null) {
                    // Rows call getImageBitMap with false, while the worker calls it with true. A
                    // null here leads to the queueing branch below.
                    bm = bimg.getImageBitMap(false);
                } else {
                    bm = null;
                }
                if (bm != null) {

                    iv.getLayoutParams().width = getResources().getDimensionPixelSize(
                            R.dimen.flyout_home_screen_menu_item_image_width);

                    iv.getLayoutParams().height = getResources().getDimensionPixelSize(
                            R.dimen.flyout_home_screen_menu_item_image_height);

                    iv.setImageBitmap(bm);
                    // Clears the pending mark so that this position can queue a load again if its
                    // bitmap is missing later.
                    downloadToken.remove(position);
                    iv.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);

                } else if (!downloadToken.contains(position) && bimg != null) {
                    // not cached yet: queue a download once per position
                    downloadToken.add(position);
                    // The adapter is passed along so the worker can refresh this list once an
                    // image loads.
                    downloadCurrentImage(this, bimg);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
            }

            // Built for each row so that the pressed state takes the brand's header color.
            StateListDrawable sdl = new StateListDrawable();
            sdl.addState(new int[]{android.R.attr.stateNotNeeded}, new ColorDrawable(0xeeeeee));
            sdl.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(_brandConfig.getHeaderColor()));
            convertView.setBackgroundDrawable(sdl);

            return convertView;
        }

    }

    /**
     * Synchronized on the activity together with downloadInNewThread, so checking isAlive and
     * starting a worker do not interleave between callers. Both branches queue the image, and only
     * the second starts a worker.
     */
    private synchronized void downloadCurrentImage(final MenuAdapter adapter, Image img) {
        if (largeImageDownloadThread != null && largeImageDownloadThread.isAlive()) {
            imageDownloadQueue.offer(img);
        } else {
            imageDownloadQueue.offer(img);
            downloadInNewThread(adapter);
        }

    }

    /**
     * Replaces the worker reference with a new thread that runs until the queue is empty.
     */
    private synchronized void downloadInNewThread(final MenuAdapter adapter) {
        largeImageDownloadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // takes each image from the queue once and tries to load its bitmap
                while (imageDownloadQueue.size() > 0) {
                    // The image is peeked and removed only after loading, so the queue stays
                    // non-empty while the load runs. Each image is tried once, and a null bitmap
                    // only skips the refresh.
                    Image img = imageDownloadQueue.peek();
                    Bitmap bmp = img.getImageBitMap(true);
                    imageDownloadQueue.remove(img);
                    if (bmp != null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Refreshing the list runs getView again for each row, which reads
                                // the image once more.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
        largeImageDownloadThread.start();
    }

    public void closeMenu(View v) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }

    }

    public void showDetails(View v) {
        // Stops the auto-scroll first so the selection cannot move while the selected place is
        // fetched or opened.
        stopScroll();
        Gallery gal = (Gallery) findViewById(R.id.propGallery);
        handleItemSelect(gal.getSelectedItemPosition());

    }

    public void openMenu(View v) {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void listenVoice(View v) {
        Intent voiceListen = new Intent();
        // The activity is started by class name. Its result comes back in onActivityResult under
        // VOICE_RECO_REQUEST_CODE.
        voiceListen.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
        startActivityForResult(voiceListen, VOICE_RECO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == VOICE_RECO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The recognized Address comes back in the "RETPARAM" extra. Its display text only
                // fills the search field and does not start a search.
                Address address = (Address) data.getSerializableExtra("RETPARAM");

                EditText searchField = (EditText) findViewById(R.id.searchBarLayout).findViewById(
                        R.id.addressField);
                searchField.setText(address.getDisplayAddress());
                FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", "Voice Search");
                FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used",
                        "Voice");
            }
        }else if(resultCode == RESULT_OK && requestCode == FIRST_AUTHENTICATE_ACTION){
            // After a successful first authentication, this clears curMenu, goes to the home
            // screen and finishes this activity.
            curMenu = null ;
            ProjectUtil.goHome(this);
            finish() ;
        }

    }

    @Override
    public void onSearch(View v) {

        CrashReporter.logCrashLyticsLog("Search button Clicked");

        // Read before the search so that the results screen opens in the view stored under
        // "default_view_new".
        int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");

        FlurryLogger.logFlurryEvent("01-Single line entry", "Where Used", "Home Screen");

        EditText searchText = (EditText) findViewById(R.id.searchBarLayout).findViewById(
                R.id.addressField);

        String address = ProjectUtil.textFromEntry(searchText);

        // "debug" in any letter case opens the debug screen. This check comes before the
        // empty-entry check.
        if (address != null && address.equalsIgnoreCase("debug")) {

            showDebugScreen();

        } else if (address == null || address.length() < 1) {

            ProjectUtil.doAlertDialog("Address Please!!.", this,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else {

            // Only the exact uppercase text "CRASH" throws here, on purpose.
            if ("CRASH".equals(address)) {
                throw new RuntimeException("You ask me to crash");
            }

            FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", "Single Line Entry");
            FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Keyboard");

            /** Clearing Advanced Search Param Cache **/
            _server.clearAdvancedSearchParams();
            // The advanced parameters are cleared before the application and address are set, so
            // the search carries only these values.
            _server.setApplication("FOR_SALE");

            _server.setAdvancedSearchParams("address", address);

            ProjectUtil.hideKayboard(this, searchText);

            storeUserInput(address);

            ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_ADDRESS, defaultView, resultsPerPage);
        }

    }

    public void onContact(View v) {

        BrandingInformation temp = null;

        // With the drawer open, or with no valid selection, the general contact dialog opens
        // without a place.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            ProjectUtil.displayContactDialog(this, _brandConfig, null, "etype=I");
        } else {

            Gallery gal = (Gallery) findViewById(R.id.propGallery);

            int currentPos = gal.getSelectedItemPosition();

            // An empty gallery reports -1, which fails this check and falls back to the general
            // dialog.
            if (currentPos < 0 || currentPos >= gal.getCount()) {
                ProjectUtil.displayContactDialog(this, _brandConfig, null, "etype=I");
                return;
            }

            final AbstractPlace ap = results.getPlace(currentPos);

            if (ap != null && ap.needsData()) {
                // A place that still needs data is filled by forwardFill in the background, and
                // the dialog opens in doneLoading.
                SearchRunnable sr = new SearchRunnable(this, 1,
                        "Fetching Property information...") {
                    @Override
                    protected void doneLoading() {

                        AbstractPlace place;

                        // A place that holds several places uses its first one for the dialog.
                        if (ap.placeCount() > 0) {
                            place = ap.getPlace(0);
                        } else {
                            place = ap;
                        }

                        // The place's own brand replaces the results' brand when it has one.
                        BrandingInformation br = results.getBrand();
                        BrandingInformation temp = place.getBrand();
                        if (temp != null) {
                            br = temp;
                        }

                        ProjectUtil.displayContactDialog(HomeScreen4.this, br, place);
                    }

                    @Override
                    protected void doSearch() {
                        ap.forwardFill();
                    }

                };

                sr.go();
            } else {
                BrandingInformation br = results.getBrand();

                if (ap != null) {
                    temp = ap.getBrand();
                }

                if (temp != null) {
                    br = temp;
                }

                ProjectUtil.displayContactDialog(this, br, ap);

            }
        }

    }

    protected void handleItemSelect(int position) {

        // Missing results, positions outside the places, such as -1 from an empty gallery, and
        // null places are ignored.
        if (results != null && position >= 0 && position < results.getTotalPlaces()) {

            // Captured as finals so the callback opens details for the same place that was
            // selected.
            final int pos = position;
            final AbstractPlace p = results.getPlace(position);

            CrashReporter.logCrashLyticsLog("Details : Selected Listing:" + (p != null ? p.getAddress() : null));

            if (p != null && p.needsData()) {
                SearchRunnable sr = new SearchRunnable(this, 1,
                        "Retrieving information...") {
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
            } else if (p != null) {

                showDetails(position, p);
            }
        }
    }

    /**
     * Hands data over through DataDictionary under the key named by the "chacheParam" extra. A
     * Property opens ResultDetail with the whole results and the position. Any other place opens
     * AdvancedUIPropertyList with that place as its list.
     */
    public void showDetails(int position, AbstractPlace p) {

        FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Details");

        if (p instanceof Property) {
            DataDictionary.getInstance().putData("searchresults", results);

            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);
            extras.put("chacheParam", "searchresults");

            ProjectUtil.sendIntentWithFilters(this, "ResultDetail",
                    extras, false);

        } else {
            DataDictionary.getInstance().putData("locationlist", p);

            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);

            extras.put("chacheParam", "locationlist");

            ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList",
                    extras, false);
        }
    }

    /**
     * The main header and the drawer header both get the brand image. setHeaderImage skips a
     * header that is not in the layout.
     */
    @Override
    protected void addHeaderBar() {
        ViewGroup hdr = (ViewGroup) findViewById(R.id.homeHeader);
        ViewGroup hdr1 = (ViewGroup) findViewById(R.id.home_left_drawer_header);

        setHeaderImage(hdr);
        setHeaderImage(hdr1);
    }

    protected void setHeaderImage(ViewGroup hdr) {

        if (hdr == null || _brandConfig == null) {
            return;
        }

        // Without a brand header image, the login_header drawable is used instead.
        Bitmap bmdtemp = _brandConfig.getHeaderImage();
        BitmapDrawable drawable1;
        if (bmdtemp != null) {
            drawable1 = new BitmapDrawable(getResources(), bmdtemp);
        } else {
            drawable1 = null;
        }

        if (drawable1 == null) {
            drawable1 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                    getResources(), R.drawable.login_header));
        }

        if (drawable1 != null) {
            ImageView iv = (ImageView) hdr.findViewById(R.id.headerimage);
            // The image view is sized at half the drawable's intrinsic size. For example, a
            // 600x120 image is shown at 300x60.
            iv.getLayoutParams().height = drawable1.getIntrinsicHeight() / 2;
            iv.getLayoutParams().width = drawable1.getIntrinsicWidth() / 2;
            iv.setImageDrawable(drawable1);
        }

    }

    /**
     * Lazily builds searchThread. Each run appends the next page into the same results object and
     * then rebinds the gallery.
     */
    private void getNextPage() {

        if (searchThread == null) {

            searchThread = new SearchRunnable(this, 2, "", false) {
                @Override
                protected void doneLoading() {

                    int totalCount = 0;

                    // A missing, failed or empty result hides the progress bar and leaves the
                    // placeholder visible. If some places are loaded, the current adapter is
                    // refreshed.
                    if (results == null || results.isError() || results.getTotalPlaces() <= 0) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);

                        if (results != null) {
                            totalCount = results.placeCount();
                        }

                        if (totalCount > 0 && ga != null) {
                            ga.notifyDataSetChanged();
                        }
                        return;
                    }

                    Gallery gal = (Gallery) findViewById(R.id.propGallery);

                    int currentPos = gal.getSelectedItemPosition();
                    ga = new PlaceAdapter(results);
                    gal.setAdapter(ga);
                    findViewById(R.id.placeHolderLayout).setVisibility(View.GONE);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    gal.setVisibility(View.VISIBLE);
                    // Pages are appended to the same results, so the old selection is still valid
                    // after rebinding.
                    if (currentPos > 0) {
                        gal.setSelection(currentPos);
                    }

                    // Only a resumed screen starts the timer.
                    if (screenActive) {
                        setupScroll(5000);
                    }

                    // Any touch stops the auto-scroll. Returning false lets the gallery still
                    // handle the touch. The timer restarts only on the next loaded page or the
                    // next onResume.
                    gal.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            stopScroll();
                            return false;
                        }
                    });

                }

                @Override
                protected void doSearch() {
                    // Falls back to the best last known location. Without any location nothing is
                    // searched, results stays null, and onGPSUpdate retries later.
                    if (curentLocation == null && gpsManager != null) {
                        curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen4.this);
                    }

                    if (curentLocation != null) {

                        int page = 0;

                        // The first search creates the results at page 0. Later searches ask for
                        // the page after the current one, so current page 2 requests page 3.
                        if (results == null) {
                            results = new PlaceResults();
                        } else {
                            page = results.getCurrentPage() + 1;
                        }

                         _server.search(SearchProvider.HOME_SCR_SEARCH, page, results,
                         resultsPerPage);
                    }
                }
            };
        }

        // A request made while a search is running is dropped.
        if (searchThread != null && !searchThread.isRunning()) {
            searchThread.go();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        screenActive = false;
        stopScroll();
    }

    private void setupScroll(int initialdelay) {

        // Every 3000 ms after the initial delay, this sends a right key to the gallery on the UI
        // thread. When the selection is at or past the last place, it is set back to 0 before the
        // key is sent.
        TimerTask tt = new TimerTask() {

            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Gallery g = (Gallery) findViewById(R.id.propGallery);
                        int pos = g.getSelectedItemPosition();

                        if (pos >= (results != null ? results.getTotalPlaces() : 0) - 1) {
                            g.setSelection(0);
                        }
                        g.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    }
                });

            }
        };
        // Only one timer runs at a time. A call while one is running does nothing.
        if (scroll == null) {
            scroll = new Timer();
            scroll.scheduleAtFixedRate(tt, initialdelay, 3000);
        }

    }

    private void stopScroll() {
        if (scroll != null) {
            scroll.cancel();
            scroll = null;
        }

    }

    /**
     * Covers the case where the first search ran without a location and left results null.
     */
    @Override
    public void onGPSUpdate(Location location) {
        super.onGPSUpdate(location);
        if (results == null) {
            getNextPage();
        }
    }

    /**
     * Binds the shared results to gallery pages. The count is the total number of places reported,
     * or placeCount when the results carry an error.
     */
    class PlaceAdapter extends BaseAdapter {
        PlaceResults pr = null;

        public PlaceAdapter(PlaceResults results) {
            pr = results;
        }

        public int getCount() {
            int i = pr != null ? pr.getTotalPlaces() : 0;
            return pr.isError() ? pr.placeCount() : i;
        }

        public Object getItem(int arg0) {
            return pr.getPlace(arg0);
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Clears the activity's image map. onDestroy calls it.
         */
        public void clearBitmaps() {
            images.clear();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(),
                        R.layout.home_full_scr_listing_photo_item, null);
            }

            populateData(convertView, position);

            return convertView;
        }

        private void populateData(View convertView, int position) {

            AbstractPlace place = pr.getPlace(position);

            if (place == null) {
                return;
            }

            TextView price = (TextView) convertView.findViewById(R.id.price);
            TextView indicatorText = (TextView) convertView.findViewById(R.id.indicatorText);
            TextView address = (TextView) convertView.findViewById(R.id.address);
            TextView bedBaths = (TextView) convertView.findViewById(R.id.bedBath);
            TextView brText = (TextView) convertView.findViewById(R.id.brText);
            TextView count = (TextView) convertView.findViewById(R.id.count);
            ImageView img = (ImageView) convertView.findViewById(R.id.lisitngPhoto);

            String baseURL = place.getThumbnailUrl();

            // Height and quality parameters are added after the thumbnail URL. For example, a
            // device width of 720 adds "&height=1440&quality=0.9".
            StringBuilder url = new StringBuilder(baseURL);

            url.append("&height=").append(ProjectUtil.DEVICE_WIDTH * 2);
            url.append("&quality=").append("0.9");

            // Recycling binds AQuery to this row so the load targets its photo view and progress
            // bar. The two true flags turn on AQuery's memory and file caches.
            AQuery aq = listAQ.recycle(convertView);

            Log.i("Image Download", url.toString());

            img.getLayoutParams().height = ProjectUtil.DEVICE_HEIGHT;
            aq.id(R.id.lisitngPhoto).progress(R.id.progressBar)
                    .image(url.toString(), true, true);
            price.setText(place.getPrice());
            address.setText(place.getAddress());

            String brString = place.getLister();

            if (brString != null && brString.length() > 0) {
                brText.setText(brString);
                brText.setVisibility(View.VISIBLE);
            } else {
                brText.setVisibility(View.GONE);
            }

            // For example, position 0 of 25 places shows "1  of  25 ".
            count.setText(position + 1 + "  of  " + pr.getTotalPlaces() + " ");

            DisplayAttributes da = place.getDisplayAttr();

            String beds = da.getBeds();
            String baths = da.getBaths();

            StringBuilder sb = new StringBuilder();

            // For example, beds "3" and baths "2" give "3 bd 2 ba ". An empty value is left out.
            if (beds != null && beds.length() > 0) {
                sb.append(beds).append(" bd ");
            }

            if (baths != null && baths.length() > 0) {
                sb.append(baths).append(" ba ");
            }

            bedBaths.setText(sb.toString());

            indicatorText.setVisibility(View.GONE);

            Collection<Indicator> indicators = null;

            Indicators inds = place.getShortIndicators();

            if (inds != null) {
                indicators = inds.getIndicators();
            }

            if (indicators != null && indicators.size() > 0) {

                String ohString = null;

                // The loop stops at the first NL indicator. The message of the last OH indicator
                // seen before the loop ends is then shown with two trailing spaces.
                for (Indicator indicator : indicators) {
                    String indType = indicator.getType();

                    if ("NL".equalsIgnoreCase(indType)) {
                        indicatorText.setText(indicator.getMessage());
                        indicatorText.setVisibility(View.VISIBLE);
                        break;
                    } else if ("OH".equalsIgnoreCase(indType)) {
                        ohString = indicator.getMessage();
                    }
                }

                if (ohString != null) {
                    indicatorText.setText(ohString + "  ");
                    indicatorText.setVisibility(View.VISIBLE);
                }
            }

            // For example, with 20 places loaded, position 19 gives i = 20. If the last page is 5
            // and the current page is 0, this stops the scroll and fetches the next page. The
            // timer restarts when that page binds.
            int i = position + 1;

            // if we hit the end of the search results and there are more pages
            // get the next page and reset the view.
            if (i >= pr.placeCount() && pr.getLastPage() > pr.getCurrentPage() + 1) {
                stopScroll();
                getNextPage();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ga != null) {
            ga.clearBitmaps(); // This will destroy all the images
        }
    }

}
