/*
 * Binds unit listings of a Location exactly as SAListingsAdapter does, then rewrites each row's
 * street line so it starts with the unit.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.thirdparty.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;

public class SAUnitListingsAdapter extends SAListingsAdapter {
	
	private static final String TAG="SAUnitListingsAdapter";
	
	public SAUnitListingsAdapter (Location location,BrandingInformation brand,Activity resultsUI, int itemsID) {
		super(location,brand, resultsUI, itemsID);
	}
	
	@Override
	protected void populateLayout( final int position, View convertView, AQuery aq ) {
		// super fills every field first; only the street text is replaced afterwards.
		super.populateLayout(position, convertView, aq);
		TextView street = (TextView) convertView.findViewById( R.id.street );
		AbstractPlace listing = mResults.getPlace(position);
		if(listing!=null){
			String streetStr = listing.getStreet();
			if(streetStr != null){
				String unit = listing.getUnit();
				// e.g. unit '4B' and street '12 Main St' give 'Unit 4B, 12 Main St'.
				streetStr = "Unit "+unit+", "+streetStr;
		    	street.setText( streetStr );
		    	street.setVisibility( View.VISIBLE );
		    	
		    } else {
		    	street.setVisibility( View.GONE );
		    }
	    }
		
	}
}
