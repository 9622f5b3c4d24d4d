/*
 * An Image with type code 11 and no size set, so no height or width parameters are added to its
 * download URL.
 */
package com.lorranix.android.xml;

public class IconImage extends Image {

    private static final long serialVersionUID = 4716633403932191129L;
    public static final int ICON_TYPE = 11;

    public IconImage() {
        super(ICON_TYPE);
    }

}
