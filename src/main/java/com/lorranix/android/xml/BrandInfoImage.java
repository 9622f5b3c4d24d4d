/*
 * Image subtype with type 10. Its default size is twice the header height by twice DEVICE_WIDTH,
 * both taken from ProjectUtil.
 */
package com.lorranix.android.xml;

import com.lorranix.android.util.ProjectUtil;

public class BrandInfoImage extends Image implements PreDownloadable {

    public static final int BRANDINFO_TYPE = 10;

    private static final long serialVersionUID = 7171735214055008383L;

    public BrandInfoImage() {
        this(BRANDINFO_TYPE);
        this.setImageHeight(ProjectUtil.getHeaderHeight() * 2);
        this.setImageWidth(ProjectUtil.DEVICE_WIDTH * 2);
    }


    /**
     * Unlike the no-argument constructor, this one assigns no size.
     */
    public BrandInfoImage(int brandinfoType) {
        super(brandinfoType);
    }


}
