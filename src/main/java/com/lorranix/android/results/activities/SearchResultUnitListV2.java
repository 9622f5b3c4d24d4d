/*
 * Lists the units of the place inherited from AdvancedUIPropertyList as _currentLocation, using
 * SAUnitListingsAdapter, with a disclaimer footer below the list. setupPropertyList replaces the
 * parent's list setup: it picks a brand, wires the ListView, header bar and buttons, and finally
 * calls updateFooter. updateFooter inflates a fresh disclaimer view and fills it through
 * setupDiscView. When no location is set, an error dialog is shown instead of the list.
 */
package com.lorranix.android.results.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.results.ISearchResultsUnitList;
import com.lorranix.android.results.adapters.AbstractResultAdapter;
import com.lorranix.android.results.adapters.SAUnitListingsAdapter;
import com.lorranix.android.results.enhancedui.AdvancedUIPropertyList;
import com.lorranix.android.util.ProjectUtil;

public class SearchResultUnitListV2 extends AdvancedUIPropertyList implements ISearchResultsUnitList {
    private final int LIST_ITEMS_ID = R.layout.location_item_v2;
    private View footerView =null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ProjectUtil.isAppKilled(this)){
            return;
        }
    }

    @Override
    protected void setupPropertyList() {
        //properties list
        //setup the list ui
        setContentView(R.layout.advanced_ui_property_list);

        if (_currentLocation == null){
            doAlertDialog(getString(R.string.proplist_error), true);
        }
        else{
            // Falls back to the home brand when the location supplies none, so the colours below
            // have a brand to use.
            _brandConfig = _currentLocation !=null? _currentLocation.getBrand():null;
            if (_brandConfig == null){
                _brandConfig = SearchProvider.getHomeBrand();
            }

            // Get a reference to the ListView holder
            _lv = (ListView) this.findViewById(R.id.ResultList);

            SAUnitListingsAdapter adapter = new SAUnitListingsAdapter(_currentLocation,
                    _currentLocation.getBrand(), this, LIST_ITEMS_ID);

            _lv.setAdapter(adapter);
            _lv.setOnItemClickListener(this);
            _lv.setVerticalScrollBarEnabled(false);
            _lv.setVerticalFadingEdgeEnabled(false);
            _lv.setCacheColorHint(0);

            // Uses the brand's background colour, and black only when no brand could be found.
            _lv.setBackgroundColor((_brandConfig != null ? _brandConfig
                    .getBackgroundColor() : Color.BLACK));

            addHeaderBar();

            _callButton = findViewById(R.id.TopBarCall);

            // Set up click handlers for buttons
            setupButtonListeners();
            // Runs last so the footer is drawn with the _brandConfig chosen above.
            updateFooter();
        }
    }

    private void updateFooter(){
        // Removes the previously added footer before adding the new one, so repeated calls leave a
        // single disclaimer in the list.
        _lv.removeFooterView(footerView);
        footerView = getDisclimer();
        _lv.addFooterView(footerView);
    }

    private View getDisclimer() {
        ViewGroup v = (ViewGroup) View.inflate(this, R.layout.disclimer_view, null);
        setupDiscView(_currentLocation, v);
        return v;
    }

    /**
     * Prefers the given place's logo and text and falls back to those of _currentLocation._parent.
     * Text shorter than 10 characters counts as missing, so a 3-character "N/A" is replaced by the
     * parent's disclaimer. A null place starts from "", which also falls back.
     */
    protected View setupDiscView(AbstractPlace place, View discView) {
        Bitmap logo = null;
        if (place != null)
            logo = place.getDisclaimerLogo();
        if (logo == null)
            logo = _currentLocation._parent.getDisclaimerLogo();

        String disText = (place != null)?place.getDisclaimer():"";
        if (disText == null || disText.length() < 10) {
            disText = _currentLocation._parent.getDisclaimer();
        } else {
            disText = disText.trim(); // Trim whitespace
        }

        TextView line = (TextView) discView.findViewById(R.id.line);
        line.setBackgroundColor((_brandConfig != null ? _brandConfig
                .getTextColor() : getResources().getColor(R.color.app_text_color)));

        ImageView brandLogo = (ImageView) discView.findViewById(R.id.brlogo);
        // Hides the logo slot when neither the place nor its parent has a logo.
        if (logo != null) {
            brandLogo.setImageBitmap(logo);
            brandLogo.setVisibility(View.VISIBLE);
        } else {
            brandLogo.setVisibility(View.GONE);
        }

        TextView tv = (TextView) discView.findViewById(R.id.discText);
        tv.setText(Html.fromHtml(disText));
        tv.setTextColor((_brandConfig != null ? _brandConfig.getTextColor() : getResources().getColor(R.color.app_text_color)));
        tv.setTextSize(AbstractResultAdapter.DISCLAIMER_FONT_SIZE);
        // LinkMovementMethod makes links inside the HTML disclaimer respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // The footer is neither clickable nor focusable, so the list does not treat it as a
        // selectable row.
        discView.setClickable(false);
        discView.setFocusable(false);
        discView.setFocusableInTouchMode(false);
        discView.setVisibility(View.VISIBLE);
        return discView;
    }
}
