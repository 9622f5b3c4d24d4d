/*
 * Turns a BrandingInfo XML object into Android color ints, brand text fields and a header image
 * source, and applies text colors to a TextView. The constructor routes every value through the
 * public setters, so the same parsing rules hold whether values come from XML or are set later.
 * The header image comes from the BrandingInfo object, preferring its master image. Without that
 * object, it comes from bytes downloaded from a URL given to setImageUrl, which are kept for
 * reuse.
 */
package com.lorranix.android.data;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.ContactInfo;

public class BrandingInformation {

    protected ContactInfo contactInfo;


    private BrandingInfo brinfo;

    //colors
    private int backgroundColor;
    private int backgroundColor2;
    private int textColor;
    private int textColor2;

    private int headerTextColor;


    private int highlightedColor2;
    private int highlightedTextColor;

    private int highlightedTextColor2;
    private ColorStateList colorStates;

    private int headerColor;

    /**
     * Stays -1 when the source gives no splash color, because setSplashBackgroundColor ignores
     * null.
     */
    private int splashBackgroundColor = -1;
    //other info
    private String whisperNumber;
    private String brandName;
    private String email;

    private int brandLevel;
    private String displayName;

    private byte[] headerImage;
    private String headerImageUrl = null;
    private byte[] splashImage;
    private String splashImageUrl = null;

    /**
     * A null brinfo leaves every color at its default and every text field null, and makes
     * getHeaderImage take its URL path.
     */
    public BrandingInformation(BrandingInfo brinfo) {

        if (brinfo != null) {

            this.brinfo = brinfo;

            setBackgroundColor(brinfo.getColor());
            setBackgroundColor2(brinfo.getColor2());
            setTextColor(brinfo.getTextColor());
            setTextColor2(brinfo.getTextColor2());

            // The highlighted text color is filled from the header text color value, so both
            // fields hold the same int after construction.
            setHighlightedText(brinfo.getHeaderTextColor());
            setHeaderColor(brinfo.getHeaderColor());

            setHeaderTextColor(brinfo.getHeaderTextColor());

            setBrandPhone(brinfo.getPhone());
            setBrandName(brinfo.getName());
            setSplashBackgroundColor(brinfo.getSplashBackgroundColor());
            setDisplayName(brinfo.getDisplayName());

            // The master image is preferred; at least one of the two must be non-null or reading
            // its URL throws.
            BrandInfoImage brimage = brinfo.getMasterImage();
            if (brimage == null) {
                brimage = brinfo.getImage();
            }
            headerImageUrl = brimage.getImageURL();

            setBrandLevel(brinfo.getBrandLevel());
            // Button colors come from the second highlighted color pair of the source.
            setButtonsColor(brinfo.getHighlightedColor2());
            setButtonsTextColor(brinfo.getHighlightedTextColor2());

            setContactInfo(brinfo.getContactInfo());

        }
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public int getButtonsColor() {

        return highlightedColor2;
    }

    public int getButtonsTextColor() {

        return highlightedTextColor2;
    }

    /**
     * Null keeps the previous color; a string that Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    public void setButtonsColor(String c) {
        if (c != null) {

            highlightedColor2 = Color.parseColor(c);
        }
    }

    public void setButtonsTextColor(String c) {
        if (c != null) {

            highlightedTextColor2 = Color.parseColor(c);
        }
    }

    public String getDisplayName() {

        return displayName;
    }

    public void setDisplayName(String displayName) {

        this.displayName = displayName;
    }

    public int getBrandLevel() {

        return brandLevel;
    }

    public void setSplashBackgroundColor(String c) {

        if (c != null) {

            this.splashBackgroundColor = Color.parseColor(c);
        }
    }

    public int getSplashBackgroundColor() {

        return this.splashBackgroundColor;
    }

    public void setBrandLevel(int brandLevel) {
        this.brandLevel = brandLevel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BrandingInfo getBrinfoXmlObject() {

        return this.brinfo;
    }

    public void setBackgroundColor(String c) {
        if (c != null) {
            this.backgroundColor = Color.parseColor(c);
        }
    }

    public void setBackgroundColor2(String c) {

        if (c != null) {

            this.backgroundColor2 = Color.parseColor(c);
        }
    }

    /**
     * No null check here, so the source must supply this color; the same holds for the
     * highlighted, header and header text setters.
     */
    public void setTextColor(String c) {
        this.textColor = Color.parseColor(c);
    }

    public void setTextColor2(String c) {

        if (c != null) {

            this.textColor2 = Color.parseColor(c);
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextColor2() {

        return textColor2;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHighlightedText(String c) {

        this.highlightedTextColor = Color.parseColor(c);
    }

    public int getHighlightedTextColor() {

        return this.highlightedTextColor;
    }

    public void setHighlightedColor(String c) {
    }


    public void setHeaderColor(String c) {

        this.headerColor = Color.parseColor(c);
    }

    public void setHeaderTextColor(String c) {

        this.headerTextColor = Color.parseColor(c);
    }


    public void setBrandPhone(String num) {

        this.whisperNumber = num;
    }

    public void setBrandName(String name) {

        this.brandName = name;
    }

    /**
     * colorStates is built here from the current text colors before it is applied.
     */
    public void colorizeTextControl(TextView txt) {

        txt.setBackgroundColor(backgroundColor);
        // The selected state is listed first, so a view that is selected and enabled shows the
        // highlighted color, and an enabled unselected view shows textColor.
        colorStates = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled}}, new int[]{highlightedTextColor, textColor});
        txt.setTextColor(colorStates);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundColor2() {

        return backgroundColor2;
    }

    public int getHeaderColor() {
        return headerColor;

    }


    public String getBrandNumber() {
        return whisperNumber;
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * With brinfo present, the bitmap comes from its master or plain image on each call. Otherwise
     * cached bytes are decoded, and the header URL is fetched only when no bytes are cached.
     */
    public Bitmap getHeaderImage() {
        Bitmap bm = null;

        if (brinfo != null) {

            BrandInfoImage brImage = brinfo.getMasterImage();
            if (brImage == null) {
                brImage = brinfo.getImage();
            }

            // Throws when both images are missing, as in the constructor.
            bm = brImage.getImageBitMap();

        } else {

            if (headerImage != null) {

                bm = BitmapFactory.decodeByteArray(headerImage, 0, headerImage.length);

            } else if (headerImageUrl != null) {

                // Retries the fetch when the download in setImageUrl gave no bytes; a null result
                // leaves the bitmap null and allows another retry on the next call.
                headerImage = DataProvider.downloadBitmapBytes(headerImageUrl);
                if (headerImage != null) {

                    bm = BitmapFactory.decodeByteArray(headerImage, 0, headerImage.length);
                }
            }

        }

        return bm != null ? bm : null;
    }

    @Override
    protected void finalize() {


        int[][] slist = new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled}};

        int colorlist[] = new int[]{
                highlightedTextColor, textColor};


        colorStates = new ColorStateList(slist, colorlist);
    }


    /**
     * Requests an image sized to twice 65% of the header height by twice 60% of the device width,
     * each truncated before doubling: a header of 100 and a width of 480 give height 130 and width
     * 576. The URL must already carry a query string, since the size is appended with '&'.
     */
    public void setImageUrl(String url) {
        if (url != null) {

            int height = (int) (ProjectUtil.getHeaderHeight() * .65f) * 2;
            int width = (int) (ProjectUtil.DEVICE_WIDTH * .6f) * 2;
            //get it from the server
            headerImageUrl = url + "&height=" + height + "&width=" + width;
            // Bytes are fetched now, and getHeaderImage decodes them later only when brinfo is
            // null.
            headerImage = DataProvider.downloadBitmapBytes(headerImageUrl);
        }
    }

    public void setSplashImage(String url) {

        if (url != null) {

            splashImageUrl = url;
            splashImage = DataProvider.downloadBitmapBytes(url);

        }
    }
}
