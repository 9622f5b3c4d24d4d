/*
 * Shows the home menu as a branded list and turns each tapped entry into an action.
 * continueBuildingUI resolves the static curMenu, either from the login server response or from a
 * submenu stored before this screen was relaunched, and fills a ListView through EfficientAdapter.
 * onItemClick passes the row's tagged MenuItem to onClickAction, which requests authentication,
 * opens a non-empty submenu by relaunching the home screen, or calls handleActions. handleActions
 * maps the item's type string to an int code through getActionType and starts the matching screen
 * or background request. Missing row icons are fetched one at a time by a worker thread that
 * drains a shared queue, while GPS listening between onResume and onPause keeps curentLocation
 * current.
 */
package com.lorranix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.AdvancedSearch;
import com.lorranix.android.search.ErrorAction;
import com.lorranix.android.search.NeighborhoodSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;
import com.lorranix.android.xml.Share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Home screen that shows the main menu as a list and dispatches the
 * selected menu actions.
 *
 */
public class MenuListNew extends HomeActivity implements
        AdapterView.OnItemClickListener, GPSCallback {

    /**
     * Action codes produced by getActionType and switched on in handleActions. Some of these
     * values are also passed as request codes to startActivityForResult, so their numbers matter
     * to onActivityResult.
     */
    private static final int GPS_SEARCH_ACTION = 1;
    private static final int RE_AUTHENTICATE_ACTION = 2;
    /**
     * Read once when the class loads and applied with setTextSize to every normal row in getView;
     * group rows override it with 18.
     */
    public static final int LIST_FONT_SIZE = ProjectUtil.getMenuFontHeight();
    /**
     * Top and bottom padding of each normal row's text, in pixels.
     */
    public static final int LIST_FONT_PADDING = 11;

    private static final int WEB_VIEW_ACTION = 3;
    private static final int SAVED_FAVORITES_ACTION = 4;
    private static final int CALL_ACTION = 5;
    private static final int SETTINGS_ACTION = 6;
    private static final int MAP_SEARCH_ACTION = 7;
    private static final int ADDRESS_SEARCH_ACTION = 8;
    private static final int COMMUNITY_SEARCH_ACTION = 9;
    private static final int ZIP_SEARCH_ACTION = 10;

    private static final int LISTING_NUMBER_SEARCH_ACTION = 11;
    private static final int HOT_PICKS_ACTION = 12;
    private static final int FEEDBACK_ACTION = 13;
    private static final int LOCATION_SEARCH_ACTION = 15;
    private static final int OFFICE_SEARCH = 16;
    private static final int AUTHENTICATE = 17;
    private static final int OFFICE_ONLY_SEARCH = 18;
    private static final int AGENT_ONLY_SEARCH = 19;
    private static final int EXTERNAL_WEB_VIEW = 20;
    private static final int REBRAND = 21;
    private static final int IMMEDIATE_SEARCH = 22;
    private static final int WEB_VIEW_NO_HEADER = 23;
    private static final int APP_SHARE = 24;


    /**
     * ADVANCE_SEARCH_ACTION shares the value 2 with RE_AUTHENTICATE_ACTION, but the two are used
     * in different places. FIRST_AUTHENTICATE_ACTION (1) is the only request code that
     * onActivityResult reacts to.
     */
    private static final int ADVANCE_SEARCH_ACTION = 2;
    private static final int FIRST_AUTHENTICATE_ACTION = 1;

    /**
     * Item ids for the options menu; onOptionsItemSelected switches on these values.
     */
    private static final int APP_SETTINGS = 2;
    private static final int APP_EXIT = 1;

    /**
     * Home branding read in addHeaderBar and onStart. While it is null, the layout and list keep
     * their default colours.
     */
    private BrandingInformation _brandConfig = null;
    /**
     * Static, so it is shared by every instance of this screen. onClickAction stores a submenu
     * here before relaunching home, and the new instance shows it. onDestroy and onActivityResult
     * reset it to null so the next build reloads the menu from the login response.
     */
    public static Menu curMenu = null;
    protected SearchProvider _server;

    /**
     * Starts from GPSManager's static location when the instance is created. onGPSUpdate and the
     * GPS-based actions in handleActions overwrite it later.
     */
    private Location curentLocation = GPSManager.getCurrentLocation();
    /**
     * Loaded lazily from an asset on the first getView call and then shared by all rows.
     */
    private Typeface menuFont = null;

    /**
     * Worker that drains imageDownloadQueue. downloadCurrentImage checks isAlive under the
     * activity lock before it starts another worker.
     */
    private Thread largeImageDownloadThread = null;
    /** we cannot download image simultaneously. So make a Queue and process one by one */
    private Queue<Image> imageDownloadQueue = new ConcurrentLinkedQueue<Image>();

    /**
     * Attached to the header bar in addHeaderBar.
     */
    private DevHack devh = new DevHack();

    /**
     * Counts presses on the header bar. On every tenth press (10, 20, 30 and so on) it shows a
     * password dialog, and a matching entry opens the developer activity.
     */
    class DevHack implements View.OnTouchListener {

        int downtimes = 0;
        boolean topcorner,
                bottomcorner,
                leftcorner,
                rightcorner;

        @SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Only ACTION_DOWN events are counted, so a single tap counts once no matter how
                // many move or up events follow it.
                downtimes++;
                if(downtimes%10==0){

                    //Afirm developers password
                    AlertDialog.Builder winAlert = new AlertDialog.Builder(
                            MenuListNew.this).setCancelable(false);

                    winAlert.setTitle("Developer Access");

                    final EditText tx = new EditText(MenuListNew.this);
                    tx.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    tx.setHint("Password");
                    winAlert.setView(tx);

                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            String pass = ProjectUtil.textFromEntry(tx);
                            dialog.cancel();
                            // The entry is compared with a string resource without regard to case.
                            // On a mismatch the dialog simply closes and the press count keeps
                            // climbing.
                            if (pass.equalsIgnoreCase(getString(R.string.devPassword))) {
                                ProjectUtil.sendIntent(MenuListNew.this, "com.lorranix.android.DevHackActivity");
                            }
                        }
                    };
                    winAlert.setNeutralButton("Enter", okListener);

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                        }
                    };
                    winAlert.setNegativeButton("Cancel", cancelListener);
                    winAlert.show();
                    
                }
            }
            // Returning false leaves the touch unconsumed, so the header's normal touch handling
            // still runs.
            return false;
        }

    }

    /**
     * Colours the header with the brand and shows its header image, falling back to the bundled
     * login_header drawable when the brand has none. The image is shown at half its intrinsic
     * size, so a 400x120 image is laid out at 200x60. If the layout has no HeaderBar, or no brand
     * is available, nothing is changed.
     */
    protected void addHeaderBar() {
        final ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
        if (hdr != null) {
            // The developer touch counter is attached even when no branding exists.
            hdr.setOnTouchListener(devh);
            _brandConfig = SearchProvider.getHomeBrand();
            if (_brandConfig != null) {
                hdr.setBackgroundColor(_brandConfig.getHeaderColor());
                Bitmap bmdtemp = _brandConfig.getHeaderImage();

                BitmapDrawable drawable1 = null;
                if (bmdtemp != null) {
                    drawable1 = new BitmapDrawable(
                            getResources(), bmdtemp);
                }
                if (drawable1 == null) {

                    drawable1 = new BitmapDrawable(
                            getResources(),
                            BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.login_header));

                }
                if (drawable1 != null) {

                    // Width and height are set on the existing layout params before the drawable
                    // is assigned, so the half-size box is used at the next layout pass.
                    final ImageView iv = (ImageView) hdr.findViewById(R.id.ImageView01);

                    iv.getLayoutParams().height = drawable1
                            .getIntrinsicHeight() / 2;
                    iv.getLayoutParams().width = drawable1
                            .getIntrinsicWidth() / 2;
                    iv.setImageDrawable(drawable1);
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CrashReporter.Log("LOW MEMORY CALLED");
    }

    /**
     * Opens an analytics session for each start. A continue window of 1800000 ms (30 minutes)
     * means that returning within half an hour extends the same session instead of opening a new
     * one.
     */
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

        FlurryAgent.setContinueSessionMillis(1800000L);
        // The branding is refreshed only once continueBuildingUI has set _server. On a first start
        // this assignment is skipped.
        if (_server != null) {
            _brandConfig = SearchProvider.getHomeBrand();
        }
    }

    /**
     * Stops GPS updates and clears the callback, so no location reaches a paused screen. onResume
     * re-registers both.
     */
    public void onPause() {
        super.onPause();
        gpsManager.stopListening();
        gpsManager.setGPSCallback(null);
    }

    public void onStop() {
        super.onStop();
        // Closes the analytics session opened in onStart.
        FlurryAgent.onEndSession(MenuListNew.this);
    }

    /**
     * Clearing curMenu makes the next home instance load the top-level menu from the login
     * response. The Exit option also calls this method directly.
     */
    protected void onDestroy() {
        super.onDestroy();
        finish();
        curMenu = null;
    }

    public void onRestart() {
        super.onRestart();
    }



    /**
     * Builds the screen: layout, header and list. The background colour uses whatever _brandConfig
     * holds at this point, and addHeaderBar refreshes _brandConfig afterward.
     */
    protected void continueBuildingUI() {
        setContentView(R.layout.home_screen);
        final RelativeLayout homeLayout = (RelativeLayout) findViewById(R.id.homeScreenLayout);
        if (_brandConfig != null) homeLayout.setBackgroundColor(_brandConfig.getBackgroundColor());
        addHeaderBar();
        _server = SearchProvider.getInstance();

        // With neither a stored menu nor a server there is nothing to show, so only an error
        // dialog appears and no list is built.
        if ((curMenu == null) && (_server == null)) {
            doAlertDialog(
                    getString(R.string.general_exception_error),
                    false);
        } else {

            // The login response is consulted only when no submenu was stored. A submenu set by
            // onClickAction is shown as it is.
            if (  curMenu == null && _server != null) {
                final Response res = _server
                        .getLoginServerResp();
                final MainMenu mm = (res != null) ? res
                        .getMainMenu() : null;
                curMenu = (mm != null) ? mm.getMenu() : null;
                /**
                 * Menu type 1 is a grid menu and gets reorganized; anything
                 * other than a list menu (type 0) is treated as a session error.
                 */
                if (curMenu != null
                        && curMenu.getMenuType() == 1) {
                    ProjectUtil.reOrganizeMenu(curMenu);
                } else if (curMenu == null
                        || curMenu.getMenuType() != 0) {
                    ProjectUtil.getIntentForFilterString(this, "LoginShim", null);
                    // The error screen is told to open the login activity next. Returning here
                    // leaves the list without an adapter.
                    showErrorDialog(
                            MenuListNew.this.getString(R.string.session_error),
                            ProjectUtil.getLoginActionClass(
                                    getApplicationContext()));
                    return;
                }
            }

            final RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            final ListView l1 = (ListView) findViewById(R.id.listView);
            // The adapter reads curMenu at this moment. Later changes to the static field do not
            // affect this list.
            l1.setAdapter(new EfficientAdapter(this, curMenu));
            l1.setOnItemClickListener(this);
            // A transparent cache colour hint stops the list from painting a solid colour behind
            // rows while scrolling, so the background set below stays visible.
            l1.setCacheColorHint(0);
            // Defaults to the app resource colour and is replaced by the brand's menu background
            // colour when the branding provides one.
            int bgcolor = getResources().getColor(R.color.app_background);
            int linecolor = 0;
            if (_brandConfig != null) {
                final BrandingInfo info = _brandConfig
                        .getBrinfoXmlObject();

                String col = (info != null) ? info
                        .getMenuBackgroundColor() : null;

                if (col != null) {
                    bgcolor = Color.parseColor(col);
                }

                col = (info != null) ? info.getGridBorderColor() : null;

                // A missing or blank border colour gives 0, which is fully transparent, so the
                // divider disappears.
                linecolor = ((col != null) && (col.trim()
                        .length() > 0)) ? Color.parseColor(col)
                        : 0;
                /***  set the divider to colour
                 */
                GradientDrawable gr = new GradientDrawable(
                        GradientDrawable.Orientation.BL_TR, new int[]{
                                0,								//make one end change to background colour
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                linecolor,
                                0,								//make the other end change to background colour
                        });
                // Alpha 112 of 255, about 44 percent opacity, which softens the border colour.
                gr.setAlpha(112);
                l1.setDivider(gr);
                l1.setDividerHeight(2);

            }
            //set background colour for any direct draw items (including divider)
            l1.setBackgroundColor(bgcolor);

            l1.setLayoutParams(lp);


            // The static flag limits the rating prompt to once per process, even when this screen
            // is rebuilt for submenus.
            if (RatingAppUtil.isRatingAvailable(this) && !ProjectUtil.isRateDialogueShown) {
                ProjectUtil.isRateDialogueShown = true;
                new RatingAppUtil(this).handleRatingProcess();
            }
        }

    }

    /**
     * Initialize the GPS to get the current location data.
     */

    public void onResume() {
        // Starts location updates and registers this screen for onGPSUpdate. This pairs with the
        // stop in onPause.
        super.onResume();
        gpsManager.startListening(getApplicationContext());
        gpsManager.setGPSCallback(this);

    }

    /**
     * Show the error screen with the specified text, optionally naming the
     * activity to open next.
     *
     * @param msg The error message to be displayed.
     * @see ErrorAction
     */
    @SuppressWarnings("static-access")
    protected void showErrorDialog(final String msg, final String nextact) {

        // Starts ErrorAction with the text under "message". The "next" extra is added only when a
        // follow-up activity class is given.
        final Intent error = new Intent();
        error.setClass(this, ErrorAction.class);
        error.putExtra("message", msg);

        if (nextact != null) {
            error.putExtra("next", nextact);
        }
        startActivity(error);
    }

    /* Creates the menu items */
    public boolean onCreateOptionsMenu(final android.view.Menu menu) {
        // The order values put Settings (1) above Exit (2) in the menu.
        menu.add(0, APP_EXIT, 2, "Exit")
                .setIcon(R.drawable.exit);
        menu.add(0, APP_SETTINGS, 1, "Settings")
                .setIcon(R.drawable.settings);
        return true;
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Unknown ids return false so the platform can handle the selection.
        boolean ret = true;
        switch (item.getItemId()) {
            case APP_EXIT:
                // Exit calls onDestroy directly, which clears curMenu and finishes the activity.
                onDestroy();
                break;
            case APP_SETTINGS: {

                final Intent submenuInt = new Intent();
                submenuInt
                        .setClassName(
                                this,
                                "com.lorranix.android.login.SettingsActivity");
                startActivity(submenuInt);
                break;
            }
            default:
                ret = false;
        }
        return ret;
    }


    /**
     * Logs the tap, then picks a path. If the item needs authentication and the current session id
     * differs from the secure one, it goes to login. Otherwise a non-empty submenu relaunches home
     * to show it, and anything else goes to handleActions.
     */
    protected void onClickAction(final com.lorranix.android.xml.MenuItem selectedItem) {
        String menuLabel = selectedItem.getName();
        FlurryLogger.logFlurryEvent("01-Main Menu", "Menu Items", menuLabel);
        boolean authenticate = selectedItem.isAuthenticate();

        if (authenticate && !DataProvider._jsessionid.equalsIgnoreCase(
                DataProvider.SECURE_LOGIN_SESSION_ID)) {

            String dataType = selectedItem.getDataType();
            // Data type and parameters are stored before login so that the authenticated flow can
            // use them.
            DataProvider.SERVER_PARAMS = selectedItem.getParameters();
            if (_server != null) {
                _server.setApplication(dataType);
            }

            final Intent i = ProjectUtil.getIntentForFilterString(this, "ProAuthenticate", null);

            FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "Menu Option - Home Screen");
            startActivityForResult(i, RE_AUTHENTICATE_ACTION);

        } else {

            final Menu submenu = selectedItem.getMenu();
            if (submenu != null && submenu.getMenuItems().size() > 0) {
                // The "Home" action with the template and package categories starts a new home
                // screen, which shows the submenu stored in curMenu.
                final Intent goHome = new Intent("Home");
                goHome.addCategory(getString(R.string.home_template));
                goHome.addCategory(getPackageName());

                MenuListNew.curMenu = submenu;
                startActivity(goHome);

            } else {
                handleActions(selectedItem);
            }
        }
    }

    /**
     * Runs at most one download worker at a time. If a worker is alive, the image is only queued
     * and that worker will pick it up. Otherwise the image is queued and a new worker starts. Both
     * paths hold the activity lock, as downloadInNewThread does.
     */
    private synchronized void downloadCurrentImage(final EfficientAdapter adapter, Image img) {
        if (largeImageDownloadThread != null && largeImageDownloadThread.isAlive()) {
            /**  means currently some thread is running, so it to queue. When that complete, it will take from queue
             * and continue */
            imageDownloadQueue.offer(img);
            return;

        } else {
            /** if not just add to queue, do not peek 	 */
            imageDownloadQueue.offer(img);
            downloadInNewThread(adapter);
        }


    }

    /**
     * The worker loops until the queue is empty. For each image it peeks, fetches with
     * getImageBitMap(true), then removes the image. Every successful bitmap triggers
     * notifyDataSetChanged on the UI thread, so getView rebuilds the rows and picks the image up
     * through getImageBitMap(false).
     */
    private synchronized void downloadInNewThread(final EfficientAdapter adapter) {
        largeImageDownloadThread = new Thread(new Runnable() {
            public void run() {

                while (imageDownloadQueue.size() > 0) {
                    Image img = imageDownloadQueue.peek();
                    Bitmap bmp = img.getImageBitMap(true);
                    // Removing only after the fetch keeps the image counted in the queue while it
                    // downloads, so the loop condition stays true until the image is done.
                    imageDownloadQueue.remove(img);
                    if (bmp != null) {
                        runOnUiThread(new Runnable() {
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

    protected void handleActions(final com.lorranix.android.xml.MenuItem selectedItem) {
        final String action = selectedItem.getMenuType();
        // Unknown or null type strings map to 0, which matches no case below.
        final int TYPE = getActionType(action);
        Intent i = null;
        if (TYPE == AUTHENTICATE) {
            //just authenticate, don't fetch anything
            String dataType = selectedItem.getDataType();
            DataProvider.SERVER_PARAMS = selectedItem.getParameters();
            if (_server != null) {
                _server.setApplication(dataType);
            }

            i = ProjectUtil.getIntentForFilterString(this, "ProAuthenticate", null);
            FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "All Status request- Home Screen");
            // The request code is 2 - 1 = 1, equal to FIRST_AUTHENTICATE_ACTION, so a successful
            // login is handled by onActivityResult, which reloads home.
            startActivityForResult(i, RE_AUTHENTICATE_ACTION - FIRST_AUTHENTICATE_ACTION);
        } else {
            //any save params for the action to be taken, save here
            String dataType = selectedItem.getDataType();
            // Every non-authentication action starts from a clean state. The item's parameters and
            // data type are stored, and the server's advanced and refine parameters are cleared,
            // before any screen opens.
            DataProvider.SERVER_PARAMS = selectedItem.getParameters();
            if (_server != null) {
                _server.setApplication(dataType);
                _server.clearAdvancedSearchParams();//this is new App, clear everything
                _server.resetRefineParameters();
            }

            AdvancedSearch.cleanBeforeCallingIntent();
            /**
             * The following Actions were reached based on the pressed menu
             * item.
             */
            switch (TYPE) {
                case CALL_ACTION: // CALL
                    // doPhoneCall dials using _brandConfig, so the number passed here does not
                    // change what is called.
                    doPhoneCall(DataProvider.getHomeBrand().getBrandNumber());
                    break;

                case HOT_PICKS_ACTION:  // HOT_PICKS
                // Hot picks and GPS search share one path. It requires GPS to be enabled and a
                // last known location; otherwise it shows the no-GPS prompt or an error. Results
                // open in the view type saved under "default_view_new".
                case GPS_SEARCH_ACTION:  // GPS_SEARCH
                    if (!GPSManager.isGPSEnabled(getApplicationContext())) {
                        GPSManager.buildAlertMessageNoGps(MenuListNew.this);
                    } else {
                        curentLocation = gpsManager
                                .getBestLastKnownLocation(getApplicationContext());
                        if (curentLocation == null) {
                            doAlertDialog(
                                    getString(R.string.gps_error_text),
                                    false
                            );
                        } else {
                            int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
                            ProjectUtil.callSearchResults(this, SearchProvider.SEARCH_GPS, defaultView);
                        }
                    }
                    break;

                case IMMEDIATE_SEARCH: //IMMEDIATE_SEARCH
                    if (!GPSManager.isGPSEnabled(getApplicationContext())) {
                        GPSManager.buildAlertMessageNoGps(MenuListNew.this);
                    } else {
                        curentLocation = gpsManager
                                .getBestLastKnownLocation(getApplicationContext());
                        if (curentLocation == null) {
                            doAlertDialog(
                                    getString(R.string.gps_error_text),
                                    false
                            );
                        } else {
                            int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
                            ProjectUtil.callSearchResults(this, SearchProvider.IMMEDIATE_SEARCH, defaultView);

                        }
                    }
                    break;
                case SAVED_FAVORITES_ACTION:  // SAVED_FAVORITES
                    handleSavedSearch();
                    break;
                case ADVANCE_SEARCH_ACTION: // ADVANCED_SEARCH_ACTION
                // Advanced and address search open the same screen. The categories are the package
                // name plus the template from ADVANCED_SEARCH_SCREEN_TEMPLATE, with "0" when that
                // key is missing.
                case ADDRESS_SEARCH_ACTION: {
                    AdvancedSearch.cleanRetainedValues();

                    final List<String> categoryList = new ArrayList<String>();
                    categoryList.add(getPackageName());
                    String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
                    if (null == value) {
                        value = "0";
                    }
                    categoryList.add(value);

                    ProjectUtil.sendIntentWithFiltersAndCategory(this, "AdvancedSearch", null, null, categoryList, false);

                    break;
                }
                case WEB_VIEW_NO_HEADER:
                case WEB_VIEW_ACTION:  // WEB
                    // WEB_VIEW_NO_HEADER differs from WEB_VIEW only in the "header" extra, which
                    // is true just for WEB_VIEW_ACTION. CLEAR_TOP clears activities above an
                    // existing web view instance. A blank or missing URL shows an error instead.
                    final String url = selectedItem.getWebView();
                    if (url != null && url.trim().length() > 0) {
                        final Intent webview = new Intent();
                        webview.setClassName(this,
                                ProjectUtil.getWebViewActivityClass()
                        );
                        webview.putExtra("url", url);
                        webview.putExtra("popup", "true");
                        webview.putExtra("area", false);
                        webview.putExtra("header", TYPE == WEB_VIEW_ACTION);
                        webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(webview);
                    } else {
                        doAlertDialog(
                                getString(R.string.general_exception_error),
                                false
                        );
                    }
                    break;
                case EXTERNAL_WEB_VIEW: //open in external browser
                    // Same URL check as the in-app web view, but the page opens in the device
                    // browser.
                    final String extUrl = selectedItem.getWebView();
                    if (extUrl != null && extUrl.trim().length() > 0) {
                        ProjectUtil.openInExternalBrowser(this, extUrl);
                    } else {
                        doAlertDialog(
                                getString(R.string.general_exception_error),
                                false
                        );
                    }
                    break;
                case COMMUNITY_SEARCH_ACTION:
                    ProjectUtil.sendIntent(this, "com.lorranix.android.search.CommunitySearch", "searchtype", SearchProvider.AJAX_STATELIST);
                    break;
                case ZIP_SEARCH_ACTION:
                    ProjectUtil.sendIntent(this, "com.lorranix.android.search.ZipSearch");
                    break;
                case LISTING_NUMBER_SEARCH_ACTION:
                    ProjectUtil.sendIntent(this, "com.lorranix.android.search.ListingSearch");
                    break;
                case FEEDBACK_ACTION:
                    ProjectUtil.sendEmail(this, _brandConfig);
                    break;

                case MAP_SEARCH_ACTION:
                    // Uses the same GPS-enabled and known-location checks as GPS search, then
                    // opens the map screen.
                    if (!GPSManager.isGPSEnabled(getApplicationContext())) {
                        GPSManager.buildAlertMessageNoGps(MenuListNew.this);
                    } else {
                        curentLocation = gpsManager
                                .getBestLastKnownLocation(getApplicationContext());
                        if (curentLocation == null) {
                            doAlertDialog(
                                    getString(R.string.gps_error_text),
                                    false
                            );
                        } else {
                            ProjectUtil.sendIntent(this, "com.lorranix.android.mapper.SearchMapper", "searchtype", SearchProvider.SEARCH_MAP);
                        }
                    }
                    break;
                case LOCATION_SEARCH_ACTION:
                    NeighborhoodSearch.cleanRetainedValues();
                    NeighborhoodSearch.cleanBeforeCallingIntent();
                    // The server application is reset to an empty string. The item's data type
                    // travels instead in the "searchType" extra, with a capital T, unlike the
                    // "searchtype" key used by other searches.
                    _server.setApplication("");
                    ProjectUtil.sendIntent(this, "com.lorranix.android.search.NeighborhoodSearch", "searchType", dataType);
                    break;
                case OFFICE_SEARCH:
                case OFFICE_ONLY_SEARCH:
                case AGENT_ONLY_SEARCH:
                    //general search listing for agent/office
                    final Map<String, Object> params = new HashMap<String, Object>();
                    // Mode 1 is sent only for office-only search; office search and agent-only
                    // search both send mode 0.
                    if (TYPE == OFFICE_ONLY_SEARCH) {
                        params.put("mode", 1);
                    } else {
                        params.put("mode", 0);
                    }
                    invokeOfficeAgentSearch(params);
                    break;

                case REBRAND:
                    final Map<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("from", "From Home");

                    ProjectUtil.sendIntentWithFilters(this, "BrandUser", params1, false);

                    break;

                case APP_SHARE: {
                    handleAppShare();
                    break;
                }


                // Types without a case, including 0 for unrecognised strings, do nothing after the
                // cleanup above.
                default:
            }
        }
    }

    /**
     * Offers the share channels in a list. "Text Message" appears only when the device can place
     * calls, so list positions shift. The click handler therefore reads the label from the same
     * list rather than relying on a fixed index.
     */
    private void handleAppShare() {

        final List<String> items = new ArrayList<String>();

        boolean callFlag = new ProjectUtil().isCallAvailable(getApplicationContext());
        items.add("Facebook");
        items.add("Twitter");
        if (callFlag) {
            items.add("Text Message");
        }
        items.add("Email");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        builder.setTitle("Share This App");
        builder.setInverseBackgroundForced(true);



        // A null listener simply dismisses the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();

                String label = items.get(item);

                getShareMessageAndPost(label);

            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Fetches share content for the chosen channel and then posts it. doSearch asks the server for
     * data using a one-letter channel code, and doneLoading dispatches to the matching shareVia
     * method.
     */
    private void getShareMessageAndPost(final String label) {

        final String guid = ProjectUtil.getGuid(this);

        SearchRunnable sr = new SearchRunnable(

                this, 1,
                "Loading...") {

            Email email = null;
            Share share = null;

            @Override
            protected void doSearch() {
                // Labels map to codes "T", "E", "F" and "W"; any other label sends an empty code.
                String shareType = "";
                if ("Text Message".equals(label)) {
                    shareType = "T";
                } else if ("Email".equals(label)) {
                    shareType = "E";
                } else if ("Facebook".equals(label)) {
                    shareType = "F";
                } else if ("Twitter".equals(label)) {
                    shareType = "W";
                }

                final Response res = _server.getAppSharingData(guid, shareType);
                this.email = res != null ? res.getEmail() : null;
                this.share = res != null ? res.getShare() : null;
            }

            @Override
            protected void doneLoading() {
                // An error is shown only when both parts are missing. If the response holds only
                // an email while Twitter was chosen, shareViaTwitter gets null and does nothing.
                if (email == null && share == null) {
                    String error = SearchProvider.getLastError();
                    ProjectUtil.doAlertDialog(error, MenuListNew.this, false);
                } else {
                    if ("Text Message".equals(label)) {
                        FlurryLogger.logFlurryEvent("01- Share App", "Share", "Text Message");
                        shareViaSMS(share);
                    } else if ("Email".equals(label)) {
                        FlurryLogger.logFlurryEvent("01- Share App", "Share", "Email");
                        shareViaEmail(email);
                    } else if ("Facebook".equals(label)) {
                        FlurryLogger.logFlurryEvent("01- Share App", "Share", "Facebook");
                        shareViaFacebook(share);
                    } else if ("Twitter".equals(label)) {
                        FlurryLogger.logFlurryEvent("01- Share App", "Share", "Twitter");
                        shareViaTwitter(share);
                    }
                }
            }

        };

        sr.go();
    }

    /**
     * A missing share or an empty message is skipped without notice; shareViaTwitter and
     * shareViaFacebook follow the same rule.
     */
    private void shareViaSMS(Share share) {
        final String message = share != null ? share.getMessage() : null;
        if (message != null && message.length() > 0) {
            ProjectUtil.sendSMS(this, message);
        }
    }

    private void shareViaTwitter(Share share) {
        final String message = share != null ? share.getMessage() : null;
        if (message != null && message.length() > 0) {
            ProjectUtil.postToTwitter(this, message);
        }
    }

    private void shareViaFacebook(Share share) {
        final String message = share != null ? share.getMessage() : null;
        if (message != null && message.length() > 0) {
            // The link from the share is posted together with the message.
            ProjectUtil.postToFacebook(this, message, share.getUrl());
        }
    }

    /**
     * Builds a send intent with a single recipient, the body and the subject, and lets the user
     * pick a mail client. A null email sends nothing.
     */
    private void shareViaEmail(Email email) {
        if (email != null) {
            final Intent msg = new Intent(android.content.Intent.ACTION_SEND);
            msg.setType("application/octet-stream");
            msg.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email.getTo()});
            msg.putExtra(android.content.Intent.EXTRA_TEXT, email.getBody());
            msg.putExtra(android.content.Intent.EXTRA_SUBJECT, email.getSubject());
            ProjectUtil.showEmailClientOptions(this, msg, false);
        }
    }


    /**
     * Loads the office/agent search screen definition from the server, then opens
     * OfficeAgentSearch. The caller's params map is modified here.
     */
    private void invokeOfficeAgentSearch(final Map<String, Object> params) {

        final com.lorranix.android.search.SearchRunnable sr = new com.lorranix.android.search.SearchRunnable(
                this, 1,
                "Retrieving Search Settings...", false) {

            Response r = null;

            @Override
            protected void doSearch() {
                final String guid = ProjectUtil.getGuid(MenuListNew.this);
                final int sigId = ProjectUtil.getSignatureAppId(MenuListNew.this);
                // The request uses this install's guid and signature app id.
                r = _server.reterivingOfficeAgentSearchScreen(guid, sigId);

            }

            @Override
            protected void doneLoading() {
                if (r != null) {

                    final com.lorranix.android.xml.Error err = r.getError();
                    if (err == null) {
                        // An error-free response is cached in DataDictionary, and only its key is
                        // passed as "chacheParam", so the next screen reads it from the cache.
                        DataDictionary.getInstance().putData("officeagentScreenXML", r);
                        params.put("chacheParam", "officeagentScreenXML");
                        ProjectUtil.sendIntentWithFilters(MenuListNew.this, "OfficeAgentSearch", params, false);

                    } else {
                        // A response carrying an error still opens the screen, but with no cached
                        // key.
                        ProjectUtil.sendIntentWithFilters(MenuListNew.this, "OfficeAgentSearch", params, false);

                    }
                } else {
                    doAlertDialog("Sorry, we are having some temporary server issue, Please try again later.", false);
                }
            }
        };

        sr.go();
    }


    /**
     * Acts only on RESULT_OK for request code 1. It clears the stored menu, goes home so the menu
     * is rebuilt for the new session, and finishes this screen.
     */
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        if ((resultCode == RESULT_OK) && (requestCode == FIRST_AUTHENTICATE_ACTION)) {
            MenuListNew.curMenu = null;
            ProjectUtil.goHome(this);

            finish();

        }
    }


    /**
     * Fetches saved properties and searches. An empty result shows the no-saves message; otherwise
     * the response is cached under "favResults" and the saved list screen opens with that key.
     */
    private void handleSavedSearch() {

        SearchRunnable getsaves = new SearchRunnable(MenuListNew.this, 1, "Retrieving Favorites...") {

            Response responseObj = null;

            @Override
            protected void doSearch() {
                responseObj = _server.getSavedSearchListNew();
            }

            @Override
            protected void doneLoading() {
                if (getFavCount(responseObj) < 1) {
                    doAlertDialog(
                            MenuListNew.this.getString(R.string.no_saves_error),
                            false
                    );
                } else {

                    DataDictionary.getInstance().putData("favResults", responseObj);
                    HashMap<String, Object> searchParams = new HashMap<String, Object>();
                    searchParams.put("chacheParam", "favResults");

                    Intent results = ProjectUtil
                            .getIntentForFilterString(MenuListNew.this, "SavedSearchList", searchParams);
                    startActivity(results);

                }

            }
        };
        getsaves.go();

    }


    /**
     * Adds saved properties and saved searches, treating any null level as zero. For example, 2
     * properties and 3 searches give 5, and a null response gives 0.
     */
    private int getFavCount(Response responseObj) {

        SavedData data = (responseObj != null) ? responseObj.getSaveddata() : null;
        List<SavedProperty> propList = (data != null) ? data.getPropertiesList() : null;
        List<SavedSearch> searchList = (data != null) ? data.getSearchList() : null;
        int propCount = (propList != null) ? propList.size() : 0;
        int searchCount = (searchList != null) ? searchList.size() : 0;
        return propCount + searchCount;

    }


    /**
     * Gets the String version of the action to be taken and determines the
     * corresponding int TYPE.
     *
     * @param action The string representation of the next action.
     * @return An integer constant representing the next action to be taken.
     */
    protected int getActionType(final String action) {
        // Matching ignores case, and the first match wins. Some strings differ from their constant
        // names, such as "BROWSER" for EXTERNAL_WEB_VIEW and "SHARE_APP" for APP_SHARE. A null or
        // unmatched action returns 0.
        return ("AUTHENTICATE".equalsIgnoreCase(action)) ? AUTHENTICATE
                : ("GPS_SEARCH".equalsIgnoreCase(action)) ? GPS_SEARCH_ACTION
                : ("ADVANCED_SEARCH".equalsIgnoreCase(action)) ? ADVANCE_SEARCH_ACTION
                : ("LOCATION_SEARCH".equalsIgnoreCase(action)) ? LOCATION_SEARCH_ACTION
                : ("WEB_VIEW".equalsIgnoreCase(action)) ? WEB_VIEW_ACTION
                : ("FAVORITES".equalsIgnoreCase(action)) ? SAVED_FAVORITES_ACTION
                : ("CALL".equalsIgnoreCase(action)) ? CALL_ACTION
                : ("SETTINGS".equalsIgnoreCase(action)) ? SETTINGS_ACTION
                : ("MAP_SEARCH".equalsIgnoreCase(action)) ? MAP_SEARCH_ACTION
                : ("ADDRESS_SEARCH".equalsIgnoreCase(action)) ? ADDRESS_SEARCH_ACTION
                : ("COMMUNITY_SEARCH".equalsIgnoreCase(action)) ? COMMUNITY_SEARCH_ACTION
                : ("ZIP_SEARCH".equalsIgnoreCase(action)) ? ZIP_SEARCH_ACTION
                : ("LISTING_NUMBER_SEARCH".equalsIgnoreCase(action)) ? LISTING_NUMBER_SEARCH_ACTION
                : ("HOT_PICKS".equalsIgnoreCase(action)) ? HOT_PICKS_ACTION
                : ("FEEDBACK".equalsIgnoreCase(action)) ? FEEDBACK_ACTION
                : ("OFFICE_SEARCH".equalsIgnoreCase(action)) ? OFFICE_SEARCH
                : ("AGENT_ONLY_SEARCH".equalsIgnoreCase(action)) ? AGENT_ONLY_SEARCH
                : ("OFFICE_ONLY_SEARCH".equalsIgnoreCase(action)) ? OFFICE_ONLY_SEARCH
                : ("BROWSER".equalsIgnoreCase(action)) ? EXTERNAL_WEB_VIEW
                : ("REBRAND".equalsIgnoreCase(action)) ? REBRAND
                : ("IMMEDIATE_SEARCH".equalsIgnoreCase(action)) ? IMMEDIATE_SEARCH
                : ("WEB_VIEW_NO_HEADER".equalsIgnoreCase(action)) ? WEB_VIEW_NO_HEADER
                : ("SHARE_APP".equalsIgnoreCase(action)) ? APP_SHARE
                : 0;
    }

    /**
     * Shows a modal error alert that cannot be dismissed by back or by touching outside. If goBack
     * is true, pressing OK also finishes this screen.
     */
    protected void doAlertDialog(String msg, final boolean goBack) {

        final MenuListNew mln = this;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (goBack) mln.finish();
            }
        };

        final AlertDialog.Builder winAlert = new AlertDialog.Builder(
                this).setCancelable(false);
        winAlert.setIcon(R.drawable.icon);
        winAlert.setTitle(getString(R.string.error_title));
        winAlert.setMessage(msg);
        winAlert.setNeutralButton("OK", okListener);
        winAlert.create().show();
    }

    /************************************************************
     * Adapter that displays the list of Menu items
     ***********************************************************/
    class EfficientAdapter extends BaseAdapter {
        /**
         * Positions whose image has been queued but not yet loaded. This stops repeated redraws
         * from queueing the same image again.
         */
        private Set<Integer> downloadToken = null;

        public EfficientAdapter(MenuListNew context, Menu res) {
            con = context;
            this.res = res;
            downloadToken = new HashSet<Integer>();
        }

        private MenuListNew con;
        private Menu res;

        public int getCount() {

            // Needs a non-null menu, because the size comes straight from its item list.
            return res.getMenuItems().size();
        }

        public Object getItem(int position) {
            return res.getMenuItems().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a fresh row on every call. The item is tagged on the row so onItemClick can read
         * it back.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (con.menuFont == null) {
                con.menuFont = Typeface.createFromAsset(con.getAssets(),
                        "fonts/mainmenu_font.otf");
            }

            final LinearLayout layout = new LinearLayout(con);
            final TextView tv = new TextView(con);

            final ImageView iv = new ImageView(con);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            iv.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            iv.setPadding(10, 0, 0, 0);

            final com.lorranix.android.xml.MenuItem item = (com.lorranix.android.xml.MenuItem) res.getMenuItems().get(
                    position);

            tv.setText(item.getName());

            final Image bimg = (item != null) ? item.getImage() : null;
            final Bitmap bm = (bimg != null) ? bimg.getImageBitMap(false) : null;

            // The icon is shown at half the bitmap size, so a 96x96 bitmap takes 48x48. Once the
            // bitmap is present, the position's pending mark is cleared.
            if (bm != null) {
                iv.getLayoutParams().width = bm.getWidth() / 2;
                iv.getLayoutParams().height = bm.getHeight() / 2;
                iv.setImageBitmap(bm);
                downloadToken.remove(position);
            } else if (!downloadToken.contains(position) && bimg != null) {
                downloadToken.add(position);
                downloadCurrentImage(this, bimg);

            }

            layout.setBackgroundColor(DataProvider.getHomeBrand().getBackgroundColor());

            // The weight of 16 lets the text take the remaining width next to the icon.
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16.0f));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(10, LIST_FONT_PADDING, 0, LIST_FONT_PADDING);
            tv.setTextSize(LIST_FONT_SIZE);
            // The custom font is applied only when the SDK level, parsed from the legacy version
            // string, is above 3.
            if (con.menuFont != null
                    && Integer.parseInt(Build.VERSION.SDK) > 3) {
                tv.setTypeface(con.menuFont);
            }
            tv.setTextColor(DataProvider.getHomeBrand().getTextColor());

            //for menu group type
            if ("MENU_GROUP".equalsIgnoreCase(item.getMenuType())) {
                // Group headers use a smaller bold face with no vertical padding, bottom-aligned
                // text and non-clickable text.
                tv.setClickable(false);
                tv.setFocusable(false);
                tv.setFocusableInTouchMode(false);
                tv.setTextSize(18);

                // This turns "#RRGGBB" into "#70RRGGBB", the alpha-first form Color.parseColor
                // accepts. For example "#FF0000" becomes "#70FF0000", the same colour at alpha
                // 0x70 (112 of 255). Group headers are therefore dimmer than normal rows. A colour
                // that the branding does not give is left as it is.
                BrandingInfo info = DataProvider.getHomeBrand().getBrinfoXmlObject();
                if (info != null && info.getMenuTextColor() != null) {
                    tv.setTextColor(Color.parseColor(info.getMenuTextColor().replace("#", "#70")));
                }

                // The header background uses the brand's full menu background colour, while the
                // row behind it keeps the home brand background.
                if (info != null && info.getMenuBackgroundColor() != null) {
                    tv.setBackgroundColor(Color.parseColor(info.getMenuBackgroundColor()));
                }



                tv.setPadding(10, 0, 0, 0);
                tv.setGravity(Gravity.BOTTOM);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // The icon view is added only when a bitmap exists, so rows without one start their
            // text at the left edge.
            if (bm != null) {
                iv.setPadding(10, 0, 0, 0);
                layout.addView(iv);
            }
            layout.addView(tv);

            layout.setTag(item);
            return layout;
        }
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // The item is taken from the row's tag set in getView, not from the position.
        onClickAction((com.lorranix.android.xml.MenuItem) arg1.getTag());

    }

    protected void doPhoneCall(final String number) {
        // The number argument is not used; both the number and the branding come from
        // _brandConfig.
        ProjectUtil.doPhoneCall(_brandConfig.getBrandNumber(), null, this, _brandConfig);
    }

    public void onGPSUpdate(Location location) {
        // Keeps the latest fix from GPSManager while this screen is registered as its callback.
        this.curentLocation = location;
    }
}
