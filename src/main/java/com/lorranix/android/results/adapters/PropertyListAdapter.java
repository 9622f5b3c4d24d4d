/*
 * Builds the rows of a results list for one Location. Each loaded place gets a row, then trailing
 * rows follow: a navigation row with counts when the location is not full, and a disclaimer row.
 * getCount decides how many trailing rows exist. getView maps each position to a place, navigation
 * or disclaimer row. getPropertyView fills a reused or newly inflated result layout from the
 * place. Colours come from the branding given to the constructor, and a scaled placeholder bitmap
 * is made once and shared by all rows that lack a thumbnail.
 */
package com.lorranix.android.results.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;

public class PropertyListAdapter extends AbstractResultAdapter {
    /**
     * Source of every row; its placeCount, getTotalPlaces and isFull decide which rows exist and
     * where they sit.
     */
    private final Location _currentLocation;
    /**
     * Placeholder thumbnail, created on first need in getPropertyView and then reused by every row
     * of this adapter.
     */
    protected Bitmap _downloadingBitmap;

    public PropertyListAdapter(Location l, BrandingInformation _brConfig){
        super();
        _currentLocation = l;
        _currentBrand = _brConfig;

        // bgColor, textColor and _currentBrand are inherited from the base adapter; a null brand
        // falls back to a black background with white text.
        bgColor = _currentBrand != null ? _currentBrand.getBackgroundColor() : Color.BLACK;
        textColor =  _currentBrand != null ? _currentBrand.getTextColor() : Color.WHITE;
    }

    @Override
    public int getCount () {
        //this is a somewhat convoluted expression, but cleanly expresses which one should be
        //picked in each case.

        int propcount = _currentLocation.placeCount();
        // Counts trailing rows after the places. Example: 10 of 25 loaded gives 12 rows (places
        // 0-9, navigation at 10, disclaimer at 11); 25 of 25 gives 26 rows with the disclaimer at
        // 25; 0 places gives a single row.
        if(propcount <= 1){
            return propcount + 1;
        } else if(propcount < _currentLocation.getTotalPlaces()){
            return propcount + 2;
        } else {
            return propcount + 1;
        }
    }

    @Override
    public Object getItem (int position) {
        // Rows are built from _currentLocation by position, so no item objects or ids are exposed.
        return null;
    }

    @Override
    public long getItemId (int position) {
        return 0;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // Positions below placeCount are places; only the rows after them differ between the full
        // and not-full cases, and any position not matched here falls through to a place row.
        if(! _currentLocation.isFull()) {
            if(position == _currentLocation.placeCount()){
                //navigation row with the property counts
                return getNavView(parent.getContext());
            } else if (position == _currentLocation.placeCount() + 1){
                //the disclaimer follows the navigation row
                return getDisclaimerView(_currentLocation.getPlace(0).getDisclaimer(), _currentLocation.getPlace(0).getDisclaimerLogo(),parent.getContext());
            }
        } else {
            //full page, no nav view, so just put the disclaimer after it; with no places the
            //location's own disclaimer is shown
            if(position == _currentLocation.placeCount()){
                // Position equals placeCount here, so position > 0 means at least one place exists
                // and the first place's disclaimer stands for the whole page.
                AbstractPlace first = position > 0 ? _currentLocation.getPlace(0) : _currentLocation;
                return getDisclaimerView(first.getDisclaimer(), first.getDisclaimerLogo(), parent.getContext());
            }
        }


        return getPropertyView(position, convertView, parent.getContext());
    }

    protected View getPropertyView (int position, View convertView, Context context) {
        AbstractPlace place = _currentLocation.getPlace(position);
        int fontSize = ProjectUtil.getPropertyListFontHeight();
        View view;

        // Reuse convertView only if it is a result layout; navigation and disclaimer rows lack
        // ResultThumbnail, so reusing them would break the view lookups below.
        if (convertView != null && convertView.findViewById(R.id.ResultThumbnail) != null) {
            view = convertView;
        } else {
            view = View.inflate(context, R.layout.individual_result, null);
        }

        view.setBackgroundColor(bgColor);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.ResultThumbnail);
        ImageView brLogo = (ImageView) view.findViewById(R.id.ResultBRLogo);
        TextView priceView = (TextView) view.findViewById(R.id.ResultDescription);
        TextView addressView = (TextView) view.findViewById(R.id.ResultBody);
        TextView listerView = (TextView) view.findViewById(R.id.ResultLister);
        View progressLayout = view.findViewById(R.id.progressBarLayout);

        priceView.setTextSize(fontSize);
        addressView.setTextSize(fontSize);
        listerView.setTextSize(fontSize);

        priceView.setTextColor(textColor);
        addressView.setTextColor(textColor);
        listerView.setTextColor(textColor);

        int size = ProjectUtil.getPropertyIconSize();

        // Made once at the icon size with height three quarters of the width, e.g. size 100 gives
        // a 100x75 placeholder.
        if (_downloadingBitmap == null) {
            Bitmap tmp = ProjectUtil.RES_DOWNLOADING;
            // height is 75% of the width
            _downloadingBitmap = Bitmap.createScaledBitmap(tmp, size, (int) (size * 0.75f), false);
        }

        // The thumbnail view is forced square at the icon size whatever bitmap it shows.
        thumbnail.getLayoutParams().height = size;
        thumbnail.getLayoutParams().width = size;



        // No thumbnail yet: show the placeholder and the progress overlay; the overlay is optional
        // in the layout, hence the null checks.
        if (place.getThumbnail() == null) {
            thumbnail.setImageBitmap(_downloadingBitmap);

            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }

        } else {
            thumbnail.setImageBitmap(place.getThumbnail());
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
        }

        // Clear any logo left over from a reused row before deciding whether this place shows one.
        if(brLogo != null){
            brLogo.setImageBitmap(null);
        }
        if(place.isShowDisclimerInSearch()){
            Bitmap bmp = place.getDisclaimerLogo();
            if(bmp != null && brLogo != null){
                brLogo.setImageBitmap(bmp);
            }
        }

        DisplayAttributes da = place.getDisplayAttr();
        if (da != null){
            priceView.setText( da.getDisplayPrice());
        } else {
            priceView.setText("");
        }

        // A non-blank unit goes on a second line, e.g. address '12 Main St' and unit '4B' give '12
        // Main St\nUnit 4B'; a whitespace-only unit is ignored.
        if (place.getUnit() != null && !"".equals(place.getUnit().trim())) {
           addressView.setText(place.getAddress() + "\nUnit "+ place.getUnit());
        }
        else {        
           addressView.setText(place.getAddress());
        }

        listerView.setText(place.getLister());

        return view;
    }

    private View getNavView(Context context){
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl = new RelativeLayout(context);
        int fontSize = ProjectUtil.getPropertyListFontHeight();

        TextView tv = new TextView(context);
        // Header shows the total, e.g. '25 Properties'; tv2 below it shows loaded of total, e.g.
        // '10 of 25'; tv3 sits to the right of the header.
        tv.setText(_currentLocation.getTotalPlaces() + " Properties");
        tv.setTextSize(fontSize);
        tv.setTextColor(_currentBrand != null ? _currentBrand.getTextColor() : Color.WHITE);
        // Ids are set so RelativeLayout rules can refer to the views; the rules reference only
        // tv's id.
        tv.setId(23498);
        tv.setPadding(5, 0, 0, 0);
        rl.addView(tv);

        layout.addRule(RelativeLayout.BELOW, tv.getId());

        TextView tv2 = new TextView(context);
        tv2.setText((_currentLocation.placeCount()) + " of " + _currentLocation.getTotalPlaces());
        tv2.setTextSize(fontSize);
        tv2.setTextColor(_currentBrand != null ? _currentBrand.getTextColor() : Color.WHITE);
        tv2.setId(92873);
        tv2.setPadding(5, 0, 0, 0);
        rl.addView(tv2, layout);


        // A new params object is needed because the previous one now belongs to tv2.
        layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.RIGHT_OF, tv.getId());

        TextView tv3 = new TextView(context);
        tv3.setText("More Properties");
        tv3.setTextSize(fontSize);
        tv3.setTextColor(_currentBrand != null ? _currentBrand.getTextColor() : Color.WHITE);
        tv3.setPadding(75, 10, 0, 0);

        rl.addView(tv3, layout);
        rl.setBackgroundColor(_currentBrand != null ? _currentBrand.getBackgroundColor() : Color.BLACK);

        return rl;
    }
}
