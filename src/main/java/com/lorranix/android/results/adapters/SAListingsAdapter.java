/*
 * Binds search result rows, one place per row, and loads thumbnails through AQuery. populateLayout
 * fills each reused row from the place's display attributes and hides or dashes fields with no
 * data. It also turns short indicator codes into new-listing, price-change and open-house badges.
 * Tapping the open-house badge opens a dialog of schedule times, and picking one fetches sharing
 * data for the property and then opens the device calendar editor prefilled with that event.
 * getView only inflates or reuses the row and delegates to populateLayout, so subclasses extend
 * the binding there.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thirdparty.androidquery.AQuery;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

public class SAListingsAdapter extends ListingsAdapter {

	private static final String TAG = "SAListingAdapter";
	
	public SAListingsAdapter(AbstractPlace results, BrandingInformation brand,Activity resultsUI, int itemsID) {
		super(results,brand, resultsUI, itemsID);

	}
	

	
	@Override
	 public  View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated from LIST_ITEMS_ID only when nothing can be reused; all rows share one
		// layout, so any convertView fits.
		if ( convertView == null ) {
			convertView = View.inflate( mResultsUI, LIST_ITEMS_ID, null );
		}
		
		// recycle points the shared AQuery at this row, so image loads target its views and not
		// those of a row shown earlier.
		AQuery aq = listAQ.recycle(convertView);
		
		populateLayout(position, convertView, aq);

		return convertView;
	}
	
	protected void populateLayout( final int position, View convertView, AQuery aq ) {
	
		TextView price = (TextView) convertView.findViewById( R.id.price );
		TextView pricePercentage = (TextView) convertView.findViewById( R.id.pricePercentage );
		View pricePercentageLayout = convertView.findViewById(R.id.pricePercentageLayout);
		TextView street = (TextView) convertView.findViewById( R.id.street );
		TextView cityState = (TextView) convertView.findViewById( R.id.cityState );
		TextView listingId = (TextView) convertView.findViewById( R.id.listingId );
		TextView homeSize = (TextView) convertView.findViewById( R.id.homeSize );
        TextView beds = (TextView) convertView.findViewById( R.id.beds );
        TextView baths = (TextView) convertView.findViewById( R.id.baths );
        TextView lotSize = (TextView) convertView.findViewById( R.id.lotSize );
        View lotSizeLayout = convertView.findViewById( R.id.lotSizeLayout );
        TextView distance = (TextView) convertView.findViewById( R.id.distance );
		TextView propertyStatus = (TextView) convertView.findViewById( R.id.propertyStatus );
		View distanceLayout = convertView.findViewById( R.id.distanceLayout );
		View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
		TextView openHouseText = (TextView)convertView.findViewById(R.id.openHouseText);
		TextView newListingText = (TextView)convertView.findViewById(R.id.newListingText);
		// The new-listing badge uses the app header colour at alpha 112 of 255, roughly 44%
		// opaque.
		int headerColor =  mResultsUI.getResources().getColor(R.color.app_header_background);
		int overlayColor = Color.argb(112, Color.red(headerColor), Color.green(headerColor), Color.blue(headerColor));
		newListingText.setBackgroundColor(overlayColor);
		View courtesyLayout = convertView.findViewById(R.id.courtesyLayout); 
		TextView resultLister = (TextView) convertView.findViewById( R.id.ResultLister );
		ImageView brLogo = (ImageView) convertView.findViewById( R.id.ResultBRLogo );
		
		
		// Badges start hidden because rows are reused; only this listing's indicators show them
		// again below.
		newListingText.setVisibility(View.GONE);
		openHouseLayout.setVisibility(View.GONE);
		pricePercentageLayout.setVisibility(View.GONE);
		
		
		
		final AbstractPlace listing = mResults.getPlace(position);
		if(listing!=null){
		// Width is twice the device width, e.g. 720 appends '&width=1440&quality=0.9'; AQuery then
		// loads the image into ResultThumbnail with memory and file caching, showing
		// progressBarLayout while it loads.
		String thumbUrl = listing.getThumbnailUrl() + "&width=" + ( ProjectUtil.DEVICE_WIDTH * 2 ) + "&quality=0.9";
		Log.i("Image Download", thumbUrl);
		
		((AQuery) aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout)).image(thumbUrl, true, true);
		
		    // A null display attributes object leaves every derived string null, which hides or
		    // dashes those fields below.
		    DisplayAttributes da = listing.getDisplayAttr();
		    String priceStr = da!=null?da.getDisplayPrice():null;
		    String bedsStr = da!=null?da.getBeds():null;
		    String bathsStr = da!=null?da.getBaths():null;
		    String homeSizeStr = da!=null?da.getSqft() : null;
		    String lotSizeStr = da!=null?da.getAcres():null;
		    String listingStatusStr = da != null?da.getListingstatus():null;
		    ListingId ld = da != null?da.getListingid() : null;
		    String distStr = listing.getDistance();
		    String streetStr = listing.getStreet();
		    String cityStateStr = listing.getCity() + ", " +listing.getState();
		    // Label and value joined by a space plus a trailing space; null when the listing has
		    // no id.
		    String listingIdStr = (ld != null) ? (ld.getLabel() + " " + ld.getValue()+" "): null;
		    
		    if ( streetStr != null ) {
		    	street.setText( streetStr );
		    	street.setVisibility( View.VISIBLE );
		    } else {
		    	street.setVisibility( View.GONE );
		    }
		    
		    if ( cityStateStr != null ) {
		    	cityState.setText( cityStateStr);
		    	cityState.setVisibility( View.VISIBLE );
		    } else {
		    	cityState.setVisibility( View.GONE );
		    }
		    
		    if ( priceStr != null ) {
		    	price.setText( priceStr );
		    	price.setVisibility( View.VISIBLE );
		    } else {
		    	price.setVisibility( View.GONE );
		    }
		    
		    if ( listingIdStr != null ) {
		    	listingId.setText( listingIdStr );
		    	listingId.setVisibility( View.VISIBLE );
		    } else {
		    	// Without a listing id, a place with sub-units shows their count instead, e.g. 3
		    	// gives '3 Units'.
		    	int total = listing != null?listing.getTotalPlaces() : 0;
		    	if ( total > 0) {
		    		listingId.setText( total + " Units" );
		    		listingId.setVisibility( View.VISIBLE );
		    	} else {
		    		listingId.setVisibility( View.GONE );
		    	}
		    }
		    
		    // Beds, baths and home size keep their space with '--' when missing, while lot size,
		    // status and distance are hidden instead.
		    if ( bedsStr != null ) {
		    	beds.setText( bedsStr );
		    } else {
		    	beds.setText( "--" );
		    }
		    
		    if ( bathsStr != null ) {
		    	baths.setText( bathsStr );
		    } else {
		    	baths.setText( "--" );
		    }
		    
		    if ( homeSizeStr != null ) {
		    	homeSize.setText( homeSizeStr );
		    } else {
		    	homeSize.setText( "--" );
		    }
	        
		    if ( lotSizeStr != null ) {
		    	// e.g. '0.25' shows as '0.25 ac'.
		    	lotSize.setText( lotSizeStr+" ac" );
		    	lotSizeLayout.setVisibility( View.VISIBLE );
		    } else {
		    	lotSizeLayout.setVisibility( View.GONE );
		    }
		    
		    if ( listingStatusStr != null ) {
		    	propertyStatus.setText( listingStatusStr );
		    	propertyStatus.setVisibility( View.VISIBLE );
		    } else {
		    	propertyStatus.setVisibility( View.GONE );
		    }
		    
		    if ( distStr != null && distStr.length() > 0 ) {
		    	distance.setText( distStr );
		    	distanceLayout.setVisibility( View.VISIBLE );
		    } else {
		    	distanceLayout.setVisibility( View.GONE );
		    }	
		    
		    // The courtesy line shows when there is a lister; the logo branch below can also show
		    // it when only a disclaimer logo exists.
		    String listerStr = listing.getLister();
		    if(listerStr != null && listerStr.length() > 0) {
		    	resultLister.setText(listerStr);
		    	courtesyLayout.setVisibility(View.VISIBLE);
		    }
		    else {
		    	resultLister.setText("");
		    	courtesyLayout.setVisibility(View.GONE);
		    	}
		    if(listing.isShowDisclimerInSearch()){
	            Bitmap bmp = listing.getDisclaimerLogo();
	            if(bmp != null){
	            	brLogo.setImageBitmap(bmp);
	            	brLogo.setVisibility(View.VISIBLE);
	            	courtesyLayout.setVisibility(View.VISIBLE);
	            	}
	            else {
	            	brLogo.setVisibility(View.GONE);
	            }
	        }
		    else {
            	brLogo.setVisibility(View.GONE);
            }
		    	
		    // set the listing indicators here
		    Indicators indicators =listing.getShortIndicators();
		    Collection<Indicator> listIndicators = null;
		    if (indicators != null)
		    	listIndicators = indicators.getIndicators();

		    // Codes match without regard to case: NL shows the new-listing badge with its message,
		    // PR shows the percent change, and OH shows a tappable open-house line; other codes
		    // are ignored.
		    if( listIndicators != null && listIndicators.size() > 0) {			        
		        for(final Indicator indicator :listIndicators) {
		        	String indType = indicator.getType();
		        	if("NL".equalsIgnoreCase(indType)) {
		        		newListingText.setText(indicator.getMessage());
		        		newListingText.setVisibility(View.VISIBLE);
		        	} 
		        	else if ("PR".equalsIgnoreCase(indType)) {
		        		pricePercentageLayout.setVisibility(View.VISIBLE);
		        		PriceChange pc = indicator.getPchange();
		        		pc.getPreviousPrice();
		        		// e.g. a percent change of 5 displays as '5%'; the arrow points down for
		        		// direction D and up for any other value.
		        		pricePercentage.setText(pc.getPercentChange()+"%");
		        		ImageView  priceChangeIndicatorImage =  (ImageView)pricePercentageLayout.findViewById(R.id.priceChangeIndicatorImage);
		        		priceChangeIndicatorImage.setImageResource("D".equalsIgnoreCase(pc.getChangeDirection()) ? R.drawable.price_down : R.drawable.price_up );
		        		pricePercentageLayout.invalidate();
		        	}
		        	else if ("OH".equalsIgnoreCase(indType)) {
		        		openHouseText.setText(indicator.getMessage()+": "+getOpenHouseDisplay(indicator));
	            		openHouseLayout.setVisibility(View.VISIBLE);
	            		// The listener captures this row's indicator and listing, so a reused row
	            		// gets a fresh one each time it shows an open house.
	            		openHouseLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								handleAction(indicator,listing);	
								
							}
						});
		        	}
		        }
		    }

		}//end of if listing != null
		
	}
	
	/**
	 * Returns the display text of the first schedule only, or an empty string when there are none;
	 * the row shows the message, ': ', then this text.
	 */
	protected String getOpenHouseDisplay (Indicator in) {
        int size = 0;
		List<OpenHouseSchedules> scheduleList = in.getSchedules();
		if(scheduleList != null)
			size = scheduleList.size();

		if(size > 0) {
			for(OpenHouseSchedules openHouseSchedule:scheduleList) {
				return  openHouseSchedule.getDisplay();
			}
		}
		return "";
	}
	
	protected void handleAction(final Indicator in,final AbstractPlace ap) {
		FlurryLogger.logFlurryEvent("01-Property Details","Selected","Open House");
		// Back and outside taps do not dismiss the dialog; only Cancel or choosing an entry closes
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mResultsUI).setCancelable(false);
       
       builder.setTitle( "Add to My Calendar");
       builder.setInverseBackgroundForced(true);
       builder.setNegativeButton("Cancel", null);
       
       final String message = in.getMessage();
        int size = 0;
		final List<OpenHouseSchedules> scheduleList = in.getSchedules();
		if(scheduleList != null)
			size = scheduleList.size();
		
		// One entry per schedule in list order, so the dialog's 'which' index also indexes
		// scheduleList.
		String arrayList[] = new String[size];
		int i = 0;
		if(scheduleList != null) {
			for(OpenHouseSchedules openHouseSchedule:scheduleList) {
		        String start = openHouseSchedule.getStartTime();
		        // Start times are read as 'yyyy-MM-dd HH:mm' and shown as weekday, month, day 'at'
		        // 12-hour time; broker opens (type B) get a 'Broker Open -' prefix, and a start
		        // that fails to parse is shown as is.
		        SimpleDateFormat outFormat = new SimpleDateFormat("EEE, MMM d 'at' hh:mm aaa");

		        SimpleDateFormat informat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					arrayList[i] = ("B".equalsIgnoreCase(openHouseSchedule.getType())?"Broker Open -":"")+outFormat.format(informat.parse(start));
					i++;
				}
				catch(ParseException _parseExcep){
					Log.i(TAG,"Unable to parse:"+start);
					arrayList[i] = start;
					i++;
				}
			}
		}
		// Every schedule adds an entry, so i ends equal to the list size; with no schedules no
		// dialog appears and only the event is logged.
		size = i;
		if (size > 0) {
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mResultsUI,android.R.layout.select_dialog_item,arrayList) {
				// Entries are centred on a button background; their text comes from arrayList
				// through getItem.
				public View getView(int position, View convertView, ViewGroup parent) {
					if(convertView == null) {
						convertView = View.inflate(parent.getContext(), android.R.layout.select_dialog_item, null);
					}	 
				    TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
				    textView.setGravity(Gravity.CENTER_HORIZONTAL);
				    textView.setBackgroundResource(android.R.drawable.btn_default);
				    textView.setText(getItem(position));
				
					return convertView;
				}
				
		    };
			
		 
	       builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
	           public void onClick(DialogInterface dialog, int which)
	           {
	              OpenHouseSchedules sch = scheduleList.get(which);             
	              // ap must be a Property here, since the cast fails for any other place type.
	              getShareDataAndPosttoCalendar((Property)ap, message, sch);
	           }
	           
	       });  
	       
	       builder.create().show();
		}
	}
	
	/**
	 * Fetches sharing data inside a SearchRunnable labelled 'Loading...', then passes the result,
	 * which may be null, on to addAndOpenCalender.
	 */
	private void getShareDataAndPosttoCalendar(final Property ap,final String title ,final OpenHouseSchedules sch) {
		SearchRunnable shareTweet = new SearchRunnable(mResultsUI, 1, "Loading...") {
	          
			// Carries the Share from doSearch to doneLoading; stays null when no response arrives.
			Share s = null;
			@Override
            protected void doSearch() {                    
               Response res = SearchProvider.getInstance().getEmailSharingData(ap.getPropertyId(),"O");       
               s = (null != res)?res.getShare():null;
           }
          
           @Override
           protected void doneLoading() {
        	           	   
        	 addAndOpenCalender(ap, title ,sch,s);
        	    
           }
           
		};
		
		shareTweet.go();
		
	}
	
	/**
	 * Opens the calendar editor through an ACTION_EDIT intent of the event item type; begin and
	 * end are epoch milliseconds parsed from 'yyyy-MM-dd HH:mm' in the default time zone.
	 */
	private void addAndOpenCalender(Property ap, String title ,OpenHouseSchedules sch,Share shareData) {
		try{
			FlurryLogger.logFlurryEvent("01-Open House","Where","Property Details");
						
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	        Intent intent = new Intent(Intent.ACTION_EDIT);
	        intent.setType("vnd.android.cursor.item/event");
	        
	        Log.i("Start Date",sch.getStartTime()+":"+sdf.parse(sch.getStartTime()).toString());
	        intent.putExtra("beginTime",sdf.parse(sch.getStartTime()).getTime());
	        intent.putExtra("allDay", false);
	        
	        // Remarks, when present, follow a blank line, e.g. 'Bring ID' becomes '\n\nNote: Bring
	        // ID'.
	        String note = sch.getRemarks();
	        if(note != null 
	        	&&	note.length()>0	)
	        	note = "\n\nNote: "+note;
	        StringBuilder sb = new StringBuilder();
	        String shareMessage = (shareData!=null)?shareData.getMessage():null;
	        String url = (shareData!=null)?shareData.getUrl():null;
	        shareMessage = shareMessage == null?"":shareMessage;
	        url = (url == null )?"":url;
	        note = note!=null?note:"";
	        // Description is share message, then URL, then note, each replaced by an empty string
	        // when missing.
	        intent.putExtra("description",sb.append(shareMessage).append(url).append(note).toString());
	        intent.putExtra("eventLocation", ap.getAddress());
	     
	        Log.i("End Date",sch.getStartTime()+":"+sdf.parse(sch.getEndTime()).toString());
	        intent.putExtra("endTime",sdf.parse(sch.getEndTime()).getTime());
	        intent.putExtra("title",title);

	        mResultsUI.startActivity(intent);			
		}
		catch(ParseException _pe) {
			// If the start or end time fails to parse, the error is reported and no calendar
			// screen opens.
			CrashReporter.Log(CrashReporter.getStackTrace(_pe));
		}
	}
}
