/*
 * Shows the message from the launching intent's "message" extra in a modal alert. Pressing OK
 * closes both the dialog and this activity. If the intent also carried a "next" class name, OK
 * then starts that activity in its place.
 */
package com.lorranix.android.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorranix.android.AppActivity;
import com.lorranix.android.lib.R;

public class ErrorAction extends AppActivity {

	private static final String APP_CONTEXT = "com.lorranix.android";

	private String _next;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String errMsg = getIntent().getStringExtra("message");
		// Holds the fully qualified class name of the activity to open after OK. It is null when
		// the launcher sent none, and then OK only closes this screen.
		_next = getIntent().getStringExtra("next");
		
		// Captured so the anonymous OK listener can finish this activity.
		final Activity action = this;
		
	    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.cancel();
	    		action.finish();
	    		// This will be null if it not sent
	    		if (_next != null) {
	    			doNext();
	    		}
	    	}
	    };
	    DialogInterface.OnKeyListener keylisten = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key, so the dialog can only be left through OK;
				// all other keys pass through.
				return (keyCode==KeyEvent.KEYCODE_BACK);
			}
	    };
	    // setCancelable(false) keeps outside taps from dismissing the alert.
	    AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
		winAlert.setIcon(com.lorranix.android.lib.R.drawable.icon);
		winAlert.setTitle(getString(com.lorranix.android.lib.R.string.error_title));
		winAlert.setMessage(errMsg);
		winAlert.setOnKeyListener(keylisten);
		winAlert.setNeutralButton("OK", okListener);
		winAlert.create().show();
	}

	private void doNext() {
		Intent myIntent = new Intent();
		// The class name is resolved within this app's package, so _next must name an activity the
		// app declares.
		myIntent.setClassName(this, _next);
		startActivity(myIntent);
	}
	
}
