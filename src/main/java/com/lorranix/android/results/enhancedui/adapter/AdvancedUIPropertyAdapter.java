/*
 * Builds the rows of a single property's detail list, on top of the parent property adapter. The
 * constructor fixes the shared colours and font size, and getCount decides how many rows there
 * are. getView then sends each position to the parent, to the indicator strip built here, or to
 * the disclaimer. The overridden section builders each return a TableLayout holding a header, and
 * add detail rows only when their open flag is set. updateIndicators fills the strip from the
 * property's long indicators and links the calendar icon to the listener passed to the
 * constructor.
 */
package com.lorranix.android.results.enhancedui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.PropertyAdapter;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.OpenHouseSchedules;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AdvancedUIPropertyAdapter extends PropertyAdapter {

	/**
	 * Click listener for the calendar icon, attached in updateIndicators only when an open-house
	 * indicator has at least one schedule.
	 */
	android.view.View.OnClickListener calListener = null;
	
    public AdvancedUIPropertyAdapter(Activity act, Property p,
			View.OnClickListener nextlistner, View.OnClickListener prevlistner,
			AdapterView.OnItemClickListener glisten, View.OnClickListener calListener, BrandingInformation _currentBrand) {
		super(act, p, nextlistner, prevlistner, glisten, _currentBrand);
		this.calListener = calListener;
		// Puts key 4 into the parent's flagMap before any row is built, so it is in place for the
		// first getView call.
		flagMap.put(4, true);
		// These colour and size fields are read by every section builder below, so changing them
		// here restyles all rows at once.
		textColor = Color.BLACK;
		bgColor = Color.parseColor("#FFdfdfdf");
		// The list font size is set once, here, in scaled points, instead of on every row build.
		listFontSize = 18;
	}
    
    @Override
    public int getCount() {
        // With an empty or null comparison name the count stays 7, and the disclaimer sits at
        // position 6; a non-empty name adds the comparison row and moves the disclaimer to 7.
        int count = 7; //summary, images, indicators,calendarTable,map, nearbyProperties, discl. 
        // c21ItemsCount is reset to zero on every count, so no extra items are added to the seven
        // base rows.
        c21ItemsCount = 0;
        String compare = _currentProperty.getCompName();
        if ( compare != null && compare.length() > 0) {
            count += 1;
        }
        return count;
    }
    
    @Override
    protected void setupTopView(LinearLayout v,Context parentHandle) {
    
        TextView tva = (TextView) v.findViewById(R.id.AddressText);
        tva.setTextSize(DISCLAIMER_FONT_SIZE);
        tva.setTextColor(Color.WHITE);
        // The unit is appended only when it is present and at most five characters long; a longer
        // unit is dropped and only the street is shown.
        if ( _currentProperty.getUnit() != null && _currentProperty.getUnit().length() <= 5 )
        {
            tva.setText(_currentProperty.getStreet() + " " + _currentProperty.getUnit());
        }
        else
            tva.setText(_currentProperty.getStreet());
        TextView tvb = (TextView) v.findViewById(R.id.BedsBathsText);
        String s = _currentProperty.getBasicDisplay();
        // The beds/baths line is hidden with GONE when empty, so it takes no space in the header.
        if ( s != null && s.length() > 0 ) {
            tvb.setTextSize(DISCLAIMER_FONT_SIZE);
            tvb.setText(s);
            tvb.setTextColor(Color.WHITE);
            tvb.setVisibility(View.VISIBLE);
        }
        else {
            tvb.setVisibility(View.GONE);
        }
        TextView tvp = (TextView) v.findViewById(R.id.PriceText);
        tvp.setTextSize(DISCLAIMER_FONT_SIZE);
        tvp.setText(_currentProperty.getPrice());
        tvp.setTextColor(Color.WHITE);

        
        // The placeholder image is decoded and scaled only once, then cached for later calls; its
        // height is three quarters of its width, e.g. an icon size of 100 gives 100×75.
        if (_downloadingBitmap == null) {
            Bitmap tmp = BitmapFactory.decodeResource(parentHandle.getResources(), R.drawable.downloading_new);
            int size = ProjectUtil.getPropertyIconSize();
            _downloadingBitmap = Bitmap.createScaledBitmap(tmp, size, (int)(size * 0.75f), false);
        }
        
        Button prevButton = (Button) v.findViewById(R.id.PrevProperty);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the other controls
        // do not shift; the listener is attached only when the button can be used.
        if (_currentProperty.getIterator().isFirst())
            prevButton.setVisibility(View.INVISIBLE);
        else {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.setOnClickListener(_prevlisten);
        }
        
        Button nextButton = (Button) v.findViewById(R.id.NextProperty);
        if (_currentProperty.getIterator().isLast())
            nextButton.setVisibility(View.INVISIBLE);
        else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(_nextlisten);
        }
    }
    
    @Override
	protected View setupPropertyInfo( Context c, String infoHeader, List<String[]> propInfoPairs, boolean isopen  ) 
	{
		// details stays null when no pairs are given, so the header is built but no rows are
		// added.
		Iterator<String[]> details = null;		
		TableLayout layout = new TableLayout(c);
		// The shared counter is incremented before use, so each layout built here gets a new id.
		layout.setId(++COMPONENT_IDS);
		layout.setBackgroundColor(bgColor);
		
		TextView tv = new TextView(c);
		tv.setTextColor(textColor);
		tv.setText(infoHeader!= null?infoHeader:"");
		tv.setTextSize(listFontSize);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView (tv);
		
		if ( propInfoPairs != null )
			details = propInfoPairs.iterator();
		
		// When the section is collapsed only the centred header is shown; the name/value rows are
		// added only when it is open.
		if ( details != null && isopen) {
			getListingExpandInfo(c, infoHeader, layout, details);
		}
		
		// The section is returned as a list row, so it gets AbsListView layout params that fill
		// the width and wrap the height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params); 
		
		return layout;
		}
	
    @Override
	protected View setupDiscriptionInfo(Context c, String[] strings, boolean isopen) 
	{
		LinearLayout l ;
		// A null string array produces a placeholder instead of a table: a LinearLayout whose only
		// child is a zero-size TextView, so the position still gets a view with the shared
		// background.
		if ( strings != null){
			TableLayout layout = new TableLayout(c);
			l = layout;
			{
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params); 
			}
			layout.setId(++COMPONENT_IDS);
			layout.setBackgroundColor(bgColor);
			
			
			TextView tv = new TextView(c);
			tv.setTextColor(textColor);
			// The first string is the header; when the array is empty the header is blank.
			tv.setText(strings != null && strings.length > 0?strings[0]:"");
			tv.setTextSize(listFontSize);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			
			TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(layoutParms);
			
			layout.addView (tv);
			
			// The full description is added only when open; otherwise the section shows just its
			// header.
			if ( isopen ) {
				getExpandedPropertyDesc(c, strings, layout);
			}
		}
		else 
		{	
			l = new LinearLayout(c);
			View v = new TextView(c);
			l.addView(v, new LinearLayout.LayoutParams(0, 0));
			l.setBackgroundColor(bgColor);
		}
		return l;
	}
    
    @Override
	protected View setupAdditionalInfo( Context c, List<String[]> _detailCategories,boolean isOpen )
	{
    	LinearLayout l  ;
		
		// A null or empty category list gets the same zero-size placeholder as an empty
		// description, so the row has no content.
		if ( _detailCategories != null && _detailCategories.size() > 0 ) {
			
			TableLayout layout = new TableLayout(c);
			l = layout;
			{
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params); 
			}
			layout.setId(++COMPONENT_IDS);
			layout.setBackgroundColor(bgColor);
			
			TextView header = new TextView(c);
			// The header text is fixed rather than taken from the data; the category rows under it
			// appear only when the section is open.
			header.setText("Additional Features");
			header.setId(++COMPONENT_IDS);
			header.setTextColor(textColor);
			
			TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			header.setGravity(Gravity.CENTER_HORIZONTAL);
			header.setTextSize(listFontSize);
			layout.addView(header, layoutParms);
			
			if ( _detailCategories != null && _detailCategories.size() > 0 ) {
				if ( isOpen ) {
					getExpandedAdditionalFeatures(c, _detailCategories, layout);
				}
			}
		}
		else 
		{	
			l = new LinearLayout(c);
			View v = new TextView(c);
			l.addView(v, new LinearLayout.LayoutParams(0, 0));
			l.setBackgroundColor(bgColor);
		}
		return l;
	}
    
    @Override
    protected void getListingExpandInfo(Context c, String infoHeader, TableLayout layout, Iterator<String[]> detailsIt)
    {
    	layout.setBackgroundColor(bgColor);
    	
    	TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(
    			LayoutParams.FILL_PARENT,
    			LayoutParams.WRAP_CONTENT);
    	
    	// Rows are indented from the left by leftMarginStart plus leftMarginIncrement, and from
    	// the right by leftMarginStart alone.
    	layoutParms.setMargins(leftMarginStart + leftMarginIncrement, 7, leftMarginStart, 0); 
    	
    	while ( detailsIt.hasNext () ) 
    	{
    		// A pair with fewer than two entries, or a null pair, still yields a row; each missing
    		// cell is shown as empty text.
    		String[] namevalue = detailsIt.next();
    		
    		TableRow row = new TableRow(c);        
    		row.setBackgroundColor(bgColor);        
    		row.setLayoutParams(layoutParms);
    		
    		layoutParms.setMargins(leftMarginStart + leftMarginIncrement, 0, leftMarginStart, 0); 
    		
    		TextView name = new TextView(c);
    		name.setGravity(Gravity.LEFT);
    		name.setText(namevalue!= null && namevalue.length >0?namevalue[0]:"");
    		name.setTextColor(textColor);
    		name.setTextSize(DISCLAIMER_FONT_SIZE);
    		// The name column wraps to its content and may span several lines because single-line
    		// mode is off.
    		name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		name.setSingleLine(false);

    		row.addView(name);
    		
    		TextView value = new TextView(c);
    		value.setGravity(Gravity.LEFT);
    		value.setText(namevalue!= null && namevalue.length >1?namevalue[1]:"");
    		value.setTextColor(textColor);
    		value.setTextSize(DISCLAIMER_FONT_SIZE);
    		// A weight of 1.0 gives the value column all remaining row width, and a 4-pixel left
    		// margin separates it from the name.
    		TableRow.LayoutParams valParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F);
    		
    		valParams.leftMargin = 4;
    		value.setLayoutParams(valParams);
    		value.setSingleLine(false);

    		row.addView(value);
    		layout.addView (row);
    	}
    }

    @Override
    protected View showCompareProp(Context c, String string, PlaceResults compareResults, boolean expand)
    {
    	TableLayout layout = new TableLayout(c);
    	layout.setBackgroundColor(bgColor);
    	{
    		RelativeLayout header = new RelativeLayout(c);
    		header.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    		{ 
    			TextView tv = new TextView(c);
    			tv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    			tv.setTextSize(listFontSize);
        		tv.setText(string);
        		tv.setPadding(0, ProjectUtil.getPixels(5.0F), 0, 0);
        		tv.setTextColor(textColor);
        		tv.setGravity(Gravity.CENTER); // 1+16 : horizontal_center+vertical_center
        		
        		// The selected tab style and the down arrow are used only when the section is
        		// expanded and results exist; otherwise the unselected tab and the next icon are
        		// shown, even when expand is true.
        		header.setBackgroundResource ( expand && compareResults != null?R.drawable.tab_style_select:R.drawable.tab_style_unselect);
        		
        		ImageView iv = new ImageView(c);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        		iv.setImageResource( expand&&compareResults != null?android.R.drawable.arrow_down_float:R.drawable.nextprop);
        		iv.setLayoutParams(lp);
        		// The icon is added before the text, and the text fills the whole header, so the
        		// text is drawn over the right-aligned icon.
        		header.addView(iv);
        
        		header.addView(tv);
    		}
    		layout.addView( header); 
    	}
    	
    	// Comparison rows are added only under the same condition that chose the selected header,
    	// so the header style always matches whether rows are shown.
    	if ( expand && compareResults != null ) {
    		getExpandedCompareProp(c, compareResults, layout);
    	}
    	layout.setTag("NEARBY_SOLD") ;
    	return layout;
    }
    

    
    /*
     * Position 2 holds the indicator strip and the last position the legal
     * disclaimer; the remaining positions after 2 map to the parent's
     * position shifted by one.
     */
    
    @Override
    public View getView(int position, View recycleview, ViewGroup parent) {
    
        // With a count of 7, positions 0–1 go straight to the parent, 3–5 become parent positions
        // 2–4, and 6 is the disclaimer; with 8, positions 3–6 map to 2–5.
        if (position < 2) 
        {
            return super.getView(position, recycleview, parent);
        } 
        if(position == 2)
        {
        	// The strip is inflated fresh on every call, ignoring the recycled view, so no
        	// visibility state carries over from another row.
        	View view = View.inflate(parent.getContext(), R.layout.detail_indicator, null);
        	updateIndicators(view);
        	
        	return view;
        }
        else if (position == getCount() - 1) 
        {
        	// The disclaimer is checked before the general shift, so the last position never
        	// reaches the parent.
        	View v = getDisclaimerView(_currentProperty.getDisclaimer(), _currentProperty.getDisclaimerLogo(), parent.getContext(), true);
        	
        	return v;
        }
        else if(position > 2)
        	return super.getView(position - 1, recycleview, parent);
        
        return parent;
    }  
    
    private void updateIndicators(View v)
    {
    	View ivOh = v.findViewById(R.id.ivOh);
    	View ivPr = v.findViewById(R.id.ivPr);
    	View ivNl = v.findViewById(R.id.ivNl);
    	View calIcon = v.findViewById(R.id.calIcon);
    	
    	View indicatorView = v.findViewById(R.id.indicatorsStrip);
    	
    	TextView ohText = (TextView) v.findViewById(R.id.ohText);
    	TextView prText = (TextView) v.findViewById(R.id.prText);
    	TextView nlText = (TextView) v.findViewById(R.id.nlText);
    	
    	// A null Indicators object and an empty collection are treated alike: the whole strip is
    	// hidden.
    	Indicators indicators = _currentProperty.getLongIndicators();
    	Collection<Indicator> indicatorList = null; 
    	if( indicators != null)
    	{
    		indicatorList = indicators.getIndicators();
    	}
    	
    	if(indicatorList != null && indicatorList.size() > 0)
    	{
    		// Every icon and text is hidden first, and each indicator below reveals only its own
    		// pieces, so types that are absent stay hidden.
    		prText.setVisibility(View.GONE);
        	ivPr.setVisibility(View.GONE);
        	
        	nlText.setVisibility(View.GONE);
        	ivNl.setVisibility(View.GONE);
        	
        	ohText.setVisibility(View.GONE);
        	ivOh.setVisibility(View.GONE); 
        	
        	calIcon.setVisibility(View.GONE);
    		
    		indicatorView.setVisibility(View.VISIBLE);
    		indicatorView.setBackgroundResource(R.drawable.agent_broker_bg);
    		
    		for(Indicator indicator : indicatorList )
    		{
    			// Types are matched case-insensitively, and unknown types are ignored; if a type
    			// appears twice, the later message overwrites the earlier one.
    			if("PR".equalsIgnoreCase(indicator.getType()))
    			{
    				ivPr.setVisibility(View.VISIBLE);
    				String message = indicator.getMessage();
    				
    				// The icon shows even without a message; the text only shows when the message
    				// is non-empty.
    				if(message != null && message.length() > 0)
    				{
    					prText.setText(message);
    					prText.setVisibility(View.VISIBLE);
    				}
    			}
    			else if("NL".equalsIgnoreCase(indicator.getType()))
    			{
    				ivNl.setVisibility(View.VISIBLE);

    				String message = indicator.getMessage();
    				
    				if(message != null && message.length() > 0)
    				{
    					nlText.setText(message);
    					nlText.setVisibility(View.VISIBLE);
    				}
    			}
    			else if("OH".equalsIgnoreCase(indicator.getType()))
    			{
    				List<OpenHouseSchedules> scheduleList = indicator.getSchedules();
    				
    				ivOh.setVisibility(View.VISIBLE);
    				
    				String message = indicator.getMessage();
    				
    				if(message != null && message.length() > 0)
    				{
    					ohText.setText(message);
    					ohText.setVisibility(View.VISIBLE);
    				}
    				
    				// For example, an OH indicator with an empty message and two schedules shows
    				// its icon and the calendar icon, but no text.
    				if(scheduleList != null && scheduleList.size() > 0)
    				{
    					calIcon.setVisibility(View.VISIBLE);
    					calIcon.setOnClickListener(calListener);
    				}
    			}
    		}
    	}
    	else 
    	{
    		indicatorView.setVisibility(View.GONE);
    	}
    }
}
