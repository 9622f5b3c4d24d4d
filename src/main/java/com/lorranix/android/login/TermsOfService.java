/*
 * Shows the text passed in the "TOS" extra in a dialog that can only be left through its two
 * buttons. Accept finishes the activity and goes home; Decline clears all app data through
 * ProjectUtil and finishes.
 */
package com.lorranix.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

public class TermsOfService extends ActivityCommon{
	@Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        String tos = getIntent().getStringExtra( "TOS" );
        final TermsOfService service = this;
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        	public void onClick( DialogInterface dialog, int which ) {
        		dialog.cancel();
        		( ( Activity )service ).finish();
        		// Goes home only after the dialog is closed and this activity is finishing, so the
        		// home screen does not return to the terms page.
        		doNext();
			}
		};
		
		final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        	public void onClick( DialogInterface dialog, int which ) {
        		// Declining wipes the app's stored data before closing, so acceptance is asked
        		// again on the next start.
        		ProjectUtil.clearAllData( ( Activity )service );
        		dialog.cancel();
        		( ( Activity )service ).finish();
			}
		};
		
		final DialogInterface.OnKeyListener keylisten = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK : {
	           	 // Returning true consumes the back key, which together with setCancelable(false)
	           	 // leaves the two buttons as the only way out.
	           	 return true;
	            }
	            default:
	            	return false;
				}
			}
		};
		
		AlertDialog.Builder winAlert;
		winAlert = new AlertDialog.Builder( TermsOfService.this).setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle( "Terms Of Service" );
		winAlert.setMessage( tos );
		winAlert.setOnKeyListener(keylisten);

		winAlert.setNeutralButton( "Accept", okListener );
		winAlert.setNegativeButton( "Decline", cancelListener );

		winAlert.create().show();
	}

	private void doNext(){
		ProjectUtil.goHome(this);
	}
}
