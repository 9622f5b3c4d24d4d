/*
 * Holds the display fields of a listing as parsed from XML by the Simple framework: price strings,
 * status, bed, bath, area and acreage counts, and a nested ListingId. Every element is optional,
 * so any absent field stays null, and all values stay text rather than numbers. The getters and
 * setters pass values through unchanged, except getAcres, which shortens the decimal part of the
 * stored acreage on each read and leaves the field itself as it is.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, XML elements that have no matching field are skipped instead of
 * failing the parse.
 */
@Root(strict = false)
public class DisplayAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(required = false, name = "displayPrice")
    protected String displayPrice;

    @Element(required = false, name = "displayPriceShort")
    protected String displayPriceShort;

    @Element(required = false, name = "listingstatus")
    protected String listingstatus;

    @Element(required = false, name = "halfbaths")
    protected String halfbaths;

    @Element(required = false, name = "acres")
    protected String acres;

    /**
     * Parsed as a nested ListingId element rather than as text.
     */
    @Element(required = false, name = "listingid")
    protected ListingId listingid;

    @Element(required = false, name = "beds")
    protected String beds;

    @Element(required = false, name = "baths")
    protected String baths;

    @Element(required = false, name = "fullbaths")
    protected String fullbaths;

    @Element(required = false, name = "sqft")
    protected String sqft;

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDisplayPriceShort() {
        return displayPriceShort;
    }

    public void setDisplayPriceShort(String displayPriceShort) {
        this.displayPriceShort = displayPriceShort;
    }

    public String getListingstatus() {
        return listingstatus;
    }

    public void setListingstatus(String listingstatus) {
        this.listingstatus = listingstatus;
    }

    public String getHalfbaths() {
        return halfbaths;
    }

    public void setHalfbaths(String halfbaths) {
        this.halfbaths = halfbaths;
    }

    /**
     * Cuts the acreage to at most two digits after the first dot, without rounding. "12.3456" has
     * its dot at index 2 and length 7, so it becomes substring(0, 5) = "12.34". "0.5" is not
     * longer than index 4, so it comes back whole. ".75" has its dot at index 0, which fails the
     * pnt > 0 test, so it is returned unchanged, as is text with no dot, or null.
     */
    public String getAcres() {
        String ret = null;
        if (acres != null) {
            int pnt = acres.indexOf(".");
            ret = pnt > 0 ? acres.substring(0, 
                    acres.length() > pnt + 3 ? pnt + 3 : acres.length()) : acres;
        } else {
            ret = acres;
        }
        return ret;
    }

    public void setAcres(String acres) {
        this.acres = acres;
    }

    public ListingId getListingid() {
        return listingid;
    }

    public void setListingid(ListingId listingid) {
        this.listingid = listingid;
    }

    public String getBeds() {
        return beds;
    }

    public void setBeds(String beds) {
        this.beds = beds;
    }

    public String getBaths() {
        return baths;
    }

    public void setBaths(String baths) {
        this.baths = baths;
    }

    public String getFullbaths() {
        return fullbaths;
    }

    public void setFullbaths(String fullbaths) {
        this.fullbaths = fullbaths;
    }

    public String getSqft() {
        return sqft;
    }

    public void setSqft(String sqft) {
        this.sqft = sqft;
    }

}
