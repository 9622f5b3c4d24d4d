/*
 * Shows a property's photos full screen in a swipeable Gallery, under a translucent header with
 * the address, price, beds and baths, and an optional lister disclaimer. The caller passes the
 * property through the static setProperty before the activity starts, and onCreate copies it into
 * the instance field. The intent's "position" extra picks the first photo. The inner adapter
 * builds each page by having AQuery download the photo at a size derived from the screen, showing
 * a progress view until the callback fills in the image.
 */
package com.lorranix.android.results;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thirdparty.androidquery.AQuery;
import com.android.thirdparty.androidquery.callback.AjaxStatus;
import com.android.thirdparty.androidquery.callback.BitmapAjaxCallback;
import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;

/**
 * This Activity displays the photos for a Listing in PhotoView. If the Listing
 * has more than one photo, the user can page through them to see them all.
 * 
 * @see PhotoView
 */
public class PhotoShow extends AppActivity {

	/**
	 * Property on show; taken from tempProperty in onCreate and read by the adapter for the image
	 * count and URLs.
	 */
	protected Property curentProperty;
	/**
	 * Placeholder bitmap, set to ProjectUtil.RES_DOWNLOADING on the first getView call.
	 */
	protected Bitmap _downloadingBitmap = null;

	private PhotoShowGalleryAdapter ga = null;
	private int possition;

	/**
	 * Static hand-off slot written by setProperty and read in onCreate, so setProperty must run
	 * before the activity is created, or nothing is shown.
	 */
	private static Property tempProperty;

	public static void setProperty(Property property) {
		tempProperty = property;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// 1800000 ms is 30 minutes, so a restart within that time continues the same analytics
		// session.
		FlurryAgent.setContinueSessionMillis(1800000L);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	AQuery listAQ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// To Disable Title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When the app was killed, onCreate stops before any layout or adapter is set.
		if (ProjectUtil.isAppKilled(this))
			return;

		if (curentProperty == null) {
			curentProperty = tempProperty;
		}

		setContentView(R.layout.photo_show);

		if (curentProperty != null) {
			listAQ = new AQuery(this);

			BrandingInformation brinfo = curentProperty.getBrand();

			possition = getIntent().getIntExtra("position", 0);

			int bgColor = brinfo != null ? brinfo.getHeaderColor() : getResources().getColor(R.color.app_header_background);
			ColorDrawable cd = new ColorDrawable(bgColor);
			// An alpha of 170 out of 255 leaves the header about two thirds opaque, so the photo
			// shows through.
			cd.setAlpha(170);
			findViewById(R.id.header).setBackgroundDrawable(cd);

			TextView tv = (TextView) findViewById(R.id.address);
			TextView priceBedsBaths = (TextView) findViewById(R.id.priceBedsBaths);
			String price = curentProperty != null ? curentProperty.getPrice() : null;
			DisplayAttributes d = curentProperty != null ? curentProperty.getDisplayAttr() : null;
			// Price "$450,000", beds "3" and baths "2" give "$450,000\t3 Bed, 2 Bath". The tab is
			// added only after a price, and the line is hidden when all three are missing.
			StringBuilder builder = new StringBuilder();
			builder.append(price != null ? price : "");

			if (builder.length() > 0) {
				builder.append("\t");
			}
			if (d != null) {
				String beds = d.getBeds();
				String baths = d.getBaths();

				builder.append(beds != null ? beds + " Bed, " : "");
				builder.append(baths != null ? baths + " Bath" : "");
			}
			if (builder.length() > 0) {
				priceBedsBaths.setText(builder.toString());
				priceBedsBaths.setVisibility(View.VISIBLE);
			} else {
				priceBedsBaths.setVisibility(View.GONE);
			}

			TextView lister = (TextView) findViewById(R.id.lister);
			ImageView brLogo = (ImageView) findViewById(R.id.brLogo);
			String street = curentProperty.getStreet();
			// A street of one character or none is shown as empty text, and newlines are flattened
			// so the address stays on one line.
			if (street != null && street.length() > 1) {
				tv.setText(street.replace('\n', ' '));
			} else {
				tv.setText("");
			}
			// The disclaimer text and logo appear only when the property asks for them in the
			// big-photo view. A missing logo hides its ImageView.
			if (curentProperty.isShowListerInBigPhoto()) {
				findViewById(R.id.listerLayout).setVisibility(View.VISIBLE);

				Bitmap bmp = curentProperty.getDisclaimerLogo();
				String text = curentProperty.getDisclaimer();

				if (text != null) {
					lister.setText(text);
				} else {
					lister.setText("");
				}

				if (bmp != null) {

					brLogo.setImageBitmap(bmp);
					brLogo.setVisibility(View.VISIBLE);
				} else {
					brLogo.setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.listerLayout).setVisibility(View.GONE);
			}

			Gallery g = (Gallery) findViewById(R.id.photos);

			ga = new PhotoShowGalleryAdapter();

			g.setAdapter(ga);
			g.setSelection(possition);

		}
	}

	class PhotoShowGalleryAdapter extends BaseAdapter {

		public PhotoShowGalleryAdapter() {
		}

		@Override
		public int getCount() {
			int count = curentProperty != null ? curentProperty.getImageCount() : 0;
			// Never returns 0, so a property with no images still gets one page, at index 0.
			return count > 0 ? count : 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(parent.getContext(), R.layout.photo_downloading_layout, null);
			}

			if (_downloadingBitmap == null)
				_downloadingBitmap = ProjectUtil.RES_DOWNLOADING;

			ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
			TextView imageCount = (TextView) view.findViewById(R.id.imageCount);

			imageCount.setVisibility(View.GONE);

			// The size parameters are appended with '&', so they extend a query string in the base
			// URL. On a 720-pixel-wide device this adds "&height=1440&quality=0.9".
			final String baseURL = curentProperty.getImageUrl(pos);
			StringBuilder url = new StringBuilder(baseURL);
			url.append("&height=").append(ProjectUtil.DEVICE_WIDTH * 2);
			url.append("&quality=").append("0.9");

			// Rebinds the shared AQuery to this possibly reused view, so id(R.id.thumb) finds this
			// page's ImageView.
			AQuery aq = listAQ.recycle(view);

			Log.i("Image Download", url.toString());

			aq.id(R.id.thumb).progress(R.id.progressBarLayout)
					.image(url.toString(), true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView thumb, Bitmap bmp, AjaxStatus status) {
							// Only a 200 response shows the image. Its width becomes half the
							// bitmap width minus getPixels(30): a 1440-wide bitmap with
							// getPixels(30) at 45 gives 675.
							if (status.getCode() == 200) {
								thumb.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
								thumb.getLayoutParams().width = bmp.getWidth() / 2 - ProjectUtil.getPixels(30.0F);
								thumb.setBackgroundDrawable(null);
								thumb.setImageBitmap(bmp);
							}
						}
					});
			// Size used while loading: full height, and a width of 60 percent of the device
			// height, e.g. 768 on a 1280-high screen.
			thumb.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			thumb.getLayoutParams().width = (int) (ProjectUtil.DEVICE_HEIGHT * 0.6);

			return view;
		}
	}
}
