/*
 * Base screen for search results: onCreate takes the results from CombinedResultScreen's static
 * fields or, failing that, from DataDictionary under a key passed in the intent, then hands off to
 * the subclass's continueBuildingUI. Menu items and on-screen buttons route to the same handlers
 * for contact, refine, sort, save and share. Sharing runs handleShare, then shareProperty, then a
 * chooser dialog, then one channel method that fetches its text in a SearchRunnable's doSearch
 * step and acts on it in doneLoading. The class also holds the error-dialog logic for finished
 * searches and opens and closes a Flurry session in onStart and onStop.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SearchResultsBase extends ResultsActivity implements
		ISearchResults {

	public static final int LIST_VIEW_ID = 0;
	public static final int MAP_VIEW_ID = 2;

	/**
	 * Shared by every handler below; stays null if onCreate finds no results, and handleShare,
	 * onRefine and showSortDialog dereference it directly, so they assume results were found.
	 */
	protected PlaceResults results = null;
	protected SearchProvider searchprovider = null;
	/**
	 * Index of the place in results that contact and share act on; it can be -1 from the intent
	 * default, which handleShare maps to place 0.
	 */
	protected int currentPosition = 0;
	/**
	 * Passed to refine and sort so the re-run opens the same view; this class never assigns it, so
	 * it stays 0 (LIST_VIEW_ID) unless set elsewhere.
	 */
	protected int CURRENT_VIEW;
	/**
	 * Set to -1 when no results are found in CombinedResultScreen, and to the intent's
	 * "searchtype" (default 0) on the fallback path.
	 */
	protected int searchType = 0;
	protected String FLURRY_LOG_TAG;
	protected BrandingInformation brandConfig = null;
	/**
	 * Page size for re-run searches, read from the results_per_page string resource in onCreate.
	 */
	protected int RESULT_SIZE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the app is detected as killed, all setup is skipped, so results stays null and
		// continueBuildingUI is never called.
		if (!ProjectUtil.isAppKilled(this)) {
			// A window feature has to be requested before any content view is set, so this runs
			// ahead of continueBuildingUI.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			currentPosition = CombinedResultScreen.currentLocationIndex;
			results = CombinedResultScreen.searchResults;
			searchType = (results != null) ? results.getSearchType() : -1;
			searchprovider = SearchProvider.getInstance();

			// Example: a resource value of "20" gives RESULT_SIZE 20, while a non-numeric value
			// throws NumberFormatException and falls back to 10.
			final String resultperpage = getString(R.string.results_per_page);
			try {
				RESULT_SIZE = Integer.parseInt(resultperpage);
			} catch (NumberFormatException e) {
				RESULT_SIZE = 10;
			}
			// Fallback when the static results are missing: position, search type and a
			// DataDictionary key come from intent extras; onSave stores results under
			// "searchresults" and passes that key in the same "chacheParam" extra.
			if (results == null) {
				currentPosition = getIntent().getIntExtra("position", -1);
				searchType = getIntent().getIntExtra("searchtype", 0);
				String key = getIntent().getStringExtra("chacheParam");
				results = (PlaceResults) DataDictionary.getInstance().getData(
						key);
			}
			// If the no-argument lookup returned null, the provider is obtained with the
			// application context instead.
			if (searchprovider == null)
				searchprovider = SearchProvider.getInstance(getApplicationContext());

			// Subclasses build their UI only when results exist; otherwise the screen is left
			// without content.
			if (results != null)
				continueBuildingUI();
		}
	}

	/**
	 * Lets a layout onClick attribute trigger the normal back behaviour.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}

	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if (hdr != null) {
			// Refreshes brandConfig from the current results on each call; without a brand the
			// header is left untouched.
			brandConfig = (results != null) ? results.getBrand() : null;
			if (brandConfig != null) {
				hdr.setBackgroundColor(brandConfig.getHeaderColor());
				Bitmap bmdtemp = brandConfig.getHeaderImage();
				BitmapDrawable drawable1 = null;
				if (bmdtemp != null)
					drawable1 = new BitmapDrawable(getResources(), bmdtemp);

				// Falls back to the login_header drawable when the brand supplies no header image.
				if (drawable1 == null) {
					drawable1 = new BitmapDrawable(getResources(),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.login_header));
				}
				if (drawable1 != null) {
					ImageView iv = (ImageView) hdr
							.findViewById(R.id.headerImage);

					iv.setImageDrawable(drawable1);
					// Shows the image at half its intrinsic size, e.g. a 400x120 bitmap is laid
					// out at 200x60.
					iv.getLayoutParams().height = drawable1
							.getIntrinsicHeight() / 2;
					iv.getLayoutParams().width = drawable1.getIntrinsicWidth() / 2;

					// Tapping the header image opens the same contact dialog as the call button.
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleCall(currentPosition);
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;
		// The menu is offered only while no server call is active; returning false keeps it from
		// showing during a search.
		if (!SearchRunnable.isServerCallActive) {
			ret = true;
			// Five icon-only items in order 1 to 5, each icon scaled to 70x70.
			menu.add(0, FLY_MENU_CALL, 1, "").setIcon(
					ProjectUtil.resizeImage(getApplicationContext(),
							R.drawable.btn_contact_off, 70, 70));
			menu.add(0, FLY_MENU_REFINE, 2, "").setIcon(
					ProjectUtil.resizeImage(getApplicationContext(),
							R.drawable.btn_refine_off, 70, 70));
			menu.add(0, FLY_MENU_SORT, 3, "").setIcon(
					ProjectUtil.resizeImage(getApplicationContext(),
							R.drawable.btn_sort_off, 70, 70));
			menu.add(0, FLY_MENU_SAVE, 4, "").setIcon(
					ProjectUtil.resizeImage(getApplicationContext(),
							R.drawable.btn_save_off, 70, 70));
			menu.add(0, FLY_MENU_SHARE, 5, "").setIcon(
					ProjectUtil.resizeImage(getApplicationContext(),
							R.drawable.btn_share_off, 70, 70));
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItemSelection(item.getItemId());
	}

	/**
	 * Returns false for ids outside the five menu items, so onOptionsItemSelected reports the item
	 * as unhandled.
	 */
	protected boolean handleOptionsItemSelection(int itemId) {
		boolean handled = true;
		switch (itemId) {
		case FLY_MENU_CALL:
			handleCall(currentPosition);
			break;
		case FLY_MENU_REFINE:
			onRefine();
			break;
		case FLY_MENU_SORT:
			showSortDialog();
			break;
		case FLY_MENU_SHARE:
			handleShare(currentPosition);
			break;
		case FLY_MENU_SAVE:
			onSave();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Button clicks map onto the same handlers as the menu; ids not listed here are ignored.
	 */
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.callButton) {
			handleCall(currentPosition);
		} else if (viewId == R.id.sortButton) {
			showSortDialog();
		} else if (viewId == R.id.refineButton) {
			onRefine();
		} else if (viewId == R.id.shareButton) {
			handleShare(currentPosition);
		} else if (viewId == R.id.saveButton) {
			onSave();
		}
	}

	public void handleShare(int pos) {
		CrashReporter.logCrashLyticsLog("Share results");
		// A negative position such as -1 selects the first place.
		final AbstractPlace ap = results.getPlace(pos > -1 ? pos : 0);

		if (ap != null) {
			// A place that still needs data is filled by forwardFill in doSearch, and sharing
			// waits for doneLoading, so the dialog always works on filled data.
			if (ap.needsData()) {
				SearchRunnable sr = new SearchRunnable((Activity) this, 1,
						"Fetching Property information...") {

					@Override
					protected void doneLoading() {
						shareProperty(ap);
					}

					@Override
					protected void doSearch() {
						ap.forwardFill();
					}
				};
				sr.go();
			} else {
				shareProperty(ap);
			}
		}
	}

	public void shareProperty(final AbstractPlace currentDisplayProperty) {
		Property shareProperty = null;

		// A Location is shared through its first child place cast to Property; any other place
		// type produces no dialog.
		if (currentDisplayProperty instanceof Property) {
			shareProperty = (Property) currentDisplayProperty;
		} else if (currentDisplayProperty instanceof Location) {
			shareProperty = (Property) ((Location) currentDisplayProperty)
					.getPlace(0);
		}

		if (shareProperty != null) {
			FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Share");
			displaySendInfoDialog(this, shareProperty.getBrand(),
					shareProperty);
		}
	}

	public void displaySendInfoDialog(Activity c, BrandingInformation binfo,
			final Property p) {

		// Options are built at run time, so dialog indexes are mapped back with items.get and
		// compared by label. Example: on a device without calling, index 0 is "Email" rather than
		// "Text Message".
		final List<String> items = new ArrayList<String>();
		final String s = (binfo != null) ? binfo.getBrandName() : null;

		ProjectUtil utl = new ProjectUtil();
		boolean callFlag = utl.isCallAvailable(getApplicationContext());
		if (callFlag) {
			items.add("Text Message");
		}
		items.add("Email");
		// Facebook and Twitter are left out when the provider's application is "RECENTLY_SOLD".
		if (!"RECENTLY_SOLD".equalsIgnoreCase(searchprovider.getApplication())) {
			items.add("Facebook");
			items.add("Twitter");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(c)
				.setCancelable(false);
		builder.setTitle("Share This Property");
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("Cancel", null);
		// Final copy so the listener can log the brand name.
		final String bname = s;
		builder.setItems(items.toArray(new String[0]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.cancel();
						String label = items.get(item);
						if ("Text Message".equals(label)) {
							FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG,
									"Share", "Text Message");
							FlurryLogger.logFlurryEvent(
									"01-Share by Screen", "Text",
									FLURRY_LOG_TAG);
							// The per-brand summary event is logged only when a brand name is
							// known; the other two events are always logged.
							if (bname != null)
								FlurryLogger.logFlurryEvent(
										"01 - Share Summary Linked/Brand Apps",
										"Text", bname);
							doSms(p);
						} else if ("Email".equals(label)) {
							FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG,
									"Share", "Email");
							FlurryLogger.logFlurryEvent(
									"01-Share by Screen", "Email",
									FLURRY_LOG_TAG);
							if (bname != null)
								FlurryLogger.logFlurryEvent(
										"01 - Share Summary Linked/Brand Apps",
										"Email", bname);
							doEmail(p);
						} else if ("Facebook".equals(label)) {
							FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG,
									"Share", "Facebook");
							FlurryLogger.logFlurryEvent(
									"01-Share by Screen", "Facebook",
									FLURRY_LOG_TAG);
							if (bname != null)
								FlurryLogger.logFlurryEvent(
										"01 - Share Summary Linked/Brand Apps",
										"Facebook", bname);
							postToFaceBook(p);
						} else if ("Twitter".equals(label)) {
							FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG,
									"Share", "Twitter");
							FlurryLogger.logFlurryEvent(
									"01-Share by Screen", "Twitter",
									FLURRY_LOG_TAG);

							if (bname != null)
								FlurryLogger.logFlurryEvent(
										"01 - Share Summary Linked/Brand Apps",
										"Twitter", bname);
							postToTwitter(p);
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Asks the provider for sharing data with code "T" and posts its message; a null response or
	 * message means nothing is posted and the user gets no notice.
	 */
	private void postToTwitter(final Property p) {
		CrashReporter
				.logCrashLyticsLog("Share Property:" + p.getAddress() + " on Twitter");

		SearchRunnable shareTweet = new SearchRunnable((Activity) this,
				1, "Retrieving information...") {
			String text = null;

			@Override
			protected void doSearch() {
				Response res = searchprovider.getSMSSharingData(
						p.getPropertyId(), "T");
				// The response may be null, as on the Facebook and email paths.
				text = res != null ? res.getMessage() : null;
			}

			@Override
			protected void doneLoading() {
				if (text != null)
					ProjectUtil.postToTwitter(SearchResultsBase.this, text);
			}

		};

		shareTweet.go();
	}

	/**
	 * Asks the provider for sharing data with code "F" and posts the returned message and URL;
	 * nothing is posted if the response or its Share part is null.
	 */
	private void postToFaceBook(final Property p) {
		CrashReporter
				.logCrashLyticsLog("Share Property:" + p.getAddress() + " on Facebook");

		SearchRunnable shareTweet = new SearchRunnable((Activity) this,
				1, "Retrieving information...") {
			Share s = null;

			@Override
			protected void doSearch() {
				Response res = searchprovider.getEmailSharingData(
						p.getPropertyId(), "F");
				s = ((res != null) ? res.getShare() : null);
			}

			@Override
			protected void doneLoading() {
				if (s != null)
					ProjectUtil.postToFacebook(SearchResultsBase.this,
							s.getMessage(), s.getUrl());
			}

		};

		shareTweet.go();
	}

	/**
	 * Encodes the URL with ProjectUtil.encode and opens it with ACTION_VIEW on the UI thread, so
	 * it may be called from any thread.
	 */
	private void openBrowser(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ProjectUtil.encode(url)));
				startActivity(browser);
			}
		});
	}

	/**
	 * Fetches a prepared friend email for the property and then opens the email client chooser.
	 */
	protected void doEmail(final Property p) {
		CrashReporter
				.logCrashLyticsLog("Share Property:" + p.getAddress() + " via Email");
		SearchRunnable doemail = new SearchRunnable((Activity) this,
				1, "Retrieving information...") {

			private Email frndEmail = null;

			@Override
			protected void doSearch() {
				Response res = searchprovider.getFriendEmailListing(p
						.getPropertyId());
				if (res != null)
					frndEmail = res.getEmail();
			}

			@Override
			protected void doneLoading() {
				Intent msg = new Intent(Intent.ACTION_SEND);
				msg.setType("application/octet-stream");
				// Recipient, body and subject are filled only when the server returned an email;
				// otherwise the chooser still opens with an empty send intent.
				if (frndEmail != null) {
					msg.putExtra(Intent.EXTRA_EMAIL, new String[] {frndEmail.getTo()});
					msg.putExtra(Intent.EXTRA_TEXT, frndEmail.getBody());
					msg.putExtra(Intent.EXTRA_SUBJECT, frndEmail.getSubject());
				}
				ProjectUtil.showEmailClientOptions(SearchResultsBase.this, msg,
						false);
			}
		};

		doemail.go();
	}

	void doSms(final Property p) {
		CrashReporter
				.logCrashLyticsLog("Share Property:" + p.getAddress() + " via Text");
		SearchRunnable dosms = new SearchRunnable((Activity) this,
				1, "Retrieving information...") {
			// Starts as an empty string and is replaced by whatever getSmsMsg returns for the
			// property and the device's phone number.
			private String textMsg = "";

			@Override
			protected void doSearch() {
				String deviceNum = ProjectUtil
						.getDevicePhoneNumber(SearchResultsBase.this);
				textMsg = searchprovider.getSmsMsg(p.getPropertyId(), deviceNum);
			}

			@Override
			protected void doneLoading() {
				ProjectUtil.sendSMS(SearchResultsBase.this, textMsg);
			}

		};
		dosms.go();
	}

	protected void onSave() {
		String brName = null;

		CrashReporter.logCrashLyticsLog("Save Search");

		// Saving goes ahead when the session id equals the secure-login id or saving favourites is
		// not secured; otherwise the user is sent to the ProAuthenticate screen.
		boolean flag = ProjectUtil.isSaveFavSecured(SearchProvider
				.getInstance().getLoginServerResp());
		if (DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)
				|| !flag) {
			FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Save");
			FlurryLogger.logFlurryEvent("01-Saved Favorites by Screen",
					"Save Search", "Search Results List");
			final BrandingInformation brand = (results != null) ? results
					.getBrand() : null;
			if (brand != null)
				brName = brand.getBrandName();
			if (brName != null)
				FlurryLogger.logFlurryEvent("01-Saved Favorites by Summary",
						"Saved Search", brName);
			// Results are parked under "searchresults" and the key is passed as "chacheParam", the
			// same handoff that onCreate's fallback reads.
			DataDictionary.getInstance().putData("searchresults",
					results);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", currentPosition);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this,
					"SaveSearch", extras, false);
		} else {
			FlurryLogger.logFlurryEvent("01- Login to User Account",
					"Where Used", "Save- Search Results");
			ProjectUtil.sendIntentWithFilters(this,
					"ProAuthenticate", null, false);
		}
	}

	/**
	 * Overridden with an empty body, so results from activities started here are not acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	};

	protected void onRefine() {
		FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Refine");
		CrashReporter.logCrashLyticsLog("Refining results");
		Set<Integer> flags = new HashSet<Integer>();
		flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("defaultView", CURRENT_VIEW);
		params.put("searchType", results.getSearchType());
		// The category list holds the package name plus the advanced-search template value from
		// app config, with "0" when it is not configured.
		List<String> categoryList = new ArrayList<String>();
		categoryList.add(getPackageName());

		String value = ProjectUtil.APP_CONFIG
				.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
		if (value == null)
			value = "0";

		categoryList.add(value);
		ProjectUtil.sendIntentWithFiltersAndCategory(this,
				"AdvancedSearch", params, null, categoryList,
				false);
	}

	/**
	 * Sort options come from the provider; picking one stores it on the provider and re-runs the
	 * search with the same search type, view and page size.
	 */
	public void showSortDialog() {
		CrashReporter.logCrashLyticsLog("Sorting results");
		final String[] items = searchprovider.getSortOptions();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false);
		builder.setTitle("Sort results");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				searchprovider.setSortOption(items[item]);
				FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Sort");
				FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Sort", items[item]);
				CrashReporter.logCrashLyticsLog("Selected Sort:"
						+ items[item]);
				ProjectUtil
						.callSearchResults(SearchResultsBase.this,
								results.getSearchType(), CURRENT_VIEW,
								RESULT_SIZE);
			}
		});
		// Cancel only closes the dialog and leaves the current sort option unchanged.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the contact dialog for the results' brand; with no results it does nothing beyond
	 * logging.
	 */
	protected void handleCall(int currentPosition) {
		CrashReporter.logCrashLyticsLog("Contact Realter");
		FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Contact");
		if (results != null) {
			BrandingInformation br = results.getBrand();

			ProjectUtil.displayContactDialog(this, br, null);
		}
	}

	/**
	 * Determines whether the search ended in an error and shows the
	 * appropriate dialog to the user
	 * 
	 * @return boolean which is a flag that will tell if there was an error
	 */
	protected boolean checkErrorConditions() {
		boolean errorFlag = true;
		String errmsg = DataProvider.getLastError();
		String statusCode = DataProvider.getLastStatusCode();
		// The first branch runs when results are usable or there is no meaningful error text
		// (null, or one character or less). Examples: results null with errmsg "x" gives the
		// general error; results valid but empty gives the no-results alert; valid non-empty
		// results return false.
		if ((results != null && !results.isError())
				|| errmsg == null || errmsg.length() <= 1) {
			if (results == null || results.isError()) {
				ProjectUtil.doAlertDialog(
						getString(R.string.general_search_error), this, true);
			} else if (results.isEmpty()) {
				ProjectUtil.doAlertDialog(
						getString(R.string.no_results_error), this, true);
			} else {
				errorFlag = false;
			}
		} else if ("01006".equals(statusCode)) {
			doAlertDialogSplMsg(errmsg, true);
		} else {
			ProjectUtil.doAlertDialog(errmsg, this, true);
		}
		return errorFlag;
	}

	/**
	 * Shows a Yes/No dialog with the given message; "Yes" starts search
	 * type 9 and "No" closes this screen
	 */
	protected void doAlertDialogSplMsg(String msg, final boolean finish) {

		// With finish false both buttons only close the dialog; with finish true "Yes" starts
		// search type 9 at RESULT_SIZE.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (finish) {
					ProjectUtil.callSearchResults(SearchResultsBase.this,
							9,
							RESULT_SIZE);
				}
			}
		};

		// With finish true, "No" closes this screen.
		DialogInterface.OnClickListener nokListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (finish) {
					SearchResultsBase.this.finish();
				}
			}
		};

		AlertDialog.Builder winAlert = new AlertDialog.Builder(SearchResultsBase.this)
				.setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle(getString(R.string.error_title));
		winAlert.setMessage(msg);
		winAlert.setNeutralButton("Yes", okListener);
		winAlert.setNegativeButton("No", nokListener);
		winAlert.create().show();
	}

	/**
	 * Called from onCreate only when results were found, so implementations can rely on results
	 * being set.
	 */
	protected abstract void continueBuildingUI();

	public void onScreenDone() {
		showToast();
	}

	protected void showToast() {
		// The menu hint appears only while the login count is below 3, that is for counts 0, 1 and
		// 2.
		if (RatingAppUtil.getLoginCount(this) < 3) {
			String txt = getResources().getString(R.string.menu_prompt);
			Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the cached URL of the last server action in the saved state under "SEARCH_URL";
		// onRestoreInstanceState only logs and does not read it back.
		outState.putString("SEARCH_URL",
				ServerCache.getCachedURL("lastServerAction"));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("Restore", "onRestoreInstanceState: " + toString());
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start opens a Flurry session that onStop ends; 1800000 ms lets a session resumed
		// within 30 minutes continue.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(1800000);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
