/*
 * Through CacheEnable, this image goes through the database cache in Image.getImageBitMap, sized
 * to twice the header height and twice 80 percent of the device width.
 */
package com.lorranix.android.xml;

import com.lorranix.android.util.ProjectUtil;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class HomeBrandInfoImage extends BrandInfoImage implements CacheEnable {

    private static final long serialVersionUID = 1L;
    public static final int BRANDINFO_TYPE = 11;

    public HomeBrandInfoImage() {
        super(BRANDINFO_TYPE);

        // Example: a 100 pixel header and a 720 pixel wide device give height 200 and width
        // (int)(576.0) * 2 = 1152.
        setImageHeight(ProjectUtil.getHeaderHeight() * 2);
        setImageWidth((int)(ProjectUtil.DEVICE_WIDTH * .8f) * 2);
    }

    /**
     * this() sets the size first, and the copied fields then replace the rest, including type, so
     * the cache key comes from the source image. The URL is assigned directly, which skips
     * setImageURL's trimming and pre-download.
     */
    public HomeBrandInfoImage(BrandInfoImage image) {
        this();
        this.image = image.image;
        this.imageURL = image.imageURL;
        this.lastModifed = image.lastModifed;
        this.type = image.type;
        this.xsiType = image.xsiType;
    }

}
