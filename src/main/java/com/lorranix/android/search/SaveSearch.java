/*
 * Lets the user name and save either the current search or one property to the favourites on the
 * server. A caller first runs the static setSaveName to compute a suggested name, then starts the
 * activity with a "savetype" extra (SAVE_SEARCH when absent) and, for a property, a "saveid"
 * extra. onCreate reads both extras into static fields and fills the entry with the suggestion.
 * Enter or the button calls doSave, which checks the name and hands the server call to a
 * SearchRunnable whose doneLoading closes the activity; _notSavedYet lets only one save start per
 * activity.
 */
package com.lorranix.android.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;

public class SaveSearch extends ActivityCommon implements View.OnClickListener
{
  private static final String SEARCH_INITIAL = "Save to Favorites";

  private static final String PROPERTY_INITIAL = "Save to Favorites";
  /**
   * Set true by the save thread after each search save, whatever the server answered; savePropFlag
   * below does the same for property saves.
   */
  public static boolean saveSearchFlag = true;
  public static boolean savePropFlag = true;

  /**
   * True until doSave hands a non-empty name to the save thread; both Enter and the button check
   * it.
   */
  private boolean _notSavedYet = true;
  public static final int SAVE_PROPERTY = 0;
  public static final int SAVE_SEARCH = 1;

  /**
   * Static, so setSaveName can fill _suggestedName before any instance exists; onCreate overwrites
   * _saveType and _propertyId from the launching intent each time, and the save thread reads them
   * through the class.
   */
  private static int _saveType;
  private static String _propertyId;
  private static String _suggestedName;

  private TextView _savePrompt;
  private EditText _saveName;
  private Button _saveButton;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // When ProjectUtil reports the app was killed, onCreate stops here and builds no views.
    if (ProjectUtil.isAppKilled(this)) {
       return;
     }
    setContentView(R.layout.save_search);
    // addHeaderBar runs before the colour calls below because it may replace _brandConfig with the
    // home brand they read.
    addHeaderBar();

    this.findViewById(R.id.save_search_template).setBackgroundColor(_brandConfig.getBackgroundColor2());
    // A missing extra means a search save, and _propertyId then stays null.
    _saveType = this.getIntent().getIntExtra("savetype", SAVE_SEARCH);
    _propertyId = this.getIntent().getStringExtra("saveid");

    _saveName = (EditText )this.findViewById(R.id.EditSearchName);
    _savePrompt = (TextView )this.findViewById(R.id.TextView01);
    _savePrompt.setTextColor(_brandConfig.getTextColor2());
    _saveButton = (Button )this.findViewById(R.id.SaveButton);
    _saveButton.setOnClickListener(this);

    setTexts();

  }
  /**
   * Colours the header and shows the brand's header image, or the bundled login_header image when
   * the brand has none, at half its intrinsic size: a 600x120 image gets a 300x60 view. Nothing
   * changes when the layout has no header or no home brand exists.
   */
  protected void addHeaderBar() {
    BitmapDrawable drawable;
    ViewGroup hdr = (ViewGroup )findViewById(R.id.HeaderBar);
    drawable = null;
    if (hdr != null) {
      _brandConfig = SearchProvider.getHomeBrand();

      if (_brandConfig != null) {
        hdr.setBackgroundColor(_brandConfig.getHeaderColor());
        Bitmap bmdtemp = _brandConfig.getHeaderImage();
        
        if (bmdtemp != null) {
          BitmapDrawable d = new BitmapDrawable(this.getResources(), bmdtemp);
          drawable = d;
        }

        if (drawable == null) {
          BitmapDrawable d = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
          drawable = d;
        }

        if (drawable != null) {
          ImageView iv = (ImageView )hdr.findViewById(R.id.ImageView01);
          iv.getLayoutParams().height = (drawable.getIntrinsicHeight() / 2);
          iv.getLayoutParams().width = (drawable.getIntrinsicWidth() / 2);
          iv.setImageDrawable(drawable);
        }
      }
    }
  }

  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean rtnval = false;
     switch (event.getKeyCode()) {
     // Until a save has started, Enter's first key-down saves; doSave clears
     // _notSavedYet once a save starts, so later ones go to the default dispatch and cannot start
     // a second save, while an empty name can still be corrected.
     case KeyEvent.KEYCODE_ENTER:
       if (_notSavedYet) {
         if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
           doSave();
         // Enter is consumed even on key-up and repeats, so while no save has started it never
         // reaches the focused view.
         rtnval = true;
       } else {
         rtnval = super.dispatchKeyEvent(event);
       }
       break;
     default:
         rtnval = super.dispatchKeyEvent(event);
   }

    return rtnval;
  }

  /**
   * Only the button label depends on the save type; the prompt text is the same for both.
   */
  private void setTexts()
  {
    if (_saveType == SAVE_PROPERTY) {
      _saveButton.setText("Save Your Property  ");
      _savePrompt.setText("Save to Favorites");
    }
    else {
      _saveButton.setText("Save Your Search  ");
      _savePrompt.setText("Save to Favorites");
    }

    // Shows whatever the last setSaveName call left, so the suggestion belongs to the most recent
    // caller.
    _saveName.setText(_suggestedName);
  }

  /**
   * The activity closes itself whenever it comes back after being stopped, so it is not shown
   * again once left.
   */
  public void onRestart() {
    super.onRestart();
    this.finish();
  }

  private void  doSave()
  {
    final String txt = ProjectUtil.textFromEntry(_saveName);

    // An empty or null name shows an alert and leaves _notSavedYet true, so the user can type a
    // name and try again.
    if ((txt == null) || (txt.equals("")))
    {
      doAlertDialog(getString(R.string.no_savename_error), false);
    }
    else {
      // Kept so doneLoading can close this activity from inside the runnable.
      final SaveSearch search=this;
      SearchRunnable savethread = new SearchRunnable(this) {
        protected void doSearch() {
          String result;
          if (SaveSearch._saveType == SaveSearch.SAVE_SEARCH) {
            result = SaveSearch.this._server.saveCurrentSearch(txt);
            saveSearchFlag = true;
          } else {
            result = SaveSearch.this._server.saveProperty(SaveSearch._propertyId, txt);
            savePropFlag = true;
          }

          // An empty or null server answer is replaced by DataProvider's last error, so the dialog
          // shows either the server's text or that error.
          if ((result == null) || (result.length() < 1)) {
            result = DataProvider.getLastError();
          }
          showErrorDialog(result, null);
        }

        protected void doneLoading()
        {
          search.finish();
        }
      };
      // Cleared before go so presses made while the save runs cannot start a second one.
      _notSavedYet = false;
      savethread.go();
    }
  }

  public void onClick(View v)
  {
    // The button saves only while nothing has been sent yet, like Enter.
    if (v.equals(_saveButton) && _notSavedYet)
      doSave();
  }

  /**
   * With a place, the name is its street, then a space and the basic display of a Property (a lone
   * space when that text contains "null"), then " Price:" and the display price when known: "12
   * Oak St" with "3bd 2ba" and "300000" gives "12 Oak St 3bd 2ba Price:300000". A non-null list
   * then replaces that with a label for the search type and the first place's street, or an empty
   * street when the list has no first place. With both arguments null the name is empty.
   */
  public static void setSaveName(PlaceResults list, AbstractPlace prop)
  {
    String suggest = "";
    String price = null;

    _suggestedName = "";

    if (prop != null) {
      String bedsBath = "";
      if ((prop instanceof com.lorranix.android.model.Property)) {
        bedsBath = " " + ((com.lorranix.android.model.Property)prop).getBasicDisplay();

        if (bedsBath.contains("null")) {
          bedsBath = " ";
        }
      }

      DisplayAttributes da = null;
      if (prop != null) {
        da = prop.getDisplayAttr();
      }
      if (da != null) {
        price = da.getDisplayPrice();
      }
      suggest = prop.getStreet() + bedsBath;
      suggest += (price != null ? " Price:" + price : "");
    }
    _suggestedName = suggest;
    if (list != null) {
      String s = "";
      if (list.getPlace(0) != null) {
        s = list.getPlace(0).getStreet();
      }
      switch (list.getSearchType()) {
      case SearchProvider.SEARCH_GPS: 
        _suggestedName = "GPS - " + s;
        break;
      case SearchProvider.SEARCH_ADDRESS: 
        _suggestedName = "Address - " + s;
        break;
      case SearchProvider.SEARCH_COMMUNITY: 
        _suggestedName = "Neighborhood Search - " + s;
        break;
      case SearchProvider.SEARCH_ZIPCODE: 
        // Unlike the other cases this reads the zip of the first place, or an empty text when there
        // is none.
        _suggestedName = "Zipcode - " + (list.getPlace(0) != null ? list.getPlace(0).getZip() : "");
        break;
      case SearchProvider.SEARCH_HOTPICKS: 
        _suggestedName = "Hot Pick - " + s;
        break;
      case SearchProvider.SEARCH_NUMBER: 
        _suggestedName = "MLS Number for " + s;
        break;
      case SearchProvider.SEARCH_MAP: 
      case SearchProvider.SEARCH_MAP_RESEARCH: 
        _suggestedName = "Map - " + s;
        break;
      case SearchProvider.SEARCH_SAVED: 
      default: 
        _suggestedName = s;
      }
    }
  }
}
