/*
 * Simple XML bean for branding. It holds names and contact details, a brand level, colour strings
 * for the header, highlight, text, grid, menu and splash, a second colour set, a contact block and
 * two images. Every element is optional and is written as plain text rather than CDATA, because
 * data is false. Values are kept exactly as received; nothing here parses or checks the colour
 * strings. The non-strict root lets the server add elements without breaking parsing.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BrandingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * name and displayName are separate elements; neither falls back to the other here.
     */
    @Element(name = "name", required = false, data = false)
    protected String name;

    @Element(name = "displayName", required = false, data = false)
    protected String displayName;

    @Element(name = "email", required = false, data = false)
    protected String email;

    @Element(name = "phone", required = false, data = false)
    protected String phone;

    /**
     * Primitive int, so a missing brandLevel element leaves 0.
     */
    @Element(name = "brandLevel", required = false, data = false)
    protected int brandLevel;

    /**
     * Colour values stay raw strings, and any of them can be null; callers must parse them.
     */
    @Element(name = "headerTextColor", required = false, data = false)
    protected String headerTextColor;

    @Element(name = "headerColor", required = false, data = false)
    protected String headerColor;

    @Element(name = "highlightedTextColor", required = false, data = false)
    protected String highlightedTextColor;

    @Element(name = "highlightedColor", required = false, data = false)
    protected String highlightedColor;

    @Element(name = "textColor", required = false, data = false)
    protected String textColor;

    @Element(name = "color", required = false, data = false)
    protected String color;

    /**
     * The image element maps straight to this field, while masterImage below is mapped through its
     * accessors.
     */
    @Element(name = "image", required = false, data = false)
    protected BrandInfoImage image;

    /**
     * Has no field annotation; Simple reaches it through the annotated getMasterImage and
     * setMasterImage.
     */
    protected BrandInfoImage masterImage;

    /**
     * The grid, menu and splash colours follow the same rules: optional strings that are null when
     * absent.
     */
    @Element(name = "gridBorderColor", required = false, data = false)
    protected String gridBorderColor;

    @Element(name = "gridBackgroundColor", required = false, data = false)
    protected String gridBackgroundColor;

    @Element(name = "menuTextColor", required = false, data = false)
    protected String menuTextColor;

    @Element(name = "menuBackgroundColor", required = false, data = false)
    protected String menuBackgroundColor;

    @Element(name = "splashBackgroundColor", required = false, data = false)
    protected String splashBackgroundColor;

    /**
     * Nested ContactInfo block, null when the contactInfo element is missing.
     */
    @Element(name = "contactInfo", required = false, data = false)
    protected ContactInfo contactInfo;

    /**
     * Second colour set, kept separate from color, highlightedColor, textColor and
     * highlightedTextColor.
     */
    @Element(name = "color2", required = false, data = false)
    protected String color2;

    @Element(name = "highlightedColor2", required = false, data = false)
    protected String highlightedColor2;

    @Element(name = "textColor2", required = false, data = false)
    protected String textColor2;

    @Element(name = "highlightedTextColor2", required = false, data = false)
    protected String highlightedTextColor2;


    /**
     * @return the contactInfo
     */
    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * @param contactInfo the contactInfo to set
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * The second-set getters return null when their element is missing, with no fallback to the
     * first set.
     */
    public String getHighlightedColor2() {
        return highlightedColor2;
    }

    public void setHighlightedColor2(String highlightedColor2) {
        this.highlightedColor2 = highlightedColor2;
    }

    public String getHighlightedTextColor2() {
        return highlightedTextColor2;
    }

    public void setHighlightedTextColor2(String highlightedTextColor2) {
        this.highlightedTextColor2 = highlightedTextColor2;
    }

    public String getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    public void setSplashBackgroundColor(String splashBackgroundColor) {
        this.splashBackgroundColor = splashBackgroundColor;
    }

    /**
     * Returns displayName as parsed, with no fallback to name when it is absent.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Simple creates instances through this no-argument constructor, which leaves every field null
     * or 0 until parsed values are set.
     */
    public BrandingInfo() {
    }


    /**
     * Returns 0 both when the element is missing and when it is explicitly zero, so callers cannot
     * tell these cases apart.
     */
    public int getBrandLevel() {
        return brandLevel;
    }


    public void setBrandLevel(int brandLevel) {
        this.brandLevel = brandLevel;
    }


    /**
     * Simple pairs this getter with setMasterImage by their matching annotations; changing the
     * name on only one breaks that pairing.
     */
    @Element(name = "masterImage", required = false, data = false)
    public BrandInfoImage getMasterImage() {
        return masterImage;
    }


    @Element(name = "masterImage", required = false, data = false)
    public void setMasterImage(BrandInfoImage masterImage) {
        this.masterImage = masterImage;
    }


    public String getMenuBackgroundColor() {
        return menuBackgroundColor;
    }


    public void setMenuBackgroundColor(String menuBackgroundColor) {
        this.menuBackgroundColor = menuBackgroundColor;
    }


    public String getMenuTextColor() {
        return menuTextColor;
    }


    public void setMenuTextColor(String menuTextColor) {
        this.menuTextColor = menuTextColor;
    }


    public String getGridBackgroundColor() {
        return gridBackgroundColor;
    }


    public void setGridBackgroundColor(String gridBackgroundColor) {
        this.gridBackgroundColor = gridBackgroundColor;
    }


    public String getGridBorderColor() {
        return gridBorderColor;
    }


    public void setGridBorderColor(String gridBorderColor) {
        this.gridBorderColor = gridBorderColor;
    }


    public BrandInfoImage getImage() {
        return image;
    }


    /**
     * Replaces only the value of the image element; masterImage is untouched.
     */
    public void setImage(BrandInfoImage image) {
        this.image = image;
    }


    public String getColor() {
        return color;
    }


    public void setColor(String color) {
        this.color = color;
    }


    public String getTextColor() {
        return textColor;
    }


    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }


    public String getHighlightedColor() {
        return highlightedColor;
    }


    public void setHighlightedColor(String highlightedColor) {
        this.highlightedColor = highlightedColor;
    }


    public String getHighlightedTextColor() {
        return highlightedTextColor;
    }


    public void setHighlightedTextColor(String highlightedTextColor) {
        this.highlightedTextColor = highlightedTextColor;
    }


    public String getHeaderColor() {
        return headerColor;
    }


    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }


    public String getHeaderTextColor() {
        return headerTextColor;
    }


    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }


    /**
     * This phone and email belong to the brand; ContactInfo holds its own name, phone and email.
     */
    public String getPhone() {
        return phone;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getEmail() {
        return email;
    }


    public void setEmail(String email) {
        this.email = email;
    }


    public String getTextColor2() {
        return textColor2;
    }


    public void setTextColor2(String textColor2) {
        this.textColor2 = textColor2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public String getColor2() {
        return color2;
    }
}
