/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping its state in the
 * "ratingprefs" shared preferences: stored app version, launch count, first-launch time and a
 * rating status. When the stored version differs from the running one, the stored values are wiped
 * and reseeded, so each new version starts counting afresh. doShowRating reads that state through
 * the static preference helpers. handleRatingProcess then shows a three-button dialog whose
 * buttons record the user's choice with updateRatingStatus.
 */
package com.lorranix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.lorranix.android.lib.R;

/**
 * Instance methods that write go through the Activity given to the constructor; the static helpers
 * need only a Context.
 */
public class RatingAppUtil {
	
	private static final String APP_LOGIN_COUNT = "logincount";
	private static final String APP_LOGIN_DATE = "logindate";
	private static final String APP_VERSION = "appversion";
	private static final String APP_RATING_STAUTS = "ratingstatus";
	
	private static final String RATING_PREFS =  "ratingprefs";
	
	/**
	 * Rating status values stored under APP_RATING_STAUTS; 0 is also what getIntPreference returns
	 * when nothing is stored, so a fresh install reads as not yet rated.
	 */
	private static final int RATING_NOT_DONE = 0;
	private static final int RATING_DONE = 1; 
	private static final int REMIND_ME_LATER = 2;
	
	private Activity parent;
	protected SharedPreferences appPrefs;
	
	public RatingAppUtil(Activity parent) {
		this.parent = parent;
	}
	
	/**
	 * commit writes synchronously, so the removals are on disk before updateLaunchSettings stores
	 * new values.
	 */
	public static void clearAllPreferences(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(RATING_PREFS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed;
		ed = prefs.edit();
		ed.remove(APP_VERSION);
		ed.remove(APP_LOGIN_COUNT);
		ed.remove(APP_RATING_STAUTS);
		ed.remove(APP_LOGIN_DATE);
		ed.commit();

	}
	
	/**
	 * Boolean.valueOf gives true only for the text "true" in any letter case; any other resource
	 * value gives false.
	 */
	public static boolean isRatingAvailable(Activity act){
		return Boolean.valueOf(act.getString(R.string.is_major_release));
	}
	
	public static String getVersionNo(Context ctx){
		return getStringPreference(ctx, APP_VERSION );
	}
	public static void updateAppVersionNo(Context ctx){
		String appVersion =  ProjectUtil.getAppVersion(ctx);
		updateSharedPreference(ctx,APP_VERSION ,appVersion);
	}
	public static void updateLoginCount(Context ctx){
		
		// Read-modify-write: a missing count reads as 0, so the first call stores 1.
		updateSharedPreference(ctx,APP_LOGIN_COUNT ,getIntPreference(ctx,APP_LOGIN_COUNT) + 1);
	}
	public static int getLoginCount(Context ctx){
		return getIntPreference(ctx,APP_LOGIN_COUNT);
	}
	public static void updateLoginDate(Context ctx){
		updateSharedPreference(ctx,APP_LOGIN_DATE ,System.currentTimeMillis());
	}
public long getLoginDate(Context ctx){
	return getLongPreference(ctx, APP_LOGIN_DATE);
	}
	
	
	public int getRatingStatus(Context ctx){
		return getIntPreference(ctx, APP_RATING_STAUTS);
	}
	public void updateRatingStatus(int status){
		updateSharedPreference(parent, APP_RATING_STAUTS,status);
	}
	/**
	 * Only Boolean, Integer, String, Float and Long values are stored; any other type or null
	 * leaves the editor empty, yet commit still runs.
	 */
	public static void updateSharedPreference(Context act, String key, Object value){

		SharedPreferences.Editor editor = act.getSharedPreferences(RATING_PREFS, Context.MODE_PRIVATE).edit();
		if(value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}else if(value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}else if(value instanceof String)
		{
			editor.putString(key, (String) value);
		}else if(value instanceof Float)
		{
			editor.putFloat(key, (Float) value);
		}else if(value instanceof Long)
		{
			editor.putLong(key, (Long) value);
		}	
		editor.commit();
	}
	public static boolean getBooleanPreference(Context ctx,String key)
	{
		SharedPreferences savedSession = ctx.getSharedPreferences(RATING_PREFS, Activity.MODE_PRIVATE);
		return savedSession.getBoolean(key, false);
	}
	public static String getStringPreference(Context ctx,String key)
	{
		return ctx.getSharedPreferences(RATING_PREFS, Activity.MODE_PRIVATE).getString(key, "");
	}
	public static int getIntPreference(Context ctx,String key)
	{
		SharedPreferences savedSession = ctx.getSharedPreferences(RATING_PREFS, Activity.MODE_PRIVATE);
		return savedSession.getInt(key, 0);
	}
	public static long getLongPreference(Context ctx,String key)
	{
		return ctx.getSharedPreferences(RATING_PREFS, Activity.MODE_PRIVATE).getLong(key, 0L);
	}
	
	/**
	 * Clearing first makes the count restart at 1 and the date become now for the new version.
	 */
	public static void updateLaunchSettings(Context ctx){
		clearAllPreferences(ctx);
		updateAppVersionNo(ctx);
		updateLoginDate(ctx);
		updateLoginCount(ctx);
	}
	
	/**
	 * Whole days elapsed, truncated; 36 hours ago gives 1.
	 */
	public  int calculateDays(long lTime){
		long cTime= System.currentTimeMillis();
		long msPerDay = DateUtils.DAY_IN_MILLIS;
		return (int)((cTime - lTime)/msPerDay);
	}
	public void handleRatingProcess(){
		 if(doShowRating()){
			   showRatingDialog(parent);
		   }
	}
	/**
	 * A missing stored version reads as "", so the first launch also counts as a version change
	 * and seeds the settings.
	 */
	public static void handleAppVersionChange(Context ctx){
		String appVersion =  RatingAppUtil.getVersionNo(ctx).trim();
		String currentAppVersion = ProjectUtil.getAppVersion(ctx).trim();
		
		if(!(appVersion.equalsIgnoreCase(currentAppVersion))){
			updateLaunchSettings(ctx);
		}
	}
	public boolean doShowRating(){
		boolean shouldShow= false;
		
		String appVersion =  RatingAppUtil.getVersionNo(parent).trim();
		// A date that was never stored reads as 0, which calculateDays turns into the days since
		// 1970, so the ten-day test passes.
		long loginMillis = getLoginDate(parent);
		int ratingStatus = getRatingStatus(parent);
		int loginCount = RatingAppUtil.getLoginCount(parent);
		String currentAppVersion = ProjectUtil.getAppVersion(parent).trim();
		// On a version change the settings are reseeded and no prompt appears in this call.
		if(!(appVersion.equalsIgnoreCase(currentAppVersion))){
			updateLaunchSettings(parent);
		}else{
			// Not yet rated: ask once the count passes 5 or ten or more days have passed since the
			// stored date; count 6 after 2 days shows, count 3 after 10 days shows, count 5 after
			// 9 days does not.
			if((ratingStatus == RATING_NOT_DONE) && ((loginCount > 5) || (calculateDays(loginMillis) >= 10))){
				shouldShow = true;
				return shouldShow;
				
			}else if((ratingStatus == RATING_NOT_DONE) || ( ratingStatus == RATING_DONE)){
				shouldShow = false;
			}else if((ratingStatus == REMIND_ME_LATER) && (((loginCount-6) % 3) == 0)){
				shouldShow = true;
				return shouldShow;
			}else if((ratingStatus == REMIND_ME_LATER)){
				shouldShow = false;
			}
		}
				return shouldShow;
	}
	/**
	 * Cancel is disabled on both the builder and the dialog, so back or an outside tap cannot
	 * close it and one of the three buttons must record a status.
	 */
	private void showRatingDialog(final Activity parent){
		DialogInterface.OnClickListener notNowListener = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				RatingAppUtil.this.updateRatingStatus(REMIND_ME_LATER);
			}
		};
		
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				
				// The store link must stay the last step; the status is marked done once
				// startActivity has been attempted.
				ProjectUtil.disableNagging(parent);
				Context applicationContext = parent.getApplicationContext();
				String appPackageName = applicationContext.getPackageName();
				String googleVerb = "market://details?id=";
				
				// Builds whose is_amazon_build resource is "true" open the Amazon store page;
				// others use the market scheme, each followed by the package name.
				if("true".equalsIgnoreCase(parent.getString(R.string.is_amazon_build)))
					googleVerb = "http://www.amazon.com/gp/mas/dl/android?p=";

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleVerb + appPackageName));
				try {
					parent.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				RatingAppUtil.this.updateRatingStatus(RATING_DONE);
			}
		};
		
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				RatingAppUtil.this.updateRatingStatus(RATING_DONE);
			}
		};
		AlertDialog.Builder winAlert = new AlertDialog.Builder(parent).setCancelable(false);
	 	winAlert.setIcon(R.drawable.icon);
	    winAlert.setTitle(parent.getString(R.string.nag_title));
	    winAlert.setMessage(parent.getString(R.string.market_nag));
	    winAlert.setPositiveButton("Yes", yesListener);
	    winAlert.setNegativeButton("No, Thanks", noListener);
	    winAlert.setNeutralButton("Not Now",notNowListener);
	    AlertDialog dialog = winAlert.create();
	    dialog.setCancelable(false);
	    dialog.show();
	}
}
