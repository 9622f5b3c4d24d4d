/*
 * Builds the disclaimer block shown with results: an optional separator line, an optional logo and
 * an HTML text view with clickable links, stacked top to bottom by RelativeLayout rules.
 * Subclasses must set bgColor and textColor before calling getDisclaimerView, because both are
 * read while the views are built. Each call creates new views and stores the latest container in
 * _disclaimer.
 */
package com.lorranix.android.results.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.util.ProjectUtil;

public abstract class AbstractResultAdapter extends BaseAdapter {

  /**
   * View id given to the separator line; the logo uses this value plus one, so the BELOW rules can
   * refer to either view.
   */
  public static final int DISCLAIMER_RANDOM_ID = 5467347; 
  public static final int LEFT_MARGIN = 5; 
  /**
   * Read from ProjectUtil once, when the class is initialised.
   */
  public static final int DISCLAIMER_FONT_SIZE = ProjectUtil.getPropertyListFontHeight();
  protected static final int DISCLAIMER_INIT_SCALE = 100;
     
  /**
   * Colours are used as given; left at the int default of zero, they are fully transparent.
   */
  protected int bgColor, textColor;
  protected BrandingInformation _currentBrand;
  
  private RelativeLayout _disclaimer;
  
  
  /**
   * Same as the four-argument form, with no separator line.
   */
  protected RelativeLayout getDisclaimerView(String  disc, Bitmap logo, Context parentHandle){
    return getDisclaimerView(disc, logo, parentHandle, false);
  }
  
  @SuppressWarnings("deprecation")
  protected RelativeLayout  getDisclaimerView(String  disc, Bitmap logo, Context parentHandle, boolean  needSeparator){
    
    String disclaimer;
    // Null text or text under ten characters shows as empty, e.g. "Terms" (5 chars) gives "". The
    // length test runs before trim, so padded text of ten or more characters passes even if it is
    // shorter once trimmed.
    if (disc!= null&&disc.length()>=10){
      disclaimer = disc.trim();
    }else{
      disclaimer = "";
    } 
    
    // a previously built disclaimer is not reused; a new view is built every time
    if (_disclaimer!=null){
    }
    
     RelativeLayout lol = new RelativeLayout ( parentHandle);
    
   
     TextView line = null;
     if ( needSeparator) {
       line = new TextView ( parentHandle);
       // Height is in pixels; the -1 width below is MATCH_PARENT, so the 2-pixel line spans the
       // container.
       line.setHeight(2);
       line.setBackgroundColor( textColor);
       line.setId( DISCLAIMER_RANDOM_ID);
       lol.addView ( line, new RelativeLayout.LayoutParams( -1, -2)); 
     }
     
     TextView tv = new TextView ( parentHandle);
     // Html.fromHtml turns markup such as anchor tags into spans, and LinkMovementMethod makes
     // those links respond to taps.
     tv.setText( Html.fromHtml( disclaimer)); tv.setTextColor( textColor);
     tv.setTextSize( DISCLAIMER_FONT_SIZE);
     tv.setPadding( LEFT_MARGIN, 3, 10, 10);
     tv.setMovementMethod ( LinkMovementMethod.getInstance());
     View showview = tv;          
    
     lol.setBackgroundColor(bgColor);
     
     ImageView i = null;
     if ( logo != null) {
       i = new ImageView ( parentHandle);
       i.setImageBitmap( logo);
       i.setId( DISCLAIMER_RANDOM_ID+1);
       i.setPadding( LEFT_MARGIN, 10, 0, 0);
       RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams ( -2, -2);
       if (line!=null)
         layoutparam.addRule( RelativeLayout.BELOW, line.getId());
       lol.addView ( i, layoutparam);
     }
    
    // Text goes below the logo if there is one, else below the separator, else at the top; the
    // logo itself sits below the separator when both exist.
    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams ( -2, -2);
    if ( i != null)
    {
      layout.addRule(RelativeLayout.BELOW, i.getId());
    }
    else if (line!=null)
    {
      layout.addRule( RelativeLayout.BELOW, line.getId());
    }
    
    lol.addView ( showview, layout);
    // The container takes no clicks or focus; link taps are handled by the text view's movement
    // method.
    lol.setClickable( false);
    lol.setFocusable( false);
    lol.setFocusableInTouchMode ( false);
    
    // Overwritten on every call, so only the most recent container is kept.
    _disclaimer = lol;
    
    return lol;
  }
}
