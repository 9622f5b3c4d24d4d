/*
 * Launcher activity that sets up shared app state on creation (screen metrics, server provider,
 * caches, database, crash reporting), checks GPS and network, and then contacts the server. With a
 * stored guid and accepted terms it logs in. With no stored guid it fetches one, saves it and
 * registers. With a guid but no accepted terms it registers again. Each server step is a
 * SearchRunnable: doSearch makes up to three calls and stores the result in a field, and
 * doneLoading reads that field to open the home screen or show an error. Most results go into
 * static fields of ProjectUtil and DataProvider, which later screens read.
 */
package com.lorranix.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.thirdparty.badge.ShortcutBadger;
import com.crashlytics.android.Crashlytics;
import com.lorranix.android.data.BrandProvider;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.lib.BuildConfig;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.DataFacade;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.Authenticate;
import com.lorranix.android.xml.Response;

import io.fabric.sdk.android.Fabric;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Launcher Activity - registers or logs in the user and then opens the home
 * screen.
 */
public class AppLauncher extends AppActivity implements GPSCallback {
	/**
	 * Log tag, also used by the anonymous SearchRunnable subclasses below.
	 */
	protected static final String TAG = AppLauncher.class.getSimpleName();

	private String mDeviceID;
	private String mPhoneNumber;
	private String mEmail;
	private String mClientVersion;
	private String mAppVersion;
	/**
	 * Null until read from preferences in onloadData or fetched in getGuid; the fetch loop stops
	 * as soon as it becomes non-null.
	 */
	private String mGuid;
	private SearchProvider mServer;
	/**
	 * Built from the URL-decoded query of the launching URI, or from null when the intent has no
	 * data; its "type" entry selects the rebrand path in continueToLogin.
	 */
	private Map<String, String> mParameterMap;
	private GPSManager mGpsManager;

	/**
	 * initParams later switches APPLICATION_STATE to "RUNNING", so "STARTING" marks the window
	 * before initialisation finishes.
	 */
	public AppLauncher() {
		super();
		// Start up
		DataProvider.APPLICATION_STATE = "STARTING";
	}


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ProjectUtil.initApp(this);


		loadOnCreate();
	}

	/**
	 * requestWindowFeature has to come before any content view is set; the splash layout is only
	 * set later inside the runnables, so this order holds.
	 */
	private void loadOnCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initCrashLytics();
		// initParams also creates mServer and a GPSManager, and both are created again further
		// down in this method.
		initParams();


		mClientVersion = ProjectUtil.getAppVersion(this);
		mDeviceID = ProjectUtil.getDeviceID(this);
		mPhoneNumber = ProjectUtil.getPhoneNumber(this);
		// Empty string instead of null, because the phone number is passed straight into every
		// server request.
		if (mPhoneNumber == null) {
			mPhoneNumber = "";
		}
		mEmail = ProjectUtil.getDeviceEmail(this);
		mAppVersion = ProjectUtil.getAppVersion(this);
		mGpsManager = new GPSManager();
		mGpsManager.getBestLastKnownLocation(this);

		mServer = SearchProvider.getInstance(this);
		Uri data = getIntent().getData();
		mParameterMap = ProjectUtil
				.getQueryMap(data != null ? Uri.decode(data.getQuery()) : null);

		// Must run before onloadData, because the login and register calls send the DEVICE_HEIGHT
		// and DEVICE_WIDTH it sets.
		continueLoading();
		printExtras(getIntent());

		// The GPS dialog can appear either way; only a missing network stops the server calls.
		if (checkConnections()) {
			onloadData();
		}
	}

    public void initCrashLytics() {

        /**
         * A Crash is an unexpected condition experienced by an app user that leads to app failure. You'll want to know about these app crashes
         * so you know where your app is visibly failing using Crashlytics Third-Party SDK Crashlytics.
         */
        try {
            // Any exception from Fabric setup is logged and swallowed so that startup carries on
            // without crash reporting.
            if (BuildConfig.enableCrashlytics) {
                Fabric.with(this, new Crashlytics());
            }
        } catch (Exception e) {
            Log.e("AppLauncher", e.getMessage(), e);
        }
    }


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setIntent(android.content.Intent) when a new
	 * intent is pending, reload
	 */
	@Override
	public void setIntent(Intent newIntent) {

		// Runs the whole startup sequence again for a new intent, rather than storing it through
		// super.setIntent.
		loadOnCreate();

	}

	/**
	 * Clears the badge count and logs the extras of the given intent.
     *
	 * @param intent
	 */
	private void printExtras(Intent intent) {
        // The launcher badge is reset to zero on every call, whether or not the intent has extras.
        ShortcutBadger.with(getApplicationContext()).count(0);

        Bundle extras = null;
		if (intent != null) {
			extras = intent.getExtras();
		}
		if (extras != null) {
			// Only intents that carry extras decrement the stored count by one, e.g. 3 becomes 2.
			int count  = ProjectUtil.readPrefIntParam(getApplicationContext(), "notificationcount");

			//As the item is clicked, the items should be removed.
			ProjectUtil. updatePrefIntParam(getApplicationContext() ,"notificationcount" , count-1);
			for (String key : extras.keySet()) {
				// Bundle.getString yields null for values that are not strings, so those keys log
				// as "key=null".
				Log.i("NotificationService",
						key + "=" + extras.getString(key) + "\n");
			}
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Extras are only logged and the badge cleared here; the login flow is not restarted.
		printExtras(intent);

	}

	private boolean checkConnections() {
		// The GPS check runs first and its result is ignored, so the user is prompted about GPS
		// even when the network check then fails.
		checkGPSAvailability();
		return checkNetworkConnections();
	}

	/**
	 * check if we have internet connection
	 * @return if there is a network connection    -
	 */
	private boolean checkNetworkConnections() {
		if (!isConnected()) {
			// show popup that there is no internet connection
			ProjectUtil.doAlertDialog(getString(R.string.no_connection), this, true);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Asks the user to enable GPS when it is disabled.
	 */
	private void checkGPSAvailability() {
		if (!GPSManager.isGPSEnabled(getApplicationContext())) {

			DialogInterface.OnClickListener padListner = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// do nothing on cancel
					dialog.cancel();
				}
			};
			// Choosing GPS settings also finishes this activity, so login never starts unless the
			// app is launched again.
			DialogInterface.OnClickListener launPadListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// show the gps options.
					GPSManager.launchGPSOptions(AppLauncher.this);
					finish();
				}
			};

			GPSManager.buildAlertMessageNoGps(this, padListner, launPadListener);

		}
	}

	/**
	 * 1) first load guid from the server 2) Then use GUID and do login.
	 */
	private void onloadData() {

		// The rate dialog flag is reset on every launch so it can be offered again this session.
		ProjectUtil.isRateDialogueShown=false;

		// all the parameters set , get the guid and continue
		mGuid = ProjectUtil.getGuid(this);
		Boolean termsOK = ProjectUtil.readPrefBoolParam(this,
				"terms");
		// without accepted terms, register again and show the terms of use.
		if (mGuid != null && termsOK) {

			// Both conditions met: guid stored and terms accepted.
			continueToLogin();

		} else if (mGuid == null) {
			// No guid yet; getGuid fetches one, stores it under "guid" and then registers.
			getGuid();
		} else {
			// Guid present but terms not accepted; registration leads to the home screen with the
			// terms of use.
			continueToRegistration();
		}
	}

	// if already taken the guid, perform login
	private void continueToLogin() {
		// loginResponse and echo are written by doSearch and read by doneLoading.
		SearchRunnable search = new SearchRunnable(this,
				0, "Loading...") {
			Response loginResponse = null;
			String echo = null;

			@Override
			protected void setupSplash() {
				setContentView(R.layout.splash);
				findViewById(R.id.splashviewLayout).setBackgroundColor(
						getResources().getColor(R.color.app_background));
				TextView splashText = (TextView) findViewById(R.id.SplashText);
				splashText.setText("Version " + mClientVersion
						+ " - Logging in...");

			}

			@Override
			protected void doneLoading() {
				// A non-null response counts as success here; openHomeScreen then checks the
				// server error code separately.
				if (loginResponse != null) {
					Log.i(TAG, "Login Successful.. Going to HomeScreen");
					// echo is non-null only if a stored referrer was read, so it is cleared after
					// one successful use.
					if (echo != null) {
						ProjectUtil.clearPrefParam(AppLauncher.this,
								"REFERRER");
					}

					String brandName = "";
					if (loginResponse.getBrinfo() != null) {
						brandName = loginResponse.getBrinfo().getName();
					}
					FlurryLogger.logFlurryEvent(
							"01-1st Installs & Upgrade",
							"App Launch", brandName);
					FlurryLogger.logFlurryEvent(
							"01-App Sessions",
							"App Sessions All Users",
							brandName);
					String secureSesion = ProjectUtil.readPrefStringParam(
							AppLauncher.this, "SECURE_SESSION");
					// A stored secure session longer than 10 characters also counts this launch
					// under the pro-user sessions event.
					if (secureSesion != null && secureSesion.length() > 10) {
						FlurryLogger
								.logFlurryEvent(
										"01-App Sessions",
										"App Session Totals -All Pro Users",
										brandName);
					}
					Authenticate auth = loginResponse.getAuthenticate();
					// With no Authenticate block, SECURE_LOGIN_SESSION_ID keeps its earlier value.
					if (auth != null) {
						if (auth.isAuthenticated()) {
							// Copies whatever session id DataProvider holds at this moment.
							DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
						} else {
							DataProvider.SECURE_LOGIN_SESSION_ID = null;
						}
					}
					openHomeScreen();
				} else {
					Log.i(TAG, "Login failed.. Check the error log");
					ProjectUtil
							.doAlertDialog(
									"We're sorry, we are having some unexpected issues. Please try again later.",
									AppLauncher.this, true);
				}
			}

			@Override
			protected void doSearch() {

				Bundle parametros = getIntent().getExtras();
				StringBuilder intentParams = null;
				echo = ProjectUtil.readPrefStringParam(AppLauncher.this,
						"REFERRER");
				// collect the intent extras as a query string
				if (parametros != null) {
					intentParams = new StringBuilder();

					// The browser's application id is dropped so it is not sent as a referrer
					// parameter.
					parametros.remove("com.android.browser.application_id");
					Set<String> keys = parametros.keySet();
					for (Iterator<String> iterator = keys.iterator(); iterator
							.hasNext();) {
						String key = iterator.next();
						intentParams.append(key);
						intentParams.append("=");
						// Each pair ends with "&" in key-set order, e.g. extras a=1 and b=x give
						// "a=1&b=x&".
						intentParams.append(parametros.get(key));
						intentParams.append("&");
					}
				}
				// get it from the query string
				String parms = ProjectUtil.mapToQueryString(mParameterMap);

				Log.i(TAG, "referrer from intents: " + intentParams);
				Log.i(TAG, "referrer from non intents: " + parms);
				Log.i(TAG, "referrer from install: " + echo);

				// Priority is intent extras first, then the URI query, and the install referrer
				// only when parms is still null.
				if (intentParams != null && intentParams.length() > 0) {
					parms = intentParams.toString();
				}
				if (parms == null && echo != null) {
					parms = echo;
				}

				// RE_BRAND action
				String type = mParameterMap != null ? mParameterMap
						.get("type") : null;
				// A value such as "RE_BRAND,OTHER" splits into two entries; the rebrand call runs
				// once for each entry matching "RE_BRAND", ignoring case.
				String[] urlTypes = type != null ? type.split(",") : null;
				// In case of multiple types, one of them should be "RE_BRAND"

				if (urlTypes != null && urlTypes.length > 0) {
					for (int i = 0; i < urlTypes.length; i++) {

						if ("RE_BRAND"
								.equalsIgnoreCase(urlTypes[i])
								&& parms != null) {// case-insensitive check
							mServer.reBrandUserWithEchoParams(parms,
									mDeviceID, mGuid,
									ProjectUtil.getSignatureAppId(null));
						}
					}
				} else {
					// Old method
					if (parms != null
							&& (parms.toLowerCase().contains("textcode") || parms
									.toLowerCase().contains("bcode"))) {

						// Without a "type" parameter, rebranding happens when the parameters
						// contain "textcode" or "bcode" in any letter case.
						mServer.reBrandUserWithEchoParams(parms, mDeviceID,
								mGuid, ProjectUtil.getSignatureAppId(null));
					}
				}

				int count = 0;

				// count++ < 3 tests 0, 1 and 2, so there are at most three attempts, logged as 1,
				// 2 and 3, and the loop stops at the first non-null response.
				while (count++ < 3 && loginResponse == null) {

					Log.i(TAG, "login user:" + count);

					loginResponse = mServer.loginActionNew("Login.action",
							mGuid, mPhoneNumber, "", mEmail, mAppVersion,
							mDeviceID, ProjectUtil.DEVICE_HEIGHT,
							ProjectUtil.DEVICE_WIDTH);
				}

			}

		};
		search.go();

	}

	// register the guid and continue with the terms of use
	private void continueToRegistration() {
		// Same retry and result structure as login, but no referrer parameters are built or sent;
		// the referrer is still cleared on success.
		SearchRunnable search = new SearchRunnable(this,
				0, "Loading...") {
			Response registrationResponse = null;
			String echo = null;

			@Override
			protected void setupSplash() {
				setContentView(R.layout.splash);
				findViewById(R.id.splashviewLayout).setBackgroundColor(
						getResources().getColor(R.color.app_background));
				TextView splashText = (TextView) findViewById(R.id.SplashText);
				splashText.setText("Version " + mClientVersion
						+ " - Logging in...");

			}

			@Override
			protected void doneLoading() {
				if (registrationResponse != null) {
					Log.i(TAG, "Registration Successful.. Going to HomeScreen");
					if (echo != null) {
						ProjectUtil.clearPrefParam(AppLauncher.this,
								"REFERRER");
					}
					openHomeScreenWithTermsOfUse();
				} else {
					Log.i(TAG, "Registration failed.. Check the error log");
					ProjectUtil
							.doAlertDialog(
									"We're sorry, we are having some unexpected issues. Please try again later.",
									AppLauncher.this, true);
				}
			}

			@Override
			protected void doSearch() {
				echo = ProjectUtil.readPrefStringParam(
						AppLauncher.this, "REFERRER");

				int count = 0;

				// At most three "Register.action" calls, stopping at the first non-null response.
				while (count++ < 3 && registrationResponse == null) {
					Log.i(TAG, "Registering user:" + count);
					registrationResponse = mServer.loginActionNew(
							"Register.action", mGuid, mPhoneNumber, "",
							mEmail, mAppVersion, mDeviceID,
							ProjectUtil.DEVICE_HEIGHT, ProjectUtil.DEVICE_WIDTH);
				}

			}

		};
		search.go();

	}

	private void openHomeScreenWithTermsOfUse() {
		// A response can be non-null and still carry an error code; that case shows the last
		// server error instead of the home screen.
		if (isServerResponseOK()) {
			AppConfig appConfig = mServer.getLoginServerResp().getAppConfig();
			// Falls back to an empty AppConfig so APP_CONFIG is never left null by this path.
			ProjectUtil.APP_CONFIG = appConfig != null ? appConfig
					: new AppConfig();
			BrandProvider.getInstance().updateLoginSplash(this);
			RatingAppUtil.handleAppVersionChange(this);
			RatingAppUtil.updateLoginCount(this);
			ProjectUtil.showHomeWithTermsOfUse(this, true, getIntent()
					.getData());
			// Finishing removes the launcher from the back stack once home is shown.
			finish();
		} else {
			// Error:
			ProjectUtil.doAlertDialog(DataProvider.getLastError(), this, true);
		}
	}

	/**
	 * A null code, or one shorter than two characters such as "" or "0", counts as success; "E1"
	 * does not.
	 */
	protected boolean isServerResponseOK() {
		String errorCode = DataProvider.getLastErrorCode();
		return ((errorCode == null) || (errorCode.length() < 2));
	}

	protected void openHomeScreen() {

		if (isServerResponseOK()) {
			AppConfig appConfig = mServer.getLoginServerResp().getAppConfig();
			ProjectUtil.APP_CONFIG = appConfig != null ? appConfig
					: new AppConfig();
			BrandProvider.getInstance().updateLoginSplash(this);
			RatingAppUtil.handleAppVersionChange(this);
			RatingAppUtil.updateLoginCount(this);
			ProjectUtil.showHome(this, getIntent().getData());
			finish();

		} else {
			// Error:
			ProjectUtil.doAlertDialog(DataProvider.getLastError(), this, true);
		}
	}

	// No stored guid yet, GET THE GUID
	private void getGuid() {
		// Unlike the other runnables, this one passes 1 and does not override setupSplash.
		SearchRunnable search = new SearchRunnable(this,
				1, "Loading....") {
			Response res = null;
			String echo = null;

			@Override
			protected void doneLoading() {
				// A guid is accepted only when it is longer than five characters; it is saved
				// before registration so the next launch skips this fetch.
				if (mGuid != null && mGuid.length() > 5) {
					if (echo != null) {
						ProjectUtil.clearPrefParam(AppLauncher.this,
								"REFERRER");
					}
					ProjectUtil.updatePrefStringParam(getApplicationContext(),
							"guid", mGuid);
					continueToRegistration();
				} else {
					// Error:
					ProjectUtil
							.doAlertDialog(
									"We're sorry, we are having some unexpected issues. Please try again later.",
									AppLauncher.this, true);
				}
			}

			@Override
			protected void doSearch() {
				// Waits 500 ms before the first request.
				SystemClock.sleep(500);

				echo = ProjectUtil.readPrefStringParam(
						AppLauncher.this, "REFERRER");

				int count = 0;

				while (count++ < 3 && mGuid == null) {

					res = mServer.getRequestGUID(mPhoneNumber, mEmail,
							mDeviceID, mAppVersion, echo);
					// A null response leaves mGuid null, which lets the loop try again, up to
					// three requests.
					mGuid = res != null ? res.getGuid() : null;
					Log.i(TAG, "GUID:" + mGuid);

				}
			}
		};
		search.go();
	}

	private boolean isConnected() {
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connec.getActiveNetworkInfo();
		if (ni != null) {
			NetworkInfo.State state = ni.getState();
			// CONNECTING counts as connected, so a network that is still coming up passes the
			// check.
			if (state == NetworkInfo.State.CONNECTED
					|| state == NetworkInfo.State.CONNECTING) {
				connected = true;
			}
		}

		return connected;

		
	}

	/**
	 * //1) initialize the size and load signature 2) initilize the server
	 * provider
	 * 
	 */
	private void initParams() {

		// initialize the sizes from the home template
		ProjectUtil.initilizeSize(getString(R.string.home_template));
		ProjectUtil.loadSigAppId(this);

		mServer = SearchProvider.getInstance(getApplicationContext());
		mGpsManager = new GPSManager();
		mGpsManager.getBestLastKnownLocation(this);

		DataFacade.setDataObj(mServer);
		DataDictionary.initiate();

		StringBuilder protocol = new StringBuilder();
		String packageName = getApplicationContext().getPackageName();
		protocol.append(packageName);

		// The "{protocol}" client variable is the app's package name.
		DataProvider.clientVariables.put("{protocol}", protocol.toString());
		ServerCache.clearURLsCash();

		ProjectUtil.SCHEMA_VERSION = getString(R.string.schema);
		ProjectUtil.SCALE = getResources().getDisplayMetrics().density;

		ProjectUtil.RES_DOWNLOADING = BitmapFactory.decodeResource(
				getResources(), R.drawable.downloading_new);
		ProjectUtil.NO_PHOTO = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_photo);

		// The default DB instance must exist before getDefaultInstace is used in the version check
		// below.
		DBhelper.instanciateDefaultInstace(this);

		// clear the cache if a new version is installed
		if (ProjectUtil.isNewVersion(getApplicationContext())) {
			DBhelper.getDefaultInstace().resetSQLCache();
			ProjectUtil.syncVersionCode(this);
		}

		// initialize the default view for the home.
		int defaultView = ProjectUtil.readPrefIntParam(this,
				"default_view_new", -1);
		// -1 means nothing stored yet; the resource default is then parsed, and parseInt throws
		// NumberFormatException if that string is not an integer.
		if (defaultView == -1) {
			ProjectUtil.updatePrefIntParam(this,
					"default_view_new",
					Integer.parseInt(getString(R.string.default_view)));
		}

		DataProvider.APPLICATION_STATE = "RUNNING";
		String agentId = ProjectUtil.readPrefStringParam(this,
				"agentid");
		if (agentId != null) {
			// "{AGENTID}" is only defined when an agent id was saved earlier.
			DataProvider.clientVariables.put("{AGENTID}", agentId);
		}

		startCrashLogging();
	}

	/**
	 * will report crash logs
	 */
	protected void startCrashLogging() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous default handler is passed in, and the new reporter then replaces it as the
		// process-wide default.
		CrashReporter cr = new CrashReporter(
				Thread.getDefaultUncaughtExceptionHandler(), cm,
				getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(cr);

	}

	@SuppressWarnings("deprecation")
	private void continueLoading() {

		// GEt resizer value for the screen initialization

		WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = mWinMgr.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);



		ProjectUtil.DEVICE_WIDTH = metrics.widthPixels;
		ProjectUtil.DEVICE_HEIGHT = metrics.heightPixels;

		float dpiX, dpiY;
		dpiX = metrics.xdpi;
		dpiY = metrics.ydpi;

		// Example: 1080x1920 pixels at 480 dpi on both axes gives 2.25 by 4.0 inches and a
		// diagonal of sqrt(21.0625), about 4.59 inches.
		float widthInches = metrics.widthPixels / dpiX;
		float heightInches = metrics.heightPixels / dpiY;
		double diagonalInches = Math.sqrt((widthInches * widthInches)
				+ (heightInches * heightInches));
		ProjectUtil.SCREE_SIZE_IN_INCHES = diagonalInches;

		// keep width as the shorter side (XOR swap)
		if (ProjectUtil.DEVICE_WIDTH > ProjectUtil.DEVICE_HEIGHT) {

			// Example: width 1920 and height 1080 end as width 1080 and height 1920; the diagonal
			// was computed before this and does not depend on the order.
			ProjectUtil.DEVICE_WIDTH = ProjectUtil.DEVICE_WIDTH ^ ProjectUtil.DEVICE_HEIGHT;
			ProjectUtil.DEVICE_HEIGHT = ProjectUtil.DEVICE_WIDTH ^ ProjectUtil.DEVICE_HEIGHT;
			ProjectUtil.DEVICE_WIDTH = ProjectUtil.DEVICE_WIDTH ^ ProjectUtil.DEVICE_HEIGHT;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts on each resume and stops in onPause; the callback set here is
		// onGPSUpdate, which ignores updates.
		mGpsManager.startListening(getApplicationContext());
		mGpsManager.getBestLastKnownLocation(getApplicationContext());
		mGpsManager.setGPSCallback(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorranix.android.util.GPSCallback#onGPSUpdate(android.location.
	 * Location)
	 */
	@Override
	public void onGPSUpdate(Location location) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Updates stop and the callback is cleared while the activity is not in the foreground.
		mGpsManager.stopListening();
		mGpsManager.setGPSCallback(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mGpsManager = null;
		finish();
	}

}
