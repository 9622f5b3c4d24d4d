/*
 * Disclaimer block with an optional logo image, text, and a logoInSearchResult flag attribute.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Disclaimer implements Serializable {

    private static final long serialVersionUID = -5378661548897086742L;
    /**
     * Declared as the base Image type rather than a subtype such as BrandInfoImage.
     */
    @Element(name = "logo", required = false)
    private Image logo;

    @Element(name = "text", required = false)
    private String text;

    /**
     * Primitive, so a missing attribute reads as false.
     */
    @Attribute(name = "logoInSearchResult", required = false)
    private boolean logoInSearchResult;

    public boolean isLogoInSearchResult() {
        return logoInSearchResult;
    }

    public void setLogoInSearchResult(boolean logoInSearchResult) {
        this.logoInSearchResult = logoInSearchResult;
    }

    public void setLogo(Image img) {
        logo = img;
    }

    public Image getLogo() {
        return logo;
    }

    /**
     * Stores the value as given, with no checks; passing null clears it.
     */
    public void setText(String t) {
        text = t;
    }

    public String getText() {
        return text;
    }

}
