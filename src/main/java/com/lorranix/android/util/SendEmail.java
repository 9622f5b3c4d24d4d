/*
 * Activity that opens the user's email app with a prefilled message. It uses the Email passed in
 * the intent when present; otherwise a SearchRunnable fetches one from SearchProvider and hands it
 * to sendEmail once loading is done.
 */
package com.lorranix.android.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lorranix.android.AppActivity;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;

public class SendEmail extends AppActivity {
	
	private Email email;
	private SearchProvider _server;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		final String propId	= getIntent().getStringExtra("propid");
		final String emailTo = getIntent().getStringExtra("to");
		final String requestType= getIntent().getStringExtra("requestType");
		
		// When this extra is absent, email stays null and the fetch below runs.
		email = (Email)getIntent().getSerializableExtra("email");
		
		_server = SearchProvider.getInstance();
		
		SearchRunnable doemail = new SearchRunnable(this) {
			@Override
			protected void doSearch() {
				Response res;
				// A non-empty property id asks for that listing's broker email; otherwise the
				// request type selects a broker listing.
				if(propId != null && propId.length() > 0 )
					res =	_server.getBrokerEmailListing(propId);
				else
					res = _server.getBrokerListing(requestType);
				
				// A null response leaves email null, and sendEmail then opens the chooser with no
				// address, subject or body.
				if(res != null) email = res.getEmail();
			}
			
			@Override
			protected void doneLoading() {			
				sendEmail(email, emailTo);
				
			}
		};
		if(email == null) doemail.go();
		else sendEmail(email, emailTo);		
	}
	
	private void sendEmail(Email email, String emailTo){
		Intent msg=new Intent(android.content.Intent.ACTION_SEND);
		msg.setType("application/octet-stream");
	
				if(email != null){
					// The address from the Email wins; the "to" extra is used only when it has
					// none.
					if(email.getTo() != null)
						msg.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email.getTo()});
					else
						msg.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
					
					
					if(email.getCc() != null)
						msg.putExtra(android.content.Intent.EXTRA_CC, new String[]{email.getCc()} );
					
				      msg.putExtra(android.content.Intent.EXTRA_TEXT, email.getBody());
				      msg.putExtra(android.content.Intent.EXTRA_SUBJECT, email.getSubject());
				      
				}
		
		
		ProjectUtil.showEmailClientOptions(this, msg, true);
		
	}

}
