/*
 * Branding info whose master image maps to an optional masterImage XML element through the getter
 * and setter pair, and whose setter always rewraps the parsed image as a HomeBrandInfoImage.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class HomeBrandInfo extends BrandingInfo {

    private static final long serialVersionUID = 7155914890961503190L;

    @Override
    @Element(required = false, data = false, name = "masterImage")
    public BrandInfoImage getMasterImage() {
        return masterImage;
    }

    @Override
    @Element(required = false, data = false, name = "masterImage")
    public void setMasterImage(BrandInfoImage masterImage) {
        // Copying into a HomeBrandInfoImage gives the image its header-based size and its cache
        // type; the argument must be non-null because the copy constructor reads its fields.
        this.masterImage = new HomeBrandInfoImage(masterImage);
    }
}
