package com.lorranix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Receives the install referral and keeps it for later use:
 * 1) The referral intent receiver in the manifest follows this:
 *     <pre>
 * <receiver android:name="com.lorranix.android.receivers.TrackingReceiver"
     android:exported="true">
  <intent-filter>
    <action android:name="com.android.vending.INSTALL_REFERRER" />
  </intent-filter>
</receiver> </pre>
 * This means that it won't be started by default and must rely on Market reporting back
 * on a successful install with referral parameters.
 * 
 * 2) We immediately store the referral parameters on the file system as an application
 *    preference by the key we have generated here.
 *
 */
public class TrackingReceiver extends BroadcastReceiver {

  /**
   * The referral Tag. 
   */
  public static final String REFERAL_PARAM = "REFERRER";

  private static final String TAG = "TrackingReceiver";

@Override
  public void onReceive(Context context, Intent intent) {
    Log.i(TAG, "Received referral URL Event");
    try {
      Bundle extras = intent.getExtras(); 
      // When the extras are null nothing is unparcelled here, and the code carries on.
      if (extras != null) {
        // touching the extras unparcels them, so a broken bundle fails here
        extras.containsKey(null);
      }
    } catch (Exception e) {
      Log.e(TAG, "Exception", e);
      return;
    }
    // An intent with no action throws a NullPointerException here.
    if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
      Log.i(TAG, "This is not the Right intent. exiting");
      return;
    }

    String referrer = intent.getStringExtra("referrer");
    if (referrer == null || referrer.length() == 0) {
      Log.i(TAG, "Referrer is null. exiting");
      return;
    }

    Log.i(TAG, "Referrer:" + referrer);

    try {
      // If decoding fails, the raw referrer is stored.
      referrer = URLDecoder.decode(referrer, "UTF-8");
      Log.i(TAG, "Decoded referrer:" + referrer);
    } catch (UnsupportedCharsetException cause) {
    } catch (UnsupportedEncodingException cause) {
    } catch (IllegalArgumentException cause) {
    }
    // We need only store the REFERAL_PARAM value
    storeReferralParams(context, referrer);
  }

  /**
   * Stores the referral into shared preferences for later use
   * @param context - app context
   * @param referralParams the referral url
   */
  public static void storeReferralParams(Context context,
      String referralParams) {
    // Mode 0 is private mode. The file name must match wherever the referral is read back.
    SharedPreferences storage = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = storage.edit();
    editor.putString(REFERAL_PARAM, referralParams);
    // commit writes to storage synchronously before the log line runs.
    editor.commit();
    Log.i(TAG, REFERAL_PARAM + ":" + referralParams + " Stored...");
  }

  /**
   * Constant for storing referral preferences. Do not modify.
   */
  private static final String PREFS_FILE_NAME = "saprefs";
}
