/*
 * Image marked as PreDownloadable, built by copying another Image.
 */
package com.lorranix.android.xml;

public class PreDownloadableImage extends Image implements PreDownloadable {
    
	private static final long serialVersionUID = 1L;
	
	public PreDownloadableImage(Image img) {
        
        this.xsiType = img.xsiType;
        // Copies the bitmap, then the sizes, type, timestamp and URL of img, through the setters.
        this.setImageBitMap(img.getImageBitMap());
        this.setImageHeight(img.getImageHeight());
        this.setImageWidth(img.getImageWidth());
        this.setType(img.getType());
        this.setLastModifed(img.getLastModifed());
        this.setImageURL(img.getImageURL());
        
    }
    
}
