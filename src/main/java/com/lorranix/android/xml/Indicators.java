/*
 * Gathers the indicator elements that sit directly under the parent element, with no list wrapper,
 * into a collection that stays null when none are present.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.Collection;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Indicators implements Serializable {

	private static final long serialVersionUID = 1L;
	private Collection<Indicator> indicators;

	/**
	 * The setter and getter carry matching annotations so that Simple maps the property through
	 * this method pair.
	 */
	@ElementList(name = "indicator", required = false, inline = true)
	public void setIndicators(Collection<Indicator> indicators) {
		this.indicators = indicators;
	}

	@ElementList(name = "indicator", required = false, inline = true)
	public Collection<Indicator> getIndicators() {
		return indicators;
	}

}
