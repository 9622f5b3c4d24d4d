/*
 * Shows a batch of place search results as a list, with a footer that reports how many places are
 * shown, carries the disclaimer text and logo, and offers a button to load more.
 * continueBuildingUI sets the layout and calls setupResultsList, which creates the
 * SAListingsAdapter over the inherited results or hands it new results. onResume and nextPage
 * refresh it later through updateResultsList. Picking a row may first fill the place through a
 * SearchRunnable before showDetails opens a detail screen. switchToMap and showDetails pass data
 * to the next screen by storing it in DataDictionary and sending its key as "chacheParam".
 */
package com.lorranix.android.results.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.ISearchResultsList;
import com.lorranix.android.results.SearchResultsBase;
import com.lorranix.android.results.adapters.SAListingsAdapter;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchResultListV2 extends SearchResultsBase implements ISearchResultsList {
	/**
	 * Created once by setupResultsList and reused afterwards; updateResultsList casts it to
	 * SAListingsAdapter, which holds because that is the only type assigned here.
	 */
	protected BaseAdapter adapter = null;
	/**
	 * Inflated lazily by updateFooterView and then updated in place on every later refresh.
	 */
	protected View footerView = null;
	
	/**
	 * Assigning the final layout fields here is what allows their declarations below to have no
	 * initializer.
	 */
	public SearchResultListV2() {
		CURRENT_VIEW = 0;
		FLURRY_LOG_TAG = "01-Search Results List View";
		LAYOUT_ID = R.layout.new_search_list_v2;
		LIST_ITEMS_ID = R.layout.location_item_v2;
	}

	protected final int LAYOUT_ID;
	protected final int LIST_ITEMS_ID;

	/**
	 * Builds the UI for the Screen.
	 */
	protected void continueBuildingUI() {
		setContentView(LAYOUT_ID);
		addHeaderBar();

		setupResultsList();
	}

	public  void onResume(){
		super.onResume();
		// adapter stays null until setupResultsList has built it, so no refresh happens before
		// then.
		if ((adapter != null) && results != null)
			updateResultsList();
	}
	
	protected void setupResultsList(){
		//setup the list ui

		ListView lv = (ListView) findViewById(R.id.searchList);
		if (!checkErrorConditions()) {
			if (adapter == null)
				adapter = new SAListingsAdapter(results, results.getBrand(), this, LIST_ITEMS_ID);
			else {
				((SAListingsAdapter) adapter)
						.setPlaceResults(results);
			}


			brandConfig = results!=null?results.getBrand():SearchProvider.getHomeBrand();

			//set the list view footer here...
			updateFooterView();
			lv.addFooterView(footerView);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view,
										int index, long arg3) {
					// The footer row's index equals placeCount, so handleItemSelect ignores taps
					// on it.
					handleItemSelect(index);
				}
			});

			footerView.setFocusableInTouchMode(false);
			lv.setAdapter(adapter);
			lv.setSelection(currentPosition);
			// A zero (transparent) cache colour hint stops the list painting a solid colour behind
			// rows while scrolling.
			lv.setCacheColorHint(0);
			lv.setBackgroundColor(Color.WHITE);

			View summaryView = findViewById(R.id.searchSummaryLayout);
			summaryView.setBackgroundColor(brandConfig.getBackgroundColor2());

			TextView searchSummary = (TextView) findViewById(R.id.searchSummary);
			searchSummary.setTextColor(brandConfig.getTextColor2());

			String summaryText = results.getSummaryText();
			// A null or empty summary hides the whole summary bar instead of showing an empty one.
			if (summaryText != null && summaryText.length() > 0) {
				searchSummary.setText(summaryText);
				findViewById(R.id.searchSummaryLayout).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.searchSummaryLayout).setVisibility(View.GONE);
			}

			findViewById(R.id.commandBar).setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * Gives the adapter a new PlaceResults built from results and calls notifyDataSetChanged so
	 * the rows redraw, then refreshes the footer and restores the scroll position.
	 */
	private void updateResultsList(){
		((SAListingsAdapter) adapter)
			.setPlaceResults(new PlaceResults(results));
		adapter.notifyDataSetChanged();
		updateFooterView();
		ListView lv = (ListView) findViewById(R.id.searchList);
		lv.setSelection(currentPosition);
	}

	public View updateFooterView() {
		if (footerView == null) {
			footerView = View.inflate(this, R.layout.advanced_ui_search_list_footer, null);
		}
		footerView.setFocusable(false);
		footerView.setClickable(false);
		// Example, if RESULT_SIZE were 20: with 20 of 45 places loaded, remaining is 25 and the
		// button reads "Load 20 More...". With 40 of 45 loaded, it reads "Load 5 More...". Once
		// all places are loaded, the button is hidden.
		if (results != null
				&& results.placeCount() < results.getTotalPlaces()) {
			Button btn = (Button) footerView
					.findViewById(R.id.nextPageButton);
			btn.setVisibility(View.VISIBLE);
			btn.setTextColor(Color.BLACK);
			int remaining = (results.getTotalPlaces() - results
					.placeCount());
			btn.setText("Load "
					+ (remaining > RESULT_SIZE ? RESULT_SIZE : remaining)
					+ " More...");
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					nextPage();
				}
			});
		} else {
			footerView.findViewById(R.id.nextPageButton).setVisibility(
					View.GONE);
		}

		if (results != null) {
			TextView tv = ((TextView) footerView
					.findViewById(R.id.courtesyText));
			ImageView logo = (ImageView) footerView
					.findViewById(R.id.disclimerLogo);
			String s = results.getDisclaimer();
			logo.setImageBitmap(results.getDisclaimerLogo());
			((TextView) footerView.findViewById(R.id.countText))
					.setText("Viewing " + results.placeCount() + " of "
							+ results.getTotalPlaces());
			tv.setTextColor(Color.BLACK);
			((TextView) footerView.findViewById(R.id.countText))
					.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);
			// A null disclaimer leaves whatever text the footer already shows.
			if (s != null) {
				tv.setText(Html.fromHtml(s));
			}
		}
		return footerView;
	}


	protected void handleItemSelect(final int position) {
		// Positions at or beyond placeCount, such as the footer, do nothing.
		if (position < results.placeCount()) {
			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Selected item:" + position + " Listing:" + (p != null ? p.getStreet() : null));
			// A place that still needs data gets forwardFill first, and its details open only
			// after loading finishes without an error.
			if (p != null && p.needsData()) {
				SearchRunnable sr = new SearchRunnable(this,
						1,
						"Retrieving information...", false) {
					@Override
					protected void doneLoading() {
						// An empty last-error string from DataProvider means the fill succeeded.
						if (DataProvider.getLastError().length() < 1)
							showDetails(position, p);
						else
							ProjectUtil.doAlertDialog(
									DataProvider.getLastError(), SearchResultListV2.this,
									false);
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

	}
	
	@Override
	public void onClick(View v) {	
		int viewId = v.getId();

		if (viewId == R.id.headerAction){
			switchToMap();
		}
		else if (viewId == R.id.refineButton){
			onRefine();
		}
		else{
			super.onClick(v);
		}
	}

	protected void switchToMap(){
		CrashReporter.logCrashLyticsLog("Switching to Map");

		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Map");
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Change in View", "Map");
		// The key stored here is the one sent as "chacheParam", so the combined screen can read
		// these results back.
		DataDictionary.getInstance().putData("searchresults", results);

		Map<String, Object> fils = new HashMap<String, Object>();
		fils.put("defaultView", 2);
		fils.put("searchtype", results.getSearchType());
		fils.put("position", -1);
		fils.put("chacheParam", "searchresults");

		Intent nextAction = ProjectUtil.getIntentForFilterString(SearchResultListV2.this,
				"CombinedResultScreen", fils);
		// CLEAR_TOP together with finish() keeps this list from staying on the back stack under
		// the map screen.
		nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextAction);
		finish();
	}
	
	protected void nextPage(){
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "More Results");
		CrashReporter.logCrashLyticsLog("Next Page");
		
		SearchRunnable search = new SearchRunnable(this,
				1, "Loading more properties...") {
			@Override
			protected void doSearch() {
				results.forwardFill();
			}

			@Override
			protected void doneLoading() {
				if (DataProvider.getLastError().length() < 1) {
					// Scrolls to the page number times the page size, for example page 2 with a
					// size of 20 gives row 40.
					currentPosition = (results.getCurrentPage() * results
							.getResultSize());
					updateResultsList();
				} else {
					ProjectUtil.doAlertDialog(
							DataProvider.getLastError(), SearchResultListV2.this,
							false);
				}
			}
		};
		// The load cannot be cancelled, so doneLoading always runs after forwardFill.
		search.setCancelable(false);
		search.go();

	}

    public void showDetails(int position, AbstractPlace p) {
        FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Details");

        // A Property opens ResultDetail with the whole result set and its position. Any other
        // place is stored as a location list and opened in AdvancedUIPropertyList.
        if (p instanceof Property) {

            DataDictionary.getInstance().putData("searchresults", results);
            Map<String, Object> fils = new HashMap<String, Object>();
            fils.put("searchpos", position);
            fils.put("chacheParam", "searchresults");
            ProjectUtil.sendIntentWithFilters(this, "ResultDetail", fils, false);
        }else{
            DataDictionary.getInstance().putData("locationlist", p);
            Map<String, Object> fils = new HashMap<String, Object>();
            fils.put("searchpos", position);
            fils.put("chacheParam", "locationlist");
            ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", fils, false);
        }
    }
}
