/*
 * Serializable XML bean that pairs an action value and a type string with an optional image. Each
 * element is optional, so any getter may return null.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class ActionItem implements Serializable {

	private static final long serialVersionUID = -8685206441223575114L;
	
	@Element(name = "actionvalue", required = false)
	private String actionvalue;
	
	@Element(name = "type", required = false)
	private String type;
	
	/**
	 * Declared as PreDownloadableImage, so the image element is read into that type and not into a
	 * plain Image.
	 */
	@Element(name = "image", required = false)
    private PreDownloadableImage image;

	public String getActionvalue() {
		return actionvalue;
	}

	public void setActionvalue(String actionvalue) {
		this.actionvalue = actionvalue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public PreDownloadableImage getImage() {
		return image;
	}

	public void setImage(PreDownloadableImage image) {
		this.image = image;
	}

}
