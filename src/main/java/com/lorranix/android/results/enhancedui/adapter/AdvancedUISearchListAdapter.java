/*
 * Binds each row of a property search result list to one place from the shared result collection:
 * brand text colour, price, address, listing id, size figures, status, lister, disclaimer logo,
 * distance and markers for price reduced, new listing and open house. getView reuses or inflates a
 * row and hands it to populateLayout, which resets every optional view before deciding whether to
 * show it, because rows are recycled. When a place has no thumbnail yet, populateLayout shows a
 * placeholder and queues its position through the inherited downloadCurrentImage.
 * downloadInNewThread then drains the shared imageDownloadRequest stack on a worker thread and
 * posts notifyDataSetChanged to the UI thread after each download, so the row is rebound with the
 * new image.
 */
package com.lorranix.android.results.enhancedui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.results.adapters.SearchResultsAdapter;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.CustomTextView;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PriceChange;

import java.util.Collection;

/**
 * 
 * Adapter to display Search list based on Advanced UI options specified in
 * branding.
 * 
 *
 */
public class AdvancedUISearchListAdapter extends SearchResultsAdapter {

	public AdvancedUISearchListAdapter(Activity act,
			AbstractPlace searchresult, BrandingInformation _brConfig) {
		super(act, searchresult, _brConfig);
		// Keeps the result collection that getCount, getItem, populateLayout and the download
		// thread all read from.
		places = searchresult;
	}

	public int getCount() {
		// With no result collection the list is simply empty rather than failing.
		return places != null ? places.placeCount() : 0;
	}

	public Object getItem(int arg0) {
		return places.getPlace(arg0);
	}

	public long getItemId(int arg0) {
		// Every row reports id 0, so item ids cannot be used to tell rows apart.
		return 0;
	}

	/**
	 * The list passes a recycled row in v when it has one; only a null v costs an inflate.
	 */
	public View getView(int possition, View v, ViewGroup arg2) {
		if (v == null) {
			v = View.inflate(act, R.layout.location_item, null);
		}
		populateLayout(possition, v);
		return v;
	}

	protected void populateLayout(int possition, View v) {

		// The pressed state of the row background takes the brand header colour.
		StateListDrawable sdl = new StateListDrawable();
		sdl.addState(new int[] { android.R.attr.stateNotNeeded },
				new ColorDrawable(0xeeeeee));
		sdl.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(places.getBrand().getHeaderColor()));
		v.findViewById(R.id.itemLayout).setBackgroundDrawable(sdl);

		ImageView img = (ImageView) v.findViewById(R.id.ResultThumbnail);
		View progressLayout = v.findViewById(R.id.progressBarLayout);
		TextView price = (TextView) v.findViewById(R.id.price);
		CustomTextView oldprice = (CustomTextView) v.findViewById(R.id.priceReduced);
		TextView street = (TextView) v.findViewById(R.id.street);
		TextView cityState = (TextView) v.findViewById(R.id.cityState);
		TextView listingId = (TextView) v.findViewById(R.id.listingId);

		TextView beds = (TextView) v.findViewById(R.id.beds);
		TextView baths = (TextView) v.findViewById(R.id.baths);
		TextView sqft = (TextView) v.findViewById(R.id.sqft);
		TextView acere = (TextView) v.findViewById(R.id.acerage);
		TextView lister = (TextView) v.findViewById(R.id.ResultLister);
		ImageView br = (ImageView) v.findViewById(R.id.ResultBRLogo);
		TextView dist= (TextView)v.findViewById(R.id.ResultDistance);
		TextView status = (TextView)v.findViewById(R.id.status);
		TextView multiListing = (TextView)v.findViewById(R.id.multiListing);

		
		AbstractPlace result = places.getPlace(possition);
		int textcolor = _currentBrand.getTextColor2();
		price.setTextColor(textcolor);
		oldprice.setTextColor(textcolor);
		street.setTextColor(textcolor);
		cityState.setTextColor(textcolor);
		listingId.setTextColor(textcolor);
		beds.setTextColor(textcolor);
		baths.setTextColor(textcolor);
		sqft.setTextColor(textcolor);
		acere.setTextColor(textcolor);
		lister.setTextColor(textcolor);
		dist.setTextColor(textcolor);
		status.setTextColor(textcolor);
		multiListing.setTextColor(textcolor);

		
		Indicators indicators = result.getShortIndicators();
		Collection<Indicator> listIndicators = null;
		if (indicators != null) {
			listIndicators = indicators.getIndicators();
		}

		View ivNl = v.findViewById(R.id.newListing);
		TextView ivOH = (TextView) v.findViewById(R.id.openhouseMessage);
		// A recycled row may still show the previous place's markers, so all three are hidden
		// before the indicator loop turns on only those this place has.
		v.findViewById(R.id.openHouselayout).setVisibility(View.GONE);
		ivNl.setVisibility(View.GONE);
		oldprice.setVisibility(View.GONE);
		// Types are matched ignoring case. If a type repeats, the last indicator of that type sets
		// the text.
		if (listIndicators != null && listIndicators.size() > 0) {
			for (Indicator indicator : listIndicators) {
				if ("PR".equalsIgnoreCase(indicator.getType())) {
					oldprice.setVisibility(View.VISIBLE);
					oldprice.addStrike=true;
					PriceChange pc = indicator.getPchange();
					String prevPrice = pc.getPreviousPrice();
					oldprice.setText(ProjectUtil.formatePrice(prevPrice));
					oldprice.invalidate();
				} else if ("NL".equalsIgnoreCase(indicator.getType())) {
					ivNl.setVisibility(View.VISIBLE);
				} else if ("OH".equalsIgnoreCase(indicator.getType())) {
					v.findViewById(R.id.openHouselayout).setVisibility(
							View.VISIBLE);
					// Only the first open house schedule is shown.
					ivOH.setText(((OpenHouseSchedules) indicator.getSchedules().get(0)).getDisplay());
					ivOH.setTextColor(textcolor);
				}
			}
		}

		// Without a thumbnail the row shows the downloading image and the progress view, and
		// queues this position. Once the download lands, notifyDataSetChanged rebinds the row and
		// the else branch shows the bitmap.
		if (result.getThumbnail() == null) {
			img.setImageBitmap(ProjectUtil.RES_DOWNLOADING);
			if(progressLayout!=null){
				progressLayout.setVisibility(View.VISIBLE);
			}
			downloadCurrentImage(possition);
		} else {
			Bitmap b = result.getThumbnail();
			img.setImageBitmap(b);
			if(progressLayout!=null){
				progressLayout.setVisibility(View.GONE);
			}
		}
		// For example, street "12 Oak St" and city "Austin", state "TX" give "12 Oak St, " and
		// "Austin, TX".
		street.setText(result.getStreet() + ", ");
		cityState.setText(result.getCity() + ", " + result.getState());

		DisplayAttributes d = result.getDisplayAttr();
		price.setText(d != null ? d.getDisplayPrice() : "");

		// Without display attributes every field below is null, so its view is hidden.
		ListingId li = d != null ? d.getListingid() : null;
		String bedsStr = d != null ? d.getBeds() : null;
		String bathsStr = d != null ? d.getBaths() : null;
		String sqftStr = d != null ? d.getSqft() : null;
		String multiUnits = result != null ? result.getDescription() : null;
		String statusstr = d != null ? d.getListingstatus():null;
		if(statusstr!=null && statusstr.length()>0){
			status.setText(statusstr);
			status.setVisibility(View.VISIBLE);
		}else{
			status.setVisibility(View.GONE);
		}
		
		// The description is cut at the first "Listing" and then at the first "MLS #". For
		// example, "3 Units Listing 42" becomes "3 Units ".
		if(multiUnits!=null){
			int index = multiUnits.indexOf("Listing");
			if(index>-1){
				multiUnits = multiUnits.substring(0,index);
			}
			index = multiUnits.indexOf("MLS #");
			if(index>-1){
				multiUnits = multiUnits.substring(0,index);
			}
		}
		
		String acereStr = d != null ? d.getAcres() : null;

		if (li != null) {
			String label = li.getLabel();
			// An empty or null label falls back to "Listing Id: ". Label "MLS#" with value "123"
			// gives "MLS# 123".
			label = label != null && label.length() > 0 ? label + " " : "Listing Id: ";
			listingId.setText(label+ li.getValue());
			listingId.setVisibility(View.VISIBLE);
		} else {
			listingId.setText("");
			listingId.setVisibility(View.GONE);
		}

		// Size figures use INVISIBLE rather than GONE, so a missing value keeps its slot and the
		// other figures stay aligned.
		if (bedsStr != null) {
			bedsStr = bedsStr != null ? bedsStr + " Bed" : "";
			beds.setText(bedsStr);
			beds.setVisibility(View.VISIBLE);
		} else {
			beds.setVisibility(View.INVISIBLE);
		}

		if (bathsStr != null) {
			baths.setText(bathsStr + " Bath");
			baths.setVisibility(View.VISIBLE);
		} else {
			baths.setVisibility(View.INVISIBLE);
		}

		if (sqftStr != null) {
			sqft.setText(sqftStr + " Sq.ft.");
			sqft.setVisibility(View.VISIBLE);
		} else {
			sqft.setVisibility(View.INVISIBLE);
		}
		// The trimmed description stands in only when both beds and baths are missing.
		if(bedsStr == null && bathsStr==null && multiUnits!=null && multiUnits.length()>0){
			multiListing.setText(multiUnits+"  ");
			multiListing.setVisibility(View.VISIBLE);
		}else{
			multiListing.setVisibility(View.GONE);
		}
		
		if (acereStr != null) {
			acere.setText(acereStr + " ac.");
			acere.setVisibility(View.VISIBLE);
		} else {
			acere.setVisibility(View.INVISIBLE);
		}
		
		String listerStr = result.getLister();
		if(listerStr!=null && listerStr.length()>0){ 
			lister.setText(listerStr);
			lister.setVisibility(View.VISIBLE);
		}else{
			lister.setVisibility(View.GONE);
		}
		
		if(result.isShowDisclimerInSearch() && result.getDisclaimerLogo()!=null){
			br.setImageBitmap(result.getDisclaimerLogo());
			br.setVisibility(View.VISIBLE);
		}else{
			br.setVisibility(View.GONE);
		}
		
		String discText = result.getDistance();
		discText = discText != null?discText:"";
		dist.setText(discText);
		
		// A paired container is removed only when both of its values are missing.
		if(bedsStr==null && sqftStr==null){
			v.findViewById(R.id.bedsSqftLayout).setVisibility(View.GONE);
		}else{
			v.findViewById(R.id.bedsSqftLayout).setVisibility(View.VISIBLE);
		}
		if(bathsStr==null && acereStr==null){
			v.findViewById(R.id.bathsAcerageLayout).setVisibility(View.GONE);
		}else{
			v.findViewById(R.id.bathsAcerageLayout).setVisibility(View.VISIBLE);
		}
		
	}

	protected void downloadInNewThread() {
		final AdvancedUISearchListAdapter adapter = this;
		this.largeImageDownloadThread = new Thread() {
			public void run() {
				int imageSize = ProjectUtil.getPropertyIconSize();
				// The size check outside the lock is only a hint. The isEmpty re-check inside the
				// lock keeps pop from running on a stack that was cleared in between.
				while (imageDownloadRequest.size() > 0 && !this.isInterrupted()) {
					int curPos;
					// setPlaceResults clears the stack under the same lock.
					synchronized (adapter) {
						if (imageDownloadRequest.isEmpty())
							break;
						curPos = imageDownloadRequest.pop();
					}

					// The collection may have shrunk since the position was queued, so an out of
					// range position is skipped.
					AbstractPlace ap = places != null && places.placeCount()>curPos ? places.getPlace(curPos) : null;
					// Thumbnails are fetched at twice the icon size, for example 128 by 128 for a
					// 64 icon.
					byte[] b = ap != null ? ap.downloadThumbnail(imageSize * 2,imageSize * 2) : null;
					if (b != null && !this.isInterrupted()) {
						// notifyDataSetChanged must run on the UI thread, so it is posted there
						// once per successful download.
						act.runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});

					}
				}
			}
		};

		this.largeImageDownloadThread.start();
	}

}
