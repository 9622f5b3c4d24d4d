/*
 * Help screen that shows the home layout with a header bar styled from the home brand's
 * configuration. addHeaderBar inflates the header layout, colours it, and shows the brand's header
 * image, or a built-in fallback, at half size. It then adds the bar to the HeaderBar container.
 * Lifecycle callbacks re-read the brand into the field and start and end the analytics session.
 */
package com.lorranix.android.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;

public class HelpAndSupport extends AppActivity {

	private static final int FLURRY_MILLIS = 1800000;

	protected SearchProvider _server;
	private BrandingInformation _brandConfig = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		_brandConfig = SearchProvider.getHomeBrand();
		addHeaderBar(false);
	}

	protected void addHeaderBar(boolean showCallButton) {
		BitmapDrawable bmd = null;
		RelativeLayout hdr = (RelativeLayout) findViewById(R.id.HeaderBar);
		// Layouts without a HeaderBar container get no header.
		if (hdr == null)
			return;

		RelativeLayout layout = (RelativeLayout) findViewById(R.layout.header_bar);
		RelativeLayout _headerBar = (RelativeLayout) View.inflate(this, R.layout.header_bar, null);
		// This fixed 60-pixel height is replaced, because addView below is given its own layout
		// params.
		_headerBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60));
		_brandConfig = SearchProvider.getHomeBrand();
		if (_brandConfig == null || _headerBar == null)
			return;

		_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());
		Bitmap bmdtemp = _brandConfig.getHeaderImage();
		if (bmdtemp != null)
			bmd = new BitmapDrawable(getResources(), bmdtemp);

		// When the brand has no header image, the bundled login_header drawable is used instead.
		if (bmd == null)
			bmd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
					R.drawable.login_header));

		if (bmd != null) {
			ImageView iv = (ImageView) _headerBar.findViewById(R.id.ImageView01);
			// Shown at half the bitmap's intrinsic size; for example, a 400×120 image is drawn at
			// 200×60.
			iv.getLayoutParams().height = bmd.getIntrinsicHeight() / 2;
			iv.getLayoutParams().width = bmd.getIntrinsicWidth() / 2;
			iv.setImageDrawable(bmd);
		}
		// Container height is the drawable's minimum height plus 10 pixels.
		RelativeLayout.LayoutParams headerLayoutParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, bmd.getMinimumHeight() + 10);
		hdr.addView(_headerBar, headerLayoutParms);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.setContinueSessionMillis(FLURRY_MILLIS);
		if (_server != null)
			_brandConfig = SearchProvider.getHomeBrand();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Re-reads the home brand when the user returns to this screen, so the field reflects any
		// branding change made meanwhile.
		_brandConfig = SearchProvider.getHomeBrand();
	}
}
