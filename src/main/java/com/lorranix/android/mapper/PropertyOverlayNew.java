/*
 * Shows one map marker per place in a PlaceResults, plus a single shared info bubble for whichever
 * marker was tapped. The constructor builds one PropertyOverLayItem per place in place order, so
 * overlay index i and place index i name the same entry. onTap fills the bubble's views from the
 * place, wires its buttons and starts a background thumbnail fetch when none is cached.
 * _bubbleIndex links those fetches to the bubble, so late results for an earlier tap are dropped.
 * onTouchEvent reports pans and zooms to the SearchMapper and closes the bubble after a touch that
 * barely moves the map.
 */
package com.lorranix.android.mapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;

import java.util.ArrayList;

public class PropertyOverlayNew extends ItemizedOverlay<PropertyOverLayItem> {

    /**
     * Entry i is the marker for places.getPlace(i).
     */
    private ArrayList<PropertyOverLayItem> mOverlays = new ArrayList<PropertyOverLayItem>();
    private SearchMapper mapper;
    private PlaceResults places;
    private PropertyBubble panel = null;
    private GeoPoint startPoint = null;
    private int zoom = -1;
    /**
     * Index of the place the bubble was last filled for, -1 before any tap; fetch callbacks
     * compare against it on the UI thread.
     */
    private int _bubbleIndex = -1;
    private Drawable _houseIcon;
    /**
     * Placeholder shown in the thumbnail slot while a download is pending.
     */
    private Bitmap _downloadingImg;

    public PropertyOverlayNew(PlaceResults p, SearchMapper c) {
        // No default marker is passed here; createItem bounds each item's own drawable instead.
        super(null);
        mapper = c;
        MapView vg = SearchMapper._mapper;
        panel = new PropertyBubble(R.layout.map_prop_bubble_new, vg, c);
        places = p;
        _houseIcon = c.getResources().getDrawable(R.drawable.house);
        _downloadingImg = ProjectUtil.RES_DOWNLOADING;
        int size = ProjectUtil.getPropertyIconSize();
        // Scales the placeholder to the icon size wide by three quarters of it high, e.g. size 120
        // gives 120 by 90, the same box onTap gives a loaded thumbnail.
        _downloadingImg = Bitmap.createScaledBitmap(_downloadingImg, size, (int) (size * .75f), false);
        setPropertyOverLayItemList();
        // populate() makes ItemizedOverlay call size() and createItem(i) for every index, so the
        // item list has to be filled first.
        populate();
    }

    /**
     * Appends to mOverlays without clearing it, so a second call adds a second set of items after
     * the first.
     */
    public void setPropertyOverLayItemList() {
        int count = places.placeCount();
        for (int i = 0; i < count; i++) {
            AbstractPlace place = places.getPlace(i);
            // Degrees become microdegrees, truncated toward zero, e.g. latitude 37.4219999 gives
            // 37421999.
            GeoPoint gp = new GeoPoint((int) (place.getLatitude() * 1E6), (int) (place.getLongitude() * 1E6));
            BitmapDrawable nbd = new BitmapDrawable(mapper.getResources(), place.getMapIcon());
            // nbd is never null here, so each item keeps the place's own map icon rather than
            // _houseIcon.
            PropertyOverLayItem item = new PropertyOverLayItem(gp, _houseIcon, nbd, mapper);
            mOverlays.add(item);
        }
    }

    @Override
    protected PropertyOverLayItem createItem(int i) {
        // Bounds the drawable so its bottom centre sits on the item's point.
        boundCenterBottom(mOverlays.get(i).getMarker(0));
        return mOverlays.get(i);
    }

    public int size() {
        return mOverlays.size();
    }

    /**
     * Does the download off the UI thread, then posts the result to the map view, so the bubble's
     * views are only touched on the UI thread.
     */
    protected void fetchThumbnail(final int index) {
        // downloads the thumbnail in the background and retries until it is available
        Thread fetcher = new Thread() {
            public void run() {
                // Results may have been cleared or marked as failed by the time the thread runs;
                // nothing is fetched then.
                if (places == null || places.isEmpty() || places.isError())
                    return;

                final AbstractPlace place = places.getPlace(index);
                if (place == null)
                    return;
                // Downloads through a fresh lookup by index, then reads the thumbnail from the
                // place held above; both are the same entry unless reset replaced the results in
                // between.
                places.getPlace(index).downloadThumbnail();
                final Bitmap bmp = place.getThumbnail();
                SearchMapper._mapper.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result when another marker has been tapped since, so an old
                        // thumbnail never lands in the bubble of a newer place.
                        if (index != _bubbleIndex)
                            return;
                        ImageView iv = (ImageView) panel.getView().findViewById(R.id.thumb);
                        ViewGroup layout = (ViewGroup) panel.getView().findViewById(R.id.progressBarLayout);
                        if (bmp != null) {
                            iv.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.GONE);
                            iv.setImageBitmap(bmp);
                        } else {
                            iv.setImageBitmap(_downloadingImg);
                            layout.setVisibility(View.VISIBLE);
                            // No thumbnail yet: starts another fetch thread immediately, with no
                            // delay or retry limit, until one arrives, the bubble moves to another
                            // place, or the results go away.
                            fetchThumbnail(index);
                        }
                    }
                });
            }
        };
        fetcher.start();
    }

    @Override
    protected boolean onTap(final int i) {

        FlurryLogger.logFlurryEvent("01-Search Results Map View",
                "Selected", "View Basic Info Bubble");

        final AbstractPlace place = places.getPlace(i);
        if (place == null)
            return false;
        // Records the selection in shared static state and in _bubbleIndex before any fetch
        // starts, so fetchThumbnail's check matches this tap.
        CombinedResultScreen.currentLocationIndex = i;
        _bubbleIndex = i;
        final View view = panel.getView();
        int textSize = ProjectUtil.getPropertyListFontHeight();

        TextView tv = (TextView) view.findViewById(R.id.priceLine);
        DisplayAttributes da = place != null ? place.getDisplayAttr() : null;
        String price = da != null ? da.getDisplayPrice() : null;
        if (price == null)
            price = "";
        tv.setText(price);
        tv.setTextSize(textSize);

        tv = (TextView) view.findViewById(R.id.addressLine);
        tv.setText(place.getStreet());
        tv.setTextSize(textSize);

        tv = (TextView) view.findViewById(R.id.cityStateLine);
        tv.setText(place.getCity() + ", " + place.getState());
        tv.setTextSize(textSize);

        tv = (TextView) view.findViewById(R.id.propTypeLine);
        String disc = place.getDescription();
        // Each known label moves onto its own line, e.g. "Condo Listing Id: 42" becomes "Condo"
        // and "Listing Id: 42" on two lines; a null description skips all three steps.
        if (disc != null)
            if (disc.contains(" Listing Id:"))
                disc = disc.replace(" Listing Id:", "\nListing Id:");
        if (disc != null)
            if (disc.contains(" MLS #:"))
                disc = disc.replace(" MLS #:", "\nMLS #:");
        if (disc != null)
            if (disc.contains("listings ("))
                disc = disc.replace("listings (", "listings \n(");

        tv.setText(disc);
        tv.setTextSize(textSize);
        String s = da != null ? da.getListingstatus() : null;
        // With any non-null listing status the text is at least "Status: ", so the lister is shown
        // only when the status itself is null, not when it is empty.
        String status = s != null ? new StringBuilder().append("Status: ").append(s).toString() : null;
        tv = (TextView) view.findViewById(R.id.courtesyLine);
        tv.setText(status == null || status.length() <= 0 ? place.getLister() : status);
        // The courtesy line is drawn three size units smaller than the other lines.
        tv.setTextSize(textSize - 3);

        tv = (TextView) view.findViewById(R.id.distance);
        tv.setText(place.getDistance());
        tv.setTextSize(textSize);

        ImageButton b = (ImageButton) view.findViewById(R.id.details);
        final ImageButton streetViewBtn = (ImageButton) view.findViewById(R.id.streetView);
        final View streetViewLayout = view.findViewById(R.id.streetViewLayout);
        ImageButton navigateBtn = (ImageButton) view.findViewById(R.id.navigateBtn);
        final View navigationLayout = view.findViewById(R.id.navigateBtnLayout);
        // The details button and the property block below both call the same selection handler for
        // this index and place.
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapper.handleLocationSelection(i, place);
            }
        });
        final ViewGroup propertyViewSeg = (ViewGroup) view.findViewById(R.id.propertyViewSeg);
        propertyViewSeg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapper.handleLocationSelection(i, place);
            }
        });

        streetViewLayout.setVisibility(View.VISIBLE);
        streetViewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // a hidden WebView checks whether street view exists for the place
                WebView webView = null;
                if (webView == null) {
                    webView = new WebView(mapper);
                    webView.setVisibility(View.INVISIBLE);
                    webView.getSettings().setJavaScriptEnabled(true);
                    // JavascriptCheck becomes callable from the loaded page's script under the
                    // name "Android"; its hasStreetview opens street view and hasNotStreetview
                    // shows a toast.
                    webView.addJavascriptInterface(new JavascriptCheck(mapper, place), "Android");
                    // A load error shows the loading toast, then falls through to the default
                    // error handling.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Toast.makeText(mapper, "Loading StreetView", Toast.LENGTH_SHORT).show();
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        }
                    });
                }
                FlurryLogger.logFlurryEvent("01-Search Results Map View",
                        "Selected", "Street View");

                Toast.makeText(mapper, "Loading StreetView", Toast.LENGTH_SHORT).show();
                String baseurl = "www.mapper-app.example";
                // The page comes from a string resource formatted with this place's latitude and
                // longitude, so each click checks only the tapped place.
                webView.loadDataWithBaseURL(baseurl, mapper.getString(
                        R.string.html_streetview, place.getLatitude(), place.getLongitude()), "text/html", "UTF-8",
                        baseurl);
            }
        });

        // The navigate block is shown only when ProjectUtil reports turn-by-turn navigation;
        // otherwise GONE removes it from the layout.
        if (ProjectUtil.isTurnByTurnNavAvailable(mapper)) {
            navigationLayout.setVisibility(View.VISIBLE);
            navigateBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FlurryLogger.logFlurryEvent(
                            "01-Search Results Map View", "Selected",
                            "Directions/Navigation");

                    ProjectUtil.triggerNavigation(mapper, place);
                }
            });
        } else {
            navigationLayout.setVisibility(View.GONE);
        }

        ImageView iv = (ImageView) view.findViewById(R.id.thumb);
        final ViewGroup layout = (ViewGroup) view.findViewById(R.id.progressBarLayout);
        // A cached thumbnail is shown at once in a box of icon size by three quarters of it;
        // otherwise the placeholder shows and fetchThumbnail keeps trying in the background.
        final Bitmap bmp = place.getThumbnail();
        if (bmp != null) {
            iv.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            iv.setImageBitmap(bmp);
            iv.getLayoutParams().height = (int) (ProjectUtil.getPropertyIconSize() * .75f);
            iv.getLayoutParams().width = ProjectUtil.getPropertyIconSize();
        } else {
            iv.setImageBitmap(_downloadingImg);
            layout.setVisibility(View.VISIBLE);
            fetchThumbnail(i);
        }

        GeoPoint p = mOverlays.get(i).getPoint();
        // The bubble is shown only after all its views are filled, anchored at this marker's
        // point.
        panel.show(p);
        return (true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // Every touch event first tells the mapper that the user panned.
        mapper.userPanned();
        int eventCode = event.getAction();
        if (eventCode == MotionEvent.ACTION_DOWN) {
            // Remembers the centre and zoom at touch-down so touch-up can tell a zoom, a pan and a
            // tap apart.
            startPoint = mapper._mapper.getMapCenter();
            zoom = mapper._mapper.getZoomLevel();
        } else if (eventCode == MotionEvent.ACTION_UP) {
            int newZoom = mapper._mapper.getZoomLevel();
            // A changed zoom level goes to the zoom handler; an unchanged one refreshes the map
            // position as a pan.
            if (zoom != newZoom) {
                mapper.onZoomControllClick();
            } else {
                mapper.refreshMapPosition();
            }
            GeoPoint gp = mapper._mapper.getMapCenter();
            // A centre shift under 5 pixels counts as a tap on the map and closes the bubble; a
            // real drag leaves it open.
            if (mapper.distanceinPixel(startPoint, gp) < 5) {
                if (panel.isVisible)
                    panel.hide();
            }
        }
        // You need to return false so the event is propagated to other overlays such as the Pan/Zoom Detection Overlay.
        // Returning true seems to prevent the event from propagating to other map overlays.
        return false;
    }

    /**
     * Swaps the results only; mOverlays keeps its items, so marker i now reads place i of the new
     * results.
     */
    public void reset(PlaceResults p) {
        places = p;
    }

    public void hide() {
        panel.hide();
    }

    /**
     * Bridge object whose public methods the street view page's script can call through the
     * WebView.
     */
    public class JavascriptCheck {
        final private Context context;
        final private AbstractPlace place;

        public JavascriptCheck(Context context, AbstractPlace place) {
            this.context = context;
            this.place = place;
        }

        public void echo() {
            Log.d("Streetview Checker", "javascript called");
        }

        public void hasStreetview() {
            pushStreetviewState(true);
        }

        public void hasNotStreetview() {
            pushStreetviewState(false);
        }

        private void pushStreetviewState(boolean hasStreetview) {
            Log.d("Streetview Checker", "is Available: " + hasStreetview);
            if (hasStreetview) {
                // Opens the street view scheme at the place's coordinates with fixed view
                // parameters.
                String uri = "google.streetview:cbll=" + place.getLatitude() + "," + place.getLongitude()
                        + "&cbp=1,99.56,,1,-5.27&mz=21";
                Log.i("URL", uri);
                Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(streetView);
            } else {
                Toast.makeText(context, "Sorry Streetview not available for this address", Toast.LENGTH_LONG).show();
            }
        }
    }
}
