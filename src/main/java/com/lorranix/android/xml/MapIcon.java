/*
 * Holds a map marker icon: the image element's URL, a shadow URL, and an Image built from that URL
 * to supply the bitmap.
 */
package com.lorranix.android.xml;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MapIcon implements Serializable {

	private static final long serialVersionUID = 7683298550000345845L;
	private String imageURL;
	private Image img;
	@Element(required = false, name = "shadow")
	private String shadowURL;

	@Element(required = false, name = "image")

	public String getImageURL() {
		return imageURL;
	}

	/**
	 * Each call builds a new Image and fetches its bitmap at once, so parsing waits on the
	 * download; any earlier Image and its bitmap are dropped.
	 */
	@Element(required = false, name = "image")
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
		img = new Image();
		img.setImageURL(imageURL);
		img.getImageBitMap();// cache the image.
	}

	/**
	 * Null until setImageURL has run; after that, a failed earlier download is retried on each
	 * call.
	 */
	public Bitmap getBitmap() {
		return img != null ? img.getImageBitMap() : null;
	}

	public String getShadowURL() {
		return shadowURL;
	}

	public void setShadowURL(String shadowURL) {
		this.shadowURL = shadowURL;
	}

}
