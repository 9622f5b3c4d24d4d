/*
 * Base adapter that exposes the places of an AbstractPlace as list rows, leaving the row views to
 * subclasses. Results can be replaced later through setPlaceResults, which refreshes any attached
 * list.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.android.thirdparty.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;

public abstract class ListingsAdapter extends BaseAdapter {
  
  protected final int LIST_ITEMS_ID;
  protected AbstractPlace mResults;
  protected BrandingInformation mBrand;
  protected AQuery listAQ;
  protected Activity mResultsUI;
  
  
  /**
   * Package-private, so only adapters in this package can subclass; the AQuery helper is bound to
   * the given activity.
   */
  ListingsAdapter ( AbstractPlace results, BrandingInformation brand, Activity resultsUI, final int itemsID){
    this.mResults = results;
    this.mBrand = brand ;
    this.mResultsUI = resultsUI;
    
    listAQ = new AQuery( resultsUI);
    
    LIST_ITEMS_ID = itemsID;
 
  }
  
  
  
  /*
   * set the object data in the list and update UI 
   */
  public void setPlaceResults(PlaceResults results){
    mResults = results;
    
    // Makes attached views query getCount and the rows again.
    notifyDataSetChanged();
  }
  
  @Override
  public int getCount() {
    // With no results, the list shows as empty.
    return ( mResults != null ) ? mResults.placeCount() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Unlike getCount, there is no null check, so mResults must be set; positions run from 0 to
    // getCount() minus one.
    return mResults.getPlace( position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }
  
}
