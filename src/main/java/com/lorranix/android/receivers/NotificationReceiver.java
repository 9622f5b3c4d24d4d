package com.lorranix.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.android.thirdparty.badge.ShortcutBadger;
import com.lorranix.android.AppLauncher;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to intercept push notifications for our app and issue a os notification.
 *
 */

public class NotificationReceiver extends BroadcastReceiver {
  
	public static final String BADGE_COUNT = "notificationcount";
	
	@Override
    public void onReceive(Context context, Intent intent) {
      if(intent != null){
      	Bundle notificationMessageBundle = intent.getExtras();
      	try {
      		JSONObject notificationMessage = new JSONObject();
      		//This message id should always be unique within the app
      		notificationMessage.put("messageid", (int) System.currentTimeMillis() & 0x0FFFFFFF);
      		Log.i("NotificationService", "Message id:"+notificationMessage.getInt("messageid"));
      		// Every extra is read as a String. Extras of any other type end up as null values in
      		// the JSON.
      		for (String k : notificationMessageBundle.keySet()) {
      			notificationMessage.put(k, notificationMessageBundle.getString(k));
      		}
      		generateNotification(context, notificationMessage, true);
      	} catch (JSONException e) {
      		e.printStackTrace();
      	}
       }
    }

  /**
   * Issues an OS notification with the given parameters
   * @param context the Application context
   * @param notification - the notification message data
   * @param vibrate - true to vibrate the device
   * @throws JSONException on a badly formed notification message data object
   */
	@SuppressWarnings("deprecation")
  private static void generateNotification(Context context,
	    JSONObject notification, boolean vibrate) throws JSONException {
	  if(notification != null && notification.length() > 0){
  		int icon = R.drawable.icon;
  		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  		// A message with no "message" key throws a JSONException, which onReceive catches, and no
  		// notification is shown.
  		Notification notificationObj = new Notification(icon, notification.getString("message"), System.currentTimeMillis());
  		String title = context.getString(R.string.app_name);
  		//Set the intent when the user clicks on the notification message. This will open the activity app.
  		Intent notificationIntent = new Intent(context, AppLauncher.class);
  		//Bring an already running launcher activity to the top instead of starting a new one.
  		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  		notificationIntent.putExtra("data", notification.toString());
      // The message id is used as the request code so that each notification keeps its own intent
      // extras and they are not merged.
      PendingIntent pintent = PendingIntent.getActivity(context, notification.getInt("messageid"), notificationIntent, 0);
      
      //Finally set the properties in notification object
      notificationObj.setLatestEventInfo(context, title, notification.getString("message"), pintent);
      
      //Make this notification automatically dismissed when the user touches it
      notificationObj.flags |= Notification.FLAG_AUTO_CANCEL;
  		notificationObj.defaults |= Notification.DEFAULT_SOUND;
  		
  		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
      if(vibrate) {
        notificationObj.defaults |= Notification.DEFAULT_VIBRATE;
        // The device is vibrated directly for 500 ms on top of the default vibration set on the
        // notification.
        vibrator.vibrate(500);
      } else {
        vibrator.cancel();
      }
      
      // The badge count is the stored count plus one. The new value is saved only after notify
      // returns.
      int msgCount = ProjectUtil.readPrefIntParam(context.getApplicationContext(), BADGE_COUNT) + 1;
      
      ShortcutBadger.with(context.getApplicationContext()).count(msgCount);

  		
      notificationManager.notify(notification.getInt("messageid"), notificationObj);
      
     
      ProjectUtil.updatePrefIntParam(context.getApplicationContext(), BADGE_COUNT, msgCount);
	  }
	}
}
