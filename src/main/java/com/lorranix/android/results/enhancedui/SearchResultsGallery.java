/*
 * Shows search results one place at a time, with a swipeable photo gallery above a scrolling
 * details panel, and rebuilds the whole screen through setupView each time the user moves to
 * another place. The result list and the current index are shared through static fields of
 * CombinedResultScreen: they are read on resume and written back whenever a place is displayed. A
 * Property is laid out as collapsible sections built from its server data, while a Location lists
 * its units, with a button that pages in more. Missing place data and gallery images are fetched
 * on background threads fed by LIFO request stacks, and results return to the UI through
 * runOnUiThread. Open-house, comparable, refine and calendar actions run through SearchRunnable,
 * which loads in doSearch and updates the screen in doneLoading.
 */
package com.lorranix.android.results.enhancedui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.PhotoShow;
import com.lorranix.android.results.PhotoView;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.ActionItem;
import com.lorranix.android.xml.ContentData;
import com.lorranix.android.xml.ContentHeader;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Header;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PropertyData;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;
import com.lorranix.android.xml.SubHeader;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Relies on state inherited from PhotoView, mainly _searchListings, position, _server,
 * _brandConfig and the menu ids. Here position indexes _searchListings and is the cursor that the
 * display, navigation and menu methods all read.
 */
public class SearchResultsGallery extends PhotoView{
	private static final String TAG = "SearchResultsGallery";
	/**
	 * Background worker that fills in missing place data; a new thread replaces it only when a
	 * request arrives after the previous worker has finished.
	 */
	private Thread propertyDownloadThread = null;
	/**
	 * Positions waiting for data, kept as a Stack so the most recent request is served first;
	 * after quick requests for 3 and then 4, position 4 loads before 3.
	 */
	private Stack<Integer> propertyDownloadRequest = new Stack<Integer>();
	/**
	 * Request code used when the ProAuthenticate screen is started from a header that requires
	 * authentication.
	 */
	private static final int RE_AUTHENTICATE_ACTION = 2;
	/**
	 * Placeholder for gallery pages without image bytes; it is scaled to the device width on first
	 * use and then reused by every later getView.
	 */
	protected Bitmap _downloadingBitmap = null;
	/**
	 * Brand colours chosen in setupView before setupPropertyDisplay runs; the section builders
	 * below read them when they create their views.
	 */
	protected int bgColor;
	protected int textColor;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

	}
	@Override
	public void checkAndInitiateServerCall() {
		if (CombinedResultScreen.searchResults != null){
			_searchListings = CombinedResultScreen.searchResults;
			setupView();	
		} else {
			super.checkAndInitiateServerCall();
		}
	}
	@Override
	public void onPause(){
		// Interrupting stops the property worker before it pops its next position; a selfGetData
		// or getLocationView call already running still completes, because the loop tests the flag
		// only at its top.
		super.onPause();
		interruptPropertyDownloadThread();
	}
	@Override
	public void onResume(){
		// Compares list objects by reference: a different list from CombinedResultScreen, or a
		// changed index on the same list, clears the _displayImgs cache and rebuilds from the
		// shared index; otherwise the existing views are kept.
		super.onResume();
		if (_searchListings != CombinedResultScreen.searchResults){
			_searchListings = CombinedResultScreen.searchResults;
			_displayImgs = new Hashtable<>();
			position = CombinedResultScreen.currentLocationIndex;
			setupView();
		} else if (position != CombinedResultScreen.currentLocationIndex){
			_displayImgs = new Hashtable<>();
			position = CombinedResultScreen.currentLocationIndex;
			setupView();
		}
		updateFilterDisplay();
	}
	
	/**
	 * Switches the window to a 32-bit RGBA pixel format once the activity is attached.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	
	/**
	 * Creates a new PicGalleryAdapter for each place and stores it in ga, which the adapter's
	 * download thread later notifies. The adapter is both the Gallery's data source and its item
	 * click listener, and its byte cache starts empty each time a place is shown.
	 */
	protected View setupPicView(AbstractPlace place){
		ga = new PicGalleryAdapter(place);
		g = (Gallery) findViewById(R.id.photos);
		g.setOnItemClickListener(ga);
		g.setBackgroundColor(Color.WHITE);
		g.setAdapter(ga);
		ga.notifyDataSetChanged();
		
		return g;
	}
	/**
	 * Clears the details panel and refills it by place type. While the place still needsData only
	 * the progress spinner shows; the background worker calls this again once data arrives. A
	 * place that is neither a Property nor a Location leaves the panel empty.
	 */
	private void setupDetails(final int position, final AbstractPlace p) {
		View progressbar = findViewById(R.id.progressXYZ);
		View refreshButton = findViewById(R.id.refresh);
		final ViewGroup detailsView = (ViewGroup)findViewById(R.id.propertyDetails);	
		detailsView.removeAllViews();
		if (p != null ){
			if (p.needsData()){
				progressbar.setVisibility(View.VISIBLE);
			} else {
				if (p instanceof Property) {
					progressbar.setVisibility(View.GONE);
					fillProperty((Property)p, detailsView);
				}else if (p instanceof Location){
					progressbar.setVisibility(View.GONE);
					fillLocation((Location)p, detailsView);
				}
				
			}
		}
	}
	/**
	 * Lists only the units loaded so far, one tappable row each, so a Location with 10 of 25 units
	 * loaded gets 10 rows plus the Load More Units button. The disclaimer is appended last.
	 */
	private void fillLocation(final Location loc, ViewGroup detailsView) {
		int count = loc.placeCount();
		for (int i=0; i<count; ++i){
			// Each child of a Location is cast to Property, and the row's click opens that unit
			// through handleUnitItemClick.
			final Property p = (Property)loc.getPlace(i);
			View item = getPropertyItem(i,p);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handleUnitItemClick(loc, p);
				}
			});
			detailsView.addView(item);
		}
		int max = loc.getTotalPlaces();
		
		if (max > count){
			View getMore = getMoreUnitsUI(loc);
			detailsView.addView(getMore);
		}
		updateDisclimer(loc, detailsView);
	}
	/**
	 * Builds a centred button with margins of getPixels(5) that fetches the next page of units for
	 * this Location and then redraws the panel.
	 */
	private View getMoreUnitsUI(final Location loc) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int pixles = ProjectUtil.getPixels(5);
		params.setMargins(pixles, pixles, pixles, pixles);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		Button b = new Button(this);
		b.setText("Load More Units");
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// SearchRunnable runs doSearch in the background and doneLoading afterwards, so
				// the redraw below is marshalled onto the UI thread before views are touched.
				SearchRunnable sr = new SearchRunnable(SearchResultsGallery.this,1,"Loading more units...") {
					@Override
					protected void doneLoading() {
						runOnUiThread(new Runnable() {
							public void run() {
								setupDetails(position, loc);
							}
						});
					}
					@Override
					protected void doSearch() {
						// Works out the next page index from the units already held. With 10
						// units, (10-1)/10 = 0, so page 1 is requested; with 20 it is 19/10 = 1,
						// so page 2. With none, Java integer division of -1 by 10 gives 0, so page
						// 1 is requested.
						int page = (loc.placeCount() - 1)/10; 
						Log.i("PageCount:", "" + page);
						Property proparr[] = _server.getLocationView(loc, position, page + 1,_searchListings.getSearchType());  
						// Returned units are appended to the Location; a null result adds nothing,
						// and the redraw then shows the same rows as before.
						if (proparr != null){
							for (Property prop : proparr){
								loc.addPlace(prop);
							}
						}
					}

				};
				sr.go();
			}
		});
		layout.addView(b);
		return layout;
	}
	/**
	 * Inflates a new list row for a unit and fills it through populateLayout.
	 */
	public View getPropertyItem(int possition, Property loc) {

		View adapterView = View.inflate(this, R.layout.advanced_ui_location_list_item, null);
		populateLayout(loc, adapterView);
		return adapterView;
	}
	/**
	 * Fills one unit row: the indicator badges, the thumbnail or a download of it, and the
	 * address, size and distance text. Each optional field is hidden when its value is missing,
	 * rather than being shown empty.
	 */
	private void populateLayout(Property loc, View adapterView) {
		final ViewGroup vg = (ViewGroup)adapterView.findViewById(R.id.detailLayout);
		// The image area is a square of getPixels(120) pixels; a cached thumbnail is reused only
		// when its height equals this exact value.
		int iconSize = ProjectUtil.getPixels(120);
		vg.getLayoutParams().height = iconSize;
		vg.getLayoutParams().width= iconSize;
		ImageView img = (ImageView)adapterView.findViewById(R.id.ResultThumbnail);
		final View progressBar = adapterView.findViewById(R.id.progressBarLayout);
		TextView price = (TextView)adapterView.findViewById(R.id.price);
		TextView street = (TextView)adapterView.findViewById(R.id.street);
		TextView cityState = (TextView)adapterView.findViewById(R.id.cityState);
		TextView beds = (TextView)adapterView.findViewById(R.id.beds);
		TextView baths = (TextView)adapterView.findViewById(R.id.baths);
		TextView sqft = (TextView)adapterView.findViewById(R.id.sqft);
		TextView lister = (TextView)adapterView.findViewById(R.id.ResultLister);
		ImageView br = (ImageView)adapterView.findViewById(R.id.ResultBRLogo);
		TextView dist = (TextView)adapterView.findViewById(R.id.ResultDistance);
		TextView unit = (TextView)adapterView.findViewById(R.id.unit); 
		Indicators indicators = loc.getLongIndicators();
		Collection<Indicator> listIndicators = null;
		if (indicators != null){
			listIndicators = indicators.getIndicators();
		}
		
		final View ivOh = adapterView.findViewById(R.id.openHouse);
		final View priceReduced = adapterView.findViewById(R.id.priceReduced);
		final View ivNl = adapterView.findViewById(R.id.newListing);
		 
		

		// All three badges start hidden and are revealed for each indicator of the matching type,
		// compared case-insensitively; an "OH" badge that is a TextView also shows the indicator's
		// message.
		ivOh.setVisibility(View.GONE);
		priceReduced.setVisibility(View.GONE);
		ivNl.setVisibility(View.GONE);
		
		
		if(listIndicators!= null && listIndicators.size() > 0){
			for (Indicator indicator : listIndicators){   
				if("PR".equalsIgnoreCase(indicator.getType())){
					priceReduced.setVisibility(View.VISIBLE);
				}else if("NL".equalsIgnoreCase(indicator.getType())){
					ivNl.setVisibility(View.VISIBLE);
				}else if("OH".equalsIgnoreCase(indicator.getType())){
					ivOh.setVisibility(View.VISIBLE);
					if(ivOh instanceof TextView){
						((TextView) ivOh).setText(indicator.getMessage());
					}
				}
			}
		}
		
		Bitmap thumb = loc.getThumbnail();
		// A thumbnail of the right height is shown at once and the spinner hidden, so no download
		// starts.
		if (thumb != null && thumb.getHeight() == iconSize){
			img.getLayoutParams().height = iconSize;
			img.getLayoutParams().width = iconSize;
			img.setImageBitmap(loc.getThumbnail());
			if (progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		} else {
			// A thumbnail that is missing or has a different height shows the shared downloading
			// image and the spinner until downloadAndUpdateImage replaces it.
			img.getLayoutParams().height = iconSize;
			img.getLayoutParams().width= iconSize; 
			img.setImageBitmap(ProjectUtil.RES_DOWNLOADING);
			if (progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
			downloadAndUpdateImage(loc, img, progressBar);
		}
		price.setText(loc.getPrice());
		street.setText(loc.getStreet());
		cityState.setText(loc.getCity() + ", " + loc.getState());
		DisplayAttributes d = loc.getDisplayAttr();
		if(d == null){
			loc.getDescription();
		}
		
		String unitStr = null;
		if(loc != null){unitStr  = loc.getUnit();}
		String bedsStr = null;
		if(d!=null){bedsStr  =  d.getBeds();} 
		
		String bathsStr = null;
		if(d!=null){bathsStr = d.getBaths();}
		 
		
		String sqftStr = null;
		if(d!=null){sqftStr = d.getSqft();}
		
		// The unit label shows only for a non-empty unit string, as "Unit:" followed by the value
		// with no space.
		if(unitStr != null && unitStr.length() > 0){
			unit.setText("Unit:"+unitStr);
			unit.setVisibility(View.VISIBLE);
		}else { 
			unit.setVisibility(View.GONE);
		} 
		// Beds, baths and square footage each hide when the display attributes or that value are
		// null; a beds value of "3" is shown as "3 Bed".
		if (bedsStr != null){
			beds.setText((bedsStr != null ? (bedsStr + " Bed"): ""));
			beds.setVisibility(View.VISIBLE);
		} else {
			beds.setVisibility(View.GONE);
		}
		if (bathsStr != null){
			baths.setText(bathsStr + " Bath");
			baths.setVisibility(View.VISIBLE);
		} else {
			baths.setVisibility(View.GONE);
		}
		if (sqftStr != null){
			sqft.setText(sqftStr + " Sq.ft.");
			sqft.setVisibility(View.VISIBLE);
		} else {
			sqft.setVisibility(View.GONE);
		}
		String listerStr =  loc.getLister();
		if (listerStr != null){
			lister.setText(listerStr);
			lister.setVisibility(View.VISIBLE);
		} else {
			lister.setVisibility(View.GONE);
		}
		// The disclaimer logo shows only when the place asks for it in search and a logo bitmap
		// exists.
		if (loc.isShowDisclimerInSearch() && loc.getDisclaimerLogo() != null){
			br.setImageBitmap(loc.getDisclaimerLogo());
			br.setVisibility(View.VISIBLE);
		}else {
			br.setVisibility(View.GONE);
		}
		String discText = loc.getDistance();
		if (discText == null){
			discText = null;
		} 
		dist.setText(discText);
	}
	protected void downloadAndUpdateImage(final Property loc, final ImageView img, final View progressBar) {
		// Runs reDownloadThumbnail(120, 120) off the UI thread. onPostExecute, on the UI thread,
		// then puts whatever thumbnail the Property now holds into the captured row ImageView and
		// hides its spinner.
		final AsyncTask<AbstractPlace, Void, Void> download = new AsyncTask<AbstractPlace, Void, Void>() {
			
			@Override
			protected Void doInBackground(AbstractPlace... params) {
				params[0].reDownloadThumbnail(120,120);
				return null;
			}
			@Override
			protected void onPostExecute(Void results) {
					Bitmap bmp = loc.getThumbnail();
					img.setImageBitmap(bmp);
					if(progressBar != null){
						progressBar.setVisibility(View.GONE);
					}
			}
		};
		download.execute(loc);
		
	}
	/**
	 * Builds a Property's panel in a fixed order: server headers, open-house entries, the
	 * older-format listing sections, and then the disclaimer. The gallery is also pointed at this
	 * property's images.
	 */
	private void fillProperty(Property p, ViewGroup layout) {
		layout.removeAllViews();
		setupPicView(p);
		updateHeadersData(p, layout);
		updateOpenHouseData(p, layout); 
		updateLagecyData(p, layout);
		updateDisclimer(p,layout);
	}
	/**
	 * Inflates a fresh disclaimer view, lets setupDiscView fill it for this place, and appends it
	 * to the bottom of the panel.
	 */
	private void updateDisclimer(AbstractPlace p, ViewGroup layout1) {
		ViewGroup v = (ViewGroup)View.inflate(this, R.layout.disclimer_view, null);
		
		layout1.addView(setupDiscView(p,v));
	}
	//methods for older response. 
	private void updateLagecyData(Property p, ViewGroup layout) {
		// Listing details, description and additional features start expanded; comparables start
		// collapsed, and expanding them is what triggers their server fetch.
		updateListingDetails(p,layout,true);
		updateDiscription(p,layout,true);
		updateAdditionalInfo(p,layout,true);
		updateComparableProps(p,layout,false);
	}
	/**
	 * Adds a comparables section only when the property has a non-empty comparison name, which
	 * becomes the header text. The click listener owns both the open flag and the fetched
	 * PlaceResults, so the list is fetched on first expansion and later expansions redraw from
	 * that cached result.
	 */
	private void updateComparableProps(final Property _currentProperty, ViewGroup layout1, boolean open) {
		String compare = _currentProperty.getCompName();
		if (compare != null && compare.length() > 0){

			final ViewGroup vg = (ViewGroup)View.inflate(this, R.layout.details_headers, null);
			vg.setBackgroundColor(bgColor);
			ViewGroup headerLayout = (ViewGroup)vg.findViewById(R.id.headerLayout);
			headerLayout.setBackgroundColor(textColor);
			TextView tv = (TextView)vg.findViewById(R.id.header);
			tv.setTextColor(bgColor);
			tv.setText(compare);
			tv.setTextSize(20);
			final ImageView iv = (ImageView)vg.findViewById(R.id.indicationImage);
			iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
			headerLayout.setOnClickListener(new OnClickListener() {
				boolean flag = open; 
				PlaceResults compareProps= null;
				public void onClick(View v) {
					flag  = !flag;
					final ViewGroup dataLayout = (ViewGroup)vg.findViewById(R.id.dataLayout);
					iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
					if(flag){
						// No cached result yet: the SearchRunnable fetches the comparables in
						// doSearch and draws them in doneLoading; collapsing only removes the
						// views.
						if (compareProps == null){
							SearchRunnable sr = new SearchRunnable(SearchResultsGallery.this,1,"Searching....") {
								@Override		
								protected void doneLoading() {
									updateCompareProps(dataLayout, compareProps);
								}
								
								@Override
								protected void doSearch() {
									PlaceResults compList = _server.getCompList(_currentProperty.getPropertyId()); 
									compareProps = compList;
								}
							};
							sr.go();
						}else {
							updateCompareProps(dataLayout, compareProps);
						}
					}else {
						dataLayout.removeAllViews();
					}
				}
			});
			layout1.addView(vg);
		}
	}
	/**
	 * Draws nothing when the result is null or reports zero total places. Otherwise a table is
	 * built, headed by the first place's disclaimer logo and followed by one row per comparable,
	 * each built by getCompareProp.
	 */
	private void updateCompareProps(ViewGroup dataLayout, PlaceResults compareProps) {
		int size = 0;
		if(compareProps != null){
			size = compareProps.getTotalPlaces();
		}
		if(size > 0){
			TableLayout layout =  new TableLayout(this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TableLayout.LayoutParams  layoutParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParms.setMargins(5, 5, 0, 0);
			LinearLayout imageRow = new LinearLayout(this);  
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			rowParams.gravity = Gravity.LEFT;
			imageRow.setGravity(Gravity.LEFT);
			// The logo is scaled to getPixels(60) by getPixels(15); if the place has no logo, an
			// empty ImageView still takes the heading row.
			Bitmap bmp = compareProps.getPlace(0).getDisclaimerLogo();
			ImageView iv = new ImageView(this);
			if(bmp != null){
				bmp = Bitmap.createScaledBitmap(bmp, ProjectUtil.getPixels(60), ProjectUtil.getPixels(15), false);
				iv.setImageBitmap(bmp);
			}
			imageRow.addView(iv,rowParams);
			layout.addView(imageRow, layoutParms);
			for (int i=0;i<size;++i){
				TableRow row = new TableRow(this);
				row.setBackgroundColor(bgColor); 
				Property p = (Property)compareProps.getPlace(i);
				View compare = getCompareProp(p);
				row.addView(compare);
				layout.addView(row,layoutParms);
			}
			
			dataLayout.addView(layout);
		}
	}
	/**
	 * Returns an empty table for a null property or one without info pairs. Otherwise it holds a
	 * bold address line followed by one name/value row per pair.
	 */
	private View getCompareProp(Property p) {
		TableLayout layout =  new TableLayout(this);
		layout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		if (p!= null){
			// Pairs shorter than two entries show blank text, so {"Beds"} gives "Beds" with an
			// empty value; both columns have weight 1 and can wrap onto several lines.
			if (p._propInfoPairs != null && p._propInfoPairs.size() > 0){
				Iterator<String[]> detailsIt = p._propInfoPairs.iterator();
				
				TextView tv1 = new TextView(this);
				tv1.setText(p.getAddress());
				tv1.setTextSize(14);
				tv1.setTextColor(textColor);
				tv1.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				tv1.setTypeface(Typeface.DEFAULT_BOLD);
				layout.addView(tv1);
				while(detailsIt.hasNext()){
					final String namevalue[] = detailsIt.next();
					TableRow row = new TableRow(this);
					row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
					row.setBackgroundColor(bgColor);
					TextView name = new TextView(this);
					name.setGravity(Gravity.LEFT);
					name.setText(namevalue != null && namevalue.length > 0 ? namevalue[0] : "");
					name.setTextColor(textColor);
					name.setTextSize(14);
					name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
					name.setSingleLine(false);
					row.addView(name);
					TextView value = new TextView(this);
					value.setGravity(Gravity.LEFT);
					value.setText(namevalue != null && namevalue.length > 1 ? namevalue[1] : "");
					value.setTextColor(textColor);
					value.setTextSize(14);
					TableRow.LayoutParams valParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);
					valParams.leftMargin = 4;
					value.setLayoutParams(valParams);
					value.setSingleLine(false);
					row.addView(value);
					layout.addView(row);
				}
			}
		}
		return layout;
	}
	/**
	 * Adds an "Additional Features" section only when the property has detail categories, with
	 * content drawn by updateMultiParagraphDisplayStyle. The listener keeps its own open flag, so
	 * toggling clears or rebuilds the content rather than stacking it.
	 */
	private void updateAdditionalInfo(final Property _currentProperty, ViewGroup layout1, boolean open) {
		final List<String[]> categories = _currentProperty._detailCategories;
		if (categories != null && categories.size() > 0){

			final ViewGroup vg = (ViewGroup)View.inflate(this, R.layout.details_headers, null);
			vg.setBackgroundColor(bgColor);
			ViewGroup headerLayout = (ViewGroup)vg.findViewById(R.id.headerLayout);
			headerLayout.setBackgroundColor(textColor);
			TextView tv = (TextView)vg.findViewById(R.id.header);
			tv.setTextColor(bgColor);
			tv.setText("Additional Features");
			tv.setTextSize(20);
			final ImageView iv = (ImageView)vg.findViewById(R.id.indicationImage);
			iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
			final ViewGroup dataLayout = (ViewGroup)vg.findViewById(R.id.dataLayout);
			
			// The initial state follows the open argument; the listener's flag starts from the
			// same value, so the first tap reverses it.
			if (open){
				updateMultiParagraphDisplayStyle(dataLayout, categories);
			} else {
				dataLayout.removeAllViews();
			}
			headerLayout.setOnClickListener(new OnClickListener() {
				boolean flag = open;
				public void onClick(View v) {
					flag  = !flag;
					iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
					if(flag){
						updateMultiParagraphDisplayStyle(dataLayout, categories);
					}else {
						dataLayout.removeAllViews();
					}
				}
			});
			layout1.addView(vg);
		}
	}
	/**
	 * Each category array holds a title followed by its lines, and each is drawn as an
	 * uncollapsible sub-block whose expand icon is hidden and which has a bottom margin of
	 * getPixels(8).
	 */
	private void updateMultiParagraphDisplayStyle(ViewGroup dataLayout, List<String[]> categories) {
		if (categories != null){
			for(String[] category : categories){
				// A category titled exactly "Property Description" is skipped here.
				if(!"Property Description".equals(category[0])){
					ViewGroup vg = (ViewGroup)View.inflate(this, R.layout.details_headers, null);
					vg.setBackgroundColor(bgColor);
					View header= vg.findViewById(R.id.headerLayout);
					dataLayout.setBackgroundColor(bgColor);
					TextView tv = (TextView)vg.findViewById(R.id.header);
					tv.setText(category[0]);
					header.setBackgroundColor(bgColor);
					tv.setTextColor(textColor);
					tv.setTextSize(18);
					ImageView iv = (ImageView)vg.findViewById(R.id.indicationImage);
					iv.setVisibility(View.GONE);
					ViewGroup subDataLayout = (ViewGroup)vg.findViewById(R.id.dataLayout); 
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subDataLayout.getLayoutParams();
					params.bottomMargin = ProjectUtil.getPixels(8);
					subDataLayout.setBackgroundColor(bgColor);
					StringBuilder sb = new StringBuilder();
					// Joins the lines after the title with newlines and then drops the trailing
					// one, so {"Heating", "Gas", "Forced air"} becomes "Gas\nForced air"; a
					// title-only category gives an empty paragraph.
					for (int i=1; i< category.length; ++i){
						sb.append(category[i]).append('\n');
					}
					updateParagraphDisplayStyle(subDataLayout, sb.length()  > 0?sb.substring(0,sb.length() -1) :"");
					dataLayout.addView(vg,params);
				}
			}
		}
	}
	/**
	 * Uses only the first detail category, and only when it has a title plus at least one entry.
	 * Element 1 becomes the body, so further entries in that array are not shown in this section.
	 */
	private void updateDiscription(final Property _currentProperty, ViewGroup layout1, boolean open) {
		String titleDetails[] = null;
		if(_currentProperty._detailCategories.size() > 0){
			titleDetails = _currentProperty._detailCategories.get(0);
		} 
		if (titleDetails != null && titleDetails.length > 1) {
			final ViewGroup vg = (ViewGroup)View.inflate(this, R.layout.details_headers, null);
			vg.setBackgroundColor(bgColor);
			ViewGroup headerLayout = (ViewGroup)vg.findViewById(R.id.headerLayout);
			headerLayout.setBackgroundColor(textColor);
			TextView tv = (TextView)vg.findViewById(R.id.header);
			tv.setTextColor(bgColor);
			tv.setText(titleDetails[0]);
			tv.setTextSize(20);
			final ImageView iv = (ImageView)vg.findViewById(R.id.indicationImage);
			iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
			final ViewGroup dataLayout = (ViewGroup)vg.findViewById(R.id.dataLayout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)dataLayout.getLayoutParams();
			params.bottomMargin = ProjectUtil.getPixels(15);
			if (open){
				updateParagraphDisplayStyle(dataLayout, titleDetails[1]);
			} else {
				dataLayout.removeAllViews();
			}
			// Copies the reference into ss because titleDetails is reassigned and so cannot be
			// captured by the anonymous listener.
			final String[] ss = titleDetails;
			headerLayout.setOnClickListener(new OnClickListener() {
				boolean flag = open;
				public void onClick(View v) {
					flag  = !flag;
					iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
					if(flag){
						updateParagraphDisplayStyle(dataLayout, ss[1]);
					}else {
						dataLayout.removeAllViews();
					}
				}
			});
			layout1.addView(vg);
		}
	}
	/**
	 * Appends a single paragraph TextView, indented by getPixels(20), in the brand text colour,
	 * and also repaints the container with the brand background.
	 */
	private void updateParagraphDisplayStyle(ViewGroup dataLayout, String string) {
		TextView tv1 = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin  = ProjectUtil.getPixels(20);
		tv1.setLayoutParams(params);
		dataLayout.setBackgroundColor(bgColor);
		tv1.setTextColor(textColor);
		tv1.setText(string);
		tv1.setTextSize(14);
		dataLayout.addView(tv1);
	}
	/**
	 * Always adds the listing section, titled by getInfoHeader, even when _propInfoPairs is null;
	 * in that case expanding leaves an empty content area.
	 */
	private void updateListingDetails(final Property _currentProperty, ViewGroup layout1, boolean open) {
		
		final ViewGroup vg = (ViewGroup)View.inflate(this, R.layout.details_headers, null);
		vg.setBackgroundColor(bgColor);
		ViewGroup headerLayout = (ViewGroup)vg.findViewById(R.id.headerLayout);
		headerLayout.setBackgroundColor(textColor);
		TextView tv = (TextView)vg.findViewById(R.id.header);
		tv.setTextColor(bgColor);
		tv.setText(_currentProperty.getInfoHeader());
		tv.setTextSize(20);
		final ImageView iv = (ImageView)vg.findViewById(R.id.indicationImage);
		iv.setImageDrawable(getResources().getDrawable(open?R.drawable.collapse:R.drawable.expand));
		final ViewGroup dataLayout = (ViewGroup)vg.findViewById(R.id.dataLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)dataLayout.getLayoutParams();
		params.leftMargin = ProjectUtil.getPixels(15);
		params.bottomMargin = ProjectUtil.getPixels(15);
		// _propInfoPairs is read again on each expansion, so the rows reflect the property's list
		// at the time of the tap.
		if(open){
			updateTableDisplayStyle(dataLayout, _currentProperty._propInfoPairs);
		} else {
			dataLayout.removeAllViews();
		}
		
		headerLayout.setOnClickListener(new OnClickListener() {
			boolean flag = open;
			public void onClick(View v) {
				flag  = !flag;
				iv.setImageDrawable(getResources().getDrawable(flag?R.drawable.collapse:R.drawable.expand));
				if(flag){
					updateTableDisplayStyle(dataLayout, _currentProperty._propInfoPairs);
				}else {
					dataLayout.removeAllViews();
				}
			}
		});
		
		layout1.addView(vg);
	}
	/**
	 * Puts every name/value pair into one table; with a null list nothing is added to dataLayout
	 * at all. The value column has weight 1, so it takes the width left beside the name.
	 */
	private void updateTableDisplayStyle(ViewGroup dataLayout, List<String[]> _propInfoPairs) {
		TableLayout layout =  new TableLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setBackgroundColor(bgColor);
		if (_propInfoPairs != null){
			for (final String[] keyValue : _propInfoPairs){
				TableLayout.LayoutParams layoutParms = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParms.setMargins(5, 2, 0, 0); 
				TableRow row = new TableRow(this);
				row.setBackgroundColor(bgColor);
				row.setLayoutParams(layoutParms); 
				TextView name = new TextView(this);
				name.setGravity(Gravity.LEFT);
				name.setText(keyValue != null && keyValue.length > 0 ? keyValue[0] : "");
				name.setTextColor(textColor);
				name.setTextSize(14);
				name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				name.setSingleLine(false);
				row.addView(name);
				TextView value = new TextView(this);
				value.setGravity(Gravity.LEFT);
				value.setTextSize(14);
				value.setText(keyValue != null && keyValue.length > 1 ? keyValue[1] : "");
				value.setTextColor(textColor);
				TableRow.LayoutParams valParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);
				valParams.leftMargin = 4;
				value.setLayoutParams(valParams);
				value.setSingleLine(false);
				row.addView(value);
				layout.addView(row);
			}
			dataLayout.addView(layout);
		}
	}
	/**
	 * Long indicators are used when present, and short ones only when the long set is null. Each
	 * "OH" indicator, matched case-sensitively here, adds its own Open House header, and tapping
	 * it opens handleAction instead of expanding.
	 */
	private void updateOpenHouseData(final Property _currentProperty, ViewGroup layout1) { //open house info
		Indicators indi = _currentProperty.getLongIndicators();
		if (indi == null){
			indi =_currentProperty.getShortIndicators();
		}
		if(indi != null){
			final Collection<Indicator> ind = indi.getIndicators(); 
			for (final Indicator in :ind){
				if("OH".equals(in.getType())){
					final ViewGroup vg = (ViewGroup)View.inflate(this, R.layout.details_headers, null);
					vg.setBackgroundColor(bgColor);
					ViewGroup headerLayout = (ViewGroup)vg.findViewById(R.id.headerLayout);
					headerLayout.setBackgroundColor(textColor);
					TextView tv = (TextView)vg.findViewById(R.id.header);
					tv.setTextColor(bgColor);
					tv.setText("Open House");
					tv.setTextSize(20);
					final ImageView iv = (ImageView)vg.findViewById(R.id.indicationImage);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.expand));
					headerLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							handleAction(_currentProperty, in);
						}
					});
					layout1.addView(vg);
				}
			}
		}
		
	}
	/**
	 * Lists the indicator's schedules in a dialog that only its Cancel button or a pick can close.
	 * Picking a schedule posts it to the calendar through getShareDataAndPosttoCalendar, titled
	 * with the indicator's message.
	 */
	protected void handleAction(final Property _currentProperty, Indicator in) {
		FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Open House");
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Add to My Calendar");
       	builder.setInverseBackgroundForced(true);
	    builder.setNegativeButton("Cancel",null);
	    final String message = in.getMessage();
	    final List<OpenHouseSchedules> scheduleList = in.getSchedules();
	    // The dialog appears when there is at least one schedule. With no schedules, tapping does
	    // nothing further.
	    int size = scheduleList != null? scheduleList.size() : 0;
	    int i=0;
	    String[] openHouseSchedules = new String[size];
	    // If getSchedules returns null, the loop is skipped and size stays 0.
	    if (scheduleList != null)
	    for(final OpenHouseSchedules openHouseSchedule : scheduleList){
	    	String start = openHouseSchedule.getStartTime();
	    	// Each start time is parsed as yyyy-MM-dd HH:mm and shown as weekday, month, day and
	    	// 12-hour time, and a "B" schedule gets the "Broker Open -" prefix. A start that fails
	    	// to parse is shown raw, so each schedule still fills one slot in list order.
	    	SimpleDateFormat outFormat = new SimpleDateFormat("EEE, MMM d 'at' hh:mm aaa");
	    	SimpleDateFormat informat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	try{
	    		openHouseSchedules[i++] = ("B".equals(openHouseSchedule.getType())?"Broker Open -":"") + outFormat.format(informat.parse(start)); 	
	    	}catch(ParseException e){
	    		Log.i(TAG, "Unable to parse:" +  start);
	    		openHouseSchedules[i++] = start;
	    	}
	    	
		}
	    // i counts the filled slots, so the dialog is built only when at least one schedule
	    // exists.
	    if(i > 0){
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_item, openHouseSchedules) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null)
						convertView = View.inflate(parent.getContext(),
								android.R.layout.select_dialog_item, null);
					TextView tv = (TextView) convertView
							.findViewById(android.R.id.text1);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setBackgroundResource(android.R.drawable.btn_default);
					tv.setText(getItem(position));
					return convertView;
				}
			};
	    	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the row index, and it equals the schedule's index in scheduleList
					// because openHouseSchedules was filled in the same order.
					OpenHouseSchedules sch = scheduleList.get(which);  
					getShareDataAndPosttoCalendar(_currentProperty, message, sch);
				}
	    	});
	    	builder.create().show();
	    }
	}
	/**
	 * Builds one collapsible section per server header. The expanded state is kept on the Header
	 * object, so when setupDetails rebuilds the panel, each header reopens in the state the user
	 * left it.
	 */
	private void updateHeadersData(Property _currentProperty, ViewGroup layout1) {  // headers
		PropertyData data = _currentProperty.getPropertyData();
		if (data != null){
			final List<Header> headerList = data.getHeaders();
			for(final Header h : headerList){
				final ViewGroup vg = (ViewGroup)View.inflate(this, R.layout.details_headers, null);
				vg.setBackgroundColor(bgColor);
				ViewGroup headerLayout = (ViewGroup)vg.findViewById(R.id.headerLayout);
				headerLayout.setBackgroundColor(textColor);
				TextView tv = (TextView)vg.findViewById(R.id.header);
				tv.setTextColor(bgColor);
				tv.setText(h.getDisplayName());
				tv.setTextSize(20);
				final ImageView iv = (ImageView)vg.findViewById(R.id.indicationImage);
				iv.setImageDrawable(getResources().getDrawable(h.isExpanded()?R.drawable.collapse:R.drawable.expand));
				final ViewGroup dataLayout = (ViewGroup)vg.findViewById(R.id.dataLayout);
				
				if(h.isExpanded()){
					updateSubHeaders(dataLayout, h.getSubHeaders());
				}else{
					dataLayout.removeAllViews();
				}
				headerLayout.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Pro Information");
						// A header requiring "AUTHENTICATE" stays closed and starts
						// ProAuthenticate for result under RE_AUTHENTICATE_ACTION, unless the
						// current session id equals DataProvider.SECURE_LOGIN_SESSION_ID ignoring
						// case.
						if("AUTHENTICATE".equals(h.getRequiredaction()) && !DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID))	{
							 Intent i= ProjectUtil.getIntentForFilterString(SearchResultsGallery.this, "ProAuthenticate", null);
							 FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "Pro Info - Gallery");
							 startActivityForResult(i, RE_AUTHENTICATE_ACTION);
					
						}else{
							// The flag is flipped on the Header first, and the icon and content
							// are then both derived from it, so they cannot disagree.
							h.setExpanded(!h.isExpanded());
							iv.setImageDrawable(getResources().getDrawable(h.isExpanded()?R.drawable.collapse:R.drawable.expand));
							if(h.isExpanded()){
								updateSubHeaders(dataLayout, h.getSubHeaders());
							}else{
								dataLayout.removeAllViews();
							}
						}
					}
				});
				layout1.addView(vg);
			}
		}
		
	}

	/**
	 * Builds two kinds of children. Subheaders of type "action" become a bare image button with no
	 * title; all others become nested collapsible sections whose expanded flag is kept on the
	 * SubHeader.
	 */
	private void updateSubHeaders(final ViewGroup vg, List<SubHeader> list) {
		if (list != null) {
			for (final SubHeader sh : list) {
				if("action".equalsIgnoreCase(sh.getType())){
					
					ViewGroup sv = (ViewGroup) View.inflate(this,
							R.layout.details_headers, null);
					sv.setBackgroundColor(bgColor);
					View header= sv.findViewById(R.id.headerLayout);
					
					header.setBackgroundColor(bgColor);
					sv.findViewById(R.id.header).setVisibility(View.GONE);
						
					ImageView iv = (ImageView) sv.findViewById(R.id.indicationImage);
					iv.setVisibility(View.INVISIBLE);
					sv.findViewById(R.id.actionImageLayout).setVisibility(View.VISIBLE);
					iv = (ImageView) sv.findViewById(R.id.actionImage);
					final ActionItem action = sh.getActionItem();
					Image image = null;
					if(action != null){
						image=action.getImage();
					}
					
					Bitmap imageBitMap = image != null ? image.getImageBitMap(): null;
					// An action subheader with no image or no bitmap keeps the default size.
					if (imageBitMap != null){
						iv.getLayoutParams().width=imageBitMap.getWidth();
						iv.getLayoutParams().height=imageBitMap.getHeight();
					}
					iv.setImageBitmap(imageBitMap);
					iv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Dispatches on the action type, ignoring case. Both web view types
							// open the internal web view, with the last flag true only for
							// "WEBVIEW"; "BROWSER" opens the external browser; "PHONE" dials the
							// value with ACTION_CALL. Any other type does nothing.
							String actionType	= action.getType();
								if("WEBVIEW".equalsIgnoreCase(actionType) || "WEB_VIEW_NO_HEADER".equalsIgnoreCase(actionType)){
									String url = action.getActionvalue();
									ProjectUtil.openInternalWebView(SearchResultsGallery.this, url, false,"WEBVIEW".equalsIgnoreCase(actionType));
								}else if("BROWSER".equalsIgnoreCase(actionType)){
									String url = action.getActionvalue();
									ProjectUtil.openBrowser(SearchResultsGallery.this, url);
								}else if("PHONE".equalsIgnoreCase(actionType)){
									String phone = action.getActionvalue();
									Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
									startActivity(dial);
								}
						}
					});
					vg.addView(sv);

				} else {
				
					ViewGroup sv = (ViewGroup) View.inflate(this,
							R.layout.details_headers, null);
					sv.setBackgroundColor(bgColor);
					View header= sv.findViewById(R.id.headerLayout);
					header.setBackgroundColor(bgColor);
					TextView tv = (TextView) sv.findViewById(R.id.header);
					tv.setTextColor(textColor);
					tv.setText(sh.getDisplayName());
					tv.setTextSize(18);
					final ImageView iv = (ImageView) sv.findViewById(R.id.indicationImage);
					iv.setImageDrawable(getResources().getDrawable(sh.isExpanded() ? R.drawable.collapse
									: R.drawable.expand));

					final ViewGroup dataLayout = (ViewGroup) sv.findViewById(R.id.dataLayout);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataLayout.getLayoutParams();
					// Nested content is indented getPixels(25) from the subheader title.
					params.leftMargin = ProjectUtil.getPixels(25);
					if (sh.isExpanded()) {
						updateContentHeader(dataLayout, sh.getContentHeader());
					} else {
						dataLayout.removeAllViews();
					}
					sv.findViewById(R.id.headerLayout).setOnClickListener(
							new OnClickListener() {
								public void onClick(View v) {
									FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", sh.getDisplayName());
									sh.setExpanded(!sh.isExpanded());
									iv.setImageDrawable(getResources()
											.getDrawable(
													sh.isExpanded() ? R.drawable.collapse
															: R.drawable.expand));
									if (sh.isExpanded()) {
										updateContentHeader(dataLayout, sh
												.getContentHeader());
									} else {
										dataLayout.removeAllViews();
									}
								}
							});
					vg.addView(sv);
				}
			}
		}
	}

	private void updateContentHeader(ViewGroup v,
		List<ContentHeader> contentHeadersList) {
		// The container is cast to LinearLayout and forced vertical. Each content header then adds
		// a bold title and a vertical block, inset getPixels(10) on the left and getPixels(15)
		// below, filled by updateContent.
		if (contentHeadersList != null) {
			((LinearLayout) v).setOrientation(LinearLayout.VERTICAL);
			for (final ContentHeader ch : contentHeadersList) {
				TextView contentHeader = new TextView(this);
				contentHeader.setTextColor(textColor);
				contentHeader.setTypeface(Typeface.DEFAULT_BOLD);
				contentHeader.setTextSize(16);
				contentHeader.setText(ch.getDisplayName());
				v.addView(contentHeader);

				LinearLayout vg = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(ProjectUtil.getPixels(10), 0, 0,
						ProjectUtil.getPixels(15));
				vg.setOrientation(LinearLayout.VERTICAL);
				updateContent(vg, ch.getCdata());
				v.addView(vg, params);
			}
		}
	}
	private void updateContent(ViewGroup v, ContentData cdata) {
		// Renders only content whose display style is exactly "Indented List", one indented line
		// per string; any other style, or null content, leaves the block empty.
		if (cdata != null && "Indented List".equals(cdata.getDisplayStyle())) {
			List<String> delist = cdata.getContentData();
			for (String de : delist) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(ProjectUtil.getPixels(10),
						ProjectUtil.getPixels(2), 0, 0);
				tv.setLayoutParams(params);
				tv.setTextColor(textColor);
				tv.setBackgroundColor(bgColor);
				tv.setTextSize(14);
				tv.setText(de);
				v.addView(tv);
			}			
		}
	}
	public void setupView() {
		
		// Re-inflates the whole screen on every call, dropping earlier views and listeners; the
		// initial load, resume and both navigation buttons all come through here. When
		// checkErrorConditions returns true, nothing else is drawn.
		setContentView(R.layout.enhanced_ui_result_gallery); 
		if(! checkErrorConditions()){
			// Branding comes from the result list, and then from the home brand.
			_brandConfig = _searchListings != null ? _searchListings.getBrand(): null;
			if (_brandConfig ==  null){
				_brandConfig = SearchProvider.getHomeBrand();
			}
			updateFilterDisplay();
			
			// Colours fall back to app resources only when no brand was found.
			bgColor	 = (_brandConfig!= null?_brandConfig.getBackgroundColor():getResources().getColor(R.color.app_background)); 
			textColor = (_brandConfig!= null?_brandConfig.getTextColor():getResources().getColor(R.color.app_text_color));
			
			ViewGroup photoViewScreen = (ViewGroup)findViewById(R.id.pictures_view_ref);
			photoViewScreen.setBackgroundColor(bgColor);
		
			ViewGroup screen = (ViewGroup)findViewById(R.id.screenArea);
			screen.setBackgroundColor(bgColor);
			
			// Draws the place only when position is inside the loaded range; with 25 places
			// loaded, position 25 leaves the details empty and shows only the navigation buttons.
			if (_searchListings != null && !_searchListings.isEmpty() && _searchListings.placeCount() > position){
				setupPropertyDisplay(_searchListings.getPlace(position));
			}
			initNaviationButtons();
			View refresh = findViewById(R.id.refresh);
			// Refresh re-queues the current position and hides itself; the worker shows it again
			// if the data is still missing afterwards.
			refresh.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {
					downloadCurrentProperty(position);
					v.setVisibility(View.GONE);
				}
			});
		} 
	}
	private void setupPropertyDisplay(final AbstractPlace place) {
		updateNavigationHeader(place);	 
		setupIndicatorsInNavigationHeader(place);
		setupPicView(place);
		setupDetails(position, place);
		// Incomplete places are queued for the background worker, which redraws the details once
		// they arrive.
		if(place.needsData()){downloadCurrentProperty(position);}
		// Publishing the index keeps CombinedResultScreen in step, so the next onResume sees no
		// change and does not rebuild.
		CombinedResultScreen.currentLocationIndex = position;
	}
	protected void setupIndicatorsInNavigationHeader(final AbstractPlace place) {
		Indicators indi = place.getLongIndicators();
		View price = findViewById(R.id.priceReduced);
		View nlview = findViewById(R.id.newListings);
		// Both header badges are hidden before being revealed, so a badge from the previous place
		// never carries over. Here types are matched case-sensitively, and "OH" is not shown.
		nlview.setVisibility(View.GONE);
		price.setVisibility(View.GONE);
		if(indi == null) {
			indi = place.getShortIndicators();
		}
		if(indi != null) {
			final Collection<Indicator> ind = indi.getIndicators();
			for (final Indicator in :ind){
				if("PR".equals(in.getType())){
					price.setVisibility(View.VISIBLE);
				}else if("NL".equals(in.getType())){
					nlview.setVisibility(View.VISIBLE);
				}
			}
		}

	}
	/**
	 * Shows or hides the previous and next controls for the current position; both are left
	 * untouched when the list is null or empty.
	 */
	private void initNaviationButtons() {
		View prevButton = findViewById(R.id.preiousPropertyLayout);
		View nextButton = findViewById(R.id.nextPropertyLayout);
		if(_searchListings != null && !_searchListings.isEmpty()) {
			// Previous is hidden on the first place; its click decrements position, never below
			// zero, and rebuilds.
			if (position == 0){
				prevButton.setVisibility(View.INVISIBLE);
			}else{
				prevButton.setVisibility(View.VISIBLE);
				prevButton.setOnClickListener(new OnClickListener() {
				
					public void onClick(View v) {
						FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Previous Property");
						if(position > 0){
							position--;
						}
						setupView();
					}
				});
			}
			// Next is hidden once position reaches the server's total minus one, not the loaded
			// count, so the user can step past the end of the loaded page.
			if (position >= _searchListings.getTotalPlaces() -1){
				nextButton.setVisibility(View.INVISIBLE);
			}else {
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setOnClickListener(new OnClickListener() {
				
					public void onClick(View v) {
						FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Next Property");
						// At the last loaded place, with more on the server, the next batch is
						// requested through nextPage instead of moving. With 25 loaded of 100,
						// position 24 calls nextPage, while position 10 simply moves to 11.
						if (position == _searchListings.placeCount() - 1  && _searchListings.getTotalPlaces() - 1 > position ){
							nextPage();
						}else {
							position++;
							setupView();
						}
					}
				});
			}
		}
	}
	/**
	 * Fills the fixed header for the current place in brand text colour; the beds, baths and size
	 * fields hide when their value is missing.
	 */
	protected void updateNavigationHeader(AbstractPlace place) {
		TextView price = (TextView)findViewById(R.id.price);
		TextView street = (TextView)findViewById(R.id.street);
		TextView cityState = (TextView)findViewById(R.id.cityState);
		TextView beds = (TextView)findViewById(R.id.beds);
		TextView baths = (TextView)findViewById(R.id.baths);
		TextView sqft = (TextView)findViewById(R.id.sqft);
		TextView dist = (TextView)findViewById(R.id.ResultDistance);
		price.setTextColor(textColor);
		price.setTextSize(16);
		street.setTextColor(textColor); 	
		cityState.setTextColor(textColor);
		beds.setTextColor(textColor);
		beds.setTextSize(16);
		baths.setTextSize(16);
		baths.setTextColor(textColor);
		sqft.setTextSize(16);
		sqft.setTextColor(textColor); 
		dist.setTextColor(textColor);
		
		street.setText(place.getStreet());
		cityState.setText(place.getCity() + ", " + place.getState());
		DisplayAttributes d = place.getDisplayAttr();
		String priceStr = (d != null ? d.getDisplayPrice(): "");  
		price.setText(priceStr);
		String bedsStr = (d!=null ? d.getBeds(): null);
		String bathsStr = (d!=null? d.getBaths(): null);
		String sqftStr = (d!=null? d.getSqft(): null);
		// The description is cut before the first "Listing" and then before the first "MLS #", so
		// "4 Units Listing by Agent" becomes "4 Units ".
		String multiUnits = place != null?place.getDescription():null;
		if(multiUnits != null){
			int index = multiUnits.indexOf("Listing");
			if(index > -1){
				multiUnits = multiUnits.substring(0, index);
			}
			index = multiUnits.indexOf("MLS #");
			if(index > -1){
				multiUnits = multiUnits.substring(0, index);
			}
		}
		if (bedsStr != null){
			beds.setText((bedsStr != null ? (bedsStr + " Bed"): ""));
			beds.setVisibility(View.VISIBLE);
		} else {
			beds.setVisibility(View.GONE);
		}
		if (bathsStr != null){
			baths.setText(bathsStr + " Bath");
			baths.setVisibility(View.VISIBLE);
		} else {
			baths.setVisibility(View.GONE);
		}
		if (sqftStr != null){
			sqft.setText(sqftStr + " Sq.ft.");
			sqft.setVisibility(View.VISIBLE);
		} else {
			sqft.setVisibility(View.GONE);
		}
		// The trimmed description takes over the beds slot only when both beds and baths are
		// missing and it is not empty.
		if(bedsStr == null && bathsStr == null && multiUnits!=null && multiUnits.length() >0){
			beds.setText(multiUnits);
			beds.setVisibility(View.VISIBLE);
		}
		String discText = place.getDistance();
		if (discText == null){
			discText = null;
		} 
		dist.setText(discText);
	}
	private void updateFilterDisplay() {
	}
	protected void onRefine() {
		// Loads refine settings in the background, then opens RefineSearch for result with the
		// search type as an extra.
		SearchRunnable refineopts = new SearchRunnable(SearchResultsGallery.this) {
			RefineSettings refineSettings = null;
			@Override
			protected void doSearch() {
				refineSettings = _server.getRefineSettings();
			}

			@Override
			protected void doneLoading() {
				Intent refineIntent = new Intent();
				refineIntent.setClassName(SearchResultsGallery.this, "com.lorranix.android.search.RefineSearch");
				refineIntent.putExtra("searchtype", _searchListings.getSearchType());
				refineIntent.putExtra("chacheParam","refineParams");
				// The settings are passed through DataDictionary under "refineParams" rather than
				// in the Intent, and that key travels as the "chacheParam" extra.
				DataDictionary.getInstance().putData("refineParams", refineSettings);
				startActivityForResult(refineIntent, CombinedResultScreen.REFINE_SETTINGS_FROM_RESULTS_REQUEST_CODE);
			}
		};
		refineopts.go();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CombinedResultScreen.REFINE_SETTINGS_FROM_RESULTS_REQUEST_CODE && resultCode == RESULT_OK) {
			String dataType = _server.getApplication();
			// Only a successful refine result is acted on: a "SHOWCASE" application on the server
			// is switched to "FOR_SALE"; any other request code is ignored here.
			if("SHOWCASE".equalsIgnoreCase(dataType)){
				dataType = "FOR_SALE";
				_server.setApplication(dataType);	
			}
			
		}
	}
	private void getShareDataAndPosttoCalendar(final Property ap, final String title, final OpenHouseSchedules sch){
		// Fetches sharing text for the property with share type "O" in the background step.
		SearchRunnable shareTweet = new SearchRunnable(this,1,"Loading...") {
			Share s;
			@Override
			protected void doSearch() {
				Response res= _server.getEmailSharingData(ap.getPropertyId(),"O");
				// A null response leaves s null; the calendar event is still created, only without
				// the share message and link.
				s = res != null? res.getShare():null;
			}
			
			@Override
			protected void doneLoading() {
				addAndOpenCalender(ap, title, sch,s);
			}
		}; 
		shareTweet.go();
	}
	/**
	 * Opens the system calendar editor with an event prefilled from the schedule, the property
	 * address and the share text.
	 */
	private void addAndOpenCalender(final Property ap,String title, OpenHouseSchedules sch, Share shareData){
	    try {
	    	String url = null;
	    	FlurryLogger.logFlurryEvent("01-Open House", "Where", "Gallery");
	    	
	    	// Start and end times are parsed as yyyy-MM-dd HH:mm in the device's default time zone
	    	// and passed as epoch milliseconds. If either fails to parse, the ParseException goes
	    	// to CrashReporter and no editor opens.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	Intent intent = new Intent(Intent.ACTION_EDIT);
	        intent.setType("vnd.android.cursor.item/event");
	        Log.i("Start Date", sch.getStartTime() + ":" +sdf.parse(sch.getStartTime()).toString());
	        
	        intent.putExtra("beginTime", sdf.parse(sch.getStartTime()).getTime());
	        intent.putExtra("allDay", false);
	        String note = sch.getRemarks();
	        if(note != null && note.length() > 0){
	        	note = "\n\nNote: " + note;
	        }
	        String shareMessage = shareData != null ? shareData.getMessage() : null;
	        if(shareData != null){
	        	url = shareData.getUrl();
	        }
	        // The description is the share message, then the share URL with no separator, then a
	        // blank line with "Note: " and the remarks when there are remarks; absent parts add
	        // nothing.
	        note = (new StringBuilder().append(shareMessage != null ? shareMessage : "").append("").append(url != null ? url : "")).append(note !=null?note:"").toString();
	        intent.putExtra("description",note);
	        intent.putExtra("eventLocation",ap.getAddress());
	        Log.i("End Date", sch.getEndTime() + ":" +sdf.parse(sch.getEndTime()).toString());
	        
	        intent.putExtra("endTime", sdf.parse(sch.getEndTime()).getTime());
	        intent.putExtra("title", title);
	     
	        startActivity(intent);
	    }catch(ParseException pe) {
	    	CrashReporter.Log(CrashReporter.getStackTrace(pe));
	    }
		
	}
	protected void handleSelection(int position) {
		// The parameter is the tapped image index, while this.position is the place index. The
		// place is handed to PhotoShow and the image index becomes its "position" extra, so the
		// full-screen viewer opens on the tapped photo; places that are not a Property do nothing.
		AbstractPlace p = _searchListings.getPlace(this.position);
		FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Big Photo");
		if (p instanceof Property){
			PhotoShow.setProperty((Property)p);
			sendIntent("com.lorranix.android.results.PhotoShow", "position",position);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any configuration change, such as rotation, opens PhotoShow for the current Property,
		// passing the place index as its "position" extra.
		super.onConfigurationChanged(newConfig);
		AbstractPlace p = _searchListings.getPlace(position);
		CrashReporter.Log("selected item " + p.getStreet());
		if (p instanceof Property){
			PhotoShow.setProperty((Property)p);
			sendIntent("com.lorranix.android.results.PhotoShow", "position",position);
		}
	}
	public void initButtons() {
	}
	 public boolean onPrepareOptionsMenu(Menu menu) {
		 AbstractPlace p = _searchListings.getPlace(position);
		 // Removing and then adding the item keeps exactly one Share entry however often the menu
		 // is prepared; Share is offered only for a Property whose data has loaded.
		 if(p instanceof Property && !p.needsData()){
			 menu.removeItem(MENU_SEND);
			 menu.add(0,MENU_SEND,4,"Share").setIcon(R.drawable.menu_sms);
		 }
		return super.onPrepareOptionsMenu(menu);
	}
	 public boolean onCreateOptionsMenu(Menu menu) {
		 boolean flag =false;
		 // Returns false, so no menu appears, while a SearchRunnable server call is active;
		 // otherwise it shows the superclass menu minus MENU_VIEW.
		 if(SearchRunnable.isServerCallActive){
			 flag = false;
		 }else{
			 flag = super.onCreateOptionsMenu(menu);
			 menu.removeItem(MENU_VIEW);
		 }
		 return flag;
	 }
	@Override
	protected boolean handleOptionsItemSelection(int itemId) {
		boolean flag = true;
		// Every menu action works on the place at the current position.
		final AbstractPlace p = _searchListings.getPlace(position);
		switch (itemId) {
			case MENU_SAVE:
				FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Save");
				FlurryLogger.logFlurryEvent("01-Saved Favorites by Screen", "Save Property", "Search Result Photo");
				String brName = _brandConfig != null ? _brandConfig.getBrandName(): null;
				if(brName != null){
					FlurryLogger.logFlurryEvent("01-Saved Favorites by Summary", "Save Property", brName);
				}
				 
				// _savedBrand records the brand in effect when SaveSearch is opened.
				_savedBrand = _brandConfig;
				// A Property is saved by its id, while any other place saves the whole result list
				// as a search.
				if (p instanceof Property){
					SaveSearch.setSaveName(null, p);
					ProjectUtil.sendIntent(this, "com.lorranix.android.search.SaveSearch","savetype",SaveSearch.SAVE_PROPERTY,"saveid",((Property)p).getPropertyId());
				} else {
					SaveSearch.setSaveName(_searchListings, null);
					ProjectUtil.sendIntent(this,"com.lorranix.android.search.SaveSearch","savetype",SaveSearch.SAVE_SEARCH);
				}
 
				break;
			case MENU_SEND:
				FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Share");
				if(p instanceof Property){
					displaySendInfoDialog(this,p.getBrand(),(Property)p);
				}
				break;
			case MENU_CALL:
				FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Contact");
				ProjectUtil.displayContactDialog(this,p.getBrand(),p);
				break;
			default:  flag = super.handleOptionsItemSelection(itemId);
		}
		return flag;
	}
	public void addHeaderBar(boolean f) {
		//do nothing.
		
	}  
	/**
	 * Supplies one gallery page per image of a single place, keeping downloaded bytes in images
	 * keyed by index. Missing images are fetched by the adapter's own downloadInNewThread, not the
	 * activity's, which notifies ga as each image arrives.
	 */
	class PicGalleryAdapter extends GalleryAdapter{
		AbstractPlace ap = null;
		private Thread largeImageDownloadThread = null;
		private Stack<Integer> imageDownloadRequest = new Stack<Integer>();
		Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();
		 
		PicGalleryAdapter(AbstractPlace ap){
			super();
			this.ap = ap;
		}
		/**
		 * A null place gives an empty gallery.
		 */
		public int getCount() {
			return ap != null ? ap.getImageCount() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null ){
				view = View.inflate(parent.getContext(), R.layout.photo_downloading_layout, null);
			}
			// The placeholder is built once at device width by 66% of it; a 480-pixel screen gives
			// 480 by 316, since 480 × .66 = 316.8 is truncated.
			if (_downloadingBitmap == null ){
				Bitmap tmp = ProjectUtil.RES_DOWNLOADING;
				_downloadingBitmap =Bitmap.createScaledBitmap(tmp,ProjectUtil.DEVICE_WIDTH,(int)(ProjectUtil.DEVICE_WIDTH*.66), false);
			}
			View progressbar = view.findViewById(R.id.progressBarLayout);
			ImageView thumb = (ImageView)view.findViewById(R.id.thumb);
			TextView count = (TextView)view.findViewById(R.id.imageCount);
			count.setText((position+ 1) +" of " + getCount());
			
			// Stored bytes are decoded and scaled to the device width minus 10 on every call.
			// Missing bytes show the placeholder and push another request, which the worker skips
			// once the bytes exist.
			byte[] data = images.get(position);
			if (data != null){
				Bitmap bmp =  BitmapFactory.decodeByteArray(data, 0, data.length);
				bmp = Bitmap.createScaledBitmap(bmp, ProjectUtil.DEVICE_WIDTH -10, (int)(ProjectUtil.DEVICE_WIDTH*.66), false);
				thumb.setImageBitmap(bmp);
				progressbar.setVisibility(View.GONE);
			} else {
				thumb.setImageBitmap(_downloadingBitmap);
				progressbar.setVisibility(View.VISIBLE);
				downloadCurrentImage(position);
			}
			return view;
		}
		private synchronized void downloadCurrentImage(int pos){
			// Synchronized with downloadInNewThread, so checking the worker and starting a new one
			// happen together; a live worker simply picks up the pushed index in its loop.
			if (largeImageDownloadThread != null && largeImageDownloadThread.isAlive()){
				imageDownloadRequest.push(pos);
			} else {
				imageDownloadRequest.push(pos);
				downloadInNewThread();
			}
		}
		public synchronized void interruptImgDownloadThread(){
			if (largeImageDownloadThread != null && largeImageDownloadThread.isAlive()){
				largeImageDownloadThread.interrupt();
			}
		}
		private synchronized void downloadInNewThread(){
			largeImageDownloadThread = new Thread(){
				public void run() {
					// Pops the newest index first, so the page just scrolled to is fetched before
					// pages requested earlier.
					while (imageDownloadRequest.size() > 0 && !isInterrupted()){
						final int curPos = imageDownloadRequest.pop();
						// Skips indexes already holding bytes; this is what makes repeated
						// requests from getView harmless.
						if (images.get(curPos) == null && ap != null){
							String baseURL = ap.getImageUrl(curPos);
							if (baseURL != null){
								StringBuilder url = new StringBuilder(baseURL);
								// The requested height is 1.4 times the device width and the width
								// is 66% of that height; on a 480-pixel screen that is 672 and
								// 443. The same sizes shape the no-photo fallback.
								int size = (int)(ProjectUtil.DEVICE_WIDTH*1.4);
								url.append("&height=").append(size);
								url.append("&width=").append((int)(size * .66));
								url.append("&quality=").append("0.9");
								byte[] data = DataProvider.downloadBitmapBytes(url.toString());
								// A failed download is replaced by the NO_PHOTO image encoded as
								// PNG, so that index is stored and not fetched again. If NO_PHOTO
								// is null, the stored value is null and a later getView queues the
								// index again.
								if (data == null){
									if (ProjectUtil.NO_PHOTO != null){
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										Bitmap bmp = Bitmap.createScaledBitmap(ProjectUtil.NO_PHOTO, (int)(size * .66), size, false);
										bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
										data = baos.toByteArray();
									}
								}
								// A result that finishes after an interrupt is dropped rather than
								// stored or drawn.
								if (!isInterrupted()){
									images.put(curPos,data);
									runOnUiThread(new Runnable() {
										public void run() {
											ga.notifyDataSetChanged();
										}
									});
								}
							}
						}
					}
				}
			};
			largeImageDownloadThread.start();
		}
	}
	/**
	 * Stops the property worker before its next request; any positions left on the stack stay
	 * queued for the next worker started by downloadCurrentProperty.
	 */
	public synchronized void interruptPropertyDownloadThread(){
		if (propertyDownloadThread != null && propertyDownloadThread.isAlive()){
			propertyDownloadThread.interrupt();
		}
	}
	/**
	 * A live worker picks up the pushed position in its loop; otherwise a new worker is started.
	 */
	private synchronized void downloadCurrentProperty(int pos){
		if (propertyDownloadThread != null && propertyDownloadThread.isAlive()){
			propertyDownloadRequest.push(pos);
		} else {
			propertyDownloadRequest.push(pos); 
			downloadInNewThread();
		}
	}
	private synchronized void downloadInNewThread(){
		// Drains the request stack. For each position, it loads the missing data, updates the
		// screen if the user is still there, and then prefetches the following place.
		propertyDownloadThread = new Thread(){
			public void run() {
				while (propertyDownloadRequest.size() > 0 && !isInterrupted()){
					final int curPos = propertyDownloadRequest.pop();
					// The position is looked up in _searchListings when it is popped, not when it
					// was queued.
					final AbstractPlace p = _searchListings.getPlace(curPos);
					// Only a Property that still needsData, or an empty Location, is loaded;
					// anything else goes straight to the UI check.
					if (p instanceof Property && p.needsData()){
						((Property)p).selfGetData();
						// After selfGetData, the last DataProvider error code decides what happens
						// next. On "03002", ProAuthenticate is opened on the UI thread with a
						// session-expired message; otherwise a Property that reports dataError
						// gets one more selfGetData attempt.
						if("03002".equals(DataProvider.getLastErrorCode())){
							runOnUiThread(new Runnable() {
								public void run() {
									FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used","SearchResult Gallery- Restore Session");
									Map<String, Object> data = new HashMap<String, Object>();
									data.put("message","Your Pro login session is expired. Please login to continue search");
									ProjectUtil.sendIntentWithFilters(SearchResultsGallery.this,"ProAuthenticate",data,false);		
								}
							});
						}else if (((Property)p).dataError()){ //retry the call.
							((Property)p).selfGetData();
						}
					}else 
						if (p instanceof Location && p.isEmpty()){
							// An empty Location gets its first page, page 0, of units; the same
							// error-code check as for properties follows.
							Property proparr[] = _server.getLocationView(p, curPos, 0,_searchListings.getSearchType());
							if("03002".equals(DataProvider.getLastErrorCode())){
								runOnUiThread(new Runnable() {
									public void run() {
										FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used","SearchResult Gallery- Restore Session");
										Map<String, Object> data = new HashMap<String, Object>();
										data.put("message","Your Pro login session is expired. Please login to continue search");
										ProjectUtil.sendIntentWithFilters(SearchResultsGallery.this,"ProAuthenticate",data,false);		
									}
								});
							}else if (proparr != null){
								for (Property prop : proparr){
									p.addPlace(prop);
								}
							}else {
								// The toast is posted through runOnUiThread. The value 3000 is
								// passed where Toast expects LENGTH_SHORT or LENGTH_LONG.
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "There was a problem, Please try again", 3000).show();
									}
								});
							}
					}
						
					// Only the position still on screen updates the UI. If data is still missing,
					// the spinner gives way to the refresh button; otherwise the details panel is
					// rebuilt.
					if (curPos == position){
						runOnUiThread(new Runnable() {
							public void run() {
								if (p.needsData()){
									findViewById(R.id.progressXYZ).setVisibility(View.GONE);
									findViewById(R.id.refresh).setVisibility(View.VISIBLE);
								} else {
									setupDetails(curPos,p);
								}
							}
						});
					}
					// Prefetches the next loaded place the same way, so stepping from 4 to 5
					// usually finds 5 ready. The prefetch has no error-code check and no UI
					// update, and it is not pushed on the stack.
					if (curPos + 1 < _searchListings.placeCount()){
						AbstractPlace nextProp = _searchListings.getPlace(curPos +1);
						if (nextProp instanceof Property && nextProp.needsData()){
							((Property)nextProp).selfGetData();
						}else if (nextProp instanceof Location && nextProp.isEmpty()){
							Property proparr[] = _server.getLocationView(nextProp, curPos+1, 0,_searchListings.getSearchType());
							if (proparr != null){
								for (Property prop : proparr){
									nextProp.addPlace(prop);
								}
						
							}
						}
					}
				}  
			}
		};
		propertyDownloadThread.start();
	}

	/**
	 * Opens ResultDetail for one unit of a Location. The whole result list is stored in
	 * DataDictionary under "searchresults" and that key is passed as "chacheParam", together with
	 * the Location's and the unit's indexes.
	 */
	protected void handleUnitItemClick(Location loc, Property p) {
		DataDictionary.getInstance().putData("searchresults",_searchListings);
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("searchpos", loc._myIndex);
		extras.put("unitpos", p._myIndex);
		extras.put("chacheParam", "searchresults");
		ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
	}
	
	
}
