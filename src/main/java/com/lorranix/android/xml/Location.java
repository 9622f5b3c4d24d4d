/*
 * Holds one location entry from XML: address, price text, description, an image, a property count,
 * a disclaimer, a courtesy note, a map icon, indicators and display attributes. Every element is
 * optional, so missing ones stay null, or 0 for propertyCount. Locations adds up propertyCount
 * across its entries to build its position text.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Location implements Serializable {

	private static final long serialVersionUID = -4381461550375447072L;

	@Element(required = false, name = "disclaimer")
	protected Disclaimer disclaimer;

	public Disclaimer getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(Disclaimer disclaimer) {
		this.disclaimer = disclaimer;
	}

	@Element(required = false, name = "address")
	protected Address addr;

	public Address getAddr() {
		return addr;
	}

	public void setAddr(Address addr) {
		this.addr = addr;
	}

	@Element(required = false, name = "price")
	protected String price;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * A plain Image rather than a CacheEnable subclass, so its bitmap is downloaded directly and
	 * never goes through the database cache.
	 */
	@Element(required = false, name = "image")
	protected Image img;

	public Image getImg() {
		return img;
	}

	public void setImg(Image img) {
		this.img = img;
	}

	/**
	 * A primitive, so an absent element leaves 0, which adds nothing to the Locations sum.
	 */
	@Element(required = false, name = "propertyCount")
	protected int propertyCount;

	public int getPropertyCount() {
		return propertyCount;
	}

	public void setPropertyCount(int propertyCount) {
		this.propertyCount = propertyCount;
	}

	@Element(required = false, name = "description")
	protected String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Element(required = false, name = "courtesy")
	protected Courtesy courtesy;

	public Courtesy getCourtesy() {
		return courtesy;
	}

	public void setCourtesy(Courtesy courtesy) {
		this.courtesy = courtesy;
	}

	/**
	 * Setting this during parsing makes MapIcon build its Image and fetch the bitmap at once.
	 */
	@Element(required = false, name = "mapIcon")
	protected MapIcon mapIcon;

	public MapIcon getMapIcon() {
		return mapIcon;
	}

	public void setMapIcon(MapIcon mapIcon) {
		this.mapIcon = mapIcon;
	}

	@Element(required = false, name = "indicators")
	protected Indicators indicators;

	public Indicators getIndicators() {
		return indicators;
	}

	public void setIndicators(Indicators indicators) {
		this.indicators = indicators;
	}

	/**
	 * Carries the acreage that DisplayAttributes shortens on read.
	 */
	@Element(required = false, name = "displayAttributes")
	protected DisplayAttributes displayAttributes;

	public DisplayAttributes getDisplayAttributes() {
		return displayAttributes;
	}

	public void setDisplayAttributes(DisplayAttributes displayAttributes) {
		this.displayAttributes = displayAttributes;
	}

}
