/*
 * Base FragmentActivity that logs each lifecycle step and keeps a static weak reference to the
 * last created or resumed instance. Through that reference, getSupportFragmentManager on any other
 * instance returns the current activity's manager. On create, an app reported as destroyed is
 * re-initialised and relaunched. While resumed, the activity registers a receiver for C2DM push
 * broadcasts that shows the message as a dialog; it unregisters on pause. On low memory, only the
 * task root clears the caches.
 */
package com.lorranix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;

import com.android.thirdparty.androidquery.callback.BitmapAjaxCallback;
import com.android.thirdparty.androidquery.util.AQUtility;
import com.lorranix.android.util.ProjectUtil;

import java.lang.ref.WeakReference;

public abstract class AppActivity extends FragmentActivity {

    private static final String TAG = "AppActivity";

    /**
     * Two separate code sets, the APP_ values and the action codes; 1 and 2 appear in both, so
     * they must not share one switch.
     */
    protected static final int APP_EXIT = 1;
    protected static final int APP_SETTINGS = 2;
    protected static final int GPS_SEARCH_ACTION = 1;
    protected static final int ADVANCE_SEARCH_ACTION = 2;
    protected static final int WEB_VIEW_ACTION = 3;
    protected static final int SAVED_FAVORITES_ACTION = 4;
    protected static final int CALL_ACTION = 5;
    protected static final int SETTINGS_ACTION = 6;
    protected static final int MAP_SEARCH_ACTION = 7;
    protected static final int ADDRESS_SEARCH_ACTION = 8;
    protected static final int COMMUNITY_SEARCH_ACTION = 9;
    protected static final int ZIP_SEARCH_ACTION = 10;
    protected static final int LISTING_NUMBER_SEARCH_ACTION = 11;
    protected static final int HOT_PICKS_ACTION = 12;
    protected static final int FEEDBACK_ACTION = 13;
    protected static final int LOCATION_SEARCH_ACTION = 15;
    protected static final int OFFICE_SEARCH = 16;
    protected static final int AUTHENTICATE = 17;
    protected static final int OFFICE_ONLY_SEARCH = 18;
    protected static final int AGENT_ONLY_SEARCH = 19;
    protected static final int EXTERNAL_WEB_VIEW = 20;
    protected static final int REBRAND = 21;
    protected static final int IMMEDIATE_SEARCH = 22;
    protected static final int WEB_VIEW_NO_HEADER = 23;
    protected static final int APP_SHARE = 24;

    /**
     * Held weakly so the static field does not keep a destroyed activity alive; it always points
     * to the last created or resumed one.
     */
    private static WeakReference<FragmentActivity> activity = null;

    /**
     * A subclass sets this false before onCreate runs to drop the Crashlytics breadcrumbs written
     * on create, resume and stop.
     */
    protected boolean includeInCrash = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: " + getClass().getName());
        // When ProjectUtil reports the app destroyed, it is re-initialised with this activity and
        // relaunched before the static reference is updated.
        if (ProjectUtil.isAppDestroyed()) {
            ProjectUtil.initApp(this);
            ProjectUtil.relaunchApp(this);
        }
        activity = new WeakReference<FragmentActivity>(this);
        if (includeInCrash) {
            CrashReporter.logCrashLyticsLog("OnCreate Screen:" + getClass().getSimpleName());
        }
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Example: A is created, then B resumes, so activity holds B;
        // A.getSupportFragmentManager() returns B's manager, while B, or any instance once the
        // reference is null or cleared, gets its own.
        return ((activity != null && activity.get() != null && this != activity.get()) ? activity.get().getSupportFragmentManager() : super.getSupportFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + getClass().getName());
        activity = new WeakReference<FragmentActivity>(this);
        if (includeInCrash) {

            CrashReporter.logCrashLyticsLog("Entering Screen:" + getClass().getSimpleName());
        }
        // Registered on resume and unregistered on pause, so push messages show dialogs only while
        // this activity is in the foreground.
        this.registerReceiver();
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + getClass().getName());
        this.unregisterReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: " + getClass().getName());
        if (includeInCrash) {
            CrashReporter.logCrashLyticsLog("Exiting Screen:" + getClass().getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + getClass().getName());
    }


    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: " + getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("Restore", "onSaveInstanceState: " + this.toString());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("Restore", "onRestoreInstanceState: " + this.toString());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CrashReporter.Log("LOW MEMORY CALLED");
        if (isTaskRoot()) {
            // Only the task root cleans, so activities above it in the task do not repeat the
            // work; 3,000,000 and 2,000,000 are the trigger and target sizes for the async cache
            // clean.
            long triggerSize = 3000000L;
            long targetSize = 2000000L;
            AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
            BitmapAjaxCallback.clearCache();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBA surface once the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    private final BroadcastReceiver mReceivedPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // getExtras() is used without a check, so a delivered intent must carry extras;
                // non-String extras log as null through getString.
                Bundle extras = intent.getExtras();
                String message = extras.getString("message");
                for (String s : extras.keySet()) {
                    Log.i("NotificationService", "App reveiver:" + s + "=" + extras.getString(s) + "\n");
                }
                // A missing or empty message shows no dialog, but the broadcast is still aborted
                // below.
                if (message != null && message.length() > 0) {
                    ProjectUtil.doAlertDialog(message, "Notification", AppActivity.this, false);
                }
                // For an ordered broadcast, this keeps receivers with priority below 10 from
                // getting the message.
                this.abortBroadcast();
            }
        }

    };

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught and logged.
     */
    private void unregisterReceiver() {
        try {
            Log.i("NotificationService", "Un Registering Receiver");
            unregisterReceiver(this.mReceivedPushReceiver);
        } catch (IllegalArgumentException e) {
            Log.i(AppActivity.class.getSimpleName(), e.getMessage());
        }
    }

    private void registerReceiver() {
        try {
            Log.i("NotificationService", "Registering Receiver");
            // Matches C2DM receive and registration actions only for intents carrying this app's
            // package as a category. Priority 10 ranks above default-priority receivers, senders
            // need the C2DM SEND permission, and the null handler delivers on the main thread.
            final IntentFilter theFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
            theFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");

            theFilter.addCategory(getPackageName());
            theFilter.setPriority(10);
            this.registerReceiver(this.mReceivedPushReceiver, theFilter,
                    "com.google.android.c2dm.permission.SEND", null);
        } catch (IllegalArgumentException e) {
            Log.i(AppActivity.class.getSimpleName(), e.getMessage());
        }
    }
}
