/*
 * Routes to an authentication screen chosen by the server's cached login response, then closes
 * itself without ever setting a layout. For each authentication action whose user type is PRO or
 * USER, it takes the first Action and either opens the web-view activity on its URL or starts an
 * internal "Authenticate" screen with the action's template as the intent category. BROWSER types
 * do nothing. The PRO and USER branches differ only in the "from" value given to the internal
 * screen.
 */
package com.lorranix.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lorranix.android.AppActivity;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Action;
import com.lorranix.android.xml.Authenticate;
import com.lorranix.android.xml.AuthenticationAction;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProAuthHandlerActivity extends AppActivity{
	@Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState );
        // When ProjectUtil reports the app as killed, onCreate returns before routing and before
        // finish is called.
        if(ProjectUtil.isAppKilled(ProAuthHandlerActivity.this))
        	return;
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        SearchProvider server = SearchProvider.getInstance();
		// Without a cached login response, or with no Authenticate block or action list, nothing
		// is started and the activity just finishes.
		Response res = server.getLoginServerResp();
		if(res != null){
					Authenticate aut = res.getAuthenticate();
					List<AuthenticationAction> list = null;
					if(aut != null){
						list = aut.getAuthenticationActionList();
					}
			        if ( list != null ) {
				        	// Every matching action is handled in list order, so a list with more
				        	// than one PRO or USER entry starts more than one activity.
				        	for(AuthenticationAction authenticationAction : list) {
				    			if("PRO".equals(authenticationAction.getUserType())){
				    				String type = authenticationAction.getType();
				    	    		Action action = ( Action )authenticationAction.getActionList().get( 0 );

				    	    		if ( type != null && type.contains( "WEB_VIEW" ) ) {
				    	    			// The URL is the action's url and parameters joined by
				    	    			// "?", for example "a" and "b=1" give "a?b=1".
				    	    			String url = action.getUrl() + "?" + action.getParameters();

				    	    			if ( url != null && url.trim().length() > 0 ) {
				    	    				Intent  webview = new Intent();
				    	    				webview.setClassName( ProAuthHandlerActivity.this, ProjectUtil.getWebViewActivityClass(  ) );
				    	    				webview.putExtra( "url", url );
				    	    				webview.putExtra( "popup", "true" );
				    	    				webview.putExtra( "area", false );
				    	    				webview.putExtra( "showAsDialog", false );
				    	    				// Only the exact type WEB_VIEW_NO_HEADER hides the
				    	    				// header; any other type containing WEB_VIEW shows it.
				    	    				if ( "WEB_VIEW_NO_HEADER".equals( type ) ) {
				    	    					webview.putExtra( "header", false );
				    	    				} else {
				    	    					webview.putExtra( "header", true );
				    	    				}
				    	    				// FLAG_ACTIVITY_CLEAR_TOP brings an existing web-view
				    	    				// activity to the front, removing activities stacked
				    	    				// above it, instead of adding another copy.
				    	    				webview.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				    	    				startActivity( webview );
				    	    			}

				    				} else if ( "INTERNAL".equals( type ) ) {
				    	    			Map<String, Object> params = new HashMap<String, Object>();
				    	    			params.put( "from", "Pro Login" );
				    	    			params.put( "message", getString( R.string.app_login_header_txt ) );

				    	    			Intent i = ProjectUtil.getIntentForFilterString( ProAuthHandlerActivity.this, "Authenticate", params );

				    	    		  	i.addCategory( authenticationAction.getTemplate() );
				    	    		  	// Copies the extras this activity was started with into
				    	    		  	// the internal screen's intent, so values from the
				    	    		  	// original caller reach it.
				    	    		  	i.putExtras( getIntent() );
				    	    			startActivity( i );
				    	    		} else if ( "BROWSER".equals( type ) ) {
				    	    			//Todo implement later
				    	    		}

				    			} else if ("USER".equals(authenticationAction.getUserType())){
				    				String type = authenticationAction.getType();
				    	    		Action action = ( Action )authenticationAction.getActionList().get( 0 );

				    	    		if ( type != null && type.contains( "WEB_VIEW" ) ) {
				    	    			String url = action.getUrl() + "?" + action.getParameters();

				    	    			if ( url != null && url.trim().length() > 0 ) {
				    	    				Intent  webview = new Intent();
				    	    				webview.setClassName( ProAuthHandlerActivity.this, ProjectUtil.getWebViewActivityClass(  ) );
				    	    				webview.putExtra( "url", url );
				    	    				webview.putExtra( "popup", "true" );
				    						webview.putExtra("showAsDialog", false);
				    	    				webview.putExtra( "area", false );
				    	    				if ( "WEB_VIEW_NO_HEADER".equals( type ) ) {
				    	    					webview.putExtra( "header", false );
				    	    				} else {
				    	    					webview.putExtra( "header", true );
				    	    				}
				    	    				webview.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				    	    				startActivity( webview );
				    	    			}

				    				} else if ( "INTERNAL".equals( type ) ) {
				    	    			Map<String, Object> params = new HashMap<String, Object>();
				    	    			// Same routing as the PRO branch, but the internal screen
				    	    			// is told it came from "Login" rather than "Pro Login".
				    	    			params.put( "from", "Login" );
				    	    			params.put( "message", getString( R.string.app_login_header_txt ) );

				    	    			Intent i = ProjectUtil.getIntentForFilterString( ProAuthHandlerActivity.this, "Authenticate", params );

				    	    		  	i.addCategory( authenticationAction.getTemplate() );
				    	    		  	i.putExtras( getIntent() );
				    	    			startActivity( i );
				    	    		} else if ( "BROWSER".equals( type ) ) {
				    	    			//Todo implement later
				    	    		}
				    			}
				        	}
				    }
		}
		// Reached whether or not anything was started, so this activity never stays on the back
		// stack.
		finish();
	}
}
