/*
 * Shows place search results as a scrolling list. It reuses the results shared through
 * CombinedResultScreen.searchResults when present, and otherwise falls back to the parent's
 * creation path. setupResultsList builds or refreshes the adapter and attaches a footer with
 * counts, a disclaimer and a "Load N More" button, then scrolls to the current page. A row tap
 * goes through handleItemSelect, which fills in missing place data on a background SearchRunnable
 * before showDetails passes data to the next screen through DataDictionary. onResume re-syncs with
 * the shared results, and the refine flow fetches settings, opens RefineSearch, and reruns the
 * search when it returns RESULT_OK.
 */
package com.lorranix.android.results.enhancedui;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.results.adapters.SearchResultsAdapter;
import com.lorranix.android.results.enhancedui.adapter.AdvancedUISearchListAdapter;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the search results in the list view
 */
public class SearchResultsList extends SearchResults
{
    /**
     * Inflated lazily on the first updateFooterView call and reused after that, so every later
     * refresh updates the same footer that setupResultsList attached to the list.
     */
    View footerView = null;

    /**
     * Sets both the scroll offset for a page (page 2 starts at row 20) and the largest count the
     * "Load N More" button offers.
     */
    private static final int PAGE_SIZE=10;

    /**
     *performs the basic initialization of the widgets, loads the data and fills the UI becomes visible.
     */
    @Override
    public void doOnCreate()
    {
        // When the combined screen already holds results, the page and search type come from the
        // intent extras, and no new search runs here.
        if(CombinedResultScreen.searchResults != null)
        {
            _currentPage = getIntent().getIntExtra("searchpage", 0);
            _searchType = getIntent().getIntExtra("searchtype", 0);
            _searchTypeFlag = _searchType;
            results= CombinedResultScreen.searchResults;
            setupResultsList();
            showToast();
        }

        else
        {
            super.doOnCreate();
        }

    }

    /**
     *performs the basic initialization of the widgets, loads the data and fills the UI becomes visible.
    */
    @Override
	protected void setupResultsList()
	{
		setContentView(R.layout.enhanced_ui_results_list);

		// The layout is set even on error, but the adapter, list and footer are wired only when
		// checkErrorConditions reports no error.
		if (!checkErrorConditions(results))
		{
			// The brand must end up non-null, because the list background color is read from it
			// below.
			_brandConfig = (results != null) ? results.getBrand() : null;
			if (_brandConfig == null)
			{
				_brandConfig = SearchProvider.getHomeBrand();
			}
			// An existing adapter is kept and only handed the new results, so the list keeps the
			// same adapter instance.
			if(adapter == null)
            {
                adapter =  new AdvancedUISearchListAdapter(SearchResultsList.this, results, _brandConfig);
            }
            else
            {
                adapter.setPlaceResults(results);
            }
            updateFilterDisplay();

			_lv = (ListView)findViewById(R.id.ResultList);
			updateFooterView();
			// The footer is added before setAdapter, because older Android ListView versions
			// accept header and footer views only before an adapter is set.
			_lv.addFooterView(footerView);
			_lv.setOnItemClickListener(this);
			footerView.setFocusableInTouchMode(false);
            _lv.setAdapter(adapter);
			_lv.setSelection(_currentPage * PAGE_SIZE);
			// A transparent cache color hint stops the list from drawing a solid color behind rows
			// while scrolling over the brand background.
			_lv.setCacheColorHint(0);
			_lv.setBackgroundColor(_brandConfig.getBackgroundColor());
		}
	}

    /**
     *No filter display in this view.
     */
	private void updateFilterDisplay() {
    }

    /**
     *Sets the footer view.
     */
    private View updateFooterView()
	{
		if (footerView == null)
			footerView = View.inflate(SearchResultsList.this, R.layout.advanced_ui_search_list_footer, null);

		footerView.setFocusable(false);
		footerView.setClickable(false);
		Button btn = null;
		// The button appears only while fewer places are loaded than exist. For example, with 10
		// of 25 loaded, length is 15 and the label reads "Load 10 More..."; with 20 of 25 it reads
		// "Load 5 More...".
		if (results != null && results.placeCount() < results.getTotalPlaces())
		{
			btn = ((Button) footerView.findViewById(R.id.nextPageButton));
			btn.setVisibility(View.VISIBLE);
			btn.setTextColor(Color.BLACK);
			int length = results.getTotalPlaces() - results.placeCount();
			btn.setText("Load " + (length > PAGE_SIZE ? PAGE_SIZE : length) + " More...");
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					nextPage();
				}
			});
		}
		else {
			((Button)footerView.findViewById(R.id.nextPageButton)).setVisibility(View.GONE);
		}
		// The disclaimer is rendered as HTML. When it is null, the courtesy text keeps its
		// previous content, while the logo and the "Viewing X of Y" count are always updated.
		if (results != null)
		{
			TextView tv = (TextView) footerView.findViewById(R.id.courtesyText);
			ImageView logo = (ImageView) footerView.findViewById(R.id.disclimerLogo);
			String s = results.getDisclaimer();
			logo.setImageBitmap(results.getDisclaimerLogo());
			TextView countText = (TextView) footerView.findViewById(R.id.countText);
			countText.setText("Viewing " + results.placeCount() + " of " + results.getTotalPlaces());
			if (s != null)
			{
				tv.setText(Html.fromHtml(s));
			}
		}
		return footerView;
	}


	/**
	 * Show the details of the selected property
     * @param position  The position of the property in the search results list
     */
    protected void handleItemSelect(int position)
    {

        // Positions at or past placeCount are ignored; with one footer after the rows, the footer
        // sits at position placeCount.
        if (position < results.placeCount())
        {
            AbstractPlace p = results.getPlace(position);
            CrashReporter.Log("selected item " + (p != null ? p.getStreet() : null));
            // Places that still need data are filled by forwardFill on the background step, and
            // details open only in doneLoading. Places already complete open at once, and null
            // places do nothing.
            if(p!=null && p.needsData())
            {

                SearchRunnable sr = new SearchRunnable(this, 1,"Retrieving information..." )
                {
                    protected void doneLoading()
                    {
                        // Error code 03002 sends the user to the ProAuthenticate screen with a
                        // session-expired message instead of opening details.
                        if("03002".equals(DataProvider.getLastErrorCode())){

                            FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "SearchResultsList- Restore Session");
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("message","Your Pro login session is expired. Please login to continue search");
                            ProjectUtil.sendIntentWithFilters(SearchResultsList.this, "ProAuthenticate",data, false);
                        }
                        else{
                            showDetails(position, p);

                        }
                     
                    }

                    protected void doSearch()
                    {
                        p.forwardFill();
                    }
                };
                sr.go();

            }
            else if(p!=null)
                showDetails(position, p);
        }
    }

    /**
     *Shows the details of the selected property
     *@param position  The position of the property in the search results list
     *@param p the abstract place showing in property details.
     */
    @Override
    public void showDetails(int position, AbstractPlace p)
    {
		FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Details");

		//This is property.
		if (p instanceof Property)
		{
            DataDictionary.getInstance().putData("searchresults", results);
           Map<String, Object> data = new HashMap<String, Object>();
            data.put("searchpos", position);
            data.put("chacheParam","searchresults");
            ProjectUtil.sendIntentWithFilters(SearchResultsList.this, "ResultDetail", data,false);
		}
        //This is not property.
        else
        {
            DataDictionary.getInstance().putData("locationlist", p);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("searchpos", position);
            data.put("chacheParam","locationlist");
            ProjectUtil.sendIntentWithFilters(SearchResultsList.this, "AdvancedUIPropertyList", data,false);
        }
	}

    @Override
    public void addHeaderBar(boolean useBgText) {
        //Not in use.
    }

    /**
     * callback when this activity comes to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Creates the adapter here when setupResultsList skipped it, so the refresh calls below
        // never act on a null adapter.
        if(adapter == null)
        {
            adapter  = new AdvancedUISearchListAdapter(this, results, _brandConfig);
        }

         // Results are swapped only when the shared results object differs by reference, so a
         // change made while another screen was in front shows up here.
         if(CombinedResultScreen.searchResults != null && results != CombinedResultScreen.searchResults)
        {
             results= CombinedResultScreen.searchResults;
             adapter.setPlaceResults(results);
        }
        // The adapter is notified and the footer rebuilt so that both the rows and the "Viewing X
        // of Y" count match the current results.
        adapter.notifyDataSetChanged();
        updateFooterView();
        updateFilterDisplay();

    }
	@Override
    protected void onRefine()
    {
        // Refine settings are fetched on the background step. doneLoading then stores them in
        // DataDictionary under "refineParams" and starts RefineSearch for a result.
        SearchRunnable refineopts=new SearchRunnable(this)
        {
            RefineSettings refineSettings=null;

            protected void doSearch() {

                refineSettings = _server.getRefineSettings();
            }

            @Override
            protected void doneLoading()
            {
                Intent refineIntent = new Intent();
                refineIntent.setClassName(SearchResultsList.this, "com.lorranix.android.search.RefineSearch");
                refineIntent.putExtra("searchtype", results.getSearchType());
                refineIntent.putExtra("chacheParam","refineParams");
                DataDictionary.getInstance().putData("refineParams",refineSettings);
                SearchResultsList.this.startActivityForResult(refineIntent, CombinedResultScreen.REFINE_SETTINGS_FROM_RESULTS_REQUEST_CODE);
            }
        };
        refineopts.go();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When refine succeeds, a SHOWCASE application is switched to FOR_SALE before the search
        // reruns with this list's search type.
        if(requestCode == CombinedResultScreen.REFINE_SETTINGS_FROM_RESULTS_REQUEST_CODE && resultCode == RESULT_OK)
        {

             String dataType = _server.getApplication();
             if ("SHOWCASE".equalsIgnoreCase(dataType))
             {
                 dataType = "FOR_SALE";
                 _server.setApplication(dataType);
             }
            ProjectUtil.callSearchResults(this,_searchType, 0);
        }
    }

    /**
     * prepare the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // hide menu while search in progress
        boolean ret = !SearchRunnable.isServerCallActive;
        // While a server call is active this returns false and no menu is shown; otherwise the
        // parent builds the menu and the view-switch item is removed.
        if(ret)
        {
            ret = super.onCreateOptionsMenu(menu);
            menu.removeItem(MENU_VIEW);
        }
        return ret ;
    }


}
