/*
 * Runs the app's first-run and login flow: on launch it saves any referrer data, then either logs
 * in at once with a stored registration id or shows a first-run screen. From the first-run screen
 * it can request that id from the server and open a terms-of-use web page, whose custom-scheme
 * callback chooses a relogin, branding or direct-login path. Login and id requests run through
 * SearchRunnable subclasses, where doSearch makes the server calls and doneLoading acts on the
 * outcome. The guid and regAcceptanceStatus fields, and preference keys such as "guid",
 * "registred", REFERRER, "splashbg", "phone", "email" and "name", carry state between these steps.
 * A successful login ends in nextScreen, which opens the home screen and finishes this activity.
 */
package com.lorranix.android.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandProvider;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.Authenticate;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Login activity whose onloadData picks the path; every path that succeeds ends in startLogin and
 * then nextScreen.
 */
public class AlternateLogin		extends LoginShim 
{
	private static final String TAG= "AlternateLogin";

	
	/**
	 * Preference key for the referrer string. onloadData writes it, the guid request and login's
	 * rebrand call send it, and it is cleared after a guid is obtained or a login response
	 * arrives.
	 */
	public static final	String REFERAL_PARAM	=	"REFERRER";
	
	/**
	 * Registration id, taken from the "guid" preference or from the server; five characters is the
	 * length threshold the checks below use.
	 */
	String guid = null;
	/**
	 * Terms acceptance status, from the "registred" preference or from the status parameter of the
	 * terms page callback.
	 */
	String regAcceptanceStatus  = null;

	public void onloadData() 
	{
		startCrashLogging();
		
		ProjectUtil.isRateDialogueShown=false;
		
		guid = ProjectUtil.readPrefStringParam(this, "guid");
		
		regAcceptanceStatus = ProjectUtil.readPrefStringParam(this, "registred");
		
		 Intent launchIntent = getIntent();
		 
		 Uri uri = launchIntent.getData();
		 
		 String paramStr= null;
		 
		 if(uri != null)
		 {
			 // The launch URI's query, passed through Uri.decode, is the fallback referrer when
			 // the intent has no usable extras.
			 paramStr = Uri.decode(uri.getQuery());
		 }
		 
		 Bundle b = getIntent().getExtras();
		 
		 StringBuilder intentQueriesDurringDemoInstall=null;
			
		 if(b != null)
		 {
			intentQueriesDurringDemoInstall = new StringBuilder();
			
			// The browser's application id extra is dropped so it is not counted as referrer data.
			b.remove("com.android.browser.application_id");
			
			Set<String> keys  = b.keySet();
			
			// Each extra becomes "key=value&"; extras a=1 and b=x give "a=1&b=x&" (Bundle key
			// order is not fixed), with the trailing ampersand kept.
			for(Iterator<String> it = keys.iterator(); it.hasNext();) 
			{
				String key = it.next();
				
				intentQueriesDurringDemoInstall.append(key);
				intentQueriesDurringDemoInstall.append("=").append(b.get(key));
				intentQueriesDurringDemoInstall.append("&");
			}
		 }
		 
		 Log.i(TAG, "referrer from intents: " + intentQueriesDurringDemoInstall);
		 Log.i(TAG, "referrer from non intents: " + paramStr);
		 
		 // Extras win over the URI query; when both are empty, any referrer saved earlier stays in
		 // preferences.
		 if((intentQueriesDurringDemoInstall != null && intentQueriesDurringDemoInstall.length() > 0)||(paramStr != null && paramStr.length() > 0))
		 {
			 String referrer =  (intentQueriesDurringDemoInstall!=null && intentQueriesDurringDemoInstall.length() > 0)?intentQueriesDurringDemoInstall.toString():paramStr;
			 
			 ProjectUtil.updatePrefStringParam(this, REFERAL_PARAM, referrer);
		 }
		
		String qAgentId = ProjectUtil.readPrefStringParam(this, "agentid");
		
		if(qAgentId != null)
		{
			// Fills the {AGENTID} placeholder in the shared client variables when an agent id was
			// stored.
			DataProvider.clientVariables.put("{AGENTID}", qAgentId);
		}

		// Direct login needs a stored guid of at least five characters and a recorded acceptance
		// status; otherwise the first-run screen is shown.
		if(guid != null && guid.length() >= 5 && regAcceptanceStatus != null)
		{
			startLogin();
		}
		else
		{
			setContentView(R.layout.first_run_open_screen);
			
			// Created here but started only by the terms link click, and only when no usable guid
			// is known yet.
			SearchRunnable sr = new SearchRunnable(this, 1,
					"Loading....")
			{
				Response res = null;
				@Override
				protected void doneLoading()
				{
					
					// The referrer is cleared once a guid arrives, because the guid request
					// already sent it; the guid is stored so later launches can skip this step.
					if(guid != null && guid.length() > 5)
					{
						ProjectUtil.clearPrefParam(AlternateLogin.this, REFERAL_PARAM);
						ProjectUtil.updatePrefStringParam(AlternateLogin.this, "guid", guid);
						
						continueTermsOfUse();
					}
					else
					{
						doAlertDialog("We're sorry, we are having some unexpected issues. Please try again later.", true);
					}
				}

				@Override
				protected void doSearch()
				{
					int retry =0;
					// At most three attempts (retry 0, 1 and 2 pass the test), stopping as soon as
					// a guid is returned; a null response or a null guid counts as a failed
					// attempt.
					while(retry++ < 3 && guid == null)
					{
						String uri = ProjectUtil.readPrefStringParam(AlternateLogin.this, REFERAL_PARAM);
						res = _server.getRequestGUID(getPhoneNumber(), getAccountEmail(), _deviceid, _clientVersion,uri);
						guid = res!=null?res.getGuid():null;
						
						Log.i(TAG, "GUID:" + guid);
					}
				}
			};
			
			View termsLink = findViewById(R.id.termsofuse);
			// Opens the terms page straight away when a guid of five or more characters is known;
			// otherwise it fetches one first, and doneLoading then opens the page.
			termsLink.setOnClickListener(new View.OnClickListener()
				    {
				        public void onClick(View v)
				        {
				        	//Load TOU Web View using GUID to continue registration.
				        	if(guid == null || guid.length() < 5)
				        	{
				        		sr.go();
				        	}
				        	else
				        	{
				        		Log.i(TAG, "GUID:" + guid);
				        		continueTermsOfUse();
				        	}
				        }
				    });
			}
		}

	
	/**
	 * Handles the query string of the terms page's custom-scheme callback. It returns true when
	 * the status led to the relogin screen, the branding screen or login, and false when the
	 * status is missing or matches neither case; the WebView client ignores the result.
	 */
	public boolean processAcceptanace(String qryStr)
	{
		FlurryLogger.logFlurryEvent("01-1st Installs & Upgrade", "View Terms of Use", "Accepted");
		
		// Turns HTML-escaped separators into plain ones so getQueryMap can split pairs:
		// "status=C&amp;name=X" becomes "status=C&name=X". The string is also saved as
		// "protocolstr", which nextScreen clears.
		String encodedQryStr  = qryStr.replaceAll("&amp;", "&");
		
		Log.i(TAG, encodedQryStr);

		Map<String, String> qryMap = ProjectUtil.getQueryMap(encodedQryStr);
		
		ProjectUtil.updatePrefStringParam(this, "protocolstr", encodedQryStr);
		
		regAcceptanceStatus = qryMap.get("status");
		
		// Only a non-empty status is stored, so an empty one leaves the earlier preference value.
		if(regAcceptanceStatus != null && regAcceptanceStatus.length() > 0)
		{
			ProjectUtil.updatePrefStringParam(this, "registred", regAcceptanceStatus);
		}
		
		// "NA" in any letter case leads to the relogin screen; the next test is case-sensitive and
		// takes any status containing an uppercase C, such as "C".
		if("NA".equalsIgnoreCase(regAcceptanceStatus))
		{
			showReloginScreen();
			return true;
		}
		else if(regAcceptanceStatus != null && regAcceptanceStatus.contains("C"))
		{
			//Show the Branding Screen
			String bgColorStr = qryMap.get("bgColor");
			// Colors arrive as hex digits without "#"; a missing value falls back to "000000"
			// (black), and a value parseColor cannot read makes it throw IllegalArgumentException.
			int bgColor = Color.parseColor("#" + (bgColorStr!=null?bgColorStr:"000000"));// Background Color
			
			String fColorStr = qryMap.get("fColor");
			int  fColor = Color.parseColor("#" + (fColorStr!=null?fColorStr:"000000")); // Forground Color
			
			setContentView(R.layout.first_run_branding_confirm);
			findViewById(R.id.screen).setBackgroundColor(bgColor);
			
			((TextView)findViewById(R.id.title)).setTextColor(fColor);
			((TextView)findViewById(R.id.message)).setTextColor(fColor);
			
			TextView brandNameView = (TextView)findViewById(R.id.brandName);
			
			String brandName = qryMap.get("name");
			
			String splashBg = qryMap.get("sbgColor");
			
			if(splashBg != null)
			{
				// Stored with a leading "#" because setupSplash passes the preference directly to
				// Color.parseColor.
				ProjectUtil.updatePrefStringParam(this, "splashbg", "#" + splashBg);
			}
			
			//brandLevel 1: Manual Branding
			String brandLevel = qryMap.get("brandLevel");
			
			String isLoginSplashEnabled	= getString(R.string.is_manual_branding_enabled);
			
			// Manual branding confirmation needs brandLevel "1" and the is_manual_branding_enabled
			// resource set to "true"; it sends a BrandUser intent and waits for the startLogin
			// button. Any other brand level logs in at once.
			if("1".equals(brandLevel) && "true".equals(isLoginSplashEnabled))
			{
				//Now manual branding confirmation is in full effect
				Map<String, Object> brandingParams = new HashMap<String, Object>();
				brandingParams.put("from", "FirstRun");
				ProjectUtil.sendIntentWithFilters(this, "BrandUser", brandingParams, false);
				
				
				if(brandName == null)
					brandName="";
				
				brandNameView.setText(brandName);
				brandNameView.setTextColor(fColor);
				
				findViewById(R.id.startLogin).setOnClickListener(new View.OnClickListener()
					    {
					        public void onClick(View v)
					        {
					        	startLogin();
					        }
					    });
				return true;
			}
			else
			{
				startLogin();
				return true;	
			}
		}
		return false;
	}
	
	/**
	 * Shows the relogin screen: a tablet asks for an email, other devices for a phone number,
	 * prefilled from the device. signIn logs in with what is stored, register opens the profile
	 * form, and logIn validates the entry and saves it first.
	 */
	private void showReloginScreen()
	{
		setContentView(R.layout.first_run_re_login);
		findViewById(R.id.screen).setBackgroundColor(
		getResources().getColor(R.color.app_background));
		
		boolean isThisTablet = ProjectUtil.isThisTablet(this);
		
		int infoTextId = isThisTablet?R.string.email_info:R.string.phone_number_info;
		String getInfoText = getResources().getString(infoTextId);
		TextView infoText = (TextView)findViewById(R.id.infoText);
		infoText.setText(getInfoText);
		infoText.setTextColor(getResources().getColor(R.color.app_text_color));
		if(isThisTablet == true)
		{
			EditText emailText = (EditText)findViewById(R.id.emailEntry);
			emailText.setText(getAccountEmail());
			emailText.setVisibility(View.VISIBLE);
			
			findViewById(R.id.phoneEntry).setVisibility(View.GONE);
		}
		else
		{
			EditText phoneText = (EditText)findViewById(R.id.phoneEntry);
			phoneText.setText(getPhoneNumber());
			phoneText.setVisibility(View.VISIBLE);
			
			findViewById(R.id.emailEntry).setVisibility(View.GONE);
		}

        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() 
		{
        	public void onClick(View v) 
			{
		        startLogin();
			}
		});
        
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() 
		{	
				public void onClick(View v) 
				{
					// show register screen
					startRegistration();
				}
        	});
      
        findViewById(R.id.logIn).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				int entryId = isThisTablet?R.id.emailEntry:R.id.phoneEntry;
				String entryData = ProjectUtil.textFromEntry((EditText)findViewById(entryId));
					
				if(isThisTablet == true && !ProjectUtil.isValidEmail(entryData))
				{
					doAlertDialog(getResources().getString(R.string.invalid_email), false);
				}
				else if(isThisTablet != true && !ProjectUtil.isValidPhone(entryData))
				{	
					doAlertDialog(getResources().getString(R.string.invalid_phone), false);
				}
				else 
				{
					// Saved under "email" or "phone", which login's doSearch reads before falling
					// back to device values.
					String prefKey = isThisTablet == true?"email":"phone"; 
					ProjectUtil.updatePrefStringParam(AlternateLogin.this, prefKey, entryData);
					startLogin();
				}
			}
		});
	}
	
	/**
	 * Profile form prefilled from the device. Name, phone and email are checked in that order, and
	 * the first failure shows its alert and stops. Only when all pass are the three preferences
	 * saved for doSearch and login started.
	 */
	protected void startRegistration()
    {
		setContentView(R.layout.first_run_profile_setup);
		
		final EditText phoneField =	(EditText) findViewById(R.id.phone);
			
		final EditText emailField = (EditText) findViewById(R.id.email);
			
		phoneField.setText(ProjectUtil.getPhoneNumber(this.getApplicationContext()));
		
		emailField.setText(ProjectUtil.getDeviceEmail(this.getApplicationContext()));
					
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
		        startLogin();
			}
		});
		
		findViewById(R.id.createProfile).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String nameStr = ProjectUtil.textFromEntry((EditText) findViewById(R.id.name));
				
				String phoneStr = ProjectUtil.textFromEntry(phoneField);
				
				String emailStr = ProjectUtil.textFromEntry(emailField);
				
				if(nameStr == null || nameStr.length() < 1)
				{
					doAlertDialog("Please enter your Name", false);
				}
				else if(!ProjectUtil.isValidPhone(phoneStr))
				{
					doAlertDialog(getResources().getString(R.string.invalid_phone), false);
				}
				else if(!ProjectUtil.isValidEmail(emailStr))
				{
					doAlertDialog(getResources().getString(R.string.invalid_email), false);
				}
				else 
				{
					ProjectUtil.updatePrefStringParam(AlternateLogin.this, "email", emailStr);
					ProjectUtil.updatePrefStringParam(AlternateLogin.this, "phone", phoneStr);
					ProjectUtil.updatePrefStringParam(AlternateLogin.this, "name", nameStr);
								
					startLogin();
				}
			}
		});
    }
    
    /**
     * Falls back to an empty string when the device lookup throws anything.
     */
    private String getAccountEmail()
    {
    	String email="";
    	try
    	{
    		email = ProjectUtil.getDeviceEmail(getApplicationContext());
    	}
    	catch(Throwable t)
    	{
    		//Forget about it
    	}
    	return email;
    }

    /**
     * Falls back to an empty string when the device lookup throws anything.
     */
    private String getPhoneNumber()
    {
    	String phone="";
    	try
    	{
    		phone = ProjectUtil.getPhoneNumber(getApplicationContext());
		}
		catch(Throwable t)
		{
		//Forget about it
		}
	
		return phone;
    }
    
    /**
     * Shows the splash layout, runs the login request through a SearchRunnable with id 0, then
     * routes to an alert, doError or nextScreen.
     */
    protected void startLogin()
    {
	    SearchRunnable sr = new SearchRunnable(this, 0)
		{
    	Response res = null;
    	
    	@Override
		protected void setupSplash()
		{
			setContentView(R.layout.splash);
		
			Bitmap splash = BrandProvider.getInstance().getLoginSplash(AlternateLogin.this);
	        ImageView imageView=(ImageView) findViewById(R.id.SplashView);

	        String splashColor = ProjectUtil.readPrefStringParam(AlternateLogin.this, "splashbg");
	        
	        // The stored "splashbg" value must be a color string parseColor accepts, such as
	        // "#112233"; with no value the app background color is used.
	        findViewById(R.id.splashviewLayout).setBackgroundColor((splashColor != null ? 
					 Color.parseColor(splashColor) : getResources().getColor(R.color.app_background)));
	        
	        // With no DataProvider.splashImage the image view fills its parent and is
	        // center-cropped.
	        if(DataProvider.splashImage == null)
	        {
	        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        	
	        	RelativeLayout.LayoutParams parventViewLparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
	        			RelativeLayout.LayoutParams.FILL_PARENT);
	        	imageView.setLayoutParams(parventViewLparams);
	        }

	        if(splash != null && imageView != null)
	        {
	        imageView.setImageBitmap(splash);
	        }
	        
	        TextView message = (TextView) findViewById(R.id.SplashText);
	        // With a _clientVersion of "2.0" this reads "Version 2.0 - Logging in...".
	        message.setText("Version " + _clientVersion + " - Logging in...");
		}
    	
		@Override
		protected void doneLoading()
		{
			// Reads the response from _server.getLoginServerResp, not from the res field that
			// doSearch fills.
			Response res = _server.getLoginServerResp();
			
			
			// Null response: alert with the data provider's last error, or the general message
			// when that is blank. An empty search error means success, so the splash color is
			// saved and nextScreen runs. Any other error, null included, goes to doError.
			if(res == null)
			{
				String msg = DataProvider.getLastError();
				doAlertDialog(msg != null && msg.trim().length() > 0 ? msg : AlternateLogin.this.getString(R.string.general_exception_error) , true);
			}
			else if("".equals(SearchProvider.getLastError()))
			{
				String splashBackgroundColor = res.getBrinfo() != null ? res.getBrinfo().getSplashBackgroundColor() : null;
				
				if(splashBackgroundColor != null)
				{
					ProjectUtil.updatePrefStringParam(AlternateLogin.this, "splashbg",splashBackgroundColor);
				}
				
				nextScreen();
			}
			else
			{
				doError();
			}
		}

		@Override
		protected void doSearch()
        {
	            String phone="";
	            String email="";
	            
	            // Stored phone and email take priority over device values, and every missing value
	            // becomes an empty string so no null reaches the login request.
	            String guid = ProjectUtil.readPrefStringParam(AlternateLogin.this, "guid");
	            
	            String userPhone = ProjectUtil.readPrefStringParam(AlternateLogin.this, "phone");
	            String userName = ProjectUtil.readPrefStringParam(AlternateLogin.this, "name");
	            String userEmail = ProjectUtil.readPrefStringParam(AlternateLogin.this, "email");

	            if(userPhone != null)
	            {
	            	phone = userPhone;
	            }
	            else
	            {
	            	phone=getPhoneNumber();
	            }
	            
	            if(userEmail != null)
	            {
	            	email = userEmail;
	            }
	            else
	            {
	            	email=getAccountEmail();
	            }
	            
	            if(guid == null)
            	{
            		guid = "";
            	}
	            
	            if(phone == null)
	            {
	            	phone ="";
	            }
	            
	            if(userName == null)
	            {
	            	userName = "";
	            }
	            
	            if(email == null)
	            {
	            	email="";
	            }
	            
	            int sigid = ProjectUtil.getSignatureAppId(getApplicationContext());
	            
	            String brandingParams = ProjectUtil.readPrefStringParam(AlternateLogin.this, AlternateLogin.REFERAL_PARAM);
				
				// A saved referrer is sent in a rebrand call before the login request.
				if(brandingParams != null && brandingParams.length() > 0)
				{
					_server.reBrandUserWithEchoParams(brandingParams, _deviceid, guid, sigid);
				}
	            res = _server.loginActionNew("Login.action", guid, phone, userName, email, _clientVersion, _deviceid, ProjectUtil.DEVICE_HEIGHT, ProjectUtil.DEVICE_WIDTH);
	            
	            if(res != null)
				{
					//Matching flurry new User installs
					String brandName = (res.getBrinfo()!=null?res.getBrinfo().getName():"");
					
					FlurryLogger.logFlurryEvent("01-1st Installs & Upgrade", "App Launch", brandName);
					
					FlurryLogger.logFlurryEvent("01-App Sessions", "App Sessions All Users", brandName);
					
					//check user has pro capabilities or not
		            String _secure_session_id = ProjectUtil.readPrefStringParam(AlternateLogin.this, "SECURE_SESSION");
		            
		            // A stored secure session id longer than ten characters marks the user as a
		            // pro user for analytics.
		            if(_secure_session_id != null && _secure_session_id.length() > 10)
		            {
		            	FlurryLogger.logFlurryEvent("01-App Sessions", "App Session Totals -All Pro Users", brandName);
		            }
					
					Authenticate auth = res.getAuthenticate();
					
					if(auth != null)
					{
						// An authenticated response promotes the current jsessionid to the secure
						// login session; a response without an Authenticate block leaves the
						// earlier value untouched.
						if(auth.isAuthenticated())
						{
							DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
						}
						else
						{
							DataProvider.SECURE_LOGIN_SESSION_ID = null;
						}
					}
					
					// Cleared only when a response arrived, so a failed login keeps the referrer
					// for the next attempt.
					ProjectUtil.clearPrefParam(AlternateLogin.this, AlternateLogin.REFERAL_PARAM);
				}	            
       }
	};
	sr.go();
	}

	 private void continueTermsOfUse()
	 {
		String packageString = getApplicationContext().getPackageName();

		int sigId = ProjectUtil.getSignatureAppId(getApplicationContext());

		// Every "rest" in the base URL becomes "WAP". With a base of ".../rest", guid "abc12",
		// package "com.lorranix.x" and signature id 7 the result is
		// ".../WAP/Registration.action?guid=abc12&protocol=com.lorranix.x&sigapp=7".
		StringBuilder url  = new StringBuilder(DataProvider._baseUrl.replace("rest", "WAP"));
		url.append("/Registration.action?");
		url.append("guid=").append(guid);
		url.append("&protocol=").append(packageString);
		url.append("&sigapp=").append(sigId);
		
		openTermsOfUse(url.toString());
	 }
	 
	 /**
	  * Shows the terms page full screen in a JavaScript-enabled WebView, with the header hidden
	  * and a progress bar shown while loading. Callback URLs from the page are passed to
	  * processAcceptanace.
	  */
	 private void openTermsOfUse(String url)
	 {
		Log.i("URL", url);
		CrashReporter.logCrashLyticsLog(url);
		FlurryLogger.logFlurryEvent("01-1st Installs & Upgrade", "View Terms of Use", "Opened");
		
		setContentView(R.layout.sa_webview);
		
		findViewById(R.id.HeaderBar).setVisibility(View.GONE);
		
		final WebView webView = (WebView) findViewById(R.id.webview);
		WebSettings ws = webView.getSettings();

		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		webView.setInitialScale(100);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);;
		
		progressBar.setVisibility(View.GONE);
		
		// Clears the WebView cache so the registration page is fetched from the server, not reused
		// from disk.
		webView.clearCache(true);

		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message,final JsResult result)
			{
				
			    // The JavaScript alert is confirmed at once so the page can go on, and the message
			    // is shown in the app's own dialog.
			    result.confirm();
			     
			    doAlertDialog("Terms of use", message, new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int which) 
				 	{
						dialog.cancel();
						result.cancel();
				    }
				});
			    
				return true;
			}
			
			public void onProgressChanged(WebView view, int progress)
			{
				progressBar.setProgress(progress);
				
				// The page stays hidden behind the progress bar until progress reaches 100.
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
		});
		webView.setWebViewClient(new WebViewClient()
		{

			public void onPageFinished(WebView view, String url) 
			{
				// Clears the back history so earlier pages of the flow cannot be returned to.
				view.clearHistory();
				progressBar.setVisibility(View.GONE);
				// Shows the page after a 100 ms delay; Timer runs its task on its own thread, so
				// the visibility change is posted back with runOnUiThread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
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

			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				 if (url.startsWith("com.lorranix")) 
			        {
			        	int index = url != null?url.indexOf('?'):-1;
			            String qryStr = index > 0?url.substring(index+1):url;
			            processAcceptanace(qryStr);
			            return true;
			        }
			        else if (url.startsWith("http:") || url.startsWith("https:")) 
			        {
			            view.loadUrl(url);
			        }
				return false;
			}
		});
	}

	/**
	 * Refreshes the login splash, then reads the login count before updateLoginCount is called, so
	 * setLoginCount gets the value from before this login. It then opens the home screen, clears
	 * the saved callback string and finishes this activity.
	 */
	@Override
	protected void nextScreen()
	{
		BrandProvider.getInstance().updateLoginSplash(this);
		
	int loginCount = RatingAppUtil.getLoginCount(this);
    
    setLoginCount(loginCount);
	
	RatingAppUtil.handleAppVersionChange(this);
	RatingAppUtil.updateLoginCount(this);
		
	 ProjectUtil.goHome(AlternateLogin.this);
	 ProjectUtil.updatePrefStringParam(this, "protocolstr", null);
     finish();
	}
}
