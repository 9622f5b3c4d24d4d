/*
 * Supplies the rows of a search-results list: one row per loaded place, a "more" navigation row
 * when fewer places are loaded than the total, and a disclaimer row when the results carry one.
 * Place rows reuse inflated layouts and show a cached placeholder bitmap until the place returns a
 * thumbnail. Each missing thumbnail is queued by position on a shared stack and fetched by one
 * background thread at a time. After a good download that thread asks the UI thread to refresh the
 * list, which binds the rows again. The stack and the thread field are guarded by the adapter's
 * monitor, which setPlaceResults, downloadCurrentImage and the worker's pop all use.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;

import java.util.Stack;

public class SearchResultsAdapter extends AbstractResultAdapter
{

    protected AbstractPlace places;
    private Bitmap _downloadingBitmap;
    protected Thread largeImageDownloadThread = null;
    /**
     * Works last in, first out, so the position asked for most recently is fetched first. The same
     * position can be pushed again each time its row is bound while it still has no thumbnail.
     */
    public Stack<Integer> imageDownloadRequest = new Stack<Integer>();
    protected Activity act = null;

    public SearchResultsAdapter(Activity searchResults, AbstractPlace places, BrandingInformation _brConfig)
    {
        this.places = places;
        this._currentBrand = _brConfig;
        act = searchResults;
        // Branding colours win; without a brand the app's resource colours are used for every row
        // background and text.
        bgColor = _currentBrand != null ? _currentBrand.getBackgroundColor() : searchResults.getResources().getColor(R.color.app_background);
        textColor = _currentBrand != null ? _currentBrand.getTextColor()    : searchResults.getResources().getColor(R.color.app_text_color);
    }

    /**
     * Pending positions are cleared because they index the old results. A running download thread
     * is not interrupted here; it ends once the stack is empty.
     */
    public synchronized void setPlaceResults(PlaceResults places)
    {
        this.places = places;
        imageDownloadRequest.clear();
    }

    @Override
    public int getCount()
    {
        // Example: 10 places loaded of 25 total, with a disclaimer, gives 10 + 1 + 1 = 12 rows.
        int count = places.placeCount();

        if (places.getDisclaimer() != null)
        {
            count++;
        }

        if (places.placeCount() < places.getTotalPlaces())
        {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View recycleview, ViewGroup parent)
    {
        // When more places exist than are loaded, the row just after the places is navigation and
        // the next one is the disclaimer. For example, with 10 of 25 loaded, position 10 is
        // navigation and 11 is the disclaimer. Otherwise any position past the places is the
        // disclaimer.
        if (places.placeCount() < places.getTotalPlaces())
        {
            if (position == places.placeCount())
            {
                return getNavView(parent.getContext());
            }
            else if (position == (places.placeCount() + 1))
            {
                return getDisclaimerView(places.getDisclaimer(), places.getDisclaimerLogo(), parent.getContext());
            }
        }
        else if (position >= places.placeCount())
        {
            return getDisclaimerView(places.getDisclaimer(), places.getDisclaimerLogo(), parent.getContext());
        }

        return getPropertyView(position, recycleview, parent.getContext());
    }

    private View getNavView(Context parentHandle)
    {
        // These params are given to tv2, placing it below tv. A new params object is then built
        // for tv3 so that its RIGHT_OF rule does not change tv2's layout.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl = new RelativeLayout(parentHandle);

        int fontSize = ProjectUtil.getPropertyListFontHeight();

        TextView tv = new TextView(parentHandle);
        tv.setTextSize(fontSize);
        tv.setText(places.getTotalPlaces() + " Available");
        tv.setTextColor(textColor);
        // Fixed ids let the BELOW and RIGHT_OF rules point at this view inside the RelativeLayout.
        tv.setId(23498);
        rl.addView(tv);
        layout.addRule(RelativeLayout.BELOW, tv.getId());

        TextView tv2 = new TextView(parentHandle);
        tv2.setTextSize(fontSize);
        tv2.setTextColor(textColor);
        tv2.setId(92873);
        rl.addView(tv2, layout);

        layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                  RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.RIGHT_OF, tv.getId());

        TextView tv3 = new TextView(parentHandle);
        tv3.setTextSize(fontSize);
        tv3.setText("More Properties");
        tv3.setTextColor(textColor);
        tv3.setGravity(Gravity.RIGHT);
        rl.addView(tv3, layout);

        rl.setBackgroundColor(bgColor);
        rl.setPadding(10, 5, 10, 5);

        return rl;
    }

    private View getPropertyView(int position, View convertView, Context parent)
    {
        View cur;

        // Check for recycled view
        if (convertView == null || convertView.findViewById(R.id.ResultThumbnail) == null)
        {
            cur = View.inflate(parent, R.layout.individual_result, null);
        }
        else
        {
            cur = convertView;
        }

        int fontSize = ProjectUtil.getPropertyListFontHeight();
        ImageView img = (ImageView) cur.findViewById(R.id.ResultThumbnail);
        ImageView br = (ImageView) cur.findViewById(R.id.ResultBRLogo);
        TextView desc = (TextView) cur.findViewById(R.id.ResultDescription);
        TextView body = (TextView) cur.findViewById(R.id.ResultBody);
        TextView lister = (TextView) cur.findViewById(R.id.ResultLister);
        TextView dist = (TextView) cur.findViewById(R.id.ResultDistance);
        View vg=cur.findViewById(R.id.progressBarLayout);
        desc.setTextSize(fontSize);
        body.setTextSize(fontSize);
        lister.setTextSize(fontSize);
        dist.setTextSize(fontSize);
        AbstractPlace result = places.getPlace(position);

        // Image Handling
        if(_downloadingBitmap == null)
        {
            //cache default downloading
            Bitmap tmp = ProjectUtil.RES_DOWNLOADING;
            int size = ProjectUtil.getPropertyIconSize();
            // Scaled once and then shared by all rows, with a 4:3 shape. For example, an icon size
            // of 80 gives an 80x60 placeholder.
            _downloadingBitmap = Bitmap.createScaledBitmap(tmp,
                                                 size,
                                                 (int)(size * 0.75F),
                                                 false);
        }

        Bitmap bmp = result.getThumbnail();

        // Try to get the image if we don't have it
        if (bmp == null)
        {
            img.setImageBitmap(_downloadingBitmap);
            if(vg != null)
            {
                vg.setVisibility(View.VISIBLE);
            }
            // The position is queued on every bind until the place has a thumbnail; the later
            // refresh binds the row again.
            downloadCurrentImage(position);
        }
        else
        {         
            img.setImageBitmap(bmp);
            if(vg != null)
            {
                vg.setVisibility(View.GONE);
            }
        }

        DisplayAttributes da = result != null ? result.getDisplayAttr() : null;

        String s = null;
        if (da != null)
        {
            s = da.getListingstatus();
        }

        if (s != null)
        {
            s = "Status: " + s;
        }

        // With no display attributes the price line is blank rather than null.
        desc.setText(da != null ? da.getDisplayPrice() : "");
        desc.setTypeface(Typeface.DEFAULT_BOLD);
        desc.setTextColor(textColor);

        // A non-empty listing status replaces the lister name on that line.
        if (s != null && s.length() > 0)
        {
            lister.setText(s);
        }
        else
        {
            lister.setText(result.getLister());
        }
        lister.setTextColor(textColor);

        dist.setText(result.getDistance());
        dist.setTextColor(textColor);

        // Brokerage logo
        if (result.isShowDisclimerInSearch() && result.getDisclaimerLogo() != null)
        {
            br.setImageBitmap(result.getDisclaimerLogo());
        }
        else
        {
            br.setImageBitmap(null);
        }

        StringBuilder btext = new StringBuilder();

        btext.append(result.getStreet() + ", ");
        btext.append(result.getCity() + ", ");
        btext.append(result.getState() + "\n");
        String discription = result.getDescription();
        // The check uses > 0, so a description that starts with "Listing" is left alone. Otherwise
        // every "Listing" moves to a new line. For example, "3 bed Listing by X" becomes "3 bed
        // \nListing by X".
        if(discription != null && discription.indexOf("Listing")>0)
        {
            discription = discription.replace("Listing", "\nListing");
        }
        btext.append(discription);
        body.setText(btext.toString());
        body.setTextColor(textColor);


        cur.setBackgroundColor(bgColor);
        return cur;
    }

    protected synchronized void downloadCurrentImage(int position)
    {
        // The position is pushed in both branches. A new worker starts only when no worker exists
        // or the last one has finished; a live worker picks the new position up from the stack.
        if (largeImageDownloadThread == null || !largeImageDownloadThread.isAlive())
        {
            // No running download thread, start a new one
            imageDownloadRequest.push(position);
            downloadInNewThread();
        }
        else
        {
            imageDownloadRequest.push(position);
        }
    }

    /**
     * The worker checks its interrupt flag before each pop and before posting a refresh. A
     * download that is already under way is not stopped by this code.
     */
    public synchronized void interruptImgDownloadThread()
    {
        if (largeImageDownloadThread != null && largeImageDownloadThread.isAlive())
        {
            largeImageDownloadThread.interrupt();
        }
    }

    protected synchronized void downloadInNewThread()
    {
        final SearchResultsAdapter adapter = this;

        largeImageDownloadThread = new Thread()
        {

            @Override
            public void run()
            {
                // The size is read without the lock, so it is checked again inside the
                // synchronized block before popping.
                while (imageDownloadRequest.size() > 0 && !isInterrupted())
                {
                    AbstractPlace place;
                    synchronized (adapter)
                    {
                        if (imageDownloadRequest.isEmpty())
                        {
                            break;
                        }
                        int curPos = imageDownloadRequest.pop();
                        place = places.getPlace(curPos);
                    }
                    int size = ProjectUtil.getPropertyIconSize();
                    // The download runs outside the adapter lock, so getView and new requests on
                    // the UI thread are not blocked while it runs.
                    byte[] thumbnailBytes = place.downloadThumbnail(size, size);
                    
                    // A refresh is posted only for a result longer than 10 bytes and only while
                    // the worker is not interrupted; otherwise the row keeps its placeholder.
                    if (thumbnailBytes != null && thumbnailBytes.length > 10 && !isInterrupted())
                    {
                        act.runOnUiThread(new Runnable(){

                            @Override
                            public void run()
                            {
                                // notifyDataSetChanged has to run on the UI thread, which is why
                                // the worker posts it through the activity.
                                adapter.notifyDataSetChanged();
                            }
                            
                        });
                    }
                }
            }
        };
        largeImageDownloadThread.start();
    }
}
