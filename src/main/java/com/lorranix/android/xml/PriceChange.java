/*
 * Record of one price change for a property, bound by Simple from optional XML elements and
 * Serializable for storage.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A class that provides information about a price change of a real estate property.
 *
 */
@Root(strict=false)
public class PriceChange implements Serializable{
    
	private static final long serialVersionUID = 1L;
	/**
	 * Every value, including the date, prices and percentage, is kept as the raw XML string;
	 * nothing is parsed or checked, and absent elements stay null.
	 */
	@Element(name="changeDate",required=false)
    private String changeDate;
	/**
	 * Not derived from the two prices; it is whatever the XML supplies.
	 */
	@Element(name="changeDirection",required=false)
    private String changeDirection;
	@Element(name="previousPrice",required=false)
    private String previousPrice;
	@Element(name="currentPrice",required=false)
    private String currentPrice;
	/**
	 * Taken as sent, not computed from previousPrice and currentPrice.
	 */
	@Element(name="percentChange",required=false)
    private String percentChange;

	public String getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public String getChangeDirection() {
		return changeDirection;
	}

	public void setChangeDirection(String changeDirection) {
		this.changeDirection = changeDirection;
	}

	public String getPreviousPrice() {
		return previousPrice;
	}

	public void setPreviousPrice(String previousPrice) {
		this.previousPrice = previousPrice;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getPercentChange() {
		return percentChange;
	}

	public void setPercentChange(String percentChange) {
		this.percentChange = percentChange;
	}

}
