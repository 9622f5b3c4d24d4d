/*
 * Shows the current search results as a branded list whose footer can load more results, reports
 * counts and shows the disclaimer, and lets the user refine, switch to the map, or open a result.
 * continueBuildingUI builds the screen, and setupResultsList creates or reuses the adapter and
 * attaches the footer. onResume and nextPage refresh the list through updateResultsList, which
 * rebinds the adapter, redraws the footer and restores currentPosition. Other screens receive data
 * by storing it in DataDictionary and passing that key as the "chacheParam" extra.
 */
package com.lorranix.android.results;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.enhancedui.adapter.AdvancedUISearchListAdapter;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * List view of search results.
 * 
 * Label for the View:
 * "01-Search Results List View"
 * 
 * @see SearchResultsBase
 */
public class SearchResultsListNew extends SearchResultsBase implements ISearchResultsList {

	protected BaseAdapter	adapter		= null;
	protected View			footerView	= null;

	/**
	 * Sets the view index and the tag string that this screen also hard-codes in its own Flurry
	 * calls.
	 */
	public SearchResultsListNew() {
		CURRENT_VIEW = 0;
		FLURRY_LOG_TAG = "01-Search Results List View";
	}

	@Override
	protected void continueBuildingUI() {
		// The layout must be set first, because addHeaderBar and setupResultsList both look up
		// views in it.
		setContentView(R.layout.new_search_list);
		addHeaderBar();
		setupResultsList();
	}

	@Override
	protected void addHeaderBar() {
		super.addHeaderBar();
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if (hdr == null) {
			return;
		}

		BrandingInformation brand = null;

		if (results != null) {
			brand = results.getBrand();
		}

		// A light header colour gets the dark map icon so the icon stays visible; with no results
		// or no brand, the default icon stays.
		if (brand != null && !ProjectUtil.isDarkColor(brand.getHeaderColor())) {
			ImageView iv = (ImageView) hdr.findViewById(R.id.headerAction);
			iv.setImageResource(R.drawable.map_dark);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter only exists once setupResultsList has run, so on first launch this refresh
		// is skipped.
		if (adapter != null && results != null) {
			updateResultsList();
		}
	}

	protected void setupResultsList() {
		ListView resultList = (ListView) findViewById(R.id.searchList);

		// On an error condition the method returns before any adapter, footer or listener is set
		// up.
		if (checkErrorConditions()) {
			return;
		}

		if (adapter == null) {
			adapter = new AdvancedUISearchListAdapter(this, results, results.getBrand());
		} else {
			((AdvancedUISearchListAdapter) adapter).setPlaceResults(results);
		}

		brandConfig = results != null ? results.getBrand() : SearchProvider.getHomeBrand();

		// The footer must exist before addFooterView, because updateFooterView is what inflates
		// it.
		updateFooterView();

		resultList.addFooterView(footerView);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position; the footer row comes after all data rows, so
				// handleItemSelect ignores it.
				handleItemSelect(arg2);
			}
		});
		footerView.setFocusableInTouchMode(false);

		resultList.setAdapter(adapter);
		// currentPosition is restored so the list scrolls to where the user was, or to the first
		// newly loaded row after nextPage.
		resultList.setSelection(currentPosition);
		resultList.setDivider(new ColorDrawable(0xffd3d3d3));
		resultList.setDividerHeight(1);
		resultList.setCacheColorHint(Color.TRANSPARENT);
		resultList.setBackgroundColor(brandConfig.getBackgroundColor2());

		findViewById(R.id.commandBar).setBackgroundColor(Color.BLACK);
	}

	private void updateResultsList() {
		((AdvancedUISearchListAdapter) adapter).setPlaceResults(new PlaceResults(results));
		adapter.notifyDataSetChanged();
		updateFooterView();

		final ListView resultList = (ListView) findViewById(R.id.searchList);
		resultList.setSelection(currentPosition);
	}

	/**
	 * returns the footerView, updated with current page counts. Called on update to results list to ensure button is
	 * refreshed correctly.
	 * 
	 * @return footerView
	 */
	public View updateFooterView() {
		//Setup footer view first time here
		if (footerView == null) {
			// The footer is inflated only once and then reused, so later calls only update its
			// contents.
			footerView = View.inflate(this, R.layout.advanced_ui_search_list_footer, null);
		}
		footerView.setFocusable(false);
		footerView.setClickable(false);

		//If next page option is possible
		if (results != null && results.placeCount() < results.getTotalPlaces()) {
			Button btn = (Button) footerView.findViewById(R.id.nextPageButton);
			btn.setVisibility(View.VISIBLE);
			btn.setTextColor(Color.BLACK);
			int remaining = results.getTotalPlaces() - results.placeCount();
			// The label is capped at RESULT_SIZE; for example, with 50 of 57 loaded and
			// RESULT_SIZE at least 7, remaining is 7 and the label reads "Load 7 More...".
			btn.setText("Load " + ((remaining > RESULT_SIZE) ? RESULT_SIZE : remaining)
					+ " More...");
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nextPage();
				}
			});
		} else {
			footerView.findViewById(R.id.nextPageButton).setVisibility(View.GONE);
		}

		// Display disclaimer for current results
		if (results != null) {
			TextView tv = (TextView) footerView.findViewById(R.id.courtesyText);
			ImageView logo = (ImageView) footerView.findViewById(R.id.disclimerLogo);
			String s = results.getDisclaimer();
			logo.setImageBitmap(results.getDisclaimerLogo());

			TextView countText = (TextView) footerView.findViewById(R.id.countText);
			countText.setText("Viewing " + results.placeCount() + " of " + results.getTotalPlaces());

			// Without disclaimer text, the courtesy text keeps whatever it held before; the text
			// is parsed as HTML.
			if (s != null) {
				tv.setText(Html.fromHtml(s));
			}
		}
		return footerView;
	}

	public void onClick(View v) {
		int viewId = v.getId();
		// The header action is the map icon set in addHeaderBar, so it switches to the map view.
		if (viewId == R.id.headerAction) {
			switchToMap();
		} else if (viewId == R.id.refineButton) {
			onRefine();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * onRefine - Loads the refine settings and opens the refine search screen.
	 */
	protected void onRefine() {
		CrashReporter.logCrashLyticsLog("Refining results");
		SearchRunnable refineopts = new SearchRunnable(this) {
			RefineSettings	refineSettings	= null;

			protected void doSearch() {
				// The settings fetched here are kept in the field so that doneLoading can put them
				// in DataDictionary under "refineParams" before RefineSearch opens.
				refineSettings = searchprovider.getRefineSettings();
			}

			protected void doneLoading() {
				Intent refineIntent = new Intent();
				refineIntent.setClassName(SearchResultsListNew.this, "com.lorranix.android.search.RefineSearch");
				refineIntent.putExtra("searchtype", results.getSearchType());
				refineIntent.putExtra("defaultView", LIST_VIEW_ID);
				refineIntent.putExtra("chacheParam", "refineParams");
				DataDictionary.getInstance().putData("refineParams", refineSettings);
				startActivity(refineIntent);
			}
		};
		refineopts.go();
	}

	/**
	 * On click event for the Map button to go back to the Map view
	 */
	private void switchToMap() {
		CrashReporter.logCrashLyticsLog("Switching to Map");
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Map");
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Change in View", "Map");
		// The results are cached under "searchresults" and that key is passed as "chacheParam", so
		// the combined screen reads them from DataDictionary rather than from the Intent.
		DataDictionary.getInstance().putData("searchresults", results);
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("defaultView", MAP_VIEW_ID);
		extras.put("searchtype", results.getSearchType());
		extras.put("position", -1);
		extras.put("chacheParam", "searchresults");
		Intent nextAction = ProjectUtil.getIntentForFilterString(this, "CombinedResultScreen", extras);
		// CLEAR_TOP together with finish() keeps this list from staying on the back stack behind
		// the map.
		nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextAction);
		finish();
	}

	/**
	 * Perform actual behavior for fetching another forward fill of the search.
	 */
	protected void nextPage() {
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "More Results");
		CrashReporter.logCrashLyticsLog("Next Page");
		SearchRunnable search = new SearchRunnable(this, ProgressDialog.STYLE_HORIZONTAL, "Loading more properties...") {

			@Override
			protected void doSearch() {
				// forwardFill appends the next page to the shared results, so the list and the
				// footer counts both change.
				results.forwardFill();
			}

			@Override
			protected void doneLoading() {
				// An empty last-error string means the fetch succeeded.
				if (DataProvider.getLastError().length() < 1) {
					// Scroll target is page times page size; for example, page 2 with size 25
					// gives row 50.
					currentPosition = (results.getCurrentPage() * results.getResultSize());
					updateResultsList();
				} else {
					ProjectUtil.doAlertDialog(DataProvider.getLastError(), SearchResultsListNew.this, false);
				}
			}
		};
		// The dialog cannot be cancelled, so the user cannot leave results half-filled while
		// paging.
		search.setCancelable(false);
		search.go();
	}

	/**
	 * OnItemClick for ListView
	 * 
	 * @param position
	 *            - int
	 */
	protected void handleItemSelect(final int position) {
		// Positions at or past placeCount are the footer row, so they are ignored.
		if (position >= results.placeCount()) {
			return;
		}
		final AbstractPlace p = results.getPlace(position);
		CrashReporter.logCrashLyticsLog("Selected item:" + position + " Listing:" + (p != null ? p.getStreet() : null));
		// Places that still need data are filled in the background first; the details open only if
		// no error was recorded.
		if (p != null && p.needsData()) {
			SearchRunnable sr = new SearchRunnable(this, ProgressDialog.STYLE_HORIZONTAL, "Retrieving information...",
					false) {

				@Override
				protected void doneLoading() {
					if (DataProvider.getLastError().length() < 1) {
						showDetails(position, p);
					} else {
						ProjectUtil.doAlertDialog(DataProvider.getLastError(), SearchResultsListNew.this, false);
					}
				}

				@Override
				protected void doSearch() {
					p.forwardFill();
				}
			};
			sr.go();
		} else if (p != null) {
			showDetails(position, p);
		}
	}

	/**
	 * Displays details of property or location to the generated Intent.
	 * 
	 * @param position
	 *            index position of the current object in the result model
	 * @param p
	 *            AbstractPlace object to display
	 */
	public void showDetails(final int position, AbstractPlace p) {
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Details");
		// A Property opens ResultDetail with the whole result set plus its index, so the detail
		// screen can work from that set; any other place is cached on its own and opens as a
		// property list.
		if (p instanceof Property) {
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
		} else {
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
			extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
		}
	}
}
