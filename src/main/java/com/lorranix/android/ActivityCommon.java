/*
 * Base Activity that routes screen setup through a shared error path. onCreate hides the title
 * bar, puts the SearchProvider singleton in _server and hands it to DataFacade, and logs the class
 * name to CrashReporter. It then runs the subclass hook doOnCreate and turns any exception from it
 * into an error dialog that closes the screen. onStart and onStop open and close a Flurry session
 * per activity. Static fields hold the user id, the login count and the landscape flag, so every
 * instance shares them.
 */
package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.DataFacade;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;

/**
 * Common functionality across all activities
 *
 */
public abstract class ActivityCommon extends Activity {


    public final static int LIST_ITEM_HEIGHT = 55;
    public final static int LIST_FONT_SIZE = 20;
    public final static int LIST_FONT_PADDING = 11;
    public final static int TAB_PADDING = 7;
    // for now width for search boxes etc assume a width of 420
    public final static int ITEM_WIDTH = 420;

    public final static int NUMBER_LENGTH = 10;
    public final static int PREFIXED_NUMBER_LENGTH = 11;
    public final static int USER_LOGIN_MODE = 0;
    public final static int USER_REGISTRATION_MODE = 1;
    public final static String USER_MODE = "USER_MODE";

    public final static int RANDOM_ID_1 = 23498;
    public final static int RANDOM_ID_2 = 92873;
    public final static int RANDOM_ID_3 = 43509;

    /**
     * Flurry continue-session window applied in onStart: 1,800,000 ms is 30 minutes.
     */
    public final static int FLURRY_MILLIS = 1800000;

    protected BrandingInformation _brandConfig = null;
    protected BrandingInformation _savedBrand = null;
    protected boolean _showCallButton = false;
    protected View _headerBar = null;
    /**
     * Set in onCreate from SearchProvider.getInstance(); onStart fetches it again with the
     * application context only if it is still null.
     */
    protected SearchProvider _server = null;
    /**
     * Static, so one flag serves all activities; only onConfigurationChanged writes it, and it
     * stays false until the first configuration change.
     */
    protected static boolean _landscapeMode;
    private static String userId = null;

    /**
     * Static: setLoginCount, though an instance method, changes the count every activity reads
     * through getLoginCount.
     */
    private static int _loginCount = 0;

    protected void configureBrand(BrandingInformation bd) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores a fixed placeholder entry before the superclass saves state, so the saved bundle
        // always holds at least this key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }


    public static String getUserId_2() {
        return userId;
    }

    public static void setUserId(String user) {
        userId = user;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _server = SearchProvider.getInstance();
        DataFacade.setDataObj(_server);
        CrashReporter.Log(this.getClass().getName());
        // Any exception from doOnCreate is logged to Logcat and, as a stack trace, to
        // CrashReporter. It is then shown as the general error with goBack true, so OK finishes
        // this activity.
        try {
            doOnCreate();
        } catch (final Exception e) {

            Log.e("ActivityCommon", e.getLocalizedMessage(), e);
            CrashReporter.Log(CrashReporter.getStackTrace(e));
            doAlertDialog(
                    getString(R.string.general_exception_error),
                    true);

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CrashReporter.Log("LOW MEMORY CALLED");

    }

    /**
     * Empty by default; setup a subclass places here gets the catch-and-dialog handling of
     * onCreate.
     */
    protected void doOnCreate() {

    }

    @Override
    public void onStart() {

        super.onStart();
        // Each onStart opens a session that the matching onStop closes, keyed by the flurry_key
        // resource.
        FlurryAgent.onStartSession(this,
                getString(R.string.flurry_key));
        FlurryAgent.setContinueSessionMillis(FLURRY_MILLIS);
        // an explicit mechanism for recreating this
        if (_server == null) {
            _server = SearchProvider.getInstance(getApplicationContext());
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Calls Activity.onRestart directly, skipping this class's override and its CrashReporter
     * line.
     */
    protected void doRestart() {
        super.onRestart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        CrashReporter.Log("onRestart in " + getClass().getName());
    }

    /**
     * handles user exit action
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back also cancels the splash; the event is then dispatched as usual, and other keys pass
        // straight through.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                SearchRunnable.cancelSplash();
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, clears the flag; the hook
        // runs afterwards, so overrides read the new value.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _landscapeMode = true;
        } else {
            _landscapeMode = false;
        }
        onOrientationChanged();
    }

    protected void onOrientationChanged() {

    }

    public void setLoginCount(int count) {
        _loginCount = count;
    }

    public static int getLoginCount() {
        return _loginCount;
    }

    public void addHeaderBar(boolean showCallButton) {

    }

    /**
     * With goBack false the listener only cancels the dialog; with goBack true it also finishes
     * this activity and may open search results.
     */
    protected void doAlertDialog(final String title, final String msg,
                                 final boolean goBack) {
        final OnClickListener okListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (goBack) {
                    finish();
                    // finish() only schedules closing, so the check below still runs on the
                    // trimmed last status code from DataProvider.
                    final String statusCode = DataProvider.getLastStatusCode().trim();
                    // Example: msg "Try again" and a status code of " 01006 " trimmed to "01006"
                    // start SearchResults with searchtype set to
                    // SEARCH_REPEATSEARCHASBROKERSHOWCASE; a null msg or any other code opens
                    // nothing.
                    if (msg != null
                            && "01006".equals(statusCode))
                        sendIntent("com.lorranix.android.results.SearchResults", "searchtype", SearchProvider.SEARCH_REPEATSEARCHASBROKERSHOWCASE);
                }
            }
        };
        doAlertDialog(title, msg, okListener);

    }

    protected void doAlertDialog(final String title, final String msg,
                                 final OnClickListener okListener) {

        // Not cancelable, so back or an outside touch cannot dismiss it; only the OK button, whose
        // label is a fixed string, closes it through okListener.
        AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
                .setCancelable(false);
        winAlert.setIcon(R.drawable.icon);
        winAlert.setTitle(title);
        winAlert.setMessage(msg);
        winAlert.setNeutralButton("OK", okListener);
        final AlertDialog dialog = winAlert.create();
        dialog.show();

    }

    protected void doAlertDialog(String msg, boolean goBack) {

        doAlertDialog(getString(R.string.error_title), msg,
                goBack);

    }

    /**
     * Yes/No variant with the error title. With goBack true, Yes finishes and opens search results
     * through ProjectUtil with -1, and No only finishes; with goBack false both buttons just close
     * the dialog.
     */
    protected void doAlertDialogSplMsg(String msg, final boolean goBack) {

        final OnClickListener okListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (goBack) {
                    finish();
                    ProjectUtil.callSearchResults(ActivityCommon.this, SearchProvider.SEARCH_REPEATSEARCHASBROKERSHOWCASE, -1);
                }
            }
        };

        final OnClickListener nokListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (goBack) {
                    finish();
                }
            }
        };

        AlertDialog.Builder winAlert = new AlertDialog.Builder(this)
                .setCancelable(false);
        winAlert.setIcon(R.drawable.icon);
        winAlert.setTitle(getString(R.string.error_title));
        winAlert.setMessage(msg);
        winAlert.setNeutralButton("Yes", okListener);
        winAlert.setNegativeButton("No", nokListener);
        final AlertDialog dialog = winAlert.create();
        dialog.show();

    }

    protected void setAppBackground(View v) {


    }

    /**
     * Starts the given activity class; params are key/value pairs put as extras.
     */
    public void sendIntent(final String intent, Object... params) {

        final Intent nextAction = new Intent();
        // setClassName with this context looks the class up in this app's package;
        // sendIntent("com.lorranix.android.results.SearchResults", "searchtype", 3, "flag", true)
        // adds int extra searchtype = 3 and boolean extra flag = true.
        nextAction.setClassName(this, intent);
        // Reads params as key/value pairs from index 0 and needs an even count, since params[i +
        // 1] is read for each key. A pair with a non-String key, or a value other than Integer,
        // String, Boolean, Float or String[], is skipped.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i] instanceof String) {
                String key = (String) params[i];
                if (params[i + 1] instanceof Integer) {
                    Integer in = (Integer) params[i + 1];
                    nextAction.putExtra(key, in.intValue());
                }
                if (params[i + 1] instanceof String) {
                    String s = (String) params[i + 1];
                    nextAction.putExtra(key, s);
                }
                if (params[i + 1] instanceof Boolean) {
                    Boolean b = (Boolean) params[i + 1];
                    nextAction.putExtra(key, b.booleanValue());
                }
                if (params[i + 1] instanceof Float) {
                    Float f = (Float) params[i + 1];
                    nextAction.putExtra(key, f.floatValue());
                }
                if (params[i + 1] instanceof String[]) {
                    String[] arr = (String[]) params[i + 1];
                    nextAction.putExtra(key, arr);
                }

            }
        }
        startActivity(nextAction);

    }

    /**
     * Calls the framework's onDestroy directly, then finish(), after which the normal lifecycle
     * runs onDestroy again.
     */
    public void terminateApp() {
        super.onDestroy();
        finish();
    }

}
