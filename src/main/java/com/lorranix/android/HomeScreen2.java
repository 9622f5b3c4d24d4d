/*
 * Home screen variant that uses six menu items per page and shows an auto-scrolling gallery of
 * nearby places. On resume it reads the brand colours and starts a background search once a
 * location is available. When the search finishes, it sizes the gallery, binds a PlaceAdapter,
 * hides the placeholder and starts a timer that steps the gallery forward. Touching the gallery,
 * pausing, or pressing a card's map or details button cancels that timer. Each button carries its
 * card position as a tag. The chosen screen receives the results through DataDictionary, under a
 * key that is also passed in the extras.
 */
package com.lorranix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.SearchResultsBase;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreen2 extends HomeScreen1 {

	/**
	 * Shared between the search thread and the UI. Null means no search has produced a result
	 * object yet, and that is what lets a resume or GPS update start a search.
	 */
	PlaceResults results = null;
	SearchRunnable searchThread = null;
	/**
	 * Null whenever no auto-scroll is active; setupScroll only creates a timer when this is null,
	 * so at most one runs.
	 */
	Timer scroll = null;
	/**
	 * Lets doneLoading avoid starting the scroll timer if the search finishes after onPause;
	 * onResume starts it instead.
	 */
	private boolean screenPaused = false;
	
	int backgroundColor;
	int textColor;
	
	public HomeScreen2() {
		super();
		// Replaces the inherited page size and layout constants before the base class screen uses
		// them.
		NUMBER_OF_ITEMS_INPAGE = 6;
		VIEW_TEMPLATE = R.layout.menu_items2x3;
		HOME_TEMPLATE = R.layout.home_layout_2;
	}

	@Override
	public void onResume() {
		super.onResume();
		screenPaused = false;
		// Falls back to the app's resource colours when no brand config is present; the adapter
		// reads both fields each time it builds a card.
		textColor = (_brandConfig != null?_brandConfig.getTextColor():getResources().getColor(R.color.app_text_color));
		backgroundColor = (_brandConfig != null?_brandConfig.getBackgroundColor():getResources().getColor(R.color.app_background));

		initiateSearchAndShow();

		Gallery g = (Gallery) findViewById(R.id.propGallery);
		// On a return to the screen with earlier results, the gallery is rebound and the timer
		// restarted, since onPause cancelled it.
		if (results != null && g != null)  {
			g.setAdapter(new PlaceAdapter(results));
			g.invalidate();
			setupScroll();
		}
	}
	
	private void initiateSearchAndShow() {
		
		//show places gallery and query server for results
		if (searchThread == null) {
			// Created only once per activity instance; later calls reuse it and only decide
			// whether to run it again.
			searchThread = new SearchRunnable(HomeScreen2.this, 2, "", false) {

				@Override
				protected void doneLoading() {
					// The gallery is only shown with at least two places; with zero or one the
					// placeholder layout stays visible.
					if (results != null && !results.isError() && results.placeCount() > 1) {
						// The row height is 1.3 times the icon size, so an icon size of 100 gives
						// 130 px for both layouts; the adapter uses the same factor for
						// thumbnails.
						int size = (int) (ProjectUtil.getPropertyIconSize() * 1.3);
						ViewGroup propertiesLayout = (ViewGroup) findViewById(R.id.propertiesLayout);
						ViewGroup propGalleryLayout = (ViewGroup) findViewById(R.id.propGalleryLayout);
						
						propertiesLayout.getLayoutParams().height = size;
						propGalleryLayout.getLayoutParams().height = size;
						
						Gallery gal = (Gallery) findViewById(R.id.propGallery);
						gal.setAdapter(new PlaceAdapter(results));
						findViewById(R.id.placeHolderLayout).setVisibility(View.GONE);
						if (!screenPaused) {
							setupScroll();
						}
						
						// Returning false leaves the touch to the gallery, so swiping still works,
						// but any touch stops auto-scroll until the next resume.
						gal.setOnTouchListener(new View.OnTouchListener() {

				            @Override
				            public boolean onTouch(View v, MotionEvent event) {
				        		stopScroll();		
				                return false;
				            }
				        });     
					}
				}

				@Override
				protected void doSearch() {
					// Falls back to the last known fix; if there is still no location, results
					// stays null and onGPSUpdate tries again later.
					if (curentLocation == null && gpsManager != null) {
						curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen2.this);
					}
					if (curentLocation != null) {
						// Assigned before the server fills it, so a resume during the search sees
						// non-null results and does not start a second search.
						results = new PlaceResults();
						_server.search(SearchProvider.HOME_SCR_SEARCH, 0, results, resultsPerPage);
					}
				}
			};
		} 

		if (searchThread != null && !searchThread.isRunning() && results == null) {
			searchThread.go();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		screenPaused = true;
		stopScroll();
	}

	private void setupScroll() {
		// The timer fires on its own thread, so the gallery is only touched inside runOnUiThread.
		final TimerTask tt = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Gallery g = (Gallery) findViewById(R.id.propGallery);
						int pos = g.getSelectedItemPosition();
						// Wraps at the end: with five places, position 4 resets the selection to 0
						// and the simulated right key then moves it to 1.
						if (pos >= (results!=null?results.placeCount():0)-1) {
							g.setSelection(0);
						}
						// A simulated D-pad right press moves the gallery one item with its normal
						// animation.
						g.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
				});
			}
		};
		if (scroll == null) {
			scroll = new Timer();
			// The first step comes after 5 seconds, then one every 3 seconds.
			scroll.scheduleAtFixedRate(tt, 5000, 3000);
		}
	}
	
	private void stopScroll() {
		//stop scrolling
		if (scroll != null) {
			// A cancelled Timer cannot be rescheduled, so the field is cleared and setupScroll
			// builds a new one.
			scroll.cancel();
			scroll = null;
		}
	}
	
	@Override
	public void onGPSUpdate(Location location) {
		super.onGPSUpdate(location);
		
		// Retries the search once a fix arrives, if the earlier attempt had no location.
		if (results == null)
			initiateSearchAndShow();
	}

    public void goMap(View v) {

    	if (v != null) {
    		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Map");
        	//stop scrolling
    		stopScroll();
    		
    		// The tag is the Integer position set on the button in populateData.
    		showResults((Integer) v.getTag());
        }
    }

    protected void showResults(int position) {
		
		AbstractPlace p = results.getPlace(position);
		CrashReporter.logCrashLyticsLog("Map : Selected Listing:"+p.getAddress());
		
		// The next screen looks up the results through the key sent as "chacheParam", so both must
		// use the same string.
		DataDictionary.getInstance().putData("searchresults", results);
		Map<String, Object> extras = new HashMap<String, Object>();
		
    	extras.put("defaultView", SearchResultsBase.MAP_VIEW_ID);
    	extras.put("searchtype", SearchProvider.SEARCH_GPS);
    	extras.put("position", position);
    	extras.put("chacheParam", "searchresults");
    	
    	Intent nextAction = ProjectUtil.getIntentForFilterString(this, "CombinedResultScreen", extras);
		// CLEAR_TOP reuses an existing results screen in the task instead of stacking another.
		nextAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextAction);
    }
    
    
    public void goDetails(View v) {
    	if (v != null) {
        	//stop scrolling
    		stopScroll();
    		
    		handleItemSelect((Integer) v.getTag());
        }
    }

    protected void handleItemSelect(final int position) {

		// Positions past the place count are ignored.
		if (position < results.placeCount()) {
			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Details : Selected Listing:"+p.getAddress());
			// Places that still need data are filled by forwardFill on a background search, and
			// showDetails runs from doneLoading afterwards; complete places go straight to
			// showDetails.
			if (p != null && p.needsData()) {
				SearchRunnable sr = new SearchRunnable(HomeScreen2.this, 1, "Retrieving information...") {

    				@Override
    				protected void doneLoading() {
    					showDetails(position, p);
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
    
    public void showDetails(int position, AbstractPlace p) {
    	FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Details");
		// Property places open the detail screen with the whole result set; any other place is
		// stored alone and opens the location list.
		if (p instanceof Property) {
			DataDictionary.getInstance().putData("searchresults", results);
			//if place is property, send to details
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
	    	extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(HomeScreen2.this, "ResultDetail", extras, false);
		} else {
			DataDictionary.getInstance().putData("locationlist", p);
			//if place is location, send to location list
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", position);
	    	extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(HomeScreen2.this, "AdvancedUIPropertyList", extras, false);
		}
    }
    
	/**
	 * Empty hook, called for every card so a subclass can mark extra indicators.
	 */
	protected void updateIndicators(View convertView, AbstractPlace place) {	
	}
    
    //adaptor used to populate the gallery of places
	class PlaceAdapter extends BaseAdapter {

		PlaceResults pr = null;
		/**
		 * Fixed when the adapter is built, so places added to pr later are not shown until a new
		 * adapter is set.
		 */
		int count = 0;
		Bitmap _downloadingBitmap = null;
		Bitmap noImage = null;
		
		public PlaceAdapter(PlaceResults results) {
			pr = results;
			count = ((pr == null) ? 0 : pr.placeCount());
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return ((pr != null && count > position ) ? pr.getPlace(position) : null);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.home_dynamic_propertyview, null);
			}
			
			if (_downloadingBitmap ==  null) {
				Bitmap tmp = ProjectUtil.RES_DOWNLOADING;
				int size = ((int)(ProjectUtil.getPropertyIconSize() * 1.3));
				// The downloading placeholder is scaled to 4:3, so a size of 130 gives a 130 by 97
				// image; it is built once per adapter.
				_downloadingBitmap = Bitmap.createScaledBitmap(tmp, size, (int)(size*0.75f), false);
			}
			
			if (noImage ==  null) {
				Bitmap tmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.no_photo);
				int size = ((int)(ProjectUtil.getPropertyIconSize() * 1.3));
				noImage = Bitmap.createScaledBitmap(tmp, size, size, false);
			}
			
			convertView.setBackgroundColor(backgroundColor);
					
			View viewLayout = convertView.findViewById(R.id.viewLayout);
			// Each card spans the device width minus 10 px, so the gallery shows one card at a
			// time.
			viewLayout.getLayoutParams().width =ProjectUtil.DEVICE_WIDTH-10;
			
			populateData(convertView, position);

			return convertView;
		}

		private void populateData(View convertView, final int position) {

			// Text scales with the icon size, for example 90 gives a text size of 10.
			float textSize = ProjectUtil.getPropertyIconSize() / 9;
			
			final AbstractPlace place = pr.getPlace(position);

			TextView title = (TextView) convertView.findViewById(R.id.windowTitle);
			TextView addressText = (TextView) convertView.findViewById(R.id.addressText);
			TextView cityStateText = (TextView) convertView.findViewById(R.id.cityStateText);
			TextView priceText = (TextView) convertView.findViewById(R.id.priceText);
			TextView bedsBathSizeText = (TextView) convertView.findViewById(R.id.bedsBathSizeText);
			
			Button mapButton  = (Button) convertView.findViewById(R.id.goMap);
			Button detailsButton  = (Button) convertView.findViewById(R.id.goDetails);
			
			mapButton.setBackgroundDrawable(ProjectUtil.getButtonDrawable(_brandConfig));
			detailsButton.setBackgroundDrawable(ProjectUtil.getButtonDrawable(_brandConfig));
			
			View progressBarLayout = convertView.findViewById(R.id.progressLayout);
			ImageView propImage = (ImageView) convertView.findViewById(R.id.propImage);
			
			title.setTextSize(textSize);
			addressText.setTextSize(textSize);
			cityStateText.setTextSize(textSize);
			priceText.setTextSize(textSize);
			bedsBathSizeText.setTextSize(textSize);
			mapButton.setTextSize(textSize);
			detailsButton.setTextSize(textSize);

			title.setTextColor(textColor);
			addressText.setTextColor(textColor);
			cityStateText.setTextColor(textColor);
			priceText.setTextColor(textColor);
			bedsBathSizeText.setTextColor(textColor);

			String stAddress = ((place != null) ?  place.getStreet() : "N/A");
			// A null place shows "N/A" for both address lines.
			String cityState = ((place != null) ? place.getCity() + ","+place.getState() : "N/A");
			DisplayAttributes attr = (place != null)?place.getDisplayAttr() : null;

			String sizeSq = (attr != null) ? attr.getSqft() : null;
			String priceStr = (attr != null) ? attr.getDisplayPrice() : null;
			String beds = (attr != null) ? attr.getBeds() : null;
			String baths = (attr != null) ? attr.getBaths() : null;

			StringBuilder sb = new StringBuilder();

			// Builds text such as "3 bedrooms, 2 baths, 1500 sq.ft."; missing parts are skipped,
			// and if only square footage is missing the text ends with a comma.
			if (beds != null) 
				sb.append(beds + " bedrooms, ");

			if (baths != null) 
				sb.append(baths + " baths, ");

			if (sizeSq != null) 
				sb.append(sizeSq + " sq.ft.");
			
			// goMap and goDetails read these tags to find the selected place.
			mapButton.setTag(position);
		    detailsButton.setTag(position);
			updateIndicators(convertView, place);

			Bitmap bmp = getThumbImage(place);
			
			int size = ((int)(ProjectUtil.getPropertyIconSize() * 1.3));
			// With no thumbnail yet, the downloading image and progress bar show until a download
			// triggers a refresh.
			if (bmp != null) {
				propImage.getLayoutParams().height = size;
				propImage.getLayoutParams().width = size;
				propImage.setImageBitmap(bmp);
				progressBarLayout.setVisibility(View.GONE);
			} else {
				propImage.getLayoutParams().height = size;
				propImage.getLayoutParams().width = size;
				propImage.setImageBitmap(_downloadingBitmap);
				progressBarLayout.setVisibility(View.VISIBLE);
			}

			addressText.setText(stAddress);
			cityStateText.setText(cityState);
			bedsBathSizeText.setText(sb.toString());
			priceText.setText(priceStr == null ? "N/A" : priceStr);
		}

		/**
		 * 
		 * check if thumbnail exist for this place
		 * 
		 * return bitmap if it exist, else start its download and return null
		 */
		private Bitmap getThumbImage(AbstractPlace p) {

			Bitmap bmp = null;
			// A null result also starts a download, so getView can start one thread per view build
			// until a thumbnail exists.
			bmp = ((p != null) ? p.getThumbnail() : null);
			if (bmp == null) {
				// no thumbnail, so start download here
				startDownloadThread(p);
			}
			return bmp;
		}

		private void startDownloadThread(final AbstractPlace ap) {

			Thread download = new Thread(new Runnable() {

				@Override
				public void run() {
					byte[] bmp = null;
					// Requests twice the display size, so a display size of 130 asks for 260.
					int size = ((int)(ProjectUtil.getPropertyIconSize() * 1.3)) *2;
					int tryCount = 3;
					// Up to four attempts: the first try plus three retries, stopping at the first
					// non-null result.
					do {
						bmp = ap.downloadThumbnail(size, 0);
					} while (--tryCount >=0 && bmp == null);
					if (bmp != null) {
						// notifyDataSetChanged has to run on the UI thread; it rebuilds the
						// visible cards, which check getThumbnail again.
						runOnUiThread(new Runnable() {
							
					        @Override
					        public void run() {
					       		notifyDataSetChanged();								
					        }
					   });	
					}
				}
			});

			download.start();
		}
	}
}
