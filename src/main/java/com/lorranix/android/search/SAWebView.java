/*
 * Shows a web page from the intent's "url" extra in a WebView, with an optional branded header bar
 * and an optional dialog theme. Link clicks are routed by scheme: tel, mailto and sms links open
 * other apps, http and https links stay in the view, and links starting with the app's package
 * name trigger app actions. "Authenticate" and "Rebrand" links call the shared SearchProvider's
 * webAuthenticateConform through a SearchRunnable, then update its home branding and stored main
 * menu before the activity finishes. The isCanceled flag is set in onPause and cleared in
 * onResume; while it is set, the loading dialog is not shown and server requests are not started.
 * Each Flurry session starts in onStart and ends in onStop.
 */
package com.lorranix.android.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.HomeBrandInfo;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SAWebView extends AppActivity
{
    /**
     * Log tag shared by the activity and its WebViewClient.
     */
    public static final String TAG = "WebView";
    /**
     * Flurry session continuation window: 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes, applied
     * in onStart.
     */
    private static final int FLURRY_MILLIS = 30 * 60 * 1000;
    /**
     * Branding captured in onCreate; addHeaderBar reads its header image from here.
     */
    protected BrandingInformation _brandConfig = null;
    WebView webView = null;
    ProgressBar progressBar = null;
    /**
     * Set from the "area" extra; together with popupMenu it adds the Area item to the options
     * menu.
     */
    protected boolean showArea = false;
    /**
     * Set from the "header" extra, default true; decides whether addHeaderBar runs or the header
     * view is hidden.
     */
    protected boolean showHeader = true;
    /**
     * Set only when the "popup" extra parses as "true" with Boolean.parseBoolean, which ignores
     * case; any other text gives false, and false means no options menu.
     */
    boolean popupMenu;
    /**
     * Shared SearchProvider singleton used for branding, the stored login response and
     * authentication requests.
     */
    protected SearchProvider server = null;
    /**
     * Spinner that the user cannot dismiss; SAWebViewClient shows it on page start and hides it on
     * page finish.
     */
    private ProgressDialog pd;
    /**
     * True while the activity is paused; it stops the loading dialog from showing and stops link
     * handlers from starting server requests.
     */
    private boolean isCanceled = false;
    /**
     * Area view data type captured at creation and passed back when the Area menu item is chosen.
     */
    protected int viewType;    

    /**
     * Reads the intent extras, configures the WebView and its clients, and only then loads the
     * URL, so the clients and headers are in place before the first page event.
     */
    @Override
    public void onCreate(Bundle savedInstances)
    {
        super.onCreate(savedInstances);
        // The no-title feature has to be requested before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        boolean showInPopup = getIntent().getBooleanExtra("showAsDialog", false);
        // The dialog theme is set before setContentView so the layout is inflated with it.
        if (showInPopup)
            setTheme(android.R.style.Theme_Dialog);

        setContentView(R.layout.sa_webview);
        _brandConfig = server.getHomeBrand();
        server = SearchProvider.getInstance();
        this.viewType = ProjectUtil.getAreaViewDataType();

        String url = getIntent().getStringExtra("url");
        // The URL passes through ProjectUtil.replaceclientVaiables before it is logged and loaded.
        url = ProjectUtil.replaceclientVaiables(url);
        showArea = getIntent().getBooleanExtra("area", false);
        showHeader = getIntent().getBooleanExtra("header", true);
        if (showHeader == true)
            addHeaderBar();
        else
            findViewById(R.id.HeaderBar).setVisibility(View.GONE);

        String pop = getIntent().getStringExtra("popup");
        Log.i("URL", "" + url);
        CrashReporter.logCrashLyticsLog(url);

        // Without a "popup" extra, popupMenu keeps its default of false.
        if (pop != null)
            popupMenu = Boolean.parseBoolean(pop);

        webView = (WebView)findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and geolocation are turned on for the page; location requests
        // still go through the prompt installed in setChromeClient.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setUseWideViewPort(true);

        progressBar = (ProgressBar)findViewById(R.id.progress);

        // Starts at 100% scale and stays invisible until load progress or onPageFinished reveals
        // it, so a partly drawn page is not seen.
        webView.setInitialScale(100);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVisibility(View.INVISIBLE);
        setChromeClient(webView);

        // Configured here and never shown directly; SAWebViewClient's page callbacks show and
        // dismiss it.
        pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);

        webView.setWebViewClient(new SAWebViewClient(this));

        webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);

        // Each touch down or up gives the WebView focus so the page's input fields can take key
        // input; returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // Session cookies from earlier visits are removed before the load, so the page starts
        // without them.
        this.removeOldSessionCookie();
        webView.requestFocusFromTouch();

        // The "tgt" and "st" preferences, which the Authenticate flow writes when its URL contains
        // "TGT", are sent as the X-LORRANIX-TGT and X-LORRANIX-ST headers. A missing value only
        // drops its header. These headers go with this first load only, because later loads in
        // shouldOverrideUrlLoading pass none.
        Map<String, String> headers = new HashMap<String, String>();
        String tgt = ProjectUtil.readPrefStringParam(ProjectUtil.appContext, "tgt");
        String st = ProjectUtil.readPrefStringParam(ProjectUtil.appContext, "st");

        if (tgt != null)
            headers.put("X-LORRANIX-TGT", tgt);

        if (st != null)
            headers.put("X-LORRANIX-ST", st);

        webView.loadUrl(url, headers);
    }

    /**
     * Turns on cookie acceptance, removes session cookies and syncs through CookieSyncManager, so
     * the removal takes effect before the first load.
     */
    private void removeOldSessionCookie()
    {
        CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(webView.getContext());
        final CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.setAcceptCookie(true);
        cookieMgr.removeSessionCookie();
        cookieSyncMgr.sync();
    }

    /**
     * Installs a chrome client that links the progress bar to load progress and turns geolocation
     * and JavaScript alert requests into native dialogs. It also sets the geolocation database
     * path under the app's data directory.
     */
    protected void setChromeClient(WebView targetWebView)
    {
        webView.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
                progressBar.setProgress(progress);

                // At 100 the bar is removed and the page is shown; any lower value hides the page
                // and shows the bar, so partial renders stay hidden.
                if (progress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
            {
                // The dialog cannot be cancelled, so the page's location request is always
                // answered by one of the two buttons. The third argument, false, means the choice
                // is not remembered and the prompt appears again on the next request.
                new AlertDialog.Builder(SAWebView.this).setTitle("Location").setMessage(origin + " wants to use your location.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callback.invoke(origin, false, false);
                        }
                    }).setCancelable(false).create().show();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Returning true tells the WebView this dialog handles the alert; the page's
                // script stays blocked until OK calls confirm.
                new AlertDialog.Builder(SAWebView.this).setTitle("Message").setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();

                return true;
            };
        });

        // Geolocation data is stored under /data/data/ followed by the app's package name.
        webView.getSettings().setGeolocationDatabasePath("/data/data/" + getApplicationContext().getPackageName());
    }

    /**
     * Handles link navigation and page start and finish events for the activity's WebView.
     */
    class SAWebViewClient extends WebViewClient
    {
        /**
         * Activity used to start the dial and view intents.
         */
        Activity act = null;

        public SAWebViewClient(Activity act)
        {
            this.act = act;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            Log.i(TAG, "SSL Error:" + error.toString());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            boolean result = true;

            // ACTION_DIAL fills in the dialer without placing the call.
            if (url.startsWith("tel:"))
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                act.startActivity(intent);
            } // for email and SMS
            else if (url.startsWith("mailto:") || url.startsWith("sms:"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                act.startActivity(intent);
            }
            else if (url.startsWith("http:") || url.startsWith("https:"))
            {
                view.loadUrl(url);
                result = false;
            }
            else if (url.startsWith(getApplicationContext().getPackageName()))
            {
                Uri data = Uri.parse(url);
                String parms = null;

                if (data != null)
                    parms = data.getQuery();

                // Rebuilds the query as key=value pairs in key-set order, with each value passed
                // through Uri.encode and the pairs joined by '&'. For example, action="login" and
                // user="a b" give "action=login&user=a%20b&", and the trailing '&' is cut off
                // below.
                StringBuilder sb = new StringBuilder();

                if (parms != null)
                    Log.i(TAG, parms);

                if (url != null)
                    Log.i(TAG, url);

                Map<String, String> ResultXMLMap = ProjectUtil.getQueryMap(url);
                Set<String> keys = null;
                if (ResultXMLMap != null)
                    keys = ResultXMLMap.keySet();

                if (keys != null && keys.size() > 0)
                {
                    for (String k : keys)
                    {
                        sb.append(k).append("=").append(Uri.encode(ResultXMLMap.get(k))).append("&");
                    }
                }

                // With no pairs, parms becomes empty instead of keeping the raw query read above.
                if (sb.length() > 0)
                    parms = sb.substring(0, sb.length() - 1);
                else
                    parms = "";

                String actionURL = "";

                // The "action" parameter names the server action; it is null if the map has no
                // such key.
                if (ResultXMLMap != null)
                    actionURL = ResultXMLMap.get("action");

                // Both checks are substring matches on the whole URL, so a URL that contains both
                // words takes the Authenticate branch.
                if (url.contains("Authenticate"))
                {
                    // Copied into locals that are never reassigned, because actionURL and parms
                    // change above and the anonymous runnable can only capture effectively final
                    // variables.
                    String action = actionURL;
                    String params = parms;

                    // doSearch fills res from the server, and doneLoading reports the outcome in a
                    // dialog. Every outcome finishes the activity once its dialog is dismissed.
                    SearchRunnable sr = new SearchRunnable(SAWebView.this, 1)
                    {
                        Response res = null;

                        @Override
                        protected void doneLoading()
                        {
                            // Three outcomes: a null res means a connection failure, a response
                            // without an error means success, and a response with an error shows
                            // that error's message.
                            com.lorranix.android.xml.Error er = res != null ? res.getError() : null;
                            String message = res != null ? res.getMessage() : null;

                            if (res == null)
                            {
                                ProjectUtil.doAlertDialog("Could not connect to server, Please try again later.", SAWebView.this, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.cancel();
                                        SAWebView.this.finish();
                                    }
                                });
                            }
                            else if (er == null)
                            {
                                // On success the current DataProvider session id is copied into
                                // SECURE_LOGIN_SESSION_ID; the error branch clears it.
                                DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
                                FlurryLogger.logFlurryEvent("01- Account Login", "Authentication Response", message != null ? message : "");

                                if (message == null)
                                    message = "Logged in successfully!";

                                ProjectUtil.doAlertDialog(message, SAWebView.this, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.cancel();

                                        // When the response carries a main menu, the provider's
                                        // home branding and the stored login response's menu are
                                        // replaced before the activity closes; without one, the
                                        // dialog only closes the activity.
                                        MainMenu mainMenu = res != null ? res.getMainMenu() : null;

                                        if (mainMenu != null)
                                        {
                                            ProjectUtil.rePhraceResponse(res);
                                            BrandingInfo br = res.getBrinfo();
                                            server.setHomeBrand(new BrandingInformation(br));
                                            Response loginResponse = server.getLoginServerResp();
                                            loginResponse.setMainMenu(mainMenu);
                                        }
                                        SAWebView.this.finish();
                                    }
                                });
                            }
                            else if (er != null)
                            {
                                DataProvider.SECURE_LOGIN_SESSION_ID = null;
                                FlurryLogger.logFlurryEvent("01- Account Login", "Authentication Response", er.getErrorMessage());

                                ProjectUtil.doAlertDialog(er.getErrorMessage(), SAWebView.this, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.cancel();
                                        SAWebView.this.finish();
                                    }
                                });
                            }
                        }

                        @Override
                        protected void doSearch()
                        {
                            // When the URL contains "TGT", the tgt and st parameters are saved to
                            // preferences, and onCreate sends them as headers on later loads.
                            if (url.contains("TGT"))
                            {
                                String tgt = ResultXMLMap.get("tgt");
                                String st = ResultXMLMap.get("st");

                                if (tgt != null)
                                    ProjectUtil.updatePrefStringParam(ProjectUtil.appContext, "tgt", tgt);

                                if (st != null)
                                    ProjectUtil.updatePrefStringParam(ProjectUtil.appContext, "st", st);
                            }

                            res = SAWebView.this.server.webAuthenticateConform(action, params);
                        }
                    };

                    // While paused, the request is not started; otherwise any open loading dialog
                    // is dismissed before it starts.
                    if (!isCanceled)
                    {
                        if (pd.isShowing())
                            pd.dismiss();

                        sr.go();
                    }
                }
                else if (url.contains("Rebrand"))
                {
                    String action = actionURL;
                    String params = parms;

                    SearchRunnable sr = new SearchRunnable(SAWebView.this, 1)
                    {
                        Response res = null;

                        @Override
                        protected void doneLoading()
                        {
                            com.lorranix.android.xml.Error er = res != null ? res.getError() : null;
                            String message = res != null ? res.getMessage() : null;

                            if (res == null)
                            {
                                ProjectUtil.doAlertDialog("Could not connect to server, Please try again later.", SAWebView.this, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.cancel();
                                        SAWebView.this.finish();
                                    }
                                });
                            }
                            else if (er == null)
                            {
                                FlurryLogger.logFlurryEvent("01- Bio Page Branding", "Bio Page Branding Response", message != null ? message : "");

                                if (message == null)
                                    message = "Logged in successfully!";

                                ProjectUtil.doAlertDialog(message, SAWebView.this, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.cancel();
                                        MainMenu mainMenu = res != null ? res.getMainMenu() : null;

                                        if (mainMenu != null)
                                        {
                                            ProjectUtil.rePhraceResponse(res);
                                            BrandingInfo br = res.getBrinfo();
                                            server.setHomeBrand(new BrandingInformation(br));
                                            Response loginResponse = server.getLoginServerResp();
                                            loginResponse.setMainMenu(mainMenu);
                                            // The cast requires the response's branding to be a
                                            // HomeBrandInfo; any other BrandingInfo subtype throws
                                            // ClassCastException here.
                                            loginResponse.setBrinfo((HomeBrandInfo)br);
                                            ProjectUtil.goHome(SAWebView.this);
                                        }
                                        SAWebView.this.finish();
                                    }
                                });
                            }
                            else if (er != null)
                            {
                                DataProvider.SECURE_LOGIN_SESSION_ID = null;
                                FlurryLogger.logFlurryEvent("01- Bio Page Branding", "Bio Page Branding Response", er.getErrorMessage());

                                ProjectUtil.doAlertDialog(er.getErrorMessage(), SAWebView.this, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.cancel();
                                        SAWebView.this.finish();
                                    }
                                });
                            }
                        }

                        @Override
                        protected void doSearch()
                        {
                            res = SAWebView.this.server.webAuthenticateConform(action, params);
                        }
                    };

                    if (!isCanceled)
                    {
                        if (pd.isShowing())
                            pd.dismiss();

                        sr.go();
                    }
                }
                else if (url.contains("exitwebview"))
                {
                    SAWebView.this.finish();
                }
                else
                {
                    // Any other app link closes this activity and passes the URL and its parameter
                    // map to ProjectUtil.processExtraData.
                    result = true;
                    SAWebView.this.finish();
                    ProjectUtil.processExtraData(url, ResultXMLMap, SAWebView.this);
                }
            }
            else
            {
                // Other schemes return false, so the WebView handles them.
                result = false;
            }

            return result;
        }

        @Override
        public void onPageStarted(WebView v, String url, Bitmap bmp)
        {
            if (pd != null)
            {
                if (!isCanceled)
                    pd.show();
            }
        }

        @Override
        public void onPageFinished(WebView v, String url)
        {
            Log.i(TAG, "Page finished: " + url);

            if (pd != null && !isCanceled)
            {
                if (pd.isShowing())
                    pd.dismiss();
            }
            v.clearHistory();
            progressBar.setVisibility(View.GONE);
            // The timer task runs on the Timer's own thread, so the visibility change is posted
            // back through runOnUiThread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    SAWebView.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            webView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Colours the header with the home branding's header colour and shows the branding header
     * image, falling back to the login_header drawable. The image view is sized to half the
     * drawable's intrinsic size; for example, a 400x120 drawable gets a 200x60 view.
     */
    protected void addHeaderBar()
    {
        ViewGroup hdr = (ViewGroup)findViewById(R.id.HeaderBar);
        if (hdr != null)
        {
            BrandingInformation brandConfig = server.getHomeBrand();
            if (brandConfig != null)
            {
                hdr.setBackgroundColor(brandConfig.getHeaderColor());
                BitmapDrawable drawable = null;
                Bitmap headerBitmap = _brandConfig.getHeaderImage();

                if (headerBitmap != null)
                {
                    drawable = new BitmapDrawable(getResources(), headerBitmap);
                }

                if (drawable == null)
                    drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));

                if (drawable != null)
                {
                    ImageView iv = (ImageView)hdr.findViewById(R.id.ImageView01);

                    if (iv != null)
                    {
                        iv.getLayoutParams().height = (drawable.getIntrinsicHeight() / 2);
                        iv.getLayoutParams().width = (drawable.getIntrinsicWidth() / 2);

                        iv.setImageDrawable(drawable);
                    }
                }
            }
            // The header is made visible even without branding, and then keeps its layout
            // defaults.
            hdr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a Flurry session with the app's key; returning within 30 minutes continues the same
     * session instead of starting a new one.
     */
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.setContinueSessionMillis(FLURRY_MILLIS);
    }

    @Override
    public void onPause()
    {
        // Marks the activity as paused so page events and link handlers skip the dialog and
        // requests.
        super.onPause();
        isCanceled = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the pause flag so the loading dialog and requests work again.
        isCanceled = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Ends the Flurry session started in onStart.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through page history when there is any; otherwise the default key handling
        // applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * No menu is shown unless popupMenu is set. Home has id 1. Area has id 2 and appears only with
     * showArea; when RatingAppUtil reports a login count of 2 or less, a centred toast explains
     * it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = false;

        if (popupMenu)
        {
            if (showArea)
            {
                menu.add(0, 2, 0, "Area").setIcon(R.drawable.area);
                int loginCount = RatingAppUtil.getLoginCount(this);

                if (loginCount <= 2)
                {
                    String txt = getResources().getString(R.string.area_toast_prompt);
                    Toast t = Toast.makeText(this, txt, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }
            menu.add(0, 1, 0, "Home").setIcon(R.drawable.menu_home);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The ids match onCreateOptionsMenu. 1 goes home. 2 stores the area view type derived from
        // viewType and opens the area dialog. Any other id returns false for default handling.
        boolean result = true;

        switch (item.getItemId())
        {
            case 1:
                ProjectUtil.goHome(this);
                break;
            case 2:
                ProjectUtil.setAreaViewDataType(ProjectUtil.getAreaView(viewType));
                ProjectUtil.displayAreaViewDialog(this, viewType, 0);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }
}
