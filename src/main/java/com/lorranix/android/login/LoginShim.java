/*
 * Boots the app and signs the saved user in. onCreate fills shared static state in ProjectUtil,
 * DataProvider and DBhelper, then continueLoading records portrait screen size and checks GPS and
 * the network before calling onloadData. onloadData either sends a user with no stored "sausernum"
 * to an entry screen, or runs a SearchRunnable that registers or logs in and then goes on through
 * nextScreen or doError. The user_mode and _terms fields carry the register choice and the
 * server's terms text from doSearch to nextScreen. GPS listening follows onResume and onPause.
 */
package com.lorranix.android.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorranix.android.ActivityCommon;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandProvider;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.DataFacade;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Response;

import io.fabric.sdk.android.Fabric;

public class LoginShim extends ActivityCommon implements GPSCallback {
	/**
	 * Version string shown on the splash and sent with each register or login call.
	 */
	protected String _clientVersion;
	protected String _deviceid;
	/**
	 * Message from the register response; nextScreen shows it as terms of service when it is not
	 * blank.
	 */
	protected String _terms;
	/**
	 * Set in doSearch from the "USER_MODE" intent extra, default 0; 1 selects registration and the
	 * terms step, and the entry screens send 1.
	 */
	protected int user_mode;
	

	private GPSManager gpsManager = null;
	public static String EMAIL;
	public static int MCC;

	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
		try {
			// A failure to start crash reporting is only logged, so the rest of start-up still
			// runs.
			Fabric.with(this, new Crashlytics());
		} catch (Exception e) {
			Log.e("LoginShim", e.getMessage(), e);
		}

      _clientVersion = ProjectUtil.getAppVersion(this);
      
      _deviceid = ProjectUtil.getDeviceID(getApplicationContext());
      
      ProjectUtil.initilizeSize(getString(R.string.home_template));    
             
       //load the correct appc based on the build
       ProjectUtil.loadSigAppId(this);
       
      
       // _server must be set here before DataFacade and the login calls in doSearch use it.
       _server = SearchProvider.getInstance(getApplicationContext());
       
       //instanciate gps location tracking
       
       gpsManager = new GPSManager();

		gpsManager.getBestLastKnownLocation(this);

      DataFacade.setDataObj(_server);
      
      DataDictionary.initiate();

      DataProvider.clientVariables.put("{protocol}", this.getApplicationContext().getPackageName());      

      ServerCache.clearURLsCash();
      
      
      ProjectUtil.SCHEMA_VERSION = getString(R.string.schema);
      ProjectUtil.appContext = getApplicationContext();
      
      //extract screen density
       ProjectUtil.SCALE = getResources().getDisplayMetrics().density;
       
       ProjectUtil.RES_DOWNLOADING = BitmapFactory.decodeResource(getResources(), R.drawable.downloading_new);
       
       ProjectUtil.NO_PHOTO = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo);
       
       // The default DBhelper instance is created before the version check below, which calls
       // getDefaultInstace on it.
       DBhelper.instanciateDefaultInstace(this);
       
    //check if version change
       if (ProjectUtil.isNewVersion(getApplicationContext())) {
       	//flush all db caches so we pickup new theme
       	DBhelper.getDefaultInstace().resetSQLCache();
       	ProjectUtil.syncVersionCode(this);
       }
       
       // -1 marks a preference never set; on first run it is seeded from the default_view string
       // resource, which must parse as an integer or parseInt throws.
       int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new", -1);
	    
		 if(defaultView == -1){
			 ProjectUtil.updatePrefIntParam(this, "default_view_new", Integer.parseInt(getString(R.string.default_view)));
		 }
	   
	     DataProvider.APPLICATION_STATE = "RUNNING";
         
	     continueLoading();
    }

	 private void continueLoading(){
		 WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 Display d = mWinMgr.getDefaultDisplay();
		    
		    ProjectUtil.DEVICE_WIDTH = d.getWidth();
		    ProjectUtil.DEVICE_HEIGHT = d.getHeight();
		   
		    
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		  
		        int widthPixels = metrics.widthPixels;
		        int heightPixels = metrics.heightPixels;
		        
		        float widthDpi = metrics.xdpi;
		        float heightDpi = metrics.ydpi;
		        
		        // Physical size is pixels over dots per inch; for example 1080 by 1920 pixels at
		        // 420 dpi gives about 2.57 by 4.57 inches, and the diagonal below comes to about
		        // 5.24 inches.
		        float widthInches = widthPixels / widthDpi;
		        float heightInches = heightPixels / heightDpi;
		        
		        ProjectUtil.SCREE_SIZE_IN_INCHES = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
		       
		        //only work with portrait coordinates
		        if (ProjectUtil.DEVICE_WIDTH > ProjectUtil.DEVICE_HEIGHT){
		       	   // XOR swap so width holds the shorter side; for 1920 by 1080, width becomes
		       	   // 1920^1080, height then becomes that ^1080 = 1920, and width becomes that
		       	   // ^1920 = 1080.
		       	   ProjectUtil.DEVICE_WIDTH = ProjectUtil.DEVICE_WIDTH ^ ProjectUtil.DEVICE_HEIGHT;
		       	   ProjectUtil.DEVICE_HEIGHT = ProjectUtil.DEVICE_WIDTH ^ ProjectUtil.DEVICE_HEIGHT;
		       	   ProjectUtil.DEVICE_WIDTH = ProjectUtil.DEVICE_WIDTH ^ ProjectUtil.DEVICE_HEIGHT;
		       	 }
		        
		        //check if GPS enabled
	        if(!GPSManager.isGPSEnabled(getApplicationContext())){     
	        		// Choosing No skips the network check below and goes straight to loading.
	        		final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
	        	            public void onClick(final DialogInterface dialog, final int id) {
	        	                 dialog.cancel();
	        	           	     //continue to next screen without GPS
	        	           	     onloadData();
	        	            }
	        	    };
	        	    
	        	    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
	        	            public void onClick(final DialogInterface dialog, final int id) {
	        	                        // Finishes after opening the GPS settings, so onloadData
	        	                        // is not called on this path.
	        	                        GPSManager.launchGPSOptions(LoginShim.this);
	        	                        finish();
	        	            }
	        	    };
	        	  GPSManager.buildAlertMessageNoGps(this, noListener, okListener);
        } else if(!isConnected()) { //check for network connection
	        	// GPS is on but there is no network: only the alert is shown and onloadData is not
	        	// called from here.
	        	doAlertDialog(getString(R.string.no_connection), true);
        } else {
         //continue next screen after GPS enabled
         onloadData();
        }
	 }
	
	/**
	 * Required by GPSCallback; location updates arrive here but are ignored.
	 */
	public void onGPSUpdate(Location location) { }

	public void onloadData() {
		// Runs on every load, including each one started from onRestart.
		startCrashLogging();
		ProjectUtil.isRateDialogueShown = false;
		final LoginShim shim = this;
		// Built before the user id check but only started by go() when a stored id exists.
		SearchRunnable login =
         new SearchRunnable(this, 0, "Loading...") {
			@Override
			protected void setupSplash() {

                setContentView(R.layout.splash);
                //retrieve brand info
                BrandProvider.getInstance().getLoginSplash(shim);
                findViewById(R.id.splashviewLayout).setBackgroundColor(getResources().getColor(R.color.app_background));
			   ImageView v = (ImageView)findViewById(R.id.SplashView);
			   TextView caption = (TextView)findViewById(R.id.SplashText);
			   caption.setText("Version " + _clientVersion + " - Logging in...");				
			}
   			protected void doSearch() {
   				// Same "sausernum" preference that the entry screens write before returning here.
   				String userID = ProjectUtil.readPrefStringParam(shim, "sausernum");
   				setUserId(userID);
   			   
			   
			   Intent prevIntent = getIntent();   			
   			   user_mode = prevIntent.getIntExtra("USER_MODE", 0);
   			   
   			   Response res = null;
   				   
   			   if (user_mode == 1) {
   			    res = 
   			      // register & login screen
   			      _server.registerNew(userID, _clientVersion, _deviceid,ProjectUtil.DEVICE_HEIGHT, ProjectUtil.DEVICE_WIDTH); 
   			    
   			    // A null response leaves _terms unchanged; doneLoading then handles the failure.
   			    if (res != null) {
   			    	_terms = res.getMessage();
   			    }
   			   } else {
   				// login screen
   				res =  
   			   _server.loginNew(userID, _clientVersion, _deviceid,ProjectUtil.DEVICE_HEIGHT, ProjectUtil.DEVICE_WIDTH);
   			   }
   			   
   			   if(res != null){
   				   if(res.getBrinfo() != null){
   					   res.getBrinfo().getName();
   	                   
   				   }
   			   }
   			}
   			protected void doneLoading() {
   			   // Reads the response kept by _server, not the local res from doSearch.
   			   Response res =  _server.getLoginServerResp();
   			
   			   // With no response the last DataProvider error is shown if it is non-blank, else
   			   // the general error text; otherwise an empty SearchProvider last error leads on,
   			   // and any other value, null included, goes to doError.
   			   if (res == null) {
   			    String error = DataProvider.getLastError();
   			    doAlertDialog(error != null && error.trim().length() > 0 ? error : getString(R.string.general_exception_error), true);
   			   } else {
   			    if("".equals(SearchProvider.getLastError())){
   			    	nextScreen();
   			    } else {
   			    	doError();
   			    }
   			   }
   			}   			
   		 }; // login=new
   		 
   		 String userId = ProjectUtil.readPrefStringParam(this, "sausernum");
	   		// With no stored id the user is sent to enter one: AccountSetup when the signature app
	   		// id is 3, otherwise NumberEntry for a parsed SDK level above 3 and NumberEntryLV at 3
	   		// or below.
	   		if (userId == null) { // no value in userid
	   			Intent numberEntry = new Intent();			
	   			
				if(ProjectUtil.getSignatureAppId(getApplicationContext()) == 3){
					numberEntry.setClassName(this, "com.lorranix.android.login.AccountSetup");
				} else {
					if(Integer.parseInt(android.os.Build.VERSION.SDK)>3){
		    			numberEntry.setClassName(this, "com.lorranix.android.login.NumberEntry");
		    			}else{
		    				numberEntry.setClassName(this, "com.lorranix.android.login.NumberEntryLV");
		    			}
				} //endif
    	     			
	   			// CLEAR_TOP plus finish keeps this screen off the back stack; the entry screen
	   			// starts login again with USER_MODE 1.
	   			numberEntry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   			startActivity(numberEntry);
	   			finish();
	   		
	   		}else {
	   			login.go();
	   		}
	}
	
	void doError() {
		 // Error text and status code are captured now because the listener runs later, when the
		 // dialog button is pressed.
		 String errtxt = SearchProvider.getLastError();
	
	     final String errorCode = SearchProvider.getLastStatusCode();
	      final LoginShim shim = this;
	      final DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
	    			    @Override
	    			    public void onClick(DialogInterface dialog, int which) {
	    			   // The listener finishes this activity in every case; only a code containing
	    			   // "03001" also clears the saved number and reopens the entry screen chosen
	    			   // by SDK level.
	    			   if(errorCode != null && errorCode.contains("03001")){ //wrong phone number entered, go back to entry screen
	    			    	//clear entered number
	    			    	ProjectUtil.clearEnteredNumber(shim);
	    				
	    			    	if(Integer.parseInt(android.os.Build.VERSION.SDK)>3){
	    	    	   			ProjectUtil.sendIntent(shim, "com.lorranix.android.login.NumberEntry");
	    	   			} else {
	    	   				ProjectUtil.sendIntent(shim, "com.lorranix.android.login.NumberEntryLV");
	    	   			
	    	   			} 	    	   				
    	   				//endif
    	   			}

	    			     //close activity
	    			     finish();
	
	    			    }
	    			   };
	     
	     doAlertDialog(getString(R.string.error_title), errtxt, listener);
	}
	
	public void onRestart() {
		// reload login when someone hits the back button after being in another
		// app
		onloadData();
		SearchProvider.reloadLocationServices(getApplicationContext());
		doRestart();
	}

	protected void startCrashLogging() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// The current default handler is handed to the reporter, which is then installed as the
		// new default.
		CrashReporter cr = new CrashReporter(
				Thread.getDefaultUncaughtExceptionHandler(), cm,
				getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(cr);
	}

	protected void nextScreen() {
		 //check if retrieve brand info is required 
			BrandProvider.getInstance().updateLoginSplash(this);
			
			/*Determine if app rating prompt needs to be shown*/
			int count = RatingAppUtil.getLoginCount(this);
			setLoginCount(count);
			RatingAppUtil.handleAppVersionChange(this);
			
			RatingAppUtil.updateLoginCount(this);
			
			
		 // Terms are shown only after a registration with a non-blank message; otherwise the user
		 // goes home. finish() runs in both cases.
		 if(user_mode == 1 && _terms!=null && _terms.trim().length()>0){
		  	  Intent chan = new Intent(); //Home
		  	  chan.setClassName(this,  "com.lorranix.android.login.TermsOfService");
		  	  chan.putExtra("TOS", _terms);
		  	  startActivity(chan);
		 }else{
		 	 ProjectUtil.goHome(this);
			}
		 finish();
	}

	private boolean isConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) 
			getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo(); 
			// No active network, or one that is not available or not connected, gives false; an
			// exception during the lookup gives true so loading is not blocked.
			if (net == null) {
				return false;
			} else if (net.isAvailable()) {
				if (net.isConnected()) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			return true;
		}
	}

    @Override
    public void onResume() {
		super.onResume();
		// Listening starts on each resume and stops in onPause, with the callback set and cleared
		// alongside it.
		gpsManager.startListening(getApplicationContext());
		gpsManager.getBestLastKnownLocation(getApplicationContext());
		gpsManager.setGPSCallback(this);
    }
    
	@Override
	public void onPause() {
		super.onPause();
		gpsManager.stopListening();
		gpsManager.setGPSCallback(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gpsManager = null;
		finish();
	}
}
