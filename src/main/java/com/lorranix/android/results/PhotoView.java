/*
 * Shows search-result places as a horizontally scrolling gallery. Each item has a full-width photo
 * plus price, beds, baths, address, distance, lister, listing id and a disclaimer. Results are
 * handed over through the static setResultSet methods before launch, or fetched by a server call
 * when none were handed over; setupView then checks for errors and builds the header, background
 * colour and gallery. GalleryAdapter passes each item to buildScreen, which fills the text and
 * asks updateImage for a picture. Missing pictures are queued on a stack that a background thread
 * drains into the _displayImgs cache, refreshing the adapter after each download. Showing the last
 * loaded item when more exist triggers nextPage; the options menu and share dialog switch views,
 * refine, sort, save, navigate or run a server call before handing off to SMS, email, Facebook or
 * Twitter.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.AbstractResultAdapter;
import com.lorranix.android.search.AdvancedSearch;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Relies on inherited members (_server, _brandConfig, _headerBar, _savedBrand, addHeaderBar,
 * doAlertDialog, getLoginCount) from ActivityCommon for server access, branding, the header bar
 * and dialogs.
 */
public class PhotoView extends ActivityCommon {
  
   /**
    * The label is the middle entry of the View dialog, and the id goes to the area dialog, the
    * refine intent's "defaultView" extra and the sort re-search so those flows can return to the
    * photo layout.
    */
   public static final String PHOTO_VIEW_LABEL = "Photo";
   public static final int PHOTO_VIEW_ID = 1;
   /**
    * Menu.FIRST is 1, so MENU_SAVE is 1, MENU_VIEW 6, MENU_SEND 7 and MENU_CALL 10; all ids here
    * and below must stay distinct because they are case labels of one switch in
    * handleOptionsItemSelection.
    */
   protected static final int MENU_SAVE = Menu.FIRST;
   protected static final int MENU_CALL = Menu.FIRST + 9;
   protected static final int MENU_SEND = MENU_SAVE + 6;
   protected static final int MENU_VIEW = MENU_SAVE + 5;
   /**
    * Sent as the quality parameter of every large-image request built in downloadInNewThread.
    */
   public static final String QUALITY = "0.9";
   /**
    * Subtracted from the requested height and added to the requested width; at 0 both equal
    * ProjectUtil.DEVICE_WIDTH.
    */
   protected static final int HORIZONTAL_PAD = 0;
   
   //menu options
   private static final int MENU_LIST = 0;
   private static final int MENU_REFINE = Menu.FIRST + 1;
   /**
    * Not added by onCreateOptionsMenu; the View dialog reaches it (and MENU_LIST) by calling
    * handleOptionsItemSelection directly.
    */
   private static final int MENU_MAP = Menu.FIRST + 2;
   /**
    * Handled in the switch but not added to the options menu in this class.
    */
   private static final int MENU_HOME = Menu.FIRST + 3;
   private static final int MENU_AREA = Menu.FIRST + 4;
   private static final int MENU_NAV = Menu.FIRST + 7;
   private static final int MENU_SORT = Menu.FIRST + 8;

   /**
    * Taken from the "searchtype" extra, defaulting to SearchResults.getSearchType(); used for the
    * initial search and passed on when switching to list or map.
    */
   protected int _searchType;
   /**
    * Static so setBrandConfig can set it before the activity exists; setupView copies it into
    * _brandConfig only when non-null.
    */
   protected static BrandingInformation pageBrand;
   /**
    * Gallery index the screen centres on. It starts from the "position" extra, is overwritten by
    * each buildScreen call, and is set by nextPage to the first index of the coming page, so a
    * rebuilt gallery opens there.
    */
   protected int position;
   /**
    * Replaced on every setupPicView call; the download thread calls notifyDataSetChanged on
    * whichever adapter is current.
    */
   protected GalleryAdapter ga;
   
   protected PlaceResults _searchListings;
   /**
    * Large image bytes keyed by gallery position. Hashtable methods are synchronized, which
    * matters because the download thread writes while the UI thread reads.
    */
   protected Map<Integer, byte[]> _displayImgs = new Hashtable<Integer, byte[]>();

   /**
    * When equal to "RefineSearch", an error or empty result also clears the advanced search
    * parameters.
    */
   private String invocationSource = null;
   private Thread largeImageDownloadThread = null;
   /**
    * Positions waiting for a large image; as a stack, the most recently requested position is
    * downloaded first.
    */
   private Stack<Integer> imageDownloadRequest = new Stack<Integer>();
   
   protected Gallery g = null;
   private static Property tempPropAlienData;
   /**
    * Non-null while a next-page load has been started; setupViewLocal resets it, allowing the next
    * nextPage call to start another load.
    */
   private SearchRunnable searchThread = null;
   /**
    * Handoff slot filled by setResultSet and consumed once in checkAndInitiateServerCall.
    */
   private static PlaceResults _searchListingsAlienData;

 
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(!ProjectUtil.isAppKilled(this)){
         // Extras are read only when the app has not been killed; otherwise the activity builds
         // nothing.
         position = getIntent().getIntExtra("position", 0);
         invocationSource = getIntent().getStringExtra("source");
         _searchType = getIntent().getIntExtra("searchtype", SearchResults.getSearchType());
         checkAndInitiateServerCall();
      }
   }

   /**
    * Simplified onCreate
    */
   protected void checkAndInitiateServerCall(){
      // Takes the handed-over results and clears the static slot, so a later launch without a new
      // handoff searches instead of reusing them.
      if(_searchListings == null) {
         _searchListings = _searchListingsAlienData;
         _searchListingsAlienData = null;
      }

      // doSearch fills _searchListings through the server; doneLoading then builds the screen
      // exactly like the else branch below.
      SearchRunnable getthumbs = new SearchRunnable(this) {
         @Override
         protected void doSearch() {   
            _server.search(_searchType, 0, _searchListings);
         }

         @Override
         protected void doneLoading() {
            setupView();
            showToast();
         }
      };

      String txt = (String) getResources().getText(R.string.splash_text);
      // With no results handed over, an empty PlaceResults is created before go() so doSearch has
      // an object to fill and later null checks pass.
      if (null == _searchListings) {
         getthumbs.setSplashText(txt);  
         _searchListings = new PlaceResults();
         getthumbs.go();
      } else {
         setupView();
         showToast();
      }
   }

   protected void showToast() {
      // The hint appears only while the login count is 0, 1 or 2.
      if(getLoginCount() < 3) {
         String txt = getResources().getString(R.string.menu_prompt);
         Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public void onRestart(){
      // Re-binds the Contact button to the place at the current position, which buildScreen may
      // have moved since onCreate.
      super.onRestart();
      initButtons();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }


   @Override
   public void onPause() {
      super.onPause();
      // Only stops the worker; queued positions stay on the stack and resume when a later render
      // calls downloadCurrentImage, which starts a new thread once the old one is dead.
      interruptImgDownloadThread();
      if(_searchListings != null){
      }
   }
   


   /**
    * Clearing searchThread first lets nextPage start another page load after this rebuild; used
    * after page loads and share calls.
    */
   protected void setupViewLocal() {
      searchThread = null;
      setupView();
      
   }
   
   

   protected void setupView() {
      // Setting the layout again discards the previous gallery, so every call rebuilds the header,
      // buttons and adapter from scratch.
      setContentView(R.layout.big_pictures);
      // On any error a dialog is already showing and the rest of the screen is not built.
      if(!checkErrorConditions()) {
         if(pageBrand != null) {
            _brandConfig = pageBrand;
         }
         addHeaderBar(true);
         initButtons();

         int backgroundColor;
         if(_brandConfig != null){
            backgroundColor = _brandConfig.getBackgroundColor();
         }else{
            backgroundColor = getResources().getColor(R.color.app_background);
         }
         RelativeLayout photoViewScreen = (RelativeLayout) findViewById(R.id.photoViewScreen);
         photoViewScreen.setBackgroundColor(backgroundColor);
         RelativeLayout screen= (RelativeLayout) findViewById(R.id.screenArea);
         screen.setBackgroundColor(backgroundColor);
         setupPicView();
      }
   }

   /**
    * Returns true after showing a dialog, false only for a result set that is present, not flagged
    * as an error and not empty. A server message counts only when longer than one character, e.g.
    * "x" is ignored and the result set is checked instead; a null or error-flagged result set gets
    * the general error.
    */
   protected boolean checkErrorConditions() {
      boolean isError = true;
      String errmsg = DataProvider.getLastError();
      String statusCode = DataProvider.getLastStatusCode();
      if(errmsg != null && errmsg.length() > 1){
         if("RefineSearch".equals(invocationSource)){
            _server.clearAdvancedSearchParams();
            AdvancedSearch.cleanBeforeCallingIntent();
         }
         // This status code gets the special-message dialog instead of the plain one.
         if("01006".equals(statusCode)){
            doAlertDialogSplMsg(errmsg, true);
         }
         else{
            doAlertDialog(errmsg, true);
         }
      } else if(_searchListings != null && !_searchListings.isError()) {
         if(_searchListings.isEmpty()){
            if("RefineSearch".equals(invocationSource)){
               _server.clearAdvancedSearchParams();
               AdvancedSearch.cleanBeforeCallingIntent();
            }
            doAlertDialog(getString(R.string.no_results_error), true);
         } else {
            isError = false;
         }
      } else {
         doAlertDialog(getString(R.string.general_search_error), true);
      }
      return isError;
   }

   protected void initButtons(){
      // The place is captured when the listener is bound, so the button contacts the place that
      // was at position at that moment, not the one shown at tap time.
      final AbstractPlace tempProp = _searchListings.getPlace(position);
      final View call = _headerBar != null ? _headerBar.findViewById(R.id.TopBarCall) : null;
      if(call != null){
         call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ProjectUtil.displayContactDialog(PhotoView.this,
                     tempProp.getBrand(), tempProp);
            }
         });  
      }
   }

   /**
    * @param place - current property
    * @param discView - reference
    * @return prop disclaimer information
    */
   protected View setupDiscView(AbstractPlace place, View discView) {   
      discView.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : 
         getResources().getColor(R.color.app_background));
      //bar for text
      Bitmap logo = (place != null) ? place.getDisclaimerLogo() : null;
      //if no image was found for the prop
      if(logo == null && this._searchListings != null){
         logo = this._searchListings.getDisclaimerLogo();
      }

      //get the text
      String disText = (place != null) ? place.getDisclaimer() : "";
      // A null place yields "" here, so it always falls back to the result set's disclaimer, which
      // may be null and is handled below.
      if(disText.length() < 1 ){
         disText = _searchListings.getDisclaimer();
      }
      // get rid of spaces
      String disclaimer = (disText != null && disText.length() >= 10) ? disText.trim() : "";

      TextView line = (TextView)discView.findViewById(R.id.line);
      line.setBackgroundColor(_brandConfig != null ? _brandConfig.getTextColor() :
         getResources().getColor(R.color.app_text_color));

      //get ref to image 
      ImageView i = (ImageView)discView.findViewById(R.id.brlogo);
      //set image to view area
      if(logo != null) {
         i.setImageBitmap(logo);
         i.setVisibility(View.VISIBLE);
      } else {
         i.setVisibility(View.GONE);
      }

      //display text
      TextView tv = (TextView)discView.findViewById(R.id.discText);
      tv.setText(Html.fromHtml(disclaimer));
      tv.setTextColor(_brandConfig != null ? _brandConfig.getTextColor() :
         getResources().getColor(R.color.app_text_color));
      tv.setTextSize(AbstractResultAdapter.DISCLAIMER_FONT_SIZE);
      tv.setPadding(0, 3, 0, 5);
      tv.setMovementMethod(LinkMovementMethod.getInstance());

      // The container takes no clicks or focus itself; link taps are handled by the TextView's
      // movement method.
      discView.setClickable(false);
      discView.setFocusable(false);
      discView.setFocusableInTouchMode(false);
      discView.setVisibility(View.VISIBLE);
      return discView;
   }

   /**
    * Parses the place description by spaces. For "Beds: 3 Baths: 2 Listing Id: A1" the loops give
    * beds "Beds: 3" and baths "Baths: 2" (each takes its marker token plus the next token, then
    * stops), and listingID takes everything from "Listing Id:" to the end. A glued token such as
    * "Beds:3" passes contains but never equals the marker, so that row stays hidden.
    */
   protected View getImageText(AbstractPlace p, View photoPropView) {
      int textColor = (_brandConfig != null) ? _brandConfig.getTextColor() :
         getResources().getColor(R.color.app_text_color);
      int textHeaderSize;
      int textSize = ProjectUtil.getPropertyListFontHeight();
      // Header rows (price, beds, baths) are 5 units larger than the list font height; the other
      // rows use the list height.
      textHeaderSize = textSize + 5;
      String bedsBathInfoStr = (p != null) ? p.getDescription() : "", beds = "", baths = "";
      int strLength = bedsBathInfoStr.length();
      String listingID = "";
      String address = null;

      if(bedsBathInfoStr.contains("Beds:")){
         String[] tokens = bedsBathInfoStr.split(" ");
         for(String string : tokens){
            if("Beds:".equals(string)){
               beds = string ;
            } else if (beds.length() > 0){
               beds += " " + string;
               break;
            }
         }
      }

      if(bedsBathInfoStr.contains("Baths:")){
         String[] tokens = bedsBathInfoStr.split(" ");
         for(String string : tokens){
            if("Baths:".equals(string)){
               baths = string ;
            } else if (baths.length() > 0){
               baths += " " + string;
               break;
            }
         }
      }



      if(bedsBathInfoStr.contains("Listing Id:")){
         int index = bedsBathInfoStr.indexOf("Listing Id:");
         listingID = bedsBathInfoStr.substring( index, strLength);
      }
      String dist = p.getDistance();

      // With its two separators the address is never empty, so the address row shows for every
      // non-null place.
      if(p != null) {
         address = p.getStreet() + ", " + p.getCity()+ ", " + p.getState();
      }

      TextView priceView = (TextView) photoPropView.findViewById(R.id.price);
      priceView.setSingleLine();
      priceView.setTextColor(textColor);
      priceView.setTextSize(textHeaderSize);
      if(p != null){
         // The price view keeps whatever text it had when p is null; otherwise it gets the trimmed
         // price with a "Price: " prefix.
         priceView.setText("Price: " + p.getPrice().trim());
      }
      TextView bedsView = (TextView) photoPropView.findViewById(R.id.beds);

      if(beds.length() > 0) {
         bedsView.setSingleLine();
         bedsView.setText(beds);
         bedsView.setTextSize(textHeaderSize);
         bedsView.setTextColor(textColor);
         bedsView.setVisibility(View.VISIBLE);
      } else {
         bedsView.setVisibility(View.GONE);
      }
      TextView bathsView = (TextView) photoPropView.findViewById(R.id.baths);

      if(baths.length() > 0) {
         bathsView.setSingleLine();
         bathsView.setText(baths);
         bathsView.setTextSize(textHeaderSize);
         bathsView.setTextColor(textColor);
         bathsView.setVisibility(View.VISIBLE);
      } else {
         bathsView.setVisibility(View.GONE);
      }

      TextView addressView = (TextView) photoPropView.findViewById(R.id.address);

      if(address != null && address.length() > 0) {
         addressView.setTextSize(textSize);
         addressView.setText(address);
         addressView.setTextColor(textColor);
         addressView.setVisibility(View.VISIBLE);
      } else {
         addressView.setVisibility(View.GONE);
      }

      TextView distanceview = (TextView)photoPropView.findViewById(R.id.distance);
      if(dist != null && dist.length() > 0){
         distanceview.setTextSize(textSize);
         // Distance text is shown as given, followed by " from current location".
         distanceview.setText(dist+" from current location");
         distanceview.setTextColor(textColor);
         distanceview.setVisibility(View.VISIBLE);
      } else {
         distanceview.setVisibility(View.GONE);
      }
      String lister = p.getLister();
      TextView courtesyView = (TextView) photoPropView.findViewById(R.id.courtesy);
      // The courtesy row is hidden when the lister text is empty.
      if(lister.length() > 0){
         courtesyView.setTextSize(textSize);
         courtesyView.setText(p.getLister());
         courtesyView.setTextColor(textColor );
         courtesyView.setVisibility(View.VISIBLE);
      } else {
         courtesyView.setVisibility(View.GONE);
      }
      TextView listingIdView = (TextView) photoPropView.findViewById(R.id.listingId);
      if(listingID.length() > 0){
         listingIdView.setTextSize(textSize);
         listingIdView.setText(listingID);
         listingIdView.setTextColor(textColor);
         listingIdView.setVisibility(View.VISIBLE);

      } else {
         listingIdView.setVisibility(View.GONE);
      }
      return photoPropView;
   }

   protected View setupPicView(){
      // The new adapter also serves as the item-click listener; setSelection must follow
      // setAdapter so the restored position exists in the gallery.
      ga = new GalleryAdapter();
      this.g = (Gallery) findViewById(R.id.photos);
      g.setOnItemClickListener(ga);
      g.setAdapter(ga);   //important to set the adapter for this item
      g.setSelection(position);    //make sure the right position in the gallery is visible
      return g; 
   }

   public static void setResultSet(PlaceResults rs) {
      // Clears any previously handed-over property along with setting the results.
      setResultSet(rs, null);
   }

   public static void setResultSet(Property prop) {
      PhotoView.tempPropAlienData = prop;
   }

   public static void setResultSet(PlaceResults rs, Property prop) {
      // Static handoff read by the next PhotoView created; call before starting the activity.
      PhotoView._searchListingsAlienData = rs;
      PhotoView.tempPropAlienData = prop;
   }

   /**
    * Option menu
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      boolean displayMenu = true;
      // While SearchRunnable reports an active server call, nothing is added and false is
      // returned, so no menu is shown.
      if(!SearchRunnable.isServerCallActive) {
         // Boolean.parseBoolean yields true only for the text "true" in any case, so any other
         // value in this resource leaves out the Area item.
         if(Boolean.parseBoolean(getString(R.string.is_c21_build))){
            menu.add(Menu.NONE, MENU_AREA, 1, "Area").setIcon(R.drawable.area);
            if(getLoginCount() < 3 ) {
               String txt = getResources().getString(R.string.area_toast_prompt);
               Toast t = Toast.makeText(this, txt, Toast.LENGTH_LONG);
               t.setGravity(Gravity.CENTER, 0, 0);
               t.show();
            } 
         }
         // The third argument is the order, so Contact (1), View (2), Refine (3), Save and Sort
         // (4) and Navigate (5) appear in that order.
         menu.add(0, MENU_CALL, 1, "Contact").setIcon(R.drawable.menu_call ); 
         menu.add(0, MENU_REFINE, 3, "Refine").setIcon(R.drawable.menu_refine );
         if(ProjectUtil.isSaveEnabled(SearchProvider.getInstance().getApplication())){
            menu.add(0, MENU_SAVE, 4, "Save").setIcon(R.drawable.menu_save);
         }
         if(ProjectUtil.isTurnByTurnNavAvailable(this)){
            menu.add(0, MENU_NAV, 5, "Navigate").setIcon(R.drawable.navigation);
         }
         menu.add(0, MENU_VIEW, 2, "View").setIcon(R.drawable.menu_view);
         if(_searchListings != null){
            menu.add(Menu.NONE, MENU_SORT, 4, "Sort results").setIcon(R.drawable.menu_sort);
         }
      } else {
         displayMenu = false;
      }

      return displayMenu;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      return handleOptionsItemSelection(item.getItemId());  
   }

   protected boolean handleOptionsItemSelection(int itemId) {
      // Returns true for every handled id, including the no-op MENU_SEND and MENU_CALL, and false
      // for unknown ids so the platform's default handling applies.
      boolean retValue = true;
      switch (itemId) {
      case MENU_AREA:
         // Empty hook here; the area data type is then taken from the server's application setting
         // before the dialog opens.
         setLocationParams();
         ProjectUtil.setAreaViewDataType(_server.getApplication());
         FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Area");
         ProjectUtil.displayAreaViewDialog(this, ProjectUtil.getAreaViewDataType(), PHOTO_VIEW_ID);
         break;     
      case MENU_LIST:
         goToList();
         break;
      case MENU_REFINE:
         FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Refine");
         onRefine();
         break;
      case MENU_MAP:
         switchToMap();
         break;
      case MENU_HOME:
         FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Home");
         ProjectUtil.goHome(this);
         break;
      case MENU_SORT:
         FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Sort");
         showSortDialog();
         break;
      case MENU_SAVE:
         // The brand is stored before launching SaveSearch, along with the result set named for
         // saving.
         _savedBrand = _brandConfig;
         SaveSearch.setSaveName(_searchListings, null);
         ProjectUtil.sendIntent(this, SaveSearch.class.getName(), "savetype", SaveSearch.SAVE_SEARCH);    
         break;
      case MENU_SEND: 
         break;
      case MENU_CALL: 
         break;
      case MENU_VIEW:
         ProjectUtil.displayViewTypes("Search Result View As", 
               PHOTO_VIEW_ID, this, new String[] {"List", PHOTO_VIEW_LABEL, "Map"}, 
               new int[] {R.drawable.menu_list, R.drawable.photo_view, R.drawable.menu_map}, 
               new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
               // Choice 1 is this photo view itself, so only 0 (list) and 2 (map) act.
               switch(which){
               case 0:handleOptionsItemSelection(MENU_LIST);
               break;
               case 2: handleOptionsItemSelection(MENU_MAP);
               break;
               }
            }
         });  
         break;
      case MENU_NAV: 
         FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Directions/Navigation");
         // Uses the gallery's selected item rather than the position field, which tracks the last
         // rendered item.
         AbstractPlace prop = _searchListings.getPlace(g.getSelectedItemPosition());
         ProjectUtil.triggerNavigation(this, prop);
         break;
      default:
         retValue = false;
      }
      return retValue;
   }


   /**
    * Dialog to display for the send info dialog
    */
   public void displaySendInfoDialog(Activity c, final BrandingInformation binfo, final Property p){
      // Items are added conditionally, so onClick dispatches on the label, not the index; without
      // call support the list is Email, Facebook, Twitter and index 0 means Email.
      final List<String> items = new ArrayList<String>();

      final String bname = binfo != null ? binfo.getBrandName() : null;

      new ProjectUtil();
      boolean callFlag = ProjectUtil.isCallAvailable(getApplicationContext());

      if (callFlag) {
         items.add("Text Message");
      }
      items.add("Email");
      /** Social site share option is not available for Recently Sold project */
      if(!"RECENTLY_SOLD".equalsIgnoreCase(_server.getApplication()))
      {
         items.add("Facebook");
         items.add("Twitter");
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(c).setCancelable(false);
      builder.setTitle("Share This Property");
      builder.setInverseBackgroundForced(true);
      builder.setNegativeButton("Cancel", null);
      builder.setItems (items.toArray( new CharSequence[0]),
            new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog, int item) {
            // The dialog is closed before the chosen share action starts its own server call.
            dialog.cancel();
            final String label = items.get(item);
            if ("Text Message".equals(label)) {
               FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Share", "Text Message");
               FlurryLogger.logFlurryEvent("01-Share by Screen", "Text", "Photo View");
               if(bname != null) {
                  FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Text", bname);
               }
               doSms (p);   
            }        
            else if ("Email".equals(label)) {
               FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Share", "Email");
               FlurryLogger.logFlurryEvent("01-Share by Screen", "Email", "Photo View");
               if(bname != null) {
                  FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Email", bname);
               }
               doEmail (p);    
            }  
            else if ("Facebook".equals(label)) {
               FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Share", "Facebook");
               FlurryLogger.logFlurryEvent("01-Share by Screen", "Facebook", "Photo View");
               if(bname != null){
                  FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Facebook", bname);
               }
               postToFaceBook(p);;   
            }
            else if ("Twitter".equals(label)) {
               FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Share", "Twitter");
               FlurryLogger.logFlurryEvent("01-Share by Screen", "Twitter", "Photo View");
               if(bname != null){
                  FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps", "Twitter", bname);
               }
               postToTwitter(p);   
            }
         }
      });

      AlertDialog alert = builder.create();
      alert.show();
   }

   /**
    * Fetches the SMS text for the property, rebuilds the screen, then hands the text to the SMS
    * composer.
    */
   void doSms (final Property tempProp) {
      final SearchRunnable dosms = new SearchRunnable(this, 1) {
         private String textMsg =  "";

         @Override
         protected void doSearch() {
            textMsg = _server.getSmsMsg(tempProp.getPropertyId(), "1234567");
         }

         @Override
         protected void doneLoading() {
            setupViewLocal();  
            ProjectUtil.sendSMS(PhotoView.this, textMsg); 
         }
      };
      dosms.go();
   }

   /**
    * Asks for sharing data with type "T"; the tweet is posted only if a message came back, but the
    * screen is rebuilt either way.
    */
   private void postToTwitter(final Property tempProp) {
      final SearchRunnable shareTweet = new SearchRunnable(this, 1) {

         String text = null;

         @Override
         protected void doSearch() {
            Response res = _server.getSMSSharingData(tempProp.getPropertyId(), "T");
            text = (res != null) ? res.getMessage() : null;
         }

         @Override
         protected void doneLoading() {
            if(text != null) {
               ProjectUtil.postToTwitter(PhotoView.this, text);
            }
            setupViewLocal(); 
         }
      };
      shareTweet.go();
   }

   /**
    * Uses the email sharing call with type "F" and posts its message and URL only when a Share
    * object came back; the screen is rebuilt either way.
    */
   private void postToFaceBook(final Property tempProp) {
      final SearchRunnable shareTweet = new SearchRunnable(this, 1) {

         Share s = null;

         @Override
         protected void doSearch() {
            Response res = _server.getEmailSharingData(tempProp.getPropertyId(), "F");
            s = (res != null) ? res.getShare() : null;
         }

         @Override
         protected void doneLoading() {
            if(s != null) {
               ProjectUtil.postToFacebook(PhotoView.this, s.getMessage(), s.getUrl());
            }
            setupViewLocal(); 
         }
      };

      shareTweet.go();
   }

   @SuppressWarnings("unused")
   private void   openBrowser(final String  url )
   {
      runOnUiThread( new Runnable()
      {
         public void run()
         {
            Intent browser = new Intent( Intent.ACTION_VIEW, Uri.parse( ProjectUtil.encode( url)));
            startActivity( browser);
         }
      });
   }

   /**
    * Builds an ACTION_SEND intent typed application/octet-stream; recipient, body and subject are
    * added only when the server returned email data, otherwise the email chooser gets an intent
    * without them.
    */
   protected void doEmail(final Property tempProp) {
      final SearchRunnable doemail = new SearchRunnable(this, 1) {
         private Email frndEmail = null;
         @Override
         protected void doSearch() {
            Response res = _server.getFriendEmailListing(tempProp.getPropertyId());
            if(res != null)  {
               frndEmail = res.getEmail();
            }
         }
         @Override
         protected void doneLoading() {
            Intent msg=new Intent(android.content.Intent.ACTION_SEND);
            msg.setType("application/octet-stream");    
            if(frndEmail != null) {
               msg.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {frndEmail.getTo()});
               msg.putExtra(android.content.Intent.EXTRA_TEXT, frndEmail.getBody());
               msg.putExtra(android.content.Intent.EXTRA_SUBJECT, frndEmail.getSubject());
            }
            setupViewLocal();
            ProjectUtil.showEmailClientOptions(PhotoView.this, msg, false);
         }
      };
      doemail.go();
   }

   /**
    * Do a refine search
    */
   protected void onRefine() {
      // Fetches refine settings from the server, parks them in DataDictionary under
      // "refineParams", and passes that key in the "chacheParam" extra so RefineSearch can look
      // them up; it starts with request code 101.
      final SearchRunnable refineopts = new SearchRunnable(this) {
         RefineSettings refineSettings = null;

         @Override
         protected void doSearch() {
            refineSettings = _server.getRefineSettings();
         }

         @Override
         protected void doneLoading() {
            Intent refineIntent = new Intent();
            refineIntent.setClassName(PhotoView.this, "com.lorranix.android.search.RefineSearch");
            refineIntent.putExtra("searchtype", _searchListings.getSearchType());
            refineIntent.putExtra("defaultView", PHOTO_VIEW_ID); 
            refineIntent.putExtra("chacheParam", "refineParams");
            DataDictionary.getInstance().putData("refineParams", refineSettings);
            startActivityForResult(refineIntent, 101);
         }
      };
      refineopts.go();
   }

   private void switchToMap() {
      // SearchMapper gets the same result set and brand through its statics, and this activity
      // finishes so only one result view stays on the back stack.
      SearchMapper.setResultSet(_searchListings);
      SearchMapper.setBrandConfig(_brandConfig);
      ProjectUtil.sendIntent(this, "com.lorranix.android.mapper.SearchMapper", "searchtype", _searchType);
      finish();
   }

   /**
    * addtional set up for MapView, none neccessary for android
    */
   public void setLocationParams() {
   }

   private void goToList(){
      // Mirrors switchToMap: the results are handed to SearchResults statically and this activity
      // finishes.
      SearchResults.setResults(_searchListings);
      ProjectUtil.sendIntent(this, "com.lorranix.android.results.SearchResults", "searchtype", _searchType);
      finish();
   }

   public synchronized void interruptImgDownloadThread(){
      // Interrupting only sets the flag; the worker checks it between positions and before storing
      // bytes, so a download already in progress runs until it returns, and its result is
      // discarded.
      if( largeImageDownloadThread != null  && largeImageDownloadThread.isAlive() ) {
         largeImageDownloadThread.interrupt();
      }
   }
   private synchronized void downloadCurrentImage(int pos) {
      // The position is always pushed; a new worker starts only when none is alive, so at most one
      // worker started here runs at a time. Duplicate positions are harmless because the worker
      // skips cached ones.
      if( largeImageDownloadThread != null  && largeImageDownloadThread.isAlive() ) {
         imageDownloadRequest.push(pos);  	
      } else {
         imageDownloadRequest.push(pos);
         downloadInNewThread();
      }
   }

   private synchronized void downloadInNewThread(){
      // Drains the stack newest first, skipping positions already cached. For a place without a
      // thumbnail URL a fixed image endpoint is used instead. With DEVICE_WIDTH 480 the request
      // gets "&height=480&width=480&quality=0.9". Stored bytes trigger notifyDataSetChanged on the
      // UI thread, which re-renders items so updateImage finds them in the cache.
      largeImageDownloadThread = new Thread(){
         @Override
         public void run(){
            while(imageDownloadRequest.size() > 0  && !isInterrupted()){
               int curPos = imageDownloadRequest.pop();
               if(_displayImgs.get(curPos) == null){
                  // No place is looked up while the result set is null or empty.
                  AbstractPlace ap = (_searchListings != null && _searchListings.placeCount() > 0 )? _searchListings.getPlace(curPos) : null;
                  String thumbnailUrl = (ap != null) ? ap.getThumbnailUrl() : null;
                  if(thumbnailUrl == null){
                     thumbnailUrl = DataProvider._baseUrl+"PropertyImage.action?";
                  }
                  if(thumbnailUrl != null){
                     StringBuilder url = new StringBuilder(thumbnailUrl);
                     url.append("&height=").append(ProjectUtil.DEVICE_WIDTH - HORIZONTAL_PAD);
                     url.append("&width=").append(ProjectUtil.DEVICE_WIDTH+HORIZONTAL_PAD);
                     url.append("&quality=").append(QUALITY);
                     byte[] downloaded = DataProvider.downloadBitmapBytes(url.toString());
                     if(downloaded != null && !isInterrupted()){
                        _displayImgs.put(curPos, downloaded);
                        runOnUiThread(new Runnable(){
                           public void run(){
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

   //load the next page of search results
   protected synchronized void nextPage() {
         // position is set to the current count before loading (20 loaded places gives 20), so the
         // rebuilt gallery opens on the first new item; it is set even when a load is already
         // running.
         FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Next Page");
        position  = _searchListings.placeCount();
      // Only one page load is started until setupViewLocal clears searchThread.
      if(searchThread == null){
         searchThread = new SearchRunnable(this, 1, "Loading Properties..") {

            @Override
            protected void doSearch() {   
               _searchListings.forwardFill();
            }

            @Override
            protected void doneLoading() {
               // On this error code the login screen is opened with a message instead of
               // rebuilding, and searchThread stays set, so nextPage starts no further load in
               // this instance.
               if("03002".equals(DataProvider.getLastErrorCode())){
                  FlurryLogger.logFlurryEvent("01-Pro Login", "Where Used", "SearchResult List- Restore Session");
                  Map<String,Object> data = new HashMap<String,Object>();
                  data.put("message", "Your Pro login session is expired. Please login to continue search");
                  ProjectUtil.sendIntentWithFilters(PhotoView.this,
                        "ProAuthenticate", data, false);
               } else {
                  
               setupViewLocal();
               }
            }
         };
         searchThread.go();
      }
   }



   /**
    * Cached bytes are decoded and scaled to DEVICE_WIDTH by 0.75 of it (480 gives 480×360).
    * Without cached bytes, a missing thumbnail or one narrower than the device shows the
    * downloading placeholder and progress bar and queues a download. A wide enough thumbnail is
    * used directly and its downloadThumbnail bytes are cached.
    */
   protected void updateImage(int position, View convertorView, AbstractPlace p) {
      Bitmap bm = null;
      if(_displayImgs != null && _displayImgs.get(position) != null){
         if (_displayImgs.containsKey(position)){ //render the image 
            byte[] barray = _displayImgs.get(position);
            Bitmap temp;
            if(barray != null){
               temp = BitmapFactory.decodeByteArray(barray, 0, barray.length);
            }else{
               temp = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo);
            }
            if(temp != null){
               bm = Bitmap.createScaledBitmap(temp, ProjectUtil.DEVICE_WIDTH, 
                     (int)(ProjectUtil.DEVICE_WIDTH*0.75F), false);   
            }
            //hide progress bar
            convertorView.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
         }
      }else{
         Bitmap temp = (p != null)? p.getThumbnail() : null;
         //load the image
         if(temp == null || (temp.getWidth() < ProjectUtil.DEVICE_WIDTH)){
            temp = ProjectUtil.RES_DOWNLOADING;
            //show progress bar
            convertorView.findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
            downloadCurrentImage(position);
         } else {
            _displayImgs.put(position, p.downloadThumbnail());
            //hide progress bar
            convertorView.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
         }
         if(temp != null){
            bm = Bitmap.createScaledBitmap(temp, ProjectUtil.DEVICE_WIDTH, 
                  (int)(ProjectUtil.DEVICE_WIDTH*0.75F), false); 
         }
      }

      this.fitLayout(convertorView, bm);
   }

   /**
    * A null bitmap hides the image view rather than leaving a stale picture from a recycled item
    * view.
    */
   protected void fitLayout(View convertorView, Bitmap bm) {
      ImageView vv = (ImageView)convertorView.findViewById(R.id.thumb);
      if(bm != null) {
         vv.setImageBitmap(bm);
         vv.setVisibility(View.VISIBLE);
      } else {
         vv.setVisibility(View.GONE);
      }

   }
   /**
    * Counts the loaded places, returns each index as its id and null as its item, sends rendering
    * to buildScreen and clicks to handleSelection.
    */
   public class GalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
      private int position;
      public GalleryAdapter() {
      }

      public Object getItem(int i) {
         return null;
      }

      public long getItemId(int i) {
         return i;
      }
      public int getPossition(){
         return position;
      }
      public int getCount() {
         return _searchListings != null? _searchListings.placeCount() : 0;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         return buildScreen(position, convertView, parent);
      }

      public void onItemClick(AdapterView<?> av, View vv, int position, long id) {
         handleSelection(position);
      }
   }

   protected View buildScreen(final int position, View convertView, ViewGroup parent) {
      // Inflates only when the gallery has no recycled view to reuse; a reused view gets all its
      // text, visibility and image reset below.
      if(convertView == null) {
         convertView = View.inflate(parent.getContext(), R.layout.photo_view_item, null);
      }
      // The activity-wide position follows the most recently rendered item, which initButtons and
      // nextPage rely on.
      this.position= position;
      AbstractPlace p = _searchListings.getPlace(position);
      updateImage(position, convertView, p);

      View details = convertView.findViewById(R.id.detailInfo);
      details.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            handleSelection(position);
         }
      });

      View photo_prop_detLayout = convertView.findViewById(R.id.photo_prop_descLayout_ref);
      View photo_prop_discLayout = convertView.findViewById(R.id.disclimer_view_ref);
      if(p != null){
         getImageText(p, photo_prop_detLayout);
         setupDiscView(p, photo_prop_discLayout);
         // Loads the next page when the last loaded item is rendered and the server reports more.
         // With 20 loaded and 50 total, position 19 gives 19 == 19 and 49 > 19, so nextPage runs;
         // with 20 total, 19 > 19 is false and nothing happens.
         if(position == _searchListings.placeCount() - 1 && (_searchListings.getTotalPlaces() - 1) > position){
            nextPage();  
         }
      }

      return convertView;
   }
   private void showSortDialog() {
      // Options come from the server; choosing one stores it, logs it and reruns the search
      // through callSearchResults with PHOTO_VIEW_ID, so the results reopen in photo layout.
      final String[] items = _server.getSortOptions();

      AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
      builder.setTitle("Sort results");
      builder.setItems (items, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int item) {
            _server.setSortOption(items[item]);
            FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Selected", "Sort");
            FlurryLogger.logFlurryEvent("01-Search results Photo/Gallery View", "Sort", items[item]);
            ProjectUtil.callSearchResults(PhotoView.this, _searchListings.getSearchType(), PHOTO_VIEW_ID);
         }
      }
      );
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.cancel();
         }
      });

      AlertDialog alert = builder.create();
      alert.show();
   }
   @Override
   public void onBackPressed() {
      // The back event is logged after the platform has handled the press.
      super.onBackPressed();
      FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Back");
      
   }
   /**
    * Called for gallery item clicks and detail-area taps; empty here, and being protected it can
    * be overridden by subclasses.
    */
   protected void handleSelection(int position) {
   }
   public static void setBrandConfig(BrandingInformation _brandConfig) {
      // Static so it can be set before launch; setupView applies it to _brandConfig.
      pageBrand = _brandConfig;
   }
   
}
