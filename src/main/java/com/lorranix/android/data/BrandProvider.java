/*
 * Eager singleton that caches a login splash descriptor and per-channel splash descriptors, each
 * holding an image URL and a server timestamp. updateLoginSplash compares the descriptor with the
 * timestamp and URL saved in private SharedPreferences. When the server copy is newer or the URL
 * has changed, it downloads the bytes into a private app file and records the new timestamp and
 * URL. getLoginSplash reads a cached image through DBhelper and falls back to the bundled splash
 * drawable.
 */
package com.lorranix.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorranix.android.CrashReporter;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.lib.R;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BrandProvider {

    private static BrandProvider _thisRef = new BrandProvider();
    private static final String SPLASHFILE = "login.PNG";
    private static final String PREFSNAME = "saprefs";
    private static final String TIMESUFFIX = "-timestamp";
    private static final String URLSUFFIX = "-url";
    private BrandBitmap _loginSplash;

    /**
     * Keyed by app code followed by the filtered brand name, e.g. "5My_Brand"; a later put with
     * the same key replaces the earlier descriptor.
     */
    private Map<String, BrandBitmap> _channelSplashes = new HashMap<String, BrandProvider.BrandBitmap>();

    private BrandProvider() {
    }

    public static BrandProvider getInstance() {

        return _thisRef;
    }

    public Bitmap getLoginSplash(Context c) {

        return getSplashFile(c, SPLASHFILE);
    }

    /**
     * Does nothing until setLoginBitmap has supplied a descriptor with both URL and timestamp,
     * because updateSplashFile dereferences both.
     */
    public void updateLoginSplash(Context c) {

        if (_loginSplash != null && _loginSplash.isValid()) {

            updateSplashFile(c, SPLASHFILE, _loginSplash);
        }
    }

    /**
     * Turns space, slash, backslash and comma into underscores, then collapses doubled underscores
     * in a single pass: "A, B" becomes "A__B" and then "A_B".
     */
    private String filterFileName(String name) {

        return name.replace(' ', '_').replace('/', '_').replace('\\', '_').replace(',', '_').replace("__", "_");
    }

    private void updateSplashFile(Context c, String fname, BrandBitmap bm) {

        // With nothing stored, the local stamp is a fully cleared Calendar and the stored URL is
        // "", so a first call with a non-empty URL downloads.
        Calendar servertime = parseTimeStamp(bm._timestamp);
        Calendar localtime = getStoredTimestamp(c, fname);
        String furl = getStoredUrl(c, fname);

        //if the timestamp from the server is more up to date
        //or the url of the stored image and this one are different
        if (servertime.after(localtime) || !bm._imgUrl.equals(furl)) {

            downloadFile(c, fname, fname, bm);
        }
    }

    protected void setLoginBitmap(BrandBitmap lbm) {

        _loginSplash = lbm;
    }

    /**
     * A null or empty brand name falls back to the home brand from SearchProvider; appcode 5 with
     * brand "My Brand" gives key "5My_Brand".
     */
    protected void setChannelBitmap(BrandBitmap bm, String brandname, int appcode) {

        String key = null;
        if (brandname == null || brandname.equals("")) {
            key = Integer.toString(appcode) + filterFileName(SearchProvider.getInstance().getHomeBrand().getBrandName());

        } else {

            key = Integer.toString(appcode) + filterFileName(brandname);
        }

        _channelSplashes.put(key, bm);
    }

    /**
     * Loads DBhelper's cached image under a fixed id and also stores it in the shared
     * DataProvider.splashImage; any exception is logged and yields null.
     */
    private Bitmap getSplashFile(Context c, String fname) {

        Bitmap splashFileBitmap = null;
        try {

            //cached splash image, falls back to the bundled one
            DataProvider.splashImage = DBhelper.getDefaultInstace().getCachedImage(13);
            if (DataProvider.splashImage != null) {

                splashFileBitmap = DataProvider.splashImage.getImageBitMap();
                // A cached entry that carries no bitmap also falls back to the bundled drawable.
                if (splashFileBitmap == null) {

                    splashFileBitmap = BitmapFactory.decodeResource(c.getResources(),
                            R.drawable.splash);
                }

            } else {

                splashFileBitmap = BitmapFactory.decodeResource(c.getResources(),
                        R.drawable.splash);
            }
        } catch (Exception e) {


            CrashReporter.Log("error opening splash file " + CrashReporter.getStackTrace(e));
            splashFileBitmap = null;
        }

        return splashFileBitmap;
    }

    private void downloadFile(Context c, String fname, String prefname, BrandBitmap bm) {

        // A null result skips both the file write and the preference update, so the stored stamp
        // stays old and the next update tries again.
        byte[] filedata = DataProvider.downloadBitmapBytes(bm._imgUrl);
        FileOutputStream fs = null;
        if (filedata != null) {

            try {
                fs = c.openFileOutput(fname, Context.MODE_PRIVATE);
                fs.write(filedata);
                fs.close();

                //store timestamp and url for login splash
                SharedPreferences prefhandle = c.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefhandle.edit();
                ed.putString(prefname + TIMESUFFIX, bm._timestamp);
                ed.putString(prefname + URLSUFFIX, bm._imgUrl);
                ed.commit();
            } catch (Exception e) {

                CrashReporter.Log("error downloading splash " + CrashReporter.getStackTrace(e));
            }
        }
    }

    private Calendar getStoredTimestamp(Context c, String prefname) {

        SharedPreferences prefhandle = c.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        String splashstamp = prefhandle.getString(prefname + TIMESUFFIX, "");
        return parseTimeStamp(splashstamp);
    }

    private String getStoredUrl(Context c, String prefname) {

        SharedPreferences prefhandle = c.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        return prefhandle.getString(prefname + URLSUFFIX, "");

    }

    /**
     * Expects a 'T' between a dash-separated date and a colon-separated time, each with three
     * numeric parts. Null or a string of length 0 or 1 gives a cleared Calendar, and other shapes
     * throw from substring or parseInt.
     */
    private Calendar parseTimeStamp(String ts) {

        Calendar c = Calendar.getInstance();
        c.clear();

        if (ts != null && ts.length() > 1) {
            String date = ts.substring(0, ts.indexOf('T'));
            String time = ts.substring(ts.indexOf('T') + 1);
            String[] dparts = date.split("-");
            String[] tparts = time.split(":");
            c.set(Integer.parseInt(dparts[0]), Integer.parseInt(dparts[1]), Integer.parseInt(dparts[2]),
                    Integer.parseInt(tparts[0]), Integer.parseInt(tparts[1]), Integer.parseInt(tparts[2]));
        }

        return c;
    }

    /**
     * Immutable pair of image URL and server timestamp string.
     */
    protected static class BrandBitmap {

        private final String _imgUrl;
        private final String _timestamp;

        public BrandBitmap(String url, String time) {
            _imgUrl = url;
            _timestamp = time;
        }

        public boolean isValid() {
            return _imgUrl != null && _timestamp != null;
        }
    }
}
