/*
 * Shows the app settings page: a branded header, version details, stored user contact, app id and
 * brand name, plus a button that picks the default search-result view. onCreate takes colours from
 * SearchProvider.getHomeBrand, or from resources when there is no brand, and reads the stored
 * default view. It then styles every label and wires the button to a picker that writes the choice
 * back to preferences under DEFAULT_VIEW_PARAM. onStart and onStop open and close a Flurry
 * session. getViewTypeAdapter and displayViewTypes build an icon-and-text adapter from
 * PopupMenuItem entries.
 */
package com.lorranix.android.login;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

public class SettingsActivity extends AppActivity {

	/**
	 * Preference key under which the chosen default view value is stored; it is public so other
	 * code can read the same setting.
	 */
	public static final String DEFAULT_VIEW_PARAM = "default_view_new";

	private BrandingInformation _brandConfig = null;
	/**
	 * Holds the stored view value. The picker callback updates it, so the next time the picker
	 * opens it gets the current choice.
	 */
	int defaultView = 0;
	
	/**
	 * Does nothing when the layout has no HeaderBar or there is no home brand. Otherwise it paints
	 * the header in the brand colour and shows the brand image, or the bundled login_header
	 * drawable when the brand has none.
	 */
	protected void addHeaderBar() {
		ViewGroup hdr = ( ViewGroup )findViewById( R.id.HeaderBar );

		if ( hdr != null ) {
			_brandConfig = SearchProvider.getHomeBrand();
			if ( _brandConfig != null ) {
	    		hdr.setBackgroundColor( _brandConfig.getHeaderColor() );
	    		Bitmap headerImage = _brandConfig.getHeaderImage();
	    		BitmapDrawable drawable = null;
	    		if(headerImage != null){
	    			 drawable = new BitmapDrawable( getResources(), headerImage ) ;
	    		}
	    		if (drawable == null ) {
	    			drawable = new BitmapDrawable( getResources(), BitmapFactory.decodeResource( getResources(), R.drawable.login_header ) );
	    		}
				if(drawable != null){
				    ImageView iv = ( ImageView )hdr.findViewById( R.id.ImageView01 );
				    // The image view is sized to half the drawable's intrinsic size: a 400x120
				    // image is shown at 200x60.
				    iv.getLayoutParams().height = drawable.getIntrinsicHeight() / 2;
				    iv.getLayoutParams().width = drawable.getIntrinsicWidth() / 2;
				    iv.setImageDrawable( drawable );
				}
			}
		}
	}

	// Flurry Monitoring code
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart( ) {
		super.onStart();
		// Opened here and ended in onStop, so each visible period of this screen is one Flurry
		// session.
		FlurryAgent.onStartSession(SettingsActivity.this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis( FlurryLogger.FLURRY_MILLIS );

	}

	@Override
	public void onStop( ) {
		super.onStop();
	    FlurryAgent.onEndSession(SettingsActivity.this);
	}

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    requestWindowFeature( Window.FEATURE_NO_TITLE );
    setContentView(R.layout.settings_layout);

    _brandConfig = SearchProvider.getHomeBrand();

    // Reads the home brand again itself, so it works whether or not _brandConfig was set just
    // above.
    addHeaderBar();

    defaultView = ProjectUtil.readPrefIntParam( SettingsActivity.this, DEFAULT_VIEW_PARAM);

    // Brand colours take priority over the app's own background and text colours only when a home
    // brand exists.
    int bgColor = ( _brandConfig != null ) ? _brandConfig.getBackgroundColor() : getResources().getColor( R.color.app_background );
    int textColor = ( _brandConfig != null ) ? _brandConfig.getTextColor() : getResources().getColor( R.color.app_text_color );
    int textSize = ProjectUtil.getSettingsFontHeight();

    ScrollView screenView = (ScrollView) findViewById( R.id.screenView );
    screenView.setBackgroundColor(bgColor);

    TextView vNum = ( TextView )findViewById( R.id.appVersionNumber );
    TextView vCode = ( TextView )findViewById( R.id.appVersionCode );
    TextView phoneNo = ( TextView )findViewById( R.id.appPhoneNo );
    TextView email = ( TextView )findViewById( R.id.appemail );
    TextView appid = ( TextView )findViewById( R.id.appId );
    TextView brandName = ( TextView )findViewById( R.id.appName );


    TextView settingsLabel = ( TextView )findViewById( R.id.settingsLabel );
    TextView showSearchResultLabel = ( TextView )findViewById( R.id.showSearchResultLabel );
    TextView otherInformationLabel = ( TextView )findViewById( R.id.otherInformationLabel );

    TextView versionNumberLabel = ( TextView )findViewById( R.id.versionNumberLabel );
    TextView versionCodeLabel = ( TextView )findViewById( R.id.versionCodeLabel );
    TextView phoneNumberLabel = ( TextView )findViewById( R.id.phoneNumberLabel );
    TextView emailIDLabel = ( TextView )findViewById( R.id.emailIDLabel );
    TextView applicationIDLabel = ( TextView )findViewById( R.id.applicationIDLabel );
    TextView applicationNameLabel = ( TextView )findViewById( R.id.applicationNameLabel );

    vNum.setTextSize(textSize);
    vCode.setTextSize(textSize);
    phoneNo.setTextSize(textSize);
    email.setTextSize(textSize);
    appid.setTextSize(textSize);
    brandName.setTextSize(textSize);

    settingsLabel.setTextSize(textSize);
    showSearchResultLabel.setTextSize(textSize);
    otherInformationLabel.setTextSize(textSize);
    versionNumberLabel.setTextSize(textSize);
    versionCodeLabel.setTextSize(textSize);
    phoneNumberLabel.setTextSize(textSize);
    emailIDLabel.setTextSize(textSize);
    applicationIDLabel.setTextSize(textSize);
    applicationNameLabel.setTextSize(textSize);

    settingsLabel.setTextColor(textColor);
    showSearchResultLabel.setTextColor(textColor);
    otherInformationLabel.setTextColor(textColor);

    versionNumberLabel.setTextColor(textColor);
    versionCodeLabel.setTextColor(textColor);
    phoneNumberLabel.setTextColor(textColor);
    emailIDLabel.setTextColor(textColor);
    applicationIDLabel.setTextColor(textColor);
    applicationNameLabel.setTextColor(textColor);

    vNum.setText( ProjectUtil.getAppVersion( this.getApplicationContext( ) ) );
    vNum.setTextColor(textColor);
    vCode.setText( "" + ProjectUtil.getAppVersionCode( this.getApplicationContext( ) ) );
    vCode.setTextColor(textColor);

    // The stored "sausernum" value decides which contact field is filled; "sauseremail" supplies
    // the email only when that value is not an email address.
    String userid = ProjectUtil.readPrefStringParam( getApplicationContext(), "sausernum" );

    String userEmail = ProjectUtil.readPrefStringParam( getApplicationContext(), "sauseremail" );
    
    if ( userid != null && userid.contains( "@" ) ) {
      email.setText( userid );
      email.setTextColor(textColor);
      phoneNo.setText( "" );

    } else if ( userid != null ) {
        phoneNo.setText( userid );
        phoneNo.setTextColor(textColor);
        email.setTextColor(textColor);
        if(userEmail == null){
          userEmail = "";
        }
        email.setText(userEmail);
    } else {
      email.setText( "" );
      phoneNo.setText( "" );
    }

    appid.setText("" + ProjectUtil.signatureAppId );
    appid.setTextColor(textColor);
    brandName.setText( ( _brandConfig != null ) ? _brandConfig.getBrandName() : getString( R.string.app_name ) );
    brandName.setTextColor(textColor);
 
    final Button viewButton = (Button)findViewById(R.id.viewSelectSpinner);
    viewButton.setTextSize(textSize);
    // The button swaps the page's colours, text colour as background and background as text, so it
    // stands out from the labels.
    viewButton.setBackgroundColor(textColor);
    viewButton.setTextColor(bgColor);    	
    String[] viewsLabels = getResources().getStringArray(R.array.viewlabels);
    // The stored view value is used directly as an index into the viewlabels array, so it must lie
    // within that array's bounds.
    viewButton.setText(viewsLabels[defaultView]);
    viewButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			ProjectUtil.displayViewTypes("Search Result View As",defaultView ,SettingsActivity.this, new String[] { "List", "Photo", "Map" },
					 new int[] { R.drawable.menu_list, R.drawable.photo_view, R.drawable.menu_map }, 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						
						 // The tapped position is turned into the stored value through the
						 // viewValues array, while the label is taken from viewlabels at the same
						 // position. The two arrays must line up index for index.
						 defaultView = getResources().getIntArray(R.array.viewValues)[which];
						 ProjectUtil.updatePrefIntParam( SettingsActivity.this, DEFAULT_VIEW_PARAM, defaultView);
						 String[] viewLabels = getResources().getStringArray(R.array.viewlabels);
						 String label = viewLabels[which];

						viewButton.setText(label);
					    FlurryLogger.logFlurryEvent( "01-Application Settings", "Change Default View", label );
					    dialog.dismiss();
					}
				});
		}
	});
    
    
  }

	/**
	 * Pairs each label with the icon at the same index; imageRes needs at least as many entries as
	 * text, or the loop runs past its end.
	 */
	public SpinnerAdapter getViewTypeAdapter(String[] text, int[] imageRes) {
		final PopupMenuItem[] views = new PopupMenuItem[text.length];
		for ( int i = 0; i < text.length; i++ ) {
			views[ i ] = new PopupMenuItem( text[ i ], imageRes[ i ] );
		}

		return displayViewTypes(views);
	}

	public SpinnerAdapter displayViewTypes(final PopupMenuItem[] views) {
		@SuppressWarnings("serial")
		SpinnerAdapter adapter = new ArrayAdapter<PopupMenuItem>( this,
				 android.R.layout.select_dialog_item, android.R.id.text1,
				views ) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View v = super.getView( position, convertView, parent );
				TextView tv = ( TextView ) v.findViewById( android.R.id.text1 );
				// Converts 5 density-independent pixels to pixels, rounding to nearest: at density
				// 2.0, 5*2.0+0.5 = 10.5, which truncates to 10.
				int dp3 = ( int ) ( 5 * getResources().getDisplayMetrics().density + 0.5f );
				tv.setCompoundDrawablePadding( dp3 );

				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// The drop-down row reuses the plain row view from getView and then puts the
				// item's icon to the left of its text.
				final View v = super.getView( position, convertView, parent );
				TextView tv = ( TextView ) v.findViewById( android.R.id.text1 );

				// put the image on the text view
				tv.setCompoundDrawablesWithIntrinsicBounds( views[ position ].icon, 0, 0, 0 );

				int dp3 = ( int ) ( 5 * getResources().getDisplayMetrics().density + 0.5f );
				tv.setCompoundDrawablePadding(dp3);

				return v;
			}

		};

		return adapter;
	}

	/**
	 * Menu entry pairing a label with a drawable resource id; toString returns the label, which
	 * ArrayAdapter shows as the row text.
	 */
	public static class PopupMenuItem {
		public final String text;
		public final int icon;

		public PopupMenuItem( String text, Integer icon ) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString( ) {
			return text;
		}
	}
}
