/*
 * Eager singleton that groups brand channels by application code, keeping each list in insertion
 * order. A channel is one of three kinds: a branded channel with its BrandingInformation, brand
 * code and a menu of option titles, actions and URLs; a web view channel with a fixed URL; or a
 * channel carrying only an action constant. Lookups by app code and channel name reach the first
 * channel with that name and return placeholders such as {""}, null or CHANNEL_ACTION_CHANNEL when
 * nothing matches. reset clears channels and favorites flags but keeps the default app code.
 */
package com.lorranix.android.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelProvider {

    /**
     * Values returned by channelAction; CHANNEL_ACTION_CHANNEL is also the answer for an unknown
     * channel.
     */
    public static final int CHANNEL_ACTION_CHANNEL = 0;
    public static final int CHANNEL_ACTION_WEBVIEW = 1;
    public static final int CHANNEL_ACTION_FIND_REALTOR = 2;
    public static final int CHANNEL_ACTION_FIND_MORTGAGE = 3;

    private static ChannelProvider _thisRef = new ChannelProvider();
    private int _defaultAppCode;
    private Map<Integer, List<BrandChannel>> _channels = new HashMap<Integer, List<BrandChannel>>();
    private Map<Integer, Boolean> _favorites = new HashMap<Integer, Boolean>();


    private ChannelProvider() {
    }

    public static ChannelProvider getInstance() {

        return _thisRef;
    }

    protected void reset() {

        _channels.clear();
        _favorites.clear();
    }

    /**
     * Only branded channels are created with option and action lists, so only they can take
     * addChannelOptions.
     */
    protected void addChannel(String name, String code, int app, BrandingInformation bi) {

        BrandChannel c = new BrandChannel(code, name, bi);
        doChannelAdd(c, app);
    }

    protected void addChannel(String name, String url, int app) {

        BrandChannel c = new BrandChannel(name, url);
        doChannelAdd(c, app);
    }

    protected void addChannel(String name, int app, int action) {

        BrandChannel c = new BrandChannel(name, action);
        doChannelAdd(c, app);
    }

    /**
     * Appends to the app's list, creating the list on first use; duplicate names are kept, but
     * name lookups only ever reach the first.
     */
    private void doChannelAdd(BrandChannel c, int app) {
        if (_channels.containsKey(app)) {
            _channels.get(app).add(c);
        } else {
            List<BrandChannel> chan = new ArrayList<BrandChannel>();
            chan.add(c);
            _channels.put(app, chan);
        }
    }

    /**
     * Ignored when no channel of that name exists under the key. The parent must be a branded
     * channel, since other kinds have null option lists. Title and action are always appended, but
     * the URL map gains an entry only when url and text are both non-null, so menu rows and URL
     * entries can differ.
     */
    protected void addChannelOptions(String parentChannelName, int channelKey, int index, String text, String action, String url) {


        BrandChannel parentChannel = findBrandChannel(channelKey, parentChannelName);

        if (parentChannel != null) {
            parentChannel.addUrlItem(url, text);
            parentChannel._channelOptions.add(text);
            parentChannel._channelActions.add(action);
        }
    }

    //set the key of channels for the company.
    protected void setDefaultApplication(int code) {

        _defaultAppCode = code;
    }

    public boolean isMultiChannel(int app) {

        // True only for more than one channel; an unknown app gives false.
        return _channels.containsKey(app) ? _channels.get(app).size() > 1 : false;
    }

    /**
     * Linear search in insertion order; a stored channel with a null name throws when compared.
     */
    private BrandChannel findBrandChannel(int appcode, String channame) {

        if (_channels.containsKey(appcode)) {
            List<BrandChannel> appchans = _channels.get(appcode);
            for (int i = 0; i < appchans.size(); i++) {

                if (appchans.get(i)._channelName.equals(channame)) {
                    return appchans.get(i);
                }
            }
        }
        return null;
    }

    //get the channels for this app
    public String[] getChannels(int appcode) {

        // An unknown app gives a one-element array holding "", not an empty array, so callers see
        // one blank entry.
        String[] retval = new String[]{""};

        if (_channels.containsKey(appcode)) {
            List<BrandChannel> appchans = _channels.get(appcode);
            retval = new String[appchans.size()];
            for (int i = 0; i < appchans.size(); i++) {

                retval[i] = appchans.get(i)._channelName;
            }
        }

        return retval;
    }

    public String[][] getChannelMenu(int appcode, String channame) {
        // A missing channel gives a single row with one blank cell; otherwise each option becomes
        // a {title, action} row. Web view and action channels have no option list and throw here.
        String[][] retval = new String[][]{new String[]{""}};

        BrandChannel c = findBrandChannel(appcode, channame);


        if (c != null) {
            retval = new String[c._channelOptions.size()][2];
            for (int i = 0; i < retval.length; i++) {
                //Format retval [menu items][title, action]
                retval[i][0] = c._channelOptions.get(i);
                retval[i][1] = c._channelActions.get(i);
            }
        }

        return retval;
    }

    public BrandingInformation getCurrentBrand(int appcode, String chan) {

        BrandChannel c = findBrandChannel(appcode, chan);
        return c == null ? null : c._brand;
    }

    public int channelAction(int appcode, String chan) {

        BrandChannel c = findBrandChannel(appcode, chan);
        return c == null ? CHANNEL_ACTION_CHANNEL : c._channelAction;
    }

    protected void allowFavorites(int appcode, boolean allowed) {

        _favorites.put(appcode, allowed);
    }

    protected int getDefaultApp() {

        return _defaultAppCode;
    }

    /**
     * Apps never passed to allowFavorites report false.
     */
    public boolean supportsFavorites(int appcode) {

        return _favorites.containsKey(appcode) ? _favorites.get(appcode) : false;
    }

    /**
     * False for an empty map, or when any list holds a null channel or a channel with a null name;
     * true otherwise.
     */
    public boolean isValid() {

        boolean retval = false;
        //check each channel entry for a name
        Set<Integer> keys = _channels.keySet();
        for (Integer key : keys) {

            List<BrandChannel> chans = _channels.get(key);

            for (BrandChannel cur : chans) {
                if (cur == null || cur._channelName == null) {
                    return retval;
                }
            }
        }

        retval = _channels.isEmpty() ? false : true;

        return retval;
    }

    public boolean appAvailable(int appcode) {

        return _channels.containsKey(appcode);
    }

    /**
     * A non-empty fixed channel URL wins over item lookup. Branded channels keep the default ""
     * and fall through to the map, which returns null for an unknown item label. A missing
     * channel, or one without a map yet, gives "".
     */
    public String getItemlUrl(int channelKey, String channelLabel, String itemLabel) {


        BrandChannel channel = findBrandChannel(channelKey, channelLabel);

        if (channel != null) {

            if (channel._channelUrl != null && !"".equals(channel._channelUrl)) {

                return channel._channelUrl;
            }

            if (channel._urlMap != null) {
                return channel._urlMap.get(itemLabel);
            }
        }
        return "";
    }

    public String getBrandCode(int channelKey, String channelLabel) {

        BrandChannel bc = findBrandChannel(channelKey, channelLabel);
        return bc != null ? bc._brandCode : null;
    }

    private class BrandChannel {

        private final String _channelName;
        /**
         * Defaults to "" so getItemlUrl falls through to the item map for channels that are not
         * web views.
         */
        private String _channelUrl = "";
        private int _channelAction;
        private List<String> _channelOptions;
        private List<String> _channelActions;
        private Map<String, String> _urlMap;
        private BrandingInformation _brand;
        private String _brandCode;


        protected BrandChannel(String name, int action) {

            this._channelAction = action;
            this._channelName = name;

        }

        protected BrandChannel(String name, String url) {

            this._channelAction = CHANNEL_ACTION_WEBVIEW;
            this._channelName = name;
            this._channelUrl = url;
        }

        protected BrandChannel(String code, String name, BrandingInformation bi) {

            this._channelAction = CHANNEL_ACTION_CHANNEL;
            this._channelOptions = new ArrayList<String>();
            this._channelActions = new ArrayList<String>();
            this._channelName = name;
            this._brandCode = code;
            this._brand = bi;
        }


        /**
         * A null url or title adds nothing; a repeated title replaces the earlier URL.
         */
        protected void addUrlItem(String url, String title) {
            if (url != null && title != null) {

                if (_urlMap == null) {
                    _urlMap = new HashMap<String, String>();
                }

                _urlMap.put(title, url);
            }
        }
    }
}
