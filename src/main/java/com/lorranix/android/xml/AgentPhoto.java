/*
 * Image subtype for agent photos. It is marked with type 13 and sized 100 by 100, each side
 * converted through ProjectUtil.getPixels.
 */
package com.lorranix.android.xml;

import com.lorranix.android.util.ProjectUtil;

public class AgentPhoto extends Image implements CacheEnable, PreDownloadable {

    public static final int AGENT_PHOTO_TYPE = 13;

    private static final long serialVersionUID = 1L;

    public AgentPhoto(){
        this(AGENT_PHOTO_TYPE);
        this.setImageHeight(ProjectUtil.getPixels(100));
        this.setImageWidth(ProjectUtil.getPixels(100));
    }

    public AgentPhoto(int imageType) {
        super(imageType);
    }

    /**
     * Rebuilds a generic Image as an agent photo. It copies xsiType, the last-modified value and
     * the URL, then forces type 13 and the 100 by 100 size.
     */
    public AgentPhoto(Image img){
        this.xsiType = img.xsiType;
        this.setImageHeight(ProjectUtil.getPixels(100));
        this.setImageWidth(ProjectUtil.getPixels(100));
        this.setType(AGENT_PHOTO_TYPE);
        this.setLastModifed(img.getLastModifed());
        this.setImageURL(img.getImageURL());

    }


}
