/*
 * Thumbnail image for a saved property; on each imageUrl assignment it first sets the height and
 * width to 80 units, converted through ProjectUtil.getPixels, then stores the URL in Image.
 */
package com.lorranix.android.xml;

import com.lorranix.android.util.ProjectUtil;

import org.simpleframework.xml.Element;

public class SavedPropThumbImage extends Image implements PreDownloadable{

	private static final long serialVersionUID = 1L;
	public static final int ICON_WIDTH = 80;
	public static final int ICON_HEIGHT = 80; 
	
	/**
	 * Annotating the setter makes Simple call this method while parsing, so the size is applied to
	 * parsed images as well as to direct calls.
	 */
	@Element(name="imageUrl", required = false, data = false)
	@Override
	public void setImageURL(String url) {
		setImageHeight(ProjectUtil.getPixels(ICON_HEIGHT));
		setImageWidth(ProjectUtil.getPixels(ICON_WIDTH));
		super.setImageURL(url);
	}

}
