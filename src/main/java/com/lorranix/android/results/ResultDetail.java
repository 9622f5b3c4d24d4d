/*
 * Shows the details of one property picked from a cached result set. onCreate reads the position,
 * unit index, cache key and search type from the intent, then gets the PlaceResults from
 * DataDictionary and resolves the Property (a Location yields one of its units). It fetches the
 * detail data through a SearchRunnable when needed, then setupResultScreen builds the header,
 * starts the thumbnail thread and installs a PropertyAdapter. Menu items, header buttons and list
 * rows then route to saving, refining, sharing, comps and the map and photo screens.
 * _currentProperty is the shared state these all read, and IterateListener swaps it for the next
 * or previous property.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceIterator;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.PropertyAdapter;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultDetail extends AppActivity implements AdapterView.OnItemClickListener, IResultDetail {
	
	/**
	 * When true, onDestroy asks the current property to clean up its images; it is protected, so
	 * subclasses can keep the images alive.
	 */
	protected boolean _cleanupFlag = true;
    /**
     * Set true by the compGetter constructor. It is cleared by the back key or by CompHandler, and
     * CompHandler ignores messages once it is false, so pressing back while comps load drops the
     * result.
     */
    private boolean _compFlag = false;
    private CompHandler _compHandler;
    private compGetter _comps;
    
    protected ListView   _catlist;
    
    protected BrandingInformation _brandConfig = null;
    
    protected Button _goSaveView= null;
    protected Button _goRefineView = null;
    protected Button _goMapView = null;
    
    protected LinearLayout toggleLayout;
   
    /**
     * Thumbnails keyed by image index. The download thread writes them and the UI thread reads
     * them, hence the synchronized wrapper; a key may map to null when both the download and the
     * placeholder failed.
     */
    final Map<Integer, Bitmap> _displayImgs = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
    
    protected PlaceResults  results;
    
    /**
     * Index into results, taken from the "searchpos" extra.
     */
    protected int currentPosition;
    /**
     * Unit index used when the place at currentPosition is a Location rather than a Property.
     */
    private int currentUnit;
    /**
     * Comp list cached after the first tap on the comparison row; IterateListener resets it so
     * another property reloads its own.
     */
    PlaceResults soldNearBy;
    
    protected SearchProvider _server;
    
    protected Property _currentProperty;
    private int searchType;
    
    protected Button _prevProperty;
    protected Button _nextProperty;
    
    protected View _callButton;
    
    /**
     * Volatile because the UI thread replaces and interrupts this thread from onPause, onRestart
     * and backgroundImageGet.
     */
    volatile Thread imageDoanloader=null;
    
    protected View _headerBar;

    private static final int MENU_MAP = 0;
    protected static final int MENU_SAVE = 1;
    protected static final int MENU_REFINE = 2;
    protected static final int MENU_SMS = 3;
    private static final int MENU_HOME = 4;
    private static final int MENU_AREA = 5;
    /**
     * The iterator types share values with MENU_AREA and MENU_VIEW, but they are only compared
     * inside IterateListener and never against menu ids.
     */
    protected static final int PROPERTY_ITERATOR_NEXT = 5;
    protected static final int PROPERTY_ITERATOR_PREVIOUS = 6;
    protected static final int MENU_VIEW = 6;
    private static final int MENU_PHOTO = 7;
    private static final int MENU_NAV = 8;
    protected static final int MENU_CALL = 9;
    
    //email related flags
    public static final int EMAIL_THIS_PROPERTY = 0;
    public static final int TEXT_THIS_PROPERTY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the app process was found killed nothing is set up, and the activity shows no
        // content.
        if(!ProjectUtil.isAppKilled(this)) {
			_server = SearchProvider.getInstance();

			currentPosition = this.getIntent().getIntExtra("searchpos", 0);
			currentUnit = this.getIntent().getIntExtra("unitpos", 0);

			String key = getIntent().getStringExtra("chacheParam");
			searchType = this.getIntent().getIntExtra("searchtype", 0);

			// The cache entry may be absent; results then stay null, _currentProperty stays null
			// and no screen is built.
			results = (PlaceResults)DataDictionary.getInstance().getData(key);
			// Falls back to the context-taking factory when the plain getInstance returned null.
			if(_server == null) {
				_server = SearchProvider.getInstance(getApplicationContext());
			}

			AbstractPlace ap = null;
			if(results != null) {
				ap = results.getPlace(currentPosition);
			}

			if(ap != null && ap instanceof Property) {
				this._currentProperty = (Property)ap;
			}

			else if(ap!= null && ap instanceof Location) {
				this._currentProperty = (Property)ap.getPlace(currentUnit);
			}

			// doSearch loads the property's own data and doneLoading then builds the screen, so
			// the list only appears once the data exists.
			SearchRunnable getdetails = new SearchRunnable(this) {
				protected void doSearch() {
					_currentProperty.selfGetData();
				}

				protected void doneLoading() {
					setupResultScreen();
				}
			};

			if (_currentProperty != null) {
				if (_currentProperty.needsData()) {
					// not setup?  call server for data and display
					String txt = (String) this.getResources().getText(R.string.splash_text);
					getdetails.setSplashText(txt);
					getdetails.go();
				} else {
					setupResultScreen();
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The download loop checks isInterrupted before storing each image, so interrupting here
		// stops it at the next image; onRestart starts a fresh thread.
		if(imageDoanloader !=null && imageDoanloader.isAlive()){
			imageDoanloader.interrupt();
		}
	}
	
	/**
	 * Returns true when an error alert was shown and false when the property can be displayed. The
	 * error alerts finish the activity once OK is pressed. A pending DataProvider error wins;
	 * otherwise a non-null property without a data error passes. When the property has a data
	 * error, its error is cleared and it is marked incomplete.
	 */
	protected boolean checkErrorConditions(Property prop) {
		boolean rc = true;
		String errmsg = DataProvider.getLastError();
		if(errmsg != null && errmsg.length() > 0) {
			doAlertDialog(errmsg, true); // alert and end activity
			if(prop != null && prop.dataError()) {
				prop.clearError();
				prop.setComplete(false);
			}
		} else {
			if(prop != null && !prop.dataError()) {
				rc = false;
			} else {
				doAlertDialog("Could not fetch property information", true);
				if(prop.dataError()) {
					prop.clearError();
					prop.setComplete(false);
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Rebuilds the whole content view on each call. It runs after the first load, after iterating
	 * to another property and after each share action, so every view reference is fetched again
	 * here.
	 */
	protected void setupResultScreen() {
		
		setContentView(R.layout.result_detail);
		// Brand falls back to the server's home brand when the property has none.
		_brandConfig = (_currentProperty != null)?_currentProperty.getBrand():null;
		if(_brandConfig == null) {
			_brandConfig = _server.getHomeBrand();
		}
		
        
		addHeaderBar(true);
        // The list is only built when no error alert is shown; otherwise the error dialog is left
        // to end the activity.
        if(!checkErrorConditions(_currentProperty)) {
        	_catlist = (ListView) findViewById(R.id.DetailList);
	        // The thumbnail thread starts before the adapter is set, so its UI updates null-check
	        // both _catlist and its adapter.
	        backgroundImageGet(this);
	        
	        initHeaderButtons(this);
	        
	        PropertyAdapter propView = new PropertyAdapter(this, 
	        		this._currentProperty, 
	        		new IterateListener(PROPERTY_ITERATOR_NEXT, this), 
	        		new IterateListener(PROPERTY_ITERATOR_PREVIOUS, this),
	        		new GalleryListener(),
	        		_brandConfig);
	        _catlist.setOnItemClickListener(this);
	        _catlist.setVerticalScrollBarEnabled(false);
	        _catlist.setBackgroundColor((_brandConfig!=null)?_brandConfig.getBackgroundColor():Color.BLACK);
	        _catlist.setAdapter(propView);
	        // A cache colour hint of 0 makes the list draw its branded background while scrolling
	        // instead of a solid cache colour.
	        _catlist.setCacheColorHint(0);
	        _catlist.setDividerHeight(0);
        }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back clears _compFlag so a comp result still in flight is ignored by CompHandler; the
		// key still goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && _compFlag) {
			_compFlag = false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	protected void configureBrand(BrandingInformation bd) {
		
	}


	public static void setProperty(Property p) {
		
	}
	
	/**
	 * Only a comp name equal to "Similar Sold Homes" (any case) fetches comps. Otherwise
	 * doneMapView runs at once, mapping the current property alone unless an earlier fetch left
	 * results in _comps. gomap true fetches a PlaceResults and opens the map; false fetches text
	 * lines for displayComps.
	 */
	private void doComps(boolean gomap) {
		if("Similar Sold Homes".equalsIgnoreCase(_currentProperty.getCompName())) { 
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.search_text));
	        pd.show();
	        // the handler must exist before the getter thread can post to it
			_compHandler = new CompHandler();
			_comps = new compGetter(pd, gomap);
			_comps.start();
		} else {
			doneMapView();
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false while a server call is active keeps the menu from showing.
		return !SearchRunnable.isServerCallActive;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean rc = false;
		// Menu order values are Contact 1, Area 1, Refine 3, Save 4, Share 5 and Navigate 6.
		if(!SearchRunnable.isServerCallActive) {
	      MenuItem search = menu.add(0, MENU_CALL, 1, "Contact");
	      search.setIcon(R.drawable.menu_call);
	      if("true".equalsIgnoreCase(this.getString(R.string.is_c21_build))) {
	    	  MenuItem area = menu.add(0, MENU_AREA, 1, "Area");
		      area.setIcon(R.drawable.area);

			  // The area hint toast is shown only while the login count is below 3.
			  if(RatingAppUtil.getLoginCount(this) < 3){
				  String txt  = this.getResources().getString(R.string.area_toast_prompt);
				  Toast t	  = Toast.makeText(this, txt, Toast.LENGTH_LONG);
				  t.setGravity(Gravity.CENTER, 0, 0);
				  t.show();
			  }
		  }
	      MenuItem refine = menu.add(0, MENU_REFINE, 3, "Refine");
	      refine.setIcon(R.drawable.menu_refine);
	      if(ProjectUtil.isSaveEnabled(SearchProvider.getInstance().getApplication())) {
	    	  MenuItem save = menu.add(0, MENU_SAVE, 4, "Save");
			  save.setIcon(R.drawable.menu_save);
	      }		
        
        if(ProjectUtil.isTurnByTurnNavAvailable(this)) {
        	MenuItem navigationButton = menu.add(0, MENU_NAV, 6, "Navigate");
        	navigationButton.setIcon(R.drawable.navigation);
        }

        MenuItem sms = menu.add(0, MENU_SMS, 5, "Share");
	     sms.setIcon(R.drawable.menu_sms);
	     rc = true;
		}
	     return rc;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItemSelection(item.getItemId());
	}
	
	/**
	 * Dispatches the header buttons by view id; ids not listed here are ignored.
	 */
	public void onClick(View v) {
	    int viewId = v.getId();
	    if(viewId == R.id.saveButton) {
	    	doSaveProp();
       } else if(viewId == R.id.navigationButton) {
    	   ProjectUtil.triggerNavigation(this, _currentProperty);
       } else if(viewId == R.id.shareButton) {
    	   displaySendInfoDialog(this, _currentProperty.getBrand(), _currentProperty);
       }
	}
	
	/**
	 * Shared by the options menu and the view-type dialog below, and returns true for any
	 * recognised id. MENU_HOME, MENU_MAP, MENU_VIEW and MENU_PHOTO are never added by
	 * onCreateOptionsMenu, so they arrive from other callers.
	 */
	protected boolean handleOptionsItemSelection(int itemId) {
		boolean rc = false;
		switch (itemId) {
	      case MENU_HOME:
	    	  ProjectUtil.goHome(this);
	    	  rc = true;
	    	  break;
	      case MENU_CALL:
			  ProjectUtil.displayContactDialog(this, _currentProperty.getBrand(), _currentProperty);
	    	  rc = true;
	    	  break;
	      case MENU_AREA:
	    	  handleArea();
	    	  rc = true;
	    	  break;
	     case MENU_SAVE:
	          doSaveProp();
	          rc = true;
	          break;
	      case MENU_REFINE:
	        onRefine();
	        rc = true;
	        break;
	      case MENU_MAP:
	    	  doComps(true);
	          rc = true;
	          break;
	      case MENU_VIEW:
	    	  
			  String[] options = {"Map View", "Photo View"};
			  int[] optionsIconIds = { R.drawable.menu_map, R.drawable.photo_view };
			  // Without images only "Map View" is offered, so the dialog's index 1 (photo) can
			  // only occur when images exist.
			  if(_currentProperty.getImageCount() < 1) {
				  options = new String[]{"Map View"};
				  optionsIconIds = new int[]{R.drawable.menu_map};
			  }
			  
			  ProjectUtil.displayViewTypes("Show Property In", -1, this, options, optionsIconIds, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					// Dialog indices map back onto menu ids and re-enter this method.
					switch(which) {
						case 0: //Map View
							handleOptionsItemSelection(MENU_MAP);
							break;
						case 1: //Photo View
							handleOptionsItemSelection(MENU_PHOTO);
							break;
					}
				}
			 });
	    	  rc = true;
	    	  break;
	      case MENU_PHOTO:
	    	  switchToPhoto();
	          rc = true;
	          break;
	      case MENU_NAV:
	    	  ProjectUtil.triggerNavigation(this, _currentProperty);
	    	  rc = true;
	    	  break;
		  case MENU_SMS:
			  displaySendInfoDialog(this, _currentProperty.getBrand(), _currentProperty);
			  rc = true;
			  break;
	    }
		return rc;
	}
	
	protected void handleArea() {
		// The shared location must be filled with this property's address before the area dialog
		// reads it.
		setLocationParams();
		ProjectUtil.setAreaViewDataType(_server.getApplication());
		FlurryLogger.logFlurryEvent("01-Property Details", "Selected", "Area");
		ProjectUtil.displayAreaViewDialog(this, ProjectUtil.getAreaViewDataType(), 0);

	}
	
	/**
	 * Loads the refine settings, then starts RefineSearch with request code 101. The settings
	 * travel through DataDictionary under "refineParams", the same key-and-cache handoff onCreate
	 * uses for results.
	 */
	private void onRefine() {
		SearchRunnable refineopts = new SearchRunnable(this) {
			RefineSettings refineSettings = null;
			protected void doSearch() {
				refineSettings = _server.getRefineSettings();
			}
			// intent for RefineSearch
			protected void doneLoading() {
				Intent refineIntent = new Intent();
				refineIntent.setClassName(ResultDetail.this,"com.lorranix.android.search.RefineSearch");
				refineIntent.putExtra("searchtype", searchType);
               // refine settings are handed over through the DataDictionary
                refineIntent.putExtra("chacheParam", "refineParams");
               DataDictionary.getInstance().putData("refineParams", refineSettings);
               startActivityForResult(refineIntent, 101);
			}
		};
		refineopts.go();
	}
	
	private void switchToPhoto() {
		// PhotoView receives the property and brand through static setters before it starts, and
		// this activity then finishes.
		PhotoView.setResultSet(_currentProperty);
		PhotoView.setBrandConfig(_brandConfig);
		 ProjectUtil.sendIntent(this, PhotoView.class.getName(),
	                "searchtype", searchType); 
		finish();
	}
	
	void doSms() {
        // Fetches the SMS text for the property, rebuilds the screen and opens the SMS composer
        // with that text.
        SearchRunnable dosms = new SearchRunnable(this) {
        	private String textMsg = "";
        		protected void doSearch() {
        			textMsg = _server.getSmsMsg(_currentProperty.getPropertyId(), "1234567"); 
        		}
        		
        		protected void doneLoading() {
        			setupResultScreen();
        			ProjectUtil.sendSMS(ResultDetail.this, textMsg);
        		}
        };
        dosms.go();
    }

	/**
	 * When saving favourites needs a secure login and the session id is not the secure one, the
	 * user is sent to authentication instead. Otherwise SaveSearch opens with SAVE_PROPERTY and
	 * the property id.
	 */
	protected void doSaveProp() {
		boolean flag = ProjectUtil.isSaveFavSecured(SearchProvider.getInstance().getLoginServerResp());
		if(!DataProvider._jsessionid
				.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID) &&
				flag){
			FlurryLogger.logFlurryEvent("01- Login to User Account", "Where Used", "Save- PropertyDetails");
			ProjectUtil.sendIntentWithFilters(this, "ProAuthenticate",
	                null, false);
		}	
		else{
			
		SaveSearch.setSaveName(null, _currentProperty);
		ProjectUtil.sendIntent(this, SaveSearch.class.getName(),
                "savetype", SaveSearch.SAVE_PROPERTY, "saveid", _currentProperty.getPropertyId());
		}
	}

	/**
	 * Inflates a detached header only when none exists yet and wires its call button. The listener
	 * reads _currentProperty at click time, so it follows iteration to other properties.
	 */
	protected void initHeaderButtons(Activity parent) {
		if (_headerBar == null) {
			_headerBar = ( ViewGroup) View.inflate(this, R.layout.header_bar, null);
		}
		if (_callButton == null) {
			_callButton = _headerBar.findViewById(R.id.TopBarCall);
		}
		if(_callButton != null) {
			_callButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ProjectUtil.displayContactDialog(parent, _currentProperty.getBrand(), _currentProperty);
				}
			});
		}
	}
	
	
	
	/**
	 * Records the tapped row in the adapter, then picks an action by position. In builds with
	 * is_c21_build set to "true", the second-to-last row opens the area stats menu; with 7 rows
	 * that is position 5, which then wins over the comp row. Position 5 with a non-empty comp name
	 * shows comparables, and any other row just refreshes so the selection is redrawn.
	 */
	public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
		final PropertyAdapter adapter = (PropertyAdapter) this._catlist.getAdapter();
		final String compare = this._currentProperty.getCompName();
		adapter.setClickSelection(pos);
		
		if("true".equalsIgnoreCase(this.getString(R.string.is_c21_build)) && pos == adapter.getCount() - 2) {
			setLocationParams();
			ProjectUtil.setAreaViewDataType("STATS");
			ProjectUtil.sendIntent(this, GroupMenu.class.getName(), "AREA_MENU_TYPE", 1);
		} else if(pos == 5 && compare != null && compare.length() > 0) {
			SearchRunnable sr = new SearchRunnable(this, 1, "Loading...") {
				protected void doneLoading() {
					adapter.setCompareProp(soldNearBy); 
					adapter.notifyDataSetChanged();		

				}				
				protected void doSearch() {
					soldNearBy = _server.getCompList(_currentProperty.getPropertyId());
				}
			};
			// The comp list is fetched only once per property; later taps reuse soldNearBy without
			// a server call.
			if(soldNearBy == null) {
				sr.setSplashText("Loading..");
				sr.go();
			} else {
				adapter.setCompareProp(soldNearBy);
				adapter.notifyDataSetChanged();
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Opens the full-screen photo viewer at the tapped gallery position.
     */
    public class GalleryListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            doBigScreen(position);
        }
    }
	
	protected void doBigScreen(int position) {		
		// Nothing happens without images. The property's bitmap list is cleared before it is
		// handed to PhotoShow through a static setter.
		if(_currentProperty.hasImages()) {
			_currentProperty.clearBitmapList();
			PhotoShow.setProperty(_currentProperty);
			ProjectUtil.sendIntent(this, PhotoShow.class.getName(),
	                "searchtype", searchType, "position", position); 
		}
	}
	
	/**
	 * Downloads thumbnails one by one on a worker thread and pushes the map to the adapter after
	 * each image. If a download is still running, it is interrupted, the images are cleared and
	 * the method calls itself. That second call sees a null thread and starts fresh.
	 */
	protected void backgroundImageGet(final Activity parent) {
		
		if(imageDoanloader != null && imageDoanloader.isAlive())
		{
			if(imageDoanloader != null){
				imageDoanloader.interrupt();
				imageDoanloader = null;
				_displayImgs.clear();
				backgroundImageGet(parent);
			}
		}
		
		else{
		imageDoanloader = new Thread() {
			public void run() {
				if (_currentProperty != null) {
					final int count = _currentProperty.getImageCount();
					for (int i = 0; i < count && !isInterrupted(); i++) {
						// Indices already holding a bitmap are skipped, so a thread restarted from
						// onRestart only fetches what is missing.
						if (_displayImgs.size() > i && _displayImgs.get(i) != null) {
							continue;
						}
						String baseURL = _currentProperty.getImageUrl(i);
						if (baseURL != null) {
							StringBuilder url = new StringBuilder(baseURL);
							// Sizes follow the device width. With DEVICE_WIDTH 720, the width is
							// 360 and the height is (int)(360 * .75f) = 270. The integer halving
							// comes first, so 721 gives the same 360 and 270.
							url.append("&height=").append((int)(ProjectUtil.DEVICE_WIDTH / 2*.75f));
							url.append("&width=").append((ProjectUtil.DEVICE_WIDTH / 2));
							url.append("&quality=").append("0.8");
							Bitmap downloaded = DataProvider.downloadBitmap(url.toString());
							// A failed download is replaced by the NO_PHOTO placeholder scaled to
							// the same size. With no placeholder, null is stored, and a later run
							// will try that index again.
							if (downloaded == null && ProjectUtil.NO_PHOTO != null) {
								downloaded = Bitmap.createScaledBitmap(ProjectUtil.NO_PHOTO,
										ProjectUtil.DEVICE_WIDTH / 2, (int) ((ProjectUtil.DEVICE_WIDTH / 2) * .75f), false);
							}
							// Checked after the slow download so an interrupted thread does not
							// write into a map that a newer thread has just cleared.
							if(!isInterrupted()) {
								_displayImgs.put(i, downloaded);

								parent.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										PropertyAdapter adapter = null;
										if (_catlist != null) {
											adapter = (PropertyAdapter) _catlist.getAdapter();
										}
										if (adapter != null) {
											adapter.updatePictures(_displayImgs);
										}
									}
								});
							}else{
								break;
							}

						}
					}  //done downloading images one by one.

					// The final update is skipped after an interrupt, since the images no longer
					// belong to a live download.
					if(!isInterrupted()){
						parent.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								PropertyAdapter adapter = null;
								if (_catlist != null) {
									adapter = (PropertyAdapter) _catlist.getAdapter();
								}
								if (adapter != null && _displayImgs != null) {
									adapter.updatePictures(_displayImgs);
								}
							}
						});
					}


				}
			}
		};
		imageDoanloader.start();
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press OK; goBack then finishes the
	 * activity.
	 */
	protected void doAlertDialog(String msg, boolean goBack) {
		ResultDetail detail = this;
		DialogInterface.OnClickListener okListener =     new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            if(goBack) {
	            	((Activity) detail).finish();
	            }
	        }
	    };
	    AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
	    winAlert.setIcon(R.drawable.icon);
	    winAlert.setTitle(getString(R.string.error_title));
	    winAlert.setMessage(msg);
	    winAlert.setNeutralButton("OK", okListener);
	    AlertDialog alert = winAlert.create();
	    alert.show();
	}

	
	/**
	 * Does nothing unless the layout has a HeaderBar container. It sizes the header from the brand
	 * image, or from the login_header resource when the brand has none. The image view shows half
	 * the drawable's intrinsic size, and the header is the drawable's minimum height plus 10
	 * pixels.
	 */
	protected void addHeaderBar(boolean showCallButton) {
		RelativeLayout hdr = (RelativeLayout)this.findViewById(R.id.HeaderBar);
		if(hdr != null) {
        	_headerBar = (RelativeLayout)this.findViewById(R.layout.header_bar);
        	if (_headerBar == null) {
    			_headerBar = (RelativeLayout) View.inflate(this, R.layout.header_bar, null);
    		}
    		_headerBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    		_brandConfig = ((_currentProperty != null)?_currentProperty.getBrand():null);
    		if(_brandConfig == null) {
    			_brandConfig = _server.getHomeBrand();
    		}
    		if(_brandConfig != null && _headerBar != null) {
	    		_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());
	    		
	    		Bitmap bmdtemp=_brandConfig.getHeaderImage();
	    		BitmapDrawable drawable1=(bmdtemp!=null)?new BitmapDrawable(getResources(),bmdtemp):null;
	    		if (drawable1 == null) {
					drawable1 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
				}
	    		if(drawable1 != null) {	
	    			ImageView iv 						= (ImageView)_headerBar.findViewById(R.id.ImageView01);
	    			iv.getLayoutParams().height = drawable1.getIntrinsicHeight()/2;
	    			iv.getLayoutParams().width = drawable1.getIntrinsicWidth()/2;
	    			iv.setImageDrawable(drawable1);
	   			
	    		}
	    			RelativeLayout.LayoutParams headerLayoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, drawable1.getMinimumHeight() + 10);
	    			hdr.addView(_headerBar, headerLayoutParms);
	    	
	    		
    		}
    		_callButton = _headerBar.findViewById(R.id.TopBarCall);
    		
    		
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		
    		if(_callButton != null) {
    			// INVISIBLE rather than GONE keeps the button's space in the header.
    			if(showCallButton) {
    				_callButton.setVisibility(View.VISIBLE);
    			} else {
    				_callButton.setVisibility(View.INVISIBLE);
    			}
    		}
    		hdr.setVisibility(View.VISIBLE);	
    	}
	}
	
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // The activity is about to become visible.
	    FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
	    // 1,800,000 ms is 30 minutes, so returning within that time continues the same Flurry
	    // session.
	    FlurryAgent.setContinueSessionMillis(1800000L);
	}
	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Image cleanup can be switched off by subclasses through _cleanupFlag.
		if(_cleanupFlag && _currentProperty != null) {
			_currentProperty.cleanupImages();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Restarts the thumbnail download interrupted in onPause; images already in the map are
		// skipped.
		backgroundImageGet(this);
        
		addHeaderBar(true);
        
        initHeaderButtons(this);
	}

	/**
	 * Moves to the next or previous property through the property's iterator, picking the
	 * direction by _type.
	 */
	class IterateListener implements View.OnClickListener {

        private final Activity _parent;
        private final int _type;
        
		public IterateListener(int t, Activity p) {
			this._parent = p;
			this._type = t;
		}

		public void onClick(View arg0) {
			final PlaceIterator iter = _currentProperty.getIterator();
			SearchRunnable iterate = new SearchRunnable(_parent, 1, "Retrieving " + ((_type == PROPERTY_ITERATOR_NEXT)?"Next":"Previous") + " Property...") {
				protected void doSearch() {
					if(_type == PROPERTY_ITERATOR_NEXT) {
						iter.next();
					 } else { 
						 iter.previous();
					 } 
				}
				
				protected void doneLoading() { 
					// The current property is only replaced when the iterator yields one. The old
					// thumbnails are cleared so the new property's images get downloaded, and the
					// screen is rebuilt either way.
					Property _tempcurrentProperty =  (Property) iter.current();
					if(_tempcurrentProperty != null) { 
						if(_displayImgs != null) {
							_displayImgs.clear();
						}
						_currentProperty = _tempcurrentProperty;
					} 
					CrashReporter.Log("navigate to " + _currentProperty.getStreet());
					setupResultScreen();

				}

			};
			String txt = (String) ResultDetail.this.getResources().getText(R.string.splash_text);
			iterate.setSplashText(txt);
			iterate.go();
			// Runs right after go() is called, so the comp cache is dropped as soon as navigation
			// begins.
			soldNearBy = null;
		}

	}
	/**
	 * Resets the shared static location and fills it with the current property's address; it does
	 * nothing when there is no property.
	 */
	public void setLocationParams(){
		if(_currentProperty != null) {
			
			ProjectUtil.clearSALocationParams();
			
			ProjectUtil.saLocation.setStreet(_currentProperty.getStreet());
			ProjectUtil.saLocation.setZip(_currentProperty.getZip());
			ProjectUtil.saLocation.setCity(_currentProperty.getCity());
			ProjectUtil.saLocation.setState(_currentProperty.getState());
			
			}
	}
	
    /**
     * Builds the share options: "Text Message" only when calling is available, "Email" always, and
     * Facebook and Twitter unless the application is RECENTLY_SOLD. A tap is resolved by its
     * label, not its index. Without calling, the list is Email, Facebook, Twitter, and index 0
     * means Email.
     */
    public void displaySendInfoDialog(Activity c, BrandingInformation binfo, Property p) {
    	List<String> items = new ArrayList<String>();

    	final String bname = (binfo != null)?binfo.getBrandName():null;
    	boolean callFlag = false;
    	ProjectUtil pu = new ProjectUtil();
    	callFlag = pu.isCallAvailable(getApplicationContext());
    	
    	if(callFlag) {
    		items.add("Text Message");
    	}
    	items.add("Email");
    	if(!"RECENTLY_SOLD".equalsIgnoreCase(_server.getApplication())) {
    		items.add("Facebook");
    		items.add("Twitter");
    	}
    	final String[] itemArray = items.toArray(new String[0]);
        final List<String> filteredList = items;
        
    AlertDialog.Builder builder = new AlertDialog.Builder(c).setCancelable(false);
    builder.setTitle("Share This Property");
    builder.setInverseBackgroundForced(true);
	builder.setNegativeButton("Cancel", null);
	
    builder.setItems(itemArray, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            dialog.cancel();
            String label = filteredList.get(item);
            if("Text Message".equals(label)) {
            	FlurryLogger.logFlurryEvent("01-Property Details", "Share", "Text Message");
            	FlurryLogger.logFlurryEvent("01-Share by Screen", "Text", "Property Details");
            	// The brand-summary event is only logged when a brand name exists.
            	if(bname != null) {FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Text", bname);}
            	doSms();
            } else if("Email".equals(label)) {
            	FlurryLogger.logFlurryEvent("01-Property Details", "Share", "Email");
            	FlurryLogger.logFlurryEvent("01-Share by Screen", "Email", "Property Details");
               if(bname != null) {FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Email", bname);}
            	doEmail();
            } else if("Facebook".equals(label)) {
            	FlurryLogger.logFlurryEvent("01-Property Details", "Share", "Facebook");
            	FlurryLogger.logFlurryEvent("01-Share by Screen", "Facebook", "Property Details");
               if(bname != null) {FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Facebook", bname);}
            	postToFaceBook();
            } else if("Twitter".equals(label)) {
            	FlurryLogger.logFlurryEvent("01-Property Details", "Share", "Twitter");
            	FlurryLogger.logFlurryEvent("01-Share by Screen", "Twitter", "Property Details");
               if(bname != null) {FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Twitter", bname);}
            	postToTwitter();
            }
        }
    });
    AlertDialog alert = builder.create();
    alert.show();
    }
    
    private void postToTwitter() {
    	// Requests sharing text with type "T" and posts it only when some came back; the screen is
    	// rebuilt in every case.
    	SearchRunnable shareTweet = new SearchRunnable(this) {
    		String text =null;
			protected void doSearch() {
				Response res = _server.getSMSSharingData(_currentProperty.getPropertyId(), "T");
				text = (res != null)?res.getMessage():null;
			}	

			protected void doneLoading() {
				if(text != null) {
					ProjectUtil.postToTwitter(ResultDetail.this, text);
				}
				setupResultScreen();
			}
		};
		shareTweet.go();
    }
    
    private void postToFaceBook() {
    	SearchRunnable shareTweet = new SearchRunnable(this) {
    		Share s =null;
    		@Override
			protected void doSearch() {
				// Requests sharing data with type "F"; the message and link are posted only if a
				// Share object was returned.
				Response res = _server.getEmailSharingData(_currentProperty.getPropertyId(), "F");
				s = (res != null)?res.getShare():null;
			}	

			@Override
			protected void doneLoading() {
				if(s != null) {
					ProjectUtil.postToFacebook(ResultDetail.this,s.getMessage(), s.getUrl());
				}
				setupResultScreen();
			}
		};
		shareTweet.go();
    }
    
    private void openBrowser(final String url) {
    	runOnUiThread(new Runnable() {
            public void run() {
               Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(ProjectUtil.encode(url)));
                startActivity(browser);
            }
        });
    }
    
	/**
	 * Fetches a prepared email for the property and offers the email clients. If none came back,
	 * the chooser still opens with an ACTION_SEND intent that has no recipient, subject or body.
	 */
	protected void doEmail() {
		SearchRunnable doemail = new SearchRunnable(this) {	
			private Email frndEmail = null;
			@Override
			protected void doSearch() {
			      
				Response res = _server.getFriendEmailListing(_currentProperty.getPropertyId());
				if(res != null){
                   frndEmail = res.getEmail();
					
				}

			}
		
			@Override
			protected void doneLoading() {
				Intent msg = new Intent(Intent.ACTION_SEND); 
				msg.setType("application/octet-stream");
				if(frndEmail != null) {
					msg.putExtra(Intent.EXTRA_EMAIL, new String[] {frndEmail.getTo()});
					msg.putExtra(Intent.EXTRA_TEXT, frndEmail.getBody());
					msg.putExtra(Intent.EXTRA_SUBJECT, frndEmail.getSubject());
				}
				
				setupResultScreen();
				ProjectUtil.showEmailClientOptions(ResultDetail.this, msg, false);
			}
		};
		doemail.go();
	}
	
	/**
	 * Created in doComps on the UI thread, so its messages run there. A what of 0 shows the comp
	 * text, and any other value opens the map; messages are ignored once _compFlag is false.
	 */
	private class CompHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			if(_compFlag ) {
				_compFlag = false;
				if(msg.what == 0) {
					displayComps();
				} else {
					doneMapView();
				}
			}
		}
	}
	
	/**
	 * Fetches comps for the current property, sends message 1 (map) or 0 (text) to _compHandler
	 * and then dismisses the progress dialog. The constructor raises _compFlag, which marks a
	 * fetch as pending.
	 */
	private class compGetter extends Thread {
		private final ProgressDialog pd;
		private boolean map;
		private String[] retval;
		private PlaceResults rs;
		
		compGetter(ProgressDialog diag, boolean domap) {
			pd = diag;
			map = domap;
			_compFlag = true;
		}
 
		public void run() {
			if(map) {
				rs = _server.getCompList(_currentProperty.getPropertyId());
				_compHandler.sendEmptyMessage(1);
			} else {
				retval = _server.getCompProperties(_currentProperty.getPropertyId());
				_compHandler.sendEmptyMessage(0);
			}
			pd.dismiss();
		}

		/**
		 * Returns a copy of the text list; it is only read after message 0, when run has set
		 * retval.
		 */
		public String[] getResult() {
			return retval.clone();
		}

		public PlaceResults getResultSet() {
			return rs;
		}
	}
	
	/**
	 * An empty or missing list shows the no_comps_error alert without finishing. Otherwise each
	 * line is wrapped in newlines, so ["A","B"] shows as "\nA\n\nB\n" under the comp name as
	 * title.
	 */
	private void displayComps() {
		String[] complist = null;
		
		if(_comps != null) {
			complist = _comps.getResult();
		}
		
		if(complist == null || complist.length == 0) {
			doAlertDialog(getString(R.string.no_comps_error), false);
		} else {
			DialogInterface.OnClickListener okListener =     new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.cancel();	            
		        }
		    };
		    
		    StringBuilder display = new StringBuilder();
		    for(int i=0;i<complist.length; i++) {
		    	display.append("\n").append(complist[i]).append("\n");
		    }
		    
			AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
		    winAlert.setTitle(_currentProperty.getCompName());
		    winAlert.setMessage(display.toString());
		    winAlert.setNeutralButton("OK", okListener);
		    AlertDialog alert = winAlert.create();
		    alert.show();
		}
	}
	
	/**
	 * Builds a result set with a copy of the current property first, followed by any comps. With 4
	 * comps this is init(5, 5, 1, lastPage) holding 5 places; with none it is init(1, 1, 1, 1).
	 * The map is centred on the current property and receives the set through static setters
	 * before SearchMapper starts.
	 */
	private void doneMapView() {
		PlaceResults rs = null;
		
		if(_comps != null) {
			rs = _comps.getResultSet();
		}
		
		//buildResultSet
		Property temp = new Property(false);
		temp.copyFrom(_currentProperty);
		
		PlaceResults p = new PlaceResults();
		if(rs != null) {
			p.init(rs.placeCount() + 1, rs.placeCount() + 1, 1, rs.getLastPage());
		} else {
			p.init(1,1,1, 1);
		}
		
		p.setPlaceCoordinates(temp.getLatitude(), temp.getLongitude());
		p.addPlace(temp);
		int count = (rs != null)?rs.placeCount():0;
		for(int i=0;i<count;i++) {
			p.addPlace(rs.getPlace(i));
		}
		SearchMapper.setResultSet(p, _currentProperty);
		SearchMapper.setBrandConfig(_brandConfig);
		
		 ProjectUtil.sendIntent(this, SearchMapper.class.getName(),
                "searchtype", searchType); 	
	}
}
