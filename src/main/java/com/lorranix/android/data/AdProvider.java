/*
 * Holds one advertisement's fields, filled either from a parsed XML Document or from an
 * Advertisement object, and exposes them through getters. A static stack keeps the current ad:
 * pushAd clears it before pushing, so it holds at most one, and peek returns that ad or null. Show
 * and click tracking each start a background thread that sends the shared DataProvider session id
 * and this ad's id to the server. The id comes from the last parse, so an ad should be parsed
 * before it is logged.
 */
package com.lorranix.android.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorranix.android.xml.Advertisement;
import com.lorranix.android.xml.Image;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdProvider extends DataProvider {

    private String _clickUrl;
    private String _AdHtml;
    private String _AdUrl;
    private String _AdText;
    private String _phoneNumber;
    private String _name;

    private String _imgUrl;
    private Bitmap _imgBitmap;
    private int _minShowTime;
    private String _currentId;

    /**
     * Shared by all instances; cleanAds empties it and pushAd replaces its content.
     */
    private static Stack<AdProvider> adStack = new Stack<AdProvider>();

    public AdProvider(Context ctx) {
        super(ctx);

    }

    public static AdProvider peek() {

        AdProvider ap = null;
        if (!adStack.empty()) {

            ap = adStack.peek();
        }

        return ap;
    }

    public static void cleanAds() {

        if (adStack != null){

            adStack.removeAllElements();
        }
    }

    /**
     * Clears the stack first, so afterwards peek returns a and the stack holds exactly that one
     * entry; returns a.
     */
    public static AdProvider pushAd(AdProvider a) {
        AdProvider ap = null;

        if (adStack != null) {

            adStack.removeAllElements();
            ap = adStack.push(a);
        }
        return ap;
    }

    /**
     * Reads only the first advertisement element; with none it returns false and leaves every
     * field untouched.
     */
    protected boolean parseAd(Document d) {

        boolean hasAd = false;
        NodeList ads = d.getElementsByTagName("advertisement");
        if (ads.getLength() != 0) {

            // Only these three are reset, so hasInlineAd reflects just this ad; id, name, phone,
            // text, timer and image keep their previous values when the new ad omits those
            // elements.
            _AdHtml = null;
            _clickUrl = null;
            _AdUrl = null;
            NodeList l = ads.item(0).getChildNodes();

            for (int j = 0; j < l.getLength(); j++) {

                Node t = l.item(j);
                String nodename = t.getNodeName();

                if ("id".equals(nodename)) {

                    _currentId = getNodeValue(t);
                } else if ("name".equals(nodename)) {

                    _name = getNodeValue(t);
                } else if ("phoneNumber".equals(nodename)) {

                    _phoneNumber = getNodeValue(t);
                } else if ("text".equals(nodename)) {

                    _AdText = getNodeValue(t);
                } else if ("contentUrl".equals(nodename)) {

                    _AdUrl = getNodeValue(t);
                } else if ("contentHtml".equals(nodename)) {

                    _AdHtml = getNodeValue(t);
                } else if ("link".equals(nodename)) {

                    _clickUrl = getNodeValue(t);
                } else if ("timer".equals(nodename)) {

                    String temp = getNodeValue(t);
                    // A missing or non-numeric timer text makes parseInt throw
                    // NumberFormatException, which propagates out of parseAd.
                    _minShowTime = Integer.parseInt(temp);
                } else if ("image".equals(nodename)) {

                    // The image URL is read from the image element's first child node, and the
                    // bitmap is fetched through downloadBitmap during the parse itself.
                    NodeList iu = t.getChildNodes();
                    Node n = iu.item(0);
                    _imgUrl = getNodeValue(n);
                    _imgBitmap = downloadBitmap(_imgUrl);
                }
            }

            // Any child node counts, including whitespace text between elements, so an
            // advertisement element holding only whitespace still yields true.
            if (l.getLength() > 0) {
                hasAd = true;

            }

        } else {
            hasAd = false;
        }

        return hasAd;
    }

    public String getClickUrl() {

        return _clickUrl;
    }

    public String getAdUrl() {

        return _AdUrl;
    }

    public String getAdHtml() {

        return _AdHtml;
    }

    public boolean hasImageAd() {

        return _imgBitmap != null;
    }

    public int getAdTime() {

        return _minShowTime;
    }

    /**
     * True when the last parse gave either inline form, HTML or URL.
     */
    public boolean hasInlineAd() {

        return _AdHtml != null || _AdUrl != null;
    }

    /**
     * Returns the bitmap from the last parse, or null when that parse had no image.
     */
    public Bitmap getImageAd(Context handle) {

        return _imgBitmap != null ? _imgBitmap : null;

    }

    public String getAdText() {
        return _AdText;
    }

    public String getAdNumber() {

        return _phoneNumber;
    }

    public String getAdName() {
        return _name;
    }

    /**
     * The request runs on a new thread, so the caller does not wait for it and gets no result
     * back.
     */
    public void logAdvertisementShow(boolean isweb) {
        Thread log = new Thread() {

            @Override
            public void run() {

                // The request is built from four parts in order: action name, session id, query
                // key, and the ad id as it stands when the thread runs.
                getServerResponse("TrackAdvertisementView.action;jsessionid=",
                        DataProvider._jsessionid, "?id=", _currentId);
            }
        };

        log.start();
    }

    /**
     * Same pattern as the view log, sent to the click tracking action.
     */
    public void logAdvertisementClick(boolean isweb) {
        Thread log = new Thread() {

            @Override
            public void run() {

                getServerResponse("TrackAdvertisementClick.action;jsessionid=",
                        DataProvider._jsessionid, "?id=", _currentId);
            }
        };

        log.start();
    }

    /**
     * A null ad returns false and changes nothing; otherwise every field is overwritten from the
     * object, so values the object lacks become null instead of keeping older ones.
     */
    public boolean parseAd(Advertisement ad) {

        boolean hasAd = false;


        if (ad == null) {
            hasAd = false;
        } else {

            _AdHtml = null;
            _clickUrl = null;
            _AdUrl = null;


            _currentId = ad.getId();
            _name = ad.getName();

            _phoneNumber = ad.getPhoneNumber();

            _AdText = ad.getText();
            _AdUrl = ad.getContentUrl();

            _AdHtml = ad.getContentHtml();

            _clickUrl = ad.getLink();


            String temp = ad.getTimer();
            // A null or non-numeric timer throws NumberFormatException here, after the earlier
            // fields have already been replaced.
            _minShowTime = Integer.parseInt(temp);

            Image img = ad.getImage();

            // Unlike the XML path, the bitmap is taken from the Image object instead of going
            // through downloadBitmap.
            _imgUrl = img != null ? img.getImageURL() : null;
            _imgBitmap = img != null ? img.getImageBitMap() : null;

            hasAd = true;
        }

        return hasAd;
    }

}
