/*
 * Shows a page of property search results as a branded list, where each row shows price, address,
 * size facts and badges for price reductions, new listings and open houses. Tapping a row stores
 * the root result set in the shared DataDictionary and opens the detail screen. When the server
 * holds more results, tapping the extra row past the loaded ones fetches the next page. Rows whose
 * place has no thumbnail push their position onto a shared stack. A single worker thread drains
 * that stack and, after each download, asks the adapter to rebind the list on the UI thread.
 */
package com.lorranix.android.results.enhancedui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.PropertyList;
import com.lorranix.android.results.adapters.PropertyListAdapter;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PriceChange;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Result list with its own adapter. Thumbnails are fetched per row by the adapter instead of by
 * the parent's background thumbnail pass.
 */
public class AdvancedUIPropertyList extends PropertyList
{
	/**
	 * The one thumbnail worker. A new worker is started only when this is null or no longer alive.
	 */
	protected Thread largeImageDownloadThread = null;
    
    /**
     * Row positions waiting for a thumbnail, shared between the UI thread (push) and the worker
     * (pop). As a Stack it is last-in first-out, so the most recently bound row is fetched first.
     * A position is pushed again each time its row is bound while its place still has no
     * thumbnail.
     */
    public Stack<Integer> imageDownloadRequest = new Stack<Integer>();    
    
	/**
	 * The steps run in a set order: inflate the layout, check the location, resolve the brand,
	 * wire the list, then the header, buttons and listeners.
	 */
	@Override
	protected void setupPropertyList()
	{
		setContentView(R.layout.advanced_ui_property_list);
		
		// Without a location there is nothing to list, so an error dialog is shown and no view is
		// wired.
		if(_currentLocation == null)
		{
			doAlertDialog(getString(R.string.proplist_error), true);
			return;
		}
		_brandConfig = (_currentLocation!=null?_currentLocation.getBrand():null);
		
		// A location without its own brand falls back to the home brand, so the adapter normally
		// gets a non-null brand.
		if (_brandConfig == null )
			_brandConfig = SearchProvider.getHomeBrand();
		
		_lv = (ListView)this.findViewById(R.id.ResultList);
		_lv.setAdapter(new AdvancePropertyListAdapter(_currentLocation, _brandConfig));
		_lv.setOnItemClickListener(this);
		_lv.setVerticalScrollBarEnabled(false);
		_lv.setVerticalFadingEdgeEnabled(false);
		// A zero cache colour hint makes the list's scroll cache transparent, so the brand
		// background shows through while scrolling.
		_lv.setCacheColorHint(0);
		_lv.setBackgroundColor(_brandConfig!=null ? _brandConfig.getBackgroundColor2() : Color.BLACK);
		
		// addHeaderBar reads _brandConfig from the location again. After this call the field is
		// null when the location has no brand, even if the home brand was chosen above.
		addHeaderBar();

		
		_callButton = findViewById(R.id.TopBarCall);
		
		
		// This is the empty override below, so no thumbnails are fetched here. The adapter
		// requests them as rows are bound.
		backgroundThumbGet(  this );
		
		this.setupButtonListeners();
	}

	
	/**
	 * Saving requires login when the server's login response says so and the current session id is
	 * not the secure-login one. In that case the user is sent to the ProAuthenticate screen and
	 * the parent save does not run.
	 */
	@Override
	protected void onSave()
	{
		CrashReporter.logCrashLyticsLog("Save Search");
		boolean isLoginRequred = ProjectUtil.isSaveFavSecured(SearchProvider.getInstance().getLoginServerResp());
		if(!DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID) && isLoginRequred)
		{
			FlurryLogger.logFlurryEvent("01- Login to User Account", "Where Used", "Save- Search Results");
			ProjectUtil.sendIntentWithFilters(this, "ProAuthenticate", null, false);
		}
		else
		{
			super.onSave();
		}
		
	}
	
	/**
	 * Colours the header bar with the brand header colour and shows the brand header image, or the
	 * bundled login_header image, at half its size. Nothing changes when the layout has no header
	 * bar or the location has no brand.
	 */
	protected void addHeaderBar()
	{
		ViewGroup hdr = (ViewGroup)this.findViewById(R.id.HeaderBar);
		
    	if ( hdr != null )
    	{
    		_brandConfig = (_currentLocation!=null?_currentLocation.getBrand():null);
    		
        	if ( _brandConfig != null ) 
        	{
        		hdr.setBackgroundColor(_brandConfig.getHeaderColor());
        		Bitmap bmdtemp = _brandConfig.getHeaderImage();
                BitmapDrawable bmd = null;
                if(bmdtemp!=null){
                    bmd = new BitmapDrawable(this.getResources(), bmdtemp);
                }
                if ( bmd == null )
                	bmd =  new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
                
            	if ( bmd != null )
        		{
	                ImageView iv = (ImageView)hdr.findViewById(R.id.ImageView01);
	                ViewGroup.LayoutParams lp = iv.getLayoutParams();
    				// The image view is sized to half the drawable's intrinsic size, so a 400x120
    				// drawable gets 200x60 layout params.
    				lp.height = bmd.getIntrinsicHeight()/2;
    				lp.width = (bmd.getIntrinsicWidth()/2 );
	                iv.setImageDrawable(bmd);
	            }	
			}
    	}
	}
	
	/**
	 * Keeps the parent's menu but drops the view and refine items, and returns whatever the parent
	 * returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean o = super.onCreateOptionsMenu(menu);
		
		menu.removeItem(MENU_VIEW);	
		menu.removeItem(MENU_REFINE);
        
		return o;
	}
	
	/**
	 * When more results exist on the server, the row just past the loaded places acts as "get
	 * more". For example, with total 25 and 10 loaded, ignoreindex is 10 and count becomes 11.
	 * Position 10 then loads the next page, positions 0 to 9 open details, and higher positions do
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		int ignoreindex = -1;
		
		int count = _currentLocation.placeCount();
		int total = _currentLocation.getTotalPlaces();
		if(total > 10 && count < total)  // total is > 10 && there are more places from the server, then our getmore index is the one past count..
		{
			ignoreindex = count;
			count++;
		}
		if (position < count)
		{
			if (position == ignoreindex)
			{
				// The page number is advanced before ListGetter runs, so the fetch asks for the
				// next page.
				_searchpage++;
				ListGetter list = new ListGetter(this);
				list.go();
			}
			else
			{
				showDetails(position);
			}
		}
   
    }
	
	/**
	 * Follows _parent links up to the root place, and returns null for null input.
	 */
	private AbstractPlace getParent(AbstractPlace p)
	{
		AbstractPlace rval = p;
		
		if ( rval != null ) 
		{
			if ( rval._parent != null )
				rval = getParent(rval._parent);
		}
		else
			rval = null;
		
		return rval;
	}
	
	@Override
	protected void showDetails(int position)
	{
		CrashReporter.logCrashLyticsLog("Selected Listing Index " + position);
		// The root of the parent chain is cast to PlaceResults. A root of any other type throws
		// ClassCastException here.
		PlaceResults p = (PlaceResults)getParent(_currentLocation);
		//stash the results (overwrites any previously stored result set)
		DataDictionary.getInstance().putData("searchresults", p);
		
		//  now, jump to details
		Map<String, Object> extras = new HashMap<String, Object>();
		// searchpos is this location's index within its parent, and unitpos is the tapped row.
		// chacheParam carries the dictionary key the results were stored under.
		extras.put("searchpos", this._currentLocation._myIndex);
		extras.put("unitpos", position);
        extras.put("chacheParam", "searchresults");

		ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
	}
	
	/**
	 * Left empty on purpose so the parent's bulk thumbnail fetch does not run. populateLayout
	 * queues downloads row by row instead.
	 */
	@Override
	protected void backgroundThumbGet(Activity parent)
	{
	}
	
	/**
	 * Binds each result row from the activity's current location using the adapter's brand
	 * colours, and owns the thumbnail download queue handling.
	 */
	protected class AdvancePropertyListAdapter extends PropertyListAdapter 
	{
	
		public AdvancePropertyListAdapter(Location l, BrandingInformation _brConfig) 
		{
			super(l,_brConfig);
		}
		
		/**
		 * A recycled view is reused only if it contains locationListLayout. Any other view is not
		 * this row layout, so a fresh location_item is inflated instead.
		 */
		@Override
		protected View getPropertyView(int pos, View convertView, Context parent) 
		{

			View rv = convertView;

			if ( rv == null || rv.findViewById(R.id.locationListLayout) == null)
			{
				rv = View.inflate(AdvancedUIPropertyList.this, R.layout.location_item, null);
			}

			populateLayout(pos, rv);
			return rv;
		}
	
		protected void populateLayout(int pos, View v)
    	{
			// Every bind builds a fresh selector. The pressed state uses the header colour of the
			// adapter's brand, which falls back to the home brand when the location has none.
			StateListDrawable sdl = new StateListDrawable();
			sdl.addState(new int[]{ android.R.attr.stateNotNeeded }, new ColorDrawable(0xEEEEEE));
			sdl.addState(new int[]{ android.R.attr.state_pressed },
					new ColorDrawable(_currentBrand.getHeaderColor()));
			v.findViewById(R.id.itemLayout).setBackgroundDrawable(sdl);
			
    		ImageView img = (ImageView)v.findViewById(R.id.ResultThumbnail);
    		View v1 = v.findViewById(R.id.progressBarLayout);
    		TextView price = (TextView)v.findViewById(R.id.price);
    		CustomTextView oldprice = (CustomTextView)v.findViewById(R.id.priceReduced);
    		TextView street = (TextView)v.findViewById(R.id.street);
    		TextView cityState = (TextView)v.findViewById(R.id.cityState);
    		TextView listingId = (TextView)v.findViewById(R.id.listingId);   
    		
    		TextView beds =  (TextView)  v.findViewById(R.id.beds);
    		TextView baths = (TextView)v.findViewById(R.id.baths);
    		TextView sqft = (TextView)v.findViewById(R.id.sqft);
    		TextView acere =  (TextView)v.findViewById(R.id.acerage);
    		TextView lister = (TextView)v.findViewById(R.id.ResultLister);
    		ImageView br = (ImageView)v.findViewById(R.id.ResultBRLogo);
    		TextView dist = (TextView)v.findViewById(R.id.ResultDistance);
    		TextView status = (TextView)v.findViewById(R.id.status);
    		TextView multiListing = (TextView)v.findViewById(R.id.multiListing);
    		
    		

    		// The place is read live from the activity's location, so rows always reflect the
    		// currently loaded page.
    		AbstractPlace place = AdvancedUIPropertyList.this._currentLocation.getPlace(pos);
    		
    		
    		// Every text view gets the brand's second text colour on each bind, because recycled
    		// rows may come from a different bind.
    		int textColor = _currentBrand.getTextColor2();
    		
    		price.setTextColor(textColor);
    		oldprice.setTextColor(textColor);
    		street.setTextColor(textColor);
    		cityState.setTextColor(textColor);
    		listingId.setTextColor(textColor);		
    		beds.setTextColor(textColor);
    		baths.setTextColor(textColor);
    		sqft.setTextColor(textColor);
    		acere.setTextColor(textColor);
    		lister.setTextColor(textColor);
    		dist.setTextColor(textColor);
    		status.setTextColor(textColor);
    		multiListing.setTextColor(textColor);
    		
    		String unitNumber = null;
    		if(place!=null){
    			unitNumber = place.getUnit();
    		}
    		// A non-empty unit shows as, for example, "Unit 4B". Otherwise the label is removed
    		// from the layout.
    		if(unitNumber != null && unitNumber.length() > 0) {
    			multiListing.setText("Unit "+unitNumber);
    			multiListing.setVisibility(View.VISIBLE);
    		}else{
    			multiListing.setVisibility(View.GONE);
    		}
    		
    		//*************Advance Liner Layout Stuff set Hidden if no indicator*************//
    		Collection<Indicator> indic = null;
    		Indicators indcs = place.getLongIndicators();
    		if ( indcs != null )
    			indic = indcs.getIndicators();
    		
    		View ivNl = v.findViewById(R.id.newListing);
    		TextView ivOH = (TextView)v.findViewById(R.id.openhouseMessage);
    		View ohll = v.findViewById(R.id.openHouselayout);
    		// The badges and old price are hidden first because recycled rows keep the visibility
    		// from their previous place. Only the indicators below reveal them again.
    		ohll.setVisibility(View.GONE);
    		ivNl.setVisibility(View.GONE);
    		oldprice.setVisibility(View.GONE);
		    if(indic!=null && indic.size()>0){
		    	for (Indicator indicator : indic) {
			    	// PR shows the previous price formatted and struck through. If there are
			    	// several PR indicators, the last one wins.
			    	if("PR".equalsIgnoreCase(indicator.getType())){
			    		oldprice.setVisibility(View.VISIBLE);
			    		oldprice.addStrike = true;
			    		PriceChange pc = indicator.getPchange();
			    		 String prevPrice = pc.getPreviousPrice();
			    		 oldprice.setText(ProjectUtil.formatePrice(prevPrice));
			    		 oldprice.invalidate();
			    	}else if("NL".equalsIgnoreCase(indicator.getType())){
			    		ivNl.setVisibility(View.VISIBLE);
			    	}else if("OH".equalsIgnoreCase(indicator.getType())){
			    		ohll.setVisibility(View.VISIBLE);
			    		// The open-house message uses only the first schedule of the OH indicator.
			    		OpenHouseSchedules ohs = (OpenHouseSchedules)indicator.getSchedules().get(0);
			    		ivOH.setText(ohs.getDisplay());
			    	}
				}
		    }
    		
    		// With no thumbnail yet, a downloading placeholder and the progress layout are shown
    		// and the position is queued. The row is filled in when the worker's
    		// notifyDataSetChanged rebinds it.
    		if ( place.getThumbnail() == null )
    		{
    			img.setImageBitmap(ProjectUtil.RES_DOWNLOADING);
    			if ( v1 != null )
    				v1.setVisibility(View.VISIBLE);
    			downloadCurrentImage(pos);
    		}
    		else
    		{
    			img.setImageBitmap(place.getThumbnail());  
				if ( v1 != null )
					v1.setVisibility(View.GONE);
    		}
    		
    		street.setText(place.getStreet() + ", ");
    		cityState.setText(place.getCity() + ", " + place.getState());
    		
    		DisplayAttributes attr = null;
    		if  ( place != null)
    			attr = place.getDisplayAttr();
    		String dispprice = null;
    		if ( attr != null )
    			dispprice = attr.getDisplayPrice();
			// A missing display price shows as empty text rather than "null".
			if ( dispprice == null )
				dispprice = "";
    		price.setText(dispprice);
    		

    		
    		ListingId listid = null;
			if ( attr != null )
				listid = attr.getListingid();
			
			String beds1 = null;
			if ( attr != null  )
				beds1 = attr.getBeds();
			
			String baths1 = null;
			if ( attr != null )
				baths1 = attr.getBaths();
    		
			String sqft1 = null;
			if ( attr != null )
				sqft1 = attr.getSqft();
			
			String description = null;
			if ( place != null )
				description = place.getDescription();
			
			String stat = null;
			if ( attr != null )
				stat = attr.getListingstatus();
			if(stat != null && stat.length() > 0) {
				status.setText(stat);
				status.setVisibility(View.VISIBLE);
			}
			else
				status.setVisibility(View.GONE);
			
			if(description != null)
	    	{
	    		int index = description.indexOf("Listing");
	    		if(index > -1)
	    		{
	    			description = description.substring(0, index);
	    		}
	    		
	    		index = description.indexOf("MLS #");
	    		if(index > -1)
	    			description = description.substring(0,index);
	    	}
			
    		String acre = null;
    		if ( attr != null )
        		acre = attr.getAcres();
    		
    		// A non-empty label replaces the default prefix. Label "MLS#" with value "123" gives
    		// "MLS# 123", otherwise the text is "Listing Id: 123". Without a listing id the view
    		// keeps its space with empty text.
    		if ( listid != null )
    		{
    			String label = listid.getLabel();
    			String sep = "Listing Id: ";
    			if ( label != null && label.length() > 0 )
    			{
    				sep = label + " ";
    			}	
    			listingId.setText(sep+listid.getValue());
    			listingId.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			listingId.setText("");
    			listingId.setVisibility(View.VISIBLE);
    		}	
			// Missing beds, baths, size and acreage use INVISIBLE rather than GONE, so the
			// remaining facts keep their positions. Missing status, lister and logo use GONE and
			// collapse.
			if ( beds1 != null )
			{
				String sep = "";
	    		if ( beds1 != null )
	    			sep = beds1+" Bed";
				beds.setText(sep);
				beds.setVisibility(View.VISIBLE);
			}
			else
				beds.setVisibility(View.INVISIBLE);
			
			if (baths1 != null)
			{
				baths.setText(baths1+" Bath");
				baths.setVisibility(View.VISIBLE);
			}
			else
				baths.setVisibility(View.INVISIBLE);
			
			if (sqft1 != null )
			{
				sqft.setText(sqft1+" Sq.ft."); 
				sqft.setVisibility(View.VISIBLE);
			}
			else
				sqft.setVisibility(View.INVISIBLE);
			
			if( acre != null )
			{
				acere.setText(acre+" ac.");
				acere.setVisibility(View.VISIBLE);
			}
			else
				acere.setVisibility(View.INVISIBLE);
			String listername = place.getLister();
			if(listername != null && listername.length() > 0) {
				lister.setText(listername);
				lister.setVisibility(View.VISIBLE);
			}else{
				lister.setVisibility(View.GONE);
			}
			// The disclaimer logo appears only when the place asks for it in search results and
			// actually has a logo.
			if(place.isShowDisclimerInSearch() && place.getDisclaimerLogo()!=null){
				br.setImageBitmap(place.getDisclaimerLogo());
	    		br.setVisibility(View.VISIBLE);
	    	}else {
	    		br.setVisibility(View.GONE);
	    	}
			
			String distance = place.getDistance();
			if(distance == null){
				distance = null;
			}
			dist.setText(distance);
    	}
		
		/**
		 * Synchronized on the adapter so the alive check and the thread start do not interleave
		 * across calls. Each position is queued, but a worker is started only when none is
		 * running.
		 */
		protected synchronized void downloadCurrentImage(int pos)
	    {
	    	if(largeImageDownloadThread != null && largeImageDownloadThread.isAlive())
	    	{
	    		imageDownloadRequest.push(pos);
	    	}
	    	else
	    	{
	    		imageDownloadRequest.push(pos);
	    		downloadInNewThread();
	    	}
	    		
	    		
	    }
	    
	    /**
	     * Interrupting stops the worker at its next check. Positions still on the stack stay there
	     * for the next worker that is started.
	     */
	    public synchronized void interruptImgDownloadThread(){
	    	
	    	if(largeImageDownloadThread != null && largeImageDownloadThread.isAlive()) {
	    		largeImageDownloadThread.interrupt();
	    	}
	    }
		
		/**
		 * Starts a worker that pops positions until the stack is empty or the thread is
		 * interrupted. Each thumbnail is requested at twice the icon size, so an icon size of 60
		 * asks for 120x120.
		 */
		protected void downloadInNewThread()
	    {
			final AdvancePropertyListAdapter adapter = this;
	    	largeImageDownloadThread = new Thread()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			int curPos;
		    		int imageSize = ProjectUtil.getPropertyIconSize();
	    			while(AdvancedUIPropertyList.this.imageDownloadRequest.size() > 0 && !isInterrupted())
		    		{
		    			curPos = AdvancedUIPropertyList.this.imageDownloadRequest.pop();
			            // The position indexes the current location at download time, so it
			            // assumes the location still holds that place.
			            byte[] b = AdvancedUIPropertyList.this._currentLocation.getPlace(curPos).downloadThumbnail(2*imageSize,2*imageSize);
			            if(b != null){
			            	if(!isInterrupted()){
			            		// The adapter may only be changed on the UI thread, so the rebind
			            		// is posted there. notifyDataSetChanged rebinds the visible rows,
			            		// which then read the place's thumbnail again.
			            		AdvancedUIPropertyList.this.runOnUiThread(new Runnable() {
		                            public void run() {
		                            	adapter.notifyDataSetChanged();
		                            }
		                        });	
			            	}
			            }
		            }
	    		}
	    	};
	    	largeImageDownloadThread.start();
	    }
	}
}
